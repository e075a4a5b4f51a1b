/*
 * Models a row of the licences_fonctionnalites table, where each row ties a dotted reference key
 * to an integer valeur, and offers static helpers that read or set that value.
 * getLicenceFonctionnalite runs a single SELECT on valeur for one key and yields 0 while no
 * database is open. isLicenceFonctionnaliteActive turns that number into a yes/no, granting
 * everything in demo mode or on the AF debug tablet and logging each refusal. A handful of named
 * wrappers check specific references, while the REF_ constants give the keys other callers pass
 * in. Fonctionnalites relies on the same lookup but adds its own cache.
 */
package fr.zalritia.core.model.licencesFonctionnalites;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.HashMap;

public class LMBLicencesFonctionnalites extends LMBMetaModel {
    public LMBLicencesFonctionnalites(HashMap<String, Object> data) {
        super(data);
    }

    public LMBLicencesFonctionnalites() {
    }

    public static final String SQL_TABLE = "licences_fonctionnalites";
    public static final String PRIMARY = "id_licence_fonctionnalite";

    /**
     * Column names, also listed by getDBModel; REF_LICENCE_FONCTIONNALITE is the column every
     * static lookup filters on.
     */
    public static final String REF_LICENCE_FONCTIONNALITE = "ref_licence_fonctionnalite";
    public static final String VALEUR = "valeur";
    public static final String DESCRIPTION = "description";
    public static final String DATE_LAST_MAJ = "date_last_maj";

    /**
     * Reference values stored in ref_licence_fonctionnalite; a lookup finds a row only when the
     * string matches exactly.
     */
    public static final String REF_VENTE_MOTIFS_ABANDON = "vente.motifs_abandon";
    public static final String REF_CATALOGUE_TRACABILITE = "catalogue.tracabilite";
    public static final String REF_RETOUR_CONTROLE = "retour.controle";
    public static final String REF_RETOUR_MOTIFS = "retour.motifs";
    public static final String REF_CLIENTS_AIDE_SAISIE = "clients.aide_saisie";
    public static final String REF_VENDEUR_PERMISSIONS_SIMPLES = "vendeur.permissions_simples";
    public static final String REF_VENDEUR_PERMISSIONS_AVANCEES = "vendeur.permissions_avancees";
    public static final String REF_VENDEUR_AUTH_BADGE = "vendeur.auth_badge";
    public static final String REF_VENDEUR_NOMBRE_MAX = "vendeur.nombre_max";
    public static final String REF_VENDEUR_DECONNEXION_AUTO = "vendeur.deconnexion_auto";
    public static final String REF_TICKET_PERSONNALISATION = "ticket.personnalisation";
    public static final String REF_STATS_MOBILE_RAPPORT = "stats.mobile_rapport";
    public static final String REF_STATS_COMPARAISON = "stats.comparaison";
    public static final String REF_STATS_REQUETEUR_VENTE = "stats.requeteur_vente";
    public static final String REF_STATS_DETAILS = "stats.details";
    public static final String REF_STATS_OBJECTIFS = "stats.objectifs";
    public static final String REF_STATS_EXPORT_COMPTA = "stats.export_compta";
    public static final String REF_MATERIEL_BALANCE = "materiel.balance";
    public static final String REF_MATERIEL_AFFICHEUR_MESSAGE = "materiel.afficheur_message";
    public static final String REF_MATERIEL_SCANNER_RFID_PANIER = "materiel.scanner_rfid_panier";
    public static final String REF_MATERIEL_PORTIQUE_RFID = "materiel.portique_rfid";
    public static final String REF_MATERIEL_SUPERVISION_CENTRALE = "materiel.supervision_centrale";
    public static final String REF_MARKETING_FIDELITE = "marketing.fidelite";
    public static final String REF_MARKETING_FIDELITE_PERSONNALISE = "marketing.fidelite_personnalise";
    public static final String REF_MARKETING_AM = "marketing.am";
    public static final String REF_MARKETING_AM_AVANCEE = "marketing.am_avancee";
    public static final String REF_LIMIT_NB_CLIENTS = "limit.nb_clients";
    public static final String REF_LIMIT_NB_ARTICLES = "limit.nb_articles";
    public static final String REF_LIMIT_NB_VENTES_MOIS = "limit.nb_ventes_mois";
    public static final String REF_LIMIT_NB_VENTES_TOTAL = "limit.nb_ventes_total";
    public static final String REF_SI_EXT_USERS = "si.ext_users";
    public static final String REF_SI_EXT_CLIENTS = "si.ext_clients";
    public static final String REF_SI_EXT_CATALOGUE = "si.ext_catalogue";
    public static final String REF_SI_EXT_CONTROLE_RETOUR = "si.ext_controle_retour";
    public static final String REF_SI_EXT_FIDELITE = "si.ext_fidelite";
    public static final String REF_SI_EXT_SSO = "si.ext_sso";
    public static final String REF_ENCAISSEMENT_LICENCE = "encaissement.licence";
    public static final String REF_CATALOGUE_COMPO_SIMPLES = "catalogue.compo_simples";
    public static final String REF_CATALOGUE_COMPO_AVANCEES = "catalogue.compo_avancees";
    public static final String REF_VENTE_COMPTOIR = "vente.comptoir";
    public static final String REF_CATALOGUE_PERSONNALISATION = "catalogue.personnalisation";
    public static final String REF_CDC_CLICK_N_COLLECT = "cdc.click_n_collect_livraison";
    public static final String REF_TARIF_ACAHT = "tarif.achat";
    public static final String REF_TARIF_PRIX_AVANCES = "tarif.prix_avances_poids";
    public static final String REF_CDC_GESTION_CDC = "cdc.gestion_cdc_enregistrement";
    public static final String REF_DEVIS_GESTION_DEVIS = "devis.gestion_devis_enregistrement";
    public static final String REF_PAIEMENT_REMBOURSEMENT_INITIAL = "paiement.remboursement_initial";
    public static final String REF_PAIEMENT_SECURITE = "paiement.securite_minmax";

