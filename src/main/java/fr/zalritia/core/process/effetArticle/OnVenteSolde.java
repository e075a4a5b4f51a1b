package fr.zalritia.core.process.effetArticle;

/**
 * Implemented by effects that act when a sale balance is settled.
 */
public interface OnVenteSolde {

    /**
     * <p>Déclenché lors de la validation d'un solde de vente.</p>
     */
    void onVenteSolde(); // Effet sur l'article (les paramètres sont a chercher dans la table articles_effets)
}
