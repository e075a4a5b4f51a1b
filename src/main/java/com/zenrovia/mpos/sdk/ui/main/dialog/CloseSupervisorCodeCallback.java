package com.zenrovia.mpos.sdk.ui.main.dialog;

/**
 * Told when the supervisor code dialog is closed, whatever the outcome.
 */
public interface CloseSupervisorCodeCallback {
    void onCloseSupervisorCode();
}
