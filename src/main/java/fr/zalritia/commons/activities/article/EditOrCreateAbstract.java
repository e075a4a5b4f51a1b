/*
 * Backs an article create-or-edit screen. A subclass supplies the activity, the root layout, the
 * category popup and a DataBinder of views. initContent then loads the article from the launching
 * intent and fills the text fields, the category and brand spinners, the stock toggles, the
 * characteristics, the star rating and the photo lists. User actions such as scanning a barcode,
 * adding a brand, category or characteristic, or taking a photo update these views and the shared
 * lists photosPath, photosPathToDelete and lstCaracsArticle. Saving goes through askSaving or
 * onSaveListener to validateArticle, which checks the barcode and the required fields, copies the
 * view values into the article, saves and sends it, sets the activity result and finishes.
 */
package fr.zalritia.commons.activities.article;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.StarDisplayer;
import fr.zalritia.commons.activities.popup.PhoneInputPopup;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.SpinnerCategoriesAdapter;
import fr.zalritia.commons.graphics.typeface.ArticlePriceCompoundView;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.NullUtils;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UnlikeValuable;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses implement the five abstract hooks and call setDataBinder before initContent. All
 * editing state lives in the fields below and is shared by the init, listener and save methods.
 */
@Deprecated
public abstract class EditOrCreateAbstract {

    /**
     * Holds every view this class reads or writes. Some views are optional: code that uses them is
     * wrapped in NullUtils.ifNotNull calls that list those views.
     */
    private DataBinder dataBinder;

    /**
     * Read once when the object is built. The add-brand listener installed by initSpinnerBrand
     * uses this cached value, while the one installed by initListeners calls
     * CommonsCore.isTabMode() again on each click.
     */
    private final boolean isTabMode = CommonsCore.isTabMode();
    public ScannerUtils scanner;
    /**
     * Set by handleIntent and stays null when the intent carries no article extra. Most later
     * steps dereference it directly.
     */
    public LMBArticle article;
    private ArticleSerialsEditorHandler serialsEditorHandlerView;
    /**
     * Loaded from the article in initNoteStars and written back by updateArticleParams. When
     * initVsLicence skips the star setup it keeps its default of 0, and 0 is what gets saved.
     */
    private int nbStars;
    /**
     * Characteristics attached in the editor, apart from personalisable ones. It is rebuilt empty
     * by initCaracteristiques, grows in addCaracToLayout and shrinks when a row's delete icon is
     * tapped.
     */
    public List<ArticleCarac> lstCaracsArticle;
    /**
     * Active categories in spinner order. The spinner shows an empty entry first, so category i
     * sits at spinner position i + 1.
     */
    private List<LMBCategArticle> categList;
    /**
     * Used only to choose the starting TVA index. While null, initSpinnerTVA starts from the
     * default index given by TvaUtils.
     */
    private LMBTaxe taxe;

    /**
     * Existing photos of the article. On save, deletePhotoSupprimees searches this list for each
     * path in photosPathToDelete.
     */
    public List<LMBArticlePhoto> photosListe;
    /**
     * Pairs of a file path and a flag. The flag is true for pictures taken in this session, and
     * only those are deleted on discard and added to the article on save.
     */
    public List<Pair<String, Boolean>> photosPath;
    /**
     * Paths the user removed. Their files and matching photo records are deleted when the article
     * is saved.
     */
    public List<String> photosPathToDelete;
    // variables de la photo
    public int cpt = 0;
    /**
     * Path handed to the camera for the latest capture. onActivityResultInjector reads it when the
     * camera returns, so a second capture started before the first returns overwrites it.
     */
    public String lastPath = "";
    /**
     * Request code given to startActivityForResult in takePicture and matched in
     * onActivityResultInjector.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_CROP = 2;

    /**
     * Key under which updateArticle puts the saved article in the result intent sent with
     * RESULT_EDITED.
     */
    public static final String RESULT_EXTRA_ARTICLE = "result_extra_article";
    /**
     * Result set by updateArticle after a save; RESULT_ABORTED is set by exitWithoutSaving.
     */
    public static final int RESULT_EDITED = 100;
    public static final int RESULT_ABORTED = 122;
    public static final int RESULT_DELETED = 144;
    public static final int BRAND_ADDED = 145;
    /**
     * Result set on the host activity when a category is created from the category popup.
     */
    public static final int CATEG_ADDED = 146;

    /**
     * Intent extra key of the parcelable LMBArticle read by handleIntent.
     */
    private static final String ARTICLE = "article";

    /**
     * True only when the intent article has key -1. It routes leaving through askSavingForCreate,
     * makes updateArticle send a CREATE event and shows the declination toggle.
     */
    public boolean isCreateArticle = false;

    /**
     * Set from the answer to askPropagation. updateArticle calls updateArticleAndChilds only when
     * the article is a parent and this is true.
     */
    private boolean propageCaracsOnChildren = false;

    /**
     * Called first in updateArticleParams, before the other view values are copied into the
     * article.
     */
    protected abstract void updateArticleCaracs();

    /**
     * Called at the end of initContent, after the photo lists exist, and again after each
     * successful capture.
     */
    public abstract void displayImages();

    /**
     * Root view, used to find the multi-tariff layout and passed to each toggle's onClick.
     */
    protected abstract View getLayout();

    /**
     * Activity that supplies the intent, resources, layout inflater, result and finish used
     * throughout.
     */
    protected abstract Activity getContext();

    /**
     * Asked for a popup on every tap of the add-category view, and a new save listener is set on
     * it each time.
     */
    protected abstract PopupManageCategArticle getPopupManageCategArticle();


    /**
     * The constructor takes the four text fields that initInfosArticle writes unconditionally. The
     * subclass assigns the other public fields afterwards and may leave optional ones null.
     */
    public class DataBinder {

        public View addBrandView, addCaracView, addCategoriesView;
        public EditText nameArticleView, refInterneView, barCodeTextView, stockView;
        public EditText descriptionView;
        public ArticlePriceCompoundView prixView;
        public ImageView barCodeView;
        public LinearLayout starImages, layoutGestionSN, layoutListeOptionsPrep, layoutCaracs, layoutPrixTarif;

        public ToggleLabelCompoundView toggleButtonGestionStock, toggleButtonGestionStockSN, toggleButtonArticleDivers, toggleOptionsPrep, toggleCreateDeclinaison;
        public Spinner spinnerBrand, spinnerCategories, spinnerCarac, spinnerTvaTarifSpecial;

        public TextView txtCreateEditDeclinaisons;
        public View txtStock;

