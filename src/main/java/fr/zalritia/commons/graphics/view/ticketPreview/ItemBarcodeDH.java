/*
 * Holds the text of a barcode entry in the ticket preview, which WrapperPreviewBarcodeVH draws.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

public class ItemBarcodeDH extends WrapperTicketPreviewAdapter.WrapperPreviewAdapterDataHolder {
    public String barcode;

    public ItemBarcodeDH(String barcode) {
        super();
        this.barcode = barcode;
    }
}
