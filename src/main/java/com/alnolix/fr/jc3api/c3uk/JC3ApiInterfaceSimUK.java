/*
 * Simulates a C3 payment terminal for UK use. Each command is mapped to a canned scenario, which
 * is an array of ScenarioItem steps built once in the static blocks. That scenario runs on a fresh
 * JC3ApiInterfaceSim, configured from this object's current settings, and the outcome is turned
 * into a JC3ApiC3RspnExtUK with error codes, card data and tickets. doProcessC3Cmde is the main
 * path: it dispatches on c3Operation_ and runs the chosen scenario. If the scenario succeeds on a
 * ticket-producing operation, it fills the response and calls formatPaymentTicket to turn a
 * template into a receipt. Operations it does not recognise, and the barcode-reader and device
 * calls, are handed to a new JC3ApiInterfaceSim instead.
 */
package com.alnolix.fr.jc3api.c3uk;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3CmdeExt;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3AuthenticationMethods;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3Currencies;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3EntryModes;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3OnlineModes;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3ReaderTypes;
import com.alnolix.fr.jc3api.JC3ApiInterface.JC3ApiCallbacks;
import com.alnolix.fr.jc3api.JC3ApiInterfaceSim;
import com.alnolix.fr.jc3api.JC3ApiInterfaceSim.ScenarioItem;
import com.alnolix.fr.jc3api.JC3ApiInterfaceSim.ScenarioRet;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.c3uk.JC3ApiConstantsUK.C3CardTypesUK;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrListener;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 *
 * This class simulates the JC3ApiInterface implementation.
 *
 */
public class JC3ApiInterfaceSimUK extends JC3ApiInterfaceUK
{

    //
    // -------------------------------------------------------------------
    // JC3Api PUBLIC defines
    // -------------------------------------------------------------------
    //

    /**
     * Width of tickets (number of columns)
     */
    public static final int TICKET_WIDTH = 26;

	/**
     * Version string
     */
    public static final String VERSION_C3 = "C3 UK 4.15.4.rc1 50014 2015-05-04";

    
    //
    // -------------------------------------------------------------------
    // Texts
    // -------------------------------------------------------------------
    //
  
    public static final String INIT_ADM_START = "Initialisation ADM In Progress";
    /**
     * The INIT_* texts are shown by SCENARIO_UK_INIT in this order: ADM start and end, CLS start,
     * the remaining-transactions line, CLS end, loading and loading end, then CLS end a second
     * time.
     */
    public static final String INIT_ADM_END = "Initialisation ADM Completed";
    public static final String INIT_CLS_START = "Initialisation CLS In Progress";
    public static final String INIT_CLS_END = "Initialisation CLS Completed";
    /**
     * The count of zero is fixed text. It is not computed from the maximum-offline value that
     * doProcessC3Cmde logs for an initialisation.
     */
    public static final String INIT_CLS_OFFLINE = "Remaining Transactions : 0";
    public static final String INIT_CLS_LOADING = "TERMINAL LOADING";
    public static final String INIT_CLS_LOADING_END = "TERMINAL LOADING COMPLETED";

	
    /**
     * Both check-reader scenarios open with CHECKREADER_START and close with CHECKREADER_END.
     */
    public static final String CHECKREADER_START = "Terminal Communication Test ...";
    public static final String CHECKREADER_END = "Terminal Communication Test Completed...";

    /**
     * Appears only in SCENARIO_UK_CHECKREADER_EXT, between the start and end texts.
     */
    public static final String CHECKREADER_PROGRESS = "Processing event 1/2";

    
    /**
     * These two texts form SCENARIO_UK_DOWNLOAD_LOCAL. They are also reused as the last two steps
     * of SCENARIO_UK_DOWNLOAD_REMOTE.
     */
    public static final String DOWNLOAD_LOCAL_START = "Download Session...DFS[1/1]";
    public static final String DOWNLOAD_LOCAL_END = "Download Session...End";

    /**
     * Used only by SCENARIO_UK_DOWNLOAD_REMOTE_TMSA, as its first step before the reboot and end
     * texts.
     */
    public static final String DOWNLOAD_REMOTE_START = "Please wait. Terminal Management System";
    /**
     * The two block lines are the first two steps of SCENARIO_UK_DOWNLOAD_REMOTE.
     */
    public static final String DOWNLOAD_REMOTE_BLOCK1 = "logo.bmp:000001";
    public static final String DOWNLOAD_REMOTE_BLOCK2 = "logo.bmp:000002";
    public static final String DOWNLOAD_REMOTE_END = "Terminal restarting completed";
    /**
     * Shown between DOWNLOAD_REMOTE_START and DOWNLOAD_REMOTE_END in the TMSA scenario, so the
     * restart message comes before the completion message.
     */
    public static final String DOWNLOAD_REMOTE_REBOOT = "Terminal restarting, please wait ...";


    /**
     * AUTOTEST_OK is the last step of SCENARIO_UK_AUTOTEST. It is reached only if every earlier
     * step in that scenario succeeds.
     */
    public static final String AUTOTEST_OK = "C3 Test : OK";
    /**
     * Not part of any scenario. doProcessC3Cmde shows it through callbacks_.display when the
     * autotest scenario reports failure and callbacks are set.
     */
    public static final String AUTOTEST_ERR = "Caution Error !!";
    /**
     * The ten display texts open the autotest, each built with the one-second display helper,
     * before any key or string input is requested.
     */
    public static final String AUTOTEST_DISPLAY_000 = "test display : 000";
    public static final String AUTOTEST_DISPLAY_001 = "test display : 001";
    public static final String AUTOTEST_DISPLAY_002 = "test display : 002";
    public static final String AUTOTEST_DISPLAY_003 = "test display : 003";
    public static final String AUTOTEST_DISPLAY_004 = "test display : 004";
    public static final String AUTOTEST_DISPLAY_005 = "test display : 005";
    public static final String AUTOTEST_DISPLAY_006 = "test display : 006";
    public static final String AUTOTEST_DISPLAY_007 = "test display : 007";
    public static final String AUTOTEST_DISPLAY_008 = "test display : 008";
    public static final String AUTOTEST_DISPLAY_009 = "test display : 009";
    /**
     * Each key prompt except ENTER is followed in SCENARIO_UK_AUTOTEST by a GetKey step holding
     * the value expected for that prompt.
     */
    public static final String AUTOTEST_GETKEY_ENTER = "Press 'Enter' Key";
    public static final String AUTOTEST_GETKEY_CANCEL = "Press 'Escape' Key";
    public static final String AUTOTEST_GETKEY_CORR = "Press 'Reverse' Key";
    public static final String AUTOTEST_GETKEY_VAL = "Press 'Valid' Key";
    public static final String AUTOTEST_GETKEY_1 = "Press number '1' key";
    public static final String AUTOTEST_GETKEY_2 = "Press number '2' key";
    public static final String AUTOTEST_GETKEY_3 = "Press number '3' key";
    /**
     * Both string prompts are built with a length of 40. The second expects an empty entry.
     */
    public static final String AUTOTEST_GETSTRING_123456789 = "Please enter '123456789'";
    public static final String AUTOTEST_GETSTRING_EMPTY = "Please Valid (Empty string)";
    public static final String AUTOTEST_TEST_READER = "Do you want to test terminal ?";
    /**
     * Identical text to CHECKREADER_END. It is shown after the key step that follows
     * AUTOTEST_TEST_READER.
     */
    public static final String AUTOTEST_TEST_READER_OK = "Terminal Communication Test Completed...";

	
	/**
	 * Payment prompts shared by the debit, refund, void and account-verify scenarios below.
	 */
	public static final String PAYMENT_INSERT_CARD = "PRESENT OR INSERT CARD";
	public static final String PAYMENT_ACCOUNT_VALID = "ACCOUNT VALID";
	public static final String PAYMENT_PLEASE_WAIT = "PLEASE WAIT";
	/**
	 * Shown in the authorising step of the online debit and VAD scenarios. The offline
	 * account-verify scenario leaves it out.
	 */
	public static final String PAYMENT_AUTHORISING = "AUTOR IN PROGRESS";
	public static final String PAYMENT_ACCEPTED = "TRANSACTION COMPLETED";
	public static final String PAYMENT_REFUSED = "NOT AUTHORIZED";
	/**
	 * Precedes the second GetKeyTimeout step, the one built with 3000L, in each scenario that asks
	 * for a PIN.
	 */
	public static final String PAYMENT_ENTER_PIN = "Enter PIN...";
	/**
	 * Last step of SCENARIO_UK_DEBIT_REFUSED only, after the refusal text.
	 */
	public static final String PAYMENT_STORE_TNA = "RECORD VOID TRANSACTION";
	/**
	 * Appears only in the two VAD debit scenarios with the cardholder present, just before the
	 * accepted text.
	 */
	public static final String PAYMENT_SIGNATURE = "CHECK SIGNATURE";
	/**
	 * Opens the PINPAD VAD scenarios. runVADScenario picks those when the command carries no PAN.
	 */
	public static final String PAYMENT_ENTER_CARD_DATA = "ENTER CARD DATA";
	/**
	 * Prompt of the GetString step of length 5 in SCENARIO_UK_DEBIT_WITH_CASHBACK. doProcessC3Cmde
	 * parses the entered text as the cashback amount.
	 */
	public static final String PAYMENT_ENTER_CASHBACK = "Cashback Amount in pence ?";

    /**
     * Displayed by doProcessC3Cmde when a failed scenario's lastRetInt() is 65, before it sets
     * error 0310 and response code 0017.
     */
    public static final String SCENARIO_CANCELLED = "TRANSACTION VOID";

	    
    /**
     * The four texts add one dot at a time. The listings, totals and listings-plus-totals
     * scenarios show them in sequence, each with no wait.
     */
    public static final String LISTINGS_PLEASE_WAIT_1 = "PLEASE WAIT";
    public static final String LISTINGS_PLEASE_WAIT_2 = "PLEASE WAIT.";
    public static final String LISTINGS_PLEASE_WAIT_3 = "PLEASE WAIT..";
    public static final String LISTINGS_PLEASE_WAIT_4 = "PLEASE WAIT...";

