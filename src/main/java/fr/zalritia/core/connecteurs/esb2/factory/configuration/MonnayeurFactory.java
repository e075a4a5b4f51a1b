/*
 * Turns monnayeur messages into MonnayeurModel results. update copies the whole JSON into a new
 * model for insert-or-update. delete looks up the stored model by its uuid_lm and returns it as
 * DELETED. Both methods log the raw message first.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import android.database.DatabaseUtils;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MonnayeurFactory implements LMBFactory<MonnayeurModel> {

    @Override
    public LMBMessageResult update(JSONObject json_data) {

        Log_Dev.monnayeur.i(getClass(), "update", json_data.toString());

        MonnayeurModel monnayeurModel = new MonnayeurModel();

        HashMap<String, Object> datas = FactoryUtils.jsonToMap(json_data);
        monnayeurModel.setDatas(datas);

        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, monnayeurModel);
    }
    

    @Override
    public LMBMessageResult delete(JSONObject json_data) {

        Log_Dev.monnayeur.i(getClass(), "delete", json_data.toString());

        String uuid_lm = GetterUtil.getString(json_data, "uuid_lm");
        // The uuid is escaped and quoted before it goes into the WHERE clause, so abc becomes
        // 'abc'.
        uuid_lm = DatabaseUtils.sqlEscapeString(uuid_lm);

        // If no stored row matches, the DELETED result carries null.
        MonnayeurModel monnayeurModel = (MonnayeurModel) UIFront.get(MonnayeurModel.class, "uuid_lm = " + uuid_lm);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, monnayeurModel);
    }


}
