/*
 * Represents a demo installed on the device, backed by its entry in the config file and its folder
 * of downloaded assets. Instances are rebuilt from the JSON array through fromJson, and lookups
 * scan every entry on each call. Asset files are located through the DemoConfigManager path
 * helpers. Removal deletes both asset folders and then drops the config entry.
 */
package fr.zalritia.core.demoManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoSystem extends DemoAbstract {

    public DemoSystem(String ref, String lib, String description, String locale) {
        super(ref, lib, description, locale);
    }

    public void removeDemoSystemAndDatas() {
        //remove all demo system stuff from the files
        FileUtils.removeFolderAndContent(DemoConfigManager.getDemoDirectoryPath(this));
        // Also deletes the folder with the same ref under the app image directory, where the saved
        // photos are kept.
        FileUtils.removeFolderAndContent(AppFileStorage.getImageDirPath() + File.separator + getRef());
        DemoConfigManager.removeDemoSystem(this);
    }

    /**
     * Reads the config file on each call and returns the first demo whose ref matches, or null;
     * String.matches treats the argument as a regular expression.
     */
    public static DemoSystem getByRef(String ref) {
        List<DemoSystem> demoSystemList = getAllDemoSystem();
        for (DemoSystem demoSystem : demoSystemList) {
            if (demoSystem.getRef().matches(ref)) {
                return demoSystem;
            }
        }
        return null;
    }

    /**
     * Entries that cannot be read as JSON objects are skipped, so the list can be shorter than the
     * array.
     */
    public static List<DemoSystem> getAllDemoSystem() {
        JSONArray array = DemoConfigManager.getArrayFromConfigFile();
        List<DemoSystem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(fromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads four string fields; demo_ref is the key that DemoConfigManager.indexOf matches entries
     * on.
     */
    public static DemoSystem fromJson(JSONObject jsonObject) {
        String demoRef = GetterUtil.getString(jsonObject, "demo_ref");
        String demoLib = GetterUtil.getString(jsonObject, "demo_lib");
        String demoDescription = GetterUtil.getString(jsonObject, "demo_description");
        String demoLocale = GetterUtil.getString(jsonObject, "demo_locale");

        return new DemoSystem(demoRef, demoLib, demoDescription, demoLocale);
    }

    public File getSqlFile() {
        return new File(DemoConfigManager.getSqlFilePath(this));
    }

    public File getPrefsFile() {
        return new File(DemoConfigManager.getPrefsFilePath(this));
    }

    /**
     * Returns each top-level key of prefs.json with its raw JSON value. A missing or unparsable
     * file gives an empty list.
     */
    public List<Pair<String, Object>> getRCVariables() {
        List<Pair<String, Object>> rcVariables = new ArrayList<>();
        try {
            // 1. On récupère l'objet JSON stocké dans prefs.json
            JSONObject jsonObject = new JSONObject(FileUtils.getFileContent(getPrefsFile()));

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                rcVariables.add(new Pair<String, Object>(key, value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rcVariables;
    }

    @Override
    public Bitmap getImgPresentationBitmap() {
        // Returns null when the file cannot be opened; BitmapFactory.decodeStream also returns
        // null for data it cannot decode.
        try {
            String presImgFilePath = DemoConfigManager.getImgPresPath(DemoSystem.this);
            InputStream is = new FileInputStream(presImgFilePath);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Bitmap getIconPresentationBitmap() {
        // Same as the presentation image, but reads the PNG icon path.
        try {
            String presIconFilePath = DemoConfigManager.getIconPresPath(DemoSystem.this);
            InputStream is = new FileInputStream(presIconFilePath);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }


    @Override
    public boolean isReady(){
        // The demo counts as ready when a profile built from it is already among all known
        // profiles.
        RoverCashProfile profile = new RoverCashProfile(this, true);
        return RoverCashProfile.containProfile(RoverCashProfiles.getAllProfiles(true), profile);
    }
}
