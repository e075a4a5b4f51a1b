/*
 * Decides, in the background, which marketing animations and which of their condition groups apply
 * to a document, then hands the result to a listener. onPreExecute resets the shared counters and
 * caches; doInBackground runs checkAMs, which walks one row per condition in priority order, and
 * then postTraitement, which filters the groups checkAMs kept. Condition ids are cached as OK or
 * KO in lists shared by all animations. A condition found in neither cache makes checkCondition
 * evaluate its type for every animation still in play, and that result serves later rows. A group
 * is kept when its OK count reaches its condition count, and postTraitement then drops groups
 * whose amount bounds fail.
 */
package fr.zalritia.core.process.animationMarketing;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.LongSparseArray;

import fr.zalritia.core.animationMarketing.AMConditionsCheck;
import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.animationMarketing.IConditions;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing.ActivationMode;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing.Declencheur;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CheckActiveAMProcess extends AsyncTask<Void, Void, AMApplicationResume> {
    /**
     * The condition queries read by endConditionCheck and endConditionCheckWithCoupon must return
     * a column with this name; only the exact value "ok" marks a satisfied condition, and any
     * other value, "ko" included, counts as failed.
     */
    public static final String RESULT_COLUMN = "result";
    public static final String RESULT_OK = "ok";
    public static final String RESULT_KO = "ko";

    /**
     * Column aliases shared by the SQL built here and the rows read back: NB_CONDITIONS is the
     * per-group condition count and NB_CONDITIONS_GROUPE the per-animation group count, both
     * computed in selectAMAndCondition.
     */
    private static final String ID_AM = "id_am";
    private static final String ID_CONDITION = "id_am_condition";
    private static final String REF_CONDITION = "ref_am_condition_type";
    private static final String NB_CONDITIONS = "nb_conditions";
    private static final String NB_CONDITIONS_GROUPE = "nb_conditions_groupes";

    private LMDocument<?> doc;
    private List<Declencheur> declencheurs;
    private ActivationMode mode;
    private GetAnimationsListener listener;

    /**
     * Animations whose every condition group holds a failed condition; their remaining rows are
     * only logged.
     */
    private List<Long> amKO;
    /**
     * Condition ids already judged by a checker, shared across animations so a later row with a
     * known id is counted without a new query.
     */
    private List<Long> conditionsKO;
    private List<Long> conditionsOK;
    /**
     * Keyed by condition group id: failed conditions seen in that group. Only the step to 1 counts
     * the group in nbGroupesKOParAm, so a group is counted once however many of its conditions
     * fail.
     */
    private LongSparseArray<Integer> nbConditionGroupKO;
    /**
     * Keyed by animation id: how many of its groups hold at least one failed condition.
     */
    private LongSparseArray<Integer> nbGroupesKOParAm;
    /**
     * Keyed by condition group id: satisfied conditions counted so far; a group is valid when this
     * equals its nb_conditions.
     */
    private LongSparseArray<Integer> nbConditionsGroupeOK;
    private LongSparseArray<Long> AMToPostTraite;
    private AMApplicationResume amApplicationResume;//Liste des AM à appliquer

    public interface GetAnimationsListener {
        void activeAnimations(AMApplicationResume resume);
    }

    /**
     * Only stores the inputs; the working collections are created in onPreExecute, so the task
     * must be started through execute and not by calling doInBackground directly.
     */
    public CheckActiveAMProcess(LMDocument doc, ActivationMode mode, List<Declencheur> declencheurs, GetAnimationsListener listener) {
        super();
        this.doc = doc;
        this.mode = mode;
        this.listener = listener;
        this.declencheurs = declencheurs;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Fresh collections for each run; checkAMs and postTraitement rely on them being empty at
        // the start.
        conditionsKO = new ArrayList<>();
        conditionsOK = new ArrayList<>();
        amApplicationResume = new AMApplicationResume();
        amKO = new ArrayList<>();
        AMToPostTraite = new LongSparseArray<>();
        nbConditionsGroupeOK = new LongSparseArray<>();
        nbConditionGroupKO = new LongSparseArray<>();
        nbGroupesKOParAm = new LongSparseArray<>();
    }

    @Override
    protected AMApplicationResume doInBackground(Void... voids) {
        // Order matters: postTraitement can only filter the groups that checkAMs has already put
        // into amApplicationResume.
        checkAMs();
        postTraitement();
        return amApplicationResume;
    }

    private AMApplicationResume checkAMs() {
        Log_Kpi log_kpi = new Log_Kpi(Log_Kpi.KpiMetrics.GET_AM_AND_CONDITION);
        // amUtilisees is both the set passed to each checker and the count of animations left;
        // animations found fully KO are removed from it, and the loop stops once it is empty.
        List<Long> amUtilisees = getActiveAMIds(mode, declencheurs);
        // One row per condition, ordered by priority, each carrying its group id, the group's
        // condition count and the animation's group count.
        List<HashMap<String, Object>> amAndConditions = selectAMAndCondition(amUtilisees);
        log_kpi.end();
        // Coupon codes keyed by animation id, merged from checker results and attached when a
        // group of that animation is validated.
        HashMap<Long, String> mapCoupon = new HashMap<>();
        ConditionResult conditionResult;
        for (HashMap<String, Object> amInfo : amAndConditions) {
            String lib_am = GetterUtil.getString(amInfo.get("lib"));
            /*On vérifie s'il reste des AM à tester*/
            if (amUtilisees.isEmpty()) {
                Log_Dev.am.d(getClass(), "doInBackground", "Fin car toutes les AM ont \u00e9taient test\u00e9es");
                break;
            }
            Long idAm = GetterUtil.getLong(amInfo.get(ID_AM));
            long id_am = idAm;
            /*On vérifie si l'AM n'a pas déjà été invalidée*/
            Long idGroupeOrigin = GetterUtil.getLong(amInfo.get("id_am_condition_groupe"));
            long idGroupe = idGroupeOrigin;
            if (!amKO.contains(idAm)) {
                Long idCondition = GetterUtil.getLong(amInfo.get(ID_CONDITION));
                long id_condition = idCondition;
                boolean inc = false;

                /*on vérifie si cette condition est validée pour l'AM testée*/
                if (conditionsOK.contains(idCondition)) {
                    // Example: group 10 needs 2 conditions; a cached OK condition moves its
                    // counter from 0 to 1, and the group is only added once a second satisfied
                    // condition brings it to 2.
                    int counterGroupTemp = nbConditionsGroupeOK.get(idGroupe, 0);
                    int nbCondition = GetterUtil.getInt(amInfo.get(NB_CONDITIONS));
                    nbConditionsGroupeOK.put(idGroupe, ++counterGroupTemp);
                    if (nbConditionsGroupeOK.get(idGroupe) == nbCondition) {
                        if (mapCoupon.containsKey(idAm)) {
                            amApplicationResume.put(idAm, idGroupeOrigin, mapCoupon.get(idAm));
                            Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Coupon ajout\u00e9 pour l'AM " + id_am + " : " + mapCoupon.get(idAm));
                        } else {
                            amApplicationResume.put(idAm, idGroupeOrigin);
                        }
                    }
                    // Marks this row as already counted from the cache, so the block below does
                    // not call checkCondition for it.
                    inc = true;
                    /*si l'id fait partie des conditions KO*/
                } else if (conditionsKO.contains(idCondition)) {
                    int tmpCounter = nbConditionGroupKO.get(idGroupe, 0);
                    nbConditionGroupKO.put(idGroupe, ++tmpCounter);
                    // Example: animation 7 has groups 20 and 21 (nb_conditions_groupes 2). A first
                    // failure in group 20 sets its failed-group count to 1, and a first failure in
                    // group 21 sets it to 2. That equals the group count, so 7 joins amKO and
                    // leaves amUtilisees. A second failure in group 20 changes nothing.
                    if (tmpCounter == 1) {
                        nbGroupesKOParAm.put(id_am, nbGroupesKOParAm.get(id_am, 0) + 1);
                    }
                    if (tmpCounter == 1 && nbGroupesKOParAm.get(id_am, 0) == GetterUtil.getInt(amInfo.get(NB_CONDITIONS_GROUPE))) {
                        amKO.add(idAm);
                        amUtilisees.remove(idAm);
                    }
                    // A failed condition adds nothing to its group's OK counter, so the rest of
                    // the row is skipped.
                    continue;
                }
                int nbCondition = GetterUtil.getInt(amInfo.get(NB_CONDITIONS));
                // The -1 default means a group with no recorded satisfied condition never matches
                // here.
                if (nbConditionsGroupeOK.get(idGroupe, -1) == nbCondition) {
                    if (mapCoupon.containsKey(idAm)) {
                        amApplicationResume.put(idAm, idGroupeOrigin, mapCoupon.get(idAm));
                        Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Coupon ajout\u00e9 pour l'AM " + id_am + " : " + mapCoupon.get(idAm));
                    } else {
                        amApplicationResume.put(idAm, idGroupeOrigin);
                    }
                    Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Toutes les conditions de l'AM " + id_am + " sont d\u00e9j\u00e0 valid\u00e9s: on valide l'AM");
                } else if (!inc) {
                    /*si l'id ne fait partie d'aucune liste, on teste la condition avec checkCondition :
                     * on récupère dans ConditionResult.ok les conditions ok et dans ConditionResult.ko les conditions ko*/
                    conditionResult = checkCondition(amUtilisees, GetterUtil.getString(amInfo.get(REF_CONDITION)), doc);
                    // A null result, as for an unknown condition type, records nothing for this
                    // row.
                    if (conditionResult != null) {
                        conditionsOK.addAll(conditionResult.ok);
                        conditionsKO.addAll(conditionResult.ko);
                        mapCoupon.putAll(conditionResult.couponByAm);

                        // If the returned lists do not mention this condition id, it counts
                        // neither way, and its group cannot be completed by this row.
                        if (conditionsOK.contains(id_condition)) {
                            int counterGroupTemp = nbConditionsGroupeOK.get(idGroupe, 0);
                            nbConditionsGroupeOK.put(idGroupe, ++counterGroupTemp);
                        } else if (conditionsKO.contains(id_condition)) {
                            int tmpCounter = nbConditionGroupKO.get(idGroupe, 0);
                            nbConditionGroupKO.put(idGroupe, ++tmpCounter);
                            if (tmpCounter == 1) {
                                nbGroupesKOParAm.put(id_am, nbGroupesKOParAm.get(id_am, 0) + 1);
                            }
                            Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Invalidation de l'AM " + id_am);
                            continue;
                        }
                    }
                    // Example: with nb_conditions 2, once this row's satisfied condition brings
                    // the group counter to 2, the animation and group go into the resume, with the
                    // animation's coupon if one was found.
                    if (nbConditionsGroupeOK.get(idGroupe, 0) == GetterUtil.getInt(amInfo.get(NB_CONDITIONS))) {
                        if (mapCoupon.containsKey(idAm)) {
                            amApplicationResume.put(idAm, idGroupeOrigin, mapCoupon.get(idAm));
                            Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Coupon ajout\u00e9 pour l'AM " + id_am + " : " + mapCoupon.get(idAm));
                        } else {
                            amApplicationResume.put(idAm, idGroupeOrigin);
                        }
                        Log_Dev.am.d(CheckActiveAMProcess.class, "doInBackground", "Toutes les conditions de l'AM " + id_am + " sont valid\u00e9s");

                        Log_Dev am = Log_Dev.am;
                        String libAm = GetterUtil.getString(amInfo.get("lib"));
                        am.i(CheckActiveAMProcess.class, "doInBackground", "L'animation marketing " + StringUtils.defaultIfBlank(libAm, "Pas de lib, id :" + id_am) + " est valid\u00e9e");
                    }
                }
            } else {
                Log_Dev am = Log_Dev.am;
                am.d(CheckActiveAMProcess.class, "doInBackground", "L'animation marketing " + StringUtils.defaultIfBlank(lib_am, "PAS DE LIB, id :" + id_am) + " est KO");
            }
        }
        return amApplicationResume;
    }

    private void postTraitement() {
        // Iterating over copies lets remove run inside the loops without changing the collections
        // being walked.
        for (Long key : new ArrayList<>(amApplicationResume.getIdAms())) {
            long idAm = key;
            for (Long keyGroup : new ArrayList<>(amApplicationResume.getGroupes(key))) {
                long idGroupe = keyGroup;
                // Each group that passed checkAMs is tested again against the amount bounds of its
                // ARTICLES_MONTANT condition.
                if (!checkGroupe(idGroupe)) {
                    Log_Dev.am.d(getClass(), "postTraitement", "Invalidation du groupe " + idGroupe + " de l'AM " + idAm);
                    amApplicationResume.remove(key, keyGroup);
                }
            }
        }
    }

    /**
     * Returns false only when the group has an ARTICLES_MONTANT condition whose bounds reject the
     * amount of the lines it covers; a group with no such params passes.
     */
    private boolean checkGroupe(long idGroupe) {
        JSONObject params = getConditionInfos(idGroupe);
        doc.enableSave(false);
        boolean ok = true;
        if (params != null) {
            String sql = "SELECT amt.ref_am_condition_type, amc.id_am_condition FROM am_conditions amc " + "JOIN am_conditions_types amt ON amc.id_am_condition_type = amt.id_am_condition_type ";
            sql += "WHERE amc.id_am_condition_groupe = " + idGroupe;

            List<HashMap<String, Object>> result = QueryExecutor.rawSelect(sql);
            // One list of matching line ids for each condition of this group whose checker
            // implements effectOnLines; commonIds is derived from these lists by
            // ListUtils.intersect.
            List<List<Long>> listListLmbDocLineStandard = new ArrayList<>();
            for (HashMap<String, Object> infos : result) {
                String refType = GetterUtil.getString(infos, "ref_am_condition_type");
                long idCondition = GetterUtil.getLong(infos, ID_CONDITION);
                try {
                    // valueOf throws IllegalArgumentException for a ref with no enum constant; the
                    // catch below swallows it, so such a condition adds no line list.
                    AMConditionsEnum amce = AMConditionsEnum.valueOf(refType);
                    if(amce.conditionsCheck instanceof IConditions.effectOnLines){
                        listListLmbDocLineStandard.add(((IConditions.effectOnLines) amce.conditionsCheck).getMatchinLineIds(doc, idCondition));
                    }
                } catch (IllegalArgumentException e) {
                    // type de condition inconnu : ignoré
                }
            }
            List<Long> commonIds = ListUtils.intersect(listListLmbDocLineStandard);

            float montant = 0;
            float remisesAm = 0;
            for (LMBDocLineStandard lmbDocLineStandard : doc.getContentList()) {
                // With no line-based condition, every line of the document counts; otherwise only
                // lines whose key value is in commonIds.
                if(!listListLmbDocLineStandard.isEmpty() && !commonIds.contains(lmbDocLineStandard.getKeyValue())){
                    continue;
                }

                montant += lmbDocLineStandard.getMontantTtc().floatValue();
                List<Remise> remises = lmbDocLineStandard.getRemises(RemiseInstanceType.ligne,
                        RemiseInstanceType.unitaire,
                        RemiseInstanceType.globale,
                        RemiseInstanceType.multilignes);
                for (Remise tmp : remises) {
                    // Only discounts whose reason is REMISE_AM are summed, over line, unit, global
                    // and multi-line discount types.
                    if (tmp.getRaison().equals(Remise.Origine.REMISE_AM)) {
                        remisesAm += tmp.getMontantTTC().floatValue();
                    }
                }
            }
            Log_Dev.am.d(getClass(), "checkGroupe", "Montant du panier sans remises : " + montant + "\u20ac");
            Log_Dev.am.d(getClass(), "checkGroupe", "Montant des remises AM : " + remisesAm + "\u20ac");
            // Example: lines worth 40 with AM discounts summing to 5 give 45; with amt_min 50 the
            // group fails, and with amt_max 40 it fails too.
            montant = montant + remisesAm;
            Log_Dev.am.d(getClass(), "checkGroupe", "Montant du panier avec les remises hors AM : " + montant + "\u20ac");
            // A missing or non-positive bound (default -1) sets no limit on that side; an amount
            // equal to a bound passes.
            float amtMin = GetterUtil.getFloat(params, "amt_min", -1);
            float amtMax = GetterUtil.getFloat(params, "amt_max", -1);
            if (amtMin > 0) {
                if (montant < amtMin) {
                    ok = false;
                }
            }
            if (amtMax > 0) {
                if (amtMax < montant) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    private JSONObject getConditionInfos(long idGroupe) {
        // Selects the params of the group's ARTICLES_MONTANT condition; the value is parsed as
        // JSON, with null as the fallback.
        String sql = "SELECT amc.params FROM am_conditions amc " + "JOIN am_conditions_types amt ON amc.id_am_condition_type = amt.id_am_condition_type AND ref_am_condition_type = '" + AMConditionsEnum.ARTICLES_MONTANT.name() + "'";
        sql += " WHERE amc.id_am_condition_groupe = " + idGroupe;
        return GetterUtil.getJson(QueryExecutor.rawSelectValue(sql), null);
    }

    @Override
    protected void onPostExecute(AMApplicationResume resume) {
        // Runs on the main thread after doInBackground, as AsyncTask does, so the listener
        // receives the resume there.
        Log_Dev.am.d(CheckActiveAMProcess.class, "onPostExecute", "AMs \u00e0 appliquer : " + String.valueOf(resume.getIdAms()) + " => Groupes : " + String.valueOf(resume.getAllGroupes()));
        listener.activeAnimations(resume);
    }

    private static String generateWhereClause(ActivationMode mode, List<Declencheur> declencheurs) {
        // An animation qualifies when it is active and the current local time lies between its
        // start and end datetimes inclusive, and its activation_mode equals the escaped mode name.
        String where = " am.actif = 1 AND Datetime('now','localtime') BETWEEN Datetime(am.date_debut) AND Datetime(am.date_fin) ";
        where += " AND activation_mode = " + DatabaseUtils.sqlEscapeString(mode.name());
        // A null trigger list adds no trigger filter; otherwise activation_trigger must contain at
        // least one trigger name as a substring, e.g. [A, B] gives " AND ( activation_trigger LIKE
        // '%A%' OR  activation_trigger LIKE '%B%')".
        if (declencheurs != null) {
            List<String> declencheurWhereLines = new ArrayList<>();
            for (Declencheur declencheur : declencheurs) {
                declencheurWhereLines.add(" activation_trigger LIKE '%" + declencheur.name() + "%'");
            }

            where += " AND (" + StringUtils.join(declencheurWhereLines, " OR ") + ")";
        }
        return where;
    }

    public static List<Long> getActiveAMIds(ActivationMode mode, List<Declencheur> declencheurs) {
        // The inner join keeps only animations with at least one condition group, and GROUP BY
        // returns each id once.
        String sql = "SELECT am.id_am FROM animations_marketing am " + "JOIN am_conditions_groupes cg ON am.id_am = cg.id_am WHERE ";
        sql += generateWhereClause(mode, declencheurs);
        sql += " GROUP BY am.id_am";
        List<HashMap<String, Object>> infos = QueryExecutor.rawSelect(sql);
        List<Long> ids = new ArrayList<>();
        for (HashMap<String, Object> temp : infos) {
            ids.add(GetterUtil.getLong(temp.get("id_am")));
        }
        Log_Dev.am.d(CheckActiveAMProcess.class, "getActiveAMIds", "Animations \u00e0 tester : " + String.valueOf(ids));
        return ids;
    }

    private static List<HashMap<String, Object>> selectAMAndCondition(List<Long> amUtilisees) {
        // For each animation and group, counts the conditions in the group and the distinct groups
        // of the animation; the join below attaches both counts to every condition row.
        String subQuery = "SELECT " + StringUtils.join(new String[]{"id_am", "id_am_condition_groupe", "(SELECT COUNT(DISTINCT id_am_condition_groupe) FROM am_conditions_groupes WHERE id_am = animations_marketing.id_am) nb_conditions_groupes", "COUNT(id_am_condition) nb_conditions"}, ", ");
        subQuery += " FROM animations_marketing " +
                "JOIN am_conditions_groupes USING(id_am) JOIN am_conditions USING(id_am_condition_groupe) GROUP BY id_am, id_am_condition_groupe";

        String sql = "SELECT " + StringUtils.join(new String[]{"am.id_am", "am.priorite", "amcg.id_am_condition_groupe", "am.cumulable", "amct.ref_am_condition_type", "amc.id_am_condition", NB_CONDITIONS, NB_CONDITIONS_GROUPE}, ", ");
        sql += ", am.lib";
        sql += " FROM am_conditions amc JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type" + " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe" + " JOIN animations_marketing am ON amcg.id_am = am.id_am";
        /*ajout de la condition qui permet de tester le sous sous ensemble*/
        sql += " JOIN (" + subQuery + ") tmp ON am.id_am = tmp.id_am AND tmp.id_am_condition_groupe = amcg.id_am_condition_groupe";

        // List.toString gives "[3, 8]", which becomes "(3, 8)" for the IN clause.
        sql += " WHERE am.id_am IN " + amUtilisees.toString().replace("[", "(").replace("]", ")");
        // Ascending priority sets the order in which checkAMs meets animations, with the model's
        // extra ordering columns as tiebreakers.
        sql += " ORDER BY am.priorite ASC";
        List<String> ordreColonnes = AnimationMarketing.getAMOColonneOrderClause();
        if (!ordreColonnes.isEmpty()) {
            sql += ", " + StringUtils.join(ordreColonnes, ", ");
        }
        return QueryExecutor.rawSelect(sql);
    }

    /**
     * Returns null for a ref that is not an AMConditionsEnum name, null included, since the catch
     * takes any exception. Returns an empty result when the checker says the document needs no
     * check, and otherwise whatever the checker's writeCondition returns.
     */
    public static CheckActiveAMProcess.ConditionResult checkCondition(List<Long> amUtilisees, String refCondition, LMDocument doc) {
        Log_Kpi log_kpi = new Log_Kpi.KpiWithInfoSuppDisplayed(Log_Kpi.KpiMetrics.CHECK_CONDITION_AM);
        log_kpi.addInfoSupp("refCondition", refCondition);

        AMConditionsEnum amce;
        try {
            amce = AMConditionsEnum.valueOf(refCondition);
        } catch (Exception e) {
            return null;
        }
        AMConditionsCheck checker = amce.conditionsCheck;

        // An empty result leaves the row's condition in neither cache in checkAMs.
        if (!checker.needCheck(doc)) {
            return new CheckActiveAMProcess.ConditionResult();
        }

        CheckActiveAMProcess.ConditionResult result = checker.writeCondition(doc, refCondition, amUtilisees);

        if (result != null) {
            Log_Dev.am.d(CheckActiveAMProcess.class, "checkCondition", "Check du type de condition " + refCondition + " resultat : " + result.toString());
        }
        log_kpi.end();
        return result;
    }


    /**
     * Turns each row of a condition query into an OK or KO entry for its condition id, and keeps
     * the query text so toString can show it when nothing came back.
     */
    public static ConditionResult endConditionCheck(String sql) {
        CheckActiveAMProcess.ConditionResult result = new CheckActiveAMProcess.ConditionResult();
        result.query = sql;
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        // A null cursor or zero rows gives an empty result, not null, unlike
        // endConditionCheckWithCoupon.
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return result;
        }
        while (cursor.moveToNext()) {
            boolean ok = cursor.getString(cursor.getColumnIndex(RESULT_COLUMN)).matches(RESULT_OK);
            long idCondition = cursor.getLong(cursor.getColumnIndex(ID_CONDITION));
            // Rows with a zero or negative condition id are ignored.
            if(idCondition>0){
                result.add(idCondition, ok);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Like endConditionCheck, but also reads id_am and a coupon code from each row; it returns
     * null when the query gives no rows, and it does not store the query.
     */
    public static CheckActiveAMProcess.ConditionResult endConditionCheckWithCoupon(String sql) {
        CheckActiveAMProcess.ConditionResult result = new CheckActiveAMProcess.ConditionResult();
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        String coupon = "";
        while (cursor.moveToNext()) {
            boolean ok = cursor.getString(cursor.getColumnIndex(RESULT_COLUMN)).matches(RESULT_OK);
            long idCondition = cursor.getLong(cursor.getColumnIndex(ID_CONDITION));
            long idAm = cursor.getLong(cursor.getColumnIndex(ID_AM));
            // The coupon is read from "code_promo", or from "code" if the first read throws; if
            // both throw, only a warning is logged.
            try {
                coupon = cursor.getString(cursor.getColumnIndex("code_promo"));
            } catch (Exception e) {
                try {
                    coupon = cursor.getString(cursor.getColumnIndex("code"));
                } catch (Exception ex) {
                    Log_Dev.am.w(CheckActiveAMProcess.class, "endConditionCheckWithCoupon", "pas de coupon trouv\u00e9 " + e.getMessage() + " // " + ex.getMessage());
                }
            }
            if(idCondition>0){
                result.add(idCondition, ok);
                // A coupon is recorded for the row's animation only with a positive condition id
                // and a non-blank code; a later row for the same animation overwrites it.
                if (StringUtils.isNotBlank(coupon)) {
                    result.setCoupon(idAm, coupon);
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Outcome of one condition-type check: ids of passed and failed conditions, the query used,
     * and coupon codes by animation id; checkAMs merges each part into its own caches and coupon
     * map.
     */
    public static class ConditionResult {
        public List<Long> ok;
        public List<Long> ko;
        public String query;
        public HashMap<Long, String> couponByAm;

        /**
         * Package-private, so code outside this package gets instances through checkCondition,
         * endConditionCheck or endConditionCheckWithCoupon.
         */
        ConditionResult() {
            ok = new ArrayList<>();
            ko = new ArrayList<>();
            couponByAm = new HashMap<>();
        }

        void add(long idCondition, boolean isOk) {
            if (isOk) {
                ok.add(idCondition);
            } else {
                ko.add(idCondition);
            }
        }

        void setCoupon(Long idAm, String coupon) {
            this.couponByAm.put(idAm, coupon);
        }

        @Override
        public String toString() {
            // Empty lists are reported as a query error that shows query, which is null when the
            // result came from endConditionCheckWithCoupon or from checkCondition's empty result.
            if (ok.isEmpty() && ko.isEmpty()) {
                return "Erreur dans la requ\u00eate : " + query;
            } else {
                return "OK = " + ok + " | KO =  " + ko + " coupons : " + couponByAm.toString();
            }
        }
    }
}
