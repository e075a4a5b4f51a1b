/*
 * Shows a configuration window that lists every pole peripheral that UIFront returns, one row per
 * peripheral, inside a LinearLayout. getView inflates the layout, asks the window manager to show
 * its buttons, and then fills the list. initPolesAvailable either builds a DrawerAdapter over the
 * loaded list or, when nothing is returned, shows the empty message. refreshDrawerList re-binds
 * that adapter later, but only once one exists and while the activity is still alive.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;

import java.util.List;

public class ConfigDevicesPoleWindow extends ConfigurationWindow {

    private View rootView;
    /**
     * Stays null until a getView call finds at least one pole, which is why refreshDrawerList
     * checks it before use.
     */
    private DrawerAdapter drawerAvailableAdapter;

    public ConfigDevicesPoleWindow(Activity activity, ConfigurationWindowManager windowManager, int keepXWindows) {
        super(activity, R.string.terminal_device_poles, windowManager, keepXWindows);
    }

    @Override
    public View getView() {
        // A new root view is inflated on each call, and initContent reads its children, so
        // inflation must come first.
        rootView = inflater.inflate(R.layout.fragment_config_devices_pole, null);
        getWindowManager().showButtons();
        initContent();
        return rootView;
    }

    private void initContent() {
        initPolesAvailable();
    }

    private void initPolesAvailable() {
        LinearLayout linearLayoutPolesAvailable = rootView.findViewById(R.id.config_pole_available);
        TextView tv_title_available = rootView.findViewById(R.id.title_available);
        TextView tv_no_title_available = rootView.findViewById(R.id.no_title_available);

        List<LMBPolePeripherique> poles = UIFront.getListOf(LMBPolePeripherique.class);

        // With an empty list the container is cleared and both title views are shown, and no
        // adapter is built, so whatever adapter an earlier call set is kept.
        if (poles.size() > 0){
            tv_title_available.setVisibility(View.VISIBLE);
            tv_no_title_available.setVisibility(View.GONE);
            // Old rows are removed before the new adapter fills the container, so a repeated
            // getView does not stack duplicate rows.
            linearLayoutPolesAvailable.removeAllViews();
            drawerAvailableAdapter = new DrawerAdapter(linearLayoutPolesAvailable, poles);
            refreshDrawerList();
        }else{
            linearLayoutPolesAvailable.removeAllViews();
            tv_title_available.setVisibility(View.VISIBLE);
            tv_no_title_available.setVisibility(View.VISIBLE);
        }
    }

    public void refreshDrawerList() {
        Activity activity = getActivity();
        // Skips the refresh when the activity is gone or finishing, or when no adapter has been
        // built yet.
        if (activity != null && !activity.isFinishing()
                && !activity.isDestroyed() && drawerAvailableAdapter != null) {
            drawerAvailableAdapter.refreshList();
        }
    }

    private class DrawerAdapter extends LinearLayoutAdapter {
        private List<LMBPolePeripherique> devices;
        public DrawerAdapter(LinearLayout linearLayout, List<LMBPolePeripherique> devices) {
            super(linearLayout);
            this.devices = devices;
        }
        /**
         * Re-sets the same list instance captured at construction, so it shows changes made to
         * that list but does not query UIFront again.
         */
        public void refreshList() {
            setItems(devices);
            notifyDataSetChanged();
        }
        @Override
        public View createView(Object object, int position) {
            return ConfigDevicesPoleWindow.this.activity.getLayoutInflater().inflate(R.layout.layout_pole_config_lines, linearLayout, false);
        }
        @Override
        public void populateView(Object object, View view, int position) {
            LMBPolePeripherique peripherique = (LMBPolePeripherique) object;
            // A fresh generator is made for each row, bound to that row's peripheral, and it fills
            // the inflated line view.
            ConfigDevicesPoleViewGenerator configDevicesPoleViewGenerator = new ConfigDevicesPoleViewGenerator(ConfigDevicesPoleWindow.this.activity, peripherique);
            configDevicesPoleViewGenerator.generateCashDrawerView(view);
        }
    }
}
