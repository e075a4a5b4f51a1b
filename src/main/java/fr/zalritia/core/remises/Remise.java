/*
 * Models a remise of either a rate (TAUX) or an amount (MONTANT), with one subclass per origin:
 * CODE_REMISE, REMISE_AM, REMISE_TARIF, REMISE_PROMO and REMISE_FIDELITE. Instances are built
 * either directly or from JSON through fromStr, which picks the subclass from the origin key. The
 * JSON constructor reads the shared keys, then calls initDatasForVersion so that for versions 2
 * and 3 each subclass reads its own keys. toJson writes the shared keys plus the applied amounts
 * held in RemiseApplicationDetails, and each subclass appends its own keys. equals delegates to
 * isSameAs, which compares type and origin plus, in most subclasses, an id.
 */
package fr.zalritia.core.remises;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remise en taux ou en montant, avec sa regle d'application, son plafond et le detail de son application.
 */
public abstract class Remise {

	/**
	 * JSON keys shared by every subclass; subclasses add their own keys on top of these in toJson
	 * and initDatasForVersion2.
	 */
	public static final String LIB_REMISE = "lib_remise";
	public static final String CODE_REMISE = "code_remise";
	public static final String MODE_DE_CALCUL = "mode_de_calcul";
	public static final String VALEUR = "valeur";
	public static final String REGLE_APPLICATION = "regle_application";
	public static final String PLAFOND = "plafond";
	public static final String QUANTITE = "qte";
	public static final String ORIGINE = "origine";

	public enum Origine{
		CODE_REMISE,
		REMISE_COTATION,
		REMISE_AM,
		REMISE_TARIF,
		REMISE_PROMO,
		REMISE_FIDELITE
	}

	public enum Type{
		TAUX,
		MONTANT
	}

	public enum RegleApplication{
		CASCADE,
		CUMUL,
		MEILLEUR
	}

	protected Origine origine;
	protected String codeRemise;
	protected Type type;
	protected BigDecimal value;

	/**
	 * Every constructor overwrites both defaults; the JSON constructor falls back to CASCADE and
	 * 100 only when these keys are absent.
	 */
	protected RegleApplication regleApplication = RegleApplication.CASCADE;
	protected BigDecimal plafond = new BigDecimal(100);
	/**
	 * Stays null unless set; toJson writes the qte key only when it is non-null, and the JSON
	 * constructor leaves it null when the key is absent.
	 */
	protected BigDecimal qte;

	/**
	 * Starts with all five amounts at zero; the JSON constructor replaces it with the amounts read
	 * from the same object, and getCopie replaces it on copies.
	 */
	private RemiseApplicationDetails remiseApplicationDetails = new RemiseApplicationDetails(BigDecimal.ZERO, BigDecimal.ZERO,
			BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);

	public Remise(Origine origine, String codeRemise, Type type, RegleApplication regleApplication, BigDecimal plafond, BigDecimal value){
		this.origine = origine;
		this.codeRemise = codeRemise;
		this.type = type;
		this.regleApplication = regleApplication;
		this.plafond = plafond;
		this.value = value;
	}

	/**
	 * Reads the keys shared by all origins, then calls initDatasForVersion, so a subclass override
	 * of initDatasForVersion2 runs before that subclass's field initializers and constructor body.
	 * An unrecognized mode_de_calcul or regle_application name makes valueOf throw
	 * IllegalArgumentException, which fromStr catches.
	 */
	private Remise(Origine origine, JSONObject json, int version){
		this.origine = origine;
		this.codeRemise = GetterUtil.getString(json, CODE_REMISE);
		this.value = GetterUtil.getBigDecimal(json, VALEUR);
		this.regleApplication = RegleApplication.valueOf(GetterUtil.getString(json, REGLE_APPLICATION, RegleApplication.CASCADE.name()));
		this.plafond = GetterUtil.getBigDecimal(json, PLAFOND, new BigDecimal(100));
		this.type = Type.valueOf(GetterUtil.getString(json, MODE_DE_CALCUL));
		this.remiseApplicationDetails = new RemiseApplicationDetails(json);

		this.qte = GetterUtil.getBigDecimal(json, QUANTITE, null);

		initDatasForVersion(json, version);
	}

