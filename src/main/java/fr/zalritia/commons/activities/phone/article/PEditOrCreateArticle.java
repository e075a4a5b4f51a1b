/*
 * Shows a phone form for creating or editing an article and hands the form logic to an anonymous
 * EditOrCreateAbstract subclass held in a field. getContentLayout triggers initContent, which
 * inflates mainLayout and wires its views into a DataBinder. It then runs the base initContent and
 * sets up the tax and price rows and the preparation options. Only after that is the photo strip
 * rendered. Photos are path/flag pairs in the delegate's photosPath list; a deleted photo's path
 * is added to photosPathToDelete and filtered out at display time rather than removed. Back
 * presses and activity results also go to the delegate first.
 */
package fr.zalritia.commons.activities.phone.article;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.EditOrCreateAbstract;
import fr.zalritia.commons.activities.article.ObjetArticleCaracEdition;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.popup.PhoneYesNoPopup;
import fr.zalritia.commons.activities.popup.PhoneInputPopup;
import fr.zalritia.commons.activities.popup.PopupPhoneManageCategArticle;
import fr.zalritia.commons.graphics.typeface.ArticlePriceCompoundView;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public class PEditOrCreateArticle extends LMBPhoneActivity {

    //INTENT
    private static final String ARTICLE = "article";
    private static final String CATEG_FILTER = "categ_filter";

    /**
     * Kept so the delegate's argument-less initContent can inflate mainLayout into this parent.
     */
    private LayoutInflater inflater;
    private ViewGroup parent;
    /**
     * Root of the form, created in initContent; it is both the screen's content view and the
     * delegate's getLayout result.
     */
    private ScrollView mainLayout;
    private RecyclerView imagesContainer;
    private EditText nbStock;
    /**
     * Built in initContent from the views of mainLayout and registered with the delegate.
     */
    EditOrCreateAbstract.DataBinder dataBinder;


    //OPTIONS PREPARATION
    protected List<ObjetArticleCaracEdition> articleCaracEditions = new ArrayList<>();
    /**
     * When true, rebuilt editors are preloaded with the article's current option values; the
     * options toggle sets it to its own state, so switching off rebuilds with nothing preselected.
     */
    private boolean isCaracValueUsed = true;
    /**
     * True only while initOptionsPrep switches the options toggle on programmatically.
     */
    private boolean isFirstOptionsInit;

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        // These must be set before initContent below, which dereferences both to inflate the
        // layout.
        this.inflater = inflater;
        this.parent = parent;

        // Must run first: it creates mainLayout and imagesContainer, which displayImages and the
        // return statement use.
        editOrCreateAbstract.initContent();

        setHeaderOnBackArrow(false);
        hideHeaderImgRight();
        hideMenu();
        hideTxtBack();

        setActivityTitle(getResources().getString(editOrCreateAbstract.isCreateArticle ?
                R.string.p_creation_article : R.string.p_edit_article));
        showFooter();

        // Resolves to this class's private displayImages, which shows whatever pairs photosPath
        // holds at this point.
        displayImages();
        return mainLayout;
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(editOrCreateAbstract.isCreateArticle ?
                R.string.p_creation_article : R.string.p_edit_article);
    }

    @Override
    protected boolean executeOnBackPressed() {
        // The delegate handles the press, and true is returned whatever it does.
        editOrCreateAbstract.onBackPressed();
        return true;
    }

    /**
     * Replaces the delegate's photo list but only appends to photosPath, so existing pairs are
     * kept; e.g. photosPath [(a,false)] plus photos a and b gives [(a,false),(b,false)].
     */
    private void loadImageResult(List<LMBArticlePhoto> photosListe) {
        editOrCreateAbstract.photosListe = photosListe;
        for (int i = 0; i < editOrCreateAbstract.photosListe.size(); i++) {
            addPair(editOrCreateAbstract.photosListe.get(i).getFullSizeImgPath(), false);
        }
        displayImages();
    }

    /**
     * android.util.Pair equality compares both members, so (p,true) and (p,false) count as two
     * distinct entries.
     */
    private void addPair(String first, boolean second) {
        Pair<String, Boolean> pair = new Pair<>(first, second);
        if (!editOrCreateAbstract.photosPath.contains(pair)) {
            editOrCreateAbstract.photosPath.add(pair);
        }
    }

    /**
     * Builds a fresh adapter on every call, so its item count always matches the filtered list;
     * filtering is by path, ignoring the flag.
     */
    private void displayImages() {
        imagesContainer.removeAllViews();
        imagesContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<Pair<String, Boolean>> toDisplay = new ArrayList<>();
        for (Pair<String, Boolean> pair : editOrCreateAbstract.photosPath) {
            if (!editOrCreateAbstract.photosPathToDelete.contains(pair.first)) {
                toDisplay.add(pair);
            }
        }

        PhotoArticleAdapter photoArticleAdapter = new PhotoArticleAdapter(toDisplay);
        imagesContainer.setAdapter(photoArticleAdapter);
    }

    private void displayImageInContainer(LinearLayout container, final String path) {
        ImageView thumbnailImage = container.findViewById(R.id.p_image);
        // The file at path is decoded downsampled toward a 100 by 100 request, not at full size.
        thumbnailImage.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(path, 100, 100));
        // Only a confirmed answer marks the photo deleted; returning true consumes the long click.
        thumbnailImage.setOnLongClickListener(v -> {
            PhoneYesNoPopup popup = new PhoneYesNoPopup(this, getResources().getString(R.string.delete_picture));
            popup.setOnValidateListener(confirme -> {
                if (confirme) deletePhoto(path);
            });
            popup.show();
            return true;
        });
    }

    /**
     * Only records the path; the pair stays in photosPath and displayImages hides it on the next
     * redraw.
     */
    private void deletePhoto(String path) {
        editOrCreateAbstract.photosPathToDelete.add(path);
        displayImages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delegate gets the result first; the base class sees it only when the delegate
        // returns false.
        if (!editOrCreateAbstract.onActivityResultInjector(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lists one tile per displayed photo, plus a trailing empty tile that starts takePicture
     * unless the active profile is LMB.
     */
    private class PhotoArticleAdapter extends RecyclerView.Adapter<PhotoArticleAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout layoutPhotoVide;
            private final LinearLayout layoutPhotoArticle;

            public ViewHolder(View itemView, LinearLayout layoutPhotoVide, LinearLayout layoutPhotoArticle) {
                super(itemView);
                this.layoutPhotoVide = layoutPhotoVide;
                this.layoutPhotoArticle = layoutPhotoArticle;
            }

        }

        List<Pair<String, Boolean>> photosPath;
        /**
         * Fixed at construction; e.g. 2 photos give 3 items (positions 0 and 1 photos, 2 the add
         * tile) on a non-LMB profile, and 2 items with no add tile on an LMB one.
         */
        final int nombreView;

        private PhotoArticleAdapter(List<Pair<String, Boolean>> photosPath){
            this.photosPath = photosPath;
            nombreView = ProfileHolder.isActiveProfileLMB() ? photosPath.size() : photosPath.size() + 1;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {

            // Inflated without attaching; RecyclerView attaches the item view itself.
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.p_photo_edit_create_article, parent, false);
            LinearLayout layoutPhotoVide = v.findViewById(R.id.photo_vide);
            LinearLayout layoutPhotoArticle = v.findViewById(R.id.photo_article);
            return new ViewHolder(v, layoutPhotoVide, layoutPhotoArticle);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Positions past the last photo can only be the extra add tile. Each bind shows one
            // layout and hides the other, so a recycled holder shows only one.
            if (position < photosPath.size()) {
                holder.layoutPhotoArticle.setVisibility(View.VISIBLE);
                holder.layoutPhotoVide.setVisibility(View.GONE);
                displayImageInContainer(holder.layoutPhotoArticle, photosPath.get(position).first);
            } else {
                holder.layoutPhotoVide.setVisibility(View.VISIBLE);
                holder.layoutPhotoArticle.setVisibility(View.GONE);
                holder.layoutPhotoVide.setOnClickListener(v -> {
                    editOrCreateAbstract.takePicture();
                });
            }
        }

        @Override
        public int getItemCount() {
            return nombreView;
        }

    }

    /**
     * Created at construction, before getContentLayout runs; it reaches the screen's views through
     * this activity's fields, which stay null until initContent assigns them.
     */
    private final EditOrCreateAbstract editOrCreateAbstract = new EditOrCreateAbstract() {

        @Override
        protected Activity getContext() {
            return PEditOrCreateArticle.this;
        }

        @Override
        protected View getLayout() {
            return mainLayout;
        }

        @Override
        public void initContent() {
            // Inflated unattached against parent so it can be returned from getContentLayout.
            mainLayout = (ScrollView) inflater.inflate(R.layout.p_create_fiche_article, parent, false);
            nbStock = mainLayout.findViewById(R.id.p_nb_stock);
            imagesContainer = mainLayout.findViewById(R.id.p_article_image_container);
            // The constructor takes the name, internal reference, barcode digits and description
            // fields in that order.
            dataBinder = new DataBinder(
                    mainLayout.findViewById(R.id.p_name_article),
                    mainLayout.findViewById(R.id.p_ref_interne),
                    mainLayout.findViewById(R.id.p_bar_code_digits),
                    mainLayout.findViewById(R.id.p_description_article));
            dataBinder.spinnerCategories = mainLayout.findViewById(R.id.spinner_categorie);
            dataBinder.spinnerBrand = mainLayout.findViewById(R.id.spinner_marque);
            dataBinder.spinnerTvaTarifSpecial = mainLayout.findViewById(R.id.tva_multi_tarifs);
            dataBinder.spinnerCarac = null; //N'est pas affiché sur phone
            dataBinder.addCategoriesView = mainLayout.findViewById(R.id.p_add_categorie);
            dataBinder.addBrandView = mainLayout.findViewById(R.id.p_add_brand);
            dataBinder.addCaracView = null; //N'est pas affiché sur phone
            dataBinder.txtCreateEditDeclinaisons = null; //Le bouton d'edition des declinaisons n'est pas affiché sur phone
            dataBinder.stockView = nbStock;
            dataBinder.barCodeView = mainLayout.findViewById(R.id.cameraBarreCode);
            dataBinder.toggleButtonArticleDivers = mainLayout.findViewById(R.id.toggle_article_divers);
            dataBinder.toggleButtonGestionStock = mainLayout.findViewById(R.id.toggle_gestion_stock);
            dataBinder.toggleButtonGestionStockSN = null; //N'est pas affiché sur phone
            dataBinder.toggleCreateDeclinaison = null; //N'est pas affiché sur phone
            dataBinder.layoutPrixTarif = mainLayout.findViewById(R.id.layout_prix_tarifs);
            dataBinder.starImages = null; //N'est pas affiché sur phone
            dataBinder.layoutCaracs = null; //N'est pas affiché sur phone
            dataBinder.layoutGestionSN = null; //N'est pas affiché sur phone
            dataBinder.toggleOptionsPrep = mainLayout.findViewById(R.id.create_edit_article_toggle_options_prep);
            dataBinder.layoutListeOptionsPrep = mainLayout.findViewById(R.id.create_edit_article_layout_liste_options_prep);

            // Every binder field is assigned before the binder is registered and before the base
            // initContent call that follows.
            setDataBinder(dataBinder);

            super.initContent();

            // On each tax selection, every child of layoutPrixTarif is cast to
            // ArticlePriceCompoundView, so that layout must contain only such views; each gets the
            // selected tax and recomputes its pre-tax price.
            initGestionTarifs(new EditOrCreateAbstract.onItemSelectedSpinnerTVA() {
                @Override
                public void onTVASelected() {
                    int countChild = dataBinder.layoutPrixTarif.getChildCount();
                    for (int i = 0; i < countChild; i++) {
                        ArticlePriceCompoundView priceCompoundView = (ArticlePriceCompoundView) dataBinder.layoutPrixTarif.getChildAt(i);
                        LMBTaxe selectedTaxe = (LMBTaxe) dataBinder.spinnerTvaTarifSpecial.getSelectedItem();
                        priceCompoundView.setTaxe(selectedTaxe);
                        priceCompoundView.calculatePrixHT(selectedTaxe);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            }, true);

            // Switches the options toggle on when the article already has options.
            initOptionsPrep();
        }

        @Override
        protected void initListeners() {
            super.initListeners();
            // The footer button becomes the save action.
            View.OnClickListener onClickListener = v -> editOrCreateAbstract.onSaveListener();
            initFooterTextAndListener(
                    getResources().getString(R.string.save),
                    onClickListener
            );

            // Only acts while stock management is toggled on; the current text is parsed with 0 as
            // the fallback, so an empty or non-numeric field prompts with 0.
            nbStock.setOnClickListener(v -> {
                if (dataBinder.toggleButtonGestionStock.isToggled()) {
                    int stock = GetterUtil.getInt(dataBinder.stockView.getText().toString(), 0);
                    String str = getResources().getString(R.string.p_renseigner_nouveau_stock, String.valueOf(stock));
                    PhoneInputPopup inputPopup = new PhoneInputPopup(PEditOrCreateArticle.this, str);
                    inputPopup.setInputType(InputType.TYPE_CLASS_NUMBER);
                    KeyboardUtils.showKeyboard(PEditOrCreateArticle.this, v);
                    // The validated text is written back to the stock field as entered.
                    inputPopup.setOnValidateListener(value -> {
                        try {
                            nbStock.setText(value);
                        } catch (NumberFormatException e) {
                            LMBLog.exception("NumberFormatException", e.getMessage(), e);
                        }
                    });
                    inputPopup.show();
                }
            });

            // This class returns false, so the toggle is hidden unless a subclass overrides
            // displayOptionsPrep.
            if(displayOptionsPrep()) {
                // Each toggle change shows or hides the list, records whether current values are
                // used, and rebuilds all editors.
                dataBinder.toggleOptionsPrep.setOnToggledListener((toggleButtonAnimation, isToggled) -> {
                    dataBinder.layoutListeOptionsPrep.setVisibility(isToggled ? View.VISIBLE : View.GONE);
                    isCaracValueUsed = isToggled;
                    initListOptionsPrep();
                });
            } else {
                dataBinder.toggleOptionsPrep.setVisibility(View.GONE);
            }
        }

        @Override
        protected void initVsLicence(){
            // The stock block is hidden for an LMB profile, for a parent article, or when the
            // stock adjustment feature is off.
            if(ProfileHolder.isActiveProfileLMB() || article.isParent() || !Fonctionnalites.stock.ajustementStock.get()){
                mainLayout.findViewById(R.id.layout_gestion_stock).setVisibility(View.GONE);
            }
        }

        //OPTIONS PREPARATION
        @Override
        protected void updateArticleCaracs() {
            // Each editor adds its selection unless it is null, then each entry of
            // lstCaracsArticle with values is appended; e.g. two editors with one selection, plus
            // one empty and one filled entry, give a list of two.
            List<ArticleCarac> lstArtCaracs = new ArrayList<>();

            for (ObjetArticleCaracEdition articleCarac : articleCaracEditions) {
                ArticleCarac selectedArticleCarac = articleCarac.getSelectedArticleCarac();
                if (selectedArticleCarac != null) {
                    lstArtCaracs.add(selectedArticleCarac);
                }
            }
            for (ArticleCarac artCar : lstCaracsArticle) {
                if (!artCar.getValues().isEmpty()) {
                    lstArtCaracs.add(artCar);
                }
            }
            article.setListCaracs(lstArtCaracs);
        }

        protected void initOptionsPrep() {
            // Does nothing for an article without options, leaving the toggle in its layout state.
            if (article.getLstOptions().size() > 0) {
                isFirstOptionsInit = true;
                dataBinder.toggleOptionsPrep.setToggled(true);
                isFirstOptionsInit = false;
            }
        }

        protected void initListOptionsPrep() {
            // The list and the view are both emptied first, so repeated toggles never leave stale
            // editors behind.
            List<LMBCaracteristique> lstOptionsPrepCaracs = LMBCaracteristique.selectOptionsPreparationCaracs();
            // The view and articleCaracEditions are cleared, so updateArticleCaracs only reads the
            // editors of the current rebuild.
            articleCaracEditions.clear();
            dataBinder.layoutListeOptionsPrep.removeAllViews();//On vide la liste des options

            if (lstOptionsPrepCaracs.size() > 0) {
                for (LMBCaracteristique caracteristique : lstOptionsPrepCaracs) {
                    List<String> selectedValues = null;
                    // When values are not used, the editor gets null and starts with nothing
                    // selected.
                    if (isCaracValueUsed) {
                        selectedValues = article.getOptionValues(caracteristique.getKeyValue());
                    }
                    ObjetArticleCaracEdition objetArticleCaracEdition = new ObjetArticleCaracEdition(PEditOrCreateArticle.this, caracteristique, selectedValues);
                    articleCaracEditions.add(objetArticleCaracEdition);
                    View curv = objetArticleCaracEdition.getView();
                    dataBinder.layoutListeOptionsPrep.addView(curv);
                }
            } else {
                // With no preparation characteristics, the list stays hidden even while the toggle
                // is on.
                dataBinder.layoutListeOptionsPrep.setVisibility(View.GONE);
            }
        }

        @Override
        public void displayImages() {
            // Loads the article's photos into photosPath and redraws; does nothing while article
            // is null.
            if (article != null) {
                loadImageResult(article.getArticlePhotos());
            }
        }

        @Override
        protected PopupManageCategArticle getPopupManageCategArticle() {
            // Supplies the phone variant of the category management popup.
            return new PopupPhoneManageCategArticle();
        }
    };

    /**
     * The hook that decides whether the preparation-options toggle is offered.
     */
    protected boolean displayOptionsPrep(){
        return false;
    }

}
