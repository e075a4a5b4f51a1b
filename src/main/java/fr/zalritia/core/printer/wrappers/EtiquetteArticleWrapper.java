/*
 * Lays out an article label. Three fed lines come first, then the barcode and its text, the
 * optional first reference joined to the article name, and a bold price line. Three more fed
 * lines, a cut and an end marker follow.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

public class EtiquetteArticleWrapper extends LMBWrapper {

    private String codeBarre;
    private LMBArticle article;
    private Context context;

    public EtiquetteArticleWrapper(Context context, String codeBarre, LMBArticle article) {
        this.context = context;
        this.codeBarre = codeBarre;
        this.article = article;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Version 1, key -1 and content type ETIQUETTE-ARTICLE, so getDisplayableName returns
        // "ETIQUETTE-ARTICLE -1".
        jsonWrapper = new JsonWrapper(1, -1, "ETIQUETTE-ARTICLE");
        jsonWrapper.feedLines(3);
        jsonWrapper.addBarCode(codeBarre);
        jsonWrapper.addLine(new ColLine(codeBarre));
        jsonWrapper.jumpLine();
        // Reference and name are joined by a space only when the reference is non-empty. For
        // example, "A12" with "Chaise" gives "A12 Chaise", while a null or "" reference gives
        // "Chaise".
        String libelle = (article.getReference1() != null && !article.getReference1().isEmpty() ? article.getReference1() + " " : "") + article.getLibelle();
        jsonWrapper.addLine(new ColLine(libelle, JsonWrapperReader.TextAlign.LEFT));

        String price = LMBPriceDisplay.getDisplayablePrice(article.getPuTTC(), false) + " " + DeviseHolder.getInstance().getCurrentDevise().getSymbole().toUpperCase();
        // Resources come from the Context stored by the constructor, not the parameter. The
        // pv_non_remise string is formatted with the price and the upper-cased currency symbol.
        String pv = context.getResources().getString(R.string.pv_non_remise, price);
        jsonWrapper.addLine(new ColLine(pv, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        jsonWrapper.feedLines(3);
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.ETIQUETTE_ARTICLE;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }
}
