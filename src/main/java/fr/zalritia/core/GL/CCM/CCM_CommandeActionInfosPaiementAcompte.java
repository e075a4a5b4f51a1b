/*
 * Models a deposit payment on an order: it carries the deposit number, marks the generated article
 * as needing edits, rejects a zero amount and, when added to a document line, attaches the order
 * and saves the line. A static flag, read by the base class when building the article, swaps in a
 * fixed article, and bouchon() supplies a fixed JSON order payload.
 */
package fr.zalritia.core.GL.CCM;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CCM_CommandeActionInfosPaiementAcompte extends CCM_CommandeActionInfos {

    /**
     * Integer so it can stay null; the order-based constructor fills it only through
     * refreshInfoWith.
     */
    private Integer numAcompte;

    /**
     * Global mutable flag read by CCM_CommandeActionInfos.generateArticle; when true, the article
     * is replaced for every action type, not just this one.
     */
    public static boolean useBouchon = false;

    public CCM_CommandeActionInfosPaiementAcompte(CCMActionsType actionType, String refCommande, BigDecimal amount, int numAcompte, String idSocle) {
        super(actionType, refCommande, amount, idSocle);
        this.numAcompte = numAcompte;
    }

    public CCM_CommandeActionInfosPaiementAcompte(CCMActionsType actionType, GLClientCommande commande) {
        super(actionType, commande);
    }

    /**
     * Also runs from the base constructor. Once any amount has been paid on the order the type
     * switches to CCMPB; nothing switches it back, so a later refresh with nothing paid keeps
     * CCMPB.
     */
    @Override
    public void refreshInfoWith(GLClientCommande commande){
        super.refreshInfoWith(commande);
        this.numAcompte = commande.getNbAcompte();
        if(commande.getTotalPaid().compareTo(BigDecimal.ZERO) > 0){
            this.actionsType = CCMActionsType.CCMPB;
        }
    }

    @Override
    public ResultCheckValidity getValidity() {
        //Reste rien à payer sur l'acompte
        if (getAmt().compareTo(BigDecimal.ZERO) == 0) {
            return new ResultCheckValidity(R.string.accompte_init_deja_paye);
        }
        return new ResultCheckValidity();
    }

    /**
     * Order matters: the comment is set first, then the order, built on demand by getCommande when
     * absent, is attached, and only then is the row written, so both changes are saved.
     */
    public void addInfosToDocLine(Context context, LMBDocLineStandard articleDocLine) {
        super.addInfosToDocLine(context, articleDocLine);
        articleDocLine.addCCMCommande(getCommande());
        articleDocLine.updateRowInDatabase();
    }

    /**
     * Parses the literal on each call, returning a new object; if parsing throws, the stack trace
     * is printed and an empty JSONObject is returned, so the result is never null.
     */
    public static JSONObject bouchon() {
        try {
            return new JSONObject("{\"content\":[{\"code\":\"7751100000333\",\"commercial_code\":\"7751100000332\",\"website\":\"7511\",\"customer\":{\"title\":\"Madame\",\"last_name\":\"Test\",\"first_name\":\"Jeanne\",\"email\":\"jeanne.test@mail.example\",\"loyalty_card_number\":\"000000\",\"fixed_phone_number\":\"0100000000\",\"mobile_phone_number\":\"0600000000\"},\"articles\":[{\"entry_number\":1,\"code\":\"99614224\",\"name\":\"Jeans 7 For All Mankind Gisèle\",\"description\":\"Jeans 7 For All Mankind Gisèle\",\"brand_name\":\"7 For All Mankind\",\"size\":\"24\",\"size_code\":null,\"color\":\"Bleu foncé\",\"color_code\":\"119\",\"quantity\":1,\"base_price\":215.0,\"regular_price\":215.0,\"adjusted_price\":215.0,\"total_price\":215.0,\"image_url\":\"http://static.shop.example/media/996/99614208/G_99614208_119_VPM_1.jpg\",\"catalog_url\":\"https://www-rec.store.example/p/99614208/119\",\"give_away\":false,\"returnable_quantity\":0,\"entry_status\":\"CANCELED\",\"payment_status\":\"CAPTURE_OK\",\"logistic_status\":\"CANCELED\",\"info_status\":\"CANCELED_PAYMENT_TIMEOUT\",\"group\":\"RG10\",\"eligible_to_return\":false,\"stored_and_delivered_by_supplier\":null}],\"delivery\":0.0,\"creation_date\":\"2020-07-02T07:46:13.000Z\",\"status\":\"CANCELED\",\"status_details\":\"CANCELED_PAYMENT_TIMEOUT\",\"logistic_status\":\"CANCELED\",\"payment_status\":\"CAPTURE_OK\",\"scoring_status\":\"OK\",\"type\":\"GL\",\"seller\":null,\"channel\":\"VENDOR_PORTAL\",\"price\":215.0,\"discounts\":0.0,\"discount_codes\":null,\"currency\":\"EUR\",\"transactions\":[],\"payments\":[{\"type\":\"BURN\",\"number\":\"000000000000000\",\"amount\":null}],\"street\":\"1 Rue de l'Exemple\",\"town\":\"EXEMPLEVILLE\",\"postal\":\"00000\",\"country\":\"France Métropolitaine\",\"delivery_mode\":\"Livraison à domicile\",\"returns\":null,\"return_requests\":null,\"min_delivery\":\"2017-12-14T23:00:00.000Z\",\"max_delivery\":\"2017-12-12T23:00:00.000Z\",\"user\":\"400000000\",\"hybris_user\":null,\"tracking_url\":null,\"shipment_tracking\":[],\"payment_address\":{\"street\":\"1 Rue de l'Exemple\",\"town\":\"EXEMPLEVILLE\",\"postal\":\"00000\",\"country\":\"France Métropolitaine\"},\"payment_history\":[{\"status\":\"CAPTURE_OK\",\"details\":null,\"date\":\"2020-07-03T08:07:34.178Z\"}],\"status_history\":[{\"status\":\"WAITING_FOR_SUPPLIER_ORDER\",\"details\":null,\"date\":\"2020-07-03T08:07:34.170Z\"},{\"status\":\"CANCELED\",\"details\":\"CANCELED_PAYMENT_TIMEOUT\",\"date\":\"2020-07-03T08:17:40.908Z\"}],\"associated_orders\":null,\"oms_url\":\"http://ws-oms-rec.shop.example/#/commandes/description/7751100000333\",\"smiles\":null}],\"last\":true,\"totalElements\":1,\"totalPages\":1,\"sort\":null,\"numberOfElements\":1,\"first\":true,\"size\":20,\"number\":0}");
        } catch (JSONException e) {
            e.printStackTrace();
            //Bouchon de bouchon
            return new JSONObject();
        }
    }

    @Override
    public boolean articleMustBeEdited() {
        return true;
    }
}
