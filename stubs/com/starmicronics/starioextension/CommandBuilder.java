// Stand-in for the printer command builder that StarIoExt.createCommandBuilder returns in Star Micronics' StarIO
// Extension SDK (closed, not served by any registry). Text bytes go out as they are and a line feed as '\n'; every
// other command is written as a readable token, ESC followed by "[NAME args]" (for example ESC"[CUT PartialCutWithFeed]",
// ESC"[BITMAP 384x120]", ESC"[PERIPHERAL No1]" for a cash drawer pulse), so the bytes a port receives can be read back.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

class CommandBuilder implements ICommandBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static void token(ByteArrayOutputStream out, String token) {
        out.write(0x1B);
        byte[] bytes = ("[" + token + "]").getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    public void beginDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public byte[] getCommands() {
        return out.toByteArray();
    }

    @Override
    public void append(byte[] data) {
        if (data != null) {
            out.write(data, 0, data.length);
        }
    }

    @Override
    public void appendLineFeed() {
        out.write('\n');
    }

    @Override
    public void appendCodePage(CodePageType codePage) {
        token(out, "CODEPAGE " + codePage);
    }

    @Override
    public void appendInternational(InternationalType international) {
        token(out, "INTERNATIONAL " + international);
    }

    @Override
    public void appendMultiple(int width, int height) {
        token(out, "MULTIPLE " + width + "x" + height);
    }

    @Override
    public void appendEmphasis(boolean emphasis) {
        token(out, "EMPHASIS " + emphasis);
    }

    @Override
    public void appendUnderLine(boolean underLine) {
        token(out, "UNDERLINE " + underLine);
    }

    @Override
    public void appendAlignment(AlignmentPosition position) {
        token(out, "ALIGN " + position);
    }

    @Override
    public void appendCutPaper(CutPaperAction action) {
        token(out, "CUT " + action);
    }

    @Override
    public void appendPeripheral(PeripheralChannel channel) {
        token(out, "PERIPHERAL " + channel);
    }

    @Override
    public void appendBitmap(Bitmap bitmap, boolean diffusion) {
        token(out, "BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Override
    public void appendBitmapWithAlignment(Bitmap bitmap, boolean diffusion, int width, boolean bothScale, AlignmentPosition position) {
        int height = bothScale && bitmap.getWidth() > 0 ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight();
        token(out, "BITMAP " + width + "x" + height + " " + position);
    }
}
