/*
 * Builds the backups screen. It inflates the tablet or phone layout, shows the health icon and the
 * date of the last successful backup, lists remote saves together with locally failed ones, and
 * lets permitted sellers create, restore or delete saves. When the closing licence case applies
 * and the active profile is LMB, it can also start a terminal closing. Loading runs
 * LMBDeportedSave.listSaves on a background pool, and its listener refreshes the header and builds
 * a SavesAdapter over the merged list. All flows share the progressHUD field and the view fields
 * that initBlockSave binds, so the constructor binds views before anything loads.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.PopUpDeportedSave;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.terminal.GestionClotureTerminalPopup;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.terminalCaisse.ClotureTerminal;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.LegislationZero;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.sending.AutoSave24h;
import fr.zalritia.core.sending.LMBDeportedSave;
import fr.zalritia.core.task.RCAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONObject;

/**
 * Plain controller rather than a framework fragment; the host activity embeds the view returned by
 * getView and calls onDestroy when it is done.
 */
public class SauvegardesFragment {

    private final Activity activity;
    private final View layout;

    /**
     * These header views are bound by initBlockSave and written by refreshHealthState and
     * refreshLastSave, including from the list callbacks.
     */
    private TextView txtDateLastSave;
    private TextView txtSaveTxtMsg;
    private ImageView imgSaveState;
    private ListView lstViewSaves;
    /**
     * Shared by loading, closing, deleting and restoring; each flow replaces or reuses it, so only
     * the latest HUD is dismissed by a callback.
     */
    private LMBSVProgressHUD progressHUD;

