/*
 * Edits a composed article (a pack) in a popup and adds or replaces it in the current document.
 * The activity is launched with a composition id, and optionally an existing line key for edition
 * mode. It builds one radio-button bloc per composition bloc, listing eligible articles, then
 * appends pack-level caracteristic fields and optional per-key text fields. Each selection change
 * re-runs checkValEnable, which gates the validate button. Validation runs in an AsyncTask that
 * gathers every bloc's choice and caracs into ArticleCompoEditionDetails, removes the old parent
 * line in edition mode, hands the details to CommandeController.addOrUpdateMenu, saves the extra
 * fields, and returns the composition id as the activity result.
 */
package fr.zalritia.commons.activities.venteEdition;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.PopupResizableActivity;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.graphics.view.LMBRadioButton;
import fr.zalritia.commons.graphics.view.LMBRadioGroup;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.objects.CommandeController;
import fr.zalritia.commons.objects.MenuObject;
import fr.zalritia.commons.objects.OptionPreparation;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.document.DocDefaultCaracs;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The document from DocHolder and the selectedCaracs list are shared by all blocs. A carac chosen
 * in one bloc is pushed to every other bloc's field manager.
 */
public class PackEditionActivity extends PopupResizableActivity {

    /**
     * Request code used by both start methods, so the caller can recognise this activity's result.
     */
    public static final int REQUEST_MENU = 57134;
    private static final String SELECTED_ARTICLE_COMPOSITION_MENU_ID = "selected_menu_id";
    /**
     * Intent key for the edited line's key; any value above -1 switches onCreate into edition
     * mode.
     */
    private static final String DOC_LINE_EDITION = "doc_line_edition";
    /**
     * Result extra holding the composition key value, set only when validation succeeds.
     */
    public static final String INTENT_ID_ARTICLE = "intent_id_article";


    private LinearLayout menuContainer;
    private ArticleCaracsFieldsManager packPersonnalisation;

    private LMDocument document;
    private ArticleComposition menu;
    /**
     * One entry per composition bloc, in menu.getCompositionBlocs() order; checkValEnable,
     * addNewMenu and notifyOnCaracSelected all iterate it.
     */
    private List<EditionBlocArticle> editionBlocArticles;
    /**
     * Filled only in edition mode, and only when the edited line's article uses this composition;
     * validateMenu removes its first element from the document.
     */
    private List<LMBDocLineStandard> existingMenuLine;
    private List<LMBDocLineStandard> existingChildLines;
    private View validate;
    private boolean editionMode;
    private long idDocLine;
    /**
     * Loaded from the edited line or from the document defaults in onCreate, then merged by
     * notifyOnCaracSelected; manageOptionFor applies it to freshly built fields.
     */
    private List<ModelArticleCarac> selectedCaracs = new ArrayList<>();
    /**
     * True when the last checkValEnable found a non-parent article selected in every bloc.
     */
    private boolean valEnable;
    private CaracSpecialInterSport caracSpecialInterSport;

    /**
     * Labels of the blocs failing that check, rebuilt on every checkValEnable and listed by
     * onValidateMenuWithError.
     */
    private List<String> articleManquantList = new ArrayList<>();

    /**
     * Uses the article's composition id, or MenuObject.fixCompositionNull when the id is zero or
     * negative; if that still yields no positive id, nothing is launched and the caller gets no
     * result.
     */
    public static void start(Activity parentActivity, LMBArticle menu){

        long idMenu = menu.getIdArticleComposition();
        if(idMenu <= 0){
            idMenu = MenuObject.fixCompositionNull(menu);
            if(idMenu <= 0){
                return;
            }
        }

        Intent intent = new Intent(parentActivity, PackEditionActivity.class);
        intent.putExtra(SELECTED_ARTICLE_COMPOSITION_MENU_ID, idMenu);
        parentActivity.startActivityForResult(intent, REQUEST_MENU);
    }

