/*
 * Gates cash-register actions on an open terminal and sets or removes the client of the current
 * sale. initListener runs the given action at once when TerminalCaisseHolder reports the terminal
 * open; otherwise it asks whether to open the register and never runs the action. The two client
 * methods pass their work through initListener, apply the change on DocHolder's current document
 * and report to a SelectClientListener, showing a warning message on failure. Setting a client
 * also runs automatic marketing animations with the contact trigger before success is reported.
 */
package fr.zalritia.commons.utils;

import android.app.Activity;
import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;

public class ListenerUtils {

    /**
     * When the terminal is closed, a yes answer only calls Caisse.open and a no answer does
     * nothing. In neither case is runnable run, so callers must not rely on it after the popup.
     */
    public static void initListener(final Context context, final Runnable runnable){
        if (!TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(context.getResources().getString(R.string.caisse_not_opened), CommonsCore.getResourceString(context, R.string.warning));
            yesNoPopupNice.setYesButtonText(context.getResources().getString(R.string.caisse_to_open));
            yesNoPopupNice.setNoButtonText(context.getResources().getString(R.string.back));
            yesNoPopupNice.setElementForValidate(Log_User.Element.POPUP_OUVRIR_CAISSE_CHOIX);
            yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validated) {
                    if (validated) {
                        Caisse.open(context);
                    }
                }
            });

            yesNoPopupNice.show(context);
        } else {
            runnable.run();
        }
    }

    /**
     * The result of setCurrentClient picks the path: SUCCESS leads to the marketing check, and any
     * other value shows the warning for its messageID and calls onError.
     */
    public static void setClientForCurrentVente(final Activity activity, final Client client, final SelectClientListener listener) {
        initListener(activity, new Runnable() {
            @Override
            public void run() {
                LMDocument.ResultSetClient resultSetClient = DocHolder.getInstance().setCurrentClient(client);
                if (resultSetClient == LMDocument.ResultSetClient.SUCCESS) {

                    CheckAnimationMarketingAuto.getInstance()
                            .checkAMs(AnimationMarketing.Declencheur.contact, "ListenerUtils initSelectClientListener", new AMApplicationListener() {
                                @Override
                                public void onDone(AMApplicationResult result) {
                                    // When the check has popups to show, onSuccess waits until
                                    // AMPopupsManager runs its completion Runnable; otherwise it
                                    // is called at once.
                                    if (result.somethingToPop) {
                                        new AMPopupsManager(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onSuccess();
                                            }
                                        }).start(activity);
                                    } else {
                                        listener.onSuccess();
                                    }
                                }
                            });

                } else {
                    // The message text comes from the failed result's messageID, and onError is
                    // called right after show returns.
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, resultSetClient.messageID),
                            CommonsCore.getResourceString(activity, R.string.warning));
                    listener.onError(resultSetClient);
                }
            }
        });
    }

    public static void removeClientForCurrentVente(final Activity activity, final SelectClientListener listener) {
        initListener(activity, new Runnable() {
            @Override
            public void run() {
                // Removal acts on getCurrentDoc directly and skips the marketing check used when a
                // client is set.
                LMDocument.ResultSetClient resultSetClient = DocHolder.getInstance().getCurrentDoc().removeCurrentClient();
                if (resultSetClient == LMDocument.ResultSetClient.SUCCESS){
                    listener.onSuccess();
                } else {
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, resultSetClient.messageID),
                            CommonsCore.getResourceString(activity, R.string.warning));
                    listener.onError(resultSetClient);
                }
            }
        });
    }

    /**
     * Callback for the client methods: onSuccess after a SUCCESS result, onError with the failing
     * result otherwise. Neither is called while the terminal is closed.
     */
    public interface SelectClientListener {
        void onSuccess();

        void onError(LMDocument.ResultSetClient resultSetClient);
    }
}
