/*
 * Builds the content of one print request: each append adds a text or image row at the end and
 * returns it, so its alignment can be chained, e.g. append("Total").align(CENTER). The payload,
 * with the printer id set by setPrinterId, is then turned into JSON by toJson and sent by
 * PrinterManagerImpl.print.
 */
package fr.zalritia.core.printer.printerServices.Albert;

import android.graphics.Bitmap;

import fr.zalritia.core.printer.JsonWrapperReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of one print request: rows of text or images, in order, for one printer.
 */
public class PrintPayload implements Jsonable {

    private String printerId;
    /**
     * Rows keep the order of the append calls; getRows returns this list itself, so changing that
     * list changes the payload.
     */
    private final List<Row> rows = new ArrayList<>();

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public String getPrinterId() {
        return printerId;
    }

    public List<Row> getRows() {
        return rows;
    }

    public Row append(String text) {
        Row row = new Row(text, null);
        rows.add(row);
        return row;
    }

    public Row append(Bitmap image) {
        Row row = new Row(null, image);
        rows.add(row);
        return row;
    }

    @Override
    public String toJson() {
        return JsonConverter.serialize(this);
    }

    public static PrintPayload fromJson(String json) {
        return JsonConverter.deserialize(json, PrintPayload.class);
    }

    /**
     * One row: a text or an image, left-aligned unless told otherwise.
     */
    public static class Row {
        private final String text;
        private final Bitmap image;
        private JsonWrapperReader.TextAlign alignment = JsonWrapperReader.TextAlign.LEFT;

        /**
         * Exactly one of text and image is set by the two append methods; the other is null.
         */
        private Row(String text, Bitmap image) {
            this.text = text;
            this.image = image;
        }

        /**
         * A null alignment keeps the current one.
         */
        public Row align(JsonWrapperReader.TextAlign alignment) {
            if (alignment != null) {
                this.alignment = alignment;
            }
            return this;
        }

        public String getText() {
            return text;
        }

        public Bitmap getImage() {
            return image;
        }

        public JsonWrapperReader.TextAlign getAlignment() {
            return alignment;
        }
    }
}
