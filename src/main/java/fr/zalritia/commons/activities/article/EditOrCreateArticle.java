/*
 * Builds and drives the article create or edit form inside a host tablet activity, covering text
 * fields, prices, option-preparation caracs, photos and archiving. An anonymous
 * EditOrCreateAbstract instance holds the shared state: the article, the ordered photosPath list,
 * photosListe, the creation flag and the save logic. This class inflates the layout, fills a
 * DataBinder and supplies the hooks that instance calls back, such as images, caracs, context and
 * layout. A photo goes from a touch, through a permission request and a source popup, to the
 * camera or a gallery pick, then onActivityResult, a PNG copy, addPair and displayImages, which
 * renders it in square or portrait mode. The archive, unarchive, duplicate and abort paths each
 * set a result code on the host activity and then finish it.
 */
package fr.zalritia.commons.activities.article;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.AbstractActivityChild;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.typeface.ArticlePriceCompoundView;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.graphics.view.ZoomInZoomOut;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.commons.popup.PopupTabletManageCategArticle;
import fr.zalritia.commons.popup.TrackingPopup;
import fr.zalritia.commons.popup.TrackingPopupLine;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Écran de création ou de modification d'une fiche article.
 */
@Deprecated
public class EditOrCreateArticle extends AbstractActivityChild {

    /**
     * Bundle key under which the article parcel is passed to the copy of this screen that
     * duplication starts.
     */
    protected static final String ARTICLE = "article";

    /**
     * Intent extra key for the article sent back to the caller with RESULT_DELETED or
     * RESULT_EDITED, and read from a duplicated child's result.
     */
    public static final String RESULT_EXTRA_ARTICLE = "result_extra_article";

    protected static final String CATEG_FILTER = "categ_filter";

    //result codes
    public static final int RESULT_EDITED = 100;
    /**
     * A duplicated child that returns this code makes this screen also exit with it, through
     * exitWithoutSaving.
     */
    public static final int RESULT_ABORTED = 122; //si l'utilisateur quitte sans avoir sauvegardé
    /**
     * Set by both branches of deleteArticle once the user confirms the archive.
     */
    public static final int RESULT_DELETED = 144;
    public static final int BRAND_ADDED = 145;
    public static final int CATEG_ADDED = 146;
    /**
     * Request code for a copy of this same screen; onActivityResult forwards that child's outcome
     * and then finishes this one.
     */
    public static final int REQUEST_DUPLIQUER_ARTICLE = 112;

    /**
     * When a result arrives with this request code and the injector has not handled it, the host
     * activity finishes whatever the result code is.
     */
    public static final int REQUEST_CREATE_DECLINAISONS = 50;
    /**
     * Used as the request code of the ACTION_PICK gallery intent, not as a result code.
     */
    public static final int RESULT_LOAD_IMAGE = 546;

    /**
     * Thumbnail strip used in square mode; it holds the photos at photosPath index 1 and above, or
     * an add placeholder.
     */
    private LinearLayout imagesContainer;
    /**
     * Holds the form views; it is filled in initContent before being handed to the abstract
     * editor.
     */
    private EditOrCreateAbstract.DataBinder dataBinder;
    private TypefaceTextView txtBtnSave;
    private LayoutInflater inflater;
    private LinearLayout layoutBtnDupliquerFiche;
    private LinearLayout layoutBtnDeleteFiche;
    /**
     * Big-picture slot used in square mode; it always shows photosPath index 0, or the add
     * placeholder when there is no photo.
     */
    private LinearLayout imgMain;
    private View addImage;
    private ImageView deleteImage;
    private ViewGroup parent;
    protected ViewGroup mainLayout;
    private LinearLayout layoutPhotoCarre;
    private RelativeLayout layoutPhotoPortrait;//layout où il y aura la pager
    private ViewPager pagerPhotoPortrait;
    private LinearLayout layoutBtnAjouterPhoto;
    private LinearLayout layoutBtnSupprimerPhoto;
    private TextView txtCreateEditDeclinaisons;
    private TypefaceTextView txtDeleteFiche;
    private ScrollView scrollViewArticle;

    //NEW OPTIONS PREP
    protected ToggleLabelCompoundView toggleOptionsPrep;
    protected LinearLayout layoutListeOptionsPrep;
    /**
     * Set to true only for the duration of the programmatic setToggled call in initOptionsPrep.
     */
    private boolean isFirstOptionsInit;

