/*
 * Builds a titled block listing boolean toggles. Each ConfigUserToggle draws its own row through
 * the inner adapter, and the list is sized to hold every row. When a non-empty warning text is
 * given, the adapter hooks each toggle so that switching off the last active one turns it back on
 * and shows that text. This keeps at least one toggle selected.
 */
package fr.zalritia.commons.activities.componants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class ConfigListToggles {

    private Activity activity;
    private String title;
    private List<ConfigUserToggle> toggles;
    private String txtMustBeSelected;

    public ConfigListToggles(Activity activity, String title, List<ConfigUserToggle> toggles){
        // Passes an empty warning text, which leaves the at-least-one rule off, so all toggles may
        // be switched off.
        this(activity, title, toggles, "");
    }

    public ConfigListToggles(Activity activity, String title, List<ConfigUserToggle> toggles, String txtMustBeSelected){
        this.activity = activity;
        this.title = title;
        this.toggles = toggles;
        this.txtMustBeSelected = txtMustBeSelected;
    }

    public View createView(){
        LinearLayout layout;

        layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.config_list_toggle_view, null, false);

        TextView txtTitle = layout.findViewById(R.id.config_toggle_title);
        txtTitle.setText(title);

        ListView lstToggle = layout.findViewById(R.id.config_toggles_list);

        ListToggleAdapter selectAdapter = new ListToggleAdapter(toggles);
        lstToggle.setAdapter(selectAdapter);
        // Reserves 41 dp per toggle and converts it to pixels for the activity's display; for
        // example 3 toggles give 123 dp.
        lstToggle.getLayoutParams().height = (int) DisplayUtils.convertDpToPixel(41f * toggles.size(), activity);
        return layout;
    }

    private class ListToggleAdapter extends BaseAdapter {

        private List<ConfigUserToggle> toggles;

        private ListToggleAdapter(List<ConfigUserToggle> toggles) {
            super();
            this.toggles = toggles;
        }

        @Override
        public int getCount() {
            return toggles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored. Each createView call
            // also replaces the button that the toggle reads in isToggled and setToggle.
            final ConfigUserToggle toggle = toggles.get(position);

            View v = toggle.createView(activity);

            if(txtMustBeSelected != null && !txtMustBeSelected.isEmpty()) {
                toggle.setOnButtonToggleListener(new ConfigUserToggle.OnButtonToggleListener() {
                    @Override
                    public void onButtonToggle() {
                        // Runs after a toggle's state changed. If any toggle is still on, nothing
                        // is done; otherwise the toggle just switched off is turned back on and
                        // the warning is shown.
                        for (ConfigUserToggle t : toggles) {
                            if (t.isToggled()) {
                                return;
                            }
                        }

                        toggle.setToggle(true);

                        RCToast.makeText(activity, txtMustBeSelected, Toast.LENGTH_SHORT);
                    }
                });
            }

            return v;
        }
    }
}
