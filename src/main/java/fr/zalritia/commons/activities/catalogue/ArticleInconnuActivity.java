/*
 * Popup activity that lets the user pick one of the articles flagged ve_article_inconnu = 1 for a
 * scanned value that matched nothing, and adds that article to the current document. open checks
 * the feature flag and that flagged articles exist, then starts the activity with the scanned
 * value and the add source in the intent. initView hands off to the inner ArticleInconnu, which
 * reads the intent and offers a spinner or an autocomplete field depending on how many articles
 * are flagged. On validation it adds the chosen article through Panier.addArticleToCart and closes
 * the popup. When the scanned code is not blank, the inserted line's details and comment are then
 * rewritten in ventes_contenu.
 */
package fr.zalritia.commons.activities.catalogue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.ActivityPopup;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.componants.AutoCompleteEditText;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapterFromHashMap;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ArticleInconnuActivity extends ActivityPopup {

    /**
     * The helper only stores the activity here; it reads the intent later, in getContentLayout,
     * when initView runs.
     */
    private ArticleInconnu articleInconnu = new ArticleInconnu(getActivity());

    @Override
    protected String getLibActivity() {
        return getString(R.string.article_inconnu);
    }

    @Override
    protected Integer getLayoutId() {
        // isTabMode selects which of the two popup layouts is used.
        return CommonsCore.isTabMode() ? R.layout.layout_activity_popup_article_inconnu : R.layout.p_layout_activity_popup_article_inconnu;
    }

    @Override
    protected void initView(LinearLayout container) {
        this.articleInconnu.getContentLayout(container);
    }

    /**
     * Returns true only when the feature is enabled, at least one flagged article exists and the
     * popup was started. With no flagged article it shows a toast and returns false; with the
     * feature off it returns false without any message.
     */
    public static boolean open(Activity context, LMDocument.SourceAddArticle source) {
        if (Fonctionnalites.catalogue.articleInconnu.get()) {
            long countArticle = QueryExecutor.getCountOf("articles", "ve_article_inconnu = 1");
            if (countArticle > 0) {
                Intent intentPopArticleInconnu = new Intent(context, ArticleInconnuActivity.class);
                intentPopArticleInconnu.putExtra(ArticleInconnu.CODE_BARRE, source.getValeurSaisie());
                // The source is written into the intent here and read back with
                // SourceAddArticle.get in getContentLayout, so the added line keeps its origin.
                LMDocument.SourceAddArticle.add(intentPopArticleInconnu, source);
                context.startActivityForResult(intentPopArticleInconnu, ArticleInconnu.CODE_RETOUR_REQUEST);
                return true;
            } else {
                RCToast.makeText(context, context.getString(R.string.aucun_article_inconnu));
            }
        }
        return false;
    }

    private static class ArticleInconnu {

        public static final int CODE_RETOUR_REQUEST = 12;
        public static final int CODE_RETOUR_RESULT = 13;
        /**
         * Up to this many flagged articles are offered in a spinner; above it an autocomplete
         * search is used.
         */
        public static final int MAX_FOR_SPINNER = 5;
        public static final String CODE_BARRE = "code_barre";


        private Activity activity;
        /**
         * Null means nothing is chosen; end then adds nothing and only closes the popup.
         */
        private Long idArticleSelected;
        private LinearLayout container;
        private Spinner listArticle;
        private View valider;
        private ViewGroup rechercheAutoContainer;
        private String code_barre;
        private LMDocument.SourceAddArticle source;

        public ArticleInconnu(Activity activity) {
            this.activity = activity;
        }

        public View getContentLayout(LinearLayout container) {
            // Counted again instead of being passed from open, so the mode follows the current
            // table: 5 flagged articles give the spinner, 6 give the autocomplete.
            long countArticle = QueryExecutor.getCountOf("articles", "ve_article_inconnu = 1");
            code_barre = activity.getIntent().getStringExtra(ArticleInconnu.CODE_BARRE);
            source = LMDocument.SourceAddArticle.get(activity.getIntent());

            this.container = container;
            // Inflated against the container without attaching it. It is added after
            // removeAllViews, so the container ends up holding only this view.
            View view = activity.getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.article_inconnu_popup : R.layout.p_article_inconnu_popup, this.container, false);
            listArticle = view.findViewById(R.id.spinner_article);
            rechercheAutoContainer = view.findViewById(R.id.recherche_auto_container);
            valider = view.findViewById(R.id.valider);
            if (countArticle <= MAX_FOR_SPINNER) {
                listArticle.setVisibility(View.VISIBLE);
                rechercheAutoContainer.setVisibility(View.GONE);
                initSpinner();
            } else {
                listArticle.setVisibility(View.GONE);
                rechercheAutoContainer.setVisibility(View.VISIBLE);
                initRechercheAuto();
            }
            valider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    // rechercheAutoContainer is used as the anchor to hide the keyboard in both
                    // modes; in spinner mode it is only GONE and still exists.
                    KeyboardUtils.hideKeyboard(activity, rechercheAutoContainer);
                    end();
                }
            });
            this.container.removeAllViews();
            this.container.addView(view);
            return this.container;
        }

        /**
         * The autocomplete searches the articles table, limited to rows with ve_article_inconnu =
         * 1, and shows reference and label.
         */
        private void initRechercheAuto() {
            LMBArticle article = new LMBArticle();
            final AutoCompleteEditText<LMBArticle> lmbArticleAutoCompleteEditText = new AutoCompleteEditText<>(
                    activity,
                    "articles",
                    "Ref. %s - %s",
                    CommonsCore.getResourceString(activity, R.string.article_hors_perimetre),
                    Arrays.asList("reference1", "lib"),
                    Arrays.asList("%s", "Ref. %s"),
                    "ve_article_inconnu = 1",
                    5,
                    1,
                    article,
                    elements -> {
                        // Only the first id of the selection is used; a null id clears the current
                        // choice.
                        Long newId = elements.get(0);
                        if (newId != null) {
                            idArticleSelected = newId;
                        } else {
                            idArticleSelected = null;
                        }
                    });
            rechercheAutoContainer.removeAllViews();
            rechercheAutoContainer.addView(lmbArticleAutoCompleteEditText.getView(this.activity.getLayoutInflater()));
        }

        private void initSpinner() {
            // The query runs on SAFE_THREAD_POOL_EXECUTOR and the spinner gets its adapter only in
            // onPostExecute; validating before then leaves idArticleSelected null.
            new RCAsyncTask<Object, Object, List<HashMap<String, Object>>>("Init spinner inconnu") {

                @Override
                protected List<HashMap<String, Object>> doInBackground(Object... params) {
                    return QueryExecutor.rawSelect("SELECT id_article, lib, reference1 FROM articles WHERE ve_article_inconnu = 1");
                }

                @Override
                protected void onPostExecute(final List<HashMap<String, Object>> articleList) {
                    super.onPostExecute(articleList);
                    // The adapter is built from the same list the listener indexes into, so a
                    // spinner position maps directly to a row of articleList.
                    LMBAdvancedSpinnerAdapterFromHashMap spinnerArticleAdapter = new LMBAdvancedSpinnerAdapterFromHashMap(articleList, "Ref. %s - %s", Arrays.asList("reference1", "lib"));
                    spinnerArticleAdapter.setBaseLayoutID(R.layout.spinner_base4);
                    listArticle.setAdapter(spinnerArticleAdapter);
                    listArticle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // On Android a spinner also reports its initial selection, so the
                            // first article becomes the choice without any user action; a missing
                            // id_article gives null.
                            idArticleSelected = GetterUtil.getLong((Map) articleList.get(position), "id_article", null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        }


        /**
         * Adds the article only when one was chosen, then closes the popup 300 ms later. Closing
         * does not wait for the onDone callback of addArticleToCart.
         */
        private void end() {
            if (idArticleSelected != null) {
                LMBArticle article = (LMBArticle) UIFront.getById(LMBArticle.class, idArticleSelected);
                addArticleToDoc(article);
            }

            // The no-argument Handler binds to the looper of the thread that calls end, here the
            // click thread; finish is still wrapped in runOnUiThread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }, 300);
        }

        public void addArticleToDoc(LMBArticle article) {
            // The label passed along is the article_inconnu string followed by the scanned code.
            Panier.addArticleToCart(activity, source, article, activity.getResources().getString(R.string.article_inconnu) + " " + code_barre, new LMBAbstractDocument.RCResultAddArticleListener() {
                @Override
                public Bundle addBundleForPopupEdition() {
                    // One instance with quantity 1 carries the scanned code, with origin
                    // ARTICLE_INCONNU and the add source attached.
                    DetailsQte.InstanceArticleInconnu instanceArticleInconnu = new DetailsQte.InstanceArticleInconnu(BigDecimal.ONE, code_barre);
                    DetailsQte qteInconnu = new DetailsQte(DetailsQte.Origine.ARTICLE_INCONNU, new ArrayList<>(Arrays.asList(instanceArticleInconnu)));
                    qteInconnu.addSource(source);

                    Bundle returnBundle = new Bundle();
                    // Serialised to JSON under "details_qte", together with the same comment text
                    // used as the line label.
                    returnBundle.putString("details_qte", qteInconnu.toJson().toString());
                    returnBundle.putString("commentaire", activity.getResources().getString(R.string.article_inconnu) + " " + code_barre);
                    return returnBundle;
                }

                @Override
                public void onDone(long id_vente_contenu) {
                    if (StringUtils.isNotBlank(code_barre)) {
                        majDocLineInfo(id_vente_contenu);
                    }
                }
            }, 0);

        }


        /**
         * Rebuilds the same single-instance DetailsQte and writes its JSON into the details_retour
         * column. The comment is formatted through the article_inconnu_ format string, and the
         * update targets the ventes_contenu row matching the given id.
         */
        private void majDocLineInfo(long id_vente_contenu) {
            DetailsQte.InstanceArticleInconnu instanceArticleInconnu = new DetailsQte.InstanceArticleInconnu(BigDecimal.ONE, code_barre);
            DetailsQte qteInconnu = new DetailsQte(DetailsQte.Origine.ARTICLE_INCONNU, new ArrayList<>(Arrays.asList(instanceArticleInconnu)));
            qteInconnu.addSource(source);
            ContentValues cv = new ContentValues();
            cv.put("details_retour", qteInconnu.toJson().toString());
            cv.put("commentaire", activity.getString(R.string.article_inconnu_, code_barre));
            QueryExecutor.rawUpdate("ventes_contenu", cv, "id_vente_contenu = " + id_vente_contenu);
        }
    }
}
