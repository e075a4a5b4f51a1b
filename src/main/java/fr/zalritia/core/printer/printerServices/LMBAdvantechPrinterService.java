/*
 * Drives a USB printer with raw ESC/POS. A job starts with instanciateForPrint, which replaces the
 * byte buffer and writes the init commands; the PrinterReader calls (setAlignement, printLine,
 * printBitmap, addBarcode, jump, addCut) only append bytes to that buffer, and sendPrint pushes
 * the whole buffer over USB. The USB connection is opened lazily and held in three fields that the
 * synchronized open, close and send methods share; a failed transfer closes it so the next send
 * reopens it. A cash drawer pulse bypasses the buffer and goes straight out on the printer pool.
 */
package fr.zalritia.core.printer.printerServices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printers.LMBAdvantechPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.utils.PrinterCommands;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Print service of the Advantech built-in printer, a USB device (manufacturer "Microchip") found
 * by its product id, which the printer keeps as its address. A job is gathered as ESC/POS bytes
 * and sent in one go on the bulk OUT endpoint.
 */
public class LMBAdvantechPrinterService extends LMBPrinterServiceAF<LMBAdvantechPrinter> implements PrinterReader {

    /**
     * Timeout in milliseconds of each bulkTransfer call.
     */
    private static final int USB_TIMEOUT = 5000;
    /**
     * Largest number of bytes per bulkTransfer; e.g. a 40000-byte job goes out as 16384, 16384 and
     * 7232 bytes.
     */
    private static final int USB_CHUNK = 16384;

    private final Context context;
    private LMBAdvantechPrinter printer;
    /**
     * Bytes of the current job; instanciateForPrint replaces it, so anything written before that
     * call is not sent with the next job.
     */
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;

    /**
     * Falls back to the app-wide context from CommonsCore when none is given.
     */
    public LMBAdvantechPrinterService(Context context, LMBAdvantechPrinter printer) {
        this.context = context != null ? context : CommonsCore.getContext();
        this.printer = printer;
    }

