/*
 * Holds a ready-made bitmap for the ticket preview, which WrapperPreviewBitmapVH shows as is.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

import android.graphics.Bitmap;

public class ItemBitmapDH extends WrapperTicketPreviewAdapter.WrapperPreviewAdapterDataHolder {
    public Bitmap btmp;

    public ItemBitmapDH(Bitmap btmp) {
        super();
        this.btmp = btmp;
    }
}
