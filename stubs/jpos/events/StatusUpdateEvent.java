// Stand-in for jpos.events.StatusUpdateEvent of HP's closed JavaPOS for Android.
package jpos.events;

public class StatusUpdateEvent extends JposEvent {

    private static final long serialVersionUID = 1L;

    protected int status;

    public StatusUpdateEvent(Object source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
