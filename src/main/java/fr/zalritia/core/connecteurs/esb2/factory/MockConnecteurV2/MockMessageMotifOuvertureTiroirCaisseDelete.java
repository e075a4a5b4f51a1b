/*
 * Builds a "tiroir_caisse_motif_ouverture.delete" payload for a cash drawer opening reason, with
 * only "id_motif_ouverture_caisse" picked by getRandomId for MotifOuvertureTiroir.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.model.ouvertureTiroir.MotifOuvertureTiroir;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageMotifOuvertureTiroirCaisseDelete extends MockMessage
{

	@Override
    public JSONObject getMessage() throws JSONException {

		Long motifId = getRandomId(MotifOuvertureTiroir.class);

		JSONObject deleteTiroirCaisseMotif = new JSONObject();
		deleteTiroirCaisseMotif.put("id_motif_ouverture_caisse" , motifId);

		return deleteTiroirCaisseMotif;
	}

	@Override
	public String getRefTypeMessage() {
		return "tiroir_caisse_motif_ouverture.delete";
	}
}
