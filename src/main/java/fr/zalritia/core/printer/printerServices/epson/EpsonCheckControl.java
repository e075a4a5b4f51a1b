/*
 * Drives an Epson hybrid printer to read a check's MICR line, print amount, bank and date fields
 * onto the check, and eject it, turning the SDK's asynchronous callbacks into blocking calls. Each
 * public operation registers this object as the printer's status and receive listener through
 * init, runs a short-circuiting chain of steps, then detaches the listeners with endSequence.
 * Steps that wait on the device arm a numbered ESemaphore (1 for receive results, 2 for status
 * changes), issue the SDK call and block until onHybdReceive or onHybdStatusChange signals it.
 * lastReceiveCode carries the callback's result code back to the blocked thread.
 */
package fr.zalritia.core.printer.printerServices.epson;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.HybdReceiveListener;
import com.epson.epos2.printer.HybdStatusChangeListener;
import com.epson.epos2.printer.HybridPrinter;
import com.epson.epos2.printer.HybridPrinterStatusInfo;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.utils.ESemaphore;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class EpsonCheckControl implements HybdStatusChangeListener, HybdReceiveListener {
    protected String address;
    protected HybridPrinter hybridPrinter;
    protected LMBPrinterService.IReadCheck readListener;
    private CheckControlCallback callback;
    /**
     * Written by the SDK callback thread and read by the waiting thread, hence volatile; -1 means
     * no receive callback has arrived since the wait was armed.
     */
    private volatile int lastReceiveCode = -1;

    public EpsonCheckControl(String address, HybridPrinter hybridPrinter, CheckControlCallback callback) {
        this.address = address;
        this.hybridPrinter = hybridPrinter;
        this.callback = callback;
    }

    /**
     * Returning false on a null printer stops the chains in connect, print and eject before any
     * SDK call; read ignores this result.
     */
    private boolean init() {
        if (hybridPrinter == null) {
            return false;
        }
        hybridPrinter.setStatusChangeEventListener(this);
        hybridPrinter.setReceiveEventListener(this);
        return true;
    }

    public boolean connect() {
        boolean result = false;
        // Each step runs only if the previous one returned true, so paper type is selected only on
        // a connected, online printer; endSequence runs whatever the outcome.
        result =
                init()
                        && connectHybridPrinter()
                        && checkErrorStatus()
                        && selectPaperType();

        endSequence();
        return result;
    }

    /**
     * The result of read() is discarded here; the caller learns the outcome only through
     * readListener.onRead and onEnd, invoked from onHybdReceive before the wait returns.
     */
    public void read(LMBPrinterService.IReadCheck listener) {
        readListener = listener;
        init();
        read();
        endSequence();
    }

    public boolean print(BigDecimal montant,
                         String nomBanque,
                         String codeBanque,
                         Date dateReference,
                         String description) {
        boolean result =
                init()
                && addData(montant,
                            nomBanque,
                            codeBanque,
                            dateReference,
                            description)

                && sendData();
        // Runs whether addData or sendData failed, so page commands left in the buffer are not
        // sent with the next print.
        clearData();

        endSequence();
        return result;
    }

    public boolean eject() {
        boolean result =
                init()
                && ejectPaper();
        endSequence();
        return result;
    }

    /**
     * Signalling both semaphores first releases any thread blocked in read, sendData or ejectPaper
     * before the connection is torn down.
     */
    public void close() {
        ESemaphore.semaphoreSignal(1);
        ESemaphore.semaphoreSignal(2);
        disconnectHybridPrinter();
        endSequence();
    }

    protected boolean connectHybridPrinter() {
        boolean result = true;
        try {
            // A failure in any of the three calls disconnects and detaches listeners, so connect
            // never leaves a half-opened session behind.
            hybridPrinter.connect(address, HybridPrinter.PARAM_DEFAULT);
            hybridPrinter.beginTransaction();
            hybridPrinter.startMonitor();
        }
        catch (Epos2Exception e) {
            result = false;
            disconnectHybridPrinter();
            endSequence();
        }
        return result;
    }

    public boolean checkErrorStatus() {
        return isPrintable(hybridPrinter.getStatus());
    }

    /**
     * Only the connection and online fields are checked; a 0 in either makes the printer unusable,
     * other status fields are ignored.
     */
    protected boolean isPrintable(HybridPrinterStatusInfo status) {
        boolean isPrintable = true;

        if (status.getConnection() == 0) {
            isPrintable = false;
        }
        else if (status.getOnline() == 0) {
            isPrintable = false;
        }

        return isPrintable;
    }

    protected boolean selectPaperType() {
        try {
            hybridPrinter.selectPaperType(1);
            return true;
        } catch (Epos2Exception e) {
            return false;
        }
    }

    protected LMBPrinterService.IReadCheck.ResultReadCheck read() {
        LMBPrinterService.IReadCheck.ResultReadCheck result_read_check = LMBPrinterService.IReadCheck.ResultReadCheck.FAIL_NOTIFY;
        // Resets lastReceiveCode to -1 before the SDK call so a code left by an earlier operation
        // cannot be mistaken for this read's result.
        waitOnHybdReceiveStart();
        try {
            hybridPrinter.readMicrData(1, HybridPrinter.PARAM_DEFAULT);
        }
        catch (Epos2Exception e) {
            return result_read_check;
        }

        // 0 means the receive callback completed successfully
        if(waitOnHybdReceive() == 0){
            result_read_check = LMBPrinterService.IReadCheck.ResultReadCheck.SUCCESS;
        }

        return result_read_check;
    }

    /**
     * Builds one page-mode job: a left column at x 0 holds the amount in words (y 20), bank name
     * (y 70) and description (y 95), a right column at x 495 holds the numeric amount (y 75), bank
     * code (y 133) and date (y 158). Commands are only buffered here; sendData transmits them.
     */
    protected boolean addData(BigDecimal montant,
                              String nomBanque,
                              String codeBanque,
                              Date dateReference,
                              String description) {
        boolean result = true;

        try {
            hybridPrinter.addPageBegin();
            hybridPrinter.addTextFont(1);
            hybridPrinter.addPageDirection(1);
            hybridPrinter.addPageArea(188, 0, 340, 687);
            hybridPrinter.addPagePosition(0, 20);
            hybridPrinter.addText("*"+ DisplayUtils.getTextFromAmountCurrentLocale(montant).toUpperCase()+"*");
            hybridPrinter.addPagePosition(0, 70);
            hybridPrinter.addText(nomBanque);
            hybridPrinter.addPagePosition(0, 95);
            hybridPrinter.addText(description);

            hybridPrinter.addPagePosition(495, 75);

            // Rounds to two decimals and avoids exponent notation, e.g. 12.345 becomes "12.35" and
            // is printed as "*12.35*".
            String montantString = montant.setScale(2, RoundingMode.HALF_UP).toPlainString();
            hybridPrinter.addText("*"+montantString+"*");

            hybridPrinter.addPagePosition(495, 133);
            hybridPrinter.addText(codeBanque);

            hybridPrinter.addPagePosition(495, 158);
            String dateString = LMBDateDisplay.getDisplayableDate(dateReference);
            hybridPrinter.addText(dateString);
            hybridPrinter.addPageEnd();
            return result;

        } catch (Epos2Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when the receive callback reports code 0; if the SDK call throws,
     * semaphore 1 is signalled here so the armed wait is released.
     */
    protected boolean sendData() {
        boolean result = false;
        waitOnHybdReceiveStart();
        try {
            hybridPrinter.sendData(HybridPrinter.PARAM_DEFAULT);
        }
        catch (Epos2Exception e) {
            signalOnHybdReceive();
            return result;
        }

        if(waitOnHybdReceive() == 0){
            result = true;
        }

        return result;
    }

    protected boolean clearData() {
        hybridPrinter.clearCommandBuffer();
        return true;
    }

    /**
     * Both waits are armed before ejecting because completion takes two events: the receive
     * callback, then a status change of 2, 17 or 19. On an exception both are signalled to release
     * them.
     */
    protected boolean ejectPaper() {
        boolean result = false;

        waitOnHybdReceiveStart();
        waitOnStatuschangeStart();
        try {
            hybridPrinter.ejectPaper();
        }
        catch (Epos2Exception e) {
            signalOnHybdReceive();
            signalStatuschange();
            return result;
        }

        if(waitOnHybdReceive() == 0){

            // wait until the status listener reports the paper has been handled
            waitOnStatuschange();
            result = true;
        }

        return result;

    }

    /**
     * A null printer counts as already disconnected. If endTransaction or stopMonitor throws, the
     * later calls are skipped and false is returned.
     */
    protected boolean disconnectHybridPrinter() {
        boolean result = false;

        if(hybridPrinter == null){
            return true;
        }

        try {
            hybridPrinter.endTransaction();
            hybridPrinter.stopMonitor();
            hybridPrinter.disconnect();
            result = true;
        }
        catch (Epos2Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onHybdReceive(HybridPrinter hybridPrinter, int method, int code, String data, HybridPrinterStatusInfo hybridPrinterStatusInfo) {
        if(code == 0){
            if(StringUtils.isNotBlank(data)){
                if(readListener != null) {
                    readListener.onRead(data);
                    readListener.onEnd(LMBPrinterService.IReadCheck.ResultReadCheck.SUCCESS);
                }
            }
        }
        else if (code == 21) {
            if(readListener != null) {
                readListener.onEnd(LMBPrinterService.IReadCheck.ResultReadCheck.FAIL_NOTIFY);
            }
        }
        else {
            if(readListener != null) {
                readListener.onEnd(LMBPrinterService.IReadCheck.ResultReadCheck.FAIL);
            }
        }
        // Recorded before signalling so the released thread reads this callback's code.
        lastReceiveCode = code;
        signalOnHybdReceive();
    }

    @Override
    public void onHybdStatusChange(HybridPrinter hybridPrinter, int event) {
        switch (event){
            case 12:
            case 13:
            case 14:
                callback.onMessage(CommonsCore.getResourceString(R.string.printer_insert_check));
                break;
            case 16:
                callback.onMessage(CommonsCore.getResourceString(R.string.printer_remove_check));
                break;
            case 2:
            case 17:
            case 19:
                signalStatuschange();
                break;
        }
    }

    /**
     * Detaches both listeners so later SDK events no longer reach this object; always returns
     * true.
     */
    protected boolean endSequence() {
        if (hybridPrinter == null) {
            return true;
        }
        hybridPrinter.setStatusChangeEventListener(null);
        hybridPrinter.setReceiveEventListener(null);
        return true;
    }

    private void waitOnHybdReceiveStart(){
        lastReceiveCode = -1;
        ESemaphore.semaphoreStart(1);
    }

    /**
     * Returns the code reported by the receive callback once semaphore 1 is signalled, or -1 if
     * the wait was released without a callback.
     */
    private int waitOnHybdReceive(){
        ESemaphore.semaphoreWait(1);

        return lastReceiveCode;
    }

    private void signalOnHybdReceive(){
        ESemaphore.semaphoreSignal(1);
    }

    private boolean waitOnStatuschangeStart(){
        ESemaphore.semaphoreStart(2);
        return true;
    }

    private boolean waitOnStatuschange(){
        ESemaphore.semaphoreWait(2);
        return true;
    }

    private void signalStatuschange(){
        ESemaphore.semaphoreSignal(2);
    }



}
