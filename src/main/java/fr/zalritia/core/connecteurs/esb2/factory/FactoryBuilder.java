/*
 * Maps an entity name to a newly created factory through one string switch, and returns null for
 * names it does not know. Every call builds a fresh factory, so nothing is cached or shared
 * between callers. The "commande" entry alone goes through the protected getCommandeFactory hook,
 * which lets a subclass supply its own order factory while keeping every other mapping. The
 * returned objects are LMBFactory instances, whose update, delete, create and bulk_update defaults
 * throw UnsupportedOperationException unless the factory overrides them.
 */
package fr.zalritia.core.connecteurs.esb2.factory;

import fr.zalritia.core.connecteurs.esb2.factory.animation_marketing.AMCampagneFactory;
import fr.zalritia.core.connecteurs.esb2.factory.animation_marketing.AMConditionsTypesFactory;
import fr.zalritia.core.connecteurs.esb2.factory.animation_marketing.AMEffetTypeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.animation_marketing.AMListeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.animation_marketing.AnimationMarketingFactory;
import fr.zalritia.core.connecteurs.esb2.factory.annuaire.AvoirFactory;
import fr.zalritia.core.connecteurs.esb2.factory.annuaire.CompteFideliteFactory;
import fr.zalritia.core.connecteurs.esb2.factory.annuaire.HistoFideliteFactory;
import fr.zalritia.core.connecteurs.esb2.factory.annuaire.LMBClientFactory;
import fr.zalritia.core.connecteurs.esb2.factory.annuaire.PaysFavorisFactory;
import fr.zalritia.core.connecteurs.esb2.factory.annuaire.ProgrammeFideliteFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.CatalogueFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.CatalogueLiaisonTypeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.DeclinaisonGroupeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBArticleEffetFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBArticleFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBArticleFavorisFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBArticlesValorisationsFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBAvisFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBBrandFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBCaracteristiqueFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBCategorieFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBPromoFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBStockFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.LMBTarifsFactory;
import fr.zalritia.core.connecteurs.esb2.factory.catalogue.ListeArticleFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.CaisseMouvFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.CentreLicenceFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.DeviseFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBCaisseModeOuvertureFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBLicencesFonctionnalitesFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBMagasinFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBModeLivraisonFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBPeripheriquesPoleFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBPermissionFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBRaisonSortieStockFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBSortieStockFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBTaxesFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBTiroirCaisseFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.LMBVendeurFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.MonnayeurFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.MotifOuvertureTiroirFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PadFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PaymentDeviceFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PieceFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PieceTypeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PrinterFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.SomeFactories;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.TicketModelFactory;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.TiroirCaisseControleFactory;
import fr.zalritia.core.connecteurs.esb2.factory.inventaire.InventaireFactory;
import fr.zalritia.core.connecteurs.esb2.factory.reglement.ReglementModeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.reglement.ReglementTypeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBBonPreparationFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBCommandeFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBDevisFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVentesMotifsAbandonFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVentesMotifsRetourFactory;
import fr.zalritia.core.connecteurs.esb2.factory.vente.VenteCodeRemiseFactory;

/**
 * Holds no fields, so one instance can serve any number of lookups, and a subclass only needs to
 * override getCommandeFactory to change the "commande" result.
 */
public class FactoryBuilder {

