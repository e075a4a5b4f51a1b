/*
 * Stands in for a real C3 payment terminal. doProcessC3Cmde() reads the operation set by
 * setC3Operation() and picks a fixed scenario, an array of ScenarioItem steps, from it; for debits
 * the amount also counts. runScenario() plays the steps as reflective calls on the POS callbacks.
 * Its ScenarioRet decides the response: a cancel key or a failed step yields error codes, while a
 * completed scenario yields a response filled from the command, with generated numbers and
 * specimen tickets. The instance keeps the delay switch and the last string read; the number
 * counters are static and shared by all instances.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrListener;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 *
 * This class simulates the JC3ApiInterface implementation (French C3): each operation plays a
 * scenario of POS callbacks (displays, keys, strings, tickets) and the response is built from the
 * command, as a terminal would answer it. Amount 10012 gives a refused payment.
 *
 */
public class JC3ApiInterfaceSim extends JC3ApiInterface2
{

    //
    // -------------------------------------------------------------------
    // Callbacks used by the scenarios
    // -------------------------------------------------------------------
    //

    public static final Method CB_DISPLAY = JC3ApiCallbacksMethods.display();
    /**
     * runScenario() tells steps apart by comparing these Method objects with ==. A ScenarioItem
     * must hold one of these exact instances to get its branch; any other method falls into the
     * getSecurity/getSalesConfirmation branch.
     */
    public static final Method CB_GETSTRING = JC3ApiCallbacksMethods.getString();
    public static final Method CB_GETKEY = JC3ApiCallbacksMethods.getKey();
    public static final Method CB_GETSECURITY = JC3ApiCallbacksMethods.getSecurity();
    public static final Method CB_GETSALESCONFIRMATION = JC3ApiCallbacksMethods.getSalesConfirmation();
    public static final Method CB_PRINTTICKET = JC3ApiCallbacksMethods.printTicket();

    /** Terminal keys. */
    public static final int KEY_VAL = 18;
    /**
     * Compared with each key read in runScenario(). This key ends a scenario as cancelled, and
     * doProcessC3Cmde() maps it to the cancelled response.
     */
    public static final int KEY_ANN = 65;
    public static final int KEY_COR = 69;

    /** Width of tickets (number of columns). */
    public static final int TICKET_WIDTH = 24;

    /**
     * Shown by the init and version scenarios, returned as the option label of a version response
     * and written into the components ticket.
     */
    public static final String VERSION_C3 = "C3 Sim 5.10.0 2016-01-01";

    //
    // -------------------------------------------------------------------
    // Scenario items
    // -------------------------------------------------------------------
    //

    /**
     * How a display step waits once its text is shown.
     */
    public enum WaitTypes
    {
        /**
         * Only ONE_SECOND and BREAKABLE make runScenario() wait. The other values show the text
         * and leave key handling to the following getKey step, if there is one.
         */
        NONE, ONE_SECOND, BREAKABLE, KEY, NUM, VAL, ANN, COR, VAL_OR_ANN, VAL_OR_COR
    }

    /**
     * One step of a scenario: a callback, its arguments and how to go on after it.
     */
    public static class ScenarioItem
    {
        /**
         * Selects which branch of runScenario() plays the step.
         */
        final Method method_;
        /**
         * Arguments of the callback. A display gets the text and the flag 1, getString gets the
         * prompt and the maximum length, and printTicket gets the ticket text; the others get an
         * empty array.
         */
        final Object[] args_;
        final WaitTypes wait_;
        /** Key expected by a getKey step, -1 for any. */
        final int expectedKey_;
        /** Timeout of a timed key step (ms), 0 for none. */
        final long timeoutMs_;
        /** A timed key step that ends without key goes on. */
        final boolean continueOnTimeout_;
        /** File where a printed ticket is also written (or null). */
        final String ticketFile_;

        /**
         * Package-private: steps are built through the getScenarioItem* factories, which default
         * to key -1, no timeout and no file.
         */
        ScenarioItem(Method method, Object[] args, WaitTypes wait, int expectedKey, long timeoutMs,
                     boolean continueOnTimeout, String ticketFile)
        {
            method_ = method;
            args_ = args;
            wait_ = wait;
            expectedKey_ = expectedKey;
            timeoutMs_ = timeoutMs;
            continueOnTimeout_ = continueOnTimeout;
            ticketFile_ = ticketFile;
        }

        public Method getMethod()
        {
            return method_;
        }

        public Object[] getArgs()
        {
            // The stored array is returned, not a copy. The built-in scenarios are static and
            // shared, so their items are seen by every instance.
            return args_;
        }
    }

    /**
     * Result of a scenario: whether it went to its end, and the last value a callback returned.
     */
    public static class ScenarioRet
    {
        private final boolean ok_;
        private final Object lastRet_;

        public ScenarioRet(boolean ok)
        {
            // No last value, so lastRetInt() gives -1 and a failure built this way is never taken
            // for a cancel.
            this(ok, null);
        }

        public ScenarioRet(boolean ok, Object lastRet)
        {
            ok_ = ok;
            lastRet_ = lastRet;
        }

        public boolean scenarioOk()
        {
            return ok_;
        }

        public Object lastRet()
        {
            return lastRet_;
        }

        /** The last returned value as an int (a key), -1 when it is not a number. */
        public int lastRetInt()
        {
            return (lastRet_ instanceof Number) ? ((Number) lastRet_).intValue() : -1;
        }
    }

    private static ScenarioItem display(String text, WaitTypes wait)
    {
        // Every display step passes the same second argument 1 to the display callback.
        return new ScenarioItem(CB_DISPLAY, new Object[] { text, Integer.valueOf(1) }, wait, -1, 0L, false, null);
    }

    public static ScenarioItem getScenarioItemDisplayWaitNone(String text)
    {
        return display(text, WaitTypes.NONE);
    }

    public static ScenarioItem getScenarioItemDisplayWait1Sec(String text)
    {
        return display(text, WaitTypes.ONE_SECOND);
    }

