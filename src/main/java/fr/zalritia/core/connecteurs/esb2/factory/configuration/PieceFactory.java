/*
 * Turns LMBPieces messages into results. update copies the JSON into a new object for
 * insert-or-update. delete loads the stored object by id_piece, deletes its attached file when
 * there is one and returns it as DELETED, or returns null when nothing is stored under that id.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PieceFactory implements LMBFactory<LMBPieces> {

    @Override
    public LMBMessageResult update(JSONObject json_data) {
        LMBPieces pieces = new LMBPieces();
        HashMap<String, Object> datas = JsonUtils.jsonToMap(json_data);
        pieces.setDatas(datas);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, pieces);
    }

    @Override
    public LMBMessageResult delete(JSONObject json_data) {
        // The stored object is loaded, not just a key, because the file to delete comes from its
        // data.
        LMBPieces pieces = (LMBPieces) UIFront.getById(LMBPieces.class, GetterUtil.getLong(json_data, "id_piece").longValue());
        if(pieces != null){
            // A piece without a file skips this step and is still returned as DELETED.
            if(pieces.getFile() != null)
                pieces.getFile().delete();
            return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, pieces);
        } else {
            return null;
        }

    }
}
