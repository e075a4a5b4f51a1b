/*
 * Runs the follow-up steps after an article with linked articles is added to the current document.
 * First it adds the automatic articles one at a time. Then it offers replacement and optional
 * articles in a dialog. Each add goes through addArticle, whose callback runs a Runnable that
 * moves on to the next article, so adds happen strictly in sequence. The dialog shows replacements
 * first when there are any, and validating or cancelling that step switches to the options step.
 * The selection list is filled by the grid adapter and drained by addLine, and the listener's
 * onValidated is called when the whole process ends.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.TicketRecyclerListAdapter;
import fr.zalritia.commons.activities.popup.serial.PopupEditSerials;
import fr.zalritia.commons.graphics.componants.LessOrMoreCase;
import fr.zalritia.commons.graphics.componants.LessOrMoreCaseNew;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.popup.PopUpAddArticleDecline;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLibre;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class AssociatedArticleProcess {


    /**
     * Null until show runs; both dismiss methods rely on show having been called, except the
     * public one, which checks for null.
     */
    private AlertDialog alertDialog = null;
    private TextView title;
    private Button btnAddPanier;
    private GridView gridAssociatedArticles;
    private Activity context;
    private ArticleLinkedObject linkedObject;
    private LMBDocLineWithCarac docLine;
    private OnPopupAssociatedArticleValidatedListener onPopupAssociatedArticleValidatedListener;
    /**
     * Articles ticked in the grid, in the order addLine will add them. Lookups match by instance,
     * because ArticleAndQte does not override equals.
     */
    private List<ArticleAndQte> lstArticlesSelected;
    private List<ArticleAndQte> articlesToAsk;
    private List<ArticleAndQte> articlesToReplace;
    /**
     * True while the dialog shows replacements. It is set by refreshContent and read by
     * dismiss(View), addLine and the adapter.
     */
    private boolean replace;
    /**
     * Quantity of the line that triggered the process. Ratio quantities are multiplied by it, and
     * in replace mode it is taken off that line.
     */
    private BigDecimal qte;

    /**
     * Private: instances are only made through the static start, which logs the linked counts and
     * runs them.
     */
    private AssociatedArticleProcess(Activity context, LMBDocLineWithCarac docLine, BigDecimal qte, ArticleLinkedObject linkedObject, OnPopupAssociatedArticleValidatedListener onPopupAssociatedArticleValidatedListener) {
        this.context = context;
        this.docLine = docLine;
        this.linkedObject = linkedObject;
        this.qte = qte;
        this.onPopupAssociatedArticleValidatedListener = onPopupAssociatedArticleValidatedListener;
        lstArticlesSelected = new ArrayList<>();
    }

    public static void start(Activity context, LMBDocLineWithCarac docLine, BigDecimal qte, ArticleLinkedObject linkedObject, OnPopupAssociatedArticleValidatedListener onPopupAssociatedArticleValidatedListener) {
        Log_Dev.vente.i(AssociatedArticleProcess.class, "start", "Article " + docLine.getLibelle() + " ajouté avec "
                + linkedObject.getArticlesToAddAuto().size() + " article(s) en ajout automatique, "
                + linkedObject.getArticlesToReplace().size() + " article(s) en remplacement "
                + linkedObject.getArticlesToAsks().size() + " article(s) en option");
        new AssociatedArticleProcess(context, docLine, qte, linkedObject, onPopupAssociatedArticleValidatedListener).start();
    }

    /**
     * Automatic articles are handled before anything else. The ask and replace lists are built
     * only after the last automatic add has completed.
     */
    public void start() {
        List<ArticleLinkedObject.LinkedArticleRatios> articlesToAddAuto = linkedObject.getArticlesToAddAuto();
        if (!articlesToAddAuto.isEmpty()) {
            manageArticlesToAddAuto(articlesToAddAuto, new Runnable() {
                @Override
                public void run() {
                    manageLiaisons();
                }
            });
        } else {
            manageLiaisons();
        }
    }

    private void manageLiaisons() {
        articlesToAsk = new ArrayList<>();
        for (ArticleLinkedObject.LinkedArticleRatios stringFloatPair : linkedObject.getArticlesToAsks()) {
            LMBArticle article = stringFloatPair.getArticle();
            if (article != null) {
                BigDecimal qteArticle = stringFloatPair.getQte();
                // A ratio quantity scales with the base: a ratio of 2 on a base quantity of 3
                // gives 6. Otherwise the stored quantity is used as is.
                if (stringFloatPair.isRatio()) {
                    qteArticle = qteArticle.multiply(qte);
                }
                articlesToAsk.add(new ArticleAndQte(article, qteArticle));
            }
        }
        articlesToReplace = new ArrayList<>();
        for (ArticleLinkedObject.LinkedArticleReplace stringStringPair : linkedObject.getArticlesToReplace()) {
            LMBArticle article = stringStringPair.getArticle();
            if (article != null) {
                BigDecimal from = GetterUtil.getBigDecimal(stringStringPair.getFrom());
                BigDecimal to = GetterUtil.getBigDecimal(stringStringPair.getTo());
                // The replacement quantity is base × to / from, kept to two decimals with
                // HALF_DOWN. For example, base 3, from 2, to 1 gives 1.50, and base 1, from 3, to
                // 1 gives 0.33. A zero from makes divide throw ArithmeticException.
                BigDecimal qteArticle = qte.multiply(to).divide(from, 2, RoundingMode.HALF_DOWN);
                articlesToReplace.add(new ArticleAndQte(article, qteArticle));
            }
        }
        // The dialog is built on the UI thread. When there is nothing to ask or replace, the
        // process ends here without any dialog.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (articlesToAsk.isEmpty() && articlesToReplace.isEmpty()) {
                    onPopupAssociatedArticleValidatedListener.onValidated();
                } else {
                    show();
                }
            }
        });
    }

    public interface OnPopupAssociatedArticleValidatedListener {
        void onValidated();
    }

    /**
     * Closes the dialog but keeps its dismiss listener, so onValidated still fires. Does nothing
     * before show has run.
     */
    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void show() {
        View popupContent = context.getLayoutInflater().inflate(CommonsCore.isTabMode() ?
                R.layout.associated_article_popup :
                R.layout.p_associated_article_popup, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(popupContent, 0, 0, 0, 0);

        View cross = popupContent.findViewById(R.id.cross);
        gridAssociatedArticles = (GridView) popupContent.findViewById(R.id.associated_article_list);
        Button btnCancel = (Button) popupContent.findViewById(R.id.btn_cancel);
        btnAddPanier = (Button) popupContent.findViewById(R.id.btn_add_panier);
        title = (TextView) popupContent.findViewById(R.id.popup_title);

        // The cross and cancel buttons go through dismiss(View), which can step to the options
        // page instead of closing. Any other way of closing the dialog ends the process through
        // the dismiss listener.
        cross.setOnClickListener(this::dismiss);
        alertDialog.setOnDismissListener(dialogInterface -> onPopupAssociatedArticleValidatedListener.onValidated());
        btnCancel.setOnClickListener(this::dismiss);

        refreshContent();

        KeyboardUtils.hideKeyboard(context);
        alertDialog.show();
    }

    // Affiche les articles en remplacement s'il y en a, sinon les articles en option
    private void refreshContent() {
        // Example: with two replacements and three options, the first call shows the replacements.
        // Once articlesToReplace has been emptied, the next call shows the three options with the
        // add-to-cart label.
        replace = !articlesToReplace.isEmpty();
        title.setText(context.getString(replace ? R.string.articles_remplacer : R.string.articles_associes));
        btnAddPanier.setText(context.getString(replace ? R.string.remplacer : R.string.ajouter_panier));
        btnAddPanier.setOnClickListener(validate);
        gridAssociatedArticles.setAdapter(new GridAssociatedArticleAdapter(replace, replace ? articlesToReplace : articlesToAsk));
    }

    private void dismiss(View view) {
        // Cancelling the replacement step does not close the dialog when options remain; it drops
        // the replacements and shows the options instead.
        if (replace && !articlesToAsk.isEmpty()) {
            articlesToReplace = new ArrayList<>();
            refreshContent();
        } else {
            KeyboardUtils.hideKeyboard(context, view);
            // The listener is cleared before dismissing so the one set in show does not call
            // onValidated a second time.
            alertDialog.setOnDismissListener(null);
            onPopupAssociatedArticleValidatedListener.onValidated();
            alertDialog.dismiss();
        }
    }

    /**
     * Takes the head of the list on each call and recurses. Skipped entries recurse directly and
     * added ones recurse from the add callback, so adds happen one after another and onComplete
     * runs once the list is empty. The list passed in is emptied along the way.
     */
    private void manageArticlesToAddAuto(final List<ArticleLinkedObject.LinkedArticleRatios> articlesToAddAuto, final Runnable onComplete) {
        if (!articlesToAddAuto.isEmpty()) {
            ArticleLinkedObject.LinkedArticleRatios articleToAddAuto = articlesToAddAuto.remove(0);

            if (articleToAddAuto.getArticle() == null) {
                Log_Dev.vente.e(AssociatedArticleProcess.class, "manageArticlesToAddAuto", "Pas d'article trouvé pour l'id article " + String.valueOf(articleToAddAuto.getIdArticle()));
                manageArticlesToAddAuto(articlesToAddAuto, onComplete);
                return;
            }

            // This local shadows the base field: with a base of 2 and a ratio of 0.5, the
            // automatic article is added with quantity 1.0.
            BigDecimal qte;
            if (articleToAddAuto.isRatio()) {
                qte = this.qte.multiply(articleToAddAuto.getQte());
            } else {
                qte = articleToAddAuto.getQte();
            }

            //On vérifie si l'article n'a pas déjà été ajouté
            if (!articleToAddAuto.isRatio()) {
                List<LMBDocLineStandard> contentList = DocHolder.getInstance().getContentList();
                for (LMBDocLineStandard ligne : contentList) {
                    if (ligne.getArticle().getKeyValue() == articleToAddAuto.getIdArticle()) {
                        manageArticlesToAddAuto(articlesToAddAuto, onComplete);
                        return;
                    }
                }
            }

            Log_Dev.vente.d(AssociatedArticleProcess.class, "addLine", "Ajout de l'article en ajout automatique :" + articleToAddAuto.getArticle().getLibelle() + " en quantité " + qte.toPlainString());

            addArticle(articleToAddAuto.getArticle(), qte, new Runnable() {
                @Override
                public void run() {

                    // After each automatic add, a REFRESH_PANIER message tied to a main-looper
                    // handler is posted so the cart view can refresh as each article lands.
                    Message message = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.REFRESH_PANIER);
                    RoverCashMessageService.getInstance().post(message);

                    manageArticlesToAddAuto(articlesToAddAuto, onComplete);
                }
            });
        } else {
            onComplete.run();
        }
    }

    /**
     * Shared by both steps of the dialog. With nothing ticked it only shows a toast, and the
     * dialog stays open.
     */
    private View.OnClickListener validate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_Dev.vente.i(AssociatedArticleProcess.class, "validate", lstArticlesSelected.size() + " articles sélèctionnés");
            if (lstArticlesSelected.size() > 0) {
                addLine();
            } else {
                RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.aucun_article_selectionne), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Drains lstArticlesSelected from the front, adding one article per call and calling itself
     * again from the add callback. When the selection is empty, it either moves on to the options
     * step or closes the dialog and ends the process.
     */
    private void addLine() {
        if (lstArticlesSelected.size() > 0) {
            // In replace mode the triggering line loses the base quantity before the replacement
            // is added. A line of 5 with a base of 2 drops to 3, a line of exactly 2 is removed,
            // and a smaller line is left unchanged. The grid keeps at most one replacement ticked,
            // so this runs once per validation.
            if (replace) {
                LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
                LMBDocLineStandard docLineByID = currentDoc.getDocLineByID(docLine.getKeyValue());
                if (docLineByID != null) {
                    BigDecimal qteLigne = docLineByID.getQuantity();
                    if (qteLigne.compareTo(qte) == 0) {
                        currentDoc.remove(docLineByID);
                    } else if(qteLigne.compareTo(qte) > 0){
                        currentDoc.updateQtyOf(docLineByID, qteLigne.subtract(qte));
                    }
                }
            }
            ArticleAndQte articleAndQte = lstArticlesSelected.remove(0);
            Log_Dev.vente.d(AssociatedArticleProcess.class, "addLine", "Ajout de l'article en option :" + articleAndQte.article.getLibelle() + " en quantité " + articleAndQte.getQte().toPlainString());
            addArticle(articleAndQte.article, articleAndQte.qte, new Runnable() {
                @Override
                public void run() {
                    addLine();
                }
            });
        } else {
            if (replace && !articlesToAsk.isEmpty()) {
                articlesToReplace = new ArrayList<>();
                refreshContent();
            } else {
                // The listener is cleared first so closing here does not trigger a second
                // onValidated.
                alertDialog.setOnDismissListener(null);
                alertDialog.dismiss();
                onPopupAssociatedArticleValidatedListener.onValidated();
            }
        }
    }

    /**
     * Every outcome of addDocLineStdImpl ends in onComplete, which is what keeps the chains in
     * manageArticlesToAddAuto and addLine moving. A branch that skipped it would stall the process
     * with the dialog still open.
     */
    private void addArticle(LMBArticle article, BigDecimal qteArticle, final Runnable onComplete) {
        DocHolder.getInstance().addDocLineStdImpl(article, qteArticle, new OnResultAddDocLine("AssociatedArticleProcess -> addLine") {
            @Override
            public void ADDED(LMBDocLineWithCarac newDocLine) {
                onComplete.run();
            }

            @Override
            public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject linkedObject, BigDecimal baseQty, LMBDocLineWithCarac newDocLine) {
                onComplete.run();
            }

            @Override
            public void UPDATED(LMBDocLineWithCarac docLineStandard) {
                onComplete.run();
            }

            @Override
            public boolean NOT_ADDED_MUST_BE_EDITED(LMBArticle article) {
                // The free-entry popup is opened, and the chain carries on at once without waiting
                // for it.
                PopUpEncaissementLibre.open(context, new LMDocument.SourceAddArticle(), article, 0);
                onComplete.run();
                return true;
            }

            @Override
            public void NOT_ADDED_QTE_NOT_UPDATABLE() {
                RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.not_added_qte_not_updatable));
                onComplete.run();
            }

            @Override
            public void NOT_ADDED_PARENT_ARTICLE() {
                // These outcomes need a choice in the decline popup first, so onComplete runs from
                // that popup's result callback rather than straight away.
                PopUpAddArticleDecline.open(context, article, result -> onComplete.run());
            }

            @Override
            public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac ligne) {
                PopUpAddArticleDecline.open(context, article, result -> onComplete.run());
                return true;
            }

            @Override
            public boolean NOT_ADDED_IS_MENU(LMBDocLineWithCarac docMereLine) {
                PopUpAddArticleDecline.open(context, article, result -> onComplete.run());
                return false;
            }

            @Override
            public boolean ADDED_HAS_OPTIONS(LMBDocLineWithCarac docMereLine) {
                PopUpAddArticleDecline.open(context, article, docMereLine.getQuantity(), result -> onComplete.run(), null);
                return false;
            }

            @Override
            public void ASK_SERIAL(LMBDocLineWithCarac docLine) {
                // Serials are only asked for on sale documents. onComplete runs right away, so the
                // serial popup can stay open while later articles are added. When it finishes, it
                // refreshes the ticket list if that adapter still exists.
                if (DocHolder.getInstance().isVente()) {
                    new PopupEditSerials(context, (LMBDocLineVente) docLine, article, new PopupEditSerials.OnSerialFinish() {
                        @Override
                        public void onFinish() {
                            TicketRecyclerListAdapter adapter = TicketRecyclerListAdapter.WEAK_INSTANCE.get();
                            if (adapter != null) adapter.refresh();
                        }
                    }).show();
                }
                onComplete.run();
            }

            @Override
            public void NOT_ADDED() {
                onComplete.run();
            }

            @Override
            public void NOT_ADDED_COMPTE_GL_INACTIF() {
                onComplete.run();
            }

            @Override
            public void NOT_ADDED_CONFLICT() {
                onComplete.run();
            }
        });
    }

    /**
     * Pairs an article with its proposed quantity. qte is mutable and is edited in place by the
     * grid's quantity stepper.
     */
    static class ArticleAndQte {
        LMBArticle article;
        BigDecimal qte;

        public ArticleAndQte(LMBArticle article, BigDecimal qte) {
            this.article = article;
            this.qte = qte;
        }

        public BigDecimal getQte() {
            return qte;
        }
    }

    /**
     * Lists one step's articles. The replace flag makes the selection single-choice and hides the
     * quantity stepper.
     */
    private class GridAssociatedArticleAdapter extends BaseAdapter {

        private boolean replace;

        private List<ArticleAndQte> associatedArticles;

        private GridAssociatedArticleAdapter(boolean replace, List<ArticleAndQte> associatedArticles) {
            this.replace = replace;
            this.associatedArticles = associatedArticles;
        }

        @Override
        public int getCount() {
            return associatedArticles.size();
        }

        @Override
        public Object getItem(int i) {
            return associatedArticles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ArticleAndQte articleAndQte = associatedArticles.get(position);
            AssociatedArticleHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = context.getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.associated_article :
                        R.layout.phone_associated_article, null);
                holder = new AssociatedArticleHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.p_image_associated_article);
                holder.lib = (TextView) convertView.findViewById(R.id.p_name_associated_article);
                holder.pu = (PriceTextView) convertView.findViewById(R.id.p_price_ttc_associated_article);
                holder.promo = (ImageView) convertView.findViewById(R.id.article_promo_icon);
                holder.checked = convertView.findViewById(R.id.checked);
                holder.lessOrMoreCase = (LessOrMoreCaseNew) convertView.findViewById(R.id.lessOrMoreCase);
            } else {
                holder = (AssociatedArticleHolder) convertView.getTag();
            }

            // The check mark reflects the shared selection and is redrawn through
            // notifyDataSetChanged after each click or quantity change.
            holder.checked.setVisibility(lstArticlesSelected.contains(articleAndQte) ? View.VISIBLE : View.GONE);

            if (articleAndQte.article != null) {
                List<LMBArticlePhoto> articlePhotos = articleAndQte.article.getArticlePhotos();
                if (!articlePhotos.isEmpty()) {
                    // Only the first photo of the article is loaded; articles without photos keep
                    // the layout's image.
                    LMBImageLoader.getInstance().loadImage(ProfileHolder.getInstance().getActiveProfile(), articlePhotos.get(0), holder.photo, true);
                }
                holder.lib.setText(articleAndQte.article.getLibelle());
                holder.pu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(articleAndQte.article.getPuTTC()));
                if (articleAndQte.article.hasPromo()) holder.promo.setVisibility(View.VISIBLE);
            }

            // Clicking toggles the article in the shared selection. In replace mode the selection
            // is first swapped for a new empty list, so picking one replacement unticks the
            // previous one.
            convertView.setOnClickListener(view -> {
                if (lstArticlesSelected.contains(articleAndQte)) {
                    lstArticlesSelected.remove(articleAndQte);
                } else {
                    if (replace) {
                        lstArticlesSelected = new ArrayList<>();
                    }
                    lstArticlesSelected.add(articleAndQte);
                }
                notifyDataSetChanged();
            });

            if (replace) {
                holder.lessOrMoreCase.setVisibility(View.GONE);
            } else {
                // The stepper starts from the integer part of the proposed quantity, so a ratio
                // quantity of 1.5 shows as 1, and its minimum is 1.
                holder.lessOrMoreCase.setMin(1);
                holder.lessOrMoreCase.setNb(articleAndQte.qte.intValue());
                holder.lessOrMoreCase.setOnValueEditedListener(new LessOrMoreCase.OnValueEditedListener() {
                    @Override
                    public void onIncremented(int newValue) {
                        // Each step sets qte to the whole new value and re-adds the entry at the
                        // end of the selection. Stepping an unticked article therefore also ticks
                        // it.
                        lstArticlesSelected.remove(articleAndQte);
                        articleAndQte.qte = new BigDecimal(newValue);
                        lstArticlesSelected.add(articleAndQte);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onDecremented(int newValue) {
                        lstArticlesSelected.remove(articleAndQte);
                        articleAndQte.qte = new BigDecimal(newValue);
                        lstArticlesSelected.add(articleAndQte);
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Caches the row's views looked up by id when the row is inflated.
         */
        private class AssociatedArticleHolder {
            ImageView photo;
            TextView lib;
            PriceTextView pu;
            ImageView promo;
            LessOrMoreCaseNew lessOrMoreCase;
            View checked;
        }
    }
}
