/*
 * Holds the data of one order action (type, order reference, amount, socle id, optional order)
 * shared by the deposit payment, deposit return and refund subclasses. Instances come from
 * get(code), which parses a dash-separated code, from the order-based constructor, or from
 * getInstanceFromArticleID, which matches a configured article id. generateArticle then loads the
 * configured article, prices it and asks the subclass whether it must be edited, while getValidity
 * lets each subclass reject the action.
 */
package fr.zalritia.core.GL.CCM;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.math.BigDecimal;

import javax.annotation.Nullable;

public abstract class CCM_CommandeActionInfos {

    public static final String CCM_INTENT_CODE = "ccm_code";
    protected CCMActionsType actionsType;
    private String refCommande;
    private BigDecimal amt;
    private String idSocle;

    protected GLClientCommande commande;

    public CCM_CommandeActionInfos(CCMActionsType actionType, String refCommande, BigDecimal amt, String idSocle) {
        this.actionsType = actionType;
        this.refCommande = refCommande;
        this.amt = amt;
        this.idSocle = idSocle;
    }
    /**
     * Calls the overridable refreshInfoWith, so a subclass override runs here, before the subclass
     * constructor body and before any subclass field initializers.
     */
    public CCM_CommandeActionInfos(CCMActionsType actionType, GLClientCommande commande) {
        this.actionsType = actionType;
        this.refCommande = commande.getRef();
        this.amt = commande.getAmount();
        this.idSocle = commande.getIdSocle();
        refreshInfoWith(commande);
    }

    public CCMActionsType getActionsType() {
        return actionsType;
    }

    public String getRefCommande() {
        return refCommande;
    }

    public final BigDecimal getAmt() {
        return amt;
    }

    public void setAmount(BigDecimal amount){
        this.amt = amount;
    }

    public BigDecimal getQuantityForPanier(){
        return BigDecimal.ONE;
    }

    public String getIdSocle() {
        return idSocle;
    }

    public void refreshInfoWith(GLClientCommande commande){
        this.amt = commande.getAmount();
        this.commande = commande;
    }

    @Nullable
    public static CCM_CommandeActionInfos get(String code) {
        // Any failure, whether an unknown type name, too few fields or a bad number, is logged and
        // yields null, so callers must check the result.
        String[] codeSplit = code.split("-");
        CCM_CommandeActionInfos result = null;

        try {
            CCMActionsType ccmActionsType = CCMActionsType.valueOf(codeSplit[0]);
            result = CCM_CommandeActionFactory.build(ccmActionsType, codeSplit);
        } catch (Exception e) {
            Log_Dev.general.e(CCM_CommandeActionInfos.class, "get", "Erreur sur le format du code: " + code);
        }

        return result;
    }

    public LMBArticle generateArticle() {
        CCMActionsType type = getActionsType();
        // Falls back to a fixed article when nothing matches and the refund flag is set; the
        // deposit payment flag replaces the result whatever was found.
        LMBArticle article = UIFront.getById(LMBArticle.class, type.getIdArticle());
        if (article == null && CCM_CommandeActionInfosRemboursement.useBouchon) {
            article = UIFront.getById(LMBArticle.class, 4000001);
        }
        if (CCM_CommandeActionInfosPaiementAcompte.useBouchon) {
            article = UIFront.getById(LMBArticle.class, 41);
        }
        if (article != null) {
            // The price is the absolute amount, so an amount of -12.50 gives an article priced
            // 12.50.
            article.setPuTTC(getAmt().abs());
            article.setDatasMustBeEdited(articleMustBeEdited());
            return article;
        } else {
            Log_Dev.general.e(CCMActionsType.class, "generateFor", "L'article " + type.getIdArticle() + " du service " + type.name() + " n'existe pas");
        }
        return null;
    }

    public GLClientCommande getCommande() {
        // Infos parsed from a code have no order, so one is built from the reference, amount and
        // socle id and reused on later calls.
        if (commande == null){
            commande = new GLClientCommande(null, refCommande, null, getAmt(), 0, getIdSocle());
        }
        return commande;
    }

    public void addInfosToDocLine(Context context, LMBDocLineStandard articleDocLine) {
        articleDocLine.setComment(CommonsCore.getResourceString(context, R.string.commande_number, refCommande));
    }

    public static CCM_CommandeActionInfos getInstanceFromArticleID(long idArticle, GLClientCommande commande) {
        // Each getIdArticle call may load that type's configuration; the first type whose id
        // matches wins, and null means no type uses this article.
        for (CCMActionsType actionsType : CCMActionsType.values()) {
            if (actionsType.getIdArticle() == idArticle) {
                switch (actionsType){
                    case CCMPA:
                    case CCMPB: return new CCM_CommandeActionInfosPaiementAcompte(actionsType, commande);
                    case CCMRA: return new CCM_CommandeActionInfosRendreAcompte(actionsType, commande);
                    case CCMRC: return new CCM_CommandeActionInfosRemboursement(actionsType, commande);
                }
            }
        }
        return null;
    }

    public abstract ResultCheckValidity getValidity();

    public abstract boolean articleMustBeEdited();

    /**
     * -1 means valid; any other value is the string resource id of the error to show.
     */
    public static class ResultCheckValidity {
        private int idResError = -1;

        public ResultCheckValidity() {
        }

        public ResultCheckValidity(int idResError) {
            this.idResError = idResError;
        }

        public boolean isValid() {
            return idResError == -1;
        }

        public int getResErrorID() {
            return idResError;
        }
    }
}
