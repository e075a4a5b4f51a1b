/*
 * Sends requests to the license server named in a string resource and signs in through
 * LMSigninHttpRequest. The shorter constructors fill in the PHP API prefix and the default user
 * with the default MD5 token, and all of them chain into the five-argument one. setClientRCAuth
 * can swap in the client's email and MD5 password from the mapping configuration.
 */
package fr.zalritia.core.internet.httpRequest;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.auth.EncodeUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.api.utils.ApiUtil;

public class RCHttpRequestNew extends LMSigninHttpRequest {

    public static final String SERVEUR_LICENCE = CommonsCore.getResourceString(R.string.serveur_licence);
    public static final String DEFAULT_USER = "app_rovercash";
    /**
     * An MD5 digest of a fixed string, computed once at class load.
     */
    public static final String DEFAULT_MD5_TOKEN = EncodeUtils.inMD5("DEFAULT_PASSWORD_PLACEHOLDER");

    public RCHttpRequestNew(String phpapi, httpResponseListenerNew listener) {
        this(ApiUtil.PrefixApi.API_PHP.toString(), phpapi, DEFAULT_USER, DEFAULT_MD5_TOKEN, listener);
    }

    public RCHttpRequestNew(String prefixApi, String api, httpResponseListenerNew listener) {
        this(prefixApi, api, DEFAULT_USER, DEFAULT_MD5_TOKEN, listener);
    }

    public RCHttpRequestNew(String phpapi, String userName, String md5Pass, httpResponseListenerNew listener) {
        this(ApiUtil.PrefixApi.API_PHP.toString(), phpapi, userName, md5Pass, listener);
    }

    public RCHttpRequestNew(String prefixApi, String phpapi, String userName, String md5Pass, httpResponseListenerNew listener) {
        super(SERVEUR_LICENCE, prefixApi, phpapi, userName, md5Pass, listener);
    }

    /**
     * Overwrites the inherited credentials with the client's stored values and returns this, so it
     * can be chained after a constructor.
     */
    public RCHttpRequestNew setClientRCAuth() {
        this.user = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT);
        this.md5mdp = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT);
        return this;
    }

    /**
     * Answers true for every instance.
     */
    @Override
    protected boolean needSlash() {
        return true;
    }
}
