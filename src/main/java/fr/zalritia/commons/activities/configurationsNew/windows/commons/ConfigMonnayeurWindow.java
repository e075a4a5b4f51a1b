/*
 * Shows the configuration window that lists every active cash-handling device, with one row per
 * device built by ConfigMonnayeurViewGenerator. getView inflates the window layout and calls
 * initContent, which reloads devices from MonnayeurModel.getActiveMonnayeurs and either fills the
 * container or shows the empty-state message. The add button and each row's delete callback both
 * lead back into this reload, so the list follows the stored devices after each change.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.process.AddNewMonnayeurProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.monnayeur.MonnayeurModel;

import java.util.List;

public class ConfigMonnayeurWindow extends ConfigurationWindow {

    private MonnayeurAdapter monnayeurAdapter;
    private View layout;
    private LinearLayout layoutAvailable;

    public ConfigMonnayeurWindow(Activity activity, ConfigurationWindowManager windowManager, int size) {
        super(activity, R.string.monnayeurs, windowManager, size);

        WindowManagerButton addPrinter = new WindowManagerButton(CommonsCore.getResourceString(activity, R.string.config_add_new_monnayeur),
                view ->
                        AddNewMonnayeurProcess.start(activity, this::initContent));
        addButton(addPrinter);
    }

    @Override
    public View getView() {
        // A new layout is inflated on every call and replaces the one that earlier callbacks read.
        layout = inflater.inflate(R.layout.layout_config_monnayeur, null);
        getWindowManager().showButtons();
        initContent();
        return layout;
    }

    private void initContent() {
        // Reads the layout field set by getView, so this only works after getView has been called
        // at least once.
        layoutAvailable = layout.findViewById(R.id.layout_available);

        refreshMonnayeurs();
    }


    private void refreshMonnayeurs(){
        List<MonnayeurModel> monnayeurs = MonnayeurModel.getActiveMonnayeurs();
        if (monnayeurs.size() > 0) {
            layout.findViewById(R.id.no_default_monnayeur).setVisibility(View.GONE);
            // Old rows are cleared before a new adapter fills the container, so rows are not
            // duplicated across reloads.
            layoutAvailable.removeAllViews();
            monnayeurAdapter = new MonnayeurAdapter(layoutAvailable, monnayeurs);
            Activity activity = getActivity();
            // Rows are only built while the activity is alive, because each row inflates views and
            // opens popups through it.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && monnayeurAdapter != null) {
                monnayeurAdapter.refreshList();
            }
        }
        else{
            layoutAvailable.removeAllViews();
            layout.findViewById(R.id.no_default_monnayeur).setVisibility(View.VISIBLE);
        }
    }

    private class MonnayeurAdapter extends LinearLayoutAdapter {
        private final List<MonnayeurModel> devices;
        public MonnayeurAdapter(LinearLayout container, List<MonnayeurModel> monnayeurs) {
            super(container);
            devices = monnayeurs;
        }

        public void refreshList() {
            setItems(devices);
            notifyDataSetChanged();
        }

        @Override
        public View createView(Object value, int position) {
            // Inflated against the container for its layout parameters with attachToRoot false, so
            // this call does not add the row to the container itself.
            return activity.getLayoutInflater().inflate(R.layout.layout_monnayeur_config_lines, linearLayout, false);
        }

        @Override
        public void populateView(Object value, View view, int position) {
            MonnayeurModel monnayeur = (MonnayeurModel) value;
            ConfigMonnayeurViewGenerator configMonnayeurViewGenerator = new ConfigMonnayeurViewGenerator(activity, monnayeur,
                    new Runnable() {
                        @Override
                        public void run() {
                            // A deleted device makes the whole list reload from the database,
                            // which removes its row or shows the empty-state message.
                            refreshMonnayeurs();
                        }
                    });
            configMonnayeurViewGenerator.generateMonnayeurView(view);
        }
    }
}
