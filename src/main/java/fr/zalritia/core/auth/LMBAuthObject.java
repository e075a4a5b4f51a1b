package fr.zalritia.core.auth;

import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * Réponse du back office à la vérification d'un vendeur dont le mot de passe a expiré : accès
 * accordé ou non, et s'il l'est, le mot de passe courant (MD5) et sa nouvelle date d'expiration.
 */
public class LMBAuthObject {

    public static final String AUTH = "auth";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_DATE_EXPIRATION = "password_date_expiration";

    private final boolean authAccepted;
    private final String password;
    private final Date dateExpiration;

    public LMBAuthObject(boolean authAccepted, String password, Date dateExpiration) {
        this.authAccepted = authAccepted;
        this.password = password;
        this.dateExpiration = dateExpiration;
    }

    /**
     * Accordé seulement si la réponse le dit et donne un mot de passe.
     */
    public static LMBAuthObject fromJson(JSONObject json) {
        String password = GetterUtil.getString(json, PASSWORD, "");
        boolean accepted = GetterUtil.getBoolean(json, AUTH) && password != null && !password.isEmpty();
        Date expiration = json.has(PASSWORD_DATE_EXPIRATION) ? GetterUtil.getDate(json, PASSWORD_DATE_EXPIRATION) : null;
        return new LMBAuthObject(accepted, password, expiration);
    }

    public static LMBAuthObject refused() {
        return new LMBAuthObject(false, null, null);
    }

    public boolean isAuthAccepted() {
        return authAccepted;
    }

    public String getPassword() {
        return password;
    }

    public Date getDateExpiration() {
        return dateExpiration;
    }
}
