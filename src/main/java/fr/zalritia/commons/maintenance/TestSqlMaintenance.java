/*
 * Test panel for the pad service. A toggle starts or stops PadMasterService, and refreshDatas
 * shows the add button and the pad list only while the service is active. The add button starts a
 * pairing through enableConnexion, whose listener shows the IP and code to type on the pad. On
 * success or failure the listener replaces that popup with a result popup, and a success also
 * refreshes the list. The list is a snapshot of the service's pads, taken each time a new adapter
 * is built.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.services.PadMasterService;

import java.util.ArrayList;
import java.util.List;

public class TestSqlMaintenance extends TestWindow {
    private ListView padList;
    private View addButton;
    private MessagePopupNice popup;

    public TestSqlMaintenance(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        View v = activity.getLayoutInflater().inflate(R.layout.test_sql_maintenance, null, false);
        ToggleButonRC pad_service_actif = v.findViewById(R.id.pad_service_actif);
        // The toggle starts in the service's current state, so a service left running shows as on
        // when the panel is reopened.
        pad_service_actif.setToggle(PadMasterService.getInstance().isActif());
        pad_service_actif.setOnToggleListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation customToggleButn, boolean selected) {
                if (selected) {
                    PadMasterService.getInstance().start(activity);
                } else {
                    PadMasterService.getInstance().stop();
                }
                // Refreshes right after start or stop, so the add button and the list follow the
                // new state.
                refreshDatas();
            }
        });
        addButton = v.findViewById(R.id.pad_service_add);
        v.findViewById(R.id.pad_service_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDevice();
            }
        });
        padList = v.findViewById(R.id.pad_service_list);
        // Must come after addButton and padList are found, since refreshDatas uses both.
        refreshDatas();
        return v;
    }

    private void addDevice() {
        PadMasterService.getInstance().enableConnexion(activity, new PadMasterService.ConnectionListener() {
            public void onGivenInfos(String ip, String code) {
                // Stored in the field so the success and failure callbacks can dismiss it; they
                // rely on this callback having run first.
                popup = new MessagePopupNice("IP : " + ip + " \n" +
                        " Code : " + code, "Entrez les données suivantes sur le PAD");
                popup.show(activity);
            }

            @Override
            public void onSuccess(TabletDevice pad) {
            }

            @Override
            public void onWrongId() {

            }

            public void onSuccess(String adress) {
                // Result callbacks switch to the UI thread before touching popups or the list.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                        popup = new MessagePopupNice("Appairage réussit", "Succès");
                        popup.show(activity);
                        refreshDatas();
                    }
                });
            }

            @Override
            public void onFailed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                        popup = new MessagePopupNice("L'appairage a échoué", "Echec");
                        popup.show(activity);
                    }
                });
            }

            @Override
            public void onPending() {

            }
        }, TabletDevice.DeviceType.pad);
    }

    private void refreshDatas() {
        // GONE rather than INVISIBLE, so the hidden views take no space while the service is off.
        addButton.setVisibility(PadMasterService.getInstance().isActif() ? View.VISIBLE : View.GONE);
        padList.setVisibility(PadMasterService.getInstance().isActif() ? View.VISIBLE : View.GONE);
        if (PadMasterService.getInstance().isActif()) {
            // Each refresh while active builds a new adapter, and so a fresh copy of the pads.
            // When the service is inactive the old adapter is kept but hidden.
            padList.setAdapter(new PadListAdapter());
        }
    }

    private class PadListAdapter extends BaseAdapter {

        /**
         * Copy taken at construction; later changes to the service's pads appear only when
         * refreshDatas builds a new adapter.
         */
        private List<TabletDevice> pads;

        PadListAdapter() {
            try {
                // Any failure gives an empty list so the view still shows.
                pads = new ArrayList<>(PadMasterService.getInstance().getPads());
            } catch (Exception e) {
                pads = new ArrayList<>();
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return pads.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId give no per-item data; rows are built from the pads list by
            // position in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew, without reusing convertView, and only the pad's IP is
            // filled in.
            View line = activity.getLayoutInflater().inflate(R.layout.pad_line, null, false);
            ((TextView) line.findViewById(R.id.pad_ip)).setText(pads.get(position).getIp());
            return line;
        }
    }
}
