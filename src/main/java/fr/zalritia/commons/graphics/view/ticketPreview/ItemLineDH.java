/*
 * Holds one text line of the ticket preview along with its alignment, styles, base text size and
 * the PrinterReader whose getLineLenght sets the line width. WrapperPreviewLineVH reads all of
 * these fields and may replace str.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.List;

public class ItemLineDH extends WrapperTicketPreviewAdapter.WrapperPreviewAdapterDataHolder {
    public String str;
    public JsonWrapperReader.TextAlign align;
    public List<JsonWrapper.TextStyle> styles;
    public int defaultTextSize;
    public PrinterReader printerReader;

    public ItemLineDH(String str, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles, int defaultTextSize, PrinterReader printerReader) {
        super();
        this.str = str;
        this.align = align;
        this.styles = styles;
        this.defaultTextSize = defaultTextSize;
        this.printerReader = printerReader;
    }
}
