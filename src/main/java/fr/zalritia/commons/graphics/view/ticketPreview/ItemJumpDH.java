/*
 * Holds the count that WrapperPreviewJumpVH uses to size a blank gap.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

public class ItemJumpDH extends WrapperTicketPreviewAdapter.WrapperPreviewAdapterDataHolder {
    public int nb;

    public ItemJumpDH(int nb) {
        super();
        this.nb = nb;
    }
}
