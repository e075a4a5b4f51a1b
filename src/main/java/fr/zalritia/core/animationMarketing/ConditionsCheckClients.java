/*
 * Decides, for the client of a sales document, whether each marketing-animation condition of a
 * given type passes, and keeps the per-condition client data those checks read. Each nested check
 * extends AMConditionsCheck. Most override writeCondition, which builds one SELECT returning 'ok'
 * or 'ko' plus id_am_condition for every condition of that type reference in the listed
 * animations, then passes it to CheckActiveAMProcess.endConditionCheck to get the ConditionResult.
 * getContentValues turns a condition's JSON parameters into rows for the check's own table. Where
 * present, needCheck gates the check. onValidate records the client once an animation applies, and
 * manageConditionEvent writes incoming event data into the same table.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.animationMarketing.LMBAMEvent;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own and only groups the static nested checks, so each nested class can be
 * created on its own.
 */
public class ConditionsCheckClients {

    /**
     * Passes when the client's GL loyalty status matches the flag given at construction. The test
     * is worked out in Java and written into the SQL as a constant 0 or 1, so every listed
     * condition of this type gets the same result.
     */
    public static class ConditionClientFideliseGL extends AMConditionsCheck{
        /**
         * True means the condition asks for an active loyalty account. False means it asks for a
         * client without one.
         */
        boolean isConditionClientFidelise;

        public ConditionClientFideliseGL(boolean isConditionClientFidelise) {
            super();
            this.isConditionClientFidelise = isConditionClientFidelise;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            Client client = document.getClient();
            // Client GL with an active loyalty account
            boolean isClientFidelise = client instanceof GLClient && ((GLClient) client).getFideliteCompte() != null && ((GLClient) client).getFideliteCompte().isActif();
            String request = "SELECT CASE WHEN ";
            // The XOR is true only when status and requirement differ. With a loyal client and a
            // flag of true, true^true is false, which writes " 1 " and gives 'ok'. With a client
            // that is not loyal and a flag of true, the result is " 0 " and 'ko'.
            request+= (isClientFidelise^isConditionClientFidelise ? " 0 " : " 1 ");
            // This produces one row per matching condition: the verdict text and the condition id.
            // endConditionCheck works from this pair of columns.
            request+=" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            // Keeps only conditions whose type reference equals conditionTypeShortDesc. The
            // reference is escaped as an SQL string literal.
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            // The list's toString is turned into an IN list. For example, [3, 7] becomes (3, 7).
            // The ids are longs, so no quoting is needed.
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }
    }

    /**
     * Checks whether the client's id is in the list stored for a condition in
     * am_conditions_types_clients. The in flag chooses between "must be listed" and "must not be
     * listed".
     */
    public static class ConditionClient extends AMConditionsCheck{
        static final String SQL_TABLE = "am_conditions_types_clients";
        static final String ID_CLIENT = "id_client";
        public static final String ID_CONTACT = "id_contact";
        /**
         * True asks for membership and false asks for exclusion. The constructor sets it.
         */
        private boolean in = true;

