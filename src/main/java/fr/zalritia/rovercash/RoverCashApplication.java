/*
 * Configures the shared application base for this app by returning its app-specific pieces:
 * initializer, notification manager, ticket models, variable values, migration managers, database
 * path, name, theme, payment utilities and UUID scheme. Two static bridges map abstract screen and
 * model roles to concrete classes, with screen choices switching between tablet and phone classes
 * through CommonsCore.isTabMode(). The remaining methods serve the payment terminal module
 * (RCTpe): they report the current or a given seller, the till reference, logging channels and the
 * Context. printTicket decorates terminal ticket text with the date, till and seller before
 * sending it to the single printer manager.
 */
package fr.zalritia.rovercash;

import android.content.Context;

import fr.zalritia.commons.AbstractApplication;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.configuration.ConnecteurStateActivity;
import fr.zalritia.commons.activities.login.LoginLandscapeActivity;
import fr.zalritia.commons.activities.login.LoginPortraitActivity;
import fr.zalritia.commons.activities.phone.configuration.windows.PHistoriqueVendeurActivity;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.activities.popup.RetourActivity;
import fr.zalritia.commons.process.articleEffet.CommonsArticleEffetListener;
import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.VariableValueManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryBuilder;
import fr.zalritia.core.database.DBMigrationManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.migration.CommonsMigrationManager;
import fr.zalritia.core.migration.GlobalMigrationManager;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.notifications.AppNotificationManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.ticket_modele.RCTicketModelManager;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.process.effetArticle.ArticleEffetListener;
import fr.zalritia.rovercash.maintenance.RCTestsMenu;
import fr.zalritia.rovercash.roverCashUtils.RCReglementUtils;
import fr.zalritia.rovercash.smartphone.ui.activity.PRetourActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.PhoneWebViewActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPFicheArticle;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneModifLineActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPPaiementActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.caisse.RCPhoneCaisseActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.configuration.PConfigModules;
import fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.RCPhoneConfigurationActivity;
import fr.zalritia.rovercash.tablet.ui.activity.ClientsActivity;
import fr.zalritia.rovercash.tablet.ui.activity.EncaissementActivity;
import fr.zalritia.rovercash.tablet.ui.activity.ModulesActivity;
import fr.zalritia.rovercash.tablet.ui.activity.RCPopUpModifLine;
import fr.zalritia.rovercash.tablet.ui.activity.SynchronizeApplicationActivity;
import fr.zalritia.rovercash.tablet.ui.activity.TabletWebViewActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.articleEdition.RCArticleEditionActivity;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCCaisseActivity;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;
import fr.zalritia.rovercash.tablet.ui.activity.ficheArticle.RCFicheArticleActivity;
import fr.zalritia.rovercash.tablet.ui.activity.historique.HistoriqueActivity;
import fr.zalritia.rovercash.tablet.ui.activity.historique.vendeur.HistoriqueVendeurActivity;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.logging.Log_User;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class RoverCashApplication extends AbstractApplication {

    /**
     * Handed to the base class through getBaseDbPath and getApplicationName.
     */
    private static final String BASE_DB_PATH = "database/base_rcv5.db";
    private static final String RC_KEY_NAME = "RoverCash";

    /**
     * Like most factory methods below, this builds a new object on every call rather than caching
     * one.
     */
    @Override
    protected ApplicationInitializer getApplicationInitialiser() {
        return new RCInitialiser();
    }

    @Override
    protected AppNotificationManager addAppNotificationManager() {
        return new RCAppNotificationManager();
    }

    @Override
    protected LMBVersionning.Version getMinVersionAllowed() {
        // Lowest version the base class is told to allow, given as a fixed string parsed by
        // LMBVersionning.Version.
        return new LMBVersionning.Version("8.25.24");
    }

    @Override
    protected TicketModelManager getTicketModelManager() {
        return new RCTicketModelManager();
    }

    @Override
    protected VariableValueManager getVariableValueManager() {
        return new RCVariableValueManager();
    }

    @Override
    protected FactoryBuilder getFactoryBuilder() {
        return new FactoryBuilder();
    }

    @Override
    protected MigrationManager.MigrationManagerGetter getMigrationManagerGetter() {
        // Each getter constructs a fresh manager per call, so two calls never return the same
        // instance.
        return new MigrationManager.MigrationManagerGetter() {
            @Override
            public DBMigrationManager getDBMigrationManager() {
                return new RCDBMigrationManager();
            }

            @Override
            public GlobalMigrationManager getGlobalMigrationManager() {
                return new GlobalMigrationManager();
            }

            @Override
            public CommonsMigrationManager getCommonsMigrationManager() {
                return new CommonsMigrationManager();
            }
        };
    }

    @Override
    protected String getBaseDbPath() {
        return BASE_DB_PATH;
    }

    @Override
    protected String getApplicationName() {
        return RC_KEY_NAME;
    }

    @Override
    protected RCCommons.AppTheme getAppTheme() {
        // The theme is delegated to FlavorManager, so it can differ between build flavors without
        // touching this class.
        return FlavorManager.getAppTheme();
    }

    @Override
    protected ReglementUtils getReglementsUtils() {
        return new RCReglementUtils();
    }

    @Override
    public String getNumCertification() {
        return "17/0121";
    }

    @Override
    protected LMBUUID getLMBUuid() {
        return new LMBUUID.RCUUID();
    }

    /**
     * Static, so every instance shares this one bridge. Methods that test CommonsCore.isTabMode()
     * decide on each call, so the class follows the mode at call time; for example
     * getCaisseActivity gives RCCaisseActivity in tab mode and RCPhoneCaisseActivity otherwise.
     */
    private static ActivityBridge RCActivityBridge = new AbstractBridge() {
        @Override
        protected Class getTabletAccueilActivityClass() {
            return AccueilActivity.class;
        }

        @Override
        protected Class getPhoneAccueilActivityClass() {
            return RCPhoneAccueilActivity.class;
        }

        @Override
        public Class getModifLineActivityClass() {
            return CommonsCore.isTabMode() ? RCPopUpModifLine.class : RCPhoneModifLineActivity.class;
        }

        @Override
        public Class getLoginActivity() {
            return CommonsCore.isTabMode() ? LoginLandscapeActivity.class : LoginPortraitActivity.class;
        }

        @Override
        public Class getCaisseActivity() {
            return CommonsCore.isTabMode() ? RCCaisseActivity.class : RCPhoneCaisseActivity.class;
        }

        // Article editing, maintenance, launch and synchronization use a single class in both
        // modes.
        @Override
        public Class getEditOrCreateArticeActivity() {
            return RCArticleEditionActivity.class;
        }

        @Override
        public Class getMaintenanceActivity() {
            return RCTestsMenu.class;
        }

        @Override
        public Class getWebViewActivity() {
            if(CommonsCore.isTabMode()) {
                return TabletWebViewActivity.class;
            } else {
                return PhoneWebViewActivity.class;
            }
        }

        @Override
        public Class getLaunchActivity() {
            return RCLaunchActivity.class;
        }

        @Override
        public Class getSynchroActivity() {
            return SynchronizeApplicationActivity.class;
        }

        @Override
        public Class getHistoriqueVendeurActivity() {
            if(CommonsCore.isTabMode()) {
                return HistoriqueVendeurActivity.class;
            } else {
                return PHistoriqueVendeurActivity.class;
            }
        }

        @Override
        public Class getModulesActivity() {
            if(CommonsCore.isTabMode()) {
                return ModulesActivity.class;
            } else {
                return PConfigModules.class;
            }
        }

        @Override
        public Class getEncaissementActivity() {
            if(CommonsCore.isTabMode()) {
                return EncaissementActivity.class;
            } else {
                return RCPPaiementActivity.class;
            }
        }

        @Override
        public Class getFicheArticleActivity() {
            if(CommonsCore.isTabMode()) {
                return RCFicheArticleActivity.class;
            } else {
                return RCPFicheArticle.class;
            }
        }

        @Override
        public Class getRetourActivity() {
            if(CommonsCore.isTabMode()) {
                return RetourActivity.class;
            } else {
                return PRetourActivity.class;
            }
        }

        @Override
        public Class getConfigurationsActivity() {
            if(CommonsCore.isTabMode()) {
                return ConfigurationActivity.class;
            } else {
                return RCPhoneConfigurationActivity.class;
            }
        }

        // History, clients, connector state, print test and client file also return the same class
        // whatever the mode.
        @Override
        public Class getHistoriqueActivity() {
            return HistoriqueActivity.class;
        }

        @Override
        public Class getClientsActivity() {
            return ClientsActivity.class;
        }

        @Override
        public Class getConnecteurStateActivity() {
            return ConnecteurStateActivity.class;
        }

        @Override
        public Class getTestImpressionActivity() {
            return RCTestImpressionPopupActivity.class;
        }

        @Override
        public Class getPFicheClientActivity() {
            return PFicheClientActivity.class;
        }
    };

    @Override
    protected ActivityBridge getActivityBridge() {
        return RCActivityBridge;
    }

    /**
     * Static mapping from each model role the shared code asks for to this app's concrete model
     * class.
     */
    private static ModelBridge RCModelBridge = new ModelBridge() {
        @Override
        public Class<? extends LMBMetaModel> getArticle() {
            return LMBArticle.class;
        }

        @Override
        public Class<? extends LMBMetaModel> getClient() {
            return LMBClient.class;
        }

        @Override
        public Class<? extends LMBMetaModel> getCommande() {
            return LMBCommande.class;
        }

        @Override
        public Class<? extends LMBMetaModel> getCategArticle() {
            return LMBCategArticle.class;
        }
    };

    @Override
    protected ModelBridge getModelBridge() {
        return RCModelBridge;
    }

    @Override
    protected ArticleEffetListener getArticleEffetListener() {
        return new CommonsArticleEffetListener();
    }

    //TPE
    @Override
    public RCTpe.Vendeur getVendeur() {
        // Builds the terminal's seller view from the current seller: its key value as a string id,
        // plus its pseudo. Any exception, such as the NullPointerException raised if no current
        // seller is returned, is printed and turned into null, so callers must expect null.
        RCTpe.Vendeur toReturn = null;
        try {
            LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
            toReturn = new RCTpe.Vendeur();
            toReturn.id = String.valueOf(vendeur.getKeyValue());
            toReturn.pseudo = vendeur.getPseudo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return toReturn;
    }

    @Override
    public RCTpe.Vendeur getVendeurByID(String id) {
        RCTpe.Vendeur toReturn = null;
        try {
            // Long.parseLong throws NumberFormatException for a null or non-numeric id, and the
            // catch turns that into null, as it does when the lookup gives no seller. Example:
            // "42" queries LMBVendeur key 42 and yields its key value as the id together with its
            // pseudo.
            LMBVendeur vendeur = (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, Long.parseLong(id)));
            toReturn = new RCTpe.Vendeur();
            toReturn.id = String.valueOf(vendeur.getKeyValue());
            toReturn.pseudo = vendeur.getPseudo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return toReturn;
    }

    @Override
    public String getCaisseRefInterne() {
        // Reads the same mapping variable that printTicket uses for the till line.
        return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
    }

    @Override
    public String printTicket(String text) {
        Log_Dev.printers.i(RoverCashApplication.class, "printTicket", "Impression d'un ticket monetique");
        // Blank or null text skips every addition and is printed and returned unchanged.
        if (StringUtils.isNotBlank(text)) {
            //On ajoute une date à ce ticket
            text += "\n" + LMBDateFormatters.getFrenchDateAndTimeFormatter(false).format(new Date()) + "\n";
            String caisseRefInterne = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
            LMBVendeur currentVendeur = VendeurHolder.getCurrentVendeur();
            // The " - " separator is added only when a seller line follows. Example: ref "C1" with
            // a seller gives the till string, " - " and the seller string on one line; a blank ref
            // gives only the seller line; no seller gives the till line alone.
            if (StringUtils.isNotBlank(caisseRefInterne)) {
                text += getApplicationContext().getResources().getString(R.string.document_wrapper_caisse, caisseRefInterne) + ((currentVendeur != null) ? " - " : "");
            }
            if (currentVendeur != null) {
                text += getApplicationContext().getResources().getString(R.string.document_wrapper_galeries_vendeur, currentVendeur.getPseudo()) ;
            }

        }
        // The text sent to the printer is the same text returned, so the caller sees exactly what
        // was printed.
        RCSinglePrinterManager.Print(text);
        return text;
    }

    @Override
    public fr.zalritia.tpe.utils.logging.Log_Dev.ILog_Dev getLog_Dev() {
        // Terminal development logs go to the dedicated Log_Dev.tpe channel.
        return Log_Dev.tpe;
    }

    @Override
    public Log_User.ILog_User getLog_User() {
        // A new user logger is created on every call.
        return new fr.zalritia.core.logger.Log_User();
    }

    @Override
    public Context getContext() {
        // The application object itself serves as the terminal module's Context.
        return this;
    }
}
