/*
 * Shows one article's detail sheet on a phone and wires its actions: add to cart, favourite
 * toggle, label printing and edit. The article comes from the launching intent, either as a
 * parcelable or looked up by id, and fills labels, prices, barcodes, photos, stock, category,
 * brand, tariffs, customer opinions and associated articles. getContentLayout binds every view
 * field before initContent runs, because the population methods write straight into those fields.
 * initContent is rerun whenever the shown article changes, after a variant choice or a return from
 * the edit screen. Category, brand, opinions and associated articles arrive through asynchronous
 * callbacks. Photos are refreshed by a message handler that is registered between onResume and
 * onPause.
 */
package fr.zalritia.commons.activities.phone.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.StarDisplayer;
import fr.zalritia.commons.activities.article.ArticleDeclinaisonSpinner;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.article.PhotoSlidePageFragment;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.adapter.PAssociatedArticlesAdapter;
import fr.zalritia.commons.activities.phone.adapter.PAvisArticlesAdapter;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.stock.StockUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.callback.LMBRequestListCallback;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.model.articles.LMBAvisArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.ArticleUtils;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract: subclasses supply the edit screen through openEditerArticle and the two background
 * resources used to flash the add-to-cart button after a successful add.
 */
public abstract class PFicheArticle extends LMBPhoneActivity {

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name rather than this
     * abstract one.
     */
    private final String TAG = getClass().getSimpleName();

    private LinearLayout brandLayout;
    private LinearLayout categorieLayout;
    private LinearLayout starsAverageContainer;
    private ScrollView mainLayout;
    private ViewPager imageArticle;
    private TextView priceArticle;
    private TextView priceArticlePromo;
    /**
     * Captured once at inflation, before any promo styling, so the non-promo branch of initViews
     * can restore the original colours after a promo article was shown.
     */
    private ColorStateList priceArticleDefaultColors;
    /**
     * Held in pixels, as getTextSize returns it, which is why the restore passes COMPLEX_UNIT_PX.
     */
    private float priceArticleDefaultTextSize;
    private TextView valorisationArticle;
    private TextView nbOpinionsCustomer;
    private TextView libelleArticle;
    private ViewGroup tarifsContainer;
    private ListView listOpinionCustomer;
    private TextView categorieArticle;
    private TextView referenceArticle;
    private TextView brandArticle;
    private View addArticleToCart;
    private View modifierArticle;
    private View imageImpressionEtiquette;
    private ImageViewColored imageArticleVide;
    private View photoLayout;
    private View associatedArticlesContainer;
    private RecyclerView associatedArticlesView;
    private View codeBarreSuppLayout;
    /**
     * The article currently displayed; it is replaced on variant selection and reloaded after
     * editing, and every listener reads it at click time.
     */
    private LMBArticle article;
    /**
     * The article's parent when it is a child, otherwise the article itself; the variant search
     * falls back to it when the search does not narrow down to exactly one article.
     */
    private LMBArticle parent;
    private TypefaceTextView infoCodeBarre;
    private TextView codeBarreSuppText;
    private TypefaceTextView descriptionArticle;
    private LinearLayout descriptionLayout;
    private ImageView promoIcon;
    /**
     * Created lazily in onResume and reused, then registered and unregistered with the message
     * service on each resume/pause cycle.
     */
    private MSHandler mRCHandler;

    /**
     * Bridge passed to the static handler, so a photo message can call refreshPhotos on this
     * activity.
     */
    private IFicheArticleHandlerListener IFicheArticleHandlerListener = new IFicheArticleHandlerListener() {
        @Override
        public void doRefreshPhotos() {
            refreshPhotos();
        }
    };

    /**
     * Unregistering here pairs with the registration in onResume, so image messages stop reaching
     * the screen while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        RoverCashMessageService.getInstance().unregister(mRCHandler);
    }

    /**
     * Null when no article could be loaded.
     */
    @Override
    protected String getActivityTitle() {
        return article != null ? article.getLibelle() : null;
    }

