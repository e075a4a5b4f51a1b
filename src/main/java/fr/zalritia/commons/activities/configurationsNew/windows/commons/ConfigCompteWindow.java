/*
 * Account configuration window that shows the application and client emails, terminal number,
 * serial, licence label and app version, plus upgrade blocks chosen by licence tier. The
 * constructor builds the bottom buttons from profile and licence state, and refresh rebuilds them
 * for request code 200. getView inflates the layout named by the subclass, fills the content, then
 * tags three buttons with Appium ids. A client CSV export button is wired or hidden depending on
 * the client id.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.activities.synchronisation.SynchronisationView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.csv.CSVCLients;
import fr.zalritia.core.csv.CSVFile;
import fr.zalritia.core.internet.BrowserOpener;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.MailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ConfigCompteWindow extends ConfigurationWindow {

    /**
     * Exports client records. On success, each produced file becomes a URI attachment to a mail
     * composer. On failure, a missing file or a missing permission gets its own toast, and any
     * other error shows a generic one.
     */
    private View.OnClickListener onClickExportCsv = view -> CSVCLients.exportFicheClients(activity, RCCommons.getAppName(activity) + " Export clients", new CSVFile.ResultCSV() {
        @Override
        public void onSuccess(List<File> files) {
            ArrayList<Uri> uris = new ArrayList<>();
            for(File file : files){
                uris.add(Uri.fromFile(file));
            }
            MailUtils.MailContent content = new MailUtils.MailContent();
            content.objet = RCCommons.getAppName(activity) + " - ";
            content.attachments = uris;

            MailUtils.sendMail(getActivity(), content);
        }

        @Override
        public void onError(CSVFile.ErrorCSV error) {
            switch(error){
                case FILE_NOT_FOUND:
                    Toast.makeText(getActivity(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
                    break;
                case PERMISSION_REQUIRED:
                    Toast.makeText(getActivity(), R.string.perm_required, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    });

    private View layout;

    private LMBSVProgressHUD progressHUD;
    private View.OnClickListener onClickDecouverte= view -> BrowserOpener.openToUri(activity, "http://" + CommonsCore.getResourceString(getActivity(), R.string.site_offres));

    private TextView txtLabelVersion;
    private TextView txtIdVersion;

    private LinearLayout blockVersionLite;
    private LinearLayout blockVersionStd;
    private LinearLayout blockVersionPro;

    private TextView btnCreerCompte;
    private TextView btnDecouvrirPro;
    private TextView btnDecouvrirStd;

    /**
     * When false, the licence row is hidden. The two-argument constructor passes true.
     */
    private boolean isDisplayLicence;

    public ConfigCompteWindow(Activity activity, ConfigurationWindowManager windowManager) {
        this(activity, true, windowManager);
    }

    public ConfigCompteWindow(Activity activity, boolean isDisplayLicence, ConfigurationWindowManager windowManager) {
        super(activity, R.string.header_config_account, windowManager);
        this.isDisplayLicence = isDisplayLicence;
        // Buttons are built here so they exist before getView calls showButtons.
        refreshButtons();
    }

    /**
     * Clears the buttons first, so repeated calls do not duplicate them. For example, a connected
     * licence, a non-demo active profile and exactly one non-LMB profile give both the sync button
     * and, unless the licence is anonymous, the account-access button. A second profile removes
     * the sync button.
     */
    private void refreshButtons() {
        removeAllButtons();
        RoverCashProfile currentProfile = ProfileHolder.getInstance().getActiveProfile();
        List<RoverCashProfile> profiles = RoverCashProfiles.getAllProfiles(Boolean.FALSE);

        boolean licenseConnectee = RoverCashLicense.getInstance().isLicenseConnected();
        // A missing active profile counts as not being in demo mode.
        boolean demoMode = currentProfile != null && currentProfile.isDemo();
        boolean onlyOneProfile = profiles.size() == 1;
        // Only the first profile is checked. The size test keeps get(0) from running on an empty
        // list.
        boolean lmbProfileActif = profiles.size() > 0 && profiles.get(0).isLMBProfile();

        if(licenseConnectee && !demoMode && onlyOneProfile && !lmbProfileActif) {
            WindowManagerButton btn_synch = new WindowManagerButton(CommonsCore.getResourceString(getActivity(), R.string.config_entreprise_add), onClickSynch(), R.color.purple);
            addButton(btn_synch);
        }

        if(!RoverCashLicense.getInstance().isRoverCashAnonymous()){
            // The account-access URL is the licence-server string followed directly by the
            // clients-site string.
            addButton(new WindowManagerButton(CommonsCore.getResourceString(getActivity(), R.string.config_acces_compte), view -> BrowserOpener.openToUri(activity, CommonsCore.getResourceString(getActivity(), R.string.serveur_licence) + CommonsCore.getResourceString(getActivity(), R.string.site_clients))));
        }
    }

    @Override
    public View getView() {
        // The layout comes from the subclass. It must contain every id looked up in initContent.
        layout = inflater.inflate(getResLayoutId(), null);
        getWindowManager().showButtons();
        initContent();
        // Runs after initContent because it tags button fields that are assigned there.
        initAppiumIds();

        return layout;
    }

    @Override
    public void refresh(int requestCode) {
        // Other request codes are ignored. For 200, the buttons are rebuilt and this window is set
        // again as the manager's current window.
        if (requestCode == 200) {
            refreshButtons();
            windowManager.setCurrentWindow(this);
        }
    }

    protected abstract int getResLayoutId();

    private void initContent() {
        TextView txtLabelEmailApp = (TextView) layout.findViewById(R.id.config_email_label);
        String appliName = CommonsCore.getResourceString(getActivity(), R.string.flavor);
        // The email label is the config_email_app text formatted with the flavor string.
        String set = CommonsCore.getResourceString(getActivity(), R.string.config_email_app, appliName);
        txtLabelEmailApp.setText(set);

        TextView txtEmailClient = (TextView) layout.findViewById(R.id.config_email_rc);
        txtEmailClient.setText(RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.get());

        txtLabelVersion = (TextView) layout.findViewById(R.id.config_lbl_version);
        txtIdVersion = (TextView) layout.findViewById(R.id.config_id_version);

        TextView txtTerminalNumber = (TextView) layout.findViewById(R.id.config_terminal_number);
        // The mapped terminal id is converted to a string before display.
        String idTerm = GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL));
        txtTerminalNumber.setText(idTerm);

        TextView txtSerialNumber = (TextView) layout.findViewById(R.id.config_serie_number);
        String serial = CommonsCore.getSerial();
        txtSerialNumber.setText(serial);

        // Needs txtLabelVersion and txtIdVersion, which are assigned just above.
        initInfosVersion();
        blockVersionLite = (LinearLayout) layout.findViewById(R.id.block_config_version_lite);
        blockVersionStd = (LinearLayout) layout.findViewById(R.id.block_config_version_std);
        blockVersionPro = (LinearLayout) layout.findViewById(R.id.block_config_version_pro);

        btnCreerCompte = (TextView) layout.findViewById(R.id.config_creer_compte);
        btnDecouvrirPro = (TextView) layout.findViewById(R.id.config_decouv_pro);
        btnDecouvrirStd = (TextView) layout.findViewById(R.id.config_decouv_std);

        btnCreerCompte.setOnClickListener(view -> OnClickCreateCompte());
        btnDecouvrirPro.setOnClickListener(onClickDecouverte);
        btnDecouvrirStd.setOnClickListener(onClickDecouverte);

        // Must follow the three block lookups, since it sets their visibility.
        afficheBlockSelonLicence();
        initExportClient();

    }

    private View.OnClickListener onClickSynch(){
        return view -> onClickSynchApp();
    }

    private void onClickSynchApp() {
        SynchronisationView.open(activity);
    }

    private void initExportClient(){
        // Export is offered for one client id only; for every other id the button is hidden. A
        // missing value counts as another id.
        if("3182".equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_CLIENT))) {
            layout.findViewById(R.id.export_csv).setOnClickListener(onClickExportCsv);
        }else{
            layout.findViewById(R.id.export_csv).setVisibility(View.GONE);
        }
    }

    private final void OnClickCreateCompte() {
        LaunchActivity.open(activity, true);
    }

    /**
     * The app version is shown in every case. The licence label is filled only when
     * isDisplayLicence is set, and otherwise its whole row is hidden.
     */
    private void initInfosVersion() {
        if (isDisplayLicence) {
            txtLabelVersion.setText(RoverCashLicense.getCurrentLicence().getLib(activity));
        } else {
            layout.findViewById(R.id.layout_licence).setVisibility(View.GONE);
        }
        txtIdVersion.setText(CommonsCore.getRoverCashVersion());
    }

    /**
     * Checks run in order, so an anonymous licence shows only the lite block. Lite or OEM shows
     * standard and pro, standard shows only pro, and any other licence shows none.
     */
    private void afficheBlockSelonLicence() {

        if (RoverCashLicense.getInstance().isRoverCashAnonymous()) {
            blockVersionLite.setVisibility(View.VISIBLE);
            blockVersionStd.setVisibility(View.GONE);
            blockVersionPro.setVisibility(View.GONE);
        } else if (RoverCashLicense.getInstance().isRoverCashLite() || RoverCashLicense.getInstance().isOEM()) {
            blockVersionLite.setVisibility(View.GONE);
            blockVersionStd.setVisibility(View.VISIBLE);
            blockVersionPro.setVisibility(View.VISIBLE);
        } else if (RoverCashLicense.getInstance().isRoverCashStd()) {
            blockVersionLite.setVisibility(View.GONE);
            blockVersionStd.setVisibility(View.GONE);
            blockVersionPro.setVisibility(View.VISIBLE);
        } else {
            blockVersionLite.setVisibility(View.GONE);
            blockVersionStd.setVisibility(View.GONE);
            blockVersionPro.setVisibility(View.GONE);
        }
    }

    private void initAppiumIds() {
        Appium.setId(btnCreerCompte, Appium.AppiumId.CONFIG_COMPTE_CREER_COMPTE);
        Appium.setId(btnDecouvrirPro, Appium.AppiumId.CONFIG_COMPTE_DECOUVRIR_PRO);
        Appium.setId(btnDecouvrirStd, Appium.AppiumId.CONFIG_COMPTE_DECOUVRIR_STD);
    }
}
