/*
 * Builds translation files from a private copy of a bundled SQLite database, and later imports CSV
 * files back into that copy. The constructor copies the asset to external storage and opens it as
 * baseDB, which every query here reads. generateFichiers writes two files per table: an XML file,
 * and a CSV generated in the background with an FR row and an empty target-language row for each
 * record. It then writes one XLIFF file that covers all the tables. integrerFichiers reduces those
 * CSVs to plain data and imports each one into baseDB, making the copy DatabaseMaster's active
 * database until the last import finishes.
 */
package fr.zalritia.commons.maintenance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.ImportDataFromCSVProcess;
import fr.zalritia.core.csv.CSVFile;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlSerializer;

public class TestTraduction {

    private Context context;
    private SQLiteDatabase baseDB;
    /**
     * Captured when the object is built, so that integrerFichiers can restore it as
     * DatabaseMaster's active database once every import has finished.
     */
    private SQLiteDatabase currentDatabase = DatabaseMaster.getInstance().getDatabase();

    private String targetLanguage;

    /**
     * The bundled database is copied right away; if the copy throws, baseDB stays null.
     */
    public TestTraduction(Context context, String targetLanguage){
        this.context = context;
        this.targetLanguage = targetLanguage;
        baseDB = copyDataBase(context);
    }

    /**
     * The traduire folder is wiped first, so a later integrerFichiers sees only CSVs from this
     * run. Tables are handled in sorted order, and the LinkedHashMap keeps that order for the
     * XLIFF groups. CSV writing is asynchronous, so the XLIFF file and the "Fini" toast can come
     * before every CSV is complete.
     */
    public void generateFichiers(Context activity){

        String rootPath = AppFileStorage.getAppExternalFolderPath() + "/traduction/csv/traduire/";
        if(new File(rootPath).exists()){
            FileUtils.removeFolderAndContent(rootPath);
        }

        String[] tables = getTables();
        Arrays.sort(tables);

        LinkedHashMap<String, List<String>> aTraduire = new LinkedHashMap<>();

        for (String table : tables ) {
            // Each row becomes one semicolon-joined string. Its 1-based position in this list
            // becomes the id used in both the XML and the XLIFF.
            List<String> values = rawSelect("SELECT * FROM " + table);
            aTraduire.put(table, values);

            writeXml(table, values);
            writeCsv(table);
        }

        writeXliff(aTraduire);
        Toast.makeText(activity, "Fini", Toast.LENGTH_LONG).show();
    }

    /**
     * Protected, so a subclass can change the exported tables; generateFichiers sorts the returned
     * array in place.
     */
    protected String[] getTables(){
        return new String[]{"articles_valorisation", "devises", "civilites", "pays", "pays_etats", "liaison_types", "annuaire_formes_juridiques", "tarifs", "livraison_modes", "articles", "catalogue_liaisons_types", "ventes_codes_remises", "taxes_articles", "taxes", "params_ventes_taxes"};
    }

    private void writeCsv(String table) {

        String rootPath = AppFileStorage.getAppExternalFolderPath() + "/traduction/csv/traduire/";
        if(!(new File(rootPath).exists())){
            // mkdirs creates the csv and traduire levels together when they do not exist yet.
            new File(rootPath).mkdirs();
        }
        File f = new File(rootPath, table + ".csv");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        f.setWritable(true);

        // The generator reads baseDB on an AsyncTask; the runnable shows a short toast on the main
        // thread once this table's CSV is written.
        CSVFromDbGenerator fromDbGenerator = new CSVFromDbGenerator(f, table, () -> Toast.makeText(CommonsCore.getContext(), "CSV " + table + " OK", Toast.LENGTH_SHORT).show());
        fromDbGenerator.execute();
    }

