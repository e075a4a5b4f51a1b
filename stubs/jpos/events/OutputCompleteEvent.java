// Stand-in for jpos.events.OutputCompleteEvent of HP's closed JavaPOS for Android.
package jpos.events;

public class OutputCompleteEvent extends JposEvent {

    private static final long serialVersionUID = 1L;

    protected int outputID;

    public OutputCompleteEvent(Object source, int outputID) {
        super(source);
        this.outputID = outputID;
    }

    public int getOutputID() {
        return outputID;
    }
}