    public static ScenarioItem getScenarioItemDisplayBreakable(String text)
    {
        return display(text, WaitTypes.BREAKABLE);
    }

    public static ScenarioItem getScenarioItemDisplayWaitKey(String text)
    {
        return display(text, WaitTypes.KEY);
    }

    public static ScenarioItem getScenarioItemDisplayWaitNum(String text)
    {
        return display(text, WaitTypes.NUM);
    }

    public static ScenarioItem getScenarioItemDisplayWaitVal(String text)
    {
        return display(text, WaitTypes.VAL);
    }

    public static ScenarioItem getScenarioItemDisplayWaitAnn(String text)
    {
        return display(text, WaitTypes.ANN);
    }

    public static ScenarioItem getScenarioItemDisplayWaitCor(String text)
    {
        return display(text, WaitTypes.COR);
    }

    public static ScenarioItem getScenarioItemDisplayWaitValOrAnn(String text)
    {
        return display(text, WaitTypes.VAL_OR_ANN);
    }

    public static ScenarioItem getScenarioItemDisplayWaitValOrCor(String text)
    {
        return display(text, WaitTypes.VAL_OR_COR);
    }

    /** Reads a key; the scenario fails when it is not the expected one. */
    public static ScenarioItem getScenarioItemGetKey(int expectedKey)
    {
        return new ScenarioItem(CB_GETKEY, new Object[0], WaitTypes.NONE, expectedKey, 0L, false, null);
    }

    /**
     * Waits up to timeoutMs for a key: the expected key goes on, cancel fails the scenario, no key
     * goes on when continueOnTimeout (the terminal did the step by itself) and fails otherwise.
     */
    public static ScenarioItem getScenarioItemGetKeyTimeout(int expectedKey, long timeoutMs, boolean continueOnTimeout)
    {
        // A timeout of 0 would make this the untimed form, where the expected key is enforced.
        return new ScenarioItem(CB_GETKEY, new Object[0], WaitTypes.NONE, expectedKey, timeoutMs, continueOnTimeout, null);
    }

    /** Asks the POS for a string (prompt shown first); a non-zero return fails the scenario. */
    public static ScenarioItem getScenarioItemGetString(String prompt, int maxLength)
    {
        return new ScenarioItem(CB_GETSTRING, new Object[] { prompt, Integer.valueOf(maxLength) }, WaitTypes.NONE, -1, 0L,
                false, null);
    }

    /** Asks the POS for its security (cashier) check; a non-zero return fails the scenario. */
    public static ScenarioItem getScenarioItemGetSecurity()
    {
        return new ScenarioItem(CB_GETSECURITY, new Object[0], WaitTypes.NONE, -1, 0L, false, null);
    }

    /** Asks the POS to confirm the sale; a non-zero return fails the scenario. */
    public static ScenarioItem getScenarioItemGetSalesConfirmation()
    {
        return new ScenarioItem(CB_GETSALESCONFIRMATION, new Object[0], WaitTypes.NONE, -1, 0L, false, null);
    }

    /** Prints a ticket on the POS, and writes it to homeDir/fileName when homeDir is given. */
    public static ScenarioItem getScenarioItemPrintTicket(String homeDir, String fileName, String ticket)
    {
        // The path joins homeDir and fileName with FS. With a null homeDir no file is written and
        // the callback only prints.
        return new ScenarioItem(CB_PRINTTICKET, new Object[] { ticket }, WaitTypes.NONE, -1, 0L, false,
                homeDir != null ? homeDir + FS + fileName : null);
    }

    //
    // -------------------------------------------------------------------
    // Texts and tickets
    // -------------------------------------------------------------------
    //

    public static final String PAYMENT_INSERT_CARD = " INSEREZ CARTE";
    public static final String PAYMENT_PLEASE_WAIT = "   PATIENTEZ";
    public static final String PAYMENT_ENTER_PIN = " SAISIR CODE";
    public static final String PAYMENT_AUTHORISING = "AUTOR EN COURS";
    public static final String PAYMENT_PRINTING = "IMPRESSION";
    public static final String PAYMENT_ACCEPTED = "PAIEMENT ACCEPTE";
    public static final String PAYMENT_REFUSED = "PAIEMENT REFUSE";
    public static final String PAYMENT_REMOVE_CARD = " RETIREZ CARTE";
    public static final String REFUND_ACCEPTED = "CREDIT ACCEPTE";
    public static final String CANCEL_ACCEPTED = "ANNULATION OK";
    public static final String SCENARIO_CANCELLED = "ABANDON";

    public static final String SPECIMEN = "SPECIMEN";

    /**
     * Ticket printed during the bank phone call of the bank call scenario.
     */
    public static final String PAYMENT_PHONIC_CALL_TICKET =
            "APPEL PHONIE" + LS +
            "CARTE 4970100202029548" + LS +
            "VALIDITE 12/49" + LS +
            "MONTANT <AMOUNT>" + LS;

    /**
     * Ticket printed by the auto test.
     */
    public static final String AUTOTEST_PRINTTICKET_1 =
            "TEST IMPRESSION" + LS +
            "0123456789" + LS +
            "ABCDEFGHIJKLMNOPQRSTUVWX" + LS +
            "abcdefghijklmnopqrstuvwx" + LS;

    /**
     * Description of the simulated terminal's components.
     */
    public static final String TERMINAL_COMPONENTS_TICKET =
            "TERMINAL : SIMULATEUR" + LS +
            "SYSTEME  : " + VERSION_C3 + LS +
            "C3 CONFIG: SIM" + LS +
            "PCL      : NON" + LS;

    /**
     * Header of every simulated ticket: "SPECIMEN" centred on the ticket width, then an empty line.
     */
    public static String getSpecimenTicketHeader(int width)
    {
        StringBuilder sb = new StringBuilder();
        // Half the spare columns: width 24 minus the 8 letters of SPECIMEN leaves 16, giving 8
        // spaces. A width below 8 gives no padding instead of a negative count.
        int pad = Math.max(0, (width - SPECIMEN.length()) / 2);
        for (int i = 0; i < pad; i++)
        {
            sb.append(' ');
        }
        return sb.append(SPECIMEN).append(LS).append(LS).toString();
    }

