/*
 * Builds and wires the configuration screen for one printer, in one of two modes: a live printer
 * object, whose controls act on the device (action mode), or a stored printer model that is only
 * displayed. A constructor picks the mode and copies the display fields into
 * PrinterDisplayableData. generateDefaultPrinterView or generatePopupPrinterView then inflates a
 * layout and fills it by calling generateReducedPrinterView and then generateDetailedPrinterView.
 * The layout, the mode flags and that copy are shared by the click listeners, which open popups or
 * start device operations and refresh parts of the view when their callbacks return. Most view
 * updates made from device callbacks are posted to the UI thread through runOnUiThread or
 * hideLoader.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.holders.ConfigPrinterHolder;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.PopupIdentifyDevice;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.print.PopupEditPrinterParams;
import fr.zalritia.commons.popup.print.params.PopupEditPrinterSettings;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.RCPrinterTestWrapper;
import fr.zalritia.tpe.PaymentDevice;

import org.apache.commons.lang3.StringUtils;

/**
 * One instance serves one printer and one activity. The listeners below look up views in the
 * current layout each time they run, so they always act on the layout inflated most recently.
 */
public class ConfigDeviceViewGenerator {

    /**
     * Stays null when the object is built from a PrinterModel. Every click listener that uses it
     * is attached only when actionMode is true.
     */
    private LMBAbstractPrinter printer = null;
    /**
     * Set by both constructors; in action mode it comes from the live printer, so its uuid is
     * available in either mode for the delete button.
     */
    private PrinterModel printerModel = null;
    private Activity activity;
    /**
     * The view being filled; the generate methods replace it with a freshly inflated layout,
     * except generateReducedPrinterView, which keeps one passed in.
     */
    private View layout;
    /**
     * Chooses between the inline loading view and a progress HUD, and decides whether checkbox
     * changes are saved at once or left for saveConfig.
     */
    private boolean isPopup;
    private boolean actionMode;
    /**
     * Values shown in the labels; renaming and identification write their new values back here so
     * the view and this copy stay in step.
     */
    private PrinterDisplayableData data;

    /**
     * Receives the printer's uuid when the delete button's handler runs.
     */
    private PrinterAdapter.dataSetChangedListener removeListener;

    /**
     * Shared field setup that both public constructors chain to; it leaves the mode, the printer
     * and the data unset.
     */
    private ConfigDeviceViewGenerator(Activity _activity, View _layout, boolean isPopup) {
        this.activity = _activity;
        this.layout = _layout;
        this.isPopup = isPopup;
    }

    /**
     * Action mode: the model and the displayed data are both taken from the live printer.
     */
    public ConfigDeviceViewGenerator(LMBAbstractPrinter _printer, Activity _activity, View _layout, boolean isPopup){
        this(_activity, _layout, isPopup);
        this.actionMode = true;
        this.printer = _printer;
        this.printerModel = _printer.getPrinterModel();
        this.data = new PrinterDisplayableData(_printer);
    }

    /**
     * Display-only mode: printer stays null and the data, including the four checkbox flags, comes
     * from the stored model.
     */
    public ConfigDeviceViewGenerator(PrinterModel _printerModel, Activity _activity, View _layout, boolean isPopup){
        this(_activity, _layout, isPopup);
        this.actionMode = false;
        this.printerModel = _printerModel;
        this.data = new PrinterDisplayableData(_printerModel);
    }


    /**
     * Always inflates a new tablet or phone layout, discarding any layout passed to the
     * constructor, then fills the summary and the details and forces the details container
     * visible.
     */
    public View generateDefaultPrinterView() {
        if(CommonsCore.isTabMode()) {
            layout = activity.getLayoutInflater().inflate(R.layout.layout_printer_config_lines, null, false);
        }else{
            layout = activity.getLayoutInflater().inflate(R.layout.p_layout_printer_config_lines, null, false);
        }
        generateReducedPrinterView();
        generateDetailedPrinterView();
        layout.findViewById(R.id.container_details).setVisibility(View.VISIBLE);

        return layout;
    }

