/*
 * Shared base for both terminal series. It reports a printer only when the hardware is recognised
 * and exposes one, and it supplies an empty printer JSON.
 */
package fr.zalritia.tpe.pax;

import fr.zalritia.tpe.PaymentDeviceOutter;
import fr.zalritia.tpe.PaymentDeviceType;

import org.json.JSONObject;

public abstract class PAXDevice extends PaymentDeviceOutter {

    public PAXDevice(PaymentDeviceType type) {
        super(type);
    }

    @Override
    public boolean hasPrinter() {
        return PAXHolder.getINSTANCE().isPAX() && PAXHolder.getINSTANCE().hasPAXPrinter();
    }

    @Override
    public JSONObject getPrinterJSON() {
        return new JSONObject();
    }


}
