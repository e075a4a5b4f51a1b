/*
 * Runs startup tasks one after another on a worker thread and relays their progress to a caller's
 * listener on the main thread. execute wraps the listener so that each callback is posted to the
 * main looper, then takes tasks from the front of the list. Each task runs inside
 * LockableObject.start and releases its lock through end(), which also reports progress, so a task
 * that never calls end() never releases its lock. The concrete tasks below prepare the system, the
 * stored version, migrations, the active profile, the terminal registration and the
 * profile-dependent services.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.account.LMBCreateTerminalTask;
import fr.zalritia.core.account.LMBGetLicenceTask;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.logger.ELK_Datas;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.pax.PAXHolder;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InitTasksManager {

    /**
     * Caller-side progress contract: setMax gets the task count, currentTask gets loading texts
     * and task messages, notifyProgress follows each end() of a task, and end comes after the list
     * is drained.
     */
    public interface TaskListener {
        void setMax(int max);

        void currentTask(String message);

        void notifyProgress();

        void end();
    }

    /**
     * Private channel through which a running task reports messages and completion back to the
     * loop in execute.
     */
    private interface SingleTaskListener {
        void message(String msg);

        void onFinish();
    }

    public static void execute(final List<InitTask> tasks, TaskListener pListener) {
        // Called directly on the caller's thread, before any work starts, with the number of tasks
        // given.
        pListener.setMax(tasks.size());
        // Posting through a main-looper handler makes every relayed callback run on the UI thread,
        // in the order the worker produced them.
        final Handler handler = new Handler(Looper.getMainLooper());
        final TaskListener listener = new TaskListener() {
            @Override
            public void setMax(final int max) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pListener.setMax(max);
                    }
                });
            }

            @Override
            public void currentTask(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pListener.currentTask(message);
                    }
                });
            }

            @Override
            public void notifyProgress() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pListener.notifyProgress();
                    }
                });
            }

            @Override
            public void end() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pListener.end();
                    }
                });
            }
        };

        Utils.ThreadUtils.createAndStart(InitTasksManager.class, "execute", new Runnable() {
            @Override
            public void run() {
                // Tasks are removed from the caller's list, so the list is empty afterwards and
                // must support remove; a fixed-size list such as one from Arrays.asList throws
                // UnsupportedOperationException.
                while (!tasks.isEmpty()) {
                    final InitTask current = tasks.remove(0);
                    listener.currentTask(current.getLoadingText());
                    LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject lockTask) {

                            current.start(new SingleTaskListener() {
                                @Override
                                public void message(String msg) {
                                    listener.currentTask(msg);
                                }

                                @Override
                                public void onFinish() {
                                    // Progress is posted before the lock is released, so the UI
                                    // counts the task as done before the next task's loading text
                                    // arrives.
                                    listener.notifyProgress();
                                    lockTask.release(true);
                                }
                            });
                        }
                    });
                }
                // Reached once the list is empty; an empty list gives setMax(0) followed by end.
                listener.end();
            }
        }
        );
    }

    /**
     * Base for a startup step: start stores the loop's listener and runs doExecute, and the
     * subclass must call end() when its work finishes, whether it does so synchronously or from a
     * callback.
     */
    public static abstract class InitTask {
        private String loadingText;
        protected SingleTaskListener listener;

        public InitTask(String loadingText) {
            this.loadingText = loadingText;
        }

        public String getLoadingText() {
            return loadingText;
        }

        /**
         * The listener has to be stored before doExecute, because end() and message() are no-ops
         * while it is null.
         */
        public final void start(SingleTaskListener listener) {
            this.listener = listener;
            Log_Dev.init.i(this.getClass(), "start", "DEBUT - " + loadingText);
            doExecute();
        }

        protected abstract void doExecute();

        protected void message(String pMessage) {
            if (listener != null) {
                listener.message(pMessage);
            }
        }

        protected final void end() {
            Log_Dev.init.i(this.getClass(), "end", "FIN - " + loadingText);
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /////////////
    //LES TÂCHES//
    /////////////

    public static class SystemInit extends InitTask {

        private Context context;

        public SystemInit(Context context) {
            super(context.getString(R.string.init_systeme));
            this.context = context;
        }

        @Override
        protected void doExecute() {
            // The task runs on the worker thread, so this renames that thread to the app name.
            Thread.currentThread().setName(CommonsCore.getResourceString(context, R.string.appname));

            // The query pool is stopped first when it is already running, so start always begins
            // from a stopped pool.
            if (LMBQueryPoolExecutor.getInstance().isRunning()) {
                LMBQueryPoolExecutor.getInstance().stop();
            }
            LMBQueryPoolExecutor.getInstance().start();

            // Phone mode takes priority; otherwise an orientation is computed only when none is
            // stored, so an existing choice is kept.
            if (PeripheriquesDeviceInitialisor.isAlbert() || PAXHolder.getINSTANCE().forcePhone()) {
                CommonsCore.setPhoneMode();
            } else {
                if (StringUtils.isBlank(CommonsCore.getOrientationMode())) {
                    CommonsCore.updateOrientationMode(context);
                }
            }
            end();
        }
    }

    public static class VersionInit extends InitTask {

        private Context context;

        public VersionInit(Context context) {
            super(context.getResources().getString(R.string.init_version));
            this.context = context;
        }

        @Override
        protected void doExecute() {
            String ancienneVer = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION);
            String nouvelleVer = AndroidUtils.getAppVersionName();

            // When the stored version differs from the running one, the old value is kept in
            // Legislation.ancienneVersionHolder before the stored version is overwritten with the
            // current name.
            if (!ancienneVer.matches(nouvelleVer)) {
                Legislation.ancienneVersionHolder = ancienneVer;
                MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION, nouvelleVer);
            }
            end();
        }
    }

    public static class CheckUpdates extends InitTask {

        public CheckUpdates(Context context) {
            super(context.getResources().getString(R.string.init_maj));
        }

        @Override
        protected void doExecute() {
            // end() is called from the migration callback, so the next task waits until the global
            // migrations report completion.
            MigrationManager.executeGlobals(new Runnable() {
                @Override
                public void run() {
                    end();
                }
            });
        }
    }

    public static class ProfileLoader extends InitTask {

        private Activity activity;

        public ProfileLoader(Activity activity) {
            super(activity.getString(R.string.chargement_profil));
            this.activity = activity;
        }

        @Override
        protected void doExecute() {
            // Completion comes from the launcher's onSuccess, and launcher messages are forwarded
            // as the current task text.
            ProfileHolder.getInstance().loadActiveProfile(activity, new ArchiveProgressListener(),
                    new ProfileLauncher(activity) {
                        @Override
                        public void onSuccess() {
                            end();
                        }

                        @Override
                        public void onMessage(String text) {
                            if (listener != null) {
                                listener.message(text);
                            }
                        }
                    });
        }

        /**
         * Drives a smoothed 0–100 progressor for archive generation; progress is ignored until a
         * first onProgress(0) creates the progressor.
         */
        private class ArchiveProgressListener implements ArchiveGenerator.ProgressListener, DisplayUtils.SmoothProgressor.OnProgressListener {

            private DisplayUtils.SmoothProgressor progressor;

            @Override
            public void onProgress(int done) {
                if (done == 0 && progressor == null) {
                    progressor = new DisplayUtils.SmoothProgressor(this);
                    progressor.setMax(100);
                }
                if (progressor != null) {
                    // Animates toward the new value over 2000 instead of jumping to it.
                    progressor.smoothProgress(done, 2000);
                }
            }

            @Override
            public void onProgress(int done, int max) {

            }

            @Override
            public void onFinished() {
                // Clears the task text once the archive is finished.
                ProfileLoader.this.message("");
            }

        }

    }

    public static class TerminalInit extends InitTask {

        private Context context;

        public TerminalInit(Context context) {
            super(context.getResources().getString(R.string.init_terminaux));
            this.context = context;
        }

        @Override
        protected void doExecute() {
            // Without a network the task ends at once and leaves terminal state untouched.
            if (CommonsCore.isNetworkAvailable(context)) {
                Long terminalID = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL);
                // A non-positive stored id means no terminal is registered yet, so one is created
                // and onCreateTerminal receives the outcome.
                if (terminalID <= 0) {
                    LMBCreateTerminalTask createTerminalTask = new LMBCreateTerminalTask(context, onCreateTerminal);
                    createTerminalTask.execute();
                } else {
                    LMBGetLicenceTask checkLicence = new LMBGetLicenceTask(onGetLicence);
                }
            } else {
                end();
            }
        }

        /**
         * The retry counter belongs to this listener, so it is shared by every rerun of doExecute
         * in this task: retry goes 2→1→0, which allows three creation attempts in all before the
         * task ends.
         */
        private LMBCreateTerminalTask.CreateTerminalListener onCreateTerminal = new LMBCreateTerminalTask.CreateTerminalListener() {
            private int retry = 2;

            @Override
            public void onFailNoConnection() {
                // A lost connection ends the task without any retry.
                Log_Dev.init.i(InitTasksManager.class,"CreateTerminalListener#onFailNoConnection", "onCreateTerminal failed no connection");
                end();
            }

            @Override
            public void onTerminalCreated() {
                Log_Dev.init.i(InitTasksManager.class,"CreateTerminalListener#onTerminalCreated", "onCreateTerminal success");
                end();
            }

            @Override
            public void onFailed() {
                Log_Dev.init.i(InitTasksManager.class,"CreateTerminalListener#onFailed", "onCreateTerminal failed");

                if (retry > 0) {
                    retry--;

                    // The stored id is reset to -1 so the rerun of doExecute takes the creation
                    // branch again.
                    MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ID_TERMINAL, -1L);

                    doExecute();
                } else {
                    end();
                }
            }
        };

        /**
         * Allows five reruns of doExecute after failures, each logged with the retry count, before
         * the task gives up and ends.
         */
        private LMBGetLicenceTask.GetLicenceListener onGetLicence = new LMBGetLicenceTask.GetLicenceListener() {
            private int retry = 5;

            @Override
            public void onSuccess() {
                end();
            }

            @Override
            public void onFailed() {
                Log_Dev.init.i(InitTasksManager.class,"GetLicenceListener#onFailed");
                if (retry > 0) {
                    Log_Dev.init.i(InitTasksManager.class,"GetLicenceListener#onFailed","GetLicenceListener :: onFailed > retry " + retry);

                    retry--;

                    doExecute();
                } else {
                    end();
                }
            }
        };
    }

    public static class InitTicketModelManagerTask extends InitTask {

        public InitTicketModelManagerTask() {
            super("...");
        }

        @Override
        protected void doExecute() {
            // Only an active profile triggers initialisation, but end() is called in every case so
            // the sequence continues.
            if (ProfileHolder.getActive() != null) {
                Log_Dev.ticket.d(InitTicketModelManagerTask.class, "doExecute", "Initialisation du ticket model manager");
                TicketModelManager.getInstance().init();
            }

            end();
        }
    }

    public static class InitLogSenderManagerTask extends InitTask {
        public InitLogSenderManagerTask() {
            super("...");
        }

        @Override
        protected void doExecute() {
            // With no active profile the ELK settings are not refreshed, and the task still ends
            // normally.
            if (ProfileHolder.getActive() != null) {
                Log_Dev.process.d(InitTasksManager.InitLogSenderManagerTask.class, "doExecute", "Initialisation process d'envoit des logs ELK");
                ELK_Datas.refreshFromVariable();
            }

            end();
        }
    }

    public static class InitNFTask extends InitTask {

        public InitNFTask() {
            super("...");
        }

        @Override
        protected void doExecute() {

            // The launch hook runs only when the legislation is active; the task ends either way.
            if(Legislation.isActive()){
                Legislation.getInstance().onLaunchApplication();
            }

            end();
        }
    }

}