    /**
     * Same lookup as the article variant, but also passes the line's key so the activity edits
     * that line instead of adding a new pack.
     */
    public static void start(Activity parentActivity, LMBDocLineStandard menuLine){
        long idMenu = menuLine.getArticle().getIdArticleComposition();
        if(idMenu <= 0){
            idMenu = MenuObject.fixCompositionNull(menuLine.getArticle());
            if(idMenu <= 0){
                return;
            }
        }
        Intent intent = new Intent(parentActivity, PackEditionActivity.class);
        intent.putExtra(SELECTED_ARTICLE_COMPOSITION_MENU_ID, idMenu);
        intent.putExtra(DOC_LINE_EDITION, menuLine.getKeyValue());
        parentActivity.startActivityForResult(intent, REQUEST_MENU);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the document and selectedCaracs must be loaded before
        // initArticlesDetails, because building the radio lines can already call manageOptionFor,
        // which reads selectedCaracs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack_edition_activity);

        document = DocHolder.getInstance().getNonNullCurrentDoc();

        menuContainer = findViewById(R.id.menu_edition_list_view);
        validate = findViewById(R.id.menu_edition_validate);
        validate.setOnClickListener(onValidateMenu);
        long idMenu = getIntent().getLongExtra(SELECTED_ARTICLE_COMPOSITION_MENU_ID, -1);
        // A line key of 0 still counts as edition mode, since only the -1 default is excluded.
        idDocLine = getIntent().getLongExtra(DOC_LINE_EDITION, -1);
        if(idDocLine > -1){
            editionMode = true;
        }

        if(editionMode){
            selectedCaracs = DocDefaultCaracs.getLineCaracs(document, idDocLine);
        }
        else {
            selectedCaracs = DocDefaultCaracs.getDefaultCaracs(document);
        }

        // When the composition no longer exists, every article pointing to this id is reset to -1
        // so later start calls go through fixCompositionNull. The activity then closes without
        // setting a result.
        menu = UIFront.getById(new LMBSimpleSelectById(ArticleComposition.class, idMenu));
        if(menu == null){
            QueryExecutor.rawQuery("UPDATE articles SET id_article_composition = -1 WHERE id_article_composition = "+idMenu);
            finish();
            return;
        }
        initArticlesDetails();
    }

    /**
     * With ConfigAPK.isIntersport(), the button stays tappable and only its listener is swapped,
     * so an incomplete selection leads to a confirmation popup. Otherwise the button is disabled
     * and dimmed to 0.45 alpha.
     */
    private void setValidationEnable(boolean b){
        if(ConfigAPK.isIntersport()){
            validate.setOnClickListener(b?onValidateMenu:onValidateMenuWithError);
        }
        else {
            validate.setOnClickListener(onValidateMenu);
            validate.setEnabled(b);
            validate.setAlpha(b?1:0.45f);
        }
    }

    private void initArticlesDetails() {
        TextView titre = findViewById(R.id.menu_edition_title);
        titre.setText(menu.getLibelle());
        // If the line's article belongs to another composition, existingMenuLine stays empty, and
        // validation adds a new pack without removing anything.
        if(editionMode){
            existingMenuLine = new ArrayList<>();
            existingChildLines = new ArrayList<>();
            LMBDocLineStandard menuLine = document.getDocLineByID(idDocLine);
            LMBArticle article = menuLine.loadFullArticle();
            if(article.getIdArticleComposition() == menu.getKeyValue()) {
                existingMenuLine.add(menuLine);
                existingChildLines.addAll(document.getAllChildrenLines(menuLine));
            }

        }
        editionBlocArticles = new ArrayList<>();
        // The container ends up holding, in order: the blocs, then the pack-level carac fields,
        // then the fields added by the CaracSpecialInterSport constructor.
        menuContainer.removeAllViews();
        for (ArticleComposition.ArticleCompositionBloc bloc : menu.getCompositionBlocs()) {
            EditionBlocArticle blocArticle = new EditionBlocArticle(bloc);
            editionBlocArticles.add(blocArticle);
            menuContainer.addView(blocArticle.generateView(menuContainer));
        }

        //le menu a des carac ?
        LinearLayout.LayoutParams caracLayParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LMBArticle article = menu.getArticle();
        // The listener is empty, so pack-level carac choices are not merged into selectedCaracs
        // and do not reach the blocs.
        packPersonnalisation = new ArticleCaracsFieldsManager(this, article, menuContainer, null, caracLayParam, LINE_STYLE.VERTICAL, InputGenerator.STYLE.BASIC, editionMode, new ArticleCaracsFieldsManager.ArticlesCaracsListener() {
            @Override
            public void onCaracSelected(ModelArticleCarac selectedCarac) {

            }

            @Override
            public void onFound(List<LMBArticle> articles) {
            }
        });
        packPersonnalisation.generateFields(this, false);

        // Built last so that its text fields are appended after the pack carac fields.
        caracSpecialInterSport = new CaracSpecialInterSport();

        // valEnable starts false, so this always runs on first display and sets the initial button
        // state.
        if(!valEnable){
            checkValEnable();
        }
    }

