/*
 * Drives a hybrid printer through one check session: connect, check status, select paper, take in
 * the check, optionally lay out and send a printed page, clear the command buffer and eject.
 * execute chains these steps so the first failure skips the rest, then disconnects and detaches
 * the listeners. Each step that waits on the device arms a semaphore channel before its command
 * and blocks until a listener callback signals it, so onHybdReceive and onHybdStatusChange must
 * arrive on another thread. Results and problems reach the caller through checkControlCallback,
 * with at most one exception-derived message per instance.
 */
package fr.zalritia.core.printer.printerServices.epson;

import android.content.res.Resources;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.HybdReceiveListener;
import com.epson.epos2.printer.HybdStatusChangeListener;
import com.epson.epos2.printer.HybridPrinter;
import com.epson.epos2.printer.HybridPrinterStatusInfo;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.printers.PrinterControlCheque;
import fr.zalritia.core.printer.utils.ESemaphore;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * As written here, insertPaper reads MICR data and addData adds nothing; subclasses override these
 * two steps to change what a session does.
 */
public class EpsonCheckControlAsync extends PrinterControlCheque implements HybdStatusChangeListener, HybdReceiveListener  {

    protected String address;
    protected HybridPrinter hybridPrinter;
    /**
     * Set only by the amount-and-address addData after a whole page is built; while false,
     * sendData skips sending and reports success.
     */
    protected boolean hasDataToSend = false;
    /**
     * Latches after the first displayError, so later failures, such as teardown errors following a
     * failed step, only print stack traces and keep the first message shown.
     */
    private boolean errorDisplayed;


    EpsonCheckControlAsync(String address, HybridPrinter hybridPrinter, CheckControlCallback checkControlCallback) {
        super(checkControlCallback);
        this.address = address;
        this.hybridPrinter = hybridPrinter;
    }

    @Override
    protected boolean execute() {
        boolean result = false;

        if(hybridPrinter != null) {
            // Steps run in order and && stops at the first one returning false; once connected,
            // disconnect and endSequence always run, and connectHybridPrinter cleans up after its
            // own failure.
            if (connectHybridPrinter()) {
                result = (checkErrorStatus()
                        && selectPaperType() && insertPaper() && addData() && sendData()
                        && clearData() && ejectPaper());
                disconnectHybridPrinter();
                endSequence();
            }
        }
        else{
            // With no printer, the session reports incompatibility and execute returns false.
            checkControlCallback.onMessage(CommonsCore.getResourceString(R.string.printer_incompatible_check_read));
        }

        return result;
    }

    protected boolean connectHybridPrinter() {
        boolean result = false;

        // Both listeners must be in place before any step waits, since only their callbacks
        // release the receive and status-change semaphores.
        hybridPrinter.setStatusChangeEventListener(this);

        hybridPrinter.setReceiveEventListener(this);

        try {
            hybridPrinter.connect(address, HybridPrinter.PARAM_DEFAULT);
            result = true;
        }
        catch (Epos2Exception e) {
            displayError("connect", e);
        }

        // Each later stage runs only if every earlier one succeeded, so a failed connect never
        // begins a transaction.
        if (result) {
            try {
                hybridPrinter.beginTransaction();
            }
            catch (Epos2Exception e) {
                displayError("beginTransaction", e);
                result = false;
            }
        }

        if (result) {
            try {
                hybridPrinter.startMonitor();
            }
            catch (Epos2Exception e) {
                displayError("startMonitor", e);
                result = false;
            }
        }

        // Teardown on failure still calls endTransaction and stopMonitor; any errors they raise
        // print stack traces but add no message once the connect error has been shown.
        if (!result) {
            disconnectHybridPrinter();
            endSequence();
        }

        return result;
    }

    public boolean checkErrorStatus() {
        boolean result = true;
        // A null status also counts as not printable.
        if (! isPrintable(hybridPrinter.getStatus())) {
            checkControlCallback.onMessage("error status");
            result = false;
        }

        return result;
    }

    /**
     * Only the connection and online flags are checked here; cover, paper and error fields are
     * ignored.
     */
    protected boolean isPrintable(HybridPrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == HybridPrinter.FALSE) {
            return false;
        }
        else if (status.getOnline() == HybridPrinter.FALSE) {
            return false;
        }

