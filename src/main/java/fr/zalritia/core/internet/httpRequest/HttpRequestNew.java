/*
 * Builds one HTTP call with OkHttp and reports its outcome to an httpResponseListenerNew. Callers
 * set it up through chained setters (headers, query params, multipart parts or a raw body,
 * timeouts, response type, extra success codes) and then call an execute method, which sets the
 * HTTP verb and runs the private execute. That method assembles finalUrl, lets the subclass hook
 * buildRequest adjust it, and enqueues the request on an OkHttpClient kept in a static field
 * shared by every instance and rebuilt on each call. The OkHttp callback reads the body according
 * to responseType and posts onSuccess or onFailed to the main thread, or runs it on
 * REQUEST_EXECUTOR when responseInBackground is set. Failures found before enqueueing are thrown
 * as HttpRequestException, which each execute method turns into a synchronous onFailed call.
 */
package fr.zalritia.core.internet.httpRequest;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_interne_api;
import fr.zalritia.core.sending.CountingRequestBody;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.Pair;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestNew
{
	/**
	 * Chooses how onResponse reads a successful body and which HttpResponseNew field gets it: JSON
	 * goes to body, JSONARRAY to array, STRING to string, INPUT_STREAM to stream.
	 */
	public enum ResponseType
	{
		JSON,
		JSONARRAY,
		STRING,
		INPUT_STREAM;
	}

	/**
	 * Listener callbacks run on this executor instead of the main thread when responseInBackground
	 * is set; the numeric arguments go unchanged to ThreadPoolsManager.
	 */
	public static final ThreadPoolsManager.RCThreadPoolExecutor REQUEST_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("REQUEST_EXECUTOR", 5, 20, 1);
    public static int FLAG = 0;

	/**
	 * Runs every Runnable handed to executeOnExecutor, in order, on the executor thread; it
	 * publishes no result.
	 */
	private static class AsyncResponse extends AsyncTask<Runnable, Void, Void>{
        @Override
        protected Void doInBackground(Runnable... voids) {
			for(Runnable r : voids){
				r.run();
			}
            return null;
        }
    }

	/**
	 * Timeouts in seconds; applyTimeouts copies them onto the client builder at every execute, and
	 * -1 leaves the builder's own value.
	 */
	private int connectTimeout = 10;
	private int writeTimeout = 10;
	private int readTimeout = 10;

	protected String url;
	protected String prefixApi;

	protected String api;
	/**
	 * Added as an extra path segment on GET calls only; it stays set for later GETs on the same
	 * instance.
	 */
	private String getId;
	/**
	 * Appended straight after api with no separator; defaults to "".
	 */
	protected String putId;

	/**
	 * Set by addFormDataPart and addFile; when true, execute sends the multipart body and ignores
	 * any body given through setBody.
	 */
	private boolean useFormData = false;
	private MultipartBody.Builder multiBuilder;
	protected JSONObject jsonParams;
	protected HttpMethods.OkMethod method;


	private Request request;

	private HashMap<String, String> headers;
	protected String body;
	/**
	 * finalRequestBody is what execute passes to method.initRequest; simpleRequestBody holds the
	 * body from setBody or setSimpleRequestBody.
	 */
	private RequestBody finalRequestBody, simpleRequestBody;

	/**
	 * Static, so one client is shared by every instance and subclass; each execute replaces it
	 * with a rebuilt copy.
	 */
	private static OkHttpClient okClient = null;
	/**
	 * Status codes other than 200 that onResponse treats as success.
	 */
	private List<Integer> acceptedSuccessCodes;
	private JSONObject logJson;
	private Log_Kpi logKpi;

	private ResponseType responseType = ResponseType.JSON;
	private boolean responseInBackground = false;
	private boolean followRedirects = true;
	protected httpResponseListenerNew responseListener;
	protected String finalUrl;
	protected long timestamp;
	protected String refSign;

	public HttpRequestNew(String httpUrl, String httpPrefixApi, String httpApi)
	{
		this(httpUrl, httpPrefixApi, httpApi, null);
	}

	/**
	 * The KPI measure starts here and ends in onResponse, so it spans from construction to the
	 * server's answer.
	 */
	public HttpRequestNew(String httpUrl, String httpPrefixApi, String httpApi, httpResponseListenerNew httpResponseListenerNew)
	{
        url = httpUrl;
        prefixApi = httpPrefixApi;
        api = httpApi;
        responseListener = httpResponseListenerNew;
        putId = "";
        multiBuilder = new MultipartBody.Builder();
		multiBuilder.setType(MultipartBody.FORM);
		jsonParams = new JSONObjectParcelable();
		headers = new HashMap<>();
		acceptedSuccessCodes = new ArrayList<>();
		startKpi();
	}
	public void setResponseListener(httpResponseListenerNew httpResponseListenerNew)
	{
		responseListener = httpResponseListenerNew;
	}

	public HttpRequestNew setResponseType(ResponseType responseType) {
		this.responseType = responseType;
		return this;
	}

	public HttpRequestNew responseInBackground(boolean responseInBackground) {
		this.responseInBackground = responseInBackground;
		return this;
	}

	public HttpRequestNew followRedirects(boolean follow) {
		this.followRedirects = follow;
		return this;
	}

	public HttpRequestNew responseInBackground(){
		responseInBackground = true;
		return this;
	}

	/**
	 * An HttpRequestException raised before the call is enqueued reaches onFailed synchronously on
	 * the caller's thread, not through the main handler.
	 */
	public void executeGet()
	{
		method = HttpMethods.GET;
		try{
	        execute();
		} catch (HttpRequestException e){
			Log_Dev.request.d(HttpRequestNew.class, "executeGet", e.getMessage());
			responseListener.onFailed(e.getErrorCode(), e.getMessage());
		}
	}

	public void executeGet(String urlRessource)
	{
        getId = urlRessource;
		method = HttpMethods.GET;
		try{
			execute();
		} catch (HttpRequestException e){
			Log_Dev.request.d(HttpRequestNew.class, "executeGet", e.getMessage());
			responseListener.onFailed(e.getErrorCode(), e.getMessage());
		}
	}

	public void executeDelete()
	{
		method = HttpMethods.DELETE;
		try{
	        execute();
		} catch (HttpRequestException e){
			Log_Dev.request.d(getClass(), "executeDelete", e.getMessage());
			responseListener.onFailed(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Defaults utf8 to true.
	 */
	public void executePost(String body)
	{
		executePost(body, true);
	}

	public void executePost(String body, boolean utf8){
		executePost(this, body, utf8);
	}

	/**
	 * setBody runs before execute so that simpleRequestBody is ready when execute picks the body.
	 */
	public static void executePost(HttpRequestNew httpRequest, String body, boolean utf8)
	{
		httpRequest.method = HttpMethods.POST;
		httpRequest.setBody(body, utf8);
		try{
	        httpRequest.execute();
		} catch (HttpRequestException e){
			Log_Dev.request.d(HttpRequestNew.class, "executePost", e.getMessage());
			httpRequest.responseListener.onFailed(e.getErrorCode(), e.getMessage());
		}
	}

	public void executePut(String body)
	{
		executePut(body, "", true);
	}

	public void executePut(String body, String idPut, boolean utf8){
		executePut(this, body, idPut, utf8);
	}

	public static void executePut(HttpRequestNew httpRequest, String body, boolean utf8)
	{
		executePut(httpRequest, body, "", utf8);
	}

	/**
	 * Because no separator is added, idPut must carry its own slash: api "orders" with idPut "/12"
	 * gives ".../orders/12".
	 */
	public static void executePut(HttpRequestNew httpRequest, String body, String idPut, boolean utf8)
	{
		httpRequest.method = HttpMethods.PUT;
		httpRequest.setBody(body, utf8);
		httpRequest.putId = idPut;
		try{
	        httpRequest.execute();
		} catch (HttpRequestException e){
			Log_Dev.request.d(HttpRequestNew.class, "executePut", e.getMessage());
			httpRequest.responseListener.onFailed(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * On the first call it builds a fresh builder and runs the addSSLCertificate hook; later calls
	 * derive from the shared client, keeping its earlier setup, and only reapply this instance's
	 * timeouts. Below Android N the socket factory and trust manager from TrustFactory are set
	 * each time. The redirect flags are set on every build because the shared client may carry
	 * another instance's choice.
	 */
	private OkHttpClient getInstance(){
		OkHttpClient.Builder b;
		if(getClient() == null){
			b = new OkHttpClient.Builder();
			applyTimeouts(b);
			addSSLCertificate(b);
		}
		else{
			b = getClient().newBuilder();
			applyTimeouts(b);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			Pair<SSLSocketFactory, X509TrustManager> sslSocketFactoryAndTrustManager = TrustFactory.Companion.getTrustFactoryManager(CommonsCore.getContext());
			b.sslSocketFactory(sslSocketFactoryAndTrustManager.getFirst(), sslSocketFactoryAndTrustManager.getSecond());
		}
		b.followRedirects(followRedirects);
		b.followSslRedirects(followRedirects);

		setOkClient(b.build());
		return getClient();
	}

	/**
	 * Falls back to api when refSign is null or empty.
	 */
	protected String getRefSign(){
		return (refSign != null && refSign.length() > 0 ? refSign : api);
	}

	public void setRefSign(String refSign) {
		this.refSign = refSign;
	}

	protected OkHttpClient getClient() {
		return okClient;
	}

	protected void setOkClient(OkHttpClient client) {
		HttpRequestNew.okClient = client;
	}

	//Hook for subclasses to add their own SSL certificate when the client is first built
	protected void addSSLCertificate(OkHttpClient.Builder b){};

	/**
	 * Subclasses return true to gather the method, URLs, params, body and headers into logJson and
	 * log them before enqueueing.
	 */
	protected boolean activeAPIlogs(){return false;}

	private void execute() throws HttpRequestException
	{

		// Fails fast when offline, before any body or URL is built.
		if(!CommonsCore.isNetworkAvailable(CommonsCore.getContext())){
			throw new HttpRequestException(CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode(), CustomHttpErrorCode.NETWORK_OFFLINE.getMessage());
		}

		if(useFormData){
			finalRequestBody = buildRequestBody();
		}
		else{
			finalRequestBody = simpleRequestBody;
		}


        timestamp = new Timestamp(System.currentTimeMillis()).getTime();
        finalUrl = url + prefixApi + api + putId;

		Log_Dev.tuleap.d(getClass(), "execute", "URL : "+url+", API = "+api);

		// For example, getId "42" turns ".../users" into ".../users/42" through the platform file
		// separator.
		if(method == HttpMethods.GET && StringUtils.isNotBlank(getId)){
			finalUrl += File.separator + getId;
		}

		// logJson must exist before addHeadersToRequest writes into it; "url" records the URL
		// before buildRequest, and "final_url" below records it after.
		if(activeAPIlogs()){
			logJson = new JSONObject();
			Utils.JSONUtils.put(logJson, "method", method.toString());
			Utils.JSONUtils.put(logJson, "url", finalUrl);
			Utils.JSONUtils.put(logJson, "params", jsonParams);
			if(body != null){
				Utils.JSONUtils.put(logJson, "body", body);
			}
		}

		// Runs after the body is chosen, so setBody, addFormDataPart or addFile calls made inside
		// buildRequest do not reach this request; finalUrl and headers can still be changed.
		buildRequest();

		// The number is captured before the increment so that every log line from the callbacks
		// carries the same number as this request's log.
		final long compteur = COMPTEUR_LOG;
		COMPTEUR_LOG ++;

		if(Log_Dev.request.d() || DebugHolder.GT.isMyTablette()){
			Log_Dev.request.d(getClass(), "execute", " N° " + compteur + " "+method+" FinalUrl = "+finalUrl);
			// Only bodies longer than one character are logged, cut to 5000 characters.
			if(body != null && body.length() > 1){
				Log_Dev.request.d(getClass(), "execute", " N° " + compteur + " Body = "+body.substring(0, Math.min(5000, body.length()))) ;
			}
		}

		// Checked after buildRequest because the subclass may have rewritten finalUrl.
		if(StringUtils.isBlank(finalUrl)){
			throw new HttpRequestException(CustomHttpErrorCode.MISSING_FIELD.getErrorCode(), CustomHttpErrorCode.MISSING_FIELD.getMessage());
		}

		if(activeAPIlogs()){
			Utils.JSONUtils.put(logJson, "final_url", finalUrl);
		}

		// A malformed URL makes Request.Builder.url throw IllegalArgumentException, which is
		// turned into MISSING_FIELD below.
		try{
			Request.Builder builder = new Request.Builder().url(finalUrl);
			addHeadersToRequest(builder);

			request = method.initRequest(builder, finalRequestBody).build();

			// Created here so that callbacks arriving on OkHttp threads can post to the main
			// thread.
			final Handler mainHandler = new Handler(Looper.getMainLooper());

			// A second network check; here an offline state is reported asynchronously through the
			// handler rather than thrown.
			if(!CommonsCore.isNetworkAvailable(CommonsCore.getContext())){
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						responseListener.onFailed(CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode(), CommonsCore.getResourceString(R.string.sys_error_need_network));
					}
				});
			} else {
				if(activeAPIlogs()) {
					Log_interne_api.apiLmb.d(getClass(), "execute", logJson);
				}

				getInstance().newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, final IOException e)
					{
						// A SocketTimeoutException maps to TIMEOUT and any other IOException to
						// UNKNOWN_ERROR; onFailed gets the exception's message.
						Log_Dev.request.w(HttpRequestNew.this.getClass(), "execute#onFailure", " N° "+compteur+" appel : " +finalUrl+ " echec : " +e.getMessage());

						if (responseListener != null)
						{
							Runnable runnable = () -> responseListener.onFailed((e instanceof SocketTimeoutException ? CustomHttpErrorCode.TIMEOUT : CustomHttpErrorCode.UNKNOWN_ERROR).getErrorCode(), e.getMessage());
							if(responseInBackground){
								new AsyncResponse().executeOnExecutor(REQUEST_EXECUTOR, runnable);
							} else {
								mainHandler.post(runnable);
							}
						}
					}

					@Override
					public void onResponse(Call call, final Response reponse) throws IOException {
						// Ends the KPI for any HTTP answer, error codes included.
						endKpi();

						int responseCode = reponse.code();
						final HttpResponseNew responseNew = new HttpResponseNew();
						responseNew.setCode(responseCode);
						responseNew.setUrl(reponse.request().url().toString());
						Log_Dev.request.d(HttpRequestNew.this.getClass(), "execute", " N° "+compteur+" Retour : code "+responseCode);
						if (responseListener != null)
						{
							// 200 is always success; for example, 201 counts only after
							// addAcceptedSuccessCode(201).
							if (responseCode == HttpURLConnection.HTTP_OK || acceptedSuccessCodes.contains(responseCode)) {
								// Parse errors are logged and swallowed, so onSuccess still fires
								// with that field left null.
								try {
									switch (responseType)
									{
										case JSON: {
											JSONObject json = getJSONObject(reponse.body().string());
											responseNew.setBody(json);

											if (Log_Dev.request.d()) {
												String jsonString = json.toString();
												Log_Dev.request.d(HttpRequestNew.this.getClass(), "execute", " N° " + compteur + " Retour : " + jsonString.substring(0, Math.min(5000, jsonString.length())));
											}
											break;
										}
										case JSONARRAY: {
											JSONArray jsonArray = GetterUtil.getJsonArray(reponse.body().string());
											responseNew.setArray(jsonArray);

											if (Log_Dev.request.d()) {
												String jsonString = jsonArray.toString();
												Log_Dev.request.d(HttpRequestNew.this.getClass(), "execute", " N° " + compteur + " Retour : " + jsonString.substring(0, Math.min(5000, jsonString.length())));
											}
											break;
										}
										case STRING: {
											String json = reponse.body().string();
											responseNew.setString(json);

											if (Log_Dev.request.d()) {
												Log_Dev.request.d(HttpRequestNew.this.getClass(), "execute", " N° " + compteur + " Retour : " + json.substring(0, Math.min(5000, json.length())));
											}
											break;
										}
										case INPUT_STREAM: {
											// The stream is handed over unread; the listener
											// receives the open response body and has to consume
											// it.
											InputStream stream = reponse.body().byteStream();
											responseNew.setStream(stream);

											if (Log_Dev.request.d()) {
												Log_Dev.request.d(HttpRequestNew.this.getClass(), "execute", " N° " + compteur + " Retour : impossible d'afficher un input_stream");
											}
											break;
										}
									}
								} catch (Exception e) {
									Log_Dev.request.e(HttpRequestNew.class, "execute.onResponse", e.getMessage());
								}

								responseNew.setHeaders(reponse.headers());

								Runnable runnable = () -> responseListener.onSuccess(responseNew);
								if(responseInBackground){
									new AsyncResponse().executeOnExecutor(REQUEST_EXECUTOR, runnable);
								} else {
									mainHandler.post(runnable);
								}

							}
							else {
								// For non-success codes the body is read as text, and a fixed
								// fallback message is used if reading fails; onFailed gets the
								// HTTP code with that text.
								try {
									String responseBody = reponse.body().string();
									responseNew.setString(responseBody);
									Log_Dev.request.w(HttpRequestNew.class, "execute", " N° "+compteur+" Retour : " + responseBody);
								} catch (Exception e) {
									responseNew.setString("Pas de réponse serveur");
									Log_Dev.request.w(HttpRequestNew.class, "execute", " N° "+compteur+" Pas de réponse serveur");
								}
								//il ne s'agit pas de code 200, mais le top (code 200) n'est pas atteint
								final String finalResponseBody = responseNew.string;
								Runnable runnable = () -> responseListener.onFailed(responseCode, finalResponseBody);
								if(responseInBackground){
									new AsyncResponse().executeOnExecutor(REQUEST_EXECUTOR, runnable);
								} else {
									mainHandler.post(runnable);
								}
							}
						}
					}
				});
			}
		} catch (IllegalArgumentException e){
			Log_Dev.request.e(HttpRequestNew.class, "execuse", "Erreur sur l'URL : "+finalUrl+" : "+e.getMessage());
			throw new HttpRequestException(CustomHttpErrorCode.MISSING_FIELD.getErrorCode(), CustomHttpErrorCode.MISSING_FIELD.getMessage());
		}

	}

	/**
	 * Overridable JSON parsing hook used for the JSON response type.
	 */
	protected JSONObject getJSONObject(String response)
	{
		return GetterUtil.getJson(response);
	}

    private void applyTimeouts(OkHttpClient.Builder builder){
        if(connectTimeout != -1) builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        if(writeTimeout != -1) builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        if(readTimeout != -1) builder.readTimeout(readTimeout, TimeUnit.SECONDS);
    }

    /**
     * -1 keeps that field's current value; new values take effect at the next execute, when the
     * client is rebuilt. Example: setTimeouts(30, -1, -1) changes only the connect timeout, to 30
     * s.
     */
    public HttpRequestNew setTimeouts(int connectTimeout, int writeTimeout, int readTimeout){
        if(connectTimeout != -1) this.connectTimeout = connectTimeout;
        if(writeTimeout != -1) this.writeTimeout = writeTimeout;
        if(readTimeout != -1) this.readTimeout = readTimeout;

        return this;
    }

	/**
	 * Subclass hook called by execute once finalUrl is assembled and before the Request is built.
	 */
	protected abstract void buildRequest();

	/**
	 * method must be set before this runs; the verb's finalizeRequestBody turns multiBuilder into
	 * the body.
	 */
	private RequestBody buildRequestBody() throws HttpRequestException
	{
		if (method == null)
			throw new HttpRequestException(CustomHttpErrorCode.NULL_FIELD.getErrorCode(), CustomHttpErrorCode.NULL_FIELD.getMessage());
		return method.finalizeRequestBody(multiBuilder);
	}

	private HttpRequestNew setBody(String body)
	{
		return setBody(body, true);
	}

	/**
	 * With utf8 true the string body is sent as JSON_UTF8; otherwise its bytes in the default
	 * charset are sent as JSON. The stored body is also used for logging.
	 */
	protected HttpRequestNew setBody(String body, boolean utf8)
	{
		this.body = body;
		if(utf8){
			setSimpleRequestBody(ApiUtil.MediaTypes.JSON_UTF8, this.body);
		}
		else{
			setSimpleRequestBody(ApiUtil.MediaTypes.JSON, this.body.getBytes());
		}
		return this;
	}

	protected HttpRequestNew setSimpleRequestBody(ApiUtil.MediaTypes mediaType, String body)
	{
		simpleRequestBody = RequestBody.create(mediaType.getMediaType(), body);
		return this;
	}

	protected HttpRequestNew setSimpleRequestBody(ApiUtil.MediaTypes mediaType, byte[] body)
	{
		simpleRequestBody = RequestBody.create(mediaType.getMediaType(), body);
		return this;
	}

	/**
	 * Stored in a HashMap, so the same name replaces the earlier value and header order is not
	 * kept.
	 */
	public HttpRequestNew addHeader(String name, String value)
	{
		headers.put(name, value);
		return this;
	}

	/**
	 * With API logs on, also records every header under "headers" in logJson, which execute has
	 * created beforehand.
	 */
	private void addHeadersToRequest(Request.Builder builder)
	{
		JSONObject logHeader = new JSONObject();
		for (String key : headers.keySet())
		{
			builder.addHeader(key, headers.get(key));
			if(activeAPIlogs()){
				// Records each header name and its value in logHeader.
				Utils.JSONUtils.put(logHeader, key, headers.get(key));
			}
		}

		if(activeAPIlogs()){
			Utils.JSONUtils.put(logJson, "headers", logHeader);
		}
	}

	/**
	 * Replaces the whole params object instead of merging into it.
	 */
	public HttpRequestNew setParams(JSONObject jsonParams)
	{
		this.jsonParams = jsonParams;
		return this;
	}

	public HttpRequestNew addParams(String key, String value)
	{
		try
		{
			jsonParams.put(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Duplicates are allowed and harmless, since only contains is checked.
	 */
	public HttpRequestNew addAcceptedSuccessCode(Integer... codes)
	{
		acceptedSuccessCodes.addAll(Arrays.asList(codes));
		return this;
	}

	protected String fillParams()
	{
		return fillParams(false);
	}

	/**
	 * Returns "" with no params, otherwise "?" followed by key=value pairs with URL-encoded
	 * values. The flag sets whether the first pair skips its "&": with {a:1, b:"x y"}, true gives
	 * "?a=1&b=x+y" and false gives "?&a=1&b=x+y".
	 */
	protected String fillParams(boolean noDebutSaintSpace)
	{
		if (jsonParams.length() <= 0)
		{
			return "";
		}
		String strParams = "";
		boolean premierParam = noDebutSaintSpace;
		for (Iterator<String> iterator = jsonParams.keys(); iterator.hasNext();)
		{
			String nextParam = iterator.next();
			try
			{
				// Keys are not encoded; the one-argument URLEncoder.encode uses the platform
				// default charset.
				strParams += (premierParam ? "" : "&") + nextParam + "=" + URLEncoder.encode(jsonParams.get(nextParam).toString());
				premierParam = false;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return "?" + strParams;
	}

	public HttpRequestNew addFormDataPart(String key, String value)
	{
		useFormData = true;
		multiBuilder.addFormDataPart(key, value);
		return this;
	}

	/**
	 * Switches the request to multipart and sends the file under its own name; a non-null listener
	 * wraps the part in CountingRequestBody.
	 */
	public HttpRequestNew addFile(String name, ApiUtil.MediaTypes mediaType, File file, CountingRequestBody.Listener listener)
	{
		useFormData = true;
		RequestBody filePart = RequestBody.create(mediaType.getMediaType(), file);

		if(listener != null){
			CountingRequestBody countingFile = new CountingRequestBody(filePart, listener);
			multiBuilder.addFormDataPart(name, file.getName(), countingFile);
		} else {
			multiBuilder.addFormDataPart(name, file.getName(), filePart);
		}
		return this;
	}


	private void startKpi(){
		logKpi = new Log_Kpi.KpiApi(url, prefixApi, api);
	}
	private void endKpi(){
		if(	logKpi!=null)
			logKpi.end();
	}


	public String getFinalUrl()
	{
		return finalUrl;
	}


	/**
	 * Carries a CustomHttpErrorCode number; it is only thrown before the call is enqueued.
	 */
	public static class HttpRequestException extends Exception
	{
		private int errorCode;
		public HttpRequestException(int errorCode, String message)
		{
			super(message);
			this.errorCode = errorCode;
		}

		public int getErrorCode()
		{
			return errorCode;
		}

	}

	/**
	 * Local error codes 0 to 9 with fixed messages; onFailed receives these for local failures and
	 * the HTTP status for server answers.
	 */
	public enum CustomHttpErrorCode
	{
		NULL_FIELD(0, "HttpClient champs null"),
		APP_URL(1, "Appurl vide"),
		MISSING_API(2, "Api vide"),
		NULL_REQUEST_BODY(3, "requestBody ne devrait pas être null pour methode "),
		MISSING_FIELD(4, "Champs non renseigné"),
		UNEXPECTED_URL(5, "unexpected url : "),
		MISSING_BODY(6, "Missing body in request, may be an empty POST/PUT request"),
		NETWORK_OFFLINE(7, "You are not connected"),
		TIMEOUT(8, "Timeout"),
		UNKNOWN_ERROR(9, "An error occured");


		public int errorCode;
		String message;

		public int getErrorCode()
		{
			return errorCode;
		}

		public String getMessage()
		{
			return message;
		}

		CustomHttpErrorCode(int errorCode, String message)
		{
			this.errorCode = errorCode;
			this.message = message;
		}
	}


    /**
     * Static counter that numbers requests in the logs across all instances.
     */
    public static long COMPTEUR_LOG = 0;
}
