/*
 * Maps each marketing-animation condition type to one AMConditionsCheck instance, built when the
 * enum class loads and shared by every use of that constant. The constructor derives
 * hasContentTable from whether the check's getSqlTable returns a non-empty name. Several constants
 * reuse one check class with a flag or field argument, so a condition and its opposite, or its TTC
 * and HT forms, share the same logic. Callers evaluate through conditionsCheck and test it against
 * the IConditions interfaces for extra capabilities.
 */
package fr.zalritia.core.animationMarketing;

import org.apache.commons.lang3.StringUtils;

/**
 * Types de conditions d'animation marketing. Le nom de chaque constante est la valeur de
 * am_conditions_types.ref_am_condition_type ; conditionsCheck évalue la condition et tient sa
 * table de détail, hasContentTable dit si cette table existe.
 */
public enum AMConditionsEnum {
    // Sans condition / accord
    AUCUNE(new AMConditionsCheck.NoCondition()),
    /**
     * Renaming a constant changes the reference value it stands for, so names must stay in step
     * with the stored types.
     */
    ACCORD_CLIENT(new AMConditionsCheck.ConditionAccordClient()),

    // Règlement
    PAYMENT_METHOD(new AMConditionsCheck.ConditionPaymentMethod()),
    PAYMENT_CARD_TYPE(new AMConditionsCheck.ConditionPaymentCardType()),

    // Compteurs, codes et coupons
    AM_COMPTEUR(new AMConditionsCheck.ConditionAmCompteur()),
    AM_COMPTEUR_INDIVIDUEL(new AMConditionsCheck.ConditionAmCompteurIndividuel()),
    CODE_PROMO_MULTIPLE(new AMConditionsCheck.ConditionCodePromoMultiple()),
    COUPON(new AMConditionsCheck.ConditionCoupon()),

    // Calendrier
    HAPPY_DAY(new AMConditionsCheck.ConditionHappyDay()),
    HAPPY_HOUR(new AMConditionsCheck.ConditionHappyHour()),

    // Vente
    VENTE_CARAC(new AMConditionsCheck.AMConditionsVenteCarac()),
    TARIF(new AMConditionsCheck.ConditionTarif()),
    /**
     * The two basket-amount types differ only by the flag: true for the TTC constant, false for
     * HT.
     */
    MONTANT_PANIER_TTC(new AMConditionsCheck.ConditionMontantPanier(true)),
    MONTANT_PANIER_HT(new AMConditionsCheck.ConditionMontantPanier(false)),
    MAGASIN(new AMConditionsCheck.ConditionMagasin()),

    // Articles
    ARTICLE(new ConditionsCheckArticles.ConditionArticle()),
    ALL_ARTICLES(new ConditionsCheckArticles.ConditionAllArticles()),
    ARTICLES_SAME(new ConditionsCheckArticles.ConditionArticlesSame()),
    NOT_ARTICLE(new ConditionsCheckArticles.ConditionNotArticle()),
    PRODUIT_CATEGORIE(new ConditionsCheckArticles.ConditionProduitCategorie()),
    PRODUIT_NOT_CATEGORIE(new ConditionsCheckArticles.ConditionProduitNotCateg()),
    ARTICLE_CARAC(new ConditionsCheckArticles.ConditionArticleCarac()),
    ARTICLE_NOT_CARAC(new ConditionsCheckArticles.ConditionArticleNotCarac()),
    ARTICLE_OPTION(new ConditionsCheckArticles.ConditionArticleOption()),
    ARTICLE_NOT_OPTION(new ConditionsCheckArticles.ConditionArticleNotOption()),
    ARTICLE_PROMO(new ConditionsCheckArticles.ConditionArticlePromo()),
    ARTICLE_NOT_PROMO(new ConditionsCheckArticles.ConditionNotPromo()),
    ARTICLE_REF_INTERNE(new ConditionsCheckArticles.ConditionsArticleRefInterne()),
    /**
     * Same pairing for the line total: true for TTC, false for HT.
     */
    LIGNE_ARTICLE_TOTAL_TTC(new ConditionsCheckArticles.ConditionLigneArticleTotal(true)),
    LIGNE_ARTICLE_TOTAL_HT(new ConditionsCheckArticles.ConditionLigneArticleTotal(false)),
    PRODUIT_MARQUE(new ConditionsCheckArticles.ConditionProduitMarque()),

