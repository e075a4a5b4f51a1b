/*
 * Builds the article detail sheet inside a host FragmentActivity and drives it. It loads the
 * article whose id arrives in the launching intent, inflates a drawer layout, and fills it with
 * photos, category path, favourite star, brand and stock, variant fields, price and quantity
 * controls, and expandable sections. The quantity field and the current tariff feed
 * updatePriceAndQte and setPriceForTarif, which keep the shown price in step. The add button runs
 * a chain of article effects and then hands the line to DocHolder, whose result callback closes
 * the activity with a result code. The host calls getContentLayout first and then forwards
 * onResume, onPause and onActivityResult, which rely on the fields it set.
 */
package fr.zalritia.commons.activities.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.article.adapter.AssociatedArticleAdapter;
import fr.zalritia.commons.activities.article.adapter.PiecesJointesAdapter;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.activities.popup.serial.PopupEditSerials;
import fr.zalritia.commons.graphics.componants.ExpandableItem;
import fr.zalritia.commons.graphics.componants.LoadingLayout;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.view.ZoomInZoomOut;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.PopUpAddArticleDecline;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLibre;
import fr.zalritia.commons.process.articleEffet.PermissionVendeur;
import fr.zalritia.commons.process.articleEffet.RemboursementPorteMonnaie;
import fr.zalritia.commons.process.articleEffet.avoir.RemboursementAvoir;
import fr.zalritia.commons.stock.StockUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.callback.LMBRequestListCallback;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.internal.MSDataMessageWrapper;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBAvisArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.ArticleUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.ClientIdentifie;
import fr.zalritia.core.process.effetArticle.ConditionVente;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.SaisieNGP;
import fr.zalritia.core.process.effetArticle.TicketSupplementaire;
import fr.zalritia.core.process.effetArticle.UpdateVenteTVA;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the host activity and its inflated layout rather than being a view itself, so one instance
 * serves one sheet. The protected methods (initHeaderButtons, getSelectedTarif,
 * getOnResultAddDocLine, displayMultiTarifs, the caracs getters) are the points where a subclass
 * can change behaviour.
 */
public class FicheArticle {


    /**
     * Request code that open passes to startActivityForResult, so the caller's onActivityResult
     * can tell results from this sheet apart.
     */
    public static final int REQUEST_VIEW_ARTICLE = 874;
    /**
     * Request code matched in onActivityResult for results coming back from the article edit
     * screen.
     */
    public static final int REQUEST_EDIT_ARTICLE = 182;
    public static final int REQUEST_MUST_EDIT_ARTICLE = 183;
    /**
     * Result placed on the host activity when the caller's catalogue should reload, set after
     * edits, deletions and the result codes 245 and 362.
     */
    public static final int REFRESH_CATALOGUE = 222;
    /**
     * Result placed on the host when a line was added to or updated in the current document and
     * any serial entry has finished.
     */
    public static final int ARTICLE_ADDED_TO_CART = 224;
    /**
     * Request code checked by manageResult; with the links feature on, the two extras below name
     * the document line and quantity to resume with.
     */
    public static final int ARTICLE_ADDED_TO_CART_ASSOCIATED = 225;
    public static final String ASSOCIATED_ARTICLE_LINE_ID = "associated_article_id";
    public static final String ASSOCIATED_ARTICLE_QTE = "associated_article_qte";

    /**
     * Quantity field. Its text is the one source of the quantity that is added, read back through
     * getQteFromEdt so that formatted numbers are unformatted first.
     */
    private EditText edtQte;


    /**
     * A null article does nothing and an ArticleExterne only shows a toast, because the sheet
     * reloads its article from the local store by id.
     */
    public static void open(Activity ac, LMBArticle article) {
        if (article == null) {
            return;
        }
        if (article instanceof ArticleExterne) {
            RCToast.makeText(ac, ac.getResources().getString(R.string.article_not_local));
            return;
        }

        open(ac, article.getKeyValue());
    }

    /**
     * Starts the activity class supplied by ActivityBridge with the id under SELECTED_ARTICLE.
     * getContentLayout reads that same key back from the intent extras, so both sides must stay in
     * step.
     */
    public static void open(Activity ac, long idArticle) {
        Intent tmp = new Intent(ac, ActivityBridge.getInstance().getFicheArticleActivity());
        final Bundle bundle = new Bundle();
        bundle.putLong(SELECTED_ARTICLE, idArticle);
        tmp.putExtras(bundle);
        ac.startActivityForResult(tmp, REQUEST_VIEW_ARTICLE);
    }

    public String getPageTitle() {
        return String.valueOf(R.string.titre_fiche_article);
    }

    public static final String SELECTED_ARTICLE = "selected_article";

