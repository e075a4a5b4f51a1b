/*
 * Feeds a ListView with brands, one row per brand, showing the label in upper case. Each row's
 * colour and check mark come from the brand's own selected flag at the moment the row is bound.
 * Rows reuse views through a holder stored in the view tag, so any change to a brand's selection
 * shows only once the list redraws that row.
 */
package fr.zalritia.commons.activities.inventaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InventaireBrandAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LMBConstructeur> brands;

    public InventaireBrandAdapter(Context context, LayoutInflater inflater, List<LMBConstructeur> brands){
        this.context = context;
        this.inflater = inflater;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the brands' key values, so a click listener's id maps straight to a brand.
        return brands.get(i).getKeyValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row is inflated and set up; a recycled row already carries its holder in its
        // tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.inventaire_filter_line, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.lib = convertView.findViewById(R.id.lib);
            viewHolder.marqueSelected = convertView.findViewById(R.id.img_selected_item);
            // Brand rows share the filter-line layout with categories but never show the chevron,
            // so the margin view and chevron visibility are fixed once at inflation and survive
            // recycling.
            convertView.findViewById(R.id.view_margin_brand).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.chevron).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LMBConstructeur brand = brands.get(position);
        // StringUtils.upperCase returns null instead of throwing when the label is null.
        viewHolder.lib.setText(StringUtils.upperCase(brand.getLibelle()));
        // Both branches set colour and marker because a recycled row may still show the previous
        // brand's state.
        if(brand.isSelected()){
            viewHolder.lib.setTextColor(ContextCompat.getColor(context, RCCommons.getColor()));
            viewHolder.marqueSelected.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lib.setTextColor(ContextCompat.getColor(context, R.color.gris_anthracite));
            // INVISIBLE rather than GONE keeps the marker's space, so the label does not shift
            // when selection changes.
            viewHolder.marqueSelected.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder{
        TextView lib;
        ImageView marqueSelected;
    }
}
