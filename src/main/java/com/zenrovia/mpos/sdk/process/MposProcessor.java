/*
 * Runs one card-terminal operation as a Callable that the caller runs on a background thread,
 * relaying messages between a dongle card reader and a remote server until some step stores a
 * Result. call() prepares the server, UI and dump log, waits for the reader, then hands control to
 * the subclass's proceed() and polls the shared result field. Replies flow in a loop:
 * messageFromDongle forwards each reader message to sendToServer, whose reply is pushed back
 * through sendToDongle. Both run on a two-thread pool, and terminate() always runs last to stop
 * the reader, shut the pool and close the UI.
 */
package com.zenrovia.mpos.sdk.process;

import android.app.Application;
import android.content.Context;
import android.text.Html;

import com.ixleria.mpos.domain.DongleMessage;
import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.payment.EndPayment;
import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.Constants;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.device.spire.DongleMessageReceived;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.process.manager.Result;
import com.zenrovia.mpos.sdk.server.MposServer;
import com.zenrovia.mpos.sdk.server.error.MposServerException;
import com.zenrovia.mpos.sdk.ui.UIHandler;
import com.zenrovia.mpos.sdk.ui.main.DialogManager;
import com.zenrovia.mpos.sdk.util.Bytes;
import com.zenrovia.mpos.sdk.util.Dump;
import com.zenrovia.mpos.sdk.util.Network;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The processor of a MPOS operation. Must be extended by a concrete process.
 * <p>
 * This processor : <br/>
 * - exchange (send/receive with a server) paymentData<br/>
 * - exchange (send/receive with a server) using a dongle device<br/>
 * - notify result to the UIHandler (dongle must handle manually for card reader needs)<br/>
 */
public abstract class MposProcessor implements Callable<Result>, DongleMessageReceived {

    static final String TAG = "MposProcessor";

    /**
     * The process state. Every implementation defines one. Values:<br/>
     * {@link #PAYMENT} process a payment operation
     * {@link #TERMINAL_MANAGEMENT} run a terminal management operation
     */
    public enum Process {
        /**
         * The kind of operation a subclass runs, reported by getProcess().
         */
        PAYMENT, TERMINAL_MANAGEMENT
    }

    // var
    private final String titleMessage;

    /**
     * Set by sendToServer after each server reply: true only when the reply held exactly one
     * message. For example, 1 message gives true, while 3 messages or an empty list give false.
     * call() resets it to false at the start of each run.
     */
    protected boolean mustShowMessageRemoveCard = false;

    // dependencies
    DongleDevice dongleDevice;
    MposServer mposServer;
    /**
     * Shared end state of the run. call() polls it from its own thread, and the pool and dongle
     * callbacks write it through finish or finishWithError. Null means the operation is still in
     * progress.
     */
    Result result;
    UIHandler uiHandler;
    /**
     * Created in the constructor and shut down in terminate(). A processor therefore runs call()
     * once, because later submits to a shut-down pool throw RejectedExecutionException.
     */
    private ExecutorService executor;
    /**
     * Set by prepare() and by setupDevice(). call() invokes proceed() only when it is true and no
     * result exists yet.
     */
    private boolean hasPrepared;
    private int maxTryConnect;

    /**
     * Constructor
     */
    public MposProcessor(final String titleMessage) {

        super();
        // Each dependency is fetched from the Injector once, when the processor is built, so
        // replacing a binding later does not affect an existing processor.
        this.dongleDevice = Injector.get(DongleDevice.class);
        this.mposServer = Injector.get(MposServer.class);
        this.result = null;
        this.uiHandler = Injector.get(UIHandler.class);
        // Two threads: one receives the task from dongleDevice.start() in setupDevice, and the
        // other runs the server and dongle write tasks that sendToServer and sendToDongle submit
        // and then wait on.
        this.executor = Executors.newFixedThreadPool(2);
        this.hasPrepared = false;
        this.titleMessage = titleMessage;
    }

