// Stand-in for jpos.events.StatusUpdateListener of HP's closed JavaPOS for Android.
package jpos.events;

import java.util.EventListener;

public interface StatusUpdateListener extends EventListener {
    void statusUpdateOccurred(StatusUpdateEvent e);
}
