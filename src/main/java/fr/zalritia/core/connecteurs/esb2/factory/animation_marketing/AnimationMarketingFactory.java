/*
 * Stores or removes an animation marketing together with its condition groups, conditions, effect
 * groups and effects, writing to the local database directly instead of handing a model back in
 * the result. An update first replaces the animation row, then clears every child row of that
 * animation through doDeletes, then rebuilds the children from the JSON. Condition groups,
 * conditions and effect groups are gathered into one list and written in a single insertOrReplace
 * call, while effects are inserted one row at a time as they are read, so effects reach the
 * database before the groups. Both update and delete finish by resetting the shared
 * AMAttributConfig.
 */
package fr.zalritia.core.connecteurs.esb2.factory.animation_marketing;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.LMBCatalogueEsclaveEvent;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.animationMarketing.AMAttributConfig;
import fr.zalritia.core.model.animationMarketing.AMCondition;
import fr.zalritia.core.model.animationMarketing.AMConditionGroupe;
import fr.zalritia.core.model.animationMarketing.AMEffet;
import fr.zalritia.core.model.animationMarketing.AMEffetGroupe;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationMarketingFactory implements LMBFactory<AnimationMarketing> {
    /**
     * Keys of the JSON arrays read from an animation message.
     */
    private static final String CONDITIONS = "conditions";
    private static final String CONDITION_GROUPES = "conditions_groupes";
    private static final String EFFETS = "effets";
    private static final String EFFETS_GROUPES = "effets_groupes";

    @Override
    public LMBMessageResult update(JSONObject json) {
        String libAm = GetterUtil.getString(json, "lib");
        // The KPI spans building the model and all database writes, and ends before the log and
        // the config reset.
        Log_Kpi kpi = new Log_Kpi.KpiWithInfoSuppDisplayed(Log_Kpi.KpiMetrics.UPDATE_AM);
        kpi.addInfoSupp("libelle", libAm);
        AnimationMarketing animationMarketing = new AnimationMarketing();
        animationMarketing.setDatas(FactoryUtils.jsonToMap(json));
        // Must run after setDatas, since it overwrites the activation_trigger value copied from
        // the JSON.
        updateTriggerValue(animationMarketing, json);
        manageContent(animationMarketing, json);
        kpi.end();
        Log_Dev.am.d(AnimationMarketingFactory.class, "update", "Update de l'am : " + libAm + " recu.");
        AMAttributConfig.getInstance().resetConfig();
        // Returns no result because every write has already been done here.
        return null;
    }

    @Override
    public LMBMessageResult delete(JSONObject json) {
        long idAm = GetterUtil.getLong(json, "id_am");
        // Children go first because doDeletes finds the groups by id_am, and the animation row is
        // removed only after them.
        doDeletes(idAm);
        String query = "DELETE FROM animations_marketing WHERE id_am = " + idAm;
        QueryExecutor.rawQuery(query);
        Log_Dev.am.d(AnimationMarketingFactory.class, "delete", "Delete de l'am : " + idAm + " recu.");
        AMAttributConfig.getInstance().resetConfig();
        return null;
    }

    private void updateTriggerValue(AnimationMarketing animationMarketing, JSONObject json) {
        // Square brackets become parentheses, so "[1,2]" is stored as "(1,2)".
        animationMarketing.setData("activation_trigger", GetterUtil.getString(json, "activation_trigger").replace("[", "(").replace("]", ")"));
    }

    private void manageContent(AnimationMarketing animationMarketing, JSONObject json) {
        JSONArray effets = GetterUtil.getJsonArray(json, EFFETS_GROUPES);
        JSONArray conditions = GetterUtil.getJsonArray(json, CONDITION_GROUPES);
        // CONFLICT_REPLACE overwrites an animation row that already has the same primary key.
        DatabaseMaster.getInstance().insert("animations_marketing", null, animationMarketing.getContentValuesWithPrimaryKey(), SQLiteDatabase.CONFLICT_REPLACE);
        Long idAm = animationMarketing.getKeyValue();
        // Clearing the old children before inserting keeps groups that are missing from the new
        // message from surviving an update.
        doDeletes(idAm);
        List<LMBMetaModel> metaModels = insertConditionsGroupes(idAm, conditions);
        // Condition groups come first in the list, followed by effect groups.
        metaModels.addAll(insertEffectsGroupes(idAm, effets));
        QueryExecutor.insertOrReplace(metaModels);
    }

    private void doDeletes(Long idAm) {
        String queryConditionsGroupes = "SELECT id_am_condition_groupe FROM am_conditions_groupes WHERE id_am = " + idAm;
        // The bracketed string of the selected ids, such as "[3, 7]", becomes the SQL list "(3,
        // 7)" used in the IN clauses below.
        String conditionsGroupesId = QueryExecutor.rawSelectValues(queryConditionsGroupes).toString().replace("[", "(").replace("]", ")");

        LMBSimpleSelect queryConditions = new LMBSimpleSelect(AMCondition.class, "id_am_condition_groupe IN " + conditionsGroupesId);
        for (AMCondition current : UIFront.<AMCondition>getListOf(queryConditions)) {
            // Conditions are deleted one model at a time, while groups and effects are removed by
            // raw DELETE statements.
            QueryExecutor.delete(current);
        }
        queryConditionsGroupes = "DELETE FROM am_conditions_groupes WHERE id_am_condition_groupe IN " + conditionsGroupesId;
        QueryExecutor.rawQuery(queryConditionsGroupes);
        queryConditionsGroupes = "SELECT id_am_effet_groupe FROM am_effets_groupes WHERE id_am = " + idAm;
        String effetsGroupesId = QueryExecutor.rawSelectValues(queryConditionsGroupes).toString().replace("[", "(").replace("]", ")");

        String queryEffets = "DELETE FROM am_effets WHERE id_am_effet_groupe IN " + effetsGroupesId;
        QueryExecutor.rawQuery(queryEffets);
        // Effect groups are matched on id_am, whereas effects are matched through the group ids
        // collected just above.
        String queryEffetGroupe = "DELETE FROM am_effets_groupes WHERE id_am = " + idAm;
        QueryExecutor.rawQuery(queryEffetGroupe);
    }

    private List<LMBMetaModel> insertConditionsGroupes(Long idAm, JSONArray conditionsGroupes) {
        JSONObject currentConditionGroupeObject;
        List<LMBMetaModel> list = new ArrayList<>();
        for (int i = 0; i < conditionsGroupes.length(); i++) {
            try {
                currentConditionGroupeObject = conditionsGroupes.getJSONObject(i);
                JSONArray conditions = GetterUtil.getJsonArray(currentConditionGroupeObject, CONDITIONS);
                // A group whose conditions array is empty is skipped entirely and never stored.
                if(conditions.length() > 0) {
                    AMConditionGroupe amConditionGroupe = new AMConditionGroupe();
                    amConditionGroupe.setDatas(FactoryUtils.jsonToMap(currentConditionGroupeObject));
                    amConditionGroupe.setData("uuid", GetterUtil.getString(currentConditionGroupeObject, "uuid_am_condition_groupe"));
                    amConditionGroupe.setData("id_am", idAm);
                    // The group is added before its conditions, so the list holds each group
                    // followed by its own conditions.
                    list.add(amConditionGroupe);
                    insertConditions(conditions, list);
                }
            } catch (JSONException e) {
                Log_Dev.edi.e(AnimationMarketingFactory.class, "insertConditionsGroupes", GetterUtil.defaultIfNull(e.getMessage(), e.getCause() != null ? e.getCause().getMessage() : null), e.getStackTrace());
            }
        }
        return list;
    }

    private void insertConditions(JSONArray conditions, List<LMBMetaModel> list) {
        JSONObject currentObject;
        for (int j = 0; j < conditions.length(); j++) {
            try {
                currentObject = conditions.getJSONObject(j);
                AMCondition currentCondition = new AMCondition();
                currentCondition.setDatas(FactoryUtils.jsonToMap(currentObject));
                currentCondition.setData("uuid", GetterUtil.getString(currentObject, "uuid_am_condition"));
                JSONObject paramsJson = GetterUtil.getJson(currentCondition.getData("params"));
                // Only conditions whose params contain "filename" start a catalogue synchro; the
                // condition is added to the list either way.
                if(paramsJson.has("filename")) {
                    Log_Dev.am.d(AnimationMarketingFactory.class, "insertCsv", "Debut du traitement du csv");
                    // The lock is held until the synchro calls back, and the callback releases it.
                    LockableObject.start(lockTask -> new LMBCatalogueEsclaveEvent().launchSynchro(paramsJson, new Runnable() {
                        @Override
                        public void run() {
                            Log_Dev.am.d(AnimationMarketingFactory.class, "insertCsv", "Fin du traitement du csv");
                            lockTask.release();
                        }
                    }));
                }
                list.add(currentCondition);
            } catch (JSONException e) {
                Log_Dev.edi.e(AnimationMarketingFactory.class, "insertConditions", GetterUtil.defaultIfNull(e.getMessage(), e.getCause() != null ? e.getCause().getMessage() : null), e.getStackTrace());
            }
        }
    }

    private List<LMBMetaModel> insertEffectsGroupes(Long idAm, JSONArray effetsGroupes) {
        JSONObject currentObject;
        AMEffetGroupe amEffetGroupe;
        List<LMBMetaModel> list = new ArrayList<>();
        for (int i = 0; i < effetsGroupes.length(); i++) {
            amEffetGroupe = new AMEffetGroupe();
            try {
                currentObject = effetsGroupes.getJSONObject(i);
                amEffetGroupe.setDatas(FactoryUtils.jsonToMap(currentObject));
                amEffetGroupe.setData("id_am", idAm);
                amEffetGroupe.setData("uuid", GetterUtil.getString(currentObject, "uuid_am_effet_groupe"));
                // The group's condition-group link is copied from id_condition_groupe in the JSON.
                amEffetGroupe.setData("conditions_groupe", GetterUtil.getString(currentObject, "id_condition_groupe"));
                // An effect group is stored even when it has no effects, and it stays in the list
                // if a later step of this iteration throws.
                list.add(amEffetGroupe);
                // Effects are tied to their group by the group's ordre value, not by an id.
                insertEffects(amEffetGroupe.getDataAsInt("ordre"), GetterUtil.getJsonArray(currentObject, EFFETS));
            } catch (JSONException e) {
                Log_Dev.edi.e(AnimationMarketingFactory.class, "insertEffectsGroupes", GetterUtil.defaultIfNull(e.getMessage(), e.getCause() != null ? e.getCause().getMessage() : null), e.getStackTrace());
            }
        }
        return list;
    }

    private void insertEffects(int ordreEffetGroupe, JSONArray effets) {
        JSONObject currentObject;
        AMEffet effet;
        for (int j = 0; j < effets.length(); j++) {
            try {
                currentObject = effets.getJSONObject(j);
                effet = new AMEffet(currentObject, ordreEffetGroupe);
                // Each effect is written at once, outside the batch that manageContent inserts
                // afterwards.
                effet.insertRowInDatabase();
            } catch (JSONException e) {
                Log_Dev.edi.e(AnimationMarketingFactory.class, "insertEffects", GetterUtil.defaultIfNull(e.getMessage(), e.getCause() != null ? e.getCause().getMessage() : null), e.getStackTrace());
            }
        }
    }
}
