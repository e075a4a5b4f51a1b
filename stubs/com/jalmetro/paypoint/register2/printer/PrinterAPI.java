// Stand-in for com.jalmetro.paypoint.register2.printer.PrinterAPI of the renamed Elo PayPoint peripheral SDK (closed, not served by any registry).
// The ESC/POS commands of the PayPoint receipt printer, as byte lists; print_feed writes a line feed to the port.
package com.jalmetro.paypoint.register2.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PrinterAPI {
    private static final int ESC = 0x1B;
    private static final int FS = 0x1C;
    private static final int DLE = 0x10;
    private static final int EOT = 0x04;
    private static final int PAPER_END_BITS = 0x60;

    private final SerialPort serialPort;

    public PrinterAPI(SerialPort serialPort) {
        this.serialPort = serialPort;
    }

    private static ArrayList<Byte> bytes(int... values) {
        ArrayList<Byte> list = new ArrayList<>();
        for (int v : values) {
            list.add((byte) v);
        }
        return list;
    }

    /** ESC E 1 */
    public ArrayList<Byte> SetBold() {
        return bytes(ESC, 'E', 1);
    }

    /** ESC E 0 */
    public ArrayList<Byte> SetNormal() {
        return bytes(ESC, 'E', 0);
    }

    /** ESC a 0 */
    public ArrayList<Byte> AlignLeft() {
        return bytes(ESC, 'a', 0);
    }

    /** ESC a 1 */
    public ArrayList<Byte> AlignCenter() {
        return bytes(ESC, 'a', 1);
    }

    /** ESC a 2 */
    public ArrayList<Byte> AlignRight() {
        return bytes(ESC, 'a', 2);
    }

    /** FS & */
    public ArrayList<Byte> SetChineseMode() {
        return bytes(FS, '&');
    }

    /** FS . */
    public ArrayList<Byte> CancelChineseMode() {
        return bytes(FS, '.');
    }

    public void print_feed() {
        serialPort.writePrinter(new byte[]{0x0A}, 1);
    }

    /** Asks the paper sensor status (DLE EOT 4); false when the printer reports paper end or does not answer. */
    public boolean isPaperAvailable(OutputStream out, InputStream in) throws IOException {
        out.write(new byte[]{DLE, EOT, 4});
        out.flush();
        int status = in.read();
        return status >= 0 && (status & PAPER_END_BITS) == 0;
    }
}
