package com.brivetor.device.inventory;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.brivetor.device.DeviceManager;
import com.brivetor.device.ProductInfo;
import com.brivetor.device.enums.BcrEnableControl;
import com.brivetor.device.enums.ConnectionType;

/**
* Description of Elo hardware. All the possible resources that the Elo Hardware has.
*
* The platform specific devices and the currently attached USB devices are collected when an Inventory is created on a
* supported platform.
**/
public class Inventory {
    private static final String TAG = Inventory.class.getSimpleName();
    private Context context;
    private ProductInfo productInfo;
    private MsrInventory msrInventory;
    private BcrInventory bcrInventory;
    private PrinterInventory printerInventory;
    private CashDrawerInventory cashDrawerInventory;
    private CfdInventory cfdInventory;

    public Inventory(Context context) {
        // The application context is stored so this Inventory does not hold an activity, yet the
        // sub-inventories get the context passed in.
        this.context = context.getApplicationContext();

        this.productInfo = DeviceManager.getPlatformInfo();
        // On unsupported platforms the sub-inventories stay null, so any has or get query would
        // throw; check isEloSdkSupported first.
        if (isEloSdkSupported()) {
            this.msrInventory = new MsrInventory(context);
            this.bcrInventory = new BcrInventory(context);
            this.printerInventory = new PrinterInventory(context);
            this.cashDrawerInventory = new CashDrawerInventory(context);
            this.cfdInventory = new CfdInventory(context);
            collect();
        }
    }

    /**
     * Indicates whether the current platform is supported.
     *
     * @return boolean indicating UKPC API is supported or not
     */
    public boolean isEloSdkSupported() {
        // Platform info may be absent, which counts as unsupported.
        if (productInfo == null)
            return false;

        // AECM and any other unlisted platform return false.
        switch (productInfo.eloPlatform) {
            case PUCK:
            case I_SERIES_1:
            case I_SERIES_2:
            case PAYPOINT_1:
            case PAYPOINT_REFRESH:
            case PAYPOINT_2:
                return true;
            default:
                return false;
        }
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    /**
     * Runs again on each call, so attached USB devices are rescanned. Platform devices must be
     * collected before USB ones so an attached USB printer replaces the internal one.
     */
    public void collect() {
        // Clear inventory, but only needs to clear devices that might change on a collect().
        msrInventory.clearInventory();
        bcrInventory.clearInventory();
        printerInventory.clearInventory();
        cashDrawerInventory.clearInventory();
        cfdInventory.clearInventory();

        // Cash drawer flags from the platform must be set before addCashDrawerDevice reads
        // isBuiltIn.
        collectPlatformDevices();
        collectUsbDevices();

        // If the printer supports cash drawers and a printer is collected, then the cash drawer inventory needs to
        // be collected.
        if (printerInventory.hasPrinter()) {
            // Safe only under hasPrinter, since the inventory call dereferences the printer
            // directly. Zero keeps any GPIO drawer that is already set.
            int numCashDrawers = printerInventory.numCashDrawersSupported();
            if (numCashDrawers > 0)
                cashDrawerInventory.addCashDrawerDevice(numCashDrawers);
        }
    }

    private void collectPlatformDevices() {
        msrInventory.collectPlatformDevice(productInfo.eloPlatform);
        bcrInventory.collectPlatformDevice(productInfo.eloPlatform);
        printerInventory.collectPlatformDevice(productInfo.eloPlatform);
        cashDrawerInventory.collectPlatformDevice(productInfo.eloPlatform);
        cfdInventory.collectPlatformDevice(productInfo.eloPlatform);
    }

    private void collectUsbDevices() {
        // Lists all attached USB devices; every inventory sees each one.
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            Log.d(TAG, "Collecting device " + usbDevice.getDeviceName() +
                    ", VendorId = " + usbDevice.getVendorId() +
                    ", ProductId = " + usbDevice.getProductId());
            msrInventory.collectUsbDevice(usbDevice);
            bcrInventory.collectUsbDevice(usbDevice);
            printerInventory.collectUsbDevice(usbDevice);
            cashDrawerInventory.collectUsbDevice(usbDevice);
            cfdInventory.collectUsbDevice(usbDevice);
        }
    }

