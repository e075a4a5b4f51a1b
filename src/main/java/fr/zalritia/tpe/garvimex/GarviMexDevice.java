/*
 * Runs a GarviMex cashless NFC tag operation inside a window that never takes focus or touches.
 * The device hands its handler to the activity through a static field before starting it. The
 * activity sets up the SDK on a background thread, enables NFC and waits for a tag, then debits,
 * credits or reads the balance depending on the intent extras. Success or error on the handler
 * finishes the activity, and finish clears the static handler. SDK error numbers are turned into
 * localized messages through ErrorCode.
 */
package fr.zalritia.tpe.garvimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import io.garvimex.android.sdk.CommitInfo;
import io.garvimex.android.sdk.exceptions.SDKException;

import java.math.BigDecimal;

/**
 * Payment device that drives a GarviMex cashless NFC tag through a transparent activity. It
 * serves a debit, a credit, or a balance read when no operation is given.
 */
public class GarviMexDevice extends PaymentDevice {
    /**
     * Key of the extra that holds the balance read from the tag, stored as String.valueOf of a
     * double.
     */
    public static final String SOLDE = "solde";

    public GarviMexDevice() {
        super(PaymentDeviceType.GARVIMEX);
    }

    @Override
    protected TpeHandler createHandler() {
        return new GarviMexHandler();
    }

    @Override
    protected void createConnection() {
        this.connection = new Connection.ConnectionDirect();
    }

    @Override
    protected void startExecuteTransaction(Activity activity, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String transactionId, String transactionIdC4, Extra... extras) {
        // execute reads back only these three extras, so currency, transactionIdC4 and extras
        // never reach the tag.
        Intent activityIntent = new Intent(activity, GarviMexActivity.class);
        activityIntent.putExtra("paymentOperation", paymentOperation.name());
        activityIntent.putExtra("montantC3", montantC3);
        activityIntent.putExtra("ticketID", transactionId);
        // This must be set before startActivity, because onResume finishes the activity at once
        // when the static handler is null.
        GarviMexActivity.handler = (GarviMexHandler) getHandler();
        activity.startActivity(activityIntent);
    }

    /**
     * The intent carries no paymentOperation extra, so execute leaves the operation null and the
     * tag callback takes the balance-read branch.
     */
    public void getSolde(Activity activity, TpeHandler.UITpeListener successListener, OperationListener extrasListener) {
        // The handler gets the extras listener with a zero amount before the UI listener, because
        // a balance read has no amount.
        getHandler().set(extrasListener, BigDecimal.ZERO);
        getHandler().setListener(successListener);
        GarviMexActivity.handler = (GarviMexHandler) getHandler();
        Intent activityIntent = new Intent(activity, GarviMexActivity.class);
        activity.startActivity(activityIntent);
    }

