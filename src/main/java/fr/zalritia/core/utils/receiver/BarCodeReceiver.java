/*
 * Turns scan broadcasts into listener calls: the constructor registers the instance for the scan
 * action, onReceive checks the action and passes on the trimmed code, and unregister detaches the
 * receiver and drops the listener.
 */
package fr.zalritia.core.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import fr.zalritia.core.CommonsCore;

/**
 * Receives the codes that the Unitech scan service broadcasts ("unitech.scanservice.data", the
 * code in the "text" extra) and gives them to its listener. It listens from its creation, on the
 * application context, until {@link #unregister()}.
 */
public class BarCodeReceiver extends BroadcastReceiver {

    public static final String ACTION_UNITECH_DATA = "unitech.scanservice.data";
    public static final String EXTRA_UNITECH_TEXT = "text";

    public interface UnitechScanListener {
        void onScanBarCode(String barcode);
    }

    private UnitechScanListener listener;
    private Context context;

    public BarCodeReceiver() {
        context = CommonsCore.getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter(ACTION_UNITECH_DATA);
            // From API 33 a receiver registered at run time must say whether other apps may reach
            // it; it is exported so that the scan service, a separate app, can deliver to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }
    }

    public void setListener(UnitechScanListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        if (context != null) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            // Clearing context makes a second unregister skip unregisterReceiver; a receiver built
            // without a context never registered and only loses its listener here.
            context = null;
        }
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_UNITECH_DATA.equals(intent.getAction())) return;
        String code = intent.getStringExtra(EXTRA_UNITECH_TEXT);
        // A broadcast without the text extra, or one arriving before setListener, is dropped; the
        // code is trimmed, so " 12345\n" gives "12345".
        if (code != null && listener != null) {
            listener.onScanBarCode(code.trim());
        }
    }
}
