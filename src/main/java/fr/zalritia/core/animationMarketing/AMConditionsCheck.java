/*
 * Builds, for each kind of marketing-animation condition, an SQL query that returns one row per
 * matching condition with a result of 'ok' or 'ko' and its id_am_condition, and hands it to
 * CheckActiveAMProcess for evaluation. The rows are limited to the given animation ids and the
 * condition type reference. Each nested subclass that stores details names a table through
 * getSqlTable, and getContentValues turns a condition's JSON into rows for it. The final
 * getExtraInsert, getExtraUpdates and getExtraDelete wrap those rows as operations keyed on
 * id_am_condition. Counter and coupon subclasses also write to their table directly, from
 * onValidate after a sale and from manageConditionEvent when an event arrives. Most writeCondition
 * bodies repeat one join chain, from am_conditions through condition types and groups to
 * animations_marketing, and differ only in the CASE test.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.animationMarketing.LMBAMEvent;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every condition kind, with defaults: needCheck returns true, the detail table name is
 * empty, no content rows, and onValidate and manageConditionEvent do nothing. Subclasses override
 * only what their type needs.
 */
public abstract class AMConditionsCheck {

    private static final String METHOD = "method";

    private static final String TABLE = "table";
    private static final String NBR_ELEMENTS = "nbr_elements";
    private static final String CSV_FILENAME = "csv_filename";
    private static final String tempPath = AppFileStorage.getAppExternalFolderPath()+"/";

    /**
     * Returns an SQL fragment that re-reads the params column of the outer query's current
     * condition and casts it to the given SQL type, so the outer query must alias am_conditions as
     * amc. For example, castParamsAs("INTEGER") yields the counter maximum that
     * ConditionAmCompteur compares against.
     */
    String castParamsAs(String type){
        return " CAST ((SELECT params FROM am_conditions am2 WHERE am2.id_am_condition = amc.id_am_condition) AS "+type+")";
    }

    /**
     * Identity by default: the params string is returned unchanged unless a subclass overrides
     * this.
     */
    public String manageParams(String params){
        return params;
    }

    /**
     * Default for condition kinds that apply to every document. ConditionTarif overrides it to
     * return false when the sale has no client or the client has no special tariff.
     */
    public boolean needCheck(LMDocument vente){
        return true;
    }

