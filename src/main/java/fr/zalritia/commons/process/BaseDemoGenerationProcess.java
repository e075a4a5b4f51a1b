/*
 * Runs only after storage permissions are granted, and makes sure the demo folder exists first. It
 * then creates the lite database through LMBDatabase, strips one configuration row, duplicates the
 * database and drops the profile, all inside the ready callback. onDone runs only on that success
 * path; refused permissions and database failures end silently.
 */
package fr.zalritia.commons.process;

import android.Manifest;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.database.DatabaseManagementUtils;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

/**
 * Creates a temporary lite profile database, clears its update level, copies it into the demo
 * folder as "base.db", then removes the profile.
 */
public class BaseDemoGenerationProcess {

    private Context context;
    private Runnable onDone;
    /**
     * Serves as both the profile name and the copied file name, giving "base.db".
     */
    private static final String baseName = "base";
    /**
     * context and onDone are kept in fields because they are used later in the permission and
     * database callbacks.
     */
    public void start(Context context, Runnable onDone) {
        this.context = context;
        this.onDone = onDone;
        String[] perms = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        AndroidUtils.requestPermissions(context, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                // The folder is created before execute so the later duplication has somewhere to
                // write.
                FileUtils.createDir(DemoGenerationProcess.DEMO_PATH);
                execute();
            }

            @Override
            public void onPermissionsRefused() {}
        }, perms);
    }

    private void execute(){

        //Création mode lite
        RoverCashProfile profile = new RoverCashProfile(baseName, true, RoverCashProfile.ProfileTypes.LITE_PROFILE);
        LMBDatabase.createNewEntreprise(context, profile, new LMBDatabase.DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase database)
            {
                // The update level row is removed before the copy, so the duplicated file no
                // longer holds it.
                removeDatas(database);
                DatabaseManagementUtils.duplicateDatabase(database, DemoGenerationProcess.DEMO_PATH, baseName + ".db");
                // Removed only after the copy, because the copy is taken from the profile's open
                // database.
                RoverCashProfiles.removeProfile(profile);
                onDone.run();
            }

            @Override
            public void onFailed(int code)
            {
            }

            @Override
            public void fatalFail()
            {
            }
        });
    }

    private void removeDatas(SQLiteDatabase database)
    {
        // sqlEscapeString wraps the key in quotes as an SQL string literal.
        database.execSQL("DELETE FROM entreprise_configurations WHERE configuration_key = " + DatabaseUtils.sqlEscapeString("entreprise_update_level"));
    }
}