    /**
     * Returns a raw LMBFactory, so callers get no generic type for the entity. A name absent from
     * the switch falls through to null, and callers must check for that before invoking an action.
     */
    public LMBFactory getFactory(String entityName) {
        // Matching is exact and case-sensitive: "Client" or " client" finds nothing. A null
        // entityName throws NullPointerException, because a switch on a String dereferences it. A
        // key can appear only once in the switch, so adding a label that already exists will not
        // compile.
        switch (entityName) {
            // Keys are entity names as they arrive from outside, not class names, so a factory
            // must be searched by its key string; for example "user" below yields
            // LMBVendeurFactory.
            case "client":
                return new LMBClientFactory();
            case "compte_fidelite":
                return new CompteFideliteFactory();
            case "devise":
                return new DeviseFactory();
            case "permission":
                return new LMBPermissionFactory();
            case "user":
                return new LMBVendeurFactory();
            case "licence_fonctionnalite":
                return new LMBLicencesFonctionnalitesFactory();
            case "centre_licence":
                return new CentreLicenceFactory();
            case "magasin":
                return new LMBMagasinFactory();
            case "histo_fidelite":
                return new HistoFideliteFactory();

            case "programme_fidelite":
                return new ProgrammeFideliteFactory();
            case "reglement_type":
                return new ReglementTypeFactory();
            case "reglement_mode":
                return new ReglementModeFactory();
            case "avoir_client":
                return new AvoirFactory();
            case "pad":
                return new PadFactory();
            case "liste_article":
                return new ListeArticleFactory();
            case "sortie_stock":
                return new LMBSortieStockFactory();
            case "raison_sortie":
                return new LMBRaisonSortieStockFactory();
            // Both spellings fall through to the same label, so "taxe" and "taxes" each yield a
            // new LMBTaxesFactory.
            case "taxe":
            case "taxes":
                return new LMBTaxesFactory();
            case "pays_favoris":
                return new PaysFavorisFactory();
            // Two aliases for one factory: "tiroir_caisse" and "caisse_terminal" both produce
            // LMBTiroirCaisseFactory.
            case "tiroir_caisse":
            case "caisse_terminal":
                return new LMBTiroirCaisseFactory();

            // animation marketing

            case "animation_marketing":
                // Marketing entities share the "am_" key prefix, except this first one, whose key
                // is spelled out in full.
                return new AnimationMarketingFactory();
            case "am_effet_type":
                return new AMEffetTypeFactory();
            case "am_condition_type":
                return new AMConditionsTypesFactory();
            case "am_campagne":
                return new AMCampagneFactory();
            case "am_liste":
                return new AMListeFactory();

            // Catalogue entities: "art_categ" gives the category factory and "marque" the brand
            // factory.
            case "article":
                return new LMBArticleFactory();
            case "articles_favoris":
                return new LMBArticleFavorisFactory();
            case "tarif":
                return new LMBTarifsFactory();
            case "stock":
                return new LMBStockFactory();

            case "catalogue": return new CatalogueFactory();
            case "caracteristique": return new LMBCaracteristiqueFactory();
            case "art_categ": return new LMBCategorieFactory();
            case "marque": return new LMBBrandFactory();
            case "avis": return new LMBAvisFactory();
            case "valorisation": return new LMBArticlesValorisationsFactory();

            // Sales documents; "tiroir_caisse_motif_ouverture" sits in this group but returns the
            // drawer opening reason factory.
            case "devis": return new LMBDevisFactory();
            case "vente": return new LMBVenteFactory();
            case "tiroir_caisse_motif_ouverture": return new MotifOuvertureTiroirFactory();


            case "code_remise":
                return new VenteCodeRemiseFactory();

            case "bon_preparation": return new LMBBonPreparationFactory();

            case "mode_livraison": return new LMBModeLivraisonFactory();
            case "ventes_motifs_retour": return new LMBVentesMotifsRetourFactory();
            case "ventes_motifs_abandon": return new LMBVentesMotifsAbandonFactory();

            // Note the plural keys: "pieces_types" and "pieces" are the only spellings accepted
            // here.
            case "pieces_types":
                return  new PieceTypeFactory();
            case "pieces": return new PieceFactory();


            case "impression_ticket_modele": return new TicketModelFactory();
            case "declinaison_groupe":
                return new DeclinaisonGroupeFactory();


            // Both scan keys return nested classes of SomeFactories; "panier_scan_rapide" yields
            // RechercheUniverselleFactory, not a basket-named class.
            case "paiement_scan_rapide": return new SomeFactories.PaimentQRCodeFactory();
            case "panier_scan_rapide": return new SomeFactories.RechercheUniverselleFactory();

            // Drawer movements use the key "tiroir_caisse_move", and controls use
            // "tiroir_caisse_controle" on the next line.
            case "tiroir_caisse_move":
                return new CaisseMouvFactory();

            case "tiroir_caisse_controle": return new TiroirCaisseControleFactory();
            // Peripheral keys share the "peripherique_" prefix, each mapped to the factory for its
            // own device type.
            case "peripherique_pole":
                return  new LMBPeripheriquesPoleFactory();
            case "peripherique_tpe":
                return new PaymentDeviceFactory();
            case "peripherique_monnayeur":
                return new MonnayeurFactory();
            case "peripherique_imprimante":
                return new PrinterFactory();
            case "caisses_terminaux_modes_ouverture":
                return new LMBCaisseModeOuvertureFactory();

            case "article_effet":
                return new LMBArticleEffetFactory();
            case "article_promotion":
                return new LMBPromoFactory();

            case "catalogue_liaisons_type":
                return new CatalogueLiaisonTypeFactory();

            case "inventaire":
                return new InventaireFactory();

            // Delegated to the hook rather than built inline, so a subclass override takes effect
            // through this switch.
            case "commande":
                return getCommandeFactory();
        }


        // Reached for any name not listed above, including an empty string.
        return null;
    }

    /**
     * Default order factory; override this in a subclass to return another LMBFactory for
     * "commande" without touching getFactory.
     */
    protected LMBFactory getCommandeFactory() {
        return new LMBCommandeFactory();
    }
}
