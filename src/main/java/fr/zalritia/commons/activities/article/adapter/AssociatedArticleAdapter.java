/*
 * Renders a list of articles into a plain LinearLayout instead of a ListView. notifyDataSetChanged
 * clears the container and inflates one text row per article, showing its libelle and calling the
 * listener with that article on a tap. The list is kept by reference, so changes the caller makes
 * to it appear only after the next notifyDataSetChanged.
 */
package fr.zalritia.commons.activities.article.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.core.model.articles.LMBArticle;

import java.util.List;

/**
 * Fills a vertical LinearLayout with one line per article linked to the shown article; a tap on a
 * line hands the article to the listener.
 */
public class AssociatedArticleAdapter {

    private final LinearLayout container;
    private final List<LMBArticle> articles;
    private final OnClickArticleListener listener;

    public AssociatedArticleAdapter(LinearLayout container, List<LMBArticle> articles, OnClickArticleListener listener) {
        this.container = container;
        this.articles = articles;
        this.listener = listener;
    }

    /**
     * Rebuilds the lines from the list.
     */
    public void notifyDataSetChanged() {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (final LMBArticle article : articles) {
            // The container is passed as parent for inflation but not attached here; addView below
            // attaches the row with full-width params.
            TextView line = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, container, false);
            line.setText(article.getLibelle());
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the row still shows but taps do nothing.
                    if (listener != null) listener.onClickArticle(article);
                }
            });
            container.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnClickArticleListener {
        void onClickArticle(LMBArticle article);
    }
}