        return true;
    }

    protected boolean selectPaperType() {
        boolean result = true;

        try {
            hybridPrinter.selectPaperType(1);
        }
        catch (Epos2Exception e) {
            displayError("selectPaperType", e);
            result = false;
        }

        return result;
    }


    protected boolean insertPaper() {
        // Channel 1 is armed before the command so that the signal sent by onHybdReceive pairs
        // with the wait below.
        waitOnHybdReceiveStart();

        boolean result = true;

        try {
            hybridPrinter.readMicrData(1, HybridPrinter.PARAM_DEFAULT);
        }
        catch (Epos2Exception e) {
            displayError("readMicrData", e);
            result = false;
        }

        // Blocks until onHybdReceive has handled the result; any MICR text reaches the callback
        // there.
        if (result && waitOnHybdReceive() != 0) {
            result = false;
        }

        return result;
    }

    protected boolean addData() {
        return true;
    }

    /**
     * Builds one page in the buffer: amount in words on the first line, the address below it, then
     * the numeric amount and today's date at a further horizontal position. Any SDK exception
     * leaves hasDataToSend unchanged and returns false.
     */
    protected boolean addData(BigDecimal amount, String company_address) {
        boolean result = false;

        try {
            hybridPrinter.addPageBegin();
            hybridPrinter.addTextFont(1);
            hybridPrinter.addPageDirection(1);
            hybridPrinter.addPageArea(188,0, 340, 687);

            //Ligne1
            hybridPrinter.addPagePosition(0, 25);
            hybridPrinter.addText(DisplayUtils.getTextFromAmountCurrentLocale(amount).toUpperCase());

            //Ligne 2
            hybridPrinter.addPagePosition(0, 100);
            hybridPrinter.addText(company_address);

            hybridPrinter.addPagePosition(495, 90);
            // Rounds half up to two decimals, for example 12.345 prints as "12.35" and 7 as
            // "7.00".
            hybridPrinter.addText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

            hybridPrinter.addPagePosition(495, 150);
            hybridPrinter.addText(LMBDateDisplay.getDisplayableDate(new Date()));


            hybridPrinter.addPageEnd();

            hasDataToSend = true;
            result = true;
        }
        catch (Epos2Exception e) {
            displayError("addData", e);
        }

        return result;
    }

    protected boolean sendData() {
        // Without page data nothing is sent and the step succeeds.
        if (!hasDataToSend) {
            return true;
        }

        boolean result = true;

        waitOnHybdReceiveStart();
        try {
            hybridPrinter.sendData(HybridPrinter.PARAM_DEFAULT);
        }
        catch (Epos2Exception e) {
            // Signals channel 1 itself so the semaphore armed above is released.
            signalOnHybdReceive();
            displayError("sendData", e);
            return true;
        }

        if (result && waitOnHybdReceive() != 0) {
            result = false;
        }

        return result;
    }

    protected boolean clearData() {
        // Discards the buffered page commands after sending.
        hybridPrinter.clearCommandBuffer();

        return true;
    }

    protected boolean ejectPaper() {
        // Arms both channels: the receive channel for the eject result, and channel 2, which
        // onHybdStatusChange signals on codes 2, 17 or 19.
        waitOnHybdReceiveStart();
        waitOnStatuschangeStart();

        boolean result = true;

        try {
            hybridPrinter.ejectPaper();
        }
        catch (Epos2Exception e) {
            signalOnHybdReceive();
            displayError("ejectPaper", e);
            result = false;
        }

        if (result && waitOnHybdReceive() != 0) {
            result = false;
        }

        if (result) {
            // Waits for the status change only after a successful eject and receive.
            waitOnStatuschange();
        }

        return result;
    }

    /**
     * Always prints the stack trace; the user message, "method : text", is sent only for the first
     * error.
     */
    protected void displayError(String method, Epos2Exception e) {
        e.printStackTrace();
        if (!errorDisplayed) {
            checkControlCallback.onMessage(method + " : "+ LMBEpsonPrinterService.getEposExceptionText(e.getErrorStatus()));
            errorDisplayed = true;
        }
    }

    /**
     * The three teardown calls are tried separately, so a failure in one does not skip the others;
     * the result is always true.
     */
    protected boolean disconnectHybridPrinter() {
        if (hybridPrinter == null) {
            return true;
        }

        try {
            hybridPrinter.endTransaction();
        }
        catch (final Epos2Exception e) {
            displayError("endTransaction", e);
            e.printStackTrace();
        }

        try {
            hybridPrinter.stopMonitor();
        }
        catch (final Epos2Exception e) {
            displayError("stopMonitor", e);

            e.printStackTrace();
        }

        try {
            hybridPrinter.disconnect();
        }
        catch (final Epos2Exception e) {
            displayError("disconnect", e);
            e.printStackTrace();
        }

        return true;
    }

    protected boolean endSequence() {
        // Called only where hybridPrinter is non-null; detaching stops any further callbacks to
        // this instance.
        hybridPrinter.setStatusChangeEventListener(null);

        hybridPrinter.setReceiveEventListener(null);

        return true;
    }

    /**
     * Channel 1 pairs each receive-based wait with the signal from onHybdReceive.
     */
    void waitOnHybdReceiveStart() {
        ESemaphore.semaphoreStart(1);
    }

    int waitOnHybdReceive() {
        ESemaphore.semaphoreWait(1);

        // Returns 0 once the wait returns.
        return 0;
    }



    void signalOnHybdReceive() {
        ESemaphore.semaphoreSignal(1);
    }



    /**
     * Channel 2 pairs the eject wait with the status-change signal.
     */
    void waitOnStatuschangeStart() {
        ESemaphore.semaphoreStart(2);
    }

    void waitOnStatuschange() {
        ESemaphore.semaphoreWait(2);
    }

    void signalStatuschange() {
        ESemaphore.semaphoreSignal(2);
    }

    /**
     * Needs a non-null status; appends one resource string per matching condition with no
     * separator, giving an empty string when none match. For example, offline plus cover open
     * yields the offline text followed by the cover text.
     */
    protected String makeErrorMessage(HybridPrinterStatusInfo status) {
        Resources r = CommonsCore.getContext().getResources();
        String msg = "";

        if (status.getOnline() == HybridPrinter.FALSE) {
            msg += r.getString(R.string.handlingmsg_err_offline);
        }

        if (status.getConnection() == HybridPrinter.FALSE) {
            msg += r.getString(R.string.handlingmsg_err_no_response);
        }

        if (status.getCoverOpen() == HybridPrinter.TRUE) {
            msg += r.getString(R.string.handlingmsg_err_cover_open);
        }

        if (status.getPaper() == HybridPrinter.PAPER_EMPTY) {
            msg += r.getString(R.string.handlingmsg_err_receipt_end);
        }

        if (status.getPaperFeed() == HybridPrinter.TRUE || status.getPanelSwitch() == HybridPrinter.TRUE) {
            msg += r.getString(R.string.handlingmsg_err_paper_feed);
        }

        // A mechanical or an autocutter error both add the autocutter text plus the recovery text.
        if (status.getErrorStatus() == HybridPrinter.MECHANICAL_ERR || status.getErrorStatus() == HybridPrinter.AUTOCUTTER_ERR) {
            msg +=r.getString(R.string.handlingmsg_err_autocutter);
            msg +=r.getString(R.string.handlingmsg_err_need_recover);
        }

        if (status.getErrorStatus() == HybridPrinter.UNRECOVER_ERR) {
            msg +=r.getString(R.string.handlingmsg_err_unrecover);
        }

        // Only for auto-recover errors is the sub-cause checked; each overheat kind adds the
        // overheat text and then its part.
        if (status.getErrorStatus() == HybridPrinter.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == HybridPrinter.HEAD_OVERHEAT) {
                msg +=r.getString(R.string.handlingmsg_err_overheat);
                msg +=r.getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == HybridPrinter.MOTOR_OVERHEAT) {
                msg +=r.getString(R.string.handlingmsg_err_overheat);
                msg +=r.getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == HybridPrinter.BATTERY_OVERHEAT) {
                msg +=r.getString(R.string.handlingmsg_err_overheat);
                msg +=r.getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == HybridPrinter.WRONG_PAPER) {
                msg +=r.getString(R.string.handlingmsg_err_wrong_paper);
            }
        }

        return msg;
    }

    @Override
    public void onHybdReceive(HybridPrinter hybridPrinter, int code, int status, String status_micr, HybridPrinterStatusInfo printerStatus) {
        // A zero status forwards the MICR text only when it is non-blank; any other status sends
        // the message built from printerStatus.
        if (status == 0) {
            if(StringUtils.isNotBlank(status_micr))
                checkControlCallback.onMICRRead(status_micr);
        }
        else {
            checkControlCallback.onMessage(makeErrorMessage(printerStatus));
        }

        // Signals on every outcome, so the step waiting on channel 1 always resumes.
        signalOnHybdReceive();

    }

    @Override
    public void onHybdStatusChange(HybridPrinter hybridPrinter, int code) {
        // Codes 12 to 14 prompt for insertion, 16 prompts for removal, and 2, 17 and 19 release
        // ejectPaper's status wait; other codes are ignored.
        switch (code) {
            case 12:
            case 13:
            case 14:
                checkControlCallback.onMessage(CommonsCore.getResourceString(R.string.printer_insert_check));
                break;

            case 16:
                checkControlCallback.onMessage(CommonsCore.getResourceString(R.string.printer_remove_check));
                break;

            case 2:
            case 17:
            case 19:
                signalStatuschange();
                break;

            default:
                //nothing to do
                break;
        }
    }
}
