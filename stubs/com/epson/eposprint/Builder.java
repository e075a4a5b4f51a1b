// Stand-in for com.epson.eposprint.Builder of Epson's ePOS-Print SDK (closed, not served by any registry).
// It keeps the commands added to it as readable lines ("TEXT:...", "BARCODE:...", "IMAGE:WxH", "CUT", "PULSE:0")
// that Print records when they are sent.
package com.epson.eposprint;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final List<String> commands = new ArrayList<>();

    public Builder(String printerModel, int lang, Context context) throws EposException {
        if (printerModel == null || context == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
    }

    synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized void addText(String data) throws EposException {
        if (data == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
        commands.add("TEXT:" + data);
    }

    public synchronized void addTextAlign(int align) throws EposException {
        commands.add("ALIGN:" + align);
    }

    public synchronized void addTextSize(int width, int height) throws EposException {
        commands.add("SIZE:" + width + "x" + height);
    }

    public synchronized void addTextStyle(int reverse, int ul, int em, int color) throws EposException {
        commands.add("STYLE:" + reverse + "," + ul + "," + em + "," + color);
    }

    /**
     * Only the data string is recorded here; type, hri, font, width and height are ignored,
     * whereas the SDK builds the barcode command from them.
     */
    public synchronized void addBarcode(String data, int type, int hri, int font, int width, int height) throws EposException {
        if (data == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
        commands.add("BARCODE:" + data);
    }

    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color) throws EposException {
        addImage(data, x, y, width, height, color, 0, 0, 1.0, 0);
    }

    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                                      int halftone, double brightness, int compress) throws EposException {
        if (data == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
        commands.add("IMAGE:" + width + "x" + height);
    }

    public synchronized void addCut(int type) throws EposException {
        commands.add("CUT");
    }

    /**
     * The time argument is ignored here, while the SDK uses it for the length of the drawer pulse.
     */
    public synchronized void addPulse(int drawer, int time) throws EposException {
        commands.add("PULSE:" + drawer);
    }

    public synchronized void clearCommandBuffer() {
        commands.clear();
    }
}
