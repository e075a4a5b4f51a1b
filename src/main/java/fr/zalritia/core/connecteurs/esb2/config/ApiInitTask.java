/*
 * Runs the initialisation call for an activation code and reports through ApiInitListener. execute
 * normalises the server address, calls onPreExecute, and posts a JSON description of this terminal
 * to the INITV2 web service. The reply reaches responseListener. It yields either onSuccess, with
 * the server URL, ESB login and password, connector id, init data, preferences and catalogue mode,
 * or onInitFailed, with a code and message. On success it also stores the RC client identifiers in
 * RoverCashVariableInstance when both are present.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiInitTask {
	public static final String FORCE = "force";
	public static final String IS_SAME_DEVICE = "same_device";
	public static final String NONE = "none";
	private static final String URL = "url";
	private static final String RC_LICENCE_KEY = "RC_licence_key";
	private static final String RC_UUID_CLIENT = "RC_uuid_client";
	private static final String LOGIN = "login";
	private static final String PASSWORD = "password";
	private static final String ID_CONNECTEUR = "id_connecteur";
	private static final String INFO_INIT = "informations_initialisation";

	private static final String CODE_ACTIVATION = "code_activation";
	private static final String CODE_APPLICATION = "code_application";
	private static final String CODE_VERSION = "code_version";
	private static final String INFOS_TERMINAL = "infos_terminal";
	private static final String DEVICE_TYPE = "device_type";
	private static final String FORCE_INIT = "force_init";
	private static final String SYNCH_FROM_RC = "sync_from_rc";
	private static final String UUID_DEVICE = "uuid_device";
	private static final String ID_EDI_CANAL = "id_edi_canal";
	private static final String APPLICATION_FLAVOR = "application_flavor";
	private static final String MODE_CATALOGUE = "mode_catalogue";

	private static final String PREFIX = "http";
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	private static final String DATAS = "datas";
	private static final String PREFERENCES = "user_preferences";

	/**
	 * For these codes the failure body is parsed as JSON to get its own message and code; for any
	 * other code the raw body is passed on as the message.
	 */
	private final int[] INIT_ERROR_CODES = {401, 209, 403, 500};

	private Context context;
	private String appUrl;
	private String appCode;
	private NewAppData.CODE_APPLICATION codeApplication;
	private boolean synchFromRc;
	private ForceInitParam param;
	private ApiInitListener listener;

	/**
	 * The URL, activation code and application code are copied out of appData here, so reassigning
	 * them on appData afterwards does not affect this task.
	 */
	ApiInitTask(Context context, NewAppData appData, boolean synchFromRC, ForceInitParam param, ApiInitListener listener) {
		this.context = context;
		this.appUrl = appData.getUrl();
		this.appCode = appData.getCodeActivation();
		this.codeApplication = appData.getCodeApplication();
		this.synchFromRc = synchFromRC;
		this.param = param;
		this.listener = listener;
	}

	ApiInitTask(Context context, NewAppData appData, ForceInitParam param, ApiInitListener listener) {
		this(context, appData, false, param, listener);
	}

	public void execute() {
		if (!appUrl.startsWith(PREFIX) && StringUtils.isNotBlank(appUrl)) {
			appUrl = HTTPS + appUrl;
		}
		listener.onPreExecute();

		try {

			JSONObject jsonBody = new JSONObjectParcelable();
			jsonBody.put(CODE_ACTIVATION, appCode);
			jsonBody.put(CODE_APPLICATION, codeApplication.getCode());
			jsonBody.put(CODE_VERSION, CommonsCore.getRoverCashVersionWithoutBuildNumber());
			jsonBody.put(INFOS_TERMINAL, CommonsCore.getDeviceName());
			jsonBody.put(APPLICATION_FLAVOR, RCCore.flavor);
			// Sends the enum's string (none, same_device or force), and sends the RC sync flag as
			// 1 or 0.
			jsonBody.put(FORCE_INIT, param.param);
			jsonBody.put(SYNCH_FROM_RC, synchFromRc ? 1 : 0);
			jsonBody.put(MODE_CATALOGUE, CatalogueMode.getLastEsclaveCatalogueMode().toJson());
			// The device UUID is included only when TabletDeviceHolder holds a device.
			if (TabletDeviceHolder.getInstance().getDevice() != null) {
				jsonBody.put(UUID_DEVICE, TabletDeviceHolder.getInstance().getUuuidDevice());
			}

			jsonBody.put("id_terminal", MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL));
			// String.matches tests the whole value, so only a screen mode of exactly
			// rovercash_tablet yields TAB; anything else yields TEL.
			jsonBody.put(DEVICE_TYPE, (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_SCREEN_MODE).matches("rovercash_tablet") ? deviceType.TAB : deviceType.TEL).name());

			appUrl = appUrl.replaceAll("\\s+", "");

			Log_Dev.init.d(ApiInitTask.class, "execute", "Appel de l'api d'initialisation. body : " + jsonBody.toString());
			// Nothing is returned here; the outcome is delivered asynchronously to
			// responseListener.
			new LMBHttpRequestNew(appUrl, "", "",
					ApiUtil.PrefixApi.WS,
					ApiUtil.APIs.INITV2.toString(), responseListener)
					.setTimeouts(30, 30, 30)
					.executePost(jsonBody.toString(), false);

		} catch (Exception e) {
			// Any exception while building the body or starting the request is reported as code -1
			// with a null message.
			Log_Dev.init.e(ApiInitTask.class, "execute", e.getMessage());
			listener.onInitFailed(-1, null);
		}
	}

	private enum deviceType {
		TAB, TEL
	}

	interface ApiInitListener {
		void onPreExecute();

		void onInitFailed(int code, String message);

		void onSuccess(String urlServer, String emailESB, String idESB, int idTerminal, JSONObject joInitData, JSONObject preferences, CatalogueMode catalogueMode);
	}

	private httpResponseListenerNew responseListener = new httpResponseListenerNew() {
		@Override
		public void onFailed(int code, String response) {
			Log_Dev.edi.e(getClass(), "onFailed", "Echec de la tache d'init. Code " + code + ": " + response);
			// For listed codes the code from the body replaces the HTTP code; if the body cannot
			// be parsed, the original code is reported with a null message.
			if(ArrayUtils.contains(INIT_ERROR_CODES, code)){
				try {
					JSONObjectParcelable jsonResponse = new JSONObjectParcelable(response);
					String message = GetterUtil.getString(jsonResponse, "message");
					code = GetterUtil.getInt(jsonResponse, "code");
					listener.onInitFailed(code, message);
				}catch (Exception e){
					listener.onInitFailed(code, null);
				}
			} else {
				listener.onInitFailed(code, response);
			}
		}

		@Override
		public void onSuccess(HttpResponseNew rep) {
			try {
				JSONObject etl = rep.body;
				// credentials are left out of the logged copy
				JSONObject loggedResponse = new JSONObject(etl.toString());
				JSONObject loggedDatas = loggedResponse.optJSONObject(DATAS);
				if (loggedDatas != null) {
					loggedDatas.remove(PASSWORD);
					loggedDatas.remove(RC_LICENCE_KEY);
				}
				Log_Dev.init.d(ApiInitTask.class, "execute", "Message retour de l'api d'initialisation : " + loggedResponse.toString());
				JSONObject datas = etl.getJSONObject(DATAS);
				String url = datas.getString(URL);
				if (url.startsWith(HTTP)) {
					url = url.replace(HTTP, HTTPS);
				}
				String rcUuidClient = GetterUtil.getString(datas, RC_UUID_CLIENT);
				String rcLicenceKey = GetterUtil.getString(datas, RC_LICENCE_KEY);
				// Both identifiers must be non-blank to be stored; otherwise the stored values are
				// left as they were and only a warning is logged.
				if (StringUtils.isNoneBlank(rcUuidClient, rcLicenceKey)) {
					RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.set(rcUuidClient);
					RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT.set(rcLicenceKey);
				} else {
					Log_Dev.general.w(ApiInitTask.class, "init.onSuccess", "Attention, la licence client RC n'est pas configurée sur ce LMB !! ");
				}
				// url, login, password, id_connecteur and informations_initialisation are
				// mandatory: a missing one throws JSONException, and the whole reply is reported
				// as failed with the response's code.
				String loginESB = datas.getString(LOGIN);
				String passESB = datas.getString(PASSWORD);
				int idTerminal = datas.getInt(ID_CONNECTEUR);

				JSONObject joInitData = datas.getJSONObject(INFO_INIT);

				if (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}

				JSONObject preferences;

				// Preferences and catalogue mode are optional: when absent or invalid, they fall
				// back to an empty object or a default CatalogueMode instead of failing the init.
				try{
					preferences = datas.getJSONObject(PREFERENCES);
				}catch (JSONException e){
					preferences = new JSONObject();
				}

				CatalogueMode catalogueMode;
				try {
					catalogueMode = CatalogueMode.fromJson(datas.getJSONObject(MODE_CATALOGUE));
				} catch (Exception e) {
					Log_Dev.init.w(ApiInitTask.class, "onSuccess", "Erreur sur la réception de la variable de config "+MODE_CATALOGUE+" : "+e.getMessage());
					catalogueMode = new CatalogueMode();
				}

				// The ESB login and password fill the emailESB and idESB parameter positions of
				// the listener.
				listener.onSuccess(url, loginESB, passESB, idTerminal, joInitData, preferences, catalogueMode);
			} catch (JSONException e) {
				Log_Dev.init.w(ApiInitTask.class, "onSuccess", "Echec de l'initialisation " + e.getMessage());
				listener.onInitFailed(rep.code, e.getMessage());
			}
		}
	};

	/**
	 * Selects the force_init value sent in the request body; param holds the exact string sent.
	 */
	public enum ForceInitParam {
		NO_PARAM(NONE),
		SAME_DEVICE(IS_SAME_DEVICE),
		FORCE_INIT(FORCE);

		public String param;

		ForceInitParam(String param) {
			this.param = param;
		}
	}

}