    public static final String PAYMENT_TICKET =
            "CARTE BANCAIRE" + LS +
            "<OPERATION>" + LS +
            "le dd/MM/yy a HH:mm:ss" + LS +
            "TPV <TPV>" + LS +
            "<PAN>" + LS +
            "<USERDATA1>" + LS +
            "NUM AUTO : <AUTHNUMBER>" + LS +
            "NUM TRANS : <TRNSNUMBER>" + LS +
            "MONTANT :" + LS +
            "      <AMOUNT>" + LS +
            "<RESULT>" + LS;

    //
    // -------------------------------------------------------------------
    // Scenarios
    // -------------------------------------------------------------------
    //

    public static ScenarioItem[] SCENARIO_INIT = new ScenarioItem[] {
            getScenarioItemDisplayWait1Sec(VERSION_C3),
            getScenarioItemDisplayBreakable("INIT ADM EN COURS"),
            getScenarioItemDisplayWaitNone("INIT ADM TERMINEE"),
            getScenarioItemDisplayBreakable("INIT CLS EN COURS"),
            getScenarioItemDisplayWaitNone("INIT CLS TERMINEE") };

    /**
     * Display-only scenarios like these have no key step, so they cannot be cancelled and fail
     * only when a callback throws.
     */
    public static ScenarioItem[] SCENARIO_VERSION = new ScenarioItem[] {
            getScenarioItemDisplayWait1Sec(VERSION_C3) };

    public static ScenarioItem[] SCENARIO_CHECKREADER = new ScenarioItem[] {
            getScenarioItemDisplayWaitNone("Test Communicat Lecteur ..."),
            getScenarioItemDisplayWaitNone("Test Communicat Lecteur Termine") };

    public static ScenarioItem[] SCENARIO_DOWNLOAD = new ScenarioItem[] {
            getScenarioItemDisplayBreakable("TELECHARGEMENT"),
            getScenarioItemDisplayWait1Sec("TELECHARGEMENT TERMINE") };

    /**
     * The only scenario here with an untimed getKey(KEY_VAL), so any key other than validation
     * fails the test. Its getString answer is kept in lastGetString_.
     */
    public static ScenarioItem[] SCENARIO_AUTOTEST = new ScenarioItem[] {
            getScenarioItemDisplayWait1Sec("test display : 000"),
            getScenarioItemDisplayWaitKey("Tapez touche    Entree"),
            getScenarioItemGetKey(KEY_VAL),
            getScenarioItemGetString("Veuillez Saisir:123456789", 40),
            getScenarioItemGetSecurity(),
            getScenarioItemPrintTicket(null, "ticket1", AUTOTEST_PRINTTICKET_1),
            getScenarioItemDisplayWaitNone("C3 Test : OK") };

