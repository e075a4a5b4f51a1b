/*
 * Builds one expandable row of a printer settings list, bound to a single LMBAbstractPrinter.
 * bindView stores the printer and, when the row is expanded, fills printerDatasList from the
 * header, detail and action hooks: the lines are built on a worker thread and added on the UI
 * thread. Toggles, popups and buttons write changes back to the printer and persist them at once
 * with saveDevice. Pairing and test printing share progressHUD and the printing flag, and their
 * callbacks move every view update onto the UI thread. setOnListener must run before a delete or a
 * successful pairing finishes, since those callbacks use listener without a null check.
 */
package fr.zalritia.commons.activities.configurationsNew.holders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.CommonsHolder;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.view.lineDisplay.LineDisplay;
import fr.zalritia.commons.graphics.view.lineDisplay.LineDisplayButton;
import fr.zalritia.commons.graphics.view.lineDisplay.LineDisplayText;
import fr.zalritia.commons.graphics.view.lineDisplay.LineDisplayToggle;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.PopupIdentifyDevice;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.CheckPopupNice;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.print.PopupEditPrinterParams;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.RCPrinterTestWrapper;
import fr.zalritia.core.printer.wrappers.test.TicketRecetteWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply only the view id of the title; the layout, the line building and all printer
 * actions live here, and the three protected line hooks can be overridden.
 */
public abstract class ConfigPrinterHolder extends CommonsHolder {

    /**
     * Shown only while the row is collapsed; initView hides it for rows that start expanded.
     */
    private ImageView arrow;
    protected LinearLayout printerDatasList;
    /**
     * Visible only for printers that are not matched yet; tapping it starts pairing through
     * startMatchingProcess.
     */
    protected View alert;

    /**
     * Both cheque toggles are created only when the cheque printer feature is enabled and stay
     * null otherwise; their listeners read each other so the two settings stay consistent.
     */
    private LineDisplayToggle toggleControleCheque;
    private LineDisplayToggle toggleImpressionCheque;


    /**
     * Callbacks to the list owner: onPrinterRemoved runs after the printer is archived or deleted,
     * and refreshList runs after a pairing succeeds.
     */
    public interface PrinterHolderListener{
        void onPrinterRemoved(String printerUUid);
        void refreshList();
    }

    /**
     * Set once in initView from the printer count, then changed by expand(); bindView builds the
     * detail lines only while it is true.
     */
    protected boolean expand;

    /**
     * Shared by the pairing and printing flows; each flow replaces it with a new instance, so
     * later callbacks dismiss whichever HUD was created last.
     */
    private LMBSVProgressHUD progressHUD;
    protected PrinterHolderListener listener;

    protected TextView printerName;
    private LineDisplay printerIdentity;
    private LineDisplay printerStatut;

