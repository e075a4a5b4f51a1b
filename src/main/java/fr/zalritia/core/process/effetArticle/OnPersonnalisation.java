package fr.zalritia.core.process.effetArticle;

/**
 * Package-private: only effects in this package can react to article customisation.
 */
interface OnPersonnalisation {

    /**
     * Déclenché lors de la personnalisation d'un article associé à cet effet (cf table articles_effets_associes)
     */
    void onPersonnalisation(); // Effet sur l'article (les paramètres sont a chercher dans la table articles_effets)
}
