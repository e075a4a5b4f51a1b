/*
 * Gives UI code static entry points that wrap each database request in a query object and add it
 * to the shared LMBQueryPoolExecutor queue, returning at once. Select results come back later
 * through the supplied callback on the main thread, while writes take no callback. Save and update
 * go through a replaceable MetaFrontInstance so their enqueuing can be swapped, whereas delete and
 * every select build their queries directly. Nothing queued before the executor's start()
 * survives.
 */
package fr.zalritia.core.database;

import fr.zalritia.core.database.callback.LMBRequestCallback;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
import fr.zalritia.core.database.query.LMBDelete;
import fr.zalritia.core.database.query.LMBInsert;
import fr.zalritia.core.database.query.LMBSelect;
import fr.zalritia.core.database.query.LMBSelectById;
import fr.zalritia.core.database.query.LMBSelectByIds;
import fr.zalritia.core.database.query.LMBSelectNewest;
import fr.zalritia.core.database.query.LMBUpdate;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

/**
 * Define the meta interaction between the user interface and the database
 * We create here the query to add in the query pool
 */
public class MetaFront {
    /**
     * Default delegate; setInstance swaps it globally, and it affects only save and update.
     */
    private static MetaFrontInstance INSTANCE = new MetaFrontInstance();

    /**
     * Not synchronized or null-checked; passing null makes every later save or update throw
     * NullPointerException.
     */
    public static void setInstance(MetaFrontInstance i){
        INSTANCE = i;
    }

    /**
     * Enqueues an LMBInsert through the current delegate; the write happens later on the worker,
     * and no callback is provided.
     */
    public static void queueSaveOperation(LMBCrud model) {
        INSTANCE.queueSaveOperation(model);
    }

    public static void queueUpdateOperation(LMBCrud model, boolean nullOnlyUpdate) {
        INSTANCE.queueUpdateOperation(model, nullOnlyUpdate);
    }

    /**
     * Unlike save and update, delete bypasses INSTANCE, so a replacement delegate cannot change
     * it.
     */
    public static void queueDeleteOperation(LMBCrud model) {
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBDelete(model));
    }

    /**
     * Takes the filter before the class, unlike the (callback, class, filter) overload, and uses
     * the five-argument LMBSelect constructor with null in its third and fifth slots.
     */
    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, String filter, Class<? extends T> metaModelClass){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass, null, filter, null));
    }

    public static <T extends LMBMetaModel> void getNewestOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass){
        // Default newest query; the overload below adds a limit.
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelectNewest(callback, metaModelClass));
    }
    public static <T extends LMBMetaModel> void getNewestOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass, int limit){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelectNewest(callback, metaModelClass,limit));
    }

    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass){
        // Plain select of the given model class with no filter, order or limit.
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass));
    }
    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass, String filter){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass, filter));
    }
    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass, String filter, String orderByStr){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass, filter, orderByStr));
    }
    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass, int limit){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass, limit));
    }

    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass, String filter, int limit){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass, filter, limit));
    }

    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass, String filter, int limit, String order){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass, filter,limit, order));
    }
    public static <T extends LMBMetaModel> void getListOf(final LMBRequestCallback callback, Class<? extends T> metaModelClass, String filter, int limit, String order, int offset){
        // The only overload that sets an offset; order and limit are passed through unchanged.
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelect(callback, metaModelClass, filter,limit, order, "", offset));
    }

    /**
     * Takes a typed single-result callback instead of the list callback used by the other selects.
     */
    public static <T extends LMBMetaModel> void getById(final LMBRequestOneCallback<? extends T> callback, Class<? extends T> metaModelClass, long id){
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelectById(callback, metaModelClass, id));
    }

    public static <T extends LMBMetaModel> void getByIds(final LMBRequestCallback callback, Class<? extends T> metaModelClass, List<Long> ids){
        // The id list is handed to LMBSelectByIds as given.
        LMBQueryPoolExecutor.getInstance().addToQueue(new LMBSelectByIds(callback, metaModelClass, ids));
    }


    /**
     * Subclass this and pass it to setInstance to change how save and update are enqueued; the
     * protected methods are reachable only from subclasses and this package.
     */
    public static class MetaFrontInstance{
        protected void queueSaveOperation(LMBCrud model) {
            LMBQueryPoolExecutor.getInstance().addToQueue(new LMBInsert(model));
        }

        protected void queueUpdateOperation(LMBCrud model, boolean nullOnlyUpdate) {
            // The flag is passed to LMBUpdate unchanged.
            LMBQueryPoolExecutor.getInstance().addToQueue(new LMBUpdate(model, nullOnlyUpdate));
        }
    }

}