    /**
     * The order matters: initLastSaveOk binds the header views and initContent binds lstViewSaves
     * before loadContent starts a callback that writes to them.
     */
    public SauvegardesFragment(Activity activity){
        this.activity = activity;
        this.layout = activity.getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.sauvegarde_activity : R.layout.p_sauvegarde_activity, null, false);
        initLastSaveOk();
        initContent();
        loadContent();
        // Registers loadContent with AutoSave24h so that an automatic save can trigger a full
        // reload of this screen.
        AutoSave24h.setListener(this::loadContent);
    }

    public View getView() {
        return layout;
    }

    /**
     * Shows or hides the closing and in-progress blocks, then binds the list. Both the btnSave
     * button and the header button lead to the same save confirmation.
     */
    private void initContent(){
        afficheBlockCloture();
        afficheBlockSauvegardeEnCours();
        lstViewSaves = (ListView) layout.findViewById(R.id.imported_saves_list);
        View btnRefresh = layout.findViewById(R.id.btnSave);
        if(btnRefresh != null){
            btnRefresh.setOnClickListener(new PerformedClickListener(Log_User.Element.CONFIG_SAUVEGARDE_GENERER) {
                @Override
                public void performClick(View view) {
                    save();
                }
            });
        }
    }

    /**
     * The closing block is wired only if it exists in the inflated layout. It stays visible when
     * the CLOTURE licence case applies and the active profile is LMB, and is hidden otherwise.
     */
    private void afficheBlockCloture() {
        if(layout != null && layout.findViewById(R.id.block_config_cloture_caisse) != null) {
            if (RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.CLOTURE) && ProfileHolder.isActiveProfileLMB()) {
                // Listing saves needs the network, so it runs on SAFE_THREAD_POOL_EXECUTOR behind
                // a HUD, and onListLoadedListenerCloture decides between closing and saving.
                layout.findViewById(R.id.block_cloture_txt_btn).setOnClickListener((view) -> {
                    progressHUD = new LMBSVProgressHUD(activity, CommonsCore.getResourceString(activity, R.string.loading));
                    progressHUD.showInView();
                    new RCAsyncTask("affichage de la liste des sauvegardes") {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            LMBDeportedSave.listSaves(onListLoadedListenerCloture);
                            return null;
                        }
                    }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
                });
            } else {
                layout.findViewById(R.id.block_config_cloture_caisse).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the in-progress block when the last archive is in any status other than ok or
     * echec_transfert, labelled with that status. Nothing here hides the block in the opposite
     * case, so its hidden state must come from the layout.
     */
    private void afficheBlockSauvegardeEnCours() {
        Sauvegardes currentSave = SaveManager.getInstance().getLastArchive();
        if(currentSave != null && currentSave.getStatus() != ArchivesTables.ArchiveStatut.ok && currentSave.getStatus() != ArchivesTables.ArchiveStatut.echec_transfert){
            layout.findViewById(R.id.block_sauvegarde_en_cours).setVisibility(View.VISIBLE);
            TextView textStatut = (TextView) layout.findViewById(R.id.txt_statut_sauvegarde_en_cours);
            textStatut.setText(currentSave.getStatus().getLibelle(activity));
        }
    }

    /**
     * Fallback for the closing flow when no save from today exists: it opens the deported-save
     * popup with a message about launching the closing.
     */
    private void launchSave() {
        PopUpDeportedSave.open(activity, CommonsCore.getResourceString(
                activity, R.string.deported_save_launch_cloture));
    }

    /**
     * Decides the closing flow from the first save in the listed result. If that save is dated the
     * same calendar day as now, it asks for confirmation; if the list is empty, null or the first
     * save is from another day, it opens the save popup instead. Any exception in this path is
     * only printed.
     */
    private final LMBDeportedSave.ListSaveListener onListLoadedListenerCloture = new LMBDeportedSave.ListSaveListener() {
        @Override
        public void onEndListed(List<Sauvegardes.LMBSave> saves) {
            try{
                progressHUD.dismiss();
                if(saves != null && !saves.isEmpty()) {
                    if (DateUtils.isSameDay(new Date(), saves.get(0).getDate())) {
                        String question =     activity.getString(R.string.cloture_terminal_message)
                                + System.getProperty ("line.separator")
                                + activity.getString(R.string.cloture_terminal_message_save
                                , LMBDateDisplay.getDisplayableDateAndTime(saves.get(0).getDate()))
                                + "." + System.getProperty ("line.separator") + System.getProperty ("line.separator")
                                + CommonsCore.getResourceString(activity, R.string.cloture_terminal_message_actions)
                                + System.getProperty ("line.separator") + "     - "
                                + CommonsCore.getResourceString(activity, R.string.cloture_terminal_message_impression);

                        // The NF line is added only when the current legislation is not
                        // LegislationZero; the print and back-office lines are always listed.
                        if(!(Legislation.getInstance() instanceof LegislationZero)) {
                            question += System.getProperty("line.separator") + "     - "
                                + CommonsCore.getResourceString(activity, R.string.cloture_terminal_message_NF);
                        }

                        question +=  System.getProperty ("line.separator") + "     - "
                                + CommonsCore.getResourceString(activity, R.string.cloture_terminal_message_BO);

                        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(question,
                                CommonsCore.getResourceString(activity, R.string.cloture_terminal_confirmation));
                        yesNoPopupNice.setNoHtml();
                        yesNoPopupNice.setYesButtonText(CommonsCore.getResourceString(activity, R.string.yes_confirmer));
                        // The reset line goes in the bold message, separate from the plain list in
                        // the question, so it stands out in the popup.
                        yesNoPopupNice.setBoldMessage("     - "
                                + CommonsCore.getResourceString(activity, R.string.cloture_terminal_message_reinit));
                        yesNoPopupNice.setGravityMessage(Gravity.START);
                        // Only a positive answer acts: it closes the popup, queues a
                        // ClotureTerminal as a CUSTOM event for the connectors, then opens the
                        // closing management popup. A negative answer does nothing here, and the
                        // popup cannot be dismissed by cancelling.
                        yesNoPopupNice.setOnValidateListener(confirmed -> {
                            if (confirmed) {
                                yesNoPopupNice.close();
                                ConnecteurManager.queueIn(new ClotureTerminal(), LMBEvent.Type.CUSTOM);
                                new GestionClotureTerminalPopup(activity).show();
                            }
                        });
                        yesNoPopupNice.setCancellable(false);
                        yesNoPopupNice.show(activity);
                    }
                    else {
                        launchSave();
                    }
                }
                else {
                    launchSave();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed() {
            try {
                progressHUD.dismiss();
                RCToast.makeText(activity, CommonsCore.getResourceString(activity,
                        R.string.error_saves_loading), Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds the header block with the restyled button (showToast false), and its click runs the
     * same save confirmation as btnSave.
     */
    private void initLastSaveOk(){
        initBlockSave(layout.findViewById(R.id.block_config_sauvegardes), false, view -> {
            save();
        });
    }

    /**
     * Two chained popups. The first asks to save now, showing the current date and time. On yes, a
     * row is inserted with SendingMode.FORCE and a second popup asks to restart. On yes again, a
     * HUD is shown and the app is closed 3000 ms later on the main looper. A no at either step
     * stops the chain.
     */
    private void save(){
        final Date currentDate = new Date();
        YesNoPopupNice.open(activity, activity.getResources().getString(R.string.deported_saves_save),
                CommonsCore.getResourceString(activity, R.string.deported_saves_ask_save
                        , LMBDateDisplay.getDisplayableDate(currentDate), LMBDateDisplay.getDisplayableTime(currentDate))).setOnValidateListener(confirmed -> {
            if(confirmed){
                SaveManager.getInstance().insertRow(AppArchiveManager.SendingMode.FORCE);
                YesNoPopupNice.open(activity,activity.getResources().getString(R.string.deported_saves_save),
                        activity.getResources().getString(R.string.deported_saves_restart))
                        .setOnValidateListener(confirmed1 -> {
                            if(confirmed1) {
                                LMBSVProgressHUD hud = new LMBSVProgressHUD(activity);
                                hud.showTest(activity, CommonsCore.getResourceString(activity, R.string.restard_imminent));
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    CommonsCore.closeApp(activity, true);
                                }, 3000);
                            }
                        });
            }
        });
    }

    /**
     * Creates a fresh HUD for every reload and lists the saves in the background;
     * onListLoadedListener handles the result on whatever thread LMBDeportedSave calls back on.
     */
    private void loadContent(){
        progressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.loading));
        progressHUD.showTest(activity, activity.getResources().getString(R.string.loading));
        new RCAsyncTask("Page de sauvegarde") {
            @Override
            protected Object doInBackground(Object[] params) {
                LMBDeportedSave.listSaves(onListLoadedListener);
                return null;
            }
        }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    /**
     * The confirmation shows the save date through Date.toString, not the app formatters. A
     * negative answer returns without downloading.
     */
    private void restore(final Sauvegardes.LMBSave save){
        YesNoPopupNice.open(activity, activity.getResources().getString(R.string.deported_saves_restore_save),
                activity.getResources().getString(R.string.deported_saves_ask_restore_save, save.getDate().toString()))
                .setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean confirmed) {
                        if (!confirmed) {
                            return;
                        }
                        getSave(save);
                    }
                });
    }

    /**
     * After confirmation, the local row is removed first, then the remote delete is requested.
     * Success and error handlers both dismiss the HUD, reload the list and rebind the header, so
     * the screen is refreshed whatever the remote outcome.
     */
    private void delete(final Sauvegardes.LMBSave save){
        YesNoPopupNice.open(activity, activity.getResources().getString(R.string.deported_saves_delete_save),
                activity.getResources().getString(R.string.deported_saves_ask_delete_save, save.getDate().toString()))
                .setOnValidateListener(confirmed -> {
                    if (!confirmed) {
                        return;
                    }
                        progressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.ventes_suppression));
                        progressHUD.showTest(activity, activity.getResources().getString(R.string.ventes_suppression));
                        QueryExecutor.rawQuery("DELETE FROM sauvegardes WHERE id_sauvegarde = "+save.getId());
                        LMBDeportedSave.DeleteSaveListener listener = new LMBDeportedSave.DeleteSaveListener() {
                            @Override
                            public void onSuccess() {
                                progressHUD.dismiss();
                                loadContent();
                                initLastSaveOk();
                            }

                            @Override
                            public void onError() {
                                progressHUD.dismiss();
                                loadContent();
                                initLastSaveOk();
                            }
                        };
                        LMBDeportedSave.deleteSave(save.getId(), listener);
                });
    }

    /**
     * This reuses the progressHUD left by the last loadContent or delete rather than creating one.
     * The HUD is dismissed on success before the restart, or on failure. An unsuccessful
     * restore dismisses it and shows an error.
     */
    private void getSave(final Sauvegardes.LMBSave saveItem){
        progressHUD.showInView();
        progressHUD.setMessage(activity.getResources().getString(R.string.new_version_downloading));
        // The HUD message follows the restore phases: downloading, then restoration once the
        // download ends, then restoring when the data step reports. A successful restore restarts
        // the app.
        LMBDeportedSave.downloadSave(saveItem, new LMBDeportedSave.RestoreSaveListener() {
            @Override
            public void onDownloadedEnded() {
                progressHUD.setMessage(activity.getResources().getString(R.string.deported_saves_restauration));
            }

            @Override
            public void onDatasRestored(boolean isSuccess) {
                progressHUD.setMessage(activity.getResources().getString(R.string.deported_saves_restoring));
                if (isSuccess) {
                    progressHUD.dismiss();
                    CommonsCore.restartApp(activity);
                } else {
                    progressHUD.dismiss();
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_occured),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                progressHUD.dismiss();
                Toast.makeText(activity, activity.getResources().getString(R.string.error_occured),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Not final, because onDestroy clears it; loadContent passes the current value to listSaves.
     */
    private LMBDeportedSave.ListSaveListener onListLoadedListener = new LMBDeportedSave.ListSaveListener() {
        @Override
        public void onEndListed(List<Sauvegardes.LMBSave> saves) {
            try {
                // With at least one remote save, the health icon is computed from the first one.
                // The header date is refreshed through the LMBSave overload.
                if (saves.size() > 0) {
                    refreshHealthState(SaveManager.getInstance().getHealthState(saves.get(0)));
                    refreshLastSave(saves.get(0));
                }
                progressHUD.dismiss();
                // Local failed saves are appended after the remote ones into the list received
                // from the callback, so remote entries keep their order and come first.
                saves.addAll(loadSavesEchec());
                displaySaves(saves);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed() {
            try {
                Log_Dev.general.e(SauvegardesFragment.class, "ListSaveListener#onFailed", "onFailed load saves");
                displaySaves(loadSavesEchec());
                progressHUD.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Drops the list listener reference. A reload started after this passes null to listSaves.
     */
    public void onDestroy() {
        this.onListLoadedListener = null;
    }

    /**
     * Public so other screens can reuse the header block with their own click handler. It binds
     * each view before the refresh call that writes to it. The health icon and last OK archive
     * come from SaveManager's current state, not from the remote list.
     */
    public void initBlockSave(View parent, boolean showToast, View.OnClickListener clickSaveListener) {
        imgSaveState = (ImageView) parent.findViewById(R.id.img_save);
        refreshHealthState(SaveManager.getInstance().getHealthState());
        txtDateLastSave = (TextView) parent.findViewById(R.id.block_save_txt_date);
        txtSaveTxtMsg = (TextView) parent.findViewById(R.id.block_save_txt_msg);
        refreshLastSave(SaveManager.getInstance().getLastArchiveOk());
        TextView txtBtn = (TextView) parent.findViewById(R.id.block_save_txt_btn);

        // When showToast is false, the button is restyled with the "perform backup" label, white
        // text and a green rounded outline; otherwise the layout's own text and style are kept.
        if(!showToast){
            txtBtn.setText(parent.getContext().getResources().getString(R.string.effectuer_sauvegarde));
            txtBtn.setTextColor(Color.WHITE);
            Drawable drWhite = RCCommons.getColoredDrawable(parent.getContext(), R.drawable.dr_contour_rounded_green);
            txtBtn.setBackground(drWhite);
        }

        // Only sellers allowed to administer backups see the button and get the click handler. For
        // others it is hidden and no listener is attached.
        if(VendeurHolder.getInstance().getCurrent().canAdminSauvegardes()){
            txtBtn.setVisibility(View.VISIBLE);
            txtBtn.setOnClickListener(clickSaveListener);
        }
        else {
            txtBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A null state leaves the current icon unchanged. OK, MEDIUM and ALERT map to the success,
     * transfer and failure shields.
     */
    private void refreshHealthState(AppHealthState saveHealthState) {
        if (saveHealthState != null) {
            switch (saveHealthState) {
                case OK:
                    imgSaveState.setImageResource(R.drawable.security_ok_full);
                    break;
                case MEDIUM:
                    imgSaveState.setImageResource(R.drawable.security_transfert_full);
                    break;
                case ALERT:
                    imgSaveState.setImageResource(R.drawable.security_echec_full);
                    break;
            }
        }
    }

    /**
     * Builds the date from its parts so the month appears as a localized name. Calendar.MONTH is
     * zero-based, so March gives 2, and adding 1 gives the 3 that getStringMonth expects. With no
     * archive, the message line is hidden and the "no backup" text is shown.
     */
    private void refreshLastSave(Sauvegardes sauvegardesOk) {
        if (sauvegardesOk != null) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sauvegardesOk.getDate());

            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            final int month = calendar.get(Calendar.MONTH) + 1;
            final int year = calendar.get(Calendar.YEAR);

            txtDateLastSave.setText(activity.getResources().getString(R.string.phrase_date_1
                    , String.valueOf(day)
                    , fr.zalritia.core.utils.DateUtils.getStringMonth(activity, month)
                    , String.valueOf(year)
                    , LMBDateFormatters.getTimeFormatter().format(sauvegardesOk.getDate())));
            txtSaveTxtMsg.setVisibility(View.VISIBLE);
        } else {
            txtSaveTxtMsg.setVisibility(View.GONE);
            txtDateLastSave.setText(activity.getResources().getString(R.string.aucune_sauvegarde));
        }
    }

    /**
     * Reads local rows whose statut is echec or echec_transfert, newest date first. Each row map
     * is wrapped in a JSONObject so that the LMBSave constructor can parse it. No matching rows
     * gives an empty list.
     */
    private List<Sauvegardes.LMBSave> loadSavesEchec() {
        List<HashMap<String, Object>> sauvegardeQuery = QueryExecutor.rawSelect("SELECT * FROM sauvegardes WHERE statut = '"
                + ArchivesTables.ArchiveStatut.echec.name()+ "' OR statut = '"+ArchivesTables.ArchiveStatut.echec_transfert.name()+"' ORDER BY date DESC");
        List<Sauvegardes.LMBSave> saves = new ArrayList<>();
        if (!sauvegardeQuery.isEmpty()) {
            for (HashMap<String, Object> row : sauvegardeQuery) {
                saves.add(new Sauvegardes.LMBSave(new JSONObject(row)));
            }
        }
        return saves;
    }

    /**
     * An empty list hides the ListView, and the previous adapter stays attached. Otherwise a new
     * adapter replaces the old one on each load.
     */
    private void displaySaves(List<Sauvegardes.LMBSave> saves) {
        if (!saves.isEmpty()) {
            lstViewSaves.setVisibility(View.VISIBLE);
            lstViewSaves.setAdapter(new SavesAdapter(saves));
        } else {
            lstViewSaves.setVisibility(View.GONE);
        }
    }

    private void refreshLastSave(Sauvegardes.LMBSave save) {
    }

    /**
     * Adapter over the merged save list, keyed by position. It reads the active profile on every
     * bind, so the button visibility follows profile changes on redraw.
     */
    private class SavesAdapter extends BaseAdapter {

        private List<Sauvegardes.LMBSave> items;

        private SavesAdapter(List<Sauvegardes.LMBSave> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Sauvegardes.LMBSave getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because saves from both sources share one list and nothing
            // here guarantees unique ids across them.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SaveHolder holder;
            View returned;
            // A recycled view is reused only when it carries a SaveHolder tag; otherwise the
            // tablet or phone item layout is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                if (CommonsCore.isTabMode()) {
                    returned = activity.getLayoutInflater().inflate(R.layout.sauvegarde_item, parent, false);
                } else {
                    returned = activity.getLayoutInflater().inflate(R.layout.p_sauvegarde_item, parent, false);
                }
                holder = new SaveHolder(returned);
                returned.setTag(holder);
            } else {
                holder = (SaveHolder) convertView.getTag();
                returned = convertView;
            }

            final Sauvegardes.LMBSave item = getItem(position);
            holder.txtDate.setText(LMBDateFormatters.getDateAndTimeFormatter(false).format(item.getDate()));

            // A status equal to the item's own OK status gives the success icon and text.
            // echec_transfert gives the transfer variants, and every other status gives the
            // failure variants.
            boolean isStatutOk = item.getStatus() == item.getOkStatut();
            int resImg = isStatutOk ? R.drawable.security_ok_full : item.getStatus() == ArchivesTables.ArchiveStatut.echec_transfert ? R.drawable.security_transfert_full : R.drawable.security_echec_full;

            holder.imgSave.setImageResource(resImg);

            int resStatutText = isStatutOk ? R.string.sauvegarde_success : item.getStatus() == ArchivesTables.ArchiveStatut.echec_transfert ? R.string.sauvegarde_erreur_transfert : R.string.sauvegarde_echec;
            holder.txtStatut.setText(activity.getResources().getString(resStatutText));

            // Size uses strict thresholds with integer division below a gigabyte. For example,
            // 5000000 bytes is above 1048576, so it shows as 4Mo (5000000 / 1048576 = 4). Exactly
            // 1024 bytes stays "1024 o". Above 1073741824 bytes, the size is divided as a float
            // and passed to displayQte with a suffix of Go.
            if (isStatutOk) {
                long size = item.getSize();
                String sizeString = size+" o";
                if(size > 1073741824L){
                    sizeString = LMBNumberDisplay.displayQte((float) size / 1073741824f, 1)+"Go";
                } else if(size > 1048576L){
                    sizeString = size / 1048576L +"Mo";
                } else if(size > 1024L){
                    sizeString = size / 1024L +"Ko";
                }
                holder.txtSize.setText(activity.getResources().getString(R.string.sauvegarde_taille, sizeString));
                holder.txtSize.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same height for failed
                // saves.
                holder.txtSize.setVisibility(View.INVISIBLE);
            }
            holder.txtVersion.setText(activity.getResources().getString(R.string.sauvegarde_version, item.getVersion()));
            // Auto and manual saves get localized labels; any other type shows its enum name.
            if (item.isAuto()) {
                holder.txtType.setText(activity.getResources().getString(R.string.sauvegarde_auto));
            } else if (item.isManuelle()) {
                holder.txtType.setText(activity.getResources().getString(R.string.sauvegarde_manuelle));
            } else {
                holder.txtType.setText(item.getType().name());
            }
            RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
            // Saves on an LMB profile cannot be restored or deleted from this list. Restoring
            // needs an OK status, and deleting also excludes automatic saves.
            final boolean isImported = activeProfile != null && activeProfile.isLMBProfile();
            holder.btnRestore.setVisibility(isStatutOk && !isImported ? View.VISIBLE : View.GONE);
            if (holder.btnRestore.getVisibility() == View.VISIBLE) {
                holder.btnRestore.setOnClickListener(view -> restore(item));
            }
            holder.btnDelete.setVisibility(isStatutOk && !item.isAuto() && !isImported ? View.VISIBLE : View.GONE);
            // The delete listener is set even when the button is GONE, so a recycled row always
            // points at its current item.
            holder.btnDelete.setOnClickListener(view -> delete(item));
            return returned;
        }

        /**
         * Caches the item subviews once per inflated row so rebinding avoids repeated findViewById
         * lookups.
         */
        private class SaveHolder {
            ImageView imgSave;
            TextView txtDate;
            TextView txtStatut;
            TextView txtSize;
            TextView txtType;
            TextView txtVersion;
            View btnRestore;
            View btnDelete;

            SaveHolder(View layout) {
                imgSave = (ImageView) layout.findViewById(R.id.save_item_img);
                txtDate = (TextView) layout.findViewById(R.id.save_item_date);
                txtStatut = (TextView) layout.findViewById(R.id.save_item_statut);
                txtSize = (TextView) layout.findViewById(R.id.save_item_size);
                txtType = (TextView) layout.findViewById(R.id.save_item_type);
                txtVersion = (TextView) layout.findViewById(R.id.save_item_version);
                btnRestore = layout.findViewById(R.id.save_item_restore);
                btnDelete = layout.findViewById(R.id.save_item_delete);
            }

        }

    }

}
