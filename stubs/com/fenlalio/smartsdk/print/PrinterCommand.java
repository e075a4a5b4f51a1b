// Stand-in for com.fenlalio.smartsdk.print.PrinterCommand of the renamed myPOS Smart SDK (closed, not served by any registry).
// One line of a print job, sent to the terminal's printer as JSON (Gson); an image travels as a Base64 PNG.
package com.fenlalio.smartsdk.print;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PrinterCommand {
    public enum CommandType {
        TEXT,
        IMAGE
    }

    public enum Alignment {
        ALIGN_LEFT,
        ALIGN_CENTER,
        ALIGN_RIGHT
    }

    private final CommandType type;
    private String text;
    private String image;
    private Alignment alignment = Alignment.ALIGN_LEFT;

    public PrinterCommand(CommandType type, String text) {
        this.type = type;
        this.text = text;
    }

    public PrinterCommand(CommandType type, Bitmap bitmap) {
        this.type = type;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        this.image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    public PrinterCommand setAlignment(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public CommandType getType() { return type; }
    public String getText() { return text; }
    public String getImage() { return image; }
    public Alignment getAlignment() { return alignment; }
}
