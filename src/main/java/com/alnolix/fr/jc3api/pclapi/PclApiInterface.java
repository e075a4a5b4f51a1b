package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

/**
 * Classe de base pour utilisation du pilote bas niveau PCL Api
 */
public abstract class PclApiInterface implements JC3ApiConstants {
    /** Préfixe pour les traces PCL /BCR
     */
    protected static final String PCL_BCR_STR = "PCL BCR : ";

    /** Code PCL - opération réussi
     */
    protected static final byte PCL_RESULT_OK = 0;
    /** Code PCL - opération en échec
     */
    protected static final byte PCL_RESULT_FAILED = 1;

    /** Callbacks vers l'application
     */
    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;

    /** Paramètres de la session PosProvider
     */
    protected JC3ApiParams params_;

    /** Task logger
     */
    protected Logger logger_;

    /** Constructor
     *
     * @param callbacks Application callbacks
     * @param params POS Provider parameters
     * @param logger Session logger
     */
    public PclApiInterface(final JC3ApiInterface.JC3ApiCallbacks callbacks, final JC3ApiParams params, final Logger logger) {
        callbacks_ = callbacks;
        params_ = params;
        logger_ = logger;
    }

    /** Indicates if the current PCL Media Type is IP.
     *
     * @return True if media type is IP, False otherwise
     */
    public boolean isMediaTypeIP() {
        final String strMediaType = params_.getPclMediaType();
        // Comparison is exact and case-sensitive; a null media type counts as not IP.
        return ((strMediaType != null) && (strMediaType.equals("IP")));
    }

    /** PCL Service start
     *
     * @throws PclApiException Impossible de démarrer la PCL
     */
    public void pclServiceStart() throws PclApiException {
        // The POS message is shown before the start attempt, and the error variant replaces it on
        // either failure path.
        JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getPclStartBeforePosDisplay(), false);

        logger_.info("Starting PCL ...");

