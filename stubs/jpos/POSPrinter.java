// Stand-in for jpos.POSPrinter of HP's closed JavaPOS for Android (and the nested BitmapOptions of
// the Bixolon JavaPOS). No printer is driven: the control keeps, in order, every print and cut it
// was sent (getPrintedJobs), once it is open, claimed and enabled as JavaPOS requires.
package jpos;

import java.util.ArrayList;
import java.util.List;

public class POSPrinter extends BaseJposControl implements POSPrinterConst {

    /** Image conversion options of a memory bitmap. */
    public static class BitmapOptions {
        public int inBrightness = 0;
        public int inContrast = 0;
        public int inDitherMethod = 0;
        public boolean inGrayScale = false;
        public int inResizeMode = 0;
    }

    private boolean asyncMode = false;
    private int characterSet = PTR_CS_ASCII;
    private final List<String> printedJobs = new ArrayList<String>();

    private void checkStation(int station) throws JposException {
        if (station != PTR_S_JOURNAL && station != PTR_S_RECEIPT && station != PTR_S_SLIP) {
            throw new JposException(JPOS_E_ILLEGAL, "Invalid station " + station);
        }
    }

    private void keep(String job) {
        synchronized (printedJobs) {
            printedJobs.add(job);
        }
    }

    public void printNormal(int station, String data) throws JposException {
        checkEnabled();
        checkStation(station);
        keep("TEXT station=" + station + " " + data);
    }

    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
                             int textPosition) throws JposException {
        checkEnabled();
        checkStation(station);
        if (data == null || data.isEmpty()) {
            throw new JposException(JPOS_E_ILLEGAL, "Empty bar code data");
        }
        keep("BARCODE station=" + station + " symbology=" + symbology + " height=" + height + " width=" + width
                + " alignment=" + alignment + " textPosition=" + textPosition + " " + data);
    }

    public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
        checkEnabled();
        checkStation(station);
        if (data == null || data.length == 0) {
            throw new JposException(JPOS_E_ILLEGAL, "Empty bitmap");
        }
        keep("BITMAP station=" + station + " type=" + type + " width=" + width + " alignment=" + alignment
                + " bytes=" + data.length);
    }

    public void cutPaper(int percentage) throws JposException {
        checkEnabled();
        if (percentage < 0 || percentage > 100) {
            throw new JposException(JPOS_E_ILLEGAL, "Invalid cut percentage " + percentage);
        }
        keep("CUT " + percentage);
    }

    public int getCharacterSet() throws JposException {
        checkOpen();
        return characterSet;
    }

    public void setCharacterSet(int characterSet) throws JposException {
        checkEnabled();
        this.characterSet = characterSet;
    }

    public boolean getAsyncMode() throws JposException {
        checkOpen();
        return asyncMode;
    }

    /**
     * The flag is only stored, and every print and cut call here records its job at once and
     * returns. In JavaPOS, a true AsyncMode makes print methods queue their output and report
     * completion later through an output complete event.
     */
    public void setAsyncMode(boolean asyncMode) throws JposException {
        checkOpen();
        this.asyncMode = asyncMode;
    }

    /** What the printer was sent, oldest first. */
    public List<String> getPrintedJobs() {
        synchronized (printedJobs) {
            return new ArrayList<String>(printedJobs);
        }
    }
}
