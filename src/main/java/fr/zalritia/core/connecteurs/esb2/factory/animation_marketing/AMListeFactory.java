/*
 * Syncs marketing lists together with their content rows. Update rebuilds the list entity from the
 * message, turns each element of the contenu array into an AMListeContenu, and wipes the stored
 * content rows for that list. It then bulk-inserts the new rows. The list entity itself is
 * returned as an INSERT_OR_UPDATE result, not written here. Delete removes the content rows and
 * returns a DELETED result that carries only the list key.
 */
package fr.zalritia.core.connecteurs.esb2.factory.animation_marketing;

import android.content.ContentValues;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.animationMarketing.AMListe;
import fr.zalritia.core.model.animationMarketing.AMListeContenu;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMListeFactory implements LMBFactory<AMListe> {
    @Override
    public LMBMessageResult update(JSONObject message) {
        AMListe list = new AMListe();
        list.setDatas(FactoryUtils.jsonToMap(message));
        JSONArray contenuArray = GetterUtil.getJsonArray(message, "contenu");
        List<AMListeContenu> contenus = new ArrayList<>();
        // A malformed element is logged and skipped, so the other elements are still inserted.
        for (int i = 0; i < contenuArray.length(); i++) {
            JSONObject contenuItem;
            try {
                contenuItem = contenuArray.getJSONObject(i);
                AMListeContenu contenu = new AMListeContenu();
                contenu.setDatas(FactoryUtils.jsonToMap(contenuItem));
                contenus.add(contenu);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Clearing first makes the update a full replacement: content rows missing from the new
        // message disappear. This relies on the key that setDatas placed in list.
        DatabaseMaster.getInstance().delete("am_listes_contenu", "id_am_liste = " + list.getKeyValue());
        // Each row goes to the table and values reported by the content entity itself.
        DatabaseMaster.getInstance().insert(contenus, new DatabaseMaster.InsertAllInterface<AMListeContenu>() {
            @Override
            public ContentValues getContentValues(AMListeContenu object) {
                return object.getContentValues();
            }

            @Override
            public String getTable(AMListeContenu object) {
                return object.getSQLTable();
            }

            @Override
            public void setKeyValue(AMListeContenu toInsert, Long keyValue) {

            }

            @Override
            public String getColumn(AMListeContenu toInsert) {
                return null;
            }
        }, 5);

        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, list);
    }

    @Override
    public LMBMessageResult delete(JSONObject message) {

        // The id is read once and used both for the content delete and as the key of the returned
        // entity.
        Long mGrpArticleLinkId = GetterUtil.getLong(message, "id_am_liste");

        AMListe mGrpLink = new AMListe();
        mGrpLink.setKeyValue(mGrpArticleLinkId);

        // Content rows are removed here directly, while removing the list row itself is left to
        // whoever handles the DELETED result.
        DatabaseMaster.getInstance().delete("am_listes_contenu", "id_am_liste = " + mGrpArticleLinkId);

        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, mGrpLink);
    }
}
