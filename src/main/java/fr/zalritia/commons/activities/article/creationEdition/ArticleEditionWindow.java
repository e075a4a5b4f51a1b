/*
 * Drives the create-or-edit screen for an article: it builds the photo bloc and the list of
 * edition blocs supplied by subclasses, wires the header buttons, and runs the save flow. Saving
 * goes onClickSave → optional propagation popup → saveInformations (validation) → startSaving
 * (remote creation or local save) → onArticleSaved → onDone, which either opens declinaisons or
 * leaves through the abstract leave methods. The blocs talk back through the ArticleEvent
 * callback, and manageSendEvent rebroadcasts each event to every bloc. The article field,
 * editionMode and manageDeclinaisons are shared state read all along this path, and the save
 * button stays unclickable between a save attempt and reloadSaveButon.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.article.EditOrCreateArticle;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.blocViewContent.SaveResult;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * ARTICLE is the concrete article type; subclasses supply the four blocs, the leave actions and
 * the declinaisons navigation.
 */
public abstract class ArticleEditionWindow<ARTICLE extends LMBArticle> extends ScreenActivity {

    protected ScannerUtils scannerUtils;

    private List<ArticleEditionBloc> blocs;

    /**
     * True when an existing article is being edited; it picks labels, header buttons, the save
     * branch and the back-press behaviour, and the duplicate button resets it to false.
     */
    protected boolean editionMode;
    /**
     * Set by an EDIT_DECLINAISONS_ON_SAVE event; onDone then opens declinaisons instead of
     * leaving.
     */
    protected boolean manageDeclinaisons = false;

    private View delete;
    private View dupliquer;
    private ArticlePhotosEditionBloc photosEditionBloc;

    private TextView btnSave;

    /**
     * Replaced by the saved instance in onArticleSaved, so code running after a save sees the
     * server copy.
     */
    protected ARTICLE article;



    public interface ArticleEvent{
        void postEvent(Codes code, Object param);
    }

    public enum Codes {
        CODE_CATEG, CODE_CARAC, GO_EDIT_MENU, GO_EDIT_DECLINAISONS, EDIT_MENU_ON_SAVE, EDIT_DECLINAISONS_ON_SAVE
    }

    public ArticleEditionWindow(final MultiScreenActivity activity, ARTICLE article, boolean editionMode){
        super(activity);
        this.article = article;
        this.editionMode = editionMode;
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.article_edition_activity_layout;
    }

