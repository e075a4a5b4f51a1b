/*
 * Error result for an article effect, holding either a message ID with optional format arguments
 * or, through the String constructor, literal text.
 */
package fr.zalritia.core.model.articlesEffets.typesEffets;

public class ArticleEffetException extends LMBArticleEffectType.AbstractResult {

    public ArticleEffetException(int messageID) {
        super(messageID);
    }

    public ArticleEffetException(int messageID, Object... params) {
        super(messageID, params);
    }

    public ArticleEffetException(String messageID) {
        super(messageID);
    }
}
