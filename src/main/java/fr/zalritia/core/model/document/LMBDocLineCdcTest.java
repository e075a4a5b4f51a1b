/*
 * Test variant of the order line. It uses the DetailLineHelper constructor with no characteristics
 * and preparation order 0, and reports itself as a test line through isTestDocLine.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LMBDocLineCdcTest extends LMBDocLineCdc {


    public LMBDocLineCdcTest(long lineID, LMDocument.MODE_CALCUL mode, LMBArticle article, DetailLineHelper detailPuObject, BigDecimal puTTC, String commentaire, List<LMBTaxe> prelevementList, int importOrigineLine_id, long importOrigineUuidDocument) {
        super(lineID, mode, article, detailPuObject,
                 puTTC, puTTC, commentaire, prelevementList, new ArrayList<DocLineCarac>(), 0, importOrigineLine_id, importOrigineUuidDocument);
    }

    @Override
    public boolean isTestDocLine() {
        return true;
    }
}