    /**
     * Drives the whole run and returns the stored Result, which can be null if the thread is
     * interrupted before any step sets it. Order matters: prepare, then open the UI, then set up
     * the device, then proceed. An error found during setup skips proceed, because result is then
     * already non-null.
     */
    @Override
    public Result call() {

        Log.v(TAG, this.titleMessage + " exec ...");

        try {
            // prepare global
            this.mustShowMessageRemoveCard = false;
            prepare();
            // prepare the ui
            notifyUIForOpening();
            // prepare the device (open & add listener)
            setupDevice();

            // wait until analyze is finished or failed

            if (this.result == null) {
                // Reached only when result is still null after setup. It reports an init error
                // instead of running proceed() if neither prepare() nor setupDevice() marked the
                // processor as prepared.
                if (!hasPrepared) {
                    final Application app = Injector.get(Application.class);
                    finishWithError(app.getString(R.string.mpos_sdk_init_error), "MPOS_INTERNAL_ERROR",
                            null, Result.ResultType.PROCESS_ERROR);
                } else {
                    proceed();
                    // The work itself happens on other threads (dongle callbacks and pool tasks).
                    // This loop checks every 250 ms until one of them calls finish or
                    // finishWithError.
                    while (this.result == null) {
                        Thread.sleep(250);
                    }
                }
            }
            // Gives pool tasks up to 2 s. The executor is shut down only in terminate(), so this
            // call always waits the full timeout unless the thread is interrupted.
            this.executor.awaitTermination(2000, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            Log.e(TAG, "InterruptedException - Error", e);
        } catch (final DongleDeviceException e) {
            // Raised by setupDevice when preparing or starting the reader fails. It ends the run
            // with a card-reader error that the finally block then shows.
            Log.e(TAG, "setupDevice error", e);
            final Application app = Injector.get(Application.class);
            final String errorMessage = app.getString(R.string.popup_error_operation) + "\n. "
                    + app.getString(R.string.mpos_card_reader_unavailable);
            finishWithError(errorMessage, "MPOS_CARD_READER_ERROR", null, Result.ResultType.CARDREADER_ERROR);
        } finally {
            // Runs whether the run ended normally, by exception or by interruption. For an error
            // result, the message is the result message, plus the cause's message when there is
            // one. For example, "Timeout" with a cause message "x" becomes "Timeout : \nx".
            if ((this.result != null) && this.result.isError()) {
                final Throwable error = this.result.getError();
                String message;
                if ((error == null) || (error.getMessage() == null)) {
                    message = this.result.getMessage();
                } else {
                    message = this.result.getMessage() + " : \n" + error.getMessage();

                }
                notifyUIForError(message);

                try {
                    // getOrNull means the wait is skipped when no DialogManager is bound.
                    // Otherwise terminate() is delayed, in 250 ms steps, until the user has closed
                    // every open dialog.
                    final DialogManager dialogManager = Injector.getOrNull(DialogManager.class);

                    if ((dialogManager != null) && dialogManager.hasDialogOpen()) {
                        Log.i(TAG, "DialogOpened: waiting before terminate MposProcessor (server/dongle communication)...");
                    }

                    while ((dialogManager != null) && dialogManager.hasDialogOpen()) {
                        Thread.sleep(250);
                    }

                    if ((dialogManager != null) && !dialogManager.hasDialogOpen()) {
                        Log.i(TAG, "DialogClosed: terminate MposProcessor (server/dongle communication)...");
                    }

                } catch (final InterruptedException ex) {
                    Log.w(TAG, "DialogOpened", ex);
                }
            }
            // Always reached, so stopping the reader, shutting the pool and closing the UI happen
            // even after an exception.
            terminate();
        }

        return this.result;
    }

    /**
     * Prepare the device
     * <ul>
     * <li>Open the connection</li>
     * <li>Add a listener for device messages</li>
     * </ul>
     */
    protected void setupDevice() throws InterruptedException, DongleDeviceException {

        Log.i(TAG, "preparing ...");
        // Counts milliseconds spent waiting, in 500 ms steps that match the sleep. The loop calls
        // dongleDevice.prepare() on each pass and stops once the device is connected or elapsed
        // reaches Constants.WAIT_DEVICE_IS_OPEN.
        int elapsed = 0;

        // waiting for dongle to be connected
        while (!this.dongleDevice.isConnected() && (elapsed < Constants.WAIT_DEVICE_IS_OPEN)) {
            Log.w(TAG, "Waiting for device to be connected ... ");
            this.dongleDevice.prepare();
            elapsed += 500;
            Thread.sleep(500);
        }

        // launch device thread to do asynchronous I/O operations
        this.executor.submit(this.dongleDevice.start());

        // When the reader is still not connected, the run ends with a card-reader error and no
        // listener is registered. The non-null result then makes call() skip proceed().
        if (!this.dongleDevice.isConnected()) {
            final Application app = Injector.get(Application.class);
            finishWithError(app.getString(R.string.mpos_card_reader_unavailable_title),
                    "MPOS_CARD_READER_UNAVAILABLE", null, Result.ResultType.CARDREADER_ERROR);
        } else {
            // Registers this processor for messageFromDongle and errorFromDongle callbacks, which
            // drive the rest of the exchange.
            this.dongleDevice.setOnReceivedMessage(this);
        }

        this.hasPrepared = true;

    }

    /**
     * prepare the process
     */
    protected void prepare() {

        // Readies the server client and the UI handler, and starts a fresh dump log that
        // terminate() prints with Dump.display().
        this.mposServer.prepare();
        this.uiHandler.prepare();
        Dump.init();
        this.hasPrepared = true;
    }

    /**
     * Start the process. Called once the device has been set up.
     */
    protected abstract void proceed();

    /**
     * Terminate the process
     */
    public void terminate() {

        // Stops the reader thread before shutting down the pool, then cleans the server and closes
        // the device when the result asks for it. It notifies the UI to close, closes the handler
        // and finally prints the dump log.
        Log.v(TAG, "terminate with result : " + this.result);

        closeConnectionThread();
        this.executor.shutdown();
        this.mposServer.clean();
        handleDeviceClose();
        notifyUIForClosing();
        this.uiHandler.close();

        Dump.display();
    }
    /**
     * Stop the dongle device
     */
    private void closeConnectionThread() {
        try {
            this.dongleDevice.stop();
        } catch (final DongleDeviceException e) {
            Log.e(TAG, "Dongle closing error", e);
        }
    }

    /**
     * Close the device if a restart is needed or the card reader failed
     */
    private void handleDeviceClose() {

        // Closes the reader connection only when the result asks for a restart or reports a
        // card-reader error. With any other result, or none, the reader is stopped but not closed
        // here.
        if (this.result != null) {
            final boolean needRestart = this.result.isNeedRestart();
            final boolean cardReaderError = this.result.isCardReaderError();
            if (needRestart || cardReaderError) {
                Log.w(TAG, "Closing socket device: needRestart?" + needRestart + " isCardReaderError?"
                        + cardReaderError);
                try {
                    this.dongleDevice.close();
                } catch (final DongleDeviceException e) {
                    Log.e(TAG, "error when closing device", e);
                }
            }
        }

    }

    /**
     * Mark the current process as finished with a result
     *
     * @param result
     */
    protected void finish(final Result result) {

        Log.v(TAG, "finish : " + result);

        // The first result wins: a later call is logged and ignored.
        if (this.result == null) {
            this.result = result;
        } else {
            Log.w(TAG, "Result already exists : " + this.result + ". No handle for result " + result);
        }
    }

    /**
     * Mark the current process as finished in error
     *
     * @param message
     */
    public void finishWithError(final String message, final String mposErrorCode, final Throwable e, final Result.ResultType resultType) {

        // Unlike finish, this always overwrites result, so an error reported after a success
        // replaces it. e may be null; getStackTraceString then yields an empty trace.
        Log.w(TAG, "finishW/Error : '" + message + "' :: " + android.util.Log.getStackTraceString(e));
        this.result = new Result(message, mposErrorCode, e, resultType);
    }

    /**
     * send a message to the mpos server
     *
     * @param message
     */
    protected void sendToServer(final Message message) {

        if (message instanceof DongleMessage) {
            // Dongle payloads are raw bytes, so they are logged as Base64. Other messages are
            // logged through toString().
            final String msgStr = Bytes.toBase64(((DongleMessage) message).getMessage());
            Log.i(TAG, "-> Server : " + msgStr);
        } else {
            Log.i(TAG, "-> Server : " + message);
        }

        Dump.dump(Dump.Order.SERVER_SEND, message);

        final Application app = Injector.get(Application.class);
        // Without a valid network, the server is not contacted and the run ends with
        // MPOS_NO_INTERNET_CONNECTION.
        boolean isNetworkValid = Network.isNetworkValid(app);

        List<Message> list = null;

        if (isNetworkValid) {
            final Future<List<Message>> future = this.executor.submit(new Callable<List<Message>>() {

                @Override
                public List<Message> call() throws Exception {

                    List<Message> l = null;
                    try {
                        // Runs on a pool thread. A MposServerException stops the reader thread and
                        // records a server error, then returns null, so no message goes to the
                        // dongle. The technical-error text is used only when the exception has a
                        // cause; otherwise the exception message is shown as is.
                        l = MposProcessor.this.mposServer.sendMessage(message);
                    } catch (final MposServerException e) {
                        closeConnectionThread();
                        if (e.getCause() != null) {
                            finishWithError(Html.fromHtml(app.getString(R.string.server_error_tech, e.getMessage())).toString(),
                                    "MPOS_INTERNAL_ERROR",e, Result.ResultType.MPOS_SERVER_ERROR);
                        } else {
                            finishWithError(e.getMessage(), "MPOS_INTERNAL_ERROR", e, Result.ResultType.MPOS_SERVER_ERROR);
                        }
                    }
                    return l;
                }
            });

            try {
                Log.i(TAG, "wait request from server ...");
                // Blocks the calling thread, either the call() thread via proceed or the dongle's
                // callback thread, for up to 30 s. A timeout, an interruption or an exception
                // escaping the task all end the run with the server-timeout message, and list then
                // stays null.
                list = future.get(30000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                finishWithError(Html.fromHtml(app.getString(R.string.server_error_server_timeout)).toString(),
                        "MPOS_INTERNAL_ERROR",null, Result.ResultType.MPOS_SERVER_ERROR);
            }

            Dump.dumpList(Dump.Order.SERVER_RECEIVE, list);

            if (list != null) {
                Log.i(TAG, "Got " + list.size() + " messages from server");
                // A reply of exactly one message is what sets mustShowMessageRemoveCard.
                this.mustShowMessageRemoveCard = (list.size() == 1);

                // send all messages to the dongle
                for (final Message m : list) {
                    // Forwarded in the order the server returned them. Each write waits up to 5 s
                    // before the next one starts.
                    sendToDongle(m);
                }
            } else {
                Log.v(TAG, "No message from server");
            }


        } else {
            Log.w(TAG, "sendToServer: isNetworkValid return false");
            finishWithError(Html.fromHtml(app.getString(R.string.no_network)).toString(),
                    "MPOS_NO_INTERNET_CONNECTION", null, Result.ResultType.PROCESS_ERROR);
        }



    }

    /**
     * Send a message to dongle
     *
     * @param serverMessage
     */
    protected void sendToDongle(final Message serverMessage) {

        // Only a DongleMessage with a non-null payload is written to the dump log. Any other
        // message is still passed to writeMessage below, after being logged through toString().
        if ((serverMessage != null) && (serverMessage instanceof DongleMessage)) {
            final byte[] message = ((DongleMessage) serverMessage).getMessage();
            if (message != null) {
                final String msgStr = Bytes.toBase64(message);
                Dump.dumpStringData(Dump.Order.DONGLE_WRITE, msgStr);
                Log.i(TAG, "-> Dongle : " + msgStr);
            } else {
                Log.i(TAG, "-> Dongle : " + serverMessage);
            }
        } else {
            Log.i(TAG, "-> Dongle : " + serverMessage);
        }

        final Future<Void> future = this.executor.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                MposProcessor.this.dongleDevice.writeMessage(serverMessage);
                return null;
            }
        });

