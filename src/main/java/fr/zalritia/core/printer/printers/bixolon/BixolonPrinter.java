/*
 * Keeps one link to a Bixolon printer and turns print calls into ESC/POS bytes. open connects over
 * TCP port 9100 or Bluetooth SPP depending on the connection type, then sends ESC @. Each print
 * method builds its command bytes in a buffer and passes them in one call to write. write fails
 * when the link is not open and closes the link when sending fails. isClaimed, close and write
 * share the link and its stream under the object's lock.
 */
package fr.zalritia.core.printer.printers.bixolon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.LMBPOSPrinter;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printerServices.LMBBixolonPrinterService;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Base of the Bixolon printers: holds the link to the device (raw TCP on port 9100 for a network
 * printer, Bluetooth SPP otherwise) and turns the print calls into ESC/POS commands. A customer
 * display plugged behind the printer is reached by switching the peripheral (ESC = n).
 */
public abstract class BixolonPrinter extends LMBPOSPrinter<LMBBixolonPrinterService> {

    private static final int NETWORK_PORT = 9100;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;
    private static final byte CLR = 0x0C;

    protected Context context;

    /**
     * link owns the socket for closing; out is its stream, and isClaimed reports whether out is
     * non-null.
     */
    private Closeable link;
    private OutputStream out;

    public BixolonPrinter(Context context, CONNEXION_TYPE connexion_type, String model) {
        super(connexion_type, DEVICE_MARQUE.BIXOLON, model);
        this.context = context;
    }

    public BixolonPrinter(Context context, PrinterModel printerModel) {
        super(DEVICE_MARQUE.BIXOLON, printerModel);
        this.context = context;
    }

