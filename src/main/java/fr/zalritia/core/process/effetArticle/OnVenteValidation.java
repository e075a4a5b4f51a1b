package fr.zalritia.core.process.effetArticle;

/**
 * Package-private hook for effects run when a sale is validated.
 */
interface OnVenteValidation {

    /**
     * <p>Déclenché lors de la validation d'une vente.</p>
     */
    void onVenteValidation();
}
