/*
 * Shows a list of pack names in a RecyclerView, one item_pack row per string. Each holder looks up
 * its TextView once, so binding only sets text, and null entries show as empty text.
 */
package fr.zalritia.commons.activities.panier;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;

import java.util.List;

public class PackAdapter extends RecyclerView.Adapter <PackAdapter.PackVH>{
    /**
     * Kept as passed in, and getItemCount reads its size each time it is called.
     */
    final List<String> listPacks;

    public PackAdapter( List<String> listPacks) {
        this.listPacks = listPacks;
    }

    @NonNull
    @Override
    public PackVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View packLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pack, parent, false);
        return new PackVH(packLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull PackVH holder, int position) {
        String pack = listPacks.get(position);
        // A null name is shown as an empty string instead of being passed to setText.
        holder.pack.setText(pack == null ? "" : pack);
    }

    @Override
    public int getItemCount() {
        return listPacks.size();

    }

    public static class PackVH extends RecyclerView.ViewHolder{
        final TextView pack;

        public PackVH(@NonNull View view) {
            super(view);
            pack = view.findViewById(R.id.line_pack);
        }
    }
}
