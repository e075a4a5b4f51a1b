/*
 * Batches print jobs for one printer and runs them one at a time. Callers add wrappers to the
 * current queue, then call print(), which wraps the queue in a numbered PrinterAction and adds it
 * to the action list on the main looper. dequeueOneAction starts the next action only when none is
 * running and the customer display is idle. A PrintingCallback, matched by action id against
 * currentPrinterAction, then runs the per-id callbacks, records any drawer opening and starts the
 * next action. The static helpers send queue and print calls to a given printer's manager, or to
 * the favourite printer's manager.
 */
package fr.zalritia.core.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.ouvertureTiroir.HistoriqueTiroirCaisseOuverture;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBStringWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.tpe.PaymentDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RCSinglePrinterManager {

    private static final String TAG = "RCSinglePrinterManager";
    /**
     * Caller callbacks keyed by action id. Entries are removed on done or failure, but not on
     * timeout.
     */
    private HashMap<Integer, LMBPrintingCallback> callbacks = new HashMap<>();
    /**
     * One KPI log per action id. It starts when a callback is registered and is ended and removed
     * in executePrinterAction.
     */
    private HashMap<Integer, Log_Kpi> logsKpis = new HashMap<>();
    private RCPrinterManagerListener listener;

    public void setListener(RCPrinterManagerListener listener) {
        this.listener = listener;
    }

    LMBAbstractPrinter printer;
    LMBWrapperQueue wrapperQueue;

    private List<PrinterAction> actions;
    /**
     * True while an action is out at the printer. It is cleared at the start of every
     * dequeueOneAction, so a false value never blocks the next action.
     */
    private boolean isRunning;

    public RCSinglePrinterManager(LMBAbstractPrinter printer) {
        this.printer = printer;
        this.wrapperQueue = new LMBWrapperQueue();
        this.actions = new ArrayList<>();
        this.isRunning = false;
    }

    /**
     * A second registration for the same id chains the callbacks: the earlier one runs first, then
     * the new one. The KPI log is created and stored even when the callback is null.
     */
    public void addPrintingCallToAction(int idAction, final LMBPrintingCallback callback) {
        Log_Kpi logsKpi = new Log_Kpi(Log_Kpi.KpiMetrics.VENTE_VALIDATION_IMPRESSION_ATTENTE);
        logsKpi.addInfoSupp("id_action", idAction);

        logsKpis.put(idAction, logsKpi);

        Log_Dev.printers.i(RCSinglePrinterManager.class, "addPrintingCallToAction", "idAction : " + idAction);
        if (callback != null) {
            if (callbacks.containsKey(idAction)) {
                final LMBPrintingCallback previousCallback = callbacks.get(idAction);
                callbacks.put(idAction, new LMBPrintingCallback() {
                    @Override
                    public void onFailed(String message) {
                        previousCallback.onFailed(message);
                        callback.onFailed(message);
                    }

                    @Override
                    public void onDone() {
                        previousCallback.onDone();
                        callback.onDone();
                    }
                });
            } else {
                callbacks.put(idAction, callback);
            }
        }
    }

    /**
     * Wraps plain text in a dummy wrapper with id -1. Its JSON form, a single ColLine holding the
     * text, is built only when initJsonWrapper is called.
     */
    public void queue(final String text) {
        LMBWrapper wrapper = new LMBWrapper() {

            @Override
            public void initJsonWrapper(Context context) {
                JsonWrapper wrapper = new JsonWrapper(1, 0L, text);
                wrapper.addLine(new ColLine(text));
                setJsonWrapper(wrapper);
            }

            @Override
            public WrapperType getTypeObjet() {
                return WrapperType.DUMMY;
            }

            @Override
            public long getIdObjet() {
                return -1;
            }
        };
        wrapperQueue.queueWrapper(wrapper);
    }

    public void queue(LMBWrapperQueue queue) {
        wrapperQueue.queueWrappers(queue);
    }

    public void queue(LMBWrapper wrapper) {
        wrapperQueue.queueWrapper(wrapper);
    }

    /**
     * Runs print with a callback that does nothing, so the only result is the action id, or -1
     * when nothing is queued.
     */
    public int print() {
        return print(new LMBPrintingCallback() {
            @Override
            public void onDone() {

            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    /**
     * @param callback Appelée immédiatement (onDone) s'il n'y a rien à imprimer
     */
    public int print(final LMBPrintingCallback callback) {
        // An empty queue creates no action. The caller gets onDone at once and the id -1.
        if (wrapperQueue.isEmpty()) {
            if (callback != null) {
                callback.onDone();
            }
            return -1;
        }
        final PrinterAction action = new PrinterAction(wrapperQueue);

        action.setCallback(new Runnable() {
            @Override
            public void run() {
                // This reads the manager's wrapperQueue field at run time, not the queue passed to
                // the constructor. Wrappers added after print() but before the action starts go
                // out with it. If an earlier action already took everything, this one ends as done
                // and the next one is dequeued.
                if (wrapperQueue.isEmpty()) {
                    Log_Dev.printers.i(PrinterAction.class, "callback.run", "wrapperQueue is empty");
                    LMBPrintingCallback skippedCallback = callbacks.remove(action.id);
                    if (skippedCallback != null) {
                        skippedCallback.onDone();
                    }
                    dequeueOneAction();
                } else {
                    Log_Kpi logsKpi = new Log_Kpi(Log_Kpi.KpiMetrics.VENTE_VALIDATION_IMPRESSION_INIT_JSON_WRAPPER);
                    wrapperQueue.initJsonWrappers();
                    logsKpi.end();

                    PrintingCallback printingCallback = new PrintingCallback(action);
                    printer.print(wrapperQueue, printingCallback);
                    // The queue now belongs to the printer. A fresh one takes later queue() calls
                    // so they cannot change the batch being printed.
                    wrapperQueue = new LMBWrapperQueue();

                }
            }
        });

        // The action joins the list through a post, not a direct call. When print runs on the main
        // thread, the caller's addPrintingCallToAction that follows always lands before the action
        // can start.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addToQueue(action);
            }
        });

        return action.id;
    }

    /**
     * Adding only starts work when nothing is running; otherwise the running action's callback
     * dequeues this one later.
     */
    void addToQueue(PrinterAction action) {
        actions.add(action);
        if (!isRunning) {
            dequeueOneAction();
        }
    }

    /**
     * The action whose printer result is awaited. PrintingCallback ignores results whose action id
     * does not match it.
     */
    private PrinterAction currentPrinterAction = null;

    private void dequeueOneAction() {
        Log_Dev.printers.d(RCSinglePrinterManager.class, "dequeueOneAction", "DEBUT");
        isRunning = false;
        // While the customer display is showing a message, pending actions stay listed. They run
        // later through resumePrint, or through the next addToQueue.
        if (LMBDisplayerManager.getInstance().isDisplaying()) {
            Log_Dev.printers.d(RCSinglePrinterManager.class, "dequeueOneAction", "Un message est en train d'être afficher sur l'afficheur client, on attend");
            return;
        }
        // With nothing left to print, the customer display is resumed if it was waiting.
        if (actions != null && actions.size() <= 0) {

            if (LMBDisplayerManager.getInstance().hasToResumeDisplay()) {
                Log_Dev.printers.d(RCSinglePrinterManager.class, "dequeueOneAction", "On met a jours l'afficheur client");
                LMBDisplayerManager.getInstance().resumeDisplay();
            }
            Log_Dev.printers.d(RCSinglePrinterManager.class, "dequeueOneAction", "Rien a imprimer");
            return;
        }
        PrinterAction action = actions.remove(0);
        // With no printer, every pending action is dropped. The listener is notified and, when the
        // legislation module is active, an unavailable-printer event is recorded.
        if (printer == null) {
            actions.clear();
            listener.onNoPrinterActive();
            if (Legislation.isActive()) {
                Legislation.getInstance().enregistrerJet(NFEvenement.IMPRIMANTE_INDISPO);
            }
            Log_Dev.printers.i(RCSinglePrinterManager.class, "dequeueOneAction", "Pas d'imprimante");
        } else {
            // Printing takes over from the customer display, so the display is disconnected before
            // the action runs.
            isRunning = true;
            // Le fait d'imprimer va arreter l'affichage client
            LMBDisplayerManager.getInstance().disconnect();
            Log_Dev.printers.d(RCSinglePrinterManager.class, "dequeueOneAction", "FIN - execution de l'action d'impression");
            executePrinterAction(action);
        }
    }

    private void executePrinterAction(PrinterAction act) {
        Log_Dev.printers.i(getClass(), "executePrinterAction", "Action : " + act.id);

        try {
            // The catch also covers ids that have no KPI log, where remove returns null.
            logsKpis.remove(act.id).end();
        } catch (Exception err) {
        }

        this.currentPrinterAction = act;
        this.currentPrinterAction.status = "En cours";
        act.act();
    }

    public PrintingCallback getPrintingCallback(PrinterAction action) {
        return new PrintingCallback(action);
    }

    /**
     * True while actions are waiting or one is running. Callers use it, with resumePrint, to
     * restart work that was held back by the customer display.
     */
    public boolean hasToResumePrint() {
        return actions.size() > 0 || isRunning;
    }

    public void resumePrint() {
        if (!isRunning) {
            dequeueOneAction();
        }
    }


    /**
     * Ties printer results to one action. The doneOrFailed and timedOut flags on the action make
     * repeated or late results harmless.
     */
    public class PrintingCallback implements LMBPrintingCallback {

        public PrinterAction action;

        public PrintingCallback(PrinterAction action) {
            this.action = action;
        }

        /**
         * Appelé quand le délai entre l'impression et sa confirmation est dépassé : l'impression est marquée en erreur et on passe à la suivante.
         */
        @Override
        public void onTimedOut() {
            // Only the first timeout counts. A timeout for an action that is no longer current is
            // ignored.
            if (this.action.timedOut) {
                return;
            }
            if (currentPrinterAction != null && currentPrinterAction.id == action.id) {
                Log_Dev.printers.w(getClass(), "onTimeOut", printer.getLabel() + " id " + action.id);
                action.timedOut = true;
                action.status = "Erreur";
                // The callback is notified but kept in the map. A later onDone or onFailed can
                // still reach it while this action is current.
                if (callbacks.containsKey(action.id)) {
                    LMBPrintingCallback callback = callbacks.get(action.id);
                    callback.onFailed("TIME_OUT");
                }

                // The next action starts without waiting for the printer. If the list was empty,
                // this action stays current, and a late result still runs its callbacks.
                dequeueOneAction();
            }
        }

        /**
         * Appelé quand il y a une erreur d'impression
         *
         * @param message info supplémentaire
         */
        @Override
        public void onFailed(String message) {
            // Only the first done-or-failed result is handled.
            if (this.action.doneOrFailed) {
                return;
            }
            if (currentPrinterAction != null && currentPrinterAction.id == action.id) {
                this.action.doneOrFailed = true;
                action.status = "Erreur";
                Log_Dev.printers.w(getClass(), "onFailed", printer.getLabel() + " : " + message + " id " + action.id);
                if (callbacks.containsKey(action.id)) {
                    LMBPrintingCallback callback = callbacks.get(action.id);
                    callback.onFailed(message);
                    callbacks.remove(action.id);
                }

                currentPrinterAction = null;
                // After a timeout, the next action was already started, so it is not dequeued a
                // second time. The check stops two actions running at once.
                if (!action.timedOut) {
                    dequeueOneAction();
                }

                action.onFail();
            }
        }

        /**
         * Appelé quand l'impression est confirmée
         */
        @Override
        public void onDone() {
            if (this.action.doneOrFailed) {
                return;
            }
            // The action's own success handler runs even when the action is no longer current, for
            // example after a timeout moved on.
            this.action.onSuccess();
            if (currentPrinterAction != null && currentPrinterAction.id == action.id) {
                this.action.doneOrFailed = true;
                action.status = "Success";
                Log_Dev.printers.i(getClass(), "onDone", printer.getLabel() + " id " + action.id);

                if (callbacks.containsKey(action.id)) {
                    // The caller callback runs on the main looper. The map entry is read and
                    // removed there, not here.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            LMBPrintingCallback callback = callbacks.get(action.id);
                            callback.onDone();
                            callbacks.remove(action.id);
                        }
                    });

                }

                // An action carrying a drawer manager notifies its drawer callback and records the
                // drawer opening, with its reason and transaction.
                DrawerManager drawer = action.drawerManager;

                if (drawer != null) {
                    if (drawer.drawerCallback != null) {
                        drawer.drawerCallback.onOpenSuccessed();
                    }
                    new HistoriqueTiroirCaisseOuverture()
                            .enregistre(action.drawerManager.motif, action.drawerManager.transaction);
                }

                currentPrinterAction = null;
                // As in onFailed, a timed-out action has already handed over to the next one.
                if (!action.timedOut) {
                    dequeueOneAction();
                }
            }
        }
    }


    /**
     * Shared by all managers. It keeps each print-then-register pair in the static Print methods
     * from interleaving with another thread's pair.
     */
    private static final Object lock = new Object();

    /**
     * Only queries and logs the favourite printer's connection status. Nothing is started when
     * there is no favourite printer.
     */
    public static void StartService() {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter != null) {
            favoriPrinter.getStatutConnexion(new LMBAbstractPrinter.StatutConnexionListener() {
                @Override
                public void onEnd(PaymentDevice.StatutConnexion statutConnexion) {
                    if (statutConnexion == PaymentDevice.StatutConnexion.CONNECTED) {
                        Log_Dev.printers.i(RCSinglePrinterManager.class, "StartService", "Main printer connexion success");
                    } else if (statutConnexion == PaymentDevice.StatutConnexion.NOT_CONNECTED) {
                        Log_Dev.printers.i(RCSinglePrinterManager.class, "StartService", "Main printer connexion failed");
                    } else if (statutConnexion == PaymentDevice.StatutConnexion.NOT_TESTED) {
                        Log_Dev.printers.i(RCSinglePrinterManager.class, "StartService", "Main printer not tested");
                    }
                }
            });
        }
    }

    /**
     * With no favourite printer, this reports an empty queue.
     */
    public static boolean isEmpty() {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter == null) {
            return true;
        }
        return favoriPrinter.getManager().wrapperQueue.isEmpty();
    }

    public static void Queue(LMBWrapperQueue wrapperQueue) {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter == null) {
            return;
        }
        favoriPrinter.getManager().queue(wrapperQueue);
    }

    public static void Queue(LMBWrapper wrapper) {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter == null) {
            return;
        }
        favoriPrinter.getManager().queue(wrapper);
    }

    /**
     * Wraps the text in an LMBStringWrapper and queues it. A null printer makes this a no-op.
     */
    public static void Queue(LMBAbstractPrinter printer, String text) {
        Queue(printer, new LMBStringWrapper(text));
    }

    public static void Queue(LMBAbstractPrinter printer, LMBWrapper wrapper) {
        if (printer == null) {
            return;
        }
        printer.getManager().queue(wrapper);
    }

    public static void Queue(LMBAbstractPrinter printer, LMBWrapperQueue wrapperQueue) {
        if (printer == null) {
            return;
        }
        printer.getManager().queue(wrapperQueue);
    }

    public static void SetListener(RCPrinterManagerListener listener) {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter == null) {
            return;
        }
        favoriPrinter.getManager().setListener(listener);
    }

    public static void Print() {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter == null) {
            return;
        }
        favoriPrinter.getManager().print();
    }

    public static void Print(LMBAbstractPrinter printer) {
        if (printer == null) {
            return;
        }
        printer.getManager().print();
    }

    /**
     * Queues the wrapper and prints it, then registers the callback under the new action id. A
     * null printer reports the no-printer error string through the callback.
     */
    public static void Print(LMBAbstractPrinter printer, LMBWrapper wrapper, LMBPrintingCallback callback) {
        Log_Dev.printers.i(RCSinglePrinterManager.class, "Print");
        if (printer == null) {
            callback.onFailed(CommonsCore.getContext().getString(R.string.error_no_printer));
            return;
        }
        synchronized (lock) {
            printer.getManager().queue(wrapper);
            int idAction = printer.getManager().print();
            printer.getManager().addPrintingCallToAction(idAction, callback);
        }
    }

    public static void Print(LMBAbstractPrinter printer, LMBPrintingCallback callback) {
        if (printer == null) {
            callback.onFailed(CommonsCore.getContext().getString(R.string.error_no_printer));
            return;
        }
        synchronized (lock) {
            int idAction = printer.getManager().print();
            // Nothing was queued, so the callback completes at once instead of being registered.
            if (idAction == -1) {
                if (callback != null) {
                    callback.onDone();
                }
            } else {
                printer.getManager().addPrintingCallToAction(idAction, callback);
            }
        }
    }

    public static void Print(LMBPrintingCallback callback) {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter == null) {

            if (callback != null) {
                callback.onFailed(CommonsCore.getContext().getString(R.string.error_no_printer));
                Log_Dev.printers.i(RCSinglePrinterManager.class, "Print", "Appel d'impression sans imprimante favorite");
            }
            return;
        }
        synchronized (lock) {
            // print(callback) uses the callback only when the queue is empty. Otherwise the caller
            // hears the result through the registration under the returned id.
            int idAction = favoriPrinter.getManager().print(callback);
            favoriPrinter.getManager().addPrintingCallToAction(idAction, callback);
        }
    }

    public static void Print(String text) {
        RCSinglePrinterManager.Queue(new LMBStringWrapper(text));
        RCSinglePrinterManager.Print();
    }

    public static boolean mainPrinterHasToResume() {
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (favoriPrinter == null) {
            return false;
        }
        return favoriPrinter.getManager().hasToResumePrint();
    }

    public static void mainPrinterResume() {
        LMBPrinterUtils.getFavoriPrinter().getManager().resumePrint();
    }

}
