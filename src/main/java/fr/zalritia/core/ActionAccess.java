package fr.zalritia.core;

import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

/**
 * Actions offertes par la variante d'application. Cette base donne le comportement RoverCash :
 * les actions liées à une fonctionnalité de licence suivent cette fonctionnalité, celles liées à
 * un droit suivent le vendeur, les autres sont offertes. Une application peut en surcharger.
 * L'instance est fournie au démarrage par init.
 */
public abstract class ActionAccess {

    private static ActionAccess INSTANCE;

    public static void init(ActionAccess actionAccess) {
        INSTANCE = actionAccess;
    }

    public static ActionAccess getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActionAccess() {};
        }
        return INSTANCE;
    }

    private static boolean currentVendeurAllowedTo(LMBPermission.Permission permission) {
        LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
        return vendeur != null && vendeur.isAllowedTo(permission);
    }

    // Droits et superviseur

    /**
     * L'appel à un superviseur suit la licence de la permission d'intervention.
     */
    public boolean interventionSuperviseur() {
        return LMBPermission.Permission.perm_intervenir_superviseur.isLicenceSuffisante();
    }

    public boolean limiterMontantMaxReglement() {
        return LMBPermission.Permission.perm_depasser_montant_max_reglement.isLicenceSuffisante();
    }

    public boolean limiterMontantMaxRemboursement() {
        return LMBPermission.Permission.perm_depasser_montant_max_remboursement.isLicenceSuffisante();
    }

    public boolean remise() {
        return currentVendeurAllowedTo(LMBPermission.Permission.perm_remiser_ligne);
    }

    public boolean createArticle() {
        return createArticle(VendeurHolder.getCurrentVendeur());
    }

    public boolean createArticle(LMBVendeur vendeur) {
        return vendeur != null && vendeur.isAllowedTo(LMBPermission.Permission.perm_admin_articles);
    }

    public boolean editArticle() {
        return currentVendeurAllowedTo(LMBPermission.Permission.perm_admin_articles);
    }

    public boolean createClient() {
        return currentVendeurAllowedTo(LMBPermission.Permission.perm_admin_clients);
    }

    // Fonctionnalités de licence

    public boolean stock() {
        return Fonctionnalites.stock.gestionStock.get();
    }

    public boolean inventaire() {
        return Fonctionnalites.stock.gestionInventaires.get();
    }

    public boolean gestionRfid() {
        return Fonctionnalites.catalogue.gestionRfid.get();
    }

    public boolean caracClients() {
        return Fonctionnalites.clients.clientCarac.get();
    }

    public boolean createCarac() {
        return Fonctionnalites.catalogue.catalogueCaracs.get();
    }

    // Écrans et périphériques offerts par RoverCash

    public boolean operationsDeCaisse() {
        return true;
    }

    public boolean manageDevis() {
        return true;
    }

    public boolean annulerCommande() {
        return true;
    }

    public boolean avoirs() {
        return true;
    }

    public boolean historiqueClient() {
        return true;
    }

    public boolean displayFullFicheClient() {
        return true;
    }

    public boolean image() {
        return true;
    }

    public boolean imprimantes() {
        return true;
    }

    public boolean monnayeur() {
        return true;
    }

    public boolean polePerifs() {
        return true;
    }

    public boolean manageSaveManager() {
        return true;
    }
}
