/*
 * Wraps MotifOuvertureTiroir messages as results. update copies every JSON field into a new object
 * for insert-or-update. delete builds an empty object whose key is id_motif_ouverture_caisse and
 * returns it as DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.ouvertureTiroir.MotifOuvertureTiroir;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class MotifOuvertureTiroirFactory implements LMBFactory<MotifOuvertureTiroir> {

    @Override
    public LMBMessageResult update(JSONObject jsonObject) {
        MotifOuvertureTiroir donnee = new MotifOuvertureTiroir();
        donnee.setDatas(FactoryUtils.jsonToMap(jsonObject));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, donnee);
    }


    @Override
    public LMBMessageResult delete(JSONObject json_data) {
        MotifOuvertureTiroir donnee = new MotifOuvertureTiroir();
        // Only the key is read from the message, and every other field is ignored on delete.
        donnee.setKeyValue(GetterUtil.getLong(json_data, "id_motif_ouverture_caisse"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, donnee);
    }
}
