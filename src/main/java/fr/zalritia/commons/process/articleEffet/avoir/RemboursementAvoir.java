/*
 * Implements the avoir refund effect for an article. scannerAvoir opens PopupAvoir on the UI
 * thread. On success it writes the avoir's code and amount onto the article and its status
 * details, then validates. On failure it calls refuse(). onAjoutPanier routes the add-to-cart
 * trigger to effetAjoutPanier.
 */
package fr.zalritia.commons.process.articleEffet.avoir;

import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.process.effetArticle.OnAjoutPanier;
import fr.zalritia.core.process.effetArticle.PayloadInfo;

import java.math.BigDecimal;

public class RemboursementAvoir  extends fr.zalritia.core.process.effetArticle.RemboursementAvoir implements OnAjoutPanier {
    @Override
    public void scannerAvoir() {
        // When the effect fires on add-to-cart, a popup cannot be shown without an activity, so
        // this fails early with an exception.
        if(declenchement.equals(LMBArticleEffetAssocie.Declenchement.ajout_panier) && getActivity() == null){
            throw new IllegalStateException("L'activité est nécessaire pour lancer l'effet de remboursement d'avoir à l'ajout au panier");
        }
        activity.runOnUiThread(()-> new PopupAvoir(activity, ((aBoolean, avoir) -> {
            if(aBoolean){
                BigDecimal montant;
                String codeAvoir;
                // On a debug tablette the popup can report success with no avoir; a fixed amount
                // of 10 and a fixed code stand in for it.
                if(avoir == null && DebugHolder.AF.isMyTablette()){
                    montant = new BigDecimal(10);
                    codeAvoir ="12346";
                }else{
                    montant = avoir.getMontant();
                    codeAvoir = avoir.getCodeAvoir();
                }

                // The avoir code is recorded as the article's stock serial and, together with the
                // amount as plain text, in the status details.
                article.addStockSerial(codeAvoir, BigDecimal.ONE);
                addDetailStatut("code_barre", codeAvoir);
                addDetailStatut("montant", montant.toPlainString());
                article.setVeEditQte(0);
                article.setVeEditPrix(0);
                // The unit price becomes the avoir amount, and the payload is validated with
                // BigDecimal.ONE.negate(), that is -1.
                article.setPuTTC(montant);
                validate(new PayloadInfo(article, null, BigDecimal.ONE.negate()));
            }else{
                refuse();
            }
        })).show());
    }

    @Override
    public void onAjoutPanier() {
        effetAjoutPanier();
    }
}
