/*
 * Handles the Concert V3 variant of the Ingenico Concert link by supplying its own protocol
 * object. The protocol parses each terminal message as a TLV list and maps the value under tag
 * "AE" to a transaction result. When that result is success or user cancel, readMessage ends the
 * exchange at once; only error results go through the inherited message handling.
 */
package fr.zalritia.tpe.ingenico;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.concert.ConcertProtocol;
import fr.zalritia.tpe.concert.ConcertProtocolV3;

import org.json.JSONObject;

public class IngenicoConcertV3 extends IngenicoConcert {

    /**
     * IngenicoDevice matches this value, ignoring case, against the saved "protocole" field, and
     * getType writes it back into the JSON, so changing it stops saved devices from reloading as
     * Concert V3.
     */
    public static String TYPE = "CONCERTV3";

    protected IngenicoConcertV3(IngenicoDevice device) {
        super(device);
    }

    protected IngenicoConcertV3(IngenicoDevice device, JSONObject infos) {
        super(device, infos);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected ProtocolIngenico createProtocol() {
        return new ProtocolIngenicoV3(device);
    }

    @Override
    protected ProtocolIngenico createProtocol(JSONObject infos) {
        return new ProtocolIngenicoV3(device, infos);
    }

    private class ProtocolIngenicoV3 extends ProtocolIngenico{
        protected ProtocolIngenicoV3(PaymentDevice device) {
            super(device);
        }

        protected ProtocolIngenicoV3(PaymentDevice device, JSONObject infos) {
            super(device, infos);
        }

        @Override
        protected String formatMontant(PayCodes.PaymentOperation operation, long montant_centimes, Currency currency, String reference){
            return FormatMontant(operation, montant_centimes, currency, reference);
        }

        @Override
        protected int readMessage(byte[] message) {
            // Success ("10") and cancel ("01") end the exchange here and return 2. Any other AE
            // value, or a message with no AE tag, gives TRANSACTION_ERROR and is passed to the
            // parent reader.
            ConcertProtocol.ReturnCode code = getResult(message);
            if(code != ConcertProtocol.ReturnCode.TRANSACTION_ERROR){
                end(code);
                return 2;
            }else {
                return super.readMessage(message);
            }
        }

        @Override
        protected ConcertProtocol.ReturnCode getResult(byte[] message) {
            ConcertProtocolV3.Parser parser = new ConcertProtocolV3.Parser();
            parser.parse(message);
            // Writes every parsed tag and value to standard error before the result is read.
            for(ConcertProtocolV3.Parser.TLV tlv : parser.listTLV){
                System.err.println(tlv.tag + " : "+tlv.value);
            }
            // For example, AE = "10" gives TRANSACTION_SUCCESS and AE = "01" gives USER_CANCEL. A
            // null or any other value falls through to TRANSACTION_ERROR.
            String result = getValueByTag(parser, message, "AE");
            if(result != null) {
                if (result.equals("10")) {
                    return ConcertProtocol.ReturnCode.TRANSACTION_SUCCESS;
                } else if (result.equals("01")) {
                    return ConcertProtocol.ReturnCode.USER_CANCEL;
                }
            }
            return ConcertProtocol.ReturnCode.TRANSACTION_ERROR;
        }

        @Override
        public int getVersion() {
            return 3;
        }
    }
}
