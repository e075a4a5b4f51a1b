package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

/**
 * Snapshot handed to validate(). Every field may be null. DefaultQuantity fills in only the
 * quantity.
 */
public class PayloadInfo {

    LMBArticle article;
    LMDocument document;
    LMBDocLineStandard lmbDocLine;
    BigDecimal qty;

    /**
     * Integration des snapshot important dans le processus d'ajout panier
     *
     * @param article  : L'article
     * @param document : Le document concerner
     * @param qty      : La quantité
     */
    public PayloadInfo(LMBArticle article, LMDocument document, BigDecimal qty) {
        // Use this form when no cart line exists yet. The line is left null.
        this(article, document, null, qty);
    }

    /**
     * Integration des snapshot important dans le processus d'ajout panier
     *
     * @param article   : L'article
     * @param document  : Le document concerner
     * @param lmbDocLine : La ligne panier
     * @param qty       : La quantité
     */
    public PayloadInfo(LMBArticle article, LMDocument document, LMBDocLineStandard lmbDocLine, BigDecimal qty) {
        this.article = article;
        this.document = document;
        this.lmbDocLine = lmbDocLine;
        this.qty = qty;
    }
}
