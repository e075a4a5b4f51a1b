/*
 * Models one entry in a loyalty account's history: points gained or spent, the seller, the time,
 * the source type and id, turnover and benefit amounts, a calculation archive and a comment. The
 * public constructors feed one central constructor that splits a signed point count into separate
 * gain and spend columns; the shorter constructors fill in fixed values for document-based or
 * manual entries. Each constructor also refreshes the linked account's update date in memory.
 * getSource maps the stored type code back to a model class through SOURCES and loads that row by
 * id. getMapForEDI adds the account's client uuid and programme id to the outgoing map.
 */
package fr.zalritia.core.model.fidelity;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class LMBFideliteHisto extends LMBMetaModel {

	public static final String SQL_TABLE = "fidelite_comptes_histo";

	public static final String PRIMARY = "id";

	public static final String ID_COMPTE = "id_fid_compte";
	public static final String GAIN_POINTS = "gain_points";
	public static final String DEPENSES_POINTS = "depenses_points";
	public static final String ID_VENDEUR = "id_vendeur";
	public static final String DATE = "date";
	public static final String ARCHIVE_CALCUL = "archive_calcul";

	public static final String SOURCE_TYPE = "source_type";
	public static final String SOURCE_ID = "source_id";

	public static final String CA_HT = "ca_ht";
	public static final String CA_TTC = "ca_ttc";
	public static final String VALEUR_AVANTAGES_HT = "valeur_avantages_ht";
	public static final String VALEUR_AVANTAGES_TTC = "valeur_avantages_ttc";
	public static final String COMMENTAIRE = "commentaire";

	/**
	 * Type codes stored in SOURCE_TYPE; each SOURCES constant pairs one code with the model class
	 * that getSource loads.
	 */
	private static final String FAC = "FAC", TIC = "TIC", USER = "USER", CDC = "CDC";

	/**
	 * Lookup table for getSource; vente and facture both resolve to LMBVente and differ only by
	 * their code.
	 */
	public enum SOURCES {

		vente(TIC, LMBVente.class),
		facture(FAC, LMBVente.class),
		commande(CDC, LMBCommande.class),
		client(USER, LMBVendeur.class),;

		private String type;
		private Class<? extends LMBMetaModel> model;

		SOURCES(String type, Class<? extends LMBMetaModel> model) {
			this.type = type;
			this.model = model;
		}

		public String getType() {
			return type;
		}

		public Class<? extends LMBMetaModel> getModel() {
			return model;
		}
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public long getKeyValue() {
		return getDataAsLong(PRIMARY);
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String[] getDBModel() {
		return new String[]{PRIMARY, ID_COMPTE, GAIN_POINTS, DEPENSES_POINTS, ID_VENDEUR, DATE, ARCHIVE_CALCUL, SOURCE_TYPE, SOURCE_ID, CA_HT, CA_TTC, VALEUR_AVANTAGES_HT, VALEUR_AVANTAGES_TTC, COMMENTAIRE};
	}

	@Override
	public int getIdRefType() {
		return 0;
	}

	public LMBFideliteHisto() {
	}

	/**
	 * Takes gain and spend as separate values rather than one signed count, and leaves
	 * ARCHIVE_CALCUL unset.
	 */
	public LMBFideliteHisto(LMBFideliteCompteClient compte, BigDecimal gain, BigDecimal depense, long idUser, String sourceType, long sourceId, BigDecimal montantHT, BigDecimal montantTTC, BigDecimal montantAvantagesHT, BigDecimal montantAvantagesTTC) {
		setData(ID_COMPTE, compte.getKeyValue());
		setData(GAIN_POINTS, gain);
		setData(DEPENSES_POINTS, depense);
		setData(ID_VENDEUR, idUser);
		setData(DATE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));

		setData(SOURCE_TYPE, sourceType);
		setData(SOURCE_ID, sourceId);

		setData(CA_HT, montantHT);
		setData(CA_TTC, montantTTC);
		setData(VALEUR_AVANTAGES_HT, montantAvantagesHT);
		setData(VALEUR_AVANTAGES_TTC, montantAvantagesTTC);
		setData(COMMENTAIRE, "");

		compte.updateDateMaj();
	}


	/**
	 * A positive nbPoints is recorded as a gain; zero or a negative count goes to spend as its
	 * absolute value. For example, -30 gives gain 0 and spend 30, and 0 gives 0 for both.
	 */
	public LMBFideliteHisto(LMBFideliteCompteClient compte, BigDecimal nbPoints, BigDecimal montantHT, BigDecimal montantTTC, BigDecimal montantAvantagesHT, BigDecimal montantAvantagesTTC, long idUser, String sourceType, long sourceId, String archive) {
		setData(ID_COMPTE, compte.getKeyValue());

		if (nbPoints.compareTo(BigDecimal.ZERO) > 0) {
			setData(GAIN_POINTS, nbPoints);
			setData(DEPENSES_POINTS, 0);
		} else {
			setData(GAIN_POINTS, 0);
			setData(DEPENSES_POINTS, nbPoints.negate());
		}
		setData(ID_VENDEUR, idUser);
		setData(DATE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
		setData(SOURCE_TYPE, sourceType);
		setData(SOURCE_ID, sourceId);
		setData(ARCHIVE_CALCUL, archive);

		setData(CA_HT, montantHT);
		setData(CA_TTC, montantTTC);
		setData(VALEUR_AVANTAGES_HT, montantAvantagesHT);
		setData(VALEUR_AVANTAGES_TTC, montantAvantagesTTC);
		setData(COMMENTAIRE, "");

		compte.updateDateMaj();
	}

	/**
	 * Copies the HT and TTC amounts, seller, source type and key from the document; both benefit
	 * values are zero.
	 */
	public LMBFideliteHisto(LMBFideliteCompteClient compte, BigDecimal nbPoints, LMDocument sourceDoc, String archive) {
		this(compte, nbPoints, sourceDoc.getMontantHT(), sourceDoc.getMontantTTC(), BigDecimal.ZERO, BigDecimal.ZERO, sourceDoc.getIdVendeur(), sourceDoc.getSourceType(), sourceDoc.getKeyValue(), archive);
		compte.updateDateMaj();
	}

	/**
	 * Manual entry: source type MANUEL, source id -1, all amounts zero, and an archive built from
	 * the plain point string, so 12.5 gives MANU=12.5.
	 */
	public LMBFideliteHisto(LMBFideliteCompteClient compte, BigDecimal nbPoints, long idVendeur) {
		this(compte, nbPoints, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, idVendeur, "MANUEL", -1, "MANU=" + nbPoints.toPlainString());
		compte.updateDateMaj();
	}

	/**
	 * Uses the same manual defaults with seller id 0, then replaces the empty comment set by the
	 * delegated constructor.
	 */
	public LMBFideliteHisto(LMBFideliteCompteClient compte, BigDecimal nbPoints, String comment) {
		this(compte, nbPoints, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0L, "MANUEL", -1, "MANU=" + nbPoints.toPlainString());
		setData(COMMENTAIRE, comment);
		compte.updateDateMaj();
	}


	public long getIdCompte() {
		return getDataAsLong(ID_COMPTE);
	}

	public LMBFideliteCompteClient getCompte() {
		return UIFront.getById(new LMBSimpleSelectById<>(LMBFideliteCompteClient.class, getIdCompte()));
	}

	/**
	 * If the stored date can't be parsed, the current time is returned in its place.
	 */
	public Date getDate() {
		try {
			return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE));
		} catch (ParseException e) {
			return Calendar.getInstance().getTime();
		}
	}

	/**
	 * Scans SOURCES in declaration order and loads the first entry whose code matches; the stored
	 * type is passed to matches as the pattern. Entries typed MANUEL match no code and return
	 * null. The cast to T is unchecked, so the caller's expected type must fit the loaded class.
	 */
	public <T extends LMBMetaModel> T getSource() {
		String type = getDataAsString(SOURCE_TYPE);
		long id = getDataAsLong(SOURCE_ID);
		for (SOURCES source : SOURCES.values()) {
			if (source.getType().matches(type)) {
				//noinspection unchecked
				return (T) UIFront.getById(new LMBSimpleSelectById<>(source.getModel(), id));
			}
		}
		return null;
	}

	/**
	 * These are benefit values, as opposed to the turnover returned by getCaHT and getCaTTC.
	 */
	public BigDecimal getValeurHT() {
		return getDataAsBigDecimal(VALEUR_AVANTAGES_HT);
	}

	public BigDecimal getValeurTTC() {
		return getDataAsBigDecimal(VALEUR_AVANTAGES_TTC);
	}

	public String getCommentaire() {
		return getDataAsString(COMMENTAIRE);
	}

	public BigDecimal getGainPoints() {
		return getDataAsBigDecimal(GAIN_POINTS);
	}

	public BigDecimal getDepensesPoints() {
		return getDataAsBigDecimal(DEPENSES_POINTS);
	}

	public long getIdVendeur() {
		return getDataAsLong(ID_VENDEUR);
	}

	public BigDecimal getCaHT() {
		return getDataAsBigDecimal(CA_HT);
	}

	public BigDecimal getCaTTC() {
		return getDataAsBigDecimal(CA_TTC);
	}

	public long getSourceID(){
		return getDataAsLong(SOURCE_ID);
	}
	@Override
	public String getEvtModelName() {
		return "histo_fidelite";
	}

	/**
	 * Adds the client uuid and programme id only when both the account and its client can be
	 * loaded; otherwise the parent map is returned unchanged.
	 */
	@Override
	public Map<String, Object> getMapForEDI() {
		Map<String, Object> out = super.getMapForEDI();
		LMBFideliteCompteClient compte = getCompte();
		if(compte != null){
			LMBClient client = compte.getClient();
			if(client != null){
				out.put(LMBFideliteCompteClient.CLIENT_UUID_LM, client.getLmUuid());
				out.put(LMBFideliteCompteClient.ID_PROGRAMME, compte.getIdProgramme());
			}
		}
		return out;
	}

	@Override
	public Map<String, Object> getParams() {
		return getAllDatas();
	}

	protected LMBFideliteHisto(Parcel in) {
		super(in);
	}

	/**
	 * Rebuilds entries from a Parcel through the protected constructor, which leaves reading the
	 * data to the parent.
	 */
	public static final Parcelable.Creator<LMBFideliteHisto> CREATOR = new Parcelable.Creator<LMBFideliteHisto>() {
		@Override
		public LMBFideliteHisto createFromParcel(Parcel source) {
			return new LMBFideliteHisto(source);
		}

		@Override
		public LMBFideliteHisto[] newArray(int size) {
			return new LMBFideliteHisto[size];
		}
	};

}