    /**
     * Shared by the add button through initAddButton. Zero is tested with compareTo, not equals,
     * so "0" and "0.00" both count as zero. An empty field or a zero quantity only shows a toast
     * and nothing is added.
     */
    private final View.OnClickListener onClickAdd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //si la qté est à 0, on ne fait rien
            if (edtQte.getText().length() > 0 && BigDecimal.ZERO.compareTo(getQteFromEdt()) != 0) {
                // addDocLine and the keyboard hiding are handed together as one callback to
                // ListenerUtils.initListener, so they run as a pair.
                ListenerUtils.initListener(activity, () -> {
                    addDocLine();
                    KeyboardUtils.hideKeyboard(activity, edtQte);
                });
            } else {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.quantite_article_zero));
            }
        }
    };

    /**
     * Root of the sheet. Its END drawer hosts either the attachments list or the label printing
     * panel, and openCloseDrawer toggles it.
     */
    protected DrawerLayout mainLayout;
    private LinearLayout extraImgContainer;
    private ImageView imgMain;
    private LinearLayout layoutNoPhoto;
    private LinearLayout layoutPhotos;
    private LinearLayout photoCarre;
    private ViewPager pagerPhotos;
    /**
     * Looked up lazily by displayMultiTarifs, and only when exactly two tariffs are active.
     */
    protected HorizontalSelectorCompoundView selectorTarifs;
    /**
     * The article being shown. It starts as the one loaded by id, but a variant selection can
     * replace it with a child or with parent, so every section reads this field afresh when it is
     * rebuilt.
     */
    protected LMBArticle article;
    /**
     * Parent of a child article, or the article itself when it has no parent. It is the fallback
     * shown when a variant selection matches zero or several articles.
     */
    private LMBArticle parent;

    protected FragmentActivity activity;
    private LinearLayout basicInfosContainer;
    private LinearLayout mainInfosContainer;
    private PriceTextView priceBarre;
    private TextView txtPromoValue;
    private TextView txtValorisation;
    private PriceTextView price;
    private ViewGroup containerLayoutImpressionEtiquette;
    private ListView lstViewPiecesJointes;
    private List<LoadingLayout> listLoadingLayoutReappro;
    /**
     * Set by getAvisView and read by handleAverageAvis, which inflates the average stars into this
     * item's line container.
     */
    private ExpandableItem avisItem;
    /**
     * Built lazily inside a layout listener in initSpinnerDeclinaisons. addDocLine treats null as
     * "no option lines".
     */
    private ArticleCaracsFieldsManager manager;

    /**
     * Only stores the host. Nothing is inflated or loaded until getContentLayout runs.
     */
    public FicheArticle(FragmentActivity c) {
        this.activity = c;
    }

    /**
     * Inflates the root and loads the article by the id from the intent extras. When the lookup
     * finds nothing, a popup finishes the activity once it is dismissed, and the bare layout is
     * returned without initContent, so article stays null. onResume checks for that case.
     */
    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        this.mainLayout = (DrawerLayout) inflater.inflate(R.layout.fiche_article_activity, container, false);

        // getLong yields 0 when the key is absent from the extras, and that 0 then goes to the
        // lookup.
        long idArticle = this.activity.getIntent().getExtras().getLong(SELECTED_ARTICLE);

        this.article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), idArticle));
        if(article == null){
            MessagePopupNice.show(activity, "Article introuvable").setOnDismissListener(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
            return this.mainLayout;
        }
        // A child keeps its own parent; any other article is its own parent, so parent is never
        // null once an article is loaded.
        this.parent = this.article.isChild() ? this.article.getArticleParent() : this.article;
        // initContent must come before initAppiumIds, because the latter tags views that
        // initContent looks up and fills, such as imgMain and edtQte.
        initContent();
        initAppiumIds();

        return this.mainLayout;
    }

    /**
     * Looks up the view fields and then fills them; the lookups must come first because initInfos
     * writes into these fields. onActivityResult calls this again after an edit to rebuild the
     * sheet.
     */
    private void initContent() {

        containerLayoutImpressionEtiquette = mainLayout.findViewById(R.id.container_layout_impression_barcode);
        lstViewPiecesJointes = mainLayout.findViewById(R.id.list_fichiers_article);

        // Left empty here. It runs after the drawer containers are found, so an override can add
        // the views from initHeaderImpressionEtiquette and initHeaderPieceJointe, whose listeners
        // toggle those containers.
        initHeaderButtons();

        layoutPhotos = mainLayout.findViewById(R.id.fiche_activity_photos);
        imgMain = mainLayout.findViewById(R.id.noImage1);
        extraImgContainer = mainLayout.findViewById(R.id.extra_images_container);
        layoutNoPhoto = mainLayout.findViewById(R.id.fiche_article_no_photo);
        photoCarre = mainLayout.findViewById(R.id.fiche_activity_mode_carre);
        pagerPhotos = mainLayout.findViewById(R.id.fiche_article_photos_pager);

        basicInfosContainer = mainLayout.findViewById(R.id.basic_info_container);
        mainInfosContainer = mainLayout.findViewById(R.id.main_info_container);
        edtQte = mainLayout.findViewById(R.id.edt_nb_article);

        initInfos();
        initPieceJointe();
    }

    /**
     * Resets the quantity to 1, wires the minus and plus buttons and the keyboard action, then
     * runs the DefaultQuantity effect synchronously for the personnalisation trigger. Its callback
     * can replace the starting quantity. When useDefault is true it also removes the button
     * listeners, so the buttons no longer change the quantity.
     */
    private void initPriceAndQte() {
        initPrices();
        // initPrices must run first because updatePrice writes into the price views that it looks
        // up.
        updatePriceAndQte(BigDecimal.ONE);

        mainLayout.findViewById(R.id.article_qte_less).setOnClickListener(new OnClickQte(false));
        mainLayout.findViewById(R.id.article_qte_more).setOnClickListener(new OnClickQte(true));
        // Done, or an Enter key-down, commits the typed text. Returning false leaves the event
        // unconsumed.
        edtQte.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (
                    // Identifier triggered the action
                        (actionId == EditorInfo.IME_ACTION_DONE ||
                                // Key event triggered the action
                                (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                ) {
                    edtQte.clearFocus();
                    // The typed text goes through updatePriceAndQte, so a typed 0 or a negative
                    // value is not applied: the field keeps the typed text while the price stays
                    // at the previous quantity.
                    updatePriceAndQte(GetterUtil.getBigDecimal(edtQte.getText().toString()));
                }
                return false;
            }
        });

        // The effect is pushed onto the process singleton before the start call, in the same
        // pattern as addDocLine. The payload carries this article, the current document and a
        // quantity of 1.
        ArticleEffetProcessNew process = ArticleEffetProcessNew.getInstance();
        process.pushArticleEffet(new DefaultQuantity(new DefaultQuantity.UIListener() {
            @Override
            public void onEffectFinished(BigDecimal o2, boolean useDefault) {
                if(useDefault){
                    mainLayout.findViewById(R.id.article_qte_less).setOnClickListener(null);
                    mainLayout.findViewById(R.id.article_qte_more).setOnClickListener(null);
                }
                updatePriceAndQte(o2);
            }
        }));
        process.startSync(LMBArticleEffetAssocie.Declenchement.personnalisation, new PayloadInfo(article, DocHolder.getInstance().getCurrentDoc(), BigDecimal.ONE), null);
    }

    /**
     * Applies only strictly positive quantities: it formats them with the article's quantity
     * decimals, writes them back to the field and reprices. Worked case: pressing minus at 1 gives
     * 0, which is dropped, so the field still shows 1 and the price is unchanged.
     */
    private void updatePriceAndQte(BigDecimal qte) {
        if (qte.compareTo(BigDecimal.ZERO) > 0) {
            int significatif = article.getQteNbDecimales();
            String strQte = LMBNumberDisplay.getDisplayableNumber(qte, significatif);
            edtQte.setText(strQte);
            // Decimal input is switched on only for articles whose quantity has decimals; for
            // others the layout's input type stays as it is.
            if (significatif > 0) {
                edtQte.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            }
            updatePrice(qte);
        }
    }

    /**
     * Returns true when it opened the drawer and false when it closed it. Callers fill the drawer
     * only on the opening call.
     */
    private boolean openCloseDrawer() {
        if (mainLayout.isDrawerOpen(Gravity.END)) {
            mainLayout.closeDrawer(Gravity.END);
            return false;
        } else {
            mainLayout.openDrawer(Gravity.END);
            return true;
        }
    }

    /**
     * Builds the label printing header button. A click needs at least one barcode and at least one
     * paired printer, otherwise it shows a toast. On opening, it rebuilds the printing panel and
     * shows it in place of the attachments list. The panel's onPrintStart closes the drawer again.
     */
    protected View initHeaderImpressionEtiquette() {
        LinearLayout headerButtons = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_image_impression_etiquette, null, false);
        headerButtons.setOnClickListener(v -> {
            if (article.getCodeBarreList().size() > 0) {
                if (LMBPrinterUtils.getPairedPrinterDevices().size() > 0) {
                    if (openCloseDrawer()) {
                        // Cleared before each build so that repeated openings do not stack several
                        // printing panels in the container.
                        containerLayoutImpressionEtiquette.removeAllViews();
                        ViewGroup layoutImpressionEtiquetteArticle = new LayoutImpressionEtiquetteArticle(activity, article, new LayoutImpressionEtiquetteArticle.OnPrintListener() {
                            @Override
                            public void onPrintStart() {
                                openCloseDrawer();
                            }
                        }).getView();
                        layoutImpressionEtiquetteArticle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        containerLayoutImpressionEtiquette.addView(layoutImpressionEtiquetteArticle);

                        lstViewPiecesJointes.setVisibility(View.GONE);
                        containerLayoutImpressionEtiquette.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_printer_added), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.impression_code_barre_erreur), Toast.LENGTH_SHORT).show();
            }
        });
        return headerButtons;
    }

    protected void initHeaderButtons() {}

    /**
     * Builds the attachments header button. An empty attachment list only shows a toast. Opening
     * the drawer shows the list, whose adapter comes from initPieceJointe, and hides the printing
     * panel.
     */
    protected View initHeaderPieceJointe() {
        LinearLayout headerButtons = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_image_fichier_joint, null, false);
        headerButtons.setOnClickListener(v -> {
            if (article.getListPieceArticle().size() != 0) {
                if (openCloseDrawer()) {
                    lstViewPiecesJointes.setVisibility(View.VISIBLE);
                    containerLayoutImpressionEtiquette.setVisibility(View.GONE);
                }
            }else {
                Toast.makeText(activity, activity.getResources().getString(R.string.piece_jointe_erreur), Toast.LENGTH_SHORT).show();
            }
        });
        return headerButtons;
    }


    /**
     * Any exception while reading the photos is treated as an empty list, so the no-photo
     * placeholder is shown instead. The message handler also calls this when an IMAGE_ARTICLE
     * message arrives.
     */
    private void refreshPhotos() {
        List<LMBArticlePhoto> articlePhotos;
        try {
            articlePhotos = article.getArticlePhotos();
        } catch (Exception e) {
            articlePhotos = new ArrayList<>();
        }
        if (articlePhotos.isEmpty()) {
            initForEmptyPhotos();
        } else {
            initPhotos(articlePhotos);
        }
    }

    private void initForEmptyPhotos() {
        layoutNoPhoto.setVisibility(View.VISIBLE);
        layoutPhotos.setVisibility(View.GONE);
    }

    /**
     * The display mode comes from a mapping variable. Only the exact value
     * "fiche_article_display_square" selects square mode; any other value, including null
     * (StringUtils.equals accepts it), selects the portrait pager. Old thumbnails are removed
     * first so that a refresh does not duplicate them.
     */
    private void initPhotos(final List<LMBArticlePhoto> articlePhotos) {
        layoutNoPhoto.setVisibility(View.GONE);
        layoutPhotos.setVisibility(View.VISIBLE);
        extraImgContainer.removeAllViews();
        MappingManager mapping = MappingManager.getInstance();
        String cfgPhotoMode = mapping.getVariableValue(RoverCashVariableInstance.ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY);
        if (StringUtils.equals(cfgPhotoMode, "fiche_article_display_square")) {
            initModeCarre(articlePhotos);
        } else {
            initModePortrait(articlePhotos);
        }
    }

    /**
     * The main image shows the first photo with a 25dp margin and zooms on click. The thumbnail
     * row holds every photo, including the first, each with a 10dp right margin. Clicking a
     * thumbnail swaps it into the main image.
     */
    private void initModeCarre(List<LMBArticlePhoto> articlePhotos) {
        photoCarre.setVisibility(View.VISIBLE);
        pagerPhotos.setVisibility(View.GONE);

        final int margin = (int) DisplayUtils.convertDpToPixel(25, activity);
        getImg(imgMain, articlePhotos.get(0), margin, true, new ZoomInZoomOut.OnImageClickedListener(activity, articlePhotos.get(0)));

        for (int i = 0; i < articlePhotos.size(); i++) {
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.object_image, extraImgContainer, false);
            ((LinearLayout.LayoutParams) layout.getLayoutParams()).setMargins(0, 0, (int) DisplayUtils.convertDpToPixel(10, activity), 0);

            // After the first layout pass, the width is set to the measured height so that each
            // thumbnail is square. The listener then removes itself, so this runs once per
            // thumbnail.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layout.getLayoutParams().width = layout.getHeight();
                    layout.invalidate();
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            ImageView imgView = layout.findViewById(R.id.image);
            getImg(imgView, articlePhotos.get(i), margin, false, new OnClickMiniPhoto(articlePhotos.get(i)));

            extraImgContainer.addView(layout);
        }
    }

    /**
     * Shows one pager page per photo. Each page change invalidates the host's options menu so that
     * the host can rebuild it for the new page.
     */
    private void initModePortrait(List<LMBArticlePhoto> articlePhotos) {
        photoCarre.setVisibility(View.GONE);
        pagerPhotos.setVisibility(View.VISIBLE);

        PhotoSlidePagerAdapter adapter = new PhotoSlidePagerAdapter(activity.getSupportFragmentManager(), articlePhotos);
        pagerPhotos.setAdapter(adapter);
        pagerPhotos.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                activity.invalidateOptionsMenu();
            }
        });
    }

    /**
     * A state pager adapter: each page is a PhotoSlidePageFragment created from the photo count,
     * the position and that photo's full-size image path.
     */
    private class PhotoSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<LMBArticlePhoto> articlePhotos;

        PhotoSlidePagerAdapter(FragmentManager fm, List<LMBArticlePhoto> photos) {
            super(fm);
            this.articlePhotos = photos;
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
     * Thumbnail click handler. It reloads the main image with its photo, using the same 25dp
     * margin and zoom listener as the first display.
     */
    private class OnClickMiniPhoto implements View.OnClickListener {

        private LMBArticlePhoto photo;

        OnClickMiniPhoto(LMBArticlePhoto photo) {
            this.photo = photo;
        }

        @Override
        public void onClick(View v) {
            final int margin = (int) DisplayUtils.convertDpToPixel(25, activity);
            getImg(imgMain, photo, margin, true, new ZoomInZoomOut.OnImageClickedListener(activity, photo));
        }
    }

    /**
     * Returns at once when the photo or the view is null, leaving the current listener in place.
     * The clickable main image passes a callback that applies the margin on all four sides;
     * thumbnails use the other loader overload with true. The click listener is attached whatever
     * the load does.
     */
    private void getImg(final ImageView img, final LMBArticlePhoto dbAppThumbnail, final int margin, final boolean zoneCliquable, View.OnClickListener listener) {
        if (dbAppThumbnail == null || img == null) {
            return;
        }

        RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();

        if (zoneCliquable) {
            LMBImageLoader.getInstance().loadImage(activeProfile, dbAppThumbnail, img,
                    () -> {
                        RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        tmp.setMargins(margin, margin, margin, margin);
                        img.setLayoutParams(tmp);
                    }, false);
        } else {
            LMBImageLoader.getInstance().loadImage(activeProfile, dbAppThumbnail, img, true);
        }

        img.setOnClickListener(listener);
    }

    /**
     * Fills the sheet in a fixed order: photos, category path, favourite, title, brand and stock,
     * variant fields, add button, price and quantity, then the expandable sections.
     * initSpinnerDeclinaisons only registers a layout listener, so its fields appear after the
     * first layout. Its onFound callback repeats this sequence without the variant fields.
     */
    protected void initInfos()  {
        refreshPhotos();
        initArticleCategList();
        initFavorite();
        ((TextView) mainLayout.findViewById(R.id.article_libelle)).setText(article.getLibelle());

        initBasicInfos();

        initSpinnerDeclinaisons();

        initAddButton();

        initPriceAndQte();

        initMainInfos();
    }

    /**
     * Joins the category names with "  >  " in the order getAllParents(true) returns them. For
     * example, two entries "Shoes" and "Sport" give "Shoes  >  Sport". An article without a
     * category gets an empty text.
     */
    private void initArticleCategList() {
        List<LMBCategArticle> artCategList;
        LMBCategArticle parentCateg = article.getCateg();
        if (parentCateg == null) {
            artCategList = new ArrayList<>(0);
        } else {
            artCategList = parentCateg.getAllParents(true);
        }
        String libCateg = "";
        for (int i = 0; i < artCategList.size(); i++) {
            libCateg += i > 0 ? "  >  " : "";
            libCateg += artCategList.get(i).getLibelle(activity);
        }
        ((TextView) mainLayout.findViewById(R.id.article_categs)).setText(libCateg);
    }

    /**
     * Archived articles hide the star with INVISIBLE, which keeps its space in the layout. The
     * icon and listener are set again on each call, and onResume calls this so that the star
     * matches the stored state after returning to the screen.
     */
    private void initFavorite() {
        final ImageViewColored cbUserFavoris = mainLayout.findViewById(R.id.article_favori);

        if (article.isArchived()) {
            cbUserFavoris.setVisibility(View.INVISIBLE);
        } else {
            cbUserFavoris.setVisibility(View.VISIBLE);
            cbUserFavoris.setImageResource(ListFavorisHolder.getInstance().isFavoris(article) ? R.drawable.star_full : R.drawable.star_empty);

            cbUserFavoris.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An UPDATE_ARTICLE message is posted before the favourite state changes.
                    Handler handler = new Handler(Looper.getMainLooper());
                    Message msg = Message.obtain(handler, MSMasks.UPDATE_ARTICLE);
                    RoverCashMessageService.getInstance().post(msg);

                    // The state is read from ListFavorisHolder at click time, so the toggle
                    // follows the stored favourites rather than the icon currently drawn.
                    if (ListFavorisHolder.getInstance().isFavoris(article)) {
                        RoverCashConfig.deleteFavoris(article);
                        cbUserFavoris.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.star_empty));

                    } else {
                        RoverCashConfig.addFavoris(article);
                        cbUserFavoris.setImageResource(R.drawable.star_full);
                    }
                }
            });

        }
    }

    /**
     * Clears the container, adds the brand line (non_defini when there is no brand), then lets
     * StockUtils append the stock lines to the same container.
     */
    private void initBasicInfos() {
        basicInfosContainer.removeAllViews();

        LMBConstructeur brand = article.getMarque();

        String brandName = (brand != null) ? brand.getLibelle() : activity.getResources().getString(R.string.non_defini);
        basicInfosContainer.addView(addBasicInfo(R.drawable.price_tag_black, activity.getResources().getString(R.string.brand), brandName));

        initStock();
    }

    private void initStock(){
        StockUtils.initStock(activity, basicInfosContainer, article, true);
    }

    /**
     * An iconId of -1 or below keeps the icon the layout already has. The label is formatted
     * through label_two_points.
     */
    public View addBasicInfo(int iconId, String libelle, String value) {
        ViewGroup content = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_basic_info_line, null, false);

        if (iconId > -1) {
            ((ImageView) content.findViewById(R.id.article_info_icone)).setImageDrawable(ContextCompat.getDrawable(activity, iconId));
        }

        ((TextView) content.findViewById(R.id.article_info_label)).setText(CommonsCore.getResourceString(activity, R.string.label_two_points, libelle));
        ((TextView) content.findViewById(R.id.article_info_value)).setText(value);


        return content;
    }

    /**
     * Initialise les déclinaisons en liaison de l'article
     */
    private void initSpinnerDeclinaisons() {
        // The margin is converted from 10dp and reused in the width calculation and in the field
        // margins below.
        final int convertedMargin = (int) DisplayUtils.convertDpToPixel(10, activity);
        final LinearLayout spinnersContainer = mainLayout.findViewById(R.id.article_declinaison_spinner_container);

        //lorsque le layout est généré, on met à jour la taille des boutons en fonction de la taille réelle du layout
        basicInfosContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Three fields per row, each minus two margins. For example, a 900px container
                // with 10dp converting to 30px gives 900 / 3 - 60 = 240px per field.
                int width = (basicInfosContainer.getWidth() / 3 - 2 * convertedMargin);

                LinearLayout.LayoutParams tmp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                tmp.setMargins(0, 0, convertedMargin, convertedMargin);
                //<editor-fold desc="fetch le manager de déclinaisons">
                manager = new ArticleCaracsFieldsManager(activity, article, spinnersContainer, spinnersContainer, tmp, LINE_STYLE.SEMIBIG, InputGenerator.STYLE.BASIC, false, new ArticleCaracsFieldsManager.ArticlesCaracsListener() {
                    @Override
                    public void onFound(List<LMBArticle> articles) {
                        // The parent is taken from the first match. Exactly one match shows that
                        // variant. Zero or several matches, for example choosing only a colour
                        // that leaves three sizes, show the parent.
                        if(!articles.isEmpty()){
                            parent = articles.get(0).getArticleParent();
                        }
                        if(articles.size() == 1){
                            article = articles.get(0);
                        } else {
                            article = parent;
                        }
                        // Rebuilds the sections for the new article. The variant fields are not
                        // rebuilt, which would recreate the manager, and neither is the
                        // attachments adapter.
                        refreshPhotos();
                        initArticleCategList();
                        initFavorite();
                        ((TextView) mainLayout.findViewById(R.id.article_libelle)).setText(article.getLibelle());

                        initBasicInfos();
                        initAddButton();

                        initPriceAndQte();

                        initMainInfos();
                    }

                    @Override
                    public void onCaracSelected(ModelArticleCarac carac) {

                    }
                });
                // Fields are generated first; then the article's own option values are preselected
                // in them.
                manager.generateFields(activity);
                manager.notifyOnCaracSelected(article.getAllCaracsOptionsDeclinaisons());

                //</editor-fold>
                basicInfosContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Resets the alpha, listener and text on each call, so the add button returns to its normal
     * state after a variant switch.
     */
    private void initAddButton() {
        Button bemerow = (Button) mainLayout.findViewById(R.id.add_article);
        bemerow.setAlpha(1f);
        bemerow.setOnClickListener(onClickAdd);
        bemerow.setText(R.string.ajouter_panier);
    }

    /**
     * Binds the attachments of the article shown when the content was built. The list is not
     * rebuilt when a variant is selected.
     */
    private void initPieceJointe(){
        List<LMBPieces> listPieceArticle = article.getListPieceArticle();
        PiecesJointesAdapter adapter = new PiecesJointesAdapter(activity, listPieceArticle);
        this.lstViewPiecesJointes.setAdapter(adapter);
    }


    /**
     * Ajoute l'article au ticket en cours.
     * En cas d'erreur sur les options, affiche l'erreur
     */
    protected void addDocLine() {
        // Collects the option lines first. A missing mandatory option shows a toast and stops; a
        // failed option check stops without a message. In either case the effect chain is not
        // started.
        List<DocLineCarac> linesCaracs;
        try {
            linesCaracs = manager == null ? new ArrayList<>() : manager.getLinesCaracs();
        } catch (ArticleCaracsFieldsManager.FieldEmptyException e) {
            e.printStackTrace();
            RCToast.makeText(activity, activity.getString(R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT);
            return;
        } catch (ArticleCaracsFieldsManager.CaracCheckException e) {
            e.printStackTrace();
            return;
        }

        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        BigDecimal quantity = getQteFromEdt();

        // Nine effects are pushed in a fixed order and then started with the ajout_panier trigger,
        // with the field quantity and the current document as payload.
        ArticleEffetProcessNew process = ArticleEffetProcessNew.getInstance();
        process.pushArticleEffet(new UpdateVenteTVA());
        process.pushArticleEffet(new DefaultQuantity(null));
        process.pushArticleEffet(new ClientIdentifie());
        process.pushArticleEffet(new PermissionVendeur());
        process.pushArticleEffet(new ConditionVente());
        process.pushArticleEffet(new RemboursementAvoir());
        process.pushArticleEffet(new RemboursementPorteMonnaie());
        process.pushArticleEffet(new TicketSupplementaire(null));
        process.pushArticleEffet(new SaisieNGP(new HashMap<>(), null));

        PayloadInfo payloadInfo = new PayloadInfo(article, currentDoc, quantity);

        // A final copy, so the anonymous callback below can capture it.
        final List<DocLineCarac> docLineCaracs = linesCaracs;
        process.start(activity, LMBArticleEffetAssocie.Declenchement.ajout_panier, payloadInfo, new ArticleEffetProcessNew.Callback() {
            @Override
            public void onFinishedProcessus(Boolean success, LMDocument doc, BigDecimal qty, LMBArticle articleToAdd) {
                if(!success){
                    return;
                }
                // Uses the qty and articleToAdd delivered by the callback rather than the field
                // value or this.article, together with the tariff from getSelectedTarif. The
                // result handler receives the same qty for its toast and the customer display.
                DocHolder.getInstance().addDocLineStdImpl(articleToAdd, qty, getSelectedTarif(), docLineCaracs, getOnResultAddDocLine(qty));
            }
        });
    }

    /**
     * Returns the current document's tariff. Switching the two-tariff selector changes only the
     * shown price, not this value.
     */
    protected long getSelectedTarif(){
        return DocHolder.getInstance().getCurrentIdTarif();
    }

    /**
     * Builds the handler for the add result. The same qty is stored in it so the handler methods
     * can use it.
     */
    protected OnResultAddDocLine getOnResultAddDocLine(BigDecimal qty){
        return new FicheArticleOnResultAddDocLine(qty);
    }

    /**
     * askSerial links the callbacks. After ASK_SERIAL has run for a sale, ADDED and UPDATED no
     * longer finish the activity; the serial popup's onFinish sets the result and finishes
     * instead.
     */
    protected class FicheArticleOnResultAddDocLine extends OnResultAddDocLine {

        protected boolean askSerial = false;
        protected final BigDecimal qty;
        public FicheArticleOnResultAddDocLine(BigDecimal qty) {
            super("FicheArticleOnResultAddDocLine");
            this.qty = qty;
        }

        @Override
        public void ADDED(LMBDocLineWithCarac dl) {
            onArticleAddedOrUpdated(this.qty, "ADDED");
            if(!askSerial){
                activity.setResult(ARTICLE_ADDED_TO_CART);
                activity.finish();
            }
        }

        @Override
        public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject link, BigDecimal initialQty, LMBDocLineWithCarac dl) {
            onArticleAddedOrUpdated(this.qty, "DONE_MANAGE_ASSOCIATED_ARTICLES");

            AssociatedArticleProcess.start(activity, dl, (initialQty == null) ? BigDecimal.ONE : initialQty, ArticleLinkedObject.get(dl.getArticle().getKeyValue()), new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
                @Override
                public void onValidated() {
                    activity.finish();
                }
            });
        }

        @Override
        public void UPDATED(LMBDocLineWithCarac dl) {
            onArticleAddedOrUpdated(this.qty, "UPDATED");

            if(!askSerial) {
                activity.setResult(ARTICLE_ADDED_TO_CART);
                activity.finish();
            }
        }

        @Override
        public boolean NOT_ADDED_MUST_BE_EDITED(LMBArticle article) {
            PopUpEncaissementLibre.open(activity, new LMDocument.SourceAddArticle(), article, 0);
            activity.setResult(ARTICLE_ADDED_TO_CART);
            activity.finish();
            return true;
        }

        @Override
        public void NOT_ADDED_QTE_NOT_UPDATABLE() {
            // Only shows a toast, so the sheet stays open and the quantity can be changed.
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.not_added_qte_not_updatable));
        }

        @Override
        public void NOT_ADDED_PARENT_ARTICLE() {
            // Opens the variant chooser for the displayed article and finishes the activity when
            // its listener fires.
            PopUpAddArticleDecline.open(activity, article, l -> activity.finish());
        }

        @Override
        public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac dl) {
            PopUpAddArticleDecline.open(activity, article, l -> activity.finish());
            return true;
        }

        @Override
        public void ASK_SERIAL(LMBDocLineWithCarac dl) {
            // Serial entry is offered only when the current document is a sale. Otherwise
            // askSerial stays false and nothing is shown.
            if(DocHolder.getInstance().isVente()) {
                askSerial = true;
                new PopupEditSerials(activity, (LMBDocLineVente) dl, article, new PopupEditSerials.OnSerialFinish() {
                    @Override
                    public void onFinish() {
                        activity.setResult(ARTICLE_ADDED_TO_CART);
                        activity.finish();
                    }
                }).show();
            }
        }
    };

    /**
     * Unformats the displayed text before parsing it, so the formatting applied by
     * updatePriceAndQte is undone first. Declared final so subclasses read the quantity the same
     * way.
     */
    protected final BigDecimal getQteFromEdt() {
        return GetterUtil.getBigDecimal(LMBNumberDisplay.unformat(edtQte.getText().toString()));
    }

    private void initPrices() {
        price = mainLayout.findViewById(R.id.article_price);
        txtPromoValue = mainLayout.findViewById(R.id.article_promo_value);
        txtValorisation = mainLayout.findViewById(R.id.article_valorisation);
        priceBarre = ((PriceTextView) mainLayout.findViewById(R.id.article_promo_price));
        // The strike-through flag is OR-ed in, so the paint flags already on the view are kept.
        priceBarre.setPaintFlags(priceBarre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * With special tariff management on, the active tariffs go through displayMultiTarifs;
     * otherwise the price uses the current document's tariff.
     */
    private void updatePrice(BigDecimal qte) {
        if (LMBTarifs.isGestionTarifSpecial()) {
            final List<LMBTarifs> tarifs = LMBTarifs.getListTarifsActifs();
            displayMultiTarifs(qte, tarifs);
        } else {
            long currentTarifId = DocHolder.getInstance().getCurrentIdTarif();
            setPriceForTarif(currentTarifId, qte);
        }
    }

    /**
     * With exactly two tariffs, the selector appears: the left side is chosen when the first
     * tariff is the document's current one, and the right side otherwise. The listener is set
     * again on each call, so its captured qte is the latest quantity. Any other count prices with
     * the first active tariff only.
     */
    protected void displayMultiTarifs(final BigDecimal qte, final List<LMBTarifs> tarifs) {
        if (LMBTarifs.getCountListTarifs() == 2) {
            if (selectorTarifs == null) {
                selectorTarifs = mainLayout.findViewById(R.id.selector_tarif);
            }
            selectorTarifs.setSelectorsText(tarifs.get(0).toString().toUpperCase(), tarifs.get(1).toString().toUpperCase());
            if (tarifs.get(0).getKeyValue() == DocHolder.getInstance().getCurrentIdTarif()) {
                selectorTarifs.selectLeftSelector();
                setPriceForTarif(tarifs.get(0).getKeyValue(), qte);
            } else {
                selectorTarifs.selectRightSelector();
                setPriceForTarif(tarifs.get(1).getKeyValue(), qte);
            }
            selectorTarifs.setVisibility(View.VISIBLE);

            selectorTarifs.setOnSelectorChangedListener(new HorizontalSelectorCompoundView.OnSelectorChangedListener() {

                @Override
                public void onChanged(boolean isTarifLibre, boolean isTarifTTC) {
                    // The left side (isTarifLibre true) maps to the first tariff and the right
                    // side to the second, matching the labels set above.
                    if (isTarifLibre) {
                        setPriceForTarif(tarifs.get(0).getKeyValue(), qte);
                    } else {
                        setPriceForTarif(tarifs.get(1).getKeyValue(), qte);
                    }
                }
            });
        } else {
            setPriceForTarif(tarifs.get(0).getKeyValue(), qte);
        }
    }


    /**
     * A tariff id of 0 or below falls back to the document's tariff. The percentage from
     * Maths.getPromoPercentOf is truncated by intValue, so 33.9 shows as 33. The price turns red
     * only when the promo price is below the base; otherwise it keeps its previous colour. Without
     * a promo it is reset to black_metal.
     */
    private void displayPrixBarre(boolean hasPromo, final long tarifId) {
        if (hasPromo) {
            txtPromoValue.setVisibility(View.VISIBLE);
            priceBarre.setVisibility(View.VISIBLE);
            BigDecimal puHtProm = article.getCurrentPrice((tarifId > 0) ? tarifId : DocHolder.getInstance().getCurrentIdTarif());
            BigDecimal puHTTarfBase = article.getNativePuProm((tarifId > 0) ? tarifId : DocHolder.getInstance().getCurrentIdTarif());

            BigDecimal percent = Maths.getPromoPercentOf(puHTTarfBase, puHTTarfBase.subtract(puHtProm));
            String strPercent = Integer.valueOf(percent.intValue()).toString();
            txtPromoValue.setText(activity.getResources().getString(R.string.percent_promo, strPercent));
            // The struck-through base price is shown with toPlainString, not through
            // LMBNumberDisplay, so it keeps the scale of the BigDecimal.
            priceBarre.setText(puHTTarfBase.toPlainString());
            if (puHtProm.compareTo(puHTTarfBase) < 0) {
                price.setTextColor(ContextCompat.getColor(activity, R.color.red));
            }
        } else {
            txtPromoValue.setVisibility(View.GONE);
            priceBarre.setVisibility(View.GONE);
            price.setTextColor(ContextCompat.getColor(activity, R.color.black_metal));
        }
    }

    /**
     * Shows the strike-through block first, then the price for this tariff and quantity formatted
     * with the article's price decimals. The unit suffix is written only when the valorisation is
     * shown; otherwise the text from before stays.
     */
    protected void setPriceForTarif(final long tarifId, BigDecimal qty) {
        displayPrixBarre(article.hasPromo(tarifId), tarifId);
        BigDecimal priceTmp;

        priceTmp = article.getCurrentPrice(tarifId, qty);
        int significatif = article.getPriceNbDecimales();
        String strPrice = LMBNumberDisplay.getDisplayableNumber(priceTmp, significatif);

        price.setText(strPrice, true);
        if(article.getValorisation().isShown()){
            txtValorisation.setText("/" + article.getValorisation().getAbrev());
        }
    }


    //<editor-fold desc="sections des caracs normales">

    protected void initMainInfos() {
        // Section order: linked articles (links feature), description (always), characteristics
        // (when the article has any), then tariffs and reviews only under the pro licence check,
        // with reviews also gated by their own feature. Sections that return null are skipped.
        mainInfosContainer.removeAllViews();
        if(Fonctionnalites.catalogue.liaisons.get()){
            addViewToContainer(getAssociatedArticleView());
        }
        addViewToContainer(getDescriptionView());

        if (article.getArticleCaracs(false).size() > 0) {
            addViewToContainer(getCaracteristiquesView());
        }

        if (RoverCashLicense.getInstance().isRoverCashPro()) {
            addViewToContainer(getTarifView());
            if (Fonctionnalites.catalogue.avisClient.get()) {
                addViewToContainer(getAvisView());
            }

        }
    }

    /**
     * Full width with a 20px bottom margin, in raw pixels. A null view is ignored, which lets the
     * section builders return null for "nothing to show".
     */
    protected void addViewToContainer(View view) {
        if (view != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 20);
            view.setLayoutParams(params);
            mainInfosContainer.addView(view);
        }
    }

    /**
     * Non-blank barcodes 1 to 3 are joined with ", ", and the placeholder is used when there are
     * none. For example, "123", a blank value and "456" give "123, 456". Extra barcodes go on a
     * second bold-labelled line. A blank description hides its view.
     */
    private View getDescriptionView() {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_description, null, false);

        String ref = article.getRefErp();
        String refInterne = article.getReference1();
        String refFabriquant = article.getReference2();

        List<String> codesBarre = new ArrayList<>();

        String cb1 = article.getCodeBarre1();
        String cb2 = article.getCodeBarre2();
        String cb3 = article.getCodeBarre3();
        if (StringUtils.isNotBlank(cb1)) {
            codesBarre.add(cb1);
        }
        if (StringUtils.isNotBlank(cb2)) {
            codesBarre.add(cb2);
        }
        if (StringUtils.isNotBlank(cb3)) {
            codesBarre.add(cb3);
        }
        List<String> codeBarreSupp = article.getCodeBarresSupp();

        String fullCodeBarre = "<b>" + activity.getResources().getString(R.string.article_code_barres) + "</b> ";
        fullCodeBarre += codesBarre.isEmpty() ? activity.getResources().getString(R.string.non_renseigne_fem) : StringUtils.join(codesBarre, ", ");
        if (!codeBarreSupp.isEmpty()) {
            fullCodeBarre += ("<br/><b>" + activity.getResources().getString(R.string.article_code_barres_supp) + "</b> " + StringUtils.join(codeBarreSupp, ", "));
        }

        TextView txtViewRef = layout.findViewById(R.id.article_ref);
        TextView txtViewRefInterne = layout.findViewById(R.id.article_ref_interne);
        TextView txtViewRefFab = layout.findViewById(R.id.article_ref_fabricant);
        TextView txtViewCB = layout.findViewById(R.id.article_code_barre);

        txtViewRef.setText(getText(R.string.article_ref, ref));
        txtViewRefInterne.setText(getText(R.string.article_ref_interne, refInterne));
        txtViewCB.setText(Html.fromHtml(fullCodeBarre));
        txtViewRefFab.setText(getText(R.string.article_ref_fabricant, refFabriquant));

        String description = article.getDescription();

        TextView txtViewDesc = layout.findViewById(R.id.article_description);

        ViewUtils.setViewsVisibleOnCondition(StringUtils.isBlank(description), View.GONE, View.VISIBLE, txtViewDesc);
        txtViewDesc.setText(description);

        ExpandableItem expandableItem = new ExpandableItem(activity.getLayoutInflater(), activity.getResources().getString(R.string.description_du_produit), layout);

        return expandableItem.createView();
    }

    /**
     * Bold label followed by the value, or by the non_renseigne_fem text when the value is blank.
     * The result goes through Html.fromHtml, so markup inside the value is interpreted.
     */
    private Spanned getText(@StringRes Integer id, String data) {
        String toReturn = "<b>" + activity.getResources().getString(id) + "</b> ";
        if (StringUtils.isBlank(data)) {
            toReturn += activity.getResources().getString(R.string.non_renseigne_fem);
        } else {
            toReturn += data;
        }
        return Html.fromHtml(toReturn);
    }

    /**
     * One name and quantity row. toPlainString avoids exponent notation and keeps the scale, so 10
     * with scale 2 shows "10.00".
     */
    private View addStockLine(StocksHolder.LMBStockArticle stockArticle) {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_stock_line, null, false);
        TextView lib = layout.findViewById(R.id.stock_lib);
        TextView qte = layout.findViewById(R.id.stock_qte);

        lib.setText(stockArticle.getLib());
        qte.setText(stockArticle.getQte().toPlainString());

        return layout;
    }

    /**
     * Built only when more than one tariff is active. With one or none it returns null and the
     * section is left out.
     */
    private View getTarifView() {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_tarifs, null, false);
        LinearLayout container = layout.findViewById(R.id.container);
        container.removeAllViews();
        Appium.setId(container, Appium.AppiumId.ARTICLE_FICHE_GRILLE_TARIFAIRE);

        List<LMBTarifs> tarifs = LMBTarifs.getListTarifsActifs();

        if (tarifs.size() > 1) {
            for (LMBTarifs lmbTarif : tarifs) {
                container.addView(addTarifLine(lmbTarif));
            }
            ExpandableItem expandableItem = new ExpandableItem(activity.getLayoutInflater(), activity.getResources().getString(R.string.tarifs_info), layout);

            return expandableItem.createView();
        }
        return null;
    }

    /**
     * Amounts are rounded half-up to two decimals before display, so 12.345 shows as 12.35. The
     * label comes from the tariff's "lib_tarif" data.
     */
    private View addTarifLine(LMBTarifs lmbTarif) {
        boolean isTTC = (DocHolder.getInstance().getCurrentModeCalcul() == LMDocument.MODE_CALCUL.TTC);

        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_tarif_line, null, false);
        // Each line shows the price of its own tariff, TTC or HT as the current document computes.
        BigDecimal montant = isTTC ? article.getPuTTC(lmbTarif.getKeyValue()) : article.getPuHT(lmbTarif.getKeyValue());

        TextView tarifMontant = layout.findViewById(R.id.tarif_amt);
        tarifMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montant.setScale(2, RoundingMode.HALF_UP)));

        TextView tarifLib = layout.findViewById(R.id.tarif_lib);
        tarifLib.setText(lmbTarif.getDataAsString("lib_tarif"));

        return layout;
    }

    /**
     * The add button asks AvisArticleUtil for a new review, ties it to this article's id, saves
     * and sends it, then reloads the list. The expandable item is kept in avisItem so the average
     * stars can be drawn into it.
     */
    private View getAvisView() {
        final LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_avis, null, false);
        final RecyclerView avisList = layout.findViewById(R.id.list_avis);
        View btnAddCmt = layout.findViewById(R.id.add_avis);
        btnAddCmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvisArticleUtil.addAvisArticle(activity, new AvisArticleUtil.OnAvisCreatedListener() {
                    @Override
                    public void avisCreated(LMBAvisArticle avis) {
                        avis.setData("id_article", article.getKeyValue());
                        avis.saveAndSend();
                        refreshAvisList(avisList);
                    }
                });
            }
        });

        refreshAvisList(avisList);

        Appium.setId(layout, Appium.AppiumId.ARTICLE_FICHE_AVIS);

        avisItem = new ExpandableItem(activity.getLayoutInflater(), activity.getResources().getString(R.string.avis_article), layout, false);
        return avisItem.createView();
    }

    /**
     * Uses a vertical layout manager with reverseLayout true and a new adapter on each load. After
     * loading, it scrolls to the last position and then redraws the average stars.
     */
    private void refreshAvisList(final RecyclerView avisList) {
        avisList.setHasFixedSize(true);
        avisList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true));

        LMBRequestListCallback callback = new LMBRequestListCallback<LMBAvisArticle>() {
            @Override
            public void callback(List<LMBAvisArticle> mList) {
                AvisArticleAdapter adapter = new AvisArticleAdapter(activity, mList);
                avisList.setAdapter(adapter);
                avisList.scrollToPosition(avisList.getAdapter().getItemCount() - 1);

                handleAverageAvis();
            }
        };

        long currentArticleId = this.article.getKeyValue();
        // Reviews are fetched by filtering on this article's id, read at call time, so after a
        // variant switch the current article is used.
        MetaFront.getListOf(callback, LMBAvisArticle.class, "avis_articles.id_article=" + currentArticleId);

    }

    /**
     * The average note is truncated to an int and added to the STARS_COLORED name to pick the
     * layout that is inflated. For example, 3.8 becomes 3.
     */
    private void handleAverageAvis() {
        double rawAvg = QueryExecutor.getAvg("note", " FROM avis_articles WHERE id_article=" + this.article.getKeyValue());
        int roundedAvg = (int) rawAvg;
        RCCommons.LAYOUT_RESOURCES starColored = RCCommons.LAYOUT_RESOURCES.STARS_COLORED;
        CommonsCore.inflateLayoutByStringResource(activity, starColored.name + roundedAvg, avisItem.getLineContainer());
    }


    //</editor-fold>

    protected List<ArticleCarac> getCaracsForCaracteristiqueBloc(){
        // Source of the rows in the characteristics section. initMainInfos decides whether to show
        // the section from getArticleCaracs(false), but the rows come from this method.
        return LMBArticle.getAllCaracs(article.getKeyValue());
    }

    protected List<OptionPersonnalisationVente> getCaracsPersonnalisationBloc() throws Exception {
        // Declared to throw Exception, so any caller has to handle it.
        return LMBArticle.getAllCaracsPersonnalisation(article.getKeyValue());
    }

    private View getCaracteristiquesView() {
        View layout = activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_caracteristique_article, null, false);
        LinearLayout caracList = layout.findViewById(R.id.layout_list_carac);
        List<ArticleCarac> caracs = getCaracsForCaracteristiqueBloc();
        for (ArticleCarac carac : caracs) {
            caracList.addView(getViewFromCarac(carac));
        }

        ExpandableItem expandableItem = new ExpandableItem(activity.getLayoutInflater(), activity.getResources().getString(R.string.caracteristiques), layout);

        return expandableItem.createView();
    }

    /**
     * The colon view is hidden when the characteristic has no values, leaving only its name.
     */
    private View getViewFromCarac(ArticleCarac carac) {
        View tmp = activity.getLayoutInflater().inflate(R.layout.fiche_article_carac_object, null, false);
        TextView txtViewLib = tmp.findViewById(R.id.txt_lib_carac);
        TextView txtViewValue = tmp.findViewById(R.id.txt_value_carac);

        txtViewLib.setText(carac.getLib());
        if (carac.getValues().isEmpty()) {
            tmp.findViewById(R.id.two_points_carac).setVisibility(View.GONE);
        }
        txtViewValue.setText(carac.getDisplayableValues());

        return tmp;
    }

    /**
     * A blank where clause or an empty result returns null, so the section is left out. The linked
     * list is drawn without borders, and a click goes to onClickArticle.
     */
    private View getAssociatedArticleView(){
        String linkedArticlesClause = ArticleUtils.getAssociatedArticleWhereClauseFor(article);
        if(StringUtils.isNotBlank(linkedArticlesClause)){
            List<LMBArticle> articles = UIFront.getListOf(new LMBSimpleSelect(ModelBridge.getInstance().getArticle(), linkedArticlesClause));
            if(!articles.isEmpty()){
                View layout = activity.getLayoutInflater().inflate(R.layout.fiche_article_activity_associated_article, null, false);
                new AssociatedArticleAdapter((LinearLayout) layout.findViewById(R.id.associated_article_list), articles, onClickArticle).notifyDataSetChanged();
                ExpandableItem expandableItem = new ExpandableItem(activity.getLayoutInflater(), activity.getResources().getString(R.string.associated_articles), layout);
                expandableItem.setBordsVisible(false);
                return expandableItem.createView();
            }
        }
        return null;
    }

    /**
     * Finishes this sheet and opens one for the linked article through the static open, which
     * ignores null and external articles.
     */
    private AssociatedArticleAdapter.OnClickArticleListener onClickArticle = new AssociatedArticleAdapter.OnClickArticleListener() {
        @Override
        public void onClickArticle(LMBArticle article) {
            activity.finish();
            open(activity, article);
        }
    };

    /**
     * Méthode appelée pour chaque fois qu'un article a été ajouté OU modifié
     * @param qty
     * @param origin
     */
    protected void onArticleAddedOrUpdated(BigDecimal qty, String origin){
        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "onArticleAddedOrUpdated " + origin);
        int significatif = GetterUtil.getInt(qty);
        UiUtils.displayToastAddArticle(activity, article, significatif);
        LMBDisplayerManager.getInstance().post(article, significatif);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_ARTICLE) {
            // Result codes from the edit screen map to catalogue refreshes; only RESULT_DELETED also
            // closes this sheet and RESULT_ABORTED is passed through unchanged.
            if (resultCode == EditOrCreateArticle.RESULT_DELETED) {
                activity.setResult(REFRESH_CATALOGUE);
                activity.finish();
            } else if (resultCode == 245) {
                activity.setResult(REFRESH_CATALOGUE);
            } else if (resultCode == 362) {
                activity.setResult(REFRESH_CATALOGUE);
            } else if (resultCode == EditOrCreateArticle.RESULT_ABORTED) {
                activity.setResult(EditOrCreateArticle.RESULT_ABORTED);
            } else if (resultCode == EditOrCreateArticle.RESULT_EDITED) {
                if (data != null) {
                    // With no data, the article already held is kept. Otherwise it is replaced by
                    // the edited article taken from the extra.
                    article = data.getParcelableExtra("result_extra_article");
                }
                Message m = new MSDataMessageWrapper(2, article).getMessage();
                RoverCashMessageService.getInstance().post(m);
                // The whole content is rebuilt so that every section shows the edited article, and
                // the catalogue is asked to refresh.
                initContent();
                activity.setResult(REFRESH_CATALOGUE);
            }
        }
    }

    /**
     * Created once in onResume and reused. It is registered on resume and unregistered on pause,
     * so messages arrive only while the sheet is in front.
     */
    private MSHandler mRCHandler;

    /**
     * Lets the static handler reach refreshPhotos without holding the outer instance itself.
     */
    private interface IFicheArticleHandlerListener {
        void doRefreshPhotos();
    }

    /**
     * Refreshes the favourite star only when an article was loaded, since getContentLayout can
     * leave it null.
     */
    public void onResume() {
        if (article != null) {
            initFavorite();
        }
        if (mRCHandler == null) {
            mRCHandler = new FicheArticleHandler(handlerListener);
        }
        RoverCashMessageService.getInstance().register(mRCHandler);
    }

    public void onPause() {
        RoverCashMessageService.getInstance().unregister(mRCHandler);
    }

    private IFicheArticleHandlerListener handlerListener = new IFicheArticleHandlerListener() {
        @Override
        public void doRefreshPhotos() {
            refreshPhotos();
        }
    };

    /**
     * Static, so it keeps only the listener. The mask array passed to the super constructor states
     * which messages it subscribes to.
     */
    private static class FicheArticleHandler extends MSHandler {
        private IFicheArticleHandlerListener listener;

        public FicheArticleHandler(IFicheArticleHandlerListener listener) {
            // Only IMAGE_ARTICLE messages are handled, and they reload the photos.
            super(FicheArticle.class, new int[]{MSMasks.IMAGE_ARTICLE});
            this.listener = listener;
        }

        @Override
        public void handle(Message msg) {
            if (msg.what == MSMasks.IMAGE_ARTICLE) {
                listener.doRefreshPhotos();
            }
        }
    }

    /**
     * Tags the image, quantity field, minus and plus buttons and add button with Appium ids, so UI
     * automation can find them.
     */
    private void initAppiumIds() {
        Appium.setId(imgMain, Appium.AppiumId.ARTICLE_FICHE_IMAGE);
        Appium.setId(edtQte, Appium.AppiumId.ARTICLE_FICHE_CHAMP_QUANTITE);
        Appium.setId(mainLayout.findViewById(R.id.article_qte_less), Appium.AppiumId.ARTICLE_FICHE_BUTTON_MOINS);
        Appium.setId(mainLayout.findViewById(R.id.article_qte_more), Appium.AppiumId.ARTICLE_FICHE_BUTTON_PLUS);
        Appium.setId(mainLayout.findViewById(R.id.add_article), Appium.AppiumId.ARTICLE_FICHE_BTN_AJOUTER);
    }

    /**
     * add true adds 1 and false subtracts 1, then the result goes through updatePriceAndQte, which
     * drops values that are not positive. So the minus button stops at 1 for whole quantities, and
     * 0.5 minus 1 gives -0.5, which is ignored. Decimals are kept: 2.5 plus 1 gives 3.5.
     */
    private class OnClickQte implements View.OnClickListener, TextView.OnEditorActionListener{

        private final boolean add;
        private OnClickQte(boolean add){
            this.add = add;
        }

        @Override
        public void onClick(View v) {
            BigDecimal qteFromEdt = getQteFromEdt();
            qteFromEdt = qteFromEdt.add(new BigDecimal(add ? 1 : -1));
            updatePriceAndQte(qteFromEdt);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (
                // Identifier triggered the action
                    (actionId == EditorInfo.IME_ACTION_DONE ||
                            // Key event triggered the action
                            (event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_ENTER))
            ) {
                v.clearFocus();
                KeyboardUtils.hideKeyboard(activity, v);
            }
            return false;
        }
    }

    /**
     * Result helper for host screens. It acts only on ARTICLE_ADDED_TO_CART_ASSOCIATED with the
     * links feature on: it reads the line id (0 when absent) and the quantity (1 when absent),
     * finds the line in the current document and resumes the linked-articles process. It returns
     * true when it handled the result, so the caller can skip its own handling.
     */
    public static boolean manageResult(Activity activity, int requestCode, Intent data, AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener listener) {
        if(requestCode == ARTICLE_ADDED_TO_CART_ASSOCIATED && Fonctionnalites.catalogue.liaisons.get()){
            long docLineId = data.getLongExtra(ASSOCIATED_ARTICLE_LINE_ID, 0);
            LMBDocLineWithCarac docLine = DocHolder.getInstance().getCurrentDoc().getDocLineByID(docLineId);

            BigDecimal qte = (BigDecimal) data.getSerializableExtra(ASSOCIATED_ARTICLE_QTE);
            AssociatedArticleProcess.start(activity, docLine, (qte == null) ? BigDecimal.ONE : qte, ArticleLinkedObject.get(docLine.getArticle().getKeyValue()), listener);
            return true;
        }
        return false;
    }

    /**
     * Returns null here. It is public and not final, so a subclass can supply a class.
     */
    public Class getPreviousClassActivity() {
        return null;
    }
}
