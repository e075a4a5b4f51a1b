/*
 * Wraps a native payment-terminal library, loaded through JNA, behind the PclApiInterface
 * contract. It chooses, on every call, between two native bindings (PclApiDll and PclApiDllV2) by
 * the configured API version. Both handles are loaded lazily and cached in static fields, so every
 * instance of this class shares them. The public entry points for service start, status, stop,
 * version, battery, components, update and transaction each lock on this and then delegate to a
 * private worker. The status check can also open TCP bridges to the terminal. The barcode-reader
 * methods run through a session: open (and optionally configure), start and stop scanning, then
 * close. Native callbacks report scans and a reader close back to a listener.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class PclApiInterfaceDll extends PclApiInterface {

    /**
     * Expected value of the single status byte written by the server-status call; any other byte
     * is read as "disconnected".
     */
    protected static final byte PCL_CONNECTED = 1;

    /**
     * Expected value of the result written by the update call; any other value means the terminal
     * was not updated.
     */
    protected static final long PCL_UPDATE_OK = 0;
    protected static final long PCL_UPDATE_FAILED = 1;

    /**
     * Lazily loaded by getInstance() and never reset. Being static, the handle is shared by every
     * instance, whatever params each one holds.
     */
    protected static PclApiDll pclApiDll_ = null;
    /**
     * Counterpart of pclApiDll_ for the version-2 binding. It is filled by getInstanceV2() and is
     * also shared across instances.
     */
    protected static PclApiDllV2 pclApiDllV2_ = null;

    /**
     * Ports on which a dynamic bridge is opened once the terminal is connected. Null means no
     * bridge is wanted. The field is set to null for good when the media is IP or when the bridge
     * function is missing from the native library.
     */
    protected int[] teliumTcpPorts_;
    /**
     * True once every configured bridge has started. It is cleared on disconnect and on service
     * stop so that the bridges are created again on the next connection.
     */
    protected boolean dynamicBridgeStarted_;

    /**
     * Set by a successful open and cleared by either close path. Scan start and stop refuse to run
     * unless it is set, and service stop closes the reader when it is set.
     */
    protected boolean pclBarCodeOpened_;
    /**
     * Tracks whether a scan is running. Start uses it to skip a second native start, stop uses it
     * to refuse, and close uses it to stop a running scan before closing.
     */
    protected boolean pclBarCodeStarted_;

    protected PclApiInterfaceDll.BarCodeReceiver pclBarCodeReceiver_;
    /**
     * Settings applied after the reader opens. Close clears them to null, so they are only valid
     * during an open session.
     */
    protected PclApiBcrSettings pclBarCodeSettings_;
    /**
     * Receives scan and close events. Like the settings, it is cleared by close, so callbacks that
     * fire after a close reach no listener.
     */
    protected PclApiBcrListener pclBarCodeListener_;

    // Kept referenced while registered, so the native library never calls collected callbacks.
    private PclApiDll.CALLBACKS_STRUCT pclCallbacksStruct_;
    /**
     * Also held so that the extended barcode callback stays strongly reachable for as long as the
     * native side may call it.
     */
    private PclApiInterfaceDll.BarCodeReceiverExt pclBarCodeReceiverExt_;

    public PclApiInterfaceDll(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        // Passes a null port array, so no dynamic bridge is ever attempted.
        this(callbacks, params, logger, (int[]) null);
    }

    public PclApiInterfaceDll(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, int teliumTcpPort) {
        // Wraps the single port into a one-element array for the main constructor.
        this(callbacks, params, logger, new int[]{teliumTcpPort});
    }

    /**
     * Stores the bridge ports and puts the bridge and reader flags in their idle state. No native
     * library is loaded here; loading waits for the first native call.
     */
    public PclApiInterfaceDll(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, int[] teliumTcpPorts) {
        super(callbacks, params, logger);
        teliumTcpPorts_ = teliumTcpPorts;
        dynamicBridgeStarted_ = false;

        pclBarCodeOpened_ = false;
        pclBarCodeStarted_ = false;

        pclBarCodeReceiver_ = null;
        pclBarCodeSettings_ = null;
        pclBarCodeListener_ = null;
    }

    /**
     * Returns the cached version-1 handle, loading it on the first call. It returns null if the
     * load fails, and the next call then tries again because the field stays null.
     */
    protected PclApiDll getInstance() {
        PclApiDll instance = null;
        boolean enabled;

        if (pclApiDll_ == null) {
            String dllPath = params_.getPclDllPath();
            String dllComponent = params_.getPclDllComponent();
            logger_.info("PCL dll path `" + dllPath + "', PCL dll component `" + dllComponent + "', PCL api version `" + params_.getPclApiVersion() + "', CWD `" + CWD + "'");

            try {
                // JNA reads this system property when it searches for the library. It must be set
                // before loadLibrary, and because it is process-wide it affects any later JNA load
                // as well.
                System.setProperty("jna.library.path", dllPath);

                // The handle is assigned before the debug-log calls. If one of those calls throws,
                // the loaded handle is still cached.
                pclApiDll_ = (PclApiDll) Native.loadLibrary(dllComponent, PclApiDll.class);
                enabled = params_.isPclLogEnabled();
                // Changes the native debug-log setting only when it differs from the
                // configuration.
                if (pclApiDll_.apiIsDebugLogEnabled() != enabled) {
                    pclApiDll_.apiEnableDebugLog(enabled);
                }

                // Reads the flag back so the log shows the state the library actually holds, not
                // the requested one.
                enabled = pclApiDll_.apiIsDebugLogEnabled();
                logger_.info("PCL log enabled : " + enabled);

            } catch (UnsatisfiedLinkError exc) {
                logger_.error("Failed to load PCL native library", exc);

            }
        }

        instance = pclApiDll_;
        return instance;
    }

    /**
     * Same lazy loading as getInstance(), but with the version-2 interface and its own debug-log
     * method names. Both handles load the same component name from the same path.
     */
    protected PclApiDllV2 getInstanceV2() {
        PclApiDllV2 instance = null;
        boolean enabled;

        if (pclApiDllV2_ == null) {
            String dllPath = params_.getPclDllPath();
            String dllComponent = params_.getPclDllComponent();
            logger_.info("PCL dll path `" + dllPath + "', PCL dll component `" + dllComponent + "', PCL api version `" + params_.getPclApiVersion() + "', CWD `" + CWD + "'");

            try {
                System.setProperty("jna.library.path", dllPath);

                pclApiDllV2_ = (PclApiDllV2) Native.loadLibrary(dllComponent, PclApiDllV2.class);
                enabled = params_.isPclLogEnabled();
                if (pclApiDllV2_.isDebugLogEnabled() != enabled) {
                    pclApiDllV2_.enableDebugLog(enabled);
                }

                enabled = pclApiDllV2_.isDebugLogEnabled();
                logger_.info("PCL log enabled : " + enabled);

            } catch (UnsatisfiedLinkError exc) {
                logger_.error("Failed to load PCL native library", exc);

            }
        }

        instance = pclApiDllV2_;
        return instance;
    }

    @Override
    protected boolean doPclServiceStart() {
        // contexte synchronisé
        synchronized (this) {
            // The lock on this serialises the call with the other locked entry points on this
            // instance, so their native calls do not interleave.
            return doPclServiceStartPriv();
        }
    }

    /**
     * Starts the native service through whichever binding is configured. It returns false when the
     * library could not be loaded, because the handle is then null and status keeps its initial
     * value.
     */
    private boolean doPclServiceStartPriv() {
        boolean status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.startPclService();
            }

            logger_.info("startPclService status : " + status);

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiStartService();
            }

            logger_.info("apiStartService status : " + status);

        }

        return status;
    }

    @Override
    protected boolean doPclServiceConnected(boolean[] connected) {
        // contexte synchronisé
        synchronized (this) {
            return doPclServiceConnectedPriv(connected);
        }
    }

    /**
     * Asks the native server whether a terminal is connected and writes the answer into
     * connected[0]. connected[0] is written only when the native call succeeds; on failure the
     * caller's value is left as it was. When connected, it also opens the dynamic bridges if any
     * are configured and not yet started. A bridge failure turns the returned status to false even
     * though the status query itself succeeded.
     */
    private boolean doPclServiceConnectedPriv(boolean[] connected) {
        // One-byte native buffer, zeroed, into which the server writes its connection flag.
        long arraysize = Native.getNativeSize(Byte.TYPE);
        Pointer ppPointer = new Memory(arraysize);
        ppPointer.clear(arraysize);

        boolean status = false;
        String fname;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.serverStatus(ppPointer);
            }

            fname = "serverStatus";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiPPPServerStatus(ppPointer);
            }

            fname = "apiPPPServerStatus";
        }

        if (status == false) {
            logger_.warn(fname + " : KO");

        } else {
            byte result = ppPointer.getByte(0);
            connected[0] = (result == PCL_CONNECTED);

            logger_.debug(fname + " OK, result : 0x" + LogUtil.getByteToHexStr(result) + " (terminal " + (connected[0] ? "connected" : "disconnected") + ")");

            // A disconnect clears the bridge flag so the bridges are rebuilt after the next
            // connect.
            if (connected[0] == false) {
                dynamicBridgeStarted_ = false;
            }

            // create bridge, if necessary
            if (connected[0] && (teliumTcpPorts_ != null) && (dynamicBridgeStarted_ == false)) {
                // On IP media the ports are dropped for good, so this branch is taken at most once
                // per instance.
                if (isMediaTypeIP() == true) {
                    logger_.warn("Dynamic bridge is useless for the current media - skipping creation");
                    teliumTcpPorts_ = null;

                } else {
                    boolean bridgeLocal = params_.isPclBridgeLocal();
                    int ret = 0;

                    // The loop stops at the first port whose result stays non-zero. A -2 result is
                    // reset to 0 below, so an existing bridge does not stop the loop.
                    for (int i = 0; ((i < teliumTcpPorts_.length) && (ret == 0)); ++i) {
                        logger_.info("Starting PCL to TELIUM bridge on port " + teliumTcpPorts_[i] + " (" + (bridgeLocal ? "LOCAL" : "ANY") + ")");

                        try {
                            if (bridgeLocal == true) {
                                if (params_.isPclApiVersion2()) {
                                    fname = "addDynamicBridgeLocal";
                                    PclApiDllV2 instance = getInstanceV2();
                                    if (instance != null) {
                                        ret = instance.addDynamicBridgeLocal(teliumTcpPorts_[i], 0);
                                    } else {
                                        // -9 is produced locally, not by the library, to report
                                        // that the native handle is missing; it is described in
                                        // the switch below.
                                        ret = -9;
                                    }
                                } else {
                                    fname = "apiAddDynamicBridgeLocal";
                                    PclApiDll instance = getInstance();
                                    if (instance != null) {
                                        ret = instance.apiAddDynamicBridgeLocal(teliumTcpPorts_[i], 0);
                                    } else {
                                        ret = -9;
                                    }
                                }

                            } else {
                                if (params_.isPclApiVersion2()) {
                                    fname = "addDynamicBridge";
                                    PclApiDllV2 instance = getInstanceV2();
                                    if (instance != null) {
                                        ret = instance.addDynamicBridge(teliumTcpPorts_[i], 0);
                                    } else {
                                        ret = -9;
                                    }
                                } else {
                                    fname = "apiAddDynamicBridge";
                                    PclApiDll instance = getInstance();
                                    if (instance != null) {
                                        ret = instance.apiAddDynamicBridge(teliumTcpPorts_[i], 0);
                                    } else {
                                        ret = -9;
                                    }
                                }

                            }

                        } catch (UnsatisfiedLinkError exc) {
                            // A missing native export means this library has no bridge support.
                            // Clearing the ports stops any further attempts, and returning right
                            // away leaves dynamicBridgeStarted_ false and status as set by the
                            // server query.
                            logger_.warn(fname + " does not exist in PCL .DLL, falling back to old method");
                            teliumTcpPorts_ = null;
                            // the bridge is not marked as started
                            return status;

                        }

                        if (ret == 0) {
                            logger_.info("PCL bridge started on port " + teliumTcpPorts_[i]);

                        } else {
                            String logMessage = String.format("Failed to start PCL bridge (ret = %d)", ret);
                            switch (ret) {
                                case -9:
                                    logMessage += (" : failed to load PCL library");
                                    break;

                                case -5:
                                    logMessage += (" : PCL service is not started");
                                    break;

                                case -4:
                                    logMessage += (" : bridge initialization failed");
                                    break;

                                case -3:
                                    logMessage += (" : issue during thread creation");
                                    break;

                                case -2:
                                    logMessage += (" : bridge already exists");
                                    break;

                                case -1:
                                    logMessage += (" : no more available bridges");
                                    break;

                            }

                            // An existing bridge is reused. For example, ports {A, B}: A returns
                            // -2, ret becomes 0, and the loop goes on to B; if B then returns -1,
                            // status becomes false and the loop ends.
                            if (ret == (-2)) {
                                logger_.warn(logMessage);
                                logger_.warn("Trying to reuse existing bridge on port " + teliumTcpPorts_[i]);
                                ret = 0;

                            } else {
                                logger_.error(logMessage);
                                status = false;

                            }

                        }

                    }

                    // ret is 0 only if every port started or was reused, so status is true only in
                    // that case. On failure the flag stays false and the whole loop runs again on
                    // the next status call.
                    if (ret == 0) {
                        status = true;
                    }

                    dynamicBridgeStarted_ = status;

                }

            }

        }

        return status;
    }

    @Override
    protected boolean doPclServiceStop() {
        // contexte synchronisé
        synchronized (this) {
            return doPclServiceStopPriv();
        }
    }

    /**
     * Closes an open barcode reader before stopping the service. The bridge flag is cleared
     * whatever the stop result, so bridges are recreated after a restart.
     */
    private boolean doPclServiceStopPriv() {
        boolean status = false;

        if (pclBarCodeOpened_) {
            pclServiceBcrClose();
        }

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.stopPclService();
            }

            logger_.info("stopPclService status : " + status);

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiStopService();
            }

            logger_.info("apiStopService status : " + status);

        }

        dynamicBridgeStarted_ = false;

        return status;
    }

    @Override
    protected String getPclVersion() {
        // contexte synchronisé
        synchronized (this) {
            return getPclVersionPriv();
        }
    }

    @Override
    public int getBatteryLevel() {
        // contexte synchronisé
        synchronized (this) {
            return getBatteryLevelPriv();
        }
    }

    /**
     * Reads the battery level into a native int buffer. It is only available through the version-2
     * binding; with version 1, or when the call fails, it returns -1.
     */
    private int getBatteryLevelPriv() {
        int battery = -1;

        if (params_.isPclApiVersion2()) {
            long arraysize = Native.getNativeSize(Integer.TYPE);
            Pointer ppPointer = new Memory(arraysize);
            ppPointer.clear(arraysize);
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null && instance.getBatteryLevel(ppPointer)) {
                battery = ppPointer.getInt(0);
                logger_.info(String.format("Battery level : %d %%", battery));

            } else {
                logger_.warn("Failed to get PCL Battery Level !");

            }

        } else {
            logger_.warn("PCL API v1 does not support Battery Level !");

        }

        return battery;
    }

    @Override
    public boolean getTerminalComponents(String fileName) {
        // contexte synchronisé
        synchronized (this) {
            return getTerminalComponentsPriv(fileName);
        }
    }

    /**
     * Reads the version string into a five-byte zeroed buffer, passing its size to the library. On
     * success it returns the text prefixed with "SPMCI "; on failure it returns null.
     */
    private String getPclVersionPriv() {
        String versionStr = null;
        String fname;

        long arraysize = Native.getNativeSize(Byte.TYPE) * 5;
        Pointer ppPointer = new Memory(arraysize);
        ppPointer.clear(arraysize);

        boolean status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.getSPMCIVersion(ppPointer, arraysize);
            }

            fname = "getSPMCIVersion";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiGetSpmciVersion(ppPointer, arraysize);
            }

            fname = "apiGetSpmciVersion";
        }

        if (status == true) {
            // getString reads up to the first zero byte. The buffer starts zeroed, so the string
            // stays bounded if the library writes fewer bytes than the buffer holds.
            versionStr = ("SPMCI " + ppPointer.getString(0));
            logger_.debug(fname + " OK : " + versionStr);

        } else {
            logger_.warn(fname + " status KO");

        }

        return versionStr;
    }

    /**
     * Passes the file name straight to the native components call and returns that call's status.
     * Only the name of the called function differs between the two versions.
     */
    private boolean getTerminalComponentsPriv(String fileName) {
        boolean status = false;
        String fname;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.getTerminalComponents(fileName);
            }

            fname = "getTerminalComponents";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiGetComponentsInfo(fileName);
            }

            fname = "apiGetComponentsInfo";
        }

        logger_.info(fname + " in file `" + fileName + "' : " + status);

        return status;
    }

    @Override
    protected boolean doPclServiceDoUpdate(boolean[] updated) {
        // contexte synchronisé
        synchronized (this) {
            return doPclServiceDoUpdatePriv(updated);
        }
    }

    /**
     * Triggers a terminal update. The native result goes into an eight-byte buffer, because JNA
     * sizes Long.TYPE as a Java long.
     */
    private boolean doPclServiceDoUpdatePriv(boolean[] updated) {

        long arraysize = Native.getNativeSize(Long.TYPE);
        Pointer ppPointer = new Memory(arraysize);
        ppPointer.clear(arraysize);

        boolean status = false;
        String fname;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.doUpdate(ppPointer);
            }

            fname = "doUpdate";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiDoUpdate(ppPointer);
            }

            fname = "apiDoUpdate";
        }

        // updated[0] is written only when the call succeeds and is true only when the result
        // equals PCL_UPDATE_OK; on failure the caller's value is left unchanged.
        if (status == true) {
            long result = ppPointer.getLong(0);
            updated[0] = (result == PCL_UPDATE_OK);

            logger_.debug(fname + " OK, result : 0x" + String.format("%x", result) + " (terminal " + (updated[0] ? "updated" : "not updated") + ")");

        } else {
            logger_.warn(fname + " status KO");

        }

        return status;
    }

    @Override
    public boolean pclServiceDoTransaction(PclApiTransactionIn transactionIn, PclApiTransactionOut transactionOut) {
        // contexte synchronisé
        synchronized (this) {
            return pclServiceDoTransactionPriv(transactionIn, transactionOut);
        }
    }

    /**
     * Runs a payment transaction through native structures. It exists only for version 2; with
     * version 1 it returns false without any native call.
     */
    private boolean pclServiceDoTransactionPriv(PclApiTransactionIn transactionIn, PclApiTransactionOut transactionOut) {
        boolean status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2.TRANSACTION_IN_STRUCT.ByReference transIn = new PclApiDllV2.TRANSACTION_IN_STRUCT.ByReference();

            try {
                // Copies the Java input into the native structure. An encoding failure returns
                // false before the library is called.
                transIn.class2Struct(transactionIn);

            } catch (UnsupportedEncodingException exc) {
                logger_.error("Failed to serialize PCL transaction structure " + exc);
                return false;
            }

            PclApiDllV2.TRANSACTION_OUT_STRUCT transOut = new PclApiDllV2.TRANSACTION_OUT_STRUCT();

            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.doTransactionStruct(transIn, transOut);
            }

            if (status == true) {
                logger_.info("PCL doTransaction OK");
                // The output structure is copied back into transactionOut only on success, so on
                // failure the caller's object is not modified.
                transOut.struct2Class(transactionOut);
            } else {
                logger_.warn("PCL doTransaction KO");
            }

        } else {
            logger_.warn("PCL API v1 does not support Do Transaction !");

        }

        return status;
    }

    /**
     * Pushes pclBarCodeSettings_ to the open reader, and must be called only after the reader is
     * open and while the settings are set, because they are dereferenced right away. It first
     * reads the firmware version, the stored settings version and the terminal serial number. When
     * the CRC16 of the serial string matches the stored version and force is false, it skips
     * everything else. Otherwise it applies each setting in turn and stops at the first failure,
     * except for the lighting mode. Last of all, it writes the CRC as the new settings version.
     */
    private boolean pclServiceBcrConfigure(boolean force) {
        long arraysize = Native.getNativeSize(Byte.TYPE);
        Pointer ppPointer;

        // One-byte result buffer shared by all the set calls. It is cleared before each call so
        // that a byte left over from the previous step is never read as the new result.
        ppPointer = new Memory(arraysize);

        boolean status;
        String fname;
        String buffer;

        logger_.info("PCL BCR : applying following settings if needed ... " + LS + pclBarCodeSettings_.toString());

        logger_.info("PCL BCR : getting firmware version ...");

        long firmwareArraysize = Native.getNativeSize(Byte.TYPE) * 256;
        Pointer firmwarePointer = new Memory(firmwareArraysize);
        firmwarePointer.clear(firmwareArraysize);

        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.bcrGetFirmwareVersion(firmwarePointer, firmwareArraysize);
            }

            fname = "bcrGetFirmwareVersion";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiGetBCRFirmwareVersion(firmwarePointer, firmwareArraysize);
            }

            fname = "apiGetBCRFirmwareVersion";
        }

        // This overload judges only the call status, because the getter calls here write their
        // answer into their own buffers rather than into a result byte.
        if (pclAnalyseResult(status, fname, "failed to get firmware version !") == false) {
            return false;
        }

        buffer = firmwarePointer.getString(0);
        logger_.info("PCL BCR : firmware version `" + buffer + "'");

        logger_.info("PCL BCR : getting settings version ...");

        // The settings version is held on the terminal as two bytes.
        long settingsArraysize = Native.getNativeSize(Byte.TYPE) * 2;
        Pointer settingsPointer = new Memory(settingsArraysize);
        settingsPointer.clear(settingsArraysize);

        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.bcrGetSettingsVersion(settingsPointer, (int) settingsArraysize);
            }

            fname = "bcrGetSettingsVersion";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiGetBCRSettingsVersion(settingsPointer, (int) settingsArraysize);
            }

            fname = "apiGetBCRSettingsVersion";
        }

        if (pclAnalyseResult(status, fname, "failed to get settings version !") == false) {
            return false;
        }

        ByteBuffer bufferBytes = new ByteBuffer(settingsPointer.getByteArray(0, 2));
        // The two bytes are read in network (big-endian) order. The same order is used when the
        // version is written back at the end.
        int settingsVersion = JC3ApiUtils.ntohs(bufferBytes, 0);

        buffer = String.format("%04x", settingsVersion);
        logger_.info("PCL BCR : settings version 0x" + buffer);

        PclApiDll.SPM_INFO_STRUCT spmInfo = new PclApiDll.SPM_INFO_STRUCT();

        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.getTerminalInfo(spmInfo);
            }

            fname = "getTerminalInfo";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiGetInfo(spmInfo);
            }

            fname = "apiGetInfo";
        }

        if (pclAnalyseResult(status, fname, "failed to get terminal info !") == false) {
            return false;
        }

        final String fmtHex8 = "%08x";
        buffer = String.format(fmtHex8, spmInfo.getProductNumber());
        logger_.info("PCL BCR : terminal product number 0x" + buffer);

        buffer = String.format(fmtHex8, spmInfo.getSerialNumber());
        logger_.info("PCL BCR : terminal serial number 0x" + buffer);
        // The expected settings version is the CRC16 of the serial number in its eight-digit
        // hexadecimal form. This ties stored settings to one terminal, so a reader moved to
        // another terminal is configured again.
        int crc16SN = pclBarCodeSettings_.getCRC16SettingsSN(buffer);

        // si les settings chargés sont déjà à jour par rapport à la version
        // et la carte du TELIUM, inutile de les re-télécharger !
        if ((crc16SN == settingsVersion) && (force == false)) {
            logger_.info("PCL BCR : settings are up-to-date 0x" + String.format("%04x", settingsVersion) + " => no need to apply them again");
            return true;
        }

        logger_.info("PCL BCR : setting non volatile mode to `true' ...");

        ppPointer.clear(arraysize);
        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                // Non-volatile mode is requested first so that the settings below are kept by the
                // reader.
                status = instance.bcrSetNonVolatileMode(1, ppPointer);
            }

            fname = "bcrSetNonVolatileMode";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiSetBCRNonVolatileMode(1, ppPointer);
            }

            fname = "apiSetBCRNonVolatileMode";

        }

        // From here on, each step also passes the result byte written by the library, so that byte
        // takes part in the verdict along with the call status.
        if (pclAnalyseResult(status, ppPointer.getByte(0),
                fname, "failed to set non volatile mode !") == false) {
            return false;
        }

        // Optional settings left null in pclBarCodeSettings_ are skipped and keep whatever the
        // reader already holds.
        if (pclBarCodeSettings_.getScanMode() != null) {
            logger_.info("PCL BCR : setting reader mode to `" + pclBarCodeSettings_.getScanMode().getLabel() + "' ...");

            ppPointer.clear(arraysize);
            status = false;

            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.bcrSetReaderMode(pclBarCodeSettings_.getScanMode().getValue(), ppPointer);
                }

                fname = "bcrSetReaderMode";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiConfigureBarCodeReaderMode(pclBarCodeSettings_.getScanMode().getValue(), ppPointer);
                }

                fname = "apiConfigureBarCodeReaderMode";

            }

            if (pclAnalyseResult(status, ppPointer.getByte(0),
                    fname, "failed to set reader mode !") == false) {
                return false;
            }

        }

        if (pclBarCodeSettings_.getGoodScanBeep() != null) {
            logger_.info("PCL BCR : setting good scan beep to `" + pclBarCodeSettings_.getGoodScanBeep().getLabel() + "' ...");

            ppPointer.clear(arraysize);
            status = false;

            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.bcrSetGoodScanBeep(pclBarCodeSettings_.getGoodScanBeep().getValue(), ppPointer);
                }

                fname = "bcrSetGoodScanBeep";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiGoodScanBeep(pclBarCodeSettings_.getGoodScanBeep().getValue(), ppPointer);
                }

                fname = "apiGoodScanBeep";

            }

            if (pclAnalyseResult(status, ppPointer.getByte(0),
                    fname, "failed to set good scan beep !") == false) {
                return false;
            }

        }

        if (pclBarCodeSettings_.getImagerMode() != null) {
            logger_.info("PCL BCR : setting imager mode to `" + pclBarCodeSettings_.getImagerMode().getLabel() + "' ...");

            ppPointer.clear(arraysize);
            status = false;

            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.bcrSetImagerMode(pclBarCodeSettings_.getImagerMode().getValue(), ppPointer);
                }

                fname = "bcrSetImagerMode";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiConfigureImagerMode(pclBarCodeSettings_.getImagerMode().getValue(), ppPointer);
                }

                fname = "apiConfigureImagerMode";

            }

            if (pclAnalyseResult(status, ppPointer.getByte(0),
                    fname, "failed to set imager mode !") == false) {
                return false;
            }

        }

        if (pclBarCodeSettings_.getLightingMode() != null) {
            logger_.info("PCL BCR : setting lighting mode to `" + pclBarCodeSettings_.getLightingMode().getLabel() + "' ...");

            ppPointer.clear(arraysize);
            status = false;

            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.bcrSetLightingMode(pclBarCodeSettings_.getLightingMode().getValue(), ppPointer);
                }

                fname = "bcrSetLightingMode";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiLightingMode(pclBarCodeSettings_.getLightingMode().getValue(), ppPointer);
                }

                fname = "apiLightingMode";

            }

            // A lighting-mode failure is only logged, and the configuration goes on with the next
            // step.
            if (pclAnalyseResult(status, ppPointer.getByte(0),
                    fname, "failed to set lighting mode !") == false) {
                logger_.warn("PCL BCR : skipping lighting mode error (workaround SUPTEL-11645)");
                // ne pas quitter ici
            }

        }

        // -1 in either value means "not set". The beep is sent only when both the frequency and
        // the duration are given.
        if ((pclBarCodeSettings_.getBeepFrequency() != -1) && (pclBarCodeSettings_.getBeepDuration() != -1)) {
            logger_.info("PCL BCR : setting beep with " + pclBarCodeSettings_.getBeepFrequency() + "Hz frequency and "
                    + pclBarCodeSettings_.getBeepDuration() + "ms duration ...");

            ppPointer.clear(arraysize);
            status = false;

            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.bcrSetBeep(pclBarCodeSettings_.getBeepFrequency(), pclBarCodeSettings_.getBeepDuration(), ppPointer);
                }

                fname = "bcrSetBeep";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiSetBeep(pclBarCodeSettings_.getBeepFrequency(), pclBarCodeSettings_.getBeepDuration(), ppPointer);
                }

                fname = "apiSetBeep";

            }

            if (pclAnalyseResult(status, ppPointer.getByte(0),
                    fname, "failed to set beep !") == false) {
                return false;
            }

        }

        // The trigger is always sent, unlike the optional settings above, because it is a plain
        // boolean mapped to 1 or 0.
        logger_.info("PCL BCR : setting trigger to `" + pclBarCodeSettings_.isEnableTrigger() + "' ...");

        ppPointer.clear(arraysize);
        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.bcrEnableTrigger((pclBarCodeSettings_.isEnableTrigger() ? 1 : 0), ppPointer);
            }

            fname = "bcrEnableTrigger";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiEnableTrigger((pclBarCodeSettings_.isEnableTrigger() ? 1 : 0), ppPointer);
            }

            fname = "apiEnableTrigger";

        }

        if (pclAnalyseResult(status, ppPointer.getByte(0),
                fname, "failed to set trigger !") == false) {
            return false;
        }

        if (pclBarCodeSettings_.getSymbologies() != null) {
            // An empty array is rejected, because the step below disables every symbology and
            // would leave the reader unable to read anything.
            if (pclBarCodeSettings_.getSymbologies().length == 0) {
                logger_.error("No symbologies enabled !");
                return false;
            }

            logger_.info("PCL BCR : disabling all symbologies ...");

            // interdire de base toutes les symbologies
            long symbologiesarraysize = Native.getNativeSize(Integer.TYPE);
            Pointer symbologiesppPointer = new Memory(symbologiesarraysize);
            symbologiesppPointer.clear(symbologiesarraysize);

            // The single "all symbologies" code is sent with a count of 1 to clear whatever was
            // enabled before, so only the requested list is active afterwards.
            symbologiesppPointer.setInt(0, PclApiBcrSettings.Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES.getValue());

            ppPointer.clear(arraysize);
            status = false;

            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.bcrDisableSymbologies(symbologiesppPointer, 1, ppPointer);
                }

                fname = "bcrDisableSymbologies";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiDisableSymbologies(symbologiesppPointer, 1, ppPointer);
                }

                fname = "apiDisableSymbologies";

            }

            if (pclAnalyseResult(status, ppPointer.getByte(0),
                    fname, "failed to disable all symbologies !") == false) {
                return false;
            }

            // remplacer « toutes les symbologies » par la liste complète des symbologies connues
            int i, length;
            PclApiBcrSettings.Symbologies[] symbologies = pclBarCodeSettings_.getSymbologies();
            // The native enable call is given explicit codes. A list holding only the "all" marker
            // is therefore expanded into every enum constant except UNKNOWN and ALL_SYMBOLOGIES,
            // which is why the new array has length - 2.
            if ((symbologies.length == 1) && (symbologies[0] == PclApiBcrSettings.Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES)) {
                PclApiBcrSettings.Symbologies[] everySymbologies = PclApiBcrSettings.Symbologies.values();
                length = everySymbologies.length;

                symbologies = new PclApiBcrSettings.Symbologies[length - 2];

                int j = 0;
                for (i = 0; i < length; ++i) {
                    if ((everySymbologies[i] == PclApiBcrSettings.Symbologies.SYMBOLOGY_UNKNOWN)
                            || (everySymbologies[i] == PclApiBcrSettings.Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES)) {
                        continue;
                    }

                    symbologies[j++] = everySymbologies[i];
                }
            }

            // ajouter les symbologies spécifiées
            length = symbologies.length * Native.getNativeSize(Integer.TYPE);
            Pointer symbologyCodesPtr = new Memory(length);
            symbologyCodesPtr.clear(length);

            StringBuilder sb = new StringBuilder();
            int symbologiesCount = 0;

            for (i = 0; i < symbologies.length; ++i) {
                symbologyCodesPtr.setInt(Native.getNativeSize(Integer.TYPE) * i, symbologies[i].getValue());
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(symbologies[i].getLabel());
                ++symbologiesCount;
            }

            logger_.info("PCL BCR : enabling " + symbologiesCount + " symbologies `" + sb + "' ...");

            ppPointer.clear(arraysize);
            status = false;

            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.bcrEnableSymbologies(symbologyCodesPtr, symbologies.length, ppPointer);
                }

                fname = "bcrEnableSymbologies";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiEnableSymbologies(symbologyCodesPtr, symbologies.length, ppPointer);
                }

                fname = "apiEnableSymbologies";

            }

            if (pclAnalyseResult(status, ppPointer.getByte(0),
                    fname, "failed to enable symbologies !") == false) {
                return false;
            }

        }

        // The version is written last, so any earlier failure leaves the old version in place and
        // the next open tries the whole configuration again.
        buffer = String.format("%04x", crc16SN);
        logger_.info("PCL BCR : setting settings version to 0x" + buffer + " ...");

        bufferBytes.clear();
        // The CRC is written back big-endian, matching how ntohs read the stored version above.
        JC3ApiUtils.htons(crc16SN, bufferBytes);

        settingsArraysize = Native.getNativeSize(Byte.TYPE) * 2;
        settingsPointer.clear(settingsArraysize);

        for (int i = 0; i < 2; ++i) {
            settingsPointer.setByte(Native.getNativeSize(Byte.TYPE) * i, bufferBytes.getArray()[i]);
        }

        ppPointer.clear(arraysize);
        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.bcrSetSettingsVersion(settingsPointer, (int) settingsArraysize, ppPointer);
            }

            fname = "bcrSetSettingsVersion";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiSetBCRSettingsVersion(settingsPointer, (int) settingsArraysize, ppPointer);
            }

            fname = "apiSetBCRSettingsVersion";

        }

        if (pclAnalyseResult(status, ppPointer.getByte(0),
                fname, "failed to set settings version !") == false) {
            return false;
        }

        return true;
    }

    /**
     * Opens the barcode reader, applies settings when they are given, and registers the native
     * callbacks that deliver scans and report closing. Settings and listener are stored only after
     * the initial close, because that close resets both to null. A configuration failure closes
     * the reader again and returns false. Otherwise the result is the configuration status, or the
     * open status when no settings are given.
     */
    @Override
    public boolean pclServiceBcrOpen(int inacTimeout, PclApiBcrSettings settings, PclApiBcrListener listener) {

        // si le lecteur de code barre a déjà été ouvert, il en faut le fermer
        pclServiceBcrClose();

        this.pclBarCodeSettings_ = settings;
        this.pclBarCodeListener_ = listener;

        long arraysize = Native.getNativeSize(Byte.TYPE);
        Pointer ppPointer = new Memory(arraysize);
        ppPointer.clear(arraysize);

        boolean status = false;
        String fname = null;

        // ouverture de la lecture de code barre
        if (inacTimeout == -1) {
            logger_.info("PCL BCR : opening reader with default inactivity timeout ...");
            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.openBarcode(ppPointer);
                }

                fname = "openBarcode";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiOpenBarcode(ppPointer);
                }

                fname = "apiOpenBarcode";

            }

        } else {
            // The timeout is logged after dividing by 100, so it is given in hundredths of a
            // second; for example, 3000 is logged as 30 seconds. The value -1 selects the library
            // default.
            logger_.info("PCL BCR : opening reader with " + (inacTimeout / 100) + " seconds inactivity timeout ...");
            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.openBarcodeWithInactivityTo(inacTimeout, ppPointer);
                }

                fname = "openBarcodeWithInactivityTo";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiOpenBarcodeWithInactivityTo(inacTimeout, ppPointer);
                }

                fname = "apiOpenBarcodeWithInactivityTo";

            }

        }

        if (pclAnalyseResult(status, ppPointer.getByte(0),
                fname, "failed to open reader !") == false) {
            return false;
        }

        if (this.pclBarCodeSettings_ != null) {
            status = pclServiceBcrConfigure(false);
            if (status == false) {
                pclServiceBcrClose();
                return false;
            }
        }

        // The structure is kept in a field so that the callbacks inside it are not collected while
        // the library still holds them.
        PclApiDll.CALLBACKS_STRUCT cbsStruct = pclCallbacksStruct_ = new PclApiDll.CALLBACKS_STRUCT();

        // Only the close callback is set in this structure; scans arrive through the extended
        // callback that is registered separately below.
        cbsStruct.barcodeEventFunc_ = null;
        cbsStruct.signCapFunc_ = null;
        cbsStruct.printTextFunc_ = null;
        cbsStruct.printImageFunc_ = null;
        cbsStruct.feedPaperFunc_ = null;
        cbsStruct.cutPaperFunc_ = null;
        cbsStruct.startReceiptFunc_ = null;
        cbsStruct.endReceiptFunc_ = null;
        cbsStruct.addSignatureFunc_ = null;

        cbsStruct.barcodeEventCloseFunc_ = new PclApiInterfaceDll.BarCodeCloseReceiver();
        cbsStruct.barcodeEventExtFunc_ = null;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                instance.registerCallbacks(cbsStruct);
                instance.registerBarcodeEventExtCallback(pclBarCodeReceiverExt_ = new PclApiInterfaceDll.BarCodeReceiverExt());
            }

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                instance.apiRegisterCallbacks(cbsStruct);
                instance.apiRegisterBarcodeEventExtCallback(pclBarCodeReceiverExt_ = new PclApiInterfaceDll.BarCodeReceiverExt());
            }

        }

        // The opened flag is set only after the callbacks are registered, so scan start cannot run
        // before scans can be delivered.
        pclBarCodeOpened_ = true;

        return status;
    }

    @Override
    public boolean pclServiceBcrClose() {
        return pclServiceBcrClose(true);
    }

    /**
     * Ends a reader session. barCodeRawClose is false when the library itself reported the close,
     * so only the Java-side state is reset, and the method returns true. When it is true, any
     * running scan is stopped first and then the native close is issued. In both cases the
     * listener and settings are dropped and both flags cleared.
     */
    private boolean pclServiceBcrClose(boolean barCodeRawClose) {

        this.pclBarCodeSettings_ = null;
        this.pclBarCodeListener_ = null;

        boolean status = true;
        String fname;

        if (barCodeRawClose == true) {
            if (pclBarCodeStarted_ == true) {
                // Stopping before closing keeps the scan flag consistent. Its result is ignored,
                // because the flags are cleared below whatever happens.
                pclServiceBcrStopScan();
            }

            // fermeture de la lecture de code barre
            long arraysize = Native.getNativeSize(Byte.TYPE);
            Pointer ppPointer = new Memory(arraysize);
            ppPointer.clear(arraysize);

            status = false;

            logger_.info("PCL BCR : closing reader ...");
            if (params_.isPclApiVersion2()) {
                PclApiDllV2 instance = getInstanceV2();
                if (instance != null) {
                    status = instance.closeBarcode(ppPointer);
                }

                fname = "closeBarcode";

            } else {
                PclApiDll instance = getInstance();
                if (instance != null) {
                    status = instance.apiCloseBarcode(ppPointer);
                }

                fname = "apiCloseBarcode";

            }

            if (pclAnalyseResult(status, ppPointer.getByte(0), fname, "failed to close reader !") == false) {
                status = false;
            }
        }

        pclBarCodeOpened_ = false;
        pclBarCodeStarted_ = false;

        return status;
    }

    /**
     * Starts scanning on an open reader. It returns false when the reader is not open. It returns
     * true without a native call when a scan is already running. pclBarCodeStarted_ is set only
     * when the native start succeeds.
     */
    @Override
    public boolean pclServiceBcrStartScan() {
        long arraysize = Native.getNativeSize(Byte.TYPE);
        Pointer ppPointer = new Memory(arraysize);
        ppPointer.clear(arraysize);

        boolean status = false;
        String fname;

        // scan déjà démarré et lecteur ouvert
        if (pclBarCodeOpened_ == false) {
            logger_.error("PCL BCR : cannot start scan, barcode reader is not opened !");
            return status;

        } else if (pclBarCodeStarted_ == true) {
            logger_.warn("PCL BCR : scan is already started !");
            status = true;
            return status;

        }

        logger_.info("PCL BCR : starting scan ...");

        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.bcrStartScan(ppPointer);
            }

            fname = "bcrStartScan";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiStartScan(ppPointer);
            }

            fname = "apiStartScan";

        }

        if (pclAnalyseResult(status, ppPointer.getByte(0),
                fname, "failed to start scan !")) {
            pclBarCodeStarted_ = true;

        } else {
            status = false;

        }

        return status;
    }

    /**
     * Stops a running scan. Unlike start, it returns false when no scan is running.
     * pclBarCodeStarted_ is cleared only when the native stop succeeds, so after a failed stop the
     * scan still counts as running.
     */
    @Override
    public boolean pclServiceBcrStopScan() {
        long arraysize = Native.getNativeSize(Byte.TYPE);
        Pointer ppPointer = new Memory(arraysize);
        ppPointer.clear(arraysize);

        boolean status = false;
        String fname;

        // scan non démarré et lecteur fermé
        if (pclBarCodeOpened_ == false) {
            logger_.error("PCL BCR : cannot stop scan, barcode reader is not opened !");
            return status;

        } else if (pclBarCodeStarted_ == false) {
            logger_.error("PCL BCR : cannot stop scan, scan is not started !");
            return status;

        }

        logger_.info("PCL BCR : stopping scan ...");

        status = false;

        if (params_.isPclApiVersion2()) {
            PclApiDllV2 instance = getInstanceV2();
            if (instance != null) {
                status = instance.bcrStopScan(ppPointer);
            }

            fname = "bcrStopScan";

        } else {
            PclApiDll instance = getInstance();
            if (instance != null) {
                status = instance.apiStopScan(ppPointer);
            }

            fname = "apiStopScan";

        }

        if (pclAnalyseResult(status, ppPointer.getByte(0),
                fname, "failed to stop scan !")) {
            pclBarCodeStarted_ = false;

        } else {
            status = false;

        }

        return status;
    }

    /**
     * Native callback for a reader close started by the library. The listener is notified first,
     * because the close below sets it to null. The close uses the non-raw path so that no second
     * native close is sent.
     */
    private class BarCodeCloseReceiver implements PclApiDll.BarcodeEventCloseFunc {

        @Override
        public int invoke() {
            logger_.info("Barcode closed ! ");
            if (pclBarCodeListener_ != null) {
                pclBarCodeListener_.onBarCodeClosed();
            }

            pclServiceBcrClose(false);

            return 0;
        }
    }

    /**
     * Plain scan callback. It copies length bytes from the native buffer and reports them with the
     * UNKNOWN symbology, because this callback carries no symbology data.
     */
    private class BarCodeReceiver implements PclApiDll.BarcodeEventFunc {

        @Override
        public void invoke(Pointer barcode, int length) {
            byte[] barCodeBytes = barcode.getByteArray(0, length);
            logger_.info("Barcode data : " + LogUtil.getBinaryToHexDump(barCodeBytes, 0, barCodeBytes.length));

            if (pclBarCodeListener_ != null) {
                PclApiBcrSettings.Symbologies symbology = PclApiBcrSettings.Symbologies.SYMBOLOGY_UNKNOWN;
                pclBarCodeListener_.onBarCodeReceived(barCodeBytes, symbology.getValue(), symbology.getLabel());

            }

        }

    }

    /**
     * Extended scan callback, registered when the reader opens. It copies the scan bytes and the
     * symbology identifier, has the native library turn the identifier into a symbology code, and
     * then passes data, code and label to the listener.
     */
    private class BarCodeReceiverExt implements PclApiDll.BarcodeEventExtFunc {

        @Override
        public void invoke(Pointer barcode, int length, Pointer uidc, int length2) {
            PclApiDll instance = null;
            PclApiDllV2 instanceV2 = null;

            // The native buffers are copied into Java arrays straight away, because their contents
            // are owned by the library.
            byte[] barCodeBytes = barcode.getByteArray(0, length);
            logger_.info("Barcode data : " + LogUtil.getBinaryToHexDump(barCodeBytes, 0, barCodeBytes.length));

            byte[] uidcBytes = uidc.getByteArray(0, length2);
            logger_.debug("Barcode symbology hex dump : " + LogUtil.getBinaryToHexDump(uidcBytes, 0, uidcBytes.length));

            if (params_.isPclApiVersion2()) {
                instanceV2 = getInstanceV2();
                // Without a loaded handle the identifier cannot be converted, so the scan is
                // dropped and the listener is not called.
                if (instanceV2 == null) {
                    return;

                }

            } else {
                instance = getInstance();
                if (instance == null) {
                    return;

                }

            }

            int symbologyUDSI = PclApiBcrSettings.Symbologies.SYMBOLOGY_UNKNOWN.getValue();
            Pointer symbologyText = null;

            if (params_.isPclApiVersion2()) {
                symbologyUDSI = instanceV2.bcrCodeUDSIToSymbology(uidc);

            } else {
                symbologyUDSI = instance.apiCodeUDSIToSymbology(uidc);

            }

            // A code known to the enum takes its Java label. For any other code the label is
            // requested from the library, so a symbology missing from the enum still gets a
            // readable name.
            PclApiBcrSettings.Symbologies findSymbology = PclApiBcrSettings.Symbologies.findSymbology(symbologyUDSI);
            String symbologyStr;

            // symbologie inconnue : demander son libellé à l'API PCL
            if (findSymbology != null) {
                symbologyStr = findSymbology.getLabel();

            } else {
                if (params_.isPclApiVersion2()) {
                    symbologyText = instanceV2.bcrSymbologyToText(symbologyUDSI);

                } else {
                    symbologyText = instance.apiSymbologyToText(symbologyUDSI);

                }

                symbologyStr = symbologyText.getString(0);

            }

            logger_.info("Barcode symbology : " + symbologyUDSI + " - " + symbologyStr);

            // The listener can be null here if the reader was closed between the scan and this
            // callback; the scan is then only logged.
            if (pclBarCodeListener_ != null) {
                pclBarCodeListener_.onBarCodeReceived(barCodeBytes, symbologyUDSI, symbologyStr);

            }

        }

    }

}
