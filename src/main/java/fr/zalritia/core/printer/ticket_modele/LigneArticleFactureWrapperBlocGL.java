/*
 * Invoice article block that keeps the parent's grouping, pricing and discount output. It reports
 * its own block type and prints a two-line label: barcode and category first, then reference and
 * article label, both in upper case.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;

public class LigneArticleFactureWrapperBlocGL extends LigneArticleFactureWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesFactureGL;
    }

    @Override
    protected void libLine(JsonWrapper jsonWrapper, LMBDocLineStandard docLine) {
        String firstLib = "";
        String secondLib = "";
        LMBArticle article = docLine.getArticle();
        if(article != null){

            String cb = article.getCodeBarre();
            if(StringUtils.isNotBlank(cb)){
                firstLib += cb + " ";
            }
            // Without a barcode the first line is just the category. Without an article, both
            // label lines are printed empty.
            firstLib = firstLib+ GetterUtil.getString(article.getLibCateg());

            secondLib = article.getRefDependingOnInfos() + " " + article.getLibelle();
        }
        jsonWrapper.addLine(new ColLine(firstLib.toUpperCase(), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(secondLib.toUpperCase(), JsonWrapperReader.TextAlign.LEFT));
    }
}
