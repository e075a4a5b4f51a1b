/*
 * Serialises access to one shared SQLite database through a lazily created singleton whose handle
 * is injected by setActiveDatabase. Most write paths follow the same sequence under the instance
 * lock: begin a transaction, count the call on the database monitor, time it with SqlMonitor, mark
 * success only after the work returns, and end the transaction in a finally block, so any
 * exception rolls it back. The CSV loaders run as single transactions. They drop a table's
 * non-unique indexes, stream rows through one compiled statement, recreate the indexes, and report
 * progress to LMBSynchronisator. Reads go through rawQuery or DatabaseUtils under the same lock.
 */
package fr.zalritia.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.opencsv.CSVReader;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueModeUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.utils.SQLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DatabaseMaster {

    /**
     * Key passed to Monitor.increment by the insert, update, delete, execSQL, bulkSQL and
     * getCountOf paths; rawQuery and the CSV methods do not count under it.
     */
    public static final String MONITOR_DATABASE = "monitor_database";
    /**
     * Per-transaction sequence number. It is read and incremented only inside blocks or methods
     * synchronized on the singleton, so no two concurrent calls take the same value.
     */
    private static long ID_REQUETE = 1;

    private static DatabaseMaster SINGLETON;
    /**
     * Synchronized on the class, so two threads racing on the first call still end up sharing a
     * single instance.
     */
    public static synchronized DatabaseMaster getInstance(){
        if (SINGLETON == null) {
            SINGLETON = new DatabaseMaster();
        }
        return SINGLETON;
    }
    /**
     * Handle that every instance method works on. It stays null until setActiveDatabase is called,
     * and until then most operations return their empty result (-1, 0, false, null or a
     * zero-filled array) instead of touching SQLite.
     */
    private SQLiteDatabase activeDatabase;
    /**
     * Number of counted CSV lines between two progress logs and LMBSynchronisator updates in
     * insertDatas and insertDatasArticles.
     */
    private int STEP = 10000;

    private DatabaseMaster(){}


    /* GENERAL */
    public synchronized void setActiveDatabase(SQLiteDatabase database){
        // Passing null detaches the handle. A non-null handle is switched to write-ahead logging
        // each time it is set, which lets SQLite readers run while a write transaction is open.
        this.activeDatabase = database;
        if (!isActiveDatabaseNull()){
            activeDatabase.enableWriteAheadLogging();
        }
    }

    public synchronized boolean isActiveDatabaseNull(){
        // Goes through getDatabase, so a null handle also produces an info log entry.
        return getDatabase() == null;
    }

    public synchronized boolean isOpen(){
        return !isActiveDatabaseNull() && getDatabase().isOpen();
    }


    /* ----------------------------------------------------------
                              /* INSERTS */
    /* ---------------------------------------------------------- */

    /**
     * @return The row ID of the newly inserted row, or -1 if an error occurred
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        // With CONFLICT_NONE, a constraint violation makes insertWithOnConflict throw, which the
        // catch below turns into a -1 result. The exception is tables in the esclave-id list,
        // which always replace.
        return insert(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_NONE);
    }

    public long insert(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // The sequence number is taken before the transaction starts, so even a failed
                // insert consumes one.
                long id_requete = ID_REQUETE++;
                long id = -1;
                SqlMonitor monitor = null;
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    String query = values.toString();
                    // Only the first 5000 characters of the values' text are kept in the monitor
                    // label. For example, a ContentValues whose toString is 12000 characters long
                    // is logged as its first 5000.
                    monitor = SqlMonitor.create("INSERT - " + table + " values " + query.substring(0, Math.min(5000, query.length())));
                    // Tables returned by CatalogueModeUtils.getListTableWithEsclaveId ignore the
                    // caller's conflictAlgorithm and always use CONFLICT_REPLACE, so a row
                    // clashing on a unique key is deleted and replaced instead of rejected.
                    if (CatalogueModeUtils.getListTableWithEsclaveId().contains(table)) {
                        id = database.insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        id = database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
                    }
                    // Success is marked only after the insert returned. If it threw,
                    // endTransaction rolls back and id stays -1.
                    setTransactionSuccessful(database, id_requete);
                    SqlMonitor.end(monitor);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.sql.e(getClass(), "insert", e.getMessage(), e.getStackTrace());
                } finally {
                    try {
                        // A failure while closing the transaction is caught and logged, so the id
                        // computed above is still returned.
                        endTransaction(database, id_requete);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.e(getClass(), "insert.endTransaction", e.getMessage(), e.getStackTrace());
                    }
                }
                return id;
            } else {
                return -1;
            }
        }
    }

    public synchronized long[] insert(String table, String nullColumnHack, List<ContentValues> values) {
        // Under CONFLICT_NONE, one conflicting row is enough to throw and abort the whole batch
        // described below.
        return insert(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * @return The row IDs of the inserted rows
     */
    public long[] insert(String table, String nullColumnHack, List<ContentValues> allValues, int conflictAlgorithm) {
        synchronized (this) {
            // When the database is null, or an exception aborts the loop, the returned array holds
            // 0 in every slot. The whole batch is rolled back in that case, because
            // setTransactionSuccessful was never reached.
            long[] ids = new long[allValues.size()];
            SQLiteDatabase database = getDatabase();
            SqlMonitor monitor = null;
            if (database != null) {
                long id_requete = ID_REQUETE++;
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    // Unlike the single-row insert, the full list text goes into the monitor label
                    // without truncation.
                    monitor = SqlMonitor.create("INSERT - " + table + " values " + allValues.toString());
                    for (int i = 0; i < allValues.size(); i++) {
                        // ids[i] always matches allValues.get(i), so callers can map row ids back
                        // to their inputs by position.
                        long id = database.insertWithOnConflict(table, nullColumnHack, allValues.get(i), conflictAlgorithm);
                        ids[i] = id;
                    }
                    setTransactionSuccessful(database, id_requete);
                    SqlMonitor.end(monitor);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.sql.e(getClass(), "insert", "Error inserting : " + e.getMessage());
                    Arrays.fill(ids, 0);
                } finally {
                    endTransaction(database, id_requete);
                }
            }
            return ids;
        }
    }


    /**
     * Per-element callbacks that supply the target table, the nullColumnHack column and the
     * values, and receive the row id back. The table may differ between elements, so one batch can
     * span several tables in a single transaction.
     */
    public interface InsertAllInterface<T> {
        ContentValues getContentValues(T t);

        String getTable(T t);

        String getColumn(T t);

        void setKeyValue(T t, Long rowId);
    }

    public <T> long[] insert(List<T> tList, InsertAllInterface<T> insertAllInterface, int conflictAlgorithm) {
        synchronized (this) {
            long[] ids = new long[tList.size()];
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id_requete = ID_REQUETE++;
                // Kept outside the inner try so the error log names the table of the failing
                // element. If getContentValues or getTable itself throws, the log shows the
                // previous element's table, or an empty name for the first element.
                String currentTable = "";
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    for (int i = 0; i < tList.size(); i++) {
                        try {
                            T t = tList.get(i);
                            ContentValues contentValues = insertAllInterface.getContentValues(t);
                            currentTable = insertAllInterface.getTable(t);
                            // With CONFLICT_IGNORE, a skipped row yields -1, and that value is
                            // what setKeyValue receives.
                            long rowId = database.insertWithOnConflict(currentTable, insertAllInterface.getColumn(t), contentValues, conflictAlgorithm);
                            ids[i] = rowId;
                            insertAllInterface.setKeyValue(t, rowId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log_Dev.sql.e(getClass(), "insert", "Error inserting into table " + currentTable + " : " + e.getMessage());
                        }
                    }
                    // Because per-element errors are swallowed, the transaction commits every
                    // element that did succeed.
                    setTransactionSuccessful(database, id_requete);

                } finally {
                    endTransaction(database, id_requete);
                }
            }
            return ids;
        }
    }

    /**
     * Permet d'insérer de nouveaux éléments ou de remplacer des éléments existants
     * lorsque l'insertion échoue.
     */
    public interface InsertOrReplaceAllInterface<T> {
        /**
         * Same per-element callbacks as InsertAllInterface, except that setKeyValue also learns
         * whether the row was newly inserted or replaced an existing one.
         */
        ContentValues getContentValues(T t);

        String getTable(T t);

        String getColumn(T t);

        //isInserted vaut true si l'insertion a réussi, false si l'élément existant a été remplacé
        void setKeyValue(T t, Long rowId, boolean isInserted);
    }

    /**
     * For each element, a plain insertOrThrow is tried first, and only a SQLiteException triggers
     * a retry with CONFLICT_REPLACE. For example, an element whose unique key already exists fails
     * the first insert, replaces the old row, and is reported through setKeyValue(t, rowId,
     * false).
     */
    public <T> long[] insertOrReplace(List<T> tList, InsertOrReplaceAllInterface<T> insertOrReplaceAllInterface) {
        synchronized (this) {
            long[] ids = new long[tList.size()];
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id_requete = ID_REQUETE++;
                String currentTable = "";
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    for (int i = 0; i < tList.size(); i++) {
                        try {
                            T t = tList.get(i);
                            ContentValues contentValues = insertOrReplaceAllInterface.getContentValues(t);
                            currentTable = insertOrReplaceAllInterface.getTable(t);
                            String column = insertOrReplaceAllInterface.getColumn(t);
                            boolean isInserted;
                            try {
                                long rowId = database.insertOrThrow(currentTable, column, contentValues);
                                ids[i] = rowId;
                                isInserted = true;
                            } catch (SQLiteException e) {
                                // If this retry also throws, the outer catch logs it, ids[i] stays
                                // 0 and setKeyValue is skipped for this element.
                                long rowId = database.insertWithOnConflict(currentTable, column, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                                ids[i] = rowId;
                                isInserted = false;
                            }
                            // The callback receives the same value that is stored in the returned
                            // array.
                            insertOrReplaceAllInterface.setKeyValue(t, ids[i], isInserted);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log_Dev.sql.e(getClass(), "insert", "Error inserting into table " + currentTable + " : " + e.getMessage());
                        }
                    }
                    // Commits whichever elements made it through, even when some of them failed.
                    setTransactionSuccessful(database, id_requete);

                } finally {
                    endTransaction(database, id_requete);
                }
            }
            return ids;
        }
    }

    /**
     * Calls onSaved(id) after a fresh insert, or onUpdated(false) after a replace, then
     * setKeyValue(id) in both cases. getContentValues is called again for the retry, so the
     * replace uses values rebuilt at that moment.
     */
    public long insertOrReplace(LMBCrud crud) {
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id_requete = ID_REQUETE++;
                long id = -1;
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    try {
                        id = database.insertOrThrow(crud.getSQLTable(), null, crud.getContentValues());
                        crud.onSaved(id);
                    } catch (SQLiteException e) {
                        id = database.insertWithOnConflict(crud.getSQLTable(), null, crud.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        crud.onUpdated(false);
                    }
                    crud.setKeyValue(id);
                    setTransactionSuccessful(database, id_requete);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.sql.e(getClass(), "insert", "Error inserting into table " + crud.getSQLTable() + " : " + e.getMessage());
                } finally {
                    endTransaction(database, id_requete);
                }
                return id;
            }
        }
        // Reached only when there is no active database.
        return -1;
    }


    /* ----------------------------------------------------------
                              /* UPDATES */
    /* ---------------------------------------------------------- */

    public void update(String table, List<ContentValues> allValues, String whereClause) {
        // Applies the same whereClause once per ContentValues, in list order, so later entries
        // overwrite earlier ones on matching rows. For example, {a=1} then {a=2} with "id=5"
        // leaves row 5 with a=2. No bind arguments are passed, and there is no catch, so an
        // exception rolls back every update and reaches the caller.
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id_requete = ID_REQUETE++;
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    SqlMonitor monitor = SqlMonitor.create("UPDATE - " + table + " SET " + allValues.toString() + " where " + whereClause);
                    for (ContentValues v : allValues) {
                        database.update(table, v, whereClause, null);
                    }
                    setTransactionSuccessful(database, id_requete);
                    SqlMonitor.end(monitor);
                } finally {
                    endTransaction(database, id_requete);
                }
            }
        }
    }

    /**
     * Returns the number of rows changed, or 0 when there is no database. Exceptions are not
     * caught: they roll back and propagate.
     */
    public int update(String table, ContentValues values, String whereClause) {
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id_requete = ID_REQUETE++;
                int nb = 0;
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    // The monitor is created inside the try, so SqlMonitor.end is skipped when the
                    // update throws.
                    SqlMonitor monitor = SqlMonitor.create("UPDATE - " + table + " SET " + values.toString() + " where " + whereClause);
                    nb = database.update(table, values, whereClause, null);
                    setTransactionSuccessful(database, id_requete);
                    SqlMonitor.end(monitor);
                } finally {
                    endTransaction(database, id_requete);
                }
                return nb;
            }
        }
        return 0;
    }

    /**
     * Runs as two separate transactions: the update first, then, only if it touched zero rows, an
     * insert of the same values. res stays 0 when the update matched, so a row id (or -1 on
     * failure) is returned only on the insert branch.
     */
    public long insertOrUpdate(String table, ContentValues values, String whereclause) {
        long res = 0;
        int nb_mod = update(table, values, whereclause);
        if (nb_mod == 0) {
            res = insert(table, null, values);
        }
        return res;
    }

    /* ----------------------------------------------------------
                              /* DELETES */
    /* ---------------------------------------------------------- */

    public int delete(String table, String whereClause) {
        // Returns 0 when there is no database or the delete fails. Failures are logged and rolled
        // back rather than thrown. A null whereClause makes SQLiteDatabase.delete remove every row
        // of the table.
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            int rowsAffected = 0;
            if (database != null) {
                long id_requete = ID_REQUETE++;
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    SqlMonitor monitor = SqlMonitor.create("DELETE - " + table + " clause : " + whereClause);
                    // getDatabase() yields the same handle as database here, because
                    // setActiveDatabase synchronizes on the same lock.
                    rowsAffected = getDatabase().delete(table, whereClause, null);
                    setTransactionSuccessful(database, id_requete);
                    SqlMonitor.end(monitor);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.sql.e(getClass(), "delete", e.getMessage());
                } finally {
                    endTransaction(database, id_requete);
                }
            }
            return rowsAffected;
        }
    }

    /**
     * Statement errors are caught, logged with the SQL text, and turned into false. The return
     * inside the try still runs the finally block, so the commit happens before the caller sees
     * true.
     */
    public boolean execSQL(String sql) throws SQLiteException {
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id_requete = ID_REQUETE++;
                try {
                    beginTransaction(database, id_requete);
                    Monitor.increment(MONITOR_DATABASE);
                    SqlMonitor monitor = SqlMonitor.create(sql);
                    database.execSQL(sql);
                    setTransactionSuccessful(database, id_requete);
                    SqlMonitor.end(monitor);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.sql.e(getClass(), "execSQL", e.getMessage() + "\n" + sql);
                } finally {
                    endTransaction(database, id_requete);
                }
            }
            return false;
        }
    }

    /**
     * Runs every statement in one transaction. The first failure stops the loop and rolls back the
     * earlier statements too. For example, with three statements where the second fails, the first
     * is undone and the third never runs.
     */
    public void bulkSQL(List<String> allSql) {
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id_requete = ID_REQUETE++;
                String sql = null;
                try {
                    beginTransaction(database, id_requete);
                    for (int i = 0; i < allSql.size(); i++) {
                        sql = allSql.get(i);
                        Monitor.increment(MONITOR_DATABASE);
                        SqlMonitor monitor = SqlMonitor.create(sql);
                        database.execSQL(sql);
                        SqlMonitor.end(monitor);
                    }
                    setTransactionSuccessful(database, id_requete);
                } catch (Exception e) {
                    e.printStackTrace();
                    // sql is still null when the failure happens before the first statement is
                    // taken, and nothing is logged in that case.
                    if (StringUtils.isNotBlank(sql)) {
                        Log_Dev.sql.e(getClass(), "execSQL", e.getMessage() + "\n" + sql);
                    }
                } finally {
                    endTransaction(database, id_requete);
                }
            }
        }
    }

    public synchronized Cursor rawQuery(String sql) {
        return rawQuery(getDatabase(), sql);
    }

    /**
     * A non-null forcedDatabase overrides the active handle. Returns null when no handle is
     * available or the query fails. The caller owns the returned Cursor and must close it, as
     * rawSelectValue does.
     */
    public Cursor rawQuery(SQLiteDatabase forcedDatabase, String sql) {
        synchronized (this) {
            SQLiteDatabase db = forcedDatabase == null ? getDatabase() : forcedDatabase;
            if(db != null) {
                Cursor result = null;
                long idRequete = ID_REQUETE++;
                try {
                    beginTransaction(db, idRequete);
                    SqlMonitor monitor = SqlMonitor.create(sql);
                    // No bind arguments are supplied, so sql must be a complete statement.
                    result = db.rawQuery(sql, new String[0]);
                    setTransactionSuccessful(db, idRequete);
                    SqlMonitor.end(monitor);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log_Dev.sql.w(DatabaseMaster.class, "rawQuery", "Erreur lors de la requête : " + sql + " message : " + e.getMessage());
                } finally {
                    try {
                        endTransaction(db, idRequete);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.e(DatabaseMaster.class, "rawQuery", "Erreur lors de la requête : " + sql + " message : " + e.getMessage());
                    }
                }
                return result;
            }else{
                return null;
            }
        }
    }

    /**
     * Walks every row and keeps the first column of the last one. For example, a query yielding
     * "a", "b", "c" returns "c". Returns null for null sql, an empty result or a failed query.
     */
    public synchronized String rawSelectValue(SQLiteDatabase db, String sql) {
        String result = null;
        if (sql == null) {
            return null;
        }
        Log_Dev.sql.d(QueryExecutor.class, "rawSelectValue", sql);
        // getInstance() is this same singleton, and its lock is already held here, so re-entering
        // rawQuery does not block.
        Cursor res = DatabaseMaster.getInstance().rawQuery(db, sql);
        if (res != null) {
            while (res.moveToNext()) {
                result = res.getString(0);
            }
            res.close();
        }
        return result;
    }


    /* ----------------------------------------------------------
                                /* QUERY */
    /* ---------------------------------------------------------- */

    public long getCountOf(String table) {
        // An empty where clause makes DatabaseUtils.queryNumEntries omit the WHERE, so every row
        // of the table is counted.
        return getCountOf(table, "");
    }

    /**
     * Runs without a transaction. Errors are sent to Crashlytics and logged, and 0 is returned, so
     * 0 means either an empty table, a failure or no database.
     */
    public long getCountOf(String table, String whereClause) {
        synchronized (this) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                try {
                    Monitor.increment(MONITOR_DATABASE);
                    SqlMonitor monitor = SqlMonitor.create("SELECT COUNT " + table + (StringUtils.isBlank(whereClause) ? "" : " WHERE " + whereClause));
                    long n = DatabaseUtils.queryNumEntries(database, table, whereClause);
                    SqlMonitor.end(monitor);
                    return n;
                } catch (Exception e) {
                    CrashlyticsUtils.recordException(e);
                    Log_Dev.sql.e(getClass(), "getCountOf", table + " " + whereClause + " : " + e.getMessage(), e);
                    e.printStackTrace();
                }
            } else {
                Log_Dev.sql.w(getClass(), "getCountOf", table + " " + whereClause + " : database NULL");
            }
            return 0;
        }
    }

    /* ----------------------------------------------------------
                                /* GETTERS */
    /* ---------------------------------------------------------- */

    public String getPath() {
        // Dereferences the handle directly, so it throws when no database has been set.
        return getDatabase().getPath();
    }

    /**
     * Not synchronized. It only reads the field and logs at info level each time the field is
     * null.
     */
    public SQLiteDatabase getDatabase() {
        if (activeDatabase == null) {
            Log_Dev.sql.i(DatabaseMaster.class, "getDatabase", "La base de donnée est nulle");
        }
        return activeDatabase;
    }


    /**
     * Checks against the singleton's active handle and returns false when none is set.
     */
    public static boolean tableExists(String tableName){
        return tableExists(DatabaseMaster.getInstance().getDatabase(), tableName);
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter. Any exception is printed and
     * reported as false, and the cursor is closed outside the try in both cases.
     */
    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        if (database == null) {
            return false;
        }
        Boolean result = false;
        Cursor c = null;
        String req = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        try {
            c = database.rawQuery(req, new String[]{tableName});
            if (c.getCount() > 0) result = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        if(c != null){
            c.close();
        }

        return result;
    }

    /**
     * Runs as one transaction: drop the table's non-unique indexes, load the rows, recreate the
     * indexes, commit. DDL is transactional in SQLite, so an error anywhere rolls back both the
     * inserted rows and the dropped indexes.
     */
    public Long insertFromCSV(String table, CSVReader reader, String request) {
        synchronized (DatabaseMaster.this) {
            SQLiteDatabase database = getDatabase();
            Long nb = 0l;
            if (database != null) {
                Long id_requete = ID_REQUETE++;
                try {
                    beginTransaction(database, id_requete);
                    List<String> allIndex = preparationTableStart(database, table);
                    //insert
                    nb = switchInsertDatas(table, reader, database, request);

                    preparationTableEnd(database, allIndex);
                    setTransactionSuccessful(database, id_requete);
                } catch (Exception e) {
                    Log_Dev.sql.e(getClass(), "insertFromCSV", "Error in " + table + ": " + e.getMessage());
                } finally {
                    endTransaction(database, id_requete);
                }
            }
            return nb;
        }
    }

    /**
     * Reads a CSV whose header names the key column and deletes every row of table whose column
     * equals one of the listed values. All chunks run in a single transaction, and the result
     * counts the values submitted, not the rows SQLite actually removed.
     */
    public Long deleteLiaisonFromCsv(String table, String column, CSVReader reader) {
        synchronized (DatabaseMaster.this) {
            SQLiteDatabase database = getDatabase();
            Long nb = 0l;
            if (database != null) {

                List<String> buffer = new ArrayList<>();
                List<String> itemsTodelete = new ArrayList<>();

                Long id_requete = ID_REQUETE++;
                // beginTransaction sits outside the try, so if it throws there is no transaction
                // for the finally blocks to end.
                beginTransaction(database, id_requete);
                Long debutTMP = System.currentTimeMillis();
                try {
                    try {
                        String[] lineInArray;

                        int indiceValue = -1;
                        int temp = 0;
                        // header line: locate the column to read
                        lineInArray = reader.readNext();
                        // If the column name appears more than once in the header, the last match
                        // wins.
                        for (int i = 0; i < lineInArray.length; i++) {
                            String data = lineInArray[i];
                            if (StringUtils.equals(data, column)) {
                                indiceValue = i;
                            }
                        }

                        // The return inside the try still runs both finally blocks, which end the
                        // transaction without committing; nothing has been deleted yet at this
                        // point.
                        if (indiceValue < 0) {
                            return 0l;
                        }
                        while  ((lineInArray = reader.readNext()) != null) {
                            temp++;
                            // Lines with a single field are skipped but still counted in temp. A
                            // line shorter than the column index throws
                            // ArrayIndexOutOfBoundsException, which is caught below and rolls back
                            // every chunk.
                            if (lineInArray.length > 1) {
                                itemsTodelete.add(lineInArray[indiceValue]);
                            }
                            // temp counts every data line read, so a chunk fires every 2000 lines
                            // and may hold fewer values when some lines were skipped.
                            if (temp % 2000 == 0) {
                                // The IN list is built from the collected values by
                                // SQLUtils.format.
                                database.execSQL("DELETE FROM " + table + " WHERE " + column + " in " + SQLUtils.format(itemsTodelete));
                                nb += itemsTodelete.size();
                                itemsTodelete = new ArrayList<>();
                                Log_Dev.edi.d(getClass(), "insertDatas", "Suppression de " + table + " : " + temp + " éléments supprimé");
                            }
                        }

                        if (itemsTodelete.size() > 0) {
                            database.execSQL("DELETE FROM " + table + " WHERE " + column + " in " + SQLUtils.format(itemsTodelete));
                            nb += itemsTodelete.size();
                            Log_Dev.edi.d(getClass(), "insertDatas", "Suppression de " + table + " : " + temp + " éléments supprimé");
                        }
                        setTransactionSuccessful(database, id_requete);
                    } catch (Exception e) {
                        Log_Dev.sql.e(getClass(), "deleteLiaisonFromCsv", "Error : " + e.getMessage());
                    } finally {
                        endTransaction(database, id_requete);
                    }
                } finally {
                    buffer.clear();
                }
                Long finTMP = System.currentTimeMillis();
                // The integer division truncates, so 2999 ms is logged as 2s.
                Log_Dev.edi.d(getClass(), "insertDatas", "Temps de la suppression de " + nb + " elements de la table " + table + " : " + ((finTMP - debutTMP) / 1000) + "s");
            }
            return nb;
        }

    }

    /**
     * Collects the names and CREATE statements of the table's indexes whose SQL does not contain
     * UNIQUE. Automatic indexes have NULL sql, which fails NOT LIKE, so they are excluded too.
     * Each collected index is dropped so bulk inserts skip per-row index maintenance, and the
     * statements are returned for preparationTableEnd.
     */
    private List<String> preparationTableStart(SQLiteDatabase database, String table){
        List<String> allName = QueryExecutor.rawSelectValues("SELECT name FROM sqlite_master WHERE type == 'index' AND tbl_name == '"+table+"' AND sql NOT LIKE '%UNIQUE%'");
        List<String> allValues = QueryExecutor.rawSelectValues("SELECT sql FROM sqlite_master WHERE type == 'index' AND tbl_name == '"+table+"' AND sql NOT LIKE '%UNIQUE%'");


        for (String name : allName) {
            database.execSQL("DROP INDEX "+name);
        }

        return allValues;
    }

    /**
     * Replays the saved CREATE INDEX statements inside the same transaction, which rebuilds each
     * index once after loading.
     */
    private void preparationTableEnd(SQLiteDatabase database, List<String> allValues){
        for (String name : allValues) {
            database.execSQL(name);
        }
    }


    /**
     * Only "articles" with the SYNCHRO_LIB_ASCII flag set goes through the variant that fills
     * lib_ascii. Every other case uses the generic loader.
     */
    public long switchInsertDatas(String table, CSVReader reader, SQLiteDatabase database, String request) throws IOException {
        switch (table) {
            case "articles":
                if (RoverCashVariableInstance.SYNCHRO_LIB_ASCII.get()) {
                    return insertDatasArticles(table, reader, database, request);
                } else {
                    return insertDatas(table, reader, database, request);
                }
            default:
                return insertDatas(table, reader, database, request);
        }
    }

    /**
     * The first CSV line is read as a header and only sizes the placeholder list. request is
     * prefixed to that list, so a 3-column header compiles request + "(? ,? ,?)". Every later line
     * is bound as text to the same compiled statement.
     */
    private long insertDatas(String table, CSVReader reader, SQLiteDatabase database, String request) throws IOException {
        String[] lineInArray;
        String test = "";
        SQLiteStatement statement = null;
        int temp = 0;
        while ((lineInArray = reader.readNext()) != null) {
            if (temp == 0) {
                test = request + "(";
                for (int i = 0; i < lineInArray.length; i++) {
                    if (i != 0) {
                        test = test + " ,";
                    }
                    test = test + "?";
                }
                test = test + ")";
                statement = database.compileStatement(test);
                temp++;
            } else {
                // Lines with one field or fewer, such as blank lines, are skipped and not counted.
                if (lineInArray.length > 1) {
                    for (int i = 0; i < lineInArray.length; i++) {
                        // Fields are bound by position. A line with more fields than the header
                        // throws on the extra bind index, which aborts the whole load in
                        // insertFromCSV.
                        statement.bindString(i + 1, lineInArray[i]);
                    }
                    statement.executeInsert();
                    // Clearing the bindings means a shorter following line leaves its missing
                    // placeholders null instead of inheriting the previous values.
                    statement.clearBindings();
                    temp++;
                    if (temp % STEP == 0) {
                        Log_Dev.sql.d(getClass(), "insertDatas", "Insertion de " + table + " : " + temp + " éléments inséré");
                        incrementSynchronisator(table, STEP);
                    }
                }
            }
        }

        // Reports the remainder so the total sent to LMBSynchronisator equals temp. For example,
        // temp = 25000 sends 10000, 10000, then 5000.
        incrementSynchronisator(table, temp % STEP);
        return temp;
    }

    /**
     * Same as insertDatas, except that the header is also scanned for the lib and lib_ascii
     * columns, and lib_ascii is bound to the accent-stripped lib value. For example, lib "Café
     * crème" stores lib_ascii "Cafe creme".
     */
    private long insertDatasArticles(String table, CSVReader reader, SQLiteDatabase database, String request) throws IOException {
        String[] lineInArray;
        String test = "";
        SQLiteStatement statement = null;
        String lib = "";
        int indiceLib = -1;
        int indiceLibAscii = -1;
        int temp = 0;
        while ((lineInArray = reader.readNext()) != null) {
            if (temp == 0) {
                test = request + "(";
                for (int i = 0; i < lineInArray.length; i++) {
                    if (i != 0) {
                        test = test + " ,";
                    }
                    test = test + "?";
                    if (StringUtils.equals(lineInArray[i], "lib")) {
                        indiceLib = i;
                    }
                    if (StringUtils.equals(lineInArray[i], "lib_ascii")) {
                        indiceLibAscii = i;
                    }
                }
                test = test + ")";
                statement = database.compileStatement(test);
                temp++;
            } else {
                if (lineInArray.length > 1) {
                    // When this guard fails, for instance on a line too short to contain lib, lib
                    // keeps the value from the previous line.
                    if (indiceLib > 0 && indiceLib < lineInArray.length) {
                        lib = lineInArray[indiceLib];
                    }
                    for (int i = 0; i < lineInArray.length; i++) {
                        // A blank lib keeps the CSV's own lib_ascii field unchanged.
                        if (i == indiceLibAscii && !StringUtils.isBlank(lib)) {
                            statement.bindString(i + 1, StringUtils.stripAccents(lib));
                        } else {
                            statement.bindString(i + 1, lineInArray[i]);
                        }
                    }
                    statement.executeInsert();
                    statement.clearBindings();
                    temp++;
                    if (temp % STEP == 0) {
                        Log_Dev.sql.d(getClass(), "insertDatas", "Insertion de " + table + " : " + temp + " éléments inséré");
                        incrementSynchronisator(table, STEP);
                    }
                }
            }
        }
        incrementSynchronisator(table, temp % STEP);
        return temp;
    }

    private void incrementSynchronisator(String table, int nb) {
        // Forwards the row count to LMBSynchronisator under the table name, for sync progress
        // tracking.
        LMBSynchronisator.getInstance().injectValues(table, nb);
    }


    /* ----------------------------------------------------------
                          /* PRIVATE METHODES */
    /* ---------------------------------------------------------- */
    private static void beginTransaction(SQLiteDatabase database, long id_requete) {
        database.beginTransaction();
    }

    private static void setTransactionSuccessful(SQLiteDatabase database, long id_requete) {
        database.setTransactionSuccessful();
    }

    private static void endTransaction(SQLiteDatabase database, long id_requete) {
        // Skips the call when the handle is closed or no transaction is active, so the finally
        // blocks never throw from ending a transaction that is already gone.
        if(database.isOpen() &&  database.inTransaction()){
            database.endTransaction();
        }
    }

}
