/*
 * Static helpers that turn a list of characteristics into a JSON array and replace all stored
 * characteristics of one model.
 */
package fr.zalritia.core.model.caracteristique;

import fr.zalritia.core.database.QueryExecutor;

import java.util.List;

import org.json.JSONArray;

public class ModelCaracManager {

    public static String CARACS = "caracs";

    public static <CARAC extends ModelCarac> JSONArray listCaracToArray(List<CARAC> caracs) {
        JSONArray caracsArray = new JSONArray();
        for (CARAC carac : caracs) {
            caracsArray.put(carac.toJsonObject());
        }
        return caracsArray;
    }

    public static <CARAC extends ModelCarac> void saveCaracs(long model_id, String key_model_primary, String sql_table, List<CARAC> valueOfCarac) {
        // Deleting first removes any characteristic no longer in the list; each one in the list is
        // then written back.
        QueryExecutor.rawQuery("DELETE FROM " + sql_table + " WHERE " + key_model_primary + " = " + model_id);
        for (CARAC carac : valueOfCarac) {
            carac.saveCarac(model_id);
        }
    }

}
