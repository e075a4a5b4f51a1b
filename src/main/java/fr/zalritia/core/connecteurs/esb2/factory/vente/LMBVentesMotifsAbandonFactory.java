/*
 * Maps abandon-reason messages: update builds the reason from the whole JSON object through its
 * constructor, and delete returns a reason carrying only the key read from id_vente_motif_abandon.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBVentesMotifsAbandonFactory implements LMBFactory<LMBArticle> {

    @Override
    public LMBMessageResult update(JSONObject o) {
        LMBVentesMotifsAbandon ventesMotifsAbandon = new LMBVentesMotifsAbandon(o);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, ventesMotifsAbandon);
    }

    @Override
    public LMBMessageResult delete(JSONObject o) {
        LMBVentesMotifsAbandon abandon = new LMBVentesMotifsAbandon();
        // The returned object holds nothing but this key, taken as a long from the message.
        abandon.setKeyValue(GetterUtil.getLong(o, "id_vente_motif_abandon"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, abandon);
    }

}
