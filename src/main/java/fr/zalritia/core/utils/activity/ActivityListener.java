package fr.zalritia.core.utils.activity;

import android.content.Intent;

import nfc.NFC;

/**
 * Receives the events of an {@link ActivityListenable} activity and passes each to the callback
 * set for it; events without a callback are ignored. The activity stops at the first listener
 * whose {@link #onActivityResult} or {@link #onBackPressed} returns true.
 */
public class ActivityListener implements NFC.ActivityListener {

    public interface OnActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface OnPauseListener {
        void onFragmentPause();
    }

    public interface OnStopListener {
        void onFragmentStop();
    }

    public interface OnDestroyListener {
        void onFragmentDestroy();
    }

    private OnActivityResultListener onActivityResultListener;
    private OnRequestPermissionsResultListener onRequestPermissionsResultListener;
    private OnPauseListener onPauseListener;
    private OnStopListener onStopListener;
    private OnDestroyListener onDestroyListener;

    public ActivityListener setOnActivityResultListener(OnActivityResultListener listener) {
        this.onActivityResultListener = listener;
        return this;
    }

    public ActivityListener setOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        this.onRequestPermissionsResultListener = listener;
        return this;
    }

    public ActivityListener setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public ActivityListener setOnStopListener(OnStopListener listener) {
        this.onStopListener = listener;
        return this;
    }

    public ActivityListener setOnDestroyListener(OnDestroyListener listener) {
        this.onDestroyListener = listener;
        return this;
    }

    /**
     * Removes the stop callback if it is the given one (a callback may remove itself once run).
     */
    public void removeOnStopListener(OnStopListener listener) {
        if (this.onStopListener == listener) this.onStopListener = null;
    }

    /**
     * Removes the destroy callback if it is the given one.
     */
    public void removeOnDestroyListener(OnDestroyListener listener) {
        if (this.onDestroyListener == listener) this.onDestroyListener = null;
    }

    /**
     * @return true when the result was handled and must not reach the other listeners
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResultListener != null && onActivityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (onRequestPermissionsResultListener != null) {
            onRequestPermissionsResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onPause() {
        if (onPauseListener != null) onPauseListener.onFragmentPause();
    }

    public void onResume() {
    }

    public void onStop() {
        if (onStopListener != null) onStopListener.onFragmentStop();
    }

    public void onDestroy() {
        if (onDestroyListener != null) onDestroyListener.onFragmentDestroy();
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * @return true when the back key was handled
     */
    public boolean onBackPressed() {
        return false;
    }
}
