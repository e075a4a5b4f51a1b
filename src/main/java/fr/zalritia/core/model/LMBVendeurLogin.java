/*
 * Stores the alternative identifiers a vendor can log in with (NFC, card swipe, GL swipe), one row
 * per vendor and login type in vendeurs_logins. getLogin reads an identifier and returns an empty
 * string when there is none or on error. setLogin relies on that result to choose between INSERT
 * and UPDATE. getVendeurID does the reverse lookup and returns -1 when nothing matches.
 * RefType.applyConfig reshapes a scanned code before lookup; only piste_gl changes it, using a
 * JSON config stored under a mapping variable.
 */
package fr.zalritia.core.model;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//Logins spécifiques sur des BDD comme nfc / piste / piste GL / ... Tout ce qui peut permettre d'identifier le vendeur (et donc de demander un mot de passe si besoin)
public class LMBVendeurLogin extends LMBMetaModel {
    public static final String SQL_TABLE = "vendeurs_logins";

    public static final String PRIMARY = "id_vendeur_login";

    public static final String ID_VENDEUR = "id_vendeur";
    public static final String REF_VENDEUR_LOGIN_TYPE = "ref_vendeur_login_type";
    public static final String IDENTIFIANT = "identifiant";
    public static final String PARAMS = "params";
    public static final String ACTIF = "actif"; //1 ou 0

    public enum RefType {
        nfc,
        piste,
        piste_gl,;

        /**
         * piste and nfc return the input unchanged; if the piste_gl transform throws, the error is
         * logged and the original code is returned, because res is reassigned only on success.
         */
        public String applyConfig(String idBarCode){
            String res = idBarCode;
            try {
                switch (this) {
                    case piste:
                        break;
                    case piste_gl:
                        res = applyConfigPisteGL(res);
                        break;
                    case nfc:
                        break;
                }
            } catch (Exception e){
                e.printStackTrace();
                Log_Dev.vendeur.e(LMBVendeurLogin.class, "applyConfig", e);
            }
            return res;
        }

        private static String applyConfigPisteGL(String idBarCode) {
            String res = idBarCode;
            // Without a saved config the code is returned as is.
            JSONObject conf = RefType.piste_gl.getConfig();
            if(conf != null){
                // The config position is 1-based and is converted to a 0-based index; for example,
                // position 3 and length 4 on "ABCDEFGHIJ" give start 2 and end min(10, 6) = 6, so
                // the result is "CDEF".
                int starting_position = Utils.JSONUtils.getInt(conf, "starting_position", 1);
                starting_position-=1; //pour arriver au natural index
                // Defaults of position 1 and full length keep the whole code, and end is capped at
                // the code's length.
                int length = Utils.JSONUtils.getInt(conf, "length", res.length());

                int end = Math.min(res.length(), starting_position + length);
                res = res.substring(starting_position, end);
            }
            return res;
        }

        private JSONObject getConfig(){
            JSONObject res = null;
            try {
                // The variable name is "login_" plus the constant's name, for example
                // login_piste_gl.
                final String varName = "login_" + name();
                final String savedConfig = (String) MappingManager.getInstance().getVariableValue(varName);
                res = GetterUtil.getJson(savedConfig);
            } catch (Exception e){
                Log_Dev.vendeur.e(this.getClass(), "getConfig", e);
            }
            return res;
        }
    }

    public LMBVendeurLogin(){
        super();
    }

