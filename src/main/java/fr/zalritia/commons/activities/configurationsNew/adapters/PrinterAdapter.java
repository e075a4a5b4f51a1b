/*
 * Shows a list of printers in a LinearLayout through the inner LinearPrinterAdapter, in one of two
 * modes fixed at construction. In instantiated mode it lists the printer objects obtained from
 * each model; otherwise it lists the models themselves. The outer class keeps the shared lists and
 * the outer listener, and subclasses supply each row's holder through initHolder. A removal
 * reported by a row updates the shared lists, rebuilds the rows and is forwarded to the outer
 * listener. refreshList pushes the list chosen by the mode into the inner adapter and redraws it.
 */
package fr.zalritia.commons.activities.configurationsNew.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.configurationsNew.holders.ConfigPrinterHolder;
import fr.zalritia.commons.activities.configurationsNew.holders.NewRCConfigPrinterHolder;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PrinterAdapter {

    //Le associer à un layout
    private LinearPrinterAdapter adapter;
    /**
     * Outer listener that receives the removal and change events forwarded from every row.
     */
    private dataSetChangedListener listener;
    /**
     * Filled only in instantiated mode, with the non-null printers taken from the models. Rows
     * remove entries from it directly.
     */
    private List<LMBAbstractPrinter> printers = new ArrayList<>();
    private List<PrinterModel> printerModels;
    /**
     * Chooses which list is displayed and which bindView overload each row gets. It is never
     * changed after construction.
     */
    private boolean instantiatedMode;

    public PrinterAdapter(LinearLayout linearLayout, List<PrinterModel> printerModels, dataSetChangedListener listener, boolean instantiatedMode) {
        this.listener = listener;
        this.instantiatedMode = instantiatedMode;
        this.adapter = new LinearPrinterAdapter(linearLayout);
        this.printerModels = printerModels;

        if(instantiatedMode){
            for(PrinterModel model : printerModels){
                LMBAbstractPrinter printer = model.get();
                // Models whose get() returns null are skipped, so instantiated mode can have fewer
                // rows than models. For example, three models with one null printer give two rows.
                if(printer != null) {
                    this.printers.add(printer);
                }
            }
        }
    }

    public void refreshList(){
        adapter.refreshList();
    }

    /**
     * Must return a NewRCConfigPrinterHolder, because createView casts the result to that type.
     */
    public abstract ConfigPrinterHolder initHolder(LayoutInflater inflater, ViewGroup root);

    public class LinearPrinterAdapter extends LinearLayoutAdapter implements ConfigPrinterHolder.PrinterHolderListener {

        /**
         * Holders are keyed by row position so populateView can find the holder created for the
         * same index. A later createView for that index replaces the entry.
         */
        private Map<Integer, NewRCConfigPrinterHolder> holders = new HashMap<>();

        public LinearPrinterAdapter(LinearLayout linearLayout) {
            super(linearLayout);
        }

        @Override
        public View createView(Object o, int i) {
            NewRCConfigPrinterHolder holder = (NewRCConfigPrinterHolder) initHolder(getLayoutInflater(), linearLayout);
            // The holder's own listener handles a change event in three steps: it drops that
            // printer from the instantiated list, rebuilds the rows once that list becomes empty,
            // and always forwards the event to the outer listener.
            holder.addListener(new PrinterAdapter.dataSetChangedListener() {
                @Override
                public void onPrinterRemoved(String uuid) {
                    listener.onPrinterRemoved(uuid);
                }
                @Override
                public void notifyDataSetChanged(LMBAbstractPrinter printer) {
                    printers.remove(printer);
                    if(printers.isEmpty()){
                        refreshList();
                    }
                    listener.notifyDataSetChanged(printer);
                }

            });
            holders.put(i, holder);
            return holder.getView();
        }

        @Override
        public void populateView(Object o, View view, int i) {
            NewRCConfigPrinterHolder holder = holders.get(i);
            // If no holder was recorded for this index there is nothing to bind, so the row stays
            // as created.
            if (holder == null){
                return;
            }
            if(instantiatedMode) {
                holder.bindView((LMBAbstractPrinter) o);
            } else {
                holder.bindView((PrinterModel) o);
            }
            // Registers this adapter as the row's holder listener, so a removal inside a row runs
            // onPrinterRemoved below.
            holder.setOnListener(this);
        }

        private void setPrinters() {
            if(instantiatedMode) {
                setItems(printers);
            } else {
                setItems(printerModels);
            }
        }

        /**
         * Loads the list chosen by the mode into the base adapter before asking it to redraw.
         * Without setPrinters, the redraw would use the previous items.
         */
        @Override
        public void refreshList() {
            setPrinters();
            notifyDataSetChanged();
        }

        @Override
        public void onPrinterRemoved(String uuid) {
            try {
                for (LMBAbstractPrinter printer : printers) {
                    if (printer.getUUID().equals(uuid)) {
                        printers.remove(printer);
                        break;
                    }
                }
            } catch (Exception e){}

            try {
                for (PrinterModel printer : printerModels) {
                    if (printer.getLmUuid().equals(uuid)) {
                        printerModels.remove(printer);
                        break;
                    }
                }
            } catch (Exception e){}
            refreshList();
        }
    }

    public interface dataSetChangedListener {
        void notifyDataSetChanged(LMBAbstractPrinter printer);
        void onPrinterRemoved(String uuid);
    }
}