    private UsbDevice findDevice(UsbManager usbManager, LMBAdvantechPrinter printer) {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // The address holds the product id in decimal, e.g. address "1234" matches a device
            // whose product id is 1234; the first match wins.
            if (String.valueOf(device.getProductId()).equals(printer.getAddress())) {
                return device;
            }
        }
        return null;
    }

    private synchronized boolean openUsb(LMBAdvantechPrinter printer) {
        if (connection != null) {
            return true;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) return false;
        UsbDevice device = findDevice(usbManager, printer);
        // Permission must already be granted; without it the open fails.
        if (device == null || !usbManager.hasPermission(device)) return false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface itf = device.getInterface(i);
            for (int j = 0; j < itf.getEndpointCount(); j++) {
                UsbEndpoint endpoint = itf.getEndpoint(j);
                // The first bulk OUT endpoint found, scanning interfaces and then their endpoints
                // in order, is the one used for printing.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDeviceConnection usbConnection = usbManager.openDevice(device);
                    if (usbConnection == null) return false;
                    // Claiming with force true detaches any kernel driver from the interface; if
                    // the claim is refused, the device is closed again.
                    if (!usbConnection.claimInterface(itf, true)) {
                        usbConnection.close();
                        return false;
                    }
                    connection = usbConnection;
                    usbInterface = itf;
                    endpointOut = endpoint;
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void closeUsb() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        // Cleared even when nothing was open, so the next send or connect opens the device afresh.
        connection = null;
        usbInterface = null;
        endpointOut = null;
    }

    /**
     * Null when every byte went out, else the reason.
     */
    private synchronized String send(byte[] data) {
        // Opens lazily, so a print works without a prior connect; the error text names the
        // address, e.g. "USB 1234".
        if (connection == null && !openUsb(printer)) {
            return "USB " + printer.getAddress();
        }
        for (int offset = 0; offset < data.length; offset += USB_CHUNK) {
            int length = Math.min(USB_CHUNK, data.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(data, offset, chunk, 0, length);
            if (connection.bulkTransfer(endpointOut, chunk, length, USB_TIMEOUT) < 0) {
                // A failed or timed-out chunk closes the connection so the next send reopens it,
                // and the rest of the data is not sent.
                closeUsb();
                return "USB " + printer.getAddress();
            }
        }
        return null;
    }

    @Override
    protected void tryConnect(final LMBAdvantechPrinter printer) {
        this.printer = printer;
        // Opening runs on the printer pool, off the caller's thread; the outcome is reported
        // through the base class's onConnected or onConnectionFailed.
        LMBPrinterUtils.PRINTER_POOL.execute(() -> {
            if (openUsb(printer)) {
                onConnected();
            } else {
                onConnectionFailed();
            }
        });
    }

    @Override
    public void disconnectService(LMBAdvantechPrinter printer, LMBDisconnectionCallback callback) {
        closeUsb();
        onDisconnected();
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public boolean beforePrint(LMBAdvantechPrinter printer, LMBPrintingCallback callback) {
        this.printer = printer;
        return true;
    }

    @Override
    public void sendPrint(LMBAdvantechPrinter printer, LMBPrintingCallback callback) {
        // Runs on the caller's thread and sends the whole buffer built since instanciateForPrint.
        String error = send(outputStream.toByteArray());
        if (error == null) {
            callback.onDone();
        } else {
            callback.onFailed(error);
        }
    }

    @Override
    public void openDrawer(final LMBAdvantechPrinter printer, final LMBPrintingCallback callback) {
        this.printer = printer;
        LMBPrinterUtils.PRINTER_POOL.execute(() -> {
            // The drawer pulse goes straight to USB without touching the job buffer, so it does
            // not disturb a job being built.
            String error = send(EscPos.openCashier().getBytes());
            if (error == null) {
                callback.onDone();
            } else {
                callback.onFailed(error);
            }
        });
    }

    private void write(byte[] bytes) {
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            Log_Dev.printers.w(LMBAdvantechPrinterService.class, "write", e.getMessage());
        }
    }

    @Override
    public void instanciateForPrint() {
        // Must come first for each job: it drops the previous job's bytes, then writes the reset,
        // French-set and ESC/POS init commands.
        outputStream = new ByteArrayOutputStream();
        write(PrinterCommands.RESET_CONFIG);
        write(PrinterCommands.SET_INTER_FRANCE);
        write(EscPos.init().getBytes());
        write(EscPos.textFrance().getBytes());
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
        // Any other value, null included, writes nothing, so the printer keeps its previous
        // alignment.
        if (align == JsonWrapperReader.TextAlign.LEFT) {
            write(EscPos.textLeft().getBytes());
        } else if (align == JsonWrapperReader.TextAlign.RIGHT) {
            write(EscPos.textRight().getBytes());
        } else if (align == JsonWrapperReader.TextAlign.CENTER) {
            write(EscPos.textCenter().getBytes());
        }
    }

    @Override
    public void printLine(String data, JsonWrapperReader.TextAlign alignement, List<JsonWrapper.TextStyle> styles) {
        if (!printer.isSymbolDisplayable()) {
            // Accents are stripped when the printer cannot show them; the text is then encoded in
            // code page 437, where String.getBytes turns any character outside it into the
            // charset's replacement byte.
            data = StringsUtils.removeAccents(data);
        }
        write(data.getBytes(Charset.forName("IBM437")));
        write(PrinterCommands.FEED_LINE);
    }

    @Override
    public void addCut() {
        jump(4);
        write(EscPos.cutFull().getBytes());
    }

    /**
     * Raster image (GS v 0), dark pixels in black.
     */
    @Override
    public void printBitmap(Bitmap bmp) {
        if (bmp == null) return;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Each row packs 8 pixels per byte, rounded up; e.g. width 385 gives 49 bytes, with only
        // the top bit of the last byte used.
        int bytesPerRow = (width + 7) / 8;
        // GS v 0 header: mode 0, then the row width in bytes and the height in dots, each as a
        // little-endian 16-bit value.
        write(new byte[]{0x1D, 'v', '0', 0, (byte) (bytesPerRow & 0xFF), (byte) ((bytesPerRow >> 8) & 0xFF),
                (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF)});
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            byte[] line = new byte[bytesPerRow];
            for (int x = 0; x < width; x++) {
                int c = row[x];
                // Weighted luminance from 0 to 255; a pixel prints black when mostly opaque and
                // below 128, e.g. pure red gives 76 and prints black, while grey 128 stays white.
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) > 127 && luminance < 128) {
                    line[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            write(line);
        }
        write(PrinterCommands.FEED_LINE);
    }

    @Override
    public void addBarcode(String data) {
        // CODE 128 drawn as a bitmap; when the data cannot be encoded the bitmap is null and
        // printBitmap prints nothing.
        printBitmap(BarcodeUtils.createBarCode(data, BarcodeFormat.CODE_128, printer.getBarcodeHeight(), printer.getBarcodeWidth()));
    }

    @Override
    public void jump(int delta) {
        for (int i = 0; i < delta; i++) {
            write(PrinterCommands.FEED_LINE);
        }
    }

    @Override
    public int getBottomSpace() {
        return printer.getBottomSpace();
    }

    @Override
    public int getLineLenght() {
        return printer.getLineLenght();
    }

    @Override
    public int getReaderTitleWidth() {
        return printer.getTitleWidth();
    }

    @Override
    public int getReaderTitleTextSize() {
        return printer.getTitleTextSize();
    }
}
