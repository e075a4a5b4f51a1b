/*
 * Handles a licence message by reading the "uuid" and "licence_key" fields. When both hold text,
 * it saves them into two RoverCash variables and starts an LMBMatchClientTask with them. Every
 * callback of that task's listener is empty, so no outcome of the task is handled here. The method
 * returns null whether or not anything was stored or started.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.account.LMBMatchClientTask;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CentreLicenceFactory implements LMBFactory{

    private static final String UUID = "uuid";
    private static final String LICENCE_KEY = "licence_key";

    @Override
    public LMBMessageResult update(JSONObject variablesJson) {
        String email = GetterUtil.getString(variablesJson, CentreLicenceFactory.UUID);
        String mdp_md5 = GetterUtil.getString(variablesJson, CentreLicenceFactory.LICENCE_KEY);

        // isNoneBlank is false if either value is null, empty or whitespace, so
        // {"uuid":"a","licence_key":" "} stores nothing, starts no task and still returns null.
        if(StringUtils.isNoneBlank(email, mdp_md5)) {
            RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.set(email);
            RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT.set(mdp_md5);
            // The task is started only after both variables are set, and its result is not read
            // here.
            new LMBMatchClientTask(email, mdp_md5, true, new LMBMatchClientTask.OnConnectResultListener() {
                @Override
                public void onConnectionFailed() {

                }

                @Override
                public void onFailNoConnection() {

                }

                @Override
                public void onNoLMBProvided() {

                }

                @Override
                public void onLMBProvided(String token, String urlLMB) {

                }

                @Override
                public void onConnectionGranted() {
                }
            }).execute();
        }

        return null;
    }
}
