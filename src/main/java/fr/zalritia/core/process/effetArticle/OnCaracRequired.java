package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.List;

/**
 * Implemented by effects that react to mandatory characteristics on a sold article.
 */
public interface OnCaracRequired {

    /**
     * Déclenché lorsqu'un article de la vente est associé a une liste de caractéristiques obligatoires
     */
    void onCaracRequired(List<LMBCaracteristique> carac); // Effet sur l'article (les paramètres sont a chercher dans la table articles_effets)
}
