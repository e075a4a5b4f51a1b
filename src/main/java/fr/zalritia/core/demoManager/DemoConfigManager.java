/*
 * Keeps a JSON array of demo descriptors in one config file under the demo storage directory, and
 * builds the paths where each demo's assets are stored. Reads go through getArrayFromConfigFile,
 * which creates the directory and an empty file when they are missing. Writes replace the whole
 * file with a new array. Entries are matched on their "demo_ref" field against a demo's ref. Every
 * asset path is the config directory plus the demo ref as a subfolder plus a fixed file name.
 */
package fr.zalritia.core.demoManager;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoConfigManager {
    /**
     * Name of the file, inside the demo directory, that holds the JSON array of demo entries.
     */
    private static final String CONFIG_FILE = "config_file.json";

    /**
     * Public base names that are used for the presentation asset paths here and by
     * ImageFileSavingTask to recognise presentation files among the unzipped images.
     */
    public static final String ICON_PRES = "icon_pres";
    public static final String ICON_PRES_EXT = ".png";

    public static final String IMG_PRES = "img_pres";
    public static final String IMG_PRES_EXT = ".jpg";

    public static final String IMGS_DIR = "imgs";

    private static final String PACK_ZIP = "pack.zip";
    private static final String PREFS_FILE_NAME = "prefs.json";
    private static final String SQL_FILE_NAME = "bdd.sql";

    /**
     * Evaluated once when the class loads and read only by the log line in addDemoConfigIntoFile;
     * the path helpers call AppFileStorage.getDemoDirPath() again on each use.
     */
    private static final String DEMO_DIRECTORY = AppFileStorage.getDemoDirPath();

    /* ***************** API **************** */

    /******* Gestion des informations stockée dans le fichier ********/

    static void addDemoConfigIntoFile(DemoAbstract demo) {
        Log_Dev.general.d(DemoConfigManager.class, "addDemoConfigIntoFile", "DEMO_DIRECTORY : " + DEMO_DIRECTORY);

        JSONArray array = getArrayFromConfigFile();

        // Appends demo.toJson() only when no entry has the same demo_ref, so adding one demo twice
        // leaves a single entry.
        if (indexOf(array, demo) == -1) {
            array.put(demo.toJson());
            saveConfigArray(array);
            Log_Dev.general.d(DemoConfigManager.class, "addDemoConfigIntoFile", "New DemoSystem " + demo.getRef() + " added");
        } else {
            Log_Dev.general.d(DemoConfigManager.class, "addDemoConfigIntoFile", "DemoSystem " + demo.getRef() + " already exist");
        }
    }

    static void removeDemoSystem(DemoSystem demoSystem) {
        JSONArray array = getArrayFromConfigFile();
        // When the ref is not found, the array is written back unchanged, which still creates the
        // config file if it was missing.
        int index = DemoConfigManager.indexOf(array, demoSystem);

        if (index >= 0) {
            array.remove(index);
        }
        saveConfigArray(array);
    }

    /**
     * Linear scan that returns the position of the first entry whose demo_ref matches the demo's
     * ref, or -1. An entry that cannot be read as an object is printed and skipped. String.matches
     * treats the ref as a regular expression that must match the whole stored value.
     */
    private static int indexOf(JSONArray array, DemoAbstract systemToLookFor) {
        for (int i = 0; i < array.length(); i++) {
            try {
                String systemRef = GetterUtil.getString(
                        array.getJSONObject(i),
                        "demo_ref");
                if (systemRef.matches(systemToLookFor.getRef())) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Renvoi le chemin du dossier de config en faisant attention des mettre un "/" à la fin
    static String getConfigDirectoryPath() {
        return AppFileStorage.getDemoDirPath() + File.separator;
    }

    /**
     * Deletes the whole demo directory, which holds the config file and every demo's asset folder;
     * the next read recreates an empty config file.
     */
    public static void clearConfigFile() {
        FileUtils.removeFolderAndContent(AppFileStorage.getDemoDirPath());
    }

    /**
     * Creates the config directory and an empty config file when they are missing, so callers get
     * a file that exists unless an IOException is thrown.
     */
    private static File getConfigFile() throws IOException {
        File hostDir = new File(getConfigDirectoryPath());
        if (!hostDir.exists()) {
            hostDir.mkdirs();
        }

        File configFile = new File(getConfigDirectoryPath() + CONFIG_FILE);
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        return configFile;
    }

    /**
     * Reads the whole file into a string and parses it as a JSON array. A newly created empty file
     * fails to parse, and so does any I/O error; both give an empty array, so callers cannot tell
     * an empty store from an unreadable one.
     */
    static JSONArray getArrayFromConfigFile() {
        try {
            File file = getConfigFile();
            FileInputStream inputStream = new FileInputStream(file);
            byte[] byteArray = new byte[inputStream.available()];
            inputStream.read(byteArray);
            inputStream.close();
            String content = new String(byteArray);
            return new JSONArray(content);
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Replaces the file's contents with the array's compact JSON text by deleting, recreating and
     * writing the file; IOExceptions are printed and not passed on to callers.
     */
    private static void saveConfigArray(JSONArray array){
        try {
            File file = getConfigFile();
            file.delete();
            file.createNewFile();
            FileWriter fw = new FileWriter(file.getAbsolutePath());
            fw.write(array.toString());
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /********** Gestion de l'emplacement des assets par demo ************/

    // Dossier dans la config dédié à la demo
    static String getDemoDirectoryPath(DemoAbstract demo) {
        return getDemoDirectoryPath(demo.getRef());
    }

    /**
     * For example, ref "demo1" gives "<demo dir>/demo1/"; the trailing separator lets the
     * file-name helpers below append a name directly.
     */
    static String getDemoDirectoryPath(String demoRef) {
        return getConfigDirectoryPath() + demoRef + File.separator;
    }

    // Chemin du fichier SQl dans le dossier de demo
    static String getSqlFilePath(DemoSystem demo) {
        return getDemoDirectoryPath(demo) + SQL_FILE_NAME;
    }

    // Chemin du fichier Prefs dans le dossier de demo
    public static String getPrefsFilePath(DemoSystem demo) {
        return getDemoDirectoryPath(demo) + PREFS_FILE_NAME;
    }

    // Chemin du fichier Prefs dans le dossier de demo
    public static String getPrefsFilePath(String demoRef) {
        return getDemoDirectoryPath(demoRef) + PREFS_FILE_NAME;
    }

    // Chemin de l'image d'illustration dans le dossier de demo
    public static String getImgPresPath(DemoAbstract demo) {
        return getDemoDirectoryPath(demo) + IMG_PRES + IMG_PRES_EXT;
    }

    // Chemin de l'image d'miniature dans le dossier de demo
    public static String getIconPresPath(DemoAbstract demo) {
        return getDemoDirectoryPath(demo) + ICON_PRES + ICON_PRES_EXT;
    }

    // Chemin du dossier d'image de la demo
    static String getImgsDirPath(DemoSystem demo) {
        // This path has no trailing separator, so DemoUnzipper adds "/" itself or uses new
        // File(dir, name).
        return getDemoDirectoryPath(demo) + IMGS_DIR;
    }

    // Chemin du .ZIP contenant les images de la demo
    static String getImgPackPath(DemoSystem demo) {
        return getDemoDirectoryPath(demo) + PACK_ZIP;
    }

    /******************** Clear *****************/

    public static void clearVariables(RoverCashProfile profile){
        // Opens prefs.json using the profile's dbid in place of a demo ref, then, for each
        // top-level key in it, erases the matching variable's value through MappingManager. Any
        // failure, such as a missing file, ends the loop and is only printed.
        File file = new File(getPrefsFilePath(profile.getDbid()));
        try {
            JSONObject jsonObject = new JSONObject(FileUtils.getFileContent(file));
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                RoverCashVariable definition = RoverCashVariableInstance.getRoverCashVariableByKey(iterator.next());
                MappingManager.getInstance().eraseVariableValue(definition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
