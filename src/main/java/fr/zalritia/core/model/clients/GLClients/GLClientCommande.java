/*
 * Models a client order built from server JSON, given either directly or inside a payload whose
 * content array holds the order. The JSON constructor keeps the source object as fullJSON and
 * derives the reference, date, status and amounts from it. toJSON and getReturnRequests read from
 * fullJSON when it is present and use the separate fields only for orders built from plain values.
 * generateActionInfos hands the order to CCM_CommandeActionFactory, and StatutClientCommande maps
 * status names to label resources.
 */
package fr.zalritia.core.model.clients.GLClients;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.CCM.CCMActionsType;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionFactory;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfos;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GLClientCommande {
    private static final String CREATION_DATE = "creation_date";
    private static final String COMMERCIAL_CODE = "commercial_code";
    private static final String PRICE = "price";
    private static final String BALANCE = "balance";
    private static final String STATUS = "status";
    private static final String CONTENT = "content";

    /**
     * Key for the amount already paid; it feeds both montantRegle and totalPaid.
     */
    public static final String TOTAL_PAID = "total_paid";

    private Date date;
    private String ref;
    private StatutClientCommande statutClientCommande;
    private BigDecimal amount;
    private BigDecimal montantTotal;
    private BigDecimal montantRegle;
    /**
     * Stays zero unless the source JSON contains total_paid.
     */
    private BigDecimal totalPaid = BigDecimal.ZERO;
    private String idSocle;
    /**
     * Set only by the JSON constructor; when it is non-null, toJSON and getFullJSON return it
     * instead of building output from the fields.
     */
    private JSONObject fullJSON;
    private int nbAcompte;

    public GLClientCommande(String code) {
        this.ref = code;
    }

    public GLClientCommande(Date date, String ref, StatutClientCommande statutClientCommande, BigDecimal amount, int nbAcompte, String idsocle) {
        this.date = date;
        this.ref = ref;
        this.statutClientCommande = statutClientCommande;
        this.amount = amount;
        this.nbAcompte = nbAcompte;
        this.idSocle = idsocle;
    }

    /**
     * A payload with a content key is replaced by the first element of that array, so the same
     * constructor accepts a single order or a wrapped response; the unwrapped object is the one
     * stored.
     */
    public GLClientCommande(JSONObject fullJSON) {
        if (fullJSON.has(CONTENT)) {
            fullJSON = Utils.JSONUtils.getJSONObject(GetterUtil.getJsonArray(fullJSON, CONTENT), 0);
        }
        this.fullJSON = fullJSON;
        this.ref = GetterUtil.getString(fullJSON, COMMERCIAL_CODE);
        // A missing or unparsable creation_date leaves date null; the parse error is only printed.
        if ((fullJSON.has(CREATION_DATE))) {
            try {
                this.date = GLClient.clientDateFormatter.parse(GetterUtil.getString(fullJSON, CREATION_DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Any status that is not an exact enum constant name becomes REFUSED, as decided by
        // StatutClientCommande.get.
        this.statutClientCommande = StatutClientCommande.get(GetterUtil.getString(fullJSON, STATUS));

        // amount starts as price and is replaced by balance when present: for price 100 and
        // balance 30, amount is 30 while montantTotal stays 100.
        this.amount = GetterUtil.getBigDecimal(fullJSON, PRICE);
        this.montantTotal = GetterUtil.getBigDecimal(fullJSON, PRICE);
        this.montantRegle = GetterUtil.getBigDecimal(fullJSON, TOTAL_PAID);
        if (fullJSON.has(BALANCE)) {
            this.amount = GetterUtil.getBigDecimal(fullJSON, BALANCE);
        }

        if (fullJSON.has(TOTAL_PAID)) {
            this.totalPaid = GetterUtil.getBigDecimal(fullJSON, TOTAL_PAID);
        }
        this.idSocle = GetterUtil.getString(fullJSON, "user");
        this.nbAcompte = GetterUtil.getInt(Utils.JSONUtils.getString(fullJSON, "? ? ? ? ? ?"));
    }

    /**
     * Returns null when the factory throws CCM_UnknownAction for this action type, after printing
     * and logging it, so callers must handle null.
     */
    public CCM_CommandeActionInfos generateActionInfos(CCMActionsType actionType) {
        CCM_CommandeActionInfos res = null;
        try {
            res = CCM_CommandeActionFactory.build(actionType, this);
        } catch (CCM_CommandeActionFactory.CCM_UnknownAction unknownAction) {
            unknownAction.printStackTrace();
            Log_Dev.ccm.e(this.getClass(), "generateActionInfos", unknownAction.getMessage());
        }
        return res;
    }

    /**
     * Walks the content array from the last index down, so the list comes out in reverse JSON
     * order; an entry that throws while being built is printed and left out.
     */
    public static List<GLClientCommande> getListFromJSON(JSONObject listJson) {
        List<GLClientCommande> res = new ArrayList<>();
        JSONArray listContent = Utils.JSONUtils.getJSONArray(listJson, CONTENT);
        for (int i = listContent.length() - 1; i >= 0; i--) {
            try {
                JSONObject step = Utils.JSONUtils.getJSONObject(listContent, i);
                res.add(new GLClientCommande(step));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    public int getNbAcompte() {
        return nbAcompte;
    }

    public BigDecimal getTotalPaid() {
        return totalPaid;
    }

    public String getIdSocle() {
        return idSocle;
    }

    public Date getDate() {
        return date;
    }

    public String getRef() {
        return ref;
    }

    public StatutClientCommande getStatutClientCommande() {
        return statutClientCommande;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getMontantTotal() { return montantTotal; }

    public BigDecimal getMontantRegle() { return montantRegle; };

    /**
     * These setters change only the fields; when a fullJSON is stored, toJSON still returns that
     * object, so the changes do not reach the JSON output.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * A null status copies every entry of return_requests; otherwise only entries whose
     * return_status equals status exactly are copied. The result is a new array, and an order
     * without fullJSON gives an empty one.
     */
    public JSONArray getReturnRequests(String status) {
        if (fullJSON != null) {
            JSONArray toutLesRetours = GetterUtil.getJsonArray(fullJSON, "return_requests");
            JSONArray requetesFiltrees = new JSONArray();
            for (int i = 0; i < toutLesRetours.length(); i++) {
                JSONObject request = Utils.JSONUtils.getJSONObject(toutLesRetours, i);
                if (status != null) {
                    if (GetterUtil.getString(request, "return_status").equals(status)) {
                        requetesFiltrees.put(request);
                    }
                } else {
                    requetesFiltrees.put(request);
                }
            }
            return requetesFiltrees;
        } else {
            return new JSONArray();
        }
    }

    /**
     * Returns the stored fullJSON instance itself, not a copy, so edits to the result change this
     * order; otherwise builds a minimal object from ref, date, status and amount, skipping null
     * values.
     */
    public JSONObject toJSON() {
        if (fullJSON != null) {
            return fullJSON;
        }

        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, COMMERCIAL_CODE, ref);
        if (date != null)
            Utils.JSONUtils.put(json, CREATION_DATE, GLClient.clientDateFormatter.format(date));
        if (statutClientCommande != null)
            Utils.JSONUtils.put(json, STATUS, statutClientCommande.toString());

        // Price is omitted when amount is null, as with the code-only constructor.
        if (amount != null)
            Utils.JSONUtils.put(json, PRICE, amount.toPlainString());

        return json;
    }

    public JSONObject getFullJSON() {
        // With no source JSON, each call returns a new empty object, so nothing written to it is
        // kept.
        return fullJSON == null ? new JSONObject() : fullJSON;
    }

    /**
     * Each constant holds the string resource id of its label, which getLibelle resolves for a
     * Context. Constant names must match the incoming status strings exactly, because parsing uses
     * valueOf.
     */
    public enum StatutClientCommande{
        NEW(R.string.status_client_commande_new), //Nouveau
        RESERVED(R.string.status_client_commande_reserved), //Réservé
        PARTIAL_RESERVATION(R.string.status_client_commande_partial_reservation), //Partiellement réservé
        RESERVATION_KO(R.string.status_client_commande_reservation_ko), //Réservation KO
        WAITING_FOR_WAREHOUSE(R.string.status_client_commande_waiting_for_warehouse), //En attente dans l’entrepôt
        PARTIAL_ACCEPTATION(R.string.status_client_commande_partial_acceptation),  //Partiellement accepté
        ACCEPTED(R.string.status_client_commande_accepted),  //Accepté
        REFUSED(R.string.status_client_commande_refused),  //Refusé
        WAITING_FOR_SUPPLIER_ORDER(R.string.status_client_commande_waiting_for_supplier_order),  //En attente de la commande fournisseur
        PREPARING_FOR_SHIPMENT(R.string.status_client_commande_preparing_for_shipment),  //En préparation de l’expédition
        PARTIAL_SHIPPING(R.string.status_client_commande_partial_shipping),  //Expédition partielle
        SHIPPED(R.string.status_client_commande_shipped),  //Expédié
        DELIVERY_IN_PROGRESS(R.string.status_client_commande_delivery_in_progress),  //Livraison en cours
        WAITING_FOR_DELIVERY(R.string.status_client_commande_waiting_for_delivery),  //En attente de livraison
        RECEIVED(R.string.status_client_commande_incident_open),  //Reçu
        INCIDENT_OPEN(R.string.status_client_commande_incident_open),  //Incident ouvert
        TO_REFUND(R.string.status_client_commande_to_refund),  //A rembourser
        CLOSED(R.string.status_client_commande_closed),  //Clos
        CANCELED(R.string.status_client_commande_canceled),  //Annulé
        REFUNDED(R.string.status_client_commande_refunded),  //Remboursé
        READY_TO_COLLECT(R.string.status_client_commande_ready_to_collect),  //A retirer
        LOGISTIC_TECHNICAL_ERROR(R.string.status_client_commande_logistic_technical_error),  //Erreur technique logistique
        WAITING_FOR_ORDER(R.string.status_client_commande_waiting_for_order),  //En attente de l'ordre
        ORDER_IN_PROGRESS(R.string.status_client_commande_order_in_progress),  //Ordre en cours
        WAITING_FOR_TRANSFER(R.string.status_client_commande_waiting_for_transfer),  //En attente de transfert
        TRANSFER_IN_PROGRESS(R.string.status_client_commande_transfert_in_progress),  //Transfert en cours
        WAITING_FOR_ISSUANCE(R.string.status_client_commande_waiting_for_issuance),  //En attente d'émission
        WAITING_FOR_RETURN(R.string.status_client_commande_waiting_for_return),  //En attente de retour
        SUPPLIER_ORDER_IN_PROCESS(R.string.status_client_commande_supplier_order_in_process);  //Commande fournisseur en cours

        private int idLibelle;

        StatutClientCommande(int idlibelle) {

            idLibelle = idlibelle;
        }

        public String getLibelle(Context c) {
            return CommonsCore.getResourceString(c, idLibelle);
        }

        /**
         * valueOf is exact and case-sensitive: "SHIPPED" gives SHIPPED, while "shipped", an empty
         * string or null throws here and gives REFUSED.
         */
        public static StatutClientCommande get(String s){
            try {
                return StatutClientCommande.valueOf(s);
            }catch (Exception e){
                return REFUSED;
            }
        }
    }

}
