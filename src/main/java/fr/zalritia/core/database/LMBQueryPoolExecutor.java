/*
 * Runs database queries one at a time on a background task and turns raw result rows into model
 * objects. Callers add LMBQuery objects to a shared bounded queue. A single ExecutorThread takes
 * them in arrival order and sends inserts, updates and deletes to QueryExecutor. For selects it
 * builds the SQL, runs it, and posts onPreExecute followed by the mapped result or onError to the
 * main thread. Queries added before start() are discarded, because start() clears the queue. The
 * static conversion helpers build each row's model by reflection, and an abstract model class can
 * pick its concrete subclass from the row data.
 */
package fr.zalritia.core.database;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.database.callback.LMBRequestCallback;
import fr.zalritia.core.database.query.LMBDelete;
import fr.zalritia.core.database.query.LMBInsert;
import fr.zalritia.core.database.query.LMBQuery;
import fr.zalritia.core.database.query.LMBSelect;
import fr.zalritia.core.database.query.LMBUpdate;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.LMBMetaObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton whose only state is the pending queue and the current worker task.
 */
public class LMBQueryPoolExecutor {
    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    private static LMBQueryPoolExecutor INSTANCE;
    private static final int QUEUE_CAPACITY = 1024;
    /**
     * Holds at most QUEUE_CAPACITY pending queries shared between callers and the worker.
     */
    private BlockingQueue<LMBQuery> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    /**
     * Null while stopped; start() replaces it with a fresh task each time.
     */
    private ExecutorThread executorThread = null;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized LMBQueryPoolExecutor getInstance(){
        if(INSTANCE == null){
            INSTANCE = new LMBQueryPoolExecutor();
        }
        return INSTANCE;
    }

    private LMBQueryPoolExecutor() {
    }

    public synchronized boolean isRunning(){
        // Both stop() and start() null or replace the field, so this turns false as soon as stop()
        // returns.
        return executorThread != null && !executorThread.isCancelled();
    }

