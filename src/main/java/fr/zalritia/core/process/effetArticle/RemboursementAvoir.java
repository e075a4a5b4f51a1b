/*
 * Handles the refund of a credit note across three stages of a sale, passing the note's barcode
 * and amount from stage to stage through vente_effets rows. The cart-add step refuses unless the
 * ticket is empty, then hands over to scannerAvoir. At payment, the newest cart-add record is
 * copied into this effect's status details. At sale validation, the newest payment record is
 * copied again and the note is burned. The effect takes no parameters.
 */
package fr.zalritia.core.process.effetArticle;

import android.widget.Toast;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Utils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RemboursementAvoir extends ArticleEffetFilter implements OnEncaissement, OnVenteValidation {

    /**
     * These key names are used both to read details_statut from earlier records and to write this
     * effect's own status details.
     */
    protected final String CODE_BARRE = "code_barre";
    protected final String MONTANT = "montant";

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.remboursement_avoir;
    }

    @Override
    protected void doSerializeParams() {}

    @Override
    public void onEncaissement() {
        effetEncaissement();
    }

    @Override
    public void onVenteValidation() {
        effetVenteValidation();

    }

    protected final void effetAjoutPanier(){
        if (!document.isEmpty()) {
            // The toast handler is installed before refuse(), so this refusal shows the
            // remboursement_avoir_ticket_vide message.
            onFinishUI = new OnFinishUI() {
                @Override
                public void refuse() {
                    Toast.makeText(CommonsCore.getContext(), R.string.remboursement_avoir_ticket_vide, Toast.LENGTH_SHORT).show();
                }
            };
            refuse();
            return;
        }
        scannerAvoir();
    }

    private void effetEncaissement(){
        // Refuses as soon as the sale counts more than one article, e.g. 2. A count of 1 or 0
        // continues.
        if (document.getNbArticles().compareTo(BigDecimal.ONE) > 0) {
            onFinishUI = new OnFinishUI() {
                @Override
                public void refuse() {
                    Toast.makeText(CommonsCore.getContext(), R.string.remboursement_avoir_ticket_vide, Toast.LENGTH_SHORT).show();
                }
            };
            refuse();
            return;
        }

        // Ordering by id_vente_effet descending makes get(0) the most recent cart-add record for
        // this sale. When there is none, the refusal uses whatever onFinishUI was already set.
        List<HashMap<String, Object>> selection = QueryExecutor.rawSelect(
                "SELECT * FROM vente_effets NATURAL JOIN articles_effets" +
                " WHERE id_vente = " + document.getKeyValue() +
                " AND effet_type = '" + RefArticleEffet.remboursement_avoir.name() + "'" +
                " AND declenchement = '" + LMBArticleEffetAssocie.Declenchement.ajout_panier + "'" +
                " ORDER BY id_vente_effet DESC;");

        if(selection.isEmpty()){
            refuse();
        } else {
            HashMap<String, Object> effet = selection.get(0);
            JSONObject jsonObject = GetterUtil.getJson(effet, "details_statut");
            String strCodeBarre = GetterUtil.getString(jsonObject, CODE_BARRE);
            String strMontant = GetterUtil.getString(jsonObject, MONTANT);
            addDetailStatut(CODE_BARRE, strCodeBarre);
            addDetailStatut(MONTANT, strMontant);
            validate(null);
        }
    }

    private void effetVenteValidation(){
        // Cleared so that a refusal here runs no toast handler left from earlier steps.
        onFinishUI = null;

        // Reads the newest record left at the payment stage rather than at cart add.
        List<HashMap<String, Object>> selection = QueryExecutor.rawSelect(
                "SELECT * FROM vente_effets NATURAL JOIN articles_effets" +
                " WHERE id_vente = " + document.getKeyValue() +
                " AND effet_type = '" + RefArticleEffet.remboursement_avoir.name() + "'" +
                " AND declenchement = '" + LMBArticleEffetAssocie.Declenchement.encaissement + "'" +
                " ORDER BY id_vente_effet DESC;");

        if(selection.isEmpty()){
            refuse();
            return;
        }

        HashMap<String, Object> effet = selection.get(0);
        JSONObject jsonObject = GetterUtil.getJson(effet, "details_statut");

        String codeBarre = GetterUtil.getString(jsonObject, CODE_BARRE);
        BigDecimal montant = GetterUtil.getBigDecimal(jsonObject, MONTANT);

        addDetailStatut(CODE_BARRE, codeBarre);
        // toPlainString keeps the amount out of exponent notation, e.g. 1E+1 is stored as "10".
        addDetailStatut(MONTANT, montant.toPlainString());

        LMBClientAvoir avoir = new LMBClientAvoir();
        avoir.setCodeBarre(codeBarre);
        avoir.setMontant(montant);

        // In degraded mode the callback approves at once with true, and the per-note results
        // passed to onFinished are ignored.
        LMBClientAvoir.burnAvoirsClient(
                document,
                Collections.singletonList(new ReglementAvoir.AvoirUse(avoir)),
                new LMBClientAvoir.AvoirsUseResult() {
                    @Override
                    public void onModeDegrade(LMBClientAvoir lmbClientAvoir, Utils.BooleanListener booleanListener) {
                        booleanListener.run(true);
                    }

                    @Override
                    public void onFinished(List<LMBClientAvoir.ResultAvoirUse> list) { }
                }
        );
        // validate is called as soon as burnAvoirsClient returns, without waiting for onFinished.
        validate(null);
    }

    /**
     * Empty here. effetAjoutPanier ends in this hook, and because it is public and non-final, a
     * subclass can override it.
     */
    public void scannerAvoir(){}

}
