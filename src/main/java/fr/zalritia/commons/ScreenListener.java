/*
 * Relays the system's screen-on, screen-off and user-present broadcasts to one
 * ScreenStateListener. begin stores the listener, registers the inner receiver on the first call
 * only, and at once reports the present state read from PowerManager. Later broadcasts go to
 * whichever listener was stored last. unregisterListener detaches the receiver, so a following
 * begin registers a fresh one.
 */
package fr.zalritia.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells a listener when the screen turns on or off and when the user unlocks the device.
 */
public class ScreenListener {

    private final Context context;
    private ScreenBroadcastReceiver receiver;
    private ScreenStateListener listener;

    public ScreenListener(Context context) {
        this.context = context;
    }

    /**
     * Starts listening; the listener is told at once the current screen state.
     */
    public void begin(ScreenStateListener listener) {
        this.listener = listener;
        // The null check keeps repeated begin calls from registering a second receiver; calling
        // begin again only swaps the listener and reports the state again.
        if (receiver == null) {
            receiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
        }
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen on, so the listener gets exactly one initial
        // call in every case.
        if (manager == null || manager.isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    public void unregisterListener() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets a later begin register again, and makes a second unregister
            // call a no-op instead of calling unregisterReceiver again.
            receiver = null;
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver reads the outer listener field on each broadcast, so it follows
            // listener swaps made by begin; actions other than the three below fall through the
            // switch.
            if (listener == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    listener.onScreenOn();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    listener.onScreenOff();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    listener.onUserPresent();
                    break;
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