    /**
     * The second argument is the condition type reference matched against
     * amct.ref_am_condition_type (subclasses call it typeAm). Most subclasses turn ids into the IN
     * list by replacing the brackets of List.toString with parentheses, so [3, 7] becomes (3, 7).
     */
    public abstract CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String baseQuery, List<Long> ids);

    /**
     * Kinds without a detail table (ConditionMontantPanier, ConditionMagasin, ConditionAlwaysTrue
     * and its subclasses) keep this empty name.
     */
    String getSqlTable(){
        return StringUtils.EMPTY;
    }

    public void onValidate(LMDocument vente, String type, long amId) {

    }


    /**
     * The empty default means getExtraInsert and getExtraUpdates produce no operations for kinds
     * that store no detail rows.
     */
    List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
        return new ArrayList<>();
    }

    /**
     * Produces one insert into getSqlTable() per row from getContentValues. When the JSON has a
     * "filename" key nothing is built at all. For example, a payment-method condition with
     * id_reglement_type [2, 5] gives two inserts.
     */
    public final List<LMBExtraInsert> getExtraInsert(long id, JSONObject conditionObj) {
        List<LMBExtraInsert> retour = new ArrayList<>();
        if (!conditionObj.has("filename")) {
            List<ContentValues> lines = getContentValues(id, conditionObj);
            for (ContentValues values : lines) {
                retour.add(new LMBExtraInsert(getSqlTable(), values));
            }
        }
        return retour;
    }

    /**
     * Follows the same "filename" rule as getExtraInsert. Every update in the list uses the same
     * key, id_am_condition = id, whatever row it came from. Calling this runs getContentValues,
     * and for ConditionAmCompteur that also writes am_conditions.params at once.
     */
    public final List<LMBExtraUpdate> getExtraUpdates(long id, JSONObject conditionObj) {
        List<LMBExtraUpdate> retour = new ArrayList<>();
        if (!conditionObj.has("filename")) {
            List<ContentValues> lines = getContentValues(id, conditionObj);
            for (ContentValues values : lines) {
                retour.add(new LMBExtraUpdate(getSqlTable(), values, "id_am_condition", id));
            }
        }
        return retour;
    }

    /**
     * Builds a single delete of every detail row of the condition. Unlike insert and update, it
     * ignores the "filename" key.
     */
    public final List<LMBExtraDelete> getExtraDelete(long id) {
        List<LMBExtraDelete> deletes = new ArrayList<>();
        deletes.add(new LMBExtraDelete(getSqlTable(), "id_am_condition", id));
        return deletes;
    }

    public void manageConditionEvent(Long id_am_condition, JSONObject params) {
    }

    /**
     * Passes when at least one payment type used in the sale is listed for the condition in
     * am_conditions_types_payment_method.
     */
    public static class ConditionPaymentMethod extends AMConditionsCheck{
        static final String SQL_TABLE = "am_conditions_types_payment_method";
        /**
         * Used both as the JSON array key in getContentValues and as the column name in the table
         * and in the subquery.
         */
        static final String ID_REGLEMENT_TYPE = "id_reglement_type";

        /**
         * Instance state shared by putIdReglementType and writeCondition. writeCondition replaces
         * it with a new list after building its query, so ids added beforehand count for one check
         * only.
         */
        private List<Long> idReglementsTypes = new ArrayList<>();



        public void putIdReglementType(Long id){
            idReglementsTypes.add(id);
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public boolean needCheck(LMDocument vente) {
            return true;
        }

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            List<ContentValues> list = new ArrayList<>();
            try {
               JSONArray listCodesArray = conditionObj.getJSONArray(ID_REGLEMENT_TYPE);
               for (int i = 0; i < listCodesArray.length();i++){
                   ContentValues contentValues = new ContentValues();
                   contentValues.put("id_am_condition",id);
                   contentValues.put(ID_REGLEMENT_TYPE, listCodesArray.getLong(i));
                   list.add(contentValues);
               }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }


        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument  vente, String typeAm, List<Long> ids) {
            // Adds the type id of every payment of the sale to the ids that putIdReglementType may
            // already have placed in the list.
            for(Reglement reglement : vente.getReglements().getList()){
                this.idReglementsTypes.add(reglement.getReglementType().getKeyValue());
            }

            // List.toString gives the IN list, so [2, 5] becomes IN (2, 5). The id_am_condition
            // clause correlates the count with the outer amc row.
            String subRequest = "SELECT count(*) FROM " + SQL_TABLE + " amtpm where amtpm." + ID_REGLEMENT_TYPE + " IN " +
                    idReglementsTypes.toString().replace("[", "(")
                            .replace("]", ")");

            subRequest += " AND amtpm.id_am_condition = amc.id_am_condition";



            // With no payment type the test is the literal 0, so every condition row yields 'ko'
            // and no subquery with an empty IN list is built.
            String condition =  idReglementsTypes.isEmpty()? " 0 ": " ( " + subRequest + " ) > 0 ";

            idReglementsTypes = new ArrayList<>();

            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";
            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);

        }
    }

    /**
     * Passes when the type of a card payment in the sale is listed for the condition in
     * am_conditions_types_card_type.
     */
    public static class ConditionPaymentCardType extends AMConditionsCheck{
        static final String SQL_TABLE = "am_conditions_types_card_type";
        static final String CARD_TYPE = "payment_card_type";

        /**
         * Holds card types already escaped as SQL string literals, so the toString join gives an
         * IN list of quoted values such as ('A', 'B'). It is filled by putTypeCard and
         * writeCondition, and cleared by clearTypeList and at the end of writeCondition.
         */
        private List<String> cardTypes = new ArrayList<>();


        public void putTypeCard(String type){
            cardTypes.add(DatabaseUtils.sqlEscapeString(type));
        }

        public void clearTypeList(){
            cardTypes = new ArrayList<>();
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }


        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            List<ContentValues> list = new ArrayList<>();
            try {
                JSONArray listCodesArray = conditionObj.getJSONArray(CARD_TYPE);
                for (int i = 0; i < listCodesArray.length();i++){
                    ContentValues values = new ContentValues();
                    values.put("id_am_condition",id);
                    values.put(CARD_TYPE,listCodesArray.getString(i));
                    list.add(values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public boolean needCheck(LMDocument vente) {
            return true;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {

            // Only ReglementCard payments contribute, through the enum name of their card type.
            // Cash or other payments add nothing.
            for(Reglement reglement : vente.getReglements().getList()){
                if(reglement instanceof ReglementCard){
                    this.cardTypes.add(DatabaseUtils.sqlEscapeString(((ReglementCard) reglement).getTypeCard().name()));
                }
            }

            String subRequest = "SELECT count(*) FROM " + SQL_TABLE + " amtct where amtct." + CARD_TYPE + " IN " +
                    cardTypes.toString().replace("[", "(")
                            .replace("]", ")");
            subRequest += " AND amtct.id_am_condition = amc.id_am_condition";



            // With no card payment the test is 0, so every condition row yields 'ko'.
            String condition =  cardTypes.isEmpty()? " 0 ": " ( " + subRequest + " ) > 0 ";
            cardTypes = new ArrayList<>();

            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";
            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);

        }
    }

    /**
     * Limits how many times an animation fires: a counter row in am_conditions_types_am_compteur
     * is compared with a maximum kept in am_conditions.params.
     */
    public static class ConditionAmCompteur extends AMConditionsCheck{

        static final String SQL_TABLE = "am_conditions_types_am_compteur";
        static final String COMPTEUR = "compteur";
        static final String COMPTEUR_MAX_KEY = "compteur_declenchement_am_max";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            // The final test passes in three cases: the maximum in params is greater than the
            // stored counter, or the maximum is 0 (no limit), or the condition has no counter row
            // yet. Without that last clause, a missing row would give a NULL comparison. Example:
            // params '5' and compteur 4 gives 5 > 4, so 'ok'; compteur 5 gives 'ko'.
            String subRequest = "SELECT amctcc." + COMPTEUR + " FROM " + SQL_TABLE + " amctcc WHERE amctcc.id_am_condition = amc.id_am_condition";

            subRequest = castParamsAs("INTEGER") + " > " + "CAST " + "("+"("+ subRequest + ")" +  " AS INTEGER" +") ";
            subRequest += " OR "+castParamsAs("INTEGER")+" = 0 ";
            subRequest += " OR (SELECT count(*) FROM " + SQL_TABLE + " amctcc WHERE amctcc.id_am_condition = amc.id_am_condition) = 0";

            String condition =  "( " + subRequest + ")";

            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_am_condition",id);
            contentValues.put(COMPTEUR,GetterUtil.getInt(conditionObj,COMPTEUR));

            String sql = "UPDATE am_conditions SET params = "+DatabaseUtils.sqlEscapeString(String.valueOf(GetterUtil.getString(conditionObj,COMPTEUR_MAX_KEY)))+ " WHERE id_am_condition = "+id;
            QueryExecutor.rawQuery(sql);

            return Collections.singletonList(contentValues);
        }

        /**
         * Increments the counter for the id passed, or creates it at 1 when no counter row exists.
         * count++ makes the event carry the new value.
         */
        @Override
        public void onValidate(LMDocument vente, String type, long id_am) {
            // The parameter is matched against id_am_condition. A null result means no counter row
            // exists, which selects the INSERT branch.
            String stored = QueryExecutor.rawSelectValue("SELECT " + COMPTEUR + " FROM "+ SQL_TABLE + " WHERE id_am_condition =  "+id_am);
            int count = GetterUtil.getInt(stored);

            if(stored != null){
                String sqlUpdate = "UPDATE " + SQL_TABLE + " SET "+COMPTEUR+" = " + COMPTEUR+ " + 1"+  " WHERE id_am_condition = "+id_am;
                QueryExecutor.rawQuery(sqlUpdate);
            }else{
                QueryExecutor.rawQuery("INSERT INTO " + SQL_TABLE + " ('id_am_condition','compteur') VALUES (" + id_am + ", " + 1 + ")");
            }

            // The event carries the stored value plus one. For example, a stored "3" becomes 4 in
            // the table and in the event, and a missing row gives 1 in both.
            count++;

            try {
                JSONObject conditionObj = new JSONObject();
                conditionObj.put(COMPTEUR,count);
                LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.COMPTEUR,type, conditionObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void manageConditionEvent(Long id_am_condition, JSONObject params) {
            int compteur = GetterUtil.getInt(params, COMPTEUR);

            Long idCondInterne = QueryExecutor.rawSelectLong("SELECT id FROM "+ SQL_TABLE +" WHERE id_am_condition = "+ id_am_condition);
            if(idCondInterne > 0){
                QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET compteur = " + compteur + " WHERE id = " + idCondInterne);
            }else{
                QueryExecutor.rawQuery("INSERT INTO " + SQL_TABLE + " ('id_am_condition','compteur') VALUES (" + id_am_condition + ", " + compteur + ")");
            }
        }
    }

    /**
     * Per-client variant: each row of its table holds a counter and a limit for one condition and
     * one client ref_interne_client.
     */
    public static class ConditionAmCompteurIndividuel extends AMConditionsCheck{

        static final String SQL_TABLE = "am_conditions_types_clients_compteur_individuel_ref_interne";
        static final String COMPTEUR = "compteur";
        static final String LIMITE = "limite";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            // The test compteur < limite reads the client row joined below. For example, 2 < 3
            // gives 'ok' and 3 < 3 gives 'ko'.
            String refInterneClient = vente.getContactRefInterne();
            String subRequest = COMPTEUR + " < " + LIMITE;
            String condition =  " ( " + subRequest + " ) ";
            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // This is an inner join on the sale's client ref, so a condition with no row for that
            // client returns no result row at all. A null ref produces "= NULL", which matches no
            // row.
            request += " JOIN "+SQL_TABLE+" amcci ON amcci.id_am_condition = amc.id_am_condition AND amcci." + REF_INTERNE_CLIENT +" = "+(refInterneClient == null ? "NULL" : DatabaseUtils.sqlEscapeString(refInterneClient));
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            Log_Dev.am.d(ConditionAmCompteurIndividuel.class, "getContentValues", "id am : "+id+" params : "+conditionObj.toString());


            ContentValues contentValues = new ContentValues();
            contentValues.put("id_am_condition",id);
            contentValues.put(REF_INTERNE_CLIENT, GetterUtil.getString(conditionObj,REF_INTERNE_CLIENT));
            contentValues.put(COMPTEUR,GetterUtil.getInt(conditionObj,COMPTEUR));
            contentValues.put(LIMITE,GetterUtil.getInt(conditionObj,LIMITE));

            return Collections.singletonList(contentValues);
        }

        @Override
        public void onValidate(LMDocument vente, String type, long id_am) {
            Log_Dev.am.d(ConditionAmCompteurIndividuel.class, "onValidate", "id am : "+id_am);


            String refInterneClient = vente.getContactRefInterne();
            // Only the row of the sale's client is read and updated, keeping its ref and limit. A
            // null ref is bound as NULL, which matches no row.
            String whereClient = " WHERE id_am_condition = ? AND " + REF_INTERNE_CLIENT + " = ?";
            SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
            // IFNULL around the scalar subquery gives 0 when the client has no row. The UPDATE
            // below then changes nothing, because rows are created only by getContentValues or
            // manageConditionEvent.
            SQLiteStatement select = database.compileStatement("SELECT IFNULL((SELECT " + COMPTEUR + " FROM " + SQL_TABLE + whereClient + "), 0)");
            DatabaseUtils.bindObjectToProgram(select, 1, id_am);
            DatabaseUtils.bindObjectToProgram(select, 2, refInterneClient);
            int count = (int) select.simpleQueryForLong();
            // The compiled statement is closed before the update runs on the same database.
            select.close();
            count++;
            // The new value is bound as a parameter, under the same condition id and client ref as
            // the read. For example, a stored 4 becomes 5, and 5 is sent in the event.
            database.execSQL("UPDATE " + SQL_TABLE + " SET " + COMPTEUR + " = ?" + whereClient, new Object[]{count, id_am, refInterneClient});
            try {
                JSONObject conditionObj = new JSONObject();
                conditionObj.put(COMPTEUR,count);
                LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.COMPTEUR,type, conditionObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void manageConditionEvent(Long id_am_condition, JSONObject params) {
            Log_Dev.am.d(ConditionAmCompteurIndividuel.class, "manageConditionEvent", "id am : "+id_am_condition+" params : "+params.toString());

            int compteur = GetterUtil.getInt(params, COMPTEUR);
            // Only the row of the client the event names is set.
            String refInterneClient = GetterUtil.getString(params, REF_INTERNE_CLIENT);
            SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
            // IFNULL makes the lookup return 0 when the client has no row, which selects the
            // INSERT branch. The client ref is bound as a string argument.
            Long idCondInterne = DatabaseUtils.longForQuery(database, "SELECT IFNULL((SELECT id FROM "+ SQL_TABLE +" WHERE id_am_condition = ? AND " + REF_INTERNE_CLIENT + " = ?), 0)", new String[]{String.valueOf(id_am_condition), refInterneClient});
            if(idCondInterne > 0){
                // Like ConditionAmCompteur, this sets the counter to the event's value instead of
                // incrementing the stored one.
                QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET compteur = " + compteur + " WHERE id = " + idCondInterne);
            }else{
                database.execSQL("INSERT INTO " + SQL_TABLE + " ('id_am_condition','" + REF_INTERNE_CLIENT + "','compteur') VALUES (?, ?, ?)", new Object[]{id_am_condition, refInterneClient, compteur});
            }

        }
    }

    /**
     * Matches promo codes entered on the sale; each code row has its own usage count and limit.
     */
    public static class ConditionCodePromoMultiple extends AMConditionsCheck {
        public static final String SQL_TABLE = "am_conditions_types_codes";
        public static final String CODE_PROMO = "code_promo";
        public static final String LIMITE = "limite";
        public static final String NB_UTILISATIONS = "nb_utilisations";

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            List<ContentValues> list = new ArrayList<>();
            try {
                JSONArray listCodesArray = conditionObj.getJSONArray("code_promos");
                for (int i = 0; i < listCodesArray.length();i++){
                    JSONObject obj = listCodesArray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("id_am_condition",id);
                    values.put(CODE_PROMO,GetterUtil.getString(obj, ConditionCodePromoMultiple.CODE_PROMO));
                    values.put(NB_UTILISATIONS,GetterUtil.getString(obj, ConditionCodePromoMultiple.NB_UTILISATIONS));
                    values.put(LIMITE,GetterUtil.getString(obj, ConditionCodePromoMultiple.LIMITE));
                    list.add(values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            // Documents that are not LMDocumentWithCarac use an empty code array.
            JSONArray listCodesArray = new JSONArray();
            if(vente instanceof LMDocumentWithCarac) {
                listCodesArray = ((LMDocumentWithCarac) vente).getAMCodesPromo();
            }

            // 'ok' when the code is below its limit, or its limit is 0 or an empty string. For
            // example, 4 uses with limit 5 is 'ok', 5 with 5 is 'ko', and any count with limit ''
            // is 'ok'. The code and id_am are extra columns for endConditionCheckWithCoupon.
            String request = "SELECT CASE WHEN  ( amctc." + NB_UTILISATIONS + " < amctc." + LIMITE + " OR amctc." + LIMITE + " = 0 OR amctc." + LIMITE + " = \'\' ) "
                    + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition" + ", " + "amctc." + CODE_PROMO + ", " + "am.id_am";
            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // This inner join keeps only code rows whose code is among the sale's codes, so
            // conditions with none of them return no row.
            request += " JOIN "+ConditionCodePromoMultiple.SQL_TABLE+" amctc ON amctc.id_am_condition = amc.id_am_condition AND amctc."+CODE_PROMO+" IN "+ SQLUtils.format(listCodesArray);
            request += " WHERE am.id_am IN " + SQLUtils.format(ids);

            return CheckActiveAMProcess.endConditionCheckWithCoupon(request);
        }

        @Override
        public void manageConditionEvent(Long id_am_condition, JSONObject params) {
            Log_Dev.am.d(ConditionCodePromoMultiple.class, "manageConditionEvent", "id am : "+id_am_condition+" params : "+params.toString());

            String codePromo = GetterUtil.getString(params, CODE_PROMO);
            int nbUtilisations = GetterUtil.getInt(params, NB_UTILISATIONS);

            Long idCodeCondInterne = QueryExecutor.rawSelectLong("SELECT id FROM "+ SQL_TABLE +" WHERE id_am_condition = "+ id_am_condition + " AND "+CODE_PROMO+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(codePromo)));
            if(idCodeCondInterne > 0){
                QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET " + NB_UTILISATIONS + " = " + nbUtilisations + " WHERE id = " + idCodeCondInterne);
            }else{
                QueryExecutor.rawQuery("INSERT INTO " + SQL_TABLE +
                        " (" +
                        "'id_am_condition'," +
                        "'" + CODE_PROMO + "'," +
                        "'" + NB_UTILISATIONS + "'" +
                        ")" +
                        " VALUES (" +
                        id_am_condition + ", " +
                        DatabaseUtils.sqlEscapeString(String.valueOf(codePromo)) + ", " +
                        nbUtilisations +
                        ")");
            }

        }
    }

    /**
     * Coupon condition: its table keeps one row per coupon that is still usable. A row is removed
     * when the coupon is burned.
     */
    public static class ConditionCoupon extends AMConditionsCheck {
        public static final String SQL_TABLE = "am_conditions_types_coupons";
        public static final String CODE = "code";

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            List<ContentValues> list = new ArrayList<>();
            try {
                JSONArray listCodesArray = conditionObj.getJSONArray("codes");
                for (int i = 0; i < listCodesArray.length();i++){
                    JSONObject obj = listCodesArray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("id_am_condition",id);
                    values.put(CODE,GetterUtil.getString(obj, "code_coupon"));

                    String dateBurn = GetterUtil.getString(obj, "date_burn");
                    if( StringUtils.isBlank(dateBurn) || dateBurn.equals("null")){
                        list.add(values);
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            JSONArray listCodesArray = new JSONArray();
            if(vente instanceof LMDocumentWithCarac) {
                listCodesArray = ((LMDocumentWithCarac) vente).getAMCoupon();
            }

            // Grouped by condition, count(*) > 0 holds for each group that survives the inner
            // join. So a condition returns 'ok' exactly when one of the sale's coupons is among
            // its rows, and otherwise returns no row at all. The grouped amctc.code column comes
            // from one row of the group.
            String request = "SELECT CASE WHEN  count(*) > 0 "
                    + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition" + ", " + "amctc." + CODE + ", " + "am.id_am";
            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " JOIN "+ConditionCoupon.SQL_TABLE+" amctc ON amctc.id_am_condition = amc.id_am_condition AND amctc."+CODE+" IN "+ SQLUtils.format(listCodesArray);
            request += " WHERE am.id_am IN " + SQLUtils.format(ids);
            request += " GROUP BY amc.id_am_condition";

            return CheckActiveAMProcess.endConditionCheckWithCoupon(request);
        }

        @Override
        public void manageConditionEvent(Long id_am_condition, JSONObject params) {
            Log_Dev.am.d(ConditionCodePromoMultiple.class, "manageConditionEvent", "id am : "+id_am_condition+" params : "+params.toString());
            String codePromo = GetterUtil.getString(params, "coupon");
            boolean burned = GetterUtil.getBoolean(params, "burned",false);
            boolean created = GetterUtil.getBoolean(params, "created",false);

            if(burned){
                QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE + " WHERE "+CODE+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(codePromo))+" AND id_am_condition = "+id_am_condition);
                Log_Dev.am.d(getClass(),"manageConditionEvent","Suppression du coupon "+ codePromo +" de la condition "+id_am_condition);
            }
            if(created){
                QueryExecutor.rawQuery("INSERT INTO " + SQL_TABLE +
                        " (" +
                        "id_am_condition," +
                        CODE +
                        ")" +
                        " VALUES (" +
                        id_am_condition + ", " +
                        DatabaseUtils.sqlEscapeString(String.valueOf(codePromo)) +
                        ")");
                Log_Dev.am.d(getClass(),"manageConditionEvent","Creation du coupon "+ codePromo +" de la condition "+id_am_condition);
            }
        }
    }

    /**
     * Passes on the weekdays stored for the condition, in Calendar.DAY_OF_WEEK numbering, where 1
     * is Sunday and 7 is Saturday.
     */
    public static class ConditionHappyDay extends AMConditionsCheck{

        static final String SQL_TABLE = "am_conditions_types_happy_days";
        static final String DAY = "day";


        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            List<ContentValues> list = new ArrayList<>();
            try {
                JSONArray daysArray = conditionObj.getJSONArray("days");
                for (int i = 0; i < daysArray.length();i++){
                    ContentValues values = new ContentValues();
                    values.put("id_am_condition",id);
                    values.put(DAY,daysArray.getLong(i));
                    list.add(values);
                }
            } catch (JSONException e) {
                Log_Dev.am.w(ConditionHappyDay.class, "getContentValues", "Erreur lors du traitement du json : "+conditionObj.toString());
                Log_Dev.am.w(ConditionHappyDay.class, "getContentValues", e.getMessage());
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {

            Calendar calendar = Calendar.getInstance();
            // The weekday is compared as a quoted string, so on a Tuesday the test is day = '3'.
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            String condition =  " ( SELECT count (*) FROM " + SQL_TABLE + " amcthd WHERE amcthd." + DAY + " = " +DatabaseUtils.sqlEscapeString(String.valueOf(week));

            condition += " AND amcthd.id_am_condition = amc.id_am_condition";
            condition += " ) > 0";

            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }
    }

    /**
     * Passes when the current time falls inside a stored begin–end range, with times kept as HHmm
     * digit strings.
     */
    public static class ConditionHappyHour extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_happy_hour";
        public static final String BEGIN = "begin";
        public static final String END = "end";
        public static final String FROM = "from";
        public static final String TO = "to";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            String from = GetterUtil.getString(conditionObj,FROM);
            String to = GetterUtil.getString(conditionObj,TO);

            ContentValues contentValues = new ContentValues();
            contentValues.put("id_am_condition",id);
            contentValues.put(BEGIN,from.replace(":",""));
            contentValues.put(END,to.replace(":",""));

            return Collections.singletonList(contentValues);
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            // Formats the current hour and minute as four digits, so 14:05 becomes '1405'. BETWEEN
            // is inclusive, so '1900' still matches an end of "1900". The count of matching ranges
            // is used directly as the CASE test, so any nonzero count gives 'ok'.
            String condition =  "( select count (*) from "+SQL_TABLE+" amcthh WHERE " + DatabaseUtils.sqlEscapeString(String.format(Locale.FRANCE,"%02d",Calendar.getInstance().get(Calendar.HOUR_OF_DAY))+String.format(Locale.FRANCE,"%02d",Calendar.getInstance().get(Calendar.MINUTE)));
            condition += " BETWEEN amcthh."+BEGIN+ " AND amcthh."+END;

            condition += " AND amcthh.id_am_condition = amc.id_am_condition)";

            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }
    }

    /**
     * Inherits the query of ConditionAlwaysTrue, so every condition row of this type yields 'ok'.
     */
    public static class NoCondition extends ConditionAlwaysTrue {
    }

    /**
     * Also inherits ConditionAlwaysTrue, so every condition row of this type yields 'ok'.
     */
    public static class ConditionAccordClient extends ConditionAlwaysTrue {
    }

    /**
     * Passes when the sale carries one of the characteristic values listed for the condition.
     */
    public static class AMConditionsVenteCarac extends AMConditionsCheck{
        public static final String SQL_TABLE = "am_conditions_types_vente_carac";
        public static final String ID_CARAC = "id_carac";
        public static final String VALUE = "value";
        public static final String VALEUR = "valeur";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            List<ContentValues> retour = new ArrayList<>();
            JSONArray list = GetterUtil.getJsonArray(conditionObj,VALUE);
            for(int i = 0;i<list.length();i++){
                try {
                    ContentValues values = new ContentValues();
                    values.put("id_am_condition",id);
                    values.put(ID_CARAC,GetterUtil.getString(conditionObj,ID_CARAC));
                    values.put(VALUE,GetterUtil.getString(list.getString(i),VALUE));

                    retour.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return retour;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {

            // A document that is not HasCarac keeps the test 0, so every condition row yields
            // 'ko'.
            String condition = "0";
            if(vente instanceof HasCarac) {
                condition = "(select count(*) from " + SQL_TABLE + " amcvc LEFT JOIN " + ((HasCarac) vente).getCaracTableName() + " vc ON amcvc." + ID_CARAC + " = vc." + ID_CARAC + " AND amcvc." + VALUE + " = vc." + VALEUR;
                condition += " WHERE amcvc.id_am_condition = amc.id_am_condition";

                // This filter on a vc column drops the NULL rows that the LEFT JOIN creates for
                // detail rows without a matching characteristic. So only detail rows matching this
                // sale's characteristics are counted.
                condition +=" AND ( vc." + vente.getKeyName() + " = " + vente.getKeyValue()+ ")";


                condition += ") > 0";
            }

            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }
    }


    /**
     * Matches the client's special tariff against the tariff ids listed for the condition.
     */
    public static class ConditionTarif extends AMConditionsCheck {
        static final String SQL_TABLE = "am_conditions_types_tarif";
        static final String ID_TARIF = "id_tarif";


        @Override
        public boolean needCheck(LMDocument vente) {
            Client client = vente.getClient();
            return client != null && client.hasSpecialTarif();
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            // Calls vente.getClient() without a null check, so it depends on needCheck having
            // returned true first. The LIMIT 1 subquery is NOT NULL exactly when some row lists
            // the client's tariff.
            String condition =  "( SELECT id FROM " + SQL_TABLE + " amctt WHERE amctt." + ID_TARIF + " = " + vente.getClient().getId_tarif() + " AND amctt.id_am_condition = amc.id_am_condition LIMIT 1 ) IS NOT NULL";

            String request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);
             }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        List<ContentValues> getContentValues(long id, JSONObject conditionObj) {
            List<ContentValues> list = new ArrayList<>();
            try {
                JSONArray listTarifsArray = conditionObj.getJSONArray("id_tarif");
                for (int i = 0; i < listTarifsArray.length();i++){
                    ContentValues values = new ContentValues();
                    values.put("id_am_condition",id);
                    values.put(ID_TARIF,listTarifsArray.getLong(i));
                    list.add(values);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }


    }

    /**
     * Basket-amount condition, with amt_min and amt_max read from each condition's params JSON.
     * TTC selects which amount getMontantWithGlobales returns.
     */
    public static class ConditionMontantPanier extends AMConditionsCheck {
        private boolean TTC;
        ConditionMontantPanier (boolean ttc) {
            this.TTC = ttc;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            String request = "SELECT amc.params, amc.id_am_condition FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            // First pass: read params and id of every condition of this type, so their bounds can
            // be written into the second query as literals.
            List<HashMap<String, Object>> results = QueryExecutor.rawSelect(request);
            BigDecimal amount = vente.getMontantWithGlobales(true, TTC);
            Log_Dev.am.d(ConditionMontantPanier.class, "writeCondition", "Montant du panier : "  + amount + "€");

            // One CASE per condition: 1 when the basket amount lies between its amt_min and amt_max
            String condition =  " ( 0 ";
            if(!results.isEmpty()){
                for (HashMap<String, Object> ligne : results) {
                    String paramsStr = GetterUtil.getString(ligne, "params");

                    try {
                        JSONObject params = new JSONObject(paramsStr);
                        String amt_min = GetterUtil.getString(params, "amt_min", "0");
                        // amt_min defaults to "0" and amt_max to Integer.MAX_VALUE. An amt_max
                        // that parses to 0 means no upper bound and is replaced by
                        // AMEffetType.MAX_NUMBER.
                        String amt_max = GetterUtil.getString(params, "amt_max", GetterUtil.getString(Integer.MAX_VALUE));
                        if (GetterUtil.getFloat(amt_max) == 0) {
                            amt_max = GetterUtil.getString(AMEffetType.MAX_NUMBER);
                        }

                        // In SQLite, || joins strings, so the test becomes digits such as '0010'.
                        // That converts to a nonzero number exactly when some CASE gave 1, and
                        // then the result is 'ok'. Example: params {"amt_min":"10","amt_max":"0"}
                        // and a 25.50 basket give 1 for that condition id.
                        condition +=" || ( CASE ";

                        condition += " WHEN amc.id_am_condition = " + GetterUtil.getLong(ligne, "id_am_condition") + " AND ";

                        condition +=  amount + " BETWEEN CAST(" + DatabaseUtils.sqlEscapeString(String.valueOf(amt_min)) + " AS FLOAT) AND CAST(" + DatabaseUtils.sqlEscapeString(String.valueOf(amt_max)) + " AS FLOAT)";
                        condition +=  " THEN 1 ELSE 0 END ) ";
                    } catch (JSONException e) {
                        // A condition whose params fail to parse adds no CASE, so its test stays 0
                        // and it yields 'ko'.
                        e.printStackTrace();
                    }
                }
            }
            condition +=" ) ";

            request = "SELECT CASE WHEN "+ condition +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");
            request += " GROUP BY amc.id_am_condition";

            return CheckActiveAMProcess.endConditionCheck(request);

        }
    }

    /**
     * Every condition row of the type yields 'ok', with no detail table and no look at the sale.
     */
    public abstract static class ConditionAlwaysTrue extends AMConditionsCheck {

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            String request = "SELECT CASE WHEN 1 THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(request);

        }
    }

    /**
     * Yields 'ok' for every condition row of the type, as ConditionAlwaysTrue does, but without
     * that base class.
     */
    public static class ConditionMagasin extends AMConditionsCheck{

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            String request = "SELECT CASE WHEN (1) THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";

            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");


            return CheckActiveAMProcess.endConditionCheck(request);

        }
    }


    /**
     * Condition matched against a list of document items (getListFromVente) by a value column, and
     * optionally an id column, of the subclass's detail table. isNot selects the out query instead
     * of the in query.
     */
    public static abstract class AMConditionsCheckWithAttribut<T extends AMDoc> extends AMConditionsCheck {

        protected abstract boolean isNot();

        protected abstract boolean useId();

        protected abstract AMDoc.Attribut getAttribut();

        protected abstract String getValueField();

        protected String getIdField(){
            return "";
        }

        public abstract List<T> getListFromVente(LMDocument vente);


        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument vente, String typeAm, List<Long> ids) {
            if(isNot()){
                return writeOutCondition(vente, typeAm,ids);
            } else {
                return writeInCondition(vente, typeAm,ids);
            }
        }

        protected String getConditionIn(LMDocument vente){
            // Adds each item's quantity to the sum for every joined detail row whose value field
            // equals the item's valeur, and whose id field equals the item's id when useId is
            // true. Items with a blank valeur add nothing. Example: items ('A', qte 2) and ('B',
            // qte 1) against rows 'A' and 'C' give 2, which is nonzero, so 'ok'.
            List<T> list = getListFromVente(vente);


            String subRequest = " sum ( 0 ";
            for (T item : list){
                int qte = item.getQte();
                String val = item.getValeur();
                Long id_ = item.getId();
                if (!useId()) {
                    if (StringUtils.isNotBlank(val)) {
                        subRequest += " + ( CASE amcpc." + getValueField() + " WHEN " + SQLUtils.sqlEscapeString(val) + " THEN " + qte + " ELSE 0 END)";
                    }
                } else {
                    if (StringUtils.isNotBlank(id_.toString()) && StringUtils.isNotBlank(val)) {
                        subRequest += " + ( CASE WHEN amcpc." + getValueField() + " =  " + SQLUtils.sqlEscapeString(val) + " AND amcpc." + getIdField() + " = " + id_ + " THEN " + qte + " ELSE 0 END ) ";
                    }
                }
            }

            subRequest += " ) ";

            return subRequest;
        }


        protected String getRequestIn(LMDocument vente, String typeAm, List<Long> ids){
            String request = "SELECT CASE WHEN "+ getConditionIn(vente) +" THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition";
            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(typeAm);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";

            // A LEFT JOIN keeps conditions that have no detail rows. Their NULL value field
            // matches no CASE, so they contribute 0 to the sum.
            request += " LEFT JOIN " + getSqlTable() + " amcpc" +
                    " ON amc.id_am_condition = amcpc.id_am_condition";

            request += " WHERE am.id_am IN " + ids.toString().replace("[", "(").replace("]", ")");

            return request;
        }

        private CheckActiveAMProcess.ConditionResult writeInCondition(LMDocument vente, String typeAm, List<Long> ids) {
            String request = getRequestIn(vente, typeAm, ids);
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        /**
         * Returns an empty string unless a subclass overrides it. writeOutCondition passes
         * whatever this returns straight to endConditionCheck.
         */
        protected String getRequestOut(LMDocument vente, String typeAm, List<Long> ids){
            return "";
        }

        private CheckActiveAMProcess.ConditionResult writeOutCondition(LMDocument vente, String typeAm, List<Long> ids) {
            String request = getRequestOut(vente, typeAm, ids);
            return CheckActiveAMProcess.endConditionCheck(request);
        }
    }

}
