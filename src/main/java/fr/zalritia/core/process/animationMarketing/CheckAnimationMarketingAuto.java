/*
 * Runs the automatic marketing-animation check as a queued pipeline. checkAMs starts a run or
 * queues its triggers, and execute saves the current document and launches CheckActiveAMProcess on
 * AM_EXECUTOR. checkBeforeApply then drops or holds back animations that need customer consent,
 * askAccordsClients asks the UI through IAskAccords, and apply runs ApplyAMProcess. A finished run
 * reaches end(), which either clears isRunning or takes the next waiting entry and executes it.
 * Consent answers stay in conditionsAccepted and conditionsRefused across runs until
 * AMUtilityCache reports a change. Each caller gets its result through its AMApplicationListener
 * or, without one, through a posted message.
 */
package fr.zalritia.core.process.animationMarketing;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class CheckAnimationMarketingAuto {
    /**
     * Shared by the check and apply background processes; unlock empties its pending queue.
     */
    public static final ThreadPoolExecutor AM_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("AM_EXECUTOR", 5, 20, 1);
    private static CheckAnimationMarketingAuto INSTANCE = null;

    /**
     * Triggers and listener of the run in progress, null between runs; apply's completion callback
     * reads its listener, so it has to stay set until that run reaches end().
     */
    private DeclencheurAndListener declencheurInExecution;
    /**
     * Requests made while a run is in progress, taken first-in first-out by end(); checkAMs merges
     * new requests into the first entry when the listeners allow it.
     */
    private List<DeclencheurAndListener> declencheurWaiting = new ArrayList<>();

    private AMUtilityCache amCache;

    private AMApplicationResume activesAmdAndCondition;
    /**
     * Ids of condition groups the customer refused or accepted. checkBeforeApply uses them to drop
     * an animation or to skip asking again, and execute empties both whenever it rebuilds amCache.
     */
    public List<Long> conditionsRefused = new ArrayList<>();
    public List<Long> conditionsAccepted = new ArrayList<>();

    /**
     * Set by execute and cleared by end when nothing is waiting, or by unlock; while it is true,
     * checkAMs queues requests instead of starting a run.
     */
    public boolean isRunning = false;
    private LMDocument document;
    private Log_Kpi logKpi;

    /**
     * Drops every task still queued on AM_EXECUTOR and clears the running flag, then restarts its
     * core threads so later checks can still be submitted.
     */
    public void unlock() {
        AM_EXECUTOR.getQueue().clear();
        synchronized (this) {
            isRunning = false;
            if (runningAmListener != null) {
                runningAmListener.isRunning(false);
            }
        }
        AM_EXECUTOR.prestartAllCoreThreads();
    }

    public static CheckAnimationMarketingAuto getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CheckAnimationMarketingAuto();
        }
        return INSTANCE;
    }

    private CheckAnimationMarketingAuto() {

    }

    public interface RunningAmListener {
        void isRunning(boolean isRunning);
    }

    public interface IAskAccords {
        void ask(List<AccordsToAsk> accordsToAsk, IAccordAnswer answer);
    }

    public interface IAccordAnswer {
        void answer(List<AccordsToAsk> accordsToAsk);
    }

    private RunningAmListener runningAmListener;

    /**
     * Pushes the current isRunning value at once so the listener starts in sync; passing null
     * throws NullPointerException.
     */
    public void setRunningAmListener(RunningAmListener runningAmListener) {
        this.runningAmListener = runningAmListener;
        runningAmListener.isRunning(isRunning);
    }

    public synchronized void checkAMs(AnimationMarketing.Declencheur declencheur, String from) {
        checkAMs(declencheur, from, null);
    }

    public synchronized void checkAMs(AnimationMarketing.Declencheur declencheur, String from, AMApplicationListener amApplicationListener) {
        // Wraps the trigger in a growable ArrayList because a queued entry's list may later
        // receive merged triggers through addAll, which a fixed-size Arrays.asList list would
        // reject.
        checkAMs(new ArrayList<>(Arrays.asList(declencheur)), from, amApplicationListener);
    }

    public synchronized void checkAMs(List<AnimationMarketing.Declencheur> declencheur, String from, AMApplicationListener amApplicationListener) {
        Log_Dev.am.i(CheckAnimationMarketingAuto.class, "checkAMs", "Le check des animations marketing a été lancé depuis : " + from);

        if (!isRunning) {
             declencheurInExecution = new DeclencheurAndListener(declencheur, amApplicationListener);
             execute();
        } else {
            // Requests are folded into the first waiting entry. For example, three calls without
            // listeners during one run give a single queued run with the union of their triggers,
            // while a second listener cannot be merged and gets its own entry.
            if (declencheurWaiting.isEmpty()) {
                declencheurWaiting.add(new DeclencheurAndListener(declencheur, amApplicationListener));
            } else {
                DeclencheurAndListener first = declencheurWaiting.get(0);
                if(amApplicationListener != null && first.amApplicationListener != null){
                    /** Si les 2 possèdent un listener, on ne peut pas fusionner.*/
                    declencheurWaiting.add(new DeclencheurAndListener(declencheur, amApplicationListener));
                } else {
                    first.addAll(declencheur);
                    // An existing listener is kept; a null one is replaced by the incoming
                    // listener, which may itself be null.
                    if (first.amApplicationListener == null) {
                        first.amApplicationListener = amApplicationListener;
                    }
                }
            }
        }
    }

    private Runnable timerCallback = new Runnable() {
        @Override
        public void run() {
            execute();
        }
    };

    private synchronized void end() {
        Log_Dev.am.i(CheckAnimationMarketingAuto.class, "end", "Fin du process des AMs");

        declencheurInExecution = null;

        if (declencheurWaiting.isEmpty()) {
            isRunning = false;
            if (runningAmListener != null) {
                runningAmListener.isRunning(false);
            }
        } else {
            declencheurInExecution = declencheurWaiting.remove(0);
            execute();
        }


    }


    /**
     * Check les animations marketings
     */
    private synchronized void execute() {
        // With no active animation in animations_marketing, the run finishes at once: onDone hands
        // any listener an empty AMApplicationResult and end() moves on to a waiting request.
        long nbr = QueryExecutor.getCountOf("animations_marketing", "actif = 1");
        if (nbr == 0) {
            Log_Dev.am.i(CheckAnimationMarketingAuto.class, "execute", "Pas d'AM active en bdd");
            onDone();
            return;
        }

        {
            DocHolder.getInstance().doSaveOrUpdate();
            document = DocHolder.getInstance().getCurrentDoc();
        }
        Log_Dev.am.i(CheckAnimationMarketingAuto.class, "execute", "Demarrage du process des AMs");
        isRunning = true;
        if (runningAmListener != null) {
            runningAmListener.isRunning(true);
        }


        // Rebuilding the cache also discards remembered consent answers, so the customer is asked
        // again for those condition groups.
        if (amCache == null || amCache.somethingChanged()) {
            amCache = new AMUtilityCache();

            conditionsRefused = new ArrayList<>();
            conditionsAccepted = new ArrayList<>();

        }

        // Animations are only evaluated on a document that manages them and is neither cancelled,
        // being cancelled nor validated; otherwise the run finishes like the empty case.
        if (document != null && document.manageAM() && !document.isCancelled() && !document.isCancelling() && !document.isValidated()) {

            Log_Dev.am.d(CheckAnimationMarketingAuto.class, "execute", "Check des AMs pour le document : " + document.getKeyValue());
            logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.PROCESS_AM);
            // The background process calls back with the active animations and their condition
            // groups, and processing continues in checkBeforeApply.
            new CheckActiveAMProcess(document, AnimationMarketing.ActivationMode.auto, declencheurInExecution.declencheurs, new CheckActiveAMProcess.GetAnimationsListener() {
                @Override
                public void activeAnimations(AMApplicationResume activesAmdAndConditions) {
                    checkBeforeApply(activesAmdAndConditions);
                }
            }).executeOnExecutor(AM_EXECUTOR);
        } else {
            onDone();
        }
    }

    private void onDone(){
        if(declencheurInExecution != null && declencheurInExecution.amApplicationListener != null){
            declencheurInExecution.amApplicationListener.onDone(new AMApplicationResult());
        }
        end();
    }

    /**
     * Renvoi vers l'interface utilisateur une liste d'éléments, avec des AMs (enfin les ids) et des conditions (enfin les ids)
     * à éliminer, de vérifier et enfin les retirer de la liste d'AMs qu'on a.
     */
    private void checkBeforeApply(AMApplicationResume activesAmdAndCondition) {
        this.activesAmdAndCondition = activesAmdAndCondition;

        // Finds, among the active condition groups, those holding an ACCORD_CLIENT condition, one
        // row per matching condition with its animation id.
        String sql = "SELECT amcg.id_am_condition_groupe, amcg.id_am FROM am_conditions_groupes amcg" +
                " JOIN am_conditions amc ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe " +
                "JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type " +
                "WHERE amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(AMConditionsEnum.ACCORD_CLIENT.toString());
        // List.toString yields, for example, [4, 7], which becomes the SQL list (4, 7).
        sql += " AND amcg.id_am_condition_groupe IN " + activesAmdAndCondition.getAllGroupes().toString().replace("[", "(").replace("]", ")");

        List<HashMap<String, Object>> records = QueryExecutor.rawSelect(sql);

        List<AccordsToAsk> accordToAsk = new ArrayList<>();
        for (HashMap record : records) {
            Long id_am = GetterUtil.getLong(record.get("id_am"));
            Long id_condition_groupe = GetterUtil.getLong(record.get("id_am_condition_groupe"));

            Log_Dev.am.d(CheckAnimationMarketingAuto.class, "checkBeforeApply", "AM avec nécéssitant un accord : idAM "+String.valueOf(id_am) +" et idGroupe " +String.valueOf(id_condition_groupe));

            // For each row, a previously refused group removes its animation, an accepted group
            // needs nothing, and any other group is queued for asking; a group found in several
            // rows is queued once per row.
            if (conditionsRefused.contains(id_condition_groupe)) {
                activesAmdAndCondition.removeAm(id_am);
            } else if (!conditionsAccepted.contains(id_condition_groupe)) {
                accordToAsk.add(new AccordsToAsk(id_am, id_condition_groupe));
            }
        }

        askAccordsClients(accordToAsk);
    }

    private IAskAccords askAccordListener;


    public void setOnAccordToAskListener(IAskAccords onAccordToAskListener){
        this.askAccordListener = onAccordToAskListener;
    }

    private void askAccordsClients(List<AccordsToAsk> accordToAsk) {
        // With nothing to ask, apply runs immediately; otherwise askAccordListener must already be
        // set through setOnAccordToAskListener, and the run waits until its answer callback fires.
        if (accordToAsk.isEmpty()) {
            apply();
        } else {
            askAccordListener.ask(accordToAsk, new IAccordAnswer() {
                @Override
                public void answer(List<AccordsToAsk> accordsToAsk) {
                    // Each answer is remembered by condition group so that later runs skip asking
                    // again; a refusal also removes its animation before apply.
                    for (AccordsToAsk accord : accordsToAsk) {
                        if (accord.isOk()) {
                            conditionsAccepted.add(accord.idConditionGroupe);
                        } else {
                            conditionsRefused.add(accord.idConditionGroupe);
                            activesAmdAndCondition.removeAm(accord.idAm);
                        }
                    }
                    apply();
                }
            });
        }
    }


    private void apply() {
        // Completion callback of ApplyAMProcess: it closes the KPI timing, delivers the result,
        // then calls end() to release the run or start the next waiting one.
        AMApplicationListener amApplicationListener = result -> {
            if (logKpi != null) {
                logKpi.end();
            }
            AMApplicationListener entryListener = this.declencheurInExecution.amApplicationListener;
            if (entryListener == null) {
                /* Pas de listener : le résultat est diffusé par message */
                Message message = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.AM, result);
                RoverCashMessageService.getInstance().post(message);
            } else {
                Log_Dev.am.d(CheckAnimationMarketingAuto.class, "apply", "Un listener a été trouvé");
                entryListener.onDone(result);
            }
            end();
        };
        new ApplyAMProcess(document, AnimationMarketing.ActivationMode.auto, declencheurInExecution.declencheurs, activesAmdAndCondition, amApplicationListener).executeOnExecutor(AM_EXECUTOR);
    }


    /**
     * Pairs a trigger list with an optional listener; the list is stored by reference, and addAll
     * appends only triggers not already present by equals.
     */
    private static class DeclencheurAndListener{
        List<AnimationMarketing.Declencheur> declencheurs;
        AMApplicationListener amApplicationListener;

        DeclencheurAndListener(List<AnimationMarketing.Declencheur> declencheurs, AMApplicationListener amApplicationListener){
            this.declencheurs = declencheurs;
            this.amApplicationListener = amApplicationListener;
        }

        void addAll(List<AnimationMarketing.Declencheur> declencheurs){
            for (AnimationMarketing.Declencheur  declencheur : declencheurs) {
                if(!this.declencheurs.contains(declencheur)){
                    this.declencheurs.add(declencheur);
                }
            }
        }
    }
}
