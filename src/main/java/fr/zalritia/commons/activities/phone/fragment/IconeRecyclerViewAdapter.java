/*
 * Binds the basket shortcuts from PanierShortCut.get() to icon-and-label items in a RecyclerView.
 * The list is read once in the constructor, so later changes to the shortcuts need a new adapter.
 * A click on an item calls that shortcut's onClick with the ShortCutsDisplayer given at
 * construction.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.shortcuts.PanierShortCut;
import fr.zalritia.commons.activities.panier.shortcuts.ShortCutsDisplayer;

import java.util.List;

public class IconeRecyclerViewAdapter extends RecyclerView.Adapter<IconeRecyclerViewAdapter.IconesHolder> {
    private Context context;
    private List<PanierShortCut> lstIcones;
    private ShortCutsDisplayer shortCutsDisplayer;

    public IconeRecyclerViewAdapter(Context context, ShortCutsDisplayer shortCutsDisplayer) {
        this.context = context;
        this.lstIcones = PanierShortCut.get();
        this.shortCutsDisplayer = shortCutsDisplayer;
    }


    @Override
    public IconesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconesHolder(LayoutInflater.from(this.context).inflate(R.layout.recycler_view_icone_item, null, false));
    }

    @Override
    public void onBindViewHolder(IconesHolder holder, int position) {
        // The shortcut is captured as final so the click listener below acts on the item bound at
        // this position.
        final PanierShortCut objectIconeAccueil = lstIcones.get(position);

        final Drawable drawable = objectIconeAccueil.getDrawable(context);
        // A shortcut without a drawable keeps its position and click listener, but its image and
        // label are hidden with GONE.
        if(drawable != null){
            holder.img.setVisibility(View.VISIBLE);
            holder.txtIcone.setVisibility(View.VISIBLE);
            holder.img.setImageDrawable(drawable);
            holder.txtIcone.setText(objectIconeAccueil.getLib());
        } else {
            holder.img.setVisibility(View.GONE);
            holder.txtIcone.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled holder always acts for the shortcut
        // it currently shows.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objectIconeAccueil.onClick(shortCutsDisplayer);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.lstIcones.size();
    }

    /**
     * Caches the item's root view, which receives the click, and its image and label children, so
     * binding does no lookups.
     */
    class IconesHolder extends RecyclerView.ViewHolder{

        private View view;

        private ImageView img;
        private TextView txtIcone;

        IconesHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            img = itemView.findViewById(R.id.img_icone);
            txtIcone = itemView.findViewById(R.id.txt_icone);
        }
    }
}
