/*
 * Defines a sales line that passes every constructor argument unchanged to LMBDocLineVente and
 * differs from it only by reporting itself as a test line.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.math.BigDecimal;
import java.util.List;

public class LMBDocLineVenteTest extends LMBDocLineVente {

    public LMBDocLineVenteTest(long idDoc, LMDocument.MODE_CALCUL modeCalcul, LMBArticle article, DetailLineHelper detailLineHelper, BigDecimal qte, String nom, List<LMBTaxe> taxes, int position, long idArt) {
        super(idDoc, modeCalcul, article, detailLineHelper, qte, nom, taxes, position, idArt);
    }

    @Override
    public boolean isTestDocLine() {
        return true;
    }
}
