/*
 * Builds or refreshes the configuration row for one peripheral pole. The row shows the pole's
 * name, identification value, printer, payment terminal and cash drawer, each falling back to
 * not-identified text. generateCashDrawerView must run first, because every update method reads
 * the layout it sets. Tapping the identification text opens the identify popup, and on success the
 * pole is saved and its identification text refreshed.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.PopupIdentifyDevice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

public class ConfigDevicesPoleViewGenerator {

    private final Activity activity;
    private final LMBPolePeripherique polePeripherique;
    /**
     * Row view set by generateCashDrawerView. Update calls before that dereference null.
     */
    private View layout;

    private View.OnClickListener identificationAction = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View view) {
            Log_User.logClick(Log_User.Element.CONFIG_TIROIR_CAISSE_CLICK_IDENTIFICATION, polePeripherique.getName());
            new PopupIdentifyDevice(activity, polePeripherique, true, new PopupIdentifyDevice.scanPopupListener() {
                @Override
                public void onIdentificationSuccess(DeviceIdentification device) {
                    // The pole is saved before its text is refreshed, so the stored record and the
                    // row agree.
                    QueryExecutor.insertOrReplace(polePeripherique);
                    updateIdentification();
                }
            }).show();
        }
    };

    public ConfigDevicesPoleViewGenerator(Activity activity, LMBPolePeripherique polePeripherique) {
        this.activity = activity;
        this.polePeripherique = polePeripherique;
    }

    /**
     * A null argument inflates a new row with no parent, while a given view is reused as is. Each
     * call replaces the layout field, so later updates target the latest row.
     */
    public View generateCashDrawerView(View viewPole) {
        if (viewPole == null) {
            layout = this.activity.getLayoutInflater().inflate(R.layout.layout_pole_config_lines, null, false);
        } else {
            layout = viewPole;
        }

        if (!CommonsCore.isTabMode()) {
            adaptViewForPhone();
        }

        TextView label = (TextView) layout.findViewById(R.id.lib_pole);
        label.setText(polePeripherique.getName());

        updateIdentification();
        updateImprimante();
        updateTPE();
        updateTiroirCaisse();

        return layout;
    }

    /**
     * On phones, the label stays on one ellipsized line. Zero width with weight 1 lets it fill the
     * row's spare space.
     */
    private void adaptViewForPhone() {
        TextView textLabel = (TextView) layout.findViewById(R.id.lib_pole);
        textLabel.setSingleLine(true);
        textLabel.setEllipsize(TextUtils.TruncateAt.END);

        TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textLabel.setLayoutParams(params);
    }

    public void updateIdentification() {
        TextView identification = (TextView) layout.findViewById(R.id.action_identification);
        identification.setOnClickListener(identificationAction);

        String identValue = polePeripherique.getIdentificationValue();
        // A null or empty value shows the not-identified text.
        if (identValue != null && !identValue.equals("")) {
            identification.setText(identValue);
        } else {
            identification.setText(this.activity.getResources().getString(R.string.device_not_identified));
        }

    }

    public void updateImprimante() {
        // The printer container and the view before it are made visible on every call, whatever
        // state a reused row had.
        layout.findViewById(R.id.container_printer).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.view_before_printer).setVisibility(View.VISIBLE);

        TextView nameGestion = (TextView) layout.findViewById(R.id.action_imprimante);

        LMBAbstractPrinter printer = polePeripherique.getPrinter();
        if (printer != null) {
            nameGestion.setText(printer.getName());
        } else {
            nameGestion.setText(this.activity.getResources().getString(R.string.device_not_identified));
        }
    }

    public void updateTPE() {
        TextView nameGestion = (TextView) layout.findViewById(R.id.action_tpe);

        RCPaymentDevice tpe = polePeripherique.getTPE();
        if (tpe != null) {
            nameGestion.setText(tpe.getName());
        } else {
            nameGestion.setText(this.activity.getResources().getString(R.string.device_not_identified));
        }
    }

    public void updateTiroirCaisse() {
        TextView nameGestion = (TextView) layout.findViewById(R.id.action_tiroir_caisse);

        LMBTiroirCaisse tiroirGestion = polePeripherique.getTiroirCaisse();
        if (tiroirGestion != null) {
            // The drawer is shown by its internal reference rather than by its name.
            nameGestion.setText(tiroirGestion.getRefInterne());
        } else {
            nameGestion.setText(this.activity.getResources().getString(R.string.device_not_identified));
        }
    }
}