    //
    // -------------------------------------------------------------------
    // Scenarios
    // -------------------------------------------------------------------
    //
    public static ScenarioItem[] SCENARIO_UK_INIT;
    /**
     * Java runs this and the later static blocks in textual order during class initialisation.
     * Reading JC3ApiInterfaceSim.CB_* here initialises that class first, so its callback constants
     * must be set by then.
     */
    static
    {
    	// All six CB_* constants must be non-null, or the array stays null instead of holding
    	// items built without a callback. Every scenario block below repeats this same six-way
    	// test.
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Shows the version for one second, then the ADM and CLS initialisation texts. The
    		// start texts use the breakable display helper and the end texts use the no-wait
    		// helper.
    		SCENARIO_UK_INIT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(VERSION_C3),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(INIT_ADM_START),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(INIT_ADM_END),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(INIT_CLS_START),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(INIT_CLS_OFFLINE),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(INIT_CLS_END),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(INIT_CLS_LOADING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(INIT_CLS_LOADING_END),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(INIT_CLS_END)};
    	}
    	else
    	{
    		// A null scenario field is still passed to api.runScenario by doProcessC3Cmde. What
    		// happens then is decided inside JC3ApiInterfaceSim.
    		SCENARIO_UK_INIT = null;
    	}
    }

    /**
     * Filled with a single step in the block below.
     */
    public static ScenarioItem[] SCENARIO_UK_VERSION;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// One step showing VERSION_C3 for one second. doProcessC3Cmde also copies the same
    		// text into the response's cIso2 field after running it.
    		SCENARIO_UK_VERSION = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(VERSION_C3)};
    	}
    	else
    	{
    		SCENARIO_UK_VERSION = null;
    	}
    }
    
    
    /**
     * The basic check-reader scenario, two no-wait displays.
     */
    public static ScenarioItem[] SCENARIO_UK_CHECKREADER;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Start text then end text, both with no wait. No key or string input is requested.
    		SCENARIO_UK_CHECKREADER = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(CHECKREADER_START),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(CHECKREADER_END)};
    	}
    	else
    	{
    		SCENARIO_UK_CHECKREADER = null;
    	}
    }
    
    
    /**
     * The extended check-reader scenario, used for both the with-progress and without-progress
     * operations.
     */
    public static ScenarioItem[] SCENARIO_UK_CHECKREADER_EXT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Adds CHECKREADER_PROGRESS between start and end. The progress line appears even for
    		// C3_OPERATION_CHECK_READER_EXT_WITHOUT_PROGRESS_MESSAGES, because both operations
    		// share this array.
    		SCENARIO_UK_CHECKREADER_EXT = new ScenarioItem[] {
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(CHECKREADER_START),
					JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(CHECKREADER_PROGRESS),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(CHECKREADER_END)};
    	}
    	else
    	{
    		SCENARIO_UK_CHECKREADER_EXT = null;
    	}
    }
    
        
    /**
     * The local download scenario.
     */
    public static ScenarioItem[] SCENARIO_UK_DOWNLOAD_LOCAL;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Two one-second displays, the download start and end texts.
    		SCENARIO_UK_DOWNLOAD_LOCAL = new ScenarioItem[] { 
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_LOCAL_START),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_LOCAL_END)};
    	}
    	else
    	{
    		SCENARIO_UK_DOWNLOAD_LOCAL = null;
    	}
    }
    
    
    /**
     * The remote download scenario, selected for C3_OPERATION_TMS_DOWNLOAD.
     */
    public static ScenarioItem[] SCENARIO_UK_DOWNLOAD_REMOTE;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Shows the two logo block lines, then the local download start and end texts, each
    		// for one second. DOWNLOAD_REMOTE_START is not part of this scenario.
    		SCENARIO_UK_DOWNLOAD_REMOTE = new ScenarioItem[] { 
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_REMOTE_BLOCK1),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_REMOTE_BLOCK2),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_LOCAL_START),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_LOCAL_END)};
    	}
    	else
    	{
    		SCENARIO_UK_DOWNLOAD_REMOTE = null;
    	}
    }    
    
    
    /**
     * The TMSA remote download scenario, selected for C3_OPERATION_TMSA_REMOTE_DOWNLOAD.
     */
    public static ScenarioItem[] SCENARIO_UK_DOWNLOAD_REMOTE_TMSA;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Three one-second displays: the management-system start, the reboot text, then the
    		// restart-completed text.
    		SCENARIO_UK_DOWNLOAD_REMOTE_TMSA = new ScenarioItem[] { 
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_REMOTE_START),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_REMOTE_REBOOT),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(DOWNLOAD_REMOTE_END)};
    	}
    	else
    	{
    		SCENARIO_UK_DOWNLOAD_REMOTE_TMSA = null;
    	}
    }    
    
    
    /**
     * The autotest scenario, the longest one here. It exercises display, key, string and security
     * callbacks in turn.
     */
    public static ScenarioItem[] SCENARIO_UK_AUTOTEST;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Ten one-second displays come first, then the ENTER prompt. Each later key prompt is
    		// followed by a GetKey step: 65 after the escape prompt, 69 after reverse, 18 after
    		// valid, and the chars '1', '2' and '3' widened to int. Two GetString steps of length
    		// 40 and a security step follow. The terminal question is paired with key 18, then the
    		// two closing texts.
    		SCENARIO_UK_AUTOTEST = new ScenarioItem[] { 
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_000),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_001),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_002),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_003),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_004),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_005),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_006),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_007),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_008),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_DISPLAY_009),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitKey(AUTOTEST_GETKEY_ENTER),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitValOrAnn(AUTOTEST_GETKEY_CANCEL),
    			JC3ApiInterfaceSim.getScenarioItemGetKey(65),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitValOrCor(AUTOTEST_GETKEY_CORR),
    			JC3ApiInterfaceSim.getScenarioItemGetKey(69),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitValOrCor(AUTOTEST_GETKEY_VAL),
    			JC3ApiInterfaceSim.getScenarioItemGetKey(18),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitNum(AUTOTEST_GETKEY_1),
    			JC3ApiInterfaceSim.getScenarioItemGetKey('1'),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitNum(AUTOTEST_GETKEY_2),
    			JC3ApiInterfaceSim.getScenarioItemGetKey('2'),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitNum(AUTOTEST_GETKEY_3),
    			JC3ApiInterfaceSim.getScenarioItemGetKey('3'),
    			JC3ApiInterfaceSim.getScenarioItemGetString(AUTOTEST_GETSTRING_123456789, 40),
    			JC3ApiInterfaceSim.getScenarioItemGetString(AUTOTEST_GETSTRING_EMPTY, 40),
    			JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWaitValOrAnn(AUTOTEST_TEST_READER),
    			JC3ApiInterfaceSim.getScenarioItemGetKey(18),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_TEST_READER_OK),
    			JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(AUTOTEST_OK)};
    	}
    	else
    	{
    		// With this array null, doProcessC3Cmde still runs it and then shows AUTOTEST_ERR only
    		// if the returned ScenarioRet is not ok.
    		SCENARIO_UK_AUTOTEST = null;
    	}
    }
    
    
    /**
     * The standard chip debit scenario. It is also run for cash and for cashback when cashback is
     * disabled.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Card prompt, then a GetKeyTimeout with key 18 and 5000L. Next come the wait and PIN
    		// texts, a second GetKeyTimeout with 3000L, the authorising text, and the accepted
    		// text for one second.
    		SCENARIO_UK_DEBIT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						3000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT = null;
    	}
    }
    
    
    /**
     * Selected by doProcessC3Cmde for a non-manual debit whose amount parses to exactly 10012.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT_REFUSED;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Same first six steps as SCENARIO_UK_DEBIT, then the refusal text for one second and
    		// the record-void text with no wait.
    		SCENARIO_UK_DEBIT_REFUSED = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						3000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_REFUSED),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_STORE_TNA)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT_REFUSED = null;
    	}
    }
    
    
    /**
     * VAD debit with the cardholder present and a PAN in the command.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT_VAD_CARDHOLDER_PRESENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// No card prompt or key step, since the card data came with the command. The signature
    		// text waits for a key before the accepted text.
    		SCENARIO_UK_DEBIT_VAD_CARDHOLDER_PRESENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitKey(PAYMENT_SIGNATURE),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT_VAD_CARDHOLDER_PRESENT = null;
    	}
    }
    
    
    /**
     * VAD debit with the cardholder present but no PAN in the command.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_PRESENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Opens with ENTER CARD DATA and a GetKeyTimeout of 5000L. It then follows the same
    		// wait, authorising, signature and accepted steps as the PAN variant.
    		SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_PRESENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_CARD_DATA),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitKey(PAYMENT_SIGNATURE),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_PRESENT = null;
    	}
    }

    
    /**
     * VAD debit with the cardholder absent. doProcessC3Cmde also runs it directly for
     * C3_OPERATION_DEBIT_AGAINST_USERDATA.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT_VAD_CARDHOLDER_ABSENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Three steps: wait, authorising, accepted. There is no signature step, since no
    		// cardholder is present.
    		SCENARIO_UK_DEBIT_VAD_CARDHOLDER_ABSENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT_VAD_CARDHOLDER_ABSENT = null;
    	}
    }
    
    
    /**
     * VAD debit with the cardholder absent and no PAN.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_ABSENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Card-data prompt with a 5000L key timeout, then wait, authorising and accepted. The
    		// signature step is left out.
    		SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_ABSENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_CARD_DATA),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_ABSENT = null;
    	}
    }
    
    
    /**
     * Cashback debit in which the cardholder types the cashback amount.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT_WITH_CASHBACK;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Same as SCENARIO_UK_DEBIT plus a GetString step of length 5 after the wait text.
    		// doProcessC3Cmde reads it back with getLastGetString and keeps it only if it is all
    		// digits and at most 5 characters.
    		SCENARIO_UK_DEBIT_WITH_CASHBACK = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetString(PAYMENT_ENTER_CASHBACK, 5),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						3000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT_WITH_CASHBACK = null;
    	}
    }
    
    
    /**
     * Cashback debit in which the command already carries the cashback amount, so no GetString
     * step is needed.
     */
    public static ScenarioItem[] SCENARIO_UK_DEBIT_WITH_CASHBACK_PROVIDED;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Holds the same eight steps as SCENARIO_UK_DEBIT. The cashback amount comes from
    		// getFFUCashbackAmount instead of user input.
    		SCENARIO_UK_DEBIT_WITH_CASHBACK_PROVIDED = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						3000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_DEBIT_WITH_CASHBACK_PROVIDED = null;
    	}
    }
    
    
    /**
     * Non-manual refund scenario. doProcessC3Cmde also runs it for non-manual
     * C3_OPERATION_VOID_ANY and C3_OPERATION_VOID_REFUND.
     */
    public static ScenarioItem[] SCENARIO_UK_REFUND;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Card prompt with a 5000L key timeout, then wait, a security step in place of the PIN
    		// prompt, and the accepted text for one second.
    		SCENARIO_UK_REFUND = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_REFUND = null;
    	}
    }
    
    
    /**
     * VAD refund with the cardholder present and a PAN.
     */
    public static ScenarioItem[] SCENARIO_UK_REFUND_VAD_CARDHOLDER_PRESENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Wait, security, accepted. These are the same three steps as the absent variant and
    		// the void-last scenario.
    		SCENARIO_UK_REFUND_VAD_CARDHOLDER_PRESENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_REFUND_VAD_CARDHOLDER_PRESENT = null;
    	}
    }
    
    
    /**
     * VAD refund with the cardholder present and no PAN.
     */
    public static ScenarioItem[] SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_PRESENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Card-data prompt with a 5000L key timeout, then wait, security and accepted.
    		SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_PRESENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_CARD_DATA),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_PRESENT = null;
    	}
    }
    
    
    /**
     * VAD refund with the cardholder absent. doProcessC3Cmde also runs it directly for
     * C3_OPERATION_REFUND_AGAINST_USERDATA.
     */
    public static ScenarioItem[] SCENARIO_UK_REFUND_VAD_CARDHOLDER_ABSENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Same three steps as the cardholder-present VAD refund.
    		SCENARIO_UK_REFUND_VAD_CARDHOLDER_ABSENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_REFUND_VAD_CARDHOLDER_ABSENT = null;
    	}
    }
    
    
    /**
     * VAD refund with the cardholder absent and no PAN.
     */
    public static ScenarioItem[] SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_ABSENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Card-data prompt with a 5000L key timeout, then wait, security and accepted.
    		SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_ABSENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_CARD_DATA),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_ABSENT = null;
    	}
    }
    
    
    /**
     * Card-read void scenario.
     */
    public static ScenarioItem[] SCENARIO_UK_VOID;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Same five steps as SCENARIO_UK_REFUND: card prompt, key timeout, wait, security,
    		// accepted.
    		SCENARIO_UK_VOID = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_VOID = null;
    	}
    }
    
    
    /**
     * Selected for C3_OPERATION_VOID_LAST whatever the reader type, since runVADScenario is not
     * called for that operation.
     */
    public static ScenarioItem[] SCENARIO_UK_VOID_LAST;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// No card prompt: wait, security, then accepted.
    		SCENARIO_UK_VOID_LAST = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_VOID_LAST = null;
    	}
    }
    
    
    /**
     * VAD void with the cardholder present and a PAN, chosen by runVADScenario for VOID_ANY and
     * VOID_REFUND.
     */
    public static ScenarioItem[] SCENARIO_UK_VOID_VAD_CARDHOLDER_PRESENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Wait, security, accepted.
    		SCENARIO_UK_VOID_VAD_CARDHOLDER_PRESENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_VOID_VAD_CARDHOLDER_PRESENT = null;
    	}
    }
    
    
    /**
     * VAD void with the cardholder present and no PAN.
     */
    public static ScenarioItem[] SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_PRESENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Card-data prompt with a 5000L key timeout, then wait, security and accepted.
    		SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_PRESENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_CARD_DATA),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_PRESENT = null;
    	}
    }
    
    
    /**
     * VAD void with the cardholder absent. doProcessC3Cmde also runs it for both
     * void-against-user-data operations.
     */
    public static ScenarioItem[] SCENARIO_UK_VOID_VAD_CARDHOLDER_ABSENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Wait, security, accepted.
    		SCENARIO_UK_VOID_VAD_CARDHOLDER_ABSENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_VOID_VAD_CARDHOLDER_ABSENT = null;
    	}
    }
    
    
    /**
     * VAD void with the cardholder absent and no PAN.
     */
    public static ScenarioItem[] SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_ABSENT;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Card-data prompt with a 5000L key timeout, then wait, security and accepted.
    		SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_ABSENT = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_CARD_DATA),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemGetSecurity(),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_ABSENT = null;
    	}
    }
    
    
    /**
     * Online account verification, selected unless getFFUAccountVerifyOffline returns "1".
     */
    public static ScenarioItem[] SCENARIO_UK_ACCOUNT_VERIFY;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Same steps as SCENARIO_UK_DEBIT, with ACCOUNT VALID shown for one second between the
    		// authorising text and the accepted text.
    		SCENARIO_UK_ACCOUNT_VERIFY = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						3000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(PAYMENT_AUTHORISING),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCOUNT_VALID),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_ACCOUNT_VERIFY = null;
    	}
    }
    
    
    /**
     * Offline account verification, selected when getFFUAccountVerifyOffline returns "1".
     */
    public static ScenarioItem[] SCENARIO_UK_ACCOUNT_VERIFY_OFFLINE;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Like SCENARIO_UK_ACCOUNT_VERIFY but without the authorising step, so ACCOUNT VALID
    		// follows the PIN key step directly.
    		SCENARIO_UK_ACCOUNT_VERIFY_OFFLINE = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_INSERT_CARD),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						5000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_PLEASE_WAIT),
    				JC3ApiInterfaceSim.getScenarioItemDisplayBreakable(PAYMENT_ENTER_PIN),
    				JC3ApiInterfaceSim.getScenarioItemGetKeyTimeout(18,
    						3000L,true),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCOUNT_VALID),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_ACCEPTED)};
    	}
    	else
    	{
    		SCENARIO_UK_ACCOUNT_VERIFY_OFFLINE = null;
    	}
    }
    
    
    /**
     * Ticket reprint scenario.
     */
    public static ScenarioItem[] SCENARIO_UK_DUPLICATA;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// A single one-second wait text. The reprinted ticket itself is built afterwards from
    		// PAYMENT_TICKET_CUSTOMER.
    		SCENARIO_UK_DUPLICATA = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayWait1Sec(PAYMENT_PLEASE_WAIT)};
    	}
    	else
    	{
    		SCENARIO_UK_DUPLICATA = null;
    	}
    }
    
    
    /**
     * Listings scenario, run before LISTINGS_TICKET is set on the response.
     */
    public static ScenarioItem[] SCENARIO_UK_LISTINGS;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// The four PLEASE WAIT texts in sequence, each with no wait.
    		SCENARIO_UK_LISTINGS = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_1),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_2),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_3),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_4)};
    	}
    	else
    	{
    		SCENARIO_UK_LISTINGS = null;
    	}
    }
    
    
    /**
     * Totals scenario, run before TOTALS_TICKET is set on the response.
     */
    public static ScenarioItem[] SCENARIO_UK_TOTALS;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Same four progress texts as the listings scenario.
    		SCENARIO_UK_TOTALS = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_1),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_2),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_3),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_4)};
    	}
    	else
    	{
    		SCENARIO_UK_TOTALS = null;
    	}
    }
    
    
    /**
     * Listings-plus-totals scenario, run before LISTINGS_TOTALS_TICKET is set on the response.
     */
    public static ScenarioItem[] SCENARIO_UK_LISTINGS_TOTALS;
    static
    {
    	if((JC3ApiInterfaceSim.CB_DISPLAY != null) && (JC3ApiInterfaceSim.CB_GETSTRING != null)
    			&& (JC3ApiInterfaceSim.CB_GETKEY != null) && (JC3ApiInterfaceSim.CB_GETSECURITY != null)
    			&& (JC3ApiInterfaceSim.CB_GETSALESCONFIRMATION != null) && (JC3ApiInterfaceSim.CB_PRINTTICKET != null))
    	{
    		// Same four progress texts again, so the three report operations differ only in the
    		// ticket they attach.
    		SCENARIO_UK_LISTINGS_TOTALS = new ScenarioItem[] { 
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_1),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_2),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_3),
    				JC3ApiInterfaceSim.getScenarioItemDisplayWaitNone(LISTINGS_PLEASE_WAIT_4)};
    	}
    	else
    	{
    		SCENARIO_UK_LISTINGS_TOTALS = null;
    	}
    }   
    
    
    //
    // -------------------------------------------------------------------
    // Formatted tickets
    // -------------------------------------------------------------------
    //
    public static final String PAYMENT_TICKET_CUSTOMER =
		        "  ===  CARD PAYMENT  ===" + LS +
                LS +
                "EXAMPLE STORE CO" + LS +
                "REPUBLIC OF IRELAND" + LS +
                "TEST MERCHANT" + LS +
                "AID:A0000000031010" + LS +
                "VISA" + LS +
                "Card: <PAN>" + LS +
                "Pan Seq Nr: 01" + LS +
                "ICC" + LS +
                "<USERDATA1>" + LS +
                LS +
                "<OPERATION>" + LS +
                "Amount :" + LS +
                "          <AMOUNT>" + LS +
                "<CARDHOLDERVERIF>" + LS +
                "Auth: <AUTHNUMBER>" + LS +
                "Ref: <TRNSNUMBER>" + LS +
                "Merchant: **19130" + LS +
                "TID: ****7665" + LS +
                "4DD7D4F4E9F10CF7 40" + LS +
                "Date: dd/MM/yy Time: HH:mm:ss" + LS +
                LS +
                "       CARDHOLDER COPY" + LS +
                "PLEASE RETAIN FOR YOUR RECORDS" + LS;

    /**
     * Declined-payment customer receipt, used when a debit or cash amount equals 10012. It has no
     * <CARDHOLDERVERIF> or <AUTHNUMBER> placeholder, so those substitutions leave it unchanged,
     * and it ends with a DECLINED line.
     */
    public static final String PAYMENT_TICKET_CUSTOMER_TNA =
		        "  ===  CARD PAYMENT  ===" + LS +
                LS +
                "EXAMPLE STORE CO" + LS +
                "REPUBLIC OF IRELAND" + LS +
                "TEST MERCHANT" + LS +
                "AID:A0000000031010" + LS +
                "VISA" + LS +
                "Card: <PAN>" + LS +
                "Pan Seq Nr: 01" + LS +
                "ICC" + LS +
                "<USERDATA1>" + LS +
                LS +
                "<OPERATION>" + LS +
                "Amount :" + LS +
                "          <AMOUNT>" + LS +
                "Ref: <TRNSNUMBER>" + LS +
                "Merchant: **19130" + LS +
                "TID: ****7665" + LS +
                "D9EDED7BD6FDE06A 40" + LS +
                "Date: dd/MM/yy Time: HH:mm:ss" + LS +
                LS +
                "       CARDHOLDER COPY" + LS +
                "PLEASE RETAIN FOR YOUR RECORDS" + LS +
                LS +
                "DECLINED" + LS +
                LS;

    /**
     * Account-verification receipt. ACCOUNT VALID stands where the amount lines would be, so the
     * <AMOUNT> substitution finds nothing to replace.
     */
    public static final String PAYMENT_TICKET_CUSTOMER_ACCOUNT_VERIFY =
		        "  ===  CARD PAYMENT  ===" + LS +
                LS +
                "EXAMPLE STORE CO" + LS +
                "REPUBLIC OF IRELAND" + LS +
                "TEST MERCHANT" + LS +
                "AID:A0000000031010" + LS +
                "VISA" + LS +
                "Card: <PAN>" + LS +
                "Pan Seq Nr: 01" + LS +
                "ICC" + LS +
                "<USERDATA1>" + LS +
                LS +
                "<OPERATION>" + LS +
                "ACCOUNT VALID" + LS +
                "<CARDHOLDERVERIF>" + LS +
                "Auth: <AUTHNUMBER>" + LS +
                "Ref: <TRNSNUMBER>" + LS +
                "Merchant: **19130" + LS +
                "TID: ****7665" + LS +
                "70E1A958E75C8CA7 00" + LS +
                "Date: dd/MM/yy Time: HH:mm:ss" + LS +
                LS +
                "       CARDHOLDER COPY" + LS +
                "PLEASE RETAIN FOR YOUR RECORDS" + LS;

    /**
     * Cashback receipt with three amount lines. <AMOUNTCBK> and <AMOUNTTOT> are filled from the
     * cashback and total strings that doProcessC3Cmde computes.
     */
    public static final String PAYMENT_TICKET_CUSTOMER_DEBIT_CASHBACK =
		        "  ===  CARD PAYMENT  ===" + LS +
                LS +
                "EXAMPLE STORE CO" + LS +
                "REPUBLIC OF IRELAND" + LS +
                "TEST MERCHANT" + LS +
                "AID:A0000000031010" + LS +
                "VISA" + LS +
                "Card: <PAN>" + LS +
                "Pan Seq Nr: 01" + LS +
                "ICC" + LS +
                "<USERDATA1>" + LS +
                LS +
                "<OPERATION>" + LS +
                "Amount :" + LS +
                "          <AMOUNT>" + LS +
                "Cash :" + LS +
                "          <AMOUNTCBK>" + LS +
                "Total :" + LS +
                "          <AMOUNTTOT>" + LS +
                "<CARDHOLDERVERIF>" + LS +
                "Auth: <AUTHNUMBER>" + LS +
                "Ref: <TRNSNUMBER>" + LS +
                "Merchant: **19130" + LS +
                "TID: ****7665" + LS +
                "4DD7D4F4E9F10CF7 40" + LS +
                "Date: dd/MM/yy Time: HH:mm:ss" + LS +
                LS +
                "       CARDHOLDER COPY" + LS +
                "PLEASE RETAIN FOR YOUR RECORDS" + LS;

    /**
     * Keyed (VAD) customer receipt. It has no AID, sequence number or trailing code line, and
     * shows KEYED instead of ICC.
     */
    public static final String PAYMENT_TICKET_CUSTOMER_VAD =
		        "  ===  CARD PAYMENT  ===" + LS +
                LS +
                "EXAMPLE STORE CO" + LS +
                "REPUBLIC OF IRELAND" + LS +
                "TEST MERCHANT" + LS +
                "VISA" + LS +
                "Card: <PAN>" + LS +
                "KEYED" + LS +
                "<USERDATA1>" + LS +
                LS +
                "<OPERATION>" + LS +
                "Amount :" + LS +
                "          <AMOUNT>" + LS +
                "<CARDHOLDERVERIF>" + LS +
                "Auth: <AUTHNUMBER>" + LS +
                "Ref: <TRNSNUMBER>" + LS +
                "Merchant: **19130" + LS +
                "TID: ****7665" + LS +
                "Date: dd/MM/yy Time: HH:mm:ss" + LS +
                LS +
                "       CARDHOLDER COPY" + LS +
                "PLEASE RETAIN FOR YOUR RECORDS" + LS;

    /**
     * Merchant copy for keyed debits with the cardholder present. It is formatted with
     * customerTicket false, so <PAN> gets the PAN unmasked and <EXPIRYDATE> is filled. Its
     * merchant and terminal lines are fixed text, not taken from the command.
     */
    public static final String PAYMENT_TICKET_MERCHANT_VAD =
		        "  ===  CARD PAYMENT  ===" + LS +
                LS +
                "EXAMPLE STORE CO" + LS +
                "REPUBLIC OF IRELAND" + LS +
                "TEST MERCHANT" + LS +
                "VISA" + LS +
                "Card: <PAN>" + LS +
                "Expiry: <EXPIRYDATE>" + LS +
                "KEYED" + LS +
                "<USERDATA1>" + LS +
                LS +
                "<OPERATION>" + LS +
                "Amount :" + LS +
                "          <AMOUNT>" + LS +
                "PLEASE SIGN BELOW" + LS +
                LS +
                LS +
                LS +
                "   PLEASE DEBIT MY ACCOUNT" + LS +
                "       WITH TOTAL SHOWN" + LS +
                "Auth: <AUTHNUMBER>" + LS +
                "Trx Id: 00000000038734612AB" + LS +
                "Ref: <TRNSNUMBER>" + LS +
                "Merchant: 6819130" + LS +
                "TID: 90007665" + LS +
                "Date: dd/MM/yy Time: HH:mm:ss" + LS +
                LS +
                "        MERCHANT COPY" + LS;

    /**
     * Fixed totals report with no placeholders. It is set on the response as it stands, with
     * TICKET_WIDTH 26; every line is 25 characters, and the final line has no trailing LS.
     */
    public static final String TOTALS_TICKET =
			"  BALANCES  EMV          " + LS +
			"                         " + LS +
			"14:20:00                 " + LS +
			"11/06/15                 " + LS +
			"                         " + LS +
			"EXAMPLE STORE CO         " + LS +
			"REPUBLIC OF IRELAND      " + LS +
			"TEST MERCHANT            " + LS +
			"                         " + LS +
			"Terminal ID: 90007665    " + LS +
			"POS     : 00000001       " + LS +
			"                         " + LS +
			"                         " + LS +
			"Z BALANCES 78            " + LS +
			"                         " + LS +
			"ACQUIRER: ELAVON         " + LS +
			" ISSUER : MAESTRO        " + LS +
			"  Nb Transactions : GBP: " + LS +
			"  Debits:         0000   " + LS +
			"  Credits:        0000   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  GBP:           " + LS +
			"  Debits :           0.00" + LS +
			"  Credits :          0.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         " + LS +
			" ISSUER : VISA           " + LS +
			"  Nb Transactions : GBP: " + LS +
			"  Debits:         0000   " + LS +
			"  Credits:        0000   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  GBP:           " + LS +
			"  Debits :           0.00" + LS +
			"  Credits :          0.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         " + LS +
			"ACQUIRER: ELAVON         " + LS +
			" ISSUER : MAESTRO        " + LS +
			"  Nb Transactions : EUR: " + LS +
			"  Debits:         0000   " + LS +
			"  Credits:        0000   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  EUR:           " + LS +
			"  Debits :           0.00" + LS +
			"  Credits :          0.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         " + LS +
			" ISSUER : VISA           " + LS +
			"  Nb Transactions : EUR: " + LS +
			"  Debits:         0000   " + LS +
			"  Credits:        0000   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  EUR:           " + LS +
			"  Debits :           0.00" + LS +
			"  Credits :          0.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         " + LS +
			"                         " + LS +
			"X BALANCES               " + LS +
			"                         " + LS +
			"ACQUIRER: ELAVON         " + LS +
			" ISSUER : MAESTRO        " + LS +
			"  Nb Transactions : GBP: " + LS +
			"  Debits:         0005   " + LS +
			"  Credits:        0003   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  GBP:           " + LS +
			"  Debits :         321.60" + LS +
			"  Credits :       1200.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         " + LS +
			" ISSUER : VISA           " + LS +
			"  Nb Transactions : GBP: " + LS +
			"  Debits:         0017   " + LS +
			"  Credits:        0001   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  GBP:           " + LS +
			"  Debits :        2212.70" + LS +
			"  Credits :        100.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         " + LS +
			"ACQUIRER: ELAVON         " + LS +
			" ISSUER : MAESTRO        " + LS +
			"  Nb Transactions : EUR: " + LS +
			"  Debits:         0001   " + LS +
			"  Credits:        0000   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  EUR:           " + LS +
			"  Debits :           7.00" + LS +
			"  Credits :          0.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         " + LS +
			" ISSUER : VISA           " + LS +
			"  Nb Transactions : EUR: " + LS +
			"  Debits:         0004   " + LS +
			"  Credits:        0000   " + LS +
			"  Reversals:      0000   " + LS +
			"                         " + LS +
			"  Amount  EUR:           " + LS +
			"  Debits :         127.00" + LS +
			"  Credits :          0.00" + LS +
			"  Reversals :        0.00" + LS +
			"                         ";

    /**
     * Fixed transaction listing with no placeholders, set on the response unchanged for the
     * listings operations.
     */
    public static final String LISTINGS_TICKET =
			"  BALANCES  EMV         " + LS +
			"                        " + LS +
			"14:21:57                " + LS +
			"11/06/15                " + LS +
			"                        " + LS +
			"EXAMPLE STORE CO        " + LS +
	        "REPUBLIC OF IRELAND     " + LS +
	        "TEST MERCHANT           " + LS +
	        "                        " + LS +
	        "Terminal ID: 90007665   " + LS +
	        "POS     : 00000001      " + LS +
		    "                        " + LS +	        
			"06/02/2015      16:38:40" + LS +
			"Debit    00000022.00 EUR" + LS +
			"************000*        " + LS +
			"03/03/2015      17:19:28" + LS +
			"Declined 00000006.00 EUR" + LS +
			"*************201*       " + LS +
			"03/03/2015      17:22:23" + LS +
			"Debit    000000220.0 GBP" + LS +
			"************000*        " + LS +
			"03/03/2015      17:23:16" + LS +
			"Debit    000000100.0 GBP" + LS +
			"************000*        " + LS +
			"03/03/2015      17:31:26" + LS +
			"Debit    000000100.0 GBP" + LS +
			"*************202*      " + LS +
			"03/03/2015      18:40:43" + LS +
			"Debit    00000007.00 EUR" + LS +
			"*************201*       " + LS +
			"05/03/2015      18:18:50" + LS +
			"Declined 00000008.00 EUR" + LS +
			"*************201*       " + LS +
			"05/03/2015      18:19:26" + LS +
			"Declined 00000008.00 EUR" + LS +
			"*************201*       " + LS +
			"06/03/2015      09:08:12" + LS +
			"Declined 00000006.00 EUR" + LS +
			"*************201*       " + LS +
			"06/03/2015      13:27:13" + LS +
			"Debit    000000022.2 GBP" + LS +
			"*************201*       " + LS +
			"06/03/2015      13:32:56" + LS +
			"Debit    000000055.5 GBP" + LS +
			"*************201*       " + LS +
			"06/03/2015      17:19:43" + LS +
			"Debit    000000055.5 GBP" + LS +
			"*************201*       " + LS +
			"06/03/2015      17:24:07" + LS +
			"Debit    000000088.4 GBP" + LS +
			"*************201*       " + LS +
			"12/03/2015      11:19:25" + LS +
			"Declined 000000055.5 GBP" + LS +
			"************001*        " + LS +
			"12/03/2015      11:20:03" + LS +
			"Debit    000000088.8 GBP" + LS +
			"************001*        " + LS +
			"29/05/2015      10:30:15" + LS +
			"Declined 00000100.00 EUR" + LS +
			"************402*        " + LS +
			"29/05/2015      10:34:58" + LS +
			"Debit    00000100.00 EUR" + LS +
			"************000*        " + LS +
			"29/05/2015      12:21:43" + LS +
			"Declined 000000000.0 GBP" + LS +
			"************402*        " + LS +
			"29/05/2015      12:22:53" + LS +
			"Verify   000000000.0 GBP" + LS +
			"************402*        " + LS +
			"29/05/2015      15:58:31" + LS +
			"Debit    000001000.0 GBP" + LS +
			"************000*        " + LS +
			"29/05/2015      17:28:05" + LS +
			"Credit   000001000.0 GBP" + LS +
			"************402*        " + LS +
			"29/05/2015      17:45:11" + LS +
			"Credit   00000100.00 GBP" + LS +
			"************402*        " + LS +
			"01/06/2015      17:12:23" + LS +
			"Verify   00000000.00 GBP" + LS +
			"************000*        " + LS +
			"01/06/2015      17:14:56" + LS +
			"Credit   00000100.00 GBP" + LS +
			"************000*        " + LS +
			"01/06/2015      17:21:03" + LS +
			"Debit    00000100.00 GBP" + LS +
			"************954*        " + LS +
			"02/06/2015      09:53:33" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************954*        " + LS +
			"02/06/2015      15:12:06" + LS +
			"Declined 00000000.00 GBP" + LS +
			"************000*        " + LS +
			"02/06/2015      15:12:15" + LS +
			"Verify   00000000.00 GBP" + LS +
			"************000*        " + LS +
			"02/06/2015      15:20:41" + LS +
			"Debit    00000100.00 GBP" + LS +
			"************954*        " + LS +
			"08/06/2015      16:14:43" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************402*        " + LS +
			"08/06/2015      16:16:21" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************402*        " + LS +
			"08/06/2015      17:44:18" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************402*        " + LS +
			"08/06/2015      17:45:33" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************402*        " + LS +
			"09/06/2015      13:07:52" + LS +
			"Debit    00000100.00 GBP" + LS +
			"************954*        " + LS +
			"09/06/2015      13:30:29" + LS +
			"Debit    00000100.00 GBP" + LS +
			"************954*        " + LS +
			"09/06/2015      13:38:42" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************954*        " + LS +
			"09/06/2015      13:39:41" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************954*        " + LS +
			"09/06/2015      13:41:07" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************954*        " + LS +
			"09/06/2015      14:02:00" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************954*        " + LS +
			"09/06/2015      14:07:18" + LS +
			"Credit   00000100.00 GBP" + LS +
			"************402*        " + LS +
			"09/06/2015      15:11:47" + LS +
			"Declined 00000000.00 GBP" + LS +
			"************000*        " + LS +
			"09/06/2015      15:21:03" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************954*        " + LS +
			"09/06/2015      15:22:10" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************000*        " + LS +
			"09/06/2015      15:22:54" + LS +
			"Declined 00000000.00 GBP" + LS +
			"************000*        " + LS +
			"09/06/2015      15:28:26" + LS +
			"Declined 00000100.00 GBP" + LS +
			"************402*        " + LS +
			"                         ";

    /**
     * Fixed listing followed by a Z balances block. It is set unchanged for the
     * listings-plus-totals operations.
     */
    public static final String LISTINGS_TOTALS_TICKET =
			"  BALANCES  EMV         " + LS +
            "                        " + LS +
            "14:19:54                " + LS +
            "11/06/15                " + LS +
            "                        " + LS +
            "EXAMPLE STORE CO        " + LS +
            "REPUBLIC OF IRELAND     " + LS +
            "TEST MERCHANT           " + LS +
            "                        " + LS +
            "Terminal ID: 90007665   " + LS +
            "POS     : 00000001      " + LS +
            "                        " + LS +
            "06/02/2015      16:38:40" + LS +
            "Debit    00000022.00 EUR" + LS +
            "************000*        " + LS +
            "03/03/2015      17:19:28" + LS +
            "Declined 00000006.00 EUR" + LS +
            "*************201*       " + LS +
            "03/03/2015      17:22:23" + LS +
            "Debit    000000220.0 GBP" + LS +
            "************000*        " + LS +
            "03/03/2015      17:23:16" + LS +
            "Debit    000000100.0 GBP" + LS +
            "************000*        " + LS +
            "03/03/2015      17:31:26" + LS +
            "Debit    000000100.0 GBP" + LS +
            "*************202*      " + LS +
            "03/03/2015      18:40:43" + LS +
            "Debit    00000007.00 EUR" + LS +
            "*************201*       " + LS +
            "05/03/2015      18:18:50" + LS +
            "Declined 00000008.00 EUR" + LS +
            "*************201*       " + LS +
            "05/03/2015      18:19:26" + LS +
            "Declined 00000008.00 EUR" + LS +
            "*************201*       " + LS +
            "06/03/2015      09:08:12" + LS +
            "Declined 00000006.00 EUR" + LS +
            "*************201*       " + LS +
            "06/03/2015      13:27:13" + LS +
            "Debit    000000022.2 GBP" + LS +
            "*************201*       " + LS +
            "06/03/2015      13:32:56" + LS +
            "Debit    000000055.5 GBP" + LS +
            "*************201*       " + LS +
            "06/03/2015      17:19:43" + LS +
            "Debit    000000055.5 GBP" + LS +
            "*************201*       " + LS +
            "06/03/2015      17:24:07" + LS +
            "Debit    000000088.4 GBP" + LS +
            "*************201*       " + LS +
            "12/03/2015      11:19:25" + LS +
            "Declined 000000055.5 GBP" + LS +
            "************001*        " + LS +
            "12/03/2015      11:20:03" + LS +
            "Debit    000000088.8 GBP" + LS +
            "************001*        " + LS +
            "29/05/2015      10:30:15" + LS +
            "Declined 00000100.00 EUR" + LS +
            "************402*        " + LS +
            "29/05/2015      10:34:58" + LS +
            "Debit    00000100.00 EUR" + LS +
            "************000*        " + LS +
            "29/05/2015      12:21:43" + LS +
            "Declined 000000000.0 GBP" + LS +
            "************402*        " + LS +
            "29/05/2015      12:22:53" + LS +
            "Verify   000000000.0 GBP" + LS +
            "************402*        " + LS +
            "29/05/2015      15:58:31" + LS +
            "Debit    000001000.0 GBP" + LS +
            "************000*        " + LS +
            "29/05/2015      17:28:05" + LS +
            "Credit   000001000.0 GBP" + LS +
            "************402*        " + LS +
            "29/05/2015      17:45:11" + LS +
            "Credit   00000100.00 GBP" + LS +
            "************402*        " + LS +
            "01/06/2015      17:12:23" + LS +
            "Verify   00000000.00 GBP" + LS +
            "************000*        " + LS +
            "01/06/2015      17:14:56" + LS +
            "Credit   00000100.00 GBP" + LS +
            "************000*        " + LS +
            "01/06/2015      17:21:03" + LS +
            "Debit    00000100.00 GBP" + LS +
            "************954*        " + LS +
            "02/06/2015      09:53:33" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************954*        " + LS +
            "02/06/2015      15:12:06" + LS +
            "Declined 00000000.00 GBP" + LS +
            "************000*        " + LS +
            "02/06/2015      15:12:15" + LS +
            "Verify   00000000.00 GBP" + LS +
            "************000*        " + LS +
            "02/06/2015      15:20:41" + LS +
            "Debit    00000100.00 GBP" + LS +
            "************954*        " + LS +
            "08/06/2015      16:14:43" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************402*        " + LS +
            "08/06/2015      16:16:21" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************402*        " + LS +
            "08/06/2015      17:44:18" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************402*        " + LS +
            "08/06/2015      17:45:33" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************402*        " + LS +
            "09/06/2015      13:07:52" + LS +
            "Debit    00000100.00 GBP" + LS +
            "************954*        " + LS +
            "09/06/2015      13:30:29" + LS +
            "Debit    00000100.00 GBP" + LS +
            "************954*        " + LS +
            "09/06/2015      13:38:42" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************954*        " + LS +
            "09/06/2015      13:39:41" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************954*        " + LS +
            "09/06/2015      13:41:07" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************954*        " + LS +
            "09/06/2015      14:02:00" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************954*        " + LS +
            "09/06/2015      14:07:18" + LS +
            "Credit   00000100.00 GBP" + LS +
            "************402*        " + LS +
            "09/06/2015      15:11:47" + LS +
            "Declined 00000000.00 GBP" + LS +
            "************000*        " + LS +
            "09/06/2015      15:21:03" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************954*        " + LS +
            "09/06/2015      15:22:10" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************000*        " + LS +
            "09/06/2015      15:22:54" + LS +
            "Declined 00000000.00 GBP" + LS +
            "************000*        " + LS +
            "09/06/2015      15:28:26" + LS +
            "Declined 00000100.00 GBP" + LS +
            "************402*        " + LS +
            "                        " + LS +
            "Z BALANCES 77           " + LS +
            "                        " + LS +
            "ACQUIRER: ELAVON        " + LS +
            " ISSUER : MAESTRO       " + LS +
            "  Nb Transactions : GBP:" + LS +
            "  Debits:         0000  " + LS +
            "  Credits:        0000  " + LS +
            "  Reversals:            " + LS +
            "                         ";
 	
    /**
	 * Three params constructor
	 * 
	 * @param callbacks Callback functions for display, get user data, and printing
	 * @param params Parameters of the API
	 * @param logger Logger to be used
	 */
	public JC3ApiInterfaceSimUK(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
	{
        // This class declares no instance fields. Callbacks, parameters and logger are passed
        // straight to the JC3ApiInterfaceUK constructor.
        super(callbacks, params, logger);
	}

    /**
     * Two params constructor
     * 
     * @param callbacks Callback functions for display, get user data, and printing
     * @param params Parameters of the API
     */
    public JC3ApiInterfaceSimUK(JC3ApiCallbacks callbacks, JC3ApiParams params)
    {
	    // Same as the three-argument constructor, minus the logger. Logger setup is left to the
	    // superclass's two-argument constructor.
	    super(callbacks, params);
	}

    //
    // -------------------------------------------------------------------
    // Ticket formatting
    // -------------------------------------------------------------------
    //

    public String formatPaymentTicket(boolean customerTicket, String template,
    								  String operation, String userData1, String amount,
    								  String cashbackAmount, String totalAmount, String terminalID, Date date,
    								  String pan, String expiryDate, C3AuthenticationMethods authMethod,
    								  String trnsNumber,  String authNumber)
    {
    	// Fills a receipt template by replacing each placeholder with String.replaceAll. The
    	// patterns hold no regex metacharacters, so they match literally. A placeholder is left in
    	// the text when its input is null or has the wrong length.
    	String s = template;

		// A null template gives a null ticket. Both callers in doProcessC3Cmde check the template
		// before calling, so that path is not reached from there.
		if(s == null)
		{
			return null;
		}

		// The literal "dd/MM/yy" and "HH:mm:ss" texts in the templates double as the patterns
		// replaced. A time of 9:05:30 becomes "09:05:30". Without a date both stay visible on the
		// ticket.
		if(date != null)
		{
			// Dates and times are replaced before <OPERATION> and <USERDATA1>. Text supplied
			// through those two fields is therefore never rescanned for the date patterns.
			s = s.replaceAll("dd/MM/yy", new SimpleDateFormat("dd/MM/yy").format(date));
			s = s.replaceAll("HH:mm:ss", new SimpleDateFormat("HH:mm:ss").format(date));
		}

		if(pan != null)
		{
			// The customer copy gets the PAN returned by JC3ApiUtils.b13Pan. The merchant copy
			// gets the PAN exactly as passed.
			s = s.replaceAll("<PAN>", customerTicket ? JC3ApiUtils.b13Pan(pan) : pan);
		}

		// Needs exactly four characters, and runs only if the template has <EXPIRYDATE>, which
		// only PAYMENT_TICKET_MERCHANT_VAD contains.
		if((expiryDate != null) && (expiryDate.length() == 4) && (s.indexOf("<EXPIRYDATE>") != -1))
		{
			// Swaps the two halves around a slash. "4912" gives substring(2,4) "12" plus "/" plus
			// substring(0,2) "49", so "12/49".
			s = s.replaceAll("<EXPIRYDATE>", expiryDate.substring(2,4) + "/" + expiryDate.substring(0,2));
		}

		if(authMethod != null)
		{
			String auth = null;
			// Only three methods map to text. Any other value leaves auth null, so
			// <CARDHOLDERVERIF> stays in the ticket.
			switch(authMethod)
			{
				case C3_AUTHMETHOD_NOT_AUTHENTIFIED:
					auth = "NO CARDHOLDER VERIFICATION";
					break;
				case C3_AUTHMETHOD_PIN:
					auth = "PIN VERIFIED";
					break;
				case C3_AUTHMETHOD_SIGNATURE:
					auth = "SIGNATURE VERIFIED";
					break;
				default:
					break;
			}
			if(auth != null)
			{
				s = s.replaceAll("<CARDHOLDERVERIF>", auth);
			}
		}

		// An eight-character terminal id contributes its last three characters. For example,
		// "90007665" gives "665" for <TPV>.
		if((terminalID != null) && (terminalID.length() == 8))
		{
			s = s.replaceAll("<TPV>", terminalID.substring(5,8));
		}

		// A four-character transaction number is padded with two leading zeros, so "0123" becomes
		// "000123". Any other length leaves <TRNSNUMBER> unreplaced.
		if((trnsNumber != null) && (trnsNumber.length() == 4))
		{
			s = s.replaceAll("<TRNSNUMBER>","00" + trnsNumber);
		}

		// Only a six-character authorisation number is substituted. Otherwise <AUTHNUMBER>
		// remains.
		if((authNumber != null) && (authNumber.length() == 6))
		{
			s = s.replaceAll("<AUTHNUMBER>",authNumber);
		}

		String a = null;
		// The amount is read as minor units unless it is null or starts with a space, in which
		// case "1.00" is used.
		if((amount != null) && (amount.charAt(0) != ' '))
		{
			long l = Long.parseLong(amount);
			// Splits the minor units at two decimals. 10012 gives 10012 / 100 = 100 and 10012 %
			// 100 = 12, so "100.12". A value of 5 gives "0.05".
			a = String.format("%d.%02d", l / 100L, l % 100L);
		}
		else
		{
			a = "1.00";
		}
		// The GBP alpha code from C3Currencies is prefixed no matter what currency the command
		// carries. The closing '>' stops "<AMOUNT>" from matching inside "<AMOUNTCBK>" or
		// "<AMOUNTTOT>".
		s = s.replaceAll("<AMOUNT>",  C3Currencies.C3_CURRENCY_GBP.getCurrencyCodeAlpha() + a);

		a = null;
		if(cashbackAmount != null)
		{
			// Uses the same minor-unit split as the amount. A cashback string that is not a number
			// throws, and doProcessC3Cmde's catch turns that into a failed scenario.
			long l = Long.parseLong(cashbackAmount);
			a = String.format("%d.%02d", l / 100L, l % 100L);
			s = s.replaceAll("<AMOUNTCBK>",  C3Currencies.C3_CURRENCY_GBP.getCurrencyCodeAlpha() + a);
		}

		if(totalAmount != null)
		{
			// The total is formatted the same way. With amount 1000 and cashback 250,
			// doProcessC3Cmde passes 1250, which prints as "12.50".
			long l = Long.parseLong(totalAmount);
			a = String.format("%d.%02d", l / 100L, l % 100L);
			s = s.replaceAll("<AMOUNTTOT>",  C3Currencies.C3_CURRENCY_GBP.getCurrencyCodeAlpha() + a);
		}

		if(operation != null)
		{
			// The operation label, such as "SALE" or "REFUND", fills the line under the user data.
			s = s.replaceAll("<OPERATION>",operation);
		}

		if(userData1 != null)
		{
			// User data 1 from the command goes in last, so its contents are not matched against
			// the earlier patterns.
			s = s.replaceAll("<USERDATA1>", userData1);
		}

		return s;
    }


    //
    // -------------------------------------------------------------------
    // Implementation of JC3ApiInterface interface
    // -------------------------------------------------------------------
    //

	@Override
    public String getInterfaceName()
    {
        // Fixed name reported for this simulator.
        return "C3SIM-UK";
    }

    /**
     * Builds a new JC3ApiInterfaceSim on every call and copies this object's current C3 settings
     * into it. A simulator therefore reflects the settings in force when the command or device
     * call is made.
     */
    private JC3ApiInterfaceSim getJC3ApiInterfaceSim(JC3ApiC3Cmde globalC3Parameters)
    {
        // The simulator shares this object's callbacks, parameters and logger.
        JC3ApiInterfaceSim api = new JC3ApiInterfaceSim(callbacks_, params_, logger_);

        // Set C3 parameters
        api.setAvoidExtraDelays(globalC3Parameters != null ? globalC3Parameters.getcTutorialMode().equals("T") : false);
        // The simulator receives the same c3Operation_ that doProcessC3Cmde dispatches on, so a
        // forwarded command is handled as that operation.
        api.setC3Operation(c3Operation_);
        // Clears any earlier GetString answer. The cashback path then reads via getLastGetString
        // only what the current scenario collected.
        api.setLastGetString(null);
        // The remaining setters copy settings from the receiver in the order shown. The simulator
        // does not read them back from the command.
        api.setTerminalIpAddress(terminalIpAddress_, terminalTcpPort_);
        api.setMaxOfflineTrnsToUpload(maxOfflineTrnsToUpload_);
        api.setAdditionalTagSupplementaryAmount(supplementaryAmount_);
        api.setForceAuthorization(forceAuthorization_);
        api.setCustomerPresent(customerPresent_);
        api.setCancellationLast(cancellationLast_);
        api.setCancellationRefund(cancellationRefund_);
        api.setCopyAdminCustomerTicketToMerchantTicket(copyAdminCustomerTicketToMerchantTicket_);
        api.setTutorialMode(tutorialMode_);
        api.setCardholderLanguage(cardholderLanguage_);
        api.setAdditionalTags(additionalTags_);
        api.setRefundInfo(refundInfo_);
        api.setProductInfoList(productInfo_);
        api.setXChannelInfo(xChannelInfo_);
        // The caller owns the returned simulator and uses it for a single command or device call.
        return api;

    }
    
    /**
     * Runs the keyed (VAD) scenario for debit, refund, VOID_ANY or VOID_REFUND. It picks one of
     * four arrays from whether the cardholder is present and whether the command carries a PAN.
     */
    public ScenarioRet runVADScenario(JC3ApiC3Cmde globalC3Parameters, JC3ApiInterfaceSim sim)
    									throws IllegalArgumentException, IllegalAccessException,
    									InvocationTargetException, InterruptedException
	{
        ScenarioItem[] cardholderPresentScenario = null;
        ScenarioItem[] cardholderPresentScenarioNoPan = null;
        ScenarioItem[] cardholderAbsentScenario = null;
        ScenarioItem[] cardholderAbsentScenarioNoPan = null;

        // Each operation family supplies four arrays: present with PAN, present without PAN,
        // absent with PAN, absent without PAN.
        if(c3Operation_ == C3Operations.C3_OPERATION_DEBIT)
        {
            cardholderPresentScenario = SCENARIO_UK_DEBIT_VAD_CARDHOLDER_PRESENT;
            cardholderPresentScenarioNoPan = SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_PRESENT;
            cardholderAbsentScenario = SCENARIO_UK_DEBIT_VAD_CARDHOLDER_ABSENT;
            cardholderAbsentScenarioNoPan = SCENARIO_UK_DEBIT_VAD_PINPAD_CARDHOLDER_ABSENT;
        }
        else
        if(c3Operation_ == C3Operations.C3_OPERATION_REFUND)
        {
            cardholderPresentScenario = SCENARIO_UK_REFUND_VAD_CARDHOLDER_PRESENT;
            cardholderPresentScenarioNoPan = SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_PRESENT;
            cardholderAbsentScenario = SCENARIO_UK_REFUND_VAD_CARDHOLDER_ABSENT;
            cardholderAbsentScenarioNoPan = SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_ABSENT;
        }
        else
        if((c3Operation_ == C3Operations.C3_OPERATION_VOID_ANY) || (c3Operation_ == C3Operations.C3_OPERATION_VOID_REFUND))
        {
            cardholderPresentScenario = SCENARIO_UK_VOID_VAD_CARDHOLDER_PRESENT;
            cardholderPresentScenarioNoPan = SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_PRESENT;
            cardholderAbsentScenario = SCENARIO_UK_VOID_VAD_CARDHOLDER_ABSENT;
            cardholderAbsentScenarioNoPan = SCENARIO_UK_VOID_VAD_PINPAD_CARDHOLDER_ABSENT;
        }
        else
        {
        	// Any other operation yields null. doProcessC3Cmde calls this method only under the
        	// debit, refund, VOID_ANY and VOID_REFUND branches.
        	return null;
        }

		// Customer present means the string "1" exactly. A refund with "0" and an empty PAN
		// selects SCENARIO_UK_REFUND_VAD_PINPAD_CARDHOLDER_ABSENT.
		return (globalC3Parameters.getcCustomerPresent().equals("1")) ?
										(JC3ApiUtils.c3FieldNotEmpty(globalC3Parameters.getcPan()) ?
										sim.runScenario(cardholderPresentScenario, globalC3Parameters) :
										sim.runScenario(cardholderPresentScenarioNoPan, globalC3Parameters))
										 							:
										 (JC3ApiUtils.c3FieldNotEmpty(globalC3Parameters.getcPan()) ?
										 sim.runScenario(cardholderAbsentScenario, globalC3Parameters) :
										 sim.runScenario(cardholderAbsentScenarioNoPan, globalC3Parameters));
	}
    
    /**
     * Handles one command in two stages. First it runs the scenario for c3Operation_, recording
     * any per-operation response fields and the ticket label. Then it sets the error and response
     * codes from the result and, when the operation is ticket-producing, the card, transaction and
     * ticket fields. Unrecognised operations are forwarded and bypass the second stage.
     */
    @Override
    public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3CmdeBase)
    {
        if(!(c3CmdeBase instanceof JC3ApiC3CmdeExt))
        {
            // Only extended commands are handled. A plain JC3ApiC3Cmde gets a null response, with
            // no scenario run.
            return null;
        }

        JC3ApiC3CmdeExt c3Cmde = (JC3ApiC3CmdeExt) c3CmdeBase;
        // The response is built here for every recognised operation, including failures, and
        // returned at the end.
        JC3ApiC3RspnExtUK c3RspnExt = new JC3ApiC3RspnExtUK();
        // Placeholder label, overwritten by each branch that leads to a ticket.
        String ticketOperation = "???";
        // Starts as success. When c3Operation_ is null the error flag is tested before this value,
        // so it never produces a success response.
        ScenarioRet scenarioRet = new ScenarioRet(true);

        // A null operation also counts here, but error is set for it, so the ticket block is
        // skipped.
        boolean ticketToGenerate =  (c3Operation_ == null) ||
                                    (c3Operation_.isPaymentOperation() == true);

        // Retrieve reader type
        C3ReaderTypes readerType = c3Cmde.getcReaderTypeEnum();

        // This is the C3 simulator
        JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(c3Cmde);

        // Set only for a null operation, and answered with error 0128.
        boolean error = false;

        // Any exception from a scenario or a number parse ends up in the catch, where it is
        // treated as a failed scenario rather than passed to the caller.
        try
        {
	        //
	        // Process the operation depending on the C3 operation
	        //
	        if(c3Operation_ == C3Operations.C3_OPERATION_DEBIT || c3Operation_ == C3Operations.C3_OPERATION_DEBIT_CASHBACK
	        		|| c3Operation_ == C3Operations.C3_OPERATION_REFUND || c3Operation_ == C3Operations.C3_OPERATION_ACCOUNT_VERIFY)
	        {
	        	// The persistence period is read only to be logged, and only if it is all digits.
	        	String ffuVal = c3Cmde.getFFUMaximumDatabaseNumberOfDays();
	        	if((ffuVal != null) && JC3ApiUtils.isN(ffuVal))
	        	{
	        		int fv = Integer.parseInt(ffuVal);
	        		logger_.info("Persistence period : " + fv + " days");
	        	}
	        }
	        
	        // No operation selected: nothing runs and error 0128 is returned.
	        if(c3Operation_ == null)
	        {
	            error = true;
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_INITIALISATION)
	        {
	        	// The offline-upload maximum from the command is logged only. The scenario's
	        	// remaining-transactions text stays fixed.
	        	String ffuVal = c3Cmde.getFFUMaximumOfflineTransactions();
	        	if((ffuVal != null) && JC3ApiUtils.isN(ffuVal))
	        	{
	        		int fv = Integer.parseInt(ffuVal);
	        		logger_.info("Maximum offline transactions to upload : " + fv);
	        	}

	            scenarioRet = api.runScenario(SCENARIO_UK_INIT, c3Cmde);
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_GET_VERSION)
	        {
	            scenarioRet = api.runScenario(SCENARIO_UK_VERSION, c3Cmde);
	            // The version text is returned in cIso2 as well as displayed by the scenario.
	            c3RspnExt.setcIso2(VERSION_C3);         
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_LOCAL_DOWNLOAD)
	        {
	        	scenarioRet = api.runScenario(SCENARIO_UK_DOWNLOAD_LOCAL, c3Cmde);
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_TMS_DOWNLOAD)
	        {
	        	scenarioRet = api.runScenario(SCENARIO_UK_DOWNLOAD_REMOTE, c3Cmde);
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_TMSA_REMOTE_DOWNLOAD)
	        {
	        	scenarioRet = api.runScenario(SCENARIO_UK_DOWNLOAD_REMOTE_TMSA, c3Cmde);
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_AUTO_TEST)
	        {
	        	scenarioRet = api.runScenario(SCENARIO_UK_AUTOTEST, c3Cmde);
	        	
	        	// Only a failed autotest shows AUTOTEST_ERR, and only when callbacks are present.
	        	// The response codes are still set further down.
	        	if(scenarioRet.scenarioOk() == false)
	        	{
	        		if(callbacks_ != null)
	        		{
	        			callbacks_.display(AUTOTEST_ERR,  1);
	        		}
	        	}
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_CHECK_READER)
	        {
	        	scenarioRet = api.runScenario(SCENARIO_UK_CHECKREADER, c3Cmde);
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_CHECK_READER_EXT_WITH_PROGRESS_MESSAGES ||
	            c3Operation_ == C3Operations.C3_OPERATION_CHECK_READER_EXT_WITHOUT_PROGRESS_MESSAGES)
	        {
	        	scenarioRet = api.runScenario(SCENARIO_UK_CHECKREADER_EXT, c3Cmde);
	        	
	        	// Both extended check-reader operations get response code "0000" and a fixed
	        	// application-specific tag, whatever the scenario result.
	        	c3RspnExt.setcResponseCodeStr("0000");
	        	c3RspnExt.setcExtensionApplicationSpecificTag("IPP350;0080132956;;RAM;0973;");
	        }
	        else
	        if(c3Operation_ == C3Operations.C3_OPERATION_PRINT_TEXT ||
	        	c3Operation_ == C3Operations.C3_OPERATION_PRINT_CARDHOLDER_RECEIPT ||
	        	c3Operation_ == C3Operations.C3_OPERATION_PRINT_MERCHANT_RECEIPT)
	        {
	        	// Printing needs the first character of the user-data-3 type to be '1'. Any other
	        	// type fails without running a scenario.
	        	if(c3Cmde.getTypeUserData3().charAt(0) != '1')
	        	{
	        		scenarioRet = new ScenarioRet(false);
	        	}
	        	else
	        	{
		        	// User data 3: 3-digit length followed by the text to print
		        	String userData3 = c3Cmde.getUserData3();
		        	// The first three characters hold the text length in decimal. For
		        	// "005HELLOxyz", 5 is at most 11 - 3 = 8, so the text is "HELLO" and the
		        	// trailing "xyz" is ignored.
		        	String maxNumOfBytesStr = userData3.substring(0, 3);
		        	if(JC3ApiUtils.isN(maxNumOfBytesStr) && (Integer.parseInt(maxNumOfBytesStr) <= userData3.length()-3))
		        	{
		        		int maxNumOfBytes = Integer.parseInt(maxNumOfBytesStr);
	
		        		// The extracted text is converted to bytes before the print scenario runs.
		        		// The later log line shows it with carriage returns turned into line feeds
		        		// and then into DOS line ends.
		        		String ticket = userData3.substring(3, 3 + maxNumOfBytes);
	        			byte[] inputBytes = JC3ApiUtils.string2Bytes(ticket);
	        			
	        			// Uses JC3ApiInterfaceSim's own transparent-print scenario. The text
	        			// itself is only logged here, and no ticket field of the response is set
	        			// with it.
	        			scenarioRet = api.runScenario(JC3ApiInterfaceSim.SCENARIO_TRANSPARENT_PRINT, c3Cmde);
	        			
		        		ByteBuffer outputBuffer = JC3ApiUtils.cr2lf(new ByteBuffer(inputBytes));
		        		logger_.info("Text receipt to print :" + LS + JC3ApiUtils.unix2Dos(JC3ApiUtils.bytes2String(outputBuffer.getArray())));
		        	}
	        		else
	        		{
	        			// A non-numeric prefix, or a length larger than the remaining text, fails
	        			// the command.
	        			scenarioRet = new ScenarioRet(false);
	        		}
	        	}
	        }	            
	        else
	        {
	            // Debit: keyed entry goes through runVADScenario. A card read with amount 10012
	            // takes the refused scenario, and any other amount takes the normal one.
	            if(c3Operation_ == C3Operations.C3_OPERATION_DEBIT)
	            {
		            ticketOperation = "SALE";

	        		if(readerType == C3ReaderTypes.C3_READERTYPE_MANUAL)
	        		{
	        			// Keyed debits never take the refused scenario. The 10012 check in the
	        			// ticket stage still marks such a debit as declined, though.
	        			scenarioRet = runVADScenario(c3Cmde, api);
	        		}
		        	else
		        	if(Long.parseLong(c3Cmde.getcAmount()) == 10012L)
		        	{
		        		// Authorisation declined
		        		scenarioRet = api.runScenario(SCENARIO_UK_DEBIT_REFUSED, c3Cmde);
		        	}
		        	else
		        	{
	        			// Reached for any card-read debit whose amount is not 10012. A non-numeric
	        			// amount throws first and fails the command.
	        			scenarioRet = api.runScenario(SCENARIO_UK_DEBIT, c3Cmde);
		        	}
	            }
	            else
	            if(c3Operation_ == C3Operations.C3_OPERATION_CASH)
	            {
	                ticketOperation = "CASH";

	                // Cash reuses the plain debit steps with no 10012 check at this stage. The
	                // ticket stage still treats amount 10012 as declined for cash.
	                scenarioRet = api.runScenario(SCENARIO_UK_DEBIT, c3Cmde);
	            }
	            else
	            if(c3Operation_ == C3Operations.C3_OPERATION_ACCOUNT_VERIFY)
	            {
	                ticketOperation = "ACCOUNT VERIFICATION";

	            	// Only the exact string "1" selects the offline variant. Null or any other
	            	// value runs the online scenario.
	            	String invitesClavierVerifAvantCarteStr = c3Cmde.getFFUAccountVerifyOffline();

			    	if((invitesClavierVerifAvantCarteStr != null) && invitesClavierVerifAvantCarteStr.equals("1"))
			    	{
	            		scenarioRet = api.runScenario(SCENARIO_UK_ACCOUNT_VERIFY_OFFLINE, c3Cmde);
			    	}
	            	else
	            	{
	            		scenarioRet = api.runScenario(SCENARIO_UK_ACCOUNT_VERIFY, c3Cmde);
	            	}
	            }
	            else
	            if(c3Operation_ == C3Operations.C3_OPERATION_DEBIT_CASHBACK)
	            {
	                ticketOperation = "PURCHASE WITH CASHBACK";

	            	String disableCashbackStr = c3Cmde.getFFUDisableCashback();

	            	// With cashback disabled the plain debit runs and no other amount is recorded,
	            	// so the ticket stage uses the else branch for its cashback and total strings.
	            	if((disableCashbackStr != null) && disableCashbackStr.equals("1"))
	            	{
	            		scenarioRet = api.runScenario(SCENARIO_UK_DEBIT, c3Cmde);
	            	}
	            	else
	            	{
			        	long cashbackAmountL;
			        	
		            	String cashbackAmountStr = c3Cmde.getFFUCashbackAmount();
		            	
		            	// No amount in the command: the cardholder is asked for it during the
		            	// scenario.
		            	if(cashbackAmountStr == null)
		            	{
		            		scenarioRet = api.runScenario(SCENARIO_UK_DEBIT_WITH_CASHBACK, c3Cmde);
	
		            		String s = api.getLastGetString();
		            		// Keeps the typed value only if it is all digits and at most 5
		            		// characters. "250" gives 250, while "12a" or "123456" give 0.
		            		if((s != null) && JC3ApiUtils.isN(s) && (s.length() <= 5))
		            		{
		            			cashbackAmountL = Long.parseLong(s);
		            		}
		            		else
		            		{
		            			cashbackAmountL = 0;
		            		}
		            	}
		            	else
		            	{
		            		scenarioRet = api.runScenario(SCENARIO_UK_DEBIT_WITH_CASHBACK_PROVIDED, c3Cmde);
	
	            			// A provided cashback amount that is not a number throws here and
	            			// fails the whole command.
	            			cashbackAmountL = Long.parseLong(cashbackAmountStr);
		            	}
	
		            	logger_.info("Cashback amount : " + cashbackAmountL);
	            		// The cashback goes into cOtherAmount, and the ticket stage reads it back
	            		// from there to compute the total.
	            		c3RspnExt.setcOtherAmount(JC3ApiUtils.formatN12l(cashbackAmountL));
	            	}
	            }
	            else
	            if(c3Operation_ == C3Operations.C3_OPERATION_REFUND)
	            {
	                ticketOperation = "REFUND";

		        	if(readerType == C3ReaderTypes.C3_READERTYPE_MANUAL)
		        	{
		        		// Keyed refunds pick their scenario through runVADScenario.
		        		scenarioRet = runVADScenario(c3Cmde, api);
		        	}
		        	else
		        	{
		        		// A card-read refund runs the steps with the security check and no PIN.
		        		scenarioRet = api.runScenario(SCENARIO_UK_REFUND, c3Cmde);
		        	}
	            }
	            else
	            if(c3Operation_ == C3Operations.C3_OPERATION_VOID_LAST)
	            {
	                ticketOperation = "REVERSAL";

	            	// Void-last uses the short wait-security-accepted scenario for every reader
	            	// type.
	            	scenarioRet = api.runScenario(SCENARIO_UK_VOID_LAST, c3Cmde);
	            }
	            else
	            if(c3Operation_ == C3Operations.C3_OPERATION_VOID_ANY ||
                   c3Operation_ == C3Operations.C3_OPERATION_VOID_REFUND)
	            {
	                // The label depends on which void it is: "REFUND REVERSAL" for voiding a
	                // refund, "REVERSAL" otherwise.
	                ticketOperation =  ( c3Operation_ == C3Operations.C3_OPERATION_VOID_REFUND )
	                		? "REFUND REVERSAL" : "REVERSAL";

		        	if(readerType == C3ReaderTypes.C3_READERTYPE_MANUAL)
		        	{
		        		scenarioRet = runVADScenario(c3Cmde, api);
		        	}
		        	else
		        	{
		        		// Card-read VOID_ANY and VOID_REFUND run the same steps as a card-read
		        		// refund.
		        		scenarioRet = api.runScenario(SCENARIO_UK_REFUND, c3Cmde);
		        	}
	            }
	            else
	            if(c3Operation_ == C3Operations.C3_OPERATION_VOID_ANY_AGAINST_USERDATA ||
	               c3Operation_ == C3Operations.C3_OPERATION_VOID_REFUND_AGAINST_USERDATA)
	            {
	                ticketOperation =  ( c3Operation_ == C3Operations.C3_OPERATION_VOID_REFUND_AGAINST_USERDATA )
	                		? "REFUND REVERSAL" : "REVERSAL";

	                // Both user-data voids use the cardholder-absent VAD void scenario, whatever
	                // the reader type.
	                scenarioRet = api.runScenario(SCENARIO_UK_VOID_VAD_CARDHOLDER_ABSENT, c3Cmde);
	            }
	            else
                if(c3Operation_ == C3Operations.C3_OPERATION_DEBIT_AGAINST_USERDATA)
                {
	                ticketOperation = "SALE";

	        		// Debit against user data always runs the cardholder-absent VAD debit
	        		// scenario.
	        		scenarioRet = api.runScenario(SCENARIO_UK_DEBIT_VAD_CARDHOLDER_ABSENT, c3Cmde);
	            }
                else
                if(c3Operation_ == C3Operations.C3_OPERATION_REFUND_AGAINST_USERDATA)
                {
                    ticketOperation = "REFUND";

	        		// Refund against user data always runs the cardholder-absent VAD refund
	        		// scenario.
	        		scenarioRet = api.runScenario(SCENARIO_UK_REFUND_VAD_CARDHOLDER_ABSENT, c3Cmde);
	            }
	            else
                if(c3Operation_ == C3Operations.C3_OPERATION_TICKET_REPRINT)
                {
                    ticketOperation = "SALE DUPLICATE";

                    // The reprint receipt is rebuilt later from PAYMENT_TICKET_CUSTOMER with a
                    // newly fetched transaction and authorisation number.
                    scenarioRet = api.runScenario(SCENARIO_UK_DUPLICATA, c3Cmde);
	            }
	            else
	            if((c3Operation_ == C3Operations.C3_OPERATION_TOTALS_TERMINAL) ||
	            	(c3Operation_ == C3Operations.C3_OPERATION_TOTALS_MERCHANT) ||
    	            (c3Operation_ == C3Operations.C3_OPERATION_TOTALS_CASHIER))
                {
                	scenarioRet = api.runScenario(SCENARIO_UK_TOTALS, c3Cmde);

                	// The fixed totals text becomes the customer ticket at width 26, before the
                	// success code is set below.
                	JC3ApiInterfaceSim.setCustomerTicket(c3RspnExt, TOTALS_TICKET, TICKET_WIDTH);
                }
	            else
	            if((c3Operation_ == C3Operations.C3_OPERATION_LISTINGS_TERMINAL) ||
	            	(c3Operation_ == C3Operations.C3_OPERATION_LISTINGS_CASHIER))
                {
                	scenarioRet = api.runScenario(SCENARIO_UK_LISTINGS, c3Cmde);

                	// The fixed listing becomes the customer ticket at width 26.
                	JC3ApiInterfaceSim.setCustomerTicket(c3RspnExt, LISTINGS_TICKET, TICKET_WIDTH);
                }
	            else
	            if((c3Operation_ == C3Operations.C3_OPERATION_LISTINGS_TOTALS_TERMINAL) ||
            	    (c3Operation_ == C3Operations.C3_OPERATION_LISTINGS_TOTALS_MERCHANT) ||
    			    (c3Operation_ == C3Operations.C3_OPERATION_LISTINGS_TOTALS_CASHIER))
                {
                	scenarioRet = api.runScenario(SCENARIO_UK_LISTINGS_TOTALS, c3Cmde);

                	// The combined listing and totals text becomes the customer ticket at width
                	// 26.
                	JC3ApiInterfaceSim.setCustomerTicket(c3RspnExt, LISTINGS_TOTALS_TICKET, TICKET_WIDTH);
                }
	            else
                {
                	// Unrecognised operations go to the simulator's own doProcessC3Cmde, and its
                	// result is converted to the UK response type. The error codes and tickets
                	// below are skipped for these.
                	return JC3ApiC3RspnExtUK.fromC3RspnExt((JC3ApiC3RspnExt)api.doProcessC3Cmde(c3Cmde));
                }
	        }
        }
        catch(Exception e)
        {
            // Any exception yields a failure response. The code then depends on the failed
            // ScenarioRet's lastRetInt.
            scenarioRet = new ScenarioRet(false);
            logger_.error("Exception : ", e);
        }

        if(error)
        {
            // Error 0128 marks the missing operation. No response code or card data is set.
            c3RspnExt.setcC3ErrorStr("0128");
        }
        else
        if(scenarioRet.scenarioOk())
        {
            // Success: error 0000 and the terminal number echoed from the command. The
            // declined-amount case below may replace the error code.
            c3RspnExt.setcC3ErrorStr("0000");
            c3RspnExt.setcTermNum(c3Cmde.getcTermNum());

            if(ticketToGenerate == true)
            {
                // A single timestamp feeds both the response date and time fields and the ticket,
                // so they agree.
                Date now = new Date();

                c3RspnExt.setcAmount(c3Cmde.getcAmount());
                c3RspnExt.setcCurrencyCode(c3Cmde.getcCurrency());
                c3RspnExt.setcUserData1(c3Cmde.getcUserData1());
                c3RspnExt.setcUserData2(c3Cmde.getcUserData2());
                c3RspnExt.setcSignatureDemande("0");
                c3RspnExt.setcAxisEnum(C3OnlineModes.C3_ONLINEMODE_AXIS_PRIMARY);
                // Response date uses ddMMyy and time uses HHmmss, both with no separators.
                c3RspnExt.setcDateTrns(new SimpleDateFormat("ddMMyy").format(now));
                c3RspnExt.setcHeureTrns(new SimpleDateFormat("HHmmss").format(now));

                String amount = c3Cmde.getcAmount();
                // Fresh transaction and authorisation numbers from JC3ApiInterfaceSim's static
                // getters. The ticket shows them only if they are 4 and 6 characters long.
                String trnsNumber = JC3ApiInterfaceSim.getTrnsNumber();
                String authNumber = JC3ApiInterfaceSim.getAuthNumber();
            	// Every simulated card is reported as C3_CARDTYPE_CLS.
            	C3CardTypesUK c3CardType = C3CardTypesUK.C3_CARDTYPE_CLS;
                String cashbackAmountStr = null;
                String totalAmountStr = null;
                // Default card number and expiry, used for card-read operations. Keyed entry
                // replaces them with the command's values when those are present.
                String pan = "4970100202029548";
                String fcvAaaa = "4912";

                if(readerType == C3ReaderTypes.C3_READERTYPE_MANUAL)
                {
                	if(JC3ApiUtils.c3FieldNotEmpty(c3Cmde.getcPan()))
                	{
                		pan = c3Cmde.getcPan();
                		// Strips leading '?' characters, so "??4970..." becomes "4970...". Without
                		// this step the masked PAN and the ticket would start with them.
                		while(pan.startsWith("?"))
                		{
                			pan = pan.substring(1);
                		}
                	}

                	if(JC3ApiUtils.c3FieldNotEmpty(c3Cmde.getcDateFinValidite()))
                	{
                		// The expiry from the command is used as is. formatPaymentTicket reformats
                		// it only when it is four characters long.
                		fcvAaaa = c3Cmde.getcDateFinValidite();
                	}
                }

            	// Defaults for operations that match none of the branches below. Those get no
            	// ticket template, so no receipt is built for them.
            	C3EntryModes entryMode = C3EntryModes.C3_ENTRYMODE_CHIP;
  	            C3AuthenticationMethods authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_NOT_AUTHENTIFIED;

                String ticketTemplate = null;
                String ticketTemplateMerchant = null;
                if((c3Operation_ == C3Operations.C3_OPERATION_DEBIT) ||
                   (c3Operation_ == C3Operations.C3_OPERATION_CASH))
                {
                	// Amount 10012 simulates a declined authorisation, for keyed entries too. The
                	// success code just set is replaced by 0311 with response code 0004, and the
                	// declined receipt template is chosen.
                	if(Long.parseLong(amount) == 10012L)
                	{
                		// Authorisation declined
                		c3RspnExt.setcC3ErrorStr("0311");
                		c3RspnExt.setcResponseCodeStr("0004");

                        entryMode = C3EntryModes.C3_ENTRYMODE_CHIP;
               		    authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_PIN;

                        ticketTemplate = PAYMENT_TICKET_CUSTOMER_TNA;
                	}
                	else
                	{
                		// Keyed debit: manual entry with no cardholder verification and the VAD
                		// receipt, unless the cardholder is present.
                		if(readerType == C3ReaderTypes.C3_READERTYPE_MANUAL)
                		{
                			entryMode = C3EntryModes.C3_ENTRYMODE_MANUAL;
                			authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_NOT_AUTHENTIFIED;
                            ticketTemplate = PAYMENT_TICKET_CUSTOMER_VAD;

                			// Cardholder present ("1"): the method becomes signature, which later
                			// sets the signature-request flag to "1" and adds the merchant copy.
                			if(c3Cmde.getcCustomerPresent().equals("1"))
                			{
                				authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_SIGNATURE;
                				ticketTemplateMerchant = PAYMENT_TICKET_MERCHANT_VAD;
                			}
                		}
                		else
                		{
	                        entryMode = C3EntryModes.C3_ENTRYMODE_CHIP;
	               		    authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_PIN;
	                        // Card-read debit or cash: chip entry verified by PIN, with the
	                        // standard receipt.
	                        ticketTemplate = PAYMENT_TICKET_CUSTOMER;
                		}

                	}
                }
                else
                if((c3Operation_ == C3Operations.C3_OPERATION_REFUND) ||
                   (c3Operation_ == C3Operations.C3_OPERATION_VOID_LAST) ||
                   (c3Operation_ == C3Operations.C3_OPERATION_VOID_ANY) ||
                   (c3Operation_ == C3Operations.C3_OPERATION_VOID_REFUND))
                {
                	// Refunds and voids read the reader type the same way debits do, but report no
                	// cardholder verification in both cases.
                	if(readerType == C3ReaderTypes.C3_READERTYPE_MANUAL)
                	{
            			entryMode = C3EntryModes.C3_ENTRYMODE_MANUAL;
            			authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_NOT_AUTHENTIFIED;
            			ticketTemplate = PAYMENT_TICKET_CUSTOMER_VAD;
                	}
                	else
                	{
                        entryMode = C3EntryModes.C3_ENTRYMODE_CHIP;
                        authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_NOT_AUTHENTIFIED;
                        ticketTemplate  = PAYMENT_TICKET_CUSTOMER;
                	}
                }
                else
                if((c3Operation_ == C3Operations.C3_OPERATION_DEBIT_AGAINST_USERDATA) ||
                   (c3Operation_ == C3Operations.C3_OPERATION_REFUND_AGAINST_USERDATA) ||
                   (c3Operation_ == C3Operations.C3_OPERATION_VOID_ANY_AGAINST_USERDATA) ||
                   (c3Operation_ == C3Operations.C3_OPERATION_VOID_REFUND_AGAINST_USERDATA))
                {
        			// Operations against user data are reported as manual entry with the VAD
        			// receipt, whatever the reader type.
        			entryMode = C3EntryModes.C3_ENTRYMODE_MANUAL;
        			authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_NOT_AUTHENTIFIED;
                    ticketTemplate = PAYMENT_TICKET_CUSTOMER_VAD;
                }
                else
            	if(c3Operation_ == C3Operations.C3_OPERATION_ACCOUNT_VERIFY)
                {
	                entryMode = C3EntryModes.C3_ENTRYMODE_CHIP;
    	            authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_PIN;
        	        // Account verification reports chip and PIN and uses the ACCOUNT VALID
        	        // receipt, which has no amount line.
        	        ticketTemplate = PAYMENT_TICKET_CUSTOMER_ACCOUNT_VERIFY;
            	}
                else
            	if(c3Operation_ == C3Operations.C3_OPERATION_DEBIT_CASHBACK)
                {
	                entryMode = C3EntryModes.C3_ENTRYMODE_CHIP;
    	            authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_PIN;
        	        ticketTemplate = PAYMENT_TICKET_CUSTOMER_DEBIT_CASHBACK;

        	        // When an other amount was recorded, the total is amount plus cashback in
        	        // minor units. "1000" and "250" give 1250, formatted by
        	        // JC3ApiUtils.formatN12l.
        	        if(JC3ApiUtils.c3FieldNotEmpty(c3RspnExt.getcOtherAmount()))
        	        {
	        	        cashbackAmountStr = c3RspnExt.getcOtherAmount();
		    	        totalAmountStr = JC3ApiUtils.formatN12l(Long.parseLong(amount) + Long.parseLong(cashbackAmountStr));
        	        }
        	        else
        	        {
        	        	// Without cashback the cash line shows a zero amount and the total equals
        	        	// the purchase amount.
        	        	cashbackAmountStr = "0";
        	        	totalAmountStr = amount;
        	        }
            	}
                else
            	if(c3Operation_ == C3Operations.C3_OPERATION_TICKET_REPRINT)
                {
	                entryMode = C3EntryModes.C3_ENTRYMODE_CHIP;
    	            authenticationMethod = C3AuthenticationMethods.C3_AUTHMETHOD_PIN;
        	        // The reprint is presented as a chip-and-PIN receipt.
        	        ticketTemplate = PAYMENT_TICKET_CUSTOMER;
            	}

                // The response carries the PAN masked by JC3ApiUtils.pciDssPan in both PAN fields.
                // The ticket formatter still receives the unmasked PAN and masks the customer copy
                // itself.
                String PANMasque = JC3ApiUtils.pciDssPan(pan);

                c3RspnExt.setcPan(PANMasque);
                c3RspnExt.setcExtensionTruncatedPan(PANMasque);

                c3RspnExt.setcDateFinValidite(fcvAaaa);
                c3RspnExt.setcCardTypeEnumUK(c3CardType);
                // Fixed value for the card sequence field.
                c3RspnExt.setcSSCarte("%");
                // Entry mode and verification method are stored together in one field.
                c3RspnExt.setcCondSaisieEnum(entryMode, authenticationMethod);

                // Only a signature-based method raises the signature request. Otherwise it stays
                // at the "0" set earlier.
                if((authenticationMethod == C3AuthenticationMethods.C3_AUTHMETHOD_SIGNATURE) ||
                   (authenticationMethod == C3AuthenticationMethods.C3_AUTHMETHOD_PIN_SIGNATURE))
                {
                    c3RspnExt.setcSignatureDemande("1");
                }

                c3RspnExt.setcTrnsNum(trnsNumber);
                // The authorisation number is stored after the prefix "A" followed by two spaces.
                c3RspnExt.setcNumAuto("A  " + authNumber);

                // A customer receipt is formatted only when one of the branches above chose a
                // template. The totals and listings tickets set earlier are left as they are.
                if(ticketTemplate != null)
                {
                	// The customer copy is formatted with customerTicket true, so the PAN is
                	// masked, and is wrapped at TICKET_WIDTH.
                	JC3ApiInterfaceSim.setCustomerTicket(c3RspnExt, formatPaymentTicket(true, ticketTemplate, ticketOperation, c3Cmde.getcUserData1(), amount,
                														cashbackAmountStr, totalAmountStr, c3Cmde.getcTermNum(), now, pan, fcvAaaa,
                														authenticationMethod, trnsNumber, authNumber), TICKET_WIDTH);
                }

                if(ticketTemplateMerchant != null)
                {
                	// The merchant copy is produced only for keyed debits with the cardholder
                	// present. It carries the full PAN and the expiry.
                	JC3ApiInterfaceSim.setMerchantTicket(c3RspnExt, formatPaymentTicket(false, ticketTemplateMerchant, ticketOperation, c3Cmde.getcUserData1(), amount,
                														cashbackAmountStr, totalAmountStr, c3Cmde.getcTermNum(), now, pan, fcvAaaa,
                														authenticationMethod, trnsNumber, authNumber), TICKET_WIDTH);
                }
            }
        }
        else
        {
            // A failed scenario whose last return value is 65 is reported as cancelled, with the
            // void text, error 0310 and response code 0017.
            if(scenarioRet.lastRetInt() == 65)
            {
				if (callbacks_ != null)
				{
					callbacks_.display(SCENARIO_CANCELLED, 2);
				}

				c3RspnExt.setcC3ErrorStr("0310");
				c3RspnExt.setcResponseCodeStr("0017");
            }
            else
            {
            	// Any other failure, including exceptions and bad print requests, is reported as a
            	// refusal: error 0311 with response code 0004.
            	c3RspnExt.setcC3ErrorStr("0311");
            	c3RspnExt.setcResponseCodeStr("0004");
            }
        }

        // Forwarded operations have already returned. This response serves every other path,
        // success or failure.
        return c3RspnExt;
    }

    //
    // -------------------------------------------------------------------
	// Public methods
    // -------------------------------------------------------------------
    //

	@Override    
    public boolean processC3BcrOpen(String deviceName, int ventilationMode, PclApiBcrSettings settings, PclApiBcrListener listener)
	{
		// Passing null turns off the tutorial-mode delay setting. Each device call builds its own
		// simulator from the current settings.
		JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(null);

		// The open request, with its settings and listener, is passed on unchanged to the
		// simulator.
		return api.processC3BcrOpen(deviceName, ventilationMode, settings, listener);
	}

    @Override    
    public boolean processC3BcrConfigure(String deviceName, PclApiBcrSettings settings)
	{
		// Configuration goes to a new simulator, like the other barcode-reader calls.
		JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(null);

		// The simulator's result is returned as is.
		return api.processC3BcrConfigure(deviceName, settings);
	}


	@Override    
    public boolean	processC3BcrClose(String deviceName)
	{
		// Closing is handled entirely by the new simulator.
		JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(null);

		// The simulator's result is returned as is.
		return api.processC3BcrClose(deviceName);
	}


	@Override    
    public boolean processC3BcrStartScan(String deviceName)
    {
		// Starting a scan is handled entirely by the new simulator.
		JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(null);

		// The simulator's result is returned as is.
		return api.processC3BcrStartScan(deviceName);
	}


	@Override    
    public boolean processC3BcrStopScan(String deviceName)
	{
		// Stopping a scan is handled entirely by the new simulator.
		JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(null);

		// The simulator's result is returned as is.
		return api.processC3BcrStopScan(deviceName);
	}


	@Override    
    public int processC3GetBatteryLevel(String deviceName)
	{
		// The battery level is whatever the new simulator reports.
		JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(null);

		// The simulator's value is returned as is.
		return api.processC3GetBatteryLevel(deviceName);
	}

	@Override    
    public boolean processC3GetTerminalComponents(String deviceName, String components)
	{
		// The component query is answered by the new simulator.
		JC3ApiInterfaceSim api = getJC3ApiInterfaceSim(null);

		// The simulator's result is returned as is.
		return api.processC3GetTerminalComponents(deviceName, components);
	}

	@Override
	public C3NetInterface getC3NetInterface()
	{
		// The simulator provides no C3Net interface, so callers get null.
		return null;
	}

	@Override
	public PclApiInterface getPclApiInterface()
	{
		// No PCL API interface is provided by the simulator.
		return null;
	}


	@Override
	public PclUtilsInterface getPclUtilsInterface()
	{
		// No PCL utilities interface is provided by the simulator.
		return null;
	}


}
