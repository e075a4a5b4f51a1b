// Stand-in for com.starmicronics.starioextension.ICommandBuilder of Star Micronics' StarIO Extension SDK (closed, not served by any registry).
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/**
 * CodePageType and InternationalType list only a few of the values that StarIoExt's own enums
 * offer.
 */
public interface ICommandBuilder {
    enum PeripheralChannel { No1, No2 }

    enum CodePageType { CP437, CP1252, UTF8 }

    enum InternationalType { USA, France, Germany, UK }

    enum CutPaperAction { FullCut, FullCutWithFeed, PartialCut, PartialCutWithFeed }

    enum AlignmentPosition { Left, Center, Right }

    void beginDocument();

    void endDocument();

    byte[] getCommands();

    void append(byte[] data);

    void appendLineFeed();

    void appendCodePage(CodePageType codePage);

    void appendInternational(InternationalType international);

    void appendMultiple(int width, int height);

    void appendEmphasis(boolean emphasis);

    void appendUnderLine(boolean underLine);

    void appendAlignment(AlignmentPosition position);

    void appendCutPaper(CutPaperAction action);

    void appendPeripheral(PeripheralChannel channel);

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendBitmapWithAlignment(Bitmap bitmap, boolean diffusion, int width, boolean bothScale, AlignmentPosition position);
}
