/*
 * Imports one CSV file into one table on a background thread. readPath opens the file three times.
 * The first pass lets CatalogueModeUtils delete link rows for the table, the second builds an
 * INSERT statement prefix from the header row, and the third hands the whole file to
 * DatabaseMaster.insertFromCSV. verification then compares table name, insert method and inserted
 * row count with the constructor's values and reports each mismatch to the listener. onSuccess is
 * called afterwards whatever verification reported.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import android.os.AsyncTask;

import com.opencsv.CSVReader;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.logger.Log_Dev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ImportDataFromCSVProcess extends AsyncTask<Void, Void, Void> {

    private File csvFile;
    private String oldTableName;
    private InsertMethod oldInsertMethod;
    /**
     * The old* fields keep the constructor's values. tableName, insertMethod and nbrElements are
     * working copies that getInfos can overwrite from a JSON line, and verification compares the
     * two sets.
     */
    private Long oldNbrElements;

    private OnImportDataListener onImportDataListener;

    private String tableName;
    private InsertMethod insertMethod;
    private Long nbrElements;

    public interface OnImportDataListener {
        void onSuccess();
        void onFailed(String tableName);
        void onFailedVerification(String tableName);
    }

    public enum InsertMethod {
        /**
         * getText is the SQL verb placed at the start of the generated statement; for example,
         * INSERT_OR_REPLACE gives "REPLACE INTO".
         */
        INSERT_OR_IGNORE("INSERT OR IGNORE"), INSERT_OR_REPLACE("REPLACE");

        private String text;

        InsertMethod(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public ImportDataFromCSVProcess(File csvFile, String tableName, InsertMethod insertMethod, Long nbrElements, OnImportDataListener onImportDataListener){
        this.csvFile = csvFile;
        this.onImportDataListener = onImportDataListener;

        this.oldTableName = tableName;
        this.oldInsertMethod = insertMethod;
        this.oldNbrElements = nbrElements;

        this.tableName = tableName;
        this.insertMethod = insertMethod;
        this.nbrElements = nbrElements;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        readPath(csvFile);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onImportDataListener.onSuccess();
    }

    public void readPath(File file) {
        Long nbrInsertions = null;
        try {
            Log_Dev.edi.d(ImportDataFromCSVProcess.class, "readPath", "Debut d'insertion de la table : "+tableName);
            long starting = System.currentTimeMillis();

            // Each step opens its own reader, so each one starts from the first line of the file
            // whatever the previous step read.
            CSVReader csvReaderD = new CSVReader(new FileReader(file.getAbsolutePath()));
            CatalogueModeUtils.processDeleteLiaison(csvReaderD, tableName, insertMethod);
            csvReaderD.close();

            CSVReader csvReaderHeader = new CSVReader(new FileReader(file.getAbsolutePath()));
            String header = getHeader(csvReaderHeader);
            csvReaderHeader.close();

            // A null header means the file had no first row. In that case nothing is inserted,
            // nbrInsertions stays null, and verification reports a count mismatch.
            if (header != null) {
                CSVReader csvReaderInsert = new CSVReader(new FileReader(file.getAbsolutePath()));
                nbrInsertions = DatabaseMaster.getInstance().insertFromCSV(tableName, csvReaderInsert, header);
                csvReaderInsert.close();

                long ending = System.currentTimeMillis();
                // Elapsed time is in whole seconds from integer division, so 2500 ms is logged as
                // 2s.
                Log_Dev.edi.d(ImportDataFromCSVProcess.class, "readPath", "Temps d'insertion des "+String.valueOf(nbrInsertions)+" éléments de la table : "+tableName+" : "+((ending - starting)/1000)+"s");
            } else {
                Log_Dev.edi.w(ImportDataFromCSVProcess.class, "readPath", "Fichier "+tableName+".csv VIDE");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        verification(nbrInsertions);
    }

    /**
     * Each failing check calls onFailedVerification separately, so one import can report up to
     * three failures. An exception, for example from a null insert method, is reported as an
     * unknown error after any earlier reports.
     */
    private void verification(Long nbrInsertions) {
        try {

            if(!StringUtils.equals(oldTableName, tableName)){
                onImportDataListener.onFailedVerification(tableName+" : Nom de table erronee");
            }
            if(!StringUtils.equals(oldInsertMethod.getText(), insertMethod.getText())){
                onImportDataListener.onFailedVerification(tableName+" : Methode d'insertion erronee");
            }
            // The count passes only when the inserted count equals nbrElements and nbrElements
            // still equals the constructor value. For example, 120 expected and 118 inserted is a
            // mismatch.
            if(nbrInsertions==null || !nbrInsertions.equals(nbrElements) || !nbrElements.equals(oldNbrElements)){
                onImportDataListener.onFailedVerification(tableName+" : Nombre d'elements inseres errones");
            }
        } catch (Exception exception){
            exception.printStackTrace();
            onImportDataListener.onFailedVerification(tableName+" : Erreur inconnue");
        }
    }

    /**
     * Reads one line, keeps the text before the first ";" and parses it as JSON with table, method
     * and nbr_elements; method must be an InsertMethod constant name. Returns false if parsing
     * fails, and fields set before the failure keep their new values.
     */
    private boolean getInfos(BufferedReader reader) throws IOException {
        String data = reader.readLine();
        data = data.split(";")[0];
        try{
            JSONObject jsonObject = new JSONObject(data);
            tableName = jsonObject.getString("table");
            insertMethod = InsertMethod.valueOf(jsonObject.getString("method"));
            nbrElements = jsonObject.getLong("nbr_elements");
        } catch (Exception exception){
            exception.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Turns the first CSV row into a statement prefix. For example, columns id and nom for table
     * articles with INSERT_OR_REPLACE give " REPLACE INTO `articles` (`id`, `nom`) VALUES ".
     */
    private String getHeader(CSVReader reader) throws IOException {
        List<String> nameFields = new ArrayList<>();

        String[] csvLine = reader.readNext();

        if (csvLine != null) {
            String[] csvColumn = csvLine;
            for (String column : Arrays.asList(csvColumn)) {
                nameFields.add(quoteIdentifier(column));
            }

            String champs = "("+StringUtils.join(nameFields,", ")+")";
            return " "+insertMethod.getText()+" INTO " + quoteIdentifier(tableName) + " " + champs + " VALUES ";
        }
        return null;
    }

    /**
     * Wraps a name in backticks and doubles any backtick inside, so a column named a`b becomes
     * `a``b`. A null name becomes `null` through String.valueOf.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }
}