    @Override
    public void tryStopTransaction(Runnable runnable) {
        // The SDK service is disconnected through the activity stored on the handler, and one
        // second later the cancellation is reported; GarviMexHandler.error then finishes that
        // activity.
        LMGarviMexSDK.disconnectSDKService(getHandler().activity);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHandler().error("Transaction annulée");
            }
        }, 1000);
    }

    public void stop(){
        getHandler().stop();
    }

    /**
     * Error numbers with no ErrorCode entry fall back to UNKNOWN and the generic error_occur text;
     * the stack trace is printed first.
     */
    public static String getPITMessageException(Context context, SDKException e) {
        e.printStackTrace();
        return Utils.getString(context, ErrorCode.get(e.getError()).messageID);
    }

    @Override
    public GarviMexHandler getHandler() {
        return (GarviMexHandler) super.getHandler();
    }

    @Override
    public boolean canStopTransaction() {
        return true;
    }

    @Override
    public boolean hasCashless() {
        return true;
    }

    public static class GarviMexActivity extends Activity {

        /**
         * Shared by the device and the activity: the device writes it before each start, and
         * finish resets it to null.
         */
        private static GarviMexHandler handler;
        /**
         * Written only by the thread that onResume starts.
         */
        private LMGarviMexSDK garviMexSDK;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Flags are added before super.onCreate so the window takes neither focus nor touches,
            // and input goes to the windows behind it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // A null handler means no operation is waiting, for example after finish cleared it,
            // so the activity closes.
            if (handler == null) {
                finish();
            } else {
                handler.activity = this;
                // SDK setup can block, so setup and execute run off the UI thread; every resume
                // starts a new thread and sets up the SDK again.
                new Thread(() -> {
                    garviMexSDK = LMGarviMexSDK.init(this);
                    execute();
                }).start();
            }
        }

        private void execute() {
            // A local copy keeps the handler that the tag callback uses, even after finish sets
            // the static field to null.
            final GarviMexHandler handler = GarviMexActivity.handler;
            if (handler == null) {
                return;
            }
            PayCodes.PaymentOperation paymentOperation = null;
            // -1 stays only when the intent has no operation, and then the amount is not used.
            long montantC3 = -1;
            String ticketID = null;
            Intent intent = getIntent();
            if (intent.hasExtra("paymentOperation")) {
                paymentOperation = PayCodes.PaymentOperation.valueOf(intent.getStringExtra("paymentOperation"));
                montantC3 = intent.getLongExtra("montantC3", 0);
                ticketID = intent.getStringExtra("ticketID");
            }
            try {
                if (garviMexSDK.isConnected()) {
                    handler.displayMessage(R.string.garvimex_popup_show_card);
                    garviMexSDK.enableNfc(this);
                    final PayCodes.PaymentOperation finalPaymentOperation = paymentOperation;
                    long finalMontantC = montantC3;
                    String finalTicketID = ticketID;
                    // Fires once per tag that is read.
                    garviMexSDK.setCashlessCallback(tag -> {
                        if (finalPaymentOperation != null) {
                            boolean result;
                            // Every operation other than DEBIT goes to tag.credit.
                            if (finalPaymentOperation == PayCodes.PaymentOperation.DEBIT)
                                result = tag.debit(finalMontantC);
                            else
                                result = tag.credit(finalMontantC);
                            if (result) {
                                handler.displayMessage(R.string.garvimex_popup_save_operation);
                                // The ticket ID from the intent is passed to the commit.
                                if (tag.commit(finalTicketID))
                                    handler.success(Operation.TypeSuccess.TRANSACTION);
                                else {
                                    handler.displayMessage(R.string.garvimex_popup_error_commit);
                                    CommitInfo errorDetails = tag.getCommitInfo();
                                    boolean hasRetry = tag.hasRetry();
                                    Log_Dev.w(GarviMexActivity.class, "execute.onCashlessTag.commit", "Result false " + errorDetails);
                                    // After 1000 ms, one retry is tried, and only if the tag said
                                    // a retry was possible when the commit failed; otherwise a
                                    // retry-commit error is reported.
                                    handler.postDelayed(() -> {
                                        if (hasRetry && tag.retry()) {
                                            handler.success(Operation.TypeSuccess.TRANSACTION);
                                        } else {
                                            handler.error(Utils.getString(handler.getContext(), R.string.garvimex_popup_error_retry_commit));
                                        }
                                    }, 1000);
                                }

                            } else if (finalPaymentOperation == PayCodes.PaymentOperation.DEBIT && finalMontantC > tag.getInfo().getBalance()) {
                                // A failed debit whose amount is above the tag balance is shown as
                                // insufficient funds, e.g. amount 500 against balance 300.0; any
                                // other failure gets the generic message.
                                handler.error(Utils.getString(handler.getContext(), R.string.garvimex_popup_no_solde));
                            } else {
                                handler.error(Utils.getString(handler.getContext(), R.string.error_occur));
                            }
                        } else {
                            double balance = tag.getInfo().getBalance();
                            // The balance goes into the result extras under SOLDE before success
                            // is reported.
                            handler.getResult().addExtra(SOLDE, String.valueOf(balance));
                            handler.success(Operation.TypeSuccess.TRANSACTION);
                        }
                    });
                } else {
                    // An SDK that is not connected ends the operation at once.
                    handler.error("Impossible de se connecter.");
                }
            } catch (SDKException sdkException) {
                Log_Dev.e(GarviMexActivity.class, "execute", sdkException.toString());
                handler.error(getPITMessageException(handler.getContext(), sdkException));
            } catch (Exception e) {
                Log_Dev.e(GarviMexActivity.class, "execute", e.toString());
                handler.error(Utils.getString(handler.getContext(), R.string.error_occur));
            }
        }

        @Override
        protected void onNewIntent(Intent newIntent) {
            Log_Dev.i(GarviMexActivity.class, "onNewIntent", "GarviMexActivity onNewIntent");
            super.onNewIntent(newIntent);
            // Replaces the stored intent so that getIntent returns this tag intent from now on.
            setIntent(newIntent);
            if (newIntent != null) {
                try {
                    // garviMexSDK is set only by the onResume thread. It is assumed to exist by
                    // the time a tag intent arrives.
                    if (!garviMexSDK.parseIntent(newIntent)) {
                        // parseIntent returning false is reported as a connection failure.
                        handler.error("Impossible de se connecter.");
                    }
                } catch (SDKException sdkException) {
                    Log_Dev.e(GarviMexActivity.class, "onNewIntent", sdkException.toString());
                    // The static handler may already be null here if finish ran first.
                    if (handler != null) {
                        handler.error(getPITMessageException(handler.getContext(), sdkException));
                    } else {
                        Log_Dev.e(GarviMexActivity.class, "onNewIntent", "handler null");
                    }
                } catch (Exception e) {
                    Log_Dev.e(GarviMexActivity.class, "onNewIntent", e.toString());
                    if (handler != null) {
                        handler.error(Utils.getString(handler.getContext(), R.string.error_occur));
                    } else {
                        Log_Dev.e(GarviMexActivity.class, "onNewIntent", "handler null");
                    }
                }
            } else {
                Log_Dev.e(GarviMexActivity.class, "onNewIntent", "intent null");
            }
        }

        @Override
        public void finish() {
            Log_Dev.i(GarviMexActivity.class, "finish", "GarviMexActivity finish");
            // After this, a later onResume finishes at once unless the device has set a new
            // handler.
            handler = null;
            super.finish();
        }
    }

    /**
     * Ties each outcome to closing the activity it was given in onResume.
     */
    private static class GarviMexHandler extends TpeHandler {

        private Activity activity;

        public GarviMexHandler() {}

        @Override
        public void success(Operation.TypeSuccess type) {
            // success finishes the activity before passing the result on, while error passes it on
            // first and then finishes.
            stop();
            super.success(type);
        }

        @Override
        public void error(String s) {
            super.error(s);
            stop();
        }

        /**
         * The activity is set to null after finishing, so a second call does nothing.
         */
        private void stop() {
            if (activity != null) {
                activity.finish();
                activity = null;
            }
        }
    }

    /**
     * Pairs the SDK's error numbers with message resources.
     */
    private enum ErrorCode {
        UNKNOWN(0, R.string.error_occur),
        NFC_NOT_SUPPORTED(100, R.string.garvimex_error_100),
        NFC_DISABLED(101, R.string.garvimex_error_101),
        UNABLE_TO_READ(102, R.string.garvimex_error_102),
        RETRY_NEEDED(103, R.string.garvimex_error_103),
        TAG_BANNED(104, R.string.garvimex_error_104),
        AUTHENTICATION_KEY_FAILED(105, R.string.garvimex_error_105),
        EXPIRED_CONTRACT(106, R.string.garvimex_error_106),
        MAX_CARD_BALANCE(107, R.string.garvimex_error_107),
        AUTHENTICATION_KEY_NOT_FOUND(108, R.string.garvimex_error_108),
        CONTRACT_NOT_CONFIGURED(109, R.string.garvimex_error_109),
        DEVICE_OFFLINE(110, R.string.garvimex_error_110),
        RETRY_TAG_DOES_NOT_MATCH(111, R.string.garvimex_error_111),
        AUTH_FAILED(200, R.string.garvimex_error_200),
        MISSING_TOKEN(201, R.string.garvimex_error_201),
        INVALID_TOKEN(202, R.string.garvimex_error_202),
        UNAUTHORIZED(203, R.string.garvimex_error_203),
        OUTDATED_MAJOR_SDK_API(300, R.string.garvimex_error_300);

        public final int code;
        public final int messageID;

        ErrorCode(int code, int messageID) {
            this.code = code;
            this.messageID = messageID;
        }

        /**
         * Linear search over all values: get(104) returns TAG_BANNED and its garvimex_error_104
         * text, while get(999) returns UNKNOWN.
         */
        public static ErrorCode get(int code) {
            for (ErrorCode value : ErrorCode.values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return ErrorCode.UNKNOWN;
        }
    }

}