    /**
     * Inflates the popup layout and labels it by mode: in action mode the title reads as an edit
     * and the button as validate; in display mode the cancel button is hidden and the button reads
     * as close.
     */
    public View generatePopupPrinterView() {
        if(CommonsCore.isTabMode()) {
            layout = activity.getLayoutInflater().inflate(R.layout.popup_details_layout_printer_config_lines, null, false);
        }else{
            layout = activity.getLayoutInflater().inflate(R.layout.p_popup_details_layout_printer_config_lines, null, false);
        }
        TextView title = layout.findViewById(R.id.txtTitle);
        TextView validate = layout.findViewById(R.id.btnValider);
        if(actionMode) {
            title.setText(activity.getResources().getString(R.string.config_printer_edit));
            validate.setText(activity.getResources().getString(R.string.val));
        } else {
            layout.findViewById(R.id.cancel).setVisibility(View.GONE);
            title.setText(activity.getResources().getString(R.string.config_printer_visualize));
            validate.setText(activity.getResources().getString(R.string.fermer));
        }
        generateReducedPrinterView();
        generateDetailedPrinterView();
        // Only the tablet layout forces the details open here; on phone the container keeps the
        // visibility it was inflated with.
        if(CommonsCore.isTabMode()) {
            layout.findViewById(R.id.container_details).setVisibility(View.VISIBLE);

        }

        // Set after generateReducedPrinterView has set its own handler on the same button. This
        // one checks removeListener for null, then clicks the validate button programmatically so
        // that button's own handler runs after the removal is reported.
        ConfigPrinterHolder.initSupprimer(activity, layout.findViewById(R.id.btnSupprimer),printerModel.getLmUuid(), new Runnable() {
            @Override
            public void run() {
                if(removeListener != null){
                    removeListener.onPrinterRemoved(printerModel.getLmUuid());
                }
                validate.performClick();
            }
        });

        return layout;
    }

    public void setRemoveListener(PrinterAdapter.dataSetChangedListener removeListener){
        this.removeListener = removeListener;
    }

