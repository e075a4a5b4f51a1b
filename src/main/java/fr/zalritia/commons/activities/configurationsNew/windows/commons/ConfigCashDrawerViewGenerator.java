/*
 * Builds and fills the configuration line for one cash drawer (LMBTiroirCaisse).
 * generateCashDrawerView either reuses the view it is given or inflates a new one, applies
 * phone-only layout tweaks, and shows the drawer's name, internal reference and identification.
 * The edit button opens a text popup that renames and saves the drawer. The identification label
 * opens a device identification popup that saves the drawer and refreshes the label on success.
 * The layout field is set only by generateCashDrawerView, so it must run before
 * updateIdentification or any click.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.PopupIdentifyDevice;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.utils.DisplayUtils;

import org.apache.commons.lang3.StringUtils;

public class ConfigCashDrawerViewGenerator {

    private View layout;
    private final Activity activity;
    private final LMBTiroirCaisse drawer;
    public ConfigCashDrawerViewGenerator(Activity activity, LMBTiroirCaisse drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    /**
     * A null view means a fresh inflation. Otherwise the given view is refilled, and the listeners
     * are set again on it.
     */
    public View generateCashDrawerView(View view) {
        if(view == null) {
            layout = activity.getLayoutInflater().inflate(R.layout.layout_drawer_config_lines, null, false);
        }else{
            layout = view;
        }

        if(!CommonsCore.isTabMode()){
            adaptViewForPhone();
        }

        final TextView libView = layout.findViewById(R.id.lib_drawer);
        libView.setText(drawer.getName());
        View editButton = layout.findViewById(R.id.config_drawer_edit_lib);
        editButton.setOnClickListener(r -> onClickEditDrawerName(libView));
        TextView internalRefView = layout.findViewById(R.id.content_ref_intern);
        internalRefView.setText(drawer.getRefInterne());
        updateIdentification();
        return layout;
    }

    /**
     * On phones the name is kept to one line ending in an ellipsis. It takes the remaining row
     * width (width 0, weight 1, height wrap content), and the edit icon gets 10 dp of margin on
     * each side, converted to pixels for the current screen.
     */
    private void adaptViewForPhone() {
        TextView libDrawer = layout.findViewById(R.id.lib_drawer);
        libDrawer.setSingleLine(true);
        libDrawer.setEllipsize(TextUtils.TruncateAt.END);
        libDrawer.setLayoutParams(new TableRow.LayoutParams(0, -2, 1.0f));

        ImageView imgEdtLib = layout.findViewById(R.id.config_drawer_edit_lib);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgEdtLib.getLayoutParams();
        params.leftMargin = DisplayUtils.convertDpToPixelInt(10, layout.getContext());
        params.rightMargin = DisplayUtils.convertDpToPixelInt(10, layout.getContext());
        imgEdtLib.setLayoutParams(params);
    }

    /**
     * Rebinds the click and shows the identification value, or the "not identified" text when the
     * value is null or empty.
     */
    public void updateIdentification() {
        TextView actionIdenfication = layout.findViewById(R.id.action_identification);
        actionIdenfication.setOnClickListener(identificationAction);
        String identificationTxt = drawer.getIdentificationValue();
        if (identificationTxt == null || identificationTxt.equals("")) {
            actionIdenfication.setText(activity.getResources().getString(R.string.device_not_identified));
        } else {
            actionIdenfication.setText(identificationTxt);
        }
    }

    /**
     * Saves only non-blank input. After saving, the label shows the stored name rather than the
     * raw input.
     */
    private void onClickEditDrawerName(TextView libView) {
        Log_User.logClick(Log_User.Element.CONFIG_TIROIR_CAISSE_CLICK_EDIT_LIB, libView.getText());
        InputPopupNice input = new InputPopupNice(activity.getString(R.string.printer_lib_edt));
        input.setDefaultValue(drawer.getName());
        input.setOnValidateListener(saisie -> {
            Log_User.logSaisie(Log_User.Element.CONFIG_TIROIR_CAISSE_CLICK_EDIT_LIB, saisie);
            if (StringUtils.isNotBlank(saisie)) {
                // A leading "<internal ref> - " prefix is not kept in the name
                String[] split = saisie.split(" - ",2);
                if(split.length > 1 && split[0].equals(drawer.getRefInterne())){
                    drawer.setName(split[1]);
                }else{
                    drawer.setName(saisie);
                }
                QueryExecutor.insertOrReplace(drawer);
                libView.setText(drawer.getName());
            }
        });
        input.show(activity);
    }

    /**
     * Opens the identification popup for this drawer. On success the drawer object passed to the
     * popup is saved and the label is refreshed.
     */
    private View.OnClickListener identificationAction = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View v) {
            Log_User.logClick(Log_User.Element.CONFIG_TIROIR_CAISSE_CLICK_IDENTIFICATION, drawer.getName());
            PopupIdentifyDevice scanPopup = new PopupIdentifyDevice(activity, drawer, true, new PopupIdentifyDevice.scanPopupListener() {
                @Override
                public void onIdentificationSuccess(DeviceIdentification scannedDevice) {
                    QueryExecutor.insertOrReplace(drawer);
                    updateIdentification();
                }
            });
            scanPopup.show();
        }
    };

}
