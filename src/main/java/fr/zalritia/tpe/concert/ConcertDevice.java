/*
 * Drives a payment terminal over the Concert protocol through Bluetooth, Ethernet or USB, on top
 * of the generic PaymentDevice flow. Loading from JSON builds the ConcertProtocol, and toJSON
 * writes it back. The pairing check first asks for a missing Ethernet IP or port. Configuration
 * and first payments run the nested Configuration class, which tries candidate protocol objects
 * one after another until one is accepted and hands it back through a listener. The accepted
 * protocol replaces the concertProtocol field, which later transactions use directly through
 * sendMontant.
 */
package fr.zalritia.tpe.concert;

import android.app.Activity;
import android.text.InputType;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConcertDevice extends PaymentDevice {

    /**
     * Stays null until constructJSONObject or a successful Configuration sets it; a transaction
     * started while it is null only reports a protocol error.
     */
    private ConcertProtocol concertProtocol;

    public ConcertDevice() {
        super(PaymentDeviceType.CONCERT);
    }

    @Override
    public void constructJSONObject(JSONObject data) {
        super.constructJSONObject(data);
        // Runs after the superclass has loaded its part of data, so ConcertProtocol.create sees
        // the device state already set from the same JSON.
        this.concertProtocol = ConcertProtocol.create(this, data);
    }

    @Override
    protected void startCheckAppairage(Runnable onSuccess, String idClient) {
        // Only an Ethernet device that already has a protocol can need an IP or port; every other
        // case goes straight to the superclass check.
        if(isEthernet() && concertProtocol != null){
            final String address = connection.getAddress();
            final int port = concertProtocol == null ? 0 : concertProtocol.port;
            List<String> titles = new ArrayList<>();
            List<String> contents = new ArrayList<>();
            // An empty address means no terminal IP is known, so an IP field is requested,
            // prefilled with the local Ethernet prefix.
            if(address.length() == 0){
                titles.add(RCTpe.getContext().getString(R.string.ip_terminal));
                contents.add(Utils.EthernetUtils.getIpPrefix());
            }
            // A port of zero or below counts as unset; debug builds prefill 6006 and release
            // builds leave the field empty.
            if(port <= 0){
                titles.add("Port du terminal");
                contents.add(Utils.isDebug() ? "6006" : "");
            }

            // Nothing is missing, so no dialog is shown and the superclass check runs with the
            // stored values.
            if(titles.isEmpty()){
                super.startCheckAppairage(onSuccess, idClient);
                return;
            }

            Integer[] format = new Integer[]{InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, InputType.TYPE_CLASS_NUMBER};
            getHandler().input(
                    titles.toArray(new String[titles.size()]),
                    contents.toArray(new String[contents.size()]),
                    format,
                    new Result<String[]>() {
                        @Override
                        public void run(String[] data) {
                            // Answers come back in the order of titles, so the IP, when it was
                            // asked, is always data[0].
                            if(address.length() == 0){
                                try {
                                    String ip = data[0];
                                    // Building the connection from an unusable IP throws; the
                                    // catch marks the device not connected, shows an error and
                                    // returns before the port is read or anything is saved.
                                    Connection con = new Connection.CheckConnectionEthernet(ip);
                                    setConnection(con);
                                    setStatutConnexion(StatutConnexion.NOT_CONNECTED, false);
                                } catch (Exception e) {
                                    setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                    getHandler().error("L'ip est invalide");
                                    return;
                                }
                            }

                            if(port <= 0){
                                try{
                                    int port_tmp = Integer.parseInt(data[address.length() == 0 ? 1 : 0]);
                                    concertProtocol.port = port_tmp;
                                    setStatutConnexion(StatutConnexion.NOT_CONNECTED, false);
                                }catch(Exception e){
                                    setStatutConnexion(StatutConnexion.NOT_CONNECTED);
                                    getHandler().error("Le port est invalide.");
                                    return;
                                }
                            }

                            // The new IP and port are persisted before the pairing check is
                            // restarted with the same client id and callback, so a later load
                            // finds them.
                            save();
                            checkAppairage(idClient, onSuccess);
                        }

                        @Override
                        public void cancel() {
                            // Cancelling leaves the device marked not connected and reports an
                            // error without a message.
                            setStatutConnexion(StatutConnexion.NOT_CONNECTED, false);
                            getHandler().error(null);
                        }
                    });
        }else{
            super.startCheckAppairage(onSuccess, idClient);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // The superclass fields are written first, then ConcertProtocol adds the protocol data to
        // the same object.
        return ConcertProtocol.toJSON(this, json, this.concertProtocol);
    }

    @Override
    protected void startExecuteConfiguration(Activity activity, String idClient) {
        // No payment is attached, so Configuration detects the version through init; the empty
        // list makes it build its own candidates, and the accepted protocol becomes the device
        // protocol.
        new Configuration(idClient, null, this, concertProtocol, new ArrayList<ConcertProtocol>(), new Configuration.ConcertConfigListener() {
            @Override
            public void onSuccess(ConcertProtocol concertProtocol) {
                ConcertDevice.this.concertProtocol = concertProtocol;
                getHandler().successConfiguration();
            }
        });
    }

    @Override
    protected void startExecuteTransaction(Activity act, PayCodes.PaymentOperation paymentOperation, long sommeC3, Currency currency, String idExterneTransaction, String idClient, Extra... extra) {
        if(concertProtocol == null){
            getHandler().error("Erreur de protocole");
            return;
        }else if(concertProtocol instanceof ConcertProtocol.ConcertProtocolTMP){
            // Temporary protocol: detect the Concert version while sending the amount
            new Configuration(idClient, new PaymentObject(paymentOperation, sommeC3, currency), this, concertProtocol, new ArrayList<ConcertProtocol>(), new Configuration.ConcertConfigListener() {
                @Override
                public void onSuccess(ConcertProtocol concertProtocol) {
                    // The detected protocol is stored and saved, so the next transaction is no
                    // longer a ConcertProtocolTMP and goes straight to sendMontant.
                    ConcertDevice.this.concertProtocol = concertProtocol;
                    ConcertDevice.this.save();
                    getHandler().success(Operation.TypeSuccess.TRANSACTION);
                }
            });
            return;
        }
        // Regular path: the amount is sent with the known protocol and the terminal result decides
        // success or error.
        concertProtocol.sendMontant(paymentOperation, sommeC3, currency, idClient, new ConcertProtocol.ConcertListener() {
            @Override
            public void onConnected() {
                getHandler().displayMessage(R.string.config_tpe_instructions);
            }
            @Override
            public void onEnd(ConcertProtocol.Result result) {
                // The card type is copied before the return code is checked, so the result carries
                // it on failure as well as on success.
                getHandler().getResult().setCardType(result.getCardType());
                // Only TRANSACTION_SUCCESS counts as a payment; every other code is turned into a
                // message by getStrError.
                if(result.getReturnCode() == ConcertProtocol.ReturnCode.TRANSACTION_SUCCESS){
                    getHandler().success(Operation.TypeSuccess.TRANSACTION);
                }else{
                    getHandler().error(getStrError(result.getReturnCode()));
                }
            }
        });
    }

    /**
     * Tries the candidates in tests in order, starting at index 0, and reports the first accepted
     * one to the listener. A rejected candidate is closed, and after a 3 second pause nextVersion
     * moves to the next one. Running out of candidates ends with an error. The constructor starts
     * the whole process itself, either at once or after an IP and port dialog.
     */
    public static class Configuration{

        private List<ConcertProtocol> tests;
        private PaymentDevice device;
        private String caisse;
        /**
         * Index in tests of the candidate being tried; compared against a captured copy so delayed
         * questions from an earlier candidate are dropped.
         */
        private int indexTest = 0;
        /**
         * Candidate currently being tried; set back to null once it is rejected.
         */
        private ConcertProtocol protocol;
        private ConcertConfigListener onSuccess;
        /**
         * Non-null means each candidate is tested by sending this payment; null means it is tested
         * with init.
         */
        private PaymentObject paymentObject;
        private String ip = "";
        private int port = 0;

        public Configuration(String caisse, PaymentObject paymentObject, PaymentDevice device, ConcertProtocol concertProtocol, List<ConcertProtocol> tests, ConcertConfigListener listener) {
            this.caisse = caisse;
            this.paymentObject = paymentObject;
            this.onSuccess = listener;
            this.device = device;
            this.tests = tests;
            if(device.isEthernet())
                ip = device.getAddress();
            // Without an existing protocol the port stays 0, which counts as unknown and triggers
            // the port prompt on Ethernet.
            if(concertProtocol != null)
                port = concertProtocol.port;
            if(this.tests.isEmpty()){
                // Builds candidates from entries 1 and 2 of ConcertProtocol.versions() for the
                // device transport; a create call returning null is skipped, so the list can hold
                // fewer than two.
                for (int i = 1; i <= 2 ; i++) {
                    ConcertProtocol protocol = null;
                    if(device.isBluetooth()){
                        protocol = ConcertProtocol.create(ConcertProtocol.versions()[i], Utils.BluetoothUtils.getPairedDeviceByName(device.getDeviceName()), device);
                    }else if(device.isEthernet()) {
                        protocol = ConcertProtocol.create(ConcertProtocol.versions()[i], ip, port, device);
                    }else if(device.isUSB()) {
                        protocol = ConcertProtocol.create(ConcertProtocol.versions()[i], device.getUsbDevice(), device);
                    }
                    if(protocol != null) this.tests.add(protocol);
                }
            }

            // Bluetooth and USB never prompt; Ethernet starts at once only when both a non-blank
            // IP and a positive port are known.
            if((!Utils.isBlank(ip) && port > 0) || device.isBluetooth() || device.isUSB()){
                nextTest();
            }else{
                List<String> titles = new ArrayList<>();
                List<String> contents = new ArrayList<>();
                if(Utils.isBlank(ip)){
                    titles.add("IP du terminal");
                    contents.add(Utils.EthernetUtils.getIpPrefix());
                }
                if(port <= 0){
                    titles.add("Port du terminal");
                    // The listener supplies the prefill; its default gives 6006 in debug builds
                    // and an empty string otherwise.
                    contents.add(listener.getDefaultPort());
                }

                Integer[] format = new Integer[]{InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, InputType.TYPE_CLASS_NUMBER};
                device.getHandler().input(
                        titles.toArray(new String[titles.size()]),
                        contents.toArray(new String[contents.size()]),
                        format,
                        new Result<String[]>() {
                            @Override
                            public void run(String[] data) {
                                // Answers follow the order of titles: if the IP was asked it is
                                // data[0] and any port is data[1]; otherwise the single answer is
                                // the port, e.g. {"6006"} gives port 6006.
                                if(Utils.isBlank(ip)){
                                    ip = data[0];
                                    if(port <= 0){
                                        port = getPort(data[1]);
                                    }
                                }else{
                                    port = getPort(data[0]);
                                }
                                // Testing starts only when both values are usable; a blank IP or a
                                // port of zero or below ends with an error instead.
                                if(Utils.isBlank(ip)){
                                    device.getHandler().error("L'ip est invalide.'");
                                }else if(port <= 0){
                                    device.getHandler().error("Le port est invalide.");
                                }else{
                                    nextTest();
                                }
                            }
                            // A non-numeric answer gives 0, which the check above then rejects as
                            // an invalid port.
                            private int getPort(String data){
                                try{
                                    return Integer.parseInt(data);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    return 0;
                                }
                            }
                            @Override
                            public void cancel() {
                                device.getHandler().error(null);
                            }
                        });
            }
        }

        /**
         * Ethernet candidates may have been built before the dialog filled in ip and port, so each
         * one gets a fresh connection to the current IP and the current port just before it is
         * used.
         */
        private void initProtocole(ConcertProtocol protocol){
            if(device.isEthernet()) {
                protocol.device.setConnection(new Connection.CheckConnectionEthernet(this.ip));
                protocol.port = this.port;
            }
        }

        /**
         * Makes the candidate at indexTest current and starts its test; called for the first
         * candidate and again by nextVersion for each later one.
         */
        private void nextTest(){
            log(device,"Configuration","nextTest : "+indexTest+" / "+(tests.size()-1));
            protocol = tests.get(indexTest);
            initProtocole(protocol);
            initDevice();
        }

        /**
         * Tests the current candidate either by sending the stored payment or by running init, and
         * either accepts it through onSuccess or schedules nextVersion.
         */
        protected void initDevice(){
            log(device,"Configuration","initDevice : "+indexTest+" / "+(tests.size()-1));
            if(protocol == null){
                device.getHandler().error("Error");
            }else{
                if(paymentObject != null){
                    // Payment mode: a candidate is accepted only when the terminal returns
                    // TRANSACTION_SUCCESS, so detection and the first payment happen together.
                    protocol.sendMontant(paymentObject.paymentOperation, paymentObject.montantC3, paymentObject.currency, caisse, new ConcertProtocol.ConcertListener() {
                        @Override
                        public void onStart() {
                            device.getHandler().displayMessage(Utils.getString(device.getHandler().getContext(), R.string.config_tpe_connexion)+" - Concert Version "+protocol.getVersion());
                        }
                        @Override
                        public void onConnected() {
                            device.getHandler().displayMessage(R.string.config_tpe_instructions);
                        }
                        @Override
                        public void onEnd(ConcertProtocol.Result result) {
                            // The link is closed before the result is judged, so a rejected
                            // candidate does not hold the connection while the next one is tried.
                            protocol.close();
                            if(result.getReturnCode() == ConcertProtocol.ReturnCode.TRANSACTION_SUCCESS){
                                onSuccess.onSuccess(protocol);
                            }else{
                                // Clearing protocol stops stray callbacks from using it; the 3000
                                // ms delay leaves the error message on screen before the next
                                // candidate starts.
                                protocol = null;
                                device.getHandler().displayMessage(device.getStrError(result.getReturnCode()));
                                device.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        nextVersion();
                                    }
                                }, 3000);
                            }
                        }
                    });
                }else{
                    // Configuration mode: the candidate is tested with init instead of a payment.
                    protocol.init(
                            caisse,
                            new ConcertProtocol.ConcertListener() {
                                // Set when the user confirms the terminal question; the session
                                // end is then taken as acceptance, whatever its return code.
                                private boolean waitForCancel = false;
                                @Override
                                public void onStart() {
                                    device.getHandler().displayMessage(Utils.getString(device.getHandler().getContext(), R.string.config_tpe_connexion)+" - Concert Version "+protocol.getVersion());
                                }
                                @Override
                                public void onConnected() {
                                    // Version 3 is judged only by its end result; for other
                                    // versions the user is asked about the terminal one second
                                    // after the connection is made.
                                    if(protocol.getVersion() != 3){
                                        // The index is captured so the delayed question is shown
                                        // only if the same candidate is still being tried and has
                                        // not been rejected.
                                        final int index = indexTest;
                                        device.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(index == indexTest && protocol != null){
                                                    device.getHandler().question(
                                                            "Concert V"+protocol.getVersion()+" : "+device.getString(R.string.config_tpe_concert),
                                                            Utils.getString(device.getHandler().getContext(), R.string.oui).toUpperCase(),
                                                            Utils.getString(device.getHandler().getContext(), R.string.non).toUpperCase(),
                                                            new Result<Boolean>() {
                                                                @Override
                                                                public void run(Boolean data) {
                                                                    // A null answer is treated as no.
                                                                    if(data != null && data){
                                                                        waitForCancel = true;
                                                                        device.getHandler().displayMessage(R.string.config_tpe_concert_press_cancel);
                                                                    }else{
                                                                        // On no the candidate is closed and dropped, and the
                                                                        // next one starts without the 3 second pause.
                                                                        protocol.close();
                                                                        protocol = null;
                                                                        nextVersion();
                                                                    }
                                                                }
                                                                @Override
                                                                public void cancel() {
                                                                    device.getHandler().error(null);
                                                                }
                                                            });
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                                @Override
                                public void onEnd(ConcertProtocol.Result result) {
                                    protocol.close();
                                    // A version 3 candidate is accepted only on
                                    // TRANSACTION_SUCCESS.
                                    if(protocol.getVersion() == 3 && result.getReturnCode() == ConcertProtocol.ReturnCode.TRANSACTION_SUCCESS){
                                        onSuccess.onSuccess(protocol);
                                    }else{
                                        // Without a confirmed question, any other result rejects
                                        // the candidate and moves on after 3 seconds.
                                        if(!waitForCancel){
                                            protocol = null;
                                            device.getHandler().displayMessage(device.getStrError(result.getReturnCode()));
                                            device.getHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nextVersion();
                                                }
                                            }, 3000);
                                        }else{
                                            // The user confirmed the question and was told to
                                            // press cancel on the terminal, so the ending session
                                            // accepts this candidate.
                                            onSuccess.onSuccess(protocol);
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        }

        /**
         * Advances to the next candidate. Once the list is exhausted it reports that configuration
         * is impossible and keeps a ConcertProtocolTMP with the current port in this
         * Configuration; the success listener is not called.
         */
        private void nextVersion(){
            log(device,"Configuration","nextVersion : "+indexTest+" > "+(indexTest+1));
            indexTest++;
            if(indexTest < tests.size()){
                nextTest();
            }else{
                device.getHandler().error(device.getString(R.string.config_tpe_concert_impossible));
                this.protocol = new ConcertProtocol.ConcertProtocolTMP(device, this.port);
            }
        }

        public interface ConcertConfigListener{
            void onSuccess(ConcertProtocol concertProtocol);
            /**
             * Prefill for the port field when the port is unknown; implementers may override it.
             */
            default String getDefaultPort(){
                return Utils.isDebug() ? "6006" : "";
            }
        }
    }

    /**
     * Holds the operation, amount and currency for payment-mode detection; Configuration reads the
     * fields directly when it calls sendMontant.
     */
    public static class PaymentObject{
        private PayCodes.PaymentOperation paymentOperation;
        private long montantC3;
        private Currency currency;
        public PaymentObject(PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency) {
            this.paymentOperation = paymentOperation;
            this.montantC3 = montantC3;
            this.currency = currency;
        }
    }
}
