/*
 * Turns one detected menu into document lines. create() adds a line for the composition's menu
 * article, and once the document reports it added, formatMenusLines attaches one unit of each
 * selected line beneath it. Each child is priced at the composition's plus-value for its article,
 * and the chosen children are stored in the menu line's ComposantVariable rule. Document prices
 * are then recomputed. For menu articles with the menu_application_tva effect, the document is
 * saved and MenuApplicationTVA is run on the menu line.
 */
package fr.zalritia.core.model.articles.compositions;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.process.effetArticle.MenuApplicationTVA;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class IdentificatedMenu {

    public long idMenu;
    public LMDocument doc;
    /**
     * Ids of top-level document lines, one per bloc of the menu; the same id appears more than
     * once when one line's quantity was used for several blocs.
     */
    public List<Long> idArticlesLines;

    public boolean create = true;

    public IdentificatedMenu(LMDocument doc, long idMenu, List<Long> idArticlesLines) {
        this.doc = doc;
        this.idMenu = idMenu;
        this.idArticlesLines = idArticlesLines;
    }

    public void create() {
        final ArticleComposition compo = (ArticleComposition) UIFront.getById(ArticleComposition.class, idMenu);
        final LMBArticle articleMenu = compo.getArticle();
        // Child lines are only re-parented inside ADDED, because they need the key of the menu
        // line that this call creates.
        doc.addDocLineStdImpl(articleMenu, new OnResultAddDocLine("IdentificationMenu") {
            @Override
            public void ADDED(LMBDocLineWithCarac docLine) {
                super.ADDED(docLine);
                formatMenusLines(compo, (LMBDocLineStandard) docLine);
            }
        });
    }

    private void formatMenusLines(ArticleComposition composition, LMBDocLineStandard docLineMenus) {
        List<Long> selectedLine = new ArrayList<>();
        for (Long subLineId : idArticlesLines) {
            LMBDocLineStandard docLine = doc.getDocLineByID(subLineId);
            // A one-unit line moves under the menu as it is. A larger line keeps its other units
            // at top level, and a new one-unit child with the same article, characteristics and
            // composition is added instead; quantity 3 leaves 2 on the original line.
            if(docLine.getQuantity().compareTo(BigDecimal.ONE) == 0){
                docLine.setIdParentLine(docLineMenus.getKeyValue());
                BigDecimal pu = composition.getPlusValue(docLine.getArticle().getKeyValue());
                docLine.setPuTtc(pu);
                if (pu.compareTo(BigDecimal.ZERO) > 0) {
                    docLineMenus.addInRegleCompo(ArticleComposition.Regle.PlusValue, docLine.getKeyValue());
                }
                selectedLine.add(docLine.getKeyValue());
            }else{
                docLine.setQuantity(docLine.getQuantity().subtract(BigDecimal.ONE));
                long idDocLine = doc.addArticleAndComposantsInMenu(docLine.getArticle(),
                        composition.getPlusValue(docLine.getArticle().getKeyValue()),
                        new DetailPuObject.TarifStandart(1L),
                        BigDecimal.ONE,
                        docLineMenus.getKeyValue(),
                        docLine.getDocLineCaracs(),
                        docLine.getComposition(),
                        null
                );
                selectedLine.add(idDocLine);
            }
        }
        docLineMenus.updateRegleCompo(ArticleComposition.Regle.ComposantVariable, selectedLine);
        doc.updatePrices();

        if(RefArticleEffet.hasEffect(RefArticleEffet.menu_application_tva, docLineMenus.getArticle().getKeyValue())){
            doc.save(true);
            MenuApplicationTVA rappro = new MenuApplicationTVA(doc, docLineMenus);
            rappro.run();
        }
    }

}
