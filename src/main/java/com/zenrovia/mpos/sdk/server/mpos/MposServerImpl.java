/*
 * Talks to a remote server over HTTP using Retrofit and OkHttp. init builds the client and the
 * MposWS proxy from serverUrl, so it must run after a URL is set and before sendMessage. Without
 * it, mposWS is null and sendMessage fails with an MposServerException wrapping the
 * NullPointerException. prepare fills in the OS and SDK values sent as headers. sendMessage sends
 * each message to the single "sync" endpoint through the MposWS method that matches its runtime
 * class. It keeps the raw Set-Cookie header from some replies as the Cookie sent with later
 * requests, while ReceivedCookiesInterceptor separately copies the JSESSIONID value into Config.
 */
package com.zenrovia.mpos.sdk.server.mpos;

import android.app.Application;
import android.os.Build;
import android.text.Html;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.mpos.domain.DongleMessage;
import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.dongle.RefreshDongle;
import com.ixleria.mpos.domain.history.ListPendingTransactions;
import com.ixleria.mpos.domain.payment.CreatePayment;
import com.ixleria.mpos.domain.payment.operatorCode.CheckOperatorCode;
import com.ixleria.mpos.domain.signature.UploadSignature;
import com.ixleria.mpos.domain.ticket.SendTicket;
import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.server.MposServer;
import com.zenrovia.mpos.sdk.server.error.MposServerException;
import com.zenrovia.mpos.sdk.util.logs.Log;
import com.norvatec.mpos.tools.TLSSocketFactory;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class MposServerImpl implements MposServer {

    static final String TAG = MposServerImpl.class.getSimpleName();

    /**
     * Retrofit's baseUrl needs an absolute URL ending in "/". With this empty default or any other
     * value it rejects, init fails with an MposServerException.
     */
    String serverUrl = "";

    /**
     * Replaced on every successful init. It stays null until the first one succeeds.
     */
    private MposWS mposWS;

    /**
     * Holds the whole Set-Cookie header value from the last RefreshDongle, CreatePayment or
     * ListPendingTransactions reply, and is sent back as the Cookie header. When it is null,
     * Retrofit leaves the Cookie header out.
     */
    private String sessionId;
    private String osName;
    private String osVersion;
    private String sdkVersion;


    /**
     * Only the session is dropped. The client, the URL and the header values stay, so the next
     * RefreshDongle can start a new session without calling init.
     */
    @Override
    public void clean() {
        Log.i(TAG, "stop MposServer");
        sessionId = null;
    }

    /**
     * Must run before sendMessage. Until it does, osName, osVersion and sdkVersion are null and
     * Retrofit leaves those headers out. After it, sdkVersion is always "1.0.0" and osVersion is
     * the platform release string.
     */
    @Override
    public void prepare() {
        Log.v(TAG, "prepare MposServer");
        sessionId = null;
        osName = "ANDROID";
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = "";
        Application application = Injector.get(Application.class);

        sdkVersion = "1.0.0";
    }

    @Override
    public List<Message> sendMessage(Message message) throws MposServerException {

        // Config is read on every call, so a changed dongle address or device id is used from the
        // next message on.
        Config config = Injector.get(Config.class);
        Application application = Injector.get(Application.class);

        String dongleSerialNumber = config.getDongleAddress();
        String androidId = config.getAndroidDeviceId();
        Response response = null;
        // The branches are tested in order, so a message matching more than one type is sent by
        // the first branch it matches. Each branch runs the call synchronously on the calling
        // thread.
        if (message instanceof RefreshDongle) {
            try {
                // RefreshDongle is the only call sent without a Cookie header, since its reply
                // starts the session.
                response = mposWS.postRefreshDongle(androidId, dongleSerialNumber, osName, osVersion, sdkVersion, (RefreshDongle) message).execute();
                Log.d(TAG, "response code : " + response.code());
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + e.getMessage());
                throw new MposServerException(Html.fromHtml(application.getString(R.string.server_error_server_timeout)).toString(), null);
            } catch (Throwable e) {
                Log.e(TAG, "Throwable : " + e.getMessage());
                throw new MposServerException(e);
            }
            // The status code is checked only below, so this also runs for a failed reply, and
            // sessionId becomes null if the header is missing. OkHttp's get returns the last
            // Set-Cookie header. The value is kept whole, so "JSESSIONID=abc; Path=/" is sent back
            // as exactly that string.
            sessionId = response.headers().get("Set-Cookie");
        } else if (message instanceof DongleMessage) {

            try {
                // DongleMessage, SendTicket, UploadSignature and CheckOperatorCode replies leave
                // sessionId as it is.
                response = mposWS.postDongleMessage(sessionId, androidId, dongleSerialNumber, osName, osVersion, sdkVersion, (DongleMessage) message).execute();
                Log.d(TAG, "response code : " + response.code());
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + e.getMessage());
                throw new MposServerException(Html.fromHtml(application.getString(R.string.server_error_server_timeout)).toString(), null);
            } catch (Throwable e) {
                Log.e(TAG, "Throwable : " + e.getMessage());
                throw new MposServerException(e);
            }
        } else if (message instanceof CreatePayment) {// send payment
            try {
                response = mposWS.postPayment(sessionId, androidId, dongleSerialNumber, osName, osVersion, sdkVersion, (CreatePayment) message).execute();
                Log.d(TAG, "response code : " + response.code());
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + e.getMessage());
                throw new MposServerException(Html.fromHtml(application.getString(R.string.server_error_server_timeout)).toString(), null);
            } catch (Throwable e) {
                Log.e(TAG, "Throwable : " + e.getMessage());
                throw new MposServerException(e);
            }
            sessionId = response.headers().get("Set-Cookie");
        } else if (message instanceof SendTicket) { // Send ticket
            try {
                response = mposWS.postTicket(sessionId, androidId, dongleSerialNumber, osName, osVersion, sdkVersion, (SendTicket) message).execute();
                Log.d(TAG, "response code : " + response.code());
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + e.getMessage());
                throw new MposServerException(Html.fromHtml(application.getString(R.string.server_error_server_timeout)).toString(), null);
            } catch (Throwable e) {
                Log.e(TAG, "Throwable : " + e.getMessage());
                throw new MposServerException(e);
            }
        } else if (message instanceof UploadSignature) { // Upload Signature
            try {
                response = mposWS.postSignature(sessionId, androidId, dongleSerialNumber, osName, osVersion, sdkVersion, (UploadSignature) message).execute();
                Log.d(TAG, "response code : " + response.code());
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + e.getMessage());
                throw new MposServerException(Html.fromHtml(application.getString(R.string.server_error_server_timeout)).toString(), null);
            } catch (Throwable e) {
                Log.e(TAG, "Throwable : " + e.getMessage());
                throw new MposServerException(e);
            }
        } else if (message instanceof CheckOperatorCode) { // Check Supervisor Code
            try {
                response = mposWS.postSupervisorCode(sessionId, config.getAndroidDeviceId(), config.getDongleAddress(), osName, osVersion, sdkVersion, (CheckOperatorCode) message).execute();
                Log.d(TAG, "response code : " + response.code());
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + e.getMessage());
                throw new MposServerException(Html.fromHtml(application.getString(R.string.server_error_server_timeout)).toString(), null);
            } catch (Throwable e) {
                Log.e(TAG, "Throwable : " + e.getMessage());
                throw new MposServerException(e);
            }
        } else if (message instanceof ListPendingTransactions) { // Send pending transactions
            try {
                response = mposWS.postListPendingTransactions(sessionId, config.getAndroidDeviceId(), config.getDongleAddress(), osName, osVersion, sdkVersion, (ListPendingTransactions) message).execute();
                Log.d(TAG, "response code : " + response.code());
            } catch (UnknownHostException e) {
                Log.e(TAG, "UnknownHostException : " + e.getMessage());
                throw new MposServerException(Html.fromHtml(application.getString(R.string.server_error_server_timeout)).toString(), null);
            } catch (Throwable e) {
                Log.e(TAG, "Throwable : " + e.getMessage());
                throw new MposServerException(e);
            }
            sessionId = response.headers().get("Set-Cookie");
        } else {
            // Any other message type fails before any request is sent.
            throw new MposServerException("Unknown Message Class : " + message.getClass());
        }

        // Any non-2xx status, such as 401 or 500, reaches the caller as the same generic localized
        // operation error.
        if (response != null && (!response.isSuccessful())) {
            try {
                new String(response.errorBody().bytes());
            } catch (IOException e) {
                Log.w(TAG, "error with body part " + e);
            }
            // The HTTP status code is only logged; the caller gets the MposServerException below.
            String messageError = "HTTP " + response.code();
            if (messageError != null) {
                Log.w(TAG, "Error response: " + messageError);
            }

            throw new MposServerException(Html.fromHtml(application.getString(R.string.popup_error_operation)).toString());
        }

        // Jackson fills the body as the List<Message> declared in MposWS. A successful reply with
        // no body, such as 204, returns null.
        return response != null ? (List<Message>) response.body() : null;
    }

    /**
     * Unlike setMposServerUrl, this rebuilds the client at once, so the new URL is used from the
     * next call on. sessionId is kept across the change.
     */
    @Override
    public void changeMposServerUrl(String mposServerUrl) throws MposServerException {
        this.serverUrl = mposServerUrl;
        Log.d(TAG, "changeMposServerUrl : " + mposServerUrl);
        init();
    }

    @Override
    public String getMposServerUrl() {
        return serverUrl;
    }

    /**
     * Only stores the URL. Calls keep going to the old server until init runs.
     */
    @Override
    public void setMposServerUrl(String mposServerUrl) {
        this.serverUrl = mposServerUrl;
        Log.d(TAG, "setMposServerUrl : " + mposServerUrl);
    }

    // platform default trust manager, used to validate the server certificate chain
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        // Passing a null KeyStore loads the platform's default CA certificates. The first
        // X509TrustManager found is returned.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * Each call builds a new client and proxy. A failure at any step, such as a bad base URL, is
     * wrapped and leaves the previous mposWS in place.
     */
    @Override
    public void init() throws MposServerException {
        Log.v(TAG, "load retrofit ...");
        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // BASIC logs only the request and response lines with the timing, not headers or
            // bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // The custom socket factory is paired with the platform trust manager for certificate
            // checks. Connect and read each time out after 30 seconds, and OkHttp retries a failed
            // connection by itself.
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(new TLSSocketFactory(), defaultTrustManager())
                    .addInterceptor(interceptor)
                    .addInterceptor(new ReceivedCookiesInterceptor())
                    .connectTimeout(30_000, TimeUnit.MILLISECONDS)
                    .readTimeout(30_000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields in replies are ignored instead of failing decoding, so new
            // server fields do not break older clients.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JacksonConverterFactory jacksonConverterFactory = JacksonConverterFactory.create(mapper);

            retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                    .baseUrl(serverUrl)
                    .client(client)
                    .addConverterFactory(jacksonConverterFactory)
                    .build();

            // mposWS is only replaced after every step above has succeeded.
            mposWS = retrofit.create(MposServerImpl.MposWS.class);
        } catch (Throwable e) {
            Log.e(TAG, "load error", e);
            throw new MposServerException("Mpos Server load error", e);
        }
    }

    /**
     * Sees every response before sendMessage does. For each Set-Cookie header containing
     * "JSESSIONID=", it takes the text before the first ";" and then the part after the first "=",
     * and stores it in Config as the remote id, so with several such headers the last one wins.
     * This cookie value is separate from sessionId, which keeps the whole header.
     */
    public class ReceivedCookiesInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response originalResponse = chain.proceed(chain.request());
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {

                Config config = Injector.get(Config.class);
                String remoteId = null;
                for (String header : originalResponse.headers("Set-Cookie")) {
                    if (header.contains("JSESSIONID=")) {
                        String[] parts = header.split(";");
                        if (parts != null && parts.length > 0) {
                            // For "JSESSIONID=abc; Path=/" this yields "abc". An empty value such
                            // as "JSESSIONID=;" yields an empty string.
                            remoteId = parts[0].split("=", 2)[1];
                            config.setRemoteId(remoteId);
                        }
                    }

                }

            }
            // The response is passed on unchanged, so sendMessage still sees the same Set-Cookie
            // headers.
            return originalResponse;
        }
    }

    public interface MposWS {

        // timeout : 30 seconds
        @Headers({"Content-Type: application/json"})
        @POST("sync")
        Call<List<Message>> postRefreshDongle(@Header("userId") String userId,
                                              @Header("dongleId") String dongleId,
                                              @Header("osName") String osName,
                                              @Header("osVersion") String osVersion,
                                              @Header("sdkVersion") String sdkVersion,
                                              @Body RefreshDongle refreshDongle);

        /**
         * The Cookie header carries sessionId unchanged. sendMessage does not read Set-Cookie from
         * this reply.
         */
        @Headers({"Content-Type: application/json"})
        @POST("sync")
        Call<List<Message>> postDongleMessage(@Header("Cookie") String cookie,
                                              @Header("userId") String userId,
                                              @Header("dongleId") String dongleId,
                                              @Header("osName") String osName,
                                              @Header("osVersion") String osVersion,
                                              @Header("sdkVersion") String sdkVersion,
                                              @Body DongleMessage dongleMessage);

        /**
         * sendMessage stores this reply's Set-Cookie as the new sessionId.
         */
        @Headers({"Content-Type: application/json"})
        @POST("sync")
        Call<List<Message>> postPayment(@Header("Cookie") String cookie,
                                        @Header("userId") String userId,
                                        @Header("dongleId") String dongleId,
                                        @Header("osName") String osName,
                                        @Header("osVersion") String osVersion,
                                        @Header("sdkVersion") String sdkVersion,
                                        @Body CreatePayment payment);

        @Headers({"Content-Type: application/json"})
        @POST("sync")
        Call<List<Message>> postTicket(@Header("Cookie") String cookie,
                                       @Header("userId") String userId,
                                       @Header("dongleId") String dongleId,
                                       @Header("osName") String osName,
                                       @Header("osVersion") String osVersion,
                                       @Header("sdkVersion") String sdkVersion,
                                       @Body SendTicket sendTicket);

        @Headers({"Content-Type: application/json"})
        @POST("sync")
        Call<List<Message>> postSignature(@Header("Cookie") String cookie,
                                          @Header("userId") String userId,
                                          @Header("dongleId") String dongleId,
                                          @Header("osName") String osName,
                                          @Header("osVersion") String osVersion,
                                          @Header("sdkVersion") String sdkVersion,
                                          @Body UploadSignature uploadSignature);

        /**
         * CheckOperatorCode goes to the same "sync" path. Its reply does not change sessionId.
         */
        @Headers({"Content-Type: application/json"})
        @POST("sync")
        Call<List<Message>> postSupervisorCode(@Header("Cookie") String cookie,
                                               @Header("userId") String userId,
                                               @Header("dongleId") String dongleId,
                                               @Header("osName") String osName,
                                               @Header("osVersion") String osVersion,
                                               @Header("sdkVersion") String sdkVersion,
                                               @Body CheckOperatorCode checkOperatorCode);

        /**
         * This is the last call type whose reply refreshes sessionId, along with RefreshDongle and
         * CreatePayment.
         */
        @Headers({"Content-Type: application/json"})
        @POST("sync")
        Call<List<Message>> postListPendingTransactions(@Header("Cookie") String cookie,
                                                        @Header("userId") String userId,
                                                        @Header("dongleId") String dongleId,
                                                        @Header("osName") String osName,
                                                        @Header("osVersion") String osVersion,
                                                        @Header("sdkVersion") String sdkVersion,
                                                        @Body ListPendingTransactions listPendingTransactions);
    }
}
