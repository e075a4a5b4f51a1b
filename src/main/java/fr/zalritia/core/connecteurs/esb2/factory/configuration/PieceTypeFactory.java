/*
 * Wraps LMBPiecesTypes messages as results. update copies every JSON field into a new type for
 * insert-or-update. delete returns an empty type keyed by id_piece_type and marked DELETED.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.articlePiecesJointes.LMBPiecesTypes;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PieceTypeFactory implements LMBFactory<LMBPiecesTypes>{

    @Override
    public LMBMessageResult update(JSONObject json_data) {
        LMBPiecesTypes type = new LMBPiecesTypes();
        HashMap<String, Object> datas = JsonUtils.jsonToMap(json_data);
        type.setDatas(datas);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, type);
    }

    @Override
    public LMBMessageResult delete(JSONObject json_data) {
        LMBPiecesTypes type = new LMBPiecesTypes();
        // Only id_piece_type is read from the message on delete.
        type.setKeyValue(GetterUtil.getLong(json_data, "id_piece_type"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, type);
    }
}
