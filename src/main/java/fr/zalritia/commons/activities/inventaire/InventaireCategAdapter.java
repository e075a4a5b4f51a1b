/*
 * Feeds a ListView with article categories laid out as a tree, indenting each row by its depth.
 * Rows use the same filter-line layout as brands and are recycled through a holder kept in the
 * view tag. Every bind recomputes margins and selection styling, because a recycled row may have
 * shown a category of another depth or selection state.
 */
package fr.zalritia.commons.activities.inventaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class InventaireCategAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LMBCategArticle> categs;

    public InventaireCategAdapter(Context context, LayoutInflater inflater, List<LMBCategArticle> categs){
        this.context = context;
        this.inflater = inflater;
        this.categs = categs;
    }

    @Override
    public int getCount() {
        return categs.size();
    }

    @Override
    public Object getItem(int position) {
        return categs.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the categories' key values.
        return categs.get(i).getKeyValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.inventaire_filter_line, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.lib = convertView.findViewById(R.id.lib);
            viewHolder.selected = convertView.findViewById(R.id.img_selected_item);
            viewHolder.chevron = convertView.findViewById(R.id.chevron);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LMBCategArticle categ = categs.get(position);

        int profondeur = categ.getProfondeur();
        // The casts assume the chevron and label sit directly in a LinearLayout; the margins are
        // edited on these params and written back below.
        LinearLayout.LayoutParams layoutParamsChevron = (LinearLayout.LayoutParams) viewHolder.chevron.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsTxt = (LinearLayout.LayoutParams) viewHolder.lib.getLayoutParams();
        // Depth 0 hides the chevron and pushes the label 50dp right. At depth 1 the chevron sits
        // at margin 0, and each further level adds 20dp. Depth 3, for example, gives (3-1)*20 =
        // 40dp before the chevron.
        if(profondeur > 0){
            viewHolder.chevron.setVisibility(View.VISIBLE);
            layoutParamsChevron.setMargins((profondeur-1)*(int)DisplayUtils.convertDpToPixel(20, context), 0,0,0);
            // The label margin is reset here because a recycled row may still carry the 50dp
            // top-level margin.
            layoutParamsTxt.setMargins(0,0,0,0);
        }else{
            viewHolder.chevron.setVisibility(View.GONE);
            layoutParamsChevron.setMargins(0,0,0,0);
            layoutParamsTxt.setMargins((int)DisplayUtils.convertDpToPixel(50, context), 0,0,0);
        }
        // Setting the params back makes the view re-lay itself out with the new margins.
        viewHolder.chevron.setLayoutParams(layoutParamsChevron);
        viewHolder.lib.setLayoutParams(layoutParamsTxt);

        // The label is resolved with the context, unlike brands, which use a plain string.
        viewHolder.lib.setText(categ.getLibelle(context));
        // Selected rows use the app colour from RCCommons and show the marker. Others turn grey,
        // with the marker INVISIBLE so the row keeps its width.
        if(categ.isSelected()){
            viewHolder.lib.setTextColor(ContextCompat.getColor(context, RCCommons.getColor()));
            viewHolder.selected.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lib.setTextColor(ContextCompat.getColor(context, R.color.gris_anthracite));
            viewHolder.selected.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    private static class ViewHolder{
        TextView lib;
        ImageView selected;
        ImageView parent;
        View chevron;
    }

}
