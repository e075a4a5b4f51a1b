/*
 * Represents an XPrinter device reached by a connection type and an address, and supplies its
 * default display parameters, barcode steps and one lazily created service that also acts as its
 * reader. The nested XPrinterUtils finds printers. searchDevices keeps paired Bluetooth devices
 * whose name contains "XP", tries a service connection to each, and reports every success to the
 * listener, calling onFinish once all probes have answered. searchNetwork starts threads that walk
 * 192.168.1.x addresses outward from fixed starting points. The threads share a static list of
 * visited addresses and a progress estimator, and they run while the searching flag stays set.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBXPrinterPrinterService;
import fr.zalritia.core.printer.printerServices.LMBXPrinterPrinterService.XPrinterServiceConnection;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.tpe.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Classe d'impression pour les imprimantes XPrinter
 */
public class LMBXPrinterPrinter extends LMBAbstractPrinter<LMBXPrinterPrinterService> {
    private static final String PRINTER_TYPE_XPRINTER = "XPrinter";

    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;

    public LMBXPrinterPrinter(CONNEXION_TYPE typeConnexion, String address){
        // The identifier is "XPrinter:" followed by the raw address, while the target keeps the
        // connection prefix instead.
        super(typeConnexion, DEVICE_MARQUE.XPRINTER, PRINTER_TYPE_XPRINTER+":"+address);
        this.address = address;
    }

