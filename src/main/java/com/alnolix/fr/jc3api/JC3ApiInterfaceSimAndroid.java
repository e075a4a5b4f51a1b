/*
 * Android version of the simulator interface. Before each command it may replace the inherited
 * static scenario arrays with versions whose ticket items write under homeDir_, and then it lets
 * the superclass run the command. Because those arrays are static, a replacement affects every
 * simulator instance in the process and stays in place after the call. Terminal components are
 * written to an app-private file through the Context rather than to the home directory.
 */
package com.alnolix.fr.jc3api;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * JC3ApiInterfaceSimAndroid.
 */
public class JC3ApiInterfaceSimAndroid extends JC3ApiInterfaceSim {

    /**
     * home dir.
     */
    protected String  homeDir_;

    /** Context */
    protected Context   context_;

    /**
     * Constructor JC3ApiInterfaceSimAndroid.
     * @param homeDir String
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param logger Logger
     * @param context Context
     */
    public JC3ApiInterfaceSimAndroid(final String homeDir,
                                     final JC3ApiCallbacks callbacks,
                                     final JC3ApiParams params,
                                     final Logger logger,
                                     final Context context) {
        super(callbacks, params, logger);
        // homeDir_ is passed to the scenario ticket items on each command and is returned by
        // getHomeDir.
        homeDir_ = homeDir;
        context_ = context;
    }

    /**
     * Constructor JC3ApiInterfaceSimAndroid.
     * @param homeDir String
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param context Context
     * @throws IOException
     */
    public JC3ApiInterfaceSimAndroid(final String homeDir,
                                     final JC3ApiCallbacks callbacks,
                                     final JC3ApiParams params,
                                     final Context context)
                                                            throws IOException {
        // This constructor gets its logger from JC3ApiUtilsAndroid.getAndroidLogger, and any
        // IOException from it propagates.
        this(homeDir,
             callbacks,
             params,
             JC3ApiUtilsAndroid.getAndroidLogger(context, params),
             context);
    }

    /**
     * getHomeDir.
     * @return homeDir String
     */
    public String getHomeDir() {
        return homeDir_;
    }

    /**
     * overrideAutoTestScenario.
     * @param homeDir String
     */
    public static void overrideAutoTestScenario(final String homeDir) {
        // Replaces the whole auto-test array on each call, in this order: ten one-second displays,
        // key prompts each followed by a scripted key value, three digit prompts, two string
        // entries limited to 40, a security step, a ticket written under homeDir as "ticket1", and
        // a reader test.
        SCENARIO_AUTOTEST = new ScenarioItem[] {
         getScenarioItemDisplayWait1Sec("test display : 000"),
         getScenarioItemDisplayWait1Sec("test display : 001"),
         getScenarioItemDisplayWait1Sec("test display : 002"),
         getScenarioItemDisplayWait1Sec("test display : 003"),
         getScenarioItemDisplayWait1Sec("test display : 004"),
         getScenarioItemDisplayWait1Sec("test display : 005"),
         getScenarioItemDisplayWait1Sec("test display : 006"),
         getScenarioItemDisplayWait1Sec("test display : 007"),
         getScenarioItemDisplayWait1Sec("test display : 008"),
         getScenarioItemDisplayWait1Sec("test display : 009"),
         getScenarioItemDisplayWaitKey("Tapez touche    Entree"),
         getScenarioItemDisplayWaitAnn("Tapez touche    Abandon"),
         getScenarioItemGetKey(65),
         getScenarioItemDisplayWaitCor("Tapez touche    Correction"),
         getScenarioItemGetKey(69),
         getScenarioItemDisplayWaitVal("Tapez touche    Valider"),
         getScenarioItemGetKey(18),
         getScenarioItemDisplayWaitNum("Tapez chiffre 1"),
         getScenarioItemGetKey(49),
         getScenarioItemDisplayWaitNum("Tapez chiffre 2"),
         getScenarioItemGetKey(50),
         getScenarioItemDisplayWaitNum("Tapez chiffre 3"),
         getScenarioItemGetKey(51),
         getScenarioItemGetString("Veuillez Saisir:123456789",
                                  40),
         getScenarioItemGetString("Veuillez Valider(Chaine Vide)",
                                  40),
         getScenarioItemGetSecurity(),
         getScenarioItemPrintTicket(homeDir,
                                    "ticket1",
                                    AUTOTEST_PRINTTICKET_1),
         getScenarioItemDisplayWaitVal("Tester le       lecteur ?"),
         getScenarioItemGetKey(18),
         getScenarioItemDisplayWaitNone("Test Communicat Lecteur Termine"),
         getScenarioItemDisplayWaitNone("C3 Test : OK")
        };
    }

