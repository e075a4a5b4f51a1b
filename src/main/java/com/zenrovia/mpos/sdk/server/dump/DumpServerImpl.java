/*
 * Replays a recorded script of server exchanges in place of a network call. The first sendMessage
 * loads a script from a raw resource, picked from whether the card reader has a terminal id and
 * from the message type, or else from the injected CreatePayment's transaction type. Each later
 * call then takes the next SERVER_SEND and SERVER_RECEIVE pair from the shared queue and decodes
 * the receive frame into reply messages. clean drops the queue, so the next sendMessage picks and
 * loads a script again. The URL methods and prepare do nothing.
 */
package com.zenrovia.mpos.sdk.server.dump;

import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.dongle.RefreshDongle;
import com.ixleria.mpos.domain.payment.CreatePayment;
import com.ixleria.mpos.domain.payment.MposTransactionType;
import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.server.MposServer;
import com.zenrovia.mpos.sdk.server.error.MposServerException;
import com.zenrovia.mpos.sdk.util.Dump;
import com.zenrovia.mpos.sdk.util.Json;
import com.zenrovia.mpos.sdk.util.Strings;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DumpServerImpl implements MposServer {
    static final String TAG = DumpServerImpl.class.getSimpleName();

    public DumpServerImpl() {
        Log.w(TAG, "DumpServerImpl !");
    }

    /**
     * Null means no script is loaded yet. The queue is filled lazily and shared by every
     * sendMessage call until clean.
     */
    Queue<String> orders = null;

    @Override
    public List<Message> sendMessage(Message message) throws MposServerException {
        // The script is picked only on the first call after construction or clean. Later calls
        // consume the next frames whatever the message's type.
        if (orders == null) {
            orders = new ConcurrentLinkedQueue();
            Config config = Injector.get(Config.class);
            // fake create device
            if (config.getCardReader().getTerminalId() == null && message instanceof RefreshDongle) {
                orders.addAll(Dump.loadServerOrders(R.raw.dongle_restart));
            } else if (config.getCardReader().getTerminalId() != null && message instanceof RefreshDongle) {
                orders.addAll(Dump.loadServerOrders(R.raw.dongle_start));
            } else { // add order dependent on transaction type

                // A transaction type other than DEBIT, CREDIT or CANCEL adds no orders, so the
                // queue stays empty and this call and later ones return null.
                MposTransactionType transactionType = Injector.get(CreatePayment.class).getTransaction().getType();
                switch (transactionType) {
                    case DEBIT:
                        orders.addAll(Dump.loadServerOrders(R.raw.dongle_pay));
                        break;
                    case CREDIT:
                        orders.addAll(Dump.loadServerOrders(R.raw.dongle_credit));
                        break;
                    case CANCEL:
                        orders.addAll(Dump.loadServerOrders(R.raw.dongle_cancel));
                        break;
                }
            }
            // Queue.remove(Object) removes a single matching entry, the first one found.
            orders.remove("#END#"); // remove the #END# marker
            Log.v(TAG, "orders loaded : " + orders.size());
        }
        // Frames are consumed two at a time. For a queue of SEND a, RECEIVE b, SEND c, RECEIVE d,
        // the first call returns b decoded, the second returns d, and the third returns null. The
        // outgoing message is never compared with the SEND frame; that frame is only decoded for
        // the log.
        if (orders.size() > 0) {
            String sendMsg = orders.poll();
            if (!sendMsg.startsWith(Dump.Order.SERVER_SEND.toString())) {
                throw new MposServerException("Dump missing frame : Frame must be " + Dump.Order.SERVER_SEND);
            }
            Log.v(TAG, "send : " + sendMsg);
            Log.v(TAG, "decoded send : " + extractRequest(sendMsg));
            String receiveMsg = orders.poll();
            if (!receiveMsg.startsWith(Dump.Order.SERVER_RECEIVE.toString())) {
                throw new MposServerException("Dump  missing frame : Frame must be " + Dump.Order.SERVER_RECEIVE);
            }

            Log.v(TAG, "receive : " + receiveMsg);

            List<Message> messagesReceived = extractResponse(receiveMsg);
            Log.v(TAG, "decoded receive : " + messagesReceived);
            return messagesReceived;
        }

        // Null signals that the script is used up, or that no script was loaded.
        return null;
    }

    /**
     * Takes the frame's data part, decodes it from Base64, reads the bytes as UTF-8 and parses
     * them as a single Message with Jackson. Empty JSON gives null.
     */
    private Message extractRequest(String frame) {
        try {
            byte[] data = Strings.fromBase64(Dump.extractData(frame));
            String json = new String(data, "UTF-8");
            if (json.isEmpty()) {
                return null;
            }
            return Json.jacksonFromJson(json, Message.class);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the same way as extractRequest but expects a JSON array. Arrays.asList returns a
     * fixed-size list backed by that array.
     */
    private List<Message> extractResponse(String frame) {
        try {
            byte[] data = Strings.fromBase64(Dump.extractData(frame));
            String json = new String(data, "UTF-8");
            if (json.isEmpty()) {
                return null;
            }
            Message[] messages = Json.jacksonFromJson(json, Message[].class);
            return Arrays.asList(messages);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void init() throws MposServerException {
        Log.v(TAG, "load");
    }

    @Override
    public void clean() {
        Log.v(TAG, "clear");
        // Does nothing to the queue if no sendMessage has loaded a script yet.
        if (orders != null) {
            orders.clear();
        }
        orders = null;
    }

    @Override
    public void changeMposServerUrl(String mposServerUrl) throws MposServerException {

    }

    @Override
    public String getMposServerUrl() {
        return null;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setMposServerUrl(String mposServerUrl) {

    }
}
