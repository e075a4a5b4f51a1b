// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of Google's Firebase SDK (an AAR on Google's own repository, which this build cannot reach).
// Nothing is sent anywhere; the user id is only kept.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
