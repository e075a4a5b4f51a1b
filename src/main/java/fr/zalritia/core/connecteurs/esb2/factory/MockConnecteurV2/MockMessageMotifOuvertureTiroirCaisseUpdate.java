/*
 * Builds a cash drawer opening reason update under "tiroir_caisse_motif_ouverture.update". The
 * shared static counter supplies the id, the label suffix and the sort order, so reason 6 also has
 * ordre 6.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageMotifOuvertureTiroirCaisseUpdate extends MockMessage
{

	public static long number = QueryExecutor.getCountOf("tiroir_caisse_motifs_ouverture", "") + 1;

	@Override
    public JSONObject getMessage() throws JSONException {
		JSONObject lmbTiroirCaisseMotif = new JSONObject();

		lmbTiroirCaisseMotif.put("id_motif_ouverture_caisse", number);
		// Every generated reason carries the same "APPORT" reference; only the id, label and order
		// differ between messages.
		lmbTiroirCaisseMotif.put("ref_motif_ouverture_caisse", "APPORT");
		lmbTiroirCaisseMotif.put("lib", "Motif Ouverture Tiroir "+number);
		lmbTiroirCaisseMotif.put("ordre", number);
		lmbTiroirCaisseMotif.put("actif", 1);
		lmbTiroirCaisseMotif.put("systeme", 0);

		number++;
		return lmbTiroirCaisseMotif;
	}

	@Override
	public String getRefTypeMessage() {
		return "tiroir_caisse_motif_ouverture.update";
	}
}
