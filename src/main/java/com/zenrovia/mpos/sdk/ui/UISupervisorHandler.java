/*
 * Prompts for a supervisor code on an activity and returns the outcome as an MposResult.
 */
package com.zenrovia.mpos.sdk.ui;

import android.app.Activity;

import com.zenrovia.mpos.sdk.MposResult;
import com.zenrovia.mpos.sdk.error.MposException;

public interface UISupervisorHandler {
    public MposResult handleSupervisorCode(Activity activity) throws MposException;
}
