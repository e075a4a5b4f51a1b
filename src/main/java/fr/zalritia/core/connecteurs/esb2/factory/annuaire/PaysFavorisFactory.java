/*
 * Replaces the set of favourite countries. Every current favourite is cleared first, then favori
 * is set to 1 for each key of the pays_favoris object, whose values are ignored. If that object is
 * missing, the exception is printed and every country stays cleared; if it is empty, names() gives
 * null and the clear alone applies.
 */
package fr.zalritia.core.connecteurs.esb2.factory.annuaire;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBPays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaysFavorisFactory implements LMBFactory<LMBPays> {

    @Override
    public LMBMessageResult update(JSONObject json) {
        QueryExecutor.rawQuery("UPDATE pays SET favori = 0 WHERE favori = 1");
        try {
            JSONArray names = json.getJSONObject("pays_favoris").names();
            if (names != null) {
                QueryExecutor.rawQuery(" UPDATE pays SET favori = 1 WHERE " +
                        "id_pays IN " + toSqlList(names));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Quotes each value and doubles any inner quote, so "12", "34" become ('12','34') and a'b
     * becomes 'a''b'.
     */
    private static String toSqlList(JSONArray values) throws JSONException {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < values.length(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("'").append(values.getString(i).replace("'", "''")).append("'");
        }
        return builder.append(")").toString();
    }
}
