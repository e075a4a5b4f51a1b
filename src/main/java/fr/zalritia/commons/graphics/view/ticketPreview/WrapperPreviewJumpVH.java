/*
 * Shows a blank gap whose height grows with the item's count.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

class WrapperPreviewJumpVH extends RecyclerView.ViewHolder implements WrapperTicketPreviewAdapter.WrapperPreviewInterface<ItemJumpDH>{

    LinearLayout linearLayout;

    public WrapperPreviewJumpVH(View itemView) {
        super(itemView);
        linearLayout = (LinearLayout) itemView;
    }

    @Override
    public void setItem(ItemJumpDH dataHolder) {
        // Reuses the layout params created when the view was inflated against its parent.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int nb = dataHolder.nb;
        // The sizes are raw pixels. For example, nb = 3 gives a height of 75, and the width is
        // always 100.
        params.height = 25 * nb;
        params.width = 100;
        itemView.setLayoutParams(params);
    }
}