    public LMBVendeurLogin(JSONObject jsonObject) {
        super();
        // Missing JSON fields fall back to vendor -1, empty type, identifier and params, and
        // inactive (0).
        setData(ID_VENDEUR, GetterUtil.getLong(jsonObject, ID_VENDEUR, -1L));
        setData(REF_VENDEUR_LOGIN_TYPE, GetterUtil.getString(jsonObject, REF_VENDEUR_LOGIN_TYPE, ""));
        setData(IDENTIFIANT, GetterUtil.getString(jsonObject, IDENTIFIANT, ""));
        setData(PARAMS, GetterUtil.getString(jsonObject, PARAMS, ""));
        setData(ACTIF, GetterUtil.getInt(jsonObject, ACTIF, 0));
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_VENDEUR,
                REF_VENDEUR_LOGIN_TYPE,
                IDENTIFIANT,
                PARAMS,
                ACTIF,
        };
    }

    public static String getLoginNFC(LMBVendeur vendeur){
        String idNFC = GetterUtil.getString(vendeur.getData("login_rapide"));
        // The database is queried only when the vendor holds no login_rapide value; the result,
        // possibly empty, is then stored there for later calls.
        if(idNFC == null){
            idNFC = getLogin(vendeur.getKeyValue(), RefType.nfc);
            vendeur.setData("login_rapide", idNFC);
        }
        return idNFC;
    }

    public static String getLogin(long idVendeur, RefType typeAuth){
        String res = "";
        try {
            res = QueryExecutor.rawSelectValue("SELECT " + IDENTIFIANT + " FROM " + SQL_TABLE + " WHERE " + ID_VENDEUR + " = " + idVendeur + " AND " + REF_VENDEUR_LOGIN_TYPE + " = '" + typeAuth.name() + "'");
            // A blank result is normalised to an empty string, matching the value kept on error.
            if(StringUtils.isBlank(res))
                res = ""; //Empty string à retourner au lieu de null cause on en retourne un en cas d'erreur
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static void setLogin(long idVendeur, RefType typeAuth, String identifiant){
        try {
            final String currentLogin = getLogin(idVendeur, typeAuth);
            final String insertQuery = "INSERT INTO " + SQL_TABLE + " (" + ID_VENDEUR + ", " + REF_VENDEUR_LOGIN_TYPE + ", " + IDENTIFIANT + ", " + ACTIF + ") VALUES (" +  idVendeur + ", '" + typeAuth.name() + "', " + DatabaseUtils.sqlEscapeString(identifiant) + ", 1)";
            final String updateQuery = "UPDATE " + SQL_TABLE + " SET " + IDENTIFIANT + " = " + DatabaseUtils.sqlEscapeString(identifiant) + " WHERE " + ID_VENDEUR + " = " + idVendeur + " AND " + REF_VENDEUR_LOGIN_TYPE + " = '" + typeAuth.name() + "'";
            // A blank current login, whether the row is missing or the read failed, leads to an
            // INSERT that marks the row active. An UPDATE changes only the identifier and leaves
            // actif and params untouched.
            final String query = StringUtils.isBlank(currentLogin) ? insertQuery : updateQuery;
            QueryExecutor.rawQuery(query);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static long getVendeurID(RefType typeAuth, String login){
        long res = -1;
        try{
            // Returns -1 both when no row matches and when the query throws; the login is escaped
            // with sqlEscapeString.
            res = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT " + ID_VENDEUR + " FROM " + SQL_TABLE + " WHERE " + REF_VENDEUR_LOGIN_TYPE + " = '" + typeAuth.name() + "' AND " + IDENTIFIANT + " = " + DatabaseUtils.sqlEscapeString(login)), -1L);
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static boolean hasVendeurWith(RefType typeAuth){
        boolean res = false;
        try {
            // Counts only rows of the given type whose identifier is non-null and non-empty; the
            // actif column is not checked.
            res = QueryExecutor.getCountOf(SQL_TABLE, REF_VENDEUR_LOGIN_TYPE + " = '" + typeAuth.name() + "' AND " + IDENTIFIANT + " IS NOT NULL AND " + IDENTIFIANT + " != ''") > 0;
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static JSONArray getLogins(long idVendeur){
        JSONArray res = new JSONArray();
        // Exceptions from this query are not caught here and reach the caller; each row becomes
        // one JSON object.
        List<HashMap<String, Object>> logins = QueryExecutor.rawSelect("SELECT * FROM " + SQL_TABLE + " WHERE " + ID_VENDEUR + " = " + idVendeur);
        for(HashMap<String, Object> l : logins){
            res.put(JsonUtils.mapToJSON(l));
        }
        return res;
    }

}
