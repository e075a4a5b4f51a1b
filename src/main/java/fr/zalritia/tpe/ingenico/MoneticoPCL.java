package fr.zalritia.tpe.ingenico;

import org.json.JSONObject;

/**
 * Ingenico terminal running the Monetico payment application. It is driven over PCL exactly as
 * IngenicoPCL; only its type differs, so that a saved device comes back as a Monetico one.
 */
public class MoneticoPCL extends IngenicoPCL {

    public static final String TYPE = "MONETICO";

    protected MoneticoPCL(IngenicoDevice device) {
        super(device);
    }

    protected MoneticoPCL(IngenicoDevice device, JSONObject json) {
        super(device, json);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
