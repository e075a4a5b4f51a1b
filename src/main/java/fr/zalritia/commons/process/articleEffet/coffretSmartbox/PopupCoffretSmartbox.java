/*
 * Dialog that lets the user retry or cancel a Smartbox coffret activation for one document line.
 * Retry disables both buttons and asks PopupCoffretSmartboxViewModel to run the activation. The
 * result returns through OnRetryListener, which forwards it to the ActivationSmartboxListener and
 * then dismisses. Cancel dismisses and reports failure.
 */
package fr.zalritia.commons.process.articleEffet.coffretSmartbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;

public class PopupCoffretSmartbox extends Dialog implements OnRetryListener {

    private final PopupCoffretSmartboxViewModel viewModel;
    private final ActivationSmartboxListener activationSmartboxListener;
    private View retryBtn;
    private View cancelBtn;


    public PopupCoffretSmartbox(Context context, LMDocument document, LMBDocLineVente docLine, ActivationSmartboxListener activationSmartboxListener) {
        super(context);
        // The context must be an Activity or this cast throws; the owner activity is later handed
        // to the view model for the activation.
        this.setOwnerActivity((Activity) context);
        this.activationSmartboxListener = activationSmartboxListener;
        this.viewModel = new PopupCoffretSmartboxViewModel(document, docLine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_coffret_smartbox);
        this.setCanceledOnTouchOutside(false);
        // Not cancellable, so only the buttons or the retry's result close it, each calling the
        // listener.
        this.setCancelable(false);

        retryBtn = findViewById(R.id.popup_smartbox_button_retry);
        cancelBtn = findViewById(R.id.popup_smartbox_button_cancel);

        retryBtn.setOnClickListener(v-> retry());
        cancelBtn.setOnClickListener(v-> {
            dismiss();
            activationSmartboxListener.onFail();
        });
    }

    private void retry() {
        // Disabling both buttons stops a second activation or a cancel from starting while one is
        // pending.
        retryBtn.setEnabled(false);
        cancelBtn.setEnabled(false);
        viewModel.onRetry(getOwnerActivity(), this);
    }

    @Override
    public void onRetrySuccessful(String serialC3) {
        activationSmartboxListener.onSuccess(serialC3);
        dismiss();
    }

    @Override
    public void onRetryFailed() {
        activationSmartboxListener.onFail();
        dismiss();
    }
}
