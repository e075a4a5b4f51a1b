/*
 * Keeps one active connector manager and starts or stops, as a group, the processes its subclass
 * builds in the constructor. Before init, getInstance hands out a throwaway Fake with no
 * processes, whose restart only records that a restart was asked for. init stores the real manager
 * and, if such a request is pending, posts a restart 2000 ms later. queueIn forwards events to the
 * stored manager and drops them when none is set.
 */
package fr.zalritia.core.connecteurs;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;

import java.util.ArrayList;
import java.util.List;

public abstract class ConnecteurManager {

    protected static boolean hasToRestart = false;
    /**
     * Stays null until init; until then getInstance builds a new Fake on every call, so nothing
     * done to it is kept except the hasToRestart flag.
     */
    protected static ConnecteurManager INSTANCE = null;

    private List<IConnecteurProcess> processes = new ArrayList<>();

    public static ConnecteurManager getInstance() {
        if(INSTANCE != null){
            return INSTANCE;
        } else {
            return new Fake();
        }
    }

    /**
     * getWorkingProcess runs inside the superclass constructor, before any subclass constructor
     * body, so an override must not rely on fields the subclass sets there.
     */
    public ConnecteurManager() {
        processes = getWorkingProcess();
    }

    protected abstract List<IConnecteurProcess> getWorkingProcess();

    /**
     * Every process is stopped first; when canStart returns false they all stay stopped.
     */
    public void restart() {
        Log_Dev.edi.d(getClass(), "restart", "Try Restarting connecteur process");
        stop();
        if (canStart()) {
            Log_Dev.edi.d(getInstance().getClass(), "restart", "Restarting connecteur process");
            for (IConnecteurProcess process : processes) {
                process.start();
            }
        }
    }

    public final void stop() {
        Log_Dev.edi.i(getClass(), "stop", "Stopping connecteur process");
        for (IConnecteurProcess process : processes) {
            process.stop();
        }
    }

    public static void init(ConnecteurManager manager) {

        Log_Dev.edi.i(ConnecteurManager.class, "init", "Initialisation du ConnecteurManageur : " + manager.getClass());
        INSTANCE = manager;

        // Only true when restart was called on a Fake before this init, so a restart asked for too
        // early is replayed once.
        if (hasToRestart) {
            hasToRestart = false;
            // Looper.myLooper() is null on a thread without a looper, so the main looper is used
            // instead.
            Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads INSTANCE when the delay ends, so a later init within the 2 seconds
                    // gets the restart.
                    INSTANCE.restart();
                }
            }, 2000);
        }
    }


    protected abstract <T extends LMBEventMaker> void queue(T maker, LMBEvent.Type type);

    public static <T extends LMBEventMaker> void queueIn(T maker, LMBEvent.Type type) {
        // The log shows whether a manager was registered; without one the event is silently
        // dropped.
        Log_Dev.edi.i(ConnecteurManager.class, "queueIn", type.name() + "_" + maker.getEvtModelName() + " | " + (INSTANCE != null));
        if (INSTANCE != null) {
            INSTANCE.queue(maker, type);
        }
    }


    /**
     * Default allows starting; subclasses override it to keep processes stopped after restart.
     */
    protected boolean canStart() {
        return true;
    }

    private static final class Fake extends ConnecteurManager {

        @Override
        protected List<IConnecteurProcess> getWorkingProcess() {
            return new ArrayList<>(0);
        }

        @Override
        protected <T extends LMBEventMaker> void queue(T maker, LMBEvent.Type type) {

        }

        @Override
        public void restart() {
            hasToRestart = true;
        }
    }
}