    /**
     * Rebuilds instances through the private Parcel constructor at the bottom of the class.
     */
    public static final Parcelable.Creator<LMBLicencesFonctionnalites> CREATOR = new Parcelable.Creator<LMBLicencesFonctionnalites>() {
        public LMBLicencesFonctionnalites createFromParcel(Parcel in) {
            return new LMBLicencesFonctionnalites(in);
        }

        public LMBLicencesFonctionnalites[] newArray(int size) {
            return (new LMBLicencesFonctionnalites[size]);
        }
    };

    /**
     * Evaluated as (active profile non-null and in demo) or AF tablet, so either condition alone
     * unlocks the feature before any query runs. The null check is needed because getActive can
     * return null. Only the value 1 counts as unlocked.
     */
    private static boolean isLicenceFonctionnaliteActive(String ref_licence_fonctionnalite) {
        //ProfileHolder.getActive() peut être à null
        if (ProfileHolder.getActive() != null && ProfileHolder.getActive().isDemo() || DebugHolder.AF.isMyTablette())
            return true;
        boolean isUnlocked = getLicenceFonctionnalite(ref_licence_fonctionnalite) == 1;
        // A refusal is logged through the dev logger on every call, since this path has no cache.
        if(!isUnlocked){
            Log_Dev.licencesFonctionnalites.i(LMBLicencesFonctionnalites.class, "isLicenceFonctionnaliteActive", "Licence refusée : "+ref_licence_fonctionnalite);
        }
        return isUnlocked;
    }

    /**
     * Only updates an existing row to 1; a reference without a row stays absent. sqlEscapeString
     * quotes the key and doubles any single quotes, so stats.details becomes 'stats.details' in
     * the statement. Answers already cached in Fonctionnalites keep their old value until cleared
     * there.
     */
    public static void setLicenceFonctionnaliteActive(String ref_licence_fonctionnalite) {
        QueryExecutor.rawQuery("UPDATE licences_fonctionnalites SET valeur = 1 WHERE ref_licence_fonctionnalite = " + DatabaseUtils.sqlEscapeString(ref_licence_fonctionnalite));
    }

    /**
     * Without a database it returns 0, which every caller reads as locked. For REF_STATS_DETAILS
     * the query is SELECT valeur FROM licences_fonctionnalites WHERE ref_licence_fonctionnalite =
     * 'stats.details'.
     */
    public static int getLicenceFonctionnalite(String ref_licence_fonctionnalite) {
        if (DatabaseMaster.getInstance().getDatabase() != null) {
            return QueryExecutor.rawSelectInt(
                    "SELECT " + VALEUR +
                            " FROM " + SQL_TABLE +
                            " WHERE " + REF_LICENCE_FONCTIONNALITE + " = " + DatabaseUtils.sqlEscapeString(ref_licence_fonctionnalite)
            );
        }
        return 0;
    }

    /**
     * Each wrapper below checks one reference through isLicenceFonctionnaliteActive, so it is
     * re-queried and may be logged on every call.
     */
    public static boolean gestionCommande(){
        return isLicenceFonctionnaliteActive(REF_CDC_GESTION_CDC);
    }

    public static boolean gestionDevis(){
        return isLicenceFonctionnaliteActive(REF_DEVIS_GESTION_DEVIS);
    }

    public static boolean statsDetails(){
        return isLicenceFonctionnaliteActive(REF_STATS_DETAILS);
    }

    public static boolean statsObjectifs(){
        return isLicenceFonctionnaliteActive(REF_STATS_OBJECTIFS);
    }

    public static boolean animationMarketing(){
        return isLicenceFonctionnaliteActive(REF_MARKETING_AM);
    }

    public static boolean paiementSecurite(){
        return isLicenceFonctionnaliteActive(REF_PAIEMENT_SECURITE);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * The five columns of the table model; the static helpers above read and write only valeur,
     * filtered by reference.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                REF_LICENCE_FONCTIONNALITE,
                VALEUR,
                DESCRIPTION,
                DATE_LAST_MAJ
        };
    }

    /**
     * Unlike LMBZone, reading is left entirely to the LMBMetaModel Parcel constructor; CREATOR
     * calls this private constructor.
     */
    private LMBLicencesFonctionnalites(Parcel in) {
        super(in);
    }

}
