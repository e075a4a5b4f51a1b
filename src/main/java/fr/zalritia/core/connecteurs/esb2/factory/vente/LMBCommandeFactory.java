/*
 * Builds order documents from incoming JSON messages. An update copies the JSON into a new order
 * for the system vendor, keeps a locally stored 'ensaisie' status, fills store, stock, delivery
 * and client fields, then parses characteristics, payments and lines. The result carries a
 * callback that, when run, refreshes articles and posts the order as a message. A delete only
 * resolves the local key from the UUID.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.SystemRefreshManager;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory de création de LMBCommande
 */

public class LMBCommandeFactory implements LMBFactory<LMBCommande> {

    @Override
    public LMBMessageResult update(JSONObject o) {
        return updateCommande(o, new LMBCommande(VendeurHolder.VENDEUR_SYSTEM));
    }

    /**
     * Fills the order it is given; the JSON object is changed in place, so the caller's object
     * loses the removed keys.
     */
    protected LMBMessageResult updateCommande(final JSONObject o, final LMBCommande commande){

        //Un statut vide n'est pas repris dans les données de la commande
        if (StringUtils.isBlank(GetterUtil.getString(o,"commande_statut"))) {
            o.remove("commande_statut");
        }
        // id_client never reaches the data; the client is set only from client_uuid_lm further
        // down.
        o.remove("id_client");

        commande.setDatas(FactoryUtils.jsonToMap(o));
        // Runs after setDatas, so getLmUuid sees the incoming data; a null or blank result skips
        // the status check.
        String querySelect = "SELECT commande_statut FROM commandes WHERE "+commande.getUuidCol()+" = "+ DatabaseUtils.sqlEscapeString(commande.getLmUuid());
        String statut = QueryExecutor.rawSelectValue(querySelect);
        if(StringUtils.isNotBlank(statut)) {
            try {
                LMBCommande.CmdStatus statutEnCours = LMBCommande.CmdStatus.valueOf(statut);
                // Only a stored 'ensaisie' overrides the incoming status: stored ensaisie with
                // incoming anything gives ensaisie, while any other stored value leaves the
                // message's status.
                if (statutEnCours == LMBCommande.CmdStatus.ensaisie) {
                    commande.setCommandeStatus(LMBCommande.CmdStatus.ensaisie);
                }
            }catch(Exception e){
                // A stored value that is no CmdStatus constant makes valueOf throw; it is logged
                // as a warning and the message status is kept.
                Log_Dev.commande.w(LMBCommandeFactory.class, "updateCommande", "Statut wrong ?? "+statut);
            }
        }
        if(commande.getMagasinLivraisonID() <= 0 ) {
            commande.retrieveData("livraison_id_magasin");
        }
        // The message's id_stock becomes id_stock_depart; retrieveData is used only when that
        // gives no positive ID.
        commande.setData("id_stock_depart", GetterUtil.getString(o, "id_stock"));
        if(commande.getIdStockDepart() <= 0 ) {
            commande.retrieveData("id_stock_depart");
        }
        // Delivery till and delivery date go through retrieveData on every update, whatever the
        // message holds.
        commande.retrieveData("id_caisse_livraison");
        commande.retrieveData("date_livraison");
        commande.initClientByUuid(GetterUtil.getString(o, "client_uuid_lm"));
        commande.setListCaracs(jsonCaracsToList(GetterUtil.getJsonArray(o, "caracs")));
        commande.setPayments(FactoryUtils.DocumentUtils.parsePaymentsFrom(commande, o));
        commande.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(commande, o));
        commande.onLoadedFromDatabase();

        LMBMessageResult lmbMessageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, commande);
        // Stored in the result, not run here.
        lmbMessageResult.setMessageTraited(new Runnable() {
            @Override
            public void run() {
                SystemRefreshManager.getInstance().notifyArticles();
                addNotification(commande);
            }
        });
        return lmbMessageResult;
    }

    protected void addNotification(LMBCommande commande) {
        // The message is targeted at the main looper. The values DATA, 1 and -1 are the what, arg1
        // and arg2 fields as read by the receiver.
        Message m = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.DATA, 1, -1, commande);
        RoverCashMessageService.getInstance().post(m);
    }

    /**
     * Builds one CommandeCarac per entry from id_carac, libelle and valeur; an entry that is not a
     * JSON object throws JSONException and is skipped, so the list can be shorter than the array.
     */
    protected List<CommandeCarac> jsonCaracsToList(JSONArray caracs){
        List<CommandeCarac> out = new ArrayList<>();

        for (int k = 0; k < caracs.length(); k++) {
            try {
                JSONObject carac = caracs.getJSONObject(k);
                int id_carac = GetterUtil.getInt(carac, "id_carac");
                String libelle = GetterUtil.getString(carac, "libelle");
                String valeur = GetterUtil.getString(carac, "valeur");

                CommandeCarac commandeCarac = new CommandeCarac(id_carac, libelle, valeur);
                out.add(commandeCarac);

            } catch (JSONException e) {
            }
        }
        return out;
    }

    @Override
    public LMBMessageResult delete(JSONObject o) {
        LMBCommande commande = new LMBCommande(VendeurHolder.VENDEUR_SYSTEM);
        // The local ID is resolved from the UUID found under the order's UUID column; only that
        // key is set on the returned order.
        long id_commande = UIFront.getIdByUuid(LMBCommande.class, GetterUtil.getString(o, commande.getUuidCol()));
        commande.setKeyValue(id_commande);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, commande);
    }
}
