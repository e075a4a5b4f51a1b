/*
 * Declares the calls a print backend must accept (aligned and styled lines, bitmaps, barcodes,
 * cuts and jumps) and the width and spacing figures it reports, with the start and end hooks doing
 * nothing by default.
 */
package fr.zalritia.core.printer;

import android.graphics.Bitmap;

import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.List;

public interface PrinterReader {

    void setAlignement(JsonWrapperReader.TextAlign align);

    void printLine(String data, JsonWrapperReader.TextAlign alignement, List<JsonWrapper.TextStyle> styles);

    void addCut();

    void printBitmap(Bitmap bmp);

    void addBarcode(String data);

    void jump(int delta);

    default void instanciateForPrint() {
    }

    default void endForPrint() {
    }

    int getBottomSpace();

    int getLineLenght();

    int getReaderTitleWidth();

    int getReaderTitleTextSize();

}
