/*
 * Builds its view in code rather than from a layout: a horizontal row holding a progress wheel and
 * a text view. The message and the test flag are plain fields read when onCreateDialog runs. So
 * isTestTransaction must be called before the dialog is shown, or the title won't change.
 * setMessage works both before showing, where the text is stored for later, and while shown, where
 * it is posted to the view.
 */
package com.zenrovia.mpos.sdk.ui.main.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrovia.mpos.sdk.R;

/**
 * Non-cancellable dialog showing the step of the running process (with a progress wheel);
 * setMessage changes the text while it is shown. A test transaction is marked in the title.
 */
public class InformationDialog extends DialogFragment {

    private String message;
    private boolean testTransaction = false;
    private TextView messageView;

    public void setMessage(final String message) {
        this.message = message;
        // The view is copied into a local so that onDestroyView clearing the field can't null it
        // inside the Runnable. Posting runs setText on the view's thread, so setMessage may be
        // called from another thread.
        final TextView view = messageView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setText(message);
                }
            });
        }
    }

    public void isTestTransaction(boolean testTransaction) {
        this.testTransaction = testTransaction;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 16 dp converted to pixels: with a density of 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * getActivity().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getActivity()));
        messageView = new TextView(getActivity());
        messageView.setPadding(padding, 0, 0, 0);
        // Falls back to the please_wait text when setMessage has not been called before the dialog
        // is built.
        messageView.setText(message == null ? getActivity().getString(R.string.please_wait) : message);
        layout.addView(messageView);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(layout);
        if (testTransaction) {
            builder.setTitle("TEST");
        }
        // Set on the fragment, which DialogFragment applies to the dialog it creates, so back
        // presses and outside touches don't close it.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // With the reference dropped, a later setMessage only stores the text instead of posting
        // to a view that is gone.
        messageView = null;
        super.onDestroyView();
    }
}
