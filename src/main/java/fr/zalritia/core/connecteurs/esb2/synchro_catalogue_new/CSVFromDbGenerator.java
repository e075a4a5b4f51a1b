/*
 * Dumps the rows of one table of a given database into a file, on a background thread.
 * doInBackground temporarily makes that database the active one and writes a header line of column
 * names taken from table_info. It then reads the table in pages of 1000 rows and hands each page
 * to dumpTableIntoCSV, which appends one line per row. The listener's onSuccess runs once the task
 * completes.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CSVFromDbGenerator extends AsyncTask<Void, Void, String> {

    private SQLiteDatabase database;
    private File csvFile;
    private String tableName;
    private OnCSVGeneratorListener onCSVGeneratorListener;
    /**
     * Set at the start of doInBackground to whatever database was active, so the finally block can
     * put it back.
     */
    private SQLiteDatabase currentDatabase;

    public CSVFromDbGenerator(File csvFile, SQLiteDatabase database, String table, OnCSVGeneratorListener onCSVGeneratorListener) {
        this.csvFile = csvFile;
        this.database = database;
        this.tableName = table;
        this.onCSVGeneratorListener = onCSVGeneratorListener;

        FileUtils.createFile(csvFile.getPath(), true);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String ret = "";

        currentDatabase = DatabaseMaster.getInstance().getDatabase();
        // Switches the active database to the given one so the queries below run against it.
        // The previous database is restored when doInBackground ends, even on failure.
        DatabaseMaster.getInstance().setActiveDatabase(database);
        try {
        List<String> headers = new ArrayList<>();
        for(HashMap<String, Object> e : QueryExecutor.rawSelect("pragma table_info(" + tableName + ")")){
            headers.add(e.get("name").toString());
        }
        // The header is joined with a bare ";" while data lines use "; ", so header and rows
        // differ in spacing.
        String header = StringUtils.join(headers, ";");
        FileUtils.putContent(csvFile, header+"\n", true);

        // Exports at most 10 pages of rows
        int fin = 1000;
        int debut = 0;
        // SQLite reads "LIMIT a, b" as offset a, count b. The loop asks for 0,1000, then
        // 1000,1000, then 2000,1000 and so on, so at most 10000 rows are written. It stops early
        // at the first empty page.
        List<HashMap<String, Object>> liste = QueryExecutor.rawSelect("SELECT * FROM " + tableName + " LIMIT "+debut+", "+fin);
        int index = 0;
        while(liste.size() > 0 && index<10) {
            dumpTableIntoCSV(headers, liste);
            index++;
            liste = QueryExecutor.rawSelect("SELECT * FROM " + tableName + " LIMIT "+(index*fin)+", "+fin);
        }
        } finally {
            DatabaseMaster.getInstance().setActiveDatabase(currentDatabase);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(String s) {
        onCSVGeneratorListener.onSuccess();
    }

    /**
     * Builds each line in header order by looking up every column name in the row map, then
     * appends the line to the file at once. It returns the last line built. Any exception ends the
     * dump of the current page and returns the line built before it.
     */
    private String dumpTableIntoCSV(List<String> headers, List<HashMap<String, Object>> liste) {
        String ret = "";
        try {
            if(liste.size() > 0){
                for(HashMap<String, Object> entry : liste){
                    String val = "";
                    boolean first = true;
                    for(String s : headers){
                        if(!first){
                            val += "; ";
                        }
                        first = false;

                        Object e = entry.get(s);
                        // A null value is written as the literal NULL. String values are wrapped
                        // in single quotes, while numbers and other objects are written unquoted
                        // through toString.
                        if(e != null){
                            String value = e.toString();
                            if(e instanceof String)
                                value = "'"+value.replaceAll("'", "\'")+"'";

                            val+=value ;
                        }else{
                            val+="NULL";
                        }
                    }
                    val+="\n";
                    ret=val;
                    FileUtils.putContent(csvFile, val, true);
                }
            }
            return ret;
        } catch (Exception exception) {
            return ret;
        }
    }

    public interface OnCSVGeneratorListener {
        void onSuccess();
    }
}
