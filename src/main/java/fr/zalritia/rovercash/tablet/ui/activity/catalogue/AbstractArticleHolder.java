/*
 * Base RecyclerView holder for one catalogue article cell. Subclasses bind its public view fields
 * from their own layouts, and the fill helpers then render the photo, label, price, rating stars
 * and stock. Display choices come from MappingManager configuration variables and the RoverCash
 * license type, read on each call. setStock chooses between a full-width stock line and a half
 * line beside the reference, passing work to setRefStock and setStockColor, which share one stock
 * text format. Most helpers use their view fields without null checks, so a subclass must bind
 * every field a helper touches before calling it.
 */
package fr.zalritia.rovercash.tablet.ui.activity.catalogue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractArticleHolder extends RecyclerView.ViewHolder {

    /**
     * Key of the bound article; initArticlePhotoPreview filters photos by it, so it must be set
     * before that call.
     */
    public long idArticle;

    public View imageContainer;

    public ImageView photo;
    public TextView index;

    public TextView ref;

    public PriceTextView price;
    public PriceTextView priceBarre;
    public TextView lib;

    public TextView txtValorisation;

    public View layoutRefStock;

    public TextView entireLignStock;
    public TextView halfLignStock;

    public View categColor;

    public View starLayout;
    public View promoIcon;
    public View cart;

    //Caractéristiques du catalogue qui ne changent pas en cours de route et qui est importante et récurrente dans la création des vues
    static int catgSize;

    static {
        // Read once when the class loads, so a later change to the reference size setting does not
        // reach holders; setRefStock compares the reference length against it.
        catgSize = CatalogueAffichageParams.getSizeRef();
    }

    public AbstractArticleHolder(View v) {
        super(v);
    }

    /**
     * Queries the article_photos rows for idArticle on each call and loads the first one's
     * miniature from a local file path. If there are none, it shows a grey camera placeholder with
     * padding and a bordered white background.
     */
    public void initArticlePhotoPreview(Context context) {
        // Clears the image left by the article this recycled holder showed before.
        photo.setImageResource(0);
        SearchEngine photoSearch = new SearchEngine();
        photoSearch.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(String.valueOf(idArticle))));
        List lijpeg = UIFront.getListOf(new LMBSimpleSelect(LMBArticlePhoto.class, photoSearch.generateWhereClause()));
        if (lijpeg.size() > 0) {
            RCPicasso.get()
                    .load("file://" + ((LMBArticlePhoto) lijpeg.get(0)).getMiniSizeImgPath())
                    .fit()
                    .centerInside()
                    .into(photo);
        } else {
            RCPicasso.get()
                    .load(R.drawable.photo_camera_grey_258)
                    .fit()
                    .centerInside()
                    .into(photo);
            photo.setPadding(15, 15, 15, 15);
            imageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_border_grey_solid_white));
        }
        photo.setDrawingCacheEnabled(true);
    }

    /**
     * Makes the label exactly nbLigne lines tall, e.g. a 40px line height with 2 lines gives 80px
     * and ellipsizes anything past line two. The ellipsis goes in the middle only when the setting
     * equals rovercash_article_libelle_truncate_middle, ignoring case; any other value cuts at the
     * end.
     */
    public void initLibArticle(int nbLigne) {
        lib.setHeight(lib.getLineHeight() * nbLigne);
        lib.setMaxLines(nbLigne);
        if (StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE), "rovercash_article_libelle_truncate_middle")) {
            lib.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        } else {
            lib.setEllipsize(TextUtils.TruncateAt.END);
        }
    }


    /**
     * Resets the promo look first because the holder is reused: struck price and promo icon
     * hidden, main price anthracite. The unit label is written only when the layout binds
     * txtValorisation. A promo article shows getNativePuProm struck through and turns the main
     * price red.
     */
    public void setPrice(LMBArticle article, Activity activity) {
        priceBarre.setVisibility(View.GONE);

        price.setPriceArticle(article);
        price.setTextColor(ContextCompat.getColor(activity, R.color.gris_anthracite));

        promoIcon.setVisibility(View.GONE);

        if (txtValorisation != null) {
            if (article.getValorisation().isShown()) {
                txtValorisation.setText("/" + article.getValorisation().getAbrev());
            } else {
                txtValorisation.setText("");
            }
        }
        if (article.hasPromo()) {
            priceBarre.setVisibility(View.VISIBLE);
            priceBarre.setText(LMBPriceDisplay.getDisplayablePrice(article.getNativePuProm()), TextView.BufferType.NORMAL);
            priceBarre.setTextColor(ContextCompat.getColor(activity, R.color.gris));
            price.setTextColor(ContextCompat.getColor(activity, R.color.red));
            // Takes the main price's paint flags plus strike-through, so the struck price inherits
            // whatever flags the main price has.
            priceBarre.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            promoIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stars appear only when the star setting is on and the license is not Decouverte. Pro
     * licenses use the database average of avis_articles notes for this article, cast to int;
     * other licenses use the article's own note. The note is clamped to 0..5, e.g. 7 becomes 5,
     * and is appended to the STARS_COLORED name to choose the layout inflated into starLayout.
     */
    public void setStarLayout(LMBArticle article, Context context) {
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STAR_ACTIVE) && !RoverCashLicense.getInstance().isDecouverte()) {
            int note;
            if (RoverCashLicense.getInstance().isRoverCashPro()) {
                note = (int) QueryExecutor.getAvg("note", " FROM avis_articles WHERE id_article=" + article.getKeyValue());
            } else {
                note = article.getNoteArticle();
            }
            if (note < 0) {
                note = 0;
            }
            if (note > 5) {
                note = 5;
            }
            starLayout.setVisibility(View.VISIBLE);
            CommonsCore.inflateLayoutByStringResource(context, RCCommons.LAYOUT_RESOURCES.STARS_COLORED.name + note, (ViewGroup) starLayout);

        } else {
            starLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Has three outcomes. With stock display off, it hides the stock line and sets the reference
     * block's visibility from the reference mode. For a stock-managed article, it uses the half
     * line when there is no visible reference text, and otherwise defers to setRefStock. Articles
     * without stock management get both lines blanked.
     */
    public void setStock(LMBArticle article, Context context) {
        boolean refrenceGone = StringUtils.equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE), "rovercash_affichage_reference_none");
        if (!RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE.get()) {
            ViewUtils.setViewsVisibleOnCondition(refrenceGone, View.GONE, View.VISIBLE, layoutRefStock);
            entireLignStock.setVisibility(View.GONE);
            halfLignStock.setText("");
        } else {
            if (article.haveGestionStock()) {
                if (refrenceGone || ref.getText().toString().isEmpty()) {
                    entireLignStock.setVisibility(View.INVISIBLE);
                    halfLignStock.setVisibility(View.VISIBLE);
                    setStockColor(context, halfLignStock, article);
                } else {
                    setRefStock(context, article);
                }
            } else {
                halfLignStock.setText("");
                entireLignStock.setText("");
            }
        }
    }

    /**
     * A reference shorter than catgSize characters is rewritten with the reference_and_separtion
     * format and shares its row with the half stock line. A longer one pushes the stock to the
     * full-width line. E.g. with catgSize 10, a 6-character reference uses the half line.
     */
    public void setRefStock(Context context, LMBArticle article) {
        if (ref.getText().toString().length() < catgSize) {
            ref.setText(context.getResources().getString(R.string.reference_and_separtion, ref.getText()));
            entireLignStock.setVisibility(View.INVISIBLE);
            halfLignStock.setVisibility(View.VISIBLE);
            setStockColor(context, halfLignStock, article);
        } else {
            entireLignStock.setVisibility(View.VISIBLE);
            halfLignStock.setVisibility(View.GONE);
            setStockColor(context, entireLignStock, article);
        }
    }

    /**
     * Writes the stock label, " : ", the quantity formatted to the article's decimal count and,
     * when shown, the unit abbreviation. A negative stock is red; zero or more is grey.
     */
    public void setStockColor(Context context, TextView stock, LMBArticle article) {
        BigDecimal stockCount = article.getStock();

        LMBArticlesValorisations valorisation = article.getValorisation();
        stock.setText(CommonsCore.getResourceString(context, R.string.stock) + " : " + LMBNumberDisplay.getDisplayableNumber(stockCount, article.getQteNbDecimales()) + (valorisation.isShown() ? (" " + valorisation.getAbrev()) : ""));
        stock.setTextColor(
                ContextCompat.getColor(
                        context,
                        stockCount.compareTo(BigDecimal.ZERO) < 0 ? R.color.red : R.color.gris));
    }

}
