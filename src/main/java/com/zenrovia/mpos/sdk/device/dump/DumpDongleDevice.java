/*
 * Replays a scripted dongle session instead of using hardware. prepare loads a script of order
 * lines into the shared orders queue. It picks the script from whether the card reader is empty,
 * or else from the payment's transaction type. Two threads then use that queue in order: the
 * reader thread from start turns each leading receive order into a DongleMessage for the callback,
 * while writeMessage waits until a write order reaches the head and removes it. Neither side takes
 * the other's orders, so the order of lines in the script sets how reads and writes alternate.
 */
package com.zenrovia.mpos.sdk.device.dump;

import com.ixleria.mpos.domain.DongleMessage;
import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.payment.CreatePayment;
import com.ixleria.mpos.domain.payment.MposTransactionType;
import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.device.spire.DongleMessageReceived;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.process.MposProcessor;
import com.zenrovia.mpos.sdk.util.Dump;
import com.zenrovia.mpos.sdk.util.Strings;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Mock the dongle device
 */
public class DumpDongleDevice implements DongleDevice {

    static final String TAG = DumpDongleDevice.class.getSimpleName();

    /**
     * Read and changed both by the caller thread in writeMessage and by the reader thread, hence a
     * concurrent queue; stop empties it.
     */
    Queue<String> orders = new ConcurrentLinkedQueue<>();

    private DongleMessageReceived callback;

    private Thread readerThread;

    private boolean running = false;

    public DumpDongleDevice() {
        Log.w(TAG, "Using DumpDongleDevice !");
    }

    @Override
    public void prepare() {
        if (Injector.get(Config.class).hasEmptyCardReader()) {
            // Orders are appended rather than replacing the queue, so a second prepare without
            // stop in between doubles the script.
            orders.addAll(Dump.loadDongleOrders(R.raw.dongle_restart));
        } else {
            // we have to select order depending on transaction type
            MposTransactionType transactionType = Injector.get(CreatePayment.class).getTransaction().getType();
            // Transaction types other than these three load nothing. The queue then stays empty,
            // so writeMessage returns at once and the reader thread keeps waiting.
            switch (transactionType) {
                case DEBIT:
                    orders.addAll(Dump.loadDongleOrders(R.raw.dongle_pay));
                    break;
                case CREDIT:
                    orders.addAll(Dump.loadDongleOrders(R.raw.dongle_credit));
                    break;
                case CANCEL:
                    orders.addAll(Dump.loadDongleOrders(R.raw.dongle_cancel));
                    break;
                // others transaction types not available
            }
        }

        Log.v(TAG, "orders loaded : " + orders.size());
    }

    @Override
    public void init() throws DongleDeviceException {
        Log.v(TAG, "load");
    }

    @Override
    public void stop() throws DongleDeviceException {
        Log.v(TAG, "stop");
        orders.clear();
    }

    @Override
    public void close() throws DongleDeviceException {
        Log.v(TAG, "close");
        running = false;
        readerThread.interrupt();
    }

    /**
     * The message content is ignored. The call checks every 200 ms until the head is a write order
     * or the queue is empty, then removes the head. If interrupted, it stops waiting and removes
     * whatever is at the head.
     */
    @Override
    public void writeMessage(Message message) throws DongleDeviceException {
        String order;
        try {
            while (orders.size() > 0
                    && !orders.peek().contains(Dump.Order.DONGLE_WRITE.toString())) {
                Log.v(TAG, "wait for display order ...");
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "display error", e);
        }

        order = orders.poll();
        Log.v(TAG, "display message : " + order);

    }

    @Override
    public void setOnReceivedMessage(DongleMessageReceived callback) {
        this.callback = callback;
    }

    /**
     * The thread is returned without being started, so the caller must start it; close stops the
     * loop and interrupts it.
     */
    @Override
    public Thread start() throws DongleDeviceException {
        running = true;

        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        // read message from orders
                        String order = orders.peek();
                        // For a receive order, the data part is extracted, Base64-decoded and
                        // delivered as a DongleMessage. A "#END#" line ends the loop. Any other
                        // head, including a write order, just waits 200 ms for writeMessage to
                        // take it.
                        if (order != null && order.contains(Dump.Order.DONGLE_RECEIVE.toString())) {
                            String read = orders.poll();
                            Log.v(TAG, "read message : " + read);
                            String data = Dump.extractData(read);
                            // send message to payment processor
                            byte[] message = Strings.fromBase64(data);
                            Log.v(TAG, "callback: " + data);
                            callback.messageFromDongle(
                                    new DongleMessage(message)
                            );
                        } else if(order != null && order.equals("#END#")) {
                            Log.v(TAG, "no more orders ...");
                            break;
                        } else {
                            Log.v(TAG, "wait for read order ...");
                        }
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "read error", e);
                }

                Log.v(TAG, "terminated ...");

            }
        });

        return readerThread;
    }

    /**
     * The remaining members return fixed answers, so callers see a connected, always available
     * reader that filters nothing and has no socket history.
     */
    @Override
    public Boolean isAvailable() {
        return true;
    }

    @Override
    public boolean filter(Message decodedMessage, MposProcessor currentProcess) {
        return true;
    }

    @Override
    public long getTimeSinceLastAclConnected() {
        return 0;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void setAvailability(boolean available) {
        // not implemented
    }

    @Override
    public boolean isLastSocketClosedLessThan(long timeInMillis) {
        // no need implementation in dump mode
        return false;
    }

    @Override
    public void shutdown() {

    }
}
