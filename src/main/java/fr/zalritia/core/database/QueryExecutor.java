/*
 * Static helpers that run SQL through the DatabaseMaster singleton and hold no state of their own.
 * Select helpers build or take raw SQL, read the returned cursor into a number, string, list or
 * map, and close it once reading is done. The LMBCrud paths take the table, values and key from
 * the model, build a "key=value" where clause, write the main row, then write or delete the
 * model's extra rows and call its onSaved, onUpdated or onDeleted hook. The batch paths for
 * message results send each result's model through DatabaseMaster's insert, insertOrReplace,
 * update or delete, and mustClearExtras decides whether existing extra rows are deleted first.
 */
package fr.zalritia.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueModeUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.model.WithRef;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and fetch DatabaseMaster.getInstance() on each call, so callers need no
 * setup beyond that singleton.
 */
public class QueryExecutor {

    private static final String TAG = "QueryExecutor";


    /**
     * Runs the statement through execSQL and returns its boolean. No cursor is opened, so this
     * suits statements that return no rows.
     */
    public static boolean rawQuery(String sql){
        Log_Dev.sql.d(QueryExecutor.class, "rawQuery : ", sql);
        return DatabaseMaster.getInstance().execSQL(sql);
    }

    public static double getSum(String column, String fromWhere){
        // fromWhere must start with the FROM clause. For example, column "montant" and "FROM t
        // WHERE x=1" give "SELECT Sum(montant) AS Total FROM t WHERE x=1".
        String sql = "SELECT Sum("+column+") AS Total " + fromWhere;
        Log_Dev.sql.d(QueryExecutor.class, "getSum", sql);
        // Stays 0 when the cursor is null or has no first row.
        double res = 0;
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        if(cursor != null){
            if(cursor.moveToFirst()){
                res = cursor.getDouble(0);
            }
            cursor.close();
        }
        return res;
    }

    public static float getMax(String column, String fromWhere){
        String sql = "SELECT MAX ("+column+") " + fromWhere;
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);

