/*
 * Drives a card payment terminal through the JC3 API. The terminal configuration is kept either as
 * a full list of config lines (c3config) or as separate Axis address, port and terminal-number
 * fields. It is mirrored to JSON and rewritten to the config file before each command. Public
 * entry points build a Task (configuration, initialisation, self-test) or an Operation (payments,
 * prepaid and voucher commands, QR wallets, cheque checks, offline counts, aborts), which runs on
 * a background thread. All instances share one static JC3Interface whose C3Listener relays
 * terminal prompts to the TpeHandler bound last by getC3, plus one log4j logger and one PCL
 * utilities handle.
 */
package fr.zalritia.tpe.ingenico;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.InputType;
import android.util.Pair;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3CmdeExt;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterfaceNetAndroid;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterfaceAndroid;
import com.alnolix.pclutilities.PclUtilities;

import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OnControleChequeResult;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;
import fr.zalritia.tpe.utils.logging.Log_User;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.json.JSONArray;
import org.json.JSONObject;

public class IngenicoC3 extends Ingenico {

    /**
     * Key of the full config-line array inside config_monetique, and the name handed to the file
     * editor in editionComplete. A non-empty array puts the instance in list mode, where the Axis
     * values are read from and written into the lines instead of the separate fields.
     */
    public static final String C3CONFIG = "c3config";
    private static final String COMPANION_NAME = "companion_name";
    private static final String SUPPORTED_CARDS = "supported_cards";
    private static final String TPV_NUMBER = "tpv_number";
    private static final String AXIS_IP = "axis_ip";
    private static final String AXIS_PORT = "axis_port";
    private static final String AXIS_IP_2 = "second_axis_ip";
    private static final String AXIS_PORT_2 = "second_axis_port";
    /**
     * Classpath resource used as the template by configureC3Config in field mode. Its AXIS_COM,
     * AXIS_COM2, REPOS_2 and TPV_NUMBER lines are rewritten from the fields before saving.
     */
    private static final String C3_CONFIG_FILE = "/ingenico/c3config";
    /**
     * Shared by all instances and only ever incremented. createCUserData1 takes the next value
     * once per operation, so operations in one process get different six-digit counter parts. The
     * increment is not synchronized.
     */
    private static int COMPTEUR = 1;

    /**
     * Used only in debug builds, to stamp the REPOS_2 line of the generated config with the
     * current date and minute.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);

    /**
     * Set by OperationPrelecture once a card read has been sent. It is cleared when that operation
     * aborts on its own, and consumed by abortAfterCardAcquisition, so a pending pre-read leads to
     * at most one abort from there.
     */
    private boolean needToAbort = false;
    private String axisIP;
    private String axisIP2;
    private int axisPort;
    private int axisPort2;
    private String tpvNumber;
    private JC3ApiParams c3params;
    /**
     * When non-empty, this list is the configuration: getAxisIp, getAxisPort and setAxisIp work on
     * its lines, and configureC3Config saves it as it is. When empty, the separate fields are used
     * and the file is built from the bundled template. editionSimple empties it to return to field
     * mode.
     */
    private List<String> c3config = new ArrayList<>();
    private List<String> supportedCards = new ArrayList<>();

    //region Static
    private static Logger logger;
    /**
     * Static, so every instance and operation reuses one library interface. It is set to null only
     * by a successful releaseResources(true). getC3 makes that call when the activated companion
     * differs from the one the interface was built for.
     */
    private static JC3Interface c3Interface;
    /**
     * Buffer drained by sendLogsToELK. The log4j appender in getLogger puts an exception message
     * here when forwarding a message to addLogELK fails.
     */
    private static List<String> logsELK = new ArrayList<>();
    /**
     * Created lazily by getPclUtilsInterface and kept for the life of the process.
     */
    private static PclUtilsInterfaceAndroid pclUtilsInterface;
    //endregion

    protected IngenicoC3(IngenicoDevice ingenicoDevice) {
        super(ingenicoDevice);
    }

    /**
     * Loads the JSON at once, so the fields are populated before any operation is started.
     */
    protected IngenicoC3(IngenicoDevice ingenicoDevice, JSONObject ingenicoDeviceJSON) {
        super(ingenicoDevice);
        updateJSON(ingenicoDeviceJSON);
    }

    /**
     * Reads tpv_number from the top level; null becomes empty, and the value is trimmed. The Axis
     * address, port and line array come from config_monetique; the companion name and card list
     * come from config_setup_rc. Missing strings default to empty and missing ports to -1.
     * typeCheckAppairage and askInfos treat -1 as unset because they require a port above 0. A
     * missing array gives an empty list, which selects field mode.
     */
    @Override
    public void updateJSON(JSONObject json) {
        tpvNumber = Utils.JSONUtils.getString(json, TPV_NUMBER);
        if(tpvNumber == null) tpvNumber="";
        tpvNumber = tpvNumber.trim();

        JSONObject jsonConfigMonetique = Utils.JSONUtils.getJSONObject(json, "config_monetique");
        this.axisIP = Utils.JSONUtils.getString(jsonConfigMonetique, AXIS_IP, "");
        this.axisPort = Utils.JSONUtils.getInt(jsonConfigMonetique, AXIS_PORT, -1);
        this.axisIP2 = Utils.JSONUtils.getString(jsonConfigMonetique, AXIS_IP_2, "");
        this.axisPort2 = Utils.JSONUtils.getInt(jsonConfigMonetique, AXIS_PORT_2, -1);
        this.axisPort2 = Utils.JSONUtils.getInt(jsonConfigMonetique, AXIS_PORT_2, -1);
        this.c3config = getC3config(Utils.JSONUtils.getJSONArray(jsonConfigMonetique, C3CONFIG));

        JSONObject jsonConfigSetupRc = Utils.JSONUtils.getJSONObject(json, "config_setup_rc");
        this.companionName = Utils.JSONUtils.getString(jsonConfigSetupRc, COMPANION_NAME, "");
        this.supportedCards = getSupportedCards(Utils.JSONUtils.getJSONArray(jsonConfigSetupRc, SUPPORTED_CARDS));
    }

    /**
     * Writes the data back in the shape updateJSON reads. In list mode only the line array is
     * written, and tpv_number and the separate Axis keys keep whatever jsonObject already holds.
     * In field mode those five values are written and no array is. Supported cards and the
     * companion name are written in both modes.
     */
    @Override
    public JSONObject toJSON(JSONObject jsonObject) {
        JSONObject jsonConfigMonetique = Utils.JSONUtils.getJSONObject(jsonObject,"config_monetique");

        if(!c3config.isEmpty()){
            Utils.JSONUtils.put(jsonConfigMonetique, C3CONFIG, c3configToJSON(c3config));
        }else {
            Utils.JSONUtils.put(jsonObject, TPV_NUMBER, tpvNumber.trim());
            Utils.JSONUtils.put(jsonConfigMonetique, AXIS_IP, axisIP);
            Utils.JSONUtils.put(jsonConfigMonetique, AXIS_PORT, axisPort);
            Utils.JSONUtils.put(jsonConfigMonetique, AXIS_IP_2, axisIP2);
            Utils.JSONUtils.put(jsonConfigMonetique, AXIS_PORT_2, axisPort2);
        }

        Utils.JSONUtils.put(jsonObject, "config_monetique", jsonConfigMonetique);

        JSONObject jsonConfigSetupRc = Utils.JSONUtils.getJSONObject(jsonObject,"config_setup_rc");
        Utils.JSONUtils.put(jsonConfigSetupRc, SUPPORTED_CARDS, supportedCardsToJSON(supportedCards));
        Utils.JSONUtils.put(jsonConfigSetupRc, COMPANION_NAME, companionName);
        Utils.JSONUtils.put(jsonObject, "config_setup_rc", jsonConfigSetupRc);

        return jsonObject;
    }

    /**
     * In list mode this returns the stored list itself, not a copy, so a caller's edits change
     * this instance. Otherwise it re-reads the config file on every call.
     */
    public List<String> getC3config(){
        if(!c3config.isEmpty()){
            return c3config;
        }else {
            return getC3configFile();
        }
    }

    /**
     * Field mode stores both values. List mode rewrites every line starting with AXIS_COM= to
     * 'AXIS_COM=socket <ip> <port>'. AXIS_COM2 lines are left alone, since the character before
     * their '=' differs. A list without an AXIS_COM= line is left unchanged.
     */
    private void setAxisIp(String axisIp, int axisPort){
        if(c3config.isEmpty()){
            this.axisIP = axisIp;
            this.axisPort = axisPort;
        }else {
            int size = c3config.size();
            for (int i = 0; i < size; i++) {
                if(c3config.get(i).startsWith("AXIS_COM=")){
                    c3config.set(i, "AXIS_COM=socket " + axisIp + " " + axisPort);
                }
            }
        }
    }

    /**
     * Field mode returns the stored address. List mode returns what getC3ConfigInitValues parsed
     * from the AXIS_COM line, or an empty string when that line was missing or had too few parts.
     */
    private String getAxisIp(HashMap<String, String> values){
        if(c3config.isEmpty()){
            return axisIP;
        }else {
            if(values.containsKey(AXIS_IP)){
                return values.get(AXIS_IP);
            }else {
                return "";
            }
        }
    }

