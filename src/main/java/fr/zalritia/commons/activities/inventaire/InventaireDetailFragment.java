/*
 * Shows the lines of one inventory inside the configuration screens. The inventory is passed in
 * the fragment arguments under "selected_inventaire". The host activity must implement
 * OnAfficheInventaire, since both onAttach overloads cast it, and the back button calls that
 * callback. A private adapter binds each line with its article's reference and price, both fetched
 * from the database per row. It also shows quantities before and after counting, and the zone,
 * shown only for lines that have one. The zone header column is shown only when the inventory is
 * multi-zone.
 */
package fr.zalritia.commons.activities.inventaire;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configuration.ConfigFragment;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.model.inventaire.LMBZone;

import java.util.List;

public class InventaireDetailFragment extends ConfigFragment {

    OnAfficheInventaire onAfficheInventaire;

    public interface OnAfficheInventaire{
        void onAfficheInventaire();
    }

    @Override
    protected View getFragmentView() {
        // inflater and goBack are inherited from ConfigFragment and must be ready before this
        // method runs.
        LinearLayout fragmentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_config_detail_inventaire, null);
        // Throws if the arguments are missing; the stored value must be an LMBInventaire.
        LMBInventaire detailInvenatrire = (LMBInventaire) getArguments().get("selected_inventaire");
        ListView lvInv = fragmentLayout.findViewById(R.id.inventaire_detail);
        InventaireDetailAdapter invDetailAdapter = new InventaireDetailAdapter(detailInvenatrire, inflater);
        lvInv.setAdapter(invDetailAdapter);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check guards clicks that arrive before attachment has set the callback.
                if(onAfficheInventaire != null) {
                    onAfficheInventaire.onAfficheInventaire();
                }
            }
        });
        // Hiding the header for single-zone inventories matches rows, where the zone text appears
        // only for lines with a positive zone id.
        fragmentLayout.findViewById(R.id.detail_inventaire_header_zone).setVisibility(detailInvenatrire.isMultiZone() ? View.VISIBLE : View.GONE);
        return fragmentLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnAfficheInventaire fails here with ClassCastException.
        // Both overloads assign the field, so whichever one the platform calls sets it.
        onAfficheInventaire = (OnAfficheInventaire) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAfficheInventaire = (OnAfficheInventaire) activity;
    }

    @Override
    public int getTitleID() {
        return 0;
    }


    private class InventaireDetailAdapter extends BaseAdapter {

        private List<LMBInventaireLine> lines;
        private LayoutInflater inflater;
        private LMBInventaire inventaire;

        InventaireDetailAdapter(LMBInventaire inventaire, LayoutInflater inflater){
            this.inventaire = inventaire;
            // The adapter holds the inventory's own line list, so its count follows that list.
            this.lines = inventaire.getInvLines();
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int i) {
            return lines.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row ids cannot tell lines apart.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.inventaire_detail_line, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.ref = convertView.findViewById(R.id.inv_line_ref);
                viewHolder.lib = convertView.findViewById(R.id.inv_line_lib);
                viewHolder.price = convertView.findViewById(R.id.inv_line_price);
                viewHolder.qteBefore = convertView.findViewById(R.id.inv_line_qte_before);
                viewHolder.qteInventaire = convertView.findViewById(R.id.inv_line_qte_inv);
                viewHolder.zone = convertView.findViewById(R.id.inv_line_zone);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LMBInventaireLine line = lines.get(i);
            // Each bind runs a synchronous database lookup by the line's article key on the thread
            // calling getView.
            LMBArticle article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, line.getArticle().getKeyValue()));

            // Article not found: the row turns light grey and its reference and price are cleared,
            // so a recycled row cannot show another article's values.
            if(article == null){
                convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gris_clair_clair_clair));
                viewHolder.ref.setText("");
                viewHolder.price.setText("");
            }else{
                convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blanc));
                // The reference comes from the article's "ref_erp" data, and the price is the unit
                // price incl. tax formatted with its currency.
                viewHolder.ref.setText(article.getDataAsString("ref_erp"));
                viewHolder.price.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(article.getPuTTC()));
            }

            // The label and quantities come from the line itself, so they show even when the
            // article no longer exists.
            viewHolder.lib.setText(line.getLibelle());
            viewHolder.qteBefore.setText(String.valueOf(line.getQteBefore()));
            viewHolder.qteInventaire.setText(String.valueOf(line.getQteInventaire()));
            // A zone id of 0 or less means no zone; the view is set to GONE so recycled rows do
            // not keep an old zone.
            if(line.getIdZone() > 0){
                LMBZone zone = inventaire.getZoneByID(line.getIdZone());
                viewHolder.zone.setText(zone.getLib());
                viewHolder.zone.setVisibility(View.VISIBLE);
            }else{
                viewHolder.zone.setVisibility(View.GONE);
            }
            return convertView;
        }


    }

    /**
     * Declared in the fragment rather than the adapter, and shared by the adapter through the view
     * tags it sets.
     */
    private static class ViewHolder{
        TextView ref;
        TextView lib;
        TextView price;
        TextView qteBefore;
        TextView qteInventaire;
        TextView zone;
    }
}
