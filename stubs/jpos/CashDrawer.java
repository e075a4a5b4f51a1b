// Stand-in for jpos.CashDrawer of HP's closed JavaPOS for Android. No drawer is driven: the
// control records that it was opened (getDrawerOpened, getOpenCount).
package jpos;

public class CashDrawer extends BaseJposControl {

    private boolean drawerOpened = false;
    private int openCount = 0;

    public void openDrawer() throws JposException {
        checkEnabled();
        drawerOpened = true;
        openCount++;
    }

    public boolean getDrawerOpened() throws JposException {
        checkEnabled();
        return drawerOpened;
    }

    /** How many times the drawer was opened. */
    public int getOpenCount() {
        return openCount;
    }
}
