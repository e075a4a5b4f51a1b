/*
 * Writes feature flags and numeric limits into the licences_fonctionnalites table so that they
 * match the current licence tier. The public entry point reads the tier from the RoverCashLicense
 * singleton and runs the tier helpers in ascending order: Starter, then Standard, then Plus. All
 * helpers work on the database handle taken from DatabaseMaster. When two helpers write the same
 * row, the later one wins, which is how the higher limit values end up stored. Optional reset
 * helpers write lower values back into the rows of tiers above the current one. Every helper
 * issues plain UPDATE statements keyed on ref_licence_fonctionnalite, so the rows must already
 * exist; nothing is inserted or deleted.
 */
package fr.zalritia.core.model.licencesFonctionnalites;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.database.DatabaseMaster;

/**
 * Static-only helper with no fields; the only state involved is the database from DatabaseMaster
 * and the licence tier read from RoverCashLicense at call time.
 */
public class UtilsLicencesFonctionnalites {
// <editor-fold defaultstate="collapsed" desc="Traitements">

    /**
     * Paramètre les fonctionnalités de la base de données en fonction de la licence.
     * @param resetHigherLevels remet à zéro les fonctionnalités des licences supérieures
     */
    public static void setFoncionnalitesDependingOnLicence(boolean resetHigherLevels)
    {
        // One handle is passed to every helper, and no transaction is opened here. If an execSQL
        // call throws a SQLException, the helpers after it do not run, and the rows written by
        // earlier statements keep their new values.
        SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
        // Switching on an enum throws NullPointerException if getLicense() returns null. Each case
        // runs the set helpers for its own tier and every tier below it, lowest first, so the
        // values of the highest applicable tier are written last.
        switch (RoverCashLicense.getInstance().getLicense())
        {
            // Lowest tier: no set helper runs, so without resetHigherLevels the table is left
            // exactly as it was. With the flag, the Starter reset writes the smallest limits, for
            // example limit.nb_articles = 100, limit.nb_ventes_total = 2500 and vendeur.nombre_max
            // = 1. The Standard and Plus resets then set their flags to 0.
            case decouverte:
            {
                if (resetHigherLevels) {
                    resetLicencesFonctionnalitesStarter(db);
                    resetLicencesFonctionnalitesStandard(db);
                    resetLicencesFonctionnalitesPlus(db);
                }
            } break;
            // Both Starter licence values share one branch. Here limit.nb_articles ends at 1000
            // from the Starter helper, and with the flag the Standard and Plus flags are set to 0
            // afterwards.
            case rc_starter:
            case ak_starter:
            {
                setLicencesFonctionnalitesStarter(db);
                if (resetHigherLevels) {
                    resetLicencesFonctionnalitesStandard(db);
                    resetLicencesFonctionnalitesPlus(db);
                }
            } break;
            // oem is handled exactly like the two Standard licence values. Starter runs first and
            // Standard second, so limit.nb_articles goes from 1000 to 25000 and ends at 25000;
            // swapping the two calls would leave it at 1000.
            case rc_standard:
            case ak_standard:
            case oem:
            {
                setLicencesFonctionnalitesStarter(db);
                setLicencesFonctionnalitesStandard(db);
                if (resetHigherLevels) {
                    resetLicencesFonctionnalitesPlus(db);
                }
            } break;
            // No reset runs on this branch, so resetHigherLevels has no effect for these tiers.
            // The call order leaves limit.nb_articles and limit.nb_clients at 50000, the Plus
            // value, after passing through 1000 and 25000.
            case rc_plus:
            case ak_plus:
            {
                setLicencesFonctionnalitesStarter(db);
                setLicencesFonctionnalitesStandard(db);
                setLicencesFonctionnalitesPlus(db);
            } break;
            // Any licence value not listed above leaves the table untouched, whatever
            // resetHigherLevels is.
            default:
                break;
        }
    }

    /**
     * Paramètre les fonctionnalités de la base de données au niveau maximum (starter + standard + plus).
     */
    public static void setFonctionnalitesMax()
    {
        // Writes the same rows, in the same order, as the Plus branch, but without consulting
        // RoverCashLicense, so the result does not depend on the stored licence; no reset runs.
        SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
        setLicencesFonctionnalitesStarter(db);
        setLicencesFonctionnalitesStandard(db);
        setLicencesFonctionnalitesPlus(db);
    }