    /**
     * overrideBankCallScenario.
     * @param homeDir String
     */
    public static void overrideBankCallScenario(final String homeDir) {
        // Bank-call debit scenario of 16 steps; the card prompt is breakable and is followed by a
        // key read with a 5000L timeout, and the ticket is written under homeDir as "ticket2".
        SCENARIO_DEBIT_BANKCALL = new ScenarioItem[] {
         getScenarioItemDisplayBreakable(" INSEREZ CARTE"),
         getScenarioItemGetKeyTimeout(18, 5000L, true),
         getScenarioItemDisplayWaitNone("   PATIENTEZ"),
         getScenarioItemDisplayBreakable(" SAISIR CODE"),
         getScenarioItemDisplayWaitNone("AUTOR EN COURS"),
         getScenarioItemDisplayWaitValOrAnn("APPEL PHONIE ?  <AMOUNT>"),
         getScenarioItemGetKey(18),
         getScenarioItemDisplayWaitValOrAnn("4970100202029548           12/49"),
         getScenarioItemGetKey(18),
         getScenarioItemPrintTicket(homeDir,
                                    "ticket2",
                                    PAYMENT_PHONIC_CALL_TICKET),
         getScenarioItemGetString("NUM AUTO ?", 6),
         getScenarioItemDisplayWaitNone("IMPRESSION"),
         getScenarioItemDisplayWait1Sec("PAIEMENT ACCEPTE"),
         getScenarioItemDisplayWaitNone(" RETIREZ CARTE")
        };

        // The Y variant is the same sequence without the first three steps (card prompt, timed key
        // and wait display), so it starts at the code-entry prompt and has 12 steps.
        SCENARIO_DEBIT_Y_BANKCALL = new ScenarioItem[] {
         getScenarioItemDisplayBreakable(" SAISIR CODE"),
         getScenarioItemDisplayWaitNone("AUTOR EN COURS"),
         getScenarioItemDisplayWaitValOrAnn("APPEL PHONIE ?  <AMOUNT>"),
         getScenarioItemGetKey(18),
         getScenarioItemDisplayWaitValOrAnn("4970100202029548           12/49"),
         getScenarioItemGetKey(18),
         getScenarioItemPrintTicket(homeDir,
                                    "ticket2",
                                    PAYMENT_PHONIC_CALL_TICKET),
         getScenarioItemGetString("NUM AUTO ?", 6),
         getScenarioItemDisplayWaitNone("IMPRESSION"),
         getScenarioItemDisplayWait1Sec("PAIEMENT ACCEPTE"),
         getScenarioItemDisplayWaitNone(" RETIREZ CARTE")
        };
    }

    /**
     * overrideScenario.
     * @param c3Operation C3Operations
     * @param c3Cmde JC3ApiC3Cmde
     * @param homeDir String
     */
    public static void overrideScenario(final JC3ApiConstants.C3Operations c3Operation,
                                        final JC3ApiC3Cmde c3Cmde,
                                        final String homeDir) {

        // Only the auto-test and the six debit operations can change scenarios; any other
        // operation keeps whatever arrays are currently set, including ones replaced by an earlier
        // call.
        if (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_AUTO_TEST) {
            overrideAutoTestScenario(homeDir);
        } else if ((c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT) ||
                   (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEPOSIT) ||
                   (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB) ||
                   (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_AFTER_CARD_ACQUISITION) ||
                   (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEPOSIT_AFTER_CARD_ACQUISITION) ||
                   (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB_AFTER_CARD_ACQUISITION)) {
            // The amount string is parsed as a long, and only exactly 10002 switches to the
            // bank-call scenarios: "10002" triggers the switch, "10001" does not, and a
            // non-numeric amount throws NumberFormatException.
            if (Long.parseLong(c3Cmde.getcAmount()) == 10002) {
                    overrideBankCallScenario(homeDir);
            }
        }
    }

    /**
     * C3 process now.
     * @param c3Cmde JC3ApiC3Cmde
     * @return c3Rspn JC3ApiC3Rspn
     */
    public JC3ApiC3Rspn doProcessC3Cmde(final JC3ApiC3Cmde c3Cmde) {
        // The scenarios must be replaced before super runs so that the simulated run reads the
        // updated arrays.
        overrideScenario(c3Operation_, c3Cmde, homeDir_);
        return super.doProcessC3Cmde(c3Cmde);
    }

    /**
     * generateTerminalComponentsFile.
     * @param terminalComponentsFile String
     * @param logger Logger
     * @param context Context
     * @return ok
     */
    public static boolean generateTerminalComponentsFile(final String terminalComponentsFile,
                                                         final Logger logger,
                                                         final Context context) {
        FileOutputStream  fos;

        // Starting from null lets the finally block tell whether the file was ever opened.
        fos = null;
        try {
            // MODE_PRIVATE creates or overwrites the file in the app's private files area; Android
            // rejects a name that contains a path separator.
            fos = context.openFileOutput(terminalComponentsFile,
                                         Context.MODE_PRIVATE);
            // The content is the header from getSpecimenTicketHeader(24) followed by
            // TERMINAL_COMPONENTS_TICKET, turned into bytes by JC3ApiUtils.string2Bytes.
            fos.write(JC3ApiUtils.string2Bytes(getSpecimenTicketHeader(24) + TERMINAL_COMPONENTS_TICKET));
        } catch (IOException e) {
            logger.error("Failed to write terminal components file", e);
            // The finally block still runs after this return, so the stream is closed on failure
            // as well.
            return false;
        } finally {
            if (fos != null) {
                try {
                    // A failure to close is ignored, and the method still returns true after a
                    // successful write.
                    fos.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }

        return true;
    }

    /**
     * C3 processC3GetTerminalComponents now.
     * @param homeDir String
     * @param terminalComponentsFile String
     * @return ok
     */
    @Override
    public boolean processC3GetTerminalComponents(final String homeDir,
                                                  final String terminalComponentsFile) {
        // The file goes through context_ into app-private storage, with failures logged to this
        // instance's logger.
        return generateTerminalComponentsFile(terminalComponentsFile,
                                              logger_,
                                              context_);
    }
    
}