	protected abstract Remise generateCopie();
	/**
	 * Each subclass copies its own fields in generateCopie. The applied amounts are copied here
	 * because the new instance would otherwise keep the zeroed details from its field initializer.
	 */
	public Remise getCopie(){
		Remise copie = generateCopie();
		copie.setRemiseApplicationDetails(remiseApplicationDetails.getCopie());
		return copie;
	}

	public Origine getRaison() {
		return origine;
	}

	public String getCodeRemise(){
		return codeRemise;
	}

	public Type getType() {
		return type;
	}

	public BigDecimal getQte(){
		return qte;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setQte(int quantity){
		this.qte = new BigDecimal(quantity);
	}

	public void setQte(BigDecimal quantity){
		this.qte = quantity;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public BigDecimal getValue() {
		return value;
	}

	/**
	 * Appends % for TAUX or the display currency symbol for MONTANT to the value and inserts it
	 * into the matching string. For example, 10 with TAUX becomes "10%" in the rate string.
	 */
	public String getInfos(Context context){
		boolean isTaux = this.getType().equals(Remise.Type.TAUX);
		String symbole = (isTaux ? "%" : LMBPriceDisplay.getDisplayableSymboleDevise());
		return context.getResources().getString((isTaux ? R.string.vente_code_remise_fixe_tx : R.string.vente_code_remise_fixe_amt), value + symbole);
	}

	public void setRemiseApplicationDetails(RemiseApplicationDetails remiseApplicationDetails) {
		this.remiseApplicationDetails = remiseApplicationDetails;
	}

	public boolean isRemisePercent() {
		return type == Type.TAUX;
	}

	public RegleApplication getRegleApplication() {
		return regleApplication;
	}

	public BigDecimal getPlafond() {
		return plafond;
	}

	public BigDecimal getMontantApplique() {
		return remiseApplicationDetails.getMontantApplique();
	}

	public BigDecimal getMontantTTC() {
		return remiseApplicationDetails.getMontantTTC();
	}

	public BigDecimal getMontantHT() {
		return remiseApplicationDetails.getMontantHT();
	}

	public void updateMontantHT(BigDecimal montantHT){
		remiseApplicationDetails.updateMontantHT(montantHT);
	}

	public BigDecimal getMontantUnitaireTTC() {
		return remiseApplicationDetails.getMontantUnitaireTTC();
	}

	public BigDecimal getMontantUnitaireHT() {
		return remiseApplicationDetails.getMontantUnitaireHT();
	}

	public boolean isSameAs(Remise remise){
		return isSameAs(remise, false);
	}

	/**
	 * Values are compared with compareTo, so 10 and 10.00 match. Subclasses override only the
	 * one-argument form to add their id, so calling this form directly checks value, type and
	 * origin only.
	 */
	public boolean isSameAs(Remise remise, boolean compareValues){
		if(compareValues){
			if(remise.value.compareTo(value) != 0){
				return false;
			}
		}
		if(remise.type != this.type){
			return false;
		}
		if(remise.origine != this.origine){
			return false;
		}
		//origine par extension la clef AM  ou clef code remise.
		return true;
	}

	@Override
	public boolean equals(Object o) {
		// Delegates to the one-argument isSameAs, which subclasses override to also require the
		// same subclass and, for most of them, the same id.
		if(o instanceof Remise){
			return isSameAs((Remise) o);
		}
		return false;
	}

	public abstract String getLib(Context context);


	/**
	 * TAUX shows the raw value followed by %, so 15 gives 15%. MONTANT goes through the price
	 * formatter with its currency.
	 */
	public String getDisplayableValue(){
		if(type == Type.TAUX){
			return value + "%";
		}
		return LMBPriceDisplay.getDisplayablePriceWithDevise(value);
	}

	/**
	 * Only versions 2 and 3 read subclass-specific keys. For any other version, subclass fields
	 * keep their defaults unless the subclass constructor reads them itself, as RemiseManuelle and
	 * RemiseAM do.
	 */
	protected void initDatasForVersion(JSONObject json, int version) {
		switch (version){
			case 2:
			case 3:
				initDatasForVersion2(json);
				break;
		}
	}
	protected void initDatasForVersion2(JSONObject json) {}

	public JSONObject toJson(){
		JSONObject remiseJson = new JSONObject();
		try {
			remiseJson.put(VALEUR, value);
			remiseJson.put(MODE_DE_CALCUL, type);
			remiseJson.put(ORIGINE, origine);
			remiseJson.put(CODE_REMISE, codeRemise);
			// The label comes from getLib with the application context, so serializing a
			// RemiseManuelle can trigger a database lookup of its code.
			remiseJson.put(LIB_REMISE, getLib(CommonsCore.getContext()));

			remiseJson.put(REGLE_APPLICATION, regleApplication);
			remiseJson.put(PLAFOND, plafond);
			if(qte != null) {
				remiseJson.put(QUANTITE, qte);
			}
			// Adds the five applied amounts as flat keys of this same object, which is where the
			// JSON constructor reads them back.
			remiseApplicationDetails.updateJSON(remiseJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return remiseJson;
	}

	/**
	 * Builds one subclass per element, chosen by its origin key. An origin with no case here, such
	 * as REMISE_COTATION, adds nothing. An IllegalArgumentException from an unrecognized origin or
	 * from a constructor makes a non-empty element fall back to RemiseManuelle, and a second
	 * failure drops it. A JSONException, such as an element that is not an object, stops the loop
	 * and returns the remises parsed so far.
	 */
	public static List<Remise> fromStr(JSONArray remisesArray, int version) {
		List<Remise> remises = new ArrayList<>();
		try {
			for (int i = 0; i < remisesArray.length(); i++) {
				JSONObject remiseData = remisesArray.getJSONObject(i);
				try {
					Origine origine = Origine.valueOf(GetterUtil.getString(remiseData, ORIGINE));
					switch (origine) {
						case CODE_REMISE:
							remises.add(new RemiseManuelle(remiseData, version));
							break;
						case REMISE_AM:
							remises.add(new RemiseAM(remiseData, version));
							break;
						case REMISE_TARIF:
							remises.add(new RemiseTarif(remiseData, version));
							break;
						case REMISE_PROMO:
							remises.add(new RemisePromo(remiseData, version));
							break;
						case REMISE_FIDELITE:
							remises.add(new RemiseFidelite(remiseData, version));
							break;
					}
				}catch (IllegalArgumentException e){
					e.printStackTrace();
					// Empty objects are skipped rather than turned into a default manual remise.
					if(remiseData.length() > 0){
						try {
							remises.add(new RemiseManuelle(remiseData, version));
						} catch (IllegalArgumentException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return remises;
	}

	/**
	 * Remise from a code whose record id is idCodeRemise; that id decides identity and the label
	 * lookup.
	 */
	public static class RemiseManuelle extends Remise{
		static final String VENTE_CODE_REMISE = "id_code_remise";

		private long idCodeRemise;

		public RemiseManuelle(JSONObject json, int version) {
			super(Origine.CODE_REMISE, json, version);
			// Read for every version, not only in initDatasForVersion2, so data of version 1 also
			// keeps its code id.
			this.idCodeRemise = GetterUtil.getLong(json, VENTE_CODE_REMISE);
		}

		public RemiseManuelle(Type type, BigDecimal value, RegleApplication regleApplication, BigDecimal plafond, long idCodeRemise, String code) {
			super(Origine.CODE_REMISE, code, type, regleApplication, plafond, value);
			this.idCodeRemise = idCodeRemise;
		}

		public RemiseManuelle(VenteCodeRemise vcr, BigDecimal value) {
			// A VenteCodeRemise rule of taux maps to TAUX and any other rule maps to MONTANT; the
			// record key becomes idCodeRemise.
			super(Origine.CODE_REMISE, vcr.getDataAsString(CODE_REMISE), (vcr.getRegle() == VenteCodeRemise.Regle.taux ? Type.TAUX : Type.MONTANT), vcr.getRegleApplication(), vcr.getPlafond(), value);
			this.idCodeRemise = vcr.getKeyValue();
		}

		@Override
		public boolean isSameAs(Remise remise) {
			if(remise instanceof RemiseManuelle){
				// Both must be RemiseManuelle with the same code id, in addition to the base type
				// and origin check.
				return ((RemiseManuelle) remise).idCodeRemise == this.idCodeRemise && super.isSameAs(remise);
			}
			return false;
		}

		public VenteCodeRemise getVenteCodeRemise(){
			// An id of zero or below counts as no record and skips the query; getLib then falls
			// back to the generic label.
			if(idCodeRemise > 0){
				return UIFront.getById(new LMBSimpleSelectById<>(VenteCodeRemise.class, idCodeRemise));
			}
			return null;
		}

		@Override
		protected void initDatasForVersion2(JSONObject json) {
			super.initDatasForVersion2(json);
			this.idCodeRemise = GetterUtil.getLong(json, VENTE_CODE_REMISE);
		}

		@Override
		public Remise generateCopie() {
			// getCopie restores the applied amounts afterward.
			return new RemiseManuelle(this.getType(), this.getValue(), this.regleApplication, plafond, idCodeRemise, codeRemise);
		}

		@Override
		public String getLib(Context context) {
			VenteCodeRemise cr = getVenteCodeRemise();
			if(cr != null){
				return cr.getDataAsString("lib");
			}
			return CommonsCore.getResourceString(context, R.string.remise);
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = super.toJson();
			try {
				json.put(VENTE_CODE_REMISE, idCodeRemise);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}

	/**
	 * Remise tied to an AM id, carrying an internal reference and a label; the shorter
	 * constructors default qte to 1.
	 */
	public static class RemiseAM extends Remise{

		static final String ID_AM = "id_am";
		private static final String REF_INTERNE = "ref_interne";
		public static final String LIBELLE = "ligne_add_lib";

		private long idAM;
		private String refInterne, libelle;

		public RemiseAM(JSONObject json, int version) {
			super(Origine.REMISE_AM, json, version);
			// Called again for every version, so the AM keys are read even when the version is
			// neither 2 nor 3.
			initDatasForVersion2(json);
		}

		public RemiseAM(Type type, BigDecimal value, long idAM, String refInterne, String lib, String code){
			// Defaults to CASCADE, a ceiling of 100 and a quantity of 1.
			this(type, value, idAM, refInterne, lib, code, RegleApplication.CASCADE, BigDecimal.valueOf(100), BigDecimal.ONE);
		}
		public RemiseAM(Type type, BigDecimal value, long idAM, String refInterne, String lib, String code, RegleApplication regleApplication, BigDecimal plafond){
			this(type, value, idAM, refInterne, lib, code, regleApplication, plafond, BigDecimal.ONE);
		}

		public RemiseAM(Type type, BigDecimal value, long idAM, String refInterne, String lib, String code, RegleApplication regleApplication, BigDecimal plafond, BigDecimal qte){
			super(Origine.REMISE_AM, code, type, regleApplication, plafond, value);
			this.idAM = idAM;
			this.refInterne = refInterne;
			this.libelle = lib;
			this.qte = qte;
		}

		@Override
		public boolean isSameAs(Remise remise) {
			if(remise instanceof RemiseAM){
				return ((RemiseAM) remise).idAM == this.idAM && super.isSameAs(remise);
			}
			return false;
		}

		@Override
		protected void initDatasForVersion2(JSONObject json) {
			super.initDatasForVersion2(json);
			idAM = GetterUtil.getLong(json, ID_AM);
			refInterne = GetterUtil.getString(json, REF_INTERNE);

			// lib_remise, which toJson writes from getLib, takes precedence over ligne_add_lib. As
			// a result, a blank libelle that is saved once reloads as the text of R.string.remise.
			if(json.has(LIB_REMISE)){
				libelle = GetterUtil.getString(json, LIB_REMISE);
			}else{
				libelle = GetterUtil.getString(json, LIBELLE);
			}
		}

		public long getIdAM() {
			return idAM;
		}

		@Override
		public Remise generateCopie() {
			return new RemiseAM(type, value, idAM, refInterne, libelle, codeRemise, regleApplication, plafond, qte);
		}

		@Override
		public String getLib(Context context) {
			if(StringUtils.isBlank(libelle)){
				return CommonsCore.getResourceString(context, R.string.remise);
			}else{
				return libelle;
			}
		}

		public String getCode(){
			return codeRemise;
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = super.toJson();
			try {
				json.put(ID_AM, idAM);
				json.put(REF_INTERNE, refInterne);
				json.put(LIBELLE, libelle);
				// The base toJson puts the rule as-is, and JSONObject.put with null removes the
				// key. Here a null rule is written as CASCADE instead, which is also the JSON
				// constructor's default.
				if(regleApplication != null){
					json.put(REGLE_APPLICATION, regleApplication.toString());
				}else{
					json.put(REGLE_APPLICATION, RegleApplication.CASCADE.toString());
				}
				json.put(PLAFOND, plafond);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

	}

	/**
	 * Remise of origin REMISE_TARIF, identified by idTarif and labelled by libRemise.
	 */
	public static class RemiseTarif extends Remise{

		private static final String ID_TARIF = "id_tarif";

		private long idTarif;
		private String libRemise;

		public RemiseTarif(JSONObject json, int version) {
			// idTarif and libRemise are read only for versions 2 and 3. Other versions leave them
			// at 0 and null, so getLib returns the generic label.
			super(Origine.REMISE_TARIF, json, version);
		}

		public RemiseTarif(Type type, BigDecimal value, RegleApplication regleApplication, BigDecimal plafond, long idTarif, String code, String libRemise) {
			super(Origine.REMISE_TARIF, code, type, regleApplication, plafond, value);
			this.idTarif = idTarif;
			this.libRemise = libRemise;
		}



		@Override
		public Remise generateCopie() {
			return new RemiseTarif(type, value, regleApplication, plafond, idTarif, codeRemise, libRemise);
		}

		@Override
		public boolean isSameAs(Remise remise) {
			if(remise instanceof RemiseTarif){
				// Requires the other side to be a RemiseTarif with the same idTarif, in addition
				// to the base type and origin check.
				return ((RemiseTarif) remise).idTarif == this.idTarif && super.isSameAs(remise);
			}
			return false;
		}

		@Override
		public String getLib(Context context) {
			if(StringUtils.isBlank(libRemise)){
				return CommonsCore.getResourceString(context, R.string.remise);
			}else{
				return libRemise;
			}
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = super.toJson();
			try {
				json.put(ID_TARIF, idTarif);
				json.put(LIB_REMISE, libRemise);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void initDatasForVersion2(JSONObject json) {
			super.initDatasForVersion2(json);
			idTarif = GetterUtil.getLong(json, ID_TARIF);
			libRemise = GetterUtil.getString(json, LIB_REMISE);
		}
	}

	/**
	 * Uses the same keys and behaviour as RemiseTarif under origin REMISE_PROMO. Identity still
	 * requires the other side to be a RemisePromo.
	 */
	public static class RemisePromo extends Remise{

		private static final String ID_TARIF = "id_tarif";

		private long idTarif;
		private String libRemise;

		public RemisePromo(JSONObject json, int version) {
			super(Origine.REMISE_PROMO, json, version);
		}

		public RemisePromo(Type type, BigDecimal value, RegleApplication regleApplication, BigDecimal plafond, long idTarif, String code, String libRemise) {
			super(Origine.REMISE_PROMO, code, type, regleApplication, plafond, value);
			this.idTarif = idTarif;
			this.libRemise = libRemise;
		}



		@Override
		public Remise generateCopie() {
			return new RemisePromo(type, value, regleApplication, plafond, idTarif, codeRemise, libRemise);
		}

		@Override
		public boolean isSameAs(Remise remise) {
			if(remise instanceof RemisePromo){
				// A RemiseTarif with the same idTarif never matches, because the instanceof check
				// is on RemisePromo.
				return ((RemisePromo) remise).idTarif == this.idTarif && super.isSameAs(remise);
			}
			return false;
		}

		@Override
		public String getLib(Context context) {
			if(StringUtils.isBlank(libRemise)){
				return CommonsCore.getResourceString(context, R.string.remise);
			}else{
				return libRemise;
			}
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = super.toJson();
			try {
				json.put(ID_TARIF, idTarif);
				json.put(LIB_REMISE, libRemise);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void initDatasForVersion2(JSONObject json) {
			super.initDatasForVersion2(json);
			idTarif = GetterUtil.getLong(json, ID_TARIF);
			libRemise = GetterUtil.getString(json, LIB_REMISE);
		}
	}

	/**
	 * Remise of origin REMISE_FIDELITE built from ConsoAdvantage entries. When it is built from an
	 * advantage, value and usedPoints are running sums over the advantages added.
	 */
	public static class RemiseFidelite extends Remise {
		private static final String ADAVANTAGES = "advantages";
		private static final String QTE_MOVE = "qte_move";
		private List<ConsoAdvantage> advantages = new ArrayList<>();
		private BigDecimal usedPoints;

		public RemiseFidelite(ConsoAdvantage advantage, RegleApplication regleApplication, BigDecimal plafond){
			// The code is always empty; type, value and points come from the first advantage.
			super(Origine.REMISE_FIDELITE, "", advantage.getRemiseCalcul(), regleApplication, plafond, advantage.getAdvantageValue());
			advantages = new ArrayList<>();
			advantages.add(advantage);
			usedPoints = advantage.getQteMove();
		}

		public RemiseFidelite(Type type, BigDecimal value, RegleApplication regleApplication, BigDecimal plafond) {
			super(Origine.REMISE_FIDELITE, "", type, regleApplication, plafond, value);
		}

		public RemiseFidelite(JSONObject json, int versionInUse) {
			super(Origine.REMISE_FIDELITE, json, versionInUse);
			// Field initializers run after the super constructor, so the subclass keys are read again here.
			initDatasForVersion(json, versionInUse);
		}

		/**
		 * Adds the advantage's value and points to the running totals. For example, value 5 and
		 * 100 points plus an advantage of 3 and 50 points gives 8 and 150. usedPoints must be
		 * non-null, which the type/value constructor alone does not ensure.
		 */
		public void addConsoAdvantage(ConsoAdvantage advantage){
			value = value.add(advantage.getAdvantageValue());
			advantages.add(advantage);
			usedPoints = usedPoints.add(advantage.getQteMove());
		}

		public BigDecimal getUsedPoints() {
			return usedPoints;
		}

		public List<ConsoAdvantage> getAdvantages() {
			return advantages;
		}

		@Override
		public boolean isSameAs(Remise remise) {
			if(remise instanceof RemiseFidelite){
				// No id is compared, so any two REMISE_FIDELITE remises of the same type match.
				return super.isSameAs(remise);
			}
			return false;
		}

		@Override
		public Remise generateCopie() {
			// Type, value, rule and ceiling are carried over, along with the advantages and used
			// points.
			RemiseFidelite copie = new RemiseFidelite(getType(), getValue(), getRegleApplication(), getPlafond());
			// The list is copied, so adding to the copy leaves the original list unchanged, but
			// the ConsoAdvantage objects themselves are shared.
			copie.advantages = new ArrayList<>(advantages);
			copie.usedPoints = usedPoints;
			return copie;
		}

		@Override
		public String getLib(Context context) {
			return CommonsCore.getResourceString(context, R.string.encaissement_remise_fidelite);
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = super.toJson();
			try {
				JSONArray advantagesArray = new JSONArray();
				for(ConsoAdvantage advantage : advantages){
					advantagesArray.put(advantage.toJSON());
				}
				json.put(ADAVANTAGES, advantagesArray);
				// A null usedPoints removes the key rather than writing null.
				json.put(QTE_MOVE, usedPoints);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void initDatasForVersion2(JSONObject json) {
			super.initDatasForVersion2(json);
			// Elements that fail to parse are skipped, and the rest keep their order.
			JSONArray jsonArray = GetterUtil.getJsonArray(json, ADAVANTAGES);
			advantages = new ArrayList<>();
			for(int i = 0 ; i < jsonArray.length() ; i++){
				try {
					ConsoAdvantage advantage = ConsoAdvantage.fromJson(jsonArray.getJSONObject(i));
					advantages.add(advantage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			usedPoints = GetterUtil.getBigDecimal(json, QTE_MOVE);
		}
	}
}
