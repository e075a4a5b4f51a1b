// Stand-in for jpos.events.DataListener of HP's closed JavaPOS for Android.
package jpos.events;

import java.util.EventListener;

public interface DataListener extends EventListener {
    void dataOccurred(DataEvent e);
}