    @Override
    protected void initContent(View view) {
        scannerUtils = new ScannerUtils(new BarCodeListener() {
            @Override
            public void onBarCodeScanned(String code) {
            }
        });
        // Photos come before the header and the info blocs; onArticleSaved, onActivityResult and
        // the leave paths all use photosEditionBloc.
        initArticlePhotos();
        initHeaderActions();
        initArticlesInfos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on resume and destroyed on pause, so the scanner runs only while the screen is
        // in the foreground.
        if(scannerUtils != null){
            scannerUtils.start(getActivity());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(scannerUtils != null){
            scannerUtils.destroy();
        }
    }

    public String getPageTitle() {
        return getString(editionMode ? R.string.titre_modification_fiche_article : R.string.titre_creation_fiche_article);
    }

    protected ScannerUtils getScanner(){
        return scannerUtils;
    }

    private void initHeaderActions() {
        dupliquer = screenView.findViewById(R.id.create_edit_article_layout_dupliquer);
        delete = screenView.findViewById(R.id.layout_delete);
        btnSave = screenView.findViewById(R.id.save);


        // The save button reads "save" when editing and "valider creation" when creating; its text
        // is later reset by reloadSaveButon to R.string.save in both modes.
        btnSave.setText(getString(editionMode ? R.string.save : R.string.valider_creation));
        ((TextView) screenView.findViewById(R.id.txt_delete)).setText(getString(RoverCashLicense.getInstance().isLicenseConnected() ? R.string.archiver : R.string.delete));

        // Delete and duplicate apply only to an existing article, so both are hidden during
        // creation.
        delete.setVisibility(editionMode ? View.VISIBLE : View.GONE);
        dupliquer.setVisibility(editionMode ? View.VISIBLE : View.GONE);

        DisplayUtils.addRippleEffect(dupliquer);
        dupliquer.setOnClickListener(duplicate);

        initHeaderListeners();
    }

    private void initHeaderListeners(){
        // An archived article turns the delete button into an unarchive button with its own
        // confirmation listener.
        if(article.isArchived()){
            ((TextView) screenView.findViewById(R.id.txt_delete)).setText(getString(R.string.desarchiver));
            delete.setOnClickListener(desarchiveArticle);
        }
        else {
            delete.setOnClickListener(deleteArticle);
        }

        btnSave.setOnClickListener(view -> onClickSave());
    }

    private void onClickSave(){
        KeyboardUtils.hideKeyboard(getActivity());
        // A parent article first goes through the propagation popup; any other article saves with
        // include_stocks set to true.
        if (article.isParent()) {
            askPropagation();
        } else {
            saveInformations(true);
        }
    }

    private void askPropagation()
    {
        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(R.string.msg_propagation_parent), getString(R.string.warning));
        yesNoPopupNice.setYesButtonText(getString(R.string.propager));
        yesNoPopupNice.setNoButtonText(getString(R.string.no));
        yesNoPopupNice.show(getActivity());
        yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener()
        {
            @Override
            public void onPopupValidated(boolean didValidate)
            {
                // Both answers save: "propager" passes true, so a parent also updates its
                // children, while "no" passes false and saves the parent alone.
                saveInformations(didValidate);
            }
        });
    }

    private void saveInformations(boolean include_stocks)
    {
        // The button stays disabled until reloadSaveButon runs, on a validation failure, a
        // cancelled retry or a completed save, which keeps a second tap from starting another
        // save.
        btnSave.setText(getString(R.string.saving));
        btnSave.setClickable(false);

        // Both lists are emptied at the start of every save attempt, including after a failed
        // validation.
        article.setListCaracs(new ArrayList<>());
        article.setListOption(new ArrayList<>());

        SaveResult saveResult = FillFieldBloc.validateBlocs(blocs);
        if(!saveResult.ok){
            String hintError = saveResult.errorLib;

            if(StringUtils.isBlank(hintError)){
                // Without a specific error message from the failing bloc, a generic required-input
                // message is built from the field name.
                hintError = getActivity().getString(R.string.required_input, saveResult.fieldName);
            }

            // Messages of 70 characters or more get the long toast; for example a 70-character
            // error shows long and a 69-character one shows short.
            RCToast.makeText(getActivity(), hintError, hintError.length() >= 70 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            reloadSaveButon();
            return;
        }

        startSaving(include_stocks);
    }

    private void startSaving(boolean include_stocks){
        // Only a creation under the LMB profile goes through the HTTP request and waits for the
        // server copy. Edits, and every other profile, save locally and send, then continue at
        // once using the same instance; a parent whose propagation was accepted also passes its
        // changes on to its children.
        if(!editionMode && ProfileHolder.isActiveProfileLMB()){
            // Parameters are checked before the article is posted for remote creation.
            article.checkParams();
            LMBHttpRequestNew.createArticle(article, new LMBHttpRequestNew.ArticleSaveListener<ARTICLE>() {
                @Override
                public void onSuccess(ARTICLE dbObject) {
                    onArticleSaved(dbObject);
                }

                @Override
                public void onError(String error) {
                    YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(error, getActivity().getString(R.string.echec_save_article));
                    yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                        @Override
                        public void onPopupValidated(boolean didValidate) {
                            if(didValidate){
                                // A retry calls startSaving again with the same include_stocks,
                                // without validating the blocs again.
                                startSaving(include_stocks);
                            } else {
                                reloadSaveButon();
                            }
                        }
                    });
                    yesNoPopupNice.setYesButtonText(getActivity().getString(R.string.retry));
                    yesNoPopupNice.setNoButtonText(getActivity().getString(R.string.cancel));
                    yesNoPopupNice.show(getActivity());
                }
            });
        }
        else {
            // Saves locally and sends, then continues at once with the same instance instead of
            // waiting for a server reply.
            article.saveAndSend(true);
            if (include_stocks && article.isParent()) {
                article.updateArticleAndChilds();
            }
            onArticleSaved(article);
        }
    }

    /**
     * Shared end of both save branches; savedArticle is either the server copy or the instance
     * saved locally.
     */
    private void onArticleSaved(ARTICLE savedArticle){
        article = savedArticle;

        reloadSaveButon();

        // Characteristics are stored under the saved article's key, so this runs only after
        // article has been replaced.
        article.saveCaracs(article.getKeyValue());
        // Photos are attached to the saved article so they follow the server copy after a remote
        // creation.
        this.photosEditionBloc.savePhotos(savedArticle);

        if(editionMode){
            Intent i = new Intent();
            i.putExtra("result_extra_article", savedArticle);
            // The result code RESULT_EDITED is how the caller learns that an edited article was
            // saved; the extra carries the saved article.
            getActivity().setResult(EditOrCreateArticle.RESULT_EDITED, i);
        }

        onDone();
    }

    protected void onDone(){
        if (manageDeclinaisons) {
            goToDeclinaisons(article);
        } else {
            // Leaving with keep set to true hands the article to leaveAndSave.
            leaveCreateArticle(true);
        }
    }

    private void reloadSaveButon()
    {
        // Also re-sets the click listener, then makes the button clickable again.
        btnSave.setText(getString(R.string.save));
        btnSave.setOnClickListener(view -> onClickSave());
        btnSave.setClickable(true);
    }

    private void initArticlePhotos(){
        LinearLayout articlePhotosContainer = (LinearLayout) screenView.findViewById(R.id.article_edition_photo_container);

        this.photosEditionBloc = new ArticlePhotosEditionBloc<>(article);
        this.photosEditionBloc.initView(getActivity(), articlePhotosContainer);
    }

    private void initArticlesInfos(){
        final LinearLayout articleInfoContainer = (LinearLayout) screenView.findViewById(R.id.article_edition_infos_container);
        // The bloc list is ready at once for validation and events, while the views are added to
        // the container later.
        blocs = generateArticleEditionBlocs();

        articleInfoContainer.removeAllViews();

        for(final ArticleEditionBloc bloc : blocs) {
            // Each bloc view is posted on the current thread's looper about 100 ms later, so the
            // views appear after initContent returns and in list order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    articleInfoContainer.addView(bloc.initBloc(getActivity()));
                }
            }, 100);
        }
    }

    /**
     * Handles the two declinaisons codes locally, then passes every code, whatever its value, on
     * to every bloc, including the bloc that sent it.
     */
    protected void manageSendEvent(Codes code, Object params){
        if(code == Codes.EDIT_DECLINAISONS_ON_SAVE){
            manageDeclinaisons = true;
        }
        else if (code == Codes.GO_EDIT_DECLINAISONS){
            // Opens declinaisons at once with the current article, without saving first.
            goToDeclinaisons(this.article);
        }
        for(final ArticleEditionBloc bloc : blocs){
            bloc.manageEvent(code, params);
        }
    }

    /**
     * The list order, identity then price, description and options, is the display order and the
     * order checked by necessaryFieldsHaveBeenKeyed.
     */
    protected List<ArticleEditionBloc> generateArticleEditionBlocs(){
        List<ArticleEditionBloc> blocs = new ArrayList<>();

        blocs.add(getArticleIdentityBloc(article, articleEvent));
        blocs.add(getArticlePriceBloc(article, articleEvent));
        blocs.add(getArticleDescriptionBloc(article, articleEvent));
        blocs.add(getArticleOptionsBloc(article, articleEvent));

        return blocs;
    }

    protected abstract ArticleEditionBloc getArticlePriceBloc(ARTICLE article, ArticleEvent articleEvent);

    protected abstract ArticleEditionBloc getArticleIdentityBloc(ARTICLE article, ArticleEvent articleEvent);

    protected abstract ArticleEditionBloc getArticleDescriptionBloc(ARTICLE article, ArticleEvent articleEvent);

    protected abstract ArticleEditionBloc getArticleOptionsBloc(ARTICLE article, ArticleEvent articleEvent);

    /**** Listeners ******************************************************************************/

    private View.OnClickListener duplicate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resetting editionMode sends a later save down the creation branch of startSaving,
            // and onArticleSaved then sets no RESULT_EDITED.
            editionMode = false;
            ((ArticleEditionActivity) multiScreenActivity).duplicate();
        }
    };

    private View.OnClickListener desarchiveArticle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(R.string.confirm_desarchive_article), getString(R.string.ask_desarchiver));
            yesNoPopupNice.setOnValidateListener(validate -> {
                if(validate){
                    // Unarchiving leaves through leaveCreateArticle(true), so all pictures held by
                    // the photo bloc are deleted before leaveAndSave.
                    article.desarchiveArticle();
                    leaveCreateArticle(true);
                }
            });
            yesNoPopupNice.show(getActivity());
        }
    };

    private View.OnClickListener deleteArticle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A parent article gets its own confirmation text; confirming calls deleteArticle and
            // leaves through leaveAndDelete.
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(article.isParent() ? R.string.sure_to_archive_parent : R.string.confirm_archive_article), getString(R.string.ask_archiver));
            yesNoPopupNice.setYesButtonText(getString(R.string.archiver));
            yesNoPopupNice.setNoButtonText(getString(R.string.cancel));
            yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean didValidate) {
                    if (didValidate) {
                        article.deleteArticle();
                        leaveDeleteArticle();
                    }
                }
            });
            yesNoPopupNice.show(getActivity());
        }
    };

    /**
     * The single callback given to every bloc; each event it receives goes through
     * manageSendEvent.
     */
    private ArticleEvent articleEvent = new ArticleEvent() {
        @Override
        public void postEvent(Codes code, Object param) {
            manageSendEvent(code, param);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the photo bloc, whatever the request code.
        this.photosEditionBloc.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed in both modes and the screen is left only from the popup callbacks.
        if(editionMode){
            askSavingForEdit(false);
        }
        else {
            askSavingForCreate();
        }
        return true;
    }

    /**
     * The parameter hides the field of the same name; the only call here passes false, so
     * answering "no" always reaches leaveNoSave.
     */
    private void askSavingForEdit(final boolean manageDeclinaisons) {
        KeyboardUtils.hideKeyboard(getActivity());
        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(R.string.leave_edition_article_ask), getString(R.string.leave_edition_article));
        yesNoPopupNice.setYesButtonText(getString(R.string.yes));
        yesNoPopupNice.setNoButtonText(getString(R.string.no));
        yesNoPopupNice.show(getActivity());
        yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean didValidate) {
                // "Yes" follows the same route as the save button, including the propagation popup
                // for a parent.
                if (didValidate) {
                    if (article.isParent()) {
                        askPropagation();
                    } else {
                        saveInformations(true);
                    }

                } else {
                    // "No" discards only the photos that were not saved before leaving.
                    photosEditionBloc.deletePhotosNotSaved();
                    if (!manageDeclinaisons || article.isParent()) {
                        leaveNoSave();
                    }

                }
            }
        });
    }

    private void askSavingForCreate() {
        // Leaves at once when at least one bloc lacks its required fields and no photo was added;
        // for example a form with a price but an empty label and no photo closes without a prompt.
        if (!necessaryFieldsHaveBeenKeyed() && !photosEditionBloc.hasPhotos()) {
            leaveCreateArticle(false);
        } else {
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(R.string.leave_creation_article), getString(R.string.save));
            yesNoPopupNice.setYesButtonText(getString(R.string.yes));
            yesNoPopupNice.setNoButtonText(getString(R.string.no));
            yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean didValidate) {
                    if (didValidate) {
                        saveInformations(true);
                    } else {
                        leaveCreateArticle(false);
                    }
                }
            });
            yesNoPopupNice.show(getActivity());
        }
    }

    private void leaveCreateArticle(boolean keep) {
        // Pictures held by the photo bloc are deleted in both cases, before either leaveAndSave or
        // leaveNoSave.
        photosEditionBloc.deleteAllPictures();
        if(keep){
            leaveAndSave(this.article);
        }
        else {
            leaveNoSave();
        }
    };

    private void leaveDeleteArticle() {
        photosEditionBloc.deleteAllPictures();
        leaveAndDelete();
    }

    protected abstract void leaveAndSave(ARTICLE article);
    protected abstract void leaveAndDelete();
    protected abstract void leaveNoSave();

    /**** Utils ***********************************************************************************/

    private boolean necessaryFieldsHaveBeenKeyed() {
        // Returns true only when every bloc reports its required fields as filled; an empty list
        // also yields true.
        for(ArticleEditionBloc bloc : blocs){
            if(!bloc.necessaryFieldsHaveBeenKeyed()){
                return false;
            }
        }
        return true;
    }

    protected abstract void goToDeclinaisons(ARTICLE article);
}