    /**
     * Start the executor, and vide the queue
     */
    public synchronized void start(){
        // cancel(true) interrupts the old worker, so a worker blocked in take() leaves its loop
        // instead of competing with the new one for queries.
        if(executorThread != null && !executorThread.isCancelled()){
            //We'll replace the thread here
            executorThread.cancel(true);
            executorThread = null;
        }
        // Clearing here drops every query added while no worker ran, so callers must enqueue after
        // start().
        clearQueue();

        executorThread = new ExecutorThread();
        // Each start gets its own new single-thread executor, so the long-running loop does not
        // hold AsyncTask's shared serial executor.
        executorThread.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Stop the executor
     */
    public synchronized void stop(){
        // Pending queries stay queued after stopping; the next start() clears them.
        if(executorThread != null && !executorThread.isCancelled()){
            executorThread.cancel(true);
            executorThread = null;
        }
    }

    /**
     * Add an order to the query queue
     */
    public synchronized void addToQueue(LMBQuery query){
        // ArrayBlockingQueue.add does not wait: it throws IllegalStateException when 1024 queries
        // are already pending, and NullPointerException for a null query.
        queue.add(query);
    }

    /**
     * Empty the query queue
     */
    public synchronized void clearQueue(){
        queue.clear();
    }

    /*
    Outil de conversion
     */

    /**
     * Take a resultset, convert to list model
     */
    public static <T extends LMBMetaModel> List<T> setToList(Class<T> modelClass, List<HashMap<String, Object>> set ){
        // Defaults loadContent to true, so models with content lines also load them; the select
        // path uses this form.
        return setToList( modelClass, set, true);
    }

    public static <T extends LMBMetaModel> List<T> setToList(Class<T> modelClass, List<HashMap<String, Object>> set, boolean loadContent ){
        List<T> res;
        // A null result set yields an empty list, never null.
        if(set == null){
            res = new ArrayList<>(0);
        }
        else{
            int nbKey = set.size();
            res = new ArrayList<>(nbKey);
            for(int i = 0; i < nbKey; i++){
                HashMap<String, Object> map = set.get(i);
                T model = setToModel(modelClass, map, loadContent);
                // Rows whose model could not be created are skipped, so the list can be shorter
                // than the set; 3 rows with one unresolvable abstract subclass give 2 models.
                if(model != null){
                    res.add(model);
                }
            }
        }
        return res;
    }

    /**
     * Get the generated model from a model class
     * And a map containing the attributes
     */
    public static <T extends LMBMetaModel> T setToModel(Class<T> modelClass, HashMap<String, Object> datas, boolean loadContent ){
        T res;
        // An abstract class cannot be instantiated, so its concrete subclass is chosen from this
        // row's data.
        if(Modifier.isAbstract(modelClass.getModifiers())){
            res = instantiateAbstract(modelClass, datas);
        }
        else{
            res = instantiate(modelClass);
        }
        if(res != null) {
            // Data is set first, then meta-object and content loading, with onLoadedFromDatabase
            // last so that hook sees a fully filled model.
            res.setDatas(datas);
            if(res instanceof LMBMetaObject){
                ((LMBMetaObject)res).loadMetaObject();
            }
            if(res instanceof LMBMetaModelWithContent && loadContent){
                ((LMBMetaModelWithContent) res).selectContentLines();
            }
            res.onLoadedFromDatabase();
        }
        return res;
    }

    /**
     * Same loading sequence as the class-based overload, but it refills a caller-supplied model
     * instead of creating one; a null model is returned as is with nothing done.
     */
    public static <T extends LMBMetaModel> T setToModel(T existingModel, HashMap<String, Object> datas, boolean loadContent ){
        T res = existingModel;
        if(res != null) {
            res.setDatas(datas);
            if(res instanceof LMBMetaObject){
                ((LMBMetaObject)res).loadMetaObject();
            }
            if(res instanceof LMBMetaModelWithContent && loadContent){
                ((LMBMetaModelWithContent) res).selectContentLines();
            }
            res.onLoadedFromDatabase();
        }
        return res;
    }

    /**
     * Instanciate a class which extends LMBMetaModel
     */
    protected static <T extends LMBMetaModel> T instantiate(Class<T> modelClass){
        T res = null;
        try {
            // newInstance needs an accessible no-argument constructor; any failure is logged and
            // the method returns null.
            res = modelClass.newInstance();
        }catch (Exception e){
            Log_Dev.general.e(LMBQueryPoolExecutor.class, "instantiate", "Error pour instancier " + modelClass +"");
        }
        return res;
    }

    /**
     * Instanciate a class which extends an abstract LMBMetaModel
     */
    public static <T extends LMBMetaModel> T instantiateAbstract(Class<T> modelClass, HashMap<String, Object> datas){
        // Null when the class offers no usable getClassByMap or it returns null; the row then
        // yields no model.
        Class<T> subModelClass = getSubModelClass(modelClass, datas);
        if(subModelClass == null){
            return null;
        }
        return instantiate(subModelClass);
    }

    /**
     * Try to find the subclass of modelClass using the map data
     */
    private static <T extends LMBMetaModel> Class<T> getSubModelClass(Class<T> modelClass, HashMap<String, Object> datas){
        try {
            Method getClassByMap;
            Class<?>[] pars = {HashMap.class};
            // getDeclaredMethod finds only a method declared on modelClass itself, not an
            // inherited one, and invoke(null, ...) requires it to be static. Any reflection
            // failure, including an exception thrown inside it, lands in the empty catch and gives
            // null.
            getClassByMap = modelClass.getDeclaredMethod("getClassByMap", pars);
            return (Class<T>) getClassByMap.invoke(null, datas);

        }
        catch (Exception e){
        }
        return null;
    }

    /**
     * Thread which run the queue
     */
    private class ExecutorThread extends AsyncTask<Void, Void,Void> {
        /**
         * Bound to the main looper, so every callback runs on the UI thread whatever thread
         * executes the loop.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private boolean mRunning = true;

        @Override
        protected Void doInBackground(Void... params) {
            // Renames the executor's worker thread so it can be told apart in logs and thread
            // dumps.
            Thread.currentThread().setName(getClass().getSimpleName());
            // mRunning is only cleared by onCancelled or onPostExecute, so the loop also checks
            // isCancelled(). An interrupt from cancel(true) leaves query null and the loop ends.
            while(mRunning && !isCancelled()){
                LMBQuery query = null;
                try {
                    // Blocks until a query is available; this is where the worker idles.
                    query = queue.take();
                } catch (InterruptedException e) {
                }
                if(query != null){
                    // Checked in this order with instanceof, so any subclass of LMBSelect takes
                    // the select branch; a query of none of the four kinds is taken and ignored.
                    if(query instanceof LMBInsert){
                        QueryExecutor.insert(((LMBInsert) query).getModel());
                    }
                    else if(query instanceof LMBUpdate){
                        LMBUpdate update = ((LMBUpdate) query);
                        QueryExecutor.update(update.getModel(), update.hasToClearExtras());
                    }
                    else if(query instanceof LMBDelete){
                        QueryExecutor.delete(((LMBDelete) query).getModel());
                    }
                    else if(query instanceof LMBSelect){
                        final LMBSelect finalQuery = (LMBSelect) query;
                        String sql = finalQuery.toSqliteRequest();
                        // A null SQL string means the select could not be built; only onError is
                        // posted, and continue goes back to take() without touching the database.
                        if(sql == null){
                            postOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    finalQuery.getCallback().onError();
                                }
                            });
                            continue;
                        }
                        Log_Dev.general.d(getClass(), "doInBackground", "Request to be executed : " +sql);
                        // Handler runs posts in the order they were made, so onPreExecute always
                        // reaches the main thread before this query's result or error.
                        postOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                finalQuery.getCallback().onPreExecute();
                            }
                        });
                        try {
                            // The query itself runs on the worker; only SQLiteException is turned
                            // into onError.
                            final List<HashMap<String, Object>> result = QueryExecutor.rawSelect(sql);
                            postOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    LMBRequestCallback callback = finalQuery.getCallback();

                                    // Row-to-model conversion, including any content-line loading,
                                    // runs here on the main thread, not on the worker.
                                    callback.callback(setToList(finalQuery.getMetaModelClass(), result));
                                }
                            });
                        }
                        catch (SQLiteException e){
                            postOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    finalQuery.getCallback().onError();
                                }
                            });
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this on the main thread after cancel; the loop's own isCancelled()
            // check covers the gap.
            mRunning = false;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mRunning = false;
        }

        /**
         * Queues r on the main looper; runs happen in posting order.
         */
        private synchronized void postOnUIThread(Runnable r){
            handler.post(r);
        }
    }
}
