// Stand-in for jpos.events.DirectIOEvent of HP's closed JavaPOS for Android.
package jpos.events;

public class DirectIOEvent extends JposEvent {

    private static final long serialVersionUID = 1L;

    protected int eventNumber;
    protected int data;
    protected Object object;

    public DirectIOEvent(Object source, int eventNumber, int data, Object object) {
        super(source);
        this.eventNumber = eventNumber;
        this.data = data;
        this.object = object;
    }

    public int getEventNumber() {
        return eventNumber;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
