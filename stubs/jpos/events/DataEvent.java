// Stand-in for jpos.events.DataEvent of HP's closed JavaPOS for Android.
package jpos.events;

public class DataEvent extends JposEvent {

    private static final long serialVersionUID = 1L;

    protected int status;

    public DataEvent(Object source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
