/*
 * Initializes Firebase and, once MappingManager exists, enables Crashlytics and tags Analytics and
 * Crashlytics with the terminal id. Exceptions are logged and then reported, and send uploads
 * reports still pending.
 */
package fr.zalritia.core;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;

public class CrashlyticsUtils {

    public static void initCrashLytics(Context ctx) {
        // Initialize the SDK
        FirebaseApp.initializeApp(ctx);
        // Without a MappingManager instance, only Firebase itself is initialized, with no id or
        // collection setting.
        if (MappingManager.getInstance() == null) {
            return;
        }

        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
        crash.setCrashlyticsCollectionEnabled(true);
        // The terminal id comes from configuration and is used as the user id for both services
        // and as custom key "ID".
        final long id_terminal = RoverCashVariableInstance.ID_TERMINAL.get().longValue();
        FirebaseAnalytics.getInstance(ctx).setUserId(String.valueOf(id_terminal));

        crash.setUserId(String.valueOf(id_terminal));
        crash.setCustomKey("ID", id_terminal);
    }

    public static void recordException(Exception e){
        Log_Dev.tuleap.w(CrashlyticsUtils.class, "recordException", e.getMessage());
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void send() {
        FirebaseCrashlytics.getInstance().sendUnsentReports();
    }

    /**
     * Keeps its own message field, so setMessage changes what getMessage returns after
     * construction.
     */
    public static class CrashlyticsException extends Exception {
        private String message;

        public CrashlyticsException(String message) {
            super(message);
            this.message = message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
