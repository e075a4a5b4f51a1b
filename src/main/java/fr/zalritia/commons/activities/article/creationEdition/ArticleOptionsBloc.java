/*
 * Abstract base for the optional article edition lines: a characteristics manager, a stock toggle,
 * a declinaisons button or toggle, and a preparation-options toggle. Subclasses call the generate
 * methods they want, and each one adds its line only when its feature flag, and in some cases the
 * article's parent state, allows it. Characteristics picked from the spinner are tracked in
 * lstCaracsArticle, which the spinner line and its inner add-input both read and write, and on
 * save only the entries that hold values are handed to the article. The stock and options toggles
 * write their state into the article on save, and a changed stock quantity goes through inventory
 * generation.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ObjetArticleCaracEdition;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.view.fillField.DummyField;
import fr.zalritia.commons.graphics.view.fillField.SpinnerAddFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerAddInputField;
import fr.zalritia.commons.graphics.view.fillField.ToggleFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UnlikeValuable;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class ArticleOptionsBloc<A extends LMBArticle> extends ArticleEditionBloc<A> {
    /**
     * Working list shared by CaracsManagerFillFieldLine, which checks it for duplicates and saves
     * from it, and CaracsSpinnerAdd, which adds and removes entries. Personalisable
     * characteristics are never put in it.
     */
    private List<ArticleCarac> lstCaracsArticle = new ArrayList<>();

    protected ToggleFillFieldLine optionPrepaFillFieldLine;
    /**
     * Stays null unless generateCaracsSpinner added the line; onClickAddCarac reaches it through
     * this line's own add buttons.
     */
    protected CaracsManagerFillFieldLine spinnerCaracs;
    protected StockToggle stockToggleFillFieldLine;


    public ArticleOptionsBloc(A article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(article, articleEvent, editionMode);
    }


    protected void generateCaracsSpinner() {
        if (Fonctionnalites.catalogue.catalogueCaracs.get()) {
            // The assignment inside the call keeps a handle for onClickAddCarac, and createCarac()
            // decides whether an add button is displayed.
            addFieldFillLine(spinnerCaracs = new CaracsManagerFillFieldLine(getListCaracs(), ActionAccess.getInstance().createCarac(), Log_User.Element.FICHE_ARTICLE_CARACS));
        }
    }

    protected void generateStockToggle() {
        // Parent articles get no stock line, and neither does any article when stock adjustment is
        // disabled.
        if (Fonctionnalites.stock.ajustementStock.get() && !article.isParent()) {
            addFieldFillLine(stockToggleFillFieldLine = new StockToggle(Log_User.Element.FICHE_ARTICLE_GESTION_STOOK));
        }
    }

    protected void generateDeclinaisonsButton() {
        if (article.isParent() && Fonctionnalites.catalogue.declinaisons.get()) {
            // A button-only line for parent articles: its label is create_declinaisons when the
            // article has no declinaison group yet and edit_declinaisons otherwise.
            addFieldFillLine(new DummyField(Log_User.Element.FICHE_ARTICLE_GESTION_DECLINAISON) {

                @Override
                protected View initField(LayoutInflater inflater, ViewGroup parent) {
                    View viewDeclinaisons = inflater.inflate(R.layout.dummy_button_edit_menu, parent, false);
                    TextView edt_text = (TextView) viewDeclinaisons.findViewById(R.id.edt_text);
                    DisplayUtils.addRippleEffect(edt_text);
                    edt_text.setText(activity.getString(article.getDeclinaisonGroupe() == null ? R.string.create_declinaisons : R.string.edit_declinaisons));
                    // Calling findViewById on edt_text with its own id returns edt_text itself, so
                    // the click listener sits on the label view.
                    edt_text.findViewById(R.id.edt_text).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only posts GO_EDIT_DECLINAISONS with no payload; the article event
                            // receiver handles the navigation.
                            articleEvent.postEvent(ArticleEditionWindow.Codes.GO_EDIT_DECLINAISONS, null);
                        }
                    });

                    return viewDeclinaisons;
                }

                @Override
                public void save(Object value) {

                }
            });
        }
    }

    protected void generateDeclinaisonsToggle() {
        if (Fonctionnalites.catalogue.declinaisons.get()) {
            // Starts off. Saving while it is on posts EDIT_DECLINAISONS_ON_SAVE, and saving while
            // it is off posts nothing.
            addFieldFillLine(new ToggleFillFieldLine(activity.getString(R.string.create_article_declinaisons), null, false, Log_User.Element.FICHE_ARTICLE_GESTION_DECLINAISON) {

                @Override
                public void save(Boolean value) {
                    if (value) {
                        articleEvent.postEvent(ArticleEditionWindow.Codes.EDIT_DECLINAISONS_ON_SAVE, null);
                    }
                }

                @Override
                protected void initOtherContent() {
                    super.initOtherContent();
                    // Replaces the toggle listener, so it logs the action itself before calling
                    // the onDeclinaisonsToggle hook.
                    toggle.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                        @Override
                        public void OnButtonToggled(ToggleButtonAnimation toggleButton, boolean toggled) {
                            logUser();
                            onDeclinaisonsToggle(toggled);
                        }
                    });
                }
            });
        }
    }

    /**
     * The line is offered only when at least one preparation-option characteristic exists, and it
     * starts on when the article already has options.
     */
    protected void generateOptionsPreparationToggle(String libelle, Log_User.Element elementLog, Object... args) {
        List<LMBCaracteristique> lstCaracs = LMBCaracteristique.selectOptionsPreparationCaracs();
        if (!lstCaracs.isEmpty()) {
            addFieldFillLine(optionPrepaFillFieldLine = new OptionPrep(libelle, lstCaracs, !article.getLstOptions().isEmpty(), elementLog, args));
        }
    }

    /**
     * Hook for subclasses, called on every declinaisons toggle change; it does nothing by default.
     */
    protected void onDeclinaisonsToggle(boolean toggled) {

    }

    /**
     * Selects the characteristics offered in the spinner: defaut_declinaison is matched against
     * "0", and the doc and option_personnalisation_vente usages are both excluded.
     */
    private List<LMBCaracteristique> getListCaracs() {
        SearchEngine engine = new SearchEngine();
        engine.addFilter(new ColumnFilter("caracs", "defaut_declinaison", new AlikeValuable(String.valueOf(0))));
        engine.addFilter(new ColumnFilter("caracs", "usage", new UnlikeValuable(LMBCaracteristique.Usages.doc.toString())));
        engine.addFilter(new ColumnFilter("caracs", "usage", new UnlikeValuable(LMBCaracteristique.Usages.option_personnalisation_vente.toString())));
        return UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, engine.generateWhereClause()));
    }

    /**
     * The popup forces a text input. On validation it creates an article-usage characteristic
     * named by the input, saves and sends it, adds its row, reloads the spinner so the new entry
     * is listed, and resets the selection to position 0, which the item listener ignores.
     */
    protected void onClickAddCarac() {
        final InputPopupNice inputPopupNice = new InputPopupNice(activity.getString(R.string.add_carac));
        inputPopupNice.setForceInput(true);
        inputPopupNice.setLargeInput(true);
        inputPopupNice.setInputType(InputType.TYPE_CLASS_TEXT);
        inputPopupNice.setOnValidateListener((result) -> {
            LMBCaracteristique newCarac = LMBCaracteristique.createSimpleCarac(LMBCaracteristique.Usages.article, result);
            newCarac.saveAndSend();
            spinnerCaracs.addCaracToLayout(newCarac);
            spinnerCaracs.setValues(getListCaracs());
            spinnerCaracs.setSelection(0);

        });
        inputPopupNice.show(activity);
    }


    /**
     * The toggle starts from haveGestionStock(), and its details area holds the stock quantity
     * field.
     */
    public class StockToggle extends ToggleFillFieldLine {

        private View detailsContainer;
        private EditText edtStock;

        public StockToggle(Log_User.Element elementLog, Object... args) {
            super(activity.getString(R.string.create_article_gestion_stock), null, article.haveGestionStock(), elementLog, args);
        }

        @Override
        public void save(Boolean value) {
            if (value) {
                // A new article, where editionMode is false, asks for validation of the generated
                // inventory when the article is saved.
                boolean needValidationOnSave = !editionMode;

                article.setGestionStock(true);
                BigDecimal qtStock = GetterUtil.getBigDecimal(edtStock.getText().toString());
                // compareTo ignores scale, so with a stock of 5 the input "5.00" triggers nothing,
                // while "8" generates an inventory that brings the stock to 8.
                if (qtStock.compareTo(article.getStock()) != 0) {
                    LMBArticle.generateInventaireAndUpdateStock(article, qtStock, null, needValidationOnSave);
                }
            } else {
                // Turning stock management off sets the stock to zero directly, with no inventory.
                article.setGestionStock(false);
                article.setStock(BigDecimal.ZERO);
            }
        }

        public EditText getStockEdt() {
            return edtStock;
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.stock_toggle_fill_field_line;
        }

        @Override
        protected void initOtherContent() {
            super.initOtherContent();
            // The details area and the quantity field are looked up in fieldView after the base
            // content is initialised.
            detailsContainer = fieldView.findViewById(R.id.details);
            edtStock = (EditText) fieldView.findViewById(R.id.edt_stock);

            toggle.setToggled(article.haveGestionStock());
            toggle.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(ToggleButtonAnimation toggleButton, boolean toggled) {
                    logUser();
                    // The details area follows the toggle, and the keyboard is hidden when the
                    // toggle is turned off so it does not stay open over a hidden field.
                    updateEditStock();
                    if (!toggled) {
                        KeyboardUtils.hideKeyboard(activity, edtStock);
                    }
                }
            });
            edtStock.setText(StocksHolder.toPlainString(article.getStock()));
            // Brings the details visibility in line with the initial toggle state.
            updateEditStock();
        }

        private void updateEditStock() {
            detailsContainer.setVisibility(toggle.isToggled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Spinner line whose selection is not kept as a value: picking an entry adds a characteristic
     * row and then resets the spinner to position 0.
     */
    private class CaracsManagerFillFieldLine extends SpinnerAddFillFieldLine<LMBCaracteristique> {

        private CaracsSpinnerAdd caracsSpinnerAdd;
        private boolean showAdd;

        public CaracsManagerFillFieldLine(List<LMBCaracteristique> listCaracs, boolean displayAddButton, Log_User.Element elementLog, Object... args) {
            super(activity.getString(R.string.caracteristiques), LINE_STYLE.ARTICLE_EDITION, listCaracs, null, elementLog, args);
            this.showAdd = displayAddButton;
        }

        @Override
        public void onClickAdd() {
            onClickAddCarac();
        }

        @Override
        protected void initOtherContent() {
            super.initOtherContent();
            setOnItemSelectedListener(itemSelectedListener);
        }

        @Override
        protected SpinnerAddInputField<LMBCaracteristique> generateSpinnerAddInput() {
            // The reference is kept so that addCaracToLayout and the item listener can reach the
            // rows container.
            caracsSpinnerAdd = new CaracsSpinnerAdd(values, showAdd, Log_User.Element.FICHE_ARTICLE_CARACS_ADD);
            return caracsSpinnerAdd;
        }

        private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the resting selection set after each pick, so it is ignored. A
                // characteristic already in lstCaracsArticle with the same key adds nothing, and
                // the selection then stays on it. For example, picking the entry at position 3
                // once adds a row and resets the spinner to 0, while picking it a second time
                // finds it already present.
                if (position > 0) {
                    LMBCaracteristique carac = getValue();
                    if (!containsCarac(carac)) {
                        caracsSpinnerAdd.addCaracToLayout(carac);
                        setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        @Override
        public void save(LMBCaracteristique value) {
            List<ArticleCarac> simpleCarac = new ArrayList<>();
            for (ArticleCarac articleCarac : lstCaracsArticle) {
                if (!articleCarac.getValues().isEmpty()) {
                    simpleCarac.add(articleCarac);
                }
            }
            article.addListOfCaracs(simpleCarac);
        }

        @Override
        public boolean checkValue(LMBCaracteristique value) {
            return true;
        }

        public void addCaracToLayout(LMBCaracteristique carac) {
            caracsSpinnerAdd.addCaracToLayout(carac);
        }

        /**
         * Matches by key through Objects.equals, so two null keys also count as a match.
         */
        private boolean containsCarac(LMBCaracteristique carac) {
            for (ArticleCarac articleCarac : lstCaracsArticle) {
                if (Objects.equals(articleCarac.getCarac().getKeyValue(), carac.getKeyValue())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Add-input that also owns the container of characteristic rows shown under the spinner.
     */
    private class CaracsSpinnerAdd extends SpinnerAddInputField<LMBCaracteristique> {

        private LinearLayout caracsContainer;

        public CaracsSpinnerAdd(List<LMBCaracteristique> values, boolean displayAddButton, Log_User.Element elementLog, Object... args) {
            super(activity.getString(R.string.ajouter_caracteristique), values, displayAddButton, elementLog, args);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.spinner_fill_field_article_caracs;
        }

        @Override
        protected int getSpinnerResId() {
            return R.id.spinner;
        }

        @Override
        protected int getButtonAddResId() {
            return R.id.button;
        }


        @Override
        public void onClickAdd() {
            onClickAddCarac();
        }

        @Override
        protected void initOtherSettings() {
            super.initOtherSettings();
            // Looks up the container, then recreates one entry per characteristic the article
            // already has, with its stored value.
            caracsContainer = (LinearLayout) spinnerView.findViewById(R.id.container);

            List<? extends ModelCarac> caracsArticle = article.getArticleCaracs(false);
            for (ModelCarac c : caracsArticle) {
                LMBCaracteristique carac = c.getCarac();
                String value = c.getValue();
                addCaracToLayout(carac, value);
            }
        }

        public void addCaracToLayout(LMBCaracteristique carac) {
            addCaracToLayout(carac, "");
        }

        /**
         * Every non-personalisable characteristic enters lstCaracsArticle. Only types other than
         * CHOIX_SIMPLE and CHOIX_MULTIPLE get an editable row; the choice types are tracked
         * without one.
         */
        private void addCaracToLayout(LMBCaracteristique carac, String value) {
            final ArticleCarac articleCarac = new ArticleCarac(carac, value);
            if (!carac.isPersonnalisable()) {
                lstCaracsArticle.add(articleCarac);
            }

            if (!LMBCaracteristique.Type.CHOIX_SIMPLE.equals(carac.getTypeCarac()) && !LMBCaracteristique.Type.CHOIX_MULTIPLE.equals(carac.getTypeCarac())) {
                final View viewCarac = activity.getLayoutInflater().inflate(R.layout.object_carac_article, null, false);
                final TextView lib_carac = (TextView) viewCarac.findViewById(R.id.txt_lib_carac);
                final EditText edt_value = (EditText) viewCarac.findViewById(R.id.edt_value_carac);
                final ImageView imgDelete = (ImageView) viewCarac.findViewById(R.id.img_delete_carac);

                lib_carac.setText(carac.getLib());
                edt_value.setText(value);
                // Writes each edit into the same ArticleCarac object held in lstCaracsArticle, so
                // save sees typed values without any further copying.
                edt_value.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        articleCarac.setValue(s.toString());
                    }
                });
                // Personalisable rows have no delete icon. For the others, deleting removes both
                // the view and the list entry, which keeps the screen and lstCaracsArticle in
                // step.
                if (carac.isPersonnalisable()) {
                    imgDelete.setVisibility(View.GONE);
                } else {
                    imgDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            caracsContainer.removeView(viewCarac);
                            lstCaracsArticle.remove(articleCarac);
                        }
                    });
                }
                viewCarac.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                caracsContainer.addView(viewCarac);
            }
        }
    }

    /**
     * Holds one ObjetArticleCaracEdition per preparation characteristic, each prefilled from the
     * article's option values for that characteristic.
     */
    private class OptionPrep extends ToggleFillFieldLine {
        private LinearLayout optionsContainer;
        private List<ObjetArticleCaracEdition> articleCaracEditions = new ArrayList<>();
        private List<LMBCaracteristique> lstCaracs;

        public OptionPrep(String libelle, List<LMBCaracteristique> lstCaracs, boolean show, Log_User.Element elementLog, Object... args) {
            super(libelle, null, show, elementLog, args);
            this.lstCaracs = lstCaracs;
        }

        @Override
        public void save(Boolean value) {
            final List<OptionPersonnalisationVente> listObject = new ArrayList<>();
            for (ObjetArticleCaracEdition objectPleinAhsEdition : articleCaracEditions) {
                OptionPersonnalisationVente optionPersonnalisationVente = objectPleinAhsEdition.getSelectedArticleOption();
                if (optionPersonnalisationVente != null && objectPleinAhsEdition.isToggled()) {
                    listObject.add(optionPersonnalisationVente);
                }
            }
            article.addListOfOption(listObject);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.toggle_fill_field_line_options_preparation;
        }

        @Override
        protected void initOtherContent() {
            super.initOtherContent();
            optionsContainer = (LinearLayout) fieldView.findViewById(R.id.options_container);
            // The container is emptied before the editors for each characteristic are added.
            optionsContainer.removeAllViews();
            if (lstCaracs.size() > 0) {
                for (LMBCaracteristique carac : lstCaracs) {
                    ObjetArticleCaracEdition objetArticleCaracEdition = new ObjetArticleCaracEdition(activity, carac, article.getOptionValues(carac.getKeyValue()));
                    articleCaracEditions.add(objetArticleCaracEdition);
                    optionsContainer.addView(objetArticleCaracEdition.getView());
                }
                // The options start visible only when the line starts toggled, that is, when the
                // article already had options.
                optionsContainer.setVisibility(getValue() ? View.VISIBLE : View.GONE);
            } else {
                optionsContainer.setVisibility(View.GONE);
            }
            toggle.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(ToggleButtonAnimation toggleButton, boolean toggled) {
                    logUser();
                    // Showing and hiding the options follows the toggle, and the keyboard is
                    // hidden when the toggle is turned off.
                    optionsContainer.setVisibility(toggled ? View.VISIBLE : View.GONE);
                    if (!toggled) {
                        KeyboardUtils.hideKeyboard(activity);
                    }
                }
            });
        }
    }
}
