/*
 * Shows the stored inventories, filtered by type, and lets the user start a new inventory,
 * optionally split into zones. getFragmentView inflates the layout and initContent wires every
 * view, so each lookup depends on layout_2 being set first. onResume and each type toggle call
 * refreshList, which builds a SQL filter from the unchecked toggles and installs a fresh paging
 * adapter. The new-inventory button takes an inventory from CurrentInventaireHolder, copies the
 * zones held by ZoneAdapter into it, hands it to the owning activity and then resets the form.
 * ZoneAdapter's list is shared by the create-zone button, the zone rows and the new-inventory
 * button.
 */
package fr.zalritia.commons.activities.inventaire;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configuration.ConfigFragment;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.ui.LMBPagingListAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.CurrentInventaireHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InventairesListFragment extends ConfigFragment {

    public static final String SELECTED_INVENTAIRE = "selected_inventaire";
    private static final String dot = ".";
    /**
     * Table name used to qualify the sort column in refreshList.
     */
    private static final String table = "inventaires";

    private View layout_2;
    private ListView invList;
    private LinearLayout noResult;
    private View containerMultiZone;
    private ToggleButtonAnimation toggleMultiZone;
    private ZoneAdapter zoneAdapter;
    private Spinner vendeurSpinner;

    private ToggleButonRC toggleInit;
    private ToggleButonRC toggleAjust;
    private ToggleButonRC togglePartiel;
    private ToggleButonRC toggleComplet;

    /**
     * Set only by the one-argument constructor. Both the row click and the new-inventory button
     * call launchInventaireActivity on it.
     */
    private InventairesActivity inventairesActivity;

    public InventairesListFragment() {}

    public InventairesListFragment(InventairesActivity inventairesActivity){

        this.inventairesActivity = inventairesActivity;
    }

    @Override
    protected View getFragmentView(){
        layout_2 = inflater.inflate(R.layout.inventaires_fragment, null);
        // Must run after layout_2 is assigned, since every view lookup in initContent starts from
        // it.
        initContent();
        return layout_2;
    }

    @Override
    public int getTitleID(){
        return R.string.inventaires;
    }

    /**
     * Shared by all four type toggles. Any change rebuilds the list with the new filter.
     */
    private ToggleButtonAnimation.OnButtonToggledListener onToggleTypeListener = new ToggleButtonAnimation.OnButtonToggledListener() {
        @Override
        public void OnButtonToggled(ToggleButtonAnimation button, boolean isToggled) {
            refreshList();
        }
    };

    /**
     * Only shows or hides the zone editor. Zones already added stay in zoneAdapter when the toggle
     * is turned off.
     */
    private ToggleButtonAnimation.OnButtonToggledListener onToggleZoneListener = new ToggleButtonAnimation.OnButtonToggledListener() {
        @Override
        public void OnButtonToggled(ToggleButtonAnimation button, boolean isToggled) {
            containerMultiZone.setVisibility(isToggled ? View.VISIBLE : View.GONE);
        }
    };

    private void initContent(){

        this.invList = (ListView) layout_2.findViewById(R.id.inv_list);
        this.noResult = (LinearLayout) layout_2.findViewById(R.id.inventaire_no_result);

        toggleMultiZone = (ToggleButtonAnimation) layout_2.findViewById(R.id.inventaire_new_multizone_toggle);
        toggleMultiZone.setOnToggledListener(onToggleZoneListener);
        containerMultiZone = layout_2.findViewById(R.id.inventaire_container_multizone);
        zoneAdapter = new ZoneAdapter(inflater);
        ListView zoneList = (ListView) layout_2.findViewById(R.id.inventaire_new_list_zone);
        zoneList.setAdapter(zoneAdapter);

        toggleInit = (ToggleButonRC) layout_2.findViewById(R.id.inventaires_fragment_toggle_init);
        toggleInit.setOnToggleListener(onToggleTypeListener);
        toggleAjust = (ToggleButonRC) layout_2.findViewById(R.id.inventaires_fragment_toggle_ajust);
        toggleAjust.setOnToggleListener(onToggleTypeListener);
        togglePartiel = (ToggleButonRC) layout_2.findViewById(R.id.inventaires_fragment_toggle_partiel);
        togglePartiel.setOnToggleListener(onToggleTypeListener);
        toggleComplet = (ToggleButonRC) layout_2.findViewById(R.id.inventaires_fragment_toggle_complet);
        toggleComplet.setOnToggleListener(onToggleTypeListener);

        // fragmentButton comes from ConfigFragment and is reused here as the new-inventory button.
        this.fragmentButton.setVisibility(View.VISIBLE);
        this.fragmentButton.setText(R.string.new_inventaire);
        this.fragmentButton.setOnClickListener(onClickNewInventaire);

        View btnCreate = layout_2.findViewById(R.id.inventaire_btn_zone_create);
        btnCreate.setOnClickListener(onClickCreateZone);

        // The settings container in this layout is never shown by this fragment.
        layout_2.findViewById(R.id.inventaires_fragment_container_parametrage).setVisibility(View.GONE);

        initVendeurSpinner(layout_2);

        ViewGroup typeContainer = (ViewGroup) layout_2.findViewById(R.id.inventaires_fragment_container_types);
        // addView throws if a view still has a parent, so each toggle is detached from its current
        // parent before being added. The order of the addView calls fixes the display order: init,
        // adjustment, partial, complete.
        typeContainer.removeAllViews();

        ((ViewGroup)toggleInit.getParent()).removeView(toggleInit);
        typeContainer.addView(toggleInit);
        ((ViewGroup)toggleAjust.getParent()).removeView(toggleAjust);
        typeContainer.addView(toggleAjust);
        ((ViewGroup)togglePartiel.getParent()).removeView(togglePartiel);
        typeContainer.addView(togglePartiel);
        ((ViewGroup)toggleComplet.getParent()).removeView(toggleComplet);
        typeContainer.addView(toggleComplet);

        // Content descriptions are generated after all views are in place, so the moved toggles
        // are covered too.
        Appium.autoGenerateContentDescription(layout_2);

    }

    private void initVendeurSpinner(View root){
        this.vendeurSpinner = (Spinner) root.findViewById(R.id.new_zone_vendeur_spinner);

        // Loads every vendeur from the database. The spinner's selection is read when a zone is
        // created, not when the inventory is launched.
        List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
        LMBAdvancedSpinnerAdapter vendeurAdapter = new LMBAdvancedSpinnerAdapter(vendeurs);
        vendeurSpinner.setAdapter(vendeurAdapter);
    }

    private View.OnClickListener onClickNewInventaire = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The inventory is requested and marked in progress before the zone check. If the
            // check fails, the method returns without launching anything and without resetting the
            // form.
            LMBInventaire inventaire = CurrentInventaireHolder.getInstance().requestNewInventaire();
            inventaire.setInProgress();
            inventaire.setMultizone(toggleMultiZone.isToggled());
            if (toggleMultiZone.isToggled()){
                List<LMBZone> zones = zoneAdapter.getZones();
                // A multi-zone inventory needs at least two zones. For example, with one zone
                // added the toast is shown and the user can add another zone and press again.
                if (zones.size() < 2) {
                    Toast.makeText(getActivity(), R.string.moins_2_zones, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Zones are added in the order they appear in the editor list.
                for (LMBZone zone : zones){
                    inventaire.addZone(zone);
                }
            }
            inventairesActivity.launchInventaireActivity(inventaire);
            // Resets the form only after the launch: multi-zone off, vendeur spinner back to its
            // first entry, zone list emptied.
            toggleMultiZone.setToggled(false);
            vendeurSpinner.setSelection(0);
            zoneAdapter.clear();
        }
    };

    private View.OnClickListener onClickCreateZone = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            EditText newZone = (EditText) layout_2.findViewById(R.id.new_zone_name);
            String zoneName = newZone.getText().toString();
            // Empty or whitespace-only names are ignored, leaving the field and keyboard
            // untouched.
            if(StringUtils.isBlank(zoneName)){
                return;
            }
            KeyboardUtils.hideKeyboard(activity, newZone);
            newZone.setText("");
            newZone.clearFocus();
            LMBVendeur vendeur = (LMBVendeur) vendeurSpinner.getSelectedItem();
            // The new zone is assigned the key of the vendeur currently selected in the main
            // spinner.
            LMBZone zone = new LMBZone(zoneName, vendeur.getKeyValue());
            zoneAdapter.addZone(zone);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so inventories created or validated in the launched activity
        // show up on return.
        refreshList();
    }

    private void refreshList(){

        // Each unchecked type adds one exclusion clause, and the clauses are joined with " AND ".
        // For example, with init and partial unchecked the filter is two "type_inventaire !=
        // '...'" clauses. With all four checked the list is empty and StringUtils.join gives an
        // empty string.
        List<String> condition = new ArrayList<>();
        if(!toggleInit.isToggle()){
            condition.add("type_inventaire != '"+LMBInventaire.Type.INITIALISATION+"'");
        }
        if(!toggleAjust.isToggle()){
            condition.add("type_inventaire != '"+LMBInventaire.Type.AJUSTEMENT+"'");
        }
        if(!togglePartiel.isToggle()){
            condition.add("type_inventaire != '"+LMBInventaire.Type.PARTIEL+"'");
        }
        if(!toggleComplet.isToggle()){
            condition.add("type_inventaire != '"+LMBInventaire.Type.COMPLET+"'");
        }
        // Makes sure the list container is visible whenever the list is refreshed.
        layout_2.findViewById(R.id.config_layout_inventaire).setVisibility(View.VISIBLE);

        // A new adapter is created on each refresh, so paging restarts from the first page. Rows
        // are sorted by inventory id, highest first.
        InventPageAdapter adapter = new InventPageAdapter(getActivity(), inflater, this.invList, LMBInventaire.class, StringUtils.join(condition, " AND "), table+".id_inventaire DESC ", noResult);
        this.invList.setAdapter(adapter);
        invList.setOnItemClickListener(onItemClickInventaire);
    }

    /**
     * Opens the clicked inventory through the owning activity, whatever its state.
     */
    private AdapterView.OnItemClickListener onItemClickInventaire = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LMBInventaire inventaire = (LMBInventaire) parent.getItemAtPosition(position);
            inventairesActivity.launchInventaireActivity(inventaire);
        }
    };

    /**
     * Paging adapter for inventory rows. Its constructor loads the first page straight away, so
     * setting it on the list is enough to show data.
     */
    private static class InventPageAdapter extends LMBPagingListAdapter<LMBInventaire>{

        private SimpleDateFormat formatter;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Per-adapter cache of vendeurs by id. The first row for a vendeur id stores
         * inventaire.getVendeur(), and later rows with that id reuse it.
         */
        private HashMap<Long,LMBVendeur> vendeursByID = new HashMap<>();

        public InventPageAdapter(Context context, LayoutInflater inflater, AbsListView list, Class<? extends LMBInventaire> tClass, String where, String order, View noResult) {
            super(list, tClass, where, order, noResult);
            this.context = context;
            this.inflater = inflater;
            this.formatter = LMBDateFormatters.getDateAndTimeFormatter(false);

            getNextPage();
        }

        @Override
        public int getCount(){
            return super.getCount();
        }

        @Override
        public View generateLine(LMBInventaire inventaire, final int position, View view, ViewGroup parent){


            // Recycled rows are reused, and every field below is rewritten so no value from a
            // previous inventory remains.
            if(view == null) {
                view = inflater.inflate(R.layout.config_inventaire_line, parent, false);
            }
            TextView invDate = (TextView) view.findViewById(R.id.inv_date);
            TextView invNb = (TextView) view.findViewById(R.id.inv_nb);
            TextView invUser = (TextView) view.findViewById(R.id.inv_user);
            TextView invType = (TextView) view.findViewById(R.id.inv_type);
            TextView invState = (TextView) view.findViewById(R.id.inv_state);
            TextView invAction = (TextView) view.findViewById(R.id.inv_action);

            invNb.setText(inventaire.getNiceID());
            invState.setText(LMBInventaire.getDisplayableSatut(this.context, inventaire.getState()));
            String vendeur;
            // Cache lookup: on a miss the vendeur is taken from the inventory itself and stored
            // for later rows.
            if(vendeursByID.containsKey(inventaire.getVendeurID())) {
                vendeur = vendeursByID.get(inventaire.getVendeurID()).getPseudo();
            }else {
                vendeur = inventaire.getVendeur().getPseudo();
                vendeursByID.put(inventaire.getVendeurID(), inventaire.getVendeur());
            }
            invUser.setText(vendeur);
            invType.setText(inventaire.getType().getLib(this.context).toUpperCase());
            invType.setVisibility(View.VISIBLE);

            // matches treats its argument as a regex over the whole string, which for this literal
            // means an exact match. In-progress inventories offer "continue" and show their
            // creation date; any other state offers "show" and shows its validation date.
            if(inventaire.getState().matches("inprogress")){
                invAction.setText(view.getContext().getResources().getString(R.string.poursuivre));
                invDate.setText(formatter.format(inventaire.getCreationDate()));
            }else{
                invAction.setText(view.getContext().getResources().getString(R.string.show));
                invDate.setText(formatter.format(inventaire.getValidationDate()));
            }
            // Position-based description, e.g. position 3 gives "config_invent_item3".
            String description = "config_invent_item" + position;
            view.setContentDescription(description);
            return view;
        }
    }

    /**
     * Backs the zone editor with an in-memory list of zones that are not yet attached to an
     * inventory. Each change calls notifyDataSetChanged so the list redraws.
     */
    private static class ZoneAdapter extends BaseAdapter{

        private List<LMBZone> zones = new ArrayList<>();
        private LayoutInflater inflater;

        public ZoneAdapter(LayoutInflater inflater){
            this.inflater = inflater;
        }

        /**
         * Returns the live list, not a copy, so changes made after the call are visible to the
         * caller.
         */
        public List<LMBZone> getZones(){
            return zones;
        }

        public void addZone(LMBZone zone){
            zones.add(zone);
            notifyDataSetChanged();
        }

        public void clear(){
            zones.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return zones.size();
        }

        @Override
        public LMBZone getItem(int position) {
            return zones.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LMBZone zone = getItem(position);

            // A fresh row is inflated each time instead of reusing convertView. A reused row would
            // keep the previous text watcher and spinner listener, and those would write into
            // another zone.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.inventaire_new_zone_line, null);
            EditText name = (EditText) layout.findViewById(R.id.line_zone_txt);
            name.setText(zone.getLib());
            // Edits are written straight into the zone, so the name typed in the row is what the
            // new inventory receives.
            name.addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    zone.setLib(s.toString());
                }
            });
            TextView statut = (TextView) layout.findViewById(R.id.line_zone_statut);
            statut.setText(zone.getStatutLib());
            View trash = layout.findViewById(R.id.line_zone_trash);
            trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this row's zone from the shared list and redraws. The inventory is
                    // built from this list, so removed zones are not included.
                    zones.remove(zone);
                    notifyDataSetChanged();
                }
            });
            // Gives the row its own vendeur spinner tied to this zone.
            initVendeurSpinner(zone, layout);
            return layout;
        }

        private void initVendeurSpinner(final LMBZone zone, final View root){
            Spinner vendeur = (Spinner) root.findViewById(R.id.new_zone_vendeur_spinner);

            // Queried from the database for every row each time the row is drawn.
            final List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
            LMBAdvancedSpinnerAdapter vendeurAdapter = new LMBAdvancedSpinnerAdapter(vendeurs);
            vendeur.setAdapter(vendeurAdapter);

            // Preselects the vendeur whose key equals the zone's user id. If none matches, the
            // spinner stays on its first entry.
            for(int i = 0; i < vendeurs.size(); i++){
                if(vendeurs.get(i).getKeyValue() == zone.getUserID()){
                    vendeur.setSelection(i);
                    break;
                }
            }

            // Any selection, including the one Android reports when the spinner is first laid out,
            // writes that vendeur's key into the zone.
            vendeur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    zone.setUserID(vendeurs.get(position).getKeyValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

}
