/*
 * Shows a dialog where the user sets characteristic options and a quantity for an article and adds
 * it to the current document held by DocHolder. The dialog starts on the parent article. When the
 * characteristic fields resolve to exactly one article, `article` switches to it and the label,
 * price, photo and validate button are rebuilt. The quantity comes from a stepper whose price
 * display follows each edit, and a default-quantity effect may later overwrite or lock that value.
 * Validation passes the article, quantity and characteristic lines to DocHolder, and the result
 * callbacks either report the new line id to the caller and dismiss, or keep the dialog open.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.graphics.componants.LessOrMoreCaseBigDecimal;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.List;

public class PopUpAddArticleDecline {
    private final Activity activity;
    private final LMBArticle parent;
    /**
     * Starts equal to `parent` and is replaced only in onFound. Label, price, photo, validate
     * state and the added doc line all read this field, so they follow the latest resolution.
     */
    private LMBArticle article;
    private final ResultAddArticleListener onValidate;
    private Dialog dialog;
    private View layout;
    private LessOrMoreCaseBigDecimal lessOrMoreCase;
    /**
     * Never null, because the constructor replaces a null quantity with ONE.
     */
    private final BigDecimal initialQty;

    private ArticleCaracsFieldsManager caracsFieldsManager;
    private final DialogInterface.OnDismissListener onDismissListener;

    /**
     * When the associated-article flow finishes, the dialog closes through onValidate() and
     * reports -1 instead of a doc line id.
     */
    private AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener onAssociatedArticleListener = new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
        @Override
        public void onValidated() {
            onValidate();
        }
    };

    public static void open(Activity activity, LMBArticle article, ResultAddArticleListener onValidate) {
        open(activity, article, onValidate, null);
    }
    public static void open(Activity activity, LMBArticle article, ResultAddArticleListener onValidate, DialogInterface.OnDismissListener dismissListener) {
        open(activity, article, BigDecimal.ONE, onValidate, dismissListener);
    }

    /**
     * The instance is built on the calling thread, but show() is posted to the UI thread because
     * it inflates views and opens a dialog.
     */
    public static void open(Activity activity, LMBArticle article, BigDecimal defaultQty, ResultAddArticleListener onValidate, DialogInterface.OnDismissListener dismissListener) {
        final PopUpAddArticleDecline popup = new PopUpAddArticleDecline(activity, article, defaultQty, onValidate, dismissListener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.show();
            }
        });
    }

    private PopUpAddArticleDecline(Activity activity, LMBArticle parent, BigDecimal initialQty, ResultAddArticleListener onValidate, DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.parent = parent;
        this.article = parent;
        this.onValidate = onValidate;
        this.onDismissListener = dismissListener;
        this.initialQty = initialQty == null ? BigDecimal.ONE : initialQty;
    }

    private void show() {
        //Init View
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Tab mode uses its own layout and a default dialog. Other modes use the full-screen style
        // and force the window to MATCH_PARENT in both directions.
        int idLayout = CommonsCore.isTabMode() ? R.layout.popup_add_declinaison : R.layout.p_popup_add_declinaison;
        layout = layoutInflater.inflate(idLayout, null, false);
        if (CommonsCore.isTabMode()) {
            dialog = DialogUtils.createAndShow(activity, layout, true, true);
        } else {
            dialog = DialogUtils.createAndShow(activity, layout, true, true, R.style.FullScreenDialog);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        initContent();

        // Set after createAndShow, so the caller's listener sees only dismissals that happen after
        // this point.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    private void initContent() {
        //Cross
        layout.findViewById(R.id.popup_add_declinaison_cross).setOnClickListener((v) -> {
            KeyboardUtils.hideKeyboard(activity, lessOrMoreCase);
            dialog.dismiss();
        });

        //Container
        final LinearLayout caracsContainer = layout.findViewById(R.id.popup_carac_personnalisation_container);
        final LinearLayout globalContainer = layout.findViewById(R.id.popup_carac_personnalisation_globale_container);
        // Must run before initInfos, because initPrix reads lessOrMoreCase.getValue() and would
        // fail on a null stepper.
        initLessOrMore();
        initInfos();
        initPhoto();
        initValidate();
        // These are the values of LayoutParams.MATCH_PARENT and WRAP_CONTENT: each field is full
        // width and as tall as its content, with a 10dp right and bottom margin.
        int pW = -1;
        int pH = -2;
        int paddingPx = (int) DisplayUtils.convertDpToPixel(10, activity);
        LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(pW, pH);
        llP.setMargins(0, 0, paddingPx, paddingPx);
        caracsFieldsManager = new ArticleCaracsFieldsManager(
                activity,
                article,
                caracsContainer,
                globalContainer,
                llP,
                LINE_STYLE.BASIC,
                InputGenerator.STYLE.BASIC,
                false,
                new ArticleCaracsFieldsManager.ArticlesCaracsListener() {
                    @Override
                    public void onFound(List<LMBArticle> articles) {
                        // Zero or several matches fall back to the parent article. initValidate
                        // then greys out the button with no action if that article reports
                        // isParent().
                        if(articles.size() == 1){
                            article = articles.get(0);
                        }else{
                            article = parent;
                        }
                        // The number of decimals follows the resolved article, for example 0 for a
                        // unit item and 2 for one sold by weight, but the stepper minimum set in
                        // initLessOrMore is left unchanged.
                        lessOrMoreCase.setNbDecimales(article.getQteNbDecimales());
                        initValidate();
                        initInfos();
                        initPhoto();
                    }

                    @Override
                    public void onCaracSelected(ModelArticleCarac carac) {
                    //NOOP
                    }
                });
        caracsFieldsManager.generateFields(activity);
        // Passes the article's current options to the manager, so the fields start from the
        // article's existing selection.
        caracsFieldsManager.notifyOnCaracSelected(article.getAllCaracsOptionsDeclinaisons());
    }

    private void initInfos() {
        TextView lib = layout.findViewById(R.id.popup_add_declinaison_libelle);
        lib.setText(article.getLibelle());
        initPrix();
    }

    private void initPrix() {
        PriceTextView price = layout.findViewById(R.id.popup_add_declinaison_prix);
        // The price is computed for the current stepper quantity, converted to float.
        price.setText(article, true, false, lessOrMoreCase.getValue().floatValue());
    }

    private void initPhoto() {
        ImageView icon = layout.findViewById(R.id.popup_add_declinaison_img);
        List<LMBArticlePhoto> photos = article.getArticlePhotos();
        // With no photos the image is hidden. Otherwise the first photo's full-size image is
        // loaded from local storage, scaled and centre-cropped.
        if (photos.isEmpty()) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);

            RCPicasso.get()
                    .load("file://" + photos.get(0).getFullSizeImgPath())
                    .fit()
                    .centerCrop()
                    .into(icon);
        }
    }

    private void initLessOrMore() {
        int nbDecimales = article.getQteNbDecimales();
        BigDecimal currentQty = initialQty;

        lessOrMoreCase = layout.findViewById(R.id.popup_add_declinaison_less_or_more);
        lessOrMoreCase.setNbDecimales(article.getQteNbDecimales());
        // A negative initial quantity becomes its own minimum. Otherwise the minimum is one
        // smallest step: with nbDecimales 2, 1 moved two places left gives 0.01, and with 0 it
        // gives 1.
        BigDecimal qtyMini = currentQty.compareTo(BigDecimal.ZERO) < 0 ? initialQty : BigDecimal.ONE.movePointLeft(nbDecimales);
        lessOrMoreCase.setMin(qtyMini);
        lessOrMoreCase.setTextSize(nbDecimales == 0 ? 25 : 17);
        lessOrMoreCase.setValue(currentQty);
        lessOrMoreCase.setEnabled(article.isVeEditQte());
        lessOrMoreCase.setOnValueEditedListener(new LessOrMoreCaseBigDecimal.OnValueEditedListener() {
            @Override
            public void onEdited(BigDecimal newValue) {
                initPrix();
            }
        });

        // The effect may replace the quantity. When locked, the stepper is disabled and its
        // listener removed, so the price is no longer refreshed on edits. When not locked, the
        // price listener is installed again.
        ArticleEffetProcessNew.getInstance().pushArticleEffet(new DefaultQuantity(new DefaultQuantity.UIListener() {
            @Override
            public void onEffectFinished(BigDecimal qty, boolean isLocked) {
                lessOrMoreCase.setValue(qty);
                if (isLocked) {
                    lessOrMoreCase.setEnabled(false);
                    lessOrMoreCase.setOnValueEditedListener(null);
                } else {
                    lessOrMoreCase.setOnValueEditedListener(new LessOrMoreCaseBigDecimal.OnValueEditedListener() {
                        @Override
                        public void onEdited(BigDecimal newValue) {
                            initPrix();
                        }
                    });
                }
            }
        }));
        // Runs the effects for the personnalisation trigger on the current article and document.
        // The payload quantity is always ONE, whatever initialQty is.
        ArticleEffetProcessNew.getInstance().startSync(LMBArticleEffetAssocie.Declenchement.personnalisation, new PayloadInfo(this.article, DocHolder.getInstance().getCurrentDoc(), BigDecimal.ONE), null);
    }

    private void initValidate() {
        View btnValidate = layout.findViewById(R.id.popup_add_declinaison_validate);
        // Three states: for a parent article the button is greyed with no action, for an archived
        // one it is greyed but shows a toast, and any other article enables the real validation.
        if (article.isParent()) {
            btnValidate.setAlpha(0.5f);
            btnValidate.setOnClickListener(null);
        } else if (article.isArchived()) {
            btnValidate.setAlpha(0.5f);
            btnValidate.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_ARTICLE_DECLINE_VALIDER) {
                @Override
                public void performClick(View v) {
                    Toast.makeText(activity, R.string.article_archive, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            btnValidate.setAlpha(1);
            btnValidate.setOnClickListener(new OnClickValidateListener());
        }
    }

    private void onValidate() {
        onValidate(-1);
    }

    /**
     * The caller is notified before the dialog closes.
     */
    private void onValidate(long idAddedDocLine) {
        onValidate.onDone(idAddedDocLine);
        dialog.dismiss();
    }

    /**
     * Click Acheter
     */
    private class OnClickValidateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                KeyboardUtils.hideKeyboard(activity, lessOrMoreCase);
                // Refreshes the stepper's value first, so the getValue call in addDocLine reads
                // it.
                lessOrMoreCase.refreshCurrentValue();
                addDocLine();
            } catch (ArticleCaracsFieldsManager.FieldEmptyException e) {
                e.printStackTrace();
                RCToast.makeText(activity, activity.getString(fr.zalritia.core.R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT);
            } catch (ArticleCaracsFieldsManager.CaracCheckException e) {
                e.printStackTrace();
            }
        }

        private void addDocLine() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
            // Exactly one outcome closes the dialog directly: ADDED or UPDATED. The
            // associated-article path closes it later, through the listener, and the not-updatable
            // path leaves it open.
            DocHolder.getInstance().addDocLineStdImpl(
                    article,
                    lessOrMoreCase.getValue(),
                    caracsFieldsManager.getLinesCaracs(),
                    new OnResultAddDocLine("PopUpAddArticleDecline - addDocLine") {
                        @Override
                        public void ADDED(LMBDocLineWithCarac docline) {
                            // Automatic marketing animations are checked before the dialog is
                            // dismissed and the display post is generated.
                            CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "PopupAddArticleDecline initValidate");
                            onValidate(docline.getKeyValue());
                            LMBDisplayerManager.getInstance().generatePostConsideringCart(docline.getArticle(), DocHolder.getInstance().getCurrentDoc());
                        }

                        @Override
                        public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject articleLinkedObject, BigDecimal qte, LMBDocLineWithCarac docLineWithCarac) {
                            // The dialog stays open while the associated-article popup runs. Its
                            // validation then reaches onAssociatedArticleListener, which closes
                            // this dialog with id -1.
                            AssociatedArticleProcess.start(activity, docLineWithCarac, qte, articleLinkedObject, onAssociatedArticleListener);
                        }

                        @Override
                        public void UPDATED(LMBDocLineWithCarac docline) {
                            onValidate(docline.getKeyValue());
                            LMBDisplayerManager.getInstance().generatePostConsideringCart(docline.getArticle(), DocHolder.getInstance().getCurrentDoc());
                        }

                        @Override
                        public void NOT_ADDED_QTE_NOT_UPDATABLE() {
                            // The line was not added, so only a toast is shown and the dialog
                            // stays open for another attempt.
                            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.not_added_qte_not_updatable));
                        }
                    }
            );
        }
    }

    /**
     * Receives the key of the added or updated doc line, or -1 when validation went through the
     * associated-article flow.
     */
    public interface ResultAddArticleListener {
        void onDone(long idAddedDocLine);
    }
}
