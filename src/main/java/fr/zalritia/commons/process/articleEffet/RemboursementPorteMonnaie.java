/*
 * Adds a wallet-refund article to the basket only when the document's client owes money on their
 * account. It checks for a client, shows a progress HUD and asks ReglementCompteClient for the
 * balance asynchronously. A negative balance turns the article into a locked line of quantity one,
 * priced at the owed amount. Other outcomes install a toast-showing OnFinishUI and refuse. The
 * shared Loading helper is stopped on every exit, including refuse().
 */
package fr.zalritia.commons.process.articleEffet;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.process.effetArticle.ArticleEffet;
import fr.zalritia.core.process.effetArticle.OnAjoutPanier;
import fr.zalritia.core.process.effetArticle.PayloadInfo;

import java.math.BigDecimal;

public class RemboursementPorteMonnaie extends fr.zalritia.core.process.effetArticle.RemboursementPorteMonnaie implements OnAjoutPanier {

    /**
     * ON ADD PANIER
     */

    private Loading loading = new Loading();

    @Override
    public void onAjoutPanier() {
        // A null document and a document without a client both end the same way: a no-client toast
        // handler is set, then the effect refuses before any balance request.
        if (document == null) {
            this.onFinishUI = new FinishWithNoClient();
            refuse();
            return;
        } else if (!document.hasClient()) {
            this.onFinishUI = new FinishWithNoClient();
            refuse();
            return;
        }

        loading.start();

        ReglementCompteClient.compte(document.getClientUuidLm(), new ReglementCompteClient.SoldeListener() {
            @Override
            public void onResult(BigDecimal solde) {
                loading.stop();
                // Only a strictly negative balance is refunded; a zero or positive one takes the
                // refusal branch.
                if (solde.compareTo(BigDecimal.ZERO) < 0) {
                    // Quantity and price editing, returns and reloading are turned off, so the
                    // line keeps the computed amount.
                    article.setVeEditQte(0);
                    article.setVeEditPrix(0);
                    article.setVeAllowRetours(false);
                    article.setDataVolatile("ve_no_load", true);
                    article.setDataVolatile("ve_consultable", false);
                    // The price is the negated balance, so a balance of -12.50 gives a line at
                    // 12.50 TTC.
                    article.setPuTTC(solde.negate());

                    validate(new PayloadInfo(article, document, BigDecimal.ONE));
                } else {
                    // The handler is replaced before refuse() so this refusal shows the non-debtor
                    // message rather than an earlier one.
                    onFinishUI = new ArticleEffet.OnFinishUI() {
                        @Override
                        public void refuse() {
                            Toast.makeText(activity, R.string.error_porte_monnaie_non_debiteur, Toast.LENGTH_SHORT).show();
                        }
                    };
                    refuse();
                }
            }

            @Override
            public void onError(ReglementCompteClient.Error error) {
                loading.stop();
                onFinishUI = new ArticleEffet.OnFinishUI() {
                    @Override
                    public void refuse() {
                        String message;
                        // Every error type currently lands on the default case, so each failure
                        // shows the no-wallet message.
                        switch (error.getType()) {
                            default:
                                message = activity.getString(R.string.client_pas_porte_monnaie);
                                break;
                        }
                        Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    }
                };
                refuse();
            }
        });

    }

    @Override
    public void refuse() {
        // Stopping here covers the early no-client refusals, which happen without a prior stop.
        loading.stop();
        super.refuse();
    }

    /**
     * The HUD is created inside a main-looper post while stop() can run right away on another
     * thread; the canceled flag closes that gap.
     */
    private class Loading {
        private LMBSVProgressHUD view;
        private boolean canceled = false;

        private void start(){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If stop() ran before this post executed, no HUD is shown. Since canceled is
                    // never reset, a later start() on the same instance shows nothing either.
                    if(canceled) return;
                    if (view != null) {
                        view.dismiss();
                        view = null;
                    }
                    view = new LMBSVProgressHUD(getActivity());
                }
            });
        }

        private void stop(){
            canceled = true;
            if (view != null) {
                view.dismiss();
                view = null;
            }
        }
    }

    /**
     * Finish handler for a missing document or client; its refuse() only shows the no-client
     * toast.
     */
    private class FinishWithNoClient implements ArticleEffet.OnFinishUI {
        @Override
        public void refuse() {
            Toast.makeText(getActivity(), R.string.error_no_client, Toast.LENGTH_SHORT).show();
        }
    }
}
