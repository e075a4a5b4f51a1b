// Stand-in for jpos.events.OutputCompleteListener of HP's closed JavaPOS for Android.
package jpos.events;

import java.util.EventListener;

public interface OutputCompleteListener extends EventListener {
    void outputCompleteOccurred(OutputCompleteEvent e);
}
