/*
 * Applies payment-device messages directly through RCTpe and returns no results. update takes the
 * id from uuid_lm, or from uuid when uuid_lm is blank, renames the LMB keys with convertFromLMB,
 * then either rebuilds and saves the known device or instantiates and adds a new one. delete
 * resolves the id the same way and removes the device. PaymentDeviceEvent does the reverse,
 * turning device keys back into LMB keys for an outgoing event.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PaymentDeviceFactory implements LMBFactory<PrinterModel> {

	public static final String EVT_PAYMENT_DEVICE_FAVORI = "terminal_paiement_fav";


    @Override
    public LMBMessageResult update(JSONObject json_data) {
        long startTime = System.currentTimeMillis();

        String lmuid = GetterUtil.getString(json_data, "uuid_lm");
        if( StringUtils.isBlank(lmuid) ){
            lmuid = GetterUtil.getString(json_data, "uuid");
        }

        // With neither uuid_lm nor uuid present there is no device to match, so the message is
        // dropped.
        if( StringUtils.isBlank(lmuid) ){
            return null;
        }

        // Conversion happens after the id is read, so the lookup uses the raw keys. convertFromLMB
        // changes and returns the same JSONObject.
        json_data = convertFromLMB(json_data);

        PaymentDevice paymentDevice = RCTpe.getByUUID(lmuid);

        if( paymentDevice != null ){
            Log_Dev.tpe.i(PaymentDeviceFactory.class, "update", paymentDevice.getName());
            // For a known device, its fields are rebuilt from the converted JSON and then saved.
            paymentDevice.constructJSONObject(json_data);
            RCTpe.savePaymentDevices(paymentDevice, false);
        }
        else{
            // instanciate may return null. In that case nothing is added and the log ends in KO,
            // for example "abc - KO".
            paymentDevice = RCTpe.instanciate(json_data);

            String log = lmuid;
            if (paymentDevice != null) {
                log += " - " + paymentDevice.getName() + " - OK";
                RCTpe.addPaymentDevice(paymentDevice, false);
            }
            else
                log += " - KO";

            Log_Dev.tpe.i(PaymentDeviceFactory.class, "create", log);
        }

        return null;
    }

    @Override
    public LMBMessageResult delete(JSONObject json_data) {

        String lmuid = GetterUtil.getString(json_data, "uuid_lm");
        if( StringUtils.isBlank(lmuid) ){
            //retro compatibilité
            lmuid = GetterUtil.getString(json_data, "uuid");
        }

        // As in update, a message with no id deletes nothing.
        if( StringUtils.isBlank(lmuid) ){
            return null;
        }

        Log_Dev.tpe.i(PaymentDeviceFactory.class, "delete", lmuid);

        RCTpe.delete(lmuid, false);

        return null;
    }

    /**
     * Copies LMB names onto device names (uuid_lm to uuid, lib_terminal_paiement to name,
     * marque_terminal to device_type) and keeps the originals. It sets date_last_maj to the
     * current time, source_last_maj to "LMB" and id_user_last_maj to an empty string, each only
     * when the message lacks it.
     */
    private static JSONObject convertFromLMB(JSONObject json){
        if(json.has("uuid_lm")) { Utils.JSONUtils.put(json, "uuid", GetterUtil.getString(json, "uuid_lm")); }
        if(json.has("lib_terminal_paiement")) { Utils.JSONUtils.put(json, "name", GetterUtil.getString(json, "lib_terminal_paiement")); }
        if(json.has("marque_terminal")) { Utils.JSONUtils.put(json, "device_type", GetterUtil.getString(json, "marque_terminal")); }
        if(!json.has("date_last_maj")) { Utils.JSONUtils.put(json, "date_last_maj", Utils.dateAndTimeFormatter.format(new Date())); }
        if(!json.has("source_last_maj")) { Utils.JSONUtils.put(json, "source_last_maj", "LMB"); }
        if(!json.has("id_user_last_maj")) { Utils.JSONUtils.put(json, "id_user_last_maj", ""); }
        return json;
    }

    /**
     * Reverse of convertFromLMB for outgoing maps. It writes uuid_lm, lib_terminal_paiement and
     * marque_terminal from uuid, name and device_type, changing the given map in place.
     */
    private static Map<String, Object> convertForLMB(Map<String, Object> mapForEdi){
        mapForEdi.put("uuid_lm",            GetterUtil.getString(mapForEdi, "uuid"));
        mapForEdi.put("lib_terminal_paiement",     GetterUtil.getString(mapForEdi, "name"));
        mapForEdi.put("marque_terminal",           GetterUtil.getString(mapForEdi, "device_type"));
        return mapForEdi;
    }


    /**
     * Wraps a device map as an event of model peripherique_tpe with an empty LMB ref and ref type
     * 0. The params and the EDI map are the same converted map.
     */
    public static class PaymentDeviceEvent implements LMBEventMaker {
        private Map<String, Object> map;

        public PaymentDeviceEvent(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public String getRefLmb() {
            return "";
        }

        @Override
        public String getEvtModelName() {
            return "peripherique_tpe";
        }

        @Override
        public Map<String, Object> getParams() {
            // Every call converts the stored map again, which rewrites the same three keys each
            // time.
            return convertForLMB(map);
        }

        @Override
        public Map<String, Object> getMapForEDI() {
            return getParams();
        }

        @Override
        public int getIdRefType() {
            return 0;
        }
    }
}
