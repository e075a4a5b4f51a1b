/*
 * Lists the serials matching the current search, and a tap on a row selects it. The list starts
 * empty and is replaced whole by each new search through onNewDatas. A tap first removes the row
 * locally, then reports the serial to the click callback, which moves it into the selection. The
 * rows reuse the selected-serial layout with the delete cross hidden.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchSerialAdapter extends RecyclerView.Adapter<SearchSerialAdapter.SearchViewHolder> implements ModifiableDatas<List<String>> {

    /**
     * Replaced by reference on each search, so after onNewDatas it is the caller's list, not a
     * copy.
     */
    private List<String> list;
    private OnClickItem onClickItem;

    public SearchSerialAdapter(OnClickItem onClickItem) {
        list = new ArrayList<>();
        this.onClickItem = onClickItem;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.serial_adapter_view, parent, false);
        return new SearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        String numSerial = list.get(position);
        // The value is captured at bind time, and the current adapter position is read at click
        // time, so a row that has moved since binding is still removed at the right spot.
        holder.itemView.setOnClickListener(v -> {
            list.remove(numSerial);
            notifyItemRemoved(holder.getAdapterPosition());
            onClickItem.onSelectSerial(numSerial);
        });
        holder.textView.setText(numSerial);
        // Rows here are selected by tapping, never deleted with the cross.
        holder.cross.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onNewDatas(List<String> srings) {
        // Same tail arithmetic as the selected adapter: from 4 results to 1, row 0 is marked
        // changed and 3 rows are removed from position 1. An empty new list skips the change
        // notice and removes all the old rows.
        int sizeBefore = list.size();
        list = srings;

        if (srings.size() > 0) {
            notifyItemRangeChanged(0, Math.min(sizeBefore, srings.size()));
        }
        //Handle new number being lower than the older
        int sizeAfter = srings.size();
        if (sizeAfter < sizeBefore) {
            int firstDeleted = srings.size();
            int itemCount = sizeBefore - srings.size();
            notifyItemRangeRemoved(firstDeleted, itemCount);
        } else if (sizeAfter > sizeBefore) {
            notifyItemRangeInserted(sizeBefore, sizeAfter - sizeBefore);
        }
    }


    @Override
    public void removeDatas(List<String> datas) {
        // The index stays put after a removal so it keeps matching adapter positions as items
        // shift down; every equal entry is removed.
        for (String s: datas) {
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


    @Override
    public void onDataAdded(List<String> dataAdded) {
        int sizeBefore = list.size();
        list.addAll(dataAdded);
        // Unlike the selected adapter, only the appended range is announced, starting at the old
        // size.
        notifyItemRangeInserted(sizeBefore, dataAdded.size());
    }

    interface OnClickItem {
        void onSelectSerial(String text);
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView cross;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.serial_adadpter_view_tv);
            cross = itemView.findViewById(R.id.serial_adadpter_view_cross);
        }
    }
}
