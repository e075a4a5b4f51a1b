/*
 * Abstract configuration window listing payment terminals. The favourite device gets its own
 * section with details shown, and the other usable devices go in an adapter-backed list with
 * collapsible details. Subclasses supply only the layout id. getView inflates a fresh layout,
 * drops the adapter and calls initContent, which rebuilds the favourite section, the list and the
 * switch-favourite link. The same rebuild runs after a device is added or a new favourite is
 * picked. Each row is built by ConfigTPEViewGenerator with a listener that refreshes only its own
 * section.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.AddTPEProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.util.List;

public abstract class ConfigTPEWindowNew extends ConfigurationWindow implements AddTPEProcess.AddTPEListener {
    private PaymentDeviceAdapter tpeAvailableAdapter, tpeDisableAdapter;
    private LinearLayout layoutDefault;
    private TypefaceTextView btnDisplayTpeDisabled;
    private TextView textNoDefault, textSwitchDefault, titleDisabled, titleAvailable;
    private View layout;
    private ActivityListener activityListener = null;
    /**
     * Set when the switch popup opens and cleared after a selection; content is rebuilt only while
     * it is still set and a device was chosen.
     */
    private boolean refreshFromSwitchPrinter = false;
    private boolean areDisabledTpeHidden = true;

    /**
     * Starts the add process with this window as its AddTPEListener, so addDevice is called back
     * and rebuilds the content.
     */
    protected View.OnClickListener onClickAddTPE = new PerformedClickListener(Log_User.Element.CONFIG_TPE_CLICK_ADD) {
        @Override
        public void performClick(View v) {
            AddTPEProcess.AddTPEProcess(activity, ConfigTPEWindowNew.this);
        }
    };

    public ConfigTPEWindowNew(Activity activity, ConfigurationWindowManager manager, int index) {
        super(activity, R.string.config_tpes, manager, index);
    }

    protected abstract int getResLayoutId();

    @Override
    public View getView() {
        layout = inflater.inflate(getResLayoutId(), null);
        // Reset so initTpeAvailable binds a new adapter to this new layout's container rather than
        // the previous, detached one.
        tpeAvailableAdapter = null;
        getWindowManager().showButtons();
        initContent();
        return layout;
    }

    @Override
    public void onDestroy() {
        if(activityListener != null && activity instanceof RCFragmentActivity)
            ((RCFragmentActivity)activity).removeActivityListener(activityListener);
        super.onDestroy();
    }

    /**
     * initTpeDefault must run first because it assigns textSwitchDefault, which
     * initTexteChangerDeviceFavori reads.
     */
    private void initContent() {
        initTpeDefault();
        initTpeAvailable();
        initTexteChangerDeviceFavori();
    }

    private void initTexteChangerDeviceFavori() {
        if(textSwitchDefault != null){
            textSwitchDefault.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    refreshFromSwitchPrinter = true;
                    SwitchDevicePopup.PaymentDevices.build().open(activity, new SwitchDevicePopup.ChangeDeviceListener<RCPaymentDevice>() {
                        @Override
                        public void onSelected(RCPaymentDevice device) {
                            if (refreshFromSwitchPrinter && device != null) {
                                initContent();
                            }
                            refreshFromSwitchPrinter = false;
                        }
                    });
                }

            });
        }
    }

    //TPE default
    public void initTpeDefault() {
        layoutDefault = layout.findViewById(R.id.config_tpe_default);
        // Cleared so each refresh replaces the favourite row instead of adding a second one.
        layoutDefault.removeAllViews();

        textNoDefault = layout.findViewById(R.id.no_default_tpe);
        textSwitchDefault = layout.findViewById(R.id.change_default_tpe);

        List<RCPaymentDevice> list_TPE = RCPaymentDevice.Utils.getPaymentDevices();

        RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();

        View v;
        if(favori != null) {
            // Changes to the favourite row refresh only this section, for example after it is
            // deleted.
            v = new ConfigTPEViewGenerator(activity, favori, new dataSetChangedListener() {
                @Override
                public void notifyDataSetChanged(RCPaymentDevice device) {
                    initTpeDefault();
                }
            }).generateTpeConfigurationView();
            v.findViewById(R.id.star_tpe).setVisibility(View.VISIBLE);
            v.findViewById(R.id.container_expand_details).setVisibility(View.GONE);
            v.findViewById(R.id.container_details).setVisibility(View.VISIBLE);

            // The count includes the favourite, so more than one means another terminal exists to
            // switch to: a favourite plus one other gives 2 and shows the link.
            if(list_TPE.size() > 1){
                // Proposition de changer le TPE par défaut :
                textSwitchDefault.setVisibility(View.VISIBLE);
                textSwitchDefault.setText(activity.getResources().getString(R.string.switch_default_tpe));
            }
            else{
                textSwitchDefault.setVisibility(View.GONE);
            }

            textNoDefault.setVisibility(View.GONE);
            layoutDefault.addView(v);
        }
        else{
            // Pas de TPE favori, on affiche une proposition pour en définir un :
            if(list_TPE.size() > 0){
                // Without a favourite, any existing terminal is enough to offer choosing one.
                textSwitchDefault.setVisibility(View.VISIBLE);
                textSwitchDefault.setText(activity.getResources().getString(R.string.config_define_tpe_favoris));
            }
            else{
                textSwitchDefault.setVisibility(View.GONE);
            }
            textNoDefault.setVisibility(View.VISIBLE);
        }
    }

    public void initTpeAvailable() {
        LinearLayout paymentDevices = layout.findViewById(R.id.containerPaymentDevices);
        // The adapter is created once per layout and bound to the container, then refilled on each refresh.
        if(tpeAvailableAdapter == null){
            tpeAvailableAdapter = new PaymentDeviceAdapter(paymentDevices);
        }

        titleAvailable = layout.findViewById(R.id.title_available);

        final List<RCPaymentDevice> devices = getPaymentDevices();
        final View loading = layout.findViewById(R.id.loading);

        // A non-empty list is filled asynchronously and the spinner is hidden when that ends; an
        // empty list is cleared at once and the spinner hidden immediately.
        if(devices.size() > 0){
            titleAvailable.setVisibility(View.VISIBLE);
            tpeAvailableAdapter.refreshListAsync(devices, new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(View.GONE);
                }
            });
        }
        else{
            loading.setVisibility(View.GONE);
            titleAvailable.setVisibility(View.GONE);
            tpeAvailableAdapter.refreshList(devices);
        }
    }

    /**
     * Usable devices minus the favourite, which has its own section. Walking backwards keeps
     * removals from shifting unvisited indices: for [A, fav, C], index 2 stays, index 1 is
     * removed, giving [A, C].
     */
    private List<RCPaymentDevice> getPaymentDevices() {
        List<RCPaymentDevice> list_TPE = RCPaymentDevice.Utils.getPaymentDevicesUtilisables();

        for(int i=list_TPE.size()-1;i>=0;i--){
            if (list_TPE.get(i).isFavori()) {
                list_TPE.remove(i);
            }
        }

        return list_TPE;
    }

    public interface dataSetChangedListener{
        void notifyDataSetChanged(RCPaymentDevice device);
    }

    @Override
    public void addDevice(RCPaymentDevice device) {
        initContent();
    }

    private class PaymentDeviceAdapter extends LinearLayoutAdapter {

        public PaymentDeviceAdapter(LinearLayout linearLayout) {
            super(linearLayout);
        }

        public void refreshList(List<RCPaymentDevice> devices){
            setItems(devices);
            notifyDataSetChanged();
        }

        public void refreshListAsync(List<RCPaymentDevice> devices, Runnable runOnEnd){
            setItems(devices);
            notifyDataSetChangedAsync(runOnEnd);
        }

        @Override
        public View createView(Object item, int position) {
            // Tablet mode uses tpe_config_line and phone mode p_tpe_config_line; both are inflated
            // against the list container without being attached.
            return activity.getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.tpe_config_line : R.layout.p_tpe_config_line, linearLayout, false);
        }

        @Override
        public void populateView(Object item, View v, int position) {
            RCPaymentDevice device = (RCPaymentDevice) item;
            // Reuses the view from createView; its listener refreshes only the list, not the
            // favourite section.
            v = new ConfigTPEViewGenerator(activity, device, new dataSetChangedListener() {
                @Override
                public void notifyDataSetChanged(RCPaymentDevice device) {
                    initTpeAvailable();
                }
            }).generateTpeConfigurationView(v);
            final View details = v.findViewById(R.id.container_details);
            // Details start collapsed each time a row is bound.
            details.setVisibility(View.GONE);
            final TextView detailsBtn = v.findViewById(R.id.container_expand_details);
            detailsBtn.setOnClickListener(v1 -> {
                // The direction is chosen from the button's current text: only config_less_details
                // collapses, and any other text expands.
                if (detailsBtn.getText().equals(activity.getResources().getString(R.string.config_less_details))) {
                    detailsBtn.setText(activity.getResources().getString(R.string.more_details));
                    AnimationUtils.collapse(details);
                } else {
                    detailsBtn.setText(activity.getResources().getString(R.string.config_less_details));
                    AnimationUtils.expand(details);
                }
            });
        }
    }
}
