/*
 * Shows the setup for a single RFID device: an add button when no device is registered, otherwise
 * a panel of device details with a delete button. The window forwards getView, onResume and
 * onDestroy to a nested ConfigRFIDView. That view inflates the layout, wires the buttons and
 * redraws through refresh. Adding through AddRFIDDeviceProcess and a confirmed deletion both end
 * in refresh, which runs its work on the main thread.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.AddRFIDDeviceProcess;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.rfid.RFID;
import fr.zalritia.core.rfid.RFIDDevice;

public class ConfigRFIDWindow extends ConfigurationWindow {

    /**
     * One view helper lives for the window's lifetime, and each getView call inflates a new layout
     * into it.
     */
    private ConfigRFIDView configRFID = new ConfigRFIDView();

    public ConfigRFIDWindow(Activity activity, ConfigurationWindowManager configurationWindowManager, int position) {
        super(activity, R.string.config_rfid, configurationWindowManager, position);
    }

    @Override
    public View getView() {
        return configRFID.getView(activity);
    }

    @Override
    public void onResume() {
        configRFID.onResume();
    }

    @Override
    public void onDestroy() {
        configRFID.onDestroy();
        // The helper releases its log view before the base class tears down.
        super.onDestroy();
    }

    /**
     * Holds the layout and activity from the latest getView call. refresh and the click handlers
     * read these, so getView must run before any of them.
     */
    public static class ConfigRFIDView {

        private View layout;
        private Activity activity;
        private LinearLayout layoutRFID;
        private Button btnAdd;
        private TextView txtLogs;

        public View getView(Activity activity) {
            this.activity = activity;
            layout = activity.getLayoutInflater().inflate(R.layout.fragment_config_rfid, null);
            initContent();
            return layout;
        }

        private void initContent() {
            btnAdd = layout.findViewById(R.id.config_rfid_add);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAdd();
                }
            });

            layoutRFID = (LinearLayout) layout.findViewById(R.id.config_rfid_layout_nouveau_rfid);
            // The delete button sits inside the device panel and is hidden along with it whenever
            // no device exists.
            layoutRFID.findViewById(R.id.config_rfid_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDelete();
                }
            });
            txtLogs = layout.findViewById(R.id.txtLogs);
            updateLogs();

            Appium.setId(btnAdd, Appium.AppiumId.CONFIG_RFID_AJOUTER_PERIPHERIQUE);

            // Sets the initial visibility and details from the current device.
            refresh();
        }

        private void onClickAdd() {
            Log_User.logClick(Log_User.Element.CONFIG_RFID_ADD);
            // refresh is handed to the process as its Runnable, so the screen is redrawn when the
            // process runs it.
            AddRFIDDeviceProcess.start(activity, new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        /**
         * Deletes only after the user confirms in the yes/no popup; a refusal changes nothing.
         * After removal, refresh hides the panel and shows the add button again.
         */
        private void onClickDelete() {
            YesNoPopupNice.open(activity, activity.getResources().getString(R.string.warning), activity.getResources().getString(R.string.ask_delete_peripheral))
                    .setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                        @Override
                        public void onPopupValidated(boolean validated) {
                            if (validated) {
                                Log_User.logClick(Log_User.Element.CONFIG_RFID_DELETE);
                                RFID.removeDevice();
                                refresh();
                            }
                        }
                    });
        }

        public void onResume() {
            refresh();
        }

        private void refresh() {
            // Posting to the main looper keeps view changes on the UI thread whichever thread
            // calls refresh. Even when called from the main thread, the work runs after the
            // current message.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                // Shared by run and addLine, and set in run before any addLine call.
                private ViewGroup container;
                private LayoutInflater inflater;

                @Override
                public void run() {
                    RFIDDevice device = RFID.getDevice();
                    // Exactly one of the add button and the device panel is visible at a time.
                    btnAdd.setVisibility(device == null ? View.VISIBLE : View.GONE);
                    layoutRFID.setVisibility(device == null ? View.GONE : View.VISIBLE);
                    if (device == null) {
                        return;
                    }

                    container = layout.findViewById(R.id.infos_container);
                    // Old info lines are removed before each rebuild, so repeated refreshes do not
                    // stack duplicate rows.
                    container.removeAllViews();
                    inflater = activity.getLayoutInflater();
                    addLine(activity.getResources().getString(R.string.type), device.getType().label);
                    addLine(activity.getResources().getString(R.string.name), device.getName());
                    // Which lines appear depends on the connection. A USB device gets type, name,
                    // serial and status, four lines in all. A device that is neither Bluetooth nor
                    // USB gets only type and name.
                    if (device.isBluetooth()) {
                        addLine(activity.getResources().getString(R.string.address), device.getBluetoothAddress());
                    }
                    if (device.isUSB()) {
                        addLine(activity.getResources().getString(R.string.serial), device.getUsbSerialNumber());
                    }
                    if (device.isBluetooth() || device.isUSB()) {
                        addLine(activity.getResources().getString(R.string.statut), device.isPaired() ? activity.getResources().getString(R.string.paired) : activity.getResources().getString(R.string.not_found));
                    }
                }

                // Inflates one key/value row and appends it to the current container.
                private void addLine(String k, String v) {
                    View iLine = inflater.inflate(R.layout.fragment_config_rfid_info_line, null);
                    ((TextView) iLine.findViewById(R.id.info_key)).setText(k);
                    ((TextView) iLine.findViewById(R.id.info_value)).setText(v);
                    container.addView(iLine);
                }
            });
        }

        public void onDestroy() {
            // Only the log view reference is dropped; the layout and activity remain referenced.
            txtLogs = null;
        }

        final void updateLogs() {
        }

    }
}