    /**
     * Reset les fonctionnalités de la licence Starter
     * @param db SQLiteDatabase
     */
    private static void resetLicencesFonctionnalitesStarter(SQLiteDatabase db)
    {
        // Puts the eight Starter on/off features back to 0. Only existing rows whose key appears
        // in the list change; a key with no matching row is skipped without error and is not
        // inserted.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE " +
                "ref_licence_fonctionnalite = 'vente.mise_en_attente' OR " +
                "ref_licence_fonctionnalite = 'vente.code_remise' OR " +
                "ref_licence_fonctionnalite = 'ticket.demat_mail' OR " +
                "ref_licence_fonctionnalite = 'vendeur.auth_badge' OR " +
                "ref_licence_fonctionnalite = 'stats.mobile_rapport' OR " +
                "ref_licence_fonctionnalite = 'stats.export_compta' OR " +
                "ref_licence_fonctionnalite = 'caisse.ouverture_fermeture' OR " +
                "ref_licence_fonctionnalite = 'materiel.afficheur_client'");

        // vendeur.nombre_max holds a count rather than a flag: this reset writes 1 and the Starter
        // set helper writes 3 to the same row.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE " +
                "ref_licence_fonctionnalite = 'vendeur.nombre_max'");

        //- Limitations
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 100 WHERE " +
                "ref_licence_fonctionnalite = 'limit.nb_articles' OR " +
                "ref_licence_fonctionnalite = 'limit.nb_clients' OR " +
                "ref_licence_fonctionnalite = 'limit.nb_ventes_mois'");
        // This needs its own statement because each UPDATE assigns one value to all the rows it
        // matches. The lifetime sales cap of 2500 therefore cannot share the statement above that
        // writes 100 to the article, client and monthly sales limits.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 2500 WHERE " +
                "ref_licence_fonctionnalite = 'limit.nb_ventes_total'");
    }

    /**
     * Reset les fonctionnalités de la licence Standard
     * @param db SQLiteDatabase
     */
    private static void resetLicencesFonctionnalitesStandard(SQLiteDatabase db)
    {
        // Only flags are cleared here; limit.nb_articles and limit.nb_clients are not touched.
        // After a Standard reset they keep whatever the Starter set or reset last wrote, for
        // example 1000 on a Starter licence.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE " +
                "ref_licence_fonctionnalite = 'vente.produit_offert' OR " +
                "ref_licence_fonctionnalite = 'ticket.sans_prix' OR " +
                "ref_licence_fonctionnalite = 'ticket.personnalisation' OR " +
                "ref_licence_fonctionnalite = 'retour.depuis_ticket' OR " +
                "ref_licence_fonctionnalite = 'retour.controle' OR " +
                "ref_licence_fonctionnalite = 'marketing.fidelite' OR " +
                "ref_licence_fonctionnalite = 'marketing.fidelite_personnalise' OR " +
                "ref_licence_fonctionnalite = 'marketing.am' OR " +
                "ref_licence_fonctionnalite = 'catalogue.caracs' OR " +
                "ref_licence_fonctionnalite = 'catalogue.declinaisons' OR " +
                "ref_licence_fonctionnalite = 'catalogue.compo_simples' OR " +
                "ref_licence_fonctionnalite = 'catalogue.effets_liaisons' OR " +
                "ref_licence_fonctionnalite = 'catalogue.tracabilite' OR " +
                "ref_licence_fonctionnalite = 'catalogue.pj' OR " +
                "ref_licence_fonctionnalite = 'tarif.prix_avances_poids' OR " +
                "ref_licence_fonctionnalite = 'tarif.multi_tarifs' OR " +
                "ref_licence_fonctionnalite = 'tarifs.promotions' OR " +
                "ref_licence_fonctionnalite = 'stock.gestion_stock' OR " +
                "ref_licence_fonctionnalite = 'stock.ajustement_stock' OR " +
                "ref_licence_fonctionnalite = 'stock.gestion_inventaires' OR " +
                "ref_licence_fonctionnalite = 'clients.categories' OR " +
                "ref_licence_fonctionnalite = 'clients.optin' OR " +
                "ref_licence_fonctionnalite = 'vendeur.deconnexion_auto' OR " +
                "ref_licence_fonctionnalite = 'vendeur.assignation' OR " +
                "ref_licence_fonctionnalite = 'vendeur.assignation_lignes' OR " +
                "ref_licence_fonctionnalite = 'vendeur.permissions_simples' OR " +
                "ref_licence_fonctionnalite = 'stats.details' OR " +
                "ref_licence_fonctionnalite = 'stats.comparaison' OR " +
                "ref_licence_fonctionnalite = 'stats.requeteur_vente' OR " +
                "ref_licence_fonctionnalite = 'caisse.gestion_avancee_controle' OR " +
                "ref_licence_fonctionnalite = 'encaissement.tpe' OR " +
                "ref_licence_fonctionnalite = 'materiel.afficheur_message' OR " +
                "ref_licence_fonctionnalite = 'materiel.balance' OR " +
                "ref_licence_fonctionnalite = 'vente.a_table'");
    }

    /**
     * Reset les fonctionnalités de la licence Plus
     * @param db SQLiteDatabase
     */
    private static void resetLicencesFonctionnalitesPlus(SQLiteDatabase db)
    {
        // Like the Standard reset, this clears flags only and leaves the article and client limits
        // as the lower tiers last wrote them.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE " +
                "ref_licence_fonctionnalite = 'vente.code_remise' OR " +
                "ref_licence_fonctionnalite = 'vente.motifs_abandon' OR " +
                "ref_licence_fonctionnalite = 'vente.transfert_panier' OR " +
                "ref_licence_fonctionnalite = 'retour.motifs' OR " +
                "ref_licence_fonctionnalite = 'encaissement.multi_devise' OR " +
                "ref_licence_fonctionnalite = 'paiement.securite_minmax' OR " +
                "ref_licence_fonctionnalite = 'paiement.remboursement_initial' OR " +
                "ref_licence_fonctionnalite = 'marketing.am_avancee' OR " +
                "ref_licence_fonctionnalite = 'catalogue.article_inconnu' OR " +
                "ref_licence_fonctionnalite = 'catalogue.personnalisation' OR " +
                "ref_licence_fonctionnalite = 'catalogue.compo_avancees' OR " +
                "ref_licence_fonctionnalite = 'catalogue.epc_rfid' OR " +
                "ref_licence_fonctionnalite = 'catalogue.avis_clients' OR " +
                "ref_licence_fonctionnalite = 'stock.date_reappro' OR " +
                "ref_licence_fonctionnalite = 'clients.caracs' OR " +
                "ref_licence_fonctionnalite = 'clients.aide_saisie' OR " +
                "ref_licence_fonctionnalite = 'vendeur.permissions_avancees' OR " +
                "ref_licence_fonctionnalite = 'vendeur.historique_actions' OR " +
                "ref_licence_fonctionnalite = 'stats.objectifs' OR " +
                "ref_licence_fonctionnalite = 'materiel.imprimante_cheque' OR " +
                "ref_licence_fonctionnalite = 'materiel.scanner_rfid_panier' OR " +
                "ref_licence_fonctionnalite = 'materiel.portique_rfid' OR " +
                "ref_licence_fonctionnalite = 'materiel.supervision_centrale' OR " +
                "ref_licence_fonctionnalite = 'devis.gestion_devis_enregistrement' OR " +
                "ref_licence_fonctionnalite = 'cdc.gestion_cdc_enregistrement' OR " +
                "ref_licence_fonctionnalite = 'cdc.click_n_collect_livraison' OR " +
                "ref_licence_fonctionnalite = 'si.ext_catalogue' OR " +
                "ref_licence_fonctionnalite = 'si.ext_clients' OR " +
                "ref_licence_fonctionnalite = 'si.ext_controle_retour' OR " +
                "ref_licence_fonctionnalite = 'si.ext_fidelite' OR " +
                "ref_licence_fonctionnalite = 'si.ext_users' OR " +
                "ref_licence_fonctionnalite = 'si.ext_sso' OR " +
                "ref_licence_fonctionnalite = 'vente.commandes'");
    }

    /**
     * Paramètre les fonctionnalités de la licence Starter
     * @param db SQLiteDatabase
     */
    private static void setLicencesFonctionnalitesStarter(SQLiteDatabase db)
    {
        // Turns on the same eight features that the Starter reset turns off, so a later reset
        // returns each of these rows to 0.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE " +
                "ref_licence_fonctionnalite = 'vente.mise_en_attente' OR " +
                "ref_licence_fonctionnalite = 'vente.code_remise' OR " +
                "ref_licence_fonctionnalite = 'ticket.demat_mail' OR " +
                "ref_licence_fonctionnalite = 'vendeur.auth_badge' OR " +
                "ref_licence_fonctionnalite = 'stats.mobile_rapport' OR " +
                "ref_licence_fonctionnalite = 'stats.export_compta' OR " +
                "ref_licence_fonctionnalite = 'caisse.ouverture_fermeture' OR " +
                "ref_licence_fonctionnalite = 'materiel.afficheur_client'");

        // The Starter value for this count is 3, against the 1 written to the same row by the
        // Starter reset.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 3 WHERE " +
                "ref_licence_fonctionnalite = 'vendeur.nombre_max'");

        //- Limitations
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 1000 WHERE " +
                "ref_licence_fonctionnalite = 'limit.nb_articles' OR " +
                "ref_licence_fonctionnalite = 'limit.nb_clients'");

        // Both sales caps become 0 here, replacing the 100 and 2500 the Starter reset writes.
        // Neither the Standard nor the Plus helper touches these two rows, so for higher tiers
        // these two rows keep the 0 written here.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 0 WHERE " +
                "ref_licence_fonctionnalite = 'limit.nb_ventes_mois' OR " +
                "ref_licence_fonctionnalite = 'limit.nb_ventes_total'");
    }

    /**
     * Paramètre les fonctionnalités de la licence Standard
     * @param db SQLiteDatabase
     */
    private static void setLicencesFonctionnalitesStandard(SQLiteDatabase db)
    {
        // Every key the Standard reset sets to 0 is also in this list except
        // catalogue.declinaisons, so after a reset, rerunning this helper sets those rows back to
        // 1.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE " +
                "ref_licence_fonctionnalite = 'vente.produit_offert' OR " +
                "ref_licence_fonctionnalite = 'ticket.sans_prix' OR " +
                "ref_licence_fonctionnalite = 'ticket.personnalisation' OR " +
                "ref_licence_fonctionnalite = 'retour.depuis_ticket' OR " +
                "ref_licence_fonctionnalite = 'retour.controle' OR " +
                "ref_licence_fonctionnalite = 'marketing.fidelite' OR " +
                "ref_licence_fonctionnalite = 'marketing.fidelite_personnalise' OR " +
                "ref_licence_fonctionnalite = 'marketing.am' OR " +
                "ref_licence_fonctionnalite = 'catalogue.caracs' OR " +
                "ref_licence_fonctionnalite = 'catalogue.compo_simples' OR " +
                "ref_licence_fonctionnalite = 'catalogue.effets_liaisons' OR " +
                "ref_licence_fonctionnalite = 'catalogue.tracabilite' OR " +
                "ref_licence_fonctionnalite = 'catalogue.pj' OR " +
                "ref_licence_fonctionnalite = 'tarif.prix_avances_poids' OR " +
                "ref_licence_fonctionnalite = 'tarif.multi_tarifs' OR " +
                "ref_licence_fonctionnalite = 'tarifs.promotions' OR " +
                "ref_licence_fonctionnalite = 'stock.gestion_stock' OR " +
                "ref_licence_fonctionnalite = 'stock.ajustement_stock' OR " +
                "ref_licence_fonctionnalite = 'stock.gestion_inventaires' OR " +
                "ref_licence_fonctionnalite = 'clients.categories' OR " +
                "ref_licence_fonctionnalite = 'clients.optin' OR " +
                "ref_licence_fonctionnalite = 'vendeur.nombre_max' OR " +
                "ref_licence_fonctionnalite = 'vendeur.deconnexion_auto' OR " +
                "ref_licence_fonctionnalite = 'vendeur.assignation' OR " +
                "ref_licence_fonctionnalite = 'vendeur.assignation_lignes' OR " +
                "ref_licence_fonctionnalite = 'vendeur.permissions_simples' OR " +
                "ref_licence_fonctionnalite = 'stats.details' OR " +
                "ref_licence_fonctionnalite = 'stats.comparaison' OR " +
                "ref_licence_fonctionnalite = 'stats.requeteur_vente' OR " +
                "ref_licence_fonctionnalite = 'caisse.gestion_avancee_controle' OR " +
                "ref_licence_fonctionnalite = 'encaissement.tpe' OR " +
                "ref_licence_fonctionnalite = 'materiel.afficheur_message' OR " +
                "ref_licence_fonctionnalite = 'materiel.balance' OR " +
                "ref_licence_fonctionnalite = 'vente.a_table'");

        // 25000 replaces the 1000 from the Starter helper only because
        // setLicencesFonctionnalitesStarter runs before this helper in every caller of this
        // private method.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 25000 WHERE " +
                "ref_licence_fonctionnalite = 'limit.nb_articles' OR " +
                "ref_licence_fonctionnalite = 'limit.nb_clients'");
    }

    /**
     * Paramètre les fonctionnalités de la licence Plus
     * @param db SQLiteDatabase
     */
    private static void setLicencesFonctionnalitesPlus(SQLiteDatabase db)
    {
        // Besides the Plus branch of setFoncionnalitesDependingOnLicence, setFonctionnalitesMax
        // also reaches this helper, so these flags are turned on by either public method.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 1 WHERE " +
                "ref_licence_fonctionnalite = 'vente.code_remise' OR " +
                "ref_licence_fonctionnalite = 'vente.motifs_abandon' OR " +
                "ref_licence_fonctionnalite = 'vente.transfert_panier' OR " +
                "ref_licence_fonctionnalite = 'retour.motifs' OR " +
                "ref_licence_fonctionnalite = 'encaissement.multi_devise' OR " +
                "ref_licence_fonctionnalite = 'paiement.securite_minmax' OR " +
                "ref_licence_fonctionnalite = 'paiement.remboursement_initial' OR " +
                "ref_licence_fonctionnalite = 'marketing.am_avancee' OR " +
                "ref_licence_fonctionnalite = 'catalogue.article_inconnu' OR " +
                "ref_licence_fonctionnalite = 'catalogue.compo_avancees' OR " +
                "ref_licence_fonctionnalite = 'catalogue.epc_rfid' OR " +
                "ref_licence_fonctionnalite = 'catalogue.avis_clients' OR " +
                "ref_licence_fonctionnalite = 'stock.date_reappro' OR " +
                "ref_licence_fonctionnalite = 'clients.caracs' OR " +
                "ref_licence_fonctionnalite = 'clients.aide_saisie' OR " +
                "ref_licence_fonctionnalite = 'vendeur.permissions_avancees' OR " +
                "ref_licence_fonctionnalite = 'vendeur.historique_actions' OR " +
                "ref_licence_fonctionnalite = 'stats.objectifs' OR " +
                "ref_licence_fonctionnalite = 'materiel.imprimante_cheque' OR " +
                "ref_licence_fonctionnalite = 'materiel.scanner_rfid_panier' OR " +
                "ref_licence_fonctionnalite = 'materiel.portique_rfid' OR " +
                "ref_licence_fonctionnalite = 'materiel.supervision_centrale' OR " +
                "ref_licence_fonctionnalite = 'devis.gestion_devis_enregistrement' OR " +
                "ref_licence_fonctionnalite = 'cdc.gestion_cdc_enregistrement' OR " +
                "ref_licence_fonctionnalite = 'cdc.click_n_collect_livraison' OR " +
                "ref_licence_fonctionnalite = 'si.ext_catalogue' OR " +
                "ref_licence_fonctionnalite = 'si.ext_clients' OR " +
                "ref_licence_fonctionnalite = 'si.ext_controle_retour' OR " +
                "ref_licence_fonctionnalite = 'si.ext_fidelite' OR " +
                "ref_licence_fonctionnalite = 'si.ext_users' OR " +
                "ref_licence_fonctionnalite = 'si.ext_sso' OR " +
                "ref_licence_fonctionnalite = 'vente.commandes'");

        // Runs after the Standard helper in both callers, so 50000 is the final article and client
        // limit for Plus licences and for setFonctionnalitesMax.
        db.execSQL("UPDATE licences_fonctionnalites SET valeur = 50000 WHERE " +
                "ref_licence_fonctionnalite = 'limit.nb_articles' OR " +
                "ref_licence_fonctionnalite = 'limit.nb_clients'");
    }
// </editor-fold>
}