    /**
     * A bloc fails when it has no selection or its selection is a parent article still awaiting a
     * variant. For example, with two blocs where the first has a single preselected article and
     * the second has nothing chosen, valEnable becomes false and the list holds only the second
     * bloc's label.
     */
    private void checkValEnable(){
        valEnable = true;
        articleManquantList = new ArrayList<>();
        for (EditionBlocArticle editionBlocArticle : editionBlocArticles) {
            if (editionBlocArticle.selectedArticle == null || editionBlocArticle.selectedArticle.isParent()) {
                valEnable = false;
                articleManquantList.add(editionBlocArticle.lib);
            }
        }
        setValidationEnable(valEnable);
    }

    /**
     * forceNonCheck is passed only to the pack-level getLinesCaracs; bloc-level option fields are
     * always checked. It is true only when called from askForce.
     */
    private void validateMenu(Boolean forceNonCheck){
        LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(PackEditionActivity.this, getString(R.string.enregistrement));
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressHUD.showInView();
            }

            @Override
            protected Void doInBackground(Void... params) {
                CommandeController.ArticleCompoEditionDetails details = new CommandeController.ArticleCompoEditionDetails(menu.getKeyValue());
                try {
                    // Collecting the choices comes first, so a failing field check throws before
                    // the old line is removed or the document changes.
                    addNewMenu(details, forceNonCheck);
                    if(editionMode){
                        if(!existingMenuLine.isEmpty()) {
                            // Only the first old parent line is removed; addOrUpdateMenu then adds
                            // the new pack built from details.
                            LMBDocLineStandard lineStandard = existingMenuLine.remove(0); //l'ancienne ligne parente du menu
                            document.remove(lineStandard);
                        }
                    }
                    LMBDisplayerManager.getInstance().post(PackEditionActivity.this.menu.getArticle());
                    CommandeController.addOrUpdateMenu(document, details);

                    // Runs after addOrUpdateMenu, so the price update in save can find the pack's
                    // line and the info lines follow it.
                    if(caracSpecialInterSport != null){
                        caracSpecialInterSport.save();
                    }


                } catch (ArticleCaracsFieldsManager.FieldEmptyException | ArticleCaracsFieldsManager.CaracCheckException e) {
                    if(ConfigAPK.isIntersport()){
                        askForce();
                    }
                    e.printStackTrace();
                    cancel(true);
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Restores the button state that onValidateMenu disabled before starting.
                checkValEnable();
                Toast.makeText(PackEditionActivity.this, getActivity().getString(fr.zalritia.core.R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT).show();
                progressHUD.dismiss();
            }

            @Override
            protected void onPostExecute(Void s) {
                progressHUD.dismiss();
                Intent result = new Intent();
                result.putExtra(INTENT_ID_ARTICLE, menu.getKeyValue());
                setResult(RESULT_OK, result);
                // The result carries the composition id; the document is sent only after the
                // activity has been asked to finish.
                finish();
                document.sendToLMB();
            }
        };
        asyncTask.executeOnExecutor(ThreadPoolsManager.ROVERCASH_EXECUTOR);
    }

