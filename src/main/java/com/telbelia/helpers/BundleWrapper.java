package com.telbelia.helpers;

import android.os.Bundle;

/**
 * Base of the SDK objects whose state is kept in a Bundle, so that they travel in intents.
 */
public class BundleWrapper {

    private final Bundle bundle;

    public BundleWrapper() {
        this(new Bundle());
    }

    public BundleWrapper(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + bundle;
    }
}
