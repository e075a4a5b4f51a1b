/*
 * Refunds a client account balance. At payment the effect validates right away. At sale balance,
 * the client's balance is fetched and a transaction for its absolute value is recorded on the
 * document. If either call fails, the effect is refused.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;

import java.math.BigDecimal;

public class RemboursementPorteMonnaie extends ArticleEffetFilter implements OnEncaissement, OnVenteSolde {

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.remboursement_porte_monnaie;
    }

    @Override
    public void onEncaissement() {
        validate();
    }

    @Override
    public void onVenteSolde() {
        ReglementCompteClient.compte(document.getClientUuidLm(), new ReglementCompteClient.SoldeListener(){

            @Override
            public void onResult(BigDecimal solde) {
                // The transaction id is the current time in milliseconds, and the amount is the
                // balance's absolute value, e.g. a balance of -25.00 gives 25.00.
                ReglementCompteClient.transaction(document, String.valueOf(System.currentTimeMillis()), document.getClientUuidLm(), false, solde.abs(), new ReglementCompteClient.TransactionListener() {
                    @Override
                    public void onSuccess() {
                        validate();
                    }

                    @Override
                    public void onError(ReglementCompteClient.Error error) {
                        refuse();
                    }
                });
            }

            @Override
            public void onError(ReglementCompteClient.Error error) {
                refuse();
            }
        });
    }
}
