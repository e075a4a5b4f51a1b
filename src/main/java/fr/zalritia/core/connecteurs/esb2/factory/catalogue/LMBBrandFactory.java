/*
 * Maps brand messages to result objects. An update fills a brand model from the JSON fields and
 * returns it tagged INSERT_OR_UPDATE. A delete first clears that brand from the articles table,
 * then returns a model keyed by id_marque, tagged DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

/**
 * Factory pour traiter les messages ESB relative aux brands ARTICLES
 */

public class LMBBrandFactory implements LMBFactory<LMBConstructeur> {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        LMBConstructeur brand = new LMBConstructeur();
        brand.setDatas(FactoryUtils.jsonToMap(jsonObject));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, brand);
    }

    @Override
    public LMBMessageResult delete(JSONObject jsonObject) {
        LMBConstructeur brand = new LMBConstructeur();
        Long id = GetterUtil.getLong(jsonObject, "id_marque");
        brand.setKeyValue(id);
        // Articles that point at the removed brand get their id_marque blanked in the database
        // before the DELETED result is returned.
        DatabaseMaster.getInstance().execSQL("UPDATE articles SET id_marque = '' WHERE id_marque = "+id);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, brand);
    }
}
