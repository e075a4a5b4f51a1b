/*
 * Fetches the server's version with a GET on the VERSIONS API and hands it to an
 * OnApiVersionExecutedListener. execute normalises the address, calls onPreExecute and sends the
 * request. responseListener then parses datas.version_lmb into an LMBVersionning.Version, records
 * it with LMBVersionning.setVersion and calls onVersionReceived, or reports one of the two
 * onFailed variants.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiVersionTask {
	private static final String PREFIX = "http";
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	private static final String DATAS = "datas";
	private static final String VERSION = "version_lmb";

	private final int[] INIT_ERROR_CODES = {401, 209, 403, 500};

	private String appUrl;
	private OnApiVersionExecutedListener listener;

	/**
	 * Without an active profile the address is empty; execute leaves a blank address unprefixed,
	 * and a warning records whether the active database is also null.
	 */
	public ApiVersionTask(OnApiVersionExecutedListener callback) {
		this(ProfileHolder.getActive() == null ? "" : ProfileHolder.getActive().getAppUrl(), callback);
		if(ProfileHolder.getActive() == null) {
			Log_Dev.general.w(ApiVersionTask.class, "ApiVersionTask", "Profile null. " + (DatabaseMaster.getInstance().isActiveDatabaseNull() ? "DB active null" : "DB active pas null"));
		}
	}

	public ApiVersionTask(String adress, OnApiVersionExecutedListener callback) {
		appUrl = adress;
		listener = callback;
	}

	public void execute() {
		if (!appUrl.startsWith(PREFIX) && StringUtils.isNotBlank(appUrl)) {
			appUrl = HTTPS + appUrl;
		}

		appUrl = appUrl.replaceAll("\\s+", "");

		listener.onPreExecute();

		LMBHttpRequestNew request = new LMBHttpRequestNew(appUrl, "", "",
				ApiUtil.PrefixApi.API,
				ApiUtil.APIs.VERSIONS.toString(), responseListener);
		request.executeGet();
	}

	private httpResponseListenerNew responseListener = new httpResponseListenerNew() {
		@Override
		public void onFailed(int code, String response) {
			Log_Dev.request.e(getClass(), "onFailed", "Echec de la requête. Code " + code + ": " + response);
			// For listed codes the body's message is passed on, or the parse error's message if
			// the body is not JSON; any other code calls the no-argument onFailed.
			if(ArrayUtils.contains(INIT_ERROR_CODES, code)){
				try {
					JSONObjectParcelable jsonResponse = new JSONObjectParcelable(response);
					String message = jsonResponse.getString("message");
					listener.onFailed(message);
				}catch (JSONException e){
					listener.onFailed(e.getMessage());
				}
			} else {
				listener.onFailed();
			}
		}

		@Override
		public void onSuccess(HttpResponseNew rep) {
			try {
				JSONObject etl = rep.body;
				JSONObject datas = etl.getJSONObject(DATAS);
				String sVersion = GetterUtil.getString(datas, VERSION);
				// A version string rejected by the Version constructor with
				// IllegalArgumentException is reported through onFailed before anything is stored.
				try {
					final LMBVersionning.Version version = new LMBVersionning.Version(sVersion);
					LMBVersionning.setVersion(version.toString());
					Log_Dev.request.d(getClass(), "onSuccess", "Réponse : "+datas);

					listener.onVersionReceived(version);
				} catch (IllegalArgumentException e) {
					Log_Dev.request.e(getClass(), "onFailed", "Echec de la conversion : " + e.getMessage());
					listener.onFailed(e.getMessage());
				}

			} catch (Exception e) {
				// Any other exception, such as a missing datas object or one thrown from a
				// listener callback, ends in onFailed with its message.
				listener.onFailed(e.getMessage());
			}
		}
	};

	public interface OnApiVersionExecutedListener {
		void onPreExecute();

		void onFailed(String message);

		void onFailed();

		void onVersionReceived(LMBVersionning.Version version);
	}
}