        if (!doPclServiceStart()) {
            JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getPclStartBeforePosDisplayErr(), true);
            throw new PclApiException("PCL Service START failed");
        }

        // The connect timeout is a millisecond string parameter; a non-numeric value throws
        // NumberFormatException out of this method.
        final long lTimeout = Long.parseLong(params_.getPclConnectTimeout());
        logger_.info("Waiting for PCL to establish for " + lTimeout + " ms ...");
        final Timer waitTimer = new Timer("PCL Timer", lTimeout);
        boolean bResult;
        // Connection is checked at least once, then retried every 200 ms until connected or the
        // timer expires, so the real wait may overrun the timeout by up to one sleep plus one
        // query.
        do {
            bResult = pclServiceConnected();
            if (!bResult) {
                // Need to wait before retrying
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        } while (!bResult && !waitTimer.isExpired());

        // Reaching this with bResult false implies the timer expired, so the second test is
        // redundant but harmless.
        if (!bResult && waitTimer.isExpired()) {
            JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getPclStartBeforePosDisplayErr(), true);
            throw new PclApiException("Failed to establish PCL Communication (within " + lTimeout + " ms)");
        }

        // Elapsed time is derived from remaining time, e.g. timeout 10000 with 8600 remaining logs
        // 1400 ms.
        logger_.info("PCL started (time to establish link = " + (lTimeout - waitTimer.getTimeRemaining()) + " ms)");

        final String strPclVersion = getPclVersion();
        if (strPclVersion != null) {
            logger_.info("PCL version `" + strPclVersion + "'");
        }
    }

    /** PCL Session status query
     *
     * @return true if the session is established with the terminal, false otherwise, or if the operation failed
     */
    public boolean pclServiceConnected() {
        // One-element array used as an output parameter filled by the implementation.
        final boolean bConnected[] = new boolean[1];
        boolean bResult = true;

        // Reports false both when the query fails and when it succeeds with a disconnected
        // terminal.
        if (!doPclServiceConnected(bConnected) || !bConnected[0]) {
            bResult = false;
        }
        logger_.info("PCL service connected status : " + bResult);
        return bResult;
    }

    /** PCL Service stop
     *
     * @throws PclApiException Impossible d'arrêter la PCL
     */
    public void pclServiceStop() throws PclApiException {
        JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getPclStopAfterPosDisplay(), false);

        logger_.info("Stopping PCL ...");

        if (!doPclServiceStop()) {
            JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getPclStopAfterPosDisplayErr(), true);
            throw new PclApiException("PCL Service STOP failed");
        }

        logger_.info("PCL stopped !");
    }

    /** PCL Service stop (ne genère pas d'exception si l'opération échoue)
     *
     * @return true if the operation succeeded, false otherwise
     */
    public boolean pclServiceStopSilent() {
        logger_.info("Stopping PCL ...");

        final boolean bResult = doPclServiceStop();
        if (!bResult) {
            logger_.warn("PCL stop failed");
        } else {
            logger_.info("PCL stopped !");
        }
        return bResult;
    }

    /** PCL Service doUpdate
     *
     * @return true if the operation succeeded, false otherwise
     */
    public boolean pclServiceDoUpdate() {
        logger_.info("PCL service doUpdate ...");

        final boolean doUpdateStatus[] = new boolean[1];
        boolean bResult = true;

        // Succeeds only when the call works and the reported status is true.
        if (!doPclServiceDoUpdate(doUpdateStatus) || !doUpdateStatus[0]) {
            bResult = false;
        }
        logger_.info("PCL service doUpdate result : " + bResult);
        return bResult;
    }

    /** Opens the barcode reader
     *
     * @param nInactivityTimeout Inactivity timeout
     * @param bcrSettings Parameters
     * @param barcodeTaskEx Événements
     * @return true if the operation succeeded, false otherwise
     */
    public abstract boolean pclServiceBcrOpen(final int nInactivityTimeout, final PclApiBcrSettings bcrSettings, final PclApiBcrListener barcodeTaskEx);

    /** Closes the barcode reader
     *
     * @return true if the operation succeeded, false otherwise
     */
    public abstract boolean pclServiceBcrClose();

    /** Barcode start scan
     *
     * @return true if the operation succeeded, false otherwise
     */
    public abstract boolean pclServiceBcrStartScan();

    /** Barcode stop scan
     *
     * @return true if the operation succeeded, false otherwise
     */
    public abstract boolean pclServiceBcrStopScan();

    /** Do a transaction
     *
     * @param jc3ApiTransactionIn Call parameters
     * @param jc3ApiTransactionOut Call results
     * @return true if the operation succeeded, false otherwise
     */
    public abstract boolean pclServiceDoTransaction(final PclApiTransactionIn jc3ApiTransactionIn, final PclApiTransactionOut jc3ApiTransactionOut);

    /** Battery level query
     *
     * @return Battery level
     */
    public abstract int getBatteryLevel();

    /** Gets the component versions of a connected terminal
     *
     * @param strTerminalComponentVersion Data returned for a connected terminal
     * @return true, if the terminal is connected, false if an error occurs, or if the terminal is disconnected
     */
    public abstract boolean getTerminalComponents(final String strTerminalComponentVersion);

    /** PCL Session start implementation
     *
     * @return true if the operation succeeded, false otherwise
     */
    protected abstract boolean doPclServiceStart();

    /** Gets the PCL Version
     *
     * @return The PCL Version
     */
    protected abstract String getPclVersion();

    /** PCL Session status query implementation
     *
     * @param bConnected Result of the query.
     * @return true if the operation succeeded, false otherwise
     */
    protected abstract boolean doPclServiceConnected(final boolean bConnected[]);

    /** PCL Service doUpdate implementation
     *
     * @param doUpdateStatus Terminal status.
     * @return true if the operation succeeded, false otherwise
     */
    protected abstract boolean doPclServiceDoUpdate(final boolean doUpdateStatus[]);

    /** PCL Session stop implementation
     *
     * @return true if the operation succeeded, false otherwise
     */
    protected abstract boolean doPclServiceStop();

    /** Analyzes the result of an operation
     *
     * @param bHaveEvent Status of the operation, false if it failed
     * @param strMessage Message representing the operation performed
     * @param strTitle Reason of the operation failure
     * @return true if the operation succeeded, false if it failed
     */
    protected boolean pclAnalyseResult(final boolean bHaveEvent, final String strMessage, final String strTitle) {
        // Failure is logged with the title and status; success is logged with the message only.
        if (!bHaveEvent) {
            logger_.error("PCL BCR : " + strMessage + " : " + strTitle + " (status " + Boolean.toString(bHaveEvent) + ")");
            return false;
        }

        logger_.info("PCL BCR : " + strMessage + " : OK");
        return true;
    }

    /** Analyzes the result of an operation
     *
     * @param bHaveEvent Status of the operation, false if it failed
     * @param bResult Result code
     * @param strMessage Message representing the operation performed
     * @param strTitle Reason of the operation failure
     * @return true if the operation succeeded, false if it failed
     */
    protected boolean pclAnalyseResult(boolean bHaveEvent, byte bResult, String strMessage, String strTitle) {
        // Success needs both a true status and a result byte equal to PCL_RESULT_OK; any other
        // byte, not only PCL_RESULT_FAILED, counts as failure.
        if (bHaveEvent && (bResult == PCL_RESULT_OK)) {
            logger_.info("PCL BCR : " + strMessage + " : OK");
            return true;
        }

        logger_.error("PCL BCR : " + strMessage + " : " + strTitle + " (status " + Boolean.toString(bHaveEvent) + ", result 0x" + LogUtil.getByteToHexStr(bResult) + ")");
        return false;
    }
}
