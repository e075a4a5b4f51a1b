/*
 * Builds the master print queue through DocQueueBuilder, runs the caller's runnable, and sends the
 * queue to RCSinglePrinterManager. When no favourite printer is found, the queue goes to
 * onNoPrintNF instead. printOnMain runs the runnable first, moves the printer check and printing
 * to an AsyncTask, and reports a Boolean through onDone. print does its work inside the build
 * callback, runs the runnable last, and reports nothing.
 */
package fr.zalritia.commons.process;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.GetResponse;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;

public class DefautPrintProcess {


    /**
     * Same as the two-argument form with no onDone, so no result is reported.
     */
    public static void printOnMain(Runnable runnable){
        printOnMain(runnable, null);
    }

    public static void printOnMain(Runnable runnable, GetResponse<Boolean> onDone) {

        DocQueueBuilder.getInstance().build(new DocQueueBuilder.QueueBuilderListener() {
            @Override
            public void onMasterQueue(final LMBWrapperQueue masterQueue) {

                // Runs before the empty check, so the runnable runs even when nothing is printed.
                runnable.run();
                // An empty queue counts as success: onDone gets true and nothing is queued.
                if(masterQueue.isEmpty()){
                    //Si on a pas trouvé de modèle d'impression, on informe que "c'est bon" quand même
                    if(onDone != null){
                        onDone.onResponse(true);
                    }
                } else {
                    // The favourite-printer check and the printing run in doInBackground, so in
                    // the no-printer branch onDone(true) is called from that background thread.
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            LMBPrintingCallback callback = new LMBPrintingCallback() {
                                @Override
                                public void onFailed(String errorDescription) {
                                    // Posts what = PRINTER carrying the failed queue to the message
                                    // service before reporting false.
                                    Message m = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.PRINTER, -1, -1, masterQueue);
                                    RoverCashMessageService.getInstance().post(m);

                                    if (onDone != null) {
                                        onDone.onResponse(false);
                                    }
                                }

                                @Override
                                public void onDone() {

                                    if (onDone != null) {
                                        onDone.onResponse(true);
                                    }
                                }
                            };

                            // With no favourite printer, the queue goes to onNoPrintNF, yet onDone
                            // still receives true.
                            if (LMBPrinterUtils.getFavoriPrinter() == null) {
                                onNoPrintNF(masterQueue);
                                Log_Dev.printers.i(DefautPrintProcess.class, "printOnMain", "Demande d'impression sans imprimante connecté");
                                if (onDone != null) {
                                    onDone.onResponse(true);
                                }
                            } else {
                                // The queue is handed to the manager before Print, which reports
                                // through the callback above.
                                RCSinglePrinterManager.Queue(masterQueue);
                                RCSinglePrinterManager.Print(callback);
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        });
    }


    /**
     * Unlike printOnMain, the runnable runs after the queue is handed over, and no outcome is
     * reported.
     */
    public static void print(Runnable runnable) {

        DocQueueBuilder.getInstance().build(new DocQueueBuilder.QueueBuilderListener() {
            @Override
            public void onMasterQueue(LMBWrapperQueue masterQueue) {

                if(LMBPrinterUtils.getFavoriPrinter() == null){
                    onNoPrintNF(masterQueue);
                }else{
                    RCSinglePrinterManager.Queue(masterQueue);
                    RCSinglePrinterManager.Print();
                }

                runnable.run();
            }
        });
    }
}