    // Ensembles
    ARTICLES_MONTANT(new ConditionsCheckEnsembles.ConditionArticleMontant()),
    ENSEMBLE_MARQUE(new ConditionsCheckEnsembles.ConditionEnsembleMarque()),
    ENSEMBLE_CATEGORIE(new ConditionsCheckEnsembles.ConditionEnsembleCategorie()),
    ENSEMBLE_ARTICLE(new ConditionsCheckEnsembles.ConditionEnsembleArticle()),

    // Clients
    CLIENT_FIDELISE(new ConditionsCheckClients.ConditionClientFideliseGL(true)),
    CLIENT_NON_FIDELISE(new ConditionsCheckClients.ConditionClientFideliseGL(false)),
    CLIENT(new ConditionsCheckClients.ConditionClient(true)),
    NOT_CLIENT(new ConditionsCheckClients.ConditionClient(false)),
    CLIENT_REF_INTERNE(new ConditionsCheckClients.ConditionClientRefInterne()),
    CLIENT_CATEGORIE(new ConditionsCheckClients.ConditionClientCategorie()),
    CLIENT_CARAC(new ConditionsCheckClients.ConditionClientCarac()),
    CLIENT_IDENTIFIE(new ConditionsCheckClients.ConditionClientIdentification(true)),
    CLIENT_NON_IDENTIFIE(new ConditionsCheckClients.ConditionClientIdentification(false)),
    PROGRAMME_FIDELITE_ADHERENT(new ConditionsCheckClients.ConditionProgrammeFidelite(true)),
    PROGRAMME_FIDELITE_NON_ADHERENT(new ConditionsCheckClients.ConditionProgrammeFidelite(false)),
    CLIENT_PERIODE(new ConditionsCheckClients.ConditionClientPeriode()),
    CLIENT_PERIODE_REF_INTERNE(new ConditionsCheckClients.ConditionClientPeriodeRefInterne()),
    CLIENT_COMPTEUR(new ConditionsCheckClients.ConditionClientCompteur()),
    CLIENT_COMPTEUR_REF_INTERNE(new ConditionsCheckClients.ConditionClientCompteurRefInterne()),
    CLIENT_COMPTEUR_REF_INTERNE_INDIVIDUEL(new ConditionsCheckClients.ConditionClientCompteurRefInterneIndividuel()),
    /**
     * The three incomplete-field types share one class and differ only by the Field checked.
     */
    CHAMPS_INCOMPLET_ADRESSE(new ConditionsCheckClients.ConditionChampsIncomplet(ConditionsCheckClients.ConditionChampsIncomplet.Field.ADRESSE)),
    CHAMPS_INCOMPLET_TELEPHONE(new ConditionsCheckClients.ConditionChampsIncomplet(ConditionsCheckClients.ConditionChampsIncomplet.Field.TELEPHONE)),
    CHAMPS_INCOMPLET_MAIL(new ConditionsCheckClients.ConditionChampsIncomplet(ConditionsCheckClients.ConditionChampsIncomplet.Field.MAIL)),
    /**
     * The lone semicolon ends the constant list before the fields.
     */
    ;

    /**
     * Built once per constant at class load, so any state it holds is shared by every evaluation
     * of that type.
     */
    public final AMConditionsCheck conditionsCheck;
    public final boolean hasContentTable;

    AMConditionsEnum(AMConditionsCheck conditionsCheck) {
        this.conditionsCheck = conditionsCheck;
        // A null or empty table name gives false, for example for a check with no detail table.
        this.hasContentTable = StringUtils.isNotEmpty(conditionsCheck.getSqlTable());
    }
}
