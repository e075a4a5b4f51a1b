/*
 * Applies payment type messages. update fills a ReglementType from the JSON map, stores it through
 * ReglementType.update and checks its reference against ReglementsTypes, while delete removes a
 * type by id_reglement_type. An unrecognised reference is only logged as an error; the type is
 * still stored and returned. The update result carries a Runnable that resets infos_supp for the
 * row to an object holding only the update time.
 */
package fr.zalritia.core.connecteurs.esb2.factory.reglement;

import android.database.DatabaseUtils;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.Date;

import org.json.JSONObject;

public class ReglementTypeFactory implements LMBFactory<ReglementType> {

    @Override
    public LMBMessageResult update(final JSONObject object) {
        ReglementType reglementType = new ReglementType();
        reglementType.setDatas(JsonUtils.jsonToMap(object));
        ReglementType.update(reglementType);
        String refReglement = reglementType.getRefReglementType();
        // The check runs after the store, so an unknown reference never blocks it.
        if (!checkRefReglementType(refReglement)) {
            Log_Dev.reglement.e(ReglementTypeFactory.class, "update", "ref non reconnue : " + refReglement);
        }
        LMBMessageResult toReturn = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, reglementType);
        toReturn.setMessageTraited(new Runnable() {
            @Override
            public void run() {
                //On enleve l'id_message de la requete esb dans les infos_supp
                JSONObject infos = new JSONObject();
                Utils.JSONUtils.put(infos, "update", new Date().toString());
                // Unlike ReglementModeFactory, no id_message is written, so any one stored earlier
                // is dropped when infos_supp is replaced.
                QueryExecutor.rawQuery("UPDATE reglements_types SET infos_supp = "+ DatabaseUtils.sqlEscapeString(infos.toString())+" WHERE id_reglement_type = "+reglementType.getKeyValue());
            }
        });
        return toReturn;
    }

    @Override
    public LMBMessageResult delete(JSONObject object) {
        // Only the key is read from the message, and the returned type holds nothing else.
        ReglementType reglementType = new ReglementType();
        reglementType.setKeyValue(GetterUtil.getLong(object, "id_reglement_type"));
        ReglementType.delete(reglementType.getKeyValue());
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, reglementType);
    }

    /**
     * True only when ReglementsTypes.get returns an entry for the reference.
     */
    private static boolean checkRefReglementType(String type) {
        return ReglementsTypes.get(type) != null;
    }
}
