/*
 * Signs each request with HMAC-SHA256 and puts the signature and its inputs in the query string.
 * buildRequest appends the MD5 of the body, the timestamp, the user, the signature and the other
 * parameters to finalUrl. The signature is computed over the string from
 * generateRequestForSignAPI, using the same body and timestamp, with the MD5 password as key.
 * Subclasses decide the trailing slash through needSlash and may override that string.
 */
package fr.zalritia.core.internet.httpRequest;

import android.util.Base64;

import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.logger.Log_Dev;

import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

/**
 * Classe gérant les requêtes vers l'API serveur du logiciel, signées via le hmac
 */

public abstract class LMSigninHttpRequest extends HttpRequestNew {

    protected String user;
    protected String md5mdp;

    public LMSigninHttpRequest(String URL, String api, String actionNam, String user, String md5MDP, httpResponseListenerNew listener) {
        super(URL, api, actionNam, listener);
        this.user = user;
        this.md5mdp = md5MDP;
        // A blank password is replaced by the MD5 of an empty string, so the HMAC key is never
        // blank.
        if (StringUtils.isBlank(md5mdp)) {
            md5mdp = EncodeUtils.inMD5("");
        }
    }

    @Override
    protected void buildRequest() {
        if(needSlash()) this.finalUrl = this.finalUrl + "/";

        this.finalUrl = this.finalUrl + "?body=" + method.md5Body(body);
        this.finalUrl = this.finalUrl + "&timestamp=" + timestamp;
        // The user is URL-encoded in the URL but enters the signed string unencoded.
        this.finalUrl = this.finalUrl + "&user=" + URLEncoder.encode(this.user);
        // The signature is built from the same timestamp and body placed in the URL, so the server
        // can rebuild the signed string from the query.
        this.finalUrl = this.finalUrl + "&signature=" + getSignatureForAPI();
        this.finalUrl = this.finalUrl + fillParams();

    }

    protected String getSignatureForAPI() {
        String base64SignedData = "";
        String url_prepared = generateRequestForSignAPI(body, timestamp, user);
        String urlenc_secret = md5mdp;
        String signedData = getHashHmac256Encoding(url_prepared, urlenc_secret);
        // The HMAC output is hex text, and that text is then Base64-encoded, so the server must
        // decode both layers.
        base64SignedData = Base64.encodeToString(signedData.getBytes(), Base64.NO_WRAP);
        return base64SignedData;
    }

    protected abstract boolean needSlash();

    protected String generateRequestForSignAPI(String body_params, long timestamp, String user) {
        if (api.endsWith("/")) {
            Log_Dev.request.d(getClass(), "generateRequestForSignAPI", "Invalide signature ? Api finit par / est peut être le pb");
        }
        String prepURI = method.toString() + ":" + getRefSign();
        // Any trailing slash is dropped and "/?" added, so a reference "X:caisse" and "X:caisse/"
        // both give "X:caisse/?body=...".
        if (prepURI.endsWith("/"))
            prepURI = prepURI.substring(0, prepURI.length() - 1);
        return prepURI + "/?body=" + method.md5Body(body_params) + "&timestamp=" + timestamp + "&user=" + user;
    }

    private static final String SHA256 = "HmacSHA256";

    /**
     * Returns the lowercase hex digest of data, read as UTF-8, keyed by secret. Any exception
     * gives an empty string instead.
     */
    private String getHashHmac256Encoding(final String data, final String secret) {
        try {
            SecretKeySpec sec_key;
            sec_key = new SecretKeySpec(secret.getBytes(), SHA256);
            Mac mac = Mac.getInstance(SHA256);
            mac.init(sec_key);
            byte[] result = mac.doFinal(data.getBytes("UTF-8"));

            return new String(Hex.encodeHex(result));

        } catch (Exception e) {
            return "";
        }
    }
}