    /**
     * Shared editor state and save logic; each hook below either fills a view field of the outer
     * class or delegates back to an outer method.
     */
    protected EditOrCreateAbstract editOrCreateAbstract = new EditOrCreateAbstract() {

        @Override
        public void initContent() {
            // Inflated without attaching; the base reaches this tree only through getLayout.
            mainLayout = (ViewGroup) inflater.inflate(R.layout.activity_create_update_article, parent, false);
            imagesContainer = (LinearLayout) mainLayout.findViewById(R.id.article_image_container);
            layoutBtnDupliquerFiche = mainLayout.findViewById(R.id.create_edit_article_layout_dupliquer);
            layoutBtnDeleteFiche = (LinearLayout) mainLayout.findViewById(R.id.layout_delete);
            txtDeleteFiche = mainLayout.findViewById(R.id.txt_delete);
            txtBtnSave = mainLayout.findViewById(R.id.save);
            imgMain = (LinearLayout) mainLayout.findViewById(R.id.bigPicture);
            addImage = mainLayout.findViewById(R.id.add_image);
            deleteImage = mainLayout.findViewById(R.id.delete_image);
            layoutPhotoCarre = mainLayout.findViewById(R.id.container_mode_carre);
            layoutPhotoPortrait = mainLayout.findViewById(R.id.container_mode_portrait);
            pagerPhotoPortrait = mainLayout.findViewById(R.id.edition_article_photos_pager);
            layoutBtnAjouterPhoto = mainLayout.findViewById(R.id.layout_ajouter_photo_portrait);
            layoutBtnSupprimerPhoto = mainLayout.findViewById(R.id.layout_supprimer_photo_portrait);
            scrollViewArticle = mainLayout.findViewById(R.id.scroll_view_article);
            // Looked up with the same id and root as dataBinder.txtCreateEditDeclinaisons below,
            // so both refer to the same view.
            txtCreateEditDeclinaisons = Appium.findView(mainLayout, R.id.txt_create_edit_declin, Appium.AppiumId.ARTICLE_LAYOUT_ARTICLE_BUTTON_DECLINAISONS);
            toggleOptionsPrep = mainLayout.findViewById(R.id.create_edit_article_toggle_options_prep);
            layoutListeOptionsPrep = mainLayout.findViewById(R.id.create_edit_article_layout_liste_options_prep);

            // The four text fields go through the constructor; the remaining views are assigned as
            // fields below.
            dataBinder = new EditOrCreateAbstract.DataBinder(
                    mainLayout.findViewById(R.id.nom_article),
                    mainLayout.findViewById(R.id.ref_interne),
                    mainLayout.findViewById(R.id.code_barre),
                    mainLayout.findViewById(R.id.description));

            dataBinder.spinnerCategories = mainLayout.findViewById(R.id.spinner_categorie);
            dataBinder.spinnerBrand = mainLayout.findViewById(R.id.spinner_brands);
            dataBinder.spinnerTvaTarifSpecial = mainLayout.findViewById(R.id.tva_multi_tarifs);
            dataBinder.spinnerCarac = mainLayout.findViewById(R.id.spinner_caracs_article);
            dataBinder.addCategoriesView = mainLayout.findViewById(R.id.add_categ);
            dataBinder.addBrandView = mainLayout.findViewById(R.id.add_brand);
            dataBinder.addCaracView = mainLayout.findViewById(R.id.add_carac);
            dataBinder.txtCreateEditDeclinaisons = Appium.findView(mainLayout, R.id.txt_create_edit_declin, Appium.AppiumId.ARTICLE_LAYOUT_ARTICLE_BUTTON_DECLINAISONS);
            dataBinder.txtStock = mainLayout.findViewById(R.id.txt_stock);
            dataBinder.stockView = mainLayout.findViewById(R.id.edt_stock);
            dataBinder.barCodeView = mainLayout.findViewById(R.id.cameraBarreCode);
            dataBinder.toggleButtonArticleDivers = mainLayout.findViewById(R.id.create_edit_article_toggle_article_diverse);
            dataBinder.toggleButtonGestionStock = mainLayout.findViewById(R.id.create_edit_article_toggle_stock);
            dataBinder.toggleButtonGestionStockSN = mainLayout.findViewById(R.id.create_edit_article_toggle_gestion_sn);
            dataBinder.toggleCreateDeclinaison = mainLayout.findViewById(R.id.create_edit_article_toggle_declinaison);
            dataBinder.layoutPrixTarif = mainLayout.findViewById(R.id.layout_prix_tarifs);
            dataBinder.starImages = mainLayout.findViewById(R.id.layout_note_stars);
            dataBinder.layoutCaracs = mainLayout.findViewById(R.id.layout_caracs_article);
            dataBinder.layoutGestionSN = mainLayout.findViewById(R.id.layout_gestion_sn);

            // Every binder field is set before setDataBinder and super.initContent run, so the
            // base receives the complete set of view references.
            setDataBinder(dataBinder);
            super.initContent();

            // Each time a tax is chosen, every child of layoutPrixTarif is cast to
            // ArticlePriceCompoundView, given that tax, and has its excluding-tax price
            // recomputed; any other child type in that layout would fail the cast.
            editOrCreateAbstract.initGestionTarifs(new onItemSelectedSpinnerTVA() {
                @Override
                public void onTVASelected() {
                    final int childCount = dataBinder.layoutPrixTarif.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        ArticlePriceCompoundView child = (ArticlePriceCompoundView) dataBinder.layoutPrixTarif.getChildAt(i);
                        LMBTaxe taxe = (LMBTaxe) dataBinder.spinnerTvaTarifSpecial.getSelectedItem();
                        child.setTaxe(taxe);
                        child.calculatePrixHT(taxe);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            }, false);

            // An article with no declinaison group gets the create label; otherwise it gets the
            // edit label.
            txtCreateEditDeclinaisons.setText(editOrCreateAbstract.article.getDeclinaisonGroupe() == null ? activity.getResources().getString(R.string.create_declinaisons) : activity.getResources().getString(R.string.edit_declinaisons));
            // isParent() chooses between GONE and VISIBLE for the bottom block.
            ViewUtils.setViewsVisibleOnCondition(editOrCreateAbstract.article.isParent(), View.GONE, View.VISIBLE, mainLayout.findViewById(R.id.bottom_block));

            // initPersonnalisables runs last, so a subclass hook sees the buttons and option list
            // already set up.
            initDrawableOnTheme();
            initBoutons();
            initOptionsPrep();
            initPersonnalisables();
        }

        @Override
        protected void initListeners() {
            super.initListeners();
            // Touch listeners are used here rather than click listeners, because the ACTION_UP
            // event supplies the raw coordinates that place the source popup.
            addImage.setOnTouchListener(new OnArticleToModify());
            layoutBtnAjouterPhoto.setOnTouchListener(new OnArticleToModify());
            // In square mode the single delete button always removes index 0, the big picture; in
            // portrait mode the button removes the pager's current page.
            deleteImage.setOnClickListener(v -> deletePhoto(0));
            layoutBtnSupprimerPhoto.setOnClickListener(v -> deletePhoto(pagerPhotoPortrait.getCurrentItem()));
            txtBtnSave.setOnClickListener(v -> editOrCreateAbstract.onSaveListener());
            // An archived article gets its delete button relabelled and rewired to unarchive; any
            // other article gets the archive confirmation.
            if (article.isArchived()) {
                txtDeleteFiche.setText(activity.getResources().getString(R.string.desarchiver));
                layoutBtnDeleteFiche.setOnClickListener(v -> desarchiveArticle());
            } else {
                layoutBtnDeleteFiche.setOnClickListener(v -> deleteArticle());
            }
            layoutBtnDupliquerFiche.setOnClickListener(onClickDupliquer);
            // Switching the toggle on rebuilds the list with the article's saved option values;
            // switching it off rebuilds the list with null values and hides it.
            toggleOptionsPrep.setOnToggledListener((lmbToggleButton, b) -> {
                layoutListeOptionsPrep.setVisibility(b ? View.VISIBLE : View.GONE);
                isCaracValueUsed = b;
                initListOptionsPrep();
            });
        }

        @Override
        protected PopupManageCategArticle getPopupManageCategArticle() {
            // Delegates to the outer method, so a subclass that overrides it changes which popup
            // the editor uses.
            return EditOrCreateArticle.this.getPopupManageCategArticle();
        }

        @Override
        protected void initVsLicence() {
            super.initVsLicence();
            // With a connected license, the delete button reads archive rather than delete.
            if(RoverCashLicense.getInstance().isLicenseConnected()){
                txtDeleteFiche.setText(activity.getResources().getString(R.string.archiver));
            }
        }

        @Override
        protected void updateArticle(WaitForProcess process) {
            // Wraps the update so the save button shows a saving label and ignores taps while the
            // work runs, then becomes usable again.
            super.updateArticle(new WaitForProcess() {
                @Override
                public void onPreProcess() {
                    txtBtnSave.setText(activity.getResources().getString(R.string.saving));
                    // Removing the listener as well as clearing clickable stops a second save from
                    // starting before onPostProcess.
                    txtBtnSave.setOnClickListener(null);
                    txtBtnSave.setClickable(false);
                }

                @Override
                public void onPostProcess() {
                    txtBtnSave.setText(activity.getResources().getString(R.string.save));
                    // After a save, the button calls validateArticle(true) rather than the
                    // onSaveListener installed in initListeners.
                    txtBtnSave.setOnClickListener(v -> validateArticle(true));
                    txtBtnSave.setClickable(true);
                }
            });
        }

        @Override
        protected Activity getContext() {
            return activity;
        }

        @Override
        protected View getLayout() {
            return mainLayout;
        }

        @Override
        public void displayImages() {
            // Photo display for the editor goes through the outer loader, which first pushes the
            // article's stored photo paths into photosPath.
            EditOrCreateArticle.this.loadImageResult(this.article.getArticlePhotos());
        }

        @Override
        protected void updateArticleCaracs() {
            EditOrCreateArticle.this.updateArticleCaracs();
        }
    };

    protected boolean propageCaracsOnChildren = false;
    protected List<ObjetArticleCaracEdition> articleCaracEditions = new ArrayList<>();

    private boolean isCaracValueUsed = true;

    /**
     * Duplication is allowed when the license permits creating a new article or demo mode is on.
     * The current article's key value is set to -1 on this screen's own instance before it is
     * parcelled into a new instance of the same activity class.
     */
    private View.OnClickListener onClickDupliquer = v -> {
        if (RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBArticle()) || RoverCashConfig.isDemoModeActivated()) {
            editOrCreateAbstract.article.setKeyValue(-1);
            final Intent intent = new Intent(activity, activity.getClass());
            final Bundle bundle = new Bundle();
            bundle.putParcelable(ARTICLE, editOrCreateAbstract.article);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_DUPLIQUER_ARTICLE);
        } else {
            // Shown when neither the license nor demo mode allows creating another article.
            new PopupMaxModelDone(activity, new LMBArticle()).show();
        }
    };

    /**
     * The scanned code is written on the UI thread through runOnUiThread, into
     * dataBinder.barCodeTextView.
     */
    private BarCodeListener onBarCodeListener = new BarCodeListener() {
        @Override
        public void onBarCodeScanned(String barcode) {
            activity.runOnUiThread(() -> {
                dataBinder.barCodeTextView.setText(barcode);
            });
        }
    };

    public EditOrCreateArticle(AbstractTabletActivity activity) {
        super(activity);
    }

    /**
     * Both buttons get the same themed drawable, looked up by name.
     */
    private void initDrawableOnTheme() {
        txtBtnSave.setBackground(RCCommons.getColoredDrawable(activity, "dr_contour_rounded_green"));
        txtCreateEditDeclinaisons.setBackground(RCCommons.getColoredDrawable(activity, "dr_contour_rounded_green"));
    }

    @Override
    public String getPageTitle() {
        // Returns the string resource id as decimal text, not the resolved title text.
        return (editOrCreateAbstract.isCreateArticle ? String.valueOf(R.string.titre_creation_fiche_article) : String.valueOf(R.string.titre_modification_fiche_article));
    }

    /**
     * Retourne le chemin de la photo à la position donnée.
     */
    public String getPath(int position) {
        // The position must be within photosPath; in square mode 0 is the big picture, and in
        // portrait mode it is the pager page.
        return editOrCreateAbstract.photosPath.get(position).first;
    }


    /**
     * Android's Pair.equals compares both members. For example, ("a.png", false) followed by
     * ("a.png", true) keeps two entries, while adding ("a.png", false) twice keeps one.
     */
    private void addPair(String s, boolean gallery) {
        Pair<String, Boolean> pair = new Pair<>(s, gallery);
        //On contrôle l'unicité des paths en ajout
        if (!editOrCreateAbstract.photosPath.contains(pair)) {
            editOrCreateAbstract.photosPath.add(pair);
        }
    }

    /**
     * A new article has nothing to duplicate or archive, so both of those buttons are hidden.
     */
    private void initBoutons() {
        if (editOrCreateAbstract.isCreateArticle) {
            txtBtnSave.setText(activity.getResources().getString(R.string.valider_creation));
            layoutBtnDupliquerFiche.setVisibility(View.GONE);
            layoutBtnDeleteFiche.setVisibility(View.GONE);
        } else {
            txtBtnSave.setText(activity.getResources().getString(R.string.save));
            layoutBtnDupliquerFiche.setVisibility(View.VISIBLE);
            layoutBtnDeleteFiche.setVisibility(View.VISIBLE);
        }
    }

    protected PopupManageCategArticle getPopupManageCategArticle() {
        return new PopupTabletManageCategArticle();
    }

    //PEUT ÊTRE OVERRIDEE
    protected void initOptionsPrep() {
        // Only an article with at least one option starts with the toggle on; an article with no
        // options leaves the toggle as the layout defines it.
        if (editOrCreateAbstract.article.getLstOptions().size() > 0) {
            isFirstOptionsInit = true;
            toggleOptionsPrep.setToggled(true);
            isFirstOptionsInit = false;
        }
    }

    //PEUT ÊTRE OVERRIDEE
    protected void initListOptionsPrep() {
        //Listing des caractéristiques
        List<LMBCaracteristique> listOptionsPrepCaracs = LMBCaracteristique.selectOptionsPreparationCaracs();
        // Each rebuild clears articleCaracEditions first, so updateArticleCaracs only reads the
        // editions of the current rebuild.
        articleCaracEditions.clear();
        // Views are removed at the same point the edition list is cleared, so each view keeps its
        // index in step with articleCaracEditions.
        layoutListeOptionsPrep.removeAllViews();

        // When no option-preparation carac exists, the container is hidden even if the toggle is
        // on.
        if (listOptionsPrepCaracs.size() > 0) {
            for (LMBCaracteristique caracteristique : listOptionsPrepCaracs) {
                // With isCaracValueUsed false, the editor gets null instead of the article's
                // values and so starts empty.
                ObjetArticleCaracEdition articleCaracEdition = new ObjetArticleCaracEdition(activity, caracteristique, isCaracValueUsed ? editOrCreateAbstract.article.getOptionValues(caracteristique.getKeyValue()) : null);
                articleCaracEditions.add(articleCaracEdition);
                layoutListeOptionsPrep.addView(articleCaracEdition.getView());
            }
        } else {
            layoutListeOptionsPrep.setVisibility(View.GONE);
        }
    }

    /**
     * Stored photos are added with the gallery flag false; since addPair skips equal pairs,
     * reloading the same list does not duplicate entries.
     */
    private void loadImageResult(List<LMBArticlePhoto> photosListe) {
        editOrCreateAbstract.photosListe = photosListe;
        for (int i = 0; i < editOrCreateAbstract.photosListe.size(); i++) {
            addPair(editOrCreateAbstract.photosListe.get(i).getFullSizeImgPath(), false);
        }
        displayImages();
    }

    private void displayImages() {
        // StringUtils.equals accepts null, so a missing variable, like any value other than this
        // exact one, selects portrait mode.
        if (StringUtils.equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY), "fiche_article_display_square")) {
            initModeCarre();
        } else {
            initModePortrait();
        }
    }

    /**
     * Shows at least two slots. Size 0 gives 2 slots, both add placeholders; size 1 gives 2 slots,
     * a photo and a placeholder; size 3 gives 3 photo slots and no placeholder. The local addImage
     * below shadows the addImage view field.
     */
    private void initModeCarre() {
        layoutPhotoCarre.setVisibility(View.VISIBLE);
        layoutPhotoPortrait.setVisibility(View.GONE);

        imgMain.removeAllViews();
        imagesContainer.removeAllViews();
        int size = editOrCreateAbstract.photosPath.size();
        int addImage = 2 - size;
        int nbImage = 0;
        if (addImage > 0) {
            nbImage += addImage;
        }
        nbImage += size;

        for (int i = 0; i < nbImage; i++) {
            if (i >= size) {
                LinearLayout layout;
                if (i == 0) {
                    layout = requestNoImageLayout((ViewGroup) mainLayout.findViewById(R.id.bigPicture));
                    addLayoutInMain(layout);
                    // With no photo at all, the strip is hidden and the delete button goes away;
                    // the slot-1 placeholder is still added to the hidden strip.
                    imagesContainer.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                } else {
                    layout = requestNoImageLayout((ViewGroup) mainLayout.findViewById(R.id.article_image_container));
                    addLayoutInContainer(layout);
                }
            } else {
                // A real photo exists, so the delete button for index 0 is shown.
                deleteImage.setVisibility(View.VISIBLE);
                if (i == 0) {
                    ViewGroup vg = (ViewGroup) mainLayout.findViewById(R.id.bigPicture);
                    LinearLayout containerEmptyImage = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.component_empty_image, vg, false);
                    setImgOnListener(containerEmptyImage, i);
                    addLayoutInMain(containerEmptyImage);
                } else {
                    imagesContainer.setVisibility(View.VISIBLE);
                    ViewGroup vg = (ViewGroup) mainLayout.findViewById(R.id.article_image_container);
                    LinearLayout containerEmptyImage = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.component_empty_image, vg, false);
                    setImgOnListener(containerEmptyImage, i);
                    addLayoutInContainer(containerEmptyImage);
                }
            }
        }
    }

    /**
     * With no photo, portrait mode shows the no-photo view and its add button. Otherwise it
     * attaches a new pager adapter built on the live photosPath list.
     */
    private void initModePortrait() {
        layoutPhotoCarre.setVisibility(View.GONE);
        layoutPhotoPortrait.setVisibility(View.VISIBLE);
        View noPhotoView = layoutPhotoPortrait.findViewById(R.id.fiche_article_no_photo);

        if (editOrCreateAbstract.photosPath.size() == 0) {
            noPhotoView.setVisibility(View.VISIBLE);
            ViewUtils.setViewsVisibility(View.GONE, pagerPhotoPortrait, layoutBtnAjouterPhoto, layoutBtnSupprimerPhoto);
            View addPhotoView = layoutPhotoPortrait.findViewById(R.id.add_photo_no_photo);
            addPhotoView.setVisibility(View.VISIBLE);
            addPhotoView.setOnTouchListener(new OnArticleToModify());
            Appium.setId(addPhotoView, Appium.AppiumId.ARTICLE_BOUTON_AJOUTER_PHOTO);
        } else {
            noPhotoView.setVisibility(View.GONE);
            ViewUtils.setViewsVisibility(View.VISIBLE, pagerPhotoPortrait, layoutBtnAjouterPhoto, layoutBtnSupprimerPhoto);
            PhotoSlidePagerAdapter photosAdapter = new PhotoSlidePagerAdapter(activity.getSupportFragmentManager(), editOrCreateAbstract.photosPath);
            pagerPhotoPortrait.setAdapter(photosAdapter);
            // Changing page invalidates the host's options menu.
            pagerPhotoPortrait.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    activity.invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Builds a two-line source popup. The camera line calls the editor's takePicture, and the
     * gallery line starts ACTION_PICK with RESULT_LOAD_IMAGE, which onActivityResult receives.
     */
    private void onClickAddImage(MotionEvent event) {
        TrackingPopupLine takePhotoLine = new TrackingPopupLine(
                activity.getResources().getString(R.string.take_picture),
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icone_take_photo_white, null),
                () -> editOrCreateAbstract.takePicture());
        TrackingPopupLine imageFromGalleryLine = new TrackingPopupLine(
                activity.getResources().getString(R.string.add_from_gallery),
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.add_from_gallery, null),
                () -> {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, RESULT_LOAD_IMAGE);
                });
        ArrayList<TrackingPopupLine> lignes = new ArrayList<>();
        lignes.add(takePhotoLine);
        lignes.add(imageFromGalleryLine);
        TrackingPopup popupImagesSource = new TrackingPopup(lignes);

        // The popup's horizontal offset is 80 % of the touch's raw X; for example, a touch at 500
        // px gives 400 px.
        int marginRightPopup = (int) (event.getRawX() * 0.8f);
        int y = (int) event.getRawY();
        popupImagesSource.alertDialogAt(activity, marginRightPopup, y);
    }

    /**
     * Clearing first keeps exactly one child in the big-picture slot.
     */
    private void addLayoutInMain(final LinearLayout layout) {
        imgMain.removeAllViews();
        imgMain.addView(layout);
        imgMain.invalidate();
        imgMain.requestLayout();
    }

    /**
     * After the first layout pass, the thumbnail's width is set to its measured height so it
     * becomes square; for example, a height of 120 px gives a width of 120 px. The listener
     * removes itself, so the resize happens once.
     */
    private void addLayoutInContainer(final LinearLayout layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.invalidate();
                layout.getLayoutParams().width = layout.getHeight();
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layout.invalidate();
                layout.requestLayout();
            }
        });
        imagesContainer.addView(layout);
        imagesContainer.invalidate();
        imagesContainer.requestLayout();
    }

    /**
     * Index 0 opens the zoom screen on touch; any other index swaps with index 0 and redraws. A
     * long press on any index asks for confirmation before deleting that index.
     */
    private void setImgOnListener(final LinearLayout layout, final int i) {
        ImageView iv = (ImageView) layout.findViewById(R.id.image);

        int margin = (int) DisplayUtils.convertDpToPixel(10f, activity);
        // Thumbnails get a 10 dp margin on every side; the big picture keeps the margins from its
        // layout.
        if (i != 0) {
            ((LinearLayout.LayoutParams) layout.getLayoutParams()).setMargins(margin, margin, margin, margin);
        }
        LMBImageLoader.getInstance().displayImage("file://" + getPath(i), iv);
        if (i == 0) {
            iv.setOnTouchListener(new OnPictureToModify());
        } else {
            iv.setOnClickListener(v -> {
                // The swap has to happen before the redraw, because displayImages rebuilds every
                // slot from photosPath order.
                switchImgWithBigContainer(i);
                displayImages();
            });
        }
        iv.setOnLongClickListener(v -> {
            YesNoPopupNice popup = new YesNoPopupNice(
                    activity.getResources().getString(R.string.delete_picture),
                    activity.getResources().getString(R.string.panier_options_delete));
            popup.setOnValidateListener(validation -> {
                if (validation) {
                    EditOrCreateArticle.this.deletePhoto(i);
                }
            });
            popup.show(activity);
            return true;
        });
    }

    /**
     * Looks for the first stored photo whose full path matches the pair at index i, deletes it
     * locally, and sends a DELETE event for LMB profiles. String.matches reads the stored path as
     * a regular expression. A gallery pair matches no stored photo, so it is only removed from the
     * list.
     */
    private void deletePhoto(int i) {
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
        for (LMBArticlePhoto photo : editOrCreateAbstract.photosListe) {
            if (photo.getFullSizeImgPath().matches(editOrCreateAbstract.photosPath.get(i).first)) {
                LMBArticlePhoto.localDelete(profile, photo);
                if (profile.isLMBProfile()) {
                    photo.send(LMBEvent.Type.DELETE);
                }
                break;
            }
        }
        editOrCreateAbstract.photosPath.remove(i);
        displayImages();
    }

    /**
     * Add-photo placeholder with a 10 dp margin on every side.
     */
    private LinearLayout requestNoImageLayout(ViewGroup container) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout noImageLayout = (LinearLayout) inflater.inflate(R.layout.component_add_picture, container, false);
        int margin = (int) DisplayUtils.convertDpToPixel(10f, activity);
        ((LinearLayout.LayoutParams) noImageLayout.getLayoutParams()).setMargins(margin, margin, margin, margin);
        return noImageLayout;
    }

    /**
     * Resolves the picked URI to a file path through the DATA column; a null cursor, an empty
     * cursor or a missing column ends the method without redrawing. The image is re-encoded as PNG
     * at a new path produced from the cpt counter, and that path is recorded as lastPath.
     */
    private void loadImageFromGallery(Uri data) {
        boolean isSquare = StringUtils.equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY), "fiche_article_display_square");
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(data, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            String name = LMBArticlePhoto.generatePath(activity, editOrCreateAbstract.cpt);
            editOrCreateAbstract.cpt++;
            editOrCreateAbstract.lastPath = name;
            File photo = new File(name);
            // An existing file at the generated path is removed first, so the new PNG fully
            // replaces it.
            if (photo.exists()) {
                photo.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(photo);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                addPair(name, true);
                if (isSquare) {
                    // In square mode a new photo becomes the big picture. For example, [A, B] plus
                    // C gives [A, B, C], and swapping 2 with 0 gives [C, B, A].
                    switchImgWithBigContainer(editOrCreateAbstract.photosPath.size() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessagePopupNice.show(
                        activity,
                        activity.getResources().getString(R.string.error_occur),
                        activity.getResources().getString(R.string.header_popup_erreur));
            }
            displayImages();
        }
    }

    /**
     * Swaps index i with index 0; i = 0 leaves the list unchanged.
     */
    private void switchImgWithBigContainer(int i) {
        Pair<String, Boolean> savePath = editOrCreateAbstract.photosPath.get(i);
        editOrCreateAbstract.photosPath.set(i, editOrCreateAbstract.photosPath.get(0));
        editOrCreateAbstract.photosPath.set(0, savePath);

    }

    @Override
    public void onBackPressed() {
        editOrCreateAbstract.onBackPressed();
    }

    /**
     * Returns the untouched launch intent with RESULT_ABORTED, hides the keyboard, and closes the
     * host.
     */
    private void exitWithoutSaving() {
        activity.setResult(RESULT_ABORTED, activity.getIntent());
        KeyboardUtils.hideKeyboard(activity, dataBinder.stockView);
        activity.finish();
    }

    /**
     * Rebuilds the article's caracs: first each selected option-preparation value, with nulls
     * skipped, then each regular carac that has at least one value. The result replaces the whole
     * list, so caracs left empty are dropped.
     */
    private void updateArticleCaracs() {
        List<ArticleCarac> newList = new ArrayList<>();
        for (ObjetArticleCaracEdition editCarac : articleCaracEditions) {
            ArticleCarac articleCarac = editCarac.getSelectedArticleCarac();
            if (articleCarac != null) {
                newList.add(articleCarac);
            }
        }

        for (ArticleCarac artCarac : editOrCreateAbstract.lstCaracsArticle) {
            if (!artCarac.getValues().isEmpty()) {
                newList.add(artCarac);
            }
        }
        editOrCreateAbstract.article.setListCaracs(newList);
    }

    /**
     * Archives the article after a confirmation. The two branches differ only in their message; a
     * parent article gets a wording of its own. On confirmation the article is returned with
     * RESULT_DELETED and the host closes.
     */
    private void deleteArticle() {

        if (editOrCreateAbstract.article.isParent()) {
            YesNoPopupNice popup = new YesNoPopupNice(
                    activity.getResources().getString(R.string.sure_to_archive_parent),
                    activity.getResources().getString(R.string.ask_archiver));
            popup.setYesButtonText(activity.getResources().getString(R.string.archiver));
            popup.setNoButtonText(activity.getResources().getString(R.string.cancel));
            popup.setOnValidateListener(confirmed -> {
                if (confirmed) {
                    editOrCreateAbstract.article.deleteArticle();
                    activity.setResult(RESULT_DELETED, activity.getIntent().putExtra(RESULT_EXTRA_ARTICLE, editOrCreateAbstract.article));
                    KeyboardUtils.hideKeyboard(activity, dataBinder.stockView);
                    activity.finish();
                }
            });
            popup.show(activity);
        } else {
            YesNoPopupNice popup = new YesNoPopupNice(
                    activity.getResources().getString(R.string.confirm_archive_article),
                    activity.getResources().getString(R.string.ask_archiver));

            popup.setYesButtonText(activity.getResources().getString(R.string.archiver));
            popup.setNoButtonText(activity.getResources().getString(R.string.cancel));
            popup.setOnValidateListener(confirmed -> {
                if (confirmed) {
                    editOrCreateAbstract.article.deleteArticle();
                    activity.setResult(RESULT_DELETED, activity.getIntent().putExtra(RESULT_EXTRA_ARTICLE, editOrCreateAbstract.article));
                    KeyboardUtils.hideKeyboard(activity, dataBinder.stockView);
                    activity.finish();
                }
            });
            popup.show(activity);
        }
    }

    /**
     * Unarchiving is reported as an edit, so the caller receives RESULT_EDITED with the article.
     */
    private void desarchiveArticle() {
        YesNoPopupNice popup = new YesNoPopupNice(
                activity.getResources().getString(R.string.confirm_desarchive_article),
                activity.getResources().getString(R.string.ask_desarchiver));
        popup.setOnValidateListener(confirmed -> {
            if (confirmed) {
                editOrCreateAbstract.article.desarchiveArticle();
                activity.setResult(RESULT_EDITED, activity.getIntent().putExtra(RESULT_EXTRA_ARTICLE, editOrCreateAbstract.article));
                KeyboardUtils.hideKeyboard(activity, dataBinder.stockView);
                activity.finish();
            }
        });
        popup.show(activity);
    }

    /**
     * Pairs with onPause, which detaches the listener from the favourite printer when that printer
     * is a Star printer.
     */
    @Override
    public void onResume() {
        //Redirige les scans de la douchette vers cet écran
        LMBStarPrinter.activeBarcodeListener(onBarCodeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor's injector gets the result first; the checks below run only when it returns
        // false, and each check is independent of the others.
        if (!editOrCreateAbstract.onActivityResultInjector(requestCode, resultCode, data)) {
            if (requestCode == REQUEST_CREATE_DECLINAISONS) {
                activity.finish();
            }

            // Only a successful pick that carries data is copied into the article's photos.
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
                loadImageFromGallery(data.getData());
            }

            // For a duplicated child, an edited result forwards its article extra, if present, as
            // this screen's result before closing; an aborted result aborts this screen too; any
            // other code is ignored.
            if (requestCode == REQUEST_DUPLIQUER_ARTICLE) {
                if (resultCode == EditOrCreateArticle.RESULT_EDITED) {
                    if (data != null) {
                        LMBArticle article = data.getParcelableExtra(RESULT_EXTRA_ARTICLE);
                        activity.setResult(EditOrCreateArticle.RESULT_EDITED, activity.getIntent().putExtra(RESULT_EXTRA_ARTICLE, article));
                    }
                    activity.finish();
                } else if (resultCode == EditOrCreateArticle.RESULT_ABORTED) {
                    exitWithoutSaving();
                }
            }
        }
    }

    /**
     * Only a favourite printer that is an LMBStarPrinter has its listener removed; other printers
     * are left as they are.
     */
    public void onPause() {
        //STOP le LMBStarPrinter
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if (printer instanceof LMBStarPrinter) {
            printer.removeListener();
        }
    }

    /**
     * Tags the views for UI automation; the delete button's tag follows the article's archived
     * state.
     */
    private void setAppiumIds() {
        Appium.setId(scrollViewArticle, Appium.AppiumId.ARTICLE_SCROLL_VIEW_CONTENU);
        Appium.setId(txtBtnSave, Appium.AppiumId.ARTICLE_BOUTON_VALIDER_ARTICLE);
        Appium.setId(dataBinder.toggleButtonGestionStock, Appium.AppiumId.ARTICLE_LAYOUT_GESTION_STOCK);
        Appium.setId(dataBinder.toggleButtonGestionStockSN, Appium.AppiumId.ARTICLE_LAYOUT_GESTION_STOCK_SN);
        Appium.setId(dataBinder.toggleCreateDeclinaison, Appium.AppiumId.ARTICLE_LAYOUT_CREATE_DECLINAISON);
        Appium.setId(dataBinder.toggleButtonArticleDivers, Appium.AppiumId.ARTICLE_LAYOUT_ARTICLE_DIVERS);
        Appium.setId(layoutBtnDupliquerFiche, Appium.AppiumId.ARTICLE_LAYOUT_ARTICLE_BUTTON_DUPLIQUER);
        Appium.setId(layoutBtnDeleteFiche, editOrCreateAbstract.article.isArchived() ? Appium.AppiumId.ARTICLE_LAYOUT_ARTICLE_BUTTON_DESARCHIVE : Appium.AppiumId.ARTICLE_LAYOUT_ARTICLE_BUTTON_ARCHIVE);
    }

    /**
     * Empty hook for subclasses, called at the end of initContent.
     */
    protected void initPersonnalisables() {
    }

    /**
     * On ACTION_UP, asks for read and write storage permissions, then opens the source popup at
     * the touch point; a refusal does nothing. Returning true consumes every touch event on the
     * view.
     */
    private class OnArticleToModify implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                    @Override
                    public void onPermissionsGranted() {
                        EditOrCreateArticle.this.onClickAddImage(event);
                    }

                    @Override
                    public void onPermissionsRefused() {
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return true;
        }
    }

    /**
     * Holds the same list object passed in from photosPath and pages over it, one fragment per
     * path.
     */
    private class PhotoSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<Pair<String, Boolean>> photoPaths;

        PhotoSlidePagerAdapter(FragmentManager fm, List<Pair<String, Boolean>> photoPaths) {
            super(fm);
            this.photoPaths = photoPaths;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the total count, its own position and its path.
            return PhotoSlidePageFragment.create(photoPaths.size(), position, photoPaths.get(position).first);
        }

        @Override
        public int getCount() {
            return photoPaths.size();
        }

    }

    /**
     * On ACTION_UP, opens the zoom screen on the photo at index 0, passed under the
     * "path_to_image" key.
     */
    private class OnPictureToModify implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                final Intent i = new Intent(activity, ZoomInZoomOut.class);
                final Bundle bundle = new Bundle();
                bundle.putString("path_to_image", EditOrCreateArticle.this.getPath(0));
                i.putExtras(bundle);
                EditOrCreateArticle.this.activity.startActivity(i);
            }

            return true;
        }
    }
}
