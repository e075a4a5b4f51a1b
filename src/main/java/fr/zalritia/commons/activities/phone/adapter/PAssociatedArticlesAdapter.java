/*
 * RecyclerView adapter that lists articles with their label and TTC price. Tapping a row's voir
 * text hands that article to the OnOpenAssociatedArticle given by the caller. onCreateViewHolder
 * looks the three text views up once and stores them in the ViewHolder, so onBindViewHolder only
 * sets text and the listener.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.List;

public class PAssociatedArticlesAdapter extends RecyclerView.Adapter<PAssociatedArticlesAdapter.ViewHolder> {

    private final List<LMBArticle> articles;
    private final Activity activity;

    private OnOpenAssociatedArticle onOpenAssociatedArticle;

    public PAssociatedArticlesAdapter(Activity activity, List<LMBArticle> associatedArticles, OnOpenAssociatedArticle onOpenAssociatedArticle) {
        // The list is kept by reference and getItemCount reads its size directly, so a caller that
        // changes it must notify the adapter.
        this.articles = associatedArticles;
        this.activity = activity;
        this.onOpenAssociatedArticle = onOpenAssociatedArticle;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_associated_article, parent, false);

        TextView lib = view.findViewById(R.id.p_name_associated_article);
        TextView pu = view.findViewById(R.id.p_price_ttc_associated_article);
        TextView voir = view.findViewById(R.id.view_voir);

        return new ViewHolder(view, lib, pu, voir);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final int pos = position;
        final LMBArticle associatedArticle = articles.get(pos);

        holder.lib.setText(associatedArticle.getLibelle());
        holder.pu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(associatedArticle.getPuTTC()));
        // The listener is replaced on each bind, so a recycled holder opens the article at its new
        // position; a null callback given to the constructor fails only when tapped.
        holder.voir.setOnClickListener(v -> onOpenAssociatedArticle.onAssociatedArticleOpened(associatedArticle));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView lib;
        private final TextView pu;
        private final TextView voir;

        /**
         * Private, so only this adapter builds holders, passing in the views it has already found.
         */
        private ViewHolder(View itemView, TextView lib, TextView pu, TextView voir) {
            super(itemView);

            this.lib = lib;
            this.pu = pu;
            this.voir = voir;
        }
    }

    public interface OnOpenAssociatedArticle{
        void onAssociatedArticleOpened(LMBArticle associatedArticle);
    }
    private static final String ARTICLE = "article";
}
