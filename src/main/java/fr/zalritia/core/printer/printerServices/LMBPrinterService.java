/*
 * Contract shared by every printer service, with default bodies that either succeed at once or
 * report that a feature is not supported. The print entry point runs on a new thread, where
 * beforePrint acts as a gate. JsonWrapperReader.decodeWrapper then renders the wrapper queue
 * through the printer's reader. Only when decoding reports its end is sendPrint called to transmit
 * the printer's commands. Implementations override connection handling, sendPrint and whichever
 * check or drawer features their hardware offers.
 */
package fr.zalritia.core.printer.printerServices;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONArray;

public interface LMBPrinterService<T extends LMBAbstractPrinter> {

    void connectService(T printer, LMBConnectionCallback callback);
    void disconnectService(T printer, LMBDisconnectionCallback callback);
    boolean isServiceConnected();
    boolean isServiceConnecting();
    /**
     * Defaults to the negation of isServiceConnected, so a service that is still connecting also
     * counts as disconnected unless this is overridden.
     */
    default boolean isServiceDisconnected(){
        return !isServiceConnected();
    }
    default void print(final T printer, final LMBWrapperQueue queue, final LMBPrintingCallback callback){
        // The work leaves the caller's thread; two KPI timers measure the gate and the wrapper
        // decoding separately.
        Utils.ThreadUtils.createAndStart(getClass(), "print",  new Runnable() {
            @Override
            public void run() {
                Log_Kpi kpi_l = new Log_Kpi(Log_Kpi.KpiMetrics.IMPRESSION_BEFORE_PRINT);
                // When beforePrint returns false nothing more happens here and the callback is not
                // called, so an implementation that refuses must report through the callback
                // itself.
                if(beforePrint(printer, callback)) {
                    kpi_l.end();
                    Log_Kpi kpiDecodeWrapper = new Log_Kpi(Log_Kpi.KpiMetrics.IMPRESSION_DECODE_WRAPPER);
                    JsonWrapperReader.decodeWrapper(queue, printer.getPrinterReader(), printer.isStyleDisplayable(), new JsonWrapperReader.OnReadEnded() {
                        @Override
                        public void onTheEnd() {
                            kpiDecodeWrapper.end();
                            // The queue is turned into JSON only when printer debug logging is
                            // enabled.
                            if(Log_Dev.printers.d()){
                                JSONArray commande = queue.toJSONArray();
                                Log_Dev.printers.d(LMBPrinterService.this.getClass(), "print", commande.toString());
                            }
                            // sendPrint runs from the decoder's end callback, after the reader has
                            // built the printer's commands.
                            sendPrint(printer, callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * The default gate lets every print through.
     */
    default boolean beforePrint(T printer, LMBPrintingCallback callback){
        return true;
    }
    /**
     * The default transmission reports success without sending anything.
     */
    default void sendPrint(T printer, LMBPrintingCallback callback){
        callback.onDone();
    }

    default void openDrawer(T printer, LMBPrintingCallback callback){
        callback.onFailed(CommonsCore.getContext().getString(R.string.pas_tiroir_caisse));
    }

    /**
     * Check features default to a user message and a failed end; simpleEjectCheck instead reports
     * success, and simpleCloseCheck does nothing.
     */
    default void readCheck(CheckControlCallback controlCallback){
        controlCallback.onMessage(CommonsCore.getResourceString(R.string.printer_incompatible_check_read));
        controlCallback.onEnd(false);
    }

    default void simpleConnectCheck(IConnectCheck caller, CheckControlCallback controlCallback){
        caller.onEnd(false);
    }

    default void simpleReadCheck(IReadCheck caller, CheckControlCallback controlCallback){
        caller.onEnd(IReadCheck.ResultReadCheck.FAIL);
    }

    default void printCheck(BigDecimal amount, CheckControlCallback controlCallback){
        controlCallback.onMessage(CommonsCore.getResourceString(R.string.printer_incompatible_check_print));
        controlCallback.onEnd(false);
    }

    default void simplePrintCheck(IPrintCheck caller, BigDecimal amount, String location, String remitter, Date checkDate, String bank, CheckControlCallback controlCallback){
        caller.onEnd(false);
    }

    default void readPrintCheck(CheckControlCallback controlCallback, BigDecimal amount, String payableTo){
        controlCallback.onMessage(CommonsCore.getResourceString(R.string.printer_incompatible_check_print));
        controlCallback.onEnd(false);
    }

    default void simpleCloseCheck(CheckControlCallback controlCallback){
    }

    default void simpleEjectCheck(IEjectCheck caller, CheckControlCallback controlCallback){
        caller.onEnd(true);
    }

    interface IConnectCheck{
        void onEnd(boolean success);
    }
    interface IReadCheck{
        enum ResultReadCheck{
            SUCCESS, FAIL, FAIL_NOTIFY
        }
        void onRead(String check);
        void onEnd(ResultReadCheck result);
    }
    interface IPrintCheck {
        void onEnd(boolean success);
    }

    interface IEjectCheck{
        void onEnd(boolean success);
    }
}
