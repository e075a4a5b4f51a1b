/*
 * Shows a one-button message and runs at most one of two AsyncTasks supplied by the caller through
 * the package-private fields: the positive task when the button is pressed, the negative one when
 * the dialog is dismissed otherwise.
 */
package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A message with one button; the button starts positiveTask, dismissing the dialog another way
 * starts negativeTask.
 */
public class MessageDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";

    AsyncTask<Void, Void, ApiResult> positiveTask;
    AsyncTask<Void, Void, ApiResult> negativeTask;
    /**
     * Guards start so only the first task ever runs: pressing the button starts positiveTask, and
     * the dismiss that follows calls start(negativeTask), which then does nothing.
     */
    private boolean taskStarted = false;

    public static MessageDialogFragment newInstance(String title, String message, String buttonLabel) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON, buttonLabel);
        fragment.setArguments(args);
        return fragment;
    }

    private void start(AsyncTask<Void, Void, ApiResult> task) {
        // A null task is skipped without setting the flag, so if positiveTask is null a press lets
        // the following dismiss start negativeTask.
        if (!taskStarted && task != null) {
            taskStarted = true;
            task.execute();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = (getArguments() == null) ? new Bundle() : getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        start(positiveTask);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        start(negativeTask);
        super.onDismiss(dialog);
    }
}