        public DataBinder(EditText nameArticleView, EditText refInterneView, EditText barCodeTextView, EditText descriptionView) {
            this.nameArticleView = nameArticleView;
            this.refInterneView = refInterneView;
            this.barCodeTextView = barCodeTextView;
            this.descriptionView = descriptionView;
        }
    }

    /**
     * Must run before initContent, since almost every init step reads dataBinder.
     */
    protected void setDataBinder(DataBinder binder) {
        dataBinder = binder;
    }

    /**
     * handleIntent runs first because the later steps read article and isCreateArticle.
     * initListeners runs after initSpinnerBrand, so its add-brand listener replaces the one
     * installed there until a new brand triggers initSpinnerBrand again. initPhotosDirectory
     * creates the photo lists before displayImages runs.
     */
    public void initContent() {
        handleIntent();

        initInfosArticle();

        initSpinnerCategories();
        initSpinnerBrand();
        initToggles();

        initVsLicence();
        initCaracteristiques();

        initSerialsHandler();

        initListeners();

        initPhotosDirectory();
        displayImages();
    }

    private void initInfosArticle() {
        // A missing article or one with a blank label is treated as new and all four fields are
        // cleared. Otherwise they are filled from the data keys lib, reference1, code_barre1 and
        // description.
        if (article == null || StringUtils.isBlank(article.getLibelle())) {
            dataBinder.nameArticleView.setText("");
            dataBinder.refInterneView.setText("");
            dataBinder.barCodeTextView.setText("");
            dataBinder.descriptionView.setText("");
        } else {
            dataBinder.nameArticleView.setText(article.getDataAsString("lib"));
            dataBinder.refInterneView.setText(article.getDataAsString("reference1"));
            dataBinder.barCodeTextView.setText(article.getDataAsString("code_barre1"));
            dataBinder.descriptionView.setText(article.getDataAsString("description"));
        }
    }

    /**
     * Switches to one price row per active tariff: the single price view is hidden and
     * layoutPrixTarif is rebuilt. updateTarifsArticle later reads the rows back in the same child
     * order. The article must be non-null, since each row is given its TTC price for that tariff,
     * its decimal count and its TVA.
     */
    public final void initGestionTarifs(final onItemSelectedSpinnerTVA tvaListener, boolean isEditable) {
        if (dataBinder.prixView != null) {
            dataBinder.prixView.setVisibility(View.GONE);
        }

        View layoutMultiTarifs = getLayout().findViewById(R.id.layout_tva_multi_tarifs);
        layoutMultiTarifs.setVisibility(View.VISIBLE);

        // Sets up the TVA spinner that updateTarifsArticle reads on save.
        initSpinnerTVA(tvaListener);
        // Cleared first so that calling this again does not duplicate rows.
        dataBinder.layoutPrixTarif.removeAllViews();
        List<LMBTarifs> tarifs = LMBTarifs.getListTarifsActifs();
        for (int i = 0; i < tarifs.size(); i++) {
            LMBTarifs tarif = tarifs.get(i);
            ArticlePriceCompoundView compoundView = new ArticlePriceCompoundView(getContext(), false, tarif, article.getPuTTC(tarif.getKeyValue()), article.getPriceNbDecimales(), article.getTVA(), isEditable);
            dataBinder.layoutPrixTarif.addView(compoundView);
        }
    }

    private void initCaracteristiques() {

        // Reset before the guarded block, so the list is empty rather than null when the
        // characteristic views are missing.
        lstCaracsArticle = new ArrayList<>();

        NullUtils.ifNotNull(() -> {
            initSpinnerCaracteristiques();
            // Existing characteristics go through addCaracToLayout, which both draws their rows
            // with the stored value and adds them to lstCaracsArticle.
            for (ArticleCarac articleCarac : article.getArticleCaracs(false)) {
                addCaracToLayout(articleCarac.getCarac(), articleCarac.getValue());
            }
        }, dataBinder.spinnerCarac, dataBinder.addCaracView, dataBinder.layoutCaracs);

    }

    protected void initListeners() {
        NullUtils.ifNotNull(() -> {
            //Si on arrive à démarrer le lecteur code barre de la Device, on ne démarre pas la caméra
            dataBinder.barCodeView.setOnClickListener(v -> {
                // Writes whatever the reader or camera scans straight into the barcode field.
                BarCodeListener listener = new BarCodeListener() {
                    @Override
                    public void onBarCodeScanned(String data) {
                        dataBinder.barCodeTextView.setText(data);
                    }
                };
                if (!DeviceModel.get().startBarcodeReader(getContext(), listener)) {
                    ScannerUtils.startCamera(getContext(), CameraScanner.SCAN_MODE.Popup, listener);
                }
            });
        }, dataBinder.barCodeView);


        NullUtils.ifNotNull(() -> {
            // In tab mode the new brand is saved active, announced through refreshCatalogueMarque,
            // loaded into a rebuilt spinner and selected. The phone path only saves it and
            // rebuilds the spinner.
            dataBinder.addBrandView.setOnClickListener(v -> {
                if (CommonsCore.isTabMode()) {
                    PopUpGestionConfig config = new PopUpGestionConfig(getContext(), getContext().getResources().getString(R.string.marque_minuscules));
                    config.setOnValidateListener(data -> {
                        LMBConstructeur constructeur = new LMBConstructeur();
                        constructeur.setLibelle(data);
                        constructeur.setData("actif", true);
                        constructeur.saveAndSend();
                        refreshCatalogueMarque(constructeur);
                        initSpinnerBrand();
                        initMarqueSelectedSpinner(constructeur);
                    });
                    config.show();
                } else {
                    String msg = getContext().getResources().getString(R.string.p_saisir_marque);
                    PhoneInputPopup popup = new PhoneInputPopup(getContext(), msg);
                    popup.setOnValidateListener(data -> {
                        LMBConstructeur constructeur = new LMBConstructeur();
                        constructeur.setLibelle(data);
                        constructeur.setData("actif", true);
                        constructeur.saveAndSend();
                        initSpinnerBrand();
                    });
                    popup.show();
                }
            });

        }, dataBinder.addBrandView);

        NullUtils.ifNotNull(() -> {
            dataBinder.txtCreateEditDeclinaisons.setOnClickListener(v -> {
                // A parent goes straight to goCreateDeclinaisons, which finishes the screen.
                // Otherwise askSaving(true) asks about saving before forwarding.
                if (article.isParent()) {
                    goCreateDeclinaisons();
                } else {
                    askSaving(true);
                }
            });
        }, dataBinder.txtCreateEditDeclinaisons);


        NullUtils.ifNotNull(() -> {
            dataBinder.addCategoriesView.setOnClickListener(v -> {
                PopupManageCategArticle popupManageCategArticle = getPopupManageCategArticle();
                // The spinner is rebuilt before the selection because initCategSelectedSpinner
                // searches the categList that initSpinnerCategories reloads.
                popupManageCategArticle.setOnSaveListener(entity -> {
                    getContext().setResult(CATEG_ADDED);
                    initSpinnerCategories();
                    initCategSelectedSpinner(entity);
                });
                popupManageCategArticle.show(getContext());
            });
        }, dataBinder.addCategoriesView);

        NullUtils.ifNotNull(() -> {
            dataBinder.addCaracView.setOnClickListener(v -> {
                InputPopupNice pop = new InputPopupNice(getContext().getResources().getString(R.string.add_carac));
                pop.setForceInput(true);
                pop.setLargeInput(true);
                pop.setInputType(InputType.TYPE_CLASS_TEXT);
                // The new characteristic is created for article use and saved. The spinner is
                // reloaded so it appears there, and it is added to the layout with an empty value.
                pop.setOnValidateListener(data -> {
                    LMBCaracteristique caracteristique = LMBCaracteristique.createSimpleCarac(LMBCaracteristique.Usages.article, data);
                    caracteristique.saveAndSend();
                    initSpinnerCaracteristiques();
                    addCaracToLayout(caracteristique);
                });
                pop.show(getContext());

            });

        }, dataBinder.addCaracView);

        NullUtils.ifNotNull(() -> {
            // Each toggle present in the layout is given the root view through onClick.
            dataBinder.toggleButtonGestionStock.onClick(getLayout());
        }, dataBinder.toggleButtonGestionStock);

        NullUtils.ifNotNull(() -> {
            dataBinder.toggleButtonGestionStockSN.onClick(getLayout());
        }, dataBinder.toggleButtonGestionStockSN);

        NullUtils.ifNotNull(() -> {
            dataBinder.toggleButtonArticleDivers.onClick(getLayout());
        }, dataBinder.toggleButtonArticleDivers);

        NullUtils.ifNotNull(() -> {
            dataBinder.toggleCreateDeclinaison.onClick(getLayout());
        }, dataBinder.toggleCreateDeclinaison);

        // A new ScannerUtils is started on each call and routes scanned barcodes into the barcode
        // field. It is not stored in the scanner field.
        new ScannerUtils(barcode -> dataBinder.barCodeTextView.setText(barcode)).start(getContext());
    }

