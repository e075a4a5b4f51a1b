package fr.zalritia.core.auth;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outils communs aux échanges avec le serveur de licence.
 */
public class AccountMethods {

    public static final String KEY_NF = "key_nf";
    public static final String ID_TERMINAL = "id_terminal";

    private AccountMethods() {
    }

    /**
     * Corps de l'envoi de la clé publique NF : la clé et le terminal qui l'a produite.
     */
    public static JSONObject generateJSONPostKeyNF(String keyNF) {
        JSONObject json = new JSONObjectParcelable();
        try {
            json.put(KEY_NF, keyNF);
            json.put(ID_TERMINAL, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL));
        } catch (JSONException e) {
            Log_Dev.api.e(AccountMethods.class, "generateJSONPostKeyNF", e);
        }
        return json;
    }

    /**
     * Lit tout le flux en texte UTF-8 puis le ferme ; une erreur de lecture rend ce qui a été lu.
     */
    public static String getTextFromInputStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } catch (IOException e) {
            Log_Dev.api.e(AccountMethods.class, "getTextFromInputStream", e);
        }
        return sb.toString();
    }
}
