// Stand-in for net.posprinter.utils.DataForSendToPrinterPos80 of the Xprinter (posprinter) SDK (closed, not served
// by any registry): the ESC/POS commands of an 80 mm printer, as bytes.
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;

public class DataForSendToPrinterPos80 {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    private DataForSendToPrinterPos80() {
    }

    /** ESC @ */
    public static byte[] initializePrinter() {
        return new byte[]{ESC, '@'};
    }

    /** LF */
    public static byte[] printAndFeedLine() {
        return new byte[]{LF};
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] selectAlignment(int n) {
        return new byte[]{ESC, 'a', (byte) n};
    }

    /** GS H n: where the human-readable text of a barcode goes. */
    public static byte[] selectHRICharacterPrintPosition(int n) {
        return new byte[]{GS, 'H', (byte) n};
    }

    /** GS w n */
    public static byte[] setBarcodeWidth(int n) {
        return new byte[]{GS, 'w', (byte) n};
    }

    /** GS h n */
    public static byte[] setBarcodeHeight(int n) {
        return new byte[]{GS, 'h', (byte) n};
    }

    /** GS k m n d1...dn */
    public static byte[] printBarcode(int m, int n, String content) {
        byte[] data = content.getBytes(StandardCharsets.US_ASCII);
        byte[] command = new byte[4 + data.length];
        command[0] = GS;
        command[1] = 'k';
        command[2] = (byte) m;
        command[3] = (byte) n;
        System.arraycopy(data, 0, command, 4, data.length);
        return command;
    }

    /** GS v 0 m xL xH yL yH d1...dk: a raster bit image. */
    public static byte[] printRasterBmp(int m, Bitmap bitmap, BitmapToByteData.BmpType bmpType,
                                        BitmapToByteData.AlignType alignType, int pageWidth) {
        int widthBytes = BitmapToByteData.rasterWidthBytes(bitmap, alignType == BitmapToByteData.AlignType.Left ? 0 : pageWidth);
        int height = bitmap.getHeight();
        byte[] data = BitmapToByteData.rasterData(bitmap, bmpType, alignType, widthBytes);
        byte[] command = new byte[8 + data.length];
        command[0] = GS;
        command[1] = 'v';
        command[2] = '0';
        command[3] = (byte) m;
        command[4] = (byte) (widthBytes & 0xFF);
        command[5] = (byte) ((widthBytes >> 8) & 0xFF);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) ((height >> 8) & 0xFF);
        System.arraycopy(data, 0, command, 8, data.length);
        return command;
    }

    /** GS V m n */
    public static byte[] selectCutPagerModerAndCutPager(int m, int n) {
        return new byte[]{GS, 'V', (byte) m, (byte) n};
    }

    /** ESC p m t1 t2: a pulse that opens the cash drawer on connector m. */
    public static byte[] creatCashboxContorlPulse(int m, int t1, int t2) {
        return new byte[]{ESC, 'p', (byte) m, (byte) t1, (byte) t2};
    }

    /** GS a n: which statuses the printer sends back by itself. */
    public static byte[] openOrCloseAutoReturnPrintState(int n) {
        return new byte[]{GS, 'a', (byte) n};
    }
}
