/*
 * Shows a list of articles in a RecyclerView and lets the user open an article's detail sheet or
 * add it to the current document's cart. setArticles stores the source tag and the row models and
 * refreshes every row, and onBindViewHolder passes each model to ArticleHolder. The holder turns
 * the model into an LMBArticle, fills in the label, optional photo, price, struck-through
 * pre-promotion price and optional stock count, then sets the click listeners. The photo and stock
 * display flags are read once, when the adapter is built. Adding to the cart checks stock first
 * and may ask for a seller permission.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RecyclerArticleAdapter extends RecyclerView.Adapter<RecyclerArticleAdapter.ArticleHolder> {
    private Activity activity;
    private List<HashMap<String, Object>> listArticleModel;
    private boolean photoMode;
    private boolean stockMode;
    private LMDocument.SourceAddArticle source;

    /**
     * Replaces the whole row list and redraws every row. The source given here is passed on to
     * every cart add made from these rows. The caller's list is kept as it is, so changing it
     * later without calling this again leaves the shown rows out of date.
     */
    public void setArticles( LMDocument.SourceAddArticle source, List<HashMap<String, Object>> listArticleModel ) {
        this.source = source;
        this.listArticleModel = listArticleModel;
        notifyDataSetChanged();
    }

    public RecyclerArticleAdapter(Activity activity) {
        this.activity = activity;
        // Photo mode is on only when the image-size variable is exactly the small-size value. Any
        // other value, including null, turns it off.
        photoMode = "rovercash_article_image_size_small".equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_IMAGE_SIZE));
        stockMode = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE).booleanValue();
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int i) {
        View rowView = LayoutInflater.from(activity).inflate(R.layout.p_ticket_line_categ, parent, false);
        return new ArticleHolder(activity, photoMode, stockMode, rowView);
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int i) {
        // Skips a position past the end of the list, for example position 5 in a list of 5 items.
        if (i < listArticleModel.size() && holder != null) {
            HashMap<String, Object> model = listArticleModel.get(i);
            holder.onBindViewHolder(source, model);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setArticles call, counts as empty, so no row is bound.
        return listArticleModel != null ? listArticleModel.size() : 0;
    }

    /**
     * Holds one row's views. RecyclerView reuses holders, so each bind sets every view's
     * visibility, text and listeners again and nothing is left over from the previous article.
     */
    public static class ArticleHolder extends RecyclerView.ViewHolder {
        private final Activity activity;
        private final View shoppingBagView;
        private final TextView libTextView;
        private final ImageView photoArticle;
        private final TextView txtMontant;
        private final View soldeView;
        private final TypefaceTextView qte;
        private final boolean photoMode;
        private final boolean stockMode;
        private final TextView txtMontantBarre;
        private final View ticketLine;

        public ArticleHolder(Activity activity, boolean photoMode, boolean stockMode, View itemView) {
            super(itemView);
            this.activity = activity;
            this.photoMode = photoMode;
            this.stockMode = stockMode;
            shoppingBagView = itemView.findViewById(R.id.ticket_shopping_bag);
            libTextView = (TextView) itemView.findViewById(R.id.libelle);
            photoArticle = (ImageView) itemView.findViewById(R.id.p_article_line_photo);
            soldeView = itemView.findViewById(R.id.p_article_solde);
            qte = (TypefaceTextView) itemView.findViewById(R.id.qte);
            txtMontant = (TextView) itemView.findViewById(R.id.tot);
            txtMontantBarre = (TextView) itemView.findViewById(R.id.tot_barre);
            // Strikes through the pre-promotion price once, when the holder is created. The flag
            // is OR'ed in, so the view's other paint flags are kept.
            txtMontantBarre.setPaintFlags(txtMontantBarre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ticketLine = itemView.findViewById(R.id.p_ticket_line_info_articles);
        }

        /**
         * The model must be an ArticleExterne or a HashMap, because getArticle returns null for
         * any other type.
         */
        public void onBindViewHolder(LMDocument.SourceAddArticle source, Object modelObj ) {

            LMBArticle article = getArticle(modelObj);

            shoppingBagView.setVisibility(View.VISIBLE);

            libTextView.setText(article.getDataAsString("lib"));

            // The first photo's mini image is loaded from its local file path with 5 px padding.
            // With no photo, a placeholder is shown with 25 px padding, so the icon is drawn
            // smaller.
            if (photoMode ) {
                photoArticle.setVisibility(View.VISIBLE);
                List<LMBArticlePhoto> photos = article.getArticlePhotos();
                if (photos.size() > 0) {
                    photoArticle.setPadding(5, 5, 5, 5);
                    RCPicasso.get().load("file://" + photos.get(0).getMiniSizeImgPath()).fit().into(photoArticle);
                } else {
                    photoArticle.setPadding(25, 25, 25, 25);
                    // key value -1 marks the quick-checkout article
                    if (article.getKeyValue() == -1L) {
                        photoArticle.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.encaissement_rapide));
                    } else {
                        photoArticle.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.no_picture_grey));
                    }
                }
                photoArticle.setOnClickListener(new PerformedClickListener(Log_User.Element.ARTICLE_PHOTO) {
                    @Override
                    public void performClick(View view) {
                        FicheArticle.open(activity, article);
                    }
                });
            } else {
                photoArticle.setVisibility(View.GONE);
            }

            // The sale badge is always hidden. The old price is set even when it is hidden, so a
            // reused row never keeps another article's value.
            boolean isinPromo = article.hasPromo();
            soldeView.setVisibility(View.GONE);
            txtMontantBarre.setVisibility(isinPromo ? View.VISIBLE : View.GONE);
            txtMontantBarre.setText(CommonsCore.getResourceString(activity, R.string.between_parenthesis,
                    LMBNumberDisplay.getDisplayableNumber(article.getPriceWithoutPromo(), article.getPriceNbDecimales())
            ));

            // Formats the current price with the article's own number of decimals plus the
            // currency. Tapping it adds the article to the cart, the same as the bag icon.
            txtMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBNumberDisplay.getDisplayableNumber(article.getCurrentPrice(), article.getPriceNbDecimales())));

            txtMontant.setOnClickListener(new PerformedClickListener(Log_User.Element.ARTICLE_PRIX) {
                @Override
                public void performClick(View view) {
                    onClickAddToCart(source, article);
                }
            });

            // Stock is shown only when the article tracks stock and stock display is enabled.
            // Otherwise the view is made INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            if (article.haveGestionStock() && stockMode) {
                BigDecimal stock = article.getStock();
                String txt = activity.getResources().getString(R.string.p_line_nb_stock_format, GetterUtil.getString(stock.toPlainString()));
                qte.setText(txt);
                qte.setVisibility(View.VISIBLE);
            } else {
                qte.setVisibility(View.INVISIBLE);
            }

            ticketLine.setOnClickListener(new PerformedClickListener(Log_User.Element.ARTICLE_LINE) {
                @Override
                public void performClick( View view) {
                    FicheArticle.open(activity, article);
                }
            });
            shoppingBagView.setOnClickListener(new PerformedClickListener(Log_User.Element.ARTICLE_BAG) {
                @Override
                public void performClick( View view) {
                    onClickAddToCart(source, article);
                }
            });
        }

        /**
         * An ArticleExterne is used directly as an LMBArticle. A HashMap is rebuilt through
         * ArticleTarifPromoLoader.
         */
        private LMBArticle getArticle(Object modelObj){
            if(modelObj instanceof ArticleExterne){
                return (LMBArticle) modelObj;
            } else if (modelObj instanceof HashMap) {
                return ArticleTarifPromoLoader.loadArticle((HashMap)modelObj);
            }
            return null;
        }

        /**
         * An article that tracks stock counts as out of stock when the integer part of its stock
         * is zero or less. For example, a stock of 0.5 gives intValue 0 and is treated as none
         * left. In that case, unless the current seller may force the sale, the seller is asked
         * for the forced-sale permission with an out-of-stock message. The article is added only
         * if the permission is accepted.
         */
        private void onClickAddToCart( LMDocument.SourceAddArticle source, LMBArticle article){
            if( article.haveGestionStock() && article.getStock().intValue() <= 0 && !VendeurHolder.getInstance().getCurrent().canForceVenteWhenNoStock()){
                PermissionsManager.getInstance().askVendeurPermissions(activity, new ArrayList<>(Arrays.asList(LMBPermission.Permission.perm_nostock_forcer_vente.get())), activity.getResources().getString(R.string.article_non_dispo_stock), new PermissionsManager.OnPermissionAccepted() {
                    @Override
                    public void accepted(boolean isAccepted, LMBVendeur vendeur) {
                        if (isAccepted) {
                            Panier.addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), source, article, 0);
                        }
                    }
                });
            } else {
                // In stock, not tracked, or the seller may force the sale: the article is added
                // straight to the current document.
                Panier.addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), source, article, 0);
            }
        }
    }
}
