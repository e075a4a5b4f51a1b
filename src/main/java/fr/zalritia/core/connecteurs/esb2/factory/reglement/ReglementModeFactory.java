/*
 * Applies payment mode messages. update fills a ReglementMode from the JSON map and stores it
 * through ReglementMode.update, and delete removes a mode by its id_reglement_mode key. The update
 * result also carries a Runnable, set with setMessageTraited, that rewrites infos_supp for the row
 * and logs a warning when the mode's payment type, or a known reference for it, is missing.
 */
package fr.zalritia.core.connecteurs.esb2.factory.reglement;

import android.database.DatabaseUtils;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.Date;

import org.json.JSONObject;

public class ReglementModeFactory implements LMBFactory<ReglementMode> {

    @Override
    public LMBMessageResult update(final JSONObject object) {
        ReglementMode reglementMode = new ReglementMode();
        reglementMode.setDatas(JsonUtils.jsonToMap(object));
        ReglementMode.update(reglementMode);
        LMBMessageResult toReturn = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, reglementMode);
        // Nothing in this method runs the Runnable, so the database write and the checks inside
        // happen only when the result's holder runs it.
        toReturn.setMessageTraited(new Runnable() {
            @Override
            public void run() {
                // Stocke la date de mise a jour et l'id_message dans les infos_supp
                JSONObject infos = new JSONObject();
                // The time is stored in Date.toString format, not as a timestamp number.
                Utils.JSONUtils.put(infos, "update", new Date().toString());
                // A message without id_message stores -1.
                Utils.JSONUtils.put(infos, "id_message", GetterUtil.getLong(object, "id_message", -1L));
                // infos_supp is replaced as a whole, so any earlier content of that column is
                // lost; the JSON text is escaped as an SQL string literal.
                QueryExecutor.rawQuery("UPDATE reglements_modes SET infos_supp = "+ DatabaseUtils.sqlEscapeString(infos.toString())+" WHERE id_reglement_mode = "+reglementMode.getKeyValue());
                ReglementType reglementType = reglementMode.getReglementType();
                if(reglementType != null) {
                    // A type exists but its reference resolves to AVOID_NPE, so the reference is
                    // logged as unavailable.
                    if (reglementMode.getReglementTypes() == ReglementsTypes.AVOID_NPE) {
                        Log_Dev.reglement.w(ReglementModeFactory.class, "update", "Ref_Type not available '"+reglementType.getRefReglementType()+"'");
                    }
                } else {
                    // No type object could be obtained, so the raw type id is logged instead.
                    Log_Dev.reglement.w(ReglementModeFactory.class, "update", "Type not available '"+reglementMode.getReglementTypeID()+"'");
                }
            }
        });
        return toReturn;
    }

    @Override
    public LMBMessageResult delete(JSONObject object) {
        ReglementMode reglementMode = new ReglementMode();
        // Only the key is read from the message, and the returned mode holds nothing else.
        reglementMode.setKeyValue(GetterUtil.getLong(object, "id_reglement_mode"));
        ReglementMode.delete(reglementMode.getKeyValue());
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, reglementMode);
    }
}
