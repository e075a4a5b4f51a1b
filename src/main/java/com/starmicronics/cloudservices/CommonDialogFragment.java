/*
 * Builds and shows an alert dialog from a builder, then reports the button pressed back to a
 * listener. DialogBuilder gathers the texts and listener, build() puts the texts and the dialog id
 * into the fragment's arguments and sets the listener field directly, onCreateDialog reads the
 * arguments to make the AlertDialog, and each button click calls sendResult with the id.
 */
package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A message dialog with up to two buttons. The choice goes to its CallbackListener as
 * "IsPressedPositive", with the result string under "String", under the dialog's id.
 */
public class CommonDialogFragment extends DialogFragment {

    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_RESULT = "result";

    /**
     * Held only in this field, not in the arguments; while it is null, button clicks send nothing.
     */
    private CallbackListener callbackListener;

    public static class DialogBuilder {
        private final String id;
        private String title;
        private String message;
        /**
         * Defaults to "OK", so a dialog built without setPositiveButton still has a labelled
         * positive button.
         */
        private String positiveButton = "OK";
        private String negativeButton;
        private String resultString;
        private CallbackListener callbackListener;

        public DialogBuilder(Context context, int idResource) {
            // The id is the text of the string resource; without a context it falls back to the
            // resource number as text, so resource 42 gives "42".
            this.id = (context == null) ? String.valueOf(idResource) : context.getString(idResource);
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setPositiveButton(String label) {
            this.positiveButton = label;
            return this;
        }

        public DialogBuilder setNegativeButton(String label) {
            this.negativeButton = label;
            return this;
        }

        public DialogBuilder setResultString(String resultString) {
            this.resultString = resultString;
            return this;
        }

        public DialogBuilder setCallbackListener(CallbackListener listener) {
            this.callbackListener = listener;
            return this;
        }

        public CommonDialogFragment build() {
            CommonDialogFragment fragment = new CommonDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_ID, id);
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_POSITIVE, positiveButton);
            args.putString(ARG_NEGATIVE, negativeButton);
            args.putString(ARG_RESULT, resultString);
            fragment.setArguments(args);
            fragment.callbackListener = callbackListener;
            return fragment;
        }
    }

    /** Shows the dialog under its id. */
    public void show(FragmentManager manager) {
        // The dialog id doubles as the fragment tag, so findFragmentByTag with the same id locates
        // the shown dialog; with no arguments the tag is the empty string.
        show(manager, getArguments() == null ? "" : getArguments().getString(ARG_ID));
    }

    private void sendResult(boolean positive) {
        if (callbackListener == null || getArguments() == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putBoolean("IsPressedPositive", positive);
        // The result string is copied from the builder unchanged and is null when setResultString
        // was not called.
        result.putString("String", getArguments().getString(ARG_RESULT));
        callbackListener.onFragmentResult(getArguments().getString(ARG_ID), result);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to an empty Bundle so a fragment created without arguments still builds, with
        // no title or message.
        Bundle args = (getArguments() == null) ? new Bundle() : getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(true);
                    }
                });
        // The negative button is added only when a label was given; otherwise the dialog has one
        // button and no click calls sendResult(false).
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(false);
                }
            });
        }
        return builder.create();
    }
}
