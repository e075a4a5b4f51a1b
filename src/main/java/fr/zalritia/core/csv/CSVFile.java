/*
 * Reads and writes comma-separated files. The public constructors parse an existing file into rows
 * at once and can also keep the longest text seen in each column. The static writeCSV asks for
 * external storage permissions, creates the file in the app's external folder, and then writes the
 * header and lines through a private instance. It reports the outcome through ResultCSV, with
 * either the written file or an ErrorCSV value.
 */
package fr.zalritia.core.csv;

import android.Manifest;
import android.content.Context;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSVFile {
    /**
     * The file is read in the public constructors and overwritten by write().
     */
    private File csvFile;
    private List<String> header;
    private List<List<String>> lines;
    /**
     * Filled only when needTxtsMaxSize is set: for each column index, the longest cell text seen
     * so far.
     */
    private List<String> txtsLePlusLong;
    private List<String[]> contenu;
    private boolean needTxtsMaxSize;

    private StringBuilder stringBuilder;

    public CSVFile(File csvFile) {
        this(csvFile, false);
    }
    /**
     * Parsing happens inside the constructor. An IOException is printed and swallowed, so contenu
     * may be empty or partial afterwards.
     */
    public CSVFile(File csvFile, boolean needTxtsMaxSize) {
        this.csvFile = csvFile;
        this.txtsLePlusLong = new ArrayList<>();
        this.contenu = new ArrayList<>();
        this.needTxtsMaxSize = needTxtsMaxSize;
        try {
            read();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /******** UTILITAIRES ********/
    public static void writeCSV(final Context context, String filename, List<String> header, List<List<String>> lines, final ResultCSV resultCSVListener){

        final String filePath = filename;

        String[] permissionsExternalStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        AndroidUtils.requestPermissions(context, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                File appFolder = FileUtils.createDir(AppFileStorage.getAppExternalFolderPath());
                File file = FileUtils.createFile(appFolder.getAbsolutePath() + File.separator + filePath, true);
                file.setWritable(true);
                // The folder and file are checked after the create calls, and a missing one is
                // reported as FILE_NOT_FOUND before anything is written.
                if (!appFolder.exists()||!appFolder.isDirectory() || !file.exists()){
                    resultCSVListener.onError(ErrorCSV.FILE_NOT_FOUND);
                }else {
                    new CSVFile(file, header, lines).write();
                    List<File> result  = new ArrayList<>();
                    // On success the listener receives a list that holds just this one file.
                    result.add(file);
                    resultCSVListener.onSuccess(result);
                }
            }

            @Override
            public void onPermissionsRefused() {
                resultCSVListener.onError(ErrorCSV.PERMISSION_REQUIRED);
            }


        }, permissionsExternalStorage);
    }

    private CSVFile(File csvFile, List<String> header, List<List<String>> lines) {
        this.csvFile = csvFile;
        this.header = header;
        this.lines = lines;
        this.stringBuilder = new StringBuilder();
    }


    /******** LECTURE ********/
    private void read() throws IOException {
        // Uses the platform default charset. The reader is closed only after the loop ends
        // normally.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(csvFile)));
        String ligne;
        while ((ligne = reader.readLine()) != null) {
            // Commas inside a double-quoted cell are not treated as separators, and the quotes stay
            // in the cell. split also drops trailing empty fields.
            String[] lstString = ligne.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");

            if (needTxtsMaxSize) {
                if (txtsLePlusLong.isEmpty()) {
                    // The first row seeds one entry per column. For example, rows "ab,c" then
                    // "a,def" end as ["ab", "def"].
                    txtsLePlusLong.addAll(Arrays.asList(lstString));
                } else {
                    for (int i = 0; i < lstString.length; i++) {
                        // A later row with more columns than the first throws
                        // IndexOutOfBoundsException here, which is ignored, so those extra columns
                        // are never tracked.
                        try {
                            if (lstString[i].length() > txtsLePlusLong.get(i).length())
                                this.txtsLePlusLong.set(i, lstString[i]);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            contenu.add(lstString);
        }
        reader.close();
    }


    /******** ECRITURE ********/
    private void write() {
        // A fresh builder on each write keeps text from an earlier write out of the file.
        stringBuilder = new StringBuilder();
        makeHeader();
        makeLines();
        // The whole text is built in memory first and then handed to FileUtils.putContent in one
        // call.
        FileUtils.putContent(csvFile, stringBuilder.toString());

    }

    private void makeHeader() {
        makeLine(header);
    }

    private void makeLines() {
        for (List<String> line : lines) {
            makeLine(line);
        }
    }

    private void makeLine(List<String> line) {
        if (line == null)
            return;
        char separator = ',';
        // Cells are joined as given, with no quoting or escaping, so a value that contains a comma
        // must already be quoted by the caller. An empty list writes nothing, not even a newline.
        for (int i = 0; i < line.size(); i++) {
            stringBuilder.append(line.get(i));
            stringBuilder.append(i != line.size() - 1 ? separator : '\n');
        }
    }

    /*** GETTERS ***/

    public List<String[]> getContenu() {
        return contenu;
    }

    public List<String> getTxtsLesPlusLongs() {
        // The field is set in the reading constructor, so an empty list comes back only for an
        // instance from the writing constructor.
        return this.txtsLePlusLong == null?new ArrayList<String>():this.txtsLePlusLong;
    }

    public String getName() {
        return csvFile.getName();
    }



    /************** Listeners / Information sur l'etat d'export CSV **************/
    public interface ResultCSV {
        void onSuccess(List<File> lstFiles);
        void onError(ErrorCSV error);
    }

    public enum ErrorCSV{
        FILE_NOT_FOUND, PERMISSION_REQUIRED
    }
}
