/*
 * Builds a backup zip of the app. A copy of the database file, the Ingenico C3 config folder, the
 * internal logs and a JSON dump of global preferences are gathered into a save folder; the folder
 * is then zipped beside itself and deleted. Generation returns null while the main database is
 * open, and reuses an existing zip last modified today. Progress advances in eighths, and each of
 * the eight steps is logged as step n/8.
 */
package fr.zalritia.core.appHealth.archives.backup;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Interne;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.tpe.ingenico.IngenicoC3;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SauvegardeGenerator extends ArchiveGenerator<Sauvegardes> {

	private static final String tmp_bdd = "tmp_bdd.db";
	private static final String tmp_c3 = "tmp_c3";
	private static final String tmp_logs = "tmp_logs";
	private static final String tmp_globalPref = "tmp_globalPref.txt";
	/**
	 * Folder under the app's external storage where the pieces are gathered; concatenating ".zip"
	 * gives the path of the resulting archive.
	 */
	private static final String saveFolder = AppFileStorage.getAppExternalFolderPath() + File.separator + "save";

	private SQLiteDatabase databaseToSave;

	/**
	 * Saves the database held by DatabaseMaster.
	 */
	public SauvegardeGenerator() {
		this.databaseToSave = DatabaseMaster.getInstance().getDatabase();
	}

	/**
	 * Only the path of the given database is used, for the file copy; the open check in
	 * generateZipFile still reads DatabaseMaster.
	 */
	public SauvegardeGenerator(SQLiteDatabase databaseToSave) {
		this.databaseToSave = databaseToSave;
	}

	@Override
	public File generateZipFile(Sauvegardes saveInfos, ProgressListener listener) {
		//une sauvegarde est demandé mais la base de donnée est toujours ouverte, on ne peux pas le faire => ABORT
		if (DatabaseMaster.getInstance().isOpen()) {
			return null;
		}
		onProgress(listener, 0);
		//zip résultant
		File create = new File(saveFolder + ".zip");
		// A zip whose last modification falls on today's date is returned as is, so repeated
		// requests on one day yield a single backup.
		if (create.exists()) {
			Date lastModified = new Date(create.lastModified());
			Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "Last modifiy = " + LMBDateDisplay.getDisplayableDateAndTime(lastModified, true));
			if (DateUtils.isSameDay(lastModified, Calendar.getInstance().getTime())) {
				Log_Dev.sauvegarde.i(getClass(), "generateZipFile", "La dernier zip généré date du jour, on ne regénere pas de nouveau fichier");
				return create;
			}
		}
		//dossier de sauvegarde
		File saveFolderF = FileUtils.createDir(saveFolder);
		// step is logged and then incremented before each stage, so the log runs from step 1/8 to
		// step 8/8, the last one after cleanup.
		int step = 1;
		int total = 8;
		String currentStep = "step ";
		//basedones
		onProgress(listener, 12);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
		step++;
		// Copied, not moved: OpenDatabaseProcess reopens the database at its own path once the zip is made.
		try {
			org.apache.commons.io.FileUtils.copyFile(new File(databaseToSave.getPath()), new File(saveFolder + File.separator + tmp_bdd));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		//config C3
		onProgress(listener, 25);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
		step++;
		// The C3 config and the log folder are moved into the save folder so the zip step packs
		// them with the database copy.
		FileUtils.moveFolderAndContent(IngenicoC3.getC3ConfigDir(), saveFolder + File.separator + tmp_c3, RCCore.getAppKeyName());
		//logs
		onProgress(listener, 37);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
		step++;
		FileUtils.moveFolderAndContent(Log_Interne.LOG_INTERNE_FILE_STORAGE, saveFolder + File.separator + tmp_logs);
		//nettoyage logs
		{
			onProgress(listener, 50);
			Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
			step++;
			// Deletes the log storage folder once its content has gone into the save folder, so
			// internal logs start empty after each backup.
			FileUtils.removeFolderAndContent(Log_Interne.LOG_INTERNE_FILE_STORAGE);
		}
		//pref globales
		onProgress(listener, 62);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
		step++;
		generateGlobalPrefFile();
		//zip de tout
		onProgress(listener, 75);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
		step++;
		// Zips the whole save folder to its own path plus .zip; the folder is deleted next, so
		// only the zip remains.
		File zipGenerated = FileUtils.zipFolderAndContent(saveFolderF.getAbsolutePath(), saveFolderF.getAbsolutePath() + ".zip");
		//nettoyage
		onProgress(listener, 87);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
		step++;
		FileUtils.removeFolderAndContent(saveFolderF.getPath());
		onProgress(listener, 100);
		Log_Dev.sauvegarde.i(getClass(), "generateZipFile", currentStep + step + "/" + total);
		return zipGenerated;
	}

	//region FICHIER PREFERENCES GLOBALES

	private static File generateGlobalPrefFile() {
		// Writes one JSON object that maps each global variable key to its current value, plus the
		// stored rovercash_profiles string, which is empty when absent. A key that fails to
		// serialise is skipped and the rest are still written.
		File file = FileUtils.createFile(saveFolder + File.separator + tmp_globalPref, true);
		JSONObject resultObj = new JSONObject();
		for (RoverCashVariable v : RoverCashVariableInstance.getRoverCashGlobalVariables()) {
			try {
				resultObj.put(v.getKey(), MappingManager.getInstance().getVariableValue(v));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			String rovercash_profiles = CommonsCore.getSharedPreferencesProfile().getString("rovercash_profiles", "");
			resultObj.put("rovercash_profiles", rovercash_profiles);
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtils.putContent(file, resultObj.toString());
		return file;
	}

	//endregion FICHIER PREFERENCES GLOBALES
}
