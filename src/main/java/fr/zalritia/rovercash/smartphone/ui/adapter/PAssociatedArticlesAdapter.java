/*
 * RecyclerView adapter for associated articles; each row shows the article's label, its
 * tax-inclusive unit price and a "voir" view. Tapping that view starts RCPFicheArticle with only
 * the article key in the extras, under "article". It then finishes the current activity, so the
 * new detail screen replaces it rather than stacking on top of it.
 */
package fr.zalritia.rovercash.smartphone.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPFicheArticle;

import java.util.List;

public class PAssociatedArticlesAdapter extends RecyclerView.Adapter<PAssociatedArticlesAdapter.ViewHolder> {
    private final List<LMBArticle> articles;
    private final Activity activity;

    public PAssociatedArticlesAdapter(Activity activity, List<LMBArticle> articles) {
        this.activity = activity;
        this.articles = articles;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Child views are looked up once here and handed to the holder, so onBindViewHolder only
        // sets text and a listener.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p_associated_article, viewGroup, false);
        TextView lib = view.findViewById(R.id.p_name_associated_article);
        TextView pu = view.findViewById(R.id.p_price_ttc_associated_article);
        TextView voir = view.findViewById(R.id.view_voir);

        return new ViewHolder(view, lib, pu, voir);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        LMBArticle article = articles.get(i);
        viewHolder.lib.setText(article.getLibelle());
        viewHolder.pu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(article.getPuTTC()));
        // The listener is set again on every bind and captures that bind's article, so a recycled
        // holder opens the article it currently shows.
        viewHolder.voir.setOnClickListener(view -> {
            Intent intent = new Intent(activity, RCPFicheArticle.class);
            Bundle bundle = new Bundle();
            // Sends only the key, as a long under "article"; PArticlesAdapter stores a whole
            // Parcelable article under the same name.
            bundle.putLong("article", article.getKeyValue());
            intent.putExtras(bundle);
            activity.startActivity(intent);
            // Finishing right after startActivity removes this activity from the back stack, so
            // Back from the new detail screen does not return here.
            activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Keeps the three text views found in onCreateViewHolder. Its constructor is private, so only
     * code inside this adapter can build holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView lib;
        private final TextView pu;
        private final TextView voir;

        private ViewHolder(@NonNull View view, TextView libel, TextView pu, TextView voir) {
            super(view);
            this.lib = libel;
            this.pu = pu;
            this.voir = voir;
        }
    }


}
