/*
 * Base dialog that lists editable field lines, checks every one on confirmation, saves them all
 * and then hands off to the subclass's onSave(). createAlertDialog inflates a tablet or phone
 * layout, wraps the lines in a private FillFieldBloc subclass and wires the confirm, cancel-button
 * and system-cancel paths; the last two end in the onClose() hook. Fields must be set, through the
 * constructor or setFields, before the dialog is created. The nested client variant persists a
 * Client and updates the current document's client. If that fails, it reloads the original client
 * and shows an error before showing the form again.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;

import java.util.List;

public abstract class AskFieldsPopup extends IPopup {
    List<FillFieldLine> fields;
    Context context;
    /**
     * Controls back and outside-touch cancellation and whether the cancel button is wired. It is
     * read only while the dialog is built, so it must be set beforehand.
     */
    private boolean cancelable = true;

    public AskFieldsPopup() {
    }

    public AskFieldsPopup(List<FillFieldLine> fields) {
        this.fields = fields;
    }

    public void setFields(List<FillFieldLine> fields) {
        this.fields = fields;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        // Stored so the click handlers and subclasses use the same context for toasts, progress
        // and saving. It is cast to Activity below, so it must be one.
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View main_view = layoutInflater.inflate(getLayoutId(), null, false);

        alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setView(main_view, 0, 0, 0, 0);
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.setOnDismissListener(dismissListener);

        LinearLayout container = (LinearLayout) main_view.findViewById(R.id.ask_fields_container);
        // Clears the container before adding the bloc, so only the freshly built lines are shown.
        container.removeAllViews();
        PopupClientBloc view = new PopupClientBloc();
        for (FillFieldLine line : this.fields) {
            view.addFieldFillLine(line);
        }
        container.addView(view.initBloc((Activity) context));

        View yes_button = main_view.findViewById(R.id.yes_button);
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first line whose check() fails and toasts its error, so nothing is
                // saved unless every line passes. For example, with three lines where the second
                // fails, no line is saved and onSave() is not called.
                for (FillFieldLine line : fields) {
                    if (!line.check()) {
                        RCToast.makeText(AskFieldsPopup.this.context, line.getErrorLib(), Toast.LENGTH_SHORT);
                        return;
                    }
                }

                // Saving runs only after the full validation pass above has succeeded.
                for (FillFieldLine line : fields) {
                    line.save();
                }
                // The dialog is not dismissed here; closing it after a save is left to onSave().
                onSave();
            }
        });

        // The cancel button is made visible and wired only when cancelable; otherwise it is left
        // untouched.
        if (cancelable) {
            View no_button = main_view.findViewById(R.id.cancel_button);
            no_button.setVisibility(View.VISIBLE);
            no_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    onClose();
                }
            });
        }

        // Back press or outside touch, possible only when cancelable, takes the same path as the
        // cancel button.
        this.alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog.dismiss();
                onClose();
            }
        });

        return alertDialog;
    }

    protected int getLayoutId() {
        // Chooses the tablet or phone layout from CommonsCore's mode. An override must supply a
        // layout with the same view ids that createAlertDialog looks up.
        return (CommonsCore.isTabMode()) ? R.layout.ask_fields_popup : R.layout.phone_ask_fields_popup;
    }

    protected void onClose() {
    }

    protected abstract void onSave();

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Persists the given Client once all field lines have been saved.
     */
    public static class ClientAskFieldsPopup extends AskFieldsPopup {
        private Client client;


        public ClientAskFieldsPopup(Client client, List<FillFieldLine> fields) {
            super(fields);
            this.client = client;
        }

        @Override
        protected void onSave() {
            // The progress indicator covers the asynchronous save, and each listener branch below
            // dismisses it.
            final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(this.context);
            progressHUD.showInView();
            this.client.save(this.context, false, new Client.saveListener() {
                @Override
                public void onDone(Client client) {
                    // Keeps the returned instance and makes it the current client only when a
                    // document is open. It then closes the form and runs the validate listener if
                    // one is set.
                    ClientAskFieldsPopup.this.client = client;
                    if (DocHolder.getInstance().getCurrentDoc() != null) {
                        DocHolder.getInstance().setCurrentClient(client);
                    }

                    progressHUD.dismiss();
                    alertDialog.dismiss();
                    if (onValidateListener != null) onValidateListener.run();
                }

                @Override
                public void onDone(Client client, String message) {
                    // The success message is ignored, and this is handled as a plain success.
                    this.onDone(client);
                }

                @Override
                public void onFailed(final String title, final String message) {
                    // On failure the client is reloaded to its original state, so the rejected
                    // edits are dropped. The error keeps the save's title and shows the save's
                    // message, unless the reload completes with a message of its own. If the
                    // reload itself fails, the current client is not updated.
                    ClientAskFieldsPopup.this.client.reloadOriginal(new Client.saveListener() {
                        @Override
                        public void onDone(Client client) {
                            progressHUD.dismiss();
                            DocHolder.getInstance().setCurrentClient(client);
                            displayError(title, message);
                        }

                        @Override
                        public void onDone(Client client, String reloadMessage) {
                            progressHUD.dismiss();
                            DocHolder.getInstance().setCurrentClient(client);
                            displayError(title, reloadMessage);
                        }

                        @Override
                        public void onFailed(String reloadTitle, String reloadMessage) {
                            progressHUD.dismiss();
                            displayError(title, message);
                        }
                    });
                }
            });
        }

        /**
         * Non-cancellable error popup. Validating it calls show() on the form dialog again so the
         * user can correct the fields.
         */
        private void displayError(String title, String message) {
            MessagePopupNice mpn = new MessagePopupNice(message, title);
            mpn.setCancellable(false);
            mpn.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                @Override
                public void onValidated() {
                    alertDialog.show();
                }
            });
            mpn.show(context);
        }

        @Override
        protected void onClose() {
        }
    }

    /**
     * Minimal FillFieldBloc that only supplies the popup's layout and container ids. It passes
     * null to the superclass and returns 0 for the title resource.
     */
    private static class PopupClientBloc extends FillFieldBloc {
        public PopupClientBloc() {
            super(null);
        }

        @Override
        protected int getBlocViewResId() {
            return R.layout.fragment_client_info_bloc_popup;
        }

        @Override
        public int getContainerResId() {
            return R.id.fragment_client_bloc_container;
        }

        @Override
        public int getTitleResId() {
            return 0;
        }
    }
}