    /**
     * The timed key steps let the POS press validation to move on early. With no key, the step
     * goes on after 5 s at the card and 3 s at the PIN. A cancel key at either step, or during a
     * breakable display, stops the debit.
     */
    public static ScenarioItem[] SCENARIO_DEBIT = new ScenarioItem[] {
            getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
            getScenarioItemGetKeyTimeout(KEY_VAL, 5000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_PLEASE_WAIT),
            getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
            getScenarioItemGetKeyTimeout(KEY_VAL, 3000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING),
            getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED),
            getScenarioItemDisplayWaitNone(PAYMENT_REMOVE_CARD) };

    /** Debit after a card acquisition: the card is already in. */
    public static ScenarioItem[] SCENARIO_DEBIT_Y = new ScenarioItem[] {
            getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
            getScenarioItemGetKeyTimeout(KEY_VAL, 3000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING),
            getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED),
            getScenarioItemDisplayWaitNone(PAYMENT_REMOVE_CARD) };

    /** Debit with a bank phone call (amount 10002); replaced with a ticket file on Android. */
    public static ScenarioItem[] SCENARIO_DEBIT_BANKCALL = new ScenarioItem[] {
            getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
            getScenarioItemGetKeyTimeout(KEY_VAL, 5000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_PLEASE_WAIT),
            getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
            getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
            getScenarioItemDisplayWaitValOrAnn("APPEL PHONIE ?  <AMOUNT>"),
            getScenarioItemGetKey(KEY_VAL),
            getScenarioItemPrintTicket(null, "ticket2", PAYMENT_PHONIC_CALL_TICKET),
            getScenarioItemGetString("NUM AUTO ?", 6),
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING),
            getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED),
            getScenarioItemDisplayWaitNone(PAYMENT_REMOVE_CARD) };

    /**
     * Like SCENARIO_DEBIT_BANKCALL without the card insertion steps. The phone call prompt waits
     * for validation with no timeout, so any other key fails the debit.
     */
    public static ScenarioItem[] SCENARIO_DEBIT_Y_BANKCALL = new ScenarioItem[] {
            getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
            getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
            getScenarioItemDisplayWaitValOrAnn("APPEL PHONIE ?  <AMOUNT>"),
            getScenarioItemGetKey(KEY_VAL),
            getScenarioItemPrintTicket(null, "ticket2", PAYMENT_PHONIC_CALL_TICKET),
            getScenarioItemGetString("NUM AUTO ?", 6),
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING),
            getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED),
            getScenarioItemDisplayWaitNone(PAYMENT_REMOVE_CARD) };

    /**
     * Plays to its end like a normal debit; the refusal exists only in the response that
     * doProcessC3Cmde() builds.
     */
    public static ScenarioItem[] SCENARIO_DEBIT_REFUSED = new ScenarioItem[] {
            getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
            getScenarioItemGetKeyTimeout(KEY_VAL, 5000L, true),
            getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
            getScenarioItemGetKeyTimeout(KEY_VAL, 3000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
            getScenarioItemDisplayWait1Sec(PAYMENT_REFUSED),
            getScenarioItemDisplayWaitNone(PAYMENT_REMOVE_CARD) };

    /**
     * Starts with the POS security check, whose non-zero return fails the refund; there is no PIN
     * step.
     */
    public static ScenarioItem[] SCENARIO_REFUND = new ScenarioItem[] {
            getScenarioItemGetSecurity(),
            getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
            getScenarioItemGetKeyTimeout(KEY_VAL, 5000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING),
            getScenarioItemDisplayWait1Sec(REFUND_ACCEPTED),
            getScenarioItemDisplayWaitNone(PAYMENT_REMOVE_CARD) };

    /**
     * Same steps as the refund, differing only in the accepted text.
     */
    public static ScenarioItem[] SCENARIO_CANCEL = new ScenarioItem[] {
            getScenarioItemGetSecurity(),
            getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
            getScenarioItemGetKeyTimeout(KEY_VAL, 5000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING),
            getScenarioItemDisplayWait1Sec(CANCEL_ACCEPTED),
            getScenarioItemDisplayWaitNone(PAYMENT_REMOVE_CARD) };

    /**
     * Ends once the card is read. doProcessC3Cmde() then answers with the success code only,
     * without card data or tickets.
     */
    public static ScenarioItem[] SCENARIO_CARD_ACQUISITION = new ScenarioItem[] {
            getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
            getScenarioItemGetKeyTimeout(KEY_VAL, 5000L, true),
            getScenarioItemDisplayWaitNone(PAYMENT_PLEASE_WAIT) };

    /**
     * The response adds a fixed totals ticket; see doProcessC3Cmde().
     */
    public static ScenarioItem[] SCENARIO_LISTINGS = new ScenarioItem[] {
            getScenarioItemDisplayBreakable("EDITION EN COURS"),
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING) };

    /** Prints the ticket of the command (the ticket is set before the scenario runs). */
    public static ScenarioItem[] SCENARIO_TRANSPARENT_PRINT = new ScenarioItem[] {
            getScenarioItemDisplayWaitNone(PAYMENT_PRINTING) };

    //
    // -------------------------------------------------------------------
    // Transaction and authorisation numbers
    // -------------------------------------------------------------------
    //

    private static final AtomicInteger TRNS_NUMBER = new AtomicInteger(0);
    private static final AtomicInteger AUTH_NUMBER = new AtomicInteger(0);

    /** Next transaction number, 4 digits (0001 to 9999, then again). */
    public static String getTrnsNumber()
    {
        // incrementAndGet() makes the first number 1, and the modulo keeps four digits, so the
        // 10001st call gives 1 again. The counter is static, shared by every simulator instance
        // and thread.
        return JC3ApiUtils.formatN4(TRNS_NUMBER.incrementAndGet() % 10000);
    }

    /** Next authorisation number, 6 digits. */
    public static String getAuthNumber()
    {
        // Same scheme with six digits. The number is also drawn for refused debits, whose tickets
        // then leave it blank.
        return JC3ApiUtils.formatN6(AUTH_NUMBER.incrementAndGet() % 1000000);
    }

    /** Sets the customer ticket of the response, lines cut to width. */
    public static void setCustomerTicket(JC3ApiC3Rspn rspn, String ticket, int width)
    {
        // The specimen header is added before cutting, so it is cut to the same width.
        // cTicketAvailable is set only for the customer ticket.
        rspn.setCustomerTicket(cutTicket(getSpecimenTicketHeader(width) + ticket, width));
        rspn.setcTicketAvailable("1");
    }

    /** Sets the merchant ticket of the response, lines cut to width. */
    public static void setMerchantTicket(JC3ApiC3Rspn rspn, String ticket, int width)
    {
        // Unlike setCustomerTicket(), no availability flag is set here.
        rspn.setMerchantTicket(cutTicket(getSpecimenTicketHeader(width) + ticket, width));
    }

    private static String cutTicket(String ticket, int width)
    {
        StringBuilder sb = new StringBuilder();
        // A limit of -1 keeps trailing empty strings, so a ticket ending in a line break keeps its
        // final empty line. Both \r\n and \n are accepted and rewritten as LS.
        for (String line : ticket.split("\r?\n", -1))
        {
            sb.append(line.length() > width ? line.substring(0, width) : line).append(LS);
        }
        // A ticket holding only blanks gives an empty string; otherwise the LS after the last line
        // is dropped. Example: "ABC\n" at width 2 becomes "AB" + LS, because the empty last line
        // is kept.
        return sb.toString().trim().length() == 0 ? "" : sb.substring(0, sb.length() - LS.length());
    }

    //
    // -------------------------------------------------------------------
    // Instance
    // -------------------------------------------------------------------
    //

    /** No extra waits (tutorial mode, tests). */
    protected boolean avoidExtraDelays_;

    /** The last string the POS gave to a getString step. */
    protected String lastGetString_;

    public JC3ApiInterfaceSim(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
    {
        super(callbacks, params, logger);
    }

    public JC3ApiInterfaceSim(JC3ApiCallbacks callbacks, JC3ApiParams params)
    {
        super(callbacks, params);
    }

    public void setAvoidExtraDelays(boolean avoidExtraDelays)
    {
        // Read by pause() and by timed getKey steps, so it affects the next scenario played.
        avoidExtraDelays_ = avoidExtraDelays;
    }

    public void setC3Operation(C3Operations c3Operation)
    {
        // Must be set before doProcessC3Cmde(), which answers with an error when no operation is
        // set. It is not cleared after a command, so it applies to later commands too.
        c3Operation_ = c3Operation;
    }

    public String getLastGetString()
    {
        return lastGetString_;
    }

    public void setLastGetString(String lastGetString)
    {
        lastGetString_ = lastGetString;
    }

    private void pause(long ms) throws InterruptedException
    {
        // Skips all fixed waits when delays are avoided, and any zero or negative duration.
        if (!avoidExtraDelays_ && (ms > 0))
        {
            Thread.sleep(ms);
        }
    }

    private static String substitute(String text, JC3ApiC3Cmde c3Cmde)
    {
        // Only <AMOUNT> is replaced. Texts without it, or a null command, come back unchanged.
        if ((text == null) || (c3Cmde == null) || (text.indexOf("<AMOUNT>") < 0))
        {
            return text;
        }
        return text.replace("<AMOUNT>", JC3ApiUtils.formatAmountNum(c3Cmde.getcAmount(), c3Cmde.getcCurrency(), true, false));
    }

    /**
     * Plays a scenario on the POS callbacks. A step that is cancelled (key ANN), refused or fails
     * stops it: the result is then not ok and carries the last returned value.
     */
    public ScenarioRet runScenario(ScenarioItem[] scenario, JC3ApiC3Cmde c3Cmde)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InterruptedException
    {
        if (scenario == null)
        {
            // A missing scenario counts as failed with no last value, which the response maps to
            // the non-cancel error.
            return new ScenarioRet(false);
        }
        if (callbacks_ == null)
        {
            // Without callbacks nothing can be shown or read, so every step is skipped and the
            // scenario counts as completed.
            return new ScenarioRet(true);
        }
        // Carries the last key or status across steps. It ends up in the ScenarioRet so the caller
        // can tell a cancel key from other failures.
        Object ret = null;
        for (ScenarioItem item : scenario)
        {
            if (item.method_ == CB_DISPLAY)
            {
                String text = substitute((String) item.args_[0], c3Cmde);
                item.method_.invoke(callbacks_, text, item.args_[1]);
                switch (item.wait_)
                {
                case ONE_SECOND:
                    pause(1000L);
                    break;
                case BREAKABLE:
                    pause(500L);
                    // A key pressed during the half second is consumed here. A cancel stops the
                    // scenario; any other key is kept in ret and play goes on.
                    if (callbacks_.keyAvailable())
                    {
                        ret = Integer.valueOf(callbacks_.getKey());
                        if (((Integer) ret).intValue() == KEY_ANN)
                        {
                            return new ScenarioRet(false, ret);
                        }
                    }
                    break;
                default:
                    // the next step reads the key
                    break;
                }
            }
            else if (item.method_ == CB_GETKEY)
            {
                int key;
                if (item.timeoutMs_ > 0)
                {
                    // With avoidExtraDelays_ the deadline is now, so the loop below does not run
                    // and the key is checked just once.
                    long end = JC3ApiUtils.GetTick() + (avoidExtraDelays_ ? 0 : item.timeoutMs_);
                    while (!callbacks_.keyAvailable() && (JC3ApiUtils.GetTick() < end))
                    {
                        // Polls every 50 ms instead of blocking in getKey(), so the timeout can
                        // end the wait.
                        Thread.sleep(50L);
                    }
                    if (!callbacks_.keyAvailable())
                    {
                        if (item.continueOnTimeout_)
                        {
                            // The step is skipped with ret unchanged. For example, the 5000 ms
                            // card step of SCENARIO_DEBIT goes on after 5 s with no key.
                            continue;
                        }
                        // Without continueOnTimeout the step fails and carries whatever ret held
                        // from earlier steps.
                        return new ScenarioRet(false, ret);
                    }
                }
                // Untimed steps reach this without checking keyAvailable(), so the callback's
                // getKey() decides how long it blocks.
                key = ((Integer) item.method_.invoke(callbacks_)).intValue();
                ret = Integer.valueOf(key);
                // A cancel key fails the step unless the step expects that very key.
                if ((key == KEY_ANN) && (item.expectedKey_ != KEY_ANN))
                {
                    return new ScenarioRet(false, ret);
                }
                // Only untimed steps enforce the expected key; a timed step accepts any key but
                // cancel. Example: getKey(KEY_VAL) fails on KEY_COR, while the timed card step
                // goes on.
                if ((item.expectedKey_ >= 0) && (key != item.expectedKey_) && (item.timeoutMs_ == 0))
                {
                    return new ScenarioRet(false, ret);
                }
            }
            else if (item.method_ == CB_GETSTRING)
            {
                // The prompt is shown through display() first, because the getString callback only
                // gets the buffer, a 60000 timeout and the length descriptor.
                callbacks_.display(substitute((String) item.args_[0], c3Cmde), 1);
                StringBuffer result = new StringBuffer();
                int maxLength = ((Integer) item.args_[1]).intValue();
                int status = ((Integer) item.method_.invoke(callbacks_, result, Integer.valueOf(60000),
                        "0" + JC3ApiUtils.convertInputRequestLength(maxLength))).intValue();
                ret = Integer.valueOf(status);
                if (status != 0)
                {
                    return new ScenarioRet(false, ret);
                }
                // The answer is cut to maxLength before it is kept. It stays in lastGetString_
                // after the scenario, so a later INPUT command answers with it.
                lastGetString_ = result.length() > maxLength ? result.substring(0, maxLength) : result.toString();
            }
            else if (item.method_ == CB_PRINTTICKET)
            {
                String ticket = substitute((String) item.args_[0], c3Cmde);
                item.method_.invoke(callbacks_, ticket);
                // Only print steps built with a home directory have a file. The built-in scenarios
                // pass null, so they print without writing files.
                if (item.ticketFile_ != null)
                {
                    writeTicketFile(item.ticketFile_, ticket);
                }
            }
            else
            {
                // getSecurity / getSalesConfirmation: 0 is ok
                ret = item.method_.invoke(callbacks_);
                // A return that is not an Integer, null included, is taken as success.
                if ((ret instanceof Integer) && (((Integer) ret).intValue() != 0))
                {
                    return new ScenarioRet(false, ret);
                }
            }
        }
        // A completed scenario still carries the last key or status read.
        return new ScenarioRet(true, ret);
    }

    private void writeTicketFile(String path, String ticket)
    {
        // A failed write is only logged and the scenario goes on; the finally block closes the
        // stream if it was opened.
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(path);
            fos.write(JC3ApiUtils.string2Bytes(ticket));
        }
        catch (IOException e)
        {
            logger_.warn("Failed to write ticket file " + path, e);
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    // NOP
                }
            }
        }
    }

    /**
     * Compares with ==; an empty list gives false.
     */
    private static boolean isOneOf(C3Operations operation, C3Operations... operations)
    {
        for (C3Operations o : operations)
        {
            if (o == operation)
            {
                return true;
            }
        }
        return false;
    }

    private String formatTicket(JC3ApiC3Cmde c3Cmde, String operation, String pan, String authNumber, String trnsNumber,
                                String result, Date now)
    {
        String s = PAYMENT_TICKET;
        // The date and time patterns are replaced before any command value is inserted, so user
        // data holding such text is not rewritten.
        s = s.replace("dd/MM/yy", new SimpleDateFormat("dd/MM/yy").format(now));
        s = s.replace("HH:mm:ss", new SimpleDateFormat("HH:mm:ss").format(now));
        s = s.replace("<OPERATION>", operation);
        // A null terminal number or null user data gives an empty line rather than the text null.
        s = s.replace("<TPV>", c3Cmde.getcTermNum() != null ? c3Cmde.getcTermNum().trim() : "");
        s = s.replace("<PAN>", JC3ApiUtils.b13Pan(pan));
        s = s.replace("<USERDATA1>", c3Cmde.getcUserData1() != null ? c3Cmde.getcUserData1().trim() : "");
        s = s.replace("<AUTHNUMBER>", authNumber);
        s = s.replace("<TRNSNUMBER>", trnsNumber);
        s = s.replace("<AMOUNT>", JC3ApiUtils.formatAmountNum(c3Cmde.getcAmount(), c3Cmde.getcCurrency(), true, false));
        s = s.replace("<RESULT>", result);
        return s;
    }

    /**
     * Plays the scenario of the current operation and answers as the terminal would.
     */
    @Override
    public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde)
    {
        // The extended class is chosen from the parameters; the rest of the method only uses
        // setters of the base class.
        JC3ApiC3Rspn c3Rspn = params_.isC3ApiExtended() ? new JC3ApiC3RspnExt() : new JC3ApiC3Rspn();
        C3Operations op = c3Operation_;
        if (op == null)
        {
            // Without an operation no scenario is played and only the error code is set.
            c3Rspn.setcC3ErrorStr("0128");
            return c3Rspn;
        }

        long amount = 0L;
        // Only a trimmed amount that JC3ApiUtils.isN accepts is parsed. Otherwise the amount stays
        // 0 and the normal scenarios are used.
        if ((c3Cmde.getcAmount() != null) && JC3ApiUtils.isN(c3Cmde.getcAmount().trim()))
        {
            amount = Long.parseLong(c3Cmde.getcAmount().trim());
        }
        // Debits after card acquisition skip the card insertion steps, as the card is taken to be
        // in already.
        boolean afterCardAcquisition = isOneOf(op, C3Operations.C3_OPERATION_DEBIT_AFTER_CARD_ACQUISITION,
                C3Operations.C3_OPERATION_DEBIT_DEPOSIT_AFTER_CARD_ACQUISITION,
                C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB_AFTER_CARD_ACQUISITION,
                C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION_AFTER_CARD_ACQUISITION);
        // Besides the plain debits, cash, cashback, pre-authorisation opening and unattended
        // authorisation also play the debit scenarios and answer with PIN-authenticated data.
        boolean debit = afterCardAcquisition || isOneOf(op, C3Operations.C3_OPERATION_DEBIT,
                C3Operations.C3_OPERATION_DEBIT_DEPOSIT, C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB,
                C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION, C3Operations.C3_OPERATION_DEBIT_AGAINST_USERDATA,
                C3Operations.C3_OPERATION_DEBIT_CASHBACK, C3Operations.C3_OPERATION_CASH,
                C3Operations.C3_OPERATION_PRE_AUTHORISATION_OPEN, C3Operations.C3_OPERATION_DEBIT_UNATTENDED_AUTHORISATION);
        boolean refund = isOneOf(op, C3Operations.C3_OPERATION_REFUND, C3Operations.C3_OPERATION_REFUND_AGAINST_USERDATA,
                C3Operations.C3_OPERATION_REFUND_AFTER_CARD_ACQUISITION);
        boolean cancel = isOneOf(op, C3Operations.C3_OPERATION_VOID_LAST, C3Operations.C3_OPERATION_VOID_ANY,
                C3Operations.C3_OPERATION_VOID_REFUND, C3Operations.C3_OPERATION_VOID_ANY_AGAINST_USERDATA,
                C3Operations.C3_OPERATION_VOID_REFUND_AGAINST_USERDATA, C3Operations.C3_OPERATION_VOID_LAST_AFTER_CARD_ACQUISITION,
                C3Operations.C3_OPERATION_VOID_ANY_AFTER_CARD_ACQUISITION,
                C3Operations.C3_OPERATION_VOID_REFUND_AFTER_CARD_ACQUISITION);
        // Only debits are refused, so a refund or cancel of 10012 plays normally. The test runs
        // after trimming and parsing, so " 10012 " also matches.
        boolean refused = debit && (amount == 10012L);

        ScenarioItem[] scenario;
        if (debit)
        {
            if (refused)
            {
                scenario = SCENARIO_DEBIT_REFUSED;
            }
            else if (amount == 10002L)
            {
                // Amount 10002 chooses the bank call, but only if the debit is not refused.
                scenario = afterCardAcquisition ? SCENARIO_DEBIT_Y_BANKCALL : SCENARIO_DEBIT_BANKCALL;
            }
            else
            {
                scenario = afterCardAcquisition ? SCENARIO_DEBIT_Y : SCENARIO_DEBIT;
            }
        }
        else if (refund)
        {
            scenario = SCENARIO_REFUND;
        }
        else if (cancel)
        {
            scenario = SCENARIO_CANCEL;
        }
        else if (op == C3Operations.C3_OPERATION_INITIALISATION)
        {
            scenario = SCENARIO_INIT;
        }
        else if (isOneOf(op, C3Operations.C3_OPERATION_GET_VERSION, C3Operations.C3_OPERATION_GET_VERSION_EXT))
        {
            scenario = SCENARIO_VERSION;
        }
        else if (isOneOf(op, C3Operations.C3_OPERATION_CHECK_READER,
                C3Operations.C3_OPERATION_CHECK_READER_EXT_WITHOUT_PROGRESS_MESSAGES,
                C3Operations.C3_OPERATION_CHECK_READER_EXT_WITH_PROGRESS_MESSAGES))
        {
            scenario = SCENARIO_CHECKREADER;
        }
        else if (op == C3Operations.C3_OPERATION_AUTO_TEST)
        {
            scenario = SCENARIO_AUTOTEST;
        }
        else if (isOneOf(op, C3Operations.C3_OPERATION_TMS_DOWNLOAD, C3Operations.C3_OPERATION_AXIS_DOWNLOAD,
                C3Operations.C3_OPERATION_LOCAL_DOWNLOAD))
        {
            scenario = SCENARIO_DOWNLOAD;
        }
        else if (isOneOf(op, C3Operations.C3_OPERATION_CARD_ACQUISITION,
                C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT,
                C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT_DEFERRED_AUTHORISATION,
                C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_REFUND,
                C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_LAST,
                C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_ANY,
                C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_REFUND))
        {
            scenario = SCENARIO_CARD_ACQUISITION;
        }
        else if (isOneOf(op, C3Operations.C3_OPERATION_TOTALS_TERMINAL, C3Operations.C3_OPERATION_LISTINGS_TERMINAL,
                C3Operations.C3_OPERATION_LISTINGS_TOTALS_TERMINAL, C3Operations.C3_OPERATION_TOTALS_MERCHANT,
                C3Operations.C3_OPERATION_LISTINGS_TOTALS_MERCHANT, C3Operations.C3_OPERATION_TOTALS_CASHIER,
                C3Operations.C3_OPERATION_LISTINGS_CASHIER, C3Operations.C3_OPERATION_LISTINGS_TOTALS_CASHIER))
        {
            scenario = SCENARIO_LISTINGS;
        }
        else if (isOneOf(op, C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT, C3Operations.C3_OPERATION_PRINT_TEXT)
                && (c3Cmde.getTicket() != null))
        {
            // Applies only when the command carries a ticket. Without one, these operations fall
            // to the empty scenario and succeed without printing.
            scenario = SCENARIO_TRANSPARENT_PRINT;
        }
        else
        {
            // Operations not listed play no step. runScenario() returns success, and the response
            // carries only the terminal number and the success code, plus the INPUT answer below.
            scenario = new ScenarioItem[0];
        }

        ScenarioRet scenarioRet;
        try
        {
            // runScenario() throws on reflective call failures and on interruption. The catches
            // below turn these into a failed scenario without a key, which gives the non-cancel
            // error.
            scenarioRet = runScenario(scenario, c3Cmde);
            if (scenarioRet.scenarioOk() && (scenario == SCENARIO_TRANSPARENT_PRINT) && (callbacks_ != null))
            {
                // The command's own ticket is printed after the PRINTING display, and only if the
                // scenario completed.
                callbacks_.printTicket(JC3ApiUtils.bytes2String(c3Cmde.getTicket()));
            }
        }
        catch (InvocationTargetException e)
        {
            // getCause() is logged because Method.invoke wraps the callback's own exception.
            logger_.error("Simulated callback failed", e.getCause());
            scenarioRet = new ScenarioRet(false);
        }
        catch (Exception e)
        {
            logger_.error("Simulation failed", e);
            // This also covers a ClassCastException from a getKey or getString callback that
            // returns something other than an Integer.
            scenarioRet = new ScenarioRet(false);
        }

        // The terminal number is echoed in every response that passes the operation check, failed
        // ones included.
        c3Rspn.setcTermNum(c3Cmde.getcTermNum());
        if (!scenarioRet.scenarioOk())
        {
            // A cancel key as the last value gives the cancelled display and its own error and
            // response codes. Any other failure, such as a non-zero getString status, gives the
            // other pair.
            if (scenarioRet.lastRetInt() == KEY_ANN)
            {
                if (callbacks_ != null)
                {
                    callbacks_.display(SCENARIO_CANCELLED, 1);
                }
                c3Rspn.setcC3ErrorStr("0310");
                c3Rspn.setcResponseCodeStr("0017");
            }
            else
            {
                c3Rspn.setcC3ErrorStr("0311");
                c3Rspn.setcResponseCodeStr("0004");
            }
            return c3Rspn;
        }

        // The success code is set first; the refused debit below overwrites it.
        c3Rspn.setcC3ErrorStr("0000");
        if (debit || refund || cancel)
        {
            // One Date serves the response fields and both tickets, so they all show the same
            // second.
            Date now = new Date();
            String pan = "4970100202029548";
            // Both numbers are drawn for every completed debit, refund or cancel, the refused
            // debit included, so each such call moves both shared counters on.
            String trnsNumber = getTrnsNumber();
            String authNumber = getAuthNumber();
            // Amount, currency and user data are echoed from the command, not recomputed.
            c3Rspn.setcAmount(c3Cmde.getcAmount());
            c3Rspn.setcCurrencyCode(c3Cmde.getcCurrency());
            c3Rspn.setcUserData1(c3Cmde.getcUserData1());
            c3Rspn.setcUserData2(c3Cmde.getcUserData2());
            c3Rspn.setcSignatureDemande("0");
            c3Rspn.setcAxisEnum(C3OnlineModes.C3_ONLINEMODE_AXIS_PRIMARY);
            c3Rspn.setcDateTrns(new SimpleDateFormat("ddMMyy").format(now));
            c3Rspn.setcHeureTrns(new SimpleDateFormat("HHmmss").format(now));
            // The same fixed card number is printed on the phone call ticket. The response gets it
            // through JC3ApiUtils.pciDssPan, and the tickets get it through b13Pan.
            c3Rspn.setcPan(JC3ApiUtils.pciDssPan(pan));
            c3Rspn.setcDateFinValidite("4912");
            c3Rspn.setcCardTypeEnum(C3CardTypes.C3_CARDTYPE_EMV);
            c3Rspn.setcSSCarte("%");
            // Debits report PIN authentication, while refunds and cancels report none, in line
            // with the scenarios where only debits show the PIN step.
            c3Rspn.setcCondSaisieEnum(C3EntryModes.C3_ENTRYMODE_CHIP,
                    debit ? C3AuthenticationMethods.C3_AUTHMETHOD_PIN : C3AuthenticationMethods.C3_AUTHMETHOD_NOT_AUTHENTIFIED);
            c3Rspn.setcTrnsNum(trnsNumber);
            String operation;
            String result;
            // A refused debit gets here because SCENARIO_DEBIT_REFUSED plays to its end. Its error
            // codes are set here, and both tickets show ABANDON with an empty authorisation
            // number.
            if (refused)
            {
                c3Rspn.setcC3ErrorStr("0311");
                c3Rspn.setcResponseCodeStr("0004");
                operation = "DEBIT";
                result = "ABANDON";
                authNumber = "";
            }
            else
            {
                c3Rspn.setcResponseCodeStr("0000");
                c3Rspn.setcNumAuto("A  " + authNumber);
                // Cancel operations are the only ones left when neither debit nor refund holds.
                operation = debit ? "DEBIT" : (refund ? "CREDIT" : "ANNULATION");
                result = "TICKET CLIENT" + LS + "A CONSERVER";
            }
            setCustomerTicket(c3Rspn, formatTicket(c3Cmde, operation, pan, authNumber, trnsNumber, result, now), TICKET_WIDTH);
            // The merchant ticket differs only in its last line, except for a refused debit, where
            // both tickets carry the same result.
            setMerchantTicket(c3Rspn, formatTicket(c3Cmde, operation, pan, authNumber, trnsNumber,
                    refused ? result : "TICKET COMMERCANT", now), TICKET_WIDTH);
        }
        else if (scenario == SCENARIO_VERSION)
        {
            c3Rspn.setcOptionLibelle(VERSION_C3);
        }
        else if (scenario == SCENARIO_LISTINGS)
        {
            // Listings and totals answer with a fixed customer ticket of no transactions, dated
            // now; no merchant ticket is set.
            setCustomerTicket(c3Rspn, "TOTAUX" + LS + "le " + new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new Date())
                    + LS + "AUCUNE TRANSACTION" + LS, TICKET_WIDTH);
        }
        else if ((op == C3Operations.C3_OPERATION_INPUT) && (lastGetString_ != null))
        {
            // The answer is the length in two digits followed by the text, so "1234" gives
            // "041234". INPUT plays no scenario, so the string comes from setLastGetString() or
            // from an earlier scenario's getString step.
            c3Rspn.setcOptionLibelle(JC3ApiUtils.formatN2(lastGetString_.length()) + lastGetString_);
        }
        return c3Rspn;
    }

    //
    // -------------------------------------------------------------------
    // Implementation of JC3ApiInterface interface
    // -------------------------------------------------------------------
    //

    @Override
    public String getInterfaceName()
    {
        return "C3SIM";
    }

    @Override
    public C3NetInterface getC3NetInterface()
    {
        // No network, PCL or barcode layer sits behind the simulator, so these getters return null
        // and the PCL and barcode calls below report false.
        return null;
    }

    @Override
    public PclApiInterface getPclApiInterface()
    {
        return null;
    }

    @Override
    public PclUtilsInterface getPclUtilsInterface()
    {
        return null;
    }

    @Override
    public boolean processC3Noop()
    {
        return true;
    }

    @Override
    public boolean processC3IsPclConnected()
    {
        // No PCL link exists, so the terminal is reported as not connected.
        return false;
    }

    /** The simulated terminal is always full (100 %). */
    @Override
    public int processC3GetBatteryLevel(String termNum)
    {
        return 100;
    }

    /** Writes the simulated components ticket to the file named by options, in homeDir termNum. */
    @Override
    public boolean processC3GetTerminalComponents(String homeDir, String terminalComponentsFile)
    {
        FileOutputStream fos = null;
        try
        {
            // Without a home directory, the file name is used as given, relative to the working
            // directory.
            fos = new FileOutputStream(homeDir != null ? homeDir + FS + terminalComponentsFile : terminalComponentsFile);
            // Uses the same specimen header as the tickets, but no width cutting is applied here.
            fos.write(JC3ApiUtils.string2Bytes(getSpecimenTicketHeader(TICKET_WIDTH) + TERMINAL_COMPONENTS_TICKET));
            return true;
        }
        catch (IOException e)
        {
            logger_.error("Failed to write terminal components file", e);
            return false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    // NOP
                }
            }
        }
    }

    /** No barcode reader on the simulated terminal. */
    @Override
    public boolean processC3BcrOpen(String termNum, int timeout, PclApiBcrSettings barcodeSettings,
                                    PclApiBcrListener barcodeEventListener)
    {
        logger_.info("C3SIM : no barcode reader");
        // Fails at once; the listener is not kept and is never called.
        return false;
    }

    @Override
    public boolean processC3BcrConfigure(String termNum, PclApiBcrSettings barcodeSettings)
    {
        // Configure, close and both scan calls report failure, like open.
        return false;
    }

    @Override
    public boolean processC3BcrClose(String termNum)
    {
        return false;
    }

    @Override
    public boolean processC3BcrStartScan(String termNum)
    {
        return false;
    }

    @Override
    public boolean processC3BcrStopScan(String termNum)
    {
        return false;
    }
}