    public boolean hasMsr() {
        return msrInventory.hasMsr();
    }

    public MsrSupported getMsrDeviceType() {
        return msrInventory.getDeviceType();
    }

    public boolean hasBarCodeReader() {
        return bcrInventory.hasBcr();
    }

    public BcrSupported getBcrDeviceType() {
        return bcrInventory.getDeviceType();
    }

    /**
     * Indicates whether this barcode reader supports 2D or if it only supports 1D barcodes.
     *
     * @return <code>true</code> if 2D is supported otherwise this is a 1D only barcode reader.
     */
    public boolean barCodeReaderSupports2d() {
        return bcrInventory.bcrSupports2d();
    }

    /**
     * Indicates whether this barcode reader supports keyboard mode.
     *
     * @return <code>true</code> if keyboard mode is supported otherwise keyboard mode is not supported.
     */
    public boolean barCodeReaderSupportsKeyboardMode() {
        return bcrInventory.supportsKeyboardMode();
    }

    /**
     * Indicates whether this barcode reader supports VCom mode.
     *
     * @return <code>true</code> if VCom mode is supported otherwise VCom mode is not supported.
     */
    public boolean barCodeReaderSupportsVComMode() {
        return bcrInventory.supportsVComMode();
    }

    /**
     * Indicates whether this barcode reader supports a change to keyboard mode.
     *
     * @return <code>true</code> if the keyboard mode can be changed for this barcode reader.
     */

    public boolean barCodeReaderCanSetKeyboardMode() {
        return bcrInventory.canSetKeyboardMode();
    }

    /**
     * Null when no barcode reader was found.
     */
    public BcrEnableControl barCodeReaderEnableControl() {
        return bcrInventory.enableControl();
    }

    public boolean hasFtdi() {
        // FTDI devices are not detected
        return false;
    }

    public boolean hasCashDrawer() {
        return cashDrawerInventory.hasCashDrawer();
    }

    /**
     * Zero until a platform or printer supplies a drawer.
     */
    public int getNumCashDrawers() {
        return cashDrawerInventory.getNumCashDrawers();
    }

    /**
     * Returns whether the open sense level can be set on any of the cash drawers.
     *
     * @return <code>true</code> if existing platform and/or configured printer supports setting the sense level for one
     * or more connected cash drawers, otherwise <code>false</code>.
     */
    public boolean isCashDrawerOpenSenseSettable() {
        return cashDrawerInventory.isOpenSenseLevelSettable();
    }

    /**
     * Returns whether the interface state can be read back on any of the cash drawers.
     *
     * @return <code>true</code> if existing platform and/or configured printer supports reading the state of one or more
     * connected cash drawers, otherwise <code>false</code>.
     */
    public boolean isCashDrawerStateReadable() {
        return cashDrawerInventory.isStateReadable();
    }

    public boolean isCashDrawerBuiltIn() {
        return cashDrawerInventory.isBuiltIn();
    }

    public boolean hasPrinter() {
        return printerInventory.hasPrinter();
    }

    public PrinterSupported getPrinterDeviceType() {
        return printerInventory.getDeviceType();
    }

    /**
     * Null when no printer was found.
     */
    public ConnectionType getPrinterConnectionType() {
        return printerInventory.connectionType();
    }

    /**
     * Indicates whether this printer supports Chinese mode.
     *
     * @return <code>true</code> if Chinese mode is supported otherwise Chinese mode is not supported.
     */
    public boolean isPrinterChineseModeSupported() {
        return printerInventory.isChineseModeSupported();
    }

    /**
     * Indicates whether this printer supports paper out state.
     *
     * @return <code>true</code> if paper out state is supported otherwise this state is not supported.
     */
    public boolean isPrinterPaperOutSupported() {
        return printerInventory.isPaperOutSupported();
    }

    public boolean hasCfd() {
        return cfdInventory.hasCfd();
    }

    public CfdSupported getCfdDeviceType() {
        return cfdInventory.getDeviceType();
    }
}
