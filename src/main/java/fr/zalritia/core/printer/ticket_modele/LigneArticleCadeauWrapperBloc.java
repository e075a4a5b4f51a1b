/*
 * Article-line bloc whose global and per-line discount hooks print nothing, and whose article
 * output is a single left-aligned quantity line.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.math.BigDecimal;

public class LigneArticleCadeauWrapperBloc extends LigneArticleWrapperBloc {
    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesCadeau;
    }

    @Override
    protected void addRemisesGlobales(Context context, JsonWrapper jsonWrapper, LMDocument doc) {
        //NA
    }

    @Override
    protected void displayRemises(Context context, JsonWrapper jsonWrapper, ArticleLinePrint line) {
        //NA
    }

    @Override
    protected void manageArticle(Context context, JsonWrapper jsonWrapper, ArticleLinePrint line, BigDecimal quantite) {
        // For example, a BigDecimal quantity of 2 prints "  x 2"; BigDecimal.toString keeps the
        // scale, so 2.00 prints "  x 2.00".
        jsonWrapper.addLine(new ColLine("  x " + quantite, JsonWrapperReader.TextAlign.LEFT));
    }
}
