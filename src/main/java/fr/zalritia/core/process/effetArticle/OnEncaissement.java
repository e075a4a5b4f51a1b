package fr.zalritia.core.process.effetArticle;

/**
 * Implemented by effects that act at checkout time.
 */
public interface OnEncaissement {

    /**
     * <p>Déclenché lors du moment de l'encaissement</p>
     */
    void onEncaissement(); // Effet sur l'article (les paramètres sont a chercher dans la table articles_effets)
}
