// Stand-in for jpos.LineDisplay of HP's closed JavaPOS for Android. No display is driven: the
// control keeps the last text it was asked to show (getDisplayedText).
package jpos;

public class LineDisplay extends BaseJposControl {

    private String displayedText = "";
    private int displayedAttribute = 0;

    public void displayText(String data, int attribute) throws JposException {
        checkEnabled();
        displayedText = (data == null) ? "" : data;
        displayedAttribute = attribute;
    }

    public void clearText() throws JposException {
        checkEnabled();
        displayedText = "";
    }

    /** The text the display shows. */
    public String getDisplayedText() {
        return displayedText;
    }

    /** The attribute of the text the display shows. */
    public int getDisplayedAttribute() {
        return displayedAttribute;
    }
}
