/*
 * Shows the serials selected for a sale line, one row per serial, each row with a cross that
 * deletes it. getDatas returns the same list the rows are drawn from, and the view model reads
 * that list when it validates. Deletions by cross, appends and removals by value all change that
 * one list, and each change sends a RecyclerView notification.
 */
package fr.zalritia.commons.activities.popup.serial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;

import java.util.Iterator;
import java.util.List;

public class NumSerialAdapter extends RecyclerView.Adapter<NumSerialAdapter.NumSerialViewHolder> implements ModifiableDatas<List<String>>{

    /**
     * Shared, not copied: getDatas hands out this reference, and onNewDatas swaps in the caller's
     * own list.
     */
    private List<String> list;
    private PopupEditSerials.ItemRemovedListener itemRemovedListener;

    public NumSerialAdapter(List<String> list, PopupEditSerials.ItemRemovedListener itemRemovedListener) {
        this.list = list;
        this.itemRemovedListener = itemRemovedListener;
    }

    @NonNull
    @Override
    public NumSerialAdapter.NumSerialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.serial_adapter_view, parent, false);
        return new NumSerialViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull NumSerialAdapter.NumSerialViewHolder holder, int position) {
        String numSerial = list.get(position);
        holder.textView.setText(numSerial);
        holder.cross.setVisibility(View.VISIBLE);
        // Removes by value, so with duplicates the first equal entry goes. The listener runs after
        // the removal, so a count read inside it already leaves out this serial.
        holder.cross.setOnClickListener(v -> {
            list.remove(numSerial);
            notifyItemRemoved(holder.getAdapterPosition());
            itemRemovedListener.onItemRemoved();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onNewDatas(List<String> newList) {
        // Rows present in both lists are marked changed, then the size difference is reported at
        // the tail. From 5 to 3 items this marks 0..2 changed and removes 2 rows at position 3.
        // From 2 to 4 it marks 0..1 changed and inserts 2 rows at position 2.
        int sizeBefore = list.size();
        list = newList;
        if (newList.size() > 0) {
            notifyItemRangeChanged(0, Math.min(sizeBefore, newList.size()));
        }
        int sizeAfter = newList.size();
        if (sizeAfter < sizeBefore) {
            int firstDeleted = newList.size();
            int itemCount = sizeBefore - newList.size();
            notifyItemRangeRemoved(firstDeleted, itemCount);
        } else if (sizeAfter > sizeBefore) {
            notifyItemRangeInserted(sizeBefore, sizeAfter - sizeBefore);
        }
    }


    @Override
    public void onDataAdded(List<String> stringList) {
        int sizeBefore = list.size();
        list.addAll(stringList);
        // Refreshes every row rather than only the appended range.
        notifyDataSetChanged();
    }

    @Override
    public void removeDatas(List<String> removedDatas) {
        // Drops every occurrence of each value. The index is not advanced after a removal because
        // the next item slides into that slot, so it matches the adapter position: removing A from
        // [A, B, A] notifies position 0, then position 1.
        for (String s: removedDatas) {
            Iterator<String> it = list.iterator();
            int index = 0;
            while (it.hasNext()){
                String s1 = it.next();
                if (s1.equals(s)) {
                    it.remove();
                    notifyItemRemoved(index);
                } else {
                    index++;
                }
            }
        }
    }

    public List<String> getDatas(){
        return list;
    }

    public static class NumSerialViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView cross;

        public NumSerialViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.serial_adadpter_view_tv);
            cross = itemView.findViewById(R.id.serial_adadpter_view_cross);
        }
    }
}
