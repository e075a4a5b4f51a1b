/*
 * Forwards connectivity and date or time broadcasts to one callback through a single shared
 * receiver instance. registerReceiver builds a filter for the three actions and registers the
 * singleton only while the registeredState flag is false, setting the flag first. onReceive
 * reports connectivity only when the status differs from the last one seen, and reports every date
 * or time change.
 */
package fr.zalritia.core.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import fr.zalritia.core.internet.utils.NetworkUtils;

public class SystemChangeReceiver extends BroadcastReceiver {
    public interface OnNetworkStateChange {
        public void onNetworkStateChanged(int _newState);
        public void onDateChanged();
    }

    private static SystemChangeReceiver SINGLETON;
    private static final int UNSET_CURRENT_STATE = -11;

    /**
     * Starts unset, so the first connectivity broadcast is forwarded unless the status itself
     * equals -11.
     */
    private int currentState = UNSET_CURRENT_STATE;
    private OnNetworkStateChange onStateChange;

    private boolean registeredState = false;

    private SystemChangeReceiver() {

    }

    public static SystemChangeReceiver getInstance() {
        // Lazily creates the shared instance; the callback must be set on getInstance(), since
        // that is the object registerReceiver registers.
        if (SINGLETON == null)
            SINGLETON = new SystemChangeReceiver();
        return SINGLETON;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int newState = NetworkUtils.getConnectivityStatus(context);
            if (currentState != newState) {
                currentState = newState;
                if (this.onStateChange != null)
                    this.onStateChange.onNetworkStateChanged(newState);
            }
        } else if (action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {
            // Date and time changes carry no state to compare, so each one is passed on without
            // deduplication.
            if (this.onStateChange != null)
                this.onStateChange.onDateChanged();
        }
    }

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        SystemChangeReceiver scr = getInstance();
        if(!scr.isRegisteredState()){
            scr.setRegisteredState(true);
            context.registerReceiver(scr, filter);
        }
    }

    public void setOnStateChange(OnNetworkStateChange onStateChange) {
        this.onStateChange = onStateChange;
    }

    public boolean isRegisteredState() {
        return registeredState;
    }

    public void setRegisteredState(boolean registeredState) {
        this.registeredState = registeredState;
    }
}
