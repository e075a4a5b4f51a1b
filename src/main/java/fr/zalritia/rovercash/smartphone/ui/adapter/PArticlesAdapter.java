/*
 * List adapter that shows articles as phone rows with name, stock state, first photo and
 * tax-inclusive unit price, recycling row views through a ViewHolder kept as the view's tag. Each
 * row has two actions. Tapping the row opens RCPFicheArticle with the article passed as a
 * Parcelable extra. Tapping the price zone or the open-drawer view slides out a per-row drawer
 * whose add button puts the article into the current document and posts a message. The adapter
 * holds the caller's list by reference and never changes it, so callers must call
 * notifyDataSetChanged after altering it.
 */
package fr.zalritia.rovercash.smartphone.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPFicheArticle;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneActivity;

import java.math.BigDecimal;
import java.util.List;

class PArticlesAdapter extends BaseAdapter {

    /**
     * Bundle key under which the row click stores the whole article for RCPFicheArticle; it is
     * public so other classes can use the same key.
     */
    public static final String ARTICLE = "article";
    private LayoutInflater inflater;
    private List<LMBArticle> articles;
    private RCPhoneActivity activity;

    public PArticlesAdapter(RCPhoneActivity act, LayoutInflater inflater, List<LMBArticle> articles) {
        activity = act;
        this.inflater = inflater;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; anything needing a distinct value per item has to use the
        // position or getItem instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LMBArticle article = articles.get(position);
        ViewHolder viewHolder;
        // First use of a slot: the row is inflated once and each child lookup is cached in a
        // ViewHolder stored as the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.p_product_line, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.libel = ((TextView) convertView.findViewById(R.id.p_article_line_lib));
            viewHolder.categ = ((TextView) convertView.findViewById(R.id.p_article_line_categ));
            viewHolder.photo = ((ImageView) convertView.findViewById(R.id.p_article_line_photo));
            viewHolder.stockState = ((ImageViewColored) convertView.findViewById(R.id.p_article_line_stock_state));
            viewHolder.nbStock = ((TextView) convertView.findViewById(R.id.p_article_line_nb_stock));
            viewHolder.price = ((TextView) convertView.findViewById(R.id.p_article_line_price));
            viewHolder.priceProm = ((TextView) convertView.findViewById(R.id.p_article_line_price_prom));
            viewHolder.priceZone = convertView.findViewById(R.id.p_article_line_price_zone);
            viewHolder.openDrawer = convertView.findViewById(R.id.p_article_line_open_drawer);
            viewHolder.drawer = ((DrawerLayout) convertView.findViewById(R.id.p_article_line_drawer));
            convertView.setTag(viewHolder);
        } else {
            // Recycled view: the holder already points at the right children, but every field
            // below has to be rebound because the view may still show a previous article.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.libel.setText(article.getDataAsString("lib"));
        // The gestion_stock flag chooses the display: managed articles get a colour and a count,
        // the others get the nav_full drawable and the n/a string.
        boolean isStockable = article.getDataAsBoolean("gestion_stock");
        if (isStockable) {
            BigDecimal nbStock = article.getStock();
            // BigDecimal.compareTo returns -1, 0 or 1, so this branch covers strictly positive
            // stock only: a stock of 3 gets RCCommons.getColor(), while 0 or -2 get red.
            if (nbStock.compareTo(BigDecimal.ZERO) == 1) {
                viewHolder.stockState.setColorId(RCCommons.getColor());
            } else {
                viewHolder.stockState.setColorId(R.color.red);
            }
            // The label and the BigDecimal's toString are joined by a space; toString keeps the
            // scale, so a stock of 3.000 appears as "3.000".
            viewHolder.nbStock.setText(activity.getResources().getString(R.string.p_line_nb_stock) + " " + nbStock);
        } else {
            viewHolder.stockState.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.nav_full));
            viewHolder.nbStock.setText(activity.getResources().getString(R.string.p_line_nb_stock) + " " + activity.getResources().getString(R.string.n_a));
        }

        List<LMBArticlePhoto> photos = article.getArticlePhotos();
        // Only the first photo is shown. It is loaded through the shared LMBImageLoader for the
        // active profile and padded by 5 px on every side.
        if (photos.size() > 0) {
            RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
            LMBImageLoader.getInstance().loadImage(profile, photos.get(0), viewHolder.photo, true);
            viewHolder.photo.setPadding(5, 5, 5, 5);
        } else {
            // -1 identifies the quick checkout article
            if(article.getKeyValue() == -1L){
                viewHolder.photo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.encaissement_rapide));
            } else {
                viewHolder.photo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_picture_grey));
            }
        }

        viewHolder.price.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(article.getPuTTC()));

        // Listeners are replaced on every bind, so a recycled row acts on the article it shows now
        // rather than the one it was created for. The open-drawer view and the price zone share
        // the same drawer behaviour.
        viewHolder.openDrawer.setOnClickListener(new onOpenDrawer(viewHolder.drawer, article));
        viewHolder.priceZone.setOnClickListener(new onOpenDrawer(viewHolder.drawer, article));
        // The lambda captures this bind's article. The whole article goes into the intent as a
        // Parcelable, whereas PAssociatedArticlesAdapter sends only the article key.
        convertView.setOnClickListener(clicked -> {
            Intent intent = new Intent(activity, RCPFicheArticle.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARTICLE, article);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        });

        return convertView;
    }

    /**
     * Child views of one inflated row, attached as the row's tag so getView finds them only once.
     */
    private static class ViewHolder {
        TextView libel;
        TextView categ;
        ImageView photo;
        ImageViewColored stockState;
        TextView nbStock;
        TextView price;
        TextView priceProm;
        View priceZone;
        View openDrawer;
        DrawerLayout drawer;
    }

    /**
     * Inner, non-static listener so it can reach the adapter's activity; each bind creates one
     * instance for each of the two click targets, each holding that row's drawer and article.
     */
    private class onOpenDrawer implements View.OnClickListener {

        private DrawerLayout drawer;
        private LMBArticle article;

        onOpenDrawer(DrawerLayout drawer, LMBArticle article) {
            this.drawer = drawer;
            this.article = article;
        }

        @Override
        public void onClick(View v) {
            // Gravity value 5 is Gravity.RIGHT, so the drawer slides in from the right edge. The
            // scrim is set to the transparent colour so the list behind is not dimmed.
            drawer.openDrawer(5);
            this.drawer.setScrimColor(ContextCompat.getColor(activity, R.color.transparent));
            // The add button's listener is attached on each opening, so it always acts on the
            // article of the row that was last opened.
            initDrawerListener();
        }

        private void initDrawerListener() {
            drawer.findViewById(R.id.p_article_drawer_add).setOnClickListener(onAddArticle);
        }

        private View.OnClickListener onCloseDrawer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same gravity value 5 as openDrawer, so it closes the same right-side
                // drawer.
                drawer.closeDrawer(5);
            }
        };

        private View.OnClickListener onAddArticle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the article to the current document, shows a confirmation, then posts a
                // DATA message with 2, -1 and the article as payload, tied to a
                // main-thread handler.
                DocHolder.getInstance().addDocLineStdImpl(article, null);
                // The line is added to the document before the message is posted, so anything that
                // receives the DATA message sees the document already updated.
                RoverCashMessageService.getInstance().postInfo(activity.getResources().getString(R.string.product_added_in_ticket));
                // Message.obtain takes the target, what, arg1, arg2 and obj in that order, so arg1
                // is 2, arg2 is -1 and the target is a new handler bound to the main looper.
                Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.DATA, 2, -1, article);
                RoverCashMessageService.getInstance().post(msg);
            }
        };
    }

}
