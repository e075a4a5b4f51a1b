/*
 * Shows a bitmap item in the image view found by R.id.img_preview inside the inflated layout.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;

class WrapperPreviewBitmapVH extends RecyclerView.ViewHolder implements WrapperTicketPreviewAdapter.WrapperPreviewInterface<ItemBitmapDH>{

    ImageView imageView;

    public WrapperPreviewBitmapVH(View itemView) {
        super(itemView);
        // Here the image is a child of the item view, unlike the barcode holder, where it is the
        // root.
        imageView = (ImageView)itemView.findViewById(R.id.img_preview);
    }

    @Override
    public void setItem(ItemBitmapDH dataHolder) {
        imageView.setImageBitmap(dataHolder.btmp);
    }
}