        ConditionClient(boolean in ){
            super();
            this.in = in;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            String request = "SELECT CASE WHEN ";
            // The subquery is correlated with each outer condition row through
            // amc.id_am_condition, so each condition is judged against its own list. The numeric
            // client id is concatenated directly.
            request+= "( SELECT count(*) FROM "+SQL_TABLE+" amctc WHERE amctc."+ID_CLIENT +" = "+document.getIdClient();
            request+= " AND amctc.id_am_condition = amc.id_am_condition";
            // For in, the check passes when at least one matching row exists. For not in, it
            // passes only when none exists. For example, a client listed once makes the count 1,
            // which gives 'ok' for in and 'ko' for not in.
            request+=in?") > 0 ":") = 0 ";
            request+=" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public boolean needCheck(LMDocument document) {
            // An exclusion check runs even for an anonymous document. An id of 0 or less is never
            // inserted by onValidate, so the count is 0 and the result is 'ok'. An inclusion check
            // is skipped without a positive client id.
            return !in || document.getIdClient() > 0;
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();
            try {
                JSONArray jsonFieldValue = params.getJSONArray(ID_CONTACT);
                for (int i = 0; i < jsonFieldValue.length(); i++) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("id_am_condition",  idAmCondition);
                    cValues.put(ID_CLIENT,  GetterUtil.getLong(jsonFieldValue.get(i)));

                    contentValues.add(cValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return contentValues;
        }

        @Override
        public void onValidate(LMDocument document, String refAmType, long idAmCondition) {
            if(document.getIdClient() > 0) {
                long count = QueryExecutor.getCountOf(SQL_TABLE, ID_CLIENT + " = " + document.getIdClient() + " AND id_am_condition = " + idAmCondition);
                if (count == 0) {
                    QueryExecutor.rawQuery("INSERT INTO " + SQL_TABLE + " ('id_am_condition','" + ID_CLIENT + "') VALUES (" + idAmCondition + ", " + document.getIdClient() + ")");
                    JSONObject value = new JSONObject();
                    try {
                        value.put(ID_CLIENT, document.getIdClient());
                        LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.LISTE, refAmType, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject event) {
            Long idClient = GetterUtil.getLong(event, ID_CLIENT);
            if(idClient > 0) {
                long count = QueryExecutor.getCountOf(SQL_TABLE, ID_CLIENT + " = " + idClient + " AND id_am_condition = " + idAmCondition);
                if (count == 0) {
                    QueryExecutor.rawQuery("INSERT INTO " + SQL_TABLE + " ('id_am_condition','" + ID_CLIENT + "') VALUES (" + idAmCondition + ", " + idClient + ")");
                }
            }
        }
    }

    /**
     * Checks membership by the client's internal reference string instead of the numeric id. It
     * has no inverted form.
     */
    public static class ConditionClientRefInterne extends AMConditionsCheck{
        static final String SQL_TABLE = "am_conditions_types_clients_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            String request = "SELECT CASE WHEN ";
            // Counts stored rows whose condition carries this type reference. The escaped
            // ref_interne in the WHERE clause narrows the count to the document's contact.
            request+= "( SELECT count(*) FROM "+SQL_TABLE+" amctc JOIN am_conditions ON amctc.id_am_condition = amc.id_am_condition JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+= " WHERE amctc."+REF_INTERNE_CLIENT +" = "+DatabaseUtils.sqlEscapeString(document.getContactRefInterne());
            request+= ") > 0 ";
            request+=" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public boolean needCheck(LMDocument document) {
            // A blank reference skips the check, so the string comparison in writeCondition is
            // never made against an empty or missing reference.
            return StringUtils.isNotBlank(document.getContactRefInterne());
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();
            try {
                JSONArray jsonFieldValue = params.getJSONArray("id_contact");
                for (int i = 0; i < jsonFieldValue.length(); i++) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("id_am_condition",  idAmCondition);
                    cValues.put(REF_INTERNE_CLIENT,  jsonFieldValue.getString(i));

                    contentValues.add(cValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return contentValues;
        }
    }

    /**
     * Passes when the client's category id is among the categories stored for the condition.
     */
    public static class ConditionClientCategorie extends AMConditionsCheck {
        static final String SQL_TABLE = "am_conditions_types_client_categories";
        static final String ID_CLIENT_CATEGORIE = "id_client_categorie";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            String request = "SELECT CASE WHEN ";
            // The client's category id is concatenated as a number, and the join with clients
            // matches that category. For example, with category 4 stored for the condition and at
            // least one clients row in category 4, the count is at least 1 and the result is 'ok'.
            request+= " (SELECT count(*) FROM am_conditions_types_client_categories amtcc JOIN clients c ON amtcc.id_client_categorie = c.id_client_categorie AND c.id_client_categorie = "+document.getClient().getId_client_categorie();
            request+= " WHERE amtcc.id_am_condition = amc.id_am_condition";
            request+= ") > 0";
            request+=" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public boolean needCheck(LMDocument document) {
            // writeCondition dereferences document.getClient() directly, so this guard runs before
            // it and skips documents without a client.
            return document.getClient() != null;
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();
            try {
                JSONArray jsonFieldValue = params.getJSONArray("id_client_categ");
                for (int i = 0; i < jsonFieldValue.length(); i++) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("id_am_condition",  idAmCondition);
                    cValues.put(ID_CLIENT_CATEGORIE,  jsonFieldValue.getLong(i));

                    contentValues.add(cValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return contentValues;
        }
    }

    /**
     * Supplies the sale-header entries used by attribute-based checks. The subclass chooses which
     * attribute through getAttribut.
     */
    public abstract static class AMConditionsCheckWithAttributVente extends AMConditionsCheck.AMConditionsCheckWithAttribut<AMVenteEntete>{
        @Override
        public List<AMVenteEntete> getListFromVente(LMDocument document){
            // Delegates to AMVenteEntete with this check's attribute, so only entries of that
            // attribute are returned.
            return AMVenteEntete.getListFromVente(document,getAttribut());
        }

    }

    /**
     * Passes when the sale carries a client characteristic whose id and value match a pair stored
     * for the condition in am_conditions_types_client_caracs.
     */
    public static class ConditionClientCarac extends AMConditionsCheckWithAttributVente{
        static final String SQL_TABLE = "am_conditions_types_client_caracs";
        static final String ID_CARAC = "id_carac";
        static final String VALUE = "value";

        @Override
        protected AMDoc.Attribut getAttribut() {
            return AMDoc.Attribut.CLIENT_CARAC;
        }

        @Override
        protected String getRequestIn(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            String request = "(select count(*) from am_conditions_types_client_caracs amtcc" +
                    " JOIN am_vente_entete ave ON amtcc.id_carac = ave.id AND amtcc.value = valeur AND ave.attribut = '" + getAttribut() + "'" +
                    " JOIN " + document.getSQLTable() + " cc ON ave.id_vente = cc." + document.getKeyName() +
                    " WHERE amtcc.id_am_condition = amc.id_am_condition" +
                    ") > 0";

            // Wraps the count in the same 'ok'/'ko' CASE and condition joins as the other checks.
            // The request is returned here rather than run.
            request = "SELECT CASE WHEN " + request +
                    " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition FROM am_conditions amc" +
                    " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(conditionTypeShortDesc) +
                    " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe" +
                    " JOIN animations_marketing am ON amcg.id_am = am.id_am" +
                    " WHERE am.id_am IN " + listIdsAm.toString().replace("[", "(").replace("]", ")");

            return request;
        }


        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        protected boolean isNot() {
            return false;
        }

        @Override
        protected boolean useId() {
            return false;
        }

        @Override
        protected String getIdField() {
            return ID_CARAC;
        }

        @Override
        protected String getValueField() {
            return VALUE;
        }

        @Override
        public boolean needCheck(LMDocument document) {
            // Skips documents without a client.
            return document.getClient() != null;
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();

            String id_carac = GetterUtil.getString(params, ID_CARAC);
            JSONArray jsonFieldValue = GetterUtil.getJsonArray(params, VALUE);

            for (int i = 0; i < jsonFieldValue.length(); i++) {
                try {
                    ContentValues cValues = new ContentValues();
                    cValues.put("id_am_condition",  idAmCondition);
                    cValues.put(ID_CARAC,  id_carac);
                    cValues.put(VALUE,  jsonFieldValue.getString(i));

                    contentValues.add(cValues);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return contentValues;
        }
    }

    /**
     * Passes when the document's identified state matches the flag. Like the loyalty check, it
     * writes a constant into the SQL.
     */
    public static class ConditionClientIdentification extends AMConditionsCheck{

        boolean isConditionClientIdentifie = false;

        ConditionClientIdentification(boolean isConditionClientIdentifie){
            super();
            this.isConditionClientIdentifie = isConditionClientIdentifie;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            String request = "SELECT CASE WHEN ";
            // A document counts as identified when it has a client object, a positive client id,
            // or a non-empty internal reference. For example, if the condition asks for identified
            // and the document is anonymous, true^false is true, which writes " 0 " and gives
            // 'ko'.
            request+= "( " + (isConditionClientIdentifie^(document.getClient() != null || document.getIdClient() > 0 || !document.getContactRefInterne().isEmpty())? " 0 ":" 1 ");
            request+= ")";
            request+=" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }
    }

    /**
     * Checks loyalty-programme membership. The programme ids allowed per condition are stored in
     * am_conditions_types_clients_programme_fidelite.
     */
    public static class ConditionProgrammeFidelite extends AMConditionsCheck{
        public static final String SQL_TABLE = "am_conditions_types_clients_programme_fidelite";
        public static final String ID_PROGRAMME = "id_fid_programme";

        /**
         * True asks for a member of one of the stored programmes. False asks for a client without
         * an active account or programme.
         */
        boolean isConditionAdherent = false;

        public ConditionProgrammeFidelite(boolean isConditionAdherent) {
            super();

            this.isConditionAdherent = isConditionAdherent;
        }

        @Override
        String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            Client client = document.getClient();
            boolean isClientFideliteCompte = client instanceof LMBClient;
            // The default " 0 " means 'ko'. It covers a null client and any client type that is
            // neither LMBClient nor GLClient.
            String condition = " 0 ";
            if(isClientFideliteCompte){
                // An LMBClient with an active account and an active main programme passes an
                // adherent condition only if that programme's key is in the condition's stored
                // list, tested in SQL per condition. For a non-adherent condition it stays " 0 ".
                // An LMBClient without an active account or programme gets " 1 " only for a
                // non-adherent condition.
                if(client.hasActiveFidelityAccount() && ((LMBClient) client).getMainFidelityProgram().isActif()){
                    if(isConditionAdherent)
                        condition = ((LMBClient) document.getClient()).getMainFidelityProgram().getKeyValue() + " IN (SELECT "+ID_PROGRAMME+" FROM "+SQL_TABLE+" WHERE id_am_condition = amc.id_am_condition)";
                }else{
                    if(!isConditionAdherent) condition = " 1 ";
                }
            }else if(client instanceof GLClient){
                // For a GLClient, the XOR gives " 1 " when the active-account state equals the
                // requirement. For example, an active account with an adherent condition gives " 1
                // ", while no account with an adherent condition gives " 0 ".
                condition = isConditionAdherent^(client.hasActiveFidelityAccount() && ((GLClient) client).getFideliteCompte().isActif()) ? " 0 " : " 1 ";
            }
            String request = "SELECT CASE WHEN ";
            request+= condition;
            request+=" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();
            JSONArray jsonFieldValue = GetterUtil.getJsonArray(params, ID_PROGRAMME);
            for (int i = 0; i < jsonFieldValue.length(); i++) {
                try {
                    ContentValues cValues = new ContentValues();
                    cValues.put("id_am_condition",  idAmCondition);
                    cValues.put(ID_PROGRAMME,  jsonFieldValue.getString(i));

                    contentValues.add(cValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return contentValues;
        }
    }

    /**
     * Period check keyed by the ref_interne column.
     */
    public static class ConditionClientPeriodeRefInterne extends AbstractConditionClientPeriode {

        static final String SQL_TABLE = "am_conditions_types_clients_periode_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getIdColName() {
            return REF_INTERNE_CLIENT;
        }

        @Override
        String getId(LMDocument document) {
            // Uses the same identifier as ConditionClientPeriode. Only the table and the column
            // name differ.
            return document.getClientIdentifier();
        }
    }

    /**
     * Period check keyed by the id_client column. The identifier is still compared as an escaped
     * string.
     */
    public static class ConditionClientPeriode extends AbstractConditionClientPeriode {

        public static final String SQL_TABLE = "am_conditions_types_clients_periode";
        static final String ID_CLIENT = "id_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getIdColName() {
            return ID_CLIENT;
        }

        @Override
        String getId(LMDocument document) {
            return document.getClientIdentifier();
        }
    }

    /**
     * Shared logic for checks that pass when the client holds a period row covering the current
     * moment. Subclasses supply the table, the key column and the key value.
     */
    public abstract static class AbstractConditionClientPeriode extends AMConditionsCheck {
        static final String DATE_DEBUT = "date_debut";
        static final String DATE_FIN = "date_fin";

        @Override
        public boolean needCheck(LMDocument document) {
            return document.getClient() != null;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            // The current time is formatted with the request formatter, and DATETIME compares it
            // with the stored bounds. Both bounds are strict. For example, a period from today
            // 08:00 to today 23:59:59 passes at 10:00, but not at exactly 08:00.
            String aujourdhui = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());

            // The client must be registered for a period containing the current date
            String request = "SELECT CASE WHEN ";
            request+= "(SELECT count(*) FROM "+ getSqlTable() +" amctcp WHERE DATETIME(amctcp."+DATE_DEBUT+") < DATETIME('"+aujourdhui+"')";
            request+= " AND DATETIME(amctcp."+DATE_FIN+") > DATETIME('"+aujourdhui+"')";
            // getId is escaped as a string literal, so the stored key must match textually.
            request+= " AND amctcp."+getIdColName()+" = "+ DatabaseUtils.sqlEscapeString(getId(document));
            request+= " AND amctcp.id_am_condition = amc.id_am_condition";
            request+= " ) > 0";
            request+=" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();

            JSONArray jsonFieldValue = GetterUtil.getJsonArray(params, "id_contact");
            for (int i = 0; i < jsonFieldValue.length(); i++) {
                try {
                    JSONObject jsonValue = jsonFieldValue.getJSONObject(i);

                    ContentValues cValues = new ContentValues();
                    cValues.put("id_am_condition",  idAmCondition);
                    // The key is read from "id_contact" when that field is present, and otherwise
                    // from the subclass's own column name.
                    cValues.put(getIdColName(),  GetterUtil.getString(jsonValue, jsonValue.has("id_contact")?"id_contact":getIdColName()));
                    cValues.put(DATE_DEBUT,  GetterUtil.getString(jsonValue, DATE_DEBUT));
                    cValues.put(DATE_FIN,  GetterUtil.getString(jsonValue, DATE_FIN));

                    contentValues.add(cValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return contentValues;
        }

        @Override
        public void onValidate(LMDocument document, String refAmType, long idAmCondition) {
            if(document.getClient() != null) {
                long count = QueryExecutor.getCountOf(getSqlTable(), getIdColName() + " = " + DatabaseUtils.sqlEscapeString(getId(document)) + " AND id_am_condition = " + idAmCondition);
                if (count == 0) {
                    String date_debut = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
                    String date_fin = LMBDateFormatters.getFormatterForRequest().format(DateUtils.getDateAtLastSecondOfDay(Calendar.getInstance().getTime()));

                    String request = "INSERT INTO " + getSqlTable() + " ('id_am_condition','" + getIdColName() + "','" + DATE_DEBUT + "','" + DATE_FIN + "') VALUES (";
                    request += idAmCondition + ", " + DatabaseUtils.sqlEscapeString(getId(document));
                    request += ", " + DatabaseUtils.sqlEscapeString(date_debut);
                    request += ", " + DatabaseUtils.sqlEscapeString(date_fin);
                    request += ")";

                    QueryExecutor.rawQuery(request);

                    JSONObject value = new JSONObject();
                    try {
                        value.put(DATE_DEBUT, date_debut);
                        value.put(DATE_FIN, date_fin);
                        value.put(getIdColName(), document.getClientIdentifier());
                        LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.LISTE, refAmType, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject event) {
            String idFieldValue = GetterUtil.getString(event, getIdColName());
            String dateDebut = GetterUtil.getString(event, DATE_DEBUT);
            String dateFin = GetterUtil.getString(event, DATE_FIN);

            // When the event has no value under the subclass's column name, it falls back to the
            // "ref_interne_client" key. If both are blank, nothing is written.
            if(StringUtils.isBlank(idFieldValue)){
                idFieldValue = GetterUtil.getString(event, "ref_interne_client");
            }

            if(StringUtils.isNotBlank(idFieldValue)) {
                long count = QueryExecutor.getCountOf(getSqlTable(), getIdColName() + " = " + DatabaseUtils.sqlEscapeString(idFieldValue) + " AND id_am_condition = " + idAmCondition);
                if (count == 0) {
                    String request = "INSERT INTO " + getSqlTable() + " ('id_am_condition','" + getIdColName() + "','" + DATE_DEBUT + "','" + DATE_FIN + "') VALUES (";
                    request += idAmCondition + ", " + DatabaseUtils.sqlEscapeString(idFieldValue);
                    request += ", " + DatabaseUtils.sqlEscapeString(dateDebut);
                    request += ", " + DatabaseUtils.sqlEscapeString(dateFin);
                    request += ")";

                    QueryExecutor.rawQuery(request);
                }
            }
        }

        /**
         * The subclass gives the key column name and the value read from the document for that
         * column.
         */
        abstract String getIdColName();
        abstract String getId(LMDocument document);
    }

    /**
     * Counter check keyed by the numeric client id. The id is stored and compared as text.
     */
    public static class ConditionClientCompteur extends AbstractConditionClientCompteur{

        static final String SQL_TABLE = "am_conditions_types_clients_compteur";
        static final String ID_CLIENT = "id_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getIdColName() {
            return ID_CLIENT;
        }

        @Override
        String getId(LMDocument document) {
            // The long client id is turned into a string so that it can go through the shared
            // escaped-string comparisons.
            return GetterUtil.getString(Long.valueOf(document.getIdClient()));
        }
    }

    /**
     * Counter check keyed by the contact's internal reference.
     */
    public static class ConditionClientCompteurRefInterne extends AbstractConditionClientCompteur{

        static final String SQL_TABLE = "am_conditions_types_clients_compteur_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getIdColName() {
            return REF_INTERNE_CLIENT;
        }

        @Override
        String getId(LMDocument document) {
            return document.getContactRefInterne();
        }
    }

    /**
     * Limits how many times a client can trigger a condition. One counter row per client and
     * condition is kept, and the maximum sits in am_conditions.params.
     */
    public abstract static class AbstractConditionClientCompteur extends AMConditionsCheck {

        static final String COMPTEUR = "compteur";
        static final String COMPTEUR_MAX_KEY = "compteur_declenchement_client_max";
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            // Passes when the client's counter is below the maximum, when there is no maximum, or when the client has no counter yet
            String request = "SELECT CASE WHEN ( ";

            // castParamsAs reads the condition's maximum as an integer. For example, with a
            // maximum of 3, a counter of 2 gives 3 > 2 and 'ok', while a counter of 3 gives 'ko'.
            request+=castParamsAs("INTEGER") + " > CAST ((SELECT amctcc." + COMPTEUR + " FROM " + getSqlTable() + " amctcc";
            request+=" WHERE amctcc."+ getIdColName() +" = " + DatabaseUtils.sqlEscapeString(getId(document));
            request+=" AND amctcc.id_am_condition = amc.id_am_condition) AS INTEGER) ";
            // A maximum of 0 means no limit, so the check passes whatever the counter is.
            request+=" OR "+castParamsAs("INTEGER") +" = 0 ";
            // A client with no counter row yet passes, because the first validation creates the
            // row.
            request+=" OR (SELECT count(*) FROM " + getSqlTable()+ " amctcc";
            request+=" WHERE amctcc."+ getIdColName() +" = " + DatabaseUtils.sqlEscapeString(getId(document));
            request+=" AND amctcc.id_am_condition = amc.id_am_condition) = 0";

            request+=")";
            request+=" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public boolean needCheck(LMDocument document) {
            return document.getClient() != null;
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();
            JSONArray json = GetterUtil.getJsonArray(params, "id_contact");

            for (int i=0; i<json.length(); i++){

                ContentValues cValues = new ContentValues();
                try {
                    JSONObject jsonValue = json.getJSONObject(i);
                    cValues.put("id_am_condition", idAmCondition);
                    cValues.put(getIdColName(), GetterUtil.getLong(jsonValue, jsonValue.has("id_contact")?"id_contact":getIdColName()));
                    cValues.put(COMPTEUR, GetterUtil.getInt(jsonValue, COMPTEUR));

                    contentValues.add(cValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The value of compteur_declenchement_client_max is concatenated without quotes into
            // params. This is the number that castParamsAs later reads back.
            String request = "UPDATE am_conditions SET params = "+GetterUtil.getString(params, COMPTEUR_MAX_KEY)+" WHERE id_am_condition = " + idAmCondition;
            QueryExecutor.rawQuery(request);

            return contentValues;
        }

        @Override
        public void onValidate(LMDocument document, String refAmType, long idAmCondition) {
            String request = "SELECT " + COMPTEUR + " FROM " + getSqlTable() + " WHERE " + getIdColName() + " = " + DatabaseUtils.sqlEscapeString(getId(document));
            int compteurInt=GetterUtil.getInt(QueryExecutor.rawSelectValue(request + " AND id_am_condition =  "+ idAmCondition));
            // For example, a stored counter of 2 becomes 3 through an UPDATE. When the value read
            // is 0 or less, it becomes 1 and a new row is inserted.
            if(compteurInt>0){
                compteurInt++;
                request = "UPDATE " + getSqlTable() + " SET " + COMPTEUR + " = "+compteurInt;
                request+=" WHERE id_am_condition = "+ idAmCondition;
                request+=" AND " + getIdColName() + " = " + DatabaseUtils.sqlEscapeString(getId(document));
                QueryExecutor.rawQuery(request);
            }else{
                compteurInt++;
                request = "INSERT INTO " + getSqlTable() + "";
                request+= " ('id_am_condition','"+ getIdColName()+"','"+COMPTEUR+"') VALUES";
                request+=" ("+idAmCondition+", " + DatabaseUtils.sqlEscapeString(getId(document)) + ", "+compteurInt+")";
                QueryExecutor.rawQuery(request);
            }

            Log_Dev.am.d(AbstractConditionClientCompteur.class,"onValidate","Incrémentation du compteur pour la condition : "+idAmCondition+", nouvelle valeur : "+compteurInt);

            // Sends a COMPTEUR update carrying the key and the new counter value.
            JSONObject object = new JSONObject();
            try {
                object.put(getIdColName(),  getId(document));
                object.put(COMPTEUR,  compteurInt);
                LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.COMPTEUR, refAmType, object);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject event) {
            String idFieldValue = GetterUtil.getString(event, getIdColName());

            int compteurInt = GetterUtil.getInt(event, COMPTEUR);

            // The row id decides between update and insert. Only an id above 0 counts as found.
            Long id = QueryExecutor.rawSelectLong("SELECT id FROM "+getSqlTable()+" WHERE " + getIdColName() + " = "+ DatabaseUtils.sqlEscapeString(idFieldValue) +" AND id_am_condition = "+idAmCondition);
            if(id > 0) {
                String request = "UPDATE " + getSqlTable() + " SET " + COMPTEUR + " = " + compteurInt;
                request += " WHERE id = " + id;

                QueryExecutor.rawQuery(request);
            }else{
                String request = "INSERT INTO " + getSqlTable() + "";
                request += " ('id_am_condition','" + getIdColName() + "','" + COMPTEUR + "') VALUES";
                request += " (" + idAmCondition + ", " + DatabaseUtils.sqlEscapeString(idFieldValue) + ", " + compteurInt + ")";

                QueryExecutor.rawQuery(request);
            }
        }

        abstract String getIdColName();
        abstract String getId(LMDocument document);
    }

    /**
     * Per-client counter with its own limit, keyed by internal reference, stored in
     * am_conditions_types_clients_compteur_individuel_ref_interne.
     */
    public static class ConditionClientCompteurRefInterneIndividuel extends AMConditionsCheck{

        public static final String SQL_TABLE = "am_conditions_types_clients_compteur_individuel_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";
        static final String COMPTEUR = "compteur";
        static final String LIMITE = "limite";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            String refInterne = document.getContactRefInterne();
            String request = "SELECT CASE WHEN ";

            // A limit of 0 means no limit
            request+="( "+COMPTEUR+" < "+LIMITE+" OR "+LIMITE+" = 0 ) ";
            request+=" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            // The inner join requires a row for the contact's reference, so a condition with no
            // row for this contact returns no result row at all. For example, compteur 2 with
            // limite 3 gives 'ok', and 3 with 3 gives 'ko'.
            request+= " JOIN " + SQL_TABLE + " amcci ON amcci.id_am_condition = amc.id_am_condition AND amcci."+REF_INTERNE_CLIENT +" = "+DatabaseUtils.sqlEscapeString(refInterne);
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public boolean needCheck(LMDocument document) {
            // Skips documents without a client.
            return document.getClient() != null;
        }

        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject params) {
            List<ContentValues> contentValues = new ArrayList<>();
            JSONArray json = GetterUtil.getJsonArray(params, "clients");

            for (int i=0; i<json.length(); i++){

                ContentValues cValues = null;
                try {
                    JSONObject clients = json.getJSONObject(i);
                    cValues = new ContentValues();
                    cValues.put("id_am_condition", idAmCondition);
                    cValues.put(REF_INTERNE_CLIENT, GetterUtil.getString(clients, REF_INTERNE_CLIENT));
                    cValues.put(COMPTEUR, GetterUtil.getInt(clients, COMPTEUR));
                    cValues.put(LIMITE, GetterUtil.getInt(clients, LIMITE));

                    contentValues.add(cValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return contentValues;
        }

        @Override
        public void onValidate(LMDocument document, String refAmType, long idAmCondition) {
            String refInterne = document.getContactRefInterne();
            Log_Dev.am.d(ConditionAmCompteurIndividuel.class, "onValidate", "id am : "+idAmCondition);
            HashMap<String, Object> values = QueryExecutor.rawSelectOne("SELECT "+COMPTEUR+" , "+LIMITE+" FROM "+SQL_TABLE+" WHERE id_am_condition =  "+idAmCondition+" AND "+ REF_INTERNE_CLIENT + " = "+DatabaseUtils.sqlEscapeString(refInterne));
            Integer compteur = GetterUtil.getInt(values, COMPTEUR, 0);
            Integer limite = GetterUtil.getInt(values, LIMITE, 0);

            compteur++;
            ContentValues cv = new ContentValues();
            cv.put("id_am_condition", idAmCondition);
            cv.put(COMPTEUR, compteur);
            cv.put(REF_INTERNE_CLIENT, refInterne);
            cv.put(LIMITE, limite);

            DatabaseMaster.getInstance().insert(SQL_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }

        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject event) {
            String refInterneClient = GetterUtil.getString(event, REF_INTERNE_CLIENT);

            String limite = QueryExecutor.rawSelectValue("SELECT "+LIMITE+" FROM "+SQL_TABLE+" WHERE id_am_condition = "+idAmCondition + " AND " + REF_INTERNE_CLIENT + " = "+ DatabaseUtils.sqlEscapeString(refInterneClient));

            ContentValues cValues = new ContentValues();
            cValues.put("id_am_condition", idAmCondition);
            cValues.put(COMPTEUR, GetterUtil.getInt(event, COMPTEUR));
            cValues.put(REF_INTERNE_CLIENT, refInterneClient);
            cValues.put(LIMITE, StringUtils.isBlank(limite)?"0":limite);

            DatabaseMaster.getInstance().insert(SQL_TABLE, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);

        }
    }

    /**
     * Passes when a chosen contact field of the client is missing. The choice is set at
     * construction.
     */
    public static class ConditionChampsIncomplet extends AMConditionsCheck {
        /**
         * Chooses which contact data is checked: the full address, the first phone number or the
         * mail.
         */
        private Field field;

        ConditionChampsIncomplet(Field field){
            super();
            this.field = field;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String conditionTypeShortDesc, List<Long> listIdsAm) {
            Client client = document.getClient();
            // " 1 " gives 'ok', so the condition holds when the field is incomplete. For example,
            // a blank mail with Field MAIL gives 'ok'.
            String condition = " 0 ";
            switch (field){
                case ADRESSE:
                    // The address counts as incomplete if the street, postcode or city is blank,
                    // or if the country id is negative.
                    if(StringUtils.isBlank(client.getAdresse()) || StringUtils.isBlank(client.getCp()) || StringUtils.isBlank(client.getVille()) || client.getId_pays() < 0){
                        condition = " 1 ";
                    }
                    break;
                case MAIL:
                    if(StringUtils.isBlank(client.getMail())) condition = " 1 ";
                    break;
                case TELEPHONE:
                    if(StringUtils.isBlank(client.getTel1())) condition = " 1 ";
                    break;
            }

            String request = "SELECT CASE WHEN ";
            request+= condition;
            request+=" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition FROM am_conditions amc ";
            request+= "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = "+DatabaseUtils.sqlEscapeString(conditionTypeShortDesc);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe ";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am ";
            request+=" WHERE am.id_am IN "+ listIdsAm.toString().replace("[","(").replace("]",")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public boolean needCheck(LMDocument document) {
            // Needs a client object and an identified client, either by a positive id or by a
            // non-blank internal reference, before writeCondition reads its fields.
            return document.getClient() != null && (document.getIdClient() > 0 || StringUtils.isNotBlank(document.getContactRefInterne()));
        }

        /**
         * The three contact areas that this check can test.
         */
        enum Field{
            ADRESSE,
            TELEPHONE,
            MAIL
        }
    }

}
