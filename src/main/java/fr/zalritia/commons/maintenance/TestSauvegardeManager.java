/*
 * Lets a user pick a database file and make it the app's active database. start opens a system
 * file chooser, and the hosting activity must forward its result to onActivityResult. That method
 * resolves the chosen file to a local path on a worker thread, then asks whether to replace the
 * current database or just open the file. openNewDatabase switches databases in an AsyncTask and
 * clears the enterprise cache. It then blanks module app URLs and the vendeurs password column,
 * resets the stored version and restarts the app, or puts the previous database back if anything
 * throws.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.OpenableColumns;
import android.widget.Toast;

import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSauvegardeManager {
    private Activity activity;
    LMBSVProgressHUD progress;
    /**
     * Request code that links the chooser launched in start to the result handled in
     * onActivityResult.
     */
    private static final int FILE_SELECT_TO_RESTORE_CODE = 100;

    public TestSauvegardeManager(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, because the file is judged later only by how its path ends.
        intent.setType("*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "Select a DB file to restore"), FILE_SELECT_TO_RESTORE_CODE);
        } catch (ActivityNotFoundException ex) {
            // Shown when no installed app can handle the chooser intent.
            Toast.makeText(activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the chooser result into a readable file path, or an empty string when the copy fails.
     */
    private String getDbFilePath(Intent intent) {
        String result = intent.getDataString();

        // From API 30 on, the content URI is always copied into app storage rather than mapped to
        // a path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return createFileFromUri(intent.getData());
        }
        try {
            // On older versions a path is rebuilt from the encoded URI, starting at the first
            // encoded colon. For example, ".../document/primary%3ADownload%2Fsave.db" becomes
            // "%3ADownload%2Fsave.db", then "/Download/save.db", then
            // "/storage/emulated/0/Download/save.db". With no "%3A", substring(-1) throws and the
            // raw string is kept.
            result = result.substring(result.indexOf("%3A", 0));
            result = result.replaceAll("%3A", "/")
                    .replaceAll("%2F", "/");
            if (!result.contains("/storage/emulated/0")) {
                result = "/storage/emulated/0" + result;
            }
        } catch (Exception ignored) {
        }

        // Only a rebuilt path that names a .db file is used directly; anything else falls back to
        // copying the content.
        if (result.endsWith(".db")) {
            return result;
        }
        return createFileFromUri(intent.getData());
    }

    private String createFileFromUri(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        // Only the last segment of the provider's display name is kept, so a name containing
        // slashes cannot put the copy outside the app folder.
        String displayName = new File(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))).getName();
        // Empty, "." and ".." names do not name a file inside the folder. They give an empty path,
        // which onActivityResult reports as a selection error.
        if (displayName.isEmpty() || ".".equals(displayName) || "..".equals(displayName)) {
            return "";
        }
        // The copy keeps the display name, so an earlier copy with the same name in that folder is
        // overwritten.
        File file = new File(AppFileStorage.getAppExternalFolder(), displayName);
        // The second argument is passed as true; a copy error is logged and an empty path is
        // returned.
        FileUtils.createFile(file.getPath(), true);
        try (OutputStream opStream = new FileOutputStream(file)) {
            IOUtils.copy(activity.getContentResolver().openInputStream(uri), opStream);
        } catch (IOException e) {
            Log_Dev.general.w(getClass(), "mytest", e.getMessage());
            return "";
        }
        return file.getAbsolutePath();
    }

    private void updateDB(SQLiteDatabase db) {
        // Reads the stored module list; the two updates below run once for each matching row.
        Cursor res = db.rawQuery("SELECT configuration_value FROM entreprise_configurations WHERE configuration_key = 'entreprise_module'", new String[]{});
        while(res.moveToNext()){
            JSONArray modules = GetterUtil.getJsonArray(res.getString(0));
            for(int i = 0; i < modules.length(); i++){
                try{
                    JSONObject module = modules.getJSONObject(i);
                    // Each module that has app_url keeps the key but with an empty value. Entries
                    // that are not objects throw JSONException and are skipped.
                    if(module.has("app_url")){
                        module.put("app_url", "");
                    }
                } catch (JSONException e) {}
            }
            // The rewritten array is quoted with sqlEscapeString, so quotes inside the JSON cannot
            // break the statement.
            String rpl = "UPDATE entreprise_configurations SET configuration_value = "+ DatabaseUtils.sqlEscapeString(modules.toString())+" WHERE configuration_key = 'entreprise_module'";
            db.execSQL(rpl);
            // Every row of vendeurs is given the same password value.
            db.execSQL("UPDATE vendeurs set password = 'PASSWORD_HASH_PLACEHOLDER'");
        }
    }

    private void askSelect(String dbPathFile) {
        YesNoPopupNice dialog = new YesNoPopupNice("Ouvrir : le fichier bdd est déclarer comme bdd courante\nReplacer : on remplace la bdd actuelle par le fichier sélectionné", "Deux choix :");
        dialog.setYesButtonText("REMPLACER");
        dialog.setNoButtonText("OUVRIR");
                dialog.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean aChoisi) {
                // The popup's boolean goes straight to openNewDatabase: true selects replace mode,
                // false opens the chosen file in place.
                openNewDatabase(dbPathFile, aChoisi);
            }
        });
        dialog.show(activity);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed selection is ignored.
        if (requestCode == TestSauvegardeManager.FILE_SELECT_TO_RESTORE_CODE && resultCode == Activity.RESULT_OK) {
            // The HUD stays up while getDbFilePath, which may copy a whole file, runs off the UI
            // thread.
            LMBSVProgressHUD progressHUD =new LMBSVProgressHUD(activity);
            progressHUD.showInView();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String dbPathFile = getDbFilePath(data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressHUD.dismiss();
                            // Only the ending "db" is checked, without the dot; the dialog is
                            // opened here because it must be shown on the UI thread.
                            if (dbPathFile.isEmpty() || !dbPathFile.endsWith("db")) {
                                RCToast.makeText(activity, "Erreur sur la sélection du fichier");
                            } else {
                                askSelect(dbPathFile);
                            }
                        }
                    });
                }
            }).start();

        }
    }

    private void openNewDatabase(final String dbPathFile, final boolean aChoisi) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // The HUD is held in a field so onPostExecute, which runs later on the UI thread,
                // can dismiss it.
                progress = new LMBSVProgressHUD(activity);
                progress.showInView();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // The current handle is kept so it can be made active again if the switch fails.
                // In replace mode it is closed by then and is reopened from its path.
                final SQLiteDatabase oldDb = DatabaseMaster.getInstance().getDatabase();
                try {
                    SQLiteDatabase db;
                    if (aChoisi) {
                        // Replace mode closes the live handle before FileUtils.restoreSave builds
                        // the new database from the chosen file.
                        DatabaseMaster.getInstance().getDatabase().close();
                        db = FileUtils.restoreSave(dbPathFile);

                    } else {
                        // Open mode uses the chosen file itself as the database, creating it if it
                        // does not exist.
                        db = SQLiteDatabase.openOrCreateDatabase(dbPathFile, null);
                    }
                    EntrepriseCache cache = EntrepriseCache.getCache(ProfileHolder.getActive());
                    // Cleared before the switch, so nothing cached for the active profile from the
                    // previous database is kept.
                    cache.clearCache();
                    DatabaseMaster.getInstance().setActiveDatabase(db);
                    // The cleanup runs on the new handle after it has already been made active.
                    updateDB(db);
                    RoverCashVariableInstance.LMB_VERSION.set("0.0.0");

                } catch (final Exception e) {
                    // The toast and the database swap-back are posted to the UI thread. The task
                    // returns false at once, possibly before that runnable has run.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log_Dev.sauvegarde.w(TestSauvegardeManager.class, "openNewDatabase", e.getMessage());
                            Toast.makeText(activity, "Exception restore DB file" + e.getMessage(), Toast.LENGTH_LONG).show();
                            SQLiteDatabase active = oldDb;
                            if (oldDb != null && !oldDb.isOpen()) {
                                active = SQLiteDatabase.openDatabase(oldDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                            }
                            DatabaseMaster.getInstance().setActiveDatabase(active);
                        }
                    });
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                progress.dismiss();
                // On failure only the HUD is dismissed, and the app keeps running on the database
                // put back in the catch block.
                if (aBoolean) {
                    LMBDatabase.killInstance();
                    CommonsCore.restartApp(activity);
                }
            }
        }.execute();
    }

    /**
     * Copies each key of a JSON file into shared preferences as a string, skipping
     * rovercash_profiles so the current value of that key stays.
     */
    private void restoreGlobalPref(File file) {
        JSONObject jsonPrefs = GetterUtil.getJson(FileUtils.getFileContent(file));
        SharedPreferences.Editor editor = CommonsCore.getSharedPreferences().edit();
        Iterator<String> keys = jsonPrefs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The pattern has no special characters, so this works as an exact key comparison.
            if (key.matches("rovercash_profiles")) {
                continue;
            }
            editor.putString(key, GetterUtil.getString(jsonPrefs, key));
        }
        // apply writes to disk asynchronously; the new values are visible in memory at once.
        editor.apply();
    }
}
