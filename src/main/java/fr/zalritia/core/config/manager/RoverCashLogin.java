/*
 * Authenticates sellers against passwords stored in the local database, by id, by seller object,
 * by admin login or by a badge reference, and reports the outcome as a LoginResult. The
 * profile-based paths hash the clear password with MD5 before comparing it with the stored value;
 * the login-name and id paths compare the password exactly as passed. A successful profile-based
 * login goes through logVendeur, which records the seller session and the connection count in
 * MappingManager variables. saveNFC and deleteNFC attach or clear a seller's NFC badge and report
 * through NFCResult.
 */
package fr.zalritia.core.config.manager;

import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.LMBVendeurLogin;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.security.LMBDigest;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RoverCashLogin {

	/**
	 * These numeric codes are the values carried by LoginResult.value.
	 */
	public static final int INVALID_PARAM_VALUE = 3;
	public static final int VENDOR_NOT_FOUND_VALUE = 1;
	public static final int INVALID_PASSWORD_VALUE = 2;
	public static final int OK_VALUE = 0;

	/**
	 * @param profile {@link RoverCashProfile} profil cible du vendeur
	 * @param id_vendeur id du vendeur sur ce profil
	 * @param password mot de passe NON MD5
	 * @return LoginResult {@link RoverCashLogin.LoginResult} retour du login
	 */
	public static LoginResult login(RoverCashProfile profile, long id_vendeur, String password) {
		// An id of -1 counts as no seller, and a blank password is rejected before any database
		// lookup.
		if (profile != null && id_vendeur != -1 && !StringUtils.isBlank(password)) {
			LMBVendeur vendeur = UIFront.getById(LMBVendeur.class, id_vendeur);
			if (vendeur != null) {
				return login(profile, vendeur, password);
			} else {
				Log_Dev.vendeur.d(RoverCashLogin.class, "login", "Vendeur not found in database for profile " + profile.getDisplayableLabel() + " and id_vendeur " + id_vendeur);
				return LoginResult.VENDOR_NOT_FOUND;
			}
		}
		Log_Dev.vendeur.d(RoverCashLogin.class, "login", "One of the following parameter is null or -1 or blank : "
				+ "Profile (" + profile + ") id_vendeur(" + id_vendeur +") Password is blank ?(" + StringUtils.isBlank(password));
		return LoginResult.INVALID_PARAM;
	}

	/**
	 * @param profile profil du vendeur
	 * @param vendeur vendeur
	 * @param password mot de passe NON MD5
	 * @return résultat du login
	 */
	public static LoginResult login(RoverCashProfile profile, LMBVendeur vendeur, String password) {
		// The clear password is MD5-hashed here, and loginMD5 then compares the hash with the
		// stored password.
		return loginMD5(profile, vendeur, LMBDigest.MD5(password));
	}

	/**
	 * @param profile profil du vendeur
	 * @param vendeur vendeur
	 * @param passwordMD5 mot de passe MD5
	 * @return résultat du login
	 */
	public static LoginResult loginMD5(RoverCashProfile profile, LMBVendeur vendeur, String passwordMD5) {
		String dbPassword = String.valueOf(vendeur.getDataAsString("password"));
		// Plain string equality decides the result. The session is opened only on a match, and a
		// mismatch leaves the session variables untouched.
		if (StringUtils.equals(passwordMD5, dbPassword)) {
			logVendeur(profile, vendeur);
			return LoginResult.OK;
		} else {
			return LoginResult.INVALID_PASSWORD;
		}
	}

	/**
	 * Connection via Admin côté BO
	 */
	public static LoginResult login(String login, String password) {
		if (!StringUtils.isBlank(login) && !StringUtils.isBlank(password)) {
			// Échappement des apostrophes pour la requête SQL
			String dbPassword = QueryExecutor.rawSelectValue("SELECT password FROM vendeurs WHERE login = '" + login.replace("'", "''") + "'");
			// Neither this overload nor the id overload below opens a seller session; they only
			// return the result.
			if(StringUtils.equals(password, dbPassword)){
				return LoginResult.OK;
			}
			else{
				return LoginResult.INVALID_PASSWORD;
			}
		}
		Log_Dev.vendeur.d(RoverCashLogin.class, "login", "One of the following parameter is null or -1 or blank : "
				+ "login_vendeur(" + login +") Password is blank ?(" + StringUtils.isBlank(password));
		return LoginResult.INVALID_PARAM;
	}

    public static LoginResult login(long idVendeur, String password) {
        // Ids of 0 or below are rejected as invalid parameters, unlike the profile overload, which
        // rejects only -1.
        if (idVendeur > 0 && !StringUtils.isBlank(password)) {
            String dbPassword = QueryExecutor.rawSelectValue("SELECT password FROM vendeurs WHERE id_vendeur = " + idVendeur);
            if(StringUtils.equals(password, dbPassword)){
                return LoginResult.OK;
            }
            else{
                return LoginResult.INVALID_PASSWORD;
            }
        }
        Log_Dev.vendeur.d(RoverCashLogin.class, "login", "One of the following parameter is null or -1 or blank : "
                + "login_vendeur(" + idVendeur +") Password is blank ?(" + StringUtils.isBlank(password));
        return LoginResult.INVALID_PARAM;
    }

    /**
     * Connection sans mot de passe
     */
    public static LoginResult login(RoverCashProfile profile, LMBVendeurLogin.RefType reftype, String reference) {
        long idVendeur = LMBVendeurLogin.getVendeurID(reftype, reference);
        // Only a positive id counts as a match; any other value yields VENDOR_NOT_FOUND with no
        // session.
        if(idVendeur > 0){
			LoginResult.OK.idVendeur = GetterUtil.getLong(Long.valueOf(idVendeur));
			LMBVendeur vendeur = UIFront.getById(LMBVendeur.class, idVendeur);
			logVendeur(profile, vendeur);
			return LoginResult.OK;
        }
		return LoginResult.VENDOR_NOT_FOUND;
    }

    public static NFCResult saveNFC(RoverCashProfile profile, long idVendeur, String nfcCode) {
		return saveNFC(profile, idVendeur, nfcCode, false, false);
	}

    /**
     * Checks run in order: the active profile must be LMB; then, unless force is set, the badge
     * must not belong to any seller; then, unless forceSave is set, the seller must not already
     * have a badge. Only after all of these is the code stored and sent.
     */
    public static NFCResult saveNFC(RoverCashProfile profile, long idVendeur, String nfcCode, boolean forceSave, boolean force) {
    	if(!ProfileHolder.isActiveProfileLMB()){
    		// Sauvegarde du NFC local impossible.
    		return NFCResult.ERROR_SAVE;
		}

		if(!force) {
			long existingId = LMBVendeurLogin.getVendeurID(LMBVendeurLogin.RefType.nfc, nfcCode);
			if (existingId > 0) {
				NFCResult OK_ERROR = NFCResult.ID_ALREADY_EXISTS;
				OK_ERROR.idVendeur = existingId;
				return OK_ERROR;
			}
		}

        if (!forceSave && StringUtils.isNotBlank(LMBVendeurLogin.getLogin(idVendeur, LMBVendeurLogin.RefType.nfc))) {
            // Vendeur already with Badge
            return NFCResult.VENDEUR_ALREADY_WITH_BADGE;
        }
        LMBVendeur vendeur = UIFront.getById(LMBVendeur.class, idVendeur);
        vendeur.setLoginNFC(nfcCode);
        vendeur.saveAndSend();
		Log_Dev.vendeur.d(RoverCashLogin.class, "saveNFC", (StringUtils.isNotBlank(nfcCode)) ? "Enrolement" : "Desenrolement [" + vendeur.getLogin() + ", " + nfcCode + "]");
		return NFCResult.OK;
    }

	public static void deleteNFC(RoverCashProfile profile, long vendeurId) {
		// Setting both flags bypasses the ownership and existing-badge checks, so the empty code
		// overwrites the current badge. The result is discarded, so with a non-LMB active profile
		// nothing is saved and nothing is reported.
		saveNFC(profile, vendeurId, "", true, true);
	}

	public static void logVendeur(RoverCashProfile profile, LMBVendeur vendeur){
		// Non-LMB profiles skip the session recording but still reach manageDateConnection at the
		// end.
		if (profile.isLMBProfile()) {
			Log_Dev.vendeur.i(RoverCashLogin.class, "logVendeur", "Log de " + vendeur.getPseudo());
			// The session value has the form: profile unique id;seller key;current time in
			// milliseconds;1.
			String value = profile.toUniqueId() + ";"
					+ vendeur.getKeyValue() + ";"
					+ System.currentTimeMillis() + ";"
					+ "1";

			MappingManager mappingManager = MappingManager.getInstance();
			mappingManager.setVariableValue(RoverCashVariableInstance.SESSION_VENDEUR, value);
			int nbConnexion = mappingManager.getVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION);
			// Runs on every LMB login, before the first-use check.
			initCaisseListHolder();
			// A count of 0 marks the first login on this profile. The first cash-drawer control
			// record, if any, is assigned to this seller; if there is none, the displayed cash
			// state is refreshed instead.
			if(nbConnexion == 0){
	            //nouvelle utilisation RC
	            List<TiroirCaisseControle> listCtrl = UIFront.getListOf(new LMBSimpleSelect(TiroirCaisseControle.class));
				if(!listCtrl.isEmpty()) {
					listCtrl.get(0).setData("id_user", vendeur.getKeyValue());
					listCtrl.get(0).saveAndSend();
				} else {
					LMBDisplayerManager.refreshStateCaisse();
				}
			}
			// The counter grows by one on each LMB login, so the first-use branch runs only while
			// the stored count is still 0.
			nbConnexion += 1;
			mappingManager.setVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION, nbConnexion);

		}
		RoverCashLicense.manageDateConnection();
	}

    public static void initCaisseListHolder(){
        TerminalCaisseHolder.getInstance();
    }

    public static void invalidSessionVendeur(){
        // Setting SESSION_VENDEUR to an empty string drops the session string that logVendeur
        // wrote.
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.SESSION_VENDEUR, "");
    }

    /**
     * Each constant carries its numeric code; for example, INVALID_PASSWORD has value 2 and OK has
     * value 0.
     */
    public enum LoginResult {
        INVALID_PARAM(INVALID_PARAM_VALUE), VENDOR_NOT_FOUND(VENDOR_NOT_FOUND_VALUE), INVALID_PASSWORD(INVALID_PASSWORD_VALUE), OK(OK_VALUE);

        public int value;
        public long idVendeur;

        LoginResult(int value){
            this.value = value;
        }
    }

    public enum NFCResult {
        OK, ERROR_SAVE, ID_ALREADY_EXISTS, VENDEUR_ALREADY_WITH_BADGE;
        public long idVendeur;
    }
}
