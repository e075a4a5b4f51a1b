/*
 * Lists the paired USB and Bluetooth RFID readers not yet registered with RFID and lets the user
 * add one, a network reader or a virtual reader through a radio popup. Paired devices are wrapped
 * in RFIDSelectable and split by RFID.hasDevice; only the unregistered ones are offered. USB
 * choices first ask for USB permission, network choices ask for IP and port and then try a
 * connection off the listener, and the virtual choice is added at once. Each path that registers a
 * reader ends in the same addDevice helper, which runs onFinished.
 */
package fr.zalritia.commons.utils;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.InputType;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiInputPopupNice;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.SelectableWithDrawable;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.comms.Comm;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.rfid.RFID;
import fr.zalritia.core.rfid.RFIDBasicDevice;
import fr.zalritia.core.rfid.RFIDDevice;
import fr.zalritia.core.rfid.RFIDVirtual;
import fr.zalritia.core.utils.UsbUtils;
import fr.zalritia.tpe.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddRFIDDeviceProcess {

    public static void start(final Activity activity, final Runnable onFinished){
        // USB devices are gathered before Bluetooth ones, so they come first in the popup.
        List<RFIDSelectable> all = new ArrayList<>();
        List<RFIDSelectable> notAdded = new ArrayList<>();
        List<RFIDSelectable> added = new ArrayList<>();
        for(UsbDevice device : UsbUtils.getPairedDevices()){
            all.add(new RFIDSelectable(new RFIDBasicDevice(device), device));
        }
        for (BluetoothDevice device : BluetoothUtils.getPairedDevices()) {
            all.add(new RFIDSelectable(new RFIDBasicDevice(device), device));
        }

        for(RFIDSelectable rfidS : all){
            if(!RFID.hasDevice(rfidS.getRfidDevice())){
                notAdded.add(rfidS);
            }else{
                added.add(rfidS);
            }
        }

        // With nothing new to add, the radio popup is never shown, so the network and virtual
        // readers are not offered either and onFinished is never run. A yes answer only opens the
        // Bluetooth settings.
        if(notAdded.isEmpty()){
            YesNoPopupNice.open(
                    activity,
                    CommonsCore.getResourceString( activity, R.string.peripheriques),
                    CommonsCore.getResourceString( activity, R.string.peripherique_rfid_not_found)
            ).setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean confirmation) {
                    if(confirmation){
                        BluetoothUtils.goToBluetoothParams(activity);
                    }
                }
            });
            return;
        }

        final RadioPopupNice popup = new RadioPopupNice(CommonsCore.getResourceString( activity, R.string.peripheriques));
        popup.setSelectableItems(notAdded);
        // The LAN and virtual readers follow the paired devices, as the ids 1 and 2 that
        // onChoiceDone checks.
        popup.addSelectableItem(new Selectable() {
            @Override
            public long getId() {
                return 1;
            }

            @Override
            public String getLabel(Context context) {
                return RFIDDevice.Type.NETWORK.label;
            }
        }, new Selectable() {
            @Override
            public long getId() {
                return 2;
            }

            @Override
            public String getLabel(Context context) {
                return RFIDDevice.Type.VIRTUAL.label;
            }
        });
        popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
            @Override
            public void onChoiceDone(Selectable choice) {
                // Every RFIDSelectable reports id 0, so the type check must come before the id
                // checks.
                if(choice instanceof RFIDSelectable) {
                    RFIDSelectable rfidChoice = (RFIDSelectable) choice;
                    final RFIDDevice deviceChosen = rfidChoice.getRfidDevice();
                    if(deviceChosen.isUSB()){
                        // The cast holds because USB entries are built from a UsbDevice in the
                        // first loop of start.
                        addUSBDevice(deviceChosen, (UsbDevice)rfidChoice.getDevice());
                    }else {
                        addDevice(deviceChosen);
                    }
                }else if(choice.getId() == 1){
                    //RFID LAN

                    MultiInputPopupNice lanParamPopup = new MultiInputPopupNice(activity.getString(R.string.parametres), 2 );
                    lanParamPopup.setHintAsInputName(true );
                    lanParamPopup.setHint(activity.getString(R.string.ip) + " : ", activity.getString(R.string.port) + " : ");
                    lanParamPopup.setDefaultValue(NetworkUtils.getIpPrefix()+ "", "");
                    lanParamPopup.setInputType(InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER);
                    lanParamPopup.setOnValidateListener(new MultiInputPopupNice.OnInputPopupValidatedListener() {
                        @Override
                        public boolean onValidated(String... result) {
                            // Index 0 is the IP and index 1 the port, in the order given to
                            // setHint and setInputType.
                            String strIp = result[0];
                            String strPort = result[1];
                            // Returning false when a field is blank or the port fails to parse
                            // leaves the device unadded. For example, port "80a" makes
                            // Integer.parseInt throw, which is caught here.
                            if(!StringUtils.isBlank(strIp) && !StringUtils.isBlank(strPort)){
                                try {
                                    int port = Integer.parseInt(strPort);
                                    addNetworkDevice(strIp, port);
                                    return true;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }
                    });
                    lanParamPopup.show(activity);
                }else if(choice.getId() == 2){
                    addDevice(new RFIDVirtual());
                }
            }

            // Each path that registers a reader goes through here, so onFinished runs once per
            // reader added.
            private void addDevice(RFIDDevice device){
                RFID.addDevice(device);
                onFinished.run();
            }

            private void addUSBDevice(final RFIDDevice device, UsbDevice usbDev){
                // A denied permission dismisses the radio popup without adding anything or running
                // onFinished.
                UsbUtils.askPermission(activity, usbDev, new Utils.USBUtils.UsbReceiver.USBPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        addDevice(device);
                    }

                    @Override
                    public void onPermissionDenied() {
                        popup.dismiss();
                    }
                });
            }

            private void addNetworkDevice(final String ip, final int port){
                final LMBSVProgressHUD waitHUD = new LMBSVProgressHUD(activity);
                waitHUD.showInView();
                // The Comm only checks that the address answers; the reader registered is a new
                // RFIDBasicDevice built from the same ip and port.
                final Comm comm = new Comm(ip, port);

                final Runnable connectTask = new Runnable() {
                    @Override
                    public void run() {
                        RFIDBasicDevice rfidLAN = null;

                        try {
                            if (comm.connect()) {
                                rfidLAN = new RFIDBasicDevice(ip, port);
                                addDevice(rfidLAN);
                            }
                        } catch (IOException e) {
                            RFID.log(e.getMessage());
                        }
                        // rfidLAN stays null when connect returns false or throws an IOException.
                        // The error popup is posted through runOnUiThread and skipped when the
                        // activity is finishing.
                        if (rfidLAN == null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessagePopupNice.show(activity, activity.getString(R.string.impossible_connecteur_periph), CommonsCore.getResourceString( activity, R.string.error));
                                }
                            });
                        }
                        // The test connection is stopped and the progress HUD closed whether the
                        // connection worked or not.
                        comm.stop();
                        waitHUD.dismiss();
                    }
                };

                // connectTask is passed to Utils.ThreadUtils.createAndStart. Because connectTask
                // posts its popup through runOnUiThread, it is written to run off the UI thread.
                Utils.ThreadUtils.createAndStart(AddRFIDDeviceProcess.class, "addnetworkDevice", connectTask);
            }
        });
        popup.show(activity);
    }


    /**
     * One paired device in the radio list. It keeps the raw UsbDevice or BluetoothDevice next to
     * its RFIDDevice, because the USB permission request needs the raw device.
     */
    private static class RFIDSelectable implements SelectableWithDrawable {

        private Object device;
        private RFIDDevice rfidDevice;
        private int drawableID;
        private String label;

        /**
         * Readers that are neither USB nor Bluetooth get 0.
         */
        private static int getDrawableID(RFIDDevice rfidDevice){
            if(rfidDevice.isUSB()){
                return R.drawable.usb_logo;
            }else if(rfidDevice.isBluetooth()){
                return R.drawable.bluetooth;
            }else{
                return 0;
            }
        }

        private RFIDSelectable(RFIDDevice rfidDevice, Object device) {
            this.device = device;
            this.rfidDevice = rfidDevice;
            this.drawableID = getDrawableID(rfidDevice);
            this.label =  rfidDevice.getName();
            // For example, a USB reader named "Reader" with serial "123" is shown as "Reader
            // (123)". A Bluetooth reader is shown as its name, " : " and its address.
            if(rfidDevice.isUSB()){
                label += " (" + rfidDevice.getUsbSerialNumber() + ")";
            }
            if(rfidDevice.isBluetooth()){
                label += " : " + rfidDevice.getBluetoothAddress();
            }
        }


        @Override
        public long getId() {
            // Entries are not told apart by id. The fixed ids 1 and 2 belong to the network and
            // virtual entries.
            return 0;
        }

        @Override
        public int getDrawableID() {
            return drawableID;
        }

        @Override
        public String getLabel(Context context) {
            return label;
        }

        private RFIDDevice getRfidDevice() {
            return rfidDevice;
        }

        private Object getDevice() {
            return device;
        }
    }
}
