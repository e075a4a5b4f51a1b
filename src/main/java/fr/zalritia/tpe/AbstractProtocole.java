/*
 * Base type for payment-terminal protocols: subclasses start configuration and transactions,
 * reporting through a TpeHandler. toJSON stores only the concrete class's simple name under "ref",
 * and the default fromJSON reads nothing.
 */
package fr.zalritia.tpe;

import android.app.Activity;

import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

public abstract class AbstractProtocole {


    public static String REF = "ref";

    public void fromJSON(JSONObject jsonO) {
    }

    public JSONObject toJSON(){
        JSONObject jsonO = new JSONObject();
        Utils.JSONUtils.put(jsonO, REF, getClass().getSimpleName());
        return jsonO;
    }

    public abstract void startConfiguration(final TpeHandler handler, final String logsID);

    public abstract void startTransaction(TpeHandler handler, Activity context, PayCodes.PaymentOperation operation, final long montant, final Currency currency, String idTransaction, final String logsID, PaymentDevice.Extra... extras);
}
