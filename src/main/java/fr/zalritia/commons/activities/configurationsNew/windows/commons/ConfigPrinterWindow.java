/*
 * Builds a printer settings screen with three sections and keeps it current: the favourite
 * printer, the other stored printers, and a collapsible list of disabled printers. getView
 * inflates a layout, and initContent rebinds every section from it. initContent runs again from
 * adapter events, from the switch and search popups and from new-printer callbacks, so each of
 * these redraws the whole screen. Subclasses supply the list adapters through
 * createPrinterAdapter. Three flags persist across redraws: refreshFromSwitchPrinter,
 * printersDisabledChanged and areDisabledPrintersHidden. They decide which popup results cause a
 * redraw, when the disabled adapter is rebuilt and what the toggle link shows.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.process.AddNewPrinterProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfigPrinterWindow extends ConfigurationWindow implements AddNewPrinterProcess.AddNewPrinterProcessListener {

    private View layout;
    protected TextView textSwitchDefault;
    protected TextView titleDefault;
    protected TextView textNoDefault;
    protected LinearLayout layoutDefault;
    private LinearLayout layoutAvailable;
    private TextView titleAvailable;
    private TextView titleDisabled;

    /**
     * Set just before a popup opens and cleared in its callback. Only a selection from a popup
     * this window opened triggers a redraw, and a repeated callback finds it false and does
     * nothing.
     */
    private boolean refreshFromSwitchPrinter = false;
    private PrinterAdapter printersDisableAdapter;
    private PrinterAdapter printersAvailableAdapter;
    private TypefaceTextView btnDisplayPrinterDisabled;
    private LinearLayout layoutDisabled;
    /**
     * Starts true so the first toggle click expands the disabled list; it is flipped on every
     * click.
     */
    private boolean areDisabledPrintersHidden = true;
    /**
     * Starts true so the first initContent builds the disabled section. It is set again whenever
     * printer data change, and cleared only after an existing disabled adapter has been rebuilt.
     */
    private boolean printersDisabledChanged = true;

    public ConfigPrinterWindow(Activity activity, ConfigurationWindowManager configurationWindowManager, int position) {
        super(activity, R.string.printers, configurationWindowManager, position);
        // Runs from the constructor, so an override in a subclass executes before that subclass's
        // own field initializers.
        addButtons();
    }

    protected void addButtons() {
        addButton(new WindowManagerButton(CommonsCore.getResourceString(activity, R.string.config_add_new_printer), view -> {
            // Passes this window as the process listener; onNewPrinterAdded then rebuilds the
            // content.
            AddNewPrinterProcess.start(getActivity(), this);
        }));
    }

    @Override
    public View getView() {
        // Tab and phone modes use different layouts. A new view is inflated on every call, and
        // initContent rebinds all section fields from it.
        if (CommonsCore.isTabMode()) {
            layout = inflater.inflate(R.layout.fragment_config_devices, null);
        } else {
            layout = inflater.inflate(R.layout.p_fragment_config_devices, null);
        }
        getWindowManager().showButtons();
        initContent();
        return layout;
    }

    /**
     * Order matters: initPrinterDefault binds textSwitchDefault, which the click handler below
     * needs. Every step reads from layout, so getView must have run first.
     */
    private void initContent() {
        initPrinterDefault();
        initPrintersAvailable();
        // Skipped when nothing changed, which keeps the current disabled adapter and its expanded
        // or collapsed state.
        if (printersDisabledChanged) {
            initPrintersDisabled();
        }

        // Checked because initPrinterDefault is overridable and an override may leave this view
        // unset.
        if (textSwitchDefault != null) {
            textSwitchDefault.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    refreshFromSwitchPrinter = true;
                    SwitchDevicePopup.Printers.build().open(activity, new SwitchDevicePopup.ChangeDeviceListener<LMBAbstractPrinter>() {
                        @Override
                        public void onSelected(LMBAbstractPrinter lmbAbstractPrinter) {
                            // Redraws only when a printer was actually chosen; the flag is cleared
                            // either way.
                            if (refreshFromSwitchPrinter && lmbAbstractPrinter != null) {
                                initContent();
                            }
                            refreshFromSwitchPrinter = false;
                        }
                    });
                }
            });
        }
    }

    protected void initPrinterDefault() {
        layoutDefault = layout.findViewById(R.id.config_printer_default);
        titleDefault = layout.findViewById(R.id.title_default);
        textSwitchDefault = layout.findViewById(R.id.change_default_printer);
        textNoDefault = layout.findViewById(R.id.no_default_printer);
        refreshDefaultPrinterLines();
    }

    /**
     * Clears and refills the favourite section. With a favourite, it adds one generated row with
     * the star shown and details collapsed, and relabels the switch link. Without one, it shows
     * the no-default message and relabels the link to define a favourite.
     */
    private void refreshDefaultPrinterLines() {
        layoutDefault.removeAllViews();
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if (printer != null) {
            ConfigDeviceViewGenerator viewGenerator = new ConfigDeviceViewGenerator(printer, activity, null, false);
            // Removing the favourite redraws only this section, not the available list.
            viewGenerator.setRemoveListener(new PrinterAdapter.dataSetChangedListener() {
                @Override
                public void onPrinterRemoved(String uuid) {
                    refreshDefaultPrinterLines();
                }

                @Override
                public void notifyDataSetChanged(LMBAbstractPrinter printerNewDefault) {

                }
            });
            View v = viewGenerator.generateDefaultPrinterView();
            v.findViewById(R.id.star_printer).setVisibility(View.VISIBLE);
            v.findViewById(R.id.container_expand_details).setVisibility(View.GONE);
            textNoDefault.setVisibility(View.GONE);
            textSwitchDefault.setText(activity.getResources().getString(R.string.switch_default_printer));
            layoutDefault.addView(v);
        } else {
            textNoDefault.setVisibility(View.VISIBLE);
            textSwitchDefault.setText(activity.getResources().getString(R.string.config_define_favoris));
        }
    }

    /**
     * Loads every stored printer row except the current favourite, comparing the model's uuid
     * column with the stored favourite id. For example, a favourite id ab'c becomes the literal
     * 'ab''c'.
     */
    private static List<PrinterModel> getPrintersAvailable() {
        String ID_COL = new PrinterModel().getUuidCol();
        String idFavoris = RoverCashVariableInstance.FAVORIS_PRINTER.get();
        // Double the quotes so the value cannot break out of the SQL literal
        String escapedIdFavoris = idFavoris == null ? null : idFavoris.replace("'", "''");
        return UIFront.getListOf(PrinterModel.class, "SELECT * FROM peripheriques_imprimantes WHERE " + ID_COL + " != '" + escapedIdFavoris + "'");
    }

    /**
     * Returns a new empty list on every call, so initPrintersDisabled takes its branch that hides
     * the disabled section.
     */
    private static List<PrinterModel> getPrintersNotAvailable() {
        return new ArrayList<>();
    }

    /**
     * With at least one printer, it shows the title, builds a fresh adapter over the cleared
     * container and refreshes it. With none, it clears the container and hides the title, leaving
     * printersAvailableAdapter as it was.
     */
    private void initPrintersAvailable() {
        this.layoutAvailable = layout.findViewById(R.id.config_printer_available);
        this.titleAvailable = layout.findViewById(R.id.title_available);

        List<PrinterModel> lstPrintersAvailable = getPrintersAvailable();

        if (lstPrintersAvailable.size() > 0) {
            titleAvailable.setVisibility(View.VISIBLE);
            layoutAvailable.removeAllViews();
            // Passes true here and false for the disabled list; listener is the shared field that
            // redraws everything on a removal or change.
            printersAvailableAdapter = createPrinterAdapter(layoutAvailable, lstPrintersAvailable, listener, true);
            refreshPrinterList();
        } else {
            layoutAvailable.removeAllViews();
            titleAvailable.setVisibility(View.GONE);
        }
    }


    /**
     * Implemented by subclasses to build the adapter that renders the given models into the given
     * container and reports removals and changes to the given listener.
     */
    protected abstract PrinterAdapter createPrinterAdapter(LinearLayout layoutAvailable, List<PrinterModel> lstPrintersAvailable, PrinterAdapter.dataSetChangedListener listener, boolean setRemoveListener);


    /**
     * A non-empty list shows the title and toggle link, adds a search link past 15 entries, and
     * builds the adapter lazily. An empty list clears the container and hides the title, toggle
     * and search link.
     */
    private void initPrintersDisabled() {

        layoutDisabled = layout.findViewById(R.id.config_printer_disabled);
        titleDisabled = layout.findViewById(R.id.title_disabled);
        btnDisplayPrinterDisabled = layout.findViewById(R.id.config_btn_show_printer_disabled);
        TextView searchPrinter = layout.findViewById(R.id.search_printer);
        searchPrinter.setPaintFlags(searchPrinter.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        List<PrinterModel> lstPrintersNotAvailable = getPrintersNotAvailable();
        if (lstPrintersNotAvailable.size() > 0) {
            titleDisabled.setVisibility(View.VISIBLE);
            btnDisplayPrinterDisabled.setVisibility(View.VISIBLE);
            layoutDisabled.removeAllViews();
            // Search is offered only above 15 entries: 16 shows the link, while 15 leaves it as
            // the layout defines.
            if (lstPrintersNotAvailable.size() > 15) {
                searchPrinter.setVisibility(View.VISIBLE);
                searchPrinter.setOnClickListener(clickedView -> {
                    // Uses the same flag protocol as the switch popup. A chosen printer is saved
                    // with save(true), the disabled list is marked changed, and the screen is
                    // redrawn.
                    refreshFromSwitchPrinter = true;
                    SwitchDevicePopup.Builder printers = SwitchDevicePopup.Printers.build();
                    printers.setDisabledPrinterMode(true);
                    printers.setLibelleBoutonValider(CommonsCore.getResourceString(activity, R.string.config_printer_activate));
                    printers.open(activity, new SwitchDevicePopup.ChangeDeviceListener<LMBAbstractPrinter>() {
                        @Override
                        public void onSelected(LMBAbstractPrinter lmbAbstractPrinter) {
                            if (refreshFromSwitchPrinter && lmbAbstractPrinter != null) {
                                lmbAbstractPrinter.save(true);
                                printersDisabledChanged = true;
                                initContent();
                            }
                            refreshFromSwitchPrinter = false;
                        }
                    });
                });
            }

            // Rebuilds only an adapter that already exists; otherwise the adapter is created on
            // the first toggle click. Clearing the flag stops the next initContent from rebuilding
            // it again.
            if (printersDisabledChanged && printersDisableAdapter != null) {
                initDisableAdapter(lstPrintersNotAvailable);
                printersDisabledChanged = false;
            }

            btnDisplayPrinterDisabled.setPaintFlags(btnDisplayPrinterDisabled.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            btnDisplayPrinterDisabled.setOnClickListener(clickedView -> {
                if (printersDisableAdapter == null) {
                    initDisableAdapter(lstPrintersNotAvailable);
                }
                // When the list is hidden, this shows it and relabels the link to hide, and does
                // the reverse otherwise. The flag is then flipped, so the first click expands the
                // list.
                if (areDisabledPrintersHidden) {
                    layoutDisabled.setVisibility(View.VISIBLE);
                    if (activity != null) {
                        btnDisplayPrinterDisabled.setText(activity.getResources().getString(R.string.hide_printer_disabled));
                    }
                } else {
                    layoutDisabled.setVisibility(View.GONE);
                    if (activity != null) {
                        btnDisplayPrinterDisabled.setText(activity.getResources().getString(R.string.display_printer_disabled));
                    }
                }
                areDisabledPrintersHidden = !areDisabledPrintersHidden;
            });
        } else {
            layoutDisabled.removeAllViews();
            btnDisplayPrinterDisabled.setVisibility(View.GONE);
            titleDisabled.setVisibility(View.GONE);
            searchPrinter.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the disabled adapter with the remove-listener flag off and refreshes it at once.
     */
    private void initDisableAdapter(List<PrinterModel> lstPrintersNotAvailable) {
        printersDisableAdapter = createPrinterAdapter(layoutDisabled, lstPrintersNotAvailable, listener, false);
        refreshDisabledPrinterList();
    }

    /**
     * Skips the refresh while the activity is finishing or destroyed. The adapter is not
     * null-checked, so this must be called only after initDisableAdapter has assigned it.
     */
    public void refreshDisabledPrinterList() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            printersDisableAdapter.refreshList();
        }
    }


    /**
     * Any removal or change reported by either adapter marks the disabled list dirty and redraws
     * every section.
     */
    private PrinterAdapter.dataSetChangedListener listener = new PrinterAdapter.dataSetChangedListener() {
        @Override
        public void onPrinterRemoved(String uuid) {
            printersDisabledChanged = true;
            initContent();
        }

        @Override
        public void notifyDataSetChanged(LMBAbstractPrinter printer) {
            printersDisabledChanged = true;
            initContent();
        }
    };


    /**
     * Uses the same activity guard as refreshDisabledPrinterList. The adapter stays null until a
     * pass finds at least one available printer.
     */
    @Override
    public void refreshPrinterList() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (printersAvailableAdapter != null) {
                printersAvailableAdapter.refreshList();
            }
        }
    }

    @Override
    public void onNewPrinterAdded(LMBAbstractPrinter printer) {
        initContent();
    }
}
