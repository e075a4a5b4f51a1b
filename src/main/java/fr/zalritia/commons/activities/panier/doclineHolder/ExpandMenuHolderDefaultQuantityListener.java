package fr.zalritia.commons.activities.panier.doclineHolder;

import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;

import java.math.BigDecimal;

/**
 * Forwards the end of a default-quantity effect to holder.applyEffect. It passes the builder,
 * seller, quantity and return flags that were captured when it was built, followed by the
 * resulting quantity and repaint flag.
 */
public final class ExpandMenuHolderDefaultQuantityListener implements DefaultQuantity.UIListener {
    public final ExpandMenuHolder holder;
    public final ExpandMenuHolder.ExpandBuilder builder;
    public final LMBVendeur vendeur;
    public final BigDecimal qte;
    public final boolean isRetour;
    public final boolean isRetourLibre;

    public ExpandMenuHolderDefaultQuantityListener(ExpandMenuHolder holder, ExpandMenuHolder.ExpandBuilder builder, LMBVendeur vendeur, BigDecimal qte, boolean isRetour, boolean isRetourLibre) {
        this.holder = holder;
        this.builder = builder;
        this.vendeur = vendeur;
        this.qte = qte;
        this.isRetour = isRetour;
        this.isRetourLibre = isRetourLibre;
    }

    @Override
    public final void onEffectFinished(BigDecimal effectedQuantity, boolean mustRepaint) {
        this.holder.applyEffect(this.builder, this.vendeur, this.qte, this.isRetour, this.isRetourLibre, effectedQuantity, mustRepaint);
    }
}
