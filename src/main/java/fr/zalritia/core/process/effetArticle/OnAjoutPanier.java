package fr.zalritia.core.process.effetArticle;

/**
 * Implemented by effects that act when their article is put in the cart.
 */
public interface OnAjoutPanier {

    /**
     * Déclenché lors de l'ajout au panier d'un article associé à cet effet (cf table articles_effets_associes)
     */
    void onAjoutPanier(); // Effet sur l'article (les paramètres sont a chercher dans la table articles_effets)
}
