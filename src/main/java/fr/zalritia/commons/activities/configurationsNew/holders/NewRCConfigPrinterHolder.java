/*
 * Binds a printer configuration row: the row view comes from ConfigDeviceViewGenerator, a details
 * popup opens from the expand area, and removals are forwarded to the listener set with
 * addListener. Either a PrinterModel or an LMBAbstractPrinter can be bound, and only the latter
 * also wires the delete button through initSupprimer. Renaming edits and saves the inherited
 * printer field, then refreshes the lib_printer text.
 */
package fr.zalritia.commons.activities.configurationsNew.holders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigDeviceViewGenerator;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.ticket.PrinterDetailsPopup;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

import org.apache.commons.lang3.StringUtils;

public class NewRCConfigPrinterHolder extends ConfigPrinterHolder {

    /**
     * Receives removal notices and is handed to each details popup; it is dereferenced without a
     * null check, so addListener is expected to have been called before a removal or an expand
     * click happens.
     */
    protected PrinterAdapter.dataSetChangedListener listener;

    public NewRCConfigPrinterHolder(Activity activity, ViewGroup parent){
        super(activity, parent);
    }

    public void addListener(PrinterAdapter.dataSetChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        // Tablet mode gets the full lines layout, other modes the reduced one.
        if(CommonsCore.isTabMode()) {
            return inflater.inflate(R.layout.layout_printer_config_lines, parent, false);
        } else {
            return inflater.inflate(R.layout.p_reduced_layout_printer_config_lines, parent, false);
        }
    }

    public void bindView(PrinterModel printer){
        ConfigDeviceViewGenerator configDeviceViewGenerator = new ConfigDeviceViewGenerator(printer, activity, itemView, false);
        // Only removal is relayed to the holder's listener; data-set change notices from the
        // generator are dropped here.
        configDeviceViewGenerator.setRemoveListener(new PrinterAdapter.dataSetChangedListener() {
            @Override
            public void notifyDataSetChanged(LMBAbstractPrinter device) {

            }

            @Override
            public void onPrinterRemoved(String printerLibellé) {
                listener.onPrinterRemoved(printerLibellé);
            }
        });
        // itemView is reassigned to the generated view before the expand container is looked up in
        // it.
        itemView = configDeviceViewGenerator.generateReducedPrinterView();
        itemView.findViewById(R.id.container_expand_details).setOnClickListener(view ->{
            PrinterDetailsPopup printerDetailsPopup = new PrinterDetailsPopup(activity, printer);
            printerDetailsPopup.setListener(listener);
            printerDetailsPopup.show(this.activity);
        });
    }

    /**
     * Returns a popup for the printer with no listener attached, unlike the popups that bindView
     * builds.
     */
    protected PrinterDetailsPopup generatePrinterDetailsPopup(PrinterModel printer) {
        return new PrinterDetailsPopup(activity, printer);
    }

    @Override
    public void bindView(LMBAbstractPrinter printer){
        ConfigDeviceViewGenerator configDeviceViewGenerator = new ConfigDeviceViewGenerator(printer, activity, itemView, false);
        itemView = configDeviceViewGenerator.generateReducedPrinterView();
        itemView.findViewById(R.id.container_expand_details).setOnClickListener(view ->{
            PrinterDetailsPopup printerDetailsPopup = new PrinterDetailsPopup(activity, printer);
            printerDetailsPopup.setListener(listener);
            printerDetailsPopup.show(this.activity);
        });
        // The delete button is keyed by the printer UUID, and that same UUID is what the listener
        // receives once the removal runs.
        initSupprimer(activity, itemView.findViewById(R.id.btnSupprimer), printer.getUUID(), new Runnable() {
            @Override
            public void run() {
                listener.onPrinterRemoved(printer.getUUID());
            }
        });
    }

    protected PrinterDetailsPopup generatePrinterDetailsPopup(LMBAbstractPrinter printer) {
        return new PrinterDetailsPopup(activity, printer);
    }

    @Override
    protected void initView(){
        //Nothing to do when new version
    }

    @Override
    protected void onClickEditPrinterName(){
        InputPopupNice inputPopup = new InputPopupNice(activity.getString(R.string.printer_lib_edt));
        // The popup opens prefilled with the current device name.
        inputPopup.setDefaultValue(this.printer.getDeviceName());
        inputPopup.setOnValidateListener(result -> {
            // Blank or whitespace-only input leaves the name untouched; otherwise the new name is
            // saved before the row label is updated.
            if(StringUtils.isNotBlank(result)) {
                this.printer.setDeviceName(result);
                this.printer.saveDevice();
                ((TextView)itemView.findViewById(R.id.lib_printer)).setText(result);
            }
        });
        inputPopup.show(this.activity);
    }

    @Override
    public int getPrinterNameResId(){
        return  R.id.lib_printer;
    }
}