    protected void initVsLicence() {
        // The star rating is set up only when the license is neither the anonymous nor the pro
        // kind; otherwise nbStars keeps 0.
        if (!RoverCashLicense.getInstance().isRoverCashAnonymous() && !RoverCashLicense.getInstance().isRoverCashPro()) {
            initNoteStars();
        }
    }

    private void handleIntent() {
        Bundle extras = getContext().getIntent().getExtras();
        if (extras != null) {
            // With no extras, article stays null and isCreateArticle stays false.
            article = extras.getParcelable(ARTICLE);
            if (article != null) {
                // A positive key means a stored article, so the parcelled copy is replaced by a
                // fresh read from the database. Key -1 turns on creation mode. Any other key, such
                // as 0, keeps the parcelled article in edit mode.
                if (article.getKeyValue() > 0) {
                    article = UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, article.getKeyValue()), true);
                } else {
                    isCreateArticle = article.getKeyValue() == -1L;
                }
            }
        }
    }

    private void initSpinnerTVA(final onItemSelectedSpinnerTVA listener) {
        final Pair<List<LMBTaxe>, Integer> taxes;
        // The starting index comes from TvaUtils, either its default or the position of taxe.
        if (taxe == null) {
            taxes = TvaUtils.getTvaListAndDefaultIndex();
        } else {
            taxes = TvaUtils.getTvaListAndTvaIndex(taxe);
        }

        LMBTaxe selectTax = article.getTVA();

        // The article's own TVA overrides the starting index when an entry isSameAs it. For
        // example, with list [A, B, C], default index 0 and an article TVA matching C, the loop
        // stops at index 2.
        int index = taxes.second;
        if (selectTax != null) {
            for (int i = 0; i < taxes.first.size(); i++) {
                if (taxes.first.get(i).isSameAs(selectTax)) {
                    index = i;
                    break;
                }
            }
        }

        LMBAdvancedSpinnerAdapter<LMBTaxe> spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(taxes.first);
        spinnerAdapter.setBaseLayoutID(R.layout.spinner_text_16dp);
        spinnerAdapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        dataBinder.spinnerTvaTarifSpecial.setAdapter(spinnerAdapter);
        dataBinder.spinnerTvaTarifSpecial.setSelection(index);

        // Both spinner callbacks are forwarded unchanged to the caller's listener.
        dataBinder.spinnerTvaTarifSpecial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onTVASelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected();
            }
        });
    }

    /**
     * Callback for the tariff TVA spinner passed to initGestionTarifs.
     */
    public interface onItemSelectedSpinnerTVA {
        void onTVASelected();

        void onNothingSelected();
    }

    /**
     * Prices read from the single price view, as opposed to the per-tariff rows that
     * updateTarifsArticle reads.
     */
    protected BigDecimal getPuHT() {
        return dataBinder.prixView.getPuHT();
    }

    protected BigDecimal getPuTTC() {
        return dataBinder.prixView.getPuTTC();
    }

    private void initSpinnerCategories() {
        // A child article's category cannot be changed: the spinner is disabled and dimmed and the
        // add button is removed. For this profile type the add button is made INVISIBLE, so it
        // keeps its space in the layout.
        if (article != null && article.isChild()) {
            dataBinder.spinnerCategories.setEnabled(false);
            dataBinder.spinnerCategories.setAlpha(0.45f);
            dataBinder.addCategoriesView.setVisibility(View.GONE);
        } else if (ProfileHolder.getActive().isLMBProfile()) {
            dataBinder.addCategoriesView.setVisibility(View.INVISIBLE);
        }


        // Loads categories whose actif is neither 'false' nor 0, ordered by ordre_general. The
        // adapter shows emptyText as the first entry, which is why positions are offset by one.
        categList = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class,
                "actif != 'false' AND actif != 0",
                "ordre_general ASC",
                ""));
        String emptyText = getContext().getResources().getString(R.string.aucune_categ);
        dataBinder.spinnerCategories.setPrompt(emptyText);
        SpinnerCategoriesAdapter adapter = new SpinnerCategoriesAdapter(emptyText, categList);
        adapter.setBaseLayoutID(R.layout.spinner_text_16dp);
        adapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        dataBinder.spinnerCategories.setAdapter(adapter);
        if (article != null) {
            setArticleCateg();
        }
    }

    private void setArticleCateg() {
        // A value of -1 means no single category is set, so the main one is taken from two
        // parallel comma lists.
        long mainCategID = article.getDataAsLong("id_catalogue_categorie");
        if (mainCategID == -1L) {
            String multiCateg = article.getDataAsString("id_catalogue_categories");
            String catPrincipal = article.getDataAsString("principals");
            String[] tabCat = multiCateg.split(",");
            String[] tabPrincipalCateg = catPrincipal.split(",");

            // Walks both lists up to the shorter length and keeps the last id whose principal flag
            // is "1". For example, ids "12,40,7" with flags "0,1,0" give 40. An id that fails to
            // parse leaves the earlier value.
            for (int i = 0; i < tabCat.length && i < tabPrincipalCateg.length; i++) {
                if (tabPrincipalCateg[i].equals("1")) {
                    try {
                        mainCategID = GetterUtil.getLong(tabCat[i]);
                    } catch (NumberFormatException e) {
                        e.getMessage();
                    }
                }
            }

        }
        LMBCategArticle mainCateg;
        if (mainCategID != -1L) {
            // The lookup may return null, which initCategSelectedSpinner ignores.
            mainCateg = UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, mainCategID));

            initCategSelectedSpinner(mainCateg);
        }
    }

    private void initCategSelectedSpinner(LMBCategArticle mainCateg) {
        if (mainCateg == null) {
            return;
        }
        // Matches by key and selects position i + 1 to skip the empty entry. If the category is
        // not in categList, the selection is left unchanged.
        for (int i = 0; i < categList.size(); i++) {
            if (mainCateg.getKeyValue() == categList.get(i).getKeyValue()) {
                dataBinder.spinnerCategories.setSelection(i + 1);
                break;
            }
        }
    }

    private void initSpinnerCaracteristiques() {

        SearchEngine searchEngine = new SearchEngine();
        // Keeps characteristics whose defaut_declinaison is like 0 and whose usage is neither doc
        // nor option_personnalisation_vente.
        searchEngine.addFilter(new ColumnFilter("caracs", "defaut_declinaison", new AlikeValuable(String.valueOf(0))));
        searchEngine.addFilter(new ColumnFilter("caracs", "usage", new UnlikeValuable(LMBCaracteristique.Usages.doc.toString())));
        searchEngine.addFilter(new ColumnFilter("caracs", "usage", new UnlikeValuable(LMBCaracteristique.Usages.option_personnalisation_vente.toString())));

        List<LMBCaracteristique> list = UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, searchEngine.generateWhereClause()));
        // The first adapter entry is the "add characteristic" prompt, so only positions above 0
        // act.
        LMBAdvancedSpinnerAdapter<LMBCaracteristique> advancedSpinnerAdapter = new LMBAdvancedSpinnerAdapter<>(getContext().getResources().getString(R.string.ajouter_caracteristique), list);
        dataBinder.spinnerCarac.setAdapter(advancedSpinnerAdapter);
        dataBinder.spinnerCarac.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    LMBCaracteristique caracteristique = (LMBCaracteristique) dataBinder.spinnerCarac.getSelectedItem();
                    if (!lstCaracsArticle.contains(caracteristique)) {
                        addCaracToLayout(caracteristique);
                        // After the row is added, the spinner goes back to the prompt so another
                        // pick fires a new selection.
                        dataBinder.spinnerCarac.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void addCaracToLayout(LMBCaracteristique caracteristique) {
        // Adds a characteristic with an empty value, as used for newly picked or created ones.
        addCaracToLayout(caracteristique, "");
    }

    private void addCaracToLayout(LMBCaracteristique caracteristique, String textValue) {
        ArticleCarac articleCarac = new ArticleCarac(caracteristique, textValue);
        // Personalisable characteristics get a row but are not tracked in lstCaracsArticle, and
        // their row has no delete icon.
        if (!caracteristique.isPersonnalisable()) {
            lstCaracsArticle.add(articleCarac);
        }

        // Simple-choice and multiple-choice characteristics get no row here; they are only added
        // to the list when not personalisable.
        if (!LMBCaracteristique.Type.CHOIX_SIMPLE.equals(caracteristique.getTypeCarac())
                && !LMBCaracteristique.Type.CHOIX_MULTIPLE.equals(caracteristique.getTypeCarac())) {
            View view = getContext().getLayoutInflater().inflate(R.layout.object_carac_article, null, false);

            TextView txtCarac = view.findViewById(R.id.txt_lib_carac);
            EditText edtValueCarac = view.findViewById(R.id.edt_value_carac);
            ImageView imgDelete = view.findViewById(R.id.img_delete_carac);

            txtCarac.setText(caracteristique.getLib());
            edtValueCarac.setText(textValue);
            // Each edit is written straight into the ArticleCarac, so the list entry always holds
            // the row's current text.
            edtValueCarac.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    articleCarac.setValue(s.toString());
                }
            });

            if (caracteristique.isPersonnalisable()) {
                imgDelete.setVisibility(View.GONE);
            } else {
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes both the row and its list entry, so the two stay aligned.
                        dataBinder.layoutCaracs.removeView(view);
                        lstCaracsArticle.remove(articleCarac);
                    }
                });
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //Parametres de la carac ici
            view.setLayoutParams(params);
            dataBinder.layoutCaracs.addView(view);
        }
    }

    private void initSpinnerBrand() {
        // A child article's brand is locked the same way as its category.
        if (article != null && article.isChild()) {
            dataBinder.spinnerBrand.setEnabled(false);
            dataBinder.spinnerBrand.setAlpha(0.45f);
            dataBinder.addBrandView.setVisibility(View.GONE);
        }
        // Loads every brand, sorted by lib_marque, into an adapter that begins with an empty
        // entry.
        List<LMBConstructeur> brands = UIFront.getListOf(new LMBSimpleSelect(LMBConstructeur.class, "", "lib_marque ASC", ""));
        String emptyText = getContext().getResources().getString(R.string.aucune_marque);
        dataBinder.spinnerBrand.setPrompt(emptyText);
        LMBAdvancedSpinnerAdapter<LMBConstructeur> spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(emptyText, getContext().getResources().getString(R.string.aucune_marque), brands);
        spinnerAdapter.setBaseLayoutID(R.layout.spinner_text_16dp);
        spinnerAdapter.setDropDownLayoutID(R.layout.spinner_dropdown_text_16dp);
        dataBinder.spinnerBrand.setAdapter(spinnerAdapter);
        if (article != null) {
            setArticleMarque();
        }

        // Installed on every call, so each rebuild of the spinner replaces the listener. In this
        // version both the tab path and the phone path announce and select the new brand.
        dataBinder.addBrandView.setOnClickListener(v -> {
            if (isTabMode) {
                PopUpGestionConfig config = new PopUpGestionConfig(getContext(), getContext().getResources().getString(R.string.marque_minuscules));
                config.setOnValidateListener(data -> {
                    LMBConstructeur constructeur = new LMBConstructeur();
                    constructeur.setLibelle(data);
                    constructeur.setData("actif", true);
                    constructeur.saveAndSend();
                    refreshCatalogueMarque(constructeur);
                    initSpinnerBrand();
                    initMarqueSelectedSpinner(constructeur);
                });
                config.show();
            } else {
                String msg = getContext().getResources().getString(R.string.p_saisir_marque);
                PhoneInputPopup popup = new PhoneInputPopup(getContext(), msg);
                popup.setOnValidateListener(data -> {
                    LMBConstructeur constructeur = new LMBConstructeur();
                    constructeur.setLibelle(data);
                    constructeur.setData("actif", true);
                    constructeur.saveAndSend();
                    refreshCatalogueMarque(constructeur);

                    initSpinnerBrand();
                    initMarqueSelectedSpinner(constructeur);
                });
                popup.show();
            }
        });

    }

    private void refreshCatalogueMarque(LMBConstructeur data) {
        // Wraps the new brand in a Message whose what is BRAND_ADDED and whose args are -1,
        // targeted at a main-looper handler. It is then posted to the shared message service.
        Handler mHandler = new Handler(Looper.getMainLooper());
        Message msg = Message.obtain(mHandler, MSMasks.BRAND_ADDED, -1, -1, data);
        RoverCashMessageService.getInstance().post(msg);
    }

    private void setArticleMarque() {
        // Reads id_marque. If no stored brand matches, the spinner keeps its current selection.
        LMBConstructeur constructeur = UIFront.getById(new LMBSimpleSelectById(LMBConstructeur.class, article.getDataAsLong("id_marque")));
        if (constructeur != null) {
            initMarqueSelectedSpinner(constructeur);
        }
    }

    private void initMarqueSelectedSpinner(LMBConstructeur constructeur) {
        // Starts at 1 to skip the empty entry. There is no break, so if several entries shared the
        // key, the last would be selected.
        for (int i = 1; i < dataBinder.spinnerBrand.getAdapter().getCount(); i++) {
            LMBConstructeur brand = (LMBConstructeur) dataBinder.spinnerBrand.getItemAtPosition(i);
            if (constructeur.getKeyValue() == brand.getKeyValue()) {
                dataBinder.spinnerBrand.setSelection(i);
            }
        }
    }

    private void initToggles() {

        // Gives the two stock toggles fixed UI test ids.
        Appium.setId(dataBinder.toggleButtonGestionStock, Appium.AppiumId.ARTICLE_TOGGLE_GESTION_STOCK);
        Appium.setId(dataBinder.toggleButtonGestionStockSN, Appium.AppiumId.ARTICLE_TOGGLE_GESTION_STOCK_SN);
        NullUtils.ifNotNull(() -> {
            Appium.setId(dataBinder.toggleCreateDeclinaison, Appium.AppiumId.ARTICLE_TOGGLE_CREATE_DECLINAISON);
        } ,dataBinder.toggleCreateDeclinaison);

        NullUtils.ifNotNull(() -> {
            // In creation mode the declination toggle starts off and is shown instead of the edit
            // link. When editing, the toggle is hidden and its state reflects whether the article
            // is a parent or a child.
            if(isCreateArticle){
                dataBinder.toggleCreateDeclinaison.setVisibility(View.VISIBLE);
                dataBinder.toggleCreateDeclinaison.setToggled(false);
                dataBinder.txtCreateEditDeclinaisons.setVisibility(View.GONE);
            } else {
                dataBinder.toggleCreateDeclinaison.setToggled(article.isParent() || article.isChild());
                dataBinder.toggleCreateDeclinaison.setVisibility(View.GONE);
                dataBinder.txtCreateEditDeclinaisons.setVisibility(View.VISIBLE);
            }
        }, dataBinder.toggleCreateDeclinaison, dataBinder.txtCreateEditDeclinaisons);


        NullUtils.ifNotNull(() -> {
            // Stock management starts from the article's flag. When it is on, the current stock is
            // shown in the input.
            if (article != null && article.haveGestionStock()) {
                dataBinder.toggleButtonGestionStock.setToggled(true);
                dataBinder.stockView.setText(StocksHolder.toPlainString(article.getStock()));
            } else {
                dataBinder.toggleButtonGestionStock.setToggled(false);
                dataBinder.stockView.setVisibility(View.GONE);
            }

            // The stock input is shown only when stock management is on and no declinations are
            // being created. Stock on with declination off shows it; stock on with declination on
            // hides it; stock off always hides it.
            dataBinder.toggleButtonGestionStock.setOnToggledListener((toggleableView, isOn) -> {
                if (isOn) {
                    if (dataBinder.toggleCreateDeclinaison != null) {
                        if(!dataBinder.toggleCreateDeclinaison.isToggled()) {
                            setGestionStock(true);
                        }else{
                            setGestionStock(false);
                        }
                    } else {
                        setGestionStock(true);
                    }
                } else {
                    setGestionStock(false);
                }
            });

            NullUtils.ifNotNull(() -> {
                // Changing the declination toggle matters only while stock management is on. It
                // then hides the input when toggled on and shows it when toggled off.
                dataBinder.toggleCreateDeclinaison.setOnToggledListener((animation, toggled) -> {
                    if (dataBinder.toggleButtonGestionStock.isToggled()) {
                        if (toggled) {
                            setGestionStock(false);
                        } else {
                            setGestionStock(true);
                        }
                    }
                });
            }, dataBinder.toggleCreateDeclinaison);
            // Sets the initial visibility of the stock input and its label from the stock toggle,
            // replacing the visibility set just above.
            ViewUtils.setViewsVisibleOnCondition(dataBinder.toggleButtonGestionStock.isToggled(), View.VISIBLE, View.GONE, dataBinder.stockView, dataBinder.txtStock);
        }, dataBinder.toggleButtonGestionStock, dataBinder.stockView);

        NullUtils.ifNotNull(() -> {
            dataBinder.toggleButtonGestionStockSN.setToggled(false);
        }, dataBinder.toggleButtonGestionStockSN);


        NullUtils.ifNotNull(() -> {
            // The misc-article toggle mirrors isMustBeEdited; updateArticleParams turns it into
            // ve_edit_prix.
            if (article != null && article.isMustBeEdited()) {
                dataBinder.toggleButtonArticleDivers.setToggled(true);
            } else {
                dataBinder.toggleButtonArticleDivers.setToggled(false);
            }
        }, dataBinder.toggleButtonArticleDivers);

    }

    private void setGestionStock(boolean active) {
        // txtStock is optional and is checked for null; stockView is not.
        if (active) {
            if (dataBinder.txtStock != null) {
                dataBinder.txtStock.setVisibility(View.VISIBLE);
            }
            dataBinder.stockView.setVisibility(View.VISIBLE);
        } else {
            if (dataBinder.txtStock != null) {
                dataBinder.txtStock.setVisibility(View.GONE);
            }
            dataBinder.stockView.setVisibility(View.GONE);
        }
    }

    /*
     *  Photos
     */

    private void initPhotosDirectory() {

        // Creates a temporary folder under the app's external pictures directory. A failure is
        // only logged and does not stop the init.
        File file = new File(getContext().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RoverCash_tmp");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log_Dev.article.i(this.getClass(), "initPhotosDirectory", file.getName() + " was not created due to some error !");
            }
        }

        // The lists are recreated here, so any earlier photo state is dropped each time
        // initContent runs.
        photosListe = new ArrayList<>();
        photosPath = new ArrayList<>(0);
        photosPathToDelete = new ArrayList<>(0);
    }

    public void takePicture() {

        // On an emulator only a toast is shown and no capture starts.
        if (AndroidUtils.isEmulator()) {
            Toast.makeText(getContext(), R.string.impossible_camera_emulator, Toast.LENGTH_SHORT).show();
        } else {

            AndroidUtils.requestPermissions(
                    getContext(),
                    new ActivityRequestPermissions.OnPermissionsResult() {

                        //lance l'intent prenant la photo dans le dossier de la photo
                        @Override
                        public void onPermissionsGranted() {

                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Each capture gets a new path from the counter, and cpt is
                            // incremented even if no camera app is found.
                            lastPath = LMBArticlePhoto.generatePath(getContext(), cpt);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(lastPath));
                            cpt++;

                            // Proceeds only if some activity can handle the capture intent, then
                            // asks for the camera permission again before launching it.
                            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                AndroidUtils.requestPermissions(
                                        getContext(),
                                        new ActivityRequestPermissions.OnPermissionsResult() {
                                            @Override
                                            public void onPermissionsGranted() {
                                                getContext().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                                            }

                                            @Override
                                            public void onPermissionsRefused() {
                                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.permission_required), Toast.LENGTH_SHORT).show();

                                            }
                                        },
                                        Manifest.permission.CAMERA);
                            }
                        }

                        // Refusing the first permission request does nothing, with no message.
                        @Override
                        public void onPermissionsRefused() {
                        }
                    },
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    private Uri getPhotoFileUri(String path) {

        // Installs a VM policy built from a new builder, replacing any policy set earlier, then
        // returns a file: URI for the path.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        return Uri.fromFile(new File(path));
    }

    // gestion donnees de la photo
    private void addPair(String path, boolean isNew) {
        // isNew marks pictures taken in this session, which decides deletion on discard and upload
        // on save.
        photosPath.add(new Pair<>(path, isNew));
    }

    private boolean isNew(int cpt) {
        // cpt here is an index into photosPath, not the capture counter field.
        return photosPath.get(cpt).second;
    }

    public String getPath(int cpt) {
        return photosPath.get(cpt).first;
    }

    private void deleteAllPictures() {
        // Deletes every file in photosPath, whatever its flag, unlike deletePhotosNotSaved.
        for (int i = 0; i < photosPath.size(); i++) {
            File file = new File(photosPath.get(i).first);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /*
     *  Notes Stars
     */

    private void initNoteStars() {

        // The rating is passed to StarDisplayer as a value, which draws it into starImages.
        nbStars = article.getNoteArticle();

        // faire fonctionner les étoiles
        StarDisplayer starDisplayer = new StarDisplayer(getContext(), dataBinder.starImages, nbStars);
        starDisplayer.createView();
    }

    /*
     *  After click save
     */

    public void onSaveListener() {
        // A parent article first asks whether to propagate to its children; that popup then starts
        // the validation.
        if (article.isParent()) {
            askPropagation();
        } else {
            validateArticle(true);
        }
    }

    public void onBackPressed() {
        // doForward false means that leaving without saving ends with RESULT_ABORTED.
        askSaving(false);
        KeyboardUtils.hideKeyboard(getContext(), dataBinder.nameArticleView);
    }

    private void askSaving(boolean doForward) {
        // Creation and edit modes use different prompts and cleanup.
        if (isCreateArticle)
            askSavingForCreate();
        else
            askSavingForEdit(doForward);
    }

    private void askSavingForCreate() {
        // The prompt appears only when the required fields are valid or photos were taken.
        // Otherwise the screen closes at once and its pictures are deleted.
        if ((necessaryFieldsHaveBeenKeyed()) == FielKeyedResult.FIELDS_OK || !photosPath.isEmpty()) {

            YesNoPopupNice popup = new YesNoPopupNice(
                    getContext().getResources().getString(R.string.leave_creation_article),
                    getContext().getResources().getString(R.string.save));

            popup.setYesButtonText(getContext().getResources().getString(R.string.yes));
            popup.setNoButtonText(getContext().getResources().getString(R.string.no));

            popup.setOnValidateListener(isSavingWanted -> {
                if (isSavingWanted) {
                    validateArticle(true);
                } else {
                    leaveCreateArticle();
                }
            });

            popup.show(getContext());
        } else
            leaveCreateArticle();
    }

    /**
     * Deletes every picture path and finishes without setting a result.
     */
    private void leaveCreateArticle() {
        deleteAllPictures();
        getContext().finish();
    }

    /**
     * Returns true when no category is chosen, meaning the position is the empty entry 0 or
     * nothing is selected.
     */
    private boolean checkCategoryKeyed() {
        return dataBinder.spinnerCategories.getSelectedItemPosition() < 1;
    }

    final void validateArticle(boolean checkCodeBarre) {
        KeyboardUtils.hideKeyboard(getContext(), dataBinder.nameArticleView);
        String barCode = dataBinder.barCodeTextView.getText().toString();
        // Runs in two passes. The first, with checkCodeBarre true, looks for another article using
        // the barcode in code_barre1 or code_barre2; finding none re-enters with false, and
        // finding one shows an error and stops. A blank barcode skips the query.
        if (StringUtils.isNotBlank(barCode) && checkCodeBarre) {
            // quotes doubled so the barcode stays inside the SQL literal
            String escapedBarCode = barCode.replace("'", "''");
            MetaFront.getListOf(
                    new LMBRequestOneCallback<LMBArticle>() {
                        @Override
                        public void onNothingFound() {
                            validateArticle(false);
                        }

                        @Override
                        public void callback(LMBArticle art) {
                            MessagePopupNice.show(
                                    getContext(),
                                    getContext().getResources().getString(R.string.barcode_already_used) + " " + art.getDataAsString("lib") + ".",
                                    getContext().getResources().getString(R.string.header_popup_erreur));
                        }
                    },
                    ModelBridge.getInstance().getArticle(),
                    "(articles.code_barre1='" + escapedBarCode + "' OR articles.code_barre2='" + escapedBarCode
                            + "') AND articles.id_article<>" + article.getKeyValue());
        } else {
            // Copies and saves only when the required fields pass; otherwise
            // allFieldsHaveBeenKeyed shows the error.
            if (allFieldsHaveBeenKeyed()) {
                updateFicheArticle();
            }
        }
    }

    private void updateFicheArticle() {
        // Removed photos are deleted before the article fields are copied and saved.
        deletePhotoSupprimees();
        updateArticleParams(article);

        updateArticle(new WaitForProcess() {
            @Override
            public void onPreProcess() {

            }

            @Override
            public void onPostProcess() {

            }
        });
        // finish comes after updateArticle, so the result set there goes to the caller.
        getContext().finish();
        // When declinations were requested, goCreateDeclinaisons runs after the save; it also
        // finishes the activity.
        if (dataBinder.toggleCreateDeclinaison != null && dataBinder.toggleCreateDeclinaison.isToggled()) {
            goCreateDeclinaisons();
        }

    }

    /**
     * Hooks around updateArticle: onPreProcess runs before the save and onPostProcess after new
     * photos are attached.
     */
    public interface WaitForProcess {
        void onPreProcess();

        void onPostProcess();
    }

    protected void updateArticle(WaitForProcess waitForProcess) {
        waitForProcess.onPreProcess();
        // save returns the event type to send. In creation mode CREATE is sent instead.
        LMBEvent.Type sendResult = article.save(false);
        article.send(isCreateArticle ? LMBEvent.Type.CREATE : sendResult);
        updateTarifsArticle();
        if (article.isParent() && propageCaracsOnChildren) {
            article.updateArticleAndChilds();
        }

        for (Pair<String, Boolean> p : photosPath) {
            if (p.second) {
                article.addPhoto("file://" + p.first);
            }
        }
        waitForProcess.onPostProcess();
        // Image data on every photo is cleared before the article is reloaded or put into the
        // result intent.
        for (LMBArticlePhoto photo : article.getArticlePhotos()) {
            photo.setData("image", null);
        }


        // For this profile type the article is read back through the model bridge and sent again
        // as an UPDATE.
        if (ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
            article = UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), article.getKeyValue()));
            article.send(LMBEvent.Type.UPDATE);
        }
        getContext().setResult(RESULT_EDITED, getContext().getIntent().putExtra(RESULT_EXTRA_ARTICLE, article));
    }

    private void askSavingForEdit(final boolean doForward) {
        // On Yes, a parent first asks about propagation and any other article is validated. On No,
        // new photos are deleted, and the screen exits with RESULT_ABORTED unless it is forwarding
        // a non-parent. When forwarding a non-parent, goCreateDeclinaisons runs whichever answer
        // is chosen.
        YesNoPopupNice popup = new YesNoPopupNice(
                getContext().getResources().getString(R.string.leave_edition_article_ask),
                getContext().getResources().getString(R.string.leave_edition_article));

        popup.setYesButtonText(getContext().getResources().getString(R.string.yes));
        popup.setNoButtonText(getContext().getResources().getString(R.string.no));
        popup.show(getContext());

        popup.setOnValidateListener(saveChoice -> {
            if (saveChoice) {
                if (article.isParent()) {
                    askPropagation();
                } else {
                    validateArticle(true);
                }
            } else {
                deletePhotosNotSaved();
                if (!doForward || article.isParent()) {
                    exitWithoutSaving();
                }
            }
            if (doForward && !article.isParent()) {
                goCreateDeclinaisons();
            }
        });
    }

    private void askPropagation() {
        // Yes means propagate. Either answer is stored in propageCaracsOnChildren and goes on to
        // validate with the barcode check.
        YesNoPopupNice popupNice = new YesNoPopupNice(getContext().getResources().getString(R.string.msg_propagation_parent), getContext().getResources().getString(R.string.warning));
        popupNice.setYesButtonText(getContext().getResources().getString(R.string.propager));
        popupNice.setNoButtonText(getContext().getResources().getString(R.string.no));
        popupNice.show(getContext());
        popupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean result) {
                propageCaracsOnChildren = result;
                validateArticle(true);
            }
        });
    }

    private void updateTarifsArticle() {
        // Each child is cast to ArticlePriceCompoundView, so layoutPrixTarif may hold only the
        // rows built by initGestionTarifs. Each row writes its tariff key, TTC, HT and the article
        // taxes.
        int nbChild = dataBinder.layoutPrixTarif.getChildCount();
        for (int i = 0; i < nbChild; i++) {
            ArticlePriceCompoundView compoundView = (ArticlePriceCompoundView) dataBinder.layoutPrixTarif.getChildAt(i);
            article.putArticleTarif(new ArticleTarif(compoundView.getTarif().getKeyValue(), compoundView.getPuTTC(), compoundView.getPuHT(), article.getTaxes()));
        }
        // The TVA comes from the tariff TVA spinner, which is set up only by initGestionTarifs.
        LMBTaxe tax = (LMBTaxe) dataBinder.spinnerTvaTarifSpecial.getSelectedItem();
        article.upsertTVA(tax);
    }

    private void updateArticlePrice(LMBArticle article) {
        // Delegates to updateTarifsArticle, which works on the article field rather than the
        // parameter.
        updateTarifsArticle();
    }

    private void updateArticleParams(LMBArticle article) {
        // Characteristics are written first, then the reference, barcode, tariffs, label and
        // description.
        updateArticleCaracs();

        article.setData("reference1", dataBinder.refInterneView.getText().toString());
        article.setData("code_barre1", dataBinder.barCodeTextView.getText().toString());
        updateArticlePrice(article);
        article.setLibelle(dataBinder.nameArticleView.getText().toString());


        article.setData("description", dataBinder.descriptionView.getText().toString());



        Object selected = dataBinder.spinnerCategories.getSelectedItem();

        // Any selection that is not a category, such as the empty entry, stores -1.
        if (selected instanceof LMBCategArticle) {
            LMBCategArticle selectedCateg = (LMBCategArticle) selected;
            article.setData("id_catalogue_categorie", selectedCateg.getKeyValue());

        } else {
            article.setData("id_catalogue_categorie", -1);
        }


        // The brand follows the same rule and stores -1L when the empty entry is selected.
        if (dataBinder.spinnerBrand.getSelectedItem() instanceof LMBConstructeur) {
            article.setIdMarque(((LMBConstructeur) dataBinder.spinnerBrand.getSelectedItem()).getKeyValue());
        } else {
            article.setIdMarque(-1L);
        }

        // The TVA is taken from the single price view when it exists, otherwise from the first
        // tariff row, so one of them must be present.
        article.upsertTVA(dataBinder.prixView != null ? dataBinder.prixView.getSelectedTVA() : ((ArticlePriceCompoundView) dataBinder.layoutPrixTarif.getChildAt(0)).getSelectedTVA());
        // Stores 2 when the misc-article toggle is on and 1 otherwise.
        article.setData("ve_edit_prix", dataBinder.toggleButtonArticleDivers.isToggled() ? 2 : 1);

        // The serial-number mode is taken from the serials handler only when it exists and stock
        // management is on; otherwise it is set to 0.
        if (serialsEditorHandlerView != null && dataBinder.toggleButtonGestionStock.isToggled() && dataBinder.toggleButtonGestionStock.isToggled()) {
            article.setGestionStockSN(serialsEditorHandlerView.getSelectedGestionSN());
        } else {
            article.setGestionStockSN(0);
        }

        // The fields are saved before the stock step below, which may generate an inventory for
        // the article.
        article.save(false);

        BigDecimal inputStock = GetterUtil.getBigDecimal(dataBinder.stockView.getText().toString());

        // Turning stock management off also sets the article stock to zero before the comparison
        // below.
        if (dataBinder.toggleButtonGestionStock.isToggled()) {
            article.setGestionStock(true);
        } else {
            article.setGestionStock(false);
            article.setStock(BigDecimal.ZERO);
        }

        // An inventory is generated when the typed stock differs from the article stock, or when
        // it is equal but the serials changed. For example, stock 5 with input 8 generates an
        // inventory to 8, while 5 with input 5 and unchanged serials generates none.
        if (inputStock.compareTo(article.getStock()) == 0) {
            if (serialsEditorHandlerView != null && serialsEditorHandlerView.serialsHasChanged()) {
                LMBArticle.generateInventaireAndUpdateStock(article, inputStock, serialsEditorHandlerView == null ? null : serialsEditorHandlerView.getSerialsQty(), isCreateArticle);
            }
        } else {
            LMBArticle.generateInventaireAndUpdateStock(article, inputStock, serialsEditorHandlerView == null ? null : serialsEditorHandlerView.getSerialsQty(), isCreateArticle);
        }

        // Writes back the rating loaded in initNoteStars, or 0 when stars were never set up.
        article.setNoteArticle(nbStars);
    }

    private void deletePhotosNotSaved() {
        // Deletes only files flagged as new, leaving the article's earlier photos on disk.
        for (int i = 0; i < photosPath.size(); i++) {
            if (isNew(i)) {
                File file = new File(this.getPath(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void deletePhotoSupprimees() {
        LMBArticlePhoto photo;
        // Each removed path has its file deleted first, then its photo record is looked up.
        for (String pathDelete : photosPathToDelete) {
            File file = new File(pathDelete);
            if (file.exists()) {
                file.delete();
            }

            RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
            for (LMBArticlePhoto lmbArticlePhoto : photosListe) {
                // matches treats pathDelete as a regular expression over the whole stored path.
                // Only the first matching photo is deleted locally, and for this profile type a
                // DELETE is also sent.
                if (lmbArticlePhoto.getFullSizeImgPath().matches(pathDelete)) {
                    photo = lmbArticlePhoto;

                    LMBArticlePhoto.localDelete(profile, photo);
                    if (profile.isLMBProfile()) {
                        photo.send(LMBEvent.Type.DELETE);
                    }
                    break;
                }
            }
        }
    }

    private void exitWithoutSaving() {
        // Returns RESULT_ABORTED with the launching intent, so no article extra is added.
        getContext().setResult(RESULT_ABORTED, getContext().getIntent());
        getContext().finish();
    }

    private void goCreateDeclinaisons() {
        // Only finishes the activity; the caller decides what follows from the result it receives.
        getContext().finish();
    }


    public boolean onActivityResultInjector(int requestCode, int resultCode, Intent data) {
        // Returns true when the result was handled here. A successful capture adds lastPath as a
        // new photo and refreshes the images. A cancelled capture falls through to the barcode
        // branch below.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            String path = getPhotoFileUri(lastPath).getPath();
            addPair(path, true);
            displayImages();
            return true;
        } else if (requestCode == 50) {
            getContext().finish();
            return true;
        } else {
            // Any other result is offered to the device model as a scan. A non-null barcode fills
            // the field and counts as handled.
            String barcode = DeviceModel.get().getDataFromScanIntent(requestCode, data);
            if (barcode != null) {
                dataBinder.barCodeTextView.setText(barcode);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reports the first failed check in an error popup and returns false.
     */
    private boolean allFieldsHaveBeenKeyed() {
        FielKeyedResult result = necessaryFieldsHaveBeenKeyed();
        if (result == FielKeyedResult.FIELDS_OK) {
            return true;
        } else {
            MessagePopupNice.show(getContext(), result.getMsg(getContext().getResources()), getContext().getResources().getString(R.string.header_popup_erreur));
            return false;
        }

    }

    /**
     * FIELDS_OK carries no message; getMsg is only called for the failure values.
     */
    private enum FielKeyedResult {
        FIELDS_OK, NAME_EMPTY(R.string.nom_article_empty), SPINNER_EMPTY(R.string.no_categ), STOCK_ERROR(R.string.param_stock_error);

        int msg;

        FielKeyedResult() {

        }

        FielKeyedResult(int msg) {
            this.msg = msg;
        }

        public String getMsg(Resources res) {
            return res.getString(msg);
        }
    }

    /**
     * Checks run in order: name, then category, then serials, and the first failure wins. For
     * example, a blank name with no category returns NAME_EMPTY.
     */
    private FielKeyedResult necessaryFieldsHaveBeenKeyed() {
        if (isEmpty(dataBinder.nameArticleView)) {
            return FielKeyedResult.NAME_EMPTY;
        }

        if (checkCategoryKeyed()) {
            return FielKeyedResult.SPINNER_EMPTY;
        }

        if (serialsEditorHandlerView != null && !serialsEditorHandlerView.checkSerials()) {
            return FielKeyedResult.STOCK_ERROR;
        }
        return FielKeyedResult.FIELDS_OK;

    }

    /**
     * A missing view or text that is empty or only whitespace counts as empty.
     */
    private static boolean isEmpty(EditText etext) {
        return (etext == null || StringUtils.isBlank(etext.getText().toString()));
    }

    private void initSerialsHandler() {
    }

}
