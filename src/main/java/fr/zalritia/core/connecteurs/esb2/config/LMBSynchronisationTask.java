/*
 * Runs the first full synchronisation of a newly created profile. The constructor reads the
 * payment list and the last document and article indexes from the init JSON. startSynchro
 * activates the profile; on success it resets licences, the sync mode, the local reference tables
 * and the barcode indexes, then creates a new LMBSynchronisator whose listener relays progress.
 * When the synchroniser reports the end, syncFinished runs once: it sets the final configuration
 * values, and initCaisse chooses the current cash drawer and records opening cash moves from the
 * payments before the listener is told the sync has finished.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import android.app.Activity;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.UtilsLicencesFonctionnalites;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.ProcessArchivage;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMBSynchronisationTask {

    private static final String CATEG_ARTICLE = "nb_categorie_article";
    private static final String CATEG_CLIENT = "nb_categorie_client";
    private static final String CLIENTS = "nb_client";
    private static final String ARTICLES = "nb_article";
    private static final String MARQUES = "nb_constructeur";

    private static final String VENTES = "nb_ventes";
    /**
     * Payments from the init JSON "reglements" entry; initCaisse turns the cash ones into opening
     * moves.
     */
    private JSONArray reglements;
    private static final String REGLEMENTS = "reglements";
    private static final String VENTE_INDEX_MAX="ventes_last_index";
    /**
     * Last indexes received from the server; they are handed to LMBCodeBarreIndex for sales,
     * credit notes and articles before the synchronisation starts.
     */
    private int lastVenteIndex;
    private static final String AVOIR_INDEX_MAX="avoir_last_index";
    private int lastAvoirIndex;
    private static final String ARTICLE_INDEX_MAX="articles_last_index";
    private int lastArticleIndex;

    private Activity activity;
    private RoverCashProfile profile;
    private SynchronisationListener listener;
    /**
     * Guards syncFinished so that its work runs at most once for this task.
     */
    private boolean finished = false;

    public LMBSynchronisationTask(Activity activity, RoverCashProfile profile, JSONObject infoInit, SynchronisationListener listener){
        this.activity = activity;
        this.profile = profile;
        this.listener = listener;
        this.reglements = GetterUtil.getJsonArray(infoInit, REGLEMENTS);
        this.lastVenteIndex = GetterUtil.getInt(infoInit, VENTE_INDEX_MAX);
        this.lastAvoirIndex = GetterUtil.getInt(infoInit, AVOIR_INDEX_MAX);
        this.lastArticleIndex = GetterUtil.getInt(infoInit, ARTICLE_INDEX_MAX);
    }

    public void startSynchro(){
        // Default entry point: licence features follow the licence rather than being forced to the
        // maximum.
        startSynchro(false);
    }
    public void startSynchro(final boolean isForceLicenceFonctionnalite){
        // The listener is told about a profile that cannot be synchronised, and the method stops
        // there without activating the profile.
        if(!profile.canBeSynchronized()){
            listener.onWrongProfile();
            return;
        }
        
        // All the work happens in onSucced. The other loader callbacks are empty, so if the
        // profile fails to load, the listener gets no further call.
        ProfileHolder.getInstance().setProfileActive(activity, profile, new ProfileHolder.ProfileLoaderListener(){
            @Override
            public void onUpdateStarting() {

            }

            @Override
            public void onSucced() {

                RoverCashVariableInstance.NFLastArchiveInfos.setVersion(ProcessArchivage.VERSION);
                if(Legislation.isActive()) {
                    Legislation.getInstance().enregistrerJet(NFEvenement.IMPORTATION_DONNEES);
                }

                // When forced, every feature is enabled; otherwise features are set from the
                // licence.
                if(isForceLicenceFonctionnalite){
                    UtilsLicencesFonctionnalites.setFonctionnalitesMax();
                } else {
                    UtilsLicencesFonctionnalites.setFoncionnalitesDependingOnLicence(false);
                }

                TerminalCaisseHolder.getInstance().setTerminalOpen(false);

                // The app is marked as synchronising in blocking mode; syncFinished switches it to
                // the non-blocking mode.
                RoverCashVariableInstance.APP_SYNC_MODE.set("app_sync_mode_synchronising_blocking");

                LMBVersionning.setVersion(LMBVersionning.LMB_MIN_VERSION_ALLOWED.toString());

                // The reference tables are emptied before the barcode indexes are updated and
                // before the new synchroniser is created.
                deleteTables();

                LMBCodeBarreIndex.updateLastIndex(new LMBVente(), lastVenteIndex);
                LMBCodeBarreIndex.updateLastIndex(new LMBClientAvoir(), lastAvoirIndex);
                LMBCodeBarreIndex.updateLastIndex(new LMBArticle(), lastArticleIndex);

                // A new instance is created first, so the listener below is attached to that
                // instance, the one getInstance then returns.
                LMBSynchronisator.newInstance();
                LMBSynchronisator.getInstance().setSynchroListener(new LMBSynchronisator.SynchroListener() {
                    @Override
                    public void onValueChange() {
                        // Reports the first value of the progression pair as received values and
                        // the synchroniser's maximum as the sync total.
                        listener.manageReceivedValues(LMBSynchronisator.getInstance().getProgressionWithoutAM().first);
                        listener.manageSyncValues(LMBSynchronisator.getInstance().getMax());
                    }

                    @Override
                    public void onSyncFinished() {
                        syncFinished();
                    }
                });

                EntrepriseCache.invalidateForAllProfiles();
                UserCache.getCache().invalidate();

                Log_Dev.init.i(LMBSynchronisationTask.class, "startSynchro#onSucced",
                        "New profile synchonisation is starting");

            }

            @Override
            public void onFatalOpeningFail() {

            }

            @Override
            public void onDatabaseOpeningFailed(int failStep) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void achivementPercent(int percent) {

            }

            @Override
            public void message(String message) {

            }
        });
    }

    /**
     * Empties the reference and configuration tables listed below, then calls clear on
     * ReglementType and ReglementMode, matching the two payment tables emptied here.
     */
    protected void deleteTables() {

        //Tout exceptée les données source

        DatabaseMaster.getInstance().execSQL("DELETE FROM catalogue_categories");
        DatabaseMaster.getInstance().execSQL("DELETE FROM taxes");
        DatabaseMaster.getInstance().execSQL("DELETE FROM caracs");
        DatabaseMaster.getInstance().execSQL("DELETE FROM reglements_types");
        DatabaseMaster.getInstance().execSQL("DELETE FROM reglements_modes");
        DatabaseMaster.getInstance().execSQL("DELETE FROM tarifs");
        DatabaseMaster.getInstance().execSQL("DELETE FROM catalogue_liaisons_types");
        DatabaseMaster.getInstance().execSQL("DELETE FROM devises");
        DatabaseMaster.getInstance().execSQL("DELETE FROM ventes_codes_remises");
        DatabaseMaster.getInstance().execSQL("DELETE FROM caisses_terminaux_modes_ouverture");

        DatabaseMaster.getInstance().execSQL("DELETE FROM articles_valorisations");
        DatabaseMaster.getInstance().execSQL("DELETE FROM impression_tickets_modeles");

        DatabaseMaster.getInstance().execSQL("DELETE FROM permissions");

        ReglementType.clear();
        ReglementMode.clear();
    }

    /**
     * Because the method is synchronized and checks finished, repeated or concurrent end signals
     * run the body only once. The synchroniser's listener is detached before the flag is set.
     */
    private synchronized void syncFinished(){
        if(finished){
            return;
        }

        LMBSynchronisator.getInstance().setSynchroListener(null);
        finished = true;

        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronising_not_blocking");
        // Resets the profile's connection count to 0 and records the running app version.
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION, 0);
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION, AndroidUtils.getAppVersionName());

        Log_Dev.init.d(LMBSynchronisator.class, "updateSynchroState", "Synchronisation finie");
        initCaisse();
    }

    private void initCaisse() {
        try {

            // All drawers are marked closed before the current drawer is chosen.
            QueryExecutor.rawQuery("UPDATE tiroir_caisses SET caisse_ouverte = 0");
            Log_Dev.init.d(LMBSynchronisationTask.class, "initCaisse", "initCaisse");
            // The holder read the linked drawers, and the configuration kept them, before the sync
            // filled the drawers: both read them again, as after the restart that follows.
            MappingManager.getInstance().clearMap();
            TerminalCaisseHolder.getInstance().setListTCAssocies(RoverCashVariableInstance.TIROIRS_CAISSES_ASSOCIES.get());

            final TiroirCaisseControle lastCaisseControle = CaisseControleUtils.getLastCaisseControle();
            long idCaisse;
            // The stored drawer id is kept only if it is above 1 and that drawer exists; otherwise
            // the id comes from the query on active drawers, and -1 is used when there are none.
            // For example, a stored id of 1 is not kept even if drawer 1 exists.
            if(RoverCashVariableInstance.CURRENT_CAISSE_ID.get() > 1
                    && UIFront.getById(LMBTiroirCaisse.class, RoverCashVariableInstance.CURRENT_CAISSE_ID.get()) != null){
                idCaisse = RoverCashVariableInstance.CURRENT_CAISSE_ID.get();
            } else if(QueryExecutor.getCountOf("tiroir_caisses", "actif = 1") >= 1){
                idCaisse = QueryExecutor.rawSelectLong("SELECT id_tiroir_caisse FROM tiroir_caisses WHERE actif = 1");
            } else {
                idCaisse = -1;
            }
            RoverCashVariableInstance.CURRENT_CAISSE_ID.set(idCaisse);
            TerminalCaisseHolder.getInstance().loadCurrentTiroirCaisse();
            // The last cash control is linked to the chosen drawer, even when that id is -1.
            lastCaisseControle.setData("id_tiroir_caisse", idCaisse);

            // With an empty payment list, no moves are created and the control is not saved.
            if(reglements.length()>0){
                long idEspece = ReglementType.getEspeceEntrantID();
                long idEspeceSortante = ReglementType.getEspeceSortantID();
                for(int i=0; i<reglements.length(); i++){
                    JSONObject reglement = Utils.JSONUtils.getJSONObject(reglements, i);
                    long id_reglement_type = Utils.JSONUtils.getLong(reglement, "id_reglement_type");
                    long code_devise = GetterUtil.getLong(reglement, "id_devise");
                    BigDecimal montant = GetterUtil.getBigDecimal(reglement, "montant");

                    // Only incoming or outgoing cash payments become opening moves; payments of
                    // any other type are skipped.
                    if(id_reglement_type==idEspece || id_reglement_type == idEspeceSortante){
                        final TiroirCaisseMove move = TiroirCaisseMove.create(
                                montant,
                                LMBDevise.getByID(code_devise),
                                TiroirCaisseMoveType.MOUVEMENT_TYPE.ouverture,
                                lastCaisseControle,
                                id_reglement_type);

                        QueryExecutor.insert(move);
                    }
                }
                lastCaisseControle.save();
            }
        } catch (Exception e){
            Log_Dev.caisse.e(LMBSynchronisationTask.class, "initCaisse", e);
        }
        listener.onSyncFinished();
    }

    /**
     * Receives the events of one synchronisation: a profile that cannot be synchronised, progress
     * values, and the end of the sync.
     */
    public interface SynchronisationListener{
        void onWrongProfile();

        void manageSyncValues(int progress);
        void manageReceivedValues(int progress);
        void onSyncFinished();
    }
}