    /**
     * Fills the summary part: address, name with its edit action, and the connection status line.
     * A tablet layout is inflated only when no layout exists yet.
     */
    public View generateReducedPrinterView() {
        if(layout == null) {
            layout = activity.getLayoutInflater().inflate(R.layout.layout_printer_config_lines, null, false);
        }

        TextView printerAddressText = (TextView) this.layout.findViewById(R.id.content_address);
        // The address view is optional in this layout, hence the null check.
        if (printerAddressText != null) {
            printerAddressText.setText(data.address);
        }

        TextView printerLabelView = (TextView) this.layout.findViewById(R.id.lib_printer);
        printerLabelView.setText(data.lib);
        // The label view is handed to the edit popup so the new name can be written into it in
        // place.
        this.layout.findViewById(R.id.config_printer_edit_lib).setOnClickListener(v -> onClickEditPrinterName(printerLabelView));

        TextView connexionStatus = (TextView) layout.findViewById(R.id.content_status);
        // In action mode the status text is an underlined, clickable link; in display mode it is
        // hidden and only the status title below shows the state.
        if(actionMode) {
            connexionStatus.setPaintFlags(connexionStatus.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            connexionStatus.setVisibility(View.VISIBLE);
        }else{
            connexionStatus.setVisibility(View.GONE);
        }
        // Fills both the status title and the link text, and in action mode binds the link to the
        // action matching the current state.
        updateConnexion();


        // The delete handler forwards the model's uuid to removeListener.
        ConfigPrinterHolder.initSupprimer(activity, layout.findViewById(R.id.btnSupprimer),printerModel.getLmUuid(), new Runnable() {
            @Override
            public void run() {
                removeListener.onPrinterRemoved(printerModel.getLmUuid());
            }
        });

        return layout;
    }

    /**
     * Reads the status from the live printer in action mode or from the stored model otherwise.
     * CONNECTED offers a print test bound to launchImpressionAction; NOT_CONNECTED offers to
     * connect and NOT_TESTED offers a connection test, both bound to connexionAction. Any other
     * status leaves the link text unchanged but still binds connexionAction in action mode.
     */
    private void updateConnexion() {
        PaymentDevice.StatutConnexion statut;
        if (actionMode) {
            statut = printer.getStatutConnexion();
        } else {
            statut = printerModel.getStatutConnexion();
        }

        // Starts empty, so a status outside the three handled ones shows only the fixed prefix
        // followed by a space.
        String statutText = "";

        TextView connexionStatus = ((TextView) layout.findViewById(R.id.content_status));

        if (statut == PaymentDevice.StatutConnexion.CONNECTED) {
            statutText = activity.getResources().getString(R.string.connected);
            connexionStatus.setText(activity.getResources().getString(R.string.config_printer_launch_test));
            if (actionMode) {
                connexionStatus.setOnClickListener(launchImpressionAction);
            }
        } else {
            if (statut == PaymentDevice.StatutConnexion.NOT_CONNECTED) {
                statutText = activity.getResources().getString(R.string.not_connected);
                connexionStatus.setText(activity.getResources().getString(R.string.config_printer_connect));
            } else if (statut == PaymentDevice.StatutConnexion.NOT_TESTED) {
                statutText = activity.getResources().getString(R.string.not_tested);
                connexionStatus.setText(activity.getResources().getString(R.string.config_printer_test_connexion));
            }
            if (actionMode) {
                connexionStatus.setOnClickListener(connexionAction);
            }
        }
        // The title is the fixed status prefix, a space, then the status label, e.g. the prefix
        // followed by the connected label when statut is CONNECTED.
        statutText = activity.getResources().getString(R.string.config_statut_fixed).concat(" ").concat(statutText);

        ((TextView) layout.findViewById(R.id.title_status)).setText(statutText);
    }


    /**
     * Fills the details part. In action mode it shows the underlined action links, binds their
     * listeners and wires editable checkboxes; in display mode it hides the actions and shows
     * disabled checkboxes taken from the stored data.
     */
    private void generateDetailedPrinterView() {
        ((TextView) layout.findViewById(R.id.content_address)).setText(data.address);
        updateIdentification();

        TextView formatImpressionTv = (TextView) layout.findViewById(R.id.title_test_impression_format);
        TextView parametresImpressionTv = (TextView) layout.findViewById(R.id.title_modify_impression_settings);
        TextView parametresImprimanteTv = (TextView) layout.findViewById(R.id.title_modify_printer);
        TextView openChest = (TextView) layout.findViewById(R.id.action_open_drawer);
        TextView openChestParam = (TextView) layout.findViewById(R.id.drawer_options);
        TextView identifTv = (TextView) layout.findViewById(R.id.action_identification);
        // Underlined in both modes; updateIdentification hides it in display mode.
        identifTv.setPaintFlags(identifTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (actionMode) {
            formatImpressionTv.setVisibility(View.VISIBLE);
            parametresImpressionTv.setVisibility(View.VISIBLE);
            // This link may be absent from the layout. It is shown only for network printers, and
            // its separator is hidden along with it; the click listener is attached either way.
            if (parametresImprimanteTv != null) {
                if (printer.isNetwork()) {
                    parametresImprimanteTv.setVisibility(View.VISIBLE);
                } else {
                    parametresImprimanteTv.setVisibility(View.GONE);
                    layout.findViewById(R.id.line_under_modify).setVisibility(View.GONE);
                }
                parametresImprimanteTv.setPaintFlags(parametresImprimanteTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                parametresImprimanteTv.setOnClickListener(modifyPrinterSettingsAction);
            }
            openChest.setVisibility(View.VISIBLE);
            openChestParam.setVisibility(View.VISIBLE);

            formatImpressionTv.setPaintFlags(formatImpressionTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            parametresImpressionTv.setPaintFlags(parametresImpressionTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            openChest.setPaintFlags(openChest.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            openChestParam.setPaintFlags(openChestParam.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            parametresImpressionTv.setOnClickListener(modifyImpressionSettingsAction);
            openChest.setOnClickListener(openDrawerAction);
            openChestParam.setOnClickListener(drawerOptionsAction);

            // Checkbox states and listeners come from the live printer here, not from data, whose
            // flags stay false in action mode.
            initCheckboxes();
        } else {
            // Display mode: checkboxes mirror the stored flags and are disabled below so they
            // cannot be changed.
            CheckBox displayerCBtn = layout.findViewById(R.id.checkbox_display);
            CheckBox drawerCBtn = layout.findViewById(R.id.checkbox_drawer);
            CheckBox voucherReadCBtn = layout.findViewById(R.id.checkbox_voucher_read);
            CheckBox voucherPrintCBtn = layout.findViewById(R.id.checkbox_voucher_print);

            formatImpressionTv.setVisibility(View.GONE);
            parametresImpressionTv.setVisibility(View.GONE);
            // On phone the printer settings link and its separator are hidden in display mode; on
            // tablet they keep their inflated visibility.
            if(!CommonsCore.isTabMode() && parametresImprimanteTv != null){
                parametresImprimanteTv.setVisibility(View.GONE);
                layout.findViewById(R.id.line_under_modify).setVisibility(View.GONE);
            }
            openChest.setVisibility(View.GONE);
            openChestParam.setVisibility(View.GONE);

            // Cheque rows appear only when the feature flag is on and the model supports cheques.
            // The separator under the read row is shown and the one under the print row is hidden,
            // in the same way as initCheckboxes.
            if(Fonctionnalites.materiel.imprimanteCheque.get()) {
                if(printerModel.hasFonctionnaliteCheque()){
                    layout.findViewById(R.id.container_checkbox_voucher_read).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.container_checkbox_voucher_print).setVisibility(View.VISIBLE);

                    layout.findViewById(R.id.line_under_voucher_read).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.line_under_voucher_print).setVisibility(View.GONE);
                    voucherReadCBtn.setChecked(data.voucherReadEnabled);
                    voucherPrintCBtn.setChecked(data.voucherPrintEnabled);
                    voucherReadCBtn.setEnabled(false);
                    voucherPrintCBtn.setEnabled(false);
                }else{
                    layout.findViewById(R.id.container_checkbox_voucher_read).setVisibility(View.GONE);
                    layout.findViewById(R.id.container_checkbox_voucher_print).setVisibility(View.GONE);
                    layout.findViewById(R.id.line_under_voucher_read).setVisibility(View.GONE);
                    layout.findViewById(R.id.line_under_voucher_print).setVisibility(View.GONE);
                }
            }else{
                layout.findViewById(R.id.container_checkbox_voucher_read).setVisibility(View.GONE);
                layout.findViewById(R.id.container_checkbox_voucher_print).setVisibility(View.GONE);
                layout.findViewById(R.id.line_under_voucher_read).setVisibility(View.GONE);
                layout.findViewById(R.id.line_under_voucher_print).setVisibility(View.GONE);
            }
            displayerCBtn.setChecked(data.displayerEnabled);
            drawerCBtn.setChecked(data.drawerEnabled);

            displayerCBtn.setEnabled(false);
            drawerCBtn.setEnabled(false);
        }

    }

    /**
     * Shows the identification value trimmed when it is non-empty and toggles the dash_4 separator
     * with it. In action mode the link opens identificationAction; in display mode the link and
     * separator are hidden whatever the value. Called again after a successful identification to
     * refresh the line.
     */
    private void updateIdentification() {
        TextView identifTv = (TextView) layout.findViewById(R.id.action_identification);
        View underline = layout.findViewById(R.id.dash_4);
        if(data.identification != null && !data.identification.equals("")){
            TextView identificationView = (TextView) layout.findViewById(R.id.value_identification);
            if(identificationView != null) {
                identificationView.setText(data.identification.trim());
            }
            if(underline != null){
                underline.setVisibility(View.VISIBLE);
            }
        } else {
            if (underline != null) {
                underline.setVisibility(View.GONE);
            }
        }

        if(actionMode) {
            identifTv.setOnClickListener(identificationAction);
        } else {
            identifTv.setVisibility(View.GONE);
            if(underline != null) {
                underline.setVisibility(View.GONE);
            }
        }
    }



    /**
     * The displayer checkbox is applied only here for displayer-capable printers, which covers
     * popups where no listener applies it on change. The device is then saved, along with any
     * drawer or cheque flags set in memory by the checkbox listeners.
     */
    public void saveConfig() {
        CheckBox displayerCBtn = layout.findViewById(R.id.checkbox_display);

        if (printer instanceof WithDisplayer){
            displayerAction(displayerCBtn.isChecked());
        }

        printer.saveDevice();
    }

    /**
     * Each checkbox gets its initial state from the printer before its listener is attached, so
     * the initial setChecked does not trigger the matching action or a save.
     */
    private void initCheckboxes() {
        //displayer
        CompoundButton.OnCheckedChangeListener displayerCBtnListe = (buttonView, isChecked) -> displayerAction(isChecked);
        CheckBox displayerCBtn = layout.findViewById(R.id.checkbox_display);
        displayerCBtn.setChecked(printer.haveDisplayer());
        // Only printers implementing WithDisplayer get the displayer row. In popups no change
        // listener is set, so the choice takes effect in saveConfig.
        if (printer instanceof WithDisplayer) {
            if (!isPopup) {
                displayerCBtn.setOnCheckedChangeListener(displayerCBtnListe);
            }
            // Tapping the row title toggles the checkbox, which goes through the change listener
            // when one is set.
            layout.findViewById(R.id.title_handle_display).setOnClickListener(view -> {
                displayerCBtn.setChecked(!displayerCBtn.isChecked());
            });
            layout.findViewById(R.id.container_checkbox_display).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.line_under_display).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.container_checkbox_display).setVisibility(View.GONE);
            layout.findViewById(R.id.line_under_display).setVisibility(View.GONE);
        }

        //Drawer
        CompoundButton.OnCheckedChangeListener drawerCBtnListe = (buttonView, isChecked) -> drawerAction(isChecked, !isPopup);
        // The listener above passes !isPopup as saveDevice: outside a popup each toggle is saved
        // at once, while in a popup it only changes the printer in memory until saveConfig.
        CheckBox drawerCBtn = layout.findViewById(R.id.checkbox_drawer);
        drawerCBtn.setChecked(printer.isTiroirCaisse());
        // The open-drawer link is hidden while the drawer is off; drawerAction shows or hides it
        // as the box changes.
        if (!printer.isTiroirCaisse()) {
            layout.findViewById(R.id.action_open_drawer).setVisibility(View.GONE);
        }
        // Only printers that accept a drawer get the row and the listener.
        if (printer.AcceptsDrawer()) {
            drawerCBtn.setOnCheckedChangeListener(drawerCBtnListe);
            layout.findViewById(R.id.title_handle_drawer).setOnClickListener(view -> {
                drawerCBtn.setChecked(!drawerCBtn.isChecked());
            });
            layout.findViewById(R.id.container_checkbox_drawer).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.line_under_drawer).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.container_checkbox_drawer).setVisibility(View.GONE);
            layout.findViewById(R.id.line_under_drawer).setVisibility(View.GONE);
        }

        //Cheque
        CheckBox voucherReadCBtn = layout.findViewById(R.id.checkbox_voucher_read);
        CheckBox voucherPrintCBtn = layout.findViewById(R.id.checkbox_voucher_print);
        // Printing cheques requires reading them. Example: with both boxes checked, unchecking
        // read first unchecks print, whose listener runs voucherPrintAction(false), and then
        // voucherReadAction(false) runs.
        CompoundButton.OnCheckedChangeListener voucherReadCBtnListe = (buttonView, isChecked) -> {
            if(!isChecked && voucherPrintCBtn.isChecked()){
                voucherPrintCBtn.setChecked(false);
            }
            voucherReadAction(isChecked, !isPopup);
        };
        // Checking print while read is off first checks read, so voucherReadAction(true) runs
        // before voucherPrintAction(true). Neither cascade triggers the other in turn, so the two
        // listeners cannot loop.
        CompoundButton.OnCheckedChangeListener voucherPrintCBtnListe = (buttonView, isChecked) -> {
            if(isChecked && !voucherReadCBtn.isChecked()){
                voucherReadCBtn.setChecked(true);
            }
            voucherPrintAction(isChecked, !isPopup);
        };
        voucherReadCBtn.setChecked(printer.isLectureCheque());
        voucherPrintCBtn.setChecked(printer.isImpressionCheque());
        // Cheque options need both the global feature flag and the printer's own cheque
        // capability; otherwise both rows and their separators are hidden.
        if(Fonctionnalites.materiel.imprimanteCheque.get()) {
            if(printer.hasFonctionnaliteCheque()) {
                voucherReadCBtn.setOnCheckedChangeListener(voucherReadCBtnListe);
                voucherPrintCBtn.setOnCheckedChangeListener(voucherPrintCBtnListe);
                layout.findViewById(R.id.title_handle_voucher_read).setOnClickListener(view -> {
                    voucherReadCBtn.setChecked(!voucherReadCBtn.isChecked());
                });
                layout.findViewById(R.id.title_handle_voucher_print).setOnClickListener(view -> {
                    voucherPrintCBtn.setChecked(!voucherPrintCBtn.isChecked());
                });
                layout.findViewById(R.id.container_checkbox_voucher_read).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.container_checkbox_voucher_print).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.line_under_voucher_read).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.line_under_voucher_print).setVisibility(View.GONE);
            }else{
                layout.findViewById(R.id.container_checkbox_voucher_read).setVisibility(View.GONE);
                layout.findViewById(R.id.container_checkbox_voucher_print).setVisibility(View.GONE);
                layout.findViewById(R.id.line_under_voucher_read).setVisibility(View.GONE);
                layout.findViewById(R.id.line_under_voucher_print).setVisibility(View.GONE);
            }
        }else{
            layout.findViewById(R.id.container_checkbox_voucher_read).setVisibility(View.GONE);
            layout.findViewById(R.id.container_checkbox_voucher_print).setVisibility(View.GONE);
            layout.findViewById(R.id.line_under_voucher_read).setVisibility(View.GONE);
            layout.findViewById(R.id.line_under_voucher_print).setVisibility(View.GONE);

        }
    }

    //Listeners

    private final View.OnClickListener connexionAction = new PerformedClickListener(Log_User.Element.CONFIG_IMPRIMANTES_CLICK_CONNEXION) {

        // Shows a loader (the inline view in popups, a HUD otherwise), asks the printer for its
        // status through the asynchronous listener, then on the UI thread hides the loader and
        // redraws the status line.
        @Override
        public void performClick(View view) {
            final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity);

            if (isPopup) {
                View loader = layout.findViewById(R.id.loading);
                loader.setVisibility(View.VISIBLE);
            } else {
                loading.showInView();
            }

            // The status passed to onEnd is not used directly; updateConnexion reads it back from
            // the printer.
            printer.getStatutConnexion(new LMBAbstractPrinter.StatutConnexionListener() {
                @Override
                public void onEnd(PaymentDevice.StatutConnexion connexion) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isPopup) {
                                View loader = layout.findViewById(R.id.loading);
                                loader.setVisibility(View.GONE);
                                updateConnexion();
                            }else{
                                loading.dismiss();
                                updateConnexion();
                            }
                        }
                    });
                }
            });

        }

    };

    /**
     * Sends a test print through RCSinglePrinterManager with the same loader handling as the
     * connection action.
     */
    private final View.OnClickListener launchImpressionAction = new PerformedClickListener.TodoPerformedClick() {

        @Override
        public void performClick(View view) {
            final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity);
            if (isPopup) {
                View loader = layout.findViewById(R.id.loading);
                loader.setVisibility(View.VISIBLE);
            } else {
                loading.showInView(400);
            }

            RCSinglePrinterManager.Print(printer, new RCPrinterTestWrapper(printer), new LMBPrintingCallback() {

                @Override
                public void onFailed(String erreur) {
                    // After a failure the status line is redrawn only if the printer no longer
                    // reports CONNECTED, so the link switches from the print test to the connect
                    // action.
                    if (isPopup) {
                        hideLoader(activity, layout);
                    } else {
                        activity.runOnUiThread(loading::dismiss);
                    }
                    activity.runOnUiThread(() -> {
                        if (printer.getStatutConnexion() != PaymentDevice.StatutConnexion.CONNECTED) {
                            updateConnexion();
                        }
                    });
                }

                @Override
                public void onDone() {
                    // Success only hides the loader; the status line is left as it is.
                    if (isPopup) {
                        hideLoader(activity, layout);
                    } else {
                        loading.dismiss();
                    }
                }
            });
        }

    };

    /**
     * Opens the print parameter popup for the live printer, and shows any message it reports as a
     * short toast.
     */
    private final View.OnClickListener modifyImpressionSettingsAction = new PerformedClickListener.TodoPerformedClick() {

        @Override
        public void performClick(View view) {
            new PopupEditPrinterParams(activity, printer, new PopupEditPrinterParams.OnShowMessageListener() {
                @Override
                public void onShowMessage(final String message) {
                    RCToast.makeText(activity, message, Toast.LENGTH_SHORT);
                }
            }).show();
        }

    };

    /**
     * Opens the printer settings popup; once settings are edited, the address label is refreshed
     * from the printer.
     */
    private final View.OnClickListener modifyPrinterSettingsAction = new PerformedClickListener.TodoPerformedClick() {

        @Override
        public void performClick(View view) {
            PopupEditPrinterSettings popup = new PopupEditPrinterSettings(activity, printer, new PopupEditPrinterSettings.editPrinterSettingsListener() {

                @Override
                public void onSettingsEdited() {
                    TextView printerAddressText = (TextView) layout.findViewById(R.id.content_address);
                    printerAddressText.setText(printer.getAddress());
                }

            });
            popup.show();
        }

    };

    /**
     * Asks the printer to open its drawer behind the usual loader; success and failure both just
     * hide the loader and print a line to standard error.
     */
    private final View.OnClickListener openDrawerAction = new PerformedClickListener.TodoPerformedClick() {

        @Override
        public void performClick(View view) {
            final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity);
            if (isPopup) {
                View loader = layout.findViewById(R.id.loading);
                loader.setVisibility(View.VISIBLE);
            } else {
                loading.showInView(400);
            }

            printer.openDrawer(new LMBPrintingCallback() {

                @Override
                public void onFailed(String erreur) {
                    if (isPopup) {
                        hideLoader(activity, layout);
                    } else {
                        loading.dismiss();
                    }
                    System.err.println("onFailed : " + erreur);
                }

                @Override
                public void onDone() {
                    if (isPopup) {
                        hideLoader(activity, layout);
                    } else {
                        loading.dismiss();
                    }
                    System.err.println("onDone");
                }
            });
        }

    };

    /**
     * Opens the identification popup. On success it logs the value, stores it in data, saves the
     * device and redraws the identification line.
     */
    private final View.OnClickListener identificationAction = new PerformedClickListener(Log_User.Element.CONFIG_IMPRIMANTES_CLICK_EDIT_IDENTIFY) {

        @Override
        public void performClick(View view) {
            PopupIdentifyDevice popup = new PopupIdentifyDevice(activity, printer, new PopupIdentifyDevice.scanPopupListener() {
                @Override
                public void onIdentificationSuccess(DeviceIdentification identification) {
                    Log_User.logClick(Log_User.Element.CONFIG_IMPRIMANTES_VALIDATE_IDENTIFY, identification.getValue());
                    data.identification = identification.getValue();
                    printer.saveDevice();
                    updateIdentification();
                }
            });
            popup.show();
        }

    };



    /**
     * Offers two drawer-opening options with ids 1 and 2, stored as a mapping variable. The
     * current stored string preselects item 0 or 1; any other value leaves nothing preselected.
     */
    private final View.OnClickListener drawerOptionsAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MappingManager mappingManager = MappingManager.getInstance();
            Selectable zero = new Selectable() {
                @Override
                public String getLabel(Context context) {
                    return CommonsCore.getResourceString(activity, R.string.config_print_ouvrir_tiroir_especes);
                }

                @Override
                public long getId() {
                    return 1;
                }
            };
            Selectable un = new Selectable() {
                @Override
                public String getLabel(Context context) {
                    return CommonsCore.getResourceString(activity, R.string.config_print_ouvrir_tiroir_all);
                }

                @Override
                public long getId() {
                    return 2;
                }
            };
            RadioPopupNice radioPopupNice = new RadioPopupNice(CommonsCore.getResourceString(activity, R.string.config_options_drawer_title));
            radioPopupNice.setHorizontalButtons();
            radioPopupNice.addSelectableItem(zero);
            radioPopupNice.addSelectableItem(un);
            String param = mappingManager.getVariableValue(RoverCashVariableInstance.OPEN_CHASIER_PARAM);
            if(param.equals("open_chaiser_on_esp")){
                radioPopupNice.setItemSelected(0);
            }else if(param.equals("open_chaiser_on_all")){
                radioPopupNice.setItemSelected(1);
            }
            // The chosen item is matched by id, and the corresponding string is written back; an
            // unmatched id changes nothing.
            radioPopupNice.setOnValidateListener(item -> {
                long id = item.getId();
                if (id == zero.getId()) {
                    mappingManager.setVariableValue(RoverCashVariableInstance.OPEN_CHASIER_PARAM, "open_chaiser_on_esp");
                } else if (id == un.getId()) {
                    mappingManager.setVariableValue(RoverCashVariableInstance.OPEN_CHASIER_PARAM, "open_chaiser_on_all");
                }
            });
            radioPopupNice.show(activity);
        }
    };

    /**
     * Plain values read once from a printer or a model when a generator is built; later changes on
     * the device are not reflected unless code here writes them back.
     */
    public static class PrinterDisplayableData{
        public String lib;
        public String address;
        public PaymentDevice.StatutConnexion status;
        public String identification;
        public boolean displayerEnabled;
        public boolean drawerEnabled;
        public boolean voucherReadEnabled;
        public boolean voucherPrintEnabled;

        /**
         * From a live printer only the name, address, status and identification are copied; the
         * four flags stay false because initCheckboxes reads them from the printer itself.
         */
        public PrinterDisplayableData(LMBAbstractPrinter printer){
            this.lib = printer.getDisplayableName();
            this.address = printer.getAddress();
            this.status = printer.getStatutConnexion();
            this.identification = printer.getIdentificationValue();
        }
        /**
         * From a stored model every field is copied, including the flags that the disabled
         * display-mode checkboxes show.
         */
        public PrinterDisplayableData(PrinterModel printer){
            this.lib = printer.getDeviceName();
            this.address = printer.getAddress();
            this.status = printer.getStatutConnexion();
            this.identification = printer.getDeviceIdentificationValue();
            this.displayerEnabled = printer.isDisplayerEnabled();
            this.drawerEnabled = printer.isDrawerEnabled();
            this.voucherReadEnabled = printer.isVoucherReadEnabled();
            this.voucherPrintEnabled = printer.isVoucherPrintEnabled();
        }
    }

    //Actions

    private void onClickEditPrinterName(TextView labelView){
        // Renames the printer from an input popup prefilled with the current name. Blank input is
        // ignored. In action mode the name is set on the printer and saved; in display mode it is
        // written into the model under "lib_imprimante". The copy in data and the label are
        // updated in both cases.
        InputPopupNice popup = new InputPopupNice(activity.getString(R.string.printer_lib_edt));
        popup.setDefaultValue(data.lib);
        popup.setOnValidateListener(s -> {
            if (StringUtils.isNotBlank(s)) {
                if(actionMode) {
                    printer.setDeviceName(s);
                    printer.saveDevice();
                }else{
                    printerModel.setData("lib_imprimante",s);
                }
                data.lib = s;
                labelView.setText(s);
            }
        });
        popup.show(activity);
    }

    /**
     * The cast holds because this is reached only from saveConfig and from the displayer listener,
     * both guarded by an instanceof WithDisplayer check. For a favourite printer, enabling also
     * reloads the display manager and posts the connected message and then the default message.
     */
    protected void displayerAction(boolean isChecked){
        if(isChecked){
            ((WithDisplayer) printer).addDisplayer();
            if(printer.isFavori()){
                LMBDisplayerManager.getInstance().forceReload();
                LMBDisplayerManager.getInstance().post(activity.getResources().getString(R.string.printer_display_connected));
                LMBDisplayerManager.getInstance().postDefaultMessage();
            }
        }else{
            ((WithDisplayer) printer).removeDisplayer();
        }
    }

    /**
     * Sets the drawer flag on the printer, saves only when asked, and shows or hides the
     * open-drawer link to match.
     */
    protected void drawerAction(boolean isChecked, boolean saveDevice){
        printer.setTiroirCaisse(isChecked);
        if(saveDevice) {
            printer.saveDevice();
        }
        if (isChecked) {
            layout.findViewById(R.id.action_open_drawer).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.action_open_drawer).setVisibility(View.GONE);
        }

    }

    /**
     * Sets the cheque reading flag; saving is left to saveConfig when saveDevice is false, as in
     * popups.
     */
    protected void voucherReadAction(boolean isChecked, boolean saveDevice){
        printer.setLectureCheque(isChecked);
        if(saveDevice) {
            printer.saveDevice();
        }

    }

    /**
     * Same pattern for cheque printing; the checkbox listeners keep it from being on while reading
     * is off.
     */
    protected void voucherPrintAction(boolean isChecked, boolean saveDevice){
        printer.setImpressionCheque(isChecked);
        if(saveDevice) {
            printer.saveDevice();
        }
    }

    /**
     * Posts the hiding of the inline loading view to the UI thread, since the printing callbacks
     * that call it may run elsewhere.
     */
    private static void hideLoader(Activity activity, final View layout) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }


}
