// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics of Google's Firebase SDK (an AAR on Google's own repository, which this build cannot reach).
// Nothing is sent anywhere: recorded exceptions wait in memory (while collection is enabled) until
// sendUnsentReports drops them, and the user id and keys are only kept.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> unsent = new ArrayList<>();
    private final Map<String, String> customKeys = new HashMap<>();
    private boolean collectionEnabled;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void setCustomKey(String key, long value) {
        customKeys.put(key, String.valueOf(value));
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled && throwable != null) {
            unsent.add(throwable);
        }
    }

    public synchronized void sendUnsentReports() {
        unsent.clear();
    }
}
