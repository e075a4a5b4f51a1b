// Stand-in for jpos.events.DirectIOListener of HP's closed JavaPOS for Android.
package jpos.events;

import java.util.EventListener;

public interface DirectIOListener extends EventListener {
    void directIOOccurred(DirectIOEvent e);
}