    public LMBXPrinterPrinter(PrinterModel model){
        super(DEVICE_MARQUE.XPRINTER, model);
    }


    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.XPrinter();
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_XPRINTER;
    }

    public String getTarget(){
        return getTypeConnexion().prefix+getAddress();
    }

    private LMBXPrinterPrinterService service;
    @Override
    public LMBXPrinterPrinterService executeGetService(){
        // The service is created on the first call from the address held at that moment, and the
        // same instance is returned afterwards.
        if(service == null){
            service = new LMBXPrinterPrinterService(address);
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader(){
        return getService();
    }

    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }

    @Override
    public boolean setUtilisable(){
        // Always reports false, whatever the device state.
        return false;
    }

    public static class XPrinterUtils extends AbstractPrinterUtils{
        /**
         * These are static, so every ThreadTask shares them; searchNetwork replaces both at each
         * start.
         */
        private static DateUtils.TimeEstimator estimator;
        private static List<Integer> done = new ArrayList<>();

        /**
         * Guards against overlapping searches and keeps the network threads looping while true.
         */
        private boolean searching = false;

        /**
         * Scan les device Bluetooth possibles, si le Bluetooth est activé.
         * @param listener sert de callback.
         */
        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            // A repeated call returns without any callback; the flag is not cleared at the end of
            // a search, so stopSearchDevices must run before a new search.
            if(searching){
                return;
            }
            searching = true;
            if(Utils.BluetoothUtils.isEnabled()){
                searchBluetooth(listener);
            }else{
                listener.onFinish();
            }
        }

        @Override
        public void stopSearchDevices() {
            searching = false;
        }

        /**
         * Scan les device Bluetooth connu.
         */
        private void searchBluetooth(final LMBPrinterUtils.DeviceSearchListener listener){
            List<BluetoothDevice> devices = BluetoothUtils.getPairedDevices();
            // No paired devices: reports the end straight away; otherwise onFinish is called once
            // every probed device has answered.
            if(devices.isEmpty()){
                listener.onFinish();
                return;
            }
            // The set drops duplicate devices, so the counter below matches the number of probes
            // started.
            Set<BluetoothDevice> xprinterDevices = new HashSet<>();
            for(BluetoothDevice device : devices){
                if(device == null || device.getName() == null) {
                    continue;
                }
                // This is a case-sensitive substring match on the Bluetooth name.
                if(device.getName().contains("XP")){
                    xprinterDevices.add(device);
                };
            }

            if(xprinterDevices.isEmpty()){
                listener.onFinish();
                return;
            }
            // Each callback decrements this shared counter, so whichever probe answers last calls
            // onFinish, and it is called once.
            final AtomicInteger remaining = new AtomicInteger(xprinterDevices.size());
            for(final BluetoothDevice device : xprinterDevices){
                final XPrinterServiceConnection serviceConnection = XPrinterServiceConnection.getService(device.getAddress());
                serviceConnection.connect(device.getAddress(), new XPrinterServiceConnection.OnResult() {
                    @Override
                    public void onSuccess() {
                        listener.onDeviceFound(new LMBXPrinterPrinter(CONNEXION_TYPE.BT, device.getAddress()));
                        if(remaining.decrementAndGet() == 0){
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed connection is destroyed, so only reachable printers keep a live
                        // connection.
                        serviceConnection.destroy();
                        if(remaining.decrementAndGet() == 0){
                            listener.onFinish();
                        }
                    }
                });
            }
        }

        /**
         * Scan les device réseau en 192.168.1.x.
         */
        private void searchNetwork(final LMBPrinterUtils.DeviceSearchListener listener){
            done = new ArrayList<>();
            estimator = new DateUtils.TimeEstimator();
            estimator.start();

            int cpt = 1;
            // i takes the values 25, 76, 127, 178 and 229, so five threads start with ids 1 to 5.
            for(int i=25; i<255; i=i+51){
                ThreadTask task = new ThreadTask(i);
                task.id = cpt;
                task.listener = listener;
                task.start();
                cpt ++;
            }
        }

        /**
         * One scanning thread per starting address, probing one host at a time and reporting
         * through listener.
         */
        private class ThreadTask extends Thread{
            public int ip;
            public int id;
            /**
             * This signed step is added to ip after each probe, moving the scan alternately above
             * and below the start.
             */
            public int dichotomie = 1;
            private String host;
            public LMBPrinterUtils.DeviceSearchListener listener;
            private InetAddress address;
            private boolean result = false;

            public ThreadTask(int ip){
                this.ip = ip;
            }

            @Override
            public void run() {
                // The loop ends only when searching is cleared or a break below stops the thread.
                while(searching){
                    if(address == null) {
                        AndroidUtils.sleep(300);
                        try {
                            // The thread stops when the next address falls outside 2 to 253.
                            if (!(ip > 1 && ip < 254)) {
                                break;
                            }
                            // The thread stops on reaching an address that this thread or another
                            // has already taken, so neighbouring threads stop where their ranges
                            // meet.
                            if(done.contains(ip)){
                                break;
                            }
                            host = "192.168.1."+ip;
                            address = InetAddress.getByName(host);

                            done.add(ip);
                            // Progress is estimated against 256 possible addresses.
                            estimator.estimate(done.size(), 256);

                            // Alterne de part et d'autre de l'ip de départ, en s'en éloignant à chaque tour
                            ip = ip+dichotomie;
                            // Starting from ip 25 with a step of 1, the hosts probed are 25, 26,
                            // 24, 27 and 23. The step goes 1, -2, 3, -4.
                            dichotomie = (Math.abs(dichotomie)+1)*(dichotomie>0?-1:1);


                            try {
                                // The timeout is 10 seconds. An unreachable host or an error
                                // clears address, so the next pass moves to the next ip.
                                if (!address.isReachable(10000)) {
                                    address = null;
                                    continue;
                                }
                            } catch (Exception e) {
                                address = null;
                                continue;
                            }

                            if(host == null || address == null){
                                continue;
                            }
                            // getCanonicalHostName returns the dotted address only when no host
                            // name is found for it, so hosts that resolve to a name are skipped.
                            if(!host.equals(address.getCanonicalHostName())){
                                address = null;
                                continue;
                            }

                            final XPrinterServiceConnection serviceConnection = XPrinterServiceConnection.getService(host);
                            // The result arrives through a callback. While address is set and
                            // result is false, the loop spins without probing. onSuccess lets the
                            // block below report the printer, and onFailure clears address to
                            // resume the scan.
                            serviceConnection.connect(host, new XPrinterServiceConnection.OnResult() {
                                @Override
                                public void onSuccess() {
                                    result = true;
                                }

                                @Override
                                public void onFailure() {
                                    serviceConnection.destroy();
                                    address = null;
                                }
                            });

                        } catch (UnknownHostException e) {
                            address = null;
                            continue;
                        }
                    }
                    if(result){
                        // The printer is reported with the dotted host as its address, then both
                        // fields are reset so scanning continues.
                        listener.onDeviceFound(new LMBXPrinterPrinter(CONNEXION_TYPE.NETWORK, host));
                        address = null;
                        result = false;
                    }
                }
            }
        }


    }
}
