/*
 * Wraps one entry of a code-choice effect's codes array as a selectable item and writes the chosen
 * entry back into the stored params of its AM line. It is built from JSON with ref, lib and used
 * keys, shows lib as its label and serialises the same three keys back out.
 */
package fr.zalritia.commons.process.amProcess.AMInterraction;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.Selectable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeCofinoga implements Selectable {

    private static final String REF = "ref";
    private static final String LIB = "lib";
    private static final String USED = "used";

    public String ref;
    public String lib;
    public int used;
    /**
     * Row id of the AM line whose params receive this code on update.
     */
    private Long idAMLine;

    public CodeCofinoga(Long idAMLine, JSONObject jsonCode) {
        this.idAMLine = idAMLine;
        this.lib = GetterUtil.getString(jsonCode, LIB);
        this.ref = GetterUtil.getString(jsonCode, REF);
        this.used = GetterUtil.getInt(jsonCode, USED);
    }

    /**
     * A code counts as available only while used is 0.
     */
    public boolean isAvailable() {
        return this.used == 0;
    }

    @Override
    public String getLabel(Context context) {
        return lib;
    }

    /**
     * Every instance reports id 0.
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * Marks the code used and persists it at once, so the stored result shows used = 1.
     */
    public void setUsed() {
        used = 1;
        update();
    }

    /**
     * Re-reads the line's params from the database, replaces "result" with this code's JSON and
     * writes the escaped JSON back; it needs a current document, obtained through
     * getNonNullCurrentDoc.
     */
    public void update() {
        LMDocument currentDoc = DocHolder.getInstance().getNonNullCurrentDoc();
        JSONObject params = GetterUtil.getJson(QueryExecutor.rawSelectValue("" +
                "SELECT params FROM " + currentDoc.getAMTableName() + " " +
                "WHERE " + currentDoc.getAMKeyName() + " = " + idAMLine));
        try {
            params.put("result", toJson());
            QueryExecutor.rawQuery("" +
                    "UPDATE " + currentDoc.getAMTableName() + " " +
                    "SET " +
                    "params" + " = " + DatabaseUtils.sqlEscapeString(params.toString()) + " " +
                    "WHERE " + currentDoc.getAMKeyName() + " = " + idAMLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject jsonCode = new JSONObject();
        try {
            jsonCode.put(REF, ref);
            jsonCode.put(LIB, lib);
            jsonCode.put(USED, used);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonCode;
    }
}
