/*
 * Prompts for the password in an alert dialog with a password field and OK and Cancel buttons, and
 * hands the answer to callbackListener, which the caller sets on the field after newInstance. The
 * dialog id and the retry flag travel in the arguments; the flag only chooses which message is
 * shown.
 */
package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Asks the password again after the service refused it. The answer goes to callbackListener as
 * "IsPressedOk" and "Password", under the dialog's id.
 */
public class ReenterPasswordDialogFragment extends DialogFragment {

    private static final String ARG_ID = "id";
    private static final String ARG_RETRY = "retry";

    CallbackListener callbackListener;

    public static ReenterPasswordDialogFragment newInstance(Context context, int idResource, boolean retryAfterChangingPassword) {
        ReenterPasswordDialogFragment fragment = new ReenterPasswordDialogFragment();
        Bundle args = new Bundle();
        // The id is the resource's text, or the resource number as text when no context is given,
        // so it matches the id DialogBuilder builds for the same resource.
        args.putString(ARG_ID, context == null ? String.valueOf(idResource) : context.getString(idResource));
        args.putBoolean(ARG_RETRY, retryAfterChangingPassword);
        fragment.setArguments(args);
        return fragment;
    }

    private void sendResult(boolean ok, String password) {
        if (callbackListener == null || getArguments() == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putBoolean("IsPressedOk", ok);
        result.putString("Password", password);
        callbackListener.onFragmentResult(getArguments().getString(ARG_ID), result);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText passwordEditText = new EditText(getActivity());
        // Combining the text class with the password variation masks the typed characters.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Missing arguments count as a first prompt, not a retry.
        boolean retry = getArguments() != null && getArguments().getBoolean(ARG_RETRY);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.title_star_cloud_service))
                .setMessage(retry ? getString(R.string.message_failed_to_login) : getString(R.string.toast_input_password))
                .setView(passwordEditText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(true, passwordEditText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports false with a null password; with no listener or no
                        // arguments nothing is sent.
                        sendResult(false, null);
                    }
                })
                .create();
    }
}
