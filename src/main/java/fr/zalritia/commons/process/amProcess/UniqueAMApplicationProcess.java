/*
 * Applies one chosen marketing animation, optionally with a coupon number, to a document as a task
 * and reports one of five outcomes to an ApplicationListener. doInBackground first refuses an
 * animation already recorded against the document, then checks the conditions of its first
 * condition group. Only if those pass does it generate and apply the effects for all its groups.
 * onPostExecute maps the resulting enum value to one listener method, passing along the pack line
 * stored in a field when the effects call for editing a pack.
 */
package fr.zalritia.commons.process.amProcess;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.ApplyAMProcess;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UniqueAMApplicationProcess extends RCAsyncTask<Void, Void, UniqueAMApplicationProcess.Result> {
    /**
     * Outcomes of doInBackground; each one maps to a single ApplicationListener method.
     */
    enum Result{
        alreadyApplied, unvalidated, applied, appliedWithSomethingToPop, editPack
    }

    private long idAM;
    private LMDocument doc;
    private ApplicationListener listener;
    /**
     * Set only when an applied effect returns an extra, and read in onPostExecute for the editPack
     * case.
     */
    private LMBDocLineStandard line;
    private String numCoupon;

    public UniqueAMApplicationProcess(long idAM, String couponNumber, LMDocument currentDoc, ApplicationListener listener) {
        super("Application AM unique");
        this.idAM = idAM;
        this.numCoupon = couponNumber;
        this.doc = currentDoc;
        this.listener = listener;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        // Counts rows in the document's AM table that already link this document key to this
        // animation; any such row stops the process before conditions are checked.
        long countOf = QueryExecutor.getCountOf(doc.getAMTableName(), doc.getKeyName() + " = " + doc.getKeyValue() + " AND id_am = " + idAM);
        if(countOf > 0){
            return Result.alreadyApplied;
        }
        if(checkConditions()){
            List<String> conditionGroupes = QueryExecutor.rawSelectValues("SELECT id_am_condition_groupe FROM am_conditions_groupes WHERE id_am = " + idAM);
            List<Long> idsGroups = new ArrayList<>();
            for(String idGroup : conditionGroupes){
                idsGroups.add(GetterUtil.getLong(idGroup));
            }
            // All condition groups are passed to generateDetailsFor, even though checkConditions
            // looked only at the first one.
            AMApplicationResult amApplicationResult = ApplyAMProcess.applyDetailEffects(doc, ApplyAMProcess.generateDetailsFor(idAM, idsGroups, numCoupon, doc));
            // A popup outcome takes priority: when something must be shown, any extra line is not
            // reported.
            if(amApplicationResult.somethingToPop){
                return Result.appliedWithSomethingToPop;
            }
            if(amApplicationResult.getExtra() != null){
                line = amApplicationResult.getExtra().line;
                return Result.editPack;
            }
            return Result.applied;
        }
        return Result.unvalidated;
    }

    @Override
    protected void onPostExecute(Result result) {
        switch (result){
            case applied:
                listener.applied();
                break;
            case appliedWithSomethingToPop:
                listener.appliedWithSomethingToPop();
                break;
            case unvalidated:
                listener.unvalidated();
                break;
            case alreadyApplied:
                listener.alreadyApplied();
                break;
            case editPack:
                listener.onPackToEdit(line);
            default:
                break;

        }
    }

    // Only the first condition group is checked
    private boolean checkConditions(){
        // With no condition groups at all, the animation counts as valid. Otherwise each condition
        // type of the first group is checked against this animation alone, and a null result or an
        // empty ok list on any one of them rejects it.
        List<String> conditionGroupes = QueryExecutor.rawSelectValues("SELECT id_am_condition_groupe FROM am_conditions_groupes WHERE id_am = " + idAM);
        if(!conditionGroupes.isEmpty()){
            String idGroup = conditionGroupes.get(0);
            List<String> types = QueryExecutor.rawSelectValues("SELECT amct.ref_am_condition_type FROM am_conditions_types amct" +
                    " JOIN am_conditions amt ON amct.id_am_condition_type = amt.id_am_condition_type WHERE amt.id_am_condition_groupe = " + idGroup);
            for(String ct: types){
                CheckActiveAMProcess.ConditionResult conditionResult = CheckActiveAMProcess.checkCondition(Collections.singletonList(idAM), ct, doc);

                if(conditionResult == null || conditionResult.ok.isEmpty()){
                    return false;
                }
            }
        }
        return true;
    }

    public interface ApplicationListener{
        void onPackToEdit(LMBDocLineStandard line);
        void appliedWithSomethingToPop();
        void applied();
        void unvalidated();
        void alreadyApplied();
    }
}
