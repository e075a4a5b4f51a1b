/*
 * Writes a semicolon-separated description of every table in the active database into one file, on
 * a background thread. For each table name read from sqlite_master, it first maps column ids to
 * the index that starts on that column. It then writes a title line, a column header line, one
 * line per column and two blank lines. The listener gets onProgress before the first table and
 * after each table, then onSuccess once the task completes.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.LongSparseArray;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CSVArchitectureFromDbGenerator extends AsyncTask<Void, Void, String> {

    private SQLiteDatabase databaseSource;
    private File csvFile;
    private OnCSVGeneratorListener onCSVGeneratorListener;
    private SQLiteDatabase currentDatabase;

    public CSVArchitectureFromDbGenerator(File csvFile, OnCSVGeneratorListener onCSVGeneratorListener) {
        this.csvFile = csvFile;
        this.onCSVGeneratorListener = onCSVGeneratorListener;

        currentDatabase = DatabaseMaster.getInstance().getDatabase();
        // The parent directory is created before the file so that the file can be placed in a
        // folder that does not exist yet.
        FileUtils.createDir(csvFile.getParent());
        FileUtils.createFile(csvFile.getPath(), true);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String ret = "";

        List<String> tables = QueryExecutor.rawSelectValues("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name");

        onCSVGeneratorListener.onProgress(0, tables.size());
        int print = 0;
        for (String table : tables) {

            // column id -> [index name, unique flag]
            LongSparseArray<List<String>> indexs = new LongSparseArray<>();

            List<HashMap<String, Object>> indexList = QueryExecutor.rawSelect("PRAGMA index_list(" + table + ")");
            for (HashMap<String, Object> index : indexList) {

                List<HashMap<String, Object>> indexInfos = QueryExecutor.rawSelect("PRAGMA index_info(" + index.get("name") + ")");
                // Only the first row of index_info, the index's leading column, is used. An index
                // on (a, b) is recorded under a's cid only, and a later index starting on the same
                // column overwrites an earlier one in the map.
                if (indexInfos.size() > 0) {
                    indexs.put(GetterUtil.getInt(indexInfos.get(0).get("cid")), Arrays.asList(index.get("name").toString(), index.get("unique").toString()));
                }
            }


            FileUtils.putContent(csvFile, "Table : " + table +"\n", true);
            FileUtils.putContent(csvFile, "Nom;Type de donnée;Contrainte;Contrainte unique\n", true);
            List<HashMap<String, Object>> infos = QueryExecutor.rawSelect("PRAGMA table_info(" + table + ")");
            for (HashMap<String, Object> info : infos) {
                String contrainte = "";
                List<String> index = indexs.get(GetterUtil.getInt(info.get("cid"), -1));
                if(index!=null){
                    // A column with an index entry gets two more fields. For example, a TEXT
                    // column code in a unique index idx_code gives "code;TEXT;idx_code;1". Columns
                    // without an entry end after their type.
                    contrainte = ";"+index.get(0)+";"+index.get(1);
                }
                FileUtils.putContent(csvFile, info.get("name").toString()+";"+info.get("type").toString()+ contrainte +"\n", true);
            }
            FileUtils.putContent(csvFile, "\n", true);
            FileUtils.putContent(csvFile, "\n", true);

            print++;
            // Progress counts finished tables, so with 5 tables the listener sees 0/5, then 1/5
            // and so on up to 5/5.
            onCSVGeneratorListener.onProgress(print, tables.size());
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String s) {
        onCSVGeneratorListener.onSuccess();
    }

    public interface OnCSVGeneratorListener {
        void onSuccess();
        void onProgress(int write, int max);
    }
}
