/*
 * Shows a list of child configuration windows as rows, each holding the child's label and a
 * configure button that makes the window manager switch to that child. Subclasses supply the
 * children, the outer layout and the row layout. The outer layout must hold the list_view_elements
 * ListView, and each row must hold txt_nom_groupe and btn_configurer. Each getView call fetches
 * the children again and builds a new adapter over them.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public abstract class ConfigElementsWindow extends ConfigurationWindow {

    /**
     * Called once per getView, and its result is the adapter's whole data set, so each element
     * becomes one row in that order.
     */
    public abstract List<ConfigurationWindow> getConfigurationVariableBlocWindows();

    protected abstract int getResLayoutId();

    protected abstract int getLineResId();

    public ConfigElementsWindow(Activity activity, int titleRes, ConfigurationWindowManager windowManager) {
        super(activity, titleRes, windowManager);
    }

    public ConfigElementsWindow(Activity activity, int titleRes, ConfigurationWindowManager windowManager, int keepXWindows) {
        super(activity, titleRes, windowManager, keepXWindows);
    }

    @Override
    public View getView() {
        LinearLayout linearLayoutView = (LinearLayout) inflater.inflate(getResLayoutId(), null);

        ListView lv_elements = linearLayoutView.findViewById(R.id.list_view_elements);
        List<ConfigurationWindow> configurationVariableBlocWindows = getConfigurationVariableBlocWindows();
        ConfigElementAdapter configElementAdapter = new ConfigElementAdapter(configurationVariableBlocWindows, inflater, windowManager);
        lv_elements.setAdapter(configElementAdapter);
        // Runs after setAdapter, so the helper works with the rows this adapter produces.
        UiUtils.setListViewHeightBasedOnChildren(lv_elements);
        return linearLayoutView;
    }

    /**
     * An inner, non-static class, because getView needs the enclosing window's getLineResId for
     * the row layout.
     */
    public class ConfigElementAdapter extends BaseAdapter {

        private List<ConfigurationWindow> configurationVariableBlocWindows;
        private LayoutInflater inflater;
        private ConfigurationWindowManager windowManager;

        public ConfigElementAdapter(List<ConfigurationWindow> configurationVariableBlocWindows, LayoutInflater inflater, ConfigurationWindowManager windowManager) {
            this.configurationVariableBlocWindows = configurationVariableBlocWindows;
            this.inflater = inflater;
            this.windowManager = windowManager;
        }

        @Override
        public int getCount() {
            return configurationVariableBlocWindows.size();
        }

        /**
         * Nothing reads items or ids through the adapter; getView takes its data straight from the
         * list by position.
         */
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
            // A new row is inflated on every call and convertView is never reused, so each call
            // also builds a new click listener.
            LinearLayout linearLayoutLoop = (LinearLayout) inflater.inflate(getLineResId(), null);

            ConfigurationWindow configurationWindow = configurationVariableBlocWindows.get(position);
            ((TextView) linearLayoutLoop.findViewById(R.id.txt_nom_groupe)).setText(configurationWindow.getLib());

            View btnConfigurer = linearLayoutLoop.findViewById(R.id.btn_configurer);
            btnConfigurer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is logged with the child's label before the manager switches to
                    // that child window.
                    Log_User.logClick(Log_User.Element.CONFIG_ELEMENT_WINDOW_CLICK_CONFIGURE,configurationWindow.getLib());
                    windowManager.setCurrentWindow(configurationWindow);
                }
            });
            // The button is tagged with the child's label, so each row's button gets its own test
            // id.
            Appium.setId(btnConfigurer, Appium.AppiumId.CONFIG_BUTTON_CONFIGURER,configurationWindow.getLib());
            return linearLayoutLoop;
        }
    }
}
