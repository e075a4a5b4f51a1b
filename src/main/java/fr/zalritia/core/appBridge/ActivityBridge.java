package fr.zalritia.core.appBridge;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.datas.UniversalSearchEncaissementFunction;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;

import java.util.Date;

/**
 * Donne au core et aux écrans communs les classes d'activités de l'application, qui ne sont
 * connues que d'elle. L'instance est fournie au démarrage par AppBridge.init.
 */
public abstract class ActivityBridge {

    private static ActivityBridge INSTANCE;

    static void setInstance(ActivityBridge bridge) {
        INSTANCE = bridge;
    }

    public static ActivityBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Écran d'accueil selon le mode courant (tablette ou téléphone), évalué à chaque appel.
     */
    public Class getAccueilActivityClass() {
        return CommonsCore.isTabMode() ? getTabletAccueilActivityClass() : getPhoneAccueilActivityClass();
    }

    protected abstract Class getTabletAccueilActivityClass();

    protected abstract Class getPhoneAccueilActivityClass();

    public abstract Class getModifLineActivityClass();

    public abstract Class getLoginActivity();

    public abstract Class getCaisseActivity();

    public abstract Class getEditOrCreateArticeActivity();

    public abstract Class getMaintenanceActivity();

    public abstract Class getWebViewActivity();

    public abstract Class getLaunchActivity();

    public abstract Class getSynchroActivity();

    public abstract Class getHistoriqueVendeurActivity();

    public abstract Class getModulesActivity();

    public abstract Class getEncaissementActivity();

    public abstract Class getFicheArticleActivity();

    public abstract Class getRetourActivity();

    public abstract Class getConfigurationsActivity();

    public abstract Class getHistoriqueActivity();

    public abstract Class getClientsActivity();

    public abstract Class getConnecteurStateActivity();

    public abstract Class getTestImpressionActivity();

    public abstract Class getPFicheClientActivity();

    public abstract UniversalSearchFunction.IUniversalSearchInstanciator getUniversalSearchInstanciator();

    public abstract UniversalSearchEncaissementFunction.IUniversalSearchEncaissementInstanciator getUniversalSearchEncaissementInstanciator();

    /**
     * Synthèse des ventes imprimable entre deux dates ; une application peut en fournir une
     * variante.
     */
    public SyntheseVentesWrapper getSyntheseVenteWrapper(Date dateDebut, Date dateFin) {
        return new SyntheseVentesWrapper(dateDebut, dateFin);
    }

    /**
     * Classe dont les champs statiques complètent les variables de RoverCashVariableInstance ;
     * null quand l'application n'en ajoute pas.
     */
    public Class<?> getVariableInstanceChildClass() {
        return null;
    }
}
