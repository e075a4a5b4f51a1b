/*
 * Supplies a RecyclerView with a mixed list of ticket preview items. getItemViewType maps each
 * data holder class to one of four type codes. onCreateViewHolder inflates the matching layout and
 * holder for that code, and onBindViewHolder casts both the holder and the item by the same code
 * before calling setItem. Items are only appended through addItem, which makes no notify call, so
 * a caller that adds items after the adapter is attached has to notify it.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.List;

public class WrapperTicketPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type codes must match across getItemViewType, onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int BITMAP = 1;
    private static final int LINE = 2;
    private static final int BARCODE = 0;
    private static final int JUMP = 3;


    private List<WrapperPreviewAdapterDataHolder> listItems;
    /**
     * Layout used for LINE rows, chosen by tab mode in the constructor.
     */
    private int textViewLayoutID;

    public WrapperTicketPreviewAdapter(){
        this.listItems = new ArrayList<>();
        this.textViewLayoutID = CommonsCore.isTabMode() ? R.layout.ticket_preview_line : R.layout.p_ticket_preview_line;
    }

    /**
     * Affects only LINE holders created after this call; holders already made keep their layout.
     */
    public void setTextViewLayoutID(int textViewLayoutID) {
        this.textViewLayoutID = textViewLayoutID;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case BITMAP:
                return new WrapperPreviewBitmapVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ticket_preview_images, parent, false));
            case LINE:
                return new WrapperPreviewLineVH(LayoutInflater.from(parent.getContext())
                        .inflate(textViewLayoutID, parent, false));
            case BARCODE:
                return new WrapperPreviewBarcodeVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ticket_preview_code_barre, parent, false));
            case JUMP:
                return new WrapperPreviewJumpVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ticket_preview_space, parent, false));
            // Reached for -1, which getItemViewType returns for any data holder class it does not
            // recognise.
            default:
                throw new IllegalStateException("Impossible de déterminer le type de vue donné !");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WrapperPreviewAdapterDataHolder dataHolder = getItemAt(position);

        // Rejects any holder that does not implement WrapperPreviewInterface.
        if(!(holder instanceof WrapperPreviewInterface<?>)){
            throw new IllegalArgumentException("Les données passées au ticket preview n'ont pas bu aboutir à une vue");
        }

        // The type is recomputed from the item. The holder cast matches only because
        // onCreateViewHolder built the holder from the same code.
        switch (getItemViewType(position)){
            case BITMAP:
                ((WrapperPreviewBitmapVH)holder).setItem((ItemBitmapDH) dataHolder);
                break;
            case LINE:
                ((WrapperPreviewLineVH)holder).setItem((ItemLineDH) dataHolder);
                break;
            case BARCODE:
                ((WrapperPreviewBarcodeVH)holder).setItem((ItemBarcodeDH) dataHolder);
                break;
            case JUMP:
                ((WrapperPreviewJumpVH)holder).setItem((ItemJumpDH) dataHolder);
                break;
            default:
                throw new IllegalArgumentException("Les données passées au ticket preview n'ont pas bu aboutir à une vue");
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    private WrapperPreviewAdapterDataHolder getItemAt(int position) {
        return listItems.get(position);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        WrapperPreviewAdapterDataHolder mDataHolder = getItemAt(position);
        // Each of the four holder classes maps to exactly one code.
        if(mDataHolder instanceof ItemBarcodeDH){
            return BARCODE;
        } else if(mDataHolder instanceof ItemBitmapDH){
            return BITMAP;
        } else if(mDataHolder instanceof ItemLineDH){
            return LINE;
        } else if(mDataHolder instanceof ItemJumpDH){
            return JUMP;
        } else {
            return -1;
        }

    }

    /**
     * Appends at the end, so items are shown in insertion order.
     */
    public void addItem(WrapperPreviewAdapterDataHolder itemLineDH) {
        this.listItems.add(itemLineDH);
    }

    /**
     * Common base for the preview items; it carries no data of its own.
     */
    public static abstract class WrapperPreviewAdapterDataHolder {
    }
    /**
     * Each holder implements this to bind its own item type.
     */
    interface WrapperPreviewInterface<T extends WrapperPreviewAdapterDataHolder> {
        void setItem(T dataHolder);
    }

}