        // Read with getFloat, so the result has float precision, unlike getSum, which reads a
        // double. Returns 0 when there is no cursor or no row.
        float res = 0;
        if(cursor != null){
            if(cursor.moveToFirst()){
                res = cursor.getFloat(0);
            }
            cursor.close();
        }
        return res;
    }

    public static float getMin(String column, String fromWhere){
        String sql = "SELECT MIN ("+column+") " + fromWhere;
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        float res = 0;
        if(cursor != null){
            if(cursor.moveToFirst()){
                res = cursor.getFloat(0);
            }
            cursor.close();
        }
        return res;
    }

    public static float getAvg(String column, String fromWhere){
        String sql = "SELECT AVG ("+column+") " + fromWhere;
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        float res = 0;
        if(cursor != null){
            if(cursor.moveToFirst()){
                res = cursor.getFloat(0);
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Count over the model's own table. The one-argument overload passes null as where.
     */
    public static long getCountOf(LMBCrud crud, String where){
        return DatabaseMaster.getInstance().getCountOf(crud.getSQLTable(), where);
    }

    public static long getCountOf(String table, String where){
        return DatabaseMaster.getInstance().getCountOf(table, where);
    }

    public static long getCountOf(LMBCrud crud){
        return getCountOf(crud, null);
    }

    /**
     * Permet de sauvegarder en base un objet LMBCrud
     */
    public static long doSaveOrUpdate(LMBCrud object){
        // A key above 0 marks a row that already exists. Key 42 leads to an update with justModel
        // true, which also rewrites the extras, and returns 42 whatever the update reports. Key 0
        // inserts and returns the new id, or -1.
        long keyValue = object.getKeyValue();
        if(keyValue > 0) {
            update(object, true);
            return object.getKeyValue();
        }else{
            return insert(object);
        }
    }


    public static long insert(LMBCrud object){
        return insert(object, SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * Permet de sauvegarder en base un objet LMBCrud
     */
    public static long insert(LMBCrud model, int conflictAlgorithm){
        // Mapping must run before getContentValues below, so that the values read reflect the
        // mapped fields.
        if(model instanceof LMBMetaObject){
            ((LMBMetaObject)model).mapMetaObject();
        }
        String table = model.getSQLTable();
        ContentValues values = model.getContentValues();

        Log_Dev.sql.d(QueryExecutor.class, "insert", "insert in " + table + " values " + values + "\n"+ Utils.logStackTrace());
        // conflictAlgorithm is not used for this main row; it only reaches the batch insert of
        // extras further down.
        long resultId = DatabaseMaster.getInstance().insert(table, null, values);
        // The key is set even when the insert returns -1, so after a failure the model carries -1.
        model.setKeyValue(resultId);

        // The ref is built from the new id. This step runs before onSaved and whether or not the
        // insert succeeded.
        if(model instanceof WithRef){
            ((WithRef)model).setRef(LMBMetaModelWithContent.generateNiceId(((WithRef)model), resultId));
        }

        List<LMBExtraInsert> extras = model.getExtraInserts();

        if(extras != null){
            DatabaseMaster.InsertAllInterface<LMBExtraInsert> inter = new DatabaseMaster.InsertAllInterface<LMBExtraInsert>() {
                @Override
                public ContentValues getContentValues(LMBExtraInsert element) {
                    // The parent key is written only into extras that already contain a column
                    // named like the model's key. It takes the id set on the model above. Extras
                    // without that column are inserted unchanged.
                    if(element.values.containsKey(model.getKeyName())){
                        element.values.put(model.getKeyName(), model.getKeyValue());
                    }
                    return element.values;
                }

                @Override
                public String getTable(LMBExtraInsert element) {
                    return element.table;
                }

                @Override
                public void setKeyValue(LMBExtraInsert element, Long value) {
                    element.setKeyValue(value);
                }

                @Override
                public String getColumn(LMBExtraInsert element) {
                    return null;
                }
            };
            DatabaseMaster.getInstance().insert(extras, inter, conflictAlgorithm);
        }
        // -1 is taken as failure. Only a success reaches onSaved; a failure is only logged.
        if(resultId != -1){
            model.onSaved(resultId);
        }else{
            Log_Dev.sql.e(QueryExecutor.class, "insert", "Echec de l'insersion dans " + table + ": " + values);
        }
        return resultId;
    }

    public static long rawInsert(String table, ContentValues values){
        return DatabaseMaster.getInstance().insert(table, null, values);
    }

    /**
     * Returns the count that DatabaseMaster.update reports, with no model hooks.
     */
    public static long rawUpdate(String table, ContentValues values, String whereClause){
        return DatabaseMaster.getInstance().update(table, values, whereClause);
    }

    /**
     * Permet de sauvegarder en base un objet LMBCrud
     */
    public static boolean update(LMBCrud model, boolean justModel){
        if(model instanceof LMBMetaObject){
            ((LMBMetaObject)model).mapMetaObject();
        }
        String table = model.getSQLTable();
        ContentValues values = model.getContentValues();
        String pName = model.getKeyName();
        long pVal = model.getKeyValue();

        Log_Dev.sql.d(QueryExecutor.class, "update", " in "+table + " values " + values + " where " + pName + "=" + pVal);
        // The where clause is the key column and value joined by "=", for example "id_article=42".
        int result = DatabaseMaster.getInstance().update(table, values, pName + "=" + pVal);

        boolean ret = false;
        // With justModel false, the extra rows are left untouched and only the main row is
        // written.
        if(justModel){
            // Records which extra tables have already had this model's rows deleted. Each table is
            // cleared only once, so several extras for the same table do not delete one another.
            final List<String> clearedTable = new ArrayList<String>();
            DatabaseMaster.InsertAllInterface<LMBExtraUpdate> extrasInter = new DatabaseMaster.InsertAllInterface<LMBExtraUpdate>() {
                @Override
                public ContentValues getContentValues(LMBExtraUpdate element) {
                    // The deletion runs inside getContentValues, the first time an element of a
                    // given table is asked for its values.
                    if(!clearedTable.contains(element.table)){
                        DatabaseMaster.getInstance().delete(element.table, element.getModelWhereClause());
                        clearedTable.add(element.table);
                    }
                    long key = element.getKeyValue();
                    // A positive key keeps the extra's existing id in its values. Otherwise the
                    // key column is removed, so the row is inserted without an explicit id.
                    if(key > 0) {
                        element.values.put(element.getKeyName(), key);
                    }else{
                        element.values.remove(element.getKeyName());
                    }
                    return element.values;
                }

                @Override
                public String getTable(LMBExtraUpdate element) {
                    return element.table;
                }

                @Override
                public void setKeyValue(LMBExtraUpdate element, Long value) {
                    element.setKeyValue(value);
                }

                @Override
                public String getColumn(LMBExtraUpdate element) {
                    return null;
                }
            };

            List<LMBExtraUpdate> extras = model.getExtraUpdates();
            DatabaseMaster.getInstance().insert(extras, extrasInter, SQLiteDatabase.CONFLICT_NONE);
        }

        // Success depends only on the main-table update count. Extras were already written above
        // even when that count is 0.
        if(result > 0) ret = true;
        if(ret) {
            model.onUpdated(justModel);
        }else{
            Log_Dev.sql.e(QueryExecutor.class, "update", "Echec de l'update " + table + " with values " + values + " where " + pName + "=" + pVal);
        }
        return ret;
    }


    /**
     * Permet de supprimer en base un objet LMBCrud
     */
    public static boolean delete(LMBCrud model){
        String table = model.getSQLTable();
        String pName = model.getKeyName();
        long pVal = model.getKeyValue();

        boolean ret = false;

        // Deletes the row matching the key clause, for example "id=7".
        int result = DatabaseMaster.getInstance().delete(table, pName + "=" + pVal);

        // Extra rows are deleted whether or not the main delete matched anything. getExtraDeletes
        // must not return null, since the loop calls size() on it.
        List<LMBExtraDelete> extras = model.getExtraDeletes();
        for (int i = 0, size = extras.size(); i < size; i++) {
            LMBExtraDelete extra = extras.get(i);
            DatabaseMaster.getInstance().delete(extra.table, extra.getModelWhereClause());
        }

        // onDeleted is called only when at least one main row was removed.
        if(result > 0) ret = true;
        if(ret) {
            model.onDeleted();
        }else{
            Log_Dev.sql.e(QueryExecutor.class, "delete", "Echec du delete: " + table + " where " + pName + "=" + pVal);
        }
        return ret;
    }

    /**
     * Permet de supprimer en base un objet LMBCrud
     */
    public static boolean delete(LMBCrud model, String where){
        // Rows are removed using the caller's where clause. pName and pVal only feed the debug
        // log, and extra rows are not touched.
        String table = model.getSQLTable();
        String pName = model.getKeyName();
        long pVal = model.getKeyValue();

        boolean ret = false;

        Log_Dev.sql.d(QueryExecutor.class, "delete", " in "+table + " where " + pName + "=" + pVal);
        int result = DatabaseMaster.getInstance().delete(table, where);

        if(result > 0) ret = true;
        if(ret) {
            model.onDeleted();
        }else{
            Log_Dev.sql.e(QueryExecutor.class, "delete", "Echec du delete: " + table + " where " + where);
        }
        return ret;
    }

    /**
     * Returns the first row only, with every column read through getString, so each value is a
     * String or null. Returns null when the query yields no row.
     */
    public static HashMap<String, Object> rawSelectById(String sql){
        Log_Dev.sql.d(QueryExecutor.class, "rawSelectById", sql);
        HashMap<String, Object> object = null;
        Cursor cursor  = DatabaseMaster.getInstance().rawQuery(sql);
        String[] columns = cursor.getColumnNames();
        int nbColumn = cursor.getColumnCount();
        object = new HashMap<>(nbColumn);

        if(cursor.moveToFirst()){
            for (int i = 0; i < nbColumn; i++) {
                object.put(columns[i], cursor.getString(i));
            }

        }else{
            object = null;
        }

        cursor.close();
        return object;
    }

    public static BigDecimal rawSelectBigDecimal(String sql){
        // Forces ten decimal places, rounding half up. "2.5" becomes 2.5000000000 and
        // 0.12345678905 becomes 0.1234567891.
        return GetterUtil.getBigDecimal(rawSelectValue(sql)).setScale(10, RoundingMode.HALF_UP);
    }

    public static int rawSelectInt(String sql){
        return GetterUtil.getInt(rawSelectValue(sql));
    }

    public static Long rawSelectLong(String sql){
        return GetterUtil.getLong(rawSelectValue(sql));
    }

    /**
     * Walks every row and keeps the first column of the last one. Rows "a", "b", "c" give "c".
     * Returns null for null sql, a null cursor or no rows.
     */
    public static String rawSelectValue(String sql){
        if(sql == null) return null;

        Log_Dev.sql.d(QueryExecutor.class, "rawSelectValue", sql);
        String res = null;
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);



        if(cursor != null){
            while (cursor.moveToNext()) {
                res = cursor.getString(0);
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Like rawSelectValue, this keeps the last row's first column, read as a float. It returns
     * null when there are no rows.
     */
    public static Float rawSelectFloat(String sql){
        Log_Dev.sql.d(QueryExecutor.class, "rawSelectFloat", sql);
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        Float res = null;
        while (cursor.moveToNext()) {
            res = cursor.getFloat(0);
        }
        cursor.close();
        return res;
    }

    public static List<String> rawSelectValues(String sql) {
        return rawSelectValues(sql, 0);
    }

    /**
     * Collects column index from every row, in cursor order. A null cursor gives an empty list.
     */
    public static List<String> rawSelectValues(String sql, int index){
        Log_Dev.sql.d(QueryExecutor.class, "rawSelectValues", sql);
        List<String> values = null;
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);

        if(cursor == null)
            return new ArrayList<>();
        else
            values = new ArrayList<>();

        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        cursor.close();
        return values;
    }

    public static List<Long> rawSelectLongs(String sql) {
        return rawSelectLongs(sql, 0);
    }

    /**
     * Same as rawSelectValues, but reads longs through getLong.
     */
    public static List<Long> rawSelectLongs(String sql, int index){
        Log_Dev.sql.d(QueryExecutor.class, "rawSelectValues", sql);
        List<Long> values = new ArrayList<>();
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        while (cursor.moveToNext()) {
            values.add(cursor.getLong(index));
        }
        cursor.close();
        return values;
    }

    public static List<Integer> rawSelectIntegers(String sql) {
        return rawSelectIntegers(sql, 0);
    }

    /**
     * Same pattern again, reading ints through getInt.
     */
    public static List<Integer> rawSelectIntegers(String sql, int index){
        Log_Dev.sql.d(QueryExecutor.class, "rawSelectIntegers", sql);
        List<Integer> values = new ArrayList<>();
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(sql);
        while (cursor.moveToNext()) {
            values.add(cursor.getInt(index));
        }
        cursor.close();
        return values;
    }

    public static List<HashMap<String, Object>> rawSelect(String sql) {
        // Delegates with db set to null.
        return rawSelect(null, sql);
    }

    public static List<HashMap<String, Object>> rawSelect(SQLiteDatabase db, String sql) {
        // Blank SQL returns an empty list without touching the database.
        if (StringUtils.isBlank(sql)) {
            return new ArrayList<>(0);
        }
        Cursor cursor = DatabaseMaster.getInstance().rawQuery(db, sql);

        if (cursor == null) {
            //pas trouvé les res ou réponse vide
            Log_Dev.sql.d(QueryExecutor.class, "rawSelect", "Executed query (result NULL) : " + sql);
            return new ArrayList<>(0);
        }
        // The row count sizes the result list. Zero rows close the cursor and return early.
        int nbRes = cursor.getCount();
        Log_Dev.sql.d(QueryExecutor.class, "rawSelect", "Executed query (" + nbRes + " result(s)) : " + sql);

        if (nbRes == 0) {
            cursor.close();
            return new ArrayList<>(0);
        }

        List<HashMap<String, Object>> results = new ArrayList<>(nbRes);

        String[] columns = cursor.getColumnNames();
        int nbColumn = cursor.getColumnCount();

        while (cursor.moveToNext()) {
            HashMap<String, Object> item = new HashMap<>(nbColumn);
            for (int i = 0; i < nbColumn; i++) {
                // Values keep their SQLite type: REAL becomes Double and INTEGER becomes Integer,
                // or Long when the value lies outside the int range. Text, blob and
                // null columns are read with getString.
                if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                    item.put(columns[i], cursor.getDouble(i));
                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                    long value = cursor.getLong(i);
                    // The cast round-trip detects values that fit in an int. 5 is stored as
                    // Integer 5. 3000000000 casts to -1294967296, which does not compare equal, so
                    // it stays a Long.
                    if (value == (int) value) {
                        item.put(columns[i], (int) value);
                    } else {
                        item.put(columns[i], value);
                    }
                } else {
                    item.put(columns[i], cursor.getString(i));
                }
            }
            results.add(item);
        }
        cursor.close();
        return results;
    }

    /**
     * Null unless exactly one row comes back. Zero rows or two rows both give null.
     */
    public static HashMap<String, Object> rawSelectOne(String sql){
        List<HashMap<String, Object>> res = rawSelect(sql);
        if(res.size() == 1){
            return res.get(0);
        }
        return null;
    }


    /**
     * Inserts models one at a time, in list order. The first SQLiteException stops the loop, but
     * rows already written stay. With five items and a failure on the third, the list holds two
     * ids.
     */
    public static List<Long> bulkInsert(List<LMBMessageResult> items){
        List<Long> lastInsertedIds = new ArrayList<>(items.size());
        int size = items.size();
        int i = 0;
        while(i < size) {
            LMBMetaModel model = items.get(i).getModel();
            Long lastId;
            try {
                lastId = DatabaseMaster.getInstance().insert(model.getSQLTable(), null, model.getContentValues());
                // An id of -1 returned without an exception is still added and passed to onSaved.
                lastInsertedIds.add(lastId);
                model.setKeyValue(lastId);
                // Unlike insert(LMBCrud, int), the extras go in with their values as they are; no
                // parent key column is filled in here.
                insertExtras(model.getExtraInserts());
                model.onSaved(lastId);
            } catch(SQLiteException e){
                Log_Dev.sql.w(model.getClass(), "bulkInsert", e.getMessage());
                break;
            }
            i++;
        }
        return lastInsertedIds;
    }

    /**
     * Supplies the batch insert with each extra's own table and values, and stores the reported
     * key on the extra.
     */
    private static void insertExtras(List<LMBExtraInsert> extraInserts){
        DatabaseMaster.InsertAllInterface<LMBExtraInsert> inter = new DatabaseMaster.InsertAllInterface<LMBExtraInsert>() {
            @Override
            public ContentValues getContentValues(LMBExtraInsert element) {
                return element.values;
            }

            @Override
            public String getTable(LMBExtraInsert element) {
                return element.table;
            }

            @Override
            public void setKeyValue(LMBExtraInsert element, Long value) {
                element.setKeyValue(value);
            }

            @Override
            public String getColumn(LMBExtraInsert element) {
                return null;
            }
        };
        // Extras are passed to the batch insert with CONFLICT_REPLACE, whereas the other paths
        // here use CONFLICT_NONE or the conflict algorithm given by the caller.
        DatabaseMaster.getInstance().insert(extraInserts, inter, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * With justModel false nothing is deleted; extras are written with CONFLICT_REPLACE, so a row
     * whose key already exists replaces the old one. Unlike update(), the key column is neither
     * set nor removed here.
     */
    private static void updateExtras(List<LMBExtraUpdate> extraUpdates, boolean justModel){
        final List<String> clearedTable = new ArrayList<String>();

        DatabaseMaster.InsertAllInterface<LMBExtraUpdate> extrasInter = new DatabaseMaster.InsertAllInterface<LMBExtraUpdate>() {
            @Override
            public ContentValues getContentValues(LMBExtraUpdate element) {
                // With justModel true, each table's rows for the model are deleted once, the first
                // time one of its extras is asked for its values.
                if(justModel && !clearedTable.contains(element.table)){
                    DatabaseMaster.getInstance().delete(element.table, element.getModelWhereClause());
                    clearedTable.add(element.table);
                }
                return element.values;
            }

            @Override
            public String getTable(LMBExtraUpdate element) {
                return element.table;
            }

            @Override
            public void setKeyValue(LMBExtraUpdate element, Long value) {
                element.setKeyValue(value);
            }

            @Override
            public String getColumn(LMBExtraUpdate element) {
                return null;
            }
        };
        DatabaseMaster.getInstance().insert(extraUpdates, extrasInter, SQLiteDatabase.CONFLICT_REPLACE);
    }
    
    /**
     * Runs each non-blank statement on its own through execSQL, and ignores the boolean results.
     */
    public static void bulkExec(List<String> requests) {
        for (int i = 0, size = requests.size(); i < size; i++) {
            String request = requests.get(i);
            if(StringUtils.isNotBlank(request)){
                DatabaseMaster.getInstance().execSQL(request);
            }
        }
    }

    public static void bulkSQL(List<String> requests) {
        // An empty list makes no call. Otherwise the whole list goes to DatabaseMaster.bulkSQL in
        // one call.
        if (!requests.isEmpty()) {
            DatabaseMaster.getInstance().bulkSQL(requests);
        }
    }

    public static void insertList(List<LMBCrud> models){
        insertList(models, SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * Unlike insert(LMBCrud, int), this path calls neither mapMetaObject nor any extra inserts.
     * Each model takes part only through its own table and values.
     */
    public static void insertList(List<LMBCrud> models, int conflictAlgorithm){
        if(models.isEmpty()){
            return;
        }


        DatabaseMaster.InsertAllInterface<LMBCrud> inter = new DatabaseMaster.InsertAllInterface<LMBCrud>() {

            @Override
            public ContentValues getContentValues(LMBCrud element) {
                return element.getContentValues();
            }

            @Override
            public String getTable(LMBCrud element) {
                return element.getSQLTable();
            }

            @Override
            public void setKeyValue(LMBCrud element, Long value) {
                // The reported key reaches the model only through onSaved; setKeyValue is not
                // called on it here.
                element.onSaved(value);
            }

            @Override
            public String getColumn(LMBCrud element) {
                return null;
            }
        };
        
        DatabaseMaster.getInstance().insert(models, inter, conflictAlgorithm);
    }



    /************************************************************
     * FONCTIONS POUR EDI
     ************************************************************/


    public static void flagMessagesAsTraited(List<LMBMessage> stdMessages) {
        // The early return is needed because the statement below reads the table and key name from
        // element 0.
        if(stdMessages.isEmpty()){
            return;
        }
        StringBuilder keySb = new StringBuilder("(");
        for (int i = 0, size = stdMessages.size(); i < size; i++) {
            keySb.append(stdMessages.get(i).getKeyValue());
            keySb.append(",");
        }
        // Removes the trailing comma. Keys 4, 7 and 9 give "(4,7,9)".
        keySb.deleteCharAt(keySb.length()-1);
        keySb.append(")");
        try{
            // One statement sets traited to '1' for all the keys. It assumes every message shares
            // the first message's table and key column. An SQLiteException ends the method without
            // logging.
            DatabaseMaster.getInstance().execSQL("update "+stdMessages.get(0).getSQLTable()+" set traited = '1' where "+stdMessages.get(0).getKeyName()+" in " + keySb.toString());
        }
        catch (SQLiteException e){
            return;
        }
    }

    public static void insertOrReplace(LMBMetaModel model){
        // Wraps the single model in a one-element list.
        insertOrReplace(Arrays.asList(model));
    }

    public static void insertOrReplace(List<LMBMetaModel> models) {
        DatabaseMaster.getInstance().insertOrReplace(models, new DatabaseMaster.InsertOrReplaceAllInterface<LMBMetaModel>() {
            @Override
            public ContentValues getContentValues(LMBMetaModel element) {
                return element.getContentValues();
            }

            @Override
            public String getTable(LMBMetaModel element) {
                return element.getSQLTable();
            }

            @Override
            public void setKeyValue(LMBMetaModel element, Long value, boolean isInsert) {
                element.setKeyValue(value);
                if(isInsert){
                    insertExtras(element.getExtraInserts());
                    element.onSaved(value);
                } else {
                    updateExtras(element.getExtraUpdates(), false);
                    element.onUpdated(false);
                }
            }

            @Override
            public String getColumn(LMBMetaModel element) {
                return null;
            }
        });
    }

    public static void bulkInsertOrUpdate(List<LMBMessageResult> stdMessages) {
        DatabaseMaster.InsertOrReplaceAllInterface<LMBMessageResult> inter = new DatabaseMaster.InsertOrReplaceAllInterface<LMBMessageResult>() {
            @Override
            public ContentValues getContentValues(LMBMessageResult element) {
                // Tables outside the listed ones are matched to an existing row by uuid. When an
                // id above 0 is found, it is set on the model and the values include the primary
                // key, so the write lands on that row. Otherwise the values omit the key.
                if(!CatalogueModeUtils.getListTableWithEsclaveId().contains(element.getModel().getSQLTable())){
                    Long id = UIFront.getIdByUuid(element.getModel());
                    if(id > 0){
                        element.getModel().setKeyValue(id);
                        return element.getModel().getContentValuesWithPrimaryKey();
                    } else {
                        return element.getModel().getContentValues();
                    }
                } else {
                    // Tables in the list always carry their own primary key in the values.
                    return element.getModel().getContentValuesWithPrimaryKey();
                }
            }

            @Override
            public String getTable(LMBMessageResult element) {
                return element.getModel().getSQLTable();
            }

            @Override
            public void setKeyValue(LMBMessageResult element, Long value, boolean isInsert) {
                LMBMetaModel model = element.getModel();
                model.setKeyValue(value);
                if(isInsert){
                    insertExtras(model.getExtraInserts());
                    model.onSaved(value);
                } else {
                    // mustClearExtras decides whether updateExtras deletes the model's existing
                    // extra rows first, and the same flag is passed to onUpdated.
                    boolean clearExtras = element.getMessageResultType().mustClearExtras();
                    updateExtras(model.getExtraUpdates(), clearExtras);
                    model.onUpdated(clearExtras);
                }
                // The message is marked as handled after either branch.
                element.onMessageTraited();
            }

            @Override
            public String getColumn(LMBMessageResult element) {
                return null;
            }
        };
        DatabaseMaster.getInstance().insertOrReplace(stdMessages, inter);
    }


    /**
     * An outer catch wraps the whole loop, so the first exception outside the inner try silently
     * skips the remaining messages.
     */
    public static void bulkUpdate(List<LMBMessageResult> stdMessages) {

        try{
            for (int i = 0, size = stdMessages.size(); i < size; i++) {
                LMBMessageResult lmbMessageResult = stdMessages.get(i);
                LMBMetaModel model = lmbMessageResult.getModel();
                try{
                    // Failures of the main update are caught here, so extras and onUpdated still
                    // run for this message.
                    DatabaseMaster.getInstance().update(model.getSQLTable(), model.getContentValues(), model.getKeyName()+" = "+model.getKeyValue());
                } catch (Exception e){
                }
                if(lmbMessageResult.getMessageResultType().mustClearExtras()){
                    // Created once per message, so each table is cleared once for each model
                    // rather than once for the whole batch.
                    List<String> clearedTable = new ArrayList<>();
                    List<LMBExtraUpdate> extras = model.getExtraUpdates();
                    for (int j = 0, sizeJ = extras.size(); j < sizeJ; j++) {
                        LMBExtraUpdate extra = extras.get(j);
                        if(!clearedTable.contains(extra.table)){
                            DatabaseMaster.getInstance().delete(extra.table, extra.getModelWhereClause());
                            clearedTable.add(extra.table);
                        }
                        long key = extra.getKeyValue();
                        // A positive key is written into the values. Unlike update(), a key of 0
                        // or less is left as it is rather than removed.
                        if(key > 0) {
                            extra.values.put(extra.getKeyName(), key);
                        }
                        long id = DatabaseMaster.getInstance().insert(extra.table, null, extra.values);
                        extra.setKeyValue(id);
                    }
                }
                // onUpdated runs whatever the update count was. Extras are rewritten only when the
                // flag is set.
                model.onUpdated(lmbMessageResult.getMessageResultType().mustClearExtras());
            }
        } catch (Exception e){
        }

    }

    public static void bulkDelete(List<LMBMessageResult> stdMessages) {
        try{
            for (int i = 0, size = stdMessages.size(); i < size; i++) {
                LMBMessageResult lmbMessageResult = stdMessages.get(i);
                LMBMetaModel model = lmbMessageResult.getModel();
                DatabaseMaster.getInstance().delete(model.getSQLTable(), model.getKeyName()+"="+model.getKeyValue());
                // onDeleted is called straight after the main delete, without checking the count
                // and before any extra rows are removed.
                model.onDeleted();
                Log_Dev.edi.d(QueryExecutor.class, "bulkDelete", "Suppression de "+model.getSQLTable() + " where " + model.getKeyName()+"="+model.getKeyValue());
                // Extra rows are deleted only when the result type asks for it.
                if(lmbMessageResult.getMessageResultType().mustClearExtras()){
                    List<LMBExtraDelete> extras = model.getExtraDeletes();
                    for (int j = 0, sizeJ = extras.size(); j < sizeJ; j++) {
                        LMBExtraDelete extra = extras.get(j);
                        String where = extra.getModelWhereClause();
                        Log_Dev.edi.d(QueryExecutor.class, "bulkDelete", "Suppression de " + extra.table + " where " + where);
                        DatabaseMaster.getInstance().delete(extra.table, where);
                    }
                }
                // Any exception before this line stops the loop, so that message and all later
                // ones are never marked as handled.
                lmbMessageResult.onMessageTraited();
            }
        } catch (Exception e){
        }
    }

    /**
     * Keys each row by the GetterUtil.getString form of keyColumn. Rows without that column are
     * skipped. When two rows share a key, the later one overwrites the earlier.
     */
    public static HashMap<String, HashMap<String, Object>> rawSelectWithKey(String request, String keyColumn) {
        List<HashMap<String, Object>> results = rawSelect(request);
        HashMap<String, HashMap<String, Object>> returns = new HashMap<>();
        for(HashMap<String, Object> item : results){
            if(item.containsKey(keyColumn)){
                returns.put(GetterUtil.getString(item.get(keyColumn)), item);
            }
        }
        return returns;
    }

    public static boolean tableHasColumn(String tableName, String columnName){
        return tableHasColumn(null, tableName, columnName);
    }

    public static boolean tableHasColumn(SQLiteDatabase db, String tableName, String columnName){

        List<HashMap<String, Object>> infos = QueryExecutor.rawSelect(db, "pragma table_info(" + tableName + ")");

        for (HashMap<String, Object> info : infos) {
            try{
                // The comparison is exact and case-sensitive. A row that throws, such as one with
                // no name, is logged and skipped, and the loop carries on.
                if(info.get("name").toString().equals(columnName)){
                    return true;
                }
            } catch (Exception e){
                Log_Dev.general.w(QueryExecutor.class, "tableHasColumn", e.getMessage());
            }
        }
        return false;
    }


}
