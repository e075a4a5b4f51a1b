/*
 * Holds one article together with its chosen characteristic lines, option/composition lines, a
 * preparation order and a delivered quantity. Every value is set once in the constructor and read
 * back through getters; there are no setters.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;

import java.math.BigDecimal;
import java.util.List;

public class ArticleCaracsCompositions {

    private LMBArticle article;
    private List<DocLineCarac> caracs;
    private List<DocLineOptionCompo> compositions;
    /**
     * Despite its getter-like name, this is a plain field: it holds the preparation order that
     * getOrdrePreparation() returns.
     */
    private int getOrdrePreparation;
    /**
     * Stored exactly as passed, with no null check or copy.
     */
    private BigDecimal qtyLivree;

    public ArticleCaracsCompositions(LMBArticle article, List<DocLineCarac> caracs, List<DocLineOptionCompo> compositions, int getOrdrePreparation, BigDecimal qtyLivree) {
        this.article = article;
        this.caracs = caracs;
        this.compositions = compositions;
        this.getOrdrePreparation = getOrdrePreparation;
        this.qtyLivree = qtyLivree;
    }

    public LMBArticle getArticle() {
        return article;
    }

    public List<DocLineCarac> getCaracs() {
        return caracs;
    }

    public List<DocLineOptionCompo> getCompositions() {
        return compositions;
    }

    public int getOrdrePreparation() {
        return getOrdrePreparation;
    }
    public BigDecimal getQtyLivree(){
        return qtyLivree;
    }
}
