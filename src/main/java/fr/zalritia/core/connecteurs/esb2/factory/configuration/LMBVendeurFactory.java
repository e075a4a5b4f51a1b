/*
 * Turns incoming seller JSON into LMBVendeur objects and writes their side tables. get is the
 * shared builder: it maps the JSON onto an anonymous LMBVendeur with a fixed column list, rewrites
 * the seller's users_permissions rows when a "permissions" object is present, records an NF525
 * event through tracageNf525, and replaces the seller's vendeurs_logins rows. update wraps the
 * built seller in an insert-or-update result, while bulk_update writes each seller from the
 * "users" array itself. delete records a removal event, clears the seller's logins and returns a
 * DELETED result that carries just the key. Because get has side effects, every call to it touches
 * the database before the caller saves the seller.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.LMBVendeurLogin;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBVendeurFactory implements LMBFactory<LMBVendeur> {

	@Override
	public LMBMessageResult bulk_update(JSONObject json_data) {
		// Reads the "users" array. An element that is not a JSON object is printed and skipped, so
		// the list can be shorter than the array.
		JSONArray jsonArray = GetterUtil.getJsonArray(json_data, "users");
		final List<LMBVendeur> vendeurs = new ArrayList<>();
		for (int i = 0; i< jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				LMBVendeur vendeur = get(jsonObject);
				vendeurs.add(vendeur);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		// Each seller is written by its own call, and the key column and key value form the WHERE
		// clause: a key value of 12 gives "<key name> = 12".
		DatabaseMaster instance = DatabaseMaster.getInstance();
		for (LMBVendeur vendeur : vendeurs) {
			try {
				long l = instance.insertOrUpdate(vendeur.getSQLTable(), vendeur.getContentValues(), vendeur.getKeyName()+" = "+vendeur.getKeyValue());
				// A return of 0 is treated as an update of an existing row. Any other value goes
				// to onSaved as the new row id.
				if (l == 0) {
					vendeur.onUpdated(true);
				} else {
					vendeur.onSaved(l);
				}
			} catch (SQLiteException e) {
				// When insertOrUpdate throws SQLiteException, this falls back to a plain update
				// with the same WHERE clause and reports the seller as updated.
				instance.update(vendeur.getSQLTable(), vendeur.getContentValues(), vendeur.getKeyName()+" = "+vendeur.getKeyValue());
				vendeur.onUpdated(true);
			}
		}

		// The rows were already written above, so the caller receives no result to dispatch.
		return null;

	}

	@Override
	public LMBMessageResult update(JSONObject json_data) {
		// get also writes permissions, logins and the NF525 trace before this result is handled.
		LMBVendeur vendeur = get(json_data);
		return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, vendeur);
	}

	/**
	 * Builds the seller and runs its side effects in a fixed order. The data is set first so that
	 * getKeyValue and getDataAsLong("id_vendeur") read the incoming values in the later steps.
	 */
	protected LMBVendeur get(JSONObject json_data){
		// getDBModel is overridden to return the fifteen listed column names as this seller's
		// model fields.
		LMBVendeur vendeur = new LMBVendeur() {
			@Override
			public String[] getDBModel() {
				final List<String> fields = new ArrayList<>(Arrays.asList(
						"photo",
						"pseudo",
						"login",
						"ref_contact_externe",
						"champs_externes",
						"nom_complet",
						"id_civilite",
						"nom",
						"prenom",
						"password",
						"rapid_pass",
						"actif",
						"ref_erp",
						"password_date_expiration",
						"ref_interne"
				));
				return fields.toArray(new String[fields.size()]);
			}
		};
		HashMap<String, Object> datas = FactoryUtils.jsonToMap(json_data);

		vendeur.setDatas(datas);

		// Permissions are touched only when the key is present. Any failure while applying them is
		// printed and logged, and building the seller continues.
		if(json_data.has("permissions")){
			try {
				updatePermissionsVendeur(vendeur, json_data.getJSONObject("permissions"));
			} catch (Exception e) {
				e.printStackTrace();
				Log_Dev.vendeur.w(getClass(), "get", "1. JSON Exception pendant le parsing du JSON vendeur.");
			}

		}

		// Runs after setDatas, so the stored seller is compared with the new data.
		tracageNf525(vendeur);

		// Login replacement uses the seller's key value as id_vendeur for every login row.
		updateLogins(vendeur.getKeyValue(), json_data);
		return vendeur;
	}

	/**
	 * Looks up the stored seller by the incoming id_vendeur before it is overwritten. If the
	 * seller is found and legislation is active, a modification event is recorded with the old and
	 * new objects. If it is not found, a creation event is recorded only when legislation is
	 * active and a current seller is set.
	 */
	private void tracageNf525(LMBVendeur vendeur) {
		long id_vendeur = vendeur.getDataAsLong("id_vendeur");
		LMBVendeur modified = (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, id_vendeur));
		if(Legislation.isActive() && modified != null){
			Legislation.getInstance().enregistrerJet(NFEvenement.HABILITATION_UTILISATEUR, CommonsCore.getResourceString(R.string.nf_modif_utilisateur, vendeur.getNomComplet()), modified, vendeur);
		}
		else if(Legislation.isActive() && VendeurHolder.getInstance().getCurrent() != null){
			Legislation.getInstance().enregistrerJet(NFEvenement.HABILITATION_UTILISATEUR, CommonsCore.getResourceString(R.string.nf_creation_utilisateur, vendeur.getNomComplet()));
		}

		// When the received seller is the logged-in one, the holder gets the new object and RCCore
		// is notified, so the rest of the app sees the updated data.
		if(VendeurHolder.getCurrentId() == id_vendeur ){
			//C'est l'utilisateur courant qui a été modifié, il faut le mettre à jour
			VendeurHolder.getInstance().setCurrentVendeur(vendeur);
			RCCore.onUpdateVendeur();
		}
	}

	/**
	 * For each permission name in the object, queues a DELETE and then an INSERT ... SELECT, and
	 * bulkSQL runs them together. A name missing from the permissions table deletes nothing and
	 * inserts nothing. For example, {"X": 1} removes the seller's row for X and inserts the value
	 * '1'.
	 */
	private void updatePermissionsVendeur(LMBVendeur vendeur, JSONObject jsonObject) {
		JSONArray permissions = jsonObject.names();
		List<String> requetes = new ArrayList<>();
		for (int i = 0; i< permissions.length(); i++){
			try {
				String ref_permission = permissions.getString(i);
				// Permission names go through sqlEscapeString. The seller key is a long and is
				// inserted as is.
				String del = "DELETE FROM users_permissions WHERE id_vendeur = " + vendeur.getKeyValue() +
						" AND id_permission = (SELECT  id_permission" +
						" FROM permissions WHERE ref_permission = " + DatabaseUtils.sqlEscapeString(ref_permission) + ");";
				// The value is read as a string and escaped, so it is stored as a quoted literal
				// whatever its JSON type.
				String insert = "INSERT INTO users_permissions (" +
						"id_vendeur, " +
						"id_permission, " +
						"value" +
						") SELECT " + vendeur.getKeyValue() + ", id_permission, " + DatabaseUtils.sqlEscapeString(String.valueOf(GetterUtil.getString(jsonObject, ref_permission))) + " FROM permissions" +
						" WHERE ref_permission = " + DatabaseUtils.sqlEscapeString(ref_permission) + ";";
				// The delete is queued before the insert, so the pair replaces the previous row
				// instead of adding a second one.
				requetes.add(del);
				requetes.add(insert);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		QueryExecutor.bulkSQL(requetes);
	}

	private void updateLogins(long id_vendeur, JSONObject datas){
		// Old logins are deleted before the array is read, so a message with no "logins" key or an
		// empty array leaves the seller with no logins.
		QueryExecutor.rawQuery("DELETE FROM vendeurs_logins WHERE id_vendeur = "+id_vendeur);
		JSONArray logins = GetterUtil.getJsonArray(datas, "logins");
		if(logins.length() > 0){
			List<LMBCrud> vendeurLogins = new ArrayList<>();
			for(int i = 0; i < logins.length(); i++){
				try {
					JSONObject jsonObject = logins.getJSONObject(i);
					// Each login is tagged with the seller id before being wrapped. A malformed
					// entry is logged and skipped, and the rest are still inserted together.
					jsonObject.put("id_vendeur", id_vendeur);
					vendeurLogins.add(new LMBVendeurLogin(jsonObject));
				} catch (JSONException e) {
					Log_Dev.vendeur.w(LMBVendeurFactory.class, "updateLogins", "Impossible d'ajouter le login : "+e.getMessage());
					e.printStackTrace();
				}
			}
			QueryExecutor.insertList(vendeurLogins);
		}
	}

	@Override
	public LMBMessageResult delete(JSONObject json_data) {
		long id_vendeur = GetterUtil.getLong(json_data, "id_vendeur");
		String nom_vendeur = GetterUtil.getString(json_data, "nom_complet");
		// A bare seller that carries only the key value is enough for the DELETED result.
		LMBVendeur vendeur = new LMBVendeur();
		vendeur.setKeyValue(id_vendeur);
		// The removal event needs the name from the message. A blank nom_complet skips the event,
		// but the logins are still cleared.
		if(Legislation.isActive() && StringUtils.isNotBlank(nom_vendeur)){
			Legislation.getInstance().enregistrerJet(NFEvenement.HABILITATION_UTILISATEUR, CommonsCore.getResourceString(R.string.nf_supp_utilisateur, nom_vendeur));
		}
		QueryExecutor.rawQuery("DELETE FROM vendeurs_logins WHERE id_vendeur = "+id_vendeur);
		return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, vendeur);
	}
	
}
