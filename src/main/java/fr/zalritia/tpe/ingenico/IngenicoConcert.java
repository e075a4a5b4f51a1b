/*
 * Drives Ingenico terminals over the Concert protocol: configuration picks and stores a
 * ConcertProtocol, JSON restores or saves it, and each payment sends the amount through it and
 * maps the outcome onto the handler. The inner ProtocolIngenico frames each message, queues bytes
 * for a background sending loop and advances a step counter from the terminal's replies until EOT
 * stops the loop and reports the parsed return code. Subclasses supply the concrete protocol, its
 * amount format and how a reply is read.
 */
package fr.zalritia.tpe.ingenico;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.concert.ConcertDevice;
import fr.zalritia.tpe.concert.ConcertProtocol;
import fr.zalritia.tpe.concert.ConcertProtocolV3;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class IngenicoConcert extends Ingenico {

    /**
     * Null until it is built from JSON or set by a successful configuration; startExecute refuses
     * to run without it.
     */
    private ConcertProtocol concertProtocol;

    protected IngenicoConcert(final IngenicoDevice device) {
        super(device);
    }

    protected IngenicoConcert(final IngenicoDevice device, final JSONObject jsonObject) {
        super(device);
        concertProtocol = createProtocol(jsonObject);
    }

    @Override
    public void updateJSON(final JSONObject jsonObject) {
        // Builds a new protocol from the JSON and drops any configured one.
        concertProtocol = createProtocol(jsonObject);
    }

    @Override
    public JSONObject toJSON(JSONObject jsonObject) {
        return ConcertProtocol.toJSON(device, jsonObject, concertProtocol);
    }


    @Override
    public void startConfiguration(final TpeHandler handler, String usageId) {
        List<ConcertProtocol> concertProtocols = new ArrayList<>();
        concertProtocols.add(createProtocol());
        // One fresh protocol is offered to a Configuration object that is not kept. Only its
        // listener feeds back, storing the chosen protocol before notifying the handler, with 8888
        // proposed as the default port.
        new ConcertDevice.Configuration(usageId, null, device, null, concertProtocols, new ConcertDevice.Configuration.ConcertConfigListener() {
            @Override
            public void onSuccess(final ConcertProtocol protocol) {
                concertProtocol = protocol;
                handler.successConfiguration();
            }

            @Override
            public String getDefaultPort() {
                return "8888";
            }
        });
    }

    @Override
    public void startInitialisation(TpeHandler handler, String numCaisse) {

    }

    @Override
    public void startExecute(final TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montant, final Currency currency, String numeroTpe, String numCaisse, PaymentDevice.Extra... extra) {
        if (concertProtocol == null) {
            handler.error("Erreur de protocole");
            return;
        }
        concertProtocol.sendMontant(paymentOperation, montant, currency, numCaisse, new ConcertProtocol.ConcertListener() {
            @Override
            public void onConnected() {
                handler.displayMessage(R.string.config_tpe_instructions);
            }
            @Override
            public void onEnd(ConcertProtocol.Result result) {
                // The card type is copied whatever the outcome; only TRANSACTION_SUCCESS counts as
                // success, and the device turns every other code into an error message.
                handler.getResult().setCardType(result.getCardType());
                if (result.getReturnCode() == ConcertProtocol.ReturnCode.TRANSACTION_SUCCESS) {
                    handler.success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
                } else {
                    handler.error(device.getStrError(result.getReturnCode()));
                }
            }
        });
    }

    protected abstract ProtocolIngenico createProtocol(JSONObject jsonObject);

    protected abstract ProtocolIngenico createProtocol();

    protected abstract class ProtocolIngenico extends ConcertProtocolV3 {

        /**
         * The framed message, sent after the terminal's first acknowledgement.
         */
        private byte[] data;
        /**
         * Queue drained one array at a time by the sending thread; readMessage appends replies to
         * it.
         */
        private List<byte[]> dataToSend = new ArrayList<>();
        /**
         * Handshake progress: 1 after the first ACK, 2 after the second, 3 on a STX reply, 4 once
         * the result reply is parsed.
         */
        private int step = 0;
        private boolean running = true;
        /**
         * Stays TRANSACTION_ERROR until a result reply is parsed, so an EOT with no parsed result
         * ends as an error.
         */
        private ReturnCode returnCode = ReturnCode.TRANSACTION_ERROR;

        protected ProtocolIngenico(PaymentDevice paymentDevice) {
            super(paymentDevice);
        }

        /**
         * Only this JSON constructor swaps in an Ethernet check connection and reads the port from
         * port_concert; the one-argument form leaves both untouched.
         */
        protected ProtocolIngenico(PaymentDevice paymentDevice, JSONObject jsonObject) {
            super(paymentDevice);
            //si connexion Ethernet on remplace par la version pour Ingenico
            if (paymentDevice.isEthernet()) {
                device.setConnection(new Connection.CheckConnectionEthernet(paymentDevice.getAddress()));
                port = Utils.JSONUtils.getInt(jsonObject, "port_concert");
            }
        }

        @Override
        public void init(String numCaisse, ConcertListener listener) {
            this.listener = listener;
            this.listener.onStart();
            // Version 3 sends a fixed command built around the formatted register number; other
            // versions send a DEBIT of 1000 in EUR formatted by the subclass.
            if (getVersion() == 3) {
                this.start("CZ0040300CJ012000000000000CA" + formatCaisse(numCaisse) + "CD" + "001" + "I");
            } else {
                this.start(this.formatMontant(PayCodes.PaymentOperation.DEBIT, 1000, Currency.EUR, numCaisse));
            }
        }

        @Override
        protected abstract String formatMontant(PayCodes.PaymentOperation paymentOperation, long montant, Currency currencyCode, String numCaisse);

        protected abstract ReturnCode getResult(byte[] result);

        @Override
        public abstract int getVersion();


        @Override
        protected int envoiDonnees(String data) {
            // Resets the step counter and keeps the framed text. Over USB a single 0x05 byte goes
            // first and the framed data waits for an acknowledgement; other links queue the plain,
            // unframed text bytes.
            step = 0;
            this.data = formatData(data);
            if (device.isUSB()) {
                dataToSend.add(new byte[]{0x05});
            } else {
                dataToSend.add(data.getBytes());
            }
            startThreadProtocole();
            return 0;
        }

        /**
         * Each call starts another thread that polls the queue every 200 ms while running is true.
         */
        private void startThreadProtocole() {
            running = true;
            Utils.ThreadUtils.createAndStart(IngenicoConcert.class, "startThreadProtocole", new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        if (dataToSend.isEmpty()) {
                            Utils.sleep(200);
                        } else {
                            sendData();
                        }
                    }
                }
            });
        }

        private void sendData() {
            if (dataToSend.isEmpty()) {
                return;
            }
            // The head is removed before writing, so a failed write is not retried. A negative
            // write result ends with UNABLE_TO_CONNECT, and an exception also stops the sending
            // loop.
            byte[] byteArray = dataToSend.remove(0);
            try {
                log("SEND : " + Utils.StringUtils.bytesToHex(byteArray));
                log("SEND V3 : " + bytesToChar(byteArray));
                int res = socket.write(byteArray);
                if (res < 0) {
                    end(ReturnCode.UNABLE_TO_CONNECT);
                }
            } catch (Exception e) {
                running = false;
                end(ReturnCode.UNABLE_TO_CONNECT);
            }
        }

        @Override
        protected int readMessage(byte[] result) {
            String response = bytesToChar(result);

            log("READ V3 : " + response);
            log("READ HEXA : " + Utils.StringUtils.bytesToHex(result));

            // Replies are matched by their text from bytesToChar: the first ACK queues the framed
            // data, and the second queues a 0x04 byte.
            if (response.contains("ACK")) {
                step++;
                if (step == 1) {
                    dataToSend.add(data);
                }
                if (step == 2) {
                    dataToSend.add(new byte[]{0x04});
                }
            }
            if (response.contains("ENQ")) {
                // Each ENQ is answered with a 0x06 byte.
                dataToSend.add(new byte[]{0x06});
            }
            // The reply after a STX reply is taken as the result; for example, STX, then a result
            // reply, then EOT gives step 3, then step 4 with the parsed code, then the end.
            if (response.contains("STX")) {
                step = 3;
            } else if (step == 3) {
                step = 4;
                returnCode = getResult(result);
            }
            // EOT stops the sending loop, ends with the current return code and returns 2; any
            // other reply returns 1.
            if (response.contains("EOT")) {
                running = false;
                end(returnCode);
                return 2;
            } else {
                return 1;
            }
        }

        /**
         * Frames data as byte 2, the payload, byte 3, then the LRC of the payload alone; for
         * example, AB becomes five bytes: 2, A, B, 3, checksum.
         */
        private byte[] formatData(String data) {
            List<Byte> dataToSend = new ArrayList<>();
            dataToSend.add((byte) 2);
            byte[] bData = data.getBytes();
            for (byte bDatum : bData) {
                dataToSend.add(bDatum);
            }
            dataToSend.add((byte) 3);
            byte checksum = calculLRC(bData);
            dataToSend.add(checksum);

            int i = 0;
            byte[] byteTab = new byte[dataToSend.size()];
            for (byte B : dataToSend) {
                byteTab[i] = B;
                i++;
            }
            return byteTab;
        }


    }

}
