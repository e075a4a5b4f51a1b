/*
 * Popup screen for composing one or more menus from an article composition and writing them into
 * the current document. `start` resolves the composition id and launches the screen for a result.
 * `onCreate` loads the composition and, in edition mode, gathers the document's existing menu
 * lines and their child lines. Each composition bloc becomes an EditionBlocArticle holding
 * per-article quantities and one OptionPreparation per selected unit, shown through a ListView
 * adapter. A shared menu count (`nbMenu`) caps every bloc's total; validation saves the menus on a
 * background executor, hands them to CommandeController and returns the composition key to the
 * caller.
 */
package fr.zalritia.commons.objects;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.PopupResizableActivity;
import fr.zalritia.commons.activities.popup.VenteOptionEditionActivity;
import fr.zalritia.commons.graphics.componants.LessOrMoreCase;
import fr.zalritia.commons.graphics.componants.LessOrMoreColor;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.LMBDisplayerManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class VenteMenuEditionActivity extends PopupResizableActivity {

    /**
     * Request code the launching activity receives back in its onActivityResult, together with the
     * INTENT_ID_ARTICLE extra on success.
     */
    public static final int REQUEST_MENU = 0xDF2E;
    public static final String INTENT_ID_ARTICLE = "intent_id_article";
    private static final String SELECTED_ARTICLE_COMPOSITION_MENU_ID = "selected_menu_id";
    private static final String DOC_LINE_EDITION = "doc_line_edition";

    private ArticleComposition menu;
    private ListView menuListView;
    private List<EditionBlocArticle> editionBlocArticles;
    private boolean editionMode;
    private List<LMBDocLineStandard> existingChildLines;
    private List<LMBDocLineStandard> existingMenuLine;
    private LMDocument document;

    private int nbMenu = 1;

    private View validate;

    private int indexEditionBlocClicked = -1;

    /**
     * When the article carries no composition id (zero or negative), MenuObject.fixCompositionNull
     * is asked for one; if that still yields zero or less, nothing is launched. The id and the
     * edition flag travel as extras and are read back in onCreate.
     */
    public static void start(Class<? extends VenteMenuEditionActivity> clazz, Activity from, LMBArticle article, boolean editionMode) {
        long idArticleComposition = article.getIdArticleComposition();
        if (idArticleComposition <= 0) {
            idArticleComposition = MenuObject.fixCompositionNull(article);
            if(idArticleComposition <= 0){
                return;
            }
        }

        Intent intent = new Intent(from, clazz);
        intent.putExtra(SELECTED_ARTICLE_COMPOSITION_MENU_ID, idArticleComposition);
        intent.putExtra(DOC_LINE_EDITION, editionMode);
        from.startActivityForResult(intent, REQUEST_MENU);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablet mode and phone mode use different layouts, but both must provide the same view
        // ids looked up below.
        setContentView(CommonsCore.isTabMode() ? R.layout.menu_edition_activity : R.layout.p_menu_edition_activity);

        document = DocHolder.getInstance().getNonNullCurrentDoc();
        menuListView = (ListView) findViewById(R.id.menu_edition_list_view);
        this.validate = findViewById(R.id.menu_edition_validate);
        validate.setOnClickListener(onValidateMenu);
        long aC = getIntent().getLongExtra(SELECTED_ARTICLE_COMPOSITION_MENU_ID, -1);
        editionMode = getIntent().getBooleanExtra(DOC_LINE_EDITION, false);
        // The composition id defaults to -1 when the extra is absent, and the edition flag
        // defaults to false.
        menu = UIFront.getById(new LMBSimpleSelectById(ArticleComposition.class, aC));

        // When no composition matches, every article still linked to that id is unlinked and the
        // screen closes before initArticlesDetails. None of the lists or adapters built there
        // exist in that case.
        if (menu == null) {
            /* Composition introuvable : on supprime la liaison sur les articles */
            QueryExecutor.rawQuery("UPDATE articles SET id_article_composition = -1 WHERE id_article_composition = " + aC);
            /* Il n'y a plus de menu, on quitte l'écran */
            finish();
            return;
        }

        initArticlesDetails();
    }

    /**
     * A disabled validate button is also dimmed to 45% opacity so its state is visible.
     */
    private void setValidationEnable(boolean enable) {
        validate.setEnabled(enable);
        validate.setAlpha(enable ? 1f : .45f);
    }

    private void initArticlesDetails() {
        TextView title = (TextView) findViewById(R.id.menu_edition_title);
        title.setText(menu.getLibelle());

        // Existing menus must be gathered before the blocs are built, because the bloc and article
        // detail constructors read existingChildLines to prefill quantities and options. Each
        // document line whose article uses this composition counts as one menu; for example, two
        // such lines give nbMenu = 2.
        if (editionMode) {
            existingMenuLine = new ArrayList<>();
            existingChildLines = new ArrayList<>();

            for (LMBDocLineStandard line : (List<LMBDocLineStandard>) document.getContentList()) {
                if (line.loadFullArticle().getIdArticleComposition() == menu.getKeyValue()) {
                    existingMenuLine.add(line);
                    existingChildLines.addAll(document.getAllChildrenLines(line));
                }
            }
            nbMenu = existingMenuLine.size();
        }

        editionBlocArticles = new ArrayList<>();

        for (ArticleComposition.ArticleCompositionBloc bloc : menu.getCompositionBlocs()) {
            this.editionBlocArticles.add(new EditionBlocArticle(bloc));
        }

        // The counter's minimum is taken from nbMenu at this point. In edition mode, the user
        // therefore cannot go below the number of menus already in the document.
        initLessMoreButton();

        menuListView.setAdapter(new MenuEditionAdapter());
    }

    private void initLessMoreButton() {
        LessOrMoreCase lessMoreButton = (LessOrMoreCase) findViewById(R.id.menu_edition_less_more);

        lessMoreButton.setInputType(InputType.TYPE_CLASS_NUMBER);
        lessMoreButton.setMin(nbMenu);
        lessMoreButton.setOnValueEditedListener(new LessOrMoreCase.OnValueEditedListener() {
            @Override
            public void onIncremented(int newNbDocs) {
                nbMenu = newNbDocs;
                refreshMenuList();
            }

            @Override
            public void onDecremented(int newNbDocs) {
                nbMenu = newNbDocs;
                refreshMenuList();
            }
        });
        lessMoreButton.setOnMinValueReachedListener(new LessOrMoreCase.OnMinValueReachedListener() {
            @Override
            public void onMinValueReached() {
                // The toast only appears when the minimum is above one, so reaching a minimum of
                // one menu stays silent.
                if (nbMenu > 1) {
                    RCToast.makeText(
                            VenteMenuEditionActivity.this,
                            CommonsCore.getResourceString(VenteMenuEditionActivity.this, R.string.minimum_amount_menu)
                    );
                }
            }
        });
    }

    /**
     * Notifying the adapter rebuilds every bloc view, because getView always inflates a new one.
     * Validation state is then re-evaluated against the new nbMenu.
     */
    private void refreshMenuList() {
        ((BaseAdapter) menuListView.getAdapter()).notifyDataSetChanged();
        this.checkValEnable();
    }

    /**
     * Cached result of checkValEnable; refreshView reads it to decide whether a re-check is
     * needed.
     */
    private boolean valEnable;

    /**
     * Validation stays enabled as long as no bloc's total exceeds the menu count; a bloc with
     * fewer picks does not block it. Example: nbMenu 2 and a bloc at 3 disables the button, while
     * 1 or 2 leaves it enabled.
     */
    private void checkValEnable() {
        valEnable = true;
        for (EditionBlocArticle bloc : editionBlocArticles) {
            if (bloc.currentCount > nbMenu) {
                valEnable = false;
            }
        }

        setValidationEnable(valEnable);
    }

    private View.OnClickListener onValidateMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabling at once keeps a second tap from starting another save while the background
            // task is still running.
            validate.setEnabled(false);
            validateMenu();
        }
    };

    private void validateMenu() {
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(this, getString(R.string.enregistrement));

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progressHUD.showInView();
            }

            // Each of the nbMenu iterations builds one menu. In edition mode an existing menu line
            // is first removed from the document, until none remain. Both branches then add the
            // next menu's compositions, so the details always hold nbMenu entries whether menus
            // were replaced or added.
            @Override
            protected Void doInBackground(Void... arg0) {
                CommandeController.ArticleCompoEditionDetails details = new CommandeController.ArticleCompoEditionDetails(menu.getKeyValue());
                for (int i = 0; i < nbMenu; i++) {
                    if(editionMode && !existingMenuLine.isEmpty()){
                        document.remove(existingMenuLine.remove(0));
                        addNewMenu(details);
                    } else {
                        addNewMenu(details);
                    }
                }
                LMBDisplayerManager.getInstance().post(menu.getArticle(), nbMenu);
                CommandeController.addOrUpdateMenu(document, details);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressHUD.dismiss();
                Intent intent = new Intent();
                intent.putExtra(INTENT_ID_ARTICLE, menu.getKeyValue());
                setResult(Activity.RESULT_OK, intent);
                finish();
                // The document is sent after the result is set and the screen is finishing.
                document.sendToLMB();
            }
        }.executeOnExecutor(ThreadPoolsManager.ROVERCASH_EXECUTOR);
    }

    /**
     * Takes and removes the first remaining selection of each bloc, so menu i receives the i-th
     * pick of every bloc. Example: a bloc with picks [A, B] and nbMenu 3 gives A to the first
     * menu, B to the second and nothing from that bloc to the third. The selection lists are
     * consumed by this call.
     */
    private void addNewMenu(CommandeController.ArticleCompoEditionDetails details){
        List<CommandeController.ArticleCompoEditionDetails.CompositionAdded> compositionAddedList = new ArrayList<>();
        for (EditionBlocArticle bloc : editionBlocArticles) {
            if(bloc.articlesSelected.isEmpty()){
                continue;
            }
            OptionPreparation articleSelected = bloc.articlesSelected.remove(0);
            compositionAddedList.add(new CommandeController.ArticleCompoEditionDetails.CompositionAdded(articleSelected));
        }
        details.addCompositions(compositionAddedList);
    }

    /**
     * State of one composition bloc. articleDetailsList holds the candidate articles with their
     * quantities, and currentCount is the sum of those quantities. articlesSelected holds one
     * OptionPreparation per selected unit, in the order addNewMenu distributes them.
     */
    private class EditionBlocArticle {
        private String lib;
        private int index;
        private int currentCount;
        private List<ArticleEditionDetails> articleDetailsList;
        private List<OptionPreparation> articlesSelected = new ArrayList<>();
        private TextView title;
        private LinearLayout regleContainer;

        /**
         * Candidates come from the bloc's rule: listed articles first, with parents replaced by
         * their children, then category articles. A bloc without a rule keeps an empty list and a
         * count of zero.
         */
        private EditionBlocArticle(ArticleComposition.ArticleCompositionBloc bloc) {
            this.lib = bloc.getLibelle();
            currentCount = 0;
            articleDetailsList = new ArrayList<>();

            ArticleComposition.ArticleCompositionRegleComposants regleComposant = menu.getCompositionRegleComposantsForBloc(bloc.getKeyValue());
            if (regleComposant == null) {
                return;
            }

            List<Long> tempIds = new ArrayList<>();
            // Preselection only applies to new menus under a simple-choice rule. Each explicitly
            // listed article then starts at quantity 1 with one fresh OptionPreparation, while
            // category articles are never preselected.
            boolean defaultSelection = !editionMode && regleComposant.isSimpleChoice();

            List<LMBArticle> articles = regleComposant.getArticles();
            for (LMBArticle article : articles) {
                if (article.isParent()) {
                    for (LMBArticle art : article.getChildren()) {
                        ArticleEditionDetails aed = new ArticleEditionDetails(art);
                        if (defaultSelection) {
                            aed.qte = 1;
                            articlesSelected.add(OptionPreparation.initFor(art));
                        }
                        // In edition mode qte was already filled from existing child lines by
                        // ArticleEditionDetails. The bloc total therefore starts at what the saved
                        // menus contained.
                        currentCount += aed.qte;
                        articleDetailsList.add(aed);
                        tempIds.add(art.getKeyValue());
                        initSelectedArticles(art);
                    }
                } else {
                    ArticleEditionDetails aed = new ArticleEditionDetails(article);
                    if (defaultSelection) {
                        aed.qte = 1;
                        articlesSelected.add(OptionPreparation.initFor(article));
                    }
                    currentCount += aed.qte;
                    articleDetailsList.add(aed);
                    tempIds.add(article.getKeyValue());
                    initSelectedArticles(article);
                }
            }

            List<LMBCategArticle> categories = regleComposant.getCategories();
            for (LMBCategArticle categ : categories) {
                List<Long> ids = MenuObject.getArticlesForCateg(categ);
                for (LMBArticle article : UIFront.<LMBArticle>getByIds(ModelBridge.getInstance().getArticle(), ids)) {
                    // tempIds keeps an article listed explicitly, or found through another
                    // category, from appearing twice. Archived articles and child articles are
                    // also left out.
                    if (!article.isArchived() && !tempIds.contains(article.getKeyValue()) && !article.isChild()) {
                        ArticleEditionDetails aed = new ArticleEditionDetails(article);
                        currentCount += aed.qte;
                        articleDetailsList.add(aed);
                        tempIds.add(article.getKeyValue());
                        initSelectedArticles(article);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "Bloc " + lib;
        }

        /**
         * Each existing child line for this article adds one OptionPreparation loaded from the
         * document, so the options chosen previously are kept when the menu is saved again.
         */
        private void initSelectedArticles(LMBArticle article) {
            if (existingChildLines != null && !existingChildLines.isEmpty()) {
                for (LMBDocLineStandard line : existingChildLines) {
                    if (article.getKeyValue() == line.getArticle().getKeyValue()) {
                        articlesSelected.add(OptionPreparation.loadFrom(document, line));
                    }
                }
            }
        }

        /**
         * The position is stored so option results and scrolling can target this bloc later.
         */
        private View generateView(ViewGroup parent, int index) {
            View view = getLayoutInflater().inflate(R.layout.menu_edition_adapter_line, parent, false);
            this.index = index;
            title = (TextView) view.findViewById(R.id.menu_regle_title);
            regleContainer = (LinearLayout) view.findViewById(R.id.menu_regle_container);

            refreshView();

            return view;
        }

        private void refreshView() {
            // The title shows the bloc total against the menu count, for example "Drinks (1/2)".
            title.setText(lib + " (" + currentCount + "/" + nbMenu + ")");

            regleContainer.removeAllViews();
            for (ArticleEditionDetails article : articleDetailsList) {
                regleContainer.addView(generateLineFor(regleContainer, article));
            }

            // The check only runs while validation is disabled, so a change that brings a bloc
            // back within the limit re-enables the button.
            if(!valEnable) checkValEnable();
        }

        private View generateLineFor(LinearLayout parent, final ArticleEditionDetails article) {
            View view = getLayoutInflater().inflate(getArticleLineEditionLayout(), parent, false);
            TextView libelle = (TextView) view.findViewById(R.id.regle_article_lib);
            // A surcharge is appended to the label only when it exists and is not zero.
            libelle.setText(article.plusValue != null && article.plusValue.compareTo(BigDecimal.ZERO) != 0 ?
                    getResources().getString(R.string.prix_tarif_and_abrev, article.article.getLibelle(), LMBPriceDisplay.getDisplayablePrice(article.plusValue, true)) :
                    article.article.getLibelle());
            LessOrMoreColor lessMoreButton = (LessOrMoreColor) view.findViewById(R.id.regle_article_less_more);
            lessMoreButton.setInputType(InputType.TYPE_CLASS_NUMBER);
            lessMoreButton.setOnValueEditedListener(new EditedQteArticleListener(article));
            lessMoreButton.setNb(article.qte);
            // Increments are allowed only while the bloc total is below the menu count. For
            // example, with nbMenu 2 and a bloc at 2, every row in that bloc loses its plus
            // action.
            lessMoreButton.enableMax(currentCount < nbMenu);
            lessMoreButton.setAppiumId(String.valueOf(article.article.getKeyValue()));

            View optionsButton = view.findViewById(R.id.btn_options);
            // The options button appears only when the article has at least one unit and has
            // characteristics or options to edit.
            if (article.qte > 0 && (!article.article.getArticleCaracs().isEmpty() || !article.article.getLstOptions().isEmpty())) {
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(view1 -> {
                    // Recording the bloc index lets onActivityResult know which bloc's selections
                    // the returned list replaces.
                    indexEditionBlocClicked = EditionBlocArticle.this.index;
                    VenteOptionEditionActivity.startForMenu(getActivity(), article.qte, getListForSelectOptions(article));
                });
            } else {
                optionsButton.setVisibility(View.GONE);

            }

            return view;
        }

        /**
         * Collects only the selections belonging to this article, which are what the option screen
         * edits.
         */
        private ArrayList<OptionPreparation> getListForSelectOptions(ArticleEditionDetails article){
            ArrayList<OptionPreparation> list = new ArrayList<>();
            for (OptionPreparation optionPreparation : articlesSelected) {
                if (optionPreparation.getArticle().getKeyValue() == article.article.getKeyValue()) {
                    list.add(optionPreparation);
                }
            }
            return list;
        }


        private class EditedQteArticleListener implements LessOrMoreCase.OnValueEditedListener {

            private final ArticleEditionDetails articleDetails;

            private EditedQteArticleListener(ArticleEditionDetails articleDetails) {
                this.articleDetails = articleDetails;
            }

            /**
             * After the count is updated, newNbDocs is reduced by the number of selections already
             * held for this article, and that many fresh ones are appended. Example: qte goes from
             * 1 to 2 with one selection present, so 2 - 1 = 1 is appended. Articles with
             * characteristics scroll the list to this bloc.
             */
            @Override
            public void onIncremented(int newNbDocs) {
                refreshCount(newNbDocs);

                for (int i = articlesSelected.size() - 1; i >= 0; i--) {
                    OptionPreparation loadedArticle = articlesSelected.get(i);
                    if (articleDetails.article.getKeyValue() == loadedArticle.getArticle().getKeyValue()) {
                        newNbDocs--;
                    }
                }

                for (int i = 0; i < newNbDocs; i++) {
                    articlesSelected.add(OptionPreparation.initFor(articleDetails.article));
                }
                refreshView();
                if (articleDetails.article.getListOfCaracs().size() > 0) {
                    menuListView.smoothScrollToPosition(index);
                }
            }

            /**
             * The bloc total moves by the difference between the old and new quantity; for
             * example, a total of 3 with qte going from 1 to 2 becomes 4.
             */
            private void refreshCount(int newNbDocs){
                currentCount -= articleDetails.qte;
                currentCount += newNbDocs;
                articleDetails.qte = newNbDocs;
            }

            /**
             * Only the last matching selection is removed, one per decrement, so earlier
             * selections keep their options.
             */
            @Override
            public void onDecremented(int newNbDocs) {
                refreshCount(newNbDocs);
                for(int i = articlesSelected.size()-1; i >= 0; i--) {
                    OptionPreparation loadedArticle = articlesSelected.get(i);
                    if (articleDetails.article.getKeyValue() == loadedArticle.getArticle().getKeyValue()) {
                        articlesSelected.remove(loadedArticle);
                        break;
                    }
                }
                refreshView();
            }
        }
    }

    /**
     * Each row is one bloc. Since convertView is ignored, notifyDataSetChanged fully regenerates
     * rows from bloc state; item and id lookups are not used.
     */
    private class MenuEditionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return editionBlocArticles.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return editionBlocArticles.get(position).generateView(parent, position);
        }
    }

    /**
     * Per-article entry within a bloc. plusValue is the composition's surcharge for this article,
     * and qte is the number of units chosen across all menus.
     */
    private class ArticleEditionDetails {
        private LMBArticle article;
        private BigDecimal plusValue;

        private int qte;

        private ArticleEditionDetails(LMBArticle article) {
            this.article = article;
            this.plusValue = menu.getPlusValue(article.getKeyValue());

            selectCorrespondingLines();
        }

        /**
         * In edition mode the quantity is the number of existing child lines for this article that
         * have a parent line. Outside edition mode it starts at zero.
         */
        private void selectCorrespondingLines() {
            qte = 0;
            if (!editionMode) {
                return;
            }

            for (LMBDocLineStandard line : existingChildLines) {
                if (line.getIdParentLine() > 0 && line.getArticle().getKeyValue() == article.getKeyValue()) {
                    qte++;
                }
            }
        }

    }

    /**
     * Subclasses supply the row layout, which must contain regle_article_lib, regle_article_lib's
     * less-or-more control regle_article_less_more and btn_options.
     */
    protected abstract int getArticleLineEditionLayout();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handled only for a validated option edition that carries data, and only
        // once a bloc has been recorded. Every previous selection for each returned article is
        // dropped before the returned list is appended, so none are counted twice.
        if (requestCode == VenteOptionEditionActivity.REQUEST_CODE_MENU && resultCode == VenteOptionEditionActivity.RESULT_CODE_VALIDATED && data != null && indexEditionBlocClicked != -1) {
            List<OptionPreparation> articlesSelected = data.getParcelableArrayListExtra("objects_list");

            List<ArticleEditionDetails> originalDetails = editionBlocArticles.get(indexEditionBlocClicked).articleDetailsList;
            ArticleEditionDetails originalArticleDetails = null;

            for (OptionPreparation articleSelected : articlesSelected) {
                // On supprime les articles d'origine de la liste des articles sélectionné AVANT d'ajouter les sous-articles sélectionné
                for (Iterator<OptionPreparation> iterator = editionBlocArticles.get(indexEditionBlocClicked).articlesSelected.iterator(); iterator.hasNext(); ) {
                    OptionPreparation loadedArticle = iterator.next();
                    if (loadedArticle.getArticle().getKeyValue() == articleSelected.getArticle().getKeyValue()) {
                        iterator.remove();
                    }
                }

                // Only the first matching article detail is looked up, and that one receives the
                // new quantity.
                if (originalArticleDetails == null) {
                    // On récupère les ArticleDetails pour leur attribuer la quantité d'article sélectionné
                    for (int i = 0; i < originalDetails.size(); i++) {
                        if (originalDetails.get(i).article.getKeyValue() == articleSelected.getArticle().getKeyValue()) {
                            originalArticleDetails = originalDetails.get(i);
                            break;
                        }
                    }
                }
            }
            if (originalArticleDetails != null) {
                // The quantity becomes the number of selections returned. For example, three
                // edited units set qte to 3.
                originalArticleDetails.qte = articlesSelected.size();
            }

            editionBlocArticles.get(indexEditionBlocClicked).articlesSelected.addAll(articlesSelected);
            // The bloc total is recomputed as the number of selections the bloc now holds, across
            // all its articles, rather than adjusted by a difference.
            editionBlocArticles.get(indexEditionBlocClicked).currentCount = editionBlocArticles.get(indexEditionBlocClicked).articlesSelected.size();
            refreshMenuList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
