/*
 * Runs the effects attached to an article in ascending ordre, either on background executors or in
 * the calling thread. Each start method first copies the trigger and payload into the shared
 * fields through initProcessus. initEffets then turns each registered effect into one clone per
 * matching database row and queues it, and consumeQueue gives each clone the current context and
 * runs it. In asynchronous mode the process thread waits in lockProcess after each submit until
 * the effect calls next or cancel, which unlocks it; next also folds any updated payload into the
 * fields and logs the effect as applied.
 */
package fr.zalritia.core.process.effetArticle;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class ArticleEffetProcessNew {

    /**
     * Effects run on this pool, separate from PROCESS_EXECUTOR, so an effect is never queued
     * behind the process thread that is waiting for it in lockProcess.
     */
    private static final ThreadPoolExecutor EFFECTS_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("EFFECTS_EXECUTOR" ,1, 10, 1000);
    private static final ThreadPoolExecutor PROCESS_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("PROCESS_EXECUTOR",1, 10, 1000);

    /**
     * Cleared by stop, so the next getInstance builds a fresh process with empty lists. A process
     * waiting on an effect is replaced too, and its effects report to it through setProcess.
     */
    public volatile static ArticleEffetProcessNew INSTANCE;
    /**
     * Effects registered through pushArticleEffet; they are never run themselves, only cloned in
     * initEffets, and the list is not cleared between runs of the same instance.
     */
    private List<ArticleEffet> articleEffetsList = new ArrayList<>();
    /**
     * Filled by initEffets and drained by consumeQueue or cancel; the comparator in the
     * constructor decides the order.
     */
    private Queue<ArticleEffet> articleEffetsQueue;

    /**
     * Context shared by every effect in the run; consumeQueue copies it into each effect just
     * before running it, and next may overwrite it in between.
     */
    private volatile LMBArticleEffetAssocie.Declenchement declenchement;
    private volatile LMDocument document;
    private volatile LMBDocLineStandard docline;
    private volatile LMBArticle article;
    private volatile BigDecimal qty;

    /**
     * True while the process thread waits in lockProcess; getInstance builds a new process rather
     * than return one in this state.
     */
    private volatile boolean isExecuting = false;
    private volatile boolean isSynchroneExecution = false;
    private volatile boolean isSuccess = true;
    /**
     * Null until the first initEffets call, which caches LMBArticleEffetAssocie.hasEffects() for
     * the rest of this instance's life.
     */
    private Boolean hasEffects = null;

    private ArticleEffetProcessNew(){
        // Sorts by ordre ascending, so effects with ordre 3, 1, 2 are polled as 1, 2, 3; equal
        // orders compare as 0, and PriorityQueue then gives them no defined order among
        // themselves.
        this.articleEffetsQueue = new PriorityQueue<>(1, (o1, o2) -> {
            if (o1.getOrdre().equals(o2.getOrdre())){
                return 0;
            }
            else {
                return o1.getOrdre().intValue() < o2.getOrdre().intValue() ? -1 : 1;
            }
        });
    }

    /**
     * Lance le traitement de la liste d'effets associés à l'article
     * Callback appelé à la fin de l'exécution du processus
     */
    public synchronized void start(Activity activity, LMBArticleEffetAssocie.Declenchement declenchement, PayloadInfo payloadInfo, Callback callback) {
        Log_Dev.effetArticle.d(getClass(), "start", "Initialisation processus d'effets d'articles");
        // The shared fields are set on the caller's thread while holding the monitor; loading and
        // running the effects happens later on PROCESS_EXECUTOR.
        initProcessus(declenchement, payloadInfo, false);

        Log_Dev.effetArticle.d(getClass(), "start", "Submit au process Executor des effets d'articles");
        PROCESS_EXECUTOR.submit(() -> {
            initEffets();
            consumeQueue(activity);

            if (callback != null) {
                // The posted lambda reads isSuccess, document, qty and article when the main
                // thread runs it, so it reports whatever the effects left in those fields.
                new Handler(Looper.getMainLooper()).post(() -> callback.onFinishedProcessus(isSuccess, document, qty, article));
            }
            // stop only clears the static reference, so the posted callback can still read this
            // instance's fields.
            stop();
        });
    }

    /**
     * Submits one task per sale line that has an article, then a final task that calls stop and
     * the callback. Every line task resets the same shared fields through initProcessus and reuses
     * this instance's effect list and queue.
     */
    public synchronized void startForDocument(Activity activity, LMBArticleEffetAssocie.Declenchement declenchement, LMDocument document, Callback callback) {
        Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "startForDocument", "");

        // With no effects configured, only the final task is submitted, so the callback still
        // fires, with isSuccess still true.
        if (LMBArticleEffetAssocie.hasEffects()) {
            for (Object ligne : document.getDocLines()) {
                if (ligne instanceof LMBDocLineVente) {
                    if (((LMBDocLineVente) ligne).getArticle() != null) {
                        PROCESS_EXECUTOR.submit(() -> {
                            Log_Dev.effetArticle.i(ArticleEffetProcessNew.class, "startForDocument.submit", ((LMBDocLineVente) ligne).getArticle().toString());
                            initProcessus(declenchement, new PayloadInfo(((LMBDocLineVente) ligne).getArticle(), document, (LMBDocLineVente) ligne, ((LMBDocLineVente) ligne).getQuantity()), false);
                            initEffets();
                            consumeQueue(activity);
                        });
                    }
                }
            }
        }

        PROCESS_EXECUTOR.submit(() -> {
            stop();

            if (callback != null) {
                // qty and article are passed as null because the run covers a whole document, not
                // a single line.
                new Handler(Looper.getMainLooper()).post(() -> callback.onFinishedProcessus(isSuccess, document, null, null));
            }
        });
    }

    /**
     * Lance le traitement de la liste d'effets associés à l'article dans le thread courant
     */
    public synchronized boolean startSync(LMBArticleEffetAssocie.Declenchement declenchement, PayloadInfo payloadInfo, Callback callback){
        Log_Dev.effetArticle.d(getClass(), "startSync", "Initialisation processus d'effets d'articles synchrone");
        isSynchroneExecution = true;
        initProcessus(declenchement, payloadInfo, true);
        initEffets();
        // No Activity is passed, so effects run synchronously get a null one.
        consumeQueue(null);
        if(callback != null){
            // Called directly on the caller's thread, unlike start, which posts to the main
            // looper.
            callback.onFinishedProcessus(isSuccess, document, qty, article);
        }

        stop();
        // Ends as false if any effect called cancel during the run.
        return isSuccess;
    }

    /**
     * Passe à l'effet suivant si en cas de succès
     */
    void next(PayloadInfo payloadInfo, ArticleEffet executedEffect){
        // Each non-null payload field replaces the shared value, so the effects polled after this
        // one receive the update through consumeQueue's setters.
        if(payloadInfo != null){
            if(payloadInfo.article != null){
                article = payloadInfo.article;
            }
            if(payloadInfo.lmbDocLine != null){
                docline = payloadInfo.lmbDocLine;
            }
            if(payloadInfo.document != null){
                document = payloadInfo.document;
            }
            if(payloadInfo.qty != null){
                this.qty = payloadInfo.qty;
            }
        }
        saveEffetLine(executedEffect, true);
        // In synchronous mode the effect's run simply returns to consumeQueue, and no thread is
        // waiting to be released.
        if(!isSynchroneExecution) {
            unlockProcess();
        }
    }

    /**
     * annule le processus en cours si condition non remplie
     */
    void cancel(){
        Log_Dev.effetArticle.d(getClass(), "cancel", "Annulation du processus d'effet d'article");
        // Drains every effect still queued and logs each one as not_applied; the effect that
        // called cancel was already polled, so it is not logged here. The empty queue then ends
        // the consumeQueue loop.
        this.isSuccess = false;

        while (articleEffetsQueue != null && !articleEffetsQueue.isEmpty()){
            try {
                ArticleEffet articleEffet = articleEffetsQueue.poll();
                Log_Dev.effetArticle.i(getClass(), "cancel", String.format("L'effet %s n'a pas pu être appliqué !", articleEffet.getRefEffet().name()));
                // A failure while logging one effect is caught inside the loop, so the rest of the
                // queue is still drained.
                saveEffetLine(articleEffet, false);
            } catch (Exception e){
                e.printStackTrace();
                CrashlyticsUtils.recordException(e);
                Log_Dev.effetArticle.e(getClass(), "cancel", "Exception : "+e.getMessage());
            }
        }

        // Wakes the waiting process thread; in synchronous mode no thread is waiting and notifyAll
        // has no effect.
        unlockProcess();
    }

    void stop(){
        Log_Dev.effetArticle.d(getClass(), "stop", "Destruction du processus d'effet d'article");
        INSTANCE = null;
    }

    public static synchronized ArticleEffetProcessNew getInstance(){
        // A process whose thread is waiting is replaced rather than reused; the old instance
        // carries on with its own fields and queue.
        if(INSTANCE == null || INSTANCE.isExecuting){
            INSTANCE = new ArticleEffetProcessNew();
        }
        return INSTANCE;
    }

    /**
     * Ajoute un effet à la liste
     * @param articleEffet : article_effet
     */
    public void pushArticleEffet(ArticleEffet articleEffet){
        // Only templates are added here; they become queued effects in initEffets, once per
        // matching database row.
        articleEffetsList.add(articleEffet);
    }


    /**
     * Sauvegarde du log
     */
    private void saveEffetLine(ArticleEffet articleEffet, Boolean isSuccessful){
        Log_Dev.effetArticle.d(getClass(), "saveEffetLine", "Lancement de la sauvegarde de l'effet d'article utilisé..");
        // Article and document come from the effect itself; without both, only a log line is
        // written.
        LMBArticle effetArticle = articleEffet.getArticle();
        LMDocument docLineArticleEffet = articleEffet.getDocument();

        if(effetArticle != null && docLineArticleEffet != null) {
            String effetType = articleEffet.getRefEffet().name();

            // Looks up the association between this article and this effect type; only the first
            // row found is used.
            String query = "SELECT * FROM articles_effets_associes " +
                    "NATURAL JOIN articles_effets " +
                    "WHERE id_article="+effetArticle.getKeyValue()+" AND effet_type='"+effetType+"';";
            List<HashMap<String, Object>> datas = QueryExecutor.rawSelect(query);
            if(!datas.isEmpty()) {
                HashMap<String, Object> data = datas.get(0);
                long docID = docLineArticleEffet.getKeyValue();
                Integer idArticleEffet = (Integer) data.get("id_article_effet");
                // Stays -1 when the effect has no document line.
                long idVenteContenu = -1;
                if (articleEffet.getDocLine() != null) {
                    idVenteContenu = articleEffet.getDocLine().getKeyValue();
                }

                String declenchement = articleEffet.getDeclenchement().name();
                String params = (String) data.get("params");
                JSONObject detailStatutObject = articleEffet.getDetailStatut();

                ContentValues contentValues = new ContentValues();
                contentValues.put("id_vente", docID);
                contentValues.put("id_article_effet", idArticleEffet);
                contentValues.put("id_vente_contenu", idVenteContenu);
                contentValues.put("declenchement", declenchement);
                contentValues.put("params", params);
                if (articleEffet.getDocLine() != null) {
                    // The doc line supplies both the UUID column name and its value.
                    contentValues.put(articleEffet.getDocLine().getUuidCol(), articleEffet.getDocLine().getLmUuid());
                }
                contentValues.put("statut", (isSuccessful ? ArticlesEffetsProcess.Statut.applied : ArticlesEffetsProcess.Statut.not_applied).name());
                // detailStatut must be non-null here, because toString is called on it.
                contentValues.put("details_statut", detailStatutObject.toString());
                QueryExecutor.rawInsert("vente_effets", contentValues);
                Log_Dev.effetArticle.i(getClass(), "saveEffetLine", "Fin de la sauvegarde de l'effet d'article utilisé..");
            }
            else {
                Log_Dev.effetArticle.i(getClass(), "saveEffetLine", String.format("L'effet d'article n'a pas été trouvé pendant la sauvegarde : %s pendant %s", articleEffet.getRefEffet().name(), articleEffet.getDeclenchement()));
            }
        }
        else {
            Log_Dev.effetArticle.i(getClass(), "saveEffetLine", String.format("L'effet d'article n'a pas été trouvé pendant la sauvegarde : %s pendant %s", articleEffet.getRefEffet().name(), articleEffet.getDeclenchement()) + " "+ "Article NULL ou Doc NULL");
        }
    }

    private void initEffets(){
        Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "initEffets", ""+(articleEffetsList == null ? 0 : articleEffetsList.size())+" effets");

        // Fetching an effect according to the type in param.
        if (hasEffects == null) {
            hasEffects = LMBArticleEffetAssocie.hasEffects();
        }

        // Skips the database when no effect is configured at all; on a null list nothing is
        // queued.
        if(articleEffetsList != null && hasEffects) {
            for (ArticleEffet articleEffet : articleEffetsList) {

                // Selects every definition of this effect type that is linked to the current
                // article or has apply_for_all set, one row per definition. For example, one
                // linked row plus one global definition give two clones, each with its own params
                // and ordre. article must be non-null here.
                String fetchQuery = "SELECT ae.params, aea.ordre " +
                        " FROM articles_effets ae " +
                        " LEFT JOIN articles_effets_associes aea ON aea.id_article_effet = ae.id_article_effet " +
                        " WHERE (aea.id_article = " + article.getKeyValue() + " OR ae.apply_for_all = 1 ) " +
                        " AND ae.effet_type = " + DatabaseUtils.sqlEscapeString(articleEffet.getRefEffet().name()) +
                        " GROUP BY ae.id_article_effet";

                List<HashMap<String, Object>> queryRes = QueryExecutor.rawSelect(fetchQuery);
                if (!queryRes.isEmpty()) {
                    for (HashMap<String, Object> res : queryRes) {
                        try {
                            ArticleEffet clone = articleEffet.clone();
                            String jsonParam = GetterUtil.getString(res, "params");
                            // Falls back to 0 when the column is null, for example for an
                            // apply_for_all definition with no association row.
                            int ordre = GetterUtil.getInt(res, "ordre", 0);
                            Log_Dev.effetArticle.d(getClass(), "queryParams", String.format("Paramètres obtenus pour l'effet %s : %s", clone.getRefEffet().name(), jsonParam));
                            clone.setJsonParam(jsonParam);
                            clone.setOrdre(ordre);
                            articleEffetsQueue.add(clone);
                        } catch (CloneNotSupportedException e) {
                            Log_Dev.effetArticle.e(ArticleEffetProcessNew.class, "initEffets", e.getMessage());
                            CrashlyticsUtils.recordException(e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void initProcessus(LMBArticleEffetAssocie.Declenchement declenchement, PayloadInfo payloadInfo, Boolean isSynchrone){
        Log_Dev.effetArticle.i(ArticleEffetProcessNew.class, "initProcessus", declenchement == null ? "null" : declenchement.name());
        this.isSynchroneExecution = isSynchrone;
        this.declenchement = declenchement;

        // Falls back to the doc line's article when the payload has none, and stays null only when
        // both are missing.
        this.article = payloadInfo.article != null ? payloadInfo.article : (payloadInfo.lmbDocLine != null ? payloadInfo.lmbDocLine.getArticle() : null);
        this.document = payloadInfo.document;
        this.docline = payloadInfo.lmbDocLine;
        this.qty = payloadInfo.qty;
    }

    /**
     * Blocks the process thread until unlockProcess clears isExecuting. The loop re-checks the
     * flag, so spurious wakeups and interrupts keep waiting. Waiting on this instance releases its
     * monitor, including the hold taken by synchronized.
     */
    private synchronized void lockProcess() {
        Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "lockProcess", "");
        // The flag is set before waiting; unlockProcess clears it, and that ends the loop.
        isExecuting = true;
        while (isExecuting) {
            synchronized (this) {
                try {
                    Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "lockProcess", "done");
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void unlockProcess() {
        Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "unlockProcess", "");
        synchronized (this) {
            // The flag is cleared before notifyAll, so the woken loop in lockProcess sees false
            // and exits.
            isExecuting = false;
            this.notifyAll();
            Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "unlockProcess", "done");
        }
    }

    private synchronized void consumeQueue(Activity activity){
        // Runs until the queue is empty; cancel empties it, and that stops the loop after the
        // current effect.
        while (!articleEffetsQueue.isEmpty()) {
            ArticleEffet articleEffet = articleEffetsQueue.poll();
            Log_Dev.effetArticle.i(getClass(), "consumeQueue", String.format("Effet trouvé ! Lancement de l'effet %s", articleEffet.getRefEffet().name()));
            // The effect reports back to this instance through next or cancel, and gets the
            // context as it stands when it is dequeued.
            articleEffet.setProcess(this);
            articleEffet.setActivity(activity);
            articleEffet.setDeclenchement(declenchement);
            articleEffet.setArticle(article);
            articleEffet.setDocument(document);
            articleEffet.setDocLine(docline);
            articleEffet.setQuantity(qty);
            if(!isSynchroneExecution) {
                // consumeQueue still holds this instance's monitor from the submit until wait
                // releases it in lockProcess. An effect that calls next or cancel at once
                // therefore blocks in unlockProcess until isExecuting is set and the thread waits.
                // Without this, the unlock could land first and the wait would never end.
                EFFECTS_EXECUTOR.submit(articleEffet);
                lockProcess();
            }
            else{
                articleEffet.run();
            }
        }
    }

    public interface Callback{
        /**
         * isSuccess is false once an effect has cancelled the run; qty and article are null for a
         * document-wide run.
         */
        void onFinishedProcessus(Boolean isSuccess, LMDocument document, BigDecimal qty, LMBArticle article);
    }
}
