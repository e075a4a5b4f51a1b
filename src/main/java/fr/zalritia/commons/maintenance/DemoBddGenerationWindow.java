/*
 * Maintenance screen for generating demo databases. getView lists every SQLite table and every
 * MappingManager config entry as toggleable items, with names from the two exclusion lists
 * starting unselected. startGenerateDemos collects the keys still selected and passes them, with
 * the demo apps from DemoGenerationProcess, to a generation run whose listener drives a progress
 * HUD. On success the active profile's database is cleared and the app restarted after three
 * seconds; on failure the failing app's url is shown in an error popup.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.DemoGenerationProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoBddGenerationWindow extends TestWindow{

    private View layout;
    private List<DemoGenerationProcess.LMBApp> apps;

    /**
     * Table names listed here start unselected; tables missing from this list start selected.
     */
    private List<String> disabledTables = new ArrayList<>(Arrays.asList(
            "android_metadata", "esb_reception_queue", "esb_emission_queue", "pays", "pays_etats",
            "villes", "livraison_modes", "liaison_types", "devises", "civilites", "catalogue_liaisons_types",
            "articles_valorisation", "annuaire_formes_juridiques", "taxes_articles", "sqlite_sequence",
            "params_ventes_taxes", "permissions", "users_permissions", "code_barre_index"
    ));
    /**
     * Config keys listed here start unselected in the config grid; all other keys start selected.
     */
    private List<String> disabledConfigs = new ArrayList<>(Arrays.asList(
            "rovercash_profiles", "active_licence_serveur", "rovercash_license", "rovercash_lite_id_license",
            "printer_paired_devices", "id_terminal", "canal_has_been_reseted", "app_need_config_reboot",
            "rovercash_max_results_to_display", "caisse_state", "date_formatter", "current_language_iso",
            "rovercash_screen_mode", "app_sync_mode", "rovercash_version", "modes_ouverture_autorises",
            "impression_ticket_params", "licence", "has_nf_for_app", "email_client", "mdp_client"
    ));

    DemoBddGenerationWindow(Activity activity) {
        super(activity);
    }

    /**
     * Built only while still null, so the user's choices survive later getView calls; the grid
     * adapters hold these same list objects and edit them in place.
     */
    private List<Item> selectedTables, selectedConfigs;
    private ProgressBar progressBar;

    @Override
    public View getView() {
        layout = activity.getLayoutInflater().inflate(R.layout.demo_bdd_generation, null, false);
        layout.findViewById(R.id.demo_button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoBddGenerationWindow.this.startGenerateDemos();
            }
        });

        // Reloaded on every getView call, while the table and config selections are not.
        apps = DemoGenerationProcess.getRCDemos();

        progressBar = layout.findViewById(R.id.demo_bdd_progress_2);
        progressBar.setVisibility(View.GONE);
        layout.findViewById(R.id.generate_demo_list_tables).setVisibility(View.VISIBLE);

        if(selectedTables == null) {
            selectedTables = new ArrayList<>();
            // sqlite_master is queried for tables only, ordered by name, so the grid lists tables
            // alphabetically; tables carry a null value, so only their name is shown.
            for (HashMap<String, Object> table : QueryExecutor.rawSelect("SELECT * FROM sqlite_master where type='table' ORDER BY tbl_name ASC")) {
                String tableName = table.get("tbl_name").toString();
                selectedTables.add(new Item(tableName, null, !disabledTables.contains(tableName)));
            }
            ((GridView) layout.findViewById(R.id.generate_demo_list_tables)).setAdapter(new TableGridViewAdapter(selectedTables));

            selectedConfigs = new ArrayList<>();
            // Config items keep their current value, which the adapter shows after the key.
            for (Map.Entry<String, Object> entry : MappingManager.getValues().entrySet()) {
                selectedConfigs.add(new Item(entry.getKey(), entry.getValue(), !disabledConfigs.contains(entry.getKey())));
            }
            ((GridView) layout.findViewById(R.id.generate_demo_list_configs)).setAdapter(new TableGridViewAdapter(selectedConfigs));
        }

        // One url per line with a trailing newline, for example two apps give "a\nb\n".
        String demoUrls = "";
        for (DemoGenerationProcess.LMBApp app : apps) {
            demoUrls += app.url + "\n";
        }

        ((TextView) layout.findViewById(R.id.generate_demo_names)).setText(demoUrls);
        return layout;
    }

    /**
     * Copies the keys of selected items in grid order; the lists are read at click time, so
     * toggles made in the grids are included.
     */
    private void startGenerateDemos() {
        List<String> selectTables = new ArrayList<>(), selectConfigs = new ArrayList<>();
        for(Item i : selectedTables)
            if(i.selected) selectTables.add(i.key);
        for(Item i : selectedConfigs)
            if(i.selected) selectConfigs.add(i.key);

        LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity);
        progressHUD.showInView();

        new DemoGenerationProcess(activity, apps, selectTables, selectConfigs, new DemoGenerationProcess.GenerationListener() {
            @Override
            public void updalodingDemo(String name) {
                // Sets the message directly, unlike display, which posts it to the UI thread.
                progressHUD.setMessage(name);
            }

            @Override
            public void done() {
                progressHUD.setMessage("Succ\u00e8s !! Preparation de la purge ^^");
                // After the success message, waits 3000 ms, then dismisses the HUD, clears the
                // active profile's database and restarts the app.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressHUD.dismiss();
                        LMBDatabase.getInstance().clear(activity, ProfileHolder.getActive());
                        CommonsCore.restartApp(activity);
                    }
                }, 3000);
            }

            @Override
            public void display(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHUD.setMessage(msg);
                    }
                });
            }

            @Override
            public void onFail(DemoGenerationProcess.LMBApp app) {
                // The HUD is closed before the popup so the error message is not hidden behind it.
                progressHUD.dismiss();
                MessagePopupNice.show(activity, app.url, CommonsCore.getResourceString(activity, R.string.error));
            }
        }).start(activity);

    }

    /**
     * One grid entry: key is the table name or config key, value is null for tables, and selected
     * decides inclusion in the generation.
     */
    private class Item{
        public String key;
        public Object value;
        public Boolean selected;

        public Item(String key, Object value, Boolean selected) {
            this.key = key;
            this.value = value;
            this.selected = selected;
        }
    }

    /**
     * Renders Item lists in a grid and toggles selection in place in the list it was given.
     */
    private class TableGridViewAdapter extends BaseAdapter{

        private List<Item> items;

        public TableGridViewAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Replaces the entry at position with a copy carrying the new selection instead of
         * changing the old one, then notifies the grid so the row is redrawn with its new style.
         */
        private void changeItem(int position, Item item, boolean selected){
            items.remove(position);
            items.add(position, new Item(item.key, item.value, selected));
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is never reused.
            final Item item = getItem(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View tableItemView = inflater.inflate(R.layout.generation_demo_table_item, parent, false);
            TextView txtTable = tableItemView.findViewById(R.id.txtTable);
            // Selected keys are bold and any value follows in italics, for example key k with
            // value 5 selected gives "<b>k</b> : <i>5</i>".
            txtTable.setText(Html.fromHtml((item.selected ? "<b>" + item.key + "</b>" : item.key) + (item.value != null ? " : <i>" + item.value + "</i>" : "")));
            txtTable.setTextColor(item.selected ? Color.BLACK : Color.RED);
            // The label and the checkbox both flip the same item, so tapping either one toggles
            // it.
            txtTable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableGridViewAdapter.this.changeItem(position, item, !item.selected);
                }
            });
            CustomCheckbox checkbox = tableItemView.findViewById(R.id.checkboxTable);
            checkbox.setChecked(item.selected);
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableGridViewAdapter.this.changeItem(position, item, !item.selected);
                }
            });
            return tableItemView;
        }
    }
}