        try {
            Log.d(TAG, "wait send from dongle ...");
            // A failed or slow write ends the run with a card-reader error. The timed-out task is
            // not cancelled here.
            future.get(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {

            final Application app = Injector.get(Application.class);
            Log.e(TAG, e.getMessage());

            finishWithError(app.getString(R.string.mpos_card_reader_error),
                    "MPOS_CARD_READER_UNAVAILABLE",
                    null,
                    Result.ResultType.CARDREADER_ERROR);


        }
    }

    @Override
    public void messageFromDongle(final Message message) {

        if (message instanceof DongleMessage) {
            final String msgStr = Bytes.toBase64(((DongleMessage) message).getMessage());
            Log.i(TAG, "<- Dongle : " + msgStr);
            Dump.dumpStringData(Dump.Order.DONGLE_RECEIVE, msgStr);
        } else {
            Log.i(TAG, "<- Dongle : " + message);
        }

        sendToServer(message);
    }

    @Override
    public void errorFromDongle(final DongleDeviceException e) {

        Log.e(TAG, "### Dongle Error ### - " + e.getMessage());

        final Application app = Injector.get(Application.class);
        // The error is recorded before the reader is stopped and closed, so call()'s polling loop
        // ends even if closing fails.
        finishWithError(app.getString(R.string.mpos_card_reader_error), "MPOS_CARD_READER_ERROR",
                null, Result.ResultType.CARDREADER_ERROR);

        try {
            this.dongleDevice.stop();
            this.dongleDevice.close();
        } catch (final DongleDeviceException ex) {
            Log.w(TAG, "CardReader close error " + ex);
        }
    }

    /**
     * Send notify to ui of a current row message.
     *
     * @param msg
     */
    protected void notifyUIForMessage(final String msg) {

        Log.i(TAG, "::: [notifyUIForMessage] ::: " + msg);
        // The second argument is the action string the UI handler receives with the text.
        this.uiHandler.notify(msg, "com.zenrovia.mpos.sdk.ui.ACTION_MESSAGE");
    }

    /**
     * Shows the localized "please remove your card" text under its own action, separate from
     * ordinary row messages.
     */
    protected void notifyUIForRemoveYourCardMessage() {

        final Application app = Injector.get(Application.class);
        final String msg = app.getString(R.string.please_remove_your_card);
        Log.i(TAG, "::: [notifyUIForRemoveYourCardMessage] ::: " + msg);
        this.uiHandler.notify(msg, "com.zenrovia.mpos.sdk.ui.ACTION_REMOVE_CARD_MESSAGE");
    }

    /**
     * Send notify to ui of result process in error.
     *
     * @param msg
     */
    protected void notifyUIForError(final String msg) {

        Log.i(TAG, "::: [notifyUIForError] ::: " + msg);
        this.uiHandler.notify(msg, "com.zenrovia.mpos.sdk.ui.ACTION_ERROR");
    }

    /**
     * Send notify to ui to ask user to retart.
     *
     * @param errorMessage
     */
    protected void notifyUIAskRestart(final String errorMessage) {

        Log.i(TAG, "::: [notifyUIAskRestart] ::: " + errorMessage);
        this.uiHandler.notifyUIAskRestart(errorMessage);
    }

    /**
     * Send notify to ui to restart.
     * @param message
     */
    protected void notifyUIForRestart(final String message) {

        Log.i(TAG, "::: [notifyUIForRestart] ::: " + message);
        this.uiHandler.notifyUIRestart(message);
    }

    /**
     * Send notify to ui of result process.
     *
     * @param paymentResult
     */
    protected void notifyUIForReceipt(final EndPayment paymentResult, final String terminalId,
                                      final String transactionMsg, final String contractMsg) {

        Log.i(TAG, "::: [notifyUIForReceipt] ::: " + paymentResult);
        this.uiHandler.notifyReceipt(paymentResult, terminalId, transactionMsg, contractMsg);
    }

    /**
     * Send notify to terminate ui.
     */
    public void notifyUIForClosing() {

        Log.i(TAG, "::: [notifyUIForClosing] ::: ");
        // Sent with an empty text, because only the close action matters.
        this.uiHandler.notify("", "com.zenrovia.mpos.sdk.ui.ACTION_CLOSE");
    }

    /**
     * Send notify to init ui.
     */
    protected void notifyUIForOpening() {
        final Application app = Injector.get(Application.class);

        Log.i(TAG, "::: [notifyUIForOpening] ::: ");
        this.uiHandler.notify(app.getString(R.string.please_wait), "com.zenrovia.mpos.sdk.ui.ACTION_OPEN");
    }

    /**
     * Send notify to ui to remove card reader.
     */
    protected void notifyUIForRemoving() {

        Log.i(TAG, "::: [notifyUIForRemoving] ::: ");
        this.uiHandler.notifyRemoveIntent();
    }

    /**
     * Turns a server error code into display text, filling in the acceptor id from Config and the
     * server message where the string needs them. For example, "UNREACHABLE_ACQUIRER" uses both.
     * An unknown code falls back to the init-error text, and a null code throws
     * NullPointerException in the switch.
     */
    protected String getMessageErrorFromCode(final Context context, final String code, final String message) {
        String stringRes;

        final Config config = Injector.get(Config.class);

        switch (code) {
            case "AUTH_NEEDED":
                stringRes = context.getString(R.string.server_error_auth_needed);
                break;
            case "NOT_LOGGED_IN":
                // The token-expired line is built as HTML with a bold title, then flattened to
                // plain text.
                stringRes = Html.fromHtml("<b>" + context.getString(R.string.mpos_token_expired) + "</b><br><br>"
                        + context.getString(R.string.mpos_authentification_error)).toString();
                break;
            case "INIT_ERROR":
                stringRes = context.getString(R.string.server_error_init, message);
                break;
            case "UNREACHABLE_ACQUIRER":
                stringRes = context.getString(R.string.server_error_unreachable_acquirer, config.getAcceptorId(),
                        message);
                break;
            case "APPLI_UNKNOWN_TO_ACQUIRER":
                stringRes = context.getString(R.string.server_error_appli_unknown_to_acquirer,
                        config.getAcceptorId(), message);
                break;
            case "NO_CONTRACT_FOUND":
            // Shares the no-contract text with NO_CONTRACT_FOUND.
            case "MERCHANTID_NOTFOUND":
                stringRes = context.getString(R.string.server_error_no_contract_found, config.getAcceptorId(),
                        message);
                break;
            case "NO_ACTIVE_APPLICATION":
                stringRes = context.getString(R.string.server_error_no_active_application, config.getAcceptorId(),
                        message);
                break;
            case "PRODUCTION_PAYMENT_ON_TEST_SHOP":
                stringRes = context.getString(R.string.mpos_prod_payment_not_authorized_test_shop);
                break;
            case "TECH_ERROR":
                stringRes = Html.fromHtml(context.getString(R.string.server_error_tech, message)).toString();
                break;
            default:
                stringRes = context.getString(R.string.server_error_init, message);
                break;
        }
        return stringRes;
    }

    /**
     * Maps a server error code to the SDK error constant stored in Result. For example,
     * "MERCHANTID_NOTFOUND" gives "MPOS_CONTRACT_ERROR", and "TECH_ERROR" or any unlisted code
     * gives "MPOS_INTERNAL_ERROR". A null code throws NullPointerException.
     */
    protected String getConstantErrorFromCode(String code) {
        final Config config = Injector.get(Config.class);

        switch (code) {
            case "AUTH_NEEDED":
                return "MPOS_AUTHENTICATION_ERROR";
            case "NOT_LOGGED_IN":
                return "MPOS_INVALID_TOKEN";
            case "NO_CONTRACT_FOUND":
            case "APPLI_UNKNOWN_TO_ACQUIRER":
            case "UNREACHABLE_ACQUIRER":
            case "NO_ACTIVE_APPLICATION":
            case "MERCHANTID_NOTFOUND":
                return "MPOS_CONTRACT_ERROR";
            default:
                return "MPOS_INTERNAL_ERROR";
        }
    }

    /**
     * Get the process state. Every implementation defines one.
     *
     * @return {@link Process}
     */
    public abstract Process getProcess();
}
