/*
 * Static read helpers that turn select builders, ids, uuids or raw SQL into model objects. Most
 * overloads end in getListOf(String), which runs QueryExecutor.rawSelect and returns an empty list
 * on null SQL or on any exception. The rows then go to the dataSet overload, which hands them to
 * LMBQueryPoolExecutor.setToList for the requested class. Single-result methods keep the first
 * converted model and return null when nothing matches. The id and uuid lookups build their own
 * SQL and return -1 or "" when the input is blank or unusable.
 */
package fr.zalritia.core.database;

import android.database.sqlite.SQLiteException;

import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.database.query.LMBSimpleSelectByIds;
import fr.zalritia.core.database.query.LMBSimpleSelectByObjectIDs;
import fr.zalritia.core.database.query.LMBSimpleSelectByUuid;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.model.WithLmUuid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UIFront {

    private static final String TAG = "UIFront";


    /**
     * Defaults loadDependencies to false, while the list overloads without that flag default to
     * true.
     */
    public static <T extends LMBMetaModel> T get(Class<? extends LMBMetaModel> clazz, String whereClause) {
        LMBSimpleSelect select = new LMBSimpleSelect(clazz, whereClause);
        return get(select, false);
    }


    public static <T extends LMBMetaModel> T get(Class<? extends LMBMetaModel> clazz, String whereClause, boolean loadDependencies) {
        LMBSimpleSelect select = new LMBSimpleSelect(clazz, whereClause);
        return get(select, loadDependencies);
    }

    /**
     * Reads and converts every matching row, then keeps index 0. The query's row order decides
     * which model is returned, and an empty result gives null.
     */
    public static <T extends LMBMetaModel> T get(LMBSimpleSelect select, boolean loadDependencies) {
        List<T> list = UIFront.getListOf(select, loadDependencies);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(LMBSimpleSelect select) {
        return getListOf(select, true);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(LMBSimpleSelect select, boolean loadDependencies) {
        // The select supplies both the model class and the SQL text.
        return getListOf(select.getMetaModelClass(), select.toSqliteRequest(), loadDependencies);
    }

    /**
     * Always loads dependencies, because the two-argument getListOf passes true.
     */
    public static <T extends LMBMetaModel> List<T> getByIds(LMBSimpleSelectByIds select) {
        String sqlRequest = select.toSqliteRequest();
        return getListOf(select.getMetaModelClass(), sqlRequest);
    }

    public static <T extends LMBMetaModel> List<T> getByIds(Class<? extends LMBMetaModel> modelClass, List<? extends Object> conditionValues) {
        // An empty id list returns early, before any select is built from it.
        if (conditionValues.isEmpty()) {
            return new ArrayList<>();
        }
        LMBSimpleSelectByObjectIDs select = new LMBSimpleSelectByObjectIDs(modelClass, conditionValues);
        return getByIds(select);
    }

    /**
     * Keys each model by getKeyValue() and loads dependencies. A row with the same key overwrites
     * an earlier one, so the map can hold fewer entries than the query returned rows.
     */
    public static <T extends LMBMetaModel> HashMap<Long, T> getMapOfByID(LMBSimpleSelect select) {
        HashMap<Long, T> retour = new HashMap<>();
        String sql = select.toSqliteRequest();
        List<T> datas = UIFront.getListOf(select.getMetaModelClass(), sql);
        for (T model : datas) {
            retour.put(model.getKeyValue(), model);
        }
        return retour;
    }

    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends LMBMetaModel> clazz) {
        return getListOf(clazz, true);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends LMBMetaModel> clazz, boolean loadDependencies) {
        LMBSimpleSelect select = new LMBSimpleSelect(clazz);
        return getListOf(select, loadDependencies);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends LMBMetaModel> clazz, String sql) {
        return UIFront.getListOf(clazz, sql, true);
    }

    public static List<HashMap<String, Object>> getListOf(String sql) {
        // A null SQL string and any exception from rawSelect both give an empty list, so callers
        // cannot tell a failed query from an empty result.
        if (sql == null) return new ArrayList<>(0);
        try {
            return QueryExecutor.rawSelect(sql);
        } catch (Exception e) {
            return new ArrayList<>(0);
        }
    }

    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends LMBMetaModel> clazz, String sql, boolean loadDependencies) {
        List<HashMap<String, Object>> dataSet = getListOf(sql);
        return getListOf(clazz, dataSet, loadDependencies);
    }

    public static <T extends LMBMetaModel> List<T> getListOf(Class<? extends LMBMetaModel> clazz, List<HashMap<String, Object>> dataSet, boolean loadDependencies) {
        // Null or empty data returns before setToList is called. The Class<T> cast is unchecked,
        // so T is whatever type the caller assigns the result to.
        if (dataSet == null || dataSet.isEmpty()) {
            return new ArrayList<>(0);
        }
        return LMBQueryPoolExecutor.setToList((Class<T>) clazz, dataSet, loadDependencies);
    }

    public static <T extends LMBMetaModel> T getById(Class<? extends LMBMetaModel> clazz, long id) {
        LMBSimpleSelectById select = new LMBSimpleSelectById(clazz, id);
        return getById(select, true);
    }

    public static <T extends LMBMetaModel> T getById(Class<? extends LMBMetaModel> clazz, long id, boolean loadDependencies) {
        LMBSimpleSelectById select = new LMBSimpleSelectById(clazz, id);
        return getById(select, loadDependencies);
    }

    public static <T extends LMBMetaModel> T getById(LMBSimpleSelectById select) {
        return getById(select, true);
    }

    /**
     * Runs the query directly rather than through getListOf, so it returns null, not an empty
     * list, in each of these cases: the SQL is null, an SQLiteException is thrown, no row matches,
     * or setToList gives no model for non-empty data (caught as IndexOutOfBoundsException).
     */
    public static <T extends LMBMetaModel> T getById(LMBSimpleSelectById select, boolean loadDependencies) {
        String sql = select.toSqliteRequest();
        if (sql == null) return null;

        try {
            List<HashMap<String, Object>> dataSet = QueryExecutor.rawSelect(sql);
            if (dataSet.isEmpty()) {
                return null;
            }
            List<T> results = LMBQueryPoolExecutor.setToList(select.getMetaModelClass(), dataSet, loadDependencies);
            return results.get(0);
        } catch (SQLiteException | IndexOutOfBoundsException e) {
            return null;
        }

    }

    /**
     * Same flow as getById, except that an SQLiteException is logged before null is returned.
     */
    public static <T extends LMBMetaModel> T getByUuid(LMBSimpleSelectByUuid select, boolean loadDependencies) {
        String sql = select.toSqliteRequest();
        if (sql == null) return null;

        try {
            List<HashMap<String, Object>> dataSet = QueryExecutor.rawSelect(sql);
            if (dataSet.isEmpty()) {
                return null;
            }
            List<T> results = LMBQueryPoolExecutor.setToList(select.getMetaModelClass(), dataSet, loadDependencies);
            return results.get(0);
        } catch (SQLiteException e) {
            Log_Dev.request.e(UIFront.class, "getByUuid", "Request has failed and return null: " + e.getMessage());
            return null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public static <T extends LMBMetaModel> T getByUuid(Class<? extends LMBMetaModel> clazz, String uuid) {
        LMBSimpleSelectByUuid select = new LMBSimpleSelectByUuid(clazz, uuid);
        return getByUuid(select, true);
    }

    /**
     * Returns -1 unless the object has a non-blank uuid and implements WithLmUuid. Otherwise it
     * reads the key column from the object's table where the uuid column equals the uuid, which is
     * quoted straight into the SQL text.
     */
    public static <T extends LMBMetaModel> Long getIdByUuid(T object) {
        Long toReturn = -1L;
        if (!StringUtils.isBlank(object.getLmUuid()) && object instanceof WithLmUuid) {
            String query = "SELECT " + object.getKeyName() + " FROM " + object.getSQLTable() + " WHERE " + ((WithLmUuid) object).getUuidCol() + " = '" + object.getLmUuid() + "' ";
            toReturn = QueryExecutor.rawSelectLong(query);
        }
        return toReturn;
    }

    /**
     * A blank uuid returns -1 without running a query. Any exception while building or running the
     * select is swallowed and also leaves -1. The raw Class cast lets a WithLmUuid type be passed
     * to the LMBSimpleSelectByUuid constructor.
     */
    public static Long getIdByUuid(Class<? extends WithLmUuid> objClass, String uuid) {
        Long toReturn = -1L;
        if (StringUtils.isBlank(uuid)) return toReturn;
        try {
            LMBSimpleSelectByUuid select = new LMBSimpleSelectByUuid((Class) objClass, uuid);
            String query = select.toSqliteRequest();
            toReturn = QueryExecutor.rawSelectLong(query);
        } catch (Exception e) {
        }
        return toReturn;
    }

    /**
     * Instantiates objClass only to read its table, key and uuid column names, so the class needs
     * an accessible no-argument constructor. Returns "" when id is null or not positive, when the
     * instance is not WithLmUuid, or on any exception.
     */
    public static String getUuidById(Class<? extends LMBMetaObject> objClass, Long id) {
        String toReturn = "";
        try {
            LMBMetaObject object = objClass.newInstance();
            if (id != null && id > 0 && object instanceof WithLmUuid) {
                String query = "SELECT " + ((WithLmUuid) object).getUuidCol() + " FROM " + object.getSQLTable() + " WHERE " + object.getKeyName() + " = " + id;
                toReturn = QueryExecutor.rawSelectValue(query);
            }
        } catch (Exception e) {
        }
        return toReturn;
    }
}