    /**
     * Inflates the layout and binds all view fields first; only then is the article resolved and
     * the content filled, since initContent writes to every one of these fields. Without intent
     * extras nothing is populated and the views keep their layout defaults.
     */
    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup group) {
        hideMenu();
        mainLayout = (ScrollView) inflater.inflate(R.layout.p_fiche_article_activity, group, false);
        imageArticle = (ViewPager) mainLayout.findViewById(R.id.image_article);
        imageArticleVide = (ImageViewColored) mainLayout.findViewById(R.id.image_article_empty);
        priceArticle = (TextView) mainLayout.findViewById(R.id.price_article);
        priceArticleDefaultColors = priceArticle.getTextColors();
        priceArticleDefaultTextSize = priceArticle.getTextSize();
        priceArticlePromo = (TextView) mainLayout.findViewById(R.id.price_article_promo);
        valorisationArticle = (TextView) mainLayout.findViewById(R.id.valorisation_article);
        addArticleToCart = mainLayout.findViewById(R.id.ajout_article_panier);
        nbOpinionsCustomer = (TextView) mainLayout.findViewById(R.id.nb_opinion_customer);
        tarifsContainer = (ViewGroup) mainLayout.findViewById(R.id.tarifs_container);
        listOpinionCustomer = (ListView) mainLayout.findViewById(R.id.list_avis_client);
        associatedArticlesContainer = mainLayout.findViewById(R.id.associated_articles_container);
        associatedArticlesView = (RecyclerView) mainLayout.findViewById(R.id.p_associated_article_list);
        starsAverageContainer = (LinearLayout) mainLayout.findViewById(R.id.p_stars_average_container);
        photoLayout = mainLayout.findViewById(R.id.p_layout_photo_article);
        LinearLayout infosArticle = (LinearLayout) mainLayout.findViewById(R.id.layout_infos_article);
        // These rows live inside the info sub-layout, so they are looked up from it rather than
        // from the root.
        categorieLayout = (LinearLayout) infosArticle.findViewById(R.id.p_categorie_article_layout);
        categorieArticle = (TextView) infosArticle.findViewById(R.id.categorie_article);
        referenceArticle = (TextView) infosArticle.findViewById(R.id.reference_article);
        brandLayout = (LinearLayout) infosArticle.findViewById(R.id.p_brand_article_layout);
        brandArticle = (TextView) infosArticle.findViewById(R.id.brand_article);
        promoIcon = (ImageView) mainLayout.findViewById(R.id.p_article_promo_icon);
        imageImpressionEtiquette = mainLayout.findViewById(R.id.image_impression_etiquette);
        modifierArticle = mainLayout.findViewById(R.id.modifier_article);
        libelleArticle = (TextView) mainLayout.findViewById(R.id.libelle_fiche_article);
        infoCodeBarre = (TypefaceTextView) infosArticle.findViewById(R.id.info_code_barre);
        descriptionArticle = (TypefaceTextView) infosArticle.findViewById(R.id.info_description);
        descriptionLayout = (LinearLayout) infosArticle.findViewById(R.id.info_description_layout);
        codeBarreSuppLayout = infosArticle.findViewById(R.id.info_code_barre_supp_layout);
        codeBarreSuppText = (TextView) infosArticle.findViewById(R.id.info_code_barre_supp);

        setHeaderOnBackArrow();
        hideFooter();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Bundle.getLong yields 0 when the key is absent; the id is used only when no
            // parcelable article was passed.
            long idArticle = extra.getLong("selected_article");
            if (extra.getParcelable("result_extra_article") != null) {
                article = extra.getParcelable("result_extra_article");
            } else {
                article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, idArticle));
            }
            if(article != null){
                // isChild goes through GetterUtil.getBoolean with false as the fallback, so an
                // article not flagged as a child becomes its own parent.
                parent = GetterUtil.getBoolean(article.isChild(), false) ? article.getArticleParent() : article;
            }
            initContent();
            initSpinnerDeclinaisons();
        }
        return mainLayout;
    }

    /**
     * Rebuilds the entire sheet from the current article, in the order views, photos, category,
     * brand, stock, listeners and associated articles. Tariffs and opinions are added only under a
     * Pro license; otherwise the whole opinion block is hidden. The header star is finally set
     * from the favourites holder.
     */
    private void initContent() {
        initViews();
        refreshPhotos();
        getCategorieArticle();
        getBrandArticle();
        initStock();
        initListeners();
        initAssociatedArticleView();
        if (RoverCashLicense.getInstance().isRoverCashPro()) {
            // Cleared first because initContent reruns after a variant change, and the tariff rows
            // would otherwise be appended a second time.
            tarifsContainer.removeAllViews();
            View view = getTarifView();
            if (view != null) {
                tarifsContainer.addView(view);
            }
            loadOpinionCustomer(article);
        } else {
            nbOpinionsCustomer.setVisibility(View.GONE);
            listOpinionCustomer.setVisibility(View.GONE);
            mainLayout.findViewById(R.id.p_avis_container).setVisibility(View.GONE);
        }
        setActivityTitle(getResources().getString(R.string.fiche_article));
        if (ListFavorisHolder.getInstance().isFavoris(article)) {
            setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.FAVORIS_STAR_FULL, true);
        } else {
            setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.FAVORIS_STAR_EMPTY, true);
        }
    }

    /**
     * Fills the synchronous text fields from the article; it does nothing when the article is
     * null. The label is set only when non-empty, so an empty label keeps whatever text was there
     * before.
     */
    private void initViews() {
        if (article != null) {
            //Info basique d'un article.
            if (!article.getLibelle().isEmpty())
                libelleArticle.setText(article.getLibelle());
            if (article.getDescription().isEmpty()) {
                descriptionLayout.setVisibility(View.GONE);
            } else {
                descriptionLayout.setVisibility(View.VISIBLE);
                descriptionArticle.setText(article.getDescription());
            }
            // Formatted with the article's own decimal count and the currency; the promo block
            // below may overwrite this text.
            priceArticle.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBNumberDisplay.getDisplayableNumber(article.getPuTTC(), article.getPriceNbDecimales())));
            if (article.getValorisation().isShown()) {
                valorisationArticle.setVisibility(View.VISIBLE);
                // Appends the unit abbreviation after a slash; for an abbreviation "kg" the field
                // reads "/kg".
                valorisationArticle.setText("/" + LMBArticlesValorisations.Liste.getByID(article.getIdValorisation()).getAbrev());
            } else {
                valorisationArticle.setVisibility(View.GONE);
            }
            if (article.getReference1().isEmpty())
                referenceArticle.setText(getResources().getString(R.string.non_renseigne_fem));
            else
                referenceArticle.setText(article.getReference1());
            if (!article.getCodeBarre1().isEmpty())
                infoCodeBarre.setText(article.getCodeBarre1());
            else
                infoCodeBarre.setText(getResources().getString(R.string.non_renseigne_masc));
            List<String> codesBarres = article.getCodeBarresSupp();
            // The extra barcode row is shown only when codes exist, and hidden otherwise.
            if (!codesBarres.isEmpty()) {
                codeBarreSuppLayout.setVisibility(View.VISIBLE);
                codeBarreSuppText.setText(StringUtils.join(codesBarres, ", "));
            } else {
                codeBarreSuppLayout.setVisibility(View.GONE);
            }
            // On promotion the regular price stays in priceArticle but is struck through, greyed
            // and shrunk, and the current price moves to the promo field. Without a promotion the
            // regular styling is restored and the promo views are hidden.
            if (article.hasPromo()) {
                // Shows the pre-promotion price wrapped in parentheses, so a displayable price P
                // becomes "(P)".
                String price = "(" + LMBPriceDisplay.getDisplayablePriceWithDevise(LMBNumberDisplay.getDisplayableNumber(article.getNativePuProm(), article.getPriceNbDecimales())) + ")";
                priceArticle.setText(price);
                priceArticle.setPaintFlags(priceArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceArticle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_metal));
                // The single-argument setTextSize is in sp, unlike the pixel-based restore in the
                // other branch.
                priceArticle.setTextSize(13);
                priceArticlePromo.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBNumberDisplay.getDisplayableNumber(article.getCurrentPrice(), article.getPriceNbDecimales())));
                priceArticlePromo.setVisibility(View.VISIBLE);
                promoIcon.setVisibility(View.VISIBLE);
            } else {
                // Only the strike-through bit is cleared, so the other paint flags on the view are
                // kept.
                priceArticle.setPaintFlags(priceArticle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                priceArticle.setTextColor(priceArticleDefaultColors);
                priceArticle.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceArticleDefaultTextSize);
                priceArticlePromo.setVisibility(View.GONE);
                promoIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The variant container is shown only when the article belongs to a declinaison group. The
     * spinner helper reports its search results through articleSpinnerListener.
     */
    private void initSpinnerDeclinaisons() {
        LinearLayout declinaisonSpinnerContainerLayout = (LinearLayout) mainLayout.findViewById(R.id.article_declinaison_spinner_container);
        LMBDeclinaisonGroupe declinaisonGroupe = article.getDeclinaisonGroupe();
        if (declinaisonGroupe == null) {
            declinaisonSpinnerContainerLayout.setVisibility(View.GONE);
        } else {
            declinaisonSpinnerContainerLayout.setVisibility(View.VISIBLE);
            ArticleDeclinaisonSpinner articleDeclinaisonManager = new ArticleDeclinaisonSpinner(this, getLayoutInflater(), declinaisonSpinnerContainerLayout, declinaisonGroupe, articleSpinnerListener);
            articleDeclinaisonManager.initSpinners(article);
        }
    }

    /**
     * Picks the article to show after a variant search. A non-empty result resets parent from the
     * first match. Exactly one match becomes the article; zero or several matches show the parent
     * instead. For example, 3 matches display the first match's parent, while 0 matches keep the
     * previous parent. The sheet is then rebuilt.
     */
    private final ArticleDeclinaisonSpinner.OnResearchExecuted articleSpinnerListener = new ArticleDeclinaisonSpinner.OnResearchExecuted() {
        @Override
        public void onDeclinaisonSearchExecuted(List<? extends LMBArticle> foundArticles) {
            if (!foundArticles.isEmpty()) {
                parent = foundArticles.get(0).getArticleParent();
            }
            if (foundArticles.size() == 1) {
                article = foundArticles.get(0);
            } else {
                article = parent;
            }
            initContent();
        }
    };

    /**
     * The handler is built once and then registered on every resume, matching the unregister in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRCHandler == null) {
            mRCHandler = new FicheArticleHandler(IFicheArticleHandlerListener);
        }
        RoverCashMessageService.getInstance().register(mRCHandler);
    }

    /**
     * Printing needs at least one barcode on the article and at least one paired printer. The
     * barcode check runs first, so an article without barcodes shows the barcode error even when
     * no printer is paired.
     */
    private final View.OnClickListener onClickImpressionEtiquette = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (article.getCodeBarreList().size() > 0) {
                if (LMBPrinterUtils.getPairedPrinterDevices().size() > 0) {
                    PImpressionEtiquetteArticle.open(PFicheArticle.this, article);
                } else {
                    Toast.makeText(PFicheArticle.this, getResources().getString(R.string.no_printer_added), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PFicheArticle.this, getResources().getString(R.string.impression_code_barre_erreur), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Inflates a fresh tariff block with one line per active tariff, in list order. It returns
     * null when there are one or zero active tariffs, so the caller adds no block in that case.
     */
    private View getTarifView() {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fiche_article_activity_tarifs, null, false);
        LinearLayout container = (LinearLayout) layout.findViewById(R.id.container);
        container.removeAllViews();
        List<LMBTarifs> listTarifs = LMBTarifs.getListTarifsActifs();
        if (listTarifs.size() > 1) {
            for (LMBTarifs lmbTarifs : listTarifs) {
                container.addView(addTarifLine(lmbTarifs));
            }
            return layout;
        }
        return null;
    }

    /**
     * In TTC mode the price is the article's TTC price for that tariff's key; otherwise it is the
     * article's HT price. Either amount is rounded to 2 decimals HALF_UP, so 12.345 is shown as
     * 12.35.
     */
    private View addTarifLine(LMBTarifs lmbTarifs) {
        boolean ttc = (DocHolder.getInstance().getCurrentModeCalcul() == LMDocument.MODE_CALCUL.TTC);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.fiche_article_activity_tarif_line, null, false);
        BigDecimal montant = ttc ? article.getPuTTC(lmbTarifs.getKeyValue()) : article.getPuHT();
        ((TextView) layout.findViewById(R.id.tarif_amt)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montant.setScale(2, RoundingMode.HALF_UP)));
        ((TextView) layout.findViewById(R.id.tarif_lib)).setText(lmbTarifs.getDataAsString("lib_tarif"));
        return layout;
    }

    /**
     * Queries the opinions asynchronously, filtered on the given article's id; the parameter
     * shadows the field. The callback fills the list, the count text and the star average. When
     * nothing is found, the count text says there are no opinions and the list is hidden.
     */
    private void loadOpinionCustomer(LMBArticle article) {
        LMBRequestListCallback list = new LMBRequestListCallback<LMBAvisArticle>() {
            @Override
            public void callback(List<LMBAvisArticle> data) {
                listOpinionCustomer.setAdapter(new PAvisArticlesAdapter(PFicheArticle.this, getLayoutInflater(), data));
                // Scrolls to index count-1, the last opinion.
                listOpinionCustomer.smoothScrollToPosition(listOpinionCustomer.getAdapter().getCount() - 1);
                nbOpinionsCustomer.setText(getResources().getString(R.string.text_space_text, GetterUtil.getString(data.size()), getResources().getString(R.string.p_avis_client)));
                // The average is truncated to an int before drawing stars: notes 4, 5 and 5 sum to
                // 14, and 14/3 = 4.67 gives 4 stars.
                int moyenne = computeAverageOpinions(data);
                @SuppressLint("UseCompatLoadingForDrawables") Drawable starEmpty = ContextCompat.getDrawable(PFicheArticle.this, R.drawable.star_empty);
                @SuppressLint("UseCompatLoadingForDrawables") Drawable starFull = ContextCompat.getDrawable(PFicheArticle.this, R.drawable.star_full);
                StarDisplayer starDisplayer = new StarDisplayer(PFicheArticle.this, starsAverageContainer, starEmpty, starFull, moyenne);
                starDisplayer.createView();
            }

            @Override
            public void onNothingFound() {
                nbOpinionsCustomer.setText(getResources().getString(R.string.p_aucun_avis_client));
                listOpinionCustomer.setVisibility(View.GONE);
            }
        };
        long idArticle = article.getKeyValue();
        MetaFront.getListOf(list, LMBAvisArticle.class, "avis_articles.id_article=" + idArticle);
    }

    /**
     * Sums the integer "note" column of each opinion and divides by the count.
     */
    private int computeAverageOpinions(List<LMBAvisArticle> data) {
        int count = data.size();
        int rate = 0;
        for (int i = 0; i < count; i++) {
            rate += data.get(i).getDataAsInt("note");
        }
        // Float division: an empty list yields 0 instead of throwing
        rate = (int) ((float) rate / data.size());
        return rate;
    }

    /**
     * setOnClickListener replaces any earlier listener, so rerunning this on each initContent does
     * not stack handlers. The favourite toggle asks the holder on every click, so it always acts
     * on the current favourite state. The edit button is hidden when the user lacks the
     * edit-article permission.
     */
    private void initListeners() {
        addArticleToCart.setOnClickListener(OnClickAddArticle);
        setHeaderRightImgListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View view) {
                if (ListFavorisHolder.getInstance().isFavoris(article)) {
                    RoverCashConfig.deleteFavoris(article);
                    setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.FAVORIS_STAR_EMPTY, true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.product_removed_favorite), Toast.LENGTH_SHORT).show();
                } else {
                    RoverCashConfig.addFavoris(article);
                    setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.FAVORIS_STAR_FULL, true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.product_added_favorite), Toast.LENGTH_SHORT).show();
                }
            }
        });
        imageImpressionEtiquette.setOnClickListener(onClickImpressionEtiquette);
        if (ActionAccess.getInstance().editArticle()) {
            modifierArticle.setOnClickListener(OnClickEditerArticle);
        } else {
            modifierArticle.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the article current at click time to the subclass, so the edit screen follows any
     * variant change.
     */
    private final View.OnClickListener OnClickEditerArticle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openEditerArticle(getActivity(), article);
        }
    };

    /**
     * The photo area is hidden entirely when the configured article image size is the small one.
     * Otherwise the empty placeholder or the photo pager is shown. This runs from initContent and
     * from the image-message handler.
     */
    private void refreshPhotos() {
        if (!"rovercash_article_image_size_small".equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_IMAGE_SIZE))) {
            photoLayout.setVisibility(View.VISIBLE);
            List<LMBArticlePhoto> photos = article.getArticlePhotos();
            if (photos.isEmpty()) {
                initForEmptyPhotos();
            } else {
                initPhotos(photos);
            }
        } else {
            photoLayout.setVisibility(View.GONE);
        }
    }

    private void initForEmptyPhotos() {
        imageArticleVide.setVisibility(View.VISIBLE);
        imageArticle.setVisibility(View.GONE);
    }

    private void initPhotos(List<LMBArticlePhoto> photos) {
        imageArticleVide.setVisibility(View.GONE);
        imageArticle.setVisibility(View.VISIBLE);
        String imgDisplaySetted = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY);
        // In square display mode only an error is logged; the pager is made visible but receives
        // no new adapter here.
        if (StringUtils.equals(imgDisplaySetted, "fiche_article_display_square")) {
            LMBLog.e(TAG, "Mode Carré activé, impossible d'afficher les images, uniquement le mode portrait est disponible pour la version portable");
        } else {
            initModePortrait(photos);
        }
    }

    /**
     * A new adapter is built on each refresh, so photo changes show up. Selecting a page
     * invalidates the options menu so that it is rebuilt.
     */
    private void initModePortrait(List<LMBArticlePhoto> photos) {
        imageArticle.setVisibility(View.VISIBLE);
        PhotoSlidePagerAdapter adapter = new PhotoSlidePagerAdapter(getSupportFragmentManager(), photos);
        imageArticle.setAdapter(adapter);
        imageArticle.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Does nothing when the photo or the view is null. With a margin, the loader's completion
     * callback sets equal margins on all four sides, which requires the view's layout params to be
     * RelativeLayout params. Without a margin, the loader's other overload is called with true.
     * The click listener is attached in both cases.
     */
    private void getImg(final ImageView imgView, LMBArticlePhoto photo, final int margin, boolean hasMargin, View.OnClickListener clickListener) {
        if (photo != null && imgView != null) {
            RoverCashProfile lmbProfile = ProfileHolder.getInstance().getActiveProfile();
            if (hasMargin) {
                LMBImageLoader.getInstance().loadImage(lmbProfile, photo, imgView, () -> {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                    lp.setMargins(margin, margin, margin, margin);
                    imgView.setLayoutParams(lp);
                }, false);
            } else {
                LMBImageLoader.getInstance().loadImage(lmbProfile, photo, imgView, true);
            }
            imgView.setOnClickListener(clickListener);
        }
    }

    /**
     * Delegates the whole stock block to StockUtils, passing false as its final flag.
     */
    private void initStock() {
        StockUtils.initStock(getActivity(), (LinearLayout) mainLayout.findViewById(R.id.layout_stock), article, false);
    }

    /**
     * An id_marque of -1 hides the brand row. Otherwise the brand is fetched asynchronously and
     * its label set; a null result leaves the row's text unchanged.
     */
    private void getBrandArticle() {

        long idBrand = article.getDataAsLong("id_marque");
        if (idBrand != -1) {
            MetaFront.getById(new LMBRequestOneCallback<LMBConstructeur>() {
                @Override
                public void callback(LMBConstructeur data) {
                    if (data != null) {
                        brandArticle.setText(data.getDataAsString("lib_marque"));
                    }
                }
            }, LMBConstructeur.class, idBrand);
        } else {
            brandLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the single category id is -1, the id is taken from two parallel comma-separated lists,
     * ids and principal flags, walked up to the shorter length. A flag counts when "1" matches it
     * as a regex, and the loop does not stop at the first hit, so the last principal wins. For ids
     * "12,40,7" and principals "0,1,0" the id is 40.
     */
    private void getCategorieArticle() {
        long idCatalogueCategorie = article.getDataAsInt("id_catalogue_categorie");
        if (idCatalogueCategorie == -1) {
            String[] ids = article.getDataAsString("id_catalogue_categories").split(",");
            String[] principals = article.getDataAsString("principals").split(",");
            for (int i = 0; i < ids.length && i < principals.length; i++) {
                if ("1".matches(principals[i])) {
                    try {
                        idCatalogueCategorie = GetterUtil.getLong(ids[i]);
                    } catch (NumberFormatException e) {
                        // A bad entry is logged, and the id keeps its previous value.
                        LMBLog.exception(TAG, "Unable to parse principal idCatégorie as long : " + ids[i], e);
                    }
                }
            }
        }

        // The lookup runs even when no principal was found and the id is still -1; a null result
        // hides the category row.
        MetaFront.getById(new LMBRequestOneCallback<LMBCategArticle>() {
            @Override
            public void callback(LMBCategArticle data) {
                if (data != null) {
                    String newCategory = data.getDataAsString("lib");
                    categorieArticle.setText(newCategory);
                } else {
                    categorieLayout.setVisibility(View.GONE);
                }
            }
        }, LMBCategArticle.class, idCatalogueCategorie);
    }

    /**
     * Associated articles are loaded only when the links feature is enabled and the article yields
     * a non-blank where clause. In that case the results fill a vertical list asynchronously, and
     * the early return keeps the container visible. In every other case the container is hidden.
     */
    private void initAssociatedArticleView() {
        if (Fonctionnalites.catalogue.liaisons.get()) {
            String where = ArticleUtils.getAssociatedArticleWhereClauseFor(article);
            if (StringUtils.isNotBlank(where)) {
                MetaFront.getListOf(new LMBRequestListCallback<LMBArticle>() {
                    @Override
                    public void callback(List<LMBArticle> data) {
                        associatedArticlesView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        associatedArticlesView.setAdapter(new PAssociatedArticlesAdapter(PFicheArticle.this, data, onOpenedAssociatedArticleListener));
                    }
                }, LMBArticle.class, "", where);
                return;
            }
        }
        associatedArticlesContainer.setVisibility(View.GONE);
    }

    /**
     * Returning true marks the back press as handled after closing the screen.
     */
    @Override
    protected boolean executeOnBackPressed() {
        finish();
        return true;
    }

    private final View.OnClickListener OnClickAddArticle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Adds to the current document, which is never null here. On success the button
            // flashes its dark background for 35 ms before returning to the normal one, as visual
            // confirmation.
            Panier.addArticleToCart(getActivity(), DocHolder.getInstance().getNonNullCurrentDoc(), article, "", new LMBAbstractDocument.RCResultAddArticleListener() {
                @Override
                public void onDone(long idLine) {
                    addArticleToCart.setBackgroundResource(getContourDarkValider());
                    new Handler().postDelayed(() -> addArticleToCart.setBackgroundResource(getContourValider()), 35);
                }
            }, 0);
        }
    };

    /**
     * Opens the chosen associated article in a new sheet and closes this one, so the sheets do not
     * pile up on the back stack.
     */
    private PAssociatedArticlesAdapter.OnOpenAssociatedArticle onOpenedAssociatedArticleListener = new PAssociatedArticlesAdapter.OnOpenAssociatedArticle() {

        @Override
        public void onAssociatedArticleOpened(LMBArticle article) {
            FicheArticle.open(getActivity(), article);
            getActivity().finish();
        }
    };


    /**
     * Only a request code and result code both equal to 100 trigger a refresh. The article is
     * reloaded from the database when it has a key other than -1, then the sheet is rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 100) {
            if (article.getKeyValue() != -1) {
                article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, article.getKeyValue()));
            }
            initContent();
        }
    }

    protected abstract void openEditerArticle(Activity pContext, LMBArticle pArticle);

    protected abstract int getContourDarkValider();

    protected abstract int getContourValider();

    /**
     * Supplies one fragment per photo, passing the total count, the position and the full-size
     * image path. Being a state adapter, it can release pages that are off screen.
     */
    private class PhotoSlidePagerAdapter extends FragmentStatePagerAdapter {

        private final List<LMBArticlePhoto> articlePhotos;

        PhotoSlidePagerAdapter(FragmentManager fm, List<LMBArticlePhoto> articlePhotos) {
            super(fm);
            this.articlePhotos = articlePhotos;
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoSlidePageFragment.create(articlePhotos.size(), position, articlePhotos.get(position).getFullSizeImgPath());
        }

        @Override
        public int getCount() {
            return articlePhotos.size();
        }
    }

    /**
     * The only action the message handler can trigger on the activity.
     */
    private interface IFicheArticleHandlerListener {
        void doRefreshPhotos();
    }

    /**
     * Static nested handler that reaches the activity only through the listener it is given.
     */
    private static class FicheArticleHandler extends MSHandler {

        private IFicheArticleHandlerListener IFicheArticleHandlerListener;

        public FicheArticleHandler(IFicheArticleHandlerListener IFicheArticleHandlerListener) {
            // The handler listens only to IMAGE_ARTICLE messages, which trigger a photo refresh.
            super(FicheArticle.class, new int[]{MSMasks.IMAGE_ARTICLE});
            this.IFicheArticleHandlerListener = IFicheArticleHandlerListener;
        }

        @Override
        public void handle(Message msg) {
            // The mask is rechecked, so any other message delivered here is ignored.
            if (msg.what == MSMasks.IMAGE_ARTICLE) {
                IFicheArticleHandlerListener.doRefreshPhotos();
            }
        }
    }
}