    /**
     * Answering Yes reruns validateMenu(true), which bypasses the pack-level carac checks only;
     * bloc option fields are still checked and can fail again.
     */
    private void askForce(){
        YesNoPopupNice popup = new YesNoPopupNice(getString(R.string.options_perso_manquant), getString(R.string.warning));
        popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean isYes) {
                if(isYes){
                    validateMenu(true);
                }
            }
        });
        popup.setYesButtonText(getString(R.string.forcer));
        popup.setNoButtonText(getString(R.string.back));
        popup.show(getActivity());
    }

    /**
     * Adds one CompositionAdded per bloc that has a selected article; blocs with no selection are
     * skipped, which can only happen on a forced validation. If any bloc's getLinesCaracs throws,
     * nothing is added to details.
     */
    private void addNewMenu(CommandeController.ArticleCompoEditionDetails details, Boolean forceNonCheck) throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
        List<CommandeController.ArticleCompoEditionDetails.CompositionAdded> lst = new ArrayList<>();
        for (EditionBlocArticle editionBlocArticle : editionBlocArticles) {
            LMBArticle article = editionBlocArticle.selectedArticle;
            OptionPreparation preparation = new OptionPreparation(article, editionBlocArticle.getLinesCaracs());
            if(article != null){
                lst.add(new CommandeController.ArticleCompoEditionDetails.CompositionAdded(preparation));
            }
        }
        details.addCompositions(lst);
        details.addListOfCaracs(packPersonnalisation.getLinesCaracs(forceNonCheck));
    }

    /**
     * Merges by carac key: an existing entry takes the new value, otherwise the carac is appended.
     * The whole list is then pushed to every bloc, so a choice in one bloc pre-fills the same
     * carac elsewhere.
     */
    private void notifyOnCaracSelected(ModelArticleCarac selectedCarac) {
        boolean exist = false;
        for (ModelArticleCarac modelArticleCarac : selectedCaracs) {
            if(modelArticleCarac.getCarac().getKeyValue() == selectedCarac.getCarac().getKeyValue()){
                exist = true;
                modelArticleCarac.setValue(selectedCarac.getValue());
                break;
            }
        }
        if(!exist){
            selectedCaracs.add(selectedCarac);
        }
        for (EditionBlocArticle editionBlocArticle : editionBlocArticles) {
            editionBlocArticle.notifyOnCaracsSelected(selectedCaracs);
        }
    }


    /**
     * One composition bloc: its label, the candidate articles, the chosen article, and the field
     * manager for that article's options.
     */
    private class EditionBlocArticle{

        private LMBRadioGroup articleContainer;
        private String lib;
        private List<LMBArticle> articles;
        private LMBArticle selectedArticle;
        /**
         * Null until manageOptionFor runs for an article needing options; replaced each time
         * another such article is chosen.
         */
        private ArticleCaracsFieldsManager articleCaracsFieldsManager;


        /**
         * Candidates are the rule's explicit articles plus, for each rule category, the available
         * (statut_dispo = 1) articles from MenuObject.getArticlesForCateg. With no rule the list
         * stays empty and the bloc can never validate.
         */
        private EditionBlocArticle(ArticleComposition.ArticleCompositionBloc bloc) {
            lib = bloc.getLibelle();
            ArticleComposition.ArticleCompositionRegleComposants compositionRegleComposant = menu.getCompositionRegleComposantsForBloc(bloc.getKeyValue());
            articles = new ArrayList<>();
            if(compositionRegleComposant == null){
                return ;
            }
            articles.addAll(compositionRegleComposant.getArticles());
            for (LMBCategArticle categArticle : compositionRegleComposant.getCategories()) {
                List<Long> longs = MenuObject.getArticlesForCateg(categArticle);
                // The id list's toString brackets become parentheses, so [3, 7] turns into "IN (3,
                // 7)".
                List<LMBArticle> listOf = UIFront.getListOf(new LMBSimpleSelect(ModelBridge.getInstance().getArticle(), "articles.statut_dispo = 1  AND articles.id_article IN "+longs.toString().replace("[", "(").replace("]", ")")), true);
                if(listOf != null) {
                    articles.addAll(listOf);
                }
            }
            if(articles.size() == 1){
                //s'il n'y a qu'un article on le pré selectionne
                selectedArticle = articles.get(0);
            }
        }

        private void notifyOnCaracsSelected(List<ModelArticleCarac> modelArticleCaracs){
            if(articleCaracsFieldsManager != null){
                articleCaracsFieldsManager.notifyOnCaracSelected(modelArticleCaracs);
            }
        }

        /**
         * Returns an empty list when no option fields were built for this bloc.
         */
        private List<DocLineCarac> getLinesCaracs() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
            if(articleCaracsFieldsManager == null){
                return new ArrayList<>();
            }
            return articleCaracsFieldsManager.getLinesCaracs();
        }


        /**
         * Each candidate gets its own radio line, inserted at its index so the display order
         * matches the articles list.
         */
        private View generateView(ViewGroup parent){
            LayoutInflater layoutInflater = getLayoutInflater();
            View v = layoutInflater.inflate(R.layout.pack_edition_adapter, parent, false);
            TextView title = v.findViewById(R.id.menu_regle_title);
            title.setText(lib);

            articleContainer = v.findViewById(R.id.pack_articles_container);
            articleContainer.removeAllViews();
            for (int i = 0; i < articles.size(); i++) {
                LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                articleContainer.addView(generateLineFor(articles.get(i)), i, par);
            }

            return v;
        }

        private View generateLineFor(LMBArticle article){
            View input = getLayoutInflater().inflate(R.layout.pack_article_line_edition, articleContainer, false);
            LMBRadioButton rb = input.findViewById(R.id.regle_article_lib);
            rb.setText(article.getLibelle());

            LinearLayout optionContainer = input.findViewById(R.id.pack_line_options_container);

            // Checking a line records its article; option fields are shown only for parents or
            // articles with caracs, and hidden otherwise. Validation is re-evaluated after every
            // toggle.
            rb.setOnListener(val -> {
                if(val) {
                    selectedArticle = article;
                }
                if(val && (article.isParent() || !article.getArticleCaracs().isEmpty())) {
                    manageOptionFor(rb, optionContainer, article);
                }
                else {
                    optionContainer.setVisibility(View.GONE);
                }
                checkValEnable();
            });

            // Pre-checks the line when its article is the current selection, or is a child of the
            // selected article, which covers the single preselected candidate and variants.
            if(selectedArticle != null){
                if(article.getKeyValue() == selectedArticle.getKeyValue() || (article.isChild() && article.getIdParent() == selectedArticle.getKeyValue())) {
                    rb.setChecked(true);
                    if (article.isParent() || !article.getArticleCaracs().isEmpty()) {
                        manageOptionFor(rb, optionContainer, article);
                    }
                }
            }

            return input;
        }

        /**
         * Fields are rebuilt from scratch at 166dp width with a 10dp right margin each, and the
         * bloc's previous field manager is replaced.
         */
        private void manageOptionFor(LMBRadioButton rb, LinearLayout optionContainer, LMBArticle article){
            optionContainer.removeAllViews();
            int caracWidth = (int) DisplayUtils.convertDpToPixel(166, PackEditionActivity.this);
            int caracMargin = (int) DisplayUtils.convertDpToPixel(10, PackEditionActivity.this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(caracWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, caracMargin, 0);
            articleCaracsFieldsManager = new ArticleCaracsFieldsManager(getActivity(), article, optionContainer, optionContainer, param, LINE_STYLE.VERTICAL, InputGenerator.STYLE.BASIC, editionMode, new ArticleCaracsFieldsManager.ArticlesCaracsListener() {

                @Override
                public void onCaracSelected(ModelArticleCarac selectedCarac) {
                    notifyOnCaracSelected(selectedCarac);
                }

                @Override
                public void onFound(List<LMBArticle> articles) {
                    // As carac choices narrow a parent to its variants, exactly one match becomes
                    // the selection; zero or several matches clear it, which blocks validation.
                    selectedArticle = articles.size() == 1?articles.get(0):null;
                    checkValEnable();
                    if(articles.isEmpty()){
                        // No match gets a red border and a toast; any match restores the grey
                        // border.
                        rb.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dr_contour_red_rounded_5));
                        RCToast.makeText(getActivity(), getString(R.string.aucun_article_correspond_selection), Toast.LENGTH_SHORT);
                    }
                    else {
                        rb.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dr_contour_light_grey_rounded));

                    }
                }
            });
            articleCaracsFieldsManager.generateFields(getActivity());
            // Applies the shared carac choices right after the fields are built, so values picked
            // in other blocs appear here at once.
            articleCaracsFieldsManager.notifyOnCaracSelected(selectedCaracs);
            optionContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks for the first carac of the composition's article whose trimmed ref_carac equals the
     * literal below. Each of that carac's values gets its own Champs set of three text fields.
     */
    private class CaracSpecialInterSport{

        private List<Champs> champs;

        private CaracSpecialInterSport(){
            champs = new ArrayList<>();
            for (ArticleCarac articleCarac : menu.getArticle().getLstCaracs()) {
                LMBCaracteristique caracteristique = articleCarac.getCarac();
                if(caracteristique != null) {
                    if (caracteristique.getDataAsString("ref_carac").trim().equals("intersport_flocage_optionnel")) {
                        List<String> values = articleCarac.getValues();
                        for (String v : values) {
                            Champs c = new Champs(v);
                            champs.add(c);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Starts from the composition's unit price TTC and adds each Champs amount. When the total
         * is positive, it updates the first standard line whose article key matches the
         * composition article, then saves the document. For example, a price of 20 with one key
         * filled with a number and a name gives 20 + 4 + 5 = 29. Because the total starts at the
         * unit price, any positive price triggers the update even with no fields filled.
         */
        private void save(){
            BigDecimal infoPrice = menu.getPuTTC();
            for (Champs champ : champs) {
                infoPrice = infoPrice.add(champ.save());
            }
            if(infoPrice.compareTo(BigDecimal.ZERO) > 0){
                for (LMBDocLine line : (List<LMBDocLine>) PackEditionActivity.this.document.getDocLines()) {
                    if(line instanceof LMBDocLineStandard){
                        LMBArticle article = line.getArticle();
                        LMBArticle menuArticle = menu.getArticle();
                        if(article.getKeyValue() == menuArticle.getKeyValue()){ //NE PAS UTILISER .equals
                            PackEditionActivity.this.document.updatePuOf(line, infoPrice);
                            break;
                        }
                    }
                }
                PackEditionActivity.this.document.doSaveOrUpdate();
            }


        }

        /**
         * The three fields per key are read directly in save, which is why each field's own save
         * override does nothing.
         */
        private class Champs{
            private TextFillFieldLine numero;
            private TextFillFieldLine initiales;
            private TextFillFieldLine nom;

            private String key;

            private Champs(String key) {
                this.key = key;
                numero = new TextFillFieldLine.Basic(getString(R.string.flocage_, key, getString(R.string.numero)), LINE_STYLE.VERTICAL, "", true, null) {
                    @Override
                    public void save(String value) {

                    }

                    @Override
                    public boolean checkValue(String value) {
                        // A field counts as valid only when it is not empty.
                        return !value.isEmpty();
                    }
                };
                menuContainer.addView(numero.generateView(getLayoutInflater(), menuContainer));

                initiales = new TextFillFieldLine.Basic(getString(R.string.flocage_, key, getString(R.string.initiales)), LINE_STYLE.VERTICAL, "", true, null) {
                    @Override
                    public void save(String value) {

                    }

                    @Override
                    public boolean checkValue(String value) {
                        return !value.isEmpty();
                    }
                };
                menuContainer.addView(initiales.generateView(getLayoutInflater(), menuContainer));

                nom = new TextFillFieldLine.Basic(getString(R.string.flocage_, key, getString(R.string.name)), LINE_STYLE.VERTICAL, "", true, null) {
                    @Override
                    public void save(String value) {

                    }

                    @Override
                    public boolean checkValue(String value) {
                        return !value.isEmpty();
                    }
                };
                menuContainer.addView(nom.generateView(getLayoutInflater(), menuContainer));
            }

            /**
             * Each filled field adds a line, joined by newlines, and a fixed amount: 4 for the
             * number, 4 for the initials, 5 for the name. For example, a number and a name give
             * two text lines and return 9. An info line is added to the document only when some
             * text was entered.
             */
            private BigDecimal save(){
                BigDecimal progressive = BigDecimal.ZERO;
                StringBuilder docLine = new StringBuilder();
                if(!numero.getValue().isEmpty()){
                    docLine = new StringBuilder(getString(R.string.flocage_, key, getString(R.string.numero_, numero.getValue())));
                    progressive = progressive.add(new BigDecimal(4));
                }
                if(!initiales.getValue().isEmpty()){
                    docLine.append(docLine.length() > 0 ? "\n":"").append(getString(R.string.flocage_, key, getString(R.string.initiales_, initiales.getValue())));
                    progressive = progressive.add(new BigDecimal(4));
                }
                if(!nom.getValue().isEmpty()){
                    docLine.append(docLine.length() > 0 ? "\n":"").append(getString(R.string.flocage_, key, getString(R.string.name_, nom.getValue())));
                    progressive = progressive.add(new BigDecimal(5));
                }
                if(docLine.length() > 0) {
                    document.addDocLineInfo(new LMBDocLineInfo(document, docLine.toString(), ""));
                }
                return progressive;
            }
        }
    }

    /**
     * The button is disabled before validation starts so repeated taps cannot launch a second
     * task; onCancelled restores it.
     */
    private View.OnClickListener onValidateMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setValidationEnable(false);
            validateMenu(false);
        }
    };

    /**
     * Used only under ConfigAPK.isIntersport() while the selection is incomplete. It lists the
     * missing bloc labels joined by ", ", and Yes validates without forcing the carac checks.
     */
    private View.OnClickListener onValidateMenuWithError = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            YesNoPopupNice popupNice = new YesNoPopupNice(getString(R.string.articles_manquant) + StringUtils.join(articleManquantList.toArray(), ", "), getString(R.string.warning));
            popupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean isYes) {
                    if(isYes){
                        validateMenu(false);
                    }
                }
            });
            popupNice.setYesButtonText(getString(R.string.forcer));
            popupNice.setNoButtonText(getString(R.string.back));
            popupNice.show(getActivity());
        }
    };
}
