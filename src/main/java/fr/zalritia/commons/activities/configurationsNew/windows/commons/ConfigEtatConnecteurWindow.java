/*
 * Builds a read-only status screen for the active profile's connector. getView inflates a layout
 * chosen by tablet mode, and initContent binds its views and then fills them through displayInfos.
 * The last-sync date comes from a query run directly in displayInfos. A worker thread requests the
 * backup list, whose result arrives in onListLoadedListener, and then posts the per-table row
 * counts to the UI thread. Profile fields are filled only for an LMB profile; for any other
 * profile the back-office block is hidden. The connector row and its button both open the
 * connector state activity.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.graphics.typeface.IconeLibValueCompoundView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.sending.LMBDeportedSave;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConfigEtatConnecteurWindow extends ConfigurationWindow {

    /**
     * Read from ProfileHolder in initContent; when it is null, displayInfos leaves every profile
     * field as laid out.
     */
    private RoverCashProfile selectedProfile;

    private LinearLayout layoutBack, layoutConnecteur;
    private TextView txtDerniereSynchro, txtCanal, txtTerminalRef, txtMagasinRef, txtCaisse, txtConnecteur, txtDerniereSauvegarde, txtBack;
    private IconeLibValueCompoundView compoundCategsArticles, compoundArticles, compoundMarques, compoundCategsClients, compoundClients, compoundVentes;


    /**
     * Root of the latest inflation; initContent and displayInfos find every child view through it,
     * so they can only run after getView has inflated it.
     */
    private View layout_2;

    public ConfigEtatConnecteurWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
        super(activity, R.string.etat_connecteur, configurationWindowManager);
    }

    @Override
    public View getView() {
        // Each call inflates a new tree and rebinds every field, so the fields always point at the
        // most recently returned view.
        layout_2 = inflater.inflate(getResLayoutId(), null);
        initContent();

        return layout_2;
    }

    /**
     * The profile is read first because displayInfos branches on it, and every view is bound
     * before displayInfos fills it.
     */
    private void initContent() {
        selectedProfile = ProfileHolder.getInstance().getActiveProfile();

        layoutBack = layout_2.findViewById(R.id.config_layout_back_office);
        txtDerniereSynchro = layout_2.findViewById(R.id.txt_derniere_synchro);
        txtDerniereSauvegarde = layout_2.findViewById(R.id.txt_derniere_sauvegarde);

        compoundCategsArticles = layout_2.findViewById(R.id.compound_categ_article);
        compoundArticles = layout_2.findViewById(R.id.compound_article);
        compoundMarques = layout_2.findViewById(R.id.compound_marques);
        compoundCategsClients = layout_2.findViewById(R.id.compound_categ_client);
        compoundClients = layout_2.findViewById(R.id.compound_client);
        compoundVentes = layout_2.findViewById(R.id.compound_vente);

        txtBack = layout_2.findViewById(R.id.config_entreprise_backoffice);
        txtBack.setMovementMethod(new ScrollingMovementMethod());
        txtCanal = layout_2.findViewById(R.id.config_entreprise_idcanal);
        txtCaisse = layout_2.findViewById(R.id.config_entreprise_caisse);
        txtConnecteur = layout_2.findViewById(R.id.config_entreprise_connecteur_vide);
        txtTerminalRef = layout_2.findViewById(R.id.config_entreprise_ref_interne_caisse);
        txtMagasinRef = layout_2.findViewById(R.id.config_entreprise_centre_profit);
        layoutConnecteur = layout_2.findViewById(R.id.config_entreprise_layout_connecteur);

        displayInfos();

        Appium.setId(layoutConnecteur, Appium.AppiumId.CONFIG_ENTREPRISE_ETAT_CONNECTEUR_BTN_VOIR);
    }

    private void displayInfos() {

        // Only the first row is used; with no rows, or a null or empty date_creation, the sync
        // text keeps its layout default.
        List<HashMap<String, Object>> resultQuery = QueryExecutor.rawSelect(Accueil.VerificationSysteme.AlertOrBlockSychro.QUERY_LAST_MESSAGE_RECEIVED);

        if (resultQuery.size() > 0) {
            String date_creation = GetterUtil.getString(resultQuery.get(0).get("date_creation"));
            if (date_creation != null && !date_creation.isEmpty()) {
                // R.string.date_a_date takes the date, then the time, both formatted from the same
                // date_creation string.
                txtDerniereSynchro.setText(activity.getResources().getString(R.string.date_a_date, LMBDateDisplay.getDisplayableDate(date_creation), LMBDateDisplay.getDisplayableTime(date_creation)));
            }
        }

        // Started on a worker thread so this method returns without waiting for the backup
        // listing.
        Utils.ThreadUtils.createAndStart(getClass(), "displayInfos", new Runnable() {
            @Override
            public void run() {

                LMBDeportedSave.listSaves(onListLoadedListener);

                // Both the count queries and the setValue calls are posted here, so the queries
                // run on the UI thread, not on the worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compoundCategsArticles.setValue(GetterUtil.getString(QueryExecutor.getCountOf(new LMBCategArticle())));
                        // Articles with id_article of zero or less are left out of the count.
                        compoundArticles.setValue(GetterUtil.getString(QueryExecutor.getCountOf(new LMBArticle(), "id_article > 0")));
                        compoundMarques.setValue(GetterUtil.getString(QueryExecutor.getCountOf(new LMBConstructeur())));
                        compoundCategsClients.setValue(GetterUtil.getString(QueryExecutor.getCountOf(new LMBClientCategorie())));
                        compoundClients.setValue(GetterUtil.getString(QueryExecutor.getCountOf(new LMBClient())));
                        // Only sales whose vente_statut equals the validee status are counted.
                        compoundVentes.setValue(GetterUtil.getString(QueryExecutor.getCountOf(new LMBVente(), "vente_statut = '" + LMBVente.VenteStatus.validee + "'")));
                    }
                });

            }
        });

        // With an LMB profile the connector row is shown in place of the empty-connector text;
        // with any other profile the whole back-office block is hidden.
        if (selectedProfile != null) {
            if (selectedProfile.isLMBProfile()) {
                try {
                    txtBack.setText(selectedProfile.getExtraInformation());
                    txtCanal.setText(String.valueOf(selectedProfile.getIdCanal()));
                    txtCaisse.setText(RoverCashProfile.getLibelleCaisse());
                    txtConnecteur.setVisibility(View.GONE);
                    layoutConnecteur.setVisibility(View.VISIBLE);
                    layoutConnecteur.setOnClickListener(onClickConnecteur);
                    txtTerminalRef.setText(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE));
                    txtMagasinRef.setText(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_NAME));
                    layout_2.findViewById(R.id.config_entreprise_btn_connecteur).setOnClickListener(onClickConnecteur);

                } catch (ClassCastException e) {
                    e.getMessage();
                }
            } else {
                layoutBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the connector row and its button, so both log the same click and open the same
     * screen.
     */
    private View.OnClickListener onClickConnecteur = v -> onClickConnecteur();

    private void onClickConnecteur() {
        Log_User.logClick(Log_User.Element.CONFIG_ETAT_CONNECTEUR_CLICK);
        // The target activity class comes from ActivityBridge, and it receives the extra
        // open_messages_in set to true.
        Intent intent = new Intent(activity.getApplicationContext(), ActivityBridge.getInstance().getConnecteurStateActivity());
        intent.putExtra("open_messages_in", true);
        activity.startActivity(intent);
    }


    /**
     * onFailed does nothing, so a failed listing leaves the last-backup text unchanged.
     */
    private LMBDeportedSave.ListSaveListener onListLoadedListener = new LMBDeportedSave.ListSaveListener() {
        @Override
        public void onFailed() {

        }

        @Override
        public void onEndListed(List<Sauvegardes.LMBSave> list) {
            // Only the first entry is shown, with its time formatted by getDisplayableTime(date,
            // true); an empty list leaves the field as laid out.
            if (list.size() > 0) {
                Sauvegardes.LMBSave bdd = list.get(0);
                Date date = bdd.getDate();
                txtDerniereSauvegarde.setText(activity.getResources().getString(R.string.date_a_date, LMBDateDisplay.getDisplayableDate(date), LMBDateDisplay.getDisplayableTime(date, true)));
            }
        }
    };

    private int getResLayoutId() {
        // Tablet mode uses config_etat_du_connecteur; otherwise it uses the
        // p_config_etat_du_connecteur layout.
        return CommonsCore.isTabMode() ? R.layout.config_etat_du_connecteur : R.layout.p_config_etat_du_connecteur;
    }

}