    /**
     * Writes one XLIFF 1.2 document with French as the source language. Each table is a group
     * named after it, and each row is a trans-unit holding the row text as source and an empty
     * target for the translator.
     */
    private void writeXliff(Map<String, List<String>> aTraduire) {
        String rootPath = AppFileStorage.getAppExternalFolderPath() + "/traduction/xlf/";
        if(!(new File(rootPath).exists())){
            // mkdir creates a single level, so it relies on the traduction folder that
            // copyDataBase created.
            new File(rootPath).mkdir();
        }
        File f = new File(rootPath, "fr-" + targetLanguage + ".xlf");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        f.setWritable(true);

        try {
            OutputStream out = new FileOutputStream(f);
            XmlSerializer serializer = Xml.newSerializer();
            try {
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "xliff")
                        .attribute("", "xmlns", "urn:oasis:names:tc:xliff:document:1.2")
                        .attribute("", "version", "1.2");
                serializer.startTag("", "file")
                        .attribute("", "datatype", "plaintext")
                        .attribute("", "original", "self")
                        .attribute("", "source-language", "fr")
                        .attribute("", "target-language", targetLanguage);

                serializer.startTag("", "body");

                for (Map.Entry<String, List<String>> table : aTraduire.entrySet()) {
                    String tableName = table.getKey();

                    serializer.startTag("", "group")
                              .attribute("", "resname", tableName);

                    // Ids restart at 1 for each table and follow row order, so the second row of
                    // pays gets id pays_2, the same key writeXml gives it.
                    int id = 1;
                    for (String entrie : table.getValue()) {
                        serializer.startTag("", "trans-unit")
                                .attribute("", "id", tableName + "_" + id);
                        serializer.startTag("", "source").text(entrie).endTag("", "source");
                        serializer.startTag("", "target").endTag("", "target");
                        serializer.endTag("", "trans-unit");
                        id++;
                    }

                    serializer.endTag("", "group");
                }
                serializer.endTag("", "body");

                serializer.endTag("", "file");
                serializer.endTag("", "xliff");

                serializer.endDocument();
                serializer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes one XML file per table: a root element holding one str element per row, whose key is
     * table_position and whose text is the semicolon-joined row.
     */
    private void writeXml(String table, List<String> values) {
        String rootPath = AppFileStorage.getAppExternalFolderPath() + "/traduction/xml/";
        if(!(new File(rootPath).exists())){
            new File(rootPath).mkdir();
        }
        File f = new File(rootPath, table + ".xml");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        f.setWritable(true);

        try {
            OutputStream out = new FileOutputStream(f);
            XmlSerializer serializer = Xml.newSerializer();
            try {
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);

                serializer.startTag("", "root");
                int id = 1;
                for (String value : values) {
                    serializer.startTag("","str");
                    serializer.attribute("", "key", table + "_" + id);
                    serializer.text(value);
                    serializer.endTag("","str");
                    id++;
                }
                serializer.endTag("", "root");
                serializer.endDocument();
                serializer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every file in the traduire folder, writes a cleaned copy into a freshly recreated
     * integrer folder, and starts one import per file into baseDB. fileToProcess is shared by all
     * the import callbacks and serves as the list of imports still pending.
     */
    public void integrerFichiers(){

        String dossierToInsert = AppFileStorage.getAppExternalFolderPath() + "/traduction/csv/traduire/";
        File rep = new File(AppFileStorage.getAppExternalFolderPath() + "/traduction/csv/integrer/");

        if(rep.exists()){
            FileUtils.removeFolderAndContent(rep.getAbsolutePath());
        }
        rep.mkdirs();

        File[] exportedFiles = new File(dossierToInsert).listFiles();
        // listFiles returns null when the folder is missing, which leaves nothing to process.
        // Copying into an ArrayList lets the callbacks remove entries.
        final List<File> fileToProcess = new ArrayList<>(exportedFiles == null ? new ArrayList<File>() : Arrays.asList(exportedFiles));
        for (File file : fileToProcess) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                StringBuffer buffer = new StringBuffer();
                String ligne = null;
                while ((ligne = br.readLine()) != null) {
                    // Lines starting with the target language code are skipped; for the rest, the leading language
                    // column is dropped up to the first comma, and every single quote is removed.
                    if(!ligne.startsWith(targetLanguage.toUpperCase())){
                        // The data line FR,1,"Bonjour l'ami" becomes 1,"Bonjour lami". The header
                        // line starts with a comma, so only its empty first cell is dropped.
                        buffer.append(ligne.substring(ligne.indexOf(",")+1).replace("'", ""));
                        buffer.append('\n');
                    }
                }
                br.close();
                final File fileOut = new File(rep, file.getName());
                if(!fileOut.exists()){
                    fileOut.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(fileOut);
                out.write(buffer.toString().getBytes());
                out.close();

                // Imports the cleaned file into the table named after the file, using the
                // INSERT_OR_REPLACE method. The count passed is the size of the CSVFile content
                // minus one.
                ImportDataFromCSVProcess process = new ImportDataFromCSVProcess(fileOut, fileOut.getName().replace(".csv", ""), ImportDataFromCSVProcess.InsertMethod.INSERT_OR_REPLACE, GetterUtil.getLong(new CSVFile(fileOut).getContenu().size() - 1), new ImportDataFromCSVProcess.OnImportDataListener() {
                    @Override
                    public void onSuccess() {
                        System.out.println("TestTraduction : " + fileOut.getName() + "onSuccess");
                    }

                    @Override
                    public void onFailed(String error) {
                        System.out.println("TestTraduction : " + fileOut.getName() + " onFailed : " + error);
                    }

                    @Override
                    public void onFailedVerification(String error) {
                        System.out.println("TestTraduction : " + fileOut.getName() + " onFailedVerification : " + error);
                    }
                }){

                    @Override
                    protected void onPreExecute() {
                        // A previous batch closes baseDB when it finishes, so a later call reopens
                        // it from the same path and reassigns the shared field.
                        if(!baseDB.isOpen()){
                            System.out.println("TestTraduction : open DB");
                            baseDB = SQLiteDatabase.openOrCreateDatabase(baseDB.getPath(), null);
                        }
                        // Makes the copy the active database while the import runs.
                        DatabaseMaster.getInstance().setActiveDatabase(baseDB);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid){
                        // Runs on the main thread after each import; whichever import finishes
                        // last closes the copy and restores the database held in currentDatabase.
                        fileToProcess.remove(file);
                        if(fileToProcess.isEmpty()){
                            baseDB.close();
                            DatabaseMaster.getInstance().setActiveDatabase(currentDatabase);
                            System.out.println("TestTraduction : close DB");
                        }
                    }
                };

                process.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dumps one table of baseDB into a CSV file in the background. The file holds a header row
     * whose first cell is empty, then, for each record, an FR row with its values and a
     * target-language row with every value cell empty. As an inner class, it reads baseDB and
     * targetLanguage from the enclosing instance.
     */
    public class CSVFromDbGenerator extends AsyncTask<Void, Void, String> {
        private File csvFile;
        private String separator = ",";
        private String tableName;
        private Runnable runnable;

        public CSVFromDbGenerator (File csvFile, String tableName, Runnable runnable){
            this.csvFile = csvFile;
            this.tableName = tableName;
            this.runnable = runnable;

            FileUtils.createFile(csvFile.getPath(), true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder sb = new StringBuilder();

            List<String> columnNames = new ArrayList<>();
            List<HashMap<String, Object>> columns = QueryExecutor.rawSelect(baseDB, "pragma table_info(" + tableName + ")");
            for (HashMap<String, Object> column : columns) {
                columnNames.add(column.get("name").toString());
            }
            String header = StringUtils.join(columnNames, separator);
            // The leading separator leaves the first header cell empty, to line up with the
            // language-code column of the data rows.
            FileUtils.putContent(csvFile, separator + header + "\n", true);

            int offset = 0;
            int paquetSize = 1000;
            // Paging stops at the first empty page or after tryCount pages, so at most 10,000 rows
            // are exported. For 2,500 rows the queries use offsets 0, 1000, 2000 and 3000 and
            // return 1000, 1000, 500 and 0 rows.
            int tryCount = 10;
            List<HashMap<String, Object>> selectResult = QueryExecutor.rawSelect(baseDB, "SELECT * FROM " + tableName + " LIMIT " + offset + ", " + paquetSize);
            for(int i = 0; selectResult.size() > 0 && i < tryCount; i++, selectResult = QueryExecutor.rawSelect(baseDB, "SELECT * FROM " + tableName + " LIMIT " + offset + ", " + paquetSize)){
                offset += paquetSize;

                dumpTableIntoCSV(columnNames, selectResult);
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs the caller's callback on the main thread once the dump is done.
            runnable.run();
        }

        /**
         * Appends two lines per row straight to the file, and any exception ends the dump without
         * a trace. With columns id and nom, the row 1, Bonjour and target en produce
         * FR,1,"Bonjour" and then EN,, .
         */
        private String dumpTableIntoCSV(List<String> columnNames, List<HashMap<String, Object>> selectResult) {
            String buffer = "";
            try {
                if(selectResult.size() > 0){
                    for (HashMap<String, Object> row : selectResult) {
                        buffer = "FR" + separator;
                        boolean first = false;
                        for (String columnname : columnNames) {
                            if(!first){
                                first = true;
                            } else {
                                buffer += separator;
                            }

                            Object value = row.get(columnname);
                            // A null value adds nothing, which leaves an empty cell between
                            // separators.
                            if(value == null){
                                buffer = "" + buffer;
                            } else {
                                if(value instanceof String){
                                    // Strings are wrapped in double quotes so that commas in text
                                    // stay in one field; embedded double quotes are doubled.
                                    value = "\""+value.toString().replace("\"", "\"\"")+"\"";
                                }
                                buffer += value.toString();
                            }
                        }
                        buffer += "\n";

                        buffer += targetLanguage.toUpperCase() + separator;
                        // The language code and its separator are followed by n minus one more
                        // separators, giving n empty cells for n columns.
                        for(int i = 0; i < columnNames.size() -1; i++){
                            buffer += separator;
                        }
                        buffer += "\n";
                        FileUtils.putContent(csvFile, buffer, true);
                    }
                } else {
                    buffer = "";
                }
            } catch (Exception e){}
            return buffer;
        }
    }
    /**
     * Returns each result row of baseDB as its column values read as strings and joined with
     * semicolons; a null column becomes an empty string. A blank query, a null cursor or an empty
     * result all give an empty list, and any cursor obtained is closed.
     */
    private List<String> rawSelect(String query){

        if(StringUtils.isBlank(query)){
            return new ArrayList<>(0);
        }
        Log_Dev.sql.d(QueryExecutor.class, "rawSelect", query);

        Cursor cursor = DatabaseMaster.getInstance().rawQuery(baseDB, query);
        if (cursor == null) {
            Log_Dev.sql.d(QueryExecutor.class, "rawSelect", "Executed query (result NULL) : " + query);
            return new ArrayList<>(0);
        }

        int rows = cursor.getCount();
        Log_Dev.sql.d(QueryExecutor.class, "rawSelect", "Executed query (" + rows + " result(s)) : " + query);

        if (rows == 0) {
            cursor.close();
            return new ArrayList<>(0);
        }

        List<String> results = new ArrayList<>(rows);

        cursor.getColumnNames();
        int cols = cursor.getColumnCount();

        while (cursor.moveToNext()) {
            List<String> entries = new ArrayList<>(cols);
            for (int i = 0; i < cols; i++) {
                entries.add(cursor.getString(i));
            }
            results.add(StringUtils.join(entries, ";"));
        }
        cursor.close();

        return results;
    }

    /**
     * Copies the bundled asset named by getBaseDb to traduction/baseDb.db, replacing any earlier
     * copy, and opens the copy. Any exception is printed and null is returned.
     */
    private SQLiteDatabase copyDataBase(Context context) {

        String fileName = "baseDb.db";

        String rootPath = AppFileStorage.getAppExternalFolderPath() + "/traduction/";
        if(!(new File(rootPath).exists())){
            // mkdir creates only this last level, so it needs the external app folder to exist
            // already.
            new File(rootPath).mkdir();
        }

        File aNewFile = null;
        try {
            aNewFile = new File(rootPath, fileName);

            if (aNewFile.exists()) {
                aNewFile.delete();
            }
            aNewFile.createNewFile();

            aNewFile.setWritable(true);
            Log_Dev.start.i(LMBDatabase.class, "copyDataBase", "copie de base.db " + aNewFile.canWrite());
            InputStream myInput = context.getAssets().open(getBaseDb());
            OutputStream myOutput = new FileOutputStream(aNewFile);

            //transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KiB chunks until read reports the end of the stream.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
            Log_Dev.start.i(LMBDatabase.class, "copyDataBase", "Try to open db");
            return SQLiteDatabase.openOrCreateDatabase(aNewFile, null);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * Asset path of the database that the constructor copies; protected, so a subclass can point
     * at another bundled file.
     */
    protected String getBaseDb() {
        return "database/base_rcv5.db";
    }
}
