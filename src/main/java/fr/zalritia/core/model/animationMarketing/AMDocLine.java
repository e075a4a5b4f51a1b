/*
 * Represents one effect recorded against a document, persisted as a row holding the effect,
 * document, AM and effect-type ids, a params JSON, a creation date, and applied and actif flags
 * stored as 1 or 0. The nested Vente, Devis, Commande and Blc subclasses differ only in the table,
 * primary key and document key column they return. Params carries a details object where coupons
 * (coupon_burn, new_coupon), validating lines and any added details live. The coupon getters parse
 * these on first use and cache them, and getMapForPersistency writes the burnt coupon back into
 * details before building the column map.
 */
package fr.zalritia.core.model.animationMarketing;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AMDocLine extends LMBMetaContent {

	public static final String ID_AM = "id_am";
	public static final String ID_AM_EFFET_TYPE = "id_am_effet_type";
	public static final String DATE_CREATION = "date_creation";
	public static final String PARAMS = "params";
	public static final String APPLIED = "applied";
	public static final String ACTIF = "actif";
	public static final String ID_AM_EFFET = "id_am_effet";
	public static final String DETAILS = "details";
	public static final String NEW_COUPON = "new_coupon";
	public static final String COUPON_BURN = "coupon_burn";

	/**
	 * A coupon code with an optional statut and error, round-tripped through JSON under the code,
	 * statut and error keys.
	 */
	public static class Coupon {

		public enum CouponStatut{
			created,
			burnt,
			creation_error,
			burn_error
		}

		public static final String STATUT = "statut";
		private static final String CODE = "code";
		private static final String ERROR = "error";

		private String code;
		private CouponStatut statut;
		private String error;

		public Coupon(String code){
			this.code = code;
		}

		/**
		 * A statut name that is not a CouponStatut constant is caught, which leaves statut null;
		 * toJSON then omits it.
		 */
		public Coupon(JSONObject jsonObject){
			this.code = GetterUtil.getString(jsonObject, CODE);
			this.error = GetterUtil.getString(jsonObject, ERROR);
			try{
				statut = CouponStatut.valueOf(GetterUtil.getString(jsonObject, STATUT));
			} catch (IllegalArgumentException ex){
				ex.getMessage();
			}
		}

		public String getCode(){
			return code;
		}

		public String getError() {
			return error;
		}

		public void setStatut(CouponStatut statut) {
			this.statut = statut;
		}

		public void setError(String error) {
			this.error = error;
		}

		public JSONObject toJSON(){
			JSONObject json = new JSONObject();
			try {
				json.put(CODE, code);
				// statut is written only when set, so a coupon built from just a code serialises
				// without it.
				if(statut != null) {
					json.put(STATUT, statut);
				}
				json.put(ERROR, error);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}

	private long idAMEffet;
	private long idDoc;
	private long idAM;
	private long idAMEffetType;
	private Date dateCreation;
	private Coupon burntCoupon;
	private Coupon createdCoupon;
	private JSONObject params;
	private int applied;
	private int actif;

	/**
	 * A new line gets the current time as its creation date, applied 0 and actif 1.
	 */
	public AMDocLine(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params){
		this.idAMEffet = idAMEffet;
		this.idDoc = idDoc;
		this.idAM = idAM;
		this.idAMEffetType = idAMEffetType;
		this.params = params;
		this.dateCreation = Calendar.getInstance().getTime();
		this.applied = 0;
		this.actif = 1;
	}

	/**
	 * getKeyName and getDocKeyName run here before any subclass field is set; this works because
	 * the subclasses return literals or static constants. The document id is read under the
	 * subclass's document key, e.g. id_vente for Vente.
	 */
	public AMDocLine(JSONObject jsonContent){
		setKeyValue(GetterUtil.getLong(jsonContent, this.getKeyName()));
		this.idAMEffet = GetterUtil.getLong(jsonContent, ID_AM_EFFET );
		this.idDoc = GetterUtil.getLong(jsonContent, this.getDocKeyName());
		this.idAM = GetterUtil.getLong(jsonContent, ID_AM);
		this.idAMEffetType = GetterUtil.getLong(jsonContent, ID_AM_EFFET_TYPE);
		this.params = GetterUtil.getJson(jsonContent, PARAMS);
		this.dateCreation= GetterUtil.getDate(jsonContent, DATE_CREATION);
		this.applied = GetterUtil.getInt(jsonContent, APPLIED);
		this.actif = GetterUtil.getInt(jsonContent, ACTIF);
	}

	public void setApplied(boolean applied){
		this.applied = applied ? 1 : 0;
	}

	public void setActif(boolean actif){
		this.actif = actif ? 1 : 0;
	}

	public long getIdAMEffet(){
		return idAMEffet;
	}

	protected abstract String getDocKeyName();

	public long getIdDoc(){
		return idDoc;
	}

	public long getIdAM(){
		return idAM;
	}

	/**
	 * Returns an empty string, not null, when the details hold no burnt coupon.
	 */
	public String getCodeCoupon(){
		String coupon = "";
		Coupon couponBurn = getCouponBurn();
		if(couponBurn != null){
			coupon = couponBurn.code;
		}
		return coupon;
	}

	public boolean isApplied(){
		return applied == 1;
	}

	public boolean isActif(){
		return actif == 1;
	}

	public long getIdAMEffetType(){
		return idAMEffetType;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	@Override
	public Map<String, Object> getMapForPersistency() {
		HashMap<String,Object> map = new HashMap<>();
		// Copies the burnt coupon into the details in params before persisting, so saving mutates
		// the params object held by this line.
		if(getCouponBurn() != null) {
			try {
				JSONObject details = getDetails();
				details.put(COUPON_BURN, burntCoupon.toJSON());
				params.put(DETAILS, details);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put(ID_AM_EFFET, idAMEffet);
		// idDoc is keyed by the subclass's document column, e.g. id_commande for Commande. applied
		// and actif are written as their 1/0 ints, and the date is formatted as text for the
		// request.
		map.put(getDocKeyName(), idDoc);
		map.put(ID_AM, idAM);
		map.put(ID_AM_EFFET_TYPE, idAMEffetType);
		map.put( PARAMS, params );
		map.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(dateCreation));
		map.put(APPLIED, applied);
		map.put(ACTIF, actif);
		return map;
	}

	/**
	 * Parsed from details.coupon_burn on the first call and cached. Once the field is set, later
	 * changes to details do not replace it. This is the object that getMapForPersistency writes
	 * back.
	 */
	public Coupon getCouponBurn(){
		if(burntCoupon == null && getDetails().has(COUPON_BURN)) {
			burntCoupon = new Coupon(GetterUtil.getJson(getDetails(), COUPON_BURN ));
		}
		return burntCoupon;
	}

	/**
	 * Same parse-once-and-cache as getCouponBurn, reading details.new_coupon instead.
	 */
	public Coupon getCreatedCoupon(){
		if(createdCoupon == null && getDetails().has(NEW_COUPON)) {
			createdCoupon = new Coupon(GetterUtil.getJson(getDetails(), NEW_COUPON ));
		}
		return createdCoupon;
	}

	public JSONObject getJsonParams() {
		return params;
	}

	public void setDetails(JSONObject jo){
		try {
			params.put(DETAILS, jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored in params under conditions_groupe, the same key that getConditionsGroupsIds reads
	 * back as a JSON array.
	 */
	public void setConditionGroupes(List<Long> conditionsGroupes) {
		try {
			params.put("conditions_groupe", conditionsGroupes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An element that cannot be read as a long is skipped after its stack trace is printed, so the
	 * list can be shorter than the array.
	 */
	public List<Long> getConditionsGroupsIds() {
		List<Long> conditionsIds = new ArrayList<>();
		JSONArray jsonArray = GetterUtil.getJsonArray(params, "conditions_groupe");
		for (int i = 0; i < jsonArray.length(); i++){
			try {
				conditionsIds.add(jsonArray.getLong(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return conditionsIds ;
	}

	public JSONObject getDetails(){
		return GetterUtil.getJson(params, DETAILS);
	}

	/**
	 * The modified details are put back into params through setDetails, so the change reaches
	 * params whatever object getDetails returned.
	 */
	public void addDetail(String cle, Object valeur){
		JSONObject jo = getDetails();
		try {
			jo.put(cle, valeur);
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		setDetails(jo);
	}

	/**
	 * Reads the keys of details.lines, which AMLineDetailObject.toJson writes as line id to
	 * quantity. For example, {"12":2,"15":1} gives 12 and 15; the quantities are dropped.
	 */
	public List<Long> getValidatingLines(){
		List<Long> result = new ArrayList<>();
		JSONObject lines = GetterUtil.getJson(getDetails(), AMLineDetailObject.LINES);
		Iterator<String> stringIterator = lines.keys();
		while (stringIterator.hasNext()){
			String idLigne = stringIterator.next();
			result.add(GetterUtil.getLong(idLigne));
		}
		return result;
	}


	/**
	 * Vente rows go to am_ventes with key id_am_vente and document column id_vente.
	 */
	public static class Vente extends AMDocLine {

		public static final String SQL_TABLE = "am_ventes";
		public static final String PRIMARY = "id_am_vente";

		public Vente(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
			super(idAMEffet, idDoc, idAM, idAMEffetType, params);
		}

		public Vente(JSONObject jsonContent) {
			super(jsonContent);
		}

		@Override
		public String getSqlTableName() {
			return SQL_TABLE;
		}

		@Override
		public String getKeyName() {
			return PRIMARY;
		}

		@Override
		protected String getDocKeyName() {
			return "id_vente";
		}
	}

	/**
	 * Devis rows use am_devis, id_am_devis and id_devis.
	 */
	public static class Devis extends AMDocLine {

		public static final String SQL_TABLE = "am_devis";
		public static final String PRIMARY = "id_am_devis";

		public Devis(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
			super(idAMEffet, idDoc, idAM, idAMEffetType, params);
		}

		public Devis(JSONObject jsonContent) {
			super(jsonContent);
		}

		@Override
		public String getSqlTableName() {
			return SQL_TABLE;
		}

		@Override
		public String getKeyName() {
			return PRIMARY;
		}

		@Override
		protected String getDocKeyName() {
			return "id_devis";
		}
	}

	/**
	 * Commande rows use am_commandes, id_am_commande and id_commande.
	 */
	public static class Commande extends AMDocLine {

		public static final String SQL_TABLE = "am_commandes";
		public static final String PRIMARY = "id_am_commande";

		public Commande(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
			super(idAMEffet, idDoc, idAM, idAMEffetType, params);
		}

		public Commande(JSONObject jsonContent) {
			super(jsonContent);
		}

		@Override
		public String getSqlTableName() {
			return SQL_TABLE;
		}

		@Override
		public String getKeyName() {
			return PRIMARY;
		}

		@Override
		protected String getDocKeyName() {
			return "id_commande";
		}
	}

	/**
	 * Blc rows use am_blcs, id_am_blc and id_blc.
	 */
	public static class Blc extends AMDocLine {

		public static final String SQL_TABLE = "am_blcs";
		public static final String PRIMARY = "id_am_blc";

		public Blc(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
			super(idAMEffet, idDoc, idAM, idAMEffetType, params);
		}

		public Blc(JSONObject jsonContent) {
			super(jsonContent);
		}

		@Override
		public String getSqlTableName() {
			return SQL_TABLE;
		}

		@Override
		public String getKeyName() {
			return PRIMARY;
		}

		@Override
		protected String getDocKeyName() {
			return "id_blc";
		}
	}
}
