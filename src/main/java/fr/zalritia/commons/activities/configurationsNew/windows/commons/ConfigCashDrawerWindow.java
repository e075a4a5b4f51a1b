/*
 * Builds the cash-drawer configuration screen, with the terminal's default drawer at the top
 * marked by a star and every other available drawer listed below it. getView inflates the layout,
 * restacks two labels on phones, shows the window manager's buttons and fills both sections
 * through initContent. Tapping the switch label opens a drawer-picker popup. Once a drawer is
 * picked, initContent runs again, so the new default moves to the top and drops out of the list.
 * The default-section views are kept in fields because refreshDefaultDrawerLines reads them after
 * initDrawerDefault has looked them up.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;

import java.util.List;

public class ConfigCashDrawerWindow extends ConfigurationWindow {

    /**
     * Root view inflated by getView. Every lookup in this class searches it, so getView must run
     * before initContent.
     */
    private View layout;

    private DrawerAdapter drawerAvailableAdapter;

    /**
     * Set when the switch popup opens and cleared after each popup callback. The content is
     * rebuilt only while this is set and a drawer was returned.
     */
    private boolean refreshFromSwitchDrawer = false;

    /**
     * Views of the default-drawer section, assigned in initDrawerDefault and used again by
     * refreshDefaultDrawerLines.
     */
    protected TextView titleDefault;
    protected TextView textSwitchDefault;
    protected TextView textNoDefault;
    protected LinearLayout layoutDefault;


    public ConfigCashDrawerWindow(Activity activity, ConfigurationWindowManager windowManager, int layoutId) {
        super(activity, R.string.terminal_tiroirs_caisses, windowManager, layoutId);
    }

    @Override
    public View getView() {
        layout = inflater.inflate(R.layout.fragment_config_cash_drawer, null);

        if(!CommonsCore.isTabMode()){
            adaptViewForPhone();
        }

        getWindowManager().showButtons();
        initContent();
        return layout;
    }

    /**
     * Puts the change-default label under the title at the start edge, and the no-default label
     * under that, so on phones they stack vertically. Both labels must carry RelativeLayout
     * parameters or the casts fail.
     */
    private void adaptViewForPhone(){
        TextView textChangeDefault = (TextView) layout.findViewById(R.id.change_default_drawer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textChangeDefault.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.title_default);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        textChangeDefault.setLayoutParams(params);

        TextView textNoDefault = (TextView) layout.findViewById(R.id.no_default_drawer);
        RelativeLayout.LayoutParams paramsNoDefault = (RelativeLayout.LayoutParams) textNoDefault.getLayoutParams();
        paramsNoDefault.addRule(RelativeLayout.BELOW, R.id.change_default_drawer);
        textNoDefault.setLayoutParams(paramsNoDefault);
    }

    private void initContent() {
        initDrawerDefault();
        initDrawerAvailable();

        if (textSwitchDefault != null) {
            textSwitchDefault.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    Log_User.logClick(Log_User.Element.CONFIG_TIROIR_CAISSE_CLICK_CHANGE_DEFAULT);
                    refreshFromSwitchDrawer = true;

                    // A null choice only skips logging and the rebuild. The flag is reset whatever
                    // the popup returns.
                    SwitchDevicePopup.TiroirsCaisse.build(activity).open(activity, (SwitchDevicePopup.ChangeDeviceListener<LMBTiroirCaisse>) newDevice -> {
                        if (newDevice != null) {
                            Log_User.logClick(Log_User.Element.CONFIG_TIROIR_CAISSE_CLICK_SELECTED_DEFAULT, newDevice.getName());
                        }

                        if (refreshFromSwitchDrawer && newDevice != null) {
                            // Rebuilding re-reads both the default drawer and the available list,
                            // and sets this same listener again on the same label.
                            initContent();
                        }

                        refreshFromSwitchDrawer = false;
                    });
                }
            });
        }
    }

    private void initDrawerDefault() {
        layoutDefault = (LinearLayout) layout.findViewById(R.id.config_drawer_default);
        titleDefault = (TextView) layout.findViewById(R.id.title_default);
        textSwitchDefault = (TextView) layout.findViewById(R.id.change_default_drawer);
        textNoDefault = (TextView) layout.findViewById(R.id.no_default_drawer);

        refreshDefaultDrawerLines();
    }

    private void refreshDefaultDrawerLines(){
        // Despite its name, this holds the terminal's default cash drawer. When it is null, the
        // no-default branch runs.
        LMBTiroirCaisse mainPrinter = TerminalCaisseHolder.getInstance().getTiroirCaisse();
        if (mainPrinter != null) {
            ConfigCashDrawerViewGenerator printerView = new ConfigCashDrawerViewGenerator(activity, mainPrinter);
            View viewDrawer = printerView.generateCashDrawerView(null);
            View star = viewDrawer.findViewById(R.id.star_printer);
            // The star on the generated row marks it as the default drawer.
            star.setVisibility(View.VISIBLE);

            textNoDefault.setVisibility(View.GONE);

            textSwitchDefault.setText(activity.getResources().getString(R.string.switch_default_drawer));
            // The section is cleared before the row is added, so repeated refreshes do not stack
            // rows.
            layoutDefault.removeAllViews();
            layoutDefault.addView(viewDrawer);
        } else {
            // With no default, the hint text is shown and the switch label offers to define a
            // favourite drawer instead.
            textNoDefault.setVisibility(View.VISIBLE);
            textSwitchDefault.setText(activity.getResources().getString(R.string.config_define_drawer_favoris));

        }
    }
    private void initDrawerAvailable() {
        LinearLayout layoutAvailable = (LinearLayout) layout.findViewById(R.id.config_drawer_available);
        TextView titleAvailable = (TextView) layout.findViewById(R.id.title_available);

        List<LMBTiroirCaisse> drawers = TerminalCaisseHolder.getInstance().getTiroirCaisseAvailable();
        // Removes the default drawer so it does not appear in both sections. If the list does not
        // hold it, nothing is removed. For example, three available drawers including the default
        // give two rows.
        drawers.remove(TerminalCaisseHolder.getInstance().getTiroirCaisse());

        // When the default was the only drawer, the list is emptied and its title hidden, and the
        // adapter field keeps any earlier value.
        if (drawers.size() > 0) {
            titleAvailable.setVisibility(View.VISIBLE);
            layoutAvailable.removeAllViews();
            drawerAvailableAdapter = new DrawerAdapter(layoutAvailable, drawers);
            refreshDrawerList();
        } else {
            layoutAvailable.removeAllViews();
            titleAvailable.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when the owning activity is gone, finishing or destroyed, or when no adapter
     * was built because no drawers were available.
     */
    public void refreshDrawerList(){
        Activity owner = getActivity();
        if(owner != null && !owner.isFinishing() && !owner.isDestroyed()) {
            if (drawerAvailableAdapter != null) {
                drawerAvailableAdapter.refreshList();
            }
        }
    }

    /**
     * Shows one row per drawer: createView inflates the row layout, and populateView fills it
     * through the drawer view generator.
     */
    private class DrawerAdapter extends LinearLayoutAdapter {

        private List<LMBTiroirCaisse> devices;

        public DrawerAdapter(LinearLayout linearLayout, List<LMBTiroirCaisse> devices) {
            super(linearLayout);
            this.devices = devices;
        }

        public void refreshList() {
            // The items are set before the notify call, so the rows are rebuilt from the current
            // device list.
            setItems(devices);
            notifyDataSetChanged();
        }

        @Override
        public View createView(Object item, int parentPosition) {
            return activity.getLayoutInflater().inflate(R.layout.layout_drawer_config_lines, linearLayout, false);
        }

        @Override
        public void populateView(Object item, View customview, int position) {
            LMBTiroirCaisse drawer = (LMBTiroirCaisse) item;

            ConfigCashDrawerViewGenerator printerViewGenerator = new ConfigCashDrawerViewGenerator(activity, drawer);
            printerViewGenerator.generateCashDrawerView(customview);
        }
    }

}
