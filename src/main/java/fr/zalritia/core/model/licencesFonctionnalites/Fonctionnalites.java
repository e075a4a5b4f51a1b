/*
 * Exposes licence-gated feature flags as shared static objects grouped by domain, each bound to a
 * dotted reference key from the licences table. Calling get on a flag returns a memoized answer
 * from a static map shared by all flags. On a miss it asks getValue, which grants everything in
 * demo mode or on the AF debug tablet and otherwise requires a licence value of 1. Results are
 * memoized only once the database exists, so checks made before it opens are recomputed later.
 * set, clear and clearAll edit that shared map directly, and a changed licence row is not seen
 * until the matching entry is cleared.
 */
package fr.zalritia.core.model.licencesFonctionnalites;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.HashMap;

public class Fonctionnalites {

    /**
     * Keyed by the feature's reference string, so two flags built with the same key share one
     * entry.
     */
    private static HashMap<String, Boolean> fonctionnalitesCache = new HashMap<>();

    String key;
    /**
     * When true, get returns true whatever getValue says; that answer is cached like any other.
     */
    boolean forceTrue;

    Fonctionnalites(String key) {
        this(key, false);
    }

    Fonctionnalites(String key, boolean forceTrue) {
        this.key = key;
        this.forceTrue = forceTrue;
    }

    /**
     * Returns the cached value if present. Take the case where no database is open and the profile
     * is neither demo nor the AF tablet: the licence lookup returns 0, so the result equals
     * forceTrue. That result is returned without caching, so a call after the database opens reads
     * the real licence.
     */
    public boolean get() {
        if (fonctionnalitesCache.containsKey(key)) {
            return fonctionnalitesCache.get(key);
        }
        // forceTrue is ORed after getValue, so getValue and its licence query still run for forced
        // flags.
        boolean value = getValue(key) || forceTrue;
        if (DatabaseMaster.getInstance().getDatabase() != null) {
            fonctionnalitesCache.put(key, value);
        }
        return value;
    }

    /**
     * Overrides the cached answer for this key; it stays until clear or clearAll removes it, and
     * the licence table is left unchanged.
     */
    public void set(boolean value) {
        fonctionnalitesCache.put(key, value);
    }

    public static void clear(String key) {
        fonctionnalitesCache.remove(key);
    }

    /**
     * Replaces the map rather than emptying it; all flags reach it through the static field, so
     * each of them sees the new empty map.
     */
    public static void clearAll() {
        fonctionnalitesCache = new HashMap<>();
    }

    /**
     * Each holder class is initialized on first use, creating its flags at that moment. Callers
     * reference the field names, while lookups use the key constants below.
     */
    public static class vente {
        public static final Fonctionnalites retourDepuisTicket = new Fonctionnalites(RETOUR_DEPUIS_TICKET);
        public static final Fonctionnalites miseEnAttente = new Fonctionnalites(VENTE_ABANDON);
        public static final Fonctionnalites gestionRemiseLigne = new Fonctionnalites(REMISE_LIGNE);
        public static final Fonctionnalites gestionRemiseGlobale = new Fonctionnalites(REMISE_GLOBALE);
        public static final Fonctionnalites offert = new Fonctionnalites(PRODUIT_OFFERT);
        public static final Fonctionnalites gestionCodeRemise = new Fonctionnalites(CODE_REMISE);
        public static final Fonctionnalites transfertPanier = new Fonctionnalites(TRANSFERT_PANIER);
        public static final Fonctionnalites commandeTable = new Fonctionnalites(VENTE_TABLE);

        public static final Fonctionnalites commandeAirkitchen = new Fonctionnalites(VENTE_COMMANDES);
    }

    public static class encaissement {
        public static final Fonctionnalites multiDevise = new Fonctionnalites(MULTI_DEVISE);
    }

    public static class materiel {
        public static final Fonctionnalites terminalPaiement = new Fonctionnalites(TPE);
        public static final Fonctionnalites imprimanteCheque = new Fonctionnalites(MATERIEL_IMPRIMANTE_CHEQUE);
        public static final Fonctionnalites afficheurClient = new Fonctionnalites(DISPLAY_CUSTOMER);
    }

    public static class caisse {
        public static final Fonctionnalites caisseOuvertureFermeture = new Fonctionnalites(GESTION_OUVERTURE_FERMETURE);
        public static final Fonctionnalites gestionCaisse = new Fonctionnalites(GESTION_CONTROLE_AVANCE);
    }

    public static class catalogue {
        public static final Fonctionnalites articleInconnu = new Fonctionnalites(ARTICLE_INCONNU);
        /**
         * This flag passes its key literal directly instead of a named constant.
         */
        public static final Fonctionnalites catalogueCaracs = new Fonctionnalites("catalogue.caracs");
        public static final Fonctionnalites declinaisons = new Fonctionnalites(DECLINAISONS);
        public static final Fonctionnalites liaisons = new Fonctionnalites(LIAISONS);
        public static final Fonctionnalites gestionRfid = new Fonctionnalites(GESTION_RFID);
        public static final Fonctionnalites pieceJointe = new Fonctionnalites(PJ);
        public static final Fonctionnalites avisClient = new Fonctionnalites(AVIS_CLIENTS);
        public static final Fonctionnalites preparation = new Fonctionnalites(PREPARATION);
        public static final Fonctionnalites ordrePreparation = new Fonctionnalites(ORDRE_PREPARATION);
    }

