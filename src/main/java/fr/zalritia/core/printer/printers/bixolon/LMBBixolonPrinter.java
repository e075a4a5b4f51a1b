/*
 * Models a Bixolon printer inside the app's printer abstraction and discovers such printers on the
 * network and among paired Bluetooth devices. Instances with the same UUID share one printer
 * service held in a static map, and each call to executeGetService rebinds that service to the
 * calling instance. Discovery runs as an async task on the printer pool: a Wi-Fi UDP search, then
 * a wired one, then a scan of paired Bluetooth devices, with each result reported to the listener
 * before onFinish. Each network search pairs a sender that repeats a broadcast request with a
 * receiver that collects replies on the same socket, until invokeAll's timeout stops both.
 */
package fr.zalritia.core.printer.printers.bixolon;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import com.fenvilia.config.util.BXLNetwork;
import com.fenvilia.config.util.SearchResponse;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.displayer.LMBBixolonDisplayer;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printerServices.LMBBixolonPrinterService;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LMBBixolonPrinter extends BixolonPrinter implements WithDisplayer {
    /**
     * Step sizes returned by getBarcodeWidthStep and getBarcodeHeightStep: width moves by 1 and
     * height by 25.
     */
    private static final int barcodeWidthStep = 1;
    private static final int barcodeHeightStep = 25;

    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }

    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    private static final String PRINTER_TYPE_BIXOLON = "Bixolon";

    private LMBBixolonDisplayer displayer;
    private LMBBixolonPrinterService service;
    /**
     * Keyed by printer UUID and shared across all instances, so two objects for the same printer
     * reuse one service; nothing in this class removes entries.
     */
    private static HashMap<String, LMBBixolonPrinterService> services = new HashMap<>();
    /**
     * Holds only the latest search. searchDevices replaces it without cancelling the previous
     * task, which is why BixolonPrinterUtils.searchDevices calls stopSearchDevices first.
     */
    private static SearchBixolonDeviceTask searchBixolonDeviceTask;

    public LMBBixolonPrinter(Context context, LMBAbstractPrinter.CONNEXION_TYPE connexion_type, String modelBixolon, String address) {
        super(context, connexion_type, modelBixolon);
        this.address = address;

        // An unknown model only prints to standard error; construction still succeeds.
        checkModelName();
    }

    public LMBBixolonPrinter(Context context, PrinterModel printerModel) {
        super(context, printerModel);
        checkModelName();
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    /**
     * Exact, case-sensitive comparison, unlike the prefix match used for Bluetooth discovery. A
     * paired device named "SPP-R310_A1" is found by discovery but logs an error here.
     */
    private boolean checkModelName(){
        boolean modelChecked = BixolonModels.checkModelName(model);
        if(!modelChecked){
           System.err.println("Erreur");
        }
        return modelChecked;
    }

    @Override
    public void addDisplayer() {
        // The flag is set before the claim check, so it stays true even when the toast reports a
        // disconnected printer and nothing is saved.
        afficheur = true;

        if(getService().getPosPrinter().isClaimed()){
            saveDevice();
        } else {
            Toast.makeText(context, R.string.printer_disconnected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public LMBDisplayer getDisplayer() {
        // Created lazily, one displayer per printer instance.
        if (displayer == null) {
            displayer = new LMBBixolonDisplayer(this);
        }
        return displayer;
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Bixolon(getPaperSize());
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_BIXOLON;
    }

    @Override
    public LMBBixolonPrinterService executeGetService() {
        // The first call takes the service from the shared map, creating it if absent. Later calls
        // reuse the cached field.
        if (service == null) {
            if (!services.containsKey(getUuid())) {
                services.put(getUuid(), new LMBBixolonPrinterService(this));
            }
            service = services.get(getUuid());

        }
        // Runs on every call, so a shared service always points at the instance that asked for it
        // most recently.
        service.setPrinter(this);
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return getService();
    }

    public static void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
        searchBixolonDeviceTask = new SearchBixolonDeviceTask(context, listener);
        searchBixolonDeviceTask.executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    public static void stopSearchDevices() {
        if (searchBixolonDeviceTask != null) {
            // Cancelling also clears the task's listener, so a search stopped here reports nothing
            // more.
            searchBixolonDeviceTask.cancel();
            searchBixolonDeviceTask = null;
        }
        if (AndroidUtils.isEmulator()) {
        }
    }

    public static class BixolonPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils {
        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            LMBBixolonPrinter.stopSearchDevices();
            LMBBixolonPrinter.searchDevices(context, listener);
        }

        @Override
        public void stopSearchDevices() {
            LMBBixolonPrinter.stopSearchDevices();
        }

    }

    public static class SearchBixolonDeviceTask extends RCAsyncTask<Void, Integer, List<LMBAbstractPrinter>> {
        private DisplayUtils.Callback timer;
        private LMBPrinterUtils.DeviceSearchListener listener;
        /**
         * Held weakly so a running search does not keep the context alive. get() may return null
         * once it is collected, and that value goes straight into the printer constructors.
         */
        private WeakReference<Context> contextWeakReference;


        public SearchBixolonDeviceTask(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            super("Recherche de device Bixolon");
            this.listener = listener;
            this.contextWeakReference = new WeakReference<Context>(context);
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onPreExecute();
            }
        }

        @Override
        protected List<LMBAbstractPrinter> doInBackground(Void... params) {
            List<LMBAbstractPrinter> printerList = new ArrayList<>();

            // On an emulator the result is null; onPostExecute then reports no devices but still
            // calls onFinish.
            if (AndroidUtils.isEmulator()) {
                return null;
            }

            try {
                // UDP replies only yield addresses, so every network printer gets the listener's
                // parameter as its model name.
                String name = GetterUtil.getString(listener.getParams());

                Set<CharSequence> foundByWifi = null;
                MyNetworkSearcher myNetworkSearcher = new MyNetworkSearcher();
                // The searches run one after the other: up to 2500 ms for Wi-Fi, then up to 10000
                // ms for wired, plus the time spent waiting for their threads to end.
                foundByWifi = myNetworkSearcher.search(2500, MyNetworkSearcher.SEARCH_WIFI);
                // search returns null when anything fails inside the executor, so no printers are
                // added in that case.
                if (foundByWifi != null) {
                    for (CharSequence address : foundByWifi) {
                        LMBBixolonPrinter bixolonPrinter = new LMBBixolonPrinter(contextWeakReference.get(), CONNEXION_TYPE.NETWORK, name, String.valueOf(address));
                        printerList.add(bixolonPrinter);
                    }
                }

                Set<CharSequence> foundByWired = null;
                foundByWired = new MyNetworkSearcher().search(10000, MyNetworkSearcher.SEARCH_ETHERNET);
                if (foundByWired != null) {
                    for (CharSequence address : foundByWired) {
                        LMBBixolonPrinter bixolonPrinter = new LMBBixolonPrinter(contextWeakReference.get(), CONNEXION_TYPE.NETWORK, name, String.valueOf(address));
                        printerList.add(bixolonPrinter);
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (BluetoothDevice pairedDevice : BluetoothUtils.getPairedDevices()) {
                String name = pairedDevice.getName();
                String address = pairedDevice.getAddress();

                // Prefix match; the break keeps one entry per device. "SPP-R200III" already
                // matches SPP_R200II, which comes first in the enum.
                for(BixolonModels model : BixolonModels.values()){
                    if (name.startsWith(model.modelName)) {
                        // Bluetooth printers keep the full device name as model and the hardware
                        // address as their address.
                        LMBBixolonPrinter bixolonPrinter = new LMBBixolonPrinter(contextWeakReference.get(), CONNEXION_TYPE.BT, name, address);
                        printerList.add(bixolonPrinter);
                        break;
                    }
                }
            }

            return printerList;
        }

        @Override
        protected void onPostExecute(List<LMBAbstractPrinter> printers) {
            if (printers != null) {
                for (LMBAbstractPrinter printer : printers) {
                    if (listener != null) {
                        listener.onDeviceFound(printer);
                    }
                }
            }
            if (listener != null) {
                listener.onFinish();
            }
        }

        /**
         * With the listener cleared, the null checks in onPreExecute and onPostExecute skip all
         * callbacks.
         */
        public void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            listener = null;
            super.cancel(true);
        }
    }

    public static final class MyNetworkSearcher {

        /**
         * Bit flags tested with AND in search, so SEARCH_WIFI | SEARCH_ETHERNET (0x03) runs both
         * searches in one call.
         */
        public final static byte SEARCH_WIFI = 0x01;
        public final static byte SEARCH_ETHERNET = 0x02;

        /**
         * Each interface binds a fixed local port and broadcasts to a fixed remote port. A second
         * search on the same interface that overlaps the first cannot bind its local port.
         */
        private final static int WIRELESS_REMOTE_PORT = 3337;
        private final static int WIRELESS_LOCAL_PORT = 9000;
        private final static int WIRED_REMOTE_PORT = 48781;
        private final static int WIRED_LOCAL_PORT = 48780;
        private final static int SLEEP_TIME = 100;

        private final static String WIRELESS_SEARCH_REQUEST = "__[I_F]__[PRT_REG]";
        private final static String WIRED_SEARCH_REQUEST = "FIND";
        private final static String WIRELESS_SEARCH_RESPONSE = "__[I_F]__[REG_RSP]";
        private final static String WIRED_SEARCH_RESPONSE = "IMIN";

        /**
         * Collects replies until it is interrupted, the receive times out, or the socket is
         * closed. Whichever way it ends, the finally block closes the socket it shares with the
         * sender.
         */
        private class ReceiverCallable implements Callable<Void> {
            final DatagramSocket socket;
            final byte[] searchResponse;
            final int timeout;
            final List<SearchResponse> searchResponseList;

            public ReceiverCallable(DatagramSocket socket, byte[] searchResponse, int timeout, List<SearchResponse> searchResponseList) {
                this.socket = socket;
                this.searchResponse = searchResponse;
                this.timeout = timeout;
                this.searchResponseList = searchResponseList;
            }

            public Void call() throws Exception {

                // The receive timeout equals the whole search timeout, so it limits each single
                // wait, not the total time.
                socket.setSoTimeout(timeout);
                try {
                    // Thread.currentThread().isInterrupted()
                    // only when Future.cancel(true) is called explicitly
                    while (!Thread.currentThread().isInterrupted()) {

                        // A new buffer for each packet, so each SearchResponse is built from its
                        // own array.
                        byte[] receivedData = new byte[1024];

                        DatagramPacket dpRecv = new DatagramPacket(receivedData, receivedData.length);
                        socket.receive(dpRecv);

                        SearchResponse searchResponse = new SearchResponse(this.searchResponse, receivedData);
                        // When both flags are set, both receivers add to this same list.
                        searchResponseList.add(searchResponse);

                    }
                } finally {
                    socket.close();
                }
                return null;
            }
        }

        private class SenderCallable implements Callable<Void> {
            final DatagramSocket socket;
            final byte[] data;
            final int remotePort;

            public SenderCallable(DatagramSocket socket, byte[] data, int remotePort) {
                this.socket = socket;
                this.data = data;
                this.remotePort = remotePort;
            }

            public Void call() throws Exception {
                socket.setBroadcast(true);
                DatagramPacket dp = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), remotePort);
                try {
                    // Thread.currentThread().isInterrupted()
                    // only when Future.cancel(true) is called explicitly
                    while (!Thread.currentThread().isInterrupted()) {
                        socket.send(dp);
                        // Interruption from invokeAll's timeout ends the sleep with an exception.
                        // The finally block then closes the shared socket, which ends the
                        // receiver's blocked receive.
                        Thread.sleep(SLEEP_TIME);
                    }
                } finally {
                    socket.close();
                }
                return null;
            }
        }

        public Set<CharSequence> search(int timeout, byte interfaceType) throws SocketException, InterruptedException {

            List<Callable<Void>> callables = new LinkedList<Callable<Void>>();

            List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();

            if ((interfaceType & SEARCH_ETHERNET) == SEARCH_ETHERNET) {
                // One socket serves both the receiver and the sender, so whichever finishes first
                // closes it for both.
                DatagramSocket socket = new DatagramSocket(WIRED_LOCAL_PORT);
                callables.add(new ReceiverCallable(socket, WIRED_SEARCH_RESPONSE.getBytes(), timeout, searchResponseList));
                callables.add(new SenderCallable(socket, WIRED_SEARCH_REQUEST.getBytes(), WIRED_REMOTE_PORT));
            }

            if ((interfaceType & SEARCH_WIFI) == SEARCH_WIFI) {
                DatagramSocket socket = new DatagramSocket(WIRELESS_LOCAL_PORT);
                callables.add(new ReceiverCallable(socket, WIRELESS_SEARCH_RESPONSE.getBytes(), timeout, searchResponseList));
                callables.add(new SenderCallable(socket, WIRELESS_SEARCH_REQUEST.getBytes(), WIRELESS_REMOTE_PORT));
            }

            Set<CharSequence> responseSet = null;

            ExecutorService executorService = Executors.newCachedThreadPool();
            try {
                // Tasks still running when the timeout expires are cancelled with interruption. A
                // plain DatagramSocket.receive does not respond to interruption, so the receiver
                // ends through the socket timeout or the closed socket.
                List<Future<Void>> futureList = executorService.invokeAll(callables, timeout, TimeUnit.MILLISECONDS);

                responseSet = new HashSet<CharSequence>();

                for (Future<Void> future : futureList) {
                    try {
                        // A search normally ends in a timeout, a closed socket or a cancellation,
                        // so these outcomes are ignored and only the collected replies count.
                        future.get();
                    } catch (ExecutionException e) {
                        // Ignore Socket Errors on Send or Receive
                    } catch (CancellationException e) {
                        // Ignore CancellationException
                    }
                }

                // The set removes duplicates: a printer that answers all 25 broadcasts appears
                // once.
                for (SearchResponse searchResponse : searchResponseList) {
                    CharSequence address = searchResponse.getIpAddress();
                    responseSet.add(address);
                }

                // The address set goes to BXLNetwork before it is wrapped as read-only.
                BXLNetwork.setSearchedAddress(responseSet);

                responseSet = Collections.unmodifiableSet(responseSet);

            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsUtils.recordException(e);
                responseSet = null;
            } finally {
                executorService.shutdown();
                try {
                    while (!executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS)) ;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return responseSet;
        }
    }

    /**
     * Model names serve two checks: an exact match in checkModelName and a prefix match against
     * paired Bluetooth device names.
     */
    public enum BixolonModels {
        SPP_R210("SPP-R210"),
        SPP_R215("SPP-R215"),
        SPP_R220("SPP-R220"),
        SPP_R200II("SPP-R200II"),
        SPP_R200III("SPP-R200III"),
        SPP_R300("SPP-R300"),
        SPP_R310("SPP-R310"),
        SPP_R318("SPP-R318"),
        SPP_R400("SPP-R400"),
        SPP_R410("SPP-R410"),
        SPP_R418("SPP-R418"),
        SRP_350III("SRP-350III"),
        SRP_352III("SRP-352III"),
        SRP_330II("SRP-330II"),
        SRP_332II("SRP-332II"),
        SRP_340II("SRP-340II"),
        SRP_342II("SRP-342II"),
        SRP_350plusIII("SRP-350plusIII"),
        SRP_352plusIII("SRP-352plusIII"),
        SRP_380("SRP-380"),
        SRP_382("SRP-382"),
        SRP_S300("SRP-S300"),
        SRP_Q300("SRP-Q300"),
        SRP_Q302("SRP-Q302"),
        SRP_QE300("SRP-QE300"),
        SRP_QE302("SRP-QE302"),
        SRP_F310II("SRP-F310II"),
        SRP_F312II("SRP-F312II"),
        SRP_F313II("SRP-F313II"),
        SRP_275III("SRP-275III"),
        STP_103III("STP-103III");

        private String modelName;

        BixolonModels (String modelName) {
            this.modelName = modelName;
        }

        public static boolean checkModelName(String modelName){
            for(BixolonModels model : BixolonModels.values()){
                if(model.modelName.equals(modelName)){
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Returns the first digit of the first run of digits in the device name: "SPP-R310" gives
     * "310", so 3; "SRP-350III" also gives 3. A name with no digits gives -1, and the result is
     * passed to PrinterDisplayParams.Bixolon.
     */
    private int getPaperSize(){
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(getDeviceName());
        if (matcher.find()) {
            return Integer.parseInt(matcher.group().substring(0, 1));
        }
        return -1;
    }
}
