/*
 * Base for a repeating background job. Each run executes the subclass's work on the shared
 * EDI_EXECUTOR and passes it a callback. The callback schedules the next start on the main looper:
 * after the delay stored in ConfigAPK under getKey, or after a fixed 60 seconds on failure. A
 * result code of 0 lengthens that delay and any other code resets it. A start that arrives while
 * the state is RUNNING_UNSTOPPABLE is only recorded in shouldStart and handled in setDaemonState
 * when that state is left; isRunning stops a second task from being executed while one is active.
 */
package fr.zalritia.core.connecteurs.esb2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.RCCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.connecteurs.IConnecteurProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class LMBDaemon implements IConnecteurProcess {

    /**
     * In seconds; callStartAfterDelayError turns it into 60000 ms.
     */
    private static final int ERROR_DELAY = 60;
    /**
     * Static, so every daemon instance submits to this one pool.
     */
    private static final ThreadPoolExecutor EDI_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("EDI_EXECUTOR", 5, 20, 1);

    private LMBDaemonState mDaemonState = LMBDaemonState.STOPPED;

    private DaemonWorkerThread daemonWorkerThread;
    /**
     * Posts the delayed runnable; doStop removes it so a stopped daemon does not wake up again.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    /**
     * Set by start during RUNNING_UNSTOPPABLE and cleared in setDaemonState once the deferred
     * start has been handled.
     */
    private boolean shouldStart = false;
    /**
     * Volatile because the callback and the catch block write it from a pool thread while start
     * reads it on the caller's thread.
     */
    private volatile boolean isRunning = false;

    /**
     * Reset on each forceStart; a value above 1 means the subclass called the callback more than
     * once in one run, which is logged.
     */
    private int countCallBack = 0;

    private List<LMBDaemonListener> daemonListerners = new ArrayList<>(0);

    /**
     * The first run uses a freshly reset delay, not one left over from an earlier daemon on the
     * same key.
     */
    protected LMBDaemon() {
        ConfigAPK.resetDelay(getKey());
    }

    /**
     * Each callback call schedules the next start; if work calls neither method, isRunning stays
     * true and no next run is scheduled.
     */
    protected abstract void work(RoverCashProfile profile, WorkCallback callback) throws InterruptedException;

    @Override
    public void start() {
        // Three cases: with no task yet, the delay is reset and a run starts; during
        // RUNNING_UNSTOPPABLE the start is deferred; otherwise the old task is cancelled and a new
        // one starts. Delayed restarts take the last branch, so the stored delay is kept between
        // runs.
        if (daemonWorkerThread != null) {
            if (mDaemonState == LMBDaemonState.RUNNING_UNSTOPPABLE) {
                shouldStart = true;
            } else {
                daemonWorkerThread.cancel(true);
                forceStart();
            }
        } else {
            resetDelay();
            forceStart();
        }
    }

    private void forceStart() {
        Log_Dev.edi.d(getDaemonClass(), "forceStart", "Debut du travail du daemon " + getName() + " delay " + ConfigAPK.getCurrentDelay(getKey()) + " " + getIdClass());
        daemonWorkerThread = new DaemonWorkerThread();
        boolean alreadyRunning = isRunning;
        // Set before the task is executed: a short task reaches its callback, which clears
        // isRunning, before executeOnExecutor returns.
        isRunning = true;
        countCallBack = 0;
        // isRunning stays true until a callback, stop, the exception path or a run without an LMB
        // profile clears it, so a second forceStart during that time creates a task but never
        // executes it.
        if (!alreadyRunning) {
            daemonWorkerThread.executeOnExecutor(EDI_EXECUTOR);
        } else {
            Log_Dev.edi.e(getDaemonClass(), "forceStart", "Le daemon est déja en cours d'execution");
        }
    }

    @Override
    public void stop() {
        // Clearing daemonWorkerThread makes the catch block skip its retry and makes the next
        // start reset the delay.
        if (daemonWorkerThread == null) {
            doStop();
        } else {
            daemonWorkerThread.cancel(true);
            daemonWorkerThread = null;
            doStop();
        }
    }

    private void doStop() {
        Log_Dev.edi.d(LMBDaemon.class, "doStop", "Stop du daemon " + getName() + " " + getIdClass());

        handler.removeCallbacks(runnable);
        setDaemonState(LMBDaemonState.STOPPED);

        isRunning = false;
    }

    private class DaemonWorkerThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that calls executeOnExecutor, before the background part begins.
            setDaemonState(LMBDaemonState.RUNNING_STOPPABLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Names the pool thread after the daemon so log lines show which daemon is running.
            Thread.currentThread().setName(getName());

            // The active profile is read once per run; a profile change is seen on the next run.
            RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
            try {
                // Without an active LMB profile, work is skipped and a start is rescheduled after
                // the increased delay.
                if (activeProfile != null && activeProfile.isLMBProfile()) {
                    WorkCallback callback = new WorkCallback() {
                        @Override
                        public void worked(int resultCode) {
                            countCallBack++;

                            if (countCallBack > 1) {
                                Log_Dev.edi.e(getDaemonClass(), "doInBackground", "Le callback a été appelé " + countCallBack + " fois");
                            }

                            // The short RUNNING_UNSTOPPABLE window around the delay update is when
                            // a start gets deferred; the change to RUNNING_STOPPABLE below is
                            // where a pending start is handled.
                            setDaemonState(LMBDaemonState.RUNNING_UNSTOPPABLE);

                            // resultCode 0 lengthens the stored delay; any other value resets it
                            // before the next run is scheduled.
                            if (resultCode == 0) {
                                incrementDelay();
                            } else {
                                resetDelay();
                            }
                            Log_Dev.edi.d(getDaemonClass(), "worked", "Fin du travail du daemon " + getName() + " " + getIdClass());

                            setDaemonState(LMBDaemonState.RUNNING_STOPPABLE);
                            setDaemonState(LMBDaemonState.SLEEPING);

                            callStartAfterDelay();
                        }

                        @Override
                        public void echec() {
                            countCallBack++;
                            if (countCallBack > 1) {
                                Log_Dev.edi.e(getDaemonClass(), "doInBackground", "Le callback a été appelé " + countCallBack + " fois");
                            }

                            setDaemonState(LMBDaemonState.RUNNING_UNSTOPPABLE);

                            Log_Dev.edi.d(getDaemonClass(), "echec", "Fin du travail EN ERREUR du daemon " + getName() + " " + getIdClass());

                            setDaemonState(LMBDaemonState.RUNNING_STOPPABLE);
                            setDaemonState(LMBDaemonState.SLEEPING);

                            // Retries after the fixed ERROR_DELAY; the stored delay is neither
                            // increased nor reset.
                            callStartAfterDelayError();
                        }
                    };

                    work(activeProfile, callback);

                } else {
                    incrementDelay();
                    callStartAfterDelay();
                    Log_Dev.edi.e(getDaemonClass(), "doInBackground", "Le profile actif " + (activeProfile == null ? "" : activeProfile.getAppLogin()) + " n'est pas un profile LMB, impossible d'utiliser le daemon " + getName());
                }
            } catch (Exception e) {
                // Sets the thread's interrupt flag before logging, then schedules a retry with the
                // increased delay, unless stop cleared the task: a stopped daemon stays stopped.
                Thread.currentThread().interrupt();
                Log_Dev.edi.e(getDaemonClass(), "doInBackground", e.getMessage(), e.getStackTrace());
                if (daemonWorkerThread != null) {
                    incrementDelay();
                    callStartAfterDelay();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log_Dev.edi.d(getDaemonClass(), "onCancelled", "Le daemon " + getName() + " a été annulé");
            setDaemonState(LMBDaemonState.STOPPED);
        }
    }

    protected void callStartAfterDelay() {
        // Asks RCCore to check the LMB state on the main thread after every run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RCCore.checkLMBState();
            }
        });
        // Cleared before the delayed start is queued so that start can execute a new task.
        isRunning = false;
        // The stored delay is in seconds: a delay of 30 posts the start 30000 ms later.
        handler.postDelayed(runnable, ConfigAPK.getCurrentDelay(getKey()) * 1000);
    }

    protected void callStartAfterDelayError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RCCore.checkLMBState();
            }
        });
        isRunning = false;
        handler.postDelayed(runnable, ERROR_DELAY * 1000);
    }

    private String getIdClass() {
        // Returns the seven characters before the last one of toString: for a string ending in
        // "@1b6d3586" this gives "1b6d358". Used only in logs; a toString shorter than 8
        // characters makes substring throw.
        String string = this.toString();
        return string.substring(string.length() - 8, string.length() - 1);
    }

    public abstract String getName();

    private Class<? extends LMBDaemon> getDaemonClass() {
        return getClass();
    }

    protected void incrementDelay() {
        ConfigAPK.incrementDelay(getKey());
    }

    /**
     * Daemons that keep the default share one delay entry; override it to give a daemon its own
     * delay.
     */
    protected ConfigAPK.DaemonConfig.DaemonKey getKey() {
        return ConfigAPK.DaemonConfig.DaemonKey.defaultDaemon;
    }

    protected void resetDelay() {
        ConfigAPK.resetDelay(getKey());
    }

    public interface WorkCallback {
        void worked(int resultCode);

        void echec();
    }

    /**
     * A listener that is already registered, by equals, is not added a second time.
     */
    public final void registerDaemonListener(LMBDaemonListener listener) {
        try {
            if (!daemonListerners.contains(listener)) {
                daemonListerners.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unregisterDaemonListener(LMBDaemonListener listener) {
        try {
            daemonListerners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changing to the current state does nothing. Leaving RUNNING_UNSTOPPABLE while a start is
     * pending cancels the current task, removes any delayed start and calls forceStart, all before
     * the new state is stored.
     */
    protected void setDaemonState(LMBDaemonState newState) {
        if (mDaemonState != newState) {
            if (mDaemonState == LMBDaemonState.RUNNING_UNSTOPPABLE && shouldStart) {
                daemonWorkerThread.cancel(true);
                handler.removeCallbacks(runnable);
                forceStart();
                shouldStart = false;
            }
            mDaemonState = newState;
        }
    }
}
