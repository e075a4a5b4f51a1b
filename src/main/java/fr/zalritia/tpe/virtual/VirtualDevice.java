/*
 * Simulates a payment terminal: it uses a direct connection, approves every transaction
 * immediately after recording its operation number, and both save methods do nothing.
 */
package fr.zalritia.tpe.virtual;

import android.app.Activity;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;

public class VirtualDevice extends PaymentDevice {


    public VirtualDevice() {
        super(PaymentDeviceType.VIRTUAL);
    }

    @Override
    protected void createConnection() {
        this.connection = new Connection.ConnectionDirect();
    }


    @Override
    protected void startExecuteTransaction(final Activity activity, PayCodes.PaymentOperation operation, final long montant, final Currency currency, String numero_operation, String reference, Extra... extras) {
        // The operation number is stored on the result before success is signalled, so success
        // handlers can read it; amount, currency and reference are ignored.
        getHandler().getResult().setNumeroOperation(numero_operation);
        getHandler().success(Operation.TypeSuccess.TRANSACTION);
    }

    @Override
    public void save() {

    }

    @Override
    public void save(boolean tpe_parent) {

    }
}
