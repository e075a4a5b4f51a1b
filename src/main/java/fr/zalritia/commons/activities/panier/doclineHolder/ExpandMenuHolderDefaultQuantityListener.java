package fr.zalritia.commons.activities.panier.doclineHolder;

import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;

import java.math.BigDecimal;

/**
 * Forwards the end of a default-quantity effect to holder.applyEffect. It passes the builder,
 * seller, base amount and two flags that were captured when it was built, followed by the
 * resulting quantity and repaint flag.
 */
public final class ExpandMenuHolderDefaultQuantityListener implements DefaultQuantity.UIListener {
    public final ExpandMenuHolder holder;
    public final ExpandMenuHolder.ExpandBuilder builder;
    public final LMBVendeur vendeur;
    public final BigDecimal baseAmount;
    public final boolean flagOne;
    public final boolean flagTwo;

    public ExpandMenuHolderDefaultQuantityListener(ExpandMenuHolder holder, ExpandMenuHolder.ExpandBuilder builder, LMBVendeur vendeur, BigDecimal baseAmount, boolean flagOne, boolean flagTwo) {
        this.holder = holder;
        this.builder = builder;
        this.vendeur = vendeur;
        this.baseAmount = baseAmount;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public final void onEffectFinished(BigDecimal effectedQuantity, boolean mustRepaint) {
        this.holder.applyEffect(this.builder, this.vendeur, this.baseAmount, this.flagOne, this.flagTwo, effectedQuantity, mustRepaint);
    }
}
