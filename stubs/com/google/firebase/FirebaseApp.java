// Stand-in for com.google.firebase.FirebaseApp of Google's Firebase SDK (an AAR on Google's own repository, which this build cannot reach).
// Initialising connects to nothing; it only marks the app as initialised.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
