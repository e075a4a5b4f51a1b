/*
 * Maps return-reason messages: update builds the reason from the whole JSON object through its
 * constructor, and delete returns a reason carrying only the key read from id_vente_motif_retour.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBVentesMotifsRetour;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class LMBVentesMotifsRetourFactory implements LMBFactory<LMBArticle> {

    @Override
    public LMBMessageResult update(JSONObject o) {
        LMBVentesMotifsRetour ventesMotifsRetour = new LMBVentesMotifsRetour(o);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, ventesMotifsRetour);
    }

    @Override
    public LMBMessageResult delete(JSONObject o) {
        LMBVentesMotifsRetour retour = new LMBVentesMotifsRetour();
        // The returned object holds nothing but this key, taken as a long from the message.
        retour.setKeyValue(GetterUtil.getLong(o, "id_vente_motif_retour"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, retour);
    }

}
