/*
 * Pairs a ticket model with a copy count and converts lists of such pairs to and from a JSON
 * object keyed by the model's key value. initFromJson reverses getJsonFromList by parsing each key
 * as an int id and reloading the model through UIFront.getById, so only the id and the count are
 * stored.
 */
package fr.zalritia.core.printer.utils;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocModeleQty {
    private LMBImpressionTicketModele modele;
    private int quantite;

    public DocModeleQty(LMBImpressionTicketModele modele, int quantite) {
        this.modele = modele;
        this.quantite = quantite;
    }

    public LMBImpressionTicketModele getModele() {
        return modele;
    }

    public int getQuantite() {
        return quantite;
    }

    /**
     * A null list gives an empty object and null entries are skipped. Two entries for the same
     * model keep only the last count, e.g. model 3 with 2 and then 1 gives {"3":1}.
     */
    public static JSONObject getJsonFromList(List<DocModeleQty> docModeleQties){
        JSONObject jsonObject = new JSONObject();
        if(docModeleQties != null){
            for (DocModeleQty docModeleQty : docModeleQties) {
                try {
                    if(docModeleQty != null){
                        jsonObject.put(GetterUtil.getString(docModeleQty.getModele().getKeyValue()), docModeleQty.getQuantite());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * A value that is not an int throws here, is logged, and skips only that entry, while the
     * other models are still returned.
     */
    public static List<DocModeleQty> initFromJson(JSONObject jsonObject){
        List<DocModeleQty> docModeleQties = new ArrayList<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
            String idModele = iterator.next();
            try {
                docModeleQties.add(new DocModeleQty((LMBImpressionTicketModele) UIFront.getById(LMBImpressionTicketModele.class, GetterUtil.getInt(idModele)), jsonObject.getInt(idModele)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return docModeleQties;
    }
}
