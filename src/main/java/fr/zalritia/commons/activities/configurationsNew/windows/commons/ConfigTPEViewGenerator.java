/*
 * Builds and binds one payment-terminal configuration row from an RCPaymentDevice: it inflates
 * tpe_config_line or reuses a given view, keeps it in the layout field, then fills each section
 * and wires the click handlers. generateTpeConfigurationView must run before any display or click
 * method, because they all read layout. Popups for rename, delete or archive, identification and
 * options write their result back to the device. Apart from rename and the cheque toggle, they
 * then call the dataSetChangedListener so the owning window can rebuild its rows. Connection
 * status is read on a background thread and posted back to the UI thread.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.graphics.Paint;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.popup.PopupIdentifyDevice;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.utils.AddTPEProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigTPEViewGenerator {
    private Activity activity;
    private RCPaymentDevice device;
    /**
     * Row bound by the last generateTpeConfigurationView call; it stays null until then, and the
     * rename callback still reads it after the popup closes.
     */
    private View layout;
    /**
     * onClickSupprimer checks this for null, but the identification and option callbacks call it
     * directly, so those paths need a non-null listener.
     */
    private ConfigTPEWindowNew.dataSetChangedListener onChangeListener;

    public ConfigTPEViewGenerator(Activity activity, RCPaymentDevice device, ConfigTPEWindowNew.dataSetChangedListener onChangeListener){
        this.activity = activity;
        this.device = device;
        this.onChangeListener = onChangeListener;
    }

    /**
     * Convenience form that always inflates a fresh row.
     */
    public View generateTpeConfigurationView(){
        return generateTpeConfigurationView(null);
    }

    /**
     * Passing an existing view rebinds it to this device, as the list adapter does; the
     * setOnClickListener calls below replace any handlers left by a previous device.
     */
    public View generateTpeConfigurationView(View view){
        if(view == null)
            layout = activity.getLayoutInflater().inflate(R.layout.tpe_config_line,null,false);
        else
            layout = view;

        layout.findViewById(R.id.config_tpe_edit_lib).setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                onClickEditPrinterName();
            }
        });

        layout.findViewById(R.id.btnSupprimer).setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                onClickSupprimer();
            }
        });

        displayConnected();
        displayName();
        displayAddress();
        displayBrand();
        displayProtocol();
        displayInfos();

        displayIdentification();

        displayControleCheque();
        displayOptions();

        return layout;
    }

    /**
     * Blank or whitespace-only input is ignored, so entering "  " keeps the old name; otherwise
     * the name is saved and the title text is updated in place, without notifying the listener.
     */
    private void onClickEditPrinterName() {
        final InputPopupNice nicePopupInput = new InputPopupNice(activity.getString(R.string.printer_lib_edt));
        nicePopupInput.setDefaultValue(device.getName());
        nicePopupInput.setOnValidateListener(s -> {
            if (StringUtils.isNotBlank(s)) {
                device.setName(s);
                device.saveDevice();

                ((TextView) layout.findViewById(R.id.config_tpe_nom_terminal)).setText(s);
            }
        });
        nicePopupInput.show(activity);
    }

    /**
     * The popup's No button is labelled delete and its Yes button archive, so Yes archives the
     * terminal and No deletes it; either way the listener is told so the window can drop or
     * refresh the row.
     */
    private void onClickSupprimer() {
        YesNoPopupNice yesNoPopup = new YesNoPopupNice(
                CommonsCore.getResourceString(activity, R.string.delete_peripherique_sure),
                CommonsCore.getResourceString(activity, R.string.delete));
        yesNoPopup.setNoButtonText(CommonsCore.getResourceString(activity, R.string.delete));
        yesNoPopup.setYesButtonText(CommonsCore.getResourceString(activity, R.string.archiver));
        yesNoPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean isYesSelected) {
                if (isYesSelected) {
                    RCTpe.archive(device.get(), true);
                } else {
                    RCTpe.delete(device.get(), true);
                }

                if(onChangeListener != null)
                    onChangeListener.notifyDataSetChanged(device);
            }
        });
        yesNoPopup.show(activity);
    }

    //Lib
    private void displayName(){
        TextView tv = layout.findViewById(R.id.config_tpe_nom_terminal);
        tv.setText(device.getName());
    }

    //Address
    private void displayAddress(){
        // Only physical devices show an address; for the others the whole container is hidden.
        if(device.isPhysique()){
            layout.findViewById(R.id.tpeContainerAddress).setVisibility(View.VISIBLE);
            TextView tv = layout.findViewById(R.id.config_tpe_address);
            tv.setText(device.get().getAddress());
        }
        else
            layout.findViewById(R.id.tpeContainerAddress).setVisibility(View.GONE);
    }

    //Brand
    private void displayBrand(){
        TextView tv = layout.findViewById(R.id.config_tpe_brand);
        tv.setText(device.getType().getLibelle());
    }

    //Protocol
    private void displayProtocol(){
        String protocol = device.get().getProtocole();
            // A null or empty protocol hides the field and its separator. The non-empty branch
            // shows container_protocol and the field, so a field hidden on a recycled view is
            // shown again.
            if(protocol == null || protocol.isEmpty()){
                layout.findViewById(R.id.config_tpe_protocol).setVisibility(View.GONE);
                layout.findViewById(R.id.separator_protocol).setVisibility(View.GONE);
            }
            else{
                layout.findViewById(R.id.container_protocol).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.config_tpe_protocol).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.separator_protocol).setVisibility(View.VISIBLE);
                TextView tv = layout.findViewById(R.id.config_tpe_protocol);
                tv.setText(device.get().getProtocole());
            }
    }

    //Infos
    private void displayInfos(){
        // Clearing first keeps a reused row from stacking the previous device's lines. Each pair
        // becomes one inflated item, name first and value second; a missing TextView is skipped,
        // and an empty list leaves the container empty.
        ViewGroup container = layout.findViewById(R.id.containerInfos);
        container.removeAllViews();
        List<Pair<String,String>> infos = device.getInfosToDisplay();

        if(!infos.isEmpty()){
            View line;
            for(Pair<String,String> pair : infos){
                line = activity.getLayoutInflater().inflate(R.layout.tpe_config_line_item, null);
                TextView tv = line.findViewById(R.id.itemName);
                if(tv != null)
                    tv.setText(pair.first);
                tv = line.findViewById(R.id.itemValue);
                if(tv != null)
                    tv.setText(pair.second);
                container.addView(line);
            }
        }
    }

    //Connected
    private void displayConnected(){
            // Non-physical devices hide the status block, so neither the status thread nor the
            // initialise button is set up for them.
            if(device.isPhysique()){
                layout.findViewById(R.id.tpeContainerStatus).setVisibility(View.VISIBLE);
                TextView txtStatutTerminal = layout.findViewById(R.id.tpe_status_title);
                // getStatutConnexion runs off the UI thread; the text must be set through
                // runOnUiThread. The result reads as config_statut_fixed, a space, then either the
                // connected string or the not-connected string.
                Utils.ThreadUtils.createAndStart(getClass(), "displayConnected", new Runnable() {
                    @Override
                    public void run() {
                        final boolean connecte = device.getStatutConnexion() == PaymentDevice.StatutConnexion.CONNECTED;
                        activity.runOnUiThread(() -> txtStatutTerminal.setText(activity.getResources().getString(R.string.config_statut_fixed)+" "+activity.getResources().getString(connecte ? R.string.connected_mas : R.string.config_entreprise_non_connecte)));
                    }
                });

                final TextView initBtn = layout.findViewById(R.id.config_init_tpe);
                initBtn.setPaintFlags(initBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Initialisation goes through device.executeOperation with an
                // AddTPEProcess.TPEInitialisation handler and is tagged with the current seller
                // ID.
                initBtn.setOnClickListener(new PerformedClickListener(2000, Log_User.Element.CONFIG_TPE_CLICK_INITIALISER, device.getName()) {
                    @Override
                    public void performClick(View v) {
                        device.executeOperation(activity, new AddTPEProcess.TPEInitialisation(activity, device.get()), PaymentDevice.Operation.Initialisation(VendeurHolder.getCurrentID()));
                    }
                });
            }
            else{
                layout.findViewById(R.id.tpeContainerStatus).setVisibility(View.GONE);
            }
    }

    private void displayIdentification(){
        final TextView identificationTV = layout.findViewById(R.id.config_scan_identification);
        identificationTV.setPaintFlags(identificationTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A null or empty identification shows the prompt to identify the device, so a recycled
        // view never keeps the previous device's text.
        if(device.getIdentification() != null){
            String identification = device.getIdentification();
            if(identification != null && ! identification.equals(""))
                identificationTV.setText(identification);
            else
                identificationTV.setText(activity.getResources().getString(R.string.device_identification_action));
        }
        else
            identificationTV.setText(activity.getResources().getString(R.string.device_identification_action));

        // After the popup returns an identification, the device is saved and the listener
        // notified; the sound and confirmation popup are posted to the UI thread, whichever thread
        // the callback runs on.
        identificationTV.setOnClickListener(new LMOnClickListener(Log_User.Element.CONFIG_TPE_CLICK_IDENTIFY, device.getName()) {
            @Override
            public void onClickDone(View v) {
                new PopupIdentifyDevice(activity, device, deviceIdentification -> {
                    Log_User.logClick(Log_User.Element.CONFIG_TPE_VALIDATE_IDENTIFY, deviceIdentification.getValue());
                    device.saveDevice();
                    onChangeListener.notifyDataSetChanged(device);
                    activity.runOnUiThread(() -> {
                        TouchSoundsUtils.doSound(activity);
                        new ValidationPopup(activity, deviceIdentification.toString()).show();
                    });
                }).show();
            }
        });
    }

    private void displayControleCheque(){
        // The container is hidden when the device has no cheque control, but the toggle below is
        // still bound.
        layout.findViewById(R.id.container_config_tpe_controle_cheque).setVisibility(device.hasControleCheque() ? View.VISIBLE : View.GONE);
        final ToggleButonRC btnControleCheques = layout.findViewById(R.id.config_tpe_controle_cheque);
        // The toggle is set without animation so the row opens showing the stored value.
        btnControleCheques.setToggleWithoutAnimation(device.getAutoriserControleCheque(), false);
        btnControleCheques.setAction(Log_User.Element.CONFIG_TPE_TOGGLE_CONTROLE_CHEQUE, device.getName());
        btnControleCheques.setOnToggleListener((object, toggledOn) -> {
            // The setting is written only when it differs from the stored one, so a repeated
            // toggle event leaves the device untouched.
            if (toggledOn != device.getAutoriserControleCheque()) {
                device.setAutoriserControleCheque(toggledOn);
            }
        });

    }

    private void displayOptions(){
        TextView optionsButton = layout.findViewById(R.id.config_init_options);
        // A layout variant without the options button hides the whole options container, as does a
        // device without options.
        if (optionsButton != null && device.hasOptions()) {
            layout.findViewById(R.id.container_options).setVisibility(View.VISIBLE);
            optionsButton.setOnClickListener(view -> openOptions(device));
        } else {
            layout.findViewById(R.id.container_options).setVisibility(View.GONE);
        }
    }

    private void openOptions(RCPaymentDevice device) {
        // Labels come from each option's toString in list order. The chosen item's id is used as
        // an index into a second getOptions().get() call, so both calls must return the same
        // order. For example, picking the third label (id 2) runs options.get(2).
        List<String> reglmtItems = new ArrayList<>();
        for (PaymentDevice.Option option : device.getOptions().get()) {
            reglmtItems.add(option.toString());
        }
        RadioPopupNice reglmtPopup = new RadioPopupNice(activity.getResources().getString(R.string.choose));
        // The first item is preselected.
        reglmtPopup.setItemSelected(0);
        reglmtPopup.setList(reglmtItems);
        reglmtPopup.setOnValidateListener(selected -> openOption(device.getOptions().get().get((int) selected.getId())));
        reglmtPopup.show(activity);
    }

    private void openOption(PaymentDevice.Option option){
        // On any result, the listener is notified first and the error label goes to stderr. If
        // getTransactionsOffline returns an array, element 1 is treated as the count not yet sent:
        // 0 shows the all-transmitted message, 3 shows the not-transmitted message with 3. Any
        // exception in this block, such as a shorter array, is caught so the callback finishes.
        OperationListener operationListener = new OperationListener() {
            @Override
            public void onResult(OperationResult result) {
                onChangeListener.notifyDataSetChanged(device);

                System.err.println(result.errorLabel);
                try {
                    int[] transactionOugoing = result.getTransactionsOffline();
                    if(transactionOugoing != null){
                        int ougoingNumber = transactionOugoing[1];
                        String message = activity.getString(R.string.toutes_transactions_transmises_au_serveur);
                        if(ougoingNumber > 0)
                            message = activity.getString(R.string.x_transactions_pas_transmises_au_serveur, ougoingNumber);
                        MessagePopupNice.show(activity, message, device.getName());
                    }
                } catch(Exception e) {}
            }
        };
        // The built-in UI is set before execute so the operation's screens carry the option's
        // name.
        device.setUIListener(new UIBuiltIn(activity, option.toString()));
        option.execute(activity, operationListener, VendeurHolder.getCurrentID());

    }

}
