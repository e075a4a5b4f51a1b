// Stand-in for jpos.events.TransitionListener of HP's closed JavaPOS for Android.
package jpos.events;

import java.util.EventListener;

public interface TransitionListener extends EventListener {
    void transitionOccurred(TransitionEvent e);
}
