/*
 * Supplier model over the fournisseurs table, holding a person part (civility, name, first name),
 * a company part (organisation, legal form, SIRET) and contact, address and status columns in
 * LMBMetaModel's data map. getParams turns those values into the map sent in events under the
 * model name "fournisseur". getContentValues fills a missing full name before the row is written.
 * Related civility, legal form and category rows are fetched on demand through UIFront by their
 * stored ids, and FOURNISSEUR_HOLDER is a shared placeholder instance with id -1.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBFournisseur extends LMBMetaModel {
	public static final String SQL_TABLE = "fournisseurs";

	public static final String PRIMARY = "id_fournisseur";
	public static final String NOM_COMPLET = "nom_complet";

	//human
	public static final String ID_CIVILITE = "id_civilite";
	public static final String NOM = "nom";
	public static final String PRENOM = "prenom";

	//societé
	public static final String ORGANISATION_COMPLET = "organisation_complet";
	public static final String ID_FORME_JURIDIQUE = "id_forme_juridique";
	public static final String NOM_ORGANISATION = "nom_organisation";
	public static final String SIRET = "siret";

	//autre
	public static final String ID_FOURNISSEUR_CATEGORIE = "id_fournisseur_categorie";
	public static final String ID_CONTACT_PHOTO = "id_contact_photo";
	public static final String TEL1 = "tel1";
	public static final String TEL2 = "tel2";
	public static final String MAIL = "mail";
	public static final String ADRESSE = "adresse";
	public static final String CP = "cp";
	public static final String VILLE = "ville";
	public static final String ID_ETAT = "id_etat";
	public static final String ID_PAYS = "id_pays";

	//info
	public static final String DATE_CREATION = "date_creation";
	public static final String DATE_MODIFICATION = "date_modification";
	public static final String NOTE = "note";
	public static final String ACTIF = "actif";
	public static final String CHAMPS_EXTERNES = "champs_externes";
	public static final String REF_ERP = "ref_erp";

	public LMBFournisseur(HashMap<String, Object> objets) {
		super(objets);
	}

	public LMBFournisseur() {
		super();
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<>();
		// The primary key goes in first under id_fournisseur, followed by a subset of columns;
		// NOM_ORGANISATION, the dates, NOTE and CHAMPS_EXTERNES are not sent.
		params.put(getKeyName(), getKeyValue());

		params.put(REF_ERP, getDataAsString(REF_ERP));
		params.put(NOM_COMPLET, getDataAsString(NOM_COMPLET));
		// Each id column turns a -1 from getDataAsLong into 0, so an unset reference is sent as 0;
		// e.g. an id_civilite of -1 becomes 0, while 3 stays 3.
		params.put(ID_CIVILITE, getDataAsLong(ID_CIVILITE) == -1 ? 0 : getDataAsLong(ID_CIVILITE));
		params.put(NOM, getDataAsString(NOM));
		params.put(PRENOM, getDataAsString(PRENOM));
		params.put(ORGANISATION_COMPLET, getDataAsString(ORGANISATION_COMPLET));
		params.put(ID_FORME_JURIDIQUE, getDataAsLong(ID_FORME_JURIDIQUE) == -1 ? 0 : getDataAsLong(ID_FORME_JURIDIQUE));
		params.put(SIRET, getDataAsString(SIRET));
		params.put(ID_FOURNISSEUR_CATEGORIE, getDataAsLong(ID_FOURNISSEUR_CATEGORIE) == -1 ? 0 : getDataAsLong(ID_FOURNISSEUR_CATEGORIE));
		// For the photo id, a value other than -1 is sent in its string form rather than as a
		// long.
		params.put(ID_CONTACT_PHOTO, getDataAsLong(ID_CONTACT_PHOTO) == -1 ? 0 : getDataAsString(ID_CONTACT_PHOTO));
		params.put(TEL1, getDataAsString(TEL1));
		params.put(TEL2, getDataAsString(TEL2));
		params.put(MAIL, getDataAsString(MAIL));
		params.put(ADRESSE, getDataAsString(ADRESSE));
		params.put(CP, getDataAsString(CP));
		params.put(VILLE, getDataAsString(VILLE));
		params.put(ID_ETAT, getDataAsLong(ID_ETAT) == -1 ? 0 : getDataAsLong(ID_ETAT));
		params.put(ID_PAYS, getDataAsLong(ID_PAYS) == -1 ? 0 : getDataAsLong(ID_PAYS));
		params.put(ACTIF, getDataAsBoolean(ACTIF));
		return params;
	}

	@Override
	public String[] getDBModel() {
		// Columns read and written besides the primary key, which getKeyName supplies; this list
		// is wider than what getParams sends.
		return new String[]{
				// Civ
				NOM_COMPLET,
				ID_CIVILITE,
				NOM,
				PRENOM,
				// societe
				ORGANISATION_COMPLET,
				ID_FORME_JURIDIQUE,
				NOM_ORGANISATION,
				SIRET,

				ID_FOURNISSEUR_CATEGORIE,
				// contact
				ID_CONTACT_PHOTO,
				TEL1,
				TEL2,
				MAIL,
				// Adresse
				ADRESSE,
				CP,
				VILLE,
				ID_ETAT,
				ID_PAYS,
				// info
				DATE_CREATION,
				DATE_MODIFICATION,
				NOTE,
				ACTIF,
				CHAMPS_EXTERNES,
				REF_ERP};
	}

	/**
	 * Shared placeholder filled once by the static block below, with id -1 and the localized
	 * supplier label as its full name; it is static and has setters, so any change to it is seen
	 * by every user.
	 */
	public static final LMBFournisseur FOURNISSEUR_HOLDER = new LMBFournisseur();

	static {
		FOURNISSEUR_HOLDER.setData(PRIMARY, -1);
		FOURNISSEUR_HOLDER.setData(NOM_COMPLET, CommonsCore.getResourceString(R.string.fournisseur));
	}

	@Override
	public ContentValues getContentValues() {
		// A blank full name is rebuilt as nom, a space, then prenom, e.g. nom A and prenom B gives
		// "A B". This writes into the model itself, so the value stays after the row is built.
		if (StringUtils.isBlank(getDataAsString(NOM_COMPLET))) {
			setData(NOM_COMPLET, getDataAsString(NOM) + " " + getDataAsString(PRENOM));
		}
		return super.getContentValues();
	}

	@Override
	public String getEvtModelName() {
		return "fournisseur";
	}

	@Override
	public int getIdRefType() {
		// Fixed ref type id returned for every supplier.
		return 20;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	private LMBFournisseur(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<LMBFournisseur> CREATOR = new Parcelable.Creator<LMBFournisseur>() {
		@Override
		public LMBFournisseur createFromParcel(Parcel in) {
			return new LMBFournisseur(in);
		}

		@Override
		public LMBFournisseur[] newArray(int size) {
			return new LMBFournisseur[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public LMBCivilite getCivilite() {
		// Each call runs a fresh lookup by id through UIFront, and nothing is cached on the model.
		return UIFront.getById(new LMBSimpleSelectById<>(LMBCivilite.class, getIdCivilite()));
	}

	public LMBFormeJuridique getFormeJuridique() {
		// Same on-demand lookup, by id_forme_juridique.
		return UIFront.getById(new LMBSimpleSelectById<>(LMBFormeJuridique.class, getIdFormeJuridique()));
	}

	public LMBFournisseurCategorie getFournisseuCategorie() {
		// Same on-demand lookup, by id_fournisseur_categorie.
		return UIFront.getById(new LMBSimpleSelectById<>(LMBFournisseurCategorie.class, getIdFournisseurCategorie()));
	}

	public boolean isActif() {
		return getDataAsBoolean(ACTIF);
	}

	@Override
	public String toString() {
		// The display label is the stored full name, which getContentValues fills from nom and
		// prenom when it is blank.
		return getNomComplet();
	}

	public void setNomComplet(String nomComplet) {
		setData(NOM_COMPLET, nomComplet);
	}

	public String getNomComplet() {
		return getDataAsString(NOM_COMPLET);
	}

	public void setNom(String nom) {
		setData(NOM, nom);
	}

	public String getNom() {
		return getDataAsString(NOM);
	}

	public void setPrenom(String prenom) {
		setData(PRENOM, prenom);
	}

	public String getPrenom() {
		return getDataAsString(PRENOM);
	}

	public void setIdCivilite(long idCivilite) {
		setData(ID_CIVILITE, idCivilite);
	}

	public long getIdCivilite() {
		return getDataAsLong(ID_CIVILITE);
	}

	public void setOrganisationComplet(String organisationComplet) {
		setData(ORGANISATION_COMPLET, organisationComplet);
	}

	public String getOrganisationComplet() {
		return getDataAsString(ORGANISATION_COMPLET);
	}

	public void setIdFormeJuridique(long idFormeJuridique) {
		setData(ID_FORME_JURIDIQUE, idFormeJuridique);
	}

	public long getIdFormeJuridique() {
		return getDataAsLong(ID_FORME_JURIDIQUE);
	}

	public void setIdFournisseurCategorie(long idFournisseurCategorie) {
		setData(ID_FOURNISSEUR_CATEGORIE, idFournisseurCategorie);
	}

	public long getIdFournisseurCategorie() {
		return getDataAsLong(ID_FOURNISSEUR_CATEGORIE);
	}

	public void setActif(boolean actif) {
		setData(ACTIF, actif);
	}
}
