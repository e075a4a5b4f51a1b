/*
 * Base for versioned migration chains. execute runs the callback at once when the stored version
 * equals the maximum. A negative version is set straight to the maximum. Otherwise migrate runs
 * from the next version on a background pool, and the callback runs afterwards in onPostExecute.
 * The static entry points need migrationManagerGetter to be set first.
 */
package fr.zalritia.core.migration;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.DBMigrationManager;
import fr.zalritia.core.task.RCAsyncTask;

public abstract class MigrationManager {

    public static MigrationManagerGetter migrationManagerGetter;

    public static void executeCommons(Runnable onMigrationEnd) {
        migrationManagerGetter.getCommonsMigrationManager().execute(onMigrationEnd);
    }

    public static CommonsMigrationManager getCommonsMigrationManager() {
        return migrationManagerGetter.getCommonsMigrationManager();
    }

    public static void executeGlobals(Runnable onMigrationEnd) {
        migrationManagerGetter.getGlobalMigrationManager().execute(onMigrationEnd);
    }

    protected abstract int getCurrentVersion();

    protected abstract int getVersionMax();

    protected abstract void migrate(int version);

    protected abstract void setVersion(int i);

    public void execute(Runnable onMigrationEnd) {
        // A version above the maximum is neither equal to it nor negative, so execute still starts
        // a background run for it.
        if (getCurrentVersion() == getVersionMax()) {
            onMigrationEnd.run();
            return;
        } else if (getCurrentVersion() < 0) {
            // A negative stored version skips every migration and is recorded directly as the
            // maximum.
            setVersion(getVersionMax());
            onMigrationEnd.run();
            return;
        }

        new RCAsyncTask(this.getClass().getSimpleName()) {

            @Override
            protected Object doInBackground(Object... params) {
                // Only the first pending version is passed in. Subclasses reach the maximum by
                // falling through their switch.
                migrate(getCurrentVersion() + 1);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs only after the whole chain finished in doInBackground.
                onMigrationEnd.run();
            }

        }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    public interface MigrationManagerGetter {
        GlobalMigrationManager getGlobalMigrationManager();

        CommonsMigrationManager getCommonsMigrationManager();

        DBMigrationManager getDBMigrationManager();
    }
}