    /**
     * Attached to the alert view only for unmatched printers. The HUD doubles as a cancel button:
     * tapping it dismisses it and stops the search.
     */
    private View.OnClickListener startMatchingProcess = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressHUD = new LMBSVProgressHUD(activity);
            progressHUD.showInView();
            progressHUD.setComment(activity.getString(R.string.clic_pour_arreter));
            progressHUD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressHUD.dismiss();
                    printer.stopMatching();
                }
            });
            // Search results can arrive off the UI thread, so both outcomes post their UI work
            // through runOnUiThread; getParams hands the model name to the search.
            printer.launchMatchProcess(activity, new LMBPrinterUtils.DeviceSearchListener() {
                @Override
                public void onDeviceFound(final LMBAbstractPrinter device) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressHUD.dismiss();
                            new ValidationPopup(activity, activity.getString(R.string.paired_success)).show();
                            listener.refreshList();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressHUD.dismiss();
                            RCToast.makeText(activity, activity.getString(R.string.printer_not_found));
                        }
                    });
                }

                @Override
                public Object getParams() {
                    return printer.getModelName();
                }
            });
        }
    };

    /**
     * Keeps the rule that cheque printing requires cheque reading: switching reading off also
     * switches printing off. For example, with both on, turning reading off leaves both off. The
     * new value is saved straight away.
     */
    private ToggleButtonAnimation.OnButtonToggledListener onControleChequeToggled =
            new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(final ToggleButtonAnimation b, boolean value) {
                    if (!value) {
                        if (toggleImpressionCheque.isToggled()) {
                            toggleImpressionCheque.setToggled(false);
                        }
                    }
                    printer.setLectureCheque(value);
                    printer.saveDevice();
                }
            };

    /**
     * The reverse of onControleChequeToggled: switching printing on forces reading on, so printing
     * is never enabled alone.
     */
    private ToggleButtonAnimation.OnButtonToggledListener onImpressionChequeToggled =
            new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(final ToggleButtonAnimation b, boolean value) {
                    if (value) {
                        if (!toggleControleCheque.isToggled()) {
                            toggleControleCheque.setToggled(true);
                        }
                    }
                    printer.setImpressionCheque(value);
                    printer.saveDevice();
                }
            };


    /**
     * Blocks a second test print while one is running; only printingCallback clears it, on success
     * or failure.
     */
    private boolean printing = false;
    /**
     * When set, the connection callback prints once as soon as the printer reports it is
     * connected, and clears the flag first so the print cannot repeat.
     */
    private boolean hasToPrintAfterConnection = false;

    /**
     * Called by the print manager, possibly off the UI thread. The printing flag is reset on the
     * calling thread, and the HUD and status line are updated on the UI thread.
     */
    private LMBPrintingCallback printingCallback = new LMBPrintingCallback() {
        @Override
        public void onFailed(final String errorMsg) {
            printing = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHUD.dismiss();
                    MessagePopupNice.show(activity, errorMsg, activity.getString(R.string.error));
                    // A failed print leaves the status line reading disconnected; printerStatut
                    // exists only after getPrinterHeaderLines has run.
                    printerStatut.refresh(activity.getString(R.string.disconnected));
                }
            });
        }

        @Override
        public void onDone() {
            printing = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHUD.dismiss();
                    printerStatut.refresh(activity.getResources().getString(R.string.connected));
                }
            });

        }
    };

    protected LMBAbstractPrinter printer;

    public ConfigPrinterHolder(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.config_printer_holder_new, parent, false);
    }

    @Override
    protected void initView() {
        printerName = itemView.findViewById(getPrinterNameResId());
        printerDatasList = itemView.findViewById(R.id.printer_datas_displayed);
        arrow = itemView.findViewById(R.id.config_printer_arrow);
        alert = itemView.findViewById(R.id.printer_alert);
        // Expanded by default when only a few printers are configured
        expand = DatabaseMaster.getInstance().getCountOf("peripheriques_imprimantes") < 5;
        arrow.setVisibility(expand ? View.GONE : View.VISIBLE);
    }

    public void setOnListener(PrinterHolderListener listener) {
        this.listener = listener;
    }

    /**
     * Sets every visibility in both directions, so a reused holder keeps nothing from the printer
     * it showed before. The edit-name button appears only when expanded, and collapsed rows skip
     * building their lines.
     */
    public void bindView(fr.zalritia.core.printer.printers.LMBAbstractPrinter printer) {
        this.printer = printer;

        printerName.setText(printer.getDisplayableName());
        View modif = itemView.findViewById(R.id.config_printer_edit_lib);
        if (expand) {
            modif.setVisibility(View.VISIBLE);
        } else {
            modif.setVisibility(View.GONE);
        }
        modif.setOnClickListener(new PerformedClickListener(Log_User.Element.CONFIG_IMPRIMANTES_CLICK_EDIT_NAME) {
            @Override
            public void performClick(View v) {
                onClickEditPrinterName();
            }
        });

        if (expand) {
            generatePrinterDataList();
        }
        printerDatasList.setVisibility(expand ? View.VISIBLE : View.GONE);
        // Rotation is set directly here, while expand() animates it; 180 points the arrow up for
        // an open row.
        arrow.setRotation(expand ? 180 : 0);
        if (!printer.isMatched()) {
            alert.setVisibility(View.VISIBLE);
            alert.setOnClickListener(startMatchingProcess);
        } else {
            alert.setVisibility(View.GONE);
        }
        // The delete button is wired with this printer's UUID, and the runnable tells the list
        // owner to drop the row.
        initSupprimer(activity, itemView.findViewById(R.id.btnSupprimer), printer.getUUID(), new Runnable() {
            @Override
            public void run() {
                listener.onPrinterRemoved(printer.getUUID());
            }
        });
    }

    /**
     * Returns without wiring the button when the view or context is null or the UUID is blank, so
     * the button then does nothing. In the popup the yes button is labelled archive and calls
     * archivePrinter, while the no button is labelled delete and calls deletePrinter. Either
     * choice then runs performedOnDeleted when it is given.
     */
    public static void initSupprimer(final Context context, View btnSupprimer, String printerUUID, final Runnable performedOnDeleted) {
        if (btnSupprimer == null) {
            return;
        }
        if (context == null) {
            return;
        }
        if (StringUtils.isBlank(printerUUID)) {
            return;
        }
        btnSupprimer.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(context, R.string.delete_peripherique_sure), CommonsCore.getResourceString(context, R.string.delete));
                yesNoPopupNice.setNoButtonText(CommonsCore.getResourceString(context, R.string.delete));
                yesNoPopupNice.setYesButtonText(CommonsCore.getResourceString(context, R.string.archiver));
                yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean isYesClicked) {
                        if (isYesClicked) {
                            LMBPrinterUtils.archivePrinter(printerUUID);
                        } else {
                            LMBPrinterUtils.deletePrinter(printerUUID);
                        }
                        if (performedOnDeleted != null) {
                            performedOnDeleted.run();
                        }
                    }
                });
                yesNoPopupNice.show(context);
            }
        });

    }

    /**
     * Clears the rows at once so stale values disappear, then builds the LineDisplay objects on a
     * worker thread. synchronized covers only starting that thread, so the UI-thread step clears
     * again before adding, in case an earlier run has already added its rows.
     */
    private synchronized void generatePrinterDataList() {
        printerDatasList.removeAllViews();
        Utils.ThreadUtils.createAndStart(getClass(), "generatePrinterDataList", new Runnable() {
            @Override
            public void run() {
                final List<LineDisplay> lines = getPrinterLines();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printerDatasList.removeAllViews();
                        // Separators go only between rows: three lines give line, separator, line,
                        // separator, line, which is five views.
                        for (int i = 0; i < lines.size(); i++) {
                            printerDatasList.addView(lines.get(i).generateView(activity));
                            if (i < lines.size() - 1) {
                                printerDatasList.addView(generateSeparator());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A full-width divider one dp tall, converted to pixels for the screen density, drawn in light
     * grey.
     */
    private View generateSeparator() {
        View sep = new View(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.convertDpToPixelInt(1, activity));
        sep.setLayoutParams(lp);
        sep.setBackgroundColor(ContextCompat.getColor(activity, R.color.gris_clair));
        return sep;
    }

    /**
     * Uses the same listener for the arrow and the title, so tapping either one triggers the
     * owner's expand or collapse logic.
     */
    public void setArrowOnClick(View.OnClickListener onClickListener) {
        arrow.setOnClickListener(onClickListener);
        printerName.setOnClickListener(onClickListener);
    }

    public boolean isExpanded() {
        return expand;
    }

    /**
     * Rebuilds the lines on each expand so they show the printer's current state; collapsing only
     * hides them.
     */
    public void expand(boolean expand) {
        this.expand = expand;
        if (expand) {
            generatePrinterDataList();
        }
        printerDatasList.setVisibility(expand ? View.VISIBLE : View.GONE);
        arrow.animate().rotation(expand ? 180 : 0).start();
    }

    /**
     * The order header, detail, actions fixes the display order; subclasses change content by
     * overriding the three protected hooks.
     */
    private List<LineDisplay> getPrinterLines() {
        List<LineDisplay> lines = new ArrayList<>();
        lines.addAll(getPrinterHeaderLines());
        lines.addAll(getPrinterDetailLines());
        lines.addAll(getPrinterActionLines());
        return lines;
    }

    /**
     * Keeps references to the identification and status lines so later callbacks can refresh them
     * in place. A subclass override must still assign printerIdentity and printerStatut, because
     * printingCallback and onClickIdentifyPrinter refresh them.
     */
    protected List<LineDisplay> getPrinterHeaderLines() {
        List<LineDisplay> lines = new ArrayList<>();
        lines.add(new LineDisplayText(activity.getResources().getString(R.string.printer_address), printer.getAddress()));
        // A printer without identification shows the literal "N.A".
        lines.add(printerIdentity = new LineDisplayText(activity.getResources().getString(R.string.device_identification), printer.getIdentification() == null ? "N.A" : printer.getIdentification()));

        // Takes the first state that holds, in the order connected, connecting, disconnected; if
        // none holds, the status is an empty string.
        String status = printer.isConnected() ? activity.getResources().getString(R.string.connected)
                : printer.isConnecting() ? activity.getResources().getString(R.string.connecting) + "..."
                : printer.isDisconnect() ? activity.getResources().getString(R.string.disconnected)
                : "";

        lines.add(printerStatut = new LineDisplayText(activity.getResources().getString(R.string.config_statut), status));
        return lines;
    }

    /**
     * Each toggle appears only when it applies: the displayer toggle for printers implementing
     * WithDisplayer, the drawer toggle when AcceptsDrawer is true, and the cheque toggles when the
     * feature is enabled.
     */
    protected List<LineDisplay> getPrinterDetailLines() {
        List<LineDisplay> lines = new ArrayList<>();
        if (printer instanceof WithDisplayer) {
            lines.add(new LineDisplayToggle(activity.getResources().getString(R.string.config_display_device_connected), ((WithDisplayer) printer).haveDisplayer(), (b, value) -> {
                if (value) {
                    ((WithDisplayer)printer).addDisplayer();
                    // Only the favourite printer drives the displayer manager, so only then is it
                    // reloaded and sent a confirmation followed by the default message.
                    if(printer.isFavori()) {
                        LMBDisplayerManager.getInstance().forceReload();
                        LMBDisplayerManager.getInstance().post(activity.getResources().getString(R.string.printer_display_connected));
                        LMBDisplayerManager.getInstance().postDefaultMessage();
                    }
                } else {
                    ((WithDisplayer)printer).removeDisplayer();
                }
            }));
        }

        if (printer.AcceptsDrawer()) {
            // The label differs between tab mode and the other mode; the value is saved on every
            // change.
            lines.add(new LineDisplayToggle(
                    activity.getResources().getString(
                            CommonsCore.isTabMode() ? R.string.config_display_device_drawer : R.string.p_config_display_device_drawer
                    ),
                    printer.isTiroirCaisse(), (b, value) -> {
                printer.setTiroirCaisse(value);
                printer.saveDevice();
            }));
        }
        if (Fonctionnalites.materiel.imprimanteCheque.get()) {
            toggleControleCheque = new LineDisplayToggle(activity.getResources().getString(R.string.config_check_read), printer.isLectureCheque(), onControleChequeToggled);
            toggleImpressionCheque = new LineDisplayToggle(activity.getResources().getString(R.string.config_check_print), printer.isImpressionCheque(), onImpressionChequeToggled);
            lines.add(toggleControleCheque);
            lines.add(toggleImpressionCheque);
        }
        return lines;
    }

    /**
     * The plain test passes null sections, which selects the built-in test ticket in print().
     */
    protected List<LineDisplay> getPrinterActionLines() {
        List<LineDisplay> lines = new ArrayList<>();
        lines.add(new LineDisplayButton(activity.getString(R.string.printer_test), activity.getString(R.string.config_printer_test), RCCommons.getColor(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onClickPrintTest(null);
            }
        }));

        // The sectioned receipt test is offered only in debug or staging builds.
        if(DebugHolder.isDebugOrStaging()){
            lines.add(new LineDisplayButton(activity.getString(R.string.printer_test_format), activity.getString(R.string.config_printer_test), RCCommons.getColor(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPopupTicketRecette();
                }
            }));
        }

        lines.add(new LineDisplayButton(activity.getString(R.string.printer_edit_params), activity.getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEditParams();
            }
        }));

        lines.add(new LineDisplayButton(activity.getString(R.string.printer_edt_identification), activity.getResources().getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIdentifyPrinter();
            }
        }));
        return lines;
    }

    /**
     * Blank input is ignored, so the name can never be cleared. A valid name is saved and shown in
     * the title at once.
     */
    protected void onClickEditPrinterName() {
        InputPopupNice input = new InputPopupNice(activity.getString(R.string.printer_lib_edt));
        input.setDefaultValue(printer.getDeviceName());
        input.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
            @Override
            public void onValidated(String result) {
                if (StringUtils.isNotBlank(result)) {
                    printer.setDeviceName(result);
                    printer.saveDevice();
                    printerName.setText(result);
                }
            }
        });
        input.show(activity);
    }

    ;

    /**
     * Messages from the parameters popup can arrive off the UI thread, so each one is posted there
     * as a short toast.
     */
    protected void onClickEditParams() {
        new PopupEditPrinterParams(activity, printer, new PopupEditPrinterParams.OnShowMessageListener() {
            @Override
            public void onShowMessage(final String s) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RCToast.makeText(activity, s, Toast.LENGTH_SHORT);
                    }
                });
            }
        }).show();
    }

    ;

    /**
     * On success it plays a sound, shows the identified value, stores and saves it on the printer,
     * and refreshes the identification line so the value shows without rebuilding the list.
     */
    protected void onClickIdentifyPrinter() {
        new PopupIdentifyDevice(activity, printer, new PopupIdentifyDevice.scanPopupListener() {
            @Override
            public void onIdentificationSuccess(DeviceIdentification identification) {
                TouchSoundsUtils.doSound(activity);
                new ValidationPopup(activity, identification.getValue()).show();
                printer.setIdentification(identification);
                printer.saveDevice();
                printerIdentity.refresh(identification.getValue());
            }
        }).show();
    }

    ;

    /**
     * Returns at once while a print is running. Tapping the HUD only hides it: the print goes on,
     * and printing stays true until printingCallback reports.
     */
    protected void onClickPrintTest(List<TicketRecetteWrapper.SectionTicketRecette> sections) {
        if (printing) {
            return;
        }
        printing = true;
        progressHUD = new LMBSVProgressHUD(activity, activity.getString(R.string.printing));
        progressHUD.showInView();

        progressHUD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressHUD.dismiss();
            }
        });

        print(sections);
    }

    /**
     * Every section is offered as a checkable item. The sections the user keeps checked are passed
     * on in order; with none checked, an empty list, not null, reaches print().
     */
    private void launchPopupTicketRecette(){
        activity.runOnUiThread(() -> {
            CheckPopupNice checkPopupNice = new CheckPopupNice(CommonsCore.getResourceString(activity, R.string.display_popup_select_section_recette));
            // Every section starts checked. The popup cannot be cancelled, and closing it
            // dismisses progressHUD when this holder has created one.
            checkPopupNice.setCancellable(false);

            for(TicketRecetteWrapper.SectionTicketRecette sectionTicketRecette : TicketRecetteWrapper.SectionTicketRecette.getAllSectionTicketRecette()){
                checkPopupNice.addCheckableItem(new CheckPopupNice.Checkable(sectionTicketRecette.getLibelle(activity), true, sectionTicketRecette));
            }

            checkPopupNice.setOnValidateListener(new CheckPopupNice.OnPopupValidatedListener() {
                @Override
                public void onChoiceDone(List<CheckPopupNice.Checkable> selectedValues, List<CheckPopupNice.Checkable> remainingValues) {
                    List<TicketRecetteWrapper.SectionTicketRecette> sections = new ArrayList<>();
                    for(CheckPopupNice.Checkable checkable : selectedValues){
                        sections.add((TicketRecetteWrapper.SectionTicketRecette) checkable.get());
                    }
                    // A non-null list, even an empty one, sends print() down the queued
                    // TicketRecetteWrapper path.
                    onClickPrintTest(sections);
                }
            });
            checkPopupNice.setOnCloseListener(() -> {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
            });
            checkPopupNice.show(activity);
        });
    }

    /**
     * Sectioned tests are queued first and then printed with the callback; a null list sends the
     * built-in test wrapper straight to the printer in one call.
     */
    private void print(List<TicketRecetteWrapper.SectionTicketRecette> sections){
        if(sections != null){
            RCSinglePrinterManager.Queue(printer, new TicketRecetteWrapper(printer, sections));
            RCSinglePrinterManager.Print(printingCallback);
        }else {
            RCSinglePrinterManager.Print(printer, new RCPrinterTestWrapper(printer), printingCallback);
        }
    }

    /**
     * Serves both as the connection and disconnection callback. Each UI update is posted to the UI
     * thread, and any print waiting for the connection is run or failed from here.
     */
    private class ConfigPrinterConnexionCallback implements LMBConnectionCallback, LMBDisconnectionCallback{

        private boolean isRecette = false;
        @Override
        public void onConnected() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RoverCashMessageService.getInstance().postInfo(activity.getResources().getString(R.string.printer_connected));
                }
            });
            // Sharing onAlreadyConnected means a fresh connection and an existing one both refresh
            // the status and start any pending print.
            onAlreadyConnected();
        }

        @Override
        public void onAlreadyConnected() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    printerStatut.refresh(activity.getResources().getString(R.string.connected));
                }
            });
            if (hasToPrintAfterConnection) {
                hasToPrintAfterConnection = false;
                print(null);
            }
        }

        @Override
        public void onDisconnected(Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    printerStatut.refresh(activity.getResources().getString(R.string.disconnected));
                    RoverCashMessageService.getInstance().postInfo(activity.getResources().getString(R.string.printer_disconnected));
                }
            });

            // A print that was waiting for the connection is reported as failed through
            // printingCallback, which also resets printing and dismisses the HUD.
            if (hasToPrintAfterConnection) {
                hasToPrintAfterConnection = false;
                printingCallback.onFailed(e.getMessage());
            }
        }

        @Override
        public void onDisconnected() {
            // The no-argument form passes a new Exception, whose message is null, so a pending
            // print fails with a null error message.
            onDisconnected(new Exception());
        }

        /**
         * A failed disconnection leaves the status line and the pending print flag unchanged.
         */
        @Override
        public void onDiconnectionFailed() {
        }
    }

    ;


    /**
     * Id of the TextView in config_printer_holder_new that shows the printer name; initView
     * resolves it.
     */
    public abstract int getPrinterNameResId();
}