    public static class tarifs {
        public static final Fonctionnalites multiTarif = new Fonctionnalites(MULTI_TARIFS);
        public static final Fonctionnalites tarifsPromotions = new Fonctionnalites(TARIFS_PROMOTIONS);
    }

    public static class stock {
        public static final Fonctionnalites gestionStock = new Fonctionnalites(GESTION_STOCK);
        public static final Fonctionnalites dateReapprovisionnement = new Fonctionnalites(DATE_REAPPRO);
        public static final Fonctionnalites ajustementStock = new Fonctionnalites(AJUSTEMENT_STOCK);
        public static final Fonctionnalites gestionInventaires = new Fonctionnalites(GESTION_INVENTAIRES);
    }

    public static class clients {
        public static final Fonctionnalites clientCategories = new Fonctionnalites(CLIENT_CATEGORIE);
        public static final Fonctionnalites optIn = new Fonctionnalites(OPT_IN);
        public static final Fonctionnalites clientCarac = new Fonctionnalites(CLIENT_CARAC);
    }

    public static class vendeur {
        public static final Fonctionnalites vendeurHistorique = new Fonctionnalites(VENDEUR_HISTORIQUE);
        public static final Fonctionnalites vendeurAssignation = new Fonctionnalites(VENDEUR_ASSIGNATION);
        public static final Fonctionnalites vendeurAssignationLignes = new Fonctionnalites(VENDEUR_ASSIGNATION_LIGNES);
    }

    public static class ticket {
        public static final Fonctionnalites ticketDemat = new Fonctionnalites(TICKET_DEMAT_MAIL);
        public static final Fonctionnalites ticketSansPrix = new Fonctionnalites(TICKET_NO_PRIX);
    }

    /**
     * Used by get, and also callable directly without caching. The demo check runs first and
     * guards against a null active profile. Otherwise the AF debug tablet or a licence value of
     * exactly 1 unlocks the key, so 0 or any other value means locked.
     */
    public static boolean getValue(String key) {
        //ProfileHolder.getActive() peut être à null
        if (ProfileHolder.getActive() != null && ProfileHolder.getActive().isDemo())
            return true;
        return DebugHolder.AF.isMyTablette() || LMBLicencesFonctionnalites.getLicenceFonctionnalite(key)==1;
    }

    /**
     * These compile-time constant keys can be declared after the holder classes because the
     * compiler inlines them. Each must match a ref_licence_fonctionnalite value in the licences
     * table.
     */
    private static final String ARTICLE_INCONNU = "catalogue.article_inconnu";
    private static final String GESTION_RFID = "catalogue.epc_rfid";
    private static final String DECLINAISONS = "catalogue.declinaisons";
    private static final String LIAISONS = "catalogue.effets_liaisons";
    private static final String PJ = "catalogue.pj";
    private static final String AVIS_CLIENTS = "catalogue.avis_clients";
    private static final String PREPARATION = "catalogue.preparation";
    private static final String ORDRE_PREPARATION = "catalogue.ordre_preparation";
    private static final String RETOUR_DEPUIS_TICKET = "retour.depuis_ticket";
    private static final String VENDEUR_HISTORIQUE = "vendeur.historique_actions";
    private static final String VENDEUR_ASSIGNATION = "vendeur.assignation";
    private static final String VENDEUR_ASSIGNATION_LIGNES = "vendeur.assignation_lignes";
    private static final String VENTE_ABANDON = "vente.mise_en_attente";
    private static final String REMISE_LIGNE = "vente.remise_ligne";
    private static final String REMISE_GLOBALE = "vente.remise_globale";
    private static final String PRODUIT_OFFERT = "vente.produit_offert";
    private static final String CODE_REMISE = "vente.code_remise";
    private static final String TRANSFERT_PANIER = "vente.transfert_panier";
    private static final String VENTE_TABLE = "vente.a_table";
    private static final String VENTE_COMMANDES = "vente.commandes";
    private static final String MULTI_DEVISE = "encaissement.multi_devise";
    private static final String TPE = "encaissement.tpe";
    private static final String DISPLAY_CUSTOMER = "materiel.afficheur_client";
    private static final String CLIENT_CATEGORIE = "clients.categories";
    private static final String OPT_IN = "clients.optin";
    private static final String GESTION_STOCK = "stock.gestion_stock";
    private static final String GESTION_INVENTAIRES = "stock.gestion_inventaires";
    private static final String DATE_REAPPRO = "stock.date_reappro";
    private static final String GESTION_OUVERTURE_FERMETURE = "caisse.ouverture_fermeture";
    private static final String GESTION_CONTROLE_AVANCE = "caisse.gestion_avancee_controle";
    private static final String AJUSTEMENT_STOCK = "stock.ajustement_stock";
    private static final String MULTI_TARIFS = "tarif.multi_tarifs";
    private static final String TARIFS_PROMOTIONS = "tarifs.promotions";
    private static final String MATERIEL_IMPRIMANTE_CHEQUE = "materiel.imprimante_cheque";
    private static final String CLIENT_CARAC = "clients.caracs";
    private static final String TICKET_DEMAT_MAIL = "ticket.demat_mail";
    private static final String TICKET_NO_PRIX = "ticket.sans_prix";

}
