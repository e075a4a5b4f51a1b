// Stand-in for jpos.events.TransitionEvent of HP's closed JavaPOS for Android.
package jpos.events;

public class TransitionEvent extends JposEvent {

    private static final long serialVersionUID = 1L;

    protected int eventNumber;
    protected int[] pData;
    protected String[] pString;

    public TransitionEvent(Object source, int eventNumber, int[] pData, String[] pString) {
        super(source);
        this.eventNumber = eventNumber;
        this.pData = pData;
        this.pString = pString;
    }

    public int getEventNumber() {
        return eventNumber;
    }

    public int[] getData() {
        return pData;
    }

    public String[] getString() {
        return pString;
    }
}
