/*
 * Runs in the background to bring a document's marketing-animation (AM) effects up to date: it
 * builds the effect details of each AM listed in the AMApplicationResume, removes stored effects
 * whose effect id is no longer produced, skips or reapplies effects already applied, writes the
 * new effect lines and then applies the document's lines in priority order. doInBackground drives
 * the work through generateAllDetails, removeUnvalidatedEffects, applyDetailEffects and
 * applyEffects, while the static helpers can also be called directly with a document. Saving is
 * switched off in onPreExecute and back on at the end of doInBackground, and the gathered
 * AMApplicationResult is handed to the listener in onPostExecute.
 */
package fr.zalritia.core.process.animationMarketing;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.animationMarketing.IConditions;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.animationMarketing.AMEffetType.EFFETS;
import fr.zalritia.core.model.animationMarketing.AMLineDetailObject;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAMProcess extends RCAsyncTask<Void, Void, Void> {

    private LMDocument document;
    /**
     * Activation mode used to pick which stored effect lines are reconsidered in
     * removeUnvalidatedEffects.
     */
    private AnimationMarketing.ActivationMode mode;
    /**
     * Optional trigger filter; when null or empty, stored lines are not filtered by trigger.
     */
    private List<AnimationMarketing.Declencheur> declencheurs;
    private AMApplicationResume newAMs;
    /**
     * Filled by removeEffectsFrom during removal, then replaced in doInBackground by the result of
     * applyDetailEffects, with its removal flag carried over.
     */
    private AMApplicationResult applicationResult = new AMApplicationResult();
    private AMApplicationListener listener;


    /**
     * Only stores its arguments; a null document is reported here and makes doInBackground return
     * at once, so the listener then gets an empty result.
     */
    public ApplyAMProcess(LMDocument document, AnimationMarketing.ActivationMode mode, List<AnimationMarketing.Declencheur> declencheurs, AMApplicationResume newAMs, AMApplicationListener listener) {
        super("Application des AM");
        this.document = document;
        this.mode = mode;
        this.declencheurs = declencheurs;
        this.newAMs = newAMs;
        this.listener = listener;

        if (document == null) {
            DocHolder.sendDocNullToCrashlytics("ApplyAMProcess.init");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (document != null) {
            // Blocks saving while effect lines are rewritten; doInBackground turns it back on once
            // done.
            document.enableSave(false);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (document == null) {
            return null;
        }

        // Details must exist before removeUnvalidatedEffects compares the stored effect ids
        // against them.
        List<DetailForAMAndEffect> newAmEffects = generateAllDetails();

        List<DetailForAMAndEffect> amToApply = new ArrayList<>();
        List<Long> validsAM = removeUnvalidatedEffects(newAmEffects);
        for (DetailForAMAndEffect effect : newAmEffects) {
            {
                // Only effects whose AM kept at least one stored effect are checked against the
                // database; the others go straight to amToApply.
                if (validsAM.contains(effect.idAm)) {
                    String select = "SELECT " + document.getAMKeyName() + ", applied, id_am_effet, params" +
                            " FROM " + document.getAMTableName() +
                            " WHERE id_am = " + effect.idAm +
                            " AND " + document.getKeyName() + " = " + document.getKeyValue() +
                            " AND id_am_effet = " + effect.idAmEffet;
                    // Fetches the stored line of this document for the same AM and effect, if any.
                    HashMap<String, Object> amInDbForTheSameEffet = QueryExecutor.rawSelectById(select);
                    boolean applied = GetterUtil.getBoolean(amInDbForTheSameEffet, "applied");
                    if (applied) {
                        // Falls back to an empty JSON object when no stored line was found.
                        JSONObject amDetailsEffet = amInDbForTheSameEffet != null ? GetterUtil.getJson(amInDbForTheSameEffet.get("params")) : new JSONObject();
                        AMLineDetailObject oldDetail = new AMLineDetailObject(GetterUtil.getLong(amInDbForTheSameEffet, "id_am_effet"), GetterUtil.getJson(amDetailsEffet, "details"));
                        // Un effet déjà appliqué qui n'est pas un avantage n'est pas réappliqué
                        if (oldDetail.effet.effetType != AMEffetType.EffetType.advantage) {
                            // continue skips the add below, so the stored line is kept untouched
                            // and nothing new is written for it.
                            continue;
                        }
                        // An applied advantage is undone and its stored line deleted first, so it
                        // is recomputed from the fresh detail instead of being applied on top of
                        // the old one.
                        effect.effet.effetApplication.removeEffect(effect.idAm, document, oldDetail, amDetailsEffet);
                        long idAmDocLigne = GetterUtil.getLong(amInDbForTheSameEffet, document.getAMKeyName());
                        QueryExecutor.rawQuery("DELETE FROM " + document.getAMTableName() + " WHERE " + document.getAMKeyName() + " = " + idAmDocLigne);
                    }
                }
            }
            amToApply.add(effect);
        }

        if (!amToApply.isEmpty()) {
            // removeEffectsFrom may already have set somethingApplied; the flag is saved before
            // the result object is replaced and OR-ed back afterwards. When amToApply is empty,
            // the current result is kept as is.
            boolean somethingRemoved = this.applicationResult.somethingApplied;
            this.applicationResult = applyDetailEffects(document, amToApply);
            this.applicationResult.somethingApplied |= somethingRemoved;
        }

        document.enableSave(true);
        return null;
    }

    /**
     * Reads the effects stored for this document, one row per id_am_effet thanks to GROUP BY,
     * keeps the AM id of each one still produced by the new details and removes every other one
     * through removeEffectsFrom. The returned list can hold the same AM id several times, once per
     * matching effect.
     */
    private List<Long> removeUnvalidatedEffects(List<DetailForAMAndEffect> validEffets) {
        String sqlFormat = "SELECT aml.id_am_effet, aml.params FROM " + document.getAMTableName() + " aml" +
                " JOIN animations_marketing am ON aml.id_am = am.id_am";
        String activationMode = " AND activation_mode = " + DatabaseUtils.sqlEscapeString(mode.toString());
        // The mode and trigger filters are appended before WHERE, so they become part of the
        // JOIN's ON condition.
        sqlFormat += activationMode;

        if (declencheurs != null && !declencheurs.isEmpty()) {
            List<String> s = new ArrayList<>();
            for (AnimationMarketing.Declencheur declencheur : declencheurs) {
                // Each trigger is matched as a substring of activation_trigger, and the triggers
                // are OR-ed together.
                s.add(" activation_trigger LIKE '%" + declencheur.name() + "%'");
            }
            sqlFormat += " AND (" + StringUtils.join(s, " OR ") + ")";
        }

        String sql = sqlFormat + " WHERE " + document.getKeyName() + " = " + document.getKeyValue();
        sql += " GROUP BY aml.id_am_effet";

        List<HashMap<String, Object>> appliedEffects = QueryExecutor.rawSelect(sql);
        List<Long> validAM = new ArrayList<>();
        for (HashMap<String, Object> amLine : appliedEffects) {
            long idAmEffet = GetterUtil.getLong(amLine.get("id_am_effet"));
            DetailForAMAndEffect found = null;

            // Linear search; the first new detail with the same effect id decides which AM id is
            // kept.
            for (DetailForAMAndEffect effect : validEffets) {
                if (effect.idAmEffet == idAmEffet) {
                    found = effect;
                    break;
                }
            }

            if (found != null) {
                validAM.add(found.idAm);
            } else {
                this.removeEffectsFrom(idAmEffet);
            }
        }
        return validAM;
    }

    /**
     * Writes one AM line per detail, then runs applyEffects over every line the document returns
     * from getAmLineToApply, not only the ones just written.
     */
    public static AMApplicationResult applyDetailEffects(LMDocument document, List<DetailForAMAndEffect> amToApply) {
        AMApplicationResult result = new AMApplicationResult();
        for (DetailForAMAndEffect e : amToApply) {
            // The effect's base params are re-read from am_effets; the condition groups travel
            // separately through setConditionGroupes.
            JSONObject params = GetterUtil.getJson(QueryExecutor.rawSelectValue("SELECT params FROM am_effets WHERE id_am_effet = " + e.idAmEffet));
            AMDocLine amLine = document.createAMLine(e.idAmEffet, e.idAm, e.idEffetType, params);
            amLine.setDetails(e.detailObject.toJson());
            amLine.setConditionGroupes(e.conditionsGroupes);
            Log_Dev.am.d(ApplyAMProcess.class, "applyDetailEffects", "Ajout de la ligne d'effet : " + amLine.getJsonParams());
            // With CONFLICT_IGNORE, a row that breaks a uniqueness constraint is silently not
            // inserted and the existing row stays.
            DatabaseMaster.getInstance().insert(amLine.getSqlTableName(), null, amLine.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
        }
        applyEffects(document, result);
        return result;
    }

    /**
     * Walks the document's lines in the order getAmLineToApply gives them, so earlier lines take
     * priority. Example: a line of AM 1, whose non-concurrent list is [2], then a line of AM 2: AM
     * 1 is validated and 2 goes into amAlreadyApplied, so AM 2's line is found incompatible,
     * removed if applied and deactivated.
     */
    public static void applyEffects(LMDocument<?> document, AMApplicationResult result) {
        List<Long> amAlreadyApplied = new ArrayList<>();
        List<Long> amValidated = new ArrayList<>();
        for (Pair<AMDocLine, EFFETS> am : document.getAmLineToApply()) {
            AMDocLine amDocLine = am.first;
            EFFETS effet = am.second;
            List<Long> idAMNonCompatible = AnimationMarketing.getAllIdAMNonConcurrente(amDocLine.getIdAM());
            // A line is compatible only if no validated AM listed its AM as non-concurrent and
            // none of its own non-concurrent AMs has been validated yet.
            boolean compatible = !amAlreadyApplied.contains(amDocLine.getIdAM()) && !ListUtils.hastSameElement(idAMNonCompatible, amValidated);
            boolean alreadyApplied = amDocLine.isApplied();
            String libeleEffect = effet.name() + " : " + StringUtils.defaultIfBlank(GetterUtil.getString(amDocLine.getDetails(), "ligne_add_lib", ""), "Pas de lib");
            if (compatible) {
                amAlreadyApplied.addAll(idAMNonCompatible);
                amValidated.add(amDocLine.getIdAM());

                // Already applied lines are not reapplied, but their AM still counts as validated
                // and so still blocks its non-concurrent AMs.
                if (!alreadyApplied) {
                    ApplyAMProcess.apply(document, amDocLine, effet, result, libeleEffect);
                }
            } else {
                // AM non compatible avec une AM déjà validée : la première AM validée l'emporte, l'effet est retiré et désactivé
                Log_Dev.am.i(ApplyAMProcess.class, "applyEffects", "ID AM : " + amDocLine.getIdAM() + " - L'effet " + libeleEffect + " est sur une AM non compatible (PRIORITE ET CUMUL)");
                if (alreadyApplied) {
                    Log_Dev.am.i(ApplyAMProcess.class, "applyEffects", "Suppression de l'effet " + libeleEffect + " qui etait appliqué");
                    effet.effetApplication.removeEffect(amDocLine.getIdAM(), document, new AMLineDetailObject(amDocLine.getIdAMEffet(), amDocLine.getDetails()), amDocLine.getJsonParams());
                }
                // The losing line stays in the table with applied and actif both set to 0.
                majDocLine(document.getAMTableName(), document.getAMKeyName(), amDocLine.getKeyValue(), false, false);
            }
        }
    }

    /**
     * Sets the applied and actif flags of one AM line, stored as 1 or 0.
     */
    static void majDocLine(String amTableName, String amKeyName, Long amKeyValue, boolean applied, boolean actif) {
        DatabaseMaster.getInstance().execSQL("UPDATE " + amTableName + " SET applied = " + (applied ? 1 : 0) + ", actif = " + (actif ? 1 : 0) + " WHERE " + amKeyName + " = " + amKeyValue);
    }

    static void apply(LMDocument document, AMDocLine amDocLine, EFFETS effet, AMApplicationResult result, String libeleEffect) {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.APPLY_EFFETS_AM).addInfoSupp("libelle", libeleEffect);
        // Times the effect's own applyEffet in a KPI; what it returns may carry extra data for the
        // listener.
        AMLineDetailObject extra = effet.effetApplication.applyEffet(amDocLine.getIdAM(), document, amDocLine.getJsonParams(), new AMLineDetailObject(amDocLine.getIdAMEffet(), amDocLine.getDetails()));
        kpi.end();
        Log_Dev.am.i(ApplyAMProcess.class, "applyDetailEffects", "ID AM : " + amDocLine.getIdAM() + " - Application de l'effet " + libeleEffect);
        result.somethingApplied = true;
        // Extra data is merged into the result only when the effect produced some.
        if (extra.getExtra() != null) {
            result.put(extra.getExtra());
        }

        // Only popup and the two advantage types raise a flag here; other types just set
        // somethingApplied.
        switch (effet.effetType) {
            case popup: {
                result.somethingToPop = true;
                break;
            }
            case advantage:
            case advantage_fixe: {
                result.advantageApplied = true;
                break;
            }
        }
        // The line becomes active, but a popup keeps applied at 0 while every other type is marked
        // applied.
        majDocLine(document.getAMTableName(), document.getAMKeyName(), amDocLine.getKeyValue(), effet.effetType != AMEffetType.EffetType.popup, true);
    }

    /**
     * Collects the details of every AM in newAMs, using each AM's own groups and coupon.
     */
    private List<DetailForAMAndEffect> generateAllDetails() {

        List<DetailForAMAndEffect> amDetails = new ArrayList<>();
        for (Long idAm : newAMs.getIdAms()) {
            Log_Dev.am.d(getClass(), "generateAllDetails", "Coupon : " + newAMs.getCoupon(idAm) + " idAm : " + idAm);
            amDetails.addAll(generateDetailsFor(idAm, newAMs.getGroupes(idAm), newAMs.getCoupon(idAm), document));
        }
        return amDetails;
    }

    /**
     * Finds the effect groups of the AM allowed by its validated condition groups, then the
     * effects in those groups, and turns each effect into a detail. An effect whose type or
     * condition type is unknown is logged and skipped.
     */
    public static List<DetailForAMAndEffect> generateDetailsFor(Long idAm, List<Long> validAMGroupes, String coupon, LMDocument document) {
        String sql = selectEffectsAndParams(selectGroupesEffects(idAm, validAMGroupes));
        List<HashMap<String, Object>> effets = QueryExecutor.rawSelect(sql);
        List<DetailForAMAndEffect> details = new ArrayList<>();
        if (effets.isEmpty()) {
            Log_Dev.am.w(ApplyAMProcess.class, "generateDetailsFor", "Attention, l'AM " + idAm + " n'a d'effet associé");
        }
        for (HashMap<String, Object> effet : effets) {
            String effetType = GetterUtil.getString(effet.get("ref_am_effet_type"));
            long idEffectType = GetterUtil.getLong(effet.get("id_am_effet_type"));
            JSONObject params = GetterUtil.getJson(effet.get("params"));
            try {
                // A missing group reads as -1. Example with validated groups [3, 7]: a group tied
                // to 7 gets [7] in params, one tied to 9 gets nothing, and a group with no
                // condition gets [3, 7].
                Long conditionsGroupe = GetterUtil.getLong(effet, "conditions_groupe", -1L);
                if (!conditionsGroupe.equals(-1L)) {
                    if (validAMGroupes.contains(conditionsGroupe)) {
                        params.put("conditions_groupe", Arrays.asList(conditionsGroupe));
                    }
                } else {
                    params.put("conditions_groupe", validAMGroupes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Long idAmEffet = GetterUtil.getLong(effet.get("id_am_effet"));
            // The try also covers getNbApplication, so an unknown condition type there skips this
            // effect too.
            try {
                EFFETS efff = EFFETS.valueOf(effetType);
                int nbApplication = getNbApplication(validAMGroupes, efff, document, params);
                Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.GENERATE_DETAIL_EFFET).addInfoSupp("libelle", efff.effetApplication.toString());
                AMLineDetailObject amDetail = efff.effetApplication.getAMDetail(idAm, idAmEffet, document, params, nbApplication);
                amDetail.setCoupon(coupon);
                kpi.end();
                DetailForAMAndEffect amEffect = new DetailForAMAndEffect(idAm, idAmEffet, idEffectType, validAMGroupes, efff, amDetail);
                Log_Dev.am.d(ApplyAMProcess.class, "generateDetailsFor", amEffect.toString());
                details.add(amEffect);
            } catch (IllegalArgumentException ignored) {
                Log_Dev.am.w(ApplyAMProcess.class, "removeEffectsFrom", "Erreur sur l'effet " + effetType);
            }
        }
        return details;
    }

    /**
     * Turns the list into an SQL IN list through toString, e.g. [3, 7] becomes (3, 7). Groups
     * whose conditions_groupe is empty or null are selected for the AM whatever groups were
     * validated.
     */
    private static List<Long> selectGroupesEffects(Long idAm, List<Long> validAMGroupes) {
        String sql = "SELECT id_am_effet_groupe FROM am_effets_groupes WHERE id_am = " + idAm +
                " AND (conditions_groupe IN " + validAMGroupes.toString().replace("[", "(").replace("]", ")") +
                " OR conditions_groupe = ''" +
                " OR conditions_groupe IS NULL" +
                ")";
        List<String> stringIds = QueryExecutor.rawSelectValues(sql);
        List<Long> validAMEffetGroupes = new ArrayList<>();
        for (String s : stringIds) {
            validAMEffetGroupes.add(GetterUtil.getLong(s));
        }
        return validAMEffetGroupes;
    }

    /**
     * Returns 1 unless the effect allows several applications. Otherwise the count is the smallest
     * getCount over the multi-application conditions of the validated groups, capped by a positive
     * amount param. Example: counts 5 and 3 with amount 2 give 2; with amount 0 they give 3.
     */
    private static int getNbApplication(List<Long> validAMGroupes, EFFETS effetType, LMDocument document, JSONObject params) {
        if (effetType.multiApplication) {
            String condition = "SELECT amc.id_am_condition, amct.ref_am_condition_type FROM am_conditions_groupes amcg" +
                    " JOIN am_conditions amc ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe" +
                    " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type" +
                    " WHERE amcg.id_am_condition_groupe IN " + validAMGroupes.toString().replace("[", "(").replace("]", ")");
            List<HashMap<String, Object>> multipleAMC = QueryExecutor.rawSelect(condition);
            int paramsNbApplication = GetterUtil.getInt(params, "amount");
            int globalNbApplication = -1;
            for (HashMap<String, Object> element : multipleAMC) {
                AMConditionsEnum enumAMC = AMConditionsEnum.valueOf(GetterUtil.getString(element.get("ref_am_condition_type")));
                if (enumAMC.conditionsCheck instanceof IConditions.multiApplication) {
                    IConditions.multiApplication condCheckMultiApp = (IConditions.multiApplication) enumAMC.conditionsCheck;
                    int nbApp = condCheckMultiApp.getCount(document, GetterUtil.getLong(element.get("id_am_condition")));
                    // -1 marks that no multi-application condition has been counted yet.
                    if (globalNbApplication == -1) {
                        globalNbApplication = nbApp;
                    } else {
                        globalNbApplication = Math.min(globalNbApplication, nbApp);
                    }
                }
            }
            // With no such condition, a non-zero amount is used as is, and an amount of 0 falls
            // back to the value of selectNbArticlesPositiveQte.
            if (globalNbApplication < 0) {
                return paramsNbApplication == 0 ? GetterUtil.getInt(document.selectNbArticlesPositiveQte()) : paramsNbApplication;
            }
            return paramsNbApplication > 0 ? Math.min(paramsNbApplication, globalNbApplication) : globalNbApplication;
        }
        return 1;
    }

    /**
     * Receives the effect-group ids returned by selectGroupesEffects and selects every effect in
     * them with its type reference, params and the group's conditions_groupe.
     */
    private static String selectEffectsAndParams(List<Long> validAMGroupes) {
        String s = "SELECT ame.id_am_effet, ame.id_am_effet_type, amet.ref_am_effet_type, ame.params, ameg.conditions_groupe FROM am_effets ame" +
                " JOIN am_effets_types amet ON ame.id_am_effet_type = amet.id_am_effet_type" +
                " JOIN am_effets_groupes ameg ON ameg.id_am_effet_groupe = ame.id_am_effet_groupe";
        s += " WHERE ame.id_am_effet_groupe IN " + validAMGroupes.toString().replace("[", "(").replace("]", ")");
        return s;
    }

    /**
     * Permet de supprimer les effets associés à l'id qui ne sont plus valides
     */
    private void removeEffectsFrom(long idAmEffet) {
        // Each matching stored line is undone through its effect type, and its row is deleted only
        // when removeEffect returns true; otherwise the row stays in the table.
        String sql = "SELECT amet.ref_am_effet_type, amv.id_am, amv.params, amv." + document.getAMKeyName() + " FROM " +
                document.getAMTableName() + " amv" +
                " JOIN am_effets_types amet ON amv.id_am_effet_type = amet.id_am_effet_type" +
                " WHERE amv." + document.getKeyName() + " = " + document.getKeyValue() +
                " AND amv.id_am_effet = " + idAmEffet;
        List<HashMap<String, Object>> currentEffect = QueryExecutor.rawSelect(sql);
        for (HashMap<String, Object> effet : currentEffect) {
            String event = GetterUtil.getString(effet.get("ref_am_effet_type"));
            JSONObject params = GetterUtil.getJson(effet.get("params"));
            // idAmEffetType holds the id_am column, which removeEffect receives as the AM id.
            long idAmEffetType = GetterUtil.getLong(effet.get("id_am"));

            try {
                EFFETS efff = EFFETS.valueOf(event);
                Log_Dev.am.i(ApplyAMProcess.class, "removeEffectsFrom", "Suppression de l'effet " + efff.name());
                if (efff.effetApplication.removeEffect(idAmEffetType, document, new AMLineDetailObject(idAmEffet, GetterUtil.getJson(params, "details")), params)) {

                    long amID = GetterUtil.getLong(effet.get(document.getAMKeyName()));
                    QueryExecutor.rawSelect("DELETE FROM " + document.getAMTableName() + " WHERE " + document.getAMKeyName() + " = " + amID);
                    // Marks the result so the listener learns that something changed even if
                    // nothing new is applied afterwards.
                    applicationResult.somethingApplied = true;
                }
            } catch (IllegalArgumentException ignored) {
                Log_Dev.am.i(ApplyAMProcess.class, "removeEffectsFrom", "Erreur sur l'effet " + event);
            }
        }
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener is called without a null check and always receives a result, possibly an
        // empty one.
        listener.onDone(applicationResult);
    }


    /**
     * One effect of one AM, with the detail computed for the document, ready to be written as an
     * AM line by applyDetailEffects.
     */
    public static class DetailForAMAndEffect {
        long idAm;
        long idAmEffet;
        long idEffetType;
        /**
         * In generateDetailsFor, every detail of one AM gets the same list instance of validated
         * condition groups.
         */
        List<Long> conditionsGroupes;

        public EFFETS effet;
        public AMLineDetailObject detailObject;

        public DetailForAMAndEffect(long idAm, long idAmEffet, long idEffetType, List<Long> conditionsGroupes, EFFETS effet, AMLineDetailObject detailObject) {
            this.idAm = idAm;
            this.idAmEffet = idAmEffet;
            this.idEffetType = idEffetType;
            this.conditionsGroupes = conditionsGroupes;
            this.effet = effet;
            this.detailObject = detailObject;
        }

        @Override
        public String toString() {
            // Used only in debug logs: effect name, AM id and the detail as JSON.
            return effet.name() + " AM " + idAm + " " + detailObject.toJson();
        }
    }
}