    /**
     * Opens the link if it is not open yet; true when the printer is claimed afterwards.
     */
    public synchronized boolean open() {
        // An open link is kept as it is; call close first to reconnect.
        if (isClaimed()) {
            return true;
        }
        try {
            if (typeConnexion == CONNEXION_TYPE.NETWORK) {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(getAddress(), NETWORK_PORT), CONNECT_TIMEOUT);
                link = socket;
                out = socket.getOutputStream();
            } else if (typeConnexion == CONNEXION_TYPE.BT) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    return false;
                }
                BluetoothSocket socket = adapter.getRemoteDevice(getAddress()).createRfcommSocketToServiceRecord(SPP_UUID);
                // Stored before connecting so the catch below can close the socket when the
                // connect fails.
                link = socket;
                adapter.cancelDiscovery();
                socket.connect();
                out = socket.getOutputStream();
            } else {
                return false;
            }
            // ESC @ resets the printer to its default settings before the first job.
            write(new byte[]{ESC, '@'});
            return true;
        } catch (IOException | RuntimeException e) {
            Log_Dev.printers.w(BixolonPrinter.class, "open", String.valueOf(e.getMessage()));
            // Any failure closes whatever was opened, leaving the printer unclaimed.
            close();
            return false;
        }
    }

    public synchronized boolean isClaimed() {
        return out != null;
    }

    public synchronized void close() {
        if (link != null) {
            try {
                link.close();
            } catch (IOException e) {
                // already closed
            }
        }
        link = null;
        out = null;
    }

    /**
     * Sends the bytes; a failed write closes the link and returns false.
     */
    protected synchronized boolean write(byte[] data) {
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            Log_Dev.printers.w(BixolonPrinter.class, "write", String.valueOf(e.getMessage()));
            close();
            return false;
        }
    }

    /**
     * alignment and attribute are the ALIGNMENT_* and ATTRIBUTE_* flags; size goes from 1 to 8
     * (any other value prints at size 1).
     */
    public boolean printText(String data, int alignment, int attribute, int size) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Center is tested before right, so a value with both flags centres, and neither flag
        // gives left (0); font C wins over font B the same way.
        int align = (alignment & ALIGNMENT_CENTER) == ALIGNMENT_CENTER ? 1 : (alignment & ALIGNMENT_RIGHT) == ALIGNMENT_RIGHT ? 2 : 0;
        int font = (attribute & ATTRIBUTE_FONT_C) == ATTRIBUTE_FONT_C ? 2 : (attribute & ATTRIBUTE_FONT_B) == ATTRIBUTE_FONT_B ? 1 : 0;
        // GS ! takes the width factor in the high nibble and the height factor in the low nibble,
        // so size 3 gives scale 2 and the byte 0x22.
        int scale = size >= 1 && size <= 8 ? size - 1 : 0;
        buf.write(ESC); buf.write('a'); buf.write(align);
        buf.write(ESC); buf.write('M'); buf.write(font);
        buf.write(ESC); buf.write('E'); buf.write((attribute & ATTRIBUTE_BOLD) == ATTRIBUTE_BOLD ? 1 : 0);
        buf.write(ESC); buf.write('-'); buf.write((attribute & ATTRIBUTE_UNDERLINE) == ATTRIBUTE_UNDERLINE ? 1 : 0);
        buf.write(GS); buf.write('B'); buf.write((attribute & ATTRIBUTE_REVERSE) == ATTRIBUTE_REVERSE ? 1 : 0);
        buf.write(GS); buf.write('!'); buf.write((scale << 4) | scale);
        byte[] text = encode(data);
        buf.write(text, 0, text.length);
        // Back to the plain style so the next call starts clean
        buf.write(GS); buf.write('!'); buf.write(0);
        buf.write(ESC); buf.write('E'); buf.write(0);
        buf.write(ESC); buf.write('-'); buf.write(0);
        buf.write(GS); buf.write('B'); buf.write(0);
        // Alignment and font are not reset, so they carry over to later output until a call sets
        // them again.
        return write(buf.toByteArray());
    }

    public boolean lineFeed(int lines) {
        // A zero or negative count sends an empty array, which still returns true while the link
        // is open.
        byte[] feed = new byte[Math.max(lines, 0)];
        java.util.Arrays.fill(feed, LF);
        return write(feed);
    }

    /**
     * Prints the bitmap as a raster image (GS v 0), dark pixels in black.
     */
    public boolean printBitmap(Bitmap bitmap, int alignment) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is packed eight pixels to a byte, rounded up: a 100-pixel width needs 13 bytes,
        // with the last 4 bits left white.
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int align = (alignment & ALIGNMENT_CENTER) == ALIGNMENT_CENTER ? 1 : (alignment & ALIGNMENT_RIGHT) == ALIGNMENT_RIGHT ? 2 : 0;
        buf.write(ESC); buf.write('a'); buf.write(align);
        buf.write(GS); buf.write('v'); buf.write('0'); buf.write(0);
        // GS v 0 takes the row width in bytes and the height in dots, each as two bytes, low byte
        // first.
        buf.write(bytesPerRow & 0xFF); buf.write((bytesPerRow >> 8) & 0xFF);
        buf.write(height & 0xFF); buf.write((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            byte[] line = new byte[bytesPerRow];
            for (int x = 0; x < width; x++) {
                int c = row[x];
                // Weighted luminance from 0 to 255; a pixel prints black only when it is mostly
                // opaque and darker than mid-grey, so transparent areas stay white.
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) > 127 && luminance < 128) {
                    // The leftmost pixel is the high bit, so x = 10 sets bit 0x20 of byte 1.
                    line[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            buf.write(line, 0, bytesPerRow);
        }
        buf.write(LF);
        return write(buf.toByteArray());
    }

    /**
     * Code 128 barcode (GS k 73), module width 1 to 6 dots and height in dots.
     */
    public boolean printBarcode(String data, int width, int height, int alignment) {
        if (data == null) {
            return false;
        }
        // {B selects Code 128 set B ahead of the data, and the length sent below counts these two
        // characters too.
        byte[] code = ("{B" + data).getBytes(Charset.forName("US-ASCII"));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int align = (alignment & ALIGNMENT_CENTER) == ALIGNMENT_CENTER ? 1 : (alignment & ALIGNMENT_RIGHT) == ALIGNMENT_RIGHT ? 2 : 0;
        buf.write(ESC); buf.write('a'); buf.write(align);
        // Module width is clamped to 1..6 and height to 1..255, so a width of 10 prints as 6 and a
        // height of 0 as 1.
        buf.write(GS); buf.write('w'); buf.write(Math.max(1, Math.min(width, 6)));
        buf.write(GS); buf.write('h'); buf.write(Math.max(1, Math.min(height, 255)));
        // GS H 2 prints the readable text below the bars.
        buf.write(GS); buf.write('H'); buf.write(2);
        // The data length goes out as a single byte.
        buf.write(GS); buf.write('k'); buf.write(73); buf.write(code.length);
        buf.write(code, 0, code.length);
        buf.write(LF);
        return write(buf.toByteArray());
    }

    /**
     * Partial cut after feeding the paper up to the cutter.
     */
    public boolean cutPaper() {
        return write(new byte[]{GS, 'V', 66, 0});
    }

    /**
     * Pulse on the drawer kick connector (pin 2).
     */
    public boolean kickOutDrawer() {
        // 250 does not fit a signed Java byte, hence the cast; the byte sent is still 250.
        return write(new byte[]{ESC, 'p', 0, 25, (byte) 250});
    }

    /**
     * Shows the text on the customer display: the display is selected, cleared and written, then
     * the printer is selected again.
     */
    public boolean displayString(String text) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The closing ESC = 1 makes later print calls reach the printer and not the display; a
        // null text just clears the display.
        buf.write(ESC); buf.write('='); buf.write(2);
        buf.write(CLR);
        byte[] bytes = encode(text == null ? "" : text);
        buf.write(bytes, 0, bytes.length);
        buf.write(ESC); buf.write('='); buf.write(1);
        return write(buf.toByteArray());
    }

    public boolean clearScreen() {
        return write(new byte[]{ESC, '=', 2, CLR, ESC, '=', 1});
    }

    private static byte[] encode(String text) {
        try {
            // Code page 437 bytes; when the runtime lacks that charset the text goes out as
            // US-ASCII, where characters it cannot map become question marks.
            return text.getBytes("IBM437");
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes(Charset.forName("US-ASCII"));
        }
    }
}
