/*
 * Builds the configuration side menu: it inflates a subclass-chosen layout, fills its ListView
 * with menu lines, and routes clicks either to a configuration window shown by a
 * ConfigurationWindowManager or to a separate activity. Subclasses supply the layout ids, the
 * window manager and the window for each section, and can hide optional sections through the
 * display hooks. initConfigs must run before anything else. It builds the lines, attaches the
 * adapter and registers a listener that rebuilds the lines and moves the highlight whenever the
 * manager changes window. It also starts a licence request that repeats every minute. currentIndex
 * is shared by the adapter, click handling and that listener.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigDemoWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigAProposWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEtatConnecteurWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigSauvegardeWindow;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.account.LMBGetLicenceTask;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.GetAllModules;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nfc.NFC;

public abstract class ConfigurationMenuFragment {

    /**
     * Intent extra key that Configurations.open fills with a TAG name; initConfigs reads it to
     * preselect the matching line.
     */
    public static final String CODE_TAG = "CODE_TAG";
    public static final int CODE_TITRE = 100;
    /**
     * Refresh code passed to the current window after a successful licence request.
     */
    public static final int CODE_LICENCE = 200;
    /**
     * Refresh code passed to the current window by refreshDroits.
     */
    public static final int CODE_DROITS = 300;

    protected LinearLayout mainLayout;
    private ListView configListView;
    protected ConfigurationWindowManager windowManager;


    /**
     * Rebuilt as a new list by initConfigurationLines; a line's index here is its adapter
     * position.
     */
    protected List<ConfigurationMenuLine> lines;
    /**
     * Highlighted row in tab mode; in that mode its click listener is also withheld unless the
     * line is always clickable.
     */
    protected int currentIndex = 0;
    /**
     * Number of lines present just after the peripherals window, i.e. the position the
     * certification line takes when it is added.
     */
    protected int indexNewPerif;

    protected Activity activity;

    /**
     * The runnable starts a licence request and then reposts itself after INTERVAL, so once
     * started it repeats every minute until stopGetLicenceTask removes the pending post.
     */
    public ConfigurationMenuFragment(final Activity activity) {
        super();
        this.activity = activity;
        mHandlerTask = new Runnable() {
            @Override
            public void run() {
                new LMBGetLicenceTask(onGetLicence);

                mHandler.postDelayed(mHandlerTask, INTERVAL);
            }
        };
    }

    protected abstract int getResLayoutId();
    protected abstract int getListViewResId();
    protected abstract ConfigurationWindowManager initWindowManager();
    protected abstract ConfigurationWindow getCompteWindow(Activity activity, ConfigurationWindowManager windowManager);
    protected abstract ConfigurationWindow getEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager);
    protected abstract ConfigurationWindow getPreferencesWindow(Activity activity, ConfigurationWindowManager windowManager);
    protected abstract ConfigurationWindow getCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager);
    protected abstract ConfigurationWindow getPeriphWindow(Activity activity, ConfigurationWindowManager windowManager);
    protected abstract ConfigurationWindow getBadgesNFCLine(Activity activity, ConfigurationWindowManager windowManager);
    protected abstract ConfigurationWindow getCertificationWindow(Activity activity, ConfigurationWindowManager windowManager);

    protected void initMoreContent(){

    }

    /**
     * Order matters: the window manager must exist before the lines, because windows are built
     * with it, and the adapter must be set before the listener, because the listener casts
     * configListView.getAdapter().
     */
    public View initConfigs(LayoutInflater inflater, ViewGroup container){
        mainLayout = (LinearLayout) inflater.inflate(getResLayoutId(), container, false);
        configListView = (ListView) mainLayout.findViewById(getListViewResId());
        windowManager = initWindowManager();
        // Started with an empty callback, so nothing here waits for or uses the module list.
        new GetAllModules<>().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
        initConfigurationLines();

        ConfigMenuAdapter adapter = new ConfigMenuAdapter();
        configListView.setAdapter(adapter);
        windowManager.setOnEventListener(eventListener);
        startGetLicenceTask();

        // TAG.get turns a missing or unknown extra into null; otherwise the first line with that
        // tag is marked current, e.g. SAUVEGARDES gives index 2 when both the account and company
        // windows exist.
        String codeTag = activity.getIntent().getStringExtra(CODE_TAG);
        ConfigurationMenuLine.TAG tag = ConfigurationMenuLine.TAG.get(codeTag);
        if(tag != null) {
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getTag() == tag) {
                    currentIndex = i;
                    break;
                }
            }
        }
        // Subclass hook, run once the list, adapter and listeners are all in place.
        initMoreContent();
        return mainLayout;
    }

    /**
     * 60,000 ms between licence requests.
     */
    private static final int INTERVAL = 1000 * 60; //1 min
    /**
     * The no-argument Handler is bound to the looper of the thread that creates this object, so
     * reposts run on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mHandlerTask;


    /**
     * The first request runs at once on the calling thread; later ones come from the handler's
     * delayed posts.
     */
    private void startGetLicenceTask(){
        mHandlerTask.run();
    }

    public void stopGetLicenceTask(){
        mHandler.removeCallbacks(mHandlerTask);
    }

    /**
     * On EVENT_REFRESH_CONFIG_LIST the lines are rebuilt, the highlight moves to the line whose
     * title equals the window title passed in, and the list is redrawn.
     */
    private ConfigurationWindowManager.EventListener eventListener = new ConfigurationWindowManager.EventListener() {

        // Returns the position of the first line with an equal title, or -1 for a null title or no
        // match.
        int getIndexFromLib(String lib){
            if(lib == null){
                return -1;
            }
            for (ConfigurationMenuLine l : lines) {
                if (l.getTitle().equals(lib)) {
                    return lines.indexOf(l);
                }
            }
            return -1;
        }
        @Override
        public void notifyEvent(int event, String windowLib) {
            if(event == ConfigurationWindowManager.EVENT_REFRESH_CONFIG_LIST){
                initConfigurationLines();
                int i = getIndexFromLib(windowLib);
                // With no match the old index is kept, even though it now points into the rebuilt
                // list.
                if(i != -1) {
                    currentIndex = i;
                }
                ((BaseAdapter)configListView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    private LMBGetLicenceTask.GetLicenceListener onGetLicence = new LMBGetLicenceTask.GetLicenceListener() {
        @Override
        public void onSuccess() {
            // refreshCurrentWindow indexes windows by the current depth, which is -1 until a
            // window has been shown; any exception from the refresh is dropped here.
            try{
                windowManager.refreshCurrentWindow(CODE_LICENCE);
            } catch (Exception e){
            }
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Default true; subclasses override these to leave optional lines out of the menu.
     */
    protected boolean displaySauvegardes(){return true;}
    protected boolean displayBadges(){return true;}
    protected boolean displayModules(){return true;}
    protected boolean displayDemo(){return true;}
    protected boolean displayTicket(){return true;}


    /**
     * Builds a new line list whose order is the menu order. A section whose getter returns null is
     * skipped. The status lines recompute their error flag on every rebuild. The about line is
     * always added last, so the list is never empty.
     */
    protected void initConfigurationLines() {
        lines = new ArrayList<>();

        ConfigurationWindow ww = getCompteWindow(activity,windowManager);
        if(ww != null) {
            lines.add(new ConfigurationMenuLine(ww, Log_User.Element.CONFIGURATION_MENU_CLICK_COMPTE_RC));
        }
        ww = getEntrepriseWindow(activity, windowManager);
        if(ww != null) {
            lines.add(new ConfigurationMenuLine(ww, Log_User.Element.CONFIGURATION_MENU_CLICK_ENTREPRISE));
        }

        if(displaySauvegardes()) {
            lines.add(new SauvegardeMenuLine(activity, windowManager, Log_User.Element.CONFIGURATION_MENU_CLICK_SAUVEGARDE));
        }

        // The connector status line appears only for the LMB profile.
        if(ProfileHolder.isActiveProfileLMB()){
            lines.add(new EtatConnecteurMenuLine(activity, windowManager, Log_User.Element.CONFIGURATION_MENU_CLICK_ETAT_CONNECTEUR));
        }

        // The seller history line needs both the mapped variable and the feature flag to be true.
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_HISTORIQUE_VENDEUR).booleanValue() && Fonctionnalites.vendeur.vendeurHistorique.get()){
            lines.add(new ConfigurationMenuLine(R.string.config_menu_histo_vendeur, activity, ActivityBridge.getInstance().getHistoriqueVendeurActivity(), Log_User.Element.CONFIGURATION_MENU_CLICK_HISTORY));
        }

        ww = getPreferencesWindow(activity, windowManager);
        if(ww != null) {
            lines.add(new ConfigurationMenuLine(ww, Log_User.Element.CONFIGURATION_MENU_CLICK_PREFERENCES));
        }

        ww = getCatalogueWindow(activity, windowManager);
        if(ww != null) {
            lines.add(new ConfigurationMenuLine(ww, Log_User.Element.CONFIGURATION_MENU_CLICK_CATALOGUE));
        }


        // Badges need the display hook, NFC on the device and the LMB profile; the getter is only
        // called once all three hold.
        if(displayBadges() && NFC.isAvailable(activity) && ProfileHolder.isActiveProfileLMB()) {
            ww = getBadgesNFCLine(this.activity, this.windowManager);
            if (ww != null) {
                lines.add(new ConfigurationMenuLine(ww, Log_User.Element.CONFIGURATION_MENU_CLICK_BADGES_NFC));
            }
        }

        ww = getPeriphWindow(activity, windowManager);
        if(ww != null) {
            lines.add(new ConfigurationMenuLine(ww, Log_User.Element.CONFIGURATION_MENU_CLICK_PERIPHERIQUES));
        }

        // For example, with account, company, backups, preferences, catalogue and peripherals
        // present this is 6.
        indexNewPerif = lines.size();

        // The certification window is only offered while the legislation is active.
        if(Legislation.isActive()) {
            ww = getCertificationWindow(this.activity, this.windowManager);
            if(ww != null) {
                lines.add(new ConfigurationMenuLine(ww, Log_User.Element.CONFIGURATION_MENU_CLICK_CERTIFICATION));
            }
        }

        if(displayModules()) {
            lines.add(new ConfigurationMenuLine(R.string.modules, activity, ActivityBridge.getInstance().getModulesActivity(), Log_User.Element.CONFIGURATION_MENU_CLICK_MODULE));
        }

        if(displayDemo()) {
            lines.add(new ConfigurationMenuLine(new ConfigDemoWindow(activity, R.string.config_menu_mode_demo, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_DEMO));
        }
        lines.add(new ConfigurationMenuLine(new ConfigAProposWindow(activity, windowManager),Log_User.Element.CONFIGURATION_MENU_CLICK_ABOUT_RC));

    }
    /**
     * Asks the current window to refresh with CODE_DROITS.
     */
    public void refreshDroits(){
        windowManager.refreshCurrentWindow(CODE_DROITS);
    }

    /**
     * Backup line tagged SAUVEGARDES, showing an error when the backup check fails; the check is
     * read when the line is built.
     */
    public static class SauvegardeMenuLine extends ConfigurationMenuLineWithError {

        public SauvegardeMenuLine(Activity activity, ConfigurationWindowManager windowManager, Log_User.Element element) {
            super(new ConfigSauvegardeWindow(activity, windowManager), !Accueil.VerificationSysteme.AlertOrBlockSauvegarde.IsValid(), ConfigurationMenuLine.TAG.SAUVEGARDES, element);
        }
    }

    /**
     * Connector status line tagged ETAT_CONNECTEURS, showing an error when the sync check fails at
     * build time.
     */
    public static class EtatConnecteurMenuLine extends ConfigurationMenuLineWithError {

        public EtatConnecteurMenuLine(Activity activity, ConfigurationWindowManager windowManager, Log_User.Element element) {
            super(new ConfigEtatConnecteurWindow(activity, windowManager), !Accueil.VerificationSysteme.AlertOrBlockSychro.IsValid(), ConfigurationMenuLine.TAG.ETAT_CONNECTEURS, element);
        }
    }

    /**
     * Menu line whose error icon state is fixed at construction.
     */
    public static class ConfigurationMenuLineWithError extends ConfigurationMenuLine{

        private boolean isError;

        public ConfigurationMenuLineWithError(ConfigurationWindow configurationWindow, boolean isError, ConfigurationMenuLine.TAG tag, Log_User.Element element){
            super(configurationWindow, tag, element);
            this.isError = isError;
        }

        @Override
        public boolean isError(){
            return isError;
        }
    }


    /**
     * The index is stored before the click runs, so the adapter highlights this row on the next
     * redraw.
     */
    protected void initWindow(int index){
        this.currentIndex = index;
        lines.get(index).onClick();
    }


    public abstract void refreshAccueilCatalogue();

    /**
     * Before initConfigs there is no manager, and it returns true.
     */
    public final boolean onBackPressed(){
        if (windowManager != null){
            return windowManager.onBackPressed();
        }

        return true;
    }

    /**
     * Click listener that starts the given activity class from the fragment's activity.
     */
    public class GoTo implements View.OnClickListener {
        Class toLaunche;
        GoTo(Class toLaunchea){
            toLaunche = toLaunchea;
        }
        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, toLaunche));
        }
    }

    /**
     * Reads lines and currentIndex live at each getView; the tab mode flag is read once, when the
     * adapter is created.
     */
    private class ConfigMenuAdapter extends BaseAdapter {
        private boolean tabMode = CommonsCore.isTabMode();
        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are addressed by position in lines only; no item object or stable id is
            // exposed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View layout;
            // A fresh row is inflated on every call, so settings made for an earlier position
            // never carry over to this one.
            layout = activity.getLayoutInflater().inflate(R.layout.config_user_menu_line, viewGroup, false);

            ConfigurationMenuLine menuLine = lines.get(i);

            TextView titleTV = layout.findViewById(R.id.line_title);
            titleTV.setText(menuLine.getTitle());

            // In tab mode the current row takes the app colour and all other rows are black.
            if(tabMode) {
                int color = R.color.noir;
                if(i == currentIndex){
                    color = RCCommons.getColor();
                }
                titleTV.setTextColor(ContextCompat.getColor(activity, color));
            }

            // A listener is withheld only from the current row in tab mode when the line is not
            // always clickable. For example, with currentIndex 2 a window line at row 2 gets none,
            // but an activity line would.
            if(i != currentIndex || !tabMode || menuLine.isAlwaysClickable()) {
                layout.setOnClickListener(v -> {
                    initWindow(i);
                    notifyDataSetChanged();
                });
            }

            View errorIV = layout.findViewById(R.id.btn_error);
            if(menuLine.isError()){
                errorIV.setVisibility(View.VISIBLE);
            }

            // The content description uses the French title with a config_ prefix, so it stays the
            // same whatever the device language.
            layout.setContentDescription(DisplayUtils.formatStrToContentDescription("config_"+ DisplayUtils.getStringByLocal(activity, menuLine.getTitleID(), Locale.FRANCE)));

            return layout;
        }
    }

}
