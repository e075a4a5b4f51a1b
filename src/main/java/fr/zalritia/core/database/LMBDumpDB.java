/*
 * Builds an SQL text dump in the background. For each requested table that has rows, it produces
 * one INSERT OR IGNORE statement naming every column and listing all rows as value tuples, and the
 * statements are concatenated. Table names and progress go to the listener from the worker thread.
 * The full text reaches onResult on the main thread through onPostExecute.
 */
package fr.zalritia.core.database;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LMBDumpDB extends AsyncTask<Void, Void, String> {

    private DumpDBListener listener;
    private List<String> tables = new ArrayList<>();
    private List<String> disabledTables = new ArrayList<>(Arrays.asList("android_metadata", "esb_reception_queue", "esb_emission_queue",
            "pays", "pays_etats", "villes", "taxes", "livraison_modes", "liaison_types", "devises", "civilites", "catalogue_liaisons_types",
            "articles_valorisation", "annuaire_formes_juridiques", "taxes_articles", "sqlite_sequence", "params_ventes_taxes", "code_barre_index"));
    private int progress;
    private int progressMax;

    /**
     * progressMax starts at the table count and drops for each empty table. With tables a, b, c
     * where b is empty, progress reads 1/3 after a and then 2/2 after c.
     */
    public LMBDumpDB(List<String> tables, DumpDBListener listener) {
        this.listener = listener;
        this.tables = tables;
        progressMax = tables.size();
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder res = new StringBuilder();
        // Every listener call in this loop runs on the background thread, not the UI thread.
        for(String table : tables) {
            if(QueryExecutor.rawSelect("SELECT * FROM " + table).size() <= 0) {
                progressMax--;
                continue;
            }
            listener.dumpingTable(table);

            res.append(dumpTable(table));

            progress++;
            listener.onProgress(progress, progressMax);
        }
        return res.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResult(s);
    }

    /**
     * Produces text like INSERT OR IGNORE INTO `t` (`c1`, `c2`) VALUES, then one tuple per line
     * separated by commas, ending in ';'. An empty table gives "". If anything throws, the text
     * built so far is returned.
     */
    private String dumpTable(String t) {
        String line = "";
        String insert = "";
        try {
            String select = "SELECT * FROM " + t;
            List<HashMap<String, Object>> list = QueryExecutor.rawSelect(select);

            if (list.size() <= 0) {
                return "";
            }
            List<String> fields = new ArrayList<>();
            List<HashMap<String, Object>> all_cols = QueryExecutor.rawSelect("pragma table_info(" + t + ")");
            for (HashMap<String, Object> h : all_cols) {
                fields.add(h.get("name").toString());
            }
            insert = "(`" + StringUtils.join(fields, "`, `") + "`)";
            insert = "INSERT OR IGNORE INTO `" + t + "` " + insert;
            line = insert + " VALUES \n";
            int totalcount = list.size();
            int c = 0;
            boolean firstLigne = true;
            String virgule = "";
            for (HashMap<String, Object> ligne : list) {
                c++;
                listener.dumpingTable(t+" "+c+"/"+totalcount);
                // Each row after the first is preceded by a comma and newline.
                if (!firstLigne) {
                    virgule = ",\n";
                } else {
                    firstLigne = false;
                    virgule = "";
                }
                line += virgule + "(";
                // Debut ligne
                int d = 0;
                for (String s : fields) {
                    // d only marks that the first column is done, so ", " goes before every later
                    // column.
                    if (d > 0) {
                        line += ", ";
                    } else {
                        d++;
                    }
                    if (ligne.get(s) == null) {
                        line += "NULL";
                        continue;
                    }

                    Object value = ligne.get(s);
                    if (value instanceof String)
                        value = "'" + value.toString().replaceAll("'", "''") + "'";
                    line += value.toString();
                }
                // Fin ligne
                line += ")";
            }
            line += ";\n";
        } catch (Exception e) {
        }
        return line;
    }

    public interface DumpDBListener {
        void onResult(String result);

        void onProgress(int current, int total);

        void dumpingTable(String table);
    }

}
