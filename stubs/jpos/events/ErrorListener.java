// Stand-in for jpos.events.ErrorListener of HP's closed JavaPOS for Android.
package jpos.events;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
    void errorOccurred(ErrorEvent e);
}
