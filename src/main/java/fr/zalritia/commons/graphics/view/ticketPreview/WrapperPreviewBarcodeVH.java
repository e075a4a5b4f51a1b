/*
 * Shows a barcode entry. The item view itself is the ImageView, and each bind builds a new
 * CODE_128 bitmap from the item's text.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.printer.bitmap.BarcodeUtils;

class WrapperPreviewBarcodeVH extends RecyclerView.ViewHolder implements WrapperTicketPreviewAdapter.WrapperPreviewInterface<ItemBarcodeDH> {
    ImageView imageView;

    public WrapperPreviewBarcodeVH(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView;
    }

    @Override
    public void setItem(ItemBarcodeDH dataHolder) {
        // Passes 150 and 350 as the size arguments to BarcodeUtils.createBarCode. The bitmap is
        // rebuilt on every bind rather than cached.
        Bitmap btmp = BarcodeUtils.createBarCode(dataHolder.barcode, BarcodeFormat.CODE_128, 150, 350);
        imageView.setImageBitmap(btmp);
    }
}
