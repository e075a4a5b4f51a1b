/*
 * Handles catalogue purge orders and exports the local catalogue tables as one JSON object. delete
 * turns the incoming JSON into a purge message and posts it through RoverCashMessageService. When
 * full_delete can be read, it also flags the catalogue as reset in MappingManager before posting.
 * It returns null on both paths rather than a database result. toJSON is static and reads every
 * table through LMBDatabase, so it needs no factory instance.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueFactory implements LMBFactory<LMBArticle> {

    /**
     * Fallback value for arg1 of the purge message, used only when reading full_delete throws
     * JSONException.
     */
    public static final int MASK_SIMPLE_DELETE = 51;

    @Override
    public LMBMessageResult delete(JSONObject message) {
        Log_Dev.general.i(CatalogueFactory.class, "delete", "Catalogue purge order received");
        try {
            // get throws JSONException when full_delete is absent, which sends control to the
            // fallback post below; the cast expects an integer value in the JSON.
            int fullDelete = (int) message.get("full_delete");
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CATALOGUE_AS_BEEN_RESTED, true);
            // 8 = catalogue purge message
            Message postMessage = Message.obtain(new Handler(Looper.getMainLooper()), 8, fullDelete, -1, null);
            RoverCashMessageService.getInstance().post(postMessage);

        } catch (JSONException e) {
            e.printStackTrace();
            // Same purge message as above but with the fallback mode, so a message {} yields arg1
            // = 51; the reset flag is not set on this path.
            Message postMessage = Message.obtain(new Handler(Looper.getMainLooper()), 8, MASK_SIMPLE_DELETE, -1, null);
            RoverCashMessageService.getInstance().post(postMessage);
        }
        // Both paths end here, so callers get no insert or delete result from a purge order.
        return null;
    }


    /**
     * Adds one key per exported table, named after the table; any exception stops the export at
     * that table, and the keys already added are still returned.
     */
    public static JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Only articles is exported with a join, to catalogue_marques on id_marque, under the
            // label marque.
            jsonObject.put("articles", LMBDatabase.exportTableToJSON("articles", "",
                    new LMBDatabase.Jointure("marque", "catalogue_marques", "id_marque", "id_marque")));
            jsonObject.put("articles_caracs", LMBDatabase.exportTableToJSON("articles_caracs", ""));
            jsonObject.put("articles_categories", LMBDatabase.exportTableToJSON("articles_categories", ""));
            jsonObject.put("articles_compositions", LMBDatabase.exportTableToJSON("articles_compositions", ""));
            jsonObject.put("articles_compositions_blocs", LMBDatabase.exportTableToJSON("articles_compositions_blocs", ""));
            jsonObject.put("articles_compositions_regles", LMBDatabase.exportTableToJSON("articles_compositions_regles", ""));
            jsonObject.put("articles_favoris", LMBDatabase.exportTableToJSON("articles_favoris", ""));
            jsonObject.put("articles_fidelite", LMBDatabase.exportTableToJSON("articles_fidelite", ""));
            jsonObject.put("articles_liaisons", LMBDatabase.exportTableToJSON("articles_liaisons", ""));
            jsonObject.put("articles_tarifs", LMBDatabase.exportTableToJSON("articles_tarifs", ""));
            jsonObject.put("caracs", LMBDatabase.exportTableToJSON("caracs", ""));
            jsonObject.put("catalogue_categories", LMBDatabase.exportTableToJSON("catalogue_categories", ""));
            jsonObject.put("catalogue_marques", LMBDatabase.exportTableToJSON("catalogue_marques", ""));
            jsonObject.put("stocks_articles", LMBDatabase.exportTableToJSON("stocks_articles", ""));
            jsonObject.put("stocks_articles_sn", LMBDatabase.exportTableToJSON("stocks_articles_sn", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
