/*
 * Callback contract for the caller of a universal search. It mirrors InternListener, but
 * onArticlesFound and executeClassicSearch take the article source as an argument instead of
 * through a getter, and the latter also takes the intern listener.
 */
package fr.zalritia.core.config.variable.datas;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

public interface UniversalSearchListener {
    void onClientAdded(Client newClient);
    void onArticleAdded(long docItemID);
    void onCouponApplied();
    void onArticlesFound(LMDocument.SourceAddArticle sourceAddArticle, List<LMBArticle> articles);

    void afficheMessage(int resStringTitle, Object... resArgument);
    void executeClassicSearch(String query, LMDocument.SourceAddArticle sourceAddArticle, UniversalSearchFunction.InternListener listener);

    void onNothingFound();

    void onDone();
}
