/*
 * Runs an action on a client order behind a modal loading indicator. action shows the indicator,
 * then on a new thread builds the action infos from the order and runs CCM_CommandeProcess with a
 * listener. Each listener outcome dismisses the indicator. An invalidated order also shows an
 * error popup, a missing article shows a toast, and success runs the caller's optional runnable.
 */
package fr.zalritia.commons.popup.client;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.CCM_CommandeProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.CCM.CCMActionsType;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfos;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.tpe.utils.Utils;

public class PopupClientCommandeViewModel {

    private GLClientCommande clientCommande;

    public PopupClientCommandeViewModel(GLClientCommande clientCommande) {
        this.clientCommande = clientCommande;
    }

    public void action(final Activity activity, final CCMActionsType action, final Runnable onSuccess){
        final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity);
        loading.setAsDialog(true);
        loading.showInView(700);
        Utils.ThreadUtils.createAndStart(getClass(), "action", new Runnable() {
            @Override
            public void run() {
                // The action infos are built on the worker thread, not on the calling thread.
                CCM_CommandeActionInfos commandeActionInfos = clientCommande.generateActionInfos(action);
                new CCM_CommandeProcess(activity, commandeActionInfos, new CCM_CommandeProcess.CCMProcessListener() {
                    @Override
                    public void onCommandeInvalidated(int ref) {
                        // A ref of 0 or less falls back to the generic error_occur string; any
                        // positive ref is used as the string resource id.
                        int ref_final = ref <= 0 ? R.string.error_occur : ref;
                        loading.dismiss();
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, ref_final), CommonsCore.getResourceString(activity, R.string.error));
                    }

                    @Override
                    public void onNoArticle() {
                        RCToast.makeText(activity, activity.getString(R.string.impossible_trouver_article));
                        loading.dismiss();
                    }

                    @Override
                    public void onFinished(Boolean aBoolean) {
                        loading.dismiss();
                    }

                    @Override
                    public void onSuccess(long idCommande) {
                        loading.dismiss();
                        // onSuccess is optional; when it is null, success only closes the
                        // indicator.
                        if(onSuccess != null){
                            onSuccess.run();
                        }
                    }

                    @Override
                    public LMDocument.SourceAddArticle getSourceAddArticle() {
                        // Returning null gives the process no add-article source.
                        return null;
                    }
                }).execute(false);
            }
        });

    }
}
