/*
 * Models a client's loyalty account: its point balance, running totals of points gained and spent,
 * subscription and last-update timestamps, and links to a client and a programme, all stored
 * through the inherited setData/getData accessors. Every point change goes through one private
 * routine that takes a target balance, adds the difference to the gain or spend total, stamps the
 * update date and saves. Client and programme objects are loaded on demand by their stored ids
 * through UIFront. Deleting an account also queues its history rows for deletion.
 */
package fr.zalritia.core.model.fidelity;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.extras.LMBExtraDelete;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBFideliteCompteClient extends LMBMetaModel {

	/**
	 * Column keys listed by getDBModel; the primary key PRIMARY is not in that list and is exposed
	 * through getKeyName instead.
	 */
	public static final String ID_CLIENT = "id_client";
	public static final String ID_PROGRAMME = "id_fid_programme";
	public static final String SOLDE_POINTS = "solde_points";
	public static final String DATE_SUBSCRIPTION = "date_souscription";
	public static final String DATE_LAST_MAJ = "date_last_maj";
	public static final String CUMUL_DEPENSES_POINTS = "cumul_depenses_points";
	public static final String CUMUL_GAIN_POINTS = "cumul_gain_points";
	public static final String NUMERO_FIDELITE_PROGRAMME = "numero_fidelite_programme";
	public static final String CLIENT_UUID_LM = "client_uuid_lm";


	public static final String PRIMARY = "id_fid_compte";
	public static final String SQL_TABLE = "fidelite_comptes";

	/**
	 * Alternate key names that getParams maps the client id, balance and programme id to.
	 */
	public static final String RETRO_QTE_POINTS = "qte_points";
	public static final String RETRO_ID_PROGRAMME = "id_fidelite_programme";
	public static final String RETRO_ID_CLIENT = "id_contact_client";

	/**
	 * Shared formatter that parses both stored dates; the same request format writes them in the
	 * constructor and in updateDateMaj.
	 */
	private static final SimpleDateFormat formatter = LMBDateFormatters.getFormatterForRequest();

	@Override
	public String[] getDBModel() {
		return new String[]{
				ID_CLIENT,
				ID_PROGRAMME,
				SOLDE_POINTS,
				DATE_SUBSCRIPTION,
				DATE_LAST_MAJ,
				CUMUL_GAIN_POINTS,
				CUMUL_DEPENSES_POINTS,
				NUMERO_FIDELITE_PROGRAMME,
				CLIENT_UUID_LM
		};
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

	public LMBFideliteCompteClient() {
	}

	/**
	 * Starts an account with a zero balance and zero totals, using the current time as both the
	 * subscription date and the last-update date; nothing is saved here.
	 */
	public LMBFideliteCompteClient(LMBClient client, LMBFideliteProgramme programme) {
		setData(ID_PROGRAMME, programme.getKeyValue());
		setData(ID_CLIENT, client.getKeyValue());
		setData(SOLDE_POINTS, 0);
		setData(CUMUL_GAIN_POINTS, 0);
		// Must come after the ID_CLIENT assignment, because getClient looks the client up by the
		// stored id, not by the client argument.
		setData(CLIENT_UUID_LM, getClient().getLmUuid());
		setData(CUMUL_DEPENSES_POINTS, 0);
		setData(DATE_SUBSCRIPTION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
		updateDateMaj();
	}

	/**
	 * If the stored timestamp can't be parsed, the current time is returned in its place.
	 */
	public Date getDateOfLastMaj() {
		try {
			return formatter.parse(getDataAsString(DATE_LAST_MAJ));
		} catch (ParseException e) {
			return Calendar.getInstance().getTime();
		}
	}

	public Date getDateOfSubscription() {
		try {
			return formatter.parse(getDataAsString(DATE_SUBSCRIPTION));
		} catch (ParseException e) {
			return Calendar.getInstance().getTime();
		}
	}

	public void setNumeroFideliteProgramme(String numero) {
		setData(NUMERO_FIDELITE_PROGRAMME, numero);
	}

	public String getNumeroFideliteProgramme() {
		return getDataAsString(NUMERO_FIDELITE_PROGRAMME);
	}

	public void updateDateMaj() {
		setData(DATE_LAST_MAJ, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
	}

	/**
	 * Takes the new balance, not a delta, and raises a negative target to zero. result is the old
	 * balance minus the new one. If it is zero or below, the increase goes to the gain total;
	 * otherwise the drop goes to the spend total. Example: balance 10, add 5 gives point 15 and
	 * result -5, so gain rises by 5. Balance 10, remove 15 gives point 0 after clamping and result
	 * 10, so spend rises by 10, not 15.
	 */
	private void updateFidelityPoints(BigDecimal point) {
		if (point.compareTo(BigDecimal.ZERO) < 0) {
			point = BigDecimal.ZERO;
		}
		BigDecimal result = getNbFidelityPoints().subtract(point);
		if (result.compareTo(BigDecimal.ZERO) <= 0) {
			setData(CUMUL_GAIN_POINTS, getCumulFidelityPoints().add(result.negate()));
		} else {
			setData(CUMUL_DEPENSES_POINTS, getCumulDepensesPoints().add(result));
		}
		setData(CLIENT_UUID_LM, getClient().getLmUuid());
		setData(SOLDE_POINTS, point);
		updateDateMaj();
		save();
	}

	public BigDecimal getCumulFidelityPoints() {
		return getDataAsBigDecimal(CUMUL_GAIN_POINTS);
	}

	public BigDecimal getCumulDepensesPoints() {
		return getDataAsBigDecimal(CUMUL_DEPENSES_POINTS);
	}

	public BigDecimal getNbFidelityPoints() {
		return getDataAsBigDecimal(SOLDE_POINTS);
	}

	/**
	 * Both wrappers turn a delta into the target balance that updateFidelityPoints expects.
	 */
	public void addFidelityPoints(BigDecimal points) {
		updateFidelityPoints(getNbFidelityPoints().add(points));
	}

	public void removeFidelityPoints(BigDecimal points) {
		updateFidelityPoints(getNbFidelityPoints().subtract(points));
	}

	/**
	 * Updates and saves the account first, then writes a manual history entry that carries the
	 * comment.
	 */
	public void addFidelityPointsManuallyTo(BigDecimal nbPoints, String comment) {
		updateFidelityPoints(getNbFidelityPoints().add(nbPoints));
		new LMBFideliteHisto(this, nbPoints, comment).saveAndSend();
	}

	public long getIdClient() {
		return getDataAsLong(ID_CLIENT);
	}

	/**
	 * When no uuid is stored, looks it up from the client id and keeps it in the model's data
	 * without saving.
	 */
	public String getUuidClient() {
		String uuid = getDataAsString(CLIENT_UUID_LM);
		if (StringUtils.isBlank(uuid)) {
			uuid = UIFront.getUuidById(LMBClient.class, getIdClient());
			setData(CLIENT_UUID_LM, uuid);
		}
		return uuid;
	}
	public LMBClient getClient() {
		return UIFront.getById(new LMBSimpleSelectById<>(LMBClient.class, getIdClient()));
	}

	public long getIdProgramme() {
		return getDataAsLong(ID_PROGRAMME);
	}

	/**
	 * Returns null when the linked programme is inactive.
	 */
	public LMBFideliteProgramme getActiveProgramme() {
		LMBFideliteProgramme programme = getProgramme();
		if (programme.isActif()) {
			return programme;
		} else {
			return null;
		}
	}

	public LMBFideliteProgramme getProgramme() {
		return UIFront.getById(new LMBSimpleSelectById<>(LMBFideliteProgramme.class, getIdProgramme()));
	}

	@Override
	public String getEvtModelName() {
		return "compte_fidelite";
	}

	/**
	 * Adds this account's history rows, matched on their account-id column, to the inherited
	 * deletion list.
	 */
	@Override
	public List<LMBExtraDelete> getExtraDeletes() {
		List<LMBExtraDelete> toDelete = super.getExtraDeletes();
		toDelete.add(new LMBExtraDelete(LMBFideliteHisto.SQL_TABLE, LMBFideliteHisto.ID_COMPTE, getKeyValue()));
		return toDelete;
	}

	/**
	 * Uses the stored client uuid when there is one; otherwise looks it up by client id for this
	 * map only, without storing it.
	 */
	@Override
	public Map<String, Object> getMapForEDI() {
		Map<String, Object> out = super.getMapForEDI();
		if(StringUtils.isNotBlank(getDataAsString(CLIENT_UUID_LM))){
			out.put(CLIENT_UUID_LM, getDataAsString(CLIENT_UUID_LM));
		} else {
			out.put(CLIENT_UUID_LM, UIFront.getUuidById(LMBClient.class, getIdClient()));
		}
		return out;
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> out = getAllDatas();
		out.put(LMBFideliteCompteClient.RETRO_ID_CLIENT, getDataAsString(LMBFideliteCompteClient.ID_CLIENT));
		out.put(LMBFideliteCompteClient.RETRO_QTE_POINTS, getDataAsString(LMBFideliteCompteClient.SOLDE_POINTS));
		out.put(LMBFideliteCompteClient.RETRO_ID_PROGRAMME, getDataAsString(LMBFideliteCompteClient.ID_PROGRAMME));
		return getAllDatas();
	}

	@Override
	public int getIdRefType() {
		return 44;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected LMBFideliteCompteClient(Parcel in) {
		super(in);
	}

	/**
	 * Rebuilds accounts from a Parcel through the protected constructor, which leaves reading the
	 * data to the parent.
	 */
	public static final Parcelable.Creator<LMBFideliteCompteClient> CREATOR = new Parcelable.Creator<LMBFideliteCompteClient>() {
		@Override
		public LMBFideliteCompteClient createFromParcel(Parcel source) {
			return new LMBFideliteCompteClient(source);
		}

		@Override
		public LMBFideliteCompteClient[] newArray(int size) {
			return new LMBFideliteCompteClient[size];
		}
	};

}
