package fr.zalritia.core.utils.activity;

import android.app.Activity;

/**
 * An activity that forwards its life cycle, results and permission answers to the
 * {@link ActivityListener}s added to it.
 */
public interface ActivityListenable {

    void addActivityListener(ActivityListener listener);

    void removeActivityListener(ActivityListener listener);

    Activity getActivity();
}