    /**
     * List mode parses the port taken from the AXIS_COM line; a missing or non-numeric value gives
     * 0. Field mode returns the stored port, which is -1 when the JSON had none. Callers treat any
     * value not above 0 as unset.
     */
    private int getAxisPort(HashMap<String, String> values){
        if(c3config.isEmpty()){
            return axisPort;
        }else {
            if(values.containsKey(AXIS_PORT)){
                try {
                    return Integer.parseInt(values.get(AXIS_PORT));
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }else {
                return 0;
            }
        }
    }

    /**
     * The field receives the trimmed value. In list mode every line starting with TPV_NUMBER is
     * replaced by 'TPV_NUMBER= ' plus the argument as given. When no such line exists,
     * 'TPV_NUMBER=' plus the argument is appended. Both forms read back the same, because
     * getC3ConfigInitValues splits on '=' and the getters trim. A null argument throws before
     * anything changes.
     */
    private void setTpvNumber(String tpvNumber){
        this.tpvNumber = tpvNumber.trim();
        if(!c3config.isEmpty()){
            int size = c3config.size();
            boolean isMissing = true;
            for (int i = 0; i < size; i++) {
                if(c3config.get(i).startsWith("TPV_NUMBER")){
                    c3config.set(i, "TPV_NUMBER= " + tpvNumber);
                    isMissing = false;
                }
            }
            if(isMissing){
                c3config.add("TPV_NUMBER=" + tpvNumber);
            }
        }
    }

    /**
     * A non-blank field takes precedence. Otherwise the number comes from the parsed configuration
     * (stored lines or the file), or is empty when absent. Commands use this method, so the field
     * overrides any TPV_NUMBER line.
     */
    private String getTpvNumber(){
        if(!Utils.isBlank(tpvNumber)){
            return tpvNumber.trim();
        }else {
            return getTpvNumber(getC3ConfigInitValues()).trim();
        }
    }

    /**
     * Same precedence as getTpvNumber(), but on a map the caller has already parsed, so one read
     * of the file serves several getters.
     */
    private String getTpvNumber(HashMap<String, String> values){
        if(!Utils.isBlank(tpvNumber)){
            return tpvNumber.trim();
        }else {
            if(values.containsKey(TPV_NUMBER)){
                return values.get(TPV_NUMBER).trim();
            }else {
                return "";
            }
        }
    }

	@Override
	public String getType() {
        return "C3";
    }

    @Override
    public boolean needInitialisation () {
        return true;
    }

    @Override
    public Connection createConnection() {
        return null;
    }

    /**
     * Builds the four rows shown for this terminal from one parse of the configuration. The port
     * is shown as a number even when unset, so 0 or -1 may appear. The terminal row falls back to
     * 'Pas encore activé' when no companion name is known.
     */
    @Override
    public List<Pair<String, String>> getInfosToDisplay() {
        HashMap<String, String> c3configInitValues = getC3ConfigInitValues();

        List<Pair<String, String>> values = new ArrayList<>();
        values.add(new Pair<>("Ip Axis", getAxisIp(c3configInitValues)));
        values.add(new Pair<>("Port Axis", String.valueOf(getAxisPort(c3configInitValues))));
        values.add(new Pair<>("Numéro TPE", getTpvNumber(c3configInitValues)));
        values.add(new Pair<>("Terminal", Utils.isBlank(companionName) ? "Pas encore activé" : companionName));
        return values;
    }

    @Override
    public boolean canStopTransaction() {
        return true;
    }

    /**
     * Initialisation starts its own thread from its constructor, so no start call is needed here.
     * Configuration does the same; Transaction does not.
     */
    @Override
	public void startInitialisation(TpeHandler handler, String caisse) {
		new Initialisation(handler, caisse);
	}

    @Override
    public void startConfiguration(TpeHandler handler, String caisse) {
        new Configuration(handler,caisse);
    }

    /**
     * The tender type is left null, so getCTenderType uses '0'. Extras may carry a 'cmc7' value,
     * which goes into the commands.
     */
    @Override
    public void startExecute(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String uuidTicket, String caisse, PaymentDevice.Extra... extra) {
        new Transaction(handler, paymentOperation, montant, currency, uuidTicket, caisse, null, extra).start();
    }

	public void executePrelecture(TpeHandler handler, String caisse, boolean abortAfter, PaymentDevice.TenderType tenderType){
        new OperationPrelecture(handler, caisse, abortAfter, tenderType).start();
    }

    /**
     * A CREDIT becomes a card activation with the credit fallback turned off. Any other operation
     * is a standard Transaction with tender type 'j', euros and no extras.
     */
    @SuppressWarnings("unused")
    public void executeProsodie(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, String uuidTicket, String numBorne){
        handler.displayMessage(R.string.config_tpe_connexion);
        if(paymentOperation == PayCodes.PaymentOperation.CREDIT){
            new OperationProsodieActivationCarte(handler, montant, numBorne, uuidTicket, false).start();
        }else {
            new Transaction(handler, paymentOperation, montant, Currency.EUR, uuidTicket, numBorne, "j", null).start();
        }
    }

    @SuppressWarnings("unused")
    public void executeProsodieDemat(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, String uuidTicket, String numBorne, String numDossier, PaymentDevice.Extra... extras){
        handler.displayMessage(R.string.config_tpe_connexion);
        new OperationProsodieDemat(handler, paymentOperation, montant, uuidTicket, numBorne, numDossier, extras).start();
    }

    /**
     * The library classifies the code's content, and the wallet match is required only for DEBIT.
     * For other operations the value is passed through unchecked; TransactionAlipayWeChat then
     * reports a blank value as a missing file number.
     */
    @SuppressWarnings("unused")
    public void executeAlipay(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String uuidTicket, String numBorne, String codeAlipay){
        JC3ApiConstants.VasQRCodeWallets vasQRCodeWallet = JC3ApiConstants.VasQRCodeWallets.findQRCodeWalletFromQRCode(codeAlipay);
        if(vasQRCodeWallet == JC3ApiConstants.VasQRCodeWallets.VAS_QRCODE_WALLET_ALIPAY || paymentOperation != PayCodes.PaymentOperation.DEBIT){
            executeAlipayWechat(handler, paymentOperation, montant, currency, uuidTicket, numBorne, codeAlipay);
        }else {
            handler.error("Alipay : " + Utils.getString(handler.getContext(), R.string.barcode_wrong));
        }
    }

    /**
     * Same rule as executeAlipay, checked against the other wallet constant.
     */
    @SuppressWarnings("unused")
    public void executeWeChat(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String uuidTicket, String numBorne, String codeWeChat){
        JC3ApiConstants.VasQRCodeWallets vasQRCodeWallet = JC3ApiConstants.VasQRCodeWallets.findQRCodeWalletFromQRCode(codeWeChat);
        if(vasQRCodeWallet == JC3ApiConstants.VasQRCodeWallets.VAS_QRCODE_WALLET_WECHAT || paymentOperation != PayCodes.PaymentOperation.DEBIT){
            executeAlipayWechat(handler, paymentOperation, montant, currency, uuidTicket, numBorne, codeWeChat);
        }else {
            handler.error("WeChat : " + Utils.getString(handler.getContext(), R.string.barcode_wrong));
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void executeAlipayWechat(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String uuidTicket, String numBorne, String barcode){
        new TransactionAlipayWeChat(handler, paymentOperation, montant, currency, uuidTicket, numBorne, barcode).start();
    }

    /**
     * Does nothing before the first getC3. Otherwise it queues the cancellation key in the shared
     * listener. The library sees that key through keyAvailable and getKey on its next poll, so the
     * stop takes effect asynchronously.
     */
    @Override
    public void tryStopTransaction() {
        log("tryStopTransaction", (c3Interface != null ? true : false));
        if(c3Interface != null) {
            c3Interface.tryStopTransaction();
        }
    }

    /**
     * The flag is cleared before the abort starts, so one pre-read triggers at most one abort
     * here. OperationAbort passes a null handler, which Operation replaces with a new TpeHandler.
     */
    @Override
    public void abortAfterCardAcquisition(String numBorne) {
        if(needToAbort){
            needToAbort = false;
            new OperationAbort(numBorne).start();
        }
    }

	@Override
	public void onDeleted() {
		log("onDeleted");
	}

    //region Private Method
    private void initC3Params(){
        // Builds a new parameter object on every call and stores it in the shared field. This
        // resets any change made to the previous object, such as the extended-API flag cleared for
        // gift boxes. The media branch also activates the Bluetooth or USB companion and ignores
        // the result; Operation.start activates again and checks it. Bridge port 9599 matches the
        // port given to setTerminalIpAddress in getC3.
        log("initC3Params");

        c3params = new JC3ApiParams();
        c3params.setPclLogEnabled(true);
        c3params.setC3Type("c3driver");
        c3params.setPclPairingFile("paired_device.txt");
        c3params.setC3NetPrintTicketFile(true);
        c3params.setC3NetStartDelay("150");
        c3params.setC3NetStartDir(getC3ConfigDir());
        c3params.setC3NetPollKeyMethod("rxloop");
        c3params.setC3NetPollKeyFrequency("100");
        c3params.setC3NetAddress("127.0.0.1:9518");
        c3params.setC3NetTimeout("180000");
        c3params.setC3NetTimeoutDownload("600000");

        c3params.setC3ApiExtended(true);
        c3params.setPclMethodsToC3Api(false);
        c3params.setC3NetStartBefore(true);
        c3params.setC3NetStopAfter(false);
        c3params.setPclStartBefore(true);
        c3params.setPclStopAfter(false);
        c3params.setPclConnectMethod("polling");

        // The paired Bluetooth device must be found by its address, because its name is read from
        // it.
        if (device.isBluetooth()) {
            activateBluetoothCompanion();
            c3params.setPclMediaType("BT");
            c3params.setPclBridgeTcpPort("9599");
            BluetoothDevice bluetoothDevice = Utils.BluetoothUtils.getPairedDeviceByAddress(device.getAddress());
            c3params.setPclMediaBluetoothName(bluetoothDevice.getName());
        }else if (device.isUSB()) {
            activateUsbCompanion();
            c3params.setPclMediaType("USB");
            c3params.setPclBridgeTcpPort("9599");
            c3params.setPclMediaUsbName(getActivatedCompanion());
        }else {
            c3params.setPclMediaType("IP");
        }
    }

    /**
     * Built once, on first use. The log file goes to external storage when writable, otherwise to
     * internal storage. The anonymous appender passes each message to addLogELK before writing it.
     * If that throws, the exception message is added to logsELK directly. A setup failure is
     * printed, and the logger is returned in whatever state setup reached.
     */
    private static Logger getLogger() {
        if (logger == null) {
            try {
                logger = Logger.getLogger(JC3ApiUtilsAndroid.class);
                String path = JC3ApiUtilsAndroid.isExternalStorageWritable() ?
                        JC3ApiUtilsAndroid.getExternalHomeDirectory(RCTpe.getContext()) :
                        JC3ApiUtilsAndroid.getInternalHomeDirectory(RCTpe.getContext());
                path += File.separator + "jc3api.log";
                PatternLayout layout = new PatternLayout("[%d{dd/MM/yyyy HH:mm:ss.SSS}] %-5p [%-9t] - %m%n");
                RollingFileAppender fa = new RollingFileAppender(layout, path) {
                    @Override
                    public void append(LoggingEvent event) {
                        try {
                            addLogELK(event.getMessage().toString());
                        }catch (Exception e){
                            logsELK.add(e.getMessage());
                        }
                        super.append(event);
                    }
                };
                logger.addAppender(fa);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logger;
    }

    /**
     * Returns the shared interface, creating it with the currently activated companion when none
     * exists. After the companion check it rebinds the listener's handler and device and the
     * params on every call, so prompts and keys go to the calling operation. A second operation
     * calling this while one is running takes over the listener. Ethernet devices also get the
     * terminal address, with bridge port 9599.
     */
    private JC3Interface getC3(TpeHandler handler){
        if(c3Interface == null){
            log("getC3", "Create JC3ApiInterfaceNetAndroid");
            c3Interface = new JC3Interface(
                    c3params,
                    getActivatedCompanion(),
                    getLogger());
        }else {
            log("getC3", "Resume JC3ApiInterfaceNetAndroid");
            // When the active companion has changed, the shared interface is released and rebuilt
            // by recursion. If the release fails, an exception is thrown and the operation reports
            // it as an error.
            if(c3Interface.needRelease(getActivatedCompanion())){
                log("getC3", "Change terminal (releaseResources)");
                handler.displayMessage(Utils.getString(handler.getContext(), R.string.change_tpe));
                if(!releaseResources(true)){
                    throw new IllegalStateException(Utils.getString(handler.getContext(), R.string.error_occur) + " (releaseResources)");
                }
                return getC3(handler);
            }
        }

        if(device.isEthernet()){
            c3Interface.setTerminalIpAddress(device.getConnection().getAddress(), "9599");
        }
        c3Interface.setHandler(handler);
        c3Interface.setPaymentDevice(device);
        c3Interface.setParams(c3params);
        return c3Interface;
    }

    /**
     * Runs activation on the calling thread, then either reports the error or runs the callback on
     * that same thread.
     */
    private void checkDeviceActivated(TpeHandler handler, Runnable onActivated){
        log("checkDeviceActivated");
        ResultActivateCompanion resultActivateCompanion = activateCompanion();
        if(!resultActivateCompanion.success){
            handler.error(resultActivateCompanion.getError(handler.getContext()));
        }else {
            onActivated.run();
        }
    }

    /**
     * Prompts for the Axis address, port and terminal number, prefilled from the current
     * configuration. Debug builds prefill empty fields with fixed values. An Ethernet device
     * without an address gets a fourth 'Terminal IP' field. Input types are listed for the first
     * three fields only.
     */
    private void askInfos(final TpeHandler handler, final Runnable onSuccess){

        List<String> labels = new ArrayList<>(Arrays.asList("Axis IP", "Axis Port", "N° TPV"));
        List<String> defaultValues = new ArrayList<>();
        HashMap<String, String> initC3ConfigValues = getC3ConfigInitValues();

        String axisIP = getAxisIp(initC3ConfigValues);
        if(!Utils.isBlank(axisIP)){
            defaultValues.add(axisIP);
        }else {
            defaultValues.add(Utils.isDebug() ? "203.0.113.10" : "");
        }
        int axisPort = getAxisPort(initC3ConfigValues);
        if(axisPort > 0){
            defaultValues.add(String.valueOf(axisPort));
        }else {
            defaultValues.add(Utils.isDebug() ? "9710" : "");
        }
        String tpvNumber = getTpvNumber(initC3ConfigValues);
        if(!Utils.isBlank(tpvNumber)){
            defaultValues.add(tpvNumber);
        }else {
            defaultValues.add(Utils.isDebug() ? "00009890" : "");
        }

        List<Integer> types = new ArrayList<>(Arrays.asList(InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER));

        if(device.isEthernet() && Utils.isBlank(device.getAddress())){
            labels.add("Terminal IP");
            if(Utils.isDebug()){
                defaultValues.add("192.168.1.118");
            }
        }

        handler.input(
                labels.toArray(new String[labels.size()]),
                defaultValues.toArray(new String[defaultValues.size()]),
                types.toArray(new Integer[types.size()]),
                new PaymentDevice.Result<String[]>(){

            // Values are stored before validation, so a rejected terminal number still leaves the
            // new address, port and number in place. A non-numeric port throws
            // NumberFormatException, which is caught below and shown as the error. Only an
            // 8-character number passes: '1234567' is rejected, while '12345678' goes on to
            // companion activation and then onSuccess.
            @Override
            public void run(String[] values) {
                try {
                    String axisIp = values[0];
                    int axisPort = Integer.parseInt(values[1]);
                    setAxisIp(axisIp, axisPort);

                    String tpvNumber = values[2];
                    setTpvNumber(tpvNumber);

                    // A fourth value exists only when the Terminal IP field was added; it becomes
                    // the Ethernet connection.
                    if(values.length == 4){
                        device.setConnection(new Connection.CheckConnectionEthernet(values[3]));
                    }

                    Log_User.logClick(
                            Log_User.Element.CONFIG_TPE_CONFIG_INGENICOC3_VALIDATE_AXIS_INFOS,
                            axisIp, axisPort, tpvNumber, device.getAddress());

                    if(Utils.isBlank( tpvNumber) ||  tpvNumber.length() != 8){
                        handler.error(Utils.getString(handler.getContext(), R.string.error_format_tpv));
                    }else {
                        ResultActivateCompanion resultActivateCompanion = activateCompanion();
                        if(!resultActivateCompanion.success){
                            handler.error(resultActivateCompanion.getError(handler.getContext()));
                        }else {
                            onSuccess.run();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.error(e.getMessage());
                }
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        });
        handler.setCancelable(true);
    }

    /**
     * Produces the 8-digit till number used in commands. '42' gives '00000042'. '-5' is clamped to
     * 0 and gives '00000000'. '123456789' is cut to its first eight characters, '12345678'.
     * Non-numeric or null input is printed to stderr and returned unchanged.
     */
    private static String formatCaisse(String caisse) {
        try {
            int numCaisse = Integer.parseInt(caisse);
            if(numCaisse < 0) {
                numCaisse = 0;
            }
            return Utils.StringUtils.leftPad(String.valueOf(numCaisse), 8, "0").substring(0, 8);
        } catch (Exception e) {
            System.err.println(caisse + " : " + e.getMessage());
        }
        return caisse;
    }

    /**
     * Renders the absolute amount as 12 zero-padded digits, so the sign is dropped: 1250 and -1250
     * both give '000000001250'. An amount with more than 12 digits makes the substring end
     * negative and throws StringIndexOutOfBoundsException.
     */
    private static String formatMontant(long montant) {
        String res = String.valueOf(Math.abs(montant));
        return "000000000000".substring(0, 12 - res.length()) + res;
    }

    /**
     * Keeps only the digits of the cheque line, starts the result with '=' and ends it with ';'.
     * Each change from digits to non-digits is marked with a separator: the first is '=' and all
     * later ones are '?'.
     */
    @SuppressWarnings("WeakerAccess")
    public static String rebuildPisteCheque(String codage) {
        String piste = "=";
        char separator = '=';
        char car = 0;
        boolean lastCar = false;

        // The separator is written on the iteration after a non-digit, and only if digits came
        // before it. Trace for '12A34B56': 1 and 2 are copied; A sets car to 0; at 3 '=' is
        // written; B sets car to 0; at 5 '?' is written. The result is '=12=34?56;'. Several
        // non-digits in a row give one separator, trailing non-digits give none ('12A' gives
        // '=12;'), and an empty input gives '=;'.
        for (int i = 0; i < codage.length(); i++) {
            // A non-digit following a run of digits closes the field: first '=', then '?'
            if (car == 0 && lastCar) {
                piste += separator;
                separator = '?';
                lastCar = false;
            }
            car = codage.charAt(i);

            if (isNumber(car)) {
                piste += car;
                lastCar = true;
            } else {
                car = 0;
            }
        }
        return piste + ";";
    }

    /**
     * Maps the card type reported by the terminal to the app's CardType. Two library types map to
     * cup. An unlisted type gives CardType.none, while a null type gives null.
     */
    private CardType trigramToCardType(JC3ApiConstants.C3CardTypes cardType) {
        if (cardType == null) {
            return null;
        }
        switch (cardType) {
            case C3_CARDTYPE_CFE:
                return CardType.cofinoga;
            case C3_CARDTYPE_CUI:
            case C3_CARDTYPE_CUP:
                return CardType.cup;
            case C3_CARDTYPE_AME:
                return CardType.amex;
            case C3_CARDTYPE_AMS:
                return CardType.amex_cless;
            case C3_CARDTYPE_JCE:
                return CardType.jcb;
            case C3_CARDTYPE_SSC:
                return CardType.cless;
            case C3_CARDTYPE_EMV:
                return CardType.cb;
            case C3_CARDTYPE_DCF:
                return CardType.diners;
            case C3_CARDTYPE_CNS:
                return CardType.resto_demat;
            case C3_CARDTYPE_CNX:
                return CardType.resto_demat_cless;
            case C3_CARDTYPE_GAX:
                return CardType.gax;
            case C3_CARDTYPE_DCC:
                return CardType.fintrax_dcc;
            case C3_CARDTYPE_ACP:
                return CardType.illicado;
            default:
                return CardType.none;
		}

    }

    /**
     * Reads the saved config file into a new list. The read's boolean result is ignored, so the
     * list holds whatever the read added.
     */
    private List<String> getC3configFile(){
        List<String> currentC3Config = new ArrayList<>();
        JC3ApiUtils.readC3ConfigList(getC3ConfigDir(), currentC3Config, getLogger());
        return currentC3Config;
    }

    /**
     * Called before commands to write the config file the library reads from getC3ConfigDir. First
     * the library creates its default config for 'c3driver'; this method returns false if that
     * fails or if the directory path is null. List mode then refreshes TPV_NUMBER from the field
     * and saves the list. An exception in that step is printed and the method returns true.
     */
    public boolean configureC3Config() {
        log("configureC3Config", "c3config : ");

        String path = getC3ConfigDir();
        if (path == null) {
            log("configureC3Config", "Error create default c3Config : path null");
            return false;
        }

        if (!JC3ApiUtilsAndroid.createAndroidDefaultC3Config(path, "c3driver", getLogger())) {
            log("configureC3Config", "Error create default c3Config");
            return false;
        }

        if(c3config != null && !c3config.isEmpty()){
            try {
                setTpvNumber(tpvNumber);
                return JC3ApiUtils.saveC3Config(path, c3config, getLogger());
            }catch (Exception e){
                e.printStackTrace();
                return true;
            }
        }else {
            List<String> currentC3Config = new ArrayList<>();
            // Field mode requires the existing file to be readable, but then replaces its lines
            // with the bundled template. The saved file therefore always comes from the template
            // plus the fields. A failed read of the existing file returns false, and so does an
            // IOException on the template.
            if(JC3ApiUtils.readC3ConfigList(path, currentC3Config, getLogger())){
                try {
                    long start = System.currentTimeMillis();
                    currentC3Config = IOUtils.readLines(getClass().getResourceAsStream(C3_CONFIG_FILE), "UTF-8");
                    long timeToread = System.currentTimeMillis() - start;
                    if(timeToread > 1000){
                        log("readLines a mis : " + timeToread + "ms");
                    }

                    boolean newSecondAxisComMissing = true;
                    boolean tpvNumberMissing = true;

                    // An unset second Axis address or port falls back to the first one. The fields
                    // themselves are changed, so toJSON later writes the copied values too.
                    if(Utils.isBlank(axisIP2)){
                        axisIP2 = axisIP;
                    }
                    if(axisPort2 <= 0){
                        axisPort2 = axisPort;
                    }

                    // The checks use the original line text, and AXIS_COM= and AXIS_COM2= cannot
                    // both match one line. With address A, port P and number N, 'AXIS_COM=…'
                    // becomes 'AXIS_COM=socket A P' and 'TPV_NUMBER=x' becomes 'TPV_NUMBER= N'.
                    // Missing TPV_NUMBER and AXIS_COM2 lines are appended after the loop; a
                    // missing AXIS_COM line is not added.
                    for (int indexLine = 0; indexLine < currentC3Config.size(); indexLine++) {
                        String line = currentC3Config.get(indexLine);

                        if(line.startsWith("AXIS_COM=")){
                            currentC3Config.set(indexLine, "AXIS_COM=socket "+axisIP+" "+axisPort );
                        }

                        if(line.startsWith("AXIS_COM2=")){
                            currentC3Config.set(indexLine, "AXIS_COM2=socket "+axisIP2+" "+axisPort2 );
                            newSecondAxisComMissing = false;
                        }

                        if (line.startsWith("REPOS_2=")){
                            if(Utils.isDebug()){
                                currentC3Config.set(indexLine, "REPOS_2=" + dateFormatter.format(new Date()));
                            }
                        }
                        if(line.startsWith("TPV_NUMBER")){
                            currentC3Config.set(indexLine, "TPV_NUMBER= " + tpvNumber);
                            tpvNumberMissing = false;
                        }
                    }
                    if(tpvNumberMissing){
                        currentC3Config.add("TPV_NUMBER=" + tpvNumber);
                    }
                    if(newSecondAxisComMissing){
                        currentC3Config.add("AXIS_COM2=socket "+axisIP2+" "+axisPort2 );
                    }
                } catch (IOException e) {
                    log("configureC3Config.error",e.getMessage());
                    return false;
                }
                return JC3ApiUtils.saveC3Config(path, currentC3Config, getLogger());
            }else{
                return false;
            }
        }
    }
    //endregion

    //region OVERRIDE Ingenico
    @Override
    protected boolean isCompatible(UsbDevice usbDevice) {
        // Accepts a USB device only when its manufacturer name, lowercased, equals the literal
        // below. Rejected names are logged.
        String manufacturerName = usbDevice.getManufacturerName();
        boolean isIngenico = manufacturerName.toLowerCase().equals("ingenico");
        if(!isIngenico){
            log("isCompatible", "Manufacturer : " + manufacturerName);
        }
        return isIngenico;
    }

    /**
     * Instance wrapper around the static activation. When the activation succeeds and reports a
     * different device name or companion name than the stored ones, both are adopted and the
     * device is saved. A failed activation changes nothing.
     */
    private ResultActivateUsbCompanion activateUsbCompanion(){
        String deviceName = device.getDeviceName();

        ResultActivateUsbCompanion resultActivateUsbCompanion = activateUsbCompanion(device, deviceName, companionName);

        if(resultActivateUsbCompanion.success){
            boolean deviceNameIsSame = deviceName.equals(resultActivateUsbCompanion.deviceName);
            boolean companionNameIsSame = companionName.equals(resultActivateUsbCompanion.usbCompanionName);
            if(!deviceNameIsSame || !companionNameIsSame){
                log("activateUsbCompanion.save");
                device.setDeviceName(resultActivateUsbCompanion.deviceName);
                companionName = resultActivateUsbCompanion.usbCompanionName;
                device.save();
            }
        }

        return resultActivateUsbCompanion;
    }

    /**
     * Returns success at once when either stored name is already the activated companion; the
     * first shortcut fills both result names with the device name. Otherwise it looks for a
     * connected companion with the stored companion name and activates it. The result then carries
     * the product name of that companion's USB device. No match, or any exception, gives success
     * false with a French message; the default constructor starts with success true, hence the
     * reset at the end.
     */
    public static ResultActivateUsbCompanion activateUsbCompanion(PaymentDevice device, String oldDeviceName, String oldUsbCompanionName){
        log(device, "activateUsbCompanion", oldDeviceName + " - " + oldUsbCompanionName);

        String actualActivatedCompanion = getActivatedCompanion();

        if(oldDeviceName != null && oldDeviceName.equals(actualActivatedCompanion)){
            log(device, "activateUsbCompanion.alreadyActivated");
            return new ResultActivateUsbCompanion(oldDeviceName, oldDeviceName);
        }

        if(oldUsbCompanionName != null && oldUsbCompanionName.equals(actualActivatedCompanion)){
            log(device, "activateUsbCompanion.alreadyActivated");
            return new ResultActivateUsbCompanion(oldDeviceName, oldUsbCompanionName);
        }

        ResultActivateUsbCompanion result = new ResultActivateUsbCompanion();

        try {
            Set<PclUtilities.UsbCompanion> companions = getPclUtils().getUsbCompanions();
            log(device, "activateUsbCompanion.activate", "Companions size : " + companions.size());

            for (PclUtilities.UsbCompanion companion : companions) {
                String usbCompanionName = companion.getName();
                if(oldUsbCompanionName.equals(usbCompanionName)) {
                    result = new ResultActivateUsbCompanion(companion.getUsbDevice().getProductName(), usbCompanionName);

                    if(!usbCompanionName.equals(actualActivatedCompanion)) {
                        log(device, "activateUsbCompanion.activate", usbCompanionName);
                        result.success = companion.activate();
                        log(device, "activateUsbCompanion.activate", "result : " + result.success);
                    }
                    return result;
                }
            }
            result.error = "Le terminal " + oldUsbCompanionName + " n'est pas detecté";
            log(device, "activateUsbCompanion", result.error);
        } catch (Exception e) {
            result.error = "Un erreur est survenue : code[222]";
            log(device, "activateUsbCompanion", "Erreur : " + e.getMessage());
        }
        result.success = false;

        return result;
    }

    /**
     * Succeeds without any call when this address is already the activated companion. Otherwise
     * the library's activation result decides, and an exception counts as a failure.
     */
    private ResultActivateCompanion activateBluetoothCompanion(){
        String address = device.getAddress();
        if(address.equals(getActivatedCompanion())){
            return new ResultActivateCompanion();
        }else {
            log("activateBluetoothCompanion", address);
            try {
                return new ResultActivateCompanion(getPclUtilsInterface().pclUtilsActivateBtCompanion(address));
            } catch (Exception e) {
                e.printStackTrace();
                return new ResultActivateCompanion(false);
            }
        }
    }

    /**
     * Chooses the activation by connection type. Ethernet needs no activation and succeeds. Any
     * other type fails with an empty error, which getError turns into the no_activate_tpe text.
     */
    private ResultActivateCompanion activateCompanion(){
        if(device.isBluetooth()){
            return activateBluetoothCompanion();
        }else if(device.isUSB()){
            return activateUsbCompanion();
        }else {
            return new ResultActivateCompanion(device.isEthernet());
        }
    }

    /**
     * Never returns null. The list returned is the live field, which each initialisation clears
     * and refills.
     */
    public List<String> getSupportedCards() {
        return supportedCards == null ? new ArrayList<String>() : supportedCards;
    }

    /**
     * Only USB devices are checked. Without a companion name, the user picks a USB terminal; the
     * picked device and its companion name are stored, and onCheckOK is handed to
     * chooseUsbTerminal. With a name, a background thread looks the device up. If it is not found,
     * the device is marked NOT_CONNECTED and an error is reported; if found, onCheckOK runs on
     * that thread.
     */
    @Override
    protected void checkAppairage (final TpeHandler handler, final String caisse, final Runnable onCheckOK) {
        log("checkAppairage", device.getConnection().getType() + " - " + companionName);
        if(!device.isUSB()){
            onCheckOK.run();
        }else {
            if(Utils.isBlank( companionName)){
                log("checkAppairage", "companionName empty");
                PaymentDevice.chooseUsbTerminal(device, caisse, onCheckOK, new PaymentDevice.OnChoiceUsbDevice() {
                    @Override
                    public void run(UsbDevice usbDevice) {
                        IngenicoC3.this.usbDevice = usbDevice;
                        try {
                            companionName = IngenicoDevice.getCompanionName(IngenicoC3.this.usbDevice);
                        } catch (Exception e) {
                            log("checkAppairage", e.getMessage());
                        }
                    }
                });
            }else {
                Utils.ThreadUtils.createAndStart(getClass(), "checkAppairage", new Runnable() {
                    @Override
                    public void run() {
                        log("checkAppairage", "search UsbDevice with companioName : " + companionName);
                        if (getUsbDevice(handler) == null) {
                            log("checkAppairage", "not found");
                            device.setStatutConnexion(PaymentDevice.StatutConnexion.NOT_CONNECTED, false);
                            handler.error("Le terminal "+companionName+" n'est pas connecté.");
                        }else {
                            log("checkAppairage", "found");
                            onCheckOK.run();
                        }
                    }
                });
            }
        }
    }

    /**
     * Requires a non-blank address, a port above 0 and a non-blank terminal number. In list mode a
     * missing AXIS_COM line gives port 0; in field mode a JSON without a port gives -1. Both fail
     * here, with a message listing the three values.
     */
    @Override
    protected void typeCheckAppairage (final TpeHandler handler, Runnable onCheckOK){
        HashMap<String, String> c3configInitValues = getC3ConfigInitValues();
        String tpvNumber = getTpvNumber(c3configInitValues);
        boolean tpvNumberOK = !Utils.isBlank(tpvNumber);
        int axisPort = getAxisPort(c3configInitValues);
        boolean axisPortOK = axisPort > 0;
        String axisIP = getAxisIp(c3configInitValues);
        boolean axisIPOK = !Utils.isBlank(axisIP);

        if(axisIPOK && axisPortOK && tpvNumberOK){
            onCheckOK.run();
        }else {
            handler.error("Le c3config semble mal configuré (Axis IP = "+axisIP+", Axis Port = "+axisPort+", n°TPE = "+tpvNumber+")");
        }
    }

    /**
     * Creates the pairing file named in the PCL parameters under the app's data directory, if it
     * is absent. An existing file is left untouched, and a creation failure is only logged.
     */
    @SuppressWarnings("unused")
    public static void initPairedDevicesFiles(){
        File usbPairedDevicesFile = new File("/data/user/0/" + RCTpe.getContext().getPackageName() + "/files/paired_device.txt");
        if(!usbPairedDevicesFile.exists()){
            try {
                usbPairedDevicesFile.createNewFile();
            } catch (IOException e) {
                Log_Dev.e(IngenicoC3.class, "initPairedDevicesFiles", e.getMessage());
            }
        }
    }

    /**
     * Frees the library's resources. The shared interface is dropped only when the release
     * succeeded and the caller asked for it, so getC3 then builds a new one. Any exception is
     * logged and reported as false.
     */
    public static boolean releaseResources(boolean andRemoveC3Interface){
        try {
        boolean res = JC3ApiInterface.releaseResources(getLogger());
            if(res && andRemoveC3Interface){
                c3Interface = null;
            }
            Log_Dev.i(IngenicoC3.class, "releaseResources", String.valueOf(res));
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.e(IngenicoC3.class, "releaseResources", e.getMessage());
            Log_Dev.i(IngenicoC3.class, "releaseResources", String.valueOf(false));
            return false;
        }
    }

    /**
     * Also passed as the C3 net start directory in initC3Params, so the library finds the file
     * that configureC3Config writes here.
     */
    public static String getC3ConfigDir(){
        return JC3ApiUtilsAndroid.getExternalHomeDirectory(RCTpe.getContext());
    }

    /**
     * When the directory is missing, calls mkdirs on its parent and ignores the result. Returns
     * false only if an exception is thrown, for example when the path has no parent.
     */
    public static boolean createC3ConfigDir(){
        try {
        File mf = new File(getC3ConfigDir());

            if (!mf.exists()) {
                // Create the parent folders if the directory does not exist
                mf.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies each array entry as a string; a null array gives an empty list.
     */
    private static List<String> getSupportedCards(JSONArray supportedCards){
        List<String> cards = new ArrayList<>();
        if(supportedCards != null){
            for (int i = 0; i < supportedCards.length(); i++) {
                cards.add(Utils.JSONUtils.getString(supportedCards, i));
            }
        }
        return cards;
    }

    private static JSONArray supportedCardsToJSON(List<String> supportedCards){
        JSONArray jsonArray = new JSONArray();
        for(String tenderType : supportedCards){
            Utils.JSONUtils.put(jsonArray, tenderType);
        }
        return jsonArray;
    }

    /**
     * Same copy as getSupportedCards(JSONArray), applied to the config lines.
     */
    private static List<String> getC3config(JSONArray c3config){
        List<String> cards = new ArrayList<>();
        if(c3config != null){
            for (int i = 0; i < c3config.length(); i++) {
                cards.add(Utils.JSONUtils.getString(c3config, i));
            }
        }
        return cards;
    }

    private static JSONArray c3configToJSON(List<String> c3Config){
        JSONArray jsonArray = new JSONArray();
        for(String line : c3Config){
            Utils.JSONUtils.put(jsonArray, line);
        }
        return jsonArray;
    }
    //endregion

    //region Getter Setter
    public static PclUtilsInterfaceAndroid getPclUtilsInterface() {
        // Created once, with a null listener and parameters that set only the pairing file.
        if(pclUtilsInterface == null){
            JC3ApiParams params = new JC3ApiParams();
            params.setPclPairingFile("paired_device.txt");
            pclUtilsInterface = new PclUtilsInterfaceAndroid(null, params, getLogger(), RCTpe.getContext());
        }
        return pclUtilsInterface;
    }

    /**
     * Asks the library for the activated companion's name through a buffer the library fills; the
     * media-type output is ignored. Any exception gives an empty string.
     */
    public static String getActivatedCompanion(){
        try {
            StringBuffer deviceName = new StringBuffer();
            PclUtilsInterface.PclMediaTypes[] mediaTypes = new PclUtilsInterface.PclMediaTypes[1];
            getPclUtilsInterface().pclUtilsGetActivatedCompanion(deviceName, mediaTypes);
            return deviceName.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Parses the three known line kinds into a map keyed by the JSON key names. 'AXIS_COM=socket H
     * P' splits on spaces into H and P. 'TPV_NUMBER= N' splits on '=' into ' N', still untrimmed.
     * A line with too few parts throws inside its own try, and its keys stay absent; 'TPV_NUMBER='
     * with nothing after it is one such case. When a kind appears twice, the later line wins.
     */
    public HashMap<String, String> getC3ConfigInitValues(List<String> c3config){
        HashMap<String, String> values = new HashMap<>();
        for (String line : c3config){
            // The AXIS_COM2 exclusion is needed because 'AXIS_COM2' also starts with 'AXIS_COM'.
            if(line.startsWith("AXIS_COM") && !line.startsWith("AXIS_COM2")){
                try {
                    String[] params = line.split(" ");
                    values.put(AXIS_IP, params[1]);
                    values.put(AXIS_PORT, params[2]);
                } catch (Exception e) {}
            }

            if(line.startsWith("AXIS_COM2")){
                try {
                    String[] params = line.split(" ");
                    values.put(AXIS_IP_2, params[1]);
                    values.put(AXIS_PORT_2, params[2]);
                } catch (Exception e) {}
            }

            if(line.startsWith("TPV_NUMBER")){
                try {
                    values.put(TPV_NUMBER, line.split("=")[1]);
                } catch (Exception e) {}
            }
        }
        return values;
    }

    /**
     * List mode parses the stored lines; field mode parses the saved file. A failed read gives an
     * empty map, which leaves the list-mode getters and getTpvNumber's fallback with unset values.
     */
    public HashMap<String, String> getC3ConfigInitValues(){
        if(!c3config.isEmpty()){
            return getC3ConfigInitValues(c3config);
        }else {
            List<String> currentC3Config = new ArrayList<>();
            if(JC3ApiUtils.readC3ConfigList(getC3ConfigDir(), currentC3Config, null)) {
                return getC3ConfigInitValues(currentC3Config);
            }
            return new HashMap<>();
        }
    }
    //endregion

    public static String getMessageError(Context context, JC3ApiC3Rspn c3Response){
        // A null response gives the generic terminal error. Otherwise the translated text gets a
        // bracketed suffix with the C3 code, unless that code is negative or 310. The trimmed
        // response code is added after a '/' when it is not blank, so 201 with '05' ends in
        // '201/05]'.
        if(c3Response != null){
            int cCodeC3 = c3Response.getcC3ErrorInt();
            String cCodeResponse = c3Response.getcResponseCodeStr().trim();
            String msg = translateError(context, c3Response);
            if(cCodeC3 >= 0 && cCodeC3 != 310){
                msg += "\n<br/>[Code erreur Ingénico : " + cCodeC3;
                if(!Utils.isBlank(cCodeResponse)) {
                    msg += "/" + cCodeResponse;
                }
                msg += "]";
            }
            return msg;
        }else {
            return Utils.getString(context, R.string.error_on_tpe);
        }
    }

    /**
     * True for the ASCII digits '0' (48) through '9' (57).
     */
    private static boolean isNumber(int car) {
        return (car >= 48) && (car <= 57);
    }

    /**
     * Prefixes a random UUID with the till's internal reference.
     */
    private static String createReglementUUID(){
        return RCTpe.getCaisseRefInterne()+ UUID.randomUUID().toString();
    }

    static public String translateError(Context context, JC3ApiC3Rspn c3Response){
        // Maps the C3 error code to a string resource. For codes 310, 311 and 1000 the response
        // code refines the choice. Anything unmatched keeps error_c3, including a 311 whose
        // response code is not listed, such as 311 with 12. Under 311, response code 0 shares the
        // resource of 4, 5, 8 and 11, and 1, 2 and 3 share another.
        int cCodeC3 = c3Response.getcC3ErrorInt();
        int cCodeResponse = c3Response.getcResponseCodeInt();
        int resId = R.string.error_c3;

        if (cCodeC3 == 100) {
            resId = R.string.error_100;
        } else if (cCodeC3 == 101) {
            resId = R.string.error_101;
        } else if (cCodeC3 == 102) {
            resId = R.string.error_102;
        } else if (cCodeC3 == 103) {
            resId = R.string.error_103;
        } else if (cCodeC3 == 110) {
            resId = R.string.error_110;
        } else if (cCodeC3 == 112) {
            resId = R.string.error_112;
        } else if (cCodeC3 == 113) {
            resId = R.string.error_113;
        } else if (cCodeC3 == 121) {
            resId = R.string.error_121;
        } else if (cCodeC3 == 122) {
            resId = R.string.error_122;
        } else if (cCodeC3 == 128) {
            resId = R.string.error_128;
        } else if (cCodeC3 == 130) {
            resId = R.string.error_130;
        } else if (cCodeC3 == 190) {
            resId = R.string.error_190;
        } else if (cCodeC3 == 199) {
            resId = R.string.error_199;
        } else if (cCodeC3 == 201) {
            resId = R.string.error_201;
        } else if (cCodeC3 == 202) {
            resId = R.string.error_202;
        } else if (cCodeC3 == 203) {
            resId = R.string.error_203;
        } else if (cCodeC3 == 204) {
            resId = R.string.error_204;
        } else if (cCodeC3 == 205) {
            resId = R.string.error_205;
        } else if (cCodeC3 == 206) {
            resId = R.string.error_206;
        } else if (cCodeC3 == 207) {
            resId = R.string.error_207;
        } else if (cCodeC3 == 208) {
            resId = R.string.error_208;
        } else if (cCodeC3 == 300) {
            resId = R.string.error_300;
        } else if (cCodeC3 == 301) {
            resId = R.string.error_301;
        } else if (cCodeC3 == 302) {
            resId = R.string.error_302;
        } else if (cCodeC3 == 303) {
            resId = R.string.error_303;
        } else if (cCodeC3 == 304) {
            resId = R.string.error_304;
        } else if (cCodeC3 == 310) {
            if (cCodeResponse == 17) {
                resId = R.string.error_310_0017;
            } else {
                resId = R.string.error_310;
            }
        } else if (cCodeC3 == 311) {
            if (cCodeResponse == 0) {
                resId = R.string.error_311_0004;
            } else if ((cCodeResponse == 1) || (cCodeResponse == 2) || (cCodeResponse == 3)) {
                resId = R.string.error_311_0001;
            } else if ((cCodeResponse == 4) || (cCodeResponse == 5) || (cCodeResponse == 8) || (cCodeResponse == 11)) {
                resId = R.string.error_311_0004;
            } else if (cCodeResponse == 6) {
                resId = R.string.error_311_0006;
            } else if (cCodeResponse == 7) {
                resId = R.string.error_311_0007;
            } else if (cCodeResponse == 9) {
                resId = R.string.error_311_0009;
            } else if (cCodeResponse == 13) {
                resId = R.string.error_311_0013;
            } else if (cCodeResponse == 14) {
                resId = R.string.error_311_0014;
            } else if (cCodeResponse == 15) {
                resId = R.string.error_311_0015;
            } else if (cCodeResponse == 16) {
                resId = R.string.error_311_0016;
            } else if (cCodeResponse == 18) {
                resId = R.string.error_311_0018;
            } else if (cCodeResponse == 20) {
                resId = R.string.error_311_0020;
            } else if (cCodeResponse == 21) {
                resId = R.string.error_311_0021;
            } else if (cCodeResponse == 22) {
                resId = R.string.error_311_0022;
            } else if (cCodeResponse == 23) {
                resId = R.string.error_311_0023;
            } else if (cCodeResponse == 24) {
                resId = R.string.error_311_0024;
            } else if (cCodeResponse == 30) {
                resId = R.string.error_311_0030;
            } else if (cCodeResponse == 31) {
                resId = R.string.error_311_0031;
            } else if (cCodeResponse == 33) {
                resId = R.string.error_311_0033;
            } else if (cCodeResponse == 56) {
                resId = R.string.error_311_0056;
            } else if (cCodeResponse == 70) {
                resId = R.string.error_311_0070;
            } else if (cCodeResponse == 71) {
                resId = R.string.error_311_0071;
            } else if (cCodeResponse == 72) {
                resId = R.string.error_311_0072;
            } else if (cCodeResponse == 73) {
                resId = R.string.error_311_0073;
            } else if (cCodeResponse == 75) {
                resId = R.string.error_311_0075;
            } else if (cCodeResponse == 76) {
                resId = R.string.error_311_0076;
            } else if (cCodeResponse == 80) {
                resId = R.string.error_311_0080;
            } else if (cCodeResponse == 81) {
                resId = R.string.error_311_0081;
            } else if (cCodeResponse == 82) {
                resId = R.string.error_311_0082;
            } else if (cCodeResponse == 88) {
                resId = R.string.error_311_0088;
            } else if (cCodeResponse == 89) {
                resId = R.string.error_311_0089;
            } else if (cCodeResponse == 91) {
                resId = R.string.error_311_0091;
            } else if (cCodeResponse == 92) {
                resId = R.string.error_311_0092;
            } else if (cCodeResponse == 1000) {
                resId = R.string.error_311_1000;
            } else if (cCodeResponse == 1005) {
                resId = R.string.error_311_1005;
            } else if (cCodeResponse == 1006) {
                resId = R.string.error_311_1006;
            } else if (cCodeResponse == 1007) {
                resId = R.string.error_311_1007;
            } else if (cCodeResponse == 1008) {
                resId = R.string.error_311_1008;
            } else if (cCodeResponse == 1030) {
                resId = R.string.error_311_1030;
            } else if (cCodeResponse == 2006) {
                resId = R.string.error_311_2006;
            } else if (cCodeResponse == 2008) {
                resId = R.string.error_311_2008;
            } else if (cCodeResponse == 2010) {
                resId = R.string.error_311_2010;
            } else if (cCodeResponse == 2011) {
                resId = R.string.error_311_2011;
            } else if (cCodeResponse == 2012) {
                resId = R.string.error_311_2012;
            } else if (cCodeResponse == 3001) {
                resId = R.string.error_311_3001;
            } else if (cCodeResponse == 3002) {
                resId = R.string.error_311_3002;
            }
        } else if (cCodeC3 == 313) {
            resId = R.string.error_313;
        } else if (cCodeC3 == 314) {
            resId = R.string.error_314;
        } else if (cCodeC3 == 320) {
            resId = R.string.error_320;
        } else if (cCodeC3 == 900) {
            resId = R.string.error_900;
        } else if (cCodeC3 == 1000) {
            if (cCodeResponse == 1200) {
                resId = R.string.error_1000_1200;
            } else if (cCodeResponse == 1201) {
                resId = R.string.error_1000_1201;
            } else if (cCodeResponse == 1202) {
                resId = R.string.error_1000_1202;
            } else if (cCodeResponse == 1203) {
                resId = R.string.error_1000_1203;
            } else if (cCodeResponse == 1204) {
                resId = R.string.error_1000_1204;
            } else if (cCodeResponse == 1205) {
                resId = R.string.error_1000_1205;
            } else if (cCodeResponse == 1220) {
                resId = R.string.error_1000_1220;
            } else if (cCodeResponse == 1221) {
                resId = R.string.error_1000_1221;
            } else if (cCodeResponse == 1240) {
                resId = R.string.error_1000_1240;
            } else if (cCodeResponse == 1241) {
                resId = R.string.error_1000_1241;
            } else if (cCodeResponse == 1260) {
                resId = R.string.error_1000_1260;
            } else if (cCodeResponse == 1261) {
                resId = R.string.error_1000_1261;
            } else if (cCodeResponse == 1262) {
                resId = R.string.error_1000_1262;
            } else if (cCodeResponse == 1263) {
                resId = R.string.error_1000_1263;
            } else if (cCodeResponse == 1264) {
                resId = R.string.error_1000_1264;
            } else if (cCodeResponse == 1265) {
                resId = R.string.error_1000_1265;
            } else if (cCodeResponse == 1266) {
                resId = R.string.error_1000_1266;
            }
        }

        return Utils.getString(context, resId);
    }

    /**
     * AutoTest does not start itself, unlike Initialisation, so start is called here.
     */
    @SuppressWarnings("unused")
    public void executeAutoTest(final TpeHandler handler, final String caisse){
        new AutoTest(handler, caisse).start();
    }
    /**
     * Shows the connection message before the operation's thread starts. With creditAfterIfFailed,
     * a failed activation is followed by a credit command with tender 'j'; see
     * OperationProsodieActivation.doTransaction.
     */
    public void executeProsodieActivationCarte(final TpeHandler handler, final long montant, final String caisse, final String uuidTicket, final boolean creditAfterIfFailed){
        handler.displayMessage(R.string.config_tpe_connexion);
        new OperationProsodieActivationCarte(handler, montant, caisse, uuidTicket, creditAfterIfFailed).start();
    }
    public void executeProsodieActivationCoffretCadeau(final TpeHandler handler, final long montant, final String caisse, final String uuidTicket, final String CFREAN13, final String CFRNUM){
        handler.displayMessage(R.string.config_tpe_connexion);
        new OperationProsodieActivationCoffretCadeau(handler, montant, caisse, uuidTicket, CFREAN13, CFRNUM).start();
    }
    /**
     * Reduces a cheque-check result to three states. Success gives OK; a failure whose c3Error
     * extra is '311' gives KO; any other failure, including one without that extra, gives DEGRADE.
     * The extra is the one paramsFromC3Resp adds for a non-zero C3 code.
     */
    public OnControleChequeResult.ControleCheque getControleCheque (final OperationResult result){
        if(result.type == OperationResult.Type.SUCCESS){
            return OnControleChequeResult.ControleCheque.OK;
        }else {
            if(result.getExtras().containsKey("c3Error") && ((String) result.getExtras().get("c3Error")).equals("311")){
                return OnControleChequeResult.ControleCheque.KO;
            }
            return OnControleChequeResult.ControleCheque.DEGRADE;
        }
    }
    public void executeProsodieConsultation(final TpeHandler handler,final String caisse, final String codeBarre){
        new OperationProsodieConsultation(handler, caisse, codeBarre).start();
    }
    /**
     * Calls executeAlipayWechat directly with CREDIT, so the DEBIT-only wallet check of
     * executeAlipay is skipped. The amount 1, euros, and '1' for ticket and till are fixed; the
     * barcode is passed as given.
     */
    public void remboursementAlipay(final TpeHandler handler, final String codeBarre){
        executeAlipayWechat(handler, PayCodes.PaymentOperation.CREDIT, 1, Currency.EUR, "1", "1", codeBarre);
    }
    /**
     * The raw cheque line is rebuilt by rebuildPisteCheque only when the operation runs.
     */
    public void executeControleCheque(final TpeHandler handler, final String zone, final long montant, Currency currency, final String caisse){
        new OperationControleCheque(handler, zone, montant, currency, caisse).start();
    }
    /**
     * Uses till '0', which formatCaisse turns into '00000000', and runs the count only after the
     * pairing check passes.
     */
    public void executeOperationTransactionsOffline(final TpeHandler handler){
        final String caisse = "0";
        checkAppairage(handler, caisse, new Runnable() {
            @Override
            public void run() {
                new OperationTransactionOffline(handler, caisse).start();
            }
        });
    }
    /**
     * Empties the config lines first, so the instance returns to field mode and the saved file
     * will be built from the template. The form is then prefilled from the fields, with the
     * terminal number falling back to the file.
     */
    public void editionSimple(final TpeHandler handler, final String caisse){
        log("editionSimple");
        c3config = new ArrayList<>();

        HashMap<String, String> c3configInitValues = getC3ConfigInitValues();

        List<String> labels = Arrays.asList("Axis IP", "Axis Port", "N° TPE");
        List<String> labelsList = new ArrayList<>(labels);

        List<String> values = Arrays.asList(
                getAxisIp(c3configInitValues),
                String.valueOf(getAxisPort(c3configInitValues)),
                getTpvNumber(c3configInitValues));
        List<String> valuesList = new ArrayList<>(values);

        List<Integer> types = Arrays.asList(InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER);
        List<Integer> typesList = new ArrayList<>(types);

        handler.input(
                labelsList.toArray(new String[labelsList.size()]),
                valuesList.toArray(new String[valuesList.size()]),
                typesList.toArray(new Integer[typesList.size()]),
                new PaymentDevice.Result<String[]>(){

                    // On a successful save, the device is persisted and the user is asked whether
                    // to initialise. Yes runs the pairing check first; no ends with a
                    // configuration success. A non-numeric port throws and is shown as the error.
                    // Unlike askInfos, this path does not check the terminal number's length.
                    @Override
                    public void run(String[] values) {
                        try {
                            String axisIp = values[0];
                            int axisPort = Integer.parseInt(values[1]);
                            setAxisIp(axisIp, axisPort);

                            String tpvNumber = values[2];
                            setTpvNumber(tpvNumber);

                            if(configureC3Config()) {
                                device.save();
                                handler.question("Paramètres sauvegardés avec succès. Lancer une initialisation ?", "OUI", "NON", new PaymentDevice.Result<Boolean>() {
                                    @Override
                                    public void run(Boolean run) {
                                        if(run != null && run){
                                            checkAppairage(handler, caisse, new Runnable() {
                                                @Override
                                                public void run() {
                                                    startInitialisation(handler, caisse);
                                                }
                                            });
                                        }else {
                                            handler.success(PaymentDevice.Operation.TypeSuccess.CONFIGURATION);
                                        }
                                    }
                                });
                            }else {
                                handler.error("Impossible de sauvegarder le c3Config.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.error(e.getMessage());
                        }
                    }

                    // Cancelling the form is reported as a terminal error rather than as a cancel.
                    @Override
                    public void cancel() {
                        handler.error(Utils.getString(handler.getContext(), R.string.error_on_tpe));
                    }
                });
        handler.setCancelable(true);
    }
    /**
     * Lets the user edit the raw config lines. The edited list becomes the stored list and puts
     * the instance in list mode. An accepted initialisation starts without the pairing check that
     * editionSimple runs.
     */
    public void editionComplete(final TpeHandler handler, final String caisse){
        log("saveC3config");
        // A null or empty edit is rejected. When saving fails, an error is reported to the
        // handler.
        handler.editFile(C3CONFIG, getC3config(), new PaymentDevice.Result<List<String>>(){
            @Override
            public void run(List<String> c3Config) {
                if(c3Config == null || c3Config.isEmpty()){
                    handler.error("Mauvais format de c3config");
                }else {
                    c3config = c3Config;
                    if(configureC3Config()) {
                        device.save();
                        handler.question("Paramètres sauvegardés avec succès. Lancer une initialisation ?", "OUI", "NON", new PaymentDevice.Result<Boolean>() {
                            @Override
                            public void run(Boolean run) {
                                if(run != null && run){
                                    startInitialisation(handler, caisse);
                                }else {
                                    handler.success(PaymentDevice.Operation.TypeSuccess.CONFIGURATION);
                                }
                            }
                        });
                    }else {
                        handler.error("Impossible de sauvegarder le c3Config.");
                    }
                }
            }
        });
        handler.setCancelable(true);
    }

    //region Log
    @Override
    public void sendLogsToELK(boolean result, String code){
        // Joins a copy of the buffered lines with CRLF and logs them under 'logs_c3.success', or
        // under 'logs_c3.error.' plus the code, for example 'logs_c3.error.311.14'. It then starts
        // a new buffer.
        if(logsELK.isEmpty()){
            return;
        }

        List<String> copy = new ArrayList<>(logsELK);

        String logString = "";
        for(String ligne : copy){
            logString += ligne + "\r\n";
        }

        log("logs_c3." + (result ? "success" : "error." + code), logString);

        logsELK = new ArrayList<>();
    }

    @Override
    public void log(String logName) {
        log(device, logName, "");
    }

    @Override
    public void log(String logName, Object msg) {
        log(device, logName, msg);
    }

    public static void log(PaymentDevice device, String logName) {
        log(device, logName, "");
    }

    /**
     * Each line goes both to PaymentDevice.log and to addLogELK as text; a null message becomes
     * 'null'.
     */
    public static void log(PaymentDevice device, String logName, Object msg){
        PaymentDevice.log(device, logName, msg);
        addLogELK(String.valueOf(msg));
    }
    //endregion

    public static class ResultActivateCompanion{

        /**
         * Activation counts as successful until a constructor or caller clears this flag.
         */
        public boolean success = true;
        public String error = null;

        public ResultActivateCompanion(){}

        /**
         * When connexionConfigured is false, success is cleared and the empty error is set, and
         * callers in this file check success.
         */
        public ResultActivateCompanion(boolean connexionConfigured){
            if(!connexionConfigured){
                success = false;
                error = "";
            }
        }

        /**
         * A blank error, including the empty string set by the boolean constructor, falls back to
         * the no_activate_tpe text.
         */
        public String getError(Context context){
            if(Utils.isBlank(error)){
                return Utils.getString(context, R.string.no_activate_tpe);
            }else {
                return error;
            }
        }
    }

    /**
     * Carries the product name and the companion name, so the instance activateUsbCompanion can
     * detect a change and persist it.
     */
    public static class ResultActivateUsbCompanion extends ResultActivateCompanion{
        public String deviceName ="";
        public String usbCompanionName ="";

        public ResultActivateUsbCompanion() {}

        public ResultActivateUsbCompanion(String deviceName, String usbCompanionName) {
            this.deviceName = deviceName;
            this.usbCompanionName = usbCompanionName;
        }
    }

    /**
     * Library interface that remembers which companion it was built for and gives access to the
     * shared listener's key slot.
     */
    private static class JC3Interface extends JC3ApiInterfaceNetAndroid {
        /**
         * Static, so every JC3Interface shares one listener. The listener has to exist before the
         * super constructor runs, which is why the super call goes through the static factory.
         */
        private static C3Listener c3Listener;
        /**
         * Companion that was active when this interface was created; needRelease compares against
         * it.
         */
        protected String activatedCompanion;

        public JC3Interface(JC3ApiParams params, String activatedCompanion, Logger logger) {
            super(getC3Listener(), params, logger, RCTpe.getContext());
            IngenicoC3.log(null, "JC3Interface", "create");
            this.activatedCompanion = activatedCompanion;
        }

        private static C3Listener getC3Listener(){
            if(c3Listener == null){
                IngenicoC3.log(null, "C3Listener", "create");
                c3Listener = new C3Listener();
            }
            return c3Listener;
        }

        public void setHandler(TpeHandler handler) {
            getC3Listener().setHandler(handler);
        }

        public void setPaymentDevice(PaymentDevice device) {
            getC3Listener().setPaymentDevice(device);
        }

        public void tryStopTransaction(){
            Log_Dev.i(IngenicoC3.class, "tryStopTransaction");
            // 65 : cancellation key
            getC3Listener().setKey(JC3ApiConstants.C3KEY_CANCELLATION);
        }

        /**
         * A null recorded companion never forces a release. Otherwise any different name does,
         * including an empty one.
         */
        private boolean needRelease(String companionName){
            return activatedCompanion != null && !activatedCompanion.equals(companionName);
        }

        @Override
        public JC3ApiC3Rspn processC3Cmde(JC3ApiC3Cmde c3CmdeObj) {
            return super.processC3Cmde(c3CmdeObj);
        }

        @Override
        public JC3ApiC3Rspn processC3AbortAfterCardAcquisition(String tpvNumber, String cashNumber) {
            return super.processC3AbortAfterCardAcquisition(tpvNumber, cashNumber);
        }
        
        /**
         * Callbacks through which the library asks for keys, text, display and printing. Each
         * request becomes a handler dialog, and the answer is queued as a single key.
         */
        private static class C3Listener extends JC3ApiInterface.JC3ApiCallbacksExt{
            /**
             * Handler and device of the operation that last called getC3; library prompts go to
             * them.
             */
            private TpeHandler handler;
            private PaymentDevice device;
            // 67 : no key pressed
            private int keySaved = JC3ApiConstants.C3KEY_NOKEY;
            /**
             * Answer to the pending getString prompt. Null means no answer yet, and it is reset to
             * null after each use.
             */
            private String queueString = null;

            /**
             * Clears any queued key when an operation binds, so a cancel left from the previous
             * operation does not reach the next one.
             */
            public void setHandler(TpeHandler handler){
                this.handler = handler;
                setKey(JC3ApiConstants.C3KEY_NOKEY);
            }

            public void setPaymentDevice(PaymentDevice device) {
                this.device = device;
            }

            @Override
            public boolean keyAvailable() {
                return keySaved != JC3ApiConstants.C3KEY_NOKEY;
            }

            /**
             * Returns the queued key and clears it, so each key is delivered once and keyAvailable
             * is false until a new key is set.
             */
            @Override
            public int getKey() {
                int keySaved = this.keySaved;
                setKey(JC3ApiConstants.C3KEY_NOKEY);
                return keySaved;
            }

            public void setKey(int keySaved) {
                Log_Dev.i(IngenicoC3.class, "setKey", keySaved);
                this.keySaved = keySaved;
            }

            /**
             * Shows a one-field input and blocks the calling thread until an answer arrives. A
             * validated answer and a cancelled one both return the validation key; the cancel
             * supplies an empty string. The int argument is not used.
             */
            @Override
            public int getString(StringBuffer string, int i, String msg) {
                int result;
                handler.input(new String[]{msg}, null, null, new PaymentDevice.Result<String[]>(){
                    @Override
                    public void run(String[] value) {
                        Log_User.logClick(Log_User.Element.INGENICOC3_VALIDATE_INPUT_C3, value[0]);
                        queueString = value[0];
                    }

                    @Override
                    public void cancel() {
                        queueString = "";
                    }
                });

                // Wait for the user input, at most about 2 minutes
                int count = 0;
                // After 121 one-second checks without an answer, it returns the cancellation key
                // and leaves the buffer untouched.
                while (queueString == null){
                    Utils.sleep(1000);
                    if(count++ >= 120){
                        return JC3ApiConstants.C3KEY_CANCELLATION;
                    }
                }
                string.setLength(0);
                string.append(queueString);
                queueString = null;
                result = JC3ApiConstants.C3KEY_VALIDATION;
                return result;
            }

            /**
             * Turns library display requests into UI. Image blocks show the text with its style.
             * Texts containing 'signature' open signature capture. The six wait styles open a
             * question with buttons; C3DSP_WAIT_NUM opens a pin pad; anything else is shown as a
             * message. Answers return as queued keys. The checks after the chain apply as well:
             * WAIT_KEY is only logged, and WAIT_1SEC blocks the caller for one second.
             */
            @Override
            public void display(final String msg, final int style) {
                IngenicoC3.log(device, "display", "[" + msg + ", " + style + "]");

                if(style == JC3ApiConstants.C3DSP_IMG_BLOCK || style == JC3ApiConstants.C3DSP_IMG_BLOCK_END){
                    handler.displayMessage(msg+ "("+style+")");
                }else {
                    if(msg.toLowerCase().contains("signature")){
                        handler.signature(new PaymentDevice.Result<String>() {
                            @Override
                            public void run(String value) {
                                Log_User.logClick(Log_User.Element.INGENICOC3_VALIDATE_SIGNATURE_C3);
                                setKey(JC3ApiConstants.C3KEY_VALIDATION);
                            }

                            @Override
                            public void cancel() {
                                setKey(JC3ApiConstants.C3KEY_CANCELLATION);
                            }
                        });
                    }else {
                        if(
                                style == JC3ApiConstants.C3DSP_WAIT_COR ||
                                        style == JC3ApiConstants.C3DSP_WAIT_VAL ||
                                        style == JC3ApiConstants.C3DSP_WAIT_ANN ||
                                        style == JC3ApiConstants.C3DSP_WAIT_VAL_ANN ||
                                        style == JC3ApiConstants.C3DSP_WAIT_VAL_ANN_COR ||
                                        style == JC3ApiConstants.C3DSP_WAIT_VAL_COR
                                ){
                            // Button labels follow the style bits. The validate button appears
                            // only when hasValider. The second button is labelled correction if
                            // hasCorrection, otherwise cancel if hasAnnuler. A missing label is
                            // passed as null.
                            String validate = hasValider(style) ? Utils.getString(handler.getContext(), R.string.validate).toUpperCase() : null;
                            String cancel = null;
                            if(hasCorrection(style)){
                                cancel = Utils.getString(handler.getContext(), R.string.correction).toUpperCase();
                            }else if(hasAnnuler(style)){
                                cancel = Utils.getString(handler.getContext(), R.string.cancel).toUpperCase();
                            }
                            handler.question(msg, validate, cancel, new PaymentDevice.Result<Boolean>() {
                                @Override
                                public void run(Boolean value) {
                                    // Yes queues validation. No queues correction when that button
                                    // exists, otherwise cancellation when that button exists, and
                                    // otherwise no key.
                                    if(value != null && value){
                                        Log_User.logClick(Log_User.Element.INGENICOC3_VALIDATE_INPUT_C3, msg, "C3KEY_VALIDATION");
                                        setKey(JC3ApiConstants.C3KEY_VALIDATION);
                                    }else if(hasCorrection(style)){
                                        Log_User.logClick(Log_User.Element.INGENICOC3_VALIDATE_INPUT_C3, msg, "C3KEY_CANCELLATION");
                                        setKey(JC3ApiConstants.C3KEY_CORRECTION);
                                    }else if(hasAnnuler(style)){
                                        Log_User.logClick(Log_User.Element.INGENICOC3_VALIDATE_INPUT_C3, msg, "C3KEY_CANCELLATION");
                                        setKey(JC3ApiConstants.C3KEY_CANCELLATION);
                                    }
                                }

                                @Override
                                public void cancel() {
                                    int key = hasCorrection(style) ? JC3ApiConstants.C3KEY_CANCELLATION : JC3ApiConstants.C3KEY_CORRECTION;
                                    setKey(key);
                                }
                            });
                        }else if(style == JC3ApiConstants.C3DSP_WAIT_NUM){

                            // Key codes of the digits 0 to 9
                            final int resultKey[] = {JC3ApiConstants.C3KEY_NUMERIC_0, JC3ApiConstants.C3KEY_NUMERIC_1, JC3ApiConstants.C3KEY_NUMERIC_2, JC3ApiConstants.C3KEY_NUMERIC_3, JC3ApiConstants.C3KEY_NUMERIC_4, JC3ApiConstants.C3KEY_NUMERIC_5, JC3ApiConstants.C3KEY_NUMERIC_6, JC3ApiConstants.C3KEY_NUMERIC_7, JC3ApiConstants.C3KEY_NUMERIC_8, JC3ApiConstants.C3KEY_NUMERIC_9};

                            // The entered text is used as an index into the digit keys, so '7'
                            // queues C3KEY_NUMERIC_7. A non-number or a value outside 0–9 throws,
                            // is printed, and queues nothing. Cancelling reports an error instead
                            // of sending a key.
                            handler.pinPad(msg, 2, true, false, false, new PaymentDevice.Result<String>() {
                                @Override
                                public void run(String value) {
                                    Log_User.logClick(Log_User.Element.INGENICOC3_VALIDATE_PINPAD_C3, msg, value);
                                    try {
                                        int index = Integer.parseInt(value);
                                        int key = resultKey[index];
                                        setKey(key);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void cancel() {
                                    handler.error(Utils.getString(handler.getContext(), R.string.error_on_tpe));
                                }
                            });
                        }else{
                            handler.displayMessage(msg);
                        }

                    }
                }

                if(style == JC3ApiConstants.C3DSP_WAIT_KEY){
                    IngenicoC3.log(device, "C3DSP_WAIT_KEY");
                }

                if(style == JC3ApiConstants.C3DSP_WAIT_1SEC){
                    Utils.sleep(1000);
                }
            }

            @Override
            public void printTicket(String string) {
                IngenicoC3.log(device, "printTicket", string);
                RCTpe.printTicket(string);
            }

            /**
             * Style bit test, true only when both 0x80 and 0x02 are set. For style 0x83,
             * hasValider and hasAnnuler are true and hasCorrection is false.
             */
            private boolean hasAnnuler(int msg) {
                return (msg & 0x82) == 130;
            }

            /**
             * True only when both 0x80 and 0x04 are set, for example 0x84 or 0x87; 0x04 alone
             * gives false.
             */
            private boolean hasCorrection(int msg) {
                return (msg & 0x84) == 132;
            }

            /**
             * True only when both 0x80 and 0x01 are set.
             */
            private boolean hasValider(int msg) {
                return (msg & 0x81) == 129;
            }

            @Override
            public int getSecurity() {
                return 18;
            }

            @Override
            public int getSalesConfirmation() {
                return 0;
            }
        }
    }

    /**
     * Runs process on a new thread and passes its result to onEndProcess on that same thread.
     * Subclasses decide when start is called: Configuration and Initialisation call it from their
     * constructors, while AutoTest relies on its caller.
     */
    private abstract class Task {
        protected TpeHandler handler;
        protected String caisse;

        private Task(TpeHandler handler, String caisse){
            this.handler = handler;
            this.caisse = formatCaisse(caisse);
        }

        protected void start() {
            Utils.ThreadUtils.createAndStart(getClass(), "start", new Runnable() {
                @Override
                public void run() {
                    onEndProcess(process());
                }
            });
        }

        protected abstract Object process ();

        protected abstract void onEndProcess (Object result);
    }

    /**
     * Base for commands sent to the terminal. The constructor prepares the directory and the
     * parameters. start activates the companion, writes the config, runs doOperation, and turns
     * its result into a handler outcome. doOperation may return a response, an error string or
     * null.
     */
    private abstract class Operation {
        protected long amount = 0;
        protected Currency currency = Currency.EUR;
        protected TpeHandler handler;
        protected String caisse;

        /**
         * Created on first use by createCUserData1 and reused afterwards, so all commands of one
         * operation carry the same value.
         */
        private String cUserData1 = null;
        private JC3Interface c3;
        private boolean initFailed = false;

        /**
         * handler is assigned before initC3Params runs. If it throws, the error is reported on the
         * handler and start does nothing.
         */
        private Operation(TpeHandler handler, String caisse){
            this.handler = handler;
            if(handler == null){
                this.handler = new TpeHandler();
            }
            this.caisse = formatCaisse(caisse);
            createC3ConfigDir();
            try {
                initC3Params();
            } catch (Exception e) {
                e.printStackTrace();
                this.handler.error(Utils.getString(this.handler.getContext(), R.string.error_occur)+" : "+e.getMessage());
                initFailed = true;
            }
        }

        /**
         * Params are set on every call so the interface uses the current c3params object, which
         * initC3Params replaces whenever an operation is constructed.
         */
        protected JC3Interface getC3(){
            if(c3==null){
                c3 = IngenicoC3.this.getC3(handler);
            }
            c3.setParams(c3params);
            return c3;
        }

        /**
         * Does nothing when parameter setup failed, since the constructor has already reported
         * that error.
         */
        public void start() {
            if(initFailed){
                return;
            }
            Utils.ThreadUtils.createAndStart(getClass(), "start", new Runnable() {
                @Override
                public void run() {
                    Object result;
                    ResultActivateCompanion activateCompanionResult = activateCompanion();
                    if(!activateCompanionResult.success){
                        handler.error(activateCompanionResult.getError(handler.getContext()));
                        result = null;
                    }else {
                        result = safeDoOperation();
                    }

                    // Null gives the cant-connect message. A String is shown as the error. Any
                    // other non-response object gives a generic error containing its text. A
                    // response fills the result and then reports success or failure by its C3
                    // code. The non-response paths send the buffered logs as failures.
                    if(result == null){
                        handler.error(Utils.getString(handler.getContext(), R.string.config_tpe_cant_connect));
                        sendLogsToELK(false, "null");
                    }else {
                        if(result instanceof String){
                            handler.error(result.toString());
                            sendLogsToELK(false, result.toString());
                        }else if(!(result instanceof JC3ApiC3Rspn)){
                            handler.error(Utils.getString(handler.getContext(), R.string.error_occur) + "("+result.toString()+")");
                            sendLogsToELK(false, result.toString());
                        }else {
                            JC3ApiC3Rspn resultC3 = (JC3ApiC3Rspn) result;
                            fillTransactionResultWithExtras(resultC3);
                            doOnPostExecute(resultC3);
                        }
                    }
                }
            });
        }

        protected abstract Object doOperation();

        /**
         * Writes the config before the command so the library starts with current settings. An
         * exception becomes its message; one without a message yields null, which start reports as
         * cant-connect.
         */
        private Object safeDoOperation(){
            try {
                boolean configureOK = configureC3Config();
                if(!configureOK) {
                    return Utils.getString(handler.getContext(), R.string.error_occur) + " (c3Config)";
                }else {
                    return doOperation();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        /**
         * Copies the amount, card number, operation number, raw response fields and card type into
         * the handler's result. The amount comes from this operation's amount and currency, not
         * from the response; a conversion failure stores zero. For extended responses,
         * C3_CARDTYPE_CFE cards take the loyalty number and DF71 from tags 72 and 71 of the
         * extension, while other cards use the PAN for both. gax cards also keep the whole
         * extension.
         */
        public void fillTransactionResultWithExtras(JC3ApiC3Rspn c3Response) {
            if(c3Response == null){
                log("fillTransactionResultWithExtras", "result null");
                return;
            }

            log("fillTransactionResultWithExtras");
            boolean isCofinoga = c3Response.getcCardTypeEnum() == JC3ApiConstants.C3CardTypes.C3_CARDTYPE_CFE;

            try {
                handler.getResult().setMontant(PaymentDevice.montantFromMontantC3(amount, currency));
            }catch (Exception e){
                handler.getResult().setMontant(BigDecimal.ZERO);
            }
            handler.getResult().setNumeroCarte(c3Response.getcPan());
            handler.getResult().setNumeroOperation(c3Response.getcNumDossier());
            handler.getResult().addExtras(paramsFromC3Resp(c3Response));

            CardType cardType = trigramToCardType(c3Response.getcCardTypeEnum());
            handler.getResult().setCardType(cardType);

            Log_Dev.i(IngenicoC3.class, "fillTransactionResultWithExtras", "Terminal detected card " + cardType);

            handler.getResult().setTransactionsOffline(JC3ApiUtils.parseSendOfflineTransactionsResponse(c3Response.getcUserData2()));

            if (c3Response instanceof JC3ApiC3RspnExt) {
                JC3ApiC3RspnExt c3ResponseExt = (JC3ApiC3RspnExt) c3Response;
                handler.getResult().setNumeroFidelite(isCofinoga ? PaymentDevice.getDF("72", c3ResponseExt.getcExtension()) : c3Response.getcPan());
                handler.getResult().setDF71(isCofinoga ? PaymentDevice.getDF("71", c3ResponseExt.getcExtension()) : c3Response.getcPan());

                if(cardType == CardType.gax){
                    handler.getResult().setGaxCode(c3ResponseExt.getcExtension());
                }
            }

            // The customer ticket is printed only when isPrintActivated; otherwise the raw text is
            // stored. The merchant ticket is printed whenever present, and the result keeps what
            // RCTpe.printTicket returns.
            if (!Utils.isBlank(c3Response.getCustomerTicket())) {
                if(isPrintActivated()){
                    handler.getResult().setTicketClient(RCTpe.printTicket(c3Response.getCustomerTicket()));
                }else {
                    handler.getResult().setTicketClient(c3Response.getCustomerTicket());
                }
            }
            if (!Utils.isBlank(c3Response.getMerchantTicket())) {
                handler.getResult().setTicketMerchant(RCTpe.printTicket(c3Response.getMerchantTicket()));
            }
        }

        /**
         * Raw response fields, keyed by their getter names. c3Error and responseCode are added
         * only for a non-zero C3 code, which getControleCheque relies on. The map is also logged
         * as JSON.
         */
        public Map<String, String> paramsFromC3Resp(JC3ApiC3Rspn c3Response) {
            Map<String, String> params = new HashMap<>();
            params.put("cAmount", c3Response.getcAmount());
            params.put("cAmount2", c3Response.getcAmount2());
            params.put("cNumAuto", c3Response.getcNumAuto());
            params.put("cCondSaisie", c3Response.getcCondSaisie());
            params.put("cOptionChoisie", c3Response.getcOptionChoisie());
            params.put("cOptionLibelle", c3Response.getcOptionLibelle());
            params.put("cPan", c3Response.getcPan());
            params.put("cDateFinValidite", c3Response.getcDateFinValidite());
            params.put("cTypeForcage", c3Response.getcTypeForcage());
            params.put("cCardType", c3Response.getcCardType());
            params.put("cSSCarte", c3Response.getcSSCarte());
            params.put("cDateTrns", c3Response.getcDateTrns());
            params.put("cHeureTrns", c3Response.getcHeureTrns());
            params.put("cNumDossier", c3Response.getcNumDossier());
            params.put("cUserData1", c3Response.getcUserData1());
            params.put("cUserData2", c3Response.getcUserData2());
            params.put("cCmc7", c3Response.getcCmc7());
            params.put("cAxis", c3Response.getcAxis());

            if (c3Response instanceof JC3ApiC3RspnExt) {
                JC3ApiC3RspnExt c3ResponseExt = (JC3ApiC3RspnExt) c3Response;
                params.put("cExtension", c3ResponseExt.getcExtension());
            }

            if(c3Response.getcC3ErrorInt() != 0) {
                params.put("c3Error", String.valueOf(c3Response.getcC3ErrorInt()));
                params.put("responseCode", c3Response.getcResponseCodeStr());
            }

            try {
                log("paramsFromC3Resp", Utils.JSONUtils.mapToJSON(params).toString());
            } catch (Exception e) {
                log("paramsFromC3Resp", e.getMessage());
            }
            return params;
        }

        /**
         * Success means C3 code 0. Logs are tagged '<code>.<response code>', for example '311.14'
         * for the abort that executeCardAcquisition rewrites.
         */
        protected void doOnPostExecute(JC3ApiC3Rspn result) {
            boolean success = result.getcC3ErrorInt() == 0;

            if (success) {
                handler.success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
            } else {
                handler.error(getMessageError(handler.getContext(), result));
            }

            sendLogsToELK(success, result.getcC3ErrorInt() + "." + result.getcResponseCodeInt());
        }

        /**
         * Concatenates four parts: the till reference padded to 4, the current time in
         * milliseconds padded to 13, the next shared counter padded to 6, and a fixed suffix. With
         * every part within its width, that is 4+13+6+4 = 27 characters. The value is built once
         * per operation.
         */
        protected String createCUserData1() {
            if(cUserData1 == null) {
                cUserData1 = Utils.StringUtils.leftPad(RCTpe.getCaisseRefInterne(), 4, "0");
                cUserData1 += Utils.StringUtils.leftPad(String.valueOf(System.currentTimeMillis()), 13, "0");
                cUserData1 += Utils.StringUtils.leftPad(String.valueOf(COMPTEUR++), 6, "0");
                cUserData1 += "3050";

                Log_Dev.i(IngenicoC3.class,"createCUserData1", cUserData1);
            }
            return cUserData1;
        }

        /**
         * Adds fixed user data 3, FFU type and TLV length to an extended command. It is called for
         * every command built by buildCommande and for the pre-read.
         */
        protected void addCOF(JC3ApiC3CmdeExt c3Cmde) {
                c3Cmde.setUserData3("038zfo33zfp06[DF72]zfp17DF71[09GRANDSMAG]");
                c3Cmde.setcFfuType("^");
                c3Cmde.setcTlvLength("00");
        }

        /**
         * Controls customer-ticket printing in fillTransactionResultWithExtras; consultation
         * overrides it to false.
         */
        protected boolean isPrintActivated(){
            return true;
        }
    }

    /**
     * Setup flow: adopt the USB companion name, find or pick the terminal connection, ask for the
     * Axis values and terminal number, then initialise.
     */
    private class Configuration extends Task {

        private Configuration(TpeHandler handler, String caisse){
            super(handler, caisse);
            start();
        }

        @Override
        protected Object process() {
            // For USB, the connection's device name becomes the companion name only if a USB
            // device with that name is found. Every path returns true, so onEndProcess continues.
            if(device.isUSB()) {
                Connection.CheckConnectionUSB connection = (Connection.CheckConnectionUSB) device.getConnection();
                if(connection != null){
                    String companionName = connection.getDeviceName();
                    log("Configuration.getCompanionName", companionName);
                    UsbDevice usb = getUsbDevice(handler, companionName);
                    if(usb != null){
                        IngenicoC3.this.companionName = companionName;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onEndProcess(Object result) {
            if(result == null){
                return;
            }
            // Applies to devices that are neither Bluetooth nor USB; discovered network terminals
            // decide the connection. None found: after a message and a 2-second delay, an empty
            // address is set. One found: its IP is used directly. Several: the user picks one, and
            // cancelling is reported as an error.
            if(!device.isBluetooth() && !device.isUSB()){
                handler.displayMessage(R.string.searching);
                IngenicoPCL.getTerminalsIP(new IngenicoPCL.ResultTerminalsIP(){
                    @Override
                    public void onResult(List<PclUtilities.IpTerminal> ipTerminals) {
                        if(ipTerminals.isEmpty()){
                            handler.displayMessage(R.string.no_tpe_detected);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    device.setConnection(new Connection.CheckConnectionEthernet(""));
                                    onGetTerminal(handler, caisse);
                                }
                            }, 2000L);
                        }else if(ipTerminals.size() == 1){
                            PclUtilities.IpTerminal ipTerminal = ipTerminals.get(0);
                            device.setConnection(new Connection.CheckConnectionEthernet(ipTerminal.getIp()));
                            onGetTerminal(handler, caisse);
                        }else {
                            final List<PclUtilities.IpTerminal> ipTerminalsFinal = ipTerminals;
                            List<String> choices = new ArrayList<>();
                            for(PclUtilities.IpTerminal ipTerminal : ipTerminals){
                                choices.add(ipTerminal.getName() + " : " +ipTerminal.getIp());
                            }
                            handler.choice(choices, false, new PaymentDevice.Result<Integer>(){

                                @Override
                                public void run(Integer result) {
                                    PclUtilities.IpTerminal ipTerminal = ipTerminalsFinal.get(result);
                                    device.setConnection(new Connection.CheckConnectionEthernet(ipTerminal.getIp()));
                                    Log_User.logClick(Log_User.Element.CONFIG_TPE_CONFIG_INGENICOC3_SELECTED_TERMINALIP, axisIP, ipTerminal.getName(), ipTerminal.getIp());
                                    onGetTerminal(handler, caisse);
                                }

                                @Override
                                public void cancel() {
                                    handler.error(Utils.getString(handler.getContext(), R.string.error_on_tpe));
                                }
                            });
                        }
                    }
                });
            }else {
                // Bluetooth and USB connections are rebuilt from the stored address and name
                // before the Axis settings are requested.
                if(device.isBluetooth()){
                    device.setConnection(new Connection.CheckConnectionBluetooth(device.getAddress()));
                }

                if(device.isUSB()) {
                    device.setConnection(new Connection.CheckConnectionUSB(device.getName(), device.getAddress()));
                }

                onGetTerminal(handler, caisse);
            }
        }

        /**
         * Initialisation starts only after askInfos has accepted the input and activated the
         * companion.
         */
        private void onGetTerminal(final TpeHandler handler, final String numBorne){
            askInfos(handler, new Runnable() {
                @Override
                public void run() {
                    new Initialisation(handler, numBorne);
                }
            });
        }
    }

    /**
     * Prepares the config and sends the terminal's init command, then shows a per-card report and
     * records which card types passed.
     */
    private class Initialisation extends Task {
        private Initialisation(TpeHandler handler, String caisse){
            super(handler, caisse);
            handler.displayMessage(R.string.config_tpe_connexion);
            start();
        }

        /**
         * Steps run in order: activation, then the directory and parameters (initC3Params also
         * picks the media), then the config file, and only then getC3, so the interface gets the
         * new params. Exceptions from the last step become their message.
         */
        @Override
        protected Object process() {
            handler.showLoading(true);

            ResultActivateCompanion resultActivateCompanion = activateCompanion();
            if(!resultActivateCompanion.success){
                handler.showLoading(false);
                handler.error(resultActivateCompanion.getError(handler.getContext()));
                return null;
            }

            try {
                createC3ConfigDir();
                initC3Params();
            } catch (Exception e) {
                try{
                    handler.showLoading(false);
                    handler.error(Utils.getString(handler.getContext(), R.string.error_occur)+" : "+e.getMessage());
                    return null;
                }catch (Exception e1){
                    return e1.getMessage();
                }
            }

            try{
                boolean ok = configureC3Config();
                if (!ok) {
                    handler.showLoading(false);
                    handler.error(Utils.getString(handler.getContext(), R.string.error_occur)+"(c3Config)");
                    return null;
                }

                String tvpNumber = getTpvNumber();

                // The terminal number comes from the field first, then from the configuration; the
                // till is already formatted to 8 digits.
                return getC3(handler).processC3Init(tvpNumber, caisse);
            }catch (Exception e){
                return e.getMessage();
            }
        }

        @Override
        protected void onEndProcess(Object result) {
            Log_Dev.i(IngenicoC3.class, "Initialisation", "onEndProcess");

            handler.showLoading(false);
            String errorMsg = null;
            if (result == null) {
                errorMsg = Utils.getString(handler.getContext(), R.string.config_tpe_cant_connect);
            } else if (result instanceof String) {
                errorMsg = result.toString();
            } else if (!(result instanceof JC3ApiC3RspnExt) && !(result instanceof JC3ApiC3Rspn)) {
                errorMsg = Utils.getString(handler.getContext(), R.string.error_occur) + "("+result.toString()+")";
            }

            if (!Utils.isBlank(errorMsg)) {
                sendLogsToELK(false, "x");
                handler.error(errorMsg);
            } else {
                final JC3ApiC3Rspn c3Response = (JC3ApiC3Rspn) result;
                String text = Utils.getString(handler.getContext(), R.string.rapport_init);

                // cUserData1 holds one character per card type, and cUserData2 holds one check
                // character per position. A type passes when the characters at the same index are
                // equal; it is reported OK and its trigram is added to supportedCards. Characters
                // that are not a known type are skipped. A failure on EMV or ADM makes the whole
                // init invalid.
                String typeCartes = c3Response.getcUserData1();
                String controlCartes = c3Response.getcUserData2();
                boolean isValid = true;
                // Rebuilt from scratch on each initialisation, so types that no longer pass are
                // removed.
                supportedCards.clear();
                for (int i = 0; i < typeCartes.length(); i++) {
                    String typeCarte = String.valueOf(typeCartes.charAt(i));
                    JC3ApiConstants.C3CardTypes trigram = JC3ApiConstants.C3CardTypes.findType(typeCarte);
                    if(trigram != null){
                        text += getTrigram(trigram) + "... ";

                        String controlCarte = String.valueOf(controlCartes.charAt(i));
                        if (controlCarte.equals(typeCarte)) {
                            text += "OK";
                            supportedCards.add(trigram.getTrigram());
                        } else {
                            text += "ERROR";
                            if("EMV".equals(trigram.getTrigram()) || "ADM".equals(trigram.getTrigram())) {
                                isValid = false;
                            }
                        }
                        text += "<br/>";
                    }
                }
                // An init in which no card type passed also counts as failed.
                if(supportedCards.isEmpty() || !isValid){
                    text += Utils.getString(handler.getContext(), R.string.failed_init);
                    isValid = false;
                }

                // The initialisation date is recorded whatever the outcome.
                device.setLastInitialisationDateNow();

                final boolean isValidFinal = isValid;
                handler.question(text, Utils.getString(handler.getContext(), R.string.validate), null, new PaymentDevice.Result<Boolean>() {
                    @Override
                    public void run(Boolean value) {
                        Log_User.logClick(Log_User.Element.CONFIG_TPE_CONFIG_INGENICOC3_CLICK_INIT_END);
                        if(isValidFinal) {
                            handler.successConfiguration();
                        }else {
                            handler.error(getMessageError(handler.getContext(), c3Response));
                        }
                    }

                    @Override
                    public void cancel() {
                        handler.error(Utils.getString(handler.getContext(), R.string.error_on_tpe));
                    }
                });
                // Logs are sent after the report is shown, independently of the user's answer.
                int code = c3Response.getcC3ErrorInt();
                int subCode = c3Response.getcResponseCodeInt();
                sendLogsToELK(isValid, code+"."+subCode);
            }
        }

        /**
         * DCC is labelled 'DCC' in the report, while supportedCards stores the library trigram.
         */
        private String getTrigram(JC3ApiConstants.C3CardTypes c3CardType){
            if(c3CardType == JC3ApiConstants.C3CardTypes.C3_CARDTYPE_DCC){
                return "DCC";
            }else {
                return c3CardType.getTrigram();
            }
        }
    }

    /**
     * Same preparation as Initialisation, without companion activation, followed by the terminal
     * self-test.
     */
    private class AutoTest extends Task {

        private AutoTest(TpeHandler handler, String caisse){
            super(handler, caisse);
            handler.displayMessage(R.string.config_tpe_connexion);
        }

        @Override
        protected Object process() {
            try {
                createC3ConfigDir();
                try {
                    initC3Params();
                } catch (Exception e) {
                    handler.error(Utils.getString(handler.getContext(), R.string.error_occur)+" : "+e.getMessage());
                    return null;
                }

                boolean ok = configureC3Config();
                if (!ok) {
                    handler.error(Utils.getString(handler.getContext(), R.string.error_occur)+" (c3Config)");
                    return null;
                }

                return getC3(handler).processC3AutoTest(getTpvNumber(), caisse);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onEndProcess(Object result) {
            // Only an extended response is accepted; a plain JC3ApiC3Rspn gives the generic error.
            if(result == null){
                handler.error(Utils.getString(handler.getContext(), R.string.config_tpe_cant_connect));
            }else if (result instanceof String) {
                handler.error(result.toString());
            }else if (!(result instanceof JC3ApiC3RspnExt)){
                handler.error(Utils.getString(handler.getContext(), R.string.error_occur)+"("+result.toString()+")");
            } else {
                JC3ApiC3RspnExt c3ResponseExt = (JC3ApiC3RspnExt) result;
                if (c3ResponseExt.getcC3ErrorInt() == 0) {
                    handler.success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
                } else {
                    handler.error(getMessageError(handler.getContext(), c3ResponseExt));
                }
            }
        }
    }

    /**
     * Reads a card with an 'X' command and no user data 1, then tracks through needToAbort whether
     * an abort is still owed.
     */
    private class OperationPrelecture extends Operation {
        private boolean abordAfter;
        private PaymentDevice.TenderType tenderType;

        private OperationPrelecture(TpeHandler handler, String caisse, boolean abordAfter, PaymentDevice.TenderType tenderType){
            super(handler, caisse);
            this.abordAfter = abordAfter;
            this.tenderType = tenderType;
        }

        @Override
        protected Object doOperation() {
            JC3ApiC3CmdeExt c3CmdeExt = new JC3ApiC3CmdeExt();
            c3CmdeExt.setcOperation("X");
            c3CmdeExt.setcTenderType(getTenderType());
            c3CmdeExt.setcReaderType("0 ");
            c3CmdeExt.setcCustomerPresent("1");
            c3CmdeExt.setcTermNum(getTpvNumber());
            c3CmdeExt.setcCashNum(caisse);
            Log_Dev.i(IngenicoC3.class, "createCUserData1", "Pas de cUserData1 pour pré-lecture");
            addCOF(c3CmdeExt);

            JC3ApiC3RspnExt result = (JC3ApiC3RspnExt) getC3().processC3Cmde(c3CmdeExt);
            // The flag is set whatever the result, so a failed read also leaves it for
            // abortAfterCardAcquisition. After a successful read, the abort is sent at once when
            // the caller asked for it or when the card type does not match tenderType. A mismatch
            // then returns an error text instead of the response.
            needToAbort = true;
            if(result == null || result.getcC3ErrorInt() != 0){
            }else {
                boolean typeIsGood = tenderType.matches(result.getcCardTypeEnum());
                if(abordAfter || !typeIsGood){
                    needToAbort = false;
                    getC3().processC3AbortAfterCardAcquisition(getTpvNumber(), caisse);

                    if(!typeIsGood){
                        return "Erreur type de carte.";
                    }
                }
            }
            return result;
        }

        /**
         * GAX reads use tender '9 ' and everything else uses '0 '; both keep the trailing space.
         */
        private String getTenderType(){
            switch (tenderType){
                case GAX:
                    return "9 ";
                default:
                    return "0 ";
            }
        }
    }

    /**
     * CREDIT in euros with tender type 'A'. Unless a subclass overrides doOperation, card
     * acquisition runs first and expects card type 'j'. getCTenderType returns 'j' plus the
     * operation letter, 'jD' for CREDIT.
     */
    private abstract class OperationProsodieActivation extends Transaction {
        protected boolean tryCreditAfter;

        private OperationProsodieActivation(TpeHandler handler, long montant, String uuidTicket, String caisse, boolean creditAfter){
            super(handler, PayCodes.PaymentOperation.CREDIT, montant, Currency.EUR, uuidTicket, caisse, "A", null);
            this.tryCreditAfter = creditAfter;
        }

        /**
         * Sends an activation command 'k' with tender 'A'; the subclass supplies the command
         * object and the reader or PAN details. With tryCreditAfter, a failed extended response
         * leads to a second command: tenderType becomes 'j' and buildCommande(true) builds a
         * standard credit that reuses the same cUserData1. Otherwise the first response is
         * returned.
         */
        @Override
        protected JC3ApiC3Rspn doTransaction() {
            JC3ApiC3Cmde c3CmdeExt = createC3Cmd();

            c3CmdeExt.setcAmount(formatMontant(amount));
            c3CmdeExt.setcCurrency(currency.code);
            c3CmdeExt.setcOperation("k");
            c3CmdeExt.setcTenderType("A");
            c3CmdeExt.setcCustomerPresent("1");
            c3CmdeExt.setcTermNum(getTpvNumber());
            c3CmdeExt.setcCashNum(caisse);
            c3CmdeExt.setcUserData1(createCUserData1());

            setC3cmdeParams(c3CmdeExt);

            JC3ApiC3Rspn rspn = getC3().processC3Cmde(c3CmdeExt);

            if(tryCreditAfter && rspn != null && rspn instanceof JC3ApiC3RspnExt){
                JC3ApiC3RspnExt result = (JC3ApiC3RspnExt) rspn;
                if(result.getcC3ErrorInt() != 0){
                    handler.displayMessage("Rechargement");
                    tenderType = "j";
                    c3CmdeExt = buildCommande(true);
                    rspn = getC3().processC3Cmde(c3CmdeExt);
                }
            }
            return rspn;
        }

        /**
         * Same as Transaction's check, except that the expected type is 'j' regardless of
         * tenderType.
         */
        @Override
        protected JC3ApiC3Rspn doCheckCardAcquisition(JC3ApiC3Rspn c3Response) {
            cardAcquisition = JC3ApiC3RspnExt.fromC3Rspn(c3Response);

            if(!checkCardAcquisition(cardAcquisition, "j")){
                return getC3().processC3AbortAfterCardAcquisition(getTpvNumber(), caisse);
            }

            return null;
        }

        protected abstract JC3ApiC3Cmde createC3Cmd();

        protected abstract void setC3cmdeParams(JC3ApiC3Cmde c3CmdeExt);

        @Override
        protected String getCTenderType() {
            return "j" + getCOperation();
        }
    }

    /**
     * Sends the PAN captured at acquisition as a manual entry with reader '1' when one exists;
     * otherwise reader '0' with no PAN.
     */
    private class OperationProsodieActivationCarte extends OperationProsodieActivation {

        private OperationProsodieActivationCarte(TpeHandler handler, long montant, String uuidTicket, String caisse, boolean creditAfter){
            super(handler, montant, uuidTicket, caisse, creditAfter);
        }

        @Override
        protected JC3ApiC3Cmde createC3Cmd() {
            return new JC3ApiC3CmdeExt();
        }

        @Override
        protected void setC3cmdeParams(JC3ApiC3Cmde c3CmdeExt) {
            c3CmdeExt.setcReaderType("0");
            if(cardAcquisition != null){
                String pan = cardAcquisition.getcPan();
                if(!Utils.isBlank(pan)){
                    c3CmdeExt.setcReaderType("1");
                    c3CmdeExt.setcPan(pan);
                }
            }
        }
    }

    /**
     * Sends a basic command with a fixed PAN and expiry. The FFU is '01' plus the EAN13, then
     * '|06' plus the box number, so EAN13 E and number N give '01E|06N'.
     */
    private class OperationProsodieActivationCoffretCadeau extends OperationProsodieActivation {
        private final String CFR_EAN13;
        private final String CFR_NUM;

        private OperationProsodieActivationCoffretCadeau(TpeHandler handler, long montant, String uuidTicket, String caisse, String CFR_EAN13, String CFR_NUM){
            super(handler, montant, uuidTicket, caisse, false);
            this.CFR_EAN13 = CFR_EAN13;
            this.CFR_NUM = CFR_NUM;
        }

        @Override
        protected void setC3cmdeParams(JC3ApiC3Cmde c3CmdeExt) {
            c3CmdeExt.setcReaderType("1");
            c3CmdeExt.setcPan("6087950099999999991");
            c3CmdeExt.setcDateFinValidite("4912");
            c3CmdeExt.setFFU("01"+this.CFR_EAN13+"|06"+this.CFR_NUM);
        }

        @Override
        protected JC3ApiC3Cmde createC3Cmd() {
            // Turns off the extended API on the shared params before building a basic command. The
            // change lasts until initC3Params builds new params, which each new operation's
            // constructor does.
            IngenicoC3.this.c3params.setC3ApiExtended(false);
            return new JC3ApiC3Cmde();
        }

        /**
         * Skips card acquisition, so only the activation command is sent.
         */
        @Override
        protected Object doOperation() {
            return doTransaction();
        }
    }

    /**
     * Sends a single command with the barcode as PAN (reader '1') and tender 'j', without card
     * acquisition. The operation letter stays the one from getCOperation, not the 'Y' of the base
     * process command.
     */
    private class OperationProsodieDemat extends Transaction {
        private String codeBarre;

        private OperationProsodieDemat(final TpeHandler handler, final PayCodes.PaymentOperation paymentOperation, final long montant, final String uuidTicket, final String caisse, final String codeBarre, PaymentDevice.Extra[] extras){
            super(handler, paymentOperation, montant, Currency.EUR, uuidTicket, caisse, "j", extras  );
            this.codeBarre = codeBarre;
        }

        @Override
        protected JC3ApiC3CmdeExt buildProcessCommande() {
            JC3ApiC3CmdeExt c3CmdeExt = buildCommande(true);
            c3CmdeExt.setcReaderType("1");
            c3CmdeExt.setcPan(codeBarre);
            return c3CmdeExt;
        }

        @Override
        protected Object doOperation() {
            return getC3().processC3Cmde(buildProcessCommande());
        }
    }

    /**
     * Queries with operation 'k' and tender 'C'. A barcode is sent as PAN with reader '1'; without
     * one, reader '0' is used. The customer ticket is kept as text and not printed.
     */
    private class OperationProsodieConsultation extends Operation {
        private String codeBarre;

        private OperationProsodieConsultation(TpeHandler handler, String caisse, String codeBarre){
            super(handler, caisse);
            this.codeBarre = codeBarre;
        }

        @Override
        protected Object doOperation() {
            JC3ApiC3CmdeExt c3CmdeExt = new JC3ApiC3CmdeExt();
            c3CmdeExt.setcOperation("k");
            c3CmdeExt.setcTenderType("C");
            c3CmdeExt.setcCustomerPresent("1");
            c3CmdeExt.setcTermNum(getTpvNumber());
            c3CmdeExt.setcCashNum(caisse);
            c3CmdeExt.setcUserData1(createCUserData1());
            if(!Utils.isBlank(codeBarre)){
                c3CmdeExt.setcReaderType("1");
                c3CmdeExt.setcPan(codeBarre);
            }else {
                c3CmdeExt.setcReaderType("0");
            }

            return getC3().processC3Cmde(c3CmdeExt);
        }

        @Override
        protected boolean isPrintActivated() {
            return false;
        }
    }

    /**
     * Card payment in two commands: an 'X' acquisition without user data 1 and a check of the card
     * type, then the 'Y' process command with user data 1. Between the two, the handler may change
     * the amount or the credit code through IPrelecture.
     */
    @SuppressWarnings("unused")
    private class Transaction extends Operation implements TpeHandler.IPrelecture {
        protected PayCodes.PaymentOperation paymentOperation;
        protected JC3ApiC3RspnExt cardAcquisition;
        protected String ticketID;
        protected String tenderType;
        protected String cmc7;

        private Transaction(final TpeHandler handler, final PayCodes.PaymentOperation paymentOperation, final long montant, final Currency currency, final String uuidTicket, final String caisse, final String tenderType, PaymentDevice.Extra[] extras){
            super(handler, caisse);
            this.paymentOperation = paymentOperation;
            // Amounts are stored unsigned; the direction comes from paymentOperation.
            this.amount = Math.abs(montant);
            this.currency = currency;
            this.ticketID = uuidTicket;
            this.tenderType = tenderType;
            this.cmc7 = null;

            // Only the 'cmc7' extra is used; when several are given, the last one wins.
            if(extras != null){
                for(PaymentDevice.Extra extra : extras){
                    if(extra.key.equals("cmc7")){
                        this.cmc7 = extra.value;
                        Log_Dev.d(getClass(), "init", "Set cmc7 : "+this.cmc7);
                    }
                }
            }
        }

        @Override
        protected Object doOperation() {
            Object errorOrNull = executeCardAcquisition();
            if(errorOrNull != null){
                return errorOrNull;
            }else {
                return doTransaction();
            }
        }

        /**
         * Returns null to continue, or what start should report. That is the generic error text
         * when there is no response, the response itself for a C3 error, or the abort response
         * when the card check fails. A successful abort is rewritten to 311/14 so it is reported
         * as a failure rather than as a payment.
         */
        protected Object executeCardAcquisition(){
            JC3ApiC3CmdeExt c3CmdeCardAcquisition = buildCardAcquisitionCommande();
            JC3ApiC3Rspn cardAcquisitionResponse = getC3().processC3Cmde(c3CmdeCardAcquisition);

            if(cardAcquisitionResponse == null){
                return IngenicoC3.getMessageError(handler.getContext(), cardAcquisitionResponse);
            }

            if(cardAcquisitionResponse.getcC3ErrorInt() != 0){
                return cardAcquisitionResponse;
            }else {
                JC3ApiC3Rspn cardAcquisitionErrorResponse = doCheckCardAcquisition(cardAcquisitionResponse);

                if(cardAcquisitionErrorResponse != null){
                    if(cardAcquisitionErrorResponse.getcC3ErrorInt() == 0){
                        cardAcquisitionErrorResponse.setcC3ErrorInt(311);
                        cardAcquisitionErrorResponse.setcResponseCodeInt(14);
                    }
                    return cardAcquisitionErrorResponse;
                }
            }
            return null;
        }

        /**
         * Keeps an extended copy of the acquisition response for the IPrelecture getters and
         * setC3cmdeParams. A failed check sends the abort and returns its response.
         */
        protected JC3ApiC3Rspn doCheckCardAcquisition(JC3ApiC3Rspn c3Response){
            cardAcquisition = JC3ApiC3RspnExt.fromC3Rspn(c3Response);

            if(!checkCardAcquisition(cardAcquisition, tenderType)){
                return getC3().processC3AbortAfterCardAcquisition(getTpvNumber(), caisse);
            }

            return null;
        }

        /**
         * onPrelecture runs before the command is built. An amount or credit code set during that
         * call through changeMontant or addCodeCredit therefore ends up in the process command.
         */
        protected JC3ApiC3Rspn doTransaction(){
            handler.onPrelecture(this);
            JC3ApiC3CmdeExt c3CmdeExt = buildProcessCommande();
            return getC3().processC3Cmde(c3CmdeExt);
        }

        protected JC3ApiC3CmdeExt buildCardAcquisitionCommande() {
            JC3ApiC3CmdeExt c3CmdeExt = buildCommande(false);
            c3CmdeExt.setcOperation("X");
            String cUserData1 = c3CmdeExt.getcUserData1();
            Log_Dev.i(IngenicoC3.class,"createCUserData1", "Pas de cUserData1 pour pré-lecture : "+cUserData1);
            return c3CmdeExt;
        }

        protected JC3ApiC3CmdeExt buildProcessCommande() {
            JC3ApiC3CmdeExt c3CmdeExt = buildCommande(true);
            c3CmdeExt.setcOperation("Y");
            String cUserData = c3CmdeExt.getcUserData1();
            Log_Dev.i(IngenicoC3.class,"createCUserData1", "cUserData1 : "+cUserData);
            return c3CmdeExt;
        }

        /**
         * Common fields of every transaction command: the amount as 12 digits, till, terminal
         * number, currency code, ticket id, cmc7 (possibly null) and the fixed COF data. User data
         * 1 is set only when addAcquisitionCard is true.
         */
        protected JC3ApiC3CmdeExt buildCommande(boolean addAcquisitionCard){
            JC3ApiC3CmdeExt c3CmdeExt = new JC3ApiC3CmdeExt();
            c3CmdeExt.setcOperation(getCOperation());
            c3CmdeExt.setcTenderType(getCTenderType());
            c3CmdeExt.setcTermNum(getTpvNumber());
            c3CmdeExt.setcCashNum(caisse);
            c3CmdeExt.setcAmount(formatMontant(amount));
            c3CmdeExt.setcCustomerPresent("1");
            c3CmdeExt.setcCurrency(currency.code);
            c3CmdeExt.setcNumTicket(ticketID);

            c3CmdeExt.setcCmc7(cmc7);

            c3CmdeExt.setcUserData1(addAcquisitionCard ? createCUserData1() : null);

            addCOF(c3CmdeExt);
            return c3CmdeExt;
        }

        /**
         * CREDIT gives 'D', ANNULATION gives 'U', and any other operation gives 'C'.
         */
        protected String getCOperation(){
            switch (paymentOperation){
                case CREDIT: return "D";
                case ANNULATION: return "U";
                default: return "C";
            }
        }

        /**
         * A null tenderType counts as '0', so a DEBIT gives '0C' and a CREDIT with tender 'j'
         * gives 'jD'.
         */
        protected String getCTenderType() {
            String type = tenderType != null ? tenderType : "0";
            type += getCOperation();
            return type;
        }

        /**
         * Compares the trimmed card type of the response with the trimmed typeAttendu. With no
         * expected type, any card except C3_CARDTYPE_PSD passes. COF and CFE cards are handled
         * first, and that handling can change paymentOperation and cmc7 for the process command.
         */
        protected boolean checkCardAcquisition(JC3ApiC3Rspn c3Response, String typeAttendu){
            JC3ApiConstants.C3CardTypes cardType = c3Response.getcCardTypeEnum();
            if(cardType == JC3ApiConstants.C3CardTypes.C3_CARDTYPE_COF || cardType == JC3ApiConstants.C3CardTypes.C3_CARDTYPE_CFE){
                if(paymentOperation == PayCodes.PaymentOperation.ANNULATION){
                    // On a Cofinoga card, ask whether to turn the cancellation into a refund
                    boolean change = (Boolean) LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject handle) {
                            handler.question("Procéder à un remboursement sur la carte COFINOGA ?", "OUI", "NON", new PaymentDevice.Result<Boolean>() {
                                @Override
                                public void run(Boolean value) {
                                    handle.release(value != null && value);
                                }

                                @Override
                                public void cancel() {
                                    handle.release(false);
                                }
                            });
                        }
                    });

                    // The answer comes from the LockableObject that the dialog callbacks release.
                    // Yes turns the cancellation into a CREDIT, so getCOperation later gives 'D'.
                    // No fails the check, which makes doCheckCardAcquisition send the abort.
                    if(change) {
                        paymentOperation = PayCodes.PaymentOperation.CREDIT;
                    }else {
                        return false;
                    }
                }

                // A credit on these cards without a cmc7 gets one built by
                // RCTpe.buildCodeCreditCofinoga with fixed arguments.
                if(paymentOperation == PayCodes.PaymentOperation.CREDIT && Utils.isBlank(cmc7)){
                    Log_Dev.d(getClass(),"checkCardAcquisition","Il n'y a pas de cmc7 pour le credit COF");
                    this.cmc7 = RCTpe.buildCodeCreditCofinoga("7311", "COMPTANT");
                }
            }

            if(typeAttendu != null){
                return typeAttendu.trim().equals(c3Response.getcCardType().trim());
            }else {
                return cardType != JC3ApiConstants.C3CardTypes.C3_CARDTYPE_PSD;
            }
        }

        //region TpeHandler.IPrelecture
        @Override
        public void addCodeCredit(String cmc7) {
            // The value is stored for the process command, which doTransaction builds after
            // onPrelecture.
            log("addCodeCredit", "'" + cmc7 + "'");
            this.cmc7 = cmc7;
        }

        @Override
        public void changeMontant(long montant) {
            amount = montant;
        }

        @Override
        public CardType getCardType() {
            // These getters read cardAcquisition, which is set by the acquisition check.
            return trigramToCardType(cardAcquisition.getcCardTypeEnum());
        }

        @Override
        public String getNumFid() {
            // Tag 72 of the extension is read only for CardType.cofinoga cards; other types give
            // null. getDF71 follows the same rule with tag 71.
            if(getCardType() == CardType.cofinoga){
                return PaymentDevice.getDF("72", cardAcquisition.getcExtension());
            }
            return null;
        }

        @Override
        public String getDF71() {
            if(getCardType() == CardType.cofinoga){
                return PaymentDevice.getDF("71", cardAcquisition.getcExtension());
            }
            return null;
        }
        //endregion
    }

    /**
     * Wallet payments go straight to the library's wallet calls, without card acquisition. Only
     * DEBIT, CREDIT and ANNULATION are handled; any other operation leaves the result null, which
     * start reports as cant-connect. A blank barcode returns a missing-QR-code message for DEBIT
     * and a missing-file-number message otherwise.
     */
    @SuppressWarnings("unused")
    private class TransactionAlipayWeChat extends Transaction {
        private String barcode;

        private TransactionAlipayWeChat(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String uuidTicket, String numeroBorne, String barcode){
            super(handler, paymentOperation, montant, currency, uuidTicket, numeroBorne, null, null );
            this.barcode = barcode;
        }

        @Override
        protected Object doOperation() {
            Object result = null;
            if(!Utils.isBlank(barcode)){
                String cUserData1 = createCUserData1();
                if(paymentOperation == PayCodes.PaymentOperation.DEBIT){
                    result = getC3().processC3VasQRCodeWalletDebit(getTpvNumber(), caisse, amount, currency.code, ticketID, barcode, cUserData1, null);
                }else if(paymentOperation == PayCodes.PaymentOperation.CREDIT){
                    result = getC3().processC3VasQRCodeWalletRefund(getTpvNumber(), caisse, amount, currency.code, ticketID, barcode, null, cUserData1, null);
                }else if(paymentOperation == PayCodes.PaymentOperation.ANNULATION){
                    result = getC3().processC3VasQRCodeWalletCancellation(getTpvNumber(), caisse, amount, currency.code, ticketID, barcode, null, cUserData1, null);
                }
            }else {
                result = paymentOperation == PayCodes.PaymentOperation.DEBIT ? "QRCode manquant" : "Numéro dossier manquant";
            }
            return result;
        }

        @Override
        public void fillTransactionResultWithExtras(JC3ApiC3Rspn result) {
            // For a DEBIT, the scanned code is stored in the result as 'valeur_saisie' before the
            // common fields are filled.
            if(paymentOperation == PayCodes.PaymentOperation.DEBIT){
                handler.getResult().addExtra("valeur_saisie", barcode);
            }
            super.fillTransactionResultWithExtras(result);
        }
    }

    /**
     * Its amount and currency fields are separate from Operation's, which keep their defaults;
     * these separate fields are the ones passed to the cheque debit call. The cheque line is
     * rebuilt by rebuildPisteCheque just before sending.
     */
    private class OperationControleCheque extends Operation {
        private String zone;
        private long montantC3;
        private Currency currency;

        private OperationControleCheque(TpeHandler handler, String zone, long montantC3, Currency currency, String caisse) {
            super(handler, caisse);
            this.zone = zone;
            this.montantC3 = montantC3;
            this.currency = currency;
        }

        @Override
        protected Object doOperation() {
            zone = rebuildPisteCheque(zone);
            return getC3().processC3ChequeDebit(getTpvNumber(), caisse, montantC3, currency.code, zone, createCUserData1(), null);
        }
    }

    /**
     * Asks the terminal for its offline transactions; fillTransactionResultWithExtras parses them
     * from cUserData2.
     */
    private class OperationTransactionOffline extends Operation {

        private OperationTransactionOffline(TpeHandler handler, String caisse) {
            super(handler, caisse);
        }

        @Override
        protected Object doOperation() {
            return getC3().processC3GetNumOfOfflineTransactions(IngenicoC3.this.getTpvNumber());
        }
    }

    /**
     * Aborts a pending card acquisition. It has no caller-supplied handler, so errors go to the
     * TpeHandler that Operation creates.
     */
    @SuppressWarnings("unused")
    private class OperationAbort extends Operation {

        private OperationAbort(String caisse) {
            super(null, caisse);
        }

        @Override
        protected Object doOperation() {
            return getC3().processC3AbortAfterCardAcquisition(IngenicoC3.this.getTpvNumber(), caisse);
        }
    }
}
