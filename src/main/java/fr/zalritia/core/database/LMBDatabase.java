package fr.zalritia.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.demoManager.DemoConfigManager;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.SQLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBDatabase {

    /**
     * This is an instance method, but it writes a static field, so it changes the asset path for
     * every later copyDataBase call.
     */
    public void setBaseDbPath(String path) {
        BASE_DB_PATH = path;
    }

    /**
     * Path inside the app's assets, opened through the AssetManager when a new database is copied.
     */
    private static String BASE_DB_PATH = "database/base.db";
    /**
     * Tables emptied while a demo database is prepared, before the demo script refills them.
     */
    private static String[] tablesToPurge = {"tarifs", "catalogue_categories", "caracs"};
    private static LMBDatabase SGBD = null;

    /**
     * Builds the shared instance on first use; after killInstance, the next call builds a fresh
     * one.
     */
    public static LMBDatabase getInstance(){
        if(SGBD == null)
            SGBD = new LMBDatabase();
        return SGBD;
    }

    /**
     * The order matters: copy, migrate, record the update level, then demo preparation (which
     * needs the migrated schema), profile registration, and the callback. If the copy fails, only
     * fatalFail is called and the profile is not added. Example: dbid 42 gives the file 42.db.
     */
    public static void createNewEntreprise(Context context, RoverCashProfile rp, DatabaseOpenOrCreateListener callback) {
        String nameDb = rp.getDbid()+".db";
        SQLiteDatabase db = copyDataBase(context, nameDb);
        if (db == null) {
            callback.fatalFail();
            return;
        }
        // Migration runs inside this transaction. If the insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the transaction back.
        db.beginTransaction();
        db = manageUpdates(db);
        try {
            // Stores the level as the text '10' in the key/value configuration table.
            // sqlEscapeString wraps the key in single quotes.
            db.execSQL("insert into entreprise_configurations ('configuration_key', 'configuration_value') values ( "
                    + DatabaseUtils.sqlEscapeString("entreprise_update_level") + ", '10')");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // The demo script is looked up by this same file name, minus its extension.
        if(rp.isDemo()){
            prepareDemoInstallation(db, nameDb);
        }

        RoverCashProfiles.addProfile(rp);

        callback.onDatabaseReady(db);
    }

    /**
     * Ensures that dataDir/databases/ exists, then streams the asset at BASE_DB_PATH into nameDb
     * there in 1024-byte chunks. Any existing file is overwritten, and the result is opened. If
     * any step throws, it returns null.
     */
    private static SQLiteDatabase copyDataBase(Context context, String nameDb) {

        String outFileName = context.getApplicationInfo().dataDir + "/databases/";
        File f = new File(outFileName);
        if (!f.exists())
            new File(outFileName).mkdir();
        try {
            File databaseFile = new File(outFileName);
            File outFile = new File(databaseFile, nameDb);
            outFile.createNewFile();
            outFile.setWritable(true);
            Log_Dev.start.i(LMBDatabase.class, "copyDataBase", "copie de base.db " + outFile.canWrite());
            InputStream e = context.getAssets().open(BASE_DB_PATH);
            OutputStream localDatabase = new FileOutputStream(outFileName + nameDb);
            byte[] buffer = new byte[1024];

            int lenght;
            // read returns -1 at end of stream, so the loop copies until the asset is exhausted.
            while ((lenght = e.read(buffer)) > 0) {
                localDatabase.write(buffer, 0, lenght);
            }

            localDatabase.flush();
            localDatabase.close();
            e.close();
            Log_Dev.start.i(LMBDatabase.class, "copyDataBase", "Try to open db");
            return SQLiteDatabase.openOrCreateDatabase(outFile, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the same database it was given, so callers can reassign or chain the call.
     */
    public static SQLiteDatabase manageUpdates(SQLiteDatabase db) {
        MigrationManager.migrationManagerGetter.getDBMigrationManager().migrate(db);
        return db;
    }

    /**
     * Empties the purge tables and replays the demo script. It then sets every sale's validation
     * and entry date, and every cash drawer move date, to the current time, and activates all
     * catalogue categories, so the demo data looks current.
     */
    private static void prepareDemoInstallation(SQLiteDatabase db, String nameDB) {
        for (String table : tablesToPurge) {
            // With a null where clause, delete removes every row and returns how many were
            // removed; that count is logged.
            int count = db.delete(table, null, null);
            Log_Dev.general.i(LMBDatabase.class, "prepareDemoInstallation", "DELETE from " + table + " : " + count);
        }



        try {
            executeDemoSQLFile(db, nameDB);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Calendar act = Calendar.getInstance();
        Date d = act.getTime();
        // Formats the current time with the request formatter and quotes it as an SQL literal for
        // the concatenated updates below.
        String date = DatabaseUtils.sqlEscapeString(LMBDateFormatters.getFormatterForRequest().format(d));
        db.beginTransaction();
        try {
            // These three updates share one transaction, so they are committed together or not at
            // all.
            db.execSQL("UPDATE ventes SET date_validation = " + date + ", date_saisie = " + date);
            db.execSQL("UPDATE tiroir_caisses_moves SET date = " + date);
            db.execSQL("UPDATE catalogue_categories SET actif = 1");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Finds the demo through DemoSystem by the database name up to its first dot, e.g. demo1.db
     * gives demo1. Lines are trimmed and joined until a statement is complete, and each statement
     * is handled by its prefix. The whole script runs in one transaction, which is marked
     * successful after a final migration.
     */
    private static void executeDemoSQLFile(SQLiteDatabase db, String dbName) throws IOException, SQLException {
        DemoSystem dsefd = DemoSystem.getByRef(dbName.split("\\.")[0]);
        String filePath = dsefd.getSqlFile().getAbsolutePath();
        FileInputStream fstream = null;
        fstream = new FileInputStream(filePath);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(fstream));
            String strLine;
            StringBuilder statement = new StringBuilder("");
            db.beginTransaction();
            while ((strLine = br.readLine()) != null) {
                statement.append(strLine.trim());
                // A statement ends only when the accumulated trimmed text ends with ';'. A
                // semicolon in mid-line does not split a statement, and lines belonging to one
                // statement are joined with a single space.
                if (statement.toString().endsWith(";")) {
                    final String sql = statement.toString();
                    // For RCVARIABLES followed by JSON and ';', the text after the marker, minus
                    // its last character, is parsed as a JSON object and written to the demo's
                    // prefs file. Text that does not parse is logged and skipped.
                    if (sql.startsWith("RCVARIABLES")) {
                        String json = sql.split("RCVARIABLES")[1];
                        json = json.substring(0, json.length() - 1);
                        try {
                            JSONObject test = new JSONObject(json);
                            FileUtils.putContent(DemoConfigManager.getPrefsFilePath(dsefd), json);
                        } catch (Exception e) {
                            Log_Dev.general.e(LMBDatabase.class, "executeDemoSQLFile", e);
                        }
                    } else if (sql.startsWith("DBVERSION") && !sql.startsWith("DBVERSIONAK")) {
                        String baseVersion = sql.split("DBVERSION")[1];
                        baseVersion = baseVersion.substring(0, baseVersion.length() - 1);
                        manageUpdates(db);
                    } else if (sql.startsWith("DBVERSIONAK")) {
                        String baseVersion = sql.split("DBVERSIONAK")[1];
                        baseVersion = baseVersion.substring(0, baseVersion.length() - 1);
                        manageUpdates(db);
                    } else {
                        try {
                            db.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Starts a new statement buffer. While a statement is still incomplete, a
                    // space is appended instead so the next line does not fuse with it.
                    statement = new StringBuilder("");
                } else {
                    statement.append(" ");
                }
            }
            // Migrates once more after the script, so that tables it created or altered reach the
            // current schema before commit.
            try {
                manageUpdates(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            br.close();
            fstream.close();
        } catch (IOException e) {
            Log_Dev.sql.e(LMBDatabase.class, "executeDemoSQLFile", e.getMessage());
        }
    }

    /**
     * Opens the profile's database through OpenDatabaseProcess. When it is ready, every table
     * listed in sqlite_master is dropped and the database is then deleted through the context.
     */
    public void clear(final Context context, final RoverCashProfile profile) {
        OpenDatabaseProcess odp = new OpenDatabaseProcess(context, profile, false, new DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase db) {
                Log_Dev.general.i(LMBDatabase.class, "clear#onDatabaseReady", "Clearing all data in the SQLiteDatabase " + profile.toUniqueId());

                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'",
                        null);
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String tableName = c.getString(c.getColumnIndex("name"));
                        // android_metadata is kept by Android and sqlite_sequence by SQLite for
                        // AUTOINCREMENT, so both are left out of the drop.
                        if (!tableName.equals("android_metadata") &&
                                !tableName.equals("sqlite_sequence")) {
                            try {
                                db.execSQL("DROP TABLE '" + tableName + "'");
                            } catch (SQLException e) {
                                // A failed drop is logged, and the loop goes on to the remaining
                                // tables.
                                Log_Dev.edi.w(LMBDatabase.class, "clear.onDatabaseReady", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        c.moveToNext();
                    }
                }

                c.close();

                Log_Dev.general.i(LMBDatabase.class, "clear#onDatabaseReady", "SQLiteDatabase cleared");

                context.deleteDatabase(db.getPath());
            }
        });

        odp.open();
    }

    public static void killInstance() {
        SGBD = null;
    }

    /**
     * Writes a header of column names, each passed through SQLUtils.sqlEscapeString and followed
     * by ';', which overwrites the file. It then appends one line per row, with values converted
     * by toString and empty cells for null. Returns null for an empty table, or "" once written.
     * The listener hears every 100 rows: 250 rows give onUpdate(100,250) and onUpdate(200,250).
     */
    public static String exportToCSV(File targetFile, String tableName, final ExportListener listener) {
        List<HashMap<String, Object>> list;
        List<String> fields;
        int c=0;
        String line = "";

        List<HashMap<String, Object>> entries = QueryExecutor.rawSelect("SELECT * FROM "+tableName);
        if(entries.size()<=0){
            return null;
        }
        fields = new ArrayList<>();
        list = QueryExecutor.rawSelect("pragma table_info("+tableName+")");
        for(HashMap<String, Object> h : list){
            fields.add(h.get("name").toString());
        }
        for (String s : fields){
            line += SQLUtils.sqlEscapeString(s)+";";
        }
        FileUtils.putContent(targetFile, line+System.getProperty("line.separator"));

        for(HashMap<String, Object> ligne : entries ){
            line = "";
            for(String s : fields){
                if(ligne.get(s)!=null)
                    line += ligne.get(s).toString();
                line += ";";
            }
            FileUtils.putContent(targetFile, line+System.getProperty("line.separator"), true);
            c++;
            if(c%100 == 0 && listener != null){
                listener.onUpdate(c, entries.size());
            }
        }

        return "";
    }

    public interface ExportListener {
        void onUpdate(int position, int size);
    }

    /**
     * where is raw SQL placed after the table name, e.g. "WHERE id > 5", or "". Returns null when
     * nothing matches. Empty values are omitted, JSON text is nested, and for a column named by a
     * Jointure key, the joined row is added under that jointure's label.
     */
    public static JSONArray exportTableToJSON(String tableName, String where, Jointure... jointures) {
        JSONArray JSONValues = new JSONArray();

        // The static map is rebuilt on every call. Only jointures whose table returned rows are
        // registered, so joins to empty tables are skipped.
        Jointure.map = new HashMap<>();
        for(Jointure j : jointures) {
            j.initEntries();
            if(j.entries != null && ! j.entries.isEmpty()) {
                Jointure.map.put(j.key, j);
            }
        }

        List<HashMap<String, Object>> list = QueryExecutor.rawSelect("SELECT * FROM " + tableName + " " + where);
        if (list.size() <= 0) {
            return null;
        }

        List<String> fields = new ArrayList<>();
        List<HashMap<String, Object>> all_cols = QueryExecutor.rawSelect("pragma table_info(" + tableName + ")");
        for (HashMap<String, Object> h : all_cols) {
            fields.add(h.get("name").toString());
        }
        for (HashMap<String, Object> ligne : list) {
            JSONObject log_espece_obj = new JSONObject();
            for (String s : fields) {
                if (ligne.get(s) != null) {
                    try {
                        Object value = ligne.get(s);
                        // A value of 0, "" or "[]" leaves the column out entirely and also skips
                        // its join lookup.
                        if(isNullValue(value)) continue;

                        // Text such as {"a":1} is stored as a nested object rather than a string.
                        log_espece_obj.put(s, tryConvertToJSON(value));
                        // Dans le cas d'un tableau de jointure
                        if(Jointure.map.containsKey(s)){
                            //On cherche si il y a cette entrée
                            Jointure jointuring = Jointure.get(s);
                            if(jointuring == null) continue;

                            // The lookup uses the value's text, e.g. a column value of 7 looks up
                            // "7" in the joined table's entries.
                            JSONObject joined_val = jointuring.getValues(value.toString());
                            if(joined_val!=null){
                                log_espece_obj.put(jointuring.label, joined_val);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONValues.put(log_espece_obj);
        }

        return JSONValues;
    }

    /**
     * Counts as empty: null, zero Integer, Long or Float, blank strings, "0" and "[]". Any other
     * type, a Double for example, never counts as empty.
     */
    private static boolean isNullValue(Object o){
        if(o == null) return true;
        if(o instanceof Integer) return ((Integer) o) == 0;
        if(o instanceof Long)    return ((Long)    o) == 0L;
        if(o instanceof Float)   return ((Float)   o) == 0F;
        if(o instanceof String){
            String val = String.valueOf(o);
            return    StringUtils.isBlank(val)
                || val.equals("0")
                || val.equals("[]");
        }

        return false;
    }

    /**
     * Tries an object parse, then an array parse. If both fail, the original value is returned
     * unchanged: the number 5 stays an Integer, and "abc" stays a String.
     */
    private static Object tryConvertToJSON(Object o){
        if(o == null) return null;

        try {
            return new JSONObject(o.toString());
        } catch (Exception e) { }
        try {
            return new JSONArray(o.toString());
        } catch (Exception e) { }

        return o;
    }


    /**
     * Returns the size in whole kilobytes by integer division, e.g. 5000 bytes gives 4. Returns
     * null when the active profile's file is missing or anything throws.
     */
    public static Long getSizeDatabase() {
        try {
            Long tableSize;
            File file = new File(CommonsCore.getContext().getApplicationInfo().dataDir + "/databases/"
                    + ProfileHolder.getActive().getDbid() + ".db");
            if (file.exists()) {
                tableSize = getFolderSize(file) / 1024L;
                return tableSize;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Recursively sums file lengths under a directory. For a plain file, such as the .db file
     * passed here, it is just that file's length.
     */
    private static long getFolderSize(File dir) {
        if (dir.isDirectory()) {
            long result = 0;
            for (File child : dir.listFiles()) result += getFolderSize(child);
            return result;
        } else {
            return dir.length();
        }
    }

    public interface FullDumpCallback {
        void onFullDumpCallback(String dumpString);
    }

    /**
     * Describes a lookup: rows of tableName, indexed by column keyJointure, are attached under
     * label to exported rows whose column key holds a matching value.
     */
    public static class Jointure {
        public String key;
        public String tableName;
        public String keyJointure;
        String label;
        public HashMap<String, HashMap<String, Object>> entries;
        /**
         * A static registry shared by every export. It stays null until exportTableToJSON first
         * runs.
         */
        public static HashMap<String, Jointure> map;

        public Jointure(String label, String tableName, String key, String keyJointure){
            this.label = label;
            this.tableName = tableName;
            this.key = key;
            this.keyJointure = keyJointure;
        }

        public void initEntries(){
            // Loads the whole table into memory through rawSelectWithKey, with keyJointure as the
            // key column.
            entries = QueryExecutor.rawSelectWithKey("SELECT * FROM " + tableName, keyJointure);
        }

        /**
         * initEntries must have run first. Returns the joined row as a JSON object whose values
         * are all strings, with empty values omitted. Returns null if the key is absent or every
         * field is empty.
         */
        public JSONObject getValues(String key){
            if (entries.containsKey(key) ) {
                JSONObject new_entry = new JSONObject();
                HashMap<String, Object> entry = entries.get(key);
                Set<String> keys = entry.keySet();
                for (String k : keys) {
                    Object value = entry.get(k);

                    if(isNullValue(value)) continue;
                    try {
                        new_entry.put(k, value.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(new_entry.length()>0){
                    return new_entry;
                }
            }
            return null;
        }

        public static Jointure get(String key){
            return map.get(key);
        }
    }

    /**
     * Every callback has a no-op default, so implementers override only what they use;
     * createNewEntreprise calls fatalFail and onDatabaseReady.
     */
    public interface DatabaseOpenOrCreateListener {
        default void onFailed(int i){

        }
        default void fatalFail(){

        }
        default void onDatabaseReady(SQLiteDatabase db){}
    }


}
