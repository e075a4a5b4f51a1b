/*
 * Holds static app folder paths that initFolderPath computes once, and builds the demo, image, log
 * and AM image paths on top of them. External storage is preferred, but the internal folder is
 * used when external storage is missing or its folder can't be created. initFolderPath must run
 * before any getter, otherwise the base paths are still null.
 */
package fr.zalritia.core.storage;

import android.app.Application;

import fr.zalritia.core.RCCore;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;

public class AppFileStorage {


	//On crée ici les chemins d'accès où sotcker les différentes informations
	private final static String DEMO_DIR_PREFIX = ".demos";
	private final static String IMAGE_DIR_PREFIX = ".RC_images";
    private static final String AM_IMG_FILE_NAME = "am";

    private final static String LOGS_DIR_PREFIX = "logs";


	//Les fichiers propres à la légalité
	private final static String NF_ARCHIVES_DIR_PATH = "";
	private final static String NF_ENCOURS_DIR_PATH = "";
	private final static String NF_EXPORTS_DIR_PATH = "";
	private final static String SAVE_MANAGER_FILE_NAME = "";



	/**
	 * Base paths in the form "<storage root>/<app key name>", assigned only by initFolderPath.
	 */
	private static String appInternalFolder;
	private static String appExternalFolder;

    private static File appExternalFile;
    private static File appInternalFile;

	public static void initFolderPath(Application application){
        appInternalFile = application.getFilesDir();
		appInternalFolder = appInternalFile + File.separator + RCCore.getAppKeyName();

        // getExternalFilesDir can return null when external storage is unavailable, and then the
        // external path is left unset.
        appExternalFile = application.getApplicationContext().getExternalFilesDir(null);
        if(appExternalFile != null){
            appExternalFolder = appExternalFile.getAbsolutePath() + File.separator + RCCore.getAppKeyName();
        }

        // If there is no external path or createDir returns null, both external fields are pointed
        // at the internal ones, so the image, log and AM paths still resolve to a real folder.
        if (appExternalFolder == null || FileUtils.createDir(appExternalFolder) == null) {
            appExternalFile = appInternalFile;
            appExternalFolder = appInternalFolder;
        }

	}

    public static String getAppExternalFolderPath() {
        return appExternalFolder;
    }

    public static File getAppExternalFolder() {
        return appExternalFile;
    }

    public static String getAppInternalFolderPath() {
		return appInternalFolder;
	}

	public static String getDemoDirPath() {
		// Demos always live under the internal folder, whatever storage is available.
		return appInternalFolder + File.separator + DEMO_DIR_PREFIX;
	}

	public static String getImageDirPath() {
		return appExternalFolder + File.separator + IMAGE_DIR_PREFIX;
	}

	public static String getLogDir() {
        // Debug and staging builds keep logs in the external folder, while other builds use the
        // internal one, for example "<internal>/logs".
        if (DebugHolder.isDebugOrStaging()) {
            return appExternalFolder + File.separator + LOGS_DIR_PREFIX;
        }
        return appInternalFolder + File.separator + LOGS_DIR_PREFIX;

	}

    public static String getAMImgDir() {
        return appExternalFolder + File.separator + AM_IMG_FILE_NAME;
    }
}
