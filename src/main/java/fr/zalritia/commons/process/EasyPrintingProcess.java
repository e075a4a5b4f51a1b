/*
 * Offers static entry points for printing. printDoc has the user pick a printer through
 * SelectPrinterProcess and prints one document wrapper. printQueue builds the pending document
 * queue with DocQueueBuilder and sends it to the favourite printer. If that print fails, the queue
 * is posted as a PRINTER message to the message service. orderSend means the job was handed to the
 * printer manager, not that it printed; noPrinter means no printer was available.
 */
package fr.zalritia.commons.process;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

public class EasyPrintingProcess {

    /**
     * The listener must be non-null. Print gets a null callback, so the print's result is never
     * reported, and orderSend fires as soon as the job is submitted.
     */
    public static void printDoc(final Activity activity, final LMDocument doc, final OrderSendListener listener){
        new SelectPrinterProcess(activity, new SelectPrinterProcess.OnPrinterSelectedListener() {
            @Override
            public void onPrinterSelected(LMBAbstractPrinter choice) {
                if(choice != null) {
                    RCSinglePrinterManager.Print(choice, DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.impression, true), null);
                    listener.orderSend();
                }else{
                    listener.noPrinter();
                }
            }
        });
    }

    public interface OrderSendListener{
        void orderSend();
        void noPrinter();
    }

    public static void printQueue(){
        // The cast picks the Runnable overload for the null argument, which would otherwise be
        // ambiguous.
        printQueue((Runnable) null);
    }

    /**
     * The same runnable runs whether or not a printer was found, and a null runnable makes the
     * call fire-and-forget.
     */
    public static void printQueue(final Runnable ok){
        printQueue(new OrderSendListener() {
            @Override
            public void orderSend() {
                if(ok != null) ok.run();
            }

            @Override
            public void noPrinter() {
                if(ok != null) ok.run();
            }
        });
    }

    public static void printQueue(final OrderSendListener listener) {
        Log_Dev.printers.i(EasyPrintingProcess.class, "printQueue");
        DocQueueBuilder.getInstance().build(new DocQueueBuilder.QueueBuilderListener() {
            @Override
            public void onMasterQueue(final LMBWrapperQueue masterQueue) {
                Log_Dev.printers.i(EasyPrintingProcess.class, "printQueue.onMasterQueue", "MasterQueue : " + masterQueue.isEmpty());
                final LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
                if(favoriPrinter != null) {
                    // Only a non-empty queue is added, while Print is called in both cases.
                    if (!masterQueue.isEmpty()) {
                        RCSinglePrinterManager.Queue(favoriPrinter, masterQueue);
                    }
                    RCSinglePrinterManager.Print(favoriPrinter, new LMBPrintingCallback() {
                        @Override
                        public void onFailed(String message) {
                            Log_Dev.printers.i(EasyPrintingProcess.class, "printQueue.onMasterQueue.onFailes : " + message);
                            // what = PRINTER: put the queue back for a later retry
                            Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.PRINTER, -1, -1, masterQueue);
                            RoverCashMessageService.getInstance().post(msg);
                        }

                        @Override
                        public void onDone() {
                            Log_Dev.printers.i(EasyPrintingProcess.class, "printQueue.onMasterQueue.onDone");

                        }
                    });
                    // Called right after Print returns, before onFailed or onDone can have run.
                    listener.orderSend();
                }else{
                    Log_Dev.printers.i(EasyPrintingProcess.class, "printQueue.onMasterQueue.noPrinter");
                    listener.noPrinter();
                    onNoPrintNF(masterQueue);
                }
            }
        });
    }

}
