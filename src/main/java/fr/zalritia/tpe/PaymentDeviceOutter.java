/*
 * Base for payment devices driven through another activity: each transaction goes through a
 * PaymentDeviceActivity that relays between the caller and the device. startExecuteTransaction
 * opens that activity with the operation in its intent; its onCreate finds the device again by
 * UUID and calls startActivity, which stores the activity and hands off to the subclass's
 * onStartActivity. Results the relay receives in onActivityResult go to the subclass's
 * onActivityResult, and TpeOutterHandler closes the relay on the first success, error or cancel.
 */
package fr.zalritia.tpe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Pour intéragir avec le {@link PaymentDeviceOutter} il faut toujours passer par une activity{@link PaymentDeviceActivity}
 */
public abstract class PaymentDeviceOutter extends PaymentDevice{

    /**
     * Holds the relay activity only during an operation; it is finished and cleared on the first
     * success, error or cancel.
     */
    private Activity activity;

    public PaymentDeviceOutter(PaymentDeviceType type) {
        super(type);
    }

    /**
     * Installed by createHandler; each outcome finishes and clears the relay activity before the
     * base handler reports it, and later outcomes skip the finish because the field is then null.
     */
    public class TpeOutterHandler extends TpeHandler{

        @Override
        public void success(Operation.TypeSuccess type) {
            if(PaymentDeviceOutter.this.activity !=null){
                PaymentDeviceOutter.this.activity.finish();
                PaymentDeviceOutter.this.activity = null;
            }
            super.success(type);
        }

        @Override
        public void error(String error) {
            if(PaymentDeviceOutter.this.activity !=null){
                PaymentDeviceOutter.this.activity.finish();
                PaymentDeviceOutter.this.activity = null;
            }
            super.error(error);
        }

        @Override
        public void cancel() {
            if(PaymentDeviceOutter.this.activity !=null){
                PaymentDeviceOutter.this.activity.finish();
                PaymentDeviceOutter.this.activity = null;
            }
            super.cancel();
        }
    }

    protected static final int REQUEST = 6006;
    public final void startActivity(Activity activity, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketId){
        // Stored before onStartActivity so an outcome reported during that call can already finish
        // this activity.
        this.activity = activity;
        onStartActivity(activity, paymentOperation, montantC3, currency, ticketId);
    }

    protected abstract void onStartActivity(Activity activity, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketId);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    protected TpeHandler createHandler() {
        return new TpeOutterHandler();
    }

    @Override
    protected final void startExecuteTransaction(Activity context, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketID, String ticketDate, Extra... extras) {
        // Only operation, amount, currency and ticket ID go into the intent; ticketDate and extras
        // are not forwarded, and getUUID lets the activity find this device again.
        PaymentDeviceActivity.open(context, getUUID(), paymentOperation, montantC3, currency, ticketID);
    }



    public static class PaymentDeviceActivity extends Activity{

        public static final int PAYMENT_RESULT = 5568;

        public static final String PAYMENT_OPERATION = "paymentOperation";
        public static final String MONTANT_C3 = "montantC3";
        public static final String CURRENCY = "currency";
        public static final String TICKET_ID = "ticketID";

        private PaymentDeviceOutter device;

        public static void open(Activity context, String paydeviceUUID, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketID){
            Intent intent = new Intent(context, PaymentDeviceActivity.class);
            intent.putExtra("uuid", paydeviceUUID);
            intent.putExtra(PAYMENT_OPERATION, paymentOperation.name());
            intent.putExtra(MONTANT_C3, montantC3);
            intent.putExtra(CURRENCY, currency);
            intent.putExtra(TICKET_ID, ticketID);
            // Started for result with request code PAYMENT_RESULT in the calling activity.
            context.startActivityForResult(intent, PAYMENT_RESULT);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {

            Window window = getWindow();
            // The relay window takes no focus or touches and lets outside touches reach the
            // windows behind it, so the screen underneath stays usable while the device works.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            super.onCreate(savedInstanceState);


            Intent intent = getIntent();
            // The operation travels as its name and is rebuilt with valueOf, which throws if the
            // extra is missing or unknown; a missing amount reads as 0.
            PayCodes.PaymentOperation paymentOperation = PayCodes.PaymentOperation.valueOf(intent.getStringExtra(PAYMENT_OPERATION));
            long montantC3 = intent.getLongExtra(MONTANT_C3, 0);
            Currency c = (Currency) intent.getSerializableExtra(CURRENCY);
            String ticketID = intent.getStringExtra(TICKET_ID);

            // The cast requires the UUID to belong to a PaymentDeviceOutter.
            device = (PaymentDeviceOutter) RCTpe.getByUUID(intent.getStringExtra("uuid"));
            device.startActivity(this, paymentOperation, montantC3, c, ticketID);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            onResult(requestCode, resultCode, data);
        }

        private void onResult(int requestCode, int resultCode, Intent data){
            // A null data intent, for example after a cancelled sub-activity, is forwarded too, so
            // the device reports it. The device reference is dropped, so only the first result is handled.
            device.onActivityResult(requestCode, resultCode, data);
            device = null;
        }
    }

}
