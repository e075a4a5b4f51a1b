/*
 * Callback through which the home-screen message handler reports a newly received article.
 */
package fr.zalritia.commons.activities.phone;

import fr.zalritia.core.model.articles.LMBArticle;

public interface PhoneAccueilHandlerListener {
    void articleAdded(LMBArticle newArticle);
}
