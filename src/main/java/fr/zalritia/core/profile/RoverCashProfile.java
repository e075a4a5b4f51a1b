/*
 * Models one point-of-sale profile: an id, an active flag and a type, plus company details and,
 * for LMB_PROFILE, connection settings. The connection settings are kept as a JSON array in the
 * entreprise_module row of the entreprise_configurations table; saveDatas writes that row and
 * loadProfileDatas reads it back. Company details move through MappingManager variables
 * (toLiteProfile, loadInfosEntreprise, saveInfosEntreprise). The profile list in RoverCashProfiles
 * and the Parcel form carry only type, id and active flag. launchProfile and launchDemoProfile
 * activate a profile through ProfileHolder, then pick a vendeur and clear the caches before
 * calling the caller back.
 */
package fr.zalritia.core.profile;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoverCashProfile implements Parcelable {

	/**
	 * The constant's name is what toJSONObject stores and fromJSONObject parses back with valueOf,
	 * and its ordinal is what goes into a Parcel, so renaming a constant breaks stored JSON and
	 * reordering them breaks parcels.
	 */
	public enum ProfileTypes{
		ANONYMOUS_PROFILE,
		LITE_PROFILE,
		LMB_PROFILE,
		NEW_DEMO_PROFILE
	}

	/**
	 * Keys of the small JSON object that toJSONObject writes and fromJSONObject reads for the
	 * profile list.
	 */
	public static final String DBID = "uuid";
	public static final String PROFILE_ACTIVE = "profile_active";
	public static final String PROFILE_TYPE = "profile_type";


	/**
	 * Key/value table holding configuration rows; ENTREPRISE_MODULE is the key of the row whose
	 * value is the module JSON array.
	 */
	public static final String CONFIGURATIONS_TABLE = "entreprise_configurations";
	public static final String CONFIGURATION_KEY = "configuration_key";
	public static final String CONFIGURATION_VALUE = "configuration_value";
	public static final String ENTREPRISE_MODULE = "entreprise_module";
	/**
	 * Keys used only by toJSONForPad.
	 */
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String CP = "cp";
	public static final String CITY = "city";
	public static final String COUNTRY = "country";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String WEBSITE = "website";
	public static final String SIRET = "siret";
	public static final String TVA = "tva";
	public static final String APE = "ape";

	/**
	 * Keys inside each module object built by getLMBDatas and read by loadLMBDatas; MODULE holds
	 * the profile type name that loadLMBDatas matches against LMB_PROFILE.
	 */
	public static class ModuleLmb {
		public static final String MODULE = "module";
		public static final String APP_URL = "app_url";
		public static final String APP_LOGIN = "app_login";
		public static final String APP_PWD = "app_pwd";
		public static final String APP_ID_CANAL = "app_id_canal";
		public static final String APP_CODE_ACTIVATION = "app_code_activation";
	}

	/**
	 * The id is the profile's identity: isSameAs, containProfile and alreadyExist compare only
	 * this value, ignoring case.
	 */
	private String mDbid;
	private ProfileTypes profileType;
	private boolean mActive;
	/**
	 * Default display name read from a resource when the instance is built, so CommonsCore must
	 * have a context before any profile is created, including one rebuilt from a Parcel.
	 */
	private String mEntrepriseName = CommonsCore.getResourceString(CommonsCore.getContext(), R.string.config_mon_magasin);
	/**
	 * -1 stands for no canal; canBeSynchronized needs a value above 0.
	 */
	private int mIdCanal = -1;
	private String mAppUrl = "";
	private String mAppCodeActivation = "";
	private String mAppLogin = "";
	private String mAppPwd = "";

	/**
	 * Company details kept on the object; loadInfosEntreprise fills them from MappingManager and
	 * saveInfosEntreprise pushes them back.
	 */
	private String mAddress = "";
	private String mPostalCode = "";
	private String mCity = "";
	private String mCountry = "";
	private String mEmail = "";
	private String mPhone = "";
	private String mWebsite = "";
	private String mSiret = "";
	private String mTva = "";
	private String mCodeApe = "";
	private String mCodeCentreProfit = "";

	/**
	 * When no profile is registered yet, the device is initialised first; after that, only LMB
	 * profiles load their connection settings from the configuration table.
	 */
	public void loadProfileDatas(Context context){
		if(RoverCashProfiles.getAllProfiles(true).isEmpty()){
			DeviceModel.get().initDevice(context);
		}
		if(isLMBProfile()){
			loadLMBDatas();
		}
	}

	private void loadLMBDatas() {
		// The array is the value that saveDatas wrote under entreprise_module.
		final JSONArray array = selectModuleArray();
		for(int i = 0 ; i < array.length() ; i ++){
			try{
				JSONObject jsonObject = array.getJSONObject(i);
				// matches() needs the whole string to match the pattern; "LMB_PROFILE" has no
				// pattern characters, so this acts as exact equality with the type name written by
				// getLMBDatas.
				if (jsonObject.get(ModuleLmb.MODULE).toString().matches(ProfileTypes.LMB_PROFILE.toString())) {
					mAppUrl = jsonObject.getString(ModuleLmb.APP_URL);
					mAppCodeActivation = jsonObject.getString(ModuleLmb.APP_CODE_ACTIVATION);
					mAppLogin = jsonObject.getString(ModuleLmb.APP_LOGIN);
					mAppPwd = jsonObject.getString(ModuleLmb.APP_PWD);
					// getInt throws if the key is missing or not numeric, which jumps to the
					// catch; fields already assigned from this entry keep their new values, and
					// the loop moves on to the next entry.
					mIdCanal = jsonObject.getInt(ModuleLmb.APP_ID_CANAL);
					// The first matching entry wins, and later entries are ignored.
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the single entreprise_module row and lets GetterUtil turn its text into a JSONArray.
	 */
	private JSONArray selectModuleArray() {
		String select = "SELECT "+CONFIGURATION_VALUE
				+" FROM "+CONFIGURATIONS_TABLE
				+" WHERE "+CONFIGURATION_KEY+" = '"+ENTREPRISE_MODULE+"'";
		return GetterUtil.getJsonArray(QueryExecutor.rawSelectValue(select));
	}

	/**
	 * The ten company variables that getProfileMapInfos snapshots and restaureProfileInfos writes
	 * back; COMPANY_WEBSITE is not among them, so a snapshot and restore leave it as it is.
	 */
	public static List<RoverCashVariable> getAllProfileVariablesInfo(){
		List<RoverCashVariable> vars = new ArrayList<>();
		vars.add(RoverCashVariableInstance.COMPANY_NAME);
		vars.add(RoverCashVariableInstance.COMPANY_SIRET);
		vars.add(RoverCashVariableInstance.COMPANY_TVA);
		vars.add(RoverCashVariableInstance.COMPANY_APE);
		vars.add(RoverCashVariableInstance.COMPANY_ADDRESS);
		vars.add(RoverCashVariableInstance.COMPANY_CP);
		vars.add(RoverCashVariableInstance.COMPANY_CITY);
		vars.add(RoverCashVariableInstance.COMPANY_COUNTRY);
		vars.add(RoverCashVariableInstance.COMPANY_MAIL);
		vars.add(RoverCashVariableInstance.COMPANY_PHONE);
		return vars;
	}

	/**
	 * The cast requires each variable value to be a String or null, otherwise a ClassCastException
	 * is thrown.
	 */
	public HashMap<RoverCashVariable, String> getProfileMapInfos(){
		HashMap<RoverCashVariable, String> map = new HashMap<>();
		for(RoverCashVariable v : getAllProfileVariablesInfo()){
			map.put(v, (String) MappingManager.getInstance().getVariableValue(v));
		}
		return map;
	}

	/**
	 * A variable missing from the map is set to null, because map.get returns null for it.
	 */
	public void restaureProfileInfos(HashMap<RoverCashVariable, String> map){
		for(RoverCashVariable v : getAllProfileVariablesInfo()){
			MappingManager.getInstance().setVariableValue(v, map.get(v));
		}
	}

	/**
	 * Stores a one-element array holding this profile's module object, which is an empty object {}
	 * when the profile is not LMB. It counts matching rows, then inserts the row if there are none
	 * or updates it otherwise, so at most one row is created per call.
	 */
	public void saveDatas(){
		JSONArray array = new JSONArray();
		array.put(getModuleJson());
		// sqlEscapeString quotes the key, giving 'entreprise_module' in the WHERE clause.
		if(0 == QueryExecutor.getCountOf(CONFIGURATIONS_TABLE, CONFIGURATION_KEY + " = " + DatabaseUtils.sqlEscapeString(ENTREPRISE_MODULE))){
			String rawQuery = "INSERT INTO " + CONFIGURATIONS_TABLE + " ("
					+ CONFIGURATION_KEY + " , "
					+ CONFIGURATION_VALUE + ") VALUES ("
					+ DatabaseUtils.sqlEscapeString(ENTREPRISE_MODULE) + ", "
					+ DatabaseUtils.sqlEscapeString(array.toString())+")";
			QueryExecutor.rawQuery(rawQuery);
		} else {
			String rawQuery = "UPDATE " + CONFIGURATIONS_TABLE + " SET "
					+ CONFIGURATION_VALUE + " = "
					+ DatabaseUtils.sqlEscapeString(array.toString())
					+ " WHERE "+CONFIGURATION_KEY+" = "+DatabaseUtils.sqlEscapeString(ENTREPRISE_MODULE);
			QueryExecutor.rawQuery(rawQuery);
		}
	}

	/**
	 * Non-LMB profiles yield an empty object, which keeps the array shape saveDatas writes.
	 */
	private JSONObject getModuleJson() {
		JSONObject res = new JSONObject();
		if(isLMBProfile()){
			res = getLMBDatas();
		}
		return res;
	}

	private JSONObject getLMBDatas() {
		JSONObject json = new JSONObject();
		try {
			// The enum is stored in its string form "LMB_PROFILE", which is the exact text
			// loadLMBDatas looks for.
			json.put(ModuleLmb.MODULE, ProfileTypes.LMB_PROFILE);
			json.put(ModuleLmb.APP_URL, mAppUrl);
			json.put(ModuleLmb.APP_LOGIN, mAppLogin);
			json.put(ModuleLmb.APP_PWD, mAppPwd);
			json.put(ModuleLmb.APP_ID_CANAL, mIdCanal);
			json.put(ModuleLmb.APP_CODE_ACTIVATION, mAppCodeActivation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns null if any of the three keys is missing or has the wrong type. toUpperCase accepts
	 * lower-case type names such as "lite_profile", but a name with no matching constant makes
	 * valueOf throw an IllegalArgumentException, which is not caught here.
	 */
	public static RoverCashProfile fromJSONObject(JSONObject json){
		ProfileTypes type;
		String dbid;
		boolean active;
		try {
			type = ProfileTypes.valueOf(json.getString(PROFILE_TYPE).toUpperCase());
			dbid = json.getString(DBID);
			active = json.getBoolean(PROFILE_ACTIVE);
		} catch (JSONException e) {
			return null;
		}
		return new RoverCashProfile(dbid, active, type);
	}

	/**
	 * Every other field keeps its declared default: the resource name, canal -1 and empty strings.
	 */
	public RoverCashProfile(String dbid, boolean active, ProfileTypes profileType){
		this.mDbid = dbid;
		this.mActive = active;
		this.profileType = profileType;
	}

	/**
	 * The id comes from the demo's ref, so launching the same DemoSystem twice gives the same id
	 * and containProfile finds the existing profile.
	 */
	public RoverCashProfile(DemoSystem sys, boolean active){
		this.mDbid = sys.getRef();
		this.mActive = active;
		this.profileType = ProfileTypes.NEW_DEMO_PROFILE;
		this.mEntrepriseName = sys.getLib();
	}

	/**
	 * Saves this profile's list entry through RoverCashProfiles.
	 */
	public void update(){
		RoverCashProfiles.updateProfile(this);
	}

	public String getDbid() {
		return mDbid;
	}

	/**
	 * A fresh random UUID means a new profile never matches an existing one, and it starts active.
	 */
	public static RoverCashProfile createNewProfile(ProfileTypes profileTypes){
		return new RoverCashProfile(UUID.randomUUID().toString(), true, profileTypes);
	}

	public static void launchDemoProfile(final Context context, final DemoSystem sys, final ProfileHolder.ProfileLoaderListener onDatabaseInit) {
		launchDemoProfile(context, new RoverCashProfile(sys, true), onDatabaseInit);
	}

	/**
	 * If a profile with the same id is already registered, it is switched to through
	 * ProfileHolder; otherwise a new database is created and the profile is activated with the
	 * opened database. In both paths logVendeurForDemo runs before the caller's onSucced, so the
	 * caller sees a current vendeur already set.
	 */
	public static void launchDemoProfile(final Context context, final RoverCashProfile demoProfile, final ProfileHolder.ProfileLoaderListener onDatabaseInit){
		if (containProfile(RoverCashProfiles.getAllProfiles(true), demoProfile)) {
			// onUpdateStarting and achivementPercent are not passed on to the caller; the other
			// callbacks are forwarded unchanged.
			ProfileHolder.getInstance().setProfileActive(context, demoProfile, new ProfileHolder.ProfileLoaderListener() {
				@Override
				public void onUpdateStarting() {

				}

				@Override
				public void onPreExecute() {
					onDatabaseInit.onPreExecute();
				}

				@Override
				public void onDatabaseOpeningFailed(int code) {
					onDatabaseInit.onDatabaseOpeningFailed(code);
				}

				@Override
				public void onFatalOpeningFail() {
					onDatabaseInit.onFatalOpeningFail();
				}

				@Override
				public void onSucced() {
					logVendeurForDemo();
					onDatabaseInit.onSucced();
				}

				@Override
				public void message(String msg) {
					onDatabaseInit.message(msg);
				}

				@Override
				public void achivementPercent(int percent) {

				}
			});

		} else {
			// On this creation path the caller gets no onPreExecute and no message callbacks, only
			// success or one of the two failures.
			LMBDatabase.createNewEntreprise(context, demoProfile, new LMBDatabase.DatabaseOpenOrCreateListener() {
				@Override
				public void onDatabaseReady(SQLiteDatabase db) {
					ProfileHolder.getInstance().setProfileActive(context, demoProfile, db);
					logVendeurForDemo();
					onDatabaseInit.onSucced();
				}

				@Override
				public void onFailed(int code) {
					onDatabaseInit.onDatabaseOpeningFailed(code);
				}

				@Override
				public void fatalFail() {
					onDatabaseInit.onFatalOpeningFail();
				}
			});
		}
	}

	/**
	 * Takes the first vendeur found, or the admin built by initForAdmin when there is none. It
	 * grants that vendeur every permission, makes it current, and then invalidates the company and
	 * user caches so they reload from the newly active database.
	 */
	private static void logVendeurForDemo(){
		List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
		LMBVendeur vendeur = null;
		if(vendeurs.isEmpty()){
			vendeur = LMBVendeur.ADMIN.initForAdmin();
			vendeurs.add(vendeur);
		} else {
			vendeur = vendeurs.get(0);
		}
		vendeur.giveAllPermission();
		VendeurHolder.getInstance().setCurrentVendeur(vendeur);
		EntrepriseCache.invalidateForAllProfiles();
		UserCache.getCache().invalidate();
	}

	/**
	 * Linear scan comparing ids through isSameAs; it returns false for an empty list.
	 */
	public static boolean containProfile(List<RoverCashProfile> actualList, RoverCashProfile profile){
		for(RoverCashProfile pr : actualList){
			if(pr.isSameAs(profile)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the eleven company values into MappingManager first, then switches the type to
	 * LITE_PROFILE and persists the list entry through update.
	 */
	public void toLiteProfile(String entName, String entAdress, String entCP, String entCity, String entCountry, String entMail, String entPhone, String entWeb, String entSiret, String entCodeApe, String entTva) {
		MappingManager mappingManager = MappingManager.getInstance();

		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_NAME, entName);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS, entAdress);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_CP, entCP);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_CITY, entCity);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY, entCountry);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_MAIL, entMail);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_PHONE, entPhone);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_WEBSITE, entWeb);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_SIRET, entSiret);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_APE, entCodeApe);
		mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_TVA, entTva);

		setLite();
		update();
	}

	/**
	 * Only sets fields and the type before update; the connection settings reach the configuration
	 * table only when saveDatas is called.
	 */
	public void toLMBProfile(String eshopUrl, String codeActivation, String login, String password, int canalEdi) {
		this.mAppUrl = eshopUrl;
		this.mAppCodeActivation = codeActivation;
		this.mAppLogin = login;
		this.mAppPwd = password;
		this.mIdCanal = canalEdi;
		setLMB();
		update();
	}


	/**
	 * Only type, id and active flag are written here; company details and connection settings are
	 * stored elsewhere and are not part of this object.
	 */
	public JSONObject toJSONObject(){
		JSONObject json = new JSONObject();
		try {
			json.put(PROFILE_TYPE, profileType);
			json.put(DBID, mDbid);
			json.put(PROFILE_ACTIVE, isActive());
		} catch (JSONException e) {}

		return json;
	}

	/**
	 * The password is not checked. Example: url, code and login all non-blank with canal 0 gives
	 * false, while the same values with canal 3 give true.
	 */
	public boolean canBeSynchronized(){
		return StringUtils.isNotBlank(mAppUrl) && StringUtils.isNotBlank(mAppCodeActivation) && StringUtils.isNotBlank(mAppLogin) && mIdCanal > 0;
	}

	/**
	 * LMB profiles return at once and the listener is never called. Other profiles are registered
	 * if their id is new, then activated. On success a vendeur is selected, the caches are cleared
	 * and the caisse list is initialised before the listener's onSucced.
	 */
	public void launchProfile(final Activity act, final ProfileHolder.ProfileLoaderListener listener) {
		if(isLMBProfile()){
			return;
		}
		if(!alreadyExist()){
			RoverCashProfiles.addProfile(this);
		}
		ProfileHolder.getInstance().setProfileActive(act, this, new ProfileHolder.ProfileLoaderListener() {
			@Override
			public void onUpdateStarting() {

			}

			@Override
			public void onPreExecute() {
				listener.onPreExecute();
			}

			@Override
			public void onDatabaseOpeningFailed(int code) {
				listener.onDatabaseOpeningFailed(code);
			}

			@Override
			public void onFatalOpeningFail() {
				listener.onFatalOpeningFail();
			}

			@Override
			public void onSucced() {
				List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
				LMBVendeur vendeur;
				// Same choice as logVendeurForDemo, but no permissions are granted here.
				if(vendeurs.isEmpty()){
					vendeur = LMBVendeur.ADMIN.initForAdmin();
					vendeurs.add(vendeur);
				} else {
					vendeur = vendeurs.get(0);
				}
				VendeurHolder.getInstance().setCurrentVendeur(vendeur);
				EntrepriseCache.invalidateForAllProfiles();
				UserCache.getCache().invalidate();
				RoverCashLogin.initCaisseListHolder();
				listener.onSucced();
			}

			@Override
			public void message(String msg) {
				listener.message(msg);
			}

			@Override
			public void achivementPercent(int percent) {

			}
		});
	}


	/**
	 * Reads company values by their string keys and converts them with GetterUtil.getString. The
	 * profit-centre code is only replaced when a value exists, so a null leaves the previous value
	 * in place.
	 */
	public void loadInfosEntreprise() {
		setEntrepriseName(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_nom")));
		setSiret(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_siret")));
		setTva(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_tva_intra")));
		setCodeApe(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_code_activite")));
		setAddress(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_text_adresse")));
		setPostalCode(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_code_postal")));
		setCity(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_ville")));
		setCountry(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_pays")));
		setPhone(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_tel")));
		setEmail(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_email")));
		setWebsite(GetterUtil.getString(MappingManager.getInstance().getVariableValue("informations_entreprise_url")));
		Object codeCentreProfit = MappingManager.getInstance().getVariableValue("informations_entreprise_code_centre_profit");
		if(codeCentreProfit != null){
			setCodeCentreProfit(codeCentreProfit.toString());
		}
	}

	/**
	 * These static getters read the database opened through DatabaseMaster, not this object's
	 * fields.
	 */
	public static String getLibelleCaisse() {
		return getConfigurationValueDependingOnKey("terminal_libelle");
	}
	public static String getRefCaisse() {
		return getConfigurationValueDependingOnKey("terminal_ref_interne");
	}
	public static String getLibelleCentreProfit() {
		return getConfigurationValueDependingOnKey("informations_magasin_lib");
	}
	public static String getRefCentreProfit() {
		return getConfigurationValueDependingOnKey("informations_magasin_ref_interne");
	}

	/**
	 * Returns "" when the cursor is null or there is no row, and only the first row when there are
	 * several; the cursor is always closed once it is obtained.
	 */
	private static String getConfigurationValueDependingOnKey(String key) {
		Cursor curs = DatabaseMaster.getInstance().rawQuery("SELECT " + CONFIGURATION_VALUE + " FROM " + CONFIGURATIONS_TABLE + " WHERE " + CONFIGURATION_KEY + " = '" + key + "'");
		String retour = "";
		if(curs != null){
			if(curs.moveToFirst()){
				retour = curs.getString(0);
			}
			curs.close();
		}
		return retour;
	}

	/**
	 * Mirror of loadInfosEntreprise using the variable constants; the name written is the display
	 * label, and the profit-centre code is not written back.
	 */
	public void saveInfosEntreprise() {
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_NAME, getDisplayableLabel());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_SIRET, getSiret());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_TVA, getTvaIntra());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_APE, getCodeApe());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS, getAddress());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_CP, getPostalCode());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_CITY, getCity());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY, getCountry());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_PHONE, getPhone());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_MAIL, getEmail());
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_WEBSITE, getWebsite());
	}

	public String getDisplayableLabel(){
		return mEntrepriseName;
	}

	/**
	 * Gives the connection URL for LMB profiles and the website for all other types; toString uses
	 * it as the fallback label.
	 */
	public String getExtraInformation() {
		return isLMBProfile() ? mAppUrl : mWebsite;
	}

	/**
	 * The LMB case is built from the fields of this object, while every other type reads live
	 * MappingManager values, so its lines reflect the currently loaded configuration.
	 */
	public String[] getTechnicalInfos() {

		switch (profileType) {
			case LMB_PROFILE:
			{
				return new String[]{
						"URL : " + mAppUrl,
						"Code d'activation : " + mAppCodeActivation,
						"LoginTest EDI : " + mAppLogin,
						"PRIMARY Canal : " + mIdCanal,
						"DBID : " + mDbid
				};
			}
			default: {
				// Seven lines in a fixed order: id, name, address line, mail, phone, web and
				// siret.
				String[] res = new String[7];
				MappingManager mmg = MappingManager.getInstance();
				String nom = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_NAME);
				String adresse = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS);
				String cp = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_CP);
				String ville = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_CITY);
				String mail = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_MAIL);
				String tel = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_PHONE);
				String web = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_WEBSITE);
				String siret = mmg.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET);

				res[0] = "DBID : "+mDbid;
				res[1] = "Entreprise : "+nom;
				res[2] = "Adresse :  "+adresse+" "+cp+" "+ville;
				res[3] = "Email : "+mail;
				res[4] = "Téléphone : "+tel;
				res[5] = "Site web : "+web;
				res[6] = "Siret : "+siret;
				return res;
			}
		}
	}

	@Override
	public final String toString() {
		if(StringUtils.isNotBlank(getDisplayableLabel())){
			return getDisplayableLabel();
		}
		String extra = getExtraInformation();
		int index = extra.indexOf("://");
		if(index != -1){
			extra = extra.substring(index+3);
		}
		return extra;
	}

	/**
	 * A null argument gives false. Ids are compared ignoring case, and two null ids count as equal
	 * under StringUtils.equalsIgnoreCase.
	 */
	public boolean isSameAs(RoverCashProfile profile){
		if(profile == null){
			return false;
		}
		return StringUtils.equalsIgnoreCase(profile.toUniqueId(), this.mDbid);
	}

	/**
	 * Same test as containProfile, run against the full list from RoverCashProfiles.
	 */
	private boolean alreadyExist(){
		List<RoverCashProfile> allProfiles = RoverCashProfiles.getAllProfiles(true);
		for(RoverCashProfile prof : allProfiles){
			if(prof.isSameAs(this)){
				return true;
			}
		}
		return false;
	}

	/**
	 * After construction, only toLiteProfile and toLMBProfile change the type, through these two
	 * private setters.
	 */
	private void setLite() {
		profileType = ProfileTypes.LITE_PROFILE;
	}

	private void setLMB() {
		profileType = ProfileTypes.LMB_PROFILE;
	}

	public boolean isAnonymous(){
		return profileType == ProfileTypes.ANONYMOUS_PROFILE;
	}

	public boolean isLite(){
		return profileType == ProfileTypes.LITE_PROFILE;
	}

	public boolean isDemo(){
		return profileType == ProfileTypes.NEW_DEMO_PROFILE;
	}

	public boolean isLMBProfile() {
		return profileType == ProfileTypes.LMB_PROFILE;
	}

	public ProfileTypes getProfileType(){
		return profileType;
	}

	public String toUniqueId() {
		return mDbid;
	}

	public void setEntrepriseName(String entrepriseName) {
		this.mEntrepriseName = entrepriseName;
	}

	public void setAddress(String adress) {
		this.mAddress = adress;
	}
	public void setPostalCode(String postalCode) {
		this.mPostalCode = postalCode;
	}
	public void setCity(String city) {
		this.mCity = city;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}
	public void setEmail(String mail) {
		this.mEmail = mail;
	}
	public void setPhone(String phoneNumber) {
		this.mPhone = phoneNumber;
	}
	public void setWebsite(String web) {
		this.mWebsite = web;
	}
	public void setSiret(String siret) {
		this.mSiret = siret;
	}

	public void setTva(String tvaIntra) {
		this.mTva = tvaIntra;
	}
	public void setCodeApe(String codeApe) {
		this.mCodeApe = codeApe;
	}
	public void setCodeCentreProfit(String codeCentreProfit) {
		this.mCodeCentreProfit = codeCentreProfit;
	}

	public String getAddress(){
		return mAddress;
	}
	public String getPostalCode() {
		return mPostalCode;
	}
	public String getCity() {
		return mCity;
	}
	public String getCountry() {
		return mCountry;
	}
	public String getEmail() {
		return mEmail;
	}
	public String getPhone() {
		return mPhone;
	}
	public String getWebsite() {
		return mWebsite;
	}
	public String getSiret() {
		return mSiret;
	}
	public String getTvaIntra() {
		return mTva;
	}
	public String getCodeApe() {
		return mCodeApe;
	}
	public String getCodeCentreProfit() {
		return mCodeCentreProfit;
	}

	public String getAppUrl() {
		return mAppUrl;
	}

	public String getmAppCodeActivation() {
		return mAppCodeActivation;
	}

	public void setAppUrl(String appUrl) {
		this.mAppUrl = appUrl;
	}

	public String getAppLogin() {
		return mAppLogin;
	}

	public void setmAppLogin(String mAppLogin) {
		this.mAppLogin = mAppLogin;
	}

	public void setmAppPwd(String mAppPwd) {
		this.mAppPwd = mAppPwd;
	}

	public String getAppPwd() {
		return mAppPwd;
	}

	public int getIdCanal() {
		return mIdCanal;
	}

	public void setActive(boolean active) {
		this.mActive = active;
	}

	public boolean isActive(){
		return mActive;
	}

	/*    PARCELABLE METHODES     *********************************************************************************************************************************************************************
	 *****************************************************************************************************************************************************************************************************
	 *****************************************************************************************************************************************************************************************************
	 *****************************************************************************************************************************************************************************************************/

	protected RoverCashProfile(Parcel in) {
		// Resets every field to its declared default, then reads the three parceled values in the
		// order writeToParcel writes them: byte, string, int. Company details and connection
		// settings are not carried across.
		this.mEntrepriseName =  CommonsCore.getResourceString(CommonsCore.getContext(), R.string.config_mon_magasin);
		mIdCanal = -1;
		this.mAddress = "";
		this.mPostalCode = "";
		this.mCity = "";
		this.mCountry = "";
		this.mEmail = "";
		this.mPhone = "";
		this.mWebsite = "";
		this.mSiret = "";
		this.mTva = "";
		this.mCodeApe = "";
		this.mCodeCentreProfit = "";
		this.mActive = in.readByte() != 0;
		this.mDbid = in.readString();
		int tmpProfileType = in.readInt();
		// -1 stands for a null type; any other value is used as an ordinal index, so it depends on
		// the constant order in ProfileTypes.
		this.profileType = tmpProfileType == -1 ? null : ProfileTypes.values()[tmpProfileType];
	}

	/**
	 * The write order must stay in step with the Parcel constructor: active flag as a byte, then
	 * the id, then the type ordinal or -1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(mActive ? (byte) 1 : (byte) 0);
		dest.writeString(this.mDbid);
		dest.writeInt(this.profileType == null ? -1 : this.profileType.ordinal());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RoverCashProfile> CREATOR = new Creator<RoverCashProfile>() {
		@Override
		public RoverCashProfile createFromParcel(Parcel source) {
			return new RoverCashProfile(source);
		}

		@Override
		public RoverCashProfile[] newArray(int size) {
			return new RoverCashProfile[size];
		}
	};

	/**
	 * The copy keeps the id, type and company details but is always inactive; the connection
	 * settings and the profit-centre code keep their defaults.
	 */
	public static RoverCashProfile copy(RoverCashProfile profile){
		RoverCashProfile cpy = new RoverCashProfile(profile.getDbid(), false, profile.getProfileType());
		cpy.setEntrepriseName(profile.getDisplayableLabel());
		cpy.setAddress(profile.getAddress());
		cpy.setPostalCode(profile.getPostalCode());
		cpy.setCity(profile.getCity());
		cpy.setCountry(profile.getCountry());
		cpy.setEmail(profile.getEmail());
		cpy.setPhone(profile.getPhone());
		cpy.setWebsite(profile.getWebsite());
		cpy.setSiret(profile.getSiret());
		cpy.setTva(profile.getTvaIntra());
		cpy.setCodeApe(profile.getCodeApe());
		return cpy;
	}

	/**
	 * Company details keyed by the constants above; a null field leaves its key out, because
	 * JSONObject.put with a null value removes the mapping.
	 */
	public JSONObject toJSONForPad() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(NAME, getDisplayableLabel());
			jsonObject.put(ADDRESS, getAddress());
			jsonObject.put(CP, getPostalCode());
			jsonObject.put(CITY, getCity());
			jsonObject.put(COUNTRY, getCountry());
			jsonObject.put(EMAIL, getEmail());
			jsonObject.put(PHONE, getPhone());
			jsonObject.put(WEBSITE, getWebsite());
			jsonObject.put(SIRET, getSiret());
			jsonObject.put(TVA, getTvaIntra());
			jsonObject.put(APE, getCodeApe());

		} catch (JSONException ignored){}
		return jsonObject;
	}

	/**
	 * The active profile is owned by ProfileHolder; this method only passes it on.
	 */
	public static RoverCashProfile getActiveProfile() {
		return ProfileHolder.getInstance().getActiveProfile();
	}

}
