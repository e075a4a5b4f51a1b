/*
 * Tablet layout of the seller history, adding a period selector and a multi-select list of event
 * types to the shared filter. Each change of period or type writes the new values into from, to or
 * typeSelected and calls refreshList, while initView starts no query by itself. The type list's
 * adapter owns the selection list and passes that same list to its callback, so typeSelected and
 * the adapter share one instance.
 */
package fr.zalritia.commons.activities.historique.vendeur;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.PeriodSelectorComponent;
import fr.zalritia.core.model.LMBHistoEventType;

import java.util.ArrayList;
import java.util.List;

public class TabletHistoriqueVendeurFragment extends HistoriqueVendeurFragment {

    TabletHistoriqueVendeurFragment(Activity activity, ViewGroup container) {
        super(activity, container);
    }

    @Override
    public View initView() {
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.historique_vendeur_tab, container, false);
        initContent();
        initVendeurSpinner();
        initTypeSelect();
        return mainLayout;
    }

    @Override
    protected void initContent() {
        super.initContent();
        PeriodSelectorComponent dateSelect = mainLayout.findViewById(R.id.historique_periode_selecteur);
        // The selector gives both bounds at once, replacing the default range of today set by the
        // base initContent.
        dateSelect.setOnSelectDateListener((from, to) -> {
            this.from = from;
            this.to = to;
            refreshList(typeSelected);
        });
    }

    /** TYPE ACTION ***************************************************************************************************/
    private void initTypeSelect(){
        ListView list = mainLayout.findViewById(R.id.histo_vendeur_type_list);
        TypeAdapter adapter = new TypeAdapter(getLayoutInflater(), LMBHistoEventType.getEventTypes());
        list.setAdapter(adapter);
        // Only scrolls to the first row; no type is selected, so typeSelected stays unchanged
        // until a tap.
        list.setSelection(0);
        adapter.setOnTypeSelected(new TypeAdapter.OnTypeSelected() {
            @Override
            public void onTypeSelected(List<LMBHistoEventType> types) {
                // This is the list object the adapter keeps changing; once the last type is
                // unticked it is empty, and the query then covers every type.
                typeSelected = types;
                refreshActions();
                refreshList(typeSelected);
            }
        });
    }

    private static class TypeAdapter extends BaseAdapter {
        private List<LMBHistoEventType> types;
        /**
         * Types in tap order, with a second tap removing the type; for example, tapping A, then B,
         * then A leaves [B].
         */
        private List<LMBHistoEventType> selected = new ArrayList<>();
        private LayoutInflater inflater;
        private OnTypeSelected onTypeSelected;

        TypeAdapter(LayoutInflater inflater, List<LMBHistoEventType> types){
            this.inflater = inflater;
            this.types = types;
        }

        void setOnTypeSelected(OnTypeSelected onTypeSelected){
            this.onTypeSelected = onTypeSelected;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LMBHistoEventType type = (LMBHistoEventType) getItem(position);
            // A new row is inflated on every call, with no recycling. Its check mark is set from
            // the current selection.
            LinearLayout line = (LinearLayout) inflater.inflate(R.layout.historique_vendeur_type_item, null, false);
            TextView text = line.findViewById(R.id.histo_vendeur_type_item_txt);
            text.setText(type.getEventType().name());
            line.findViewById(R.id.histo_vendeur_type_item_selected).setVisibility(selected.contains(type) ? View.VISIBLE : View.INVISIBLE);
            // The tick is toggled directly on this row view, and the listener always receives the
            // full current selection.
            line.setOnClickListener(v -> {
                if(this.selected.contains(type)) {
                    selected.remove(type);
                    line.findViewById(R.id.histo_vendeur_type_item_selected).setVisibility(View.INVISIBLE);
                }
                else{
                    selected.add(type);
                    line.findViewById(R.id.histo_vendeur_type_item_selected).setVisibility(View.VISIBLE);
                }
                if(onTypeSelected != null) onTypeSelected.onTypeSelected(selected);
            });
            return line;
        }

        public interface OnTypeSelected{
            void onTypeSelected(List<LMBHistoEventType> list);
        }
    }
}
