/*
 * Adapts a Verifone payment terminal to the generic payment-device flow by handing configuration
 * and transactions to a Concert V3 protocol object. The protocol is rebuilt from the
 * "config_setup_rc" JSON when the device is loaded. It is replaced when the user picks a protocol
 * during configuration, and toJSON writes it back under the same key. Until a protocol has been
 * restored or chosen, transactions stop with an error message. The nested VerifoneConcertV3 wraps
 * a ConcertProtocolV3 and saves its Concert port only when the terminal is on Ethernet.
 */
package fr.zalritia.tpe.verifone;

import android.app.Activity;

import fr.zalritia.tpe.AbstractProtocole;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.concert.ConcertDevice;
import fr.zalritia.tpe.concert.ConcertProtocol;
import fr.zalritia.tpe.concert.ConcertProtocolV3;
import fr.zalritia.tpe.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class VerifoneDevice extends PaymentDevice {
    /**
     * Null until it is restored from JSON with a matching reference or chosen during
     * configuration; startExecuteTransaction and toJSON both check for that.
     */
    private AbstractProtocole protocole;

    public VerifoneDevice() {
        super(PaymentDeviceType.VERIFONE);
    }

    @Override
    public void constructJSONObject(JSONObject payment_device_json) {
        super.constructJSONObject(payment_device_json);
        // Overwrites any current protocol; createProtocole returns null when the saved reference
        // names no known protocol, which leaves the device without one.
        protocole = createProtocole(
                Utils.JSONUtils.getJSONObject(payment_device_json, "config_setup_rc"),
                this
        );
    }

    //Surcharge car le tpe peut-être connecté en ETHERNET
    @Override
    protected void startCheckAppairage(final Runnable runnable, final String identPDV) {
        // For an Ethernet terminal the pairing check is skipped and the continuation runs at once;
        // other connections go through the base check.
        if(isEthernet())
            runnable.run();
        else
            super.startCheckAppairage(runnable, identPDV);
    }

    @Override
    protected void startExecuteConfiguration(Activity activity, String identPDV) {
        // Index 0 of this list maps to VerifoneConcertV3 in the callback below, so adding an entry
        // needs a matching branch there.
        List<String> choice = Arrays.asList(
                "ConcertV3");
        getHandler().choice(choice, true,new Result<Integer>() {
            @Override
            public void run(Integer data) {
                // A null index means nothing was chosen and ends as a cancellation; otherwise the
                // selected protocol is configured, or the flow is cancelled if none is set.
                if(data != null){
                    if (data == 0) {
                        protocole = new VerifoneConcertV3(VerifoneDevice.this);
                    }

                    if(protocole != null){
                        protocole.startConfiguration(getHandler(), identPDV);
                    } else {
                        cancel();
                    }

                } else {
                    cancel();
                }
            }

            @Override
            public void cancel() {
                // Every cancel path reports the error "Annulation" to the handler.
                getHandler().error("Annulation");
            }
        });
    }

    @Override
    protected void startExecuteTransaction(final Activity activity, PayCodes.PaymentOperation operation, long montant, Currency currency, String numero_operation, String reference, Extra... extras) {

        // A null protocol means the device was never configured or its saved setup was not
        // recognised.
        if(protocole == null){
            getHandler().error("Erreur de protocole");
            return;
        }
        protocole.startTransaction(
                getHandler(),
                activity,
                operation,
                montant,
                currency,
                numero_operation,
                reference,
                extras
            );
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = super.toJSON();
        // Without a protocol the "config_setup_rc" key is left out of the output.
        if(protocole != null){
            Utils.JSONUtils.put(jsonObject, "config_setup_rc", protocole.toJSON());
        }
        return jsonObject;
    }

    private static AbstractProtocole createProtocole(JSONObject json, PaymentDevice device){
        AbstractProtocole protocole = null;
        // Only a setup whose reference equals the simple class name "VerifoneConcertV3" is
        // restored; any other value yields null.
        if(Utils.JSONUtils.getString(json, AbstractProtocole.REF).equals(VerifoneConcertV3.class.getSimpleName())){
            protocole = new VerifoneConcertV3(device);
            protocole.fromJSON(json);
        }
        return protocole;
    }

    /**
     * Keeps one ConcertProtocolV3 for the wrapper's lifetime, so the port restored or configured
     * on it is the one every transaction uses.
     */
    public static class VerifoneConcertV3 extends AbstractProtocole {

        //Surcharge spécifique pour les vérifones : conserve le port ConcertV3 lors des transactions
        private ConcertProtocolV3 concertProtocol;

        private VerifoneConcertV3(PaymentDevice paymentDevice) {
            this.concertProtocol = new ConcertProtocolV3(paymentDevice);
        }

        @Override
        public void fromJSON(JSONObject json) {
            // The port is read only for Ethernet, which matches toJSON writing it only in that
            // case.
            if(concertProtocol.getDevice().isEthernet()){
                int port = Utils.JSONUtils.getInt(json, "port_concert");
                concertProtocol.setPort(port);
            }
        }

        @Override
        public void startConfiguration(final TpeHandler tpeHandler, final String identPDV) {
            // Passes a single-entry list holding this wrapper's own ConcertProtocolV3, so the
            // object being configured is the one later transactions use; onSuccess forwards to
            // successConfiguration.
            new ConcertDevice.Configuration(
                    identPDV,
                    null,
                    concertProtocol.getDevice(),
                    null,
                    Arrays.asList(new ConcertProtocol[]{concertProtocol}),
                    new ConcertDevice.Configuration.ConcertConfigListener() {
                        @Override
                        public void onSuccess(ConcertProtocol protocol) {
                            tpeHandler.successConfiguration();
                        }

                        @Override
                        public String getDefaultPort() {
                            // Default port handed to the configuration as text.
                            return "5000";
                        }
                    }
                );
        }

        @Override
        public void startTransaction(final TpeHandler tpeHandler, final Activity activity, PayCodes.PaymentOperation operation, long montant, Currency currency, String numero_operation, String reference, Extra... extras) {
            if(concertProtocol == null){
                tpeHandler.error("Erreur de protocole");
                return;
            }
            // Sends operation, amount, currency and reference; numero_operation and extras are not
            // passed on.
            concertProtocol.sendMontant(
                    operation,
                    montant,
                    currency,
                    reference,
                    new ConcertProtocol.ConcertListener() {
                        @Override
                        public void onConnected() {
                            tpeHandler.displayMessage(R.string.config_tpe_instructions);
                        }

                        @Override
                        public void onEnd(ConcertProtocol.Result result) {
                            // The card type is stored on the shared result before the outcome is
                            // checked, so it is set for failures too.
                            tpeHandler.getResult().setCardType(result.getCardType());
                            // Only TRANSACTION_SUCCESS counts as success; any other code becomes
                            // the device's error text for that code.
                            if(result.getReturnCode() == ConcertProtocol.ReturnCode.TRANSACTION_SUCCESS){
                                tpeHandler.success(Operation.TypeSuccess.TRANSACTION);
                            } else {
                                tpeHandler.error(concertProtocol.getDevice().getStrError(result.getReturnCode()));
                            }
                        }
                    }
            );
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = super.toJSON();
            // The version is always saved, the port only for Ethernet, mirroring fromJSON.
            Utils.JSONUtils.put(json, "version", Integer.valueOf(concertProtocol.getVersion()));

            if(concertProtocol.getDevice().isEthernet()){
                Utils.JSONUtils.put(json, "port_concert", Integer.valueOf(concertProtocol.getPort()));
            }
            return json;
        }
    }
}
