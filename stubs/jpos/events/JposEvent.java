// Stand-in for jpos.events.JposEvent of HP's closed JavaPOS for Android: base of the events a
// control hands to its listeners.
package jpos.events;

import java.util.EventObject;

public abstract class JposEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final long sequenceNumber;
    private final long when;

    private static long nextSequence = 0;

    public JposEvent(Object source) {
        super(source);
        synchronized (JposEvent.class) {
            sequenceNumber = ++nextSequence;
        }
        when = System.currentTimeMillis();
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public long getWhen() {
        return when;
    }
}
