/*
 * Builds one labelled spinner per declinaison of an article group and turns the user's picks into
 * a filtered article search. initSpinners must run first: it clears the container, adds a
 * label-plus-spinner view and a 20 dp spacer for each declinaison, and records each spinner under
 * its carac id. Each spinner's listener adds, replaces or removes its characteristic in
 * selectedCaracs, reruns the search through DeclinaisonUtils and hands the result to the
 * OnResearchExecuted callback. After its first callback, a listener also rebuilds the other
 * spinners so they only list values compatible with the other choices. When exactly one article
 * matches, spinners still on their first position are filled from that article's stored
 * characteristics.
 */
package fr.zalritia.commons.activities.article;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAbstractSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesDeclinaisons.ArticleDeclinaison;
import fr.zalritia.core.model.articlesDeclinaisons.DeclinaisonUtils;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.StringsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDeclinaisonSpinner {

    private Context context;
    private LayoutInflater inflater;
    private LinearLayout spinnerContainer;
    protected LMBDeclinaisonGroupe groupe;
    private OnResearchExecuted onResearchExecuted;
    /**
     * Holds at most one entry per characteristic key, because manageSelectedArticleCarac replaces
     * an entry with the same key instead of adding a second one.
     */
    protected List<ArticleCarac> selectedCaracs;
    private LMBArticle selectedChild;
    /**
     * Set to true by the first onItemSelected callback from any spinner; nothing shown here sets
     * it back to false.
     */
    private boolean isSelected;

    private int itemLayoutID = R.layout.article_declinaison_layout;
    /**
     * -1 keeps the adapter's own layout. These IDs are applied only when initSpinners received a
     * non-null child article.
     */
    private int baseLayoutID = -1;
    private int dropDownLayoutID = -1;
    /**
     * When false, the inflated spinner keeps its own size instead of being forced to 200 by 60 dp;
     * the rest of the styling in applyLayout is applied either way.
     */
    private boolean applyLayout = true;

    /**
     * Lets setDefaultCarac reach the spinner for a characteristic by its key, without walking the
     * container.
     */
    private HashMap<Long, Spinner> spinnersByCarac = new HashMap<>();

    public ArticleDeclinaisonSpinner(Context context, LayoutInflater inflater, LinearLayout spinnerContainer, LMBDeclinaisonGroupe groupe, OnResearchExecuted onResearchExecuted) {
        this.context = context;
        this.inflater = inflater;
        this.spinnerContainer = spinnerContainer;
        this.groupe = groupe;
        this.onResearchExecuted = onResearchExecuted;
        this.isSelected = false;
    }

    /**
     * The layout setters only affect spinners and adapters built afterwards, so they must be
     * called before initSpinners.
     */
    public void setItemLayout(int layout) {
        itemLayoutID = layout;
    }

    public void setBaseLayout(int layout) {
        baseLayoutID = layout;
    }

    public void setDropDownLayout(int layout) {
        dropDownLayoutID = layout;
    }

    public void setApplyLayout(boolean applyLayout) {
        this.applyLayout = applyLayout;
    }

    public void initSpinners(LMBArticle selectedChild) {
        // Must be stored before any view is built, because generateAdapterSpinner reads it to
        // choose each spinner's initial selection.
        this.selectedChild = selectedChild;
        selectedCaracs = new ArrayList<>();

        spinnerContainer.removeAllViews();
        // With no group, the container stays empty and selectedCaracs stays empty, so later
        // searches never start.
        if (groupe == null) {
            return;
        }

        for (ArticleDeclinaison declinaison : (List<ArticleDeclinaison>) groupe.getArticleDeclinaisons()) {
            View newDeclinaisonView = generateViewDeclinaison(context, declinaison);
            spinnerContainer.addView(newDeclinaisonView);

            //Add white space
            View viewDevider = new View(context);
            // The spacer is a 20 by 20 dp square added after every declinaison view. As a result,
            // the container holds two children per declinaison, and child indices do not line up
            // with declinaison indices.
            LinearLayout.LayoutParams deliderParams = new LinearLayout.LayoutParams((int) DisplayUtils.convertDpToPixel(20, context), (int) DisplayUtils.convertDpToPixel(20, context));
            viewDevider.setLayoutParams(deliderParams);
            spinnerContainer.addView(viewDevider);

            Spinner declinaisonSpinner = (Spinner) newDeclinaisonView.findViewById(R.id.article_declinaison_spinner);
            spinnersByCarac.put(declinaison.getIdCarac(), declinaisonSpinner);
        }
    }

    /**
     * Selects the first item whose raw string equals value exactly. Nothing happens if the
     * characteristic has no spinner or the value is not listed. As everywhere a selection is set
     * in code here, the tag mirrors the selected index.
     */
    public void setDefaultCarac(LMBCaracteristique carac, String value) {
        if (spinnersByCarac.containsKey(carac.getKeyValue())) {
            Spinner relativeSpinner = spinnersByCarac.get(carac.getKeyValue());
            for (int i = 0; i < relativeSpinner.getAdapter().getCount(); i++) {
                if (((String) relativeSpinner.getItemAtPosition(i)).equals(value)) {
                    relativeSpinner.setSelection(i);
                    relativeSpinner.setTag(i);
                    return;
                }
            }
        }
    }

    public boolean isSelected(){
        return isSelected;
    }

    /**
     * Replaces any entry with the same characteristic key, or appends a new one. Either way it
     * reruns the search as a non-removal, so a single match can autofill other spinners. Returning
     * straight after remove means the for-each never continues over the modified list.
     */
    private void manageSelectedArticleCarac(ArticleCarac articleCarac) {
        for (ArticleCarac carac : selectedCaracs) {
            if (carac.getCarac().getKeyValue() == articleCarac.getCarac().getKeyValue()) {
                selectedCaracs.remove(carac);
                selectedCaracs.add(articleCarac);
                executeNewResearch(false);
                return;
            }
        }
        selectedCaracs.add(articleCarac);
        executeNewResearch(false);
    }

    /**
     * Does nothing, not even a search, when the characteristic is not in selectedCaracs. Otherwise
     * it searches with fromSupression true, so no autofill follows.
     */
    private void removeArticleCarac(LMBCaracteristique carac) {
        for (ArticleCarac articleCarac : selectedCaracs) {
            if (carac.getKeyValue() == articleCarac.getCarac().getKeyValue()) {
                selectedCaracs.remove(articleCarac);
                executeNewResearch(true);
                return;
            }
        }
    }

    private void executeNewResearch(boolean fromSupression) {
        List<? extends LMBArticle> foundArticles = getArticles();

        // Autofill happens only on exactly one match and never after a removal, so clearing a
        // spinner does not pull values back in from the lone remaining article.
        if (foundArticles.size() == 1 && !fromSupression) {
            //Set carac for all unselect spinners
            setCaracsToAllSpinners(foundArticles);
        }

        // The callback receives every result, including an empty list.
        onResearchExecuted.onDeclinaisonSearchExecuted(foundArticles);
    }

    /**
     * Protected so subclasses can change how matching articles are found while keeping the spinner
     * logic.
     */
    protected List<? extends LMBArticle> getArticles(){
        return DeclinaisonUtils.selectArticlesWithCaracs(groupe, selectedCaracs);
    }

    /**
     * Only spinners still at position 0 are touched. For each one, the item at position 0 is
     * compared with each characteristic's lib of the single article. On a match, the spinner moves
     * to the item equal to that characteristic's value. Example: if position 0 reads Colour and
     * the article has Colour = red, the spinner selects the red item and its tag becomes that
     * index.
     */
    private void setCaracsToAllSpinners(List<? extends LMBArticle> articles) {
        for (int i = 0; i < spinnerContainer.getChildCount(); i++) {
            View containerChild = spinnerContainer.getChildAt(i);
            Spinner spinner = containerChild.findViewById(R.id.article_declinaison_spinner);
            if (spinner != null && spinner.getSelectedItemPosition() == 0) {
                // The lone article's characteristics are read again from the database for each
                // spinner that qualifies.
                for (ArticleCarac articleCarac : getArticlesCaracs(articles.get(0))) {
                    if (spinner.getSelectedItem().equals(articleCarac.getLib())) {
                        for (int k = 0; k < spinner.getAdapter().getCount(); k++) {
                            if (((String) spinner.getItemAtPosition(k)).equals(articleCarac.getValue())) {
                                spinner.setSelection(k);
                                spinner.setTag(k);
                                break; //Break from for seek position
                            }
                        }
                        break; //Break from for seek carac
                    }
                }
            }
        }
    }

    private List<ArticleCarac> getArticlesCaracs(LMBArticle article){
        List<ArticleCarac> carac = new ArrayList<>();
        // The join gives each row both the characteristic definition and this article's valeur for
        // it.
        List<HashMap<String, Object>> res = QueryExecutor.rawSelect("SELECT * FROM articles_caracs, caracs WHERE caracs.id_carac = articles_caracs.id_carac AND id_article = " + article.getKeyValue());
        try {
            if (res.size() > 0) {
                for (HashMap<String, Object> caracMap : res) {
                    // Each row is wrapped in a JSONObject only to read valeur as a string. The try
                    // surrounds the whole loop, so a row without valeur prints the exception and
                    // returns the characteristics gathered before it.
                    JSONObject json = new JSONObject(caracMap);
                    carac.add(new ArticleCarac(new LMBCaracteristique(caracMap), json.getString("valeur")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return carac;
    }

    private void refreshSpinnerContent(ArticleDeclinaison declinaison) {
        // indice only advances on children that contain a spinner. This skips the spacers and
        // keeps it aligned with the group's declinaison order.
        int indice = 0;
        //Cette boucle parcours les spinners et leur assigne le nouveau adapter.
        //Le test de current carac permet de sauter la carac qui vient d'avoir une valeur sélectionné
        for (int i = 0; i < spinnerContainer.getChildCount(); i++) {
            View containerChild = spinnerContainer.getChildAt(i);
            Spinner spinner = containerChild.findViewById(R.id.article_declinaison_spinner);
            if (spinner != null) {
                // The declinaison that just changed keeps its adapter. Every other spinner is
                // rebuilt from values compatible with the remaining selections.
                if (!groupe.getArticleDeclinaisons().get(indice).equals(declinaison)) {
                    //Si se n'est pas la caracteristique courante, on met à jour son spinner
                    ArticleDeclinaison underDeclinaison = (ArticleDeclinaison) groupe.getArticleDeclinaisons().get(indice);
                    String currentItemSelected = (String) spinner.getSelectedItem();
                    ArticleCarac[] currentCaracs = getValuesOthersDeclinaisons(underDeclinaison);
                    // When a child article is known, generateAdapterSpinner first reselects its
                    // default value. setSelectedPosition then restores the text the user had, if
                    // the new list still offers it; otherwise the selection is left as the new
                    // adapter set it.
                    generateAdapterSpinner(underDeclinaison, selectedChild, spinner, currentCaracs);
                    // The old listener is removed before reselecting so that the restore does not
                    // trigger a search. The replacement starts with isFirstSelect true, so its
                    // first callback does not refresh the other spinners.
                    spinner.setOnItemSelectedListener(null); //Decative le listener pour éviter l'appel de onItemSelected()
                    setSelectedPosition(spinner, currentItemSelected);
                    spinner.setOnItemSelectedListener(new OnArticleCaracSelected(underDeclinaison,
                            DeclinaisonUtils.getValuesDeclinaisonArticles(groupe, underDeclinaison, currentCaracs)));

                }
                indice++;

            }

        }
    }

    private void setSelectedPosition(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((String) spinner.getItemAtPosition(i)).equals(value)) {
                spinner.setSelection(i);
                spinner.setTag(i);
                return;
            }
        }
    }

    /**
     * Leaves out the given declinaison's own selection, so that declinaison's list is filtered
     * only by the choices made in the other spinners.
     */
    private ArticleCarac[] getValuesOthersDeclinaisons(ArticleDeclinaison declinaison) {
        //recupère la liste des valeurs des autres spinners qui permettent de filtrer
        List<ArticleCarac> currentCaracs = new ArrayList<>();
        for (ArticleCarac currentCarac : selectedCaracs) {
            if (currentCarac.getCarac().getKeyValue() != declinaison.getIdCarac()) {
                currentCaracs.add(currentCarac);
            }
        }
        return currentCaracs.toArray(new ArticleCarac[currentCaracs.size()]);
    }

    private View generateViewDeclinaison(Context context, ArticleDeclinaison declinaison) {
        // Inflated with no parent, so the caller adds the returned view to the container itself.
        View spinnerDeclinaisonView = inflater.inflate(itemLayoutID, null);
        TextView declinaisonSpinnerLabel = spinnerDeclinaisonView.findViewById(R.id.article_declinaison_title);
        Spinner declinaisonSpinner = (Spinner) Appium.findView(spinnerDeclinaisonView, R.id.article_declinaison_spinner, Appium.AppiumId.ARTICLE_FICHE_SPINNER_DECLINAISON + "_" + declinaison.getLib());

        //Set lib declinaison
        declinaisonSpinnerLabel.setText(declinaison.getLib());

        applyLayout(declinaisonSpinner, context);
        // selectedCaracs is empty here, so no other selections filter this first adapter.
        generateAdapterSpinner(declinaison, selectedChild, declinaisonSpinner);

        // This listener checks selected items against every value the declinaison defines.
        declinaisonSpinner.setOnItemSelectedListener(new OnArticleCaracSelected(declinaison));

        return spinnerDeclinaisonView;
    }

    //By default value is initial article's value
    private void generateAdapterSpinner(ArticleDeclinaison declinaison, LMBArticle selectedArticle, Spinner spinner, ArticleCarac... currentCaracs) {
        // Values come from the group filtered by currentCaracs, which is empty on the first build.
        // The lib and the unselect string are passed to the adapter alongside them.
        String lib = declinaison.getLib();
        String all = context.getResources().getString(fr.zalritia.core.R.string.unselect);
        List<String> values = DeclinaisonUtils.getValuesDeclinaisonArticles(groupe, declinaison, currentCaracs);
        // Only the displayed text is capitalised. The items stay raw strings, which is what all
        // the equals and contains checks in this class compare against.
        LMBAbstractSpinnerAdapter.StdSpinnerDataDisplayer<String> dataDisplayer = new LMBAbstractSpinnerAdapter.StdSpinnerDataDisplayer<String>() {
            @Override
            public String dataToString(String data) {
                return StringsUtils.capitalize(data);
            }
        };
        SpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter(lib, all, values, dataDisplayer);
        spinner.setAdapter(adapter);

        // Custom layouts and preselection only happen when a child article was given.
        if (selectedArticle != null) {
            LMBAdvancedSpinnerAdapter adapterDeclinaison = (LMBAdvancedSpinnerAdapter) spinner.getAdapter();
            if (baseLayoutID != -1) {
                adapterDeclinaison.setBaseLayoutID(baseLayoutID);
            }
            if (dropDownLayoutID != -1) {
                adapterDeclinaison.setDropDownLayoutID(dropDownLayoutID);
            }
            // S'il existe un défaut pour cet article on applique les valeurs qui vont réduire le choix aux valeurs de cet article enfant.
            Long defautAssocieID = selectedArticle.getDeclinaisonGroupe().getDataAsLong("defaut_id_article_enfant");
            LMBArticle refArticle;
            // A positive defaut_id_article_enfant in the group data names a default child, which
            // is loaded and preferred over selectedArticle when choosing the initial value.
            if (defautAssocieID > 0) {
                refArticle = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), defautAssocieID));
            } else {
                refArticle = null;
            }

            // Example: if the default child has no characteristic with this declinaison's carac
            // id, the index stays 0. If it has several, the last one in the query order wins.
            int defaultSelectionIndex = 0;
            // L'index de la valeur actuelle de l'article enfant ou de celui par défaut si existant
            if (refArticle != null) {
                List<ArticleCarac> caracs = getArticlesCaracs(refArticle);
                for (ArticleCarac carac : caracs) {
                    if (carac.getIdCarac() == declinaison.getIdCarac()) {
                        defaultSelectionIndex = adapterDeclinaison.getPosition(carac.getValue());
                    }
                }
            }else {
                //Default select article carac value
                defaultSelectionIndex = adapterDeclinaison.getPosition(selectedArticle.getCaracValue(declinaison.getCarac()));
            }

            spinner.setSelection(defaultSelectionIndex);
            spinner.setTag(defaultSelectionIndex);
        }
    }

    private void applyLayout(Spinner declinaisonSpinner, Context context) {
        if (applyLayout) {
            // The width and height are converted from dp, but the padding below is 10 raw pixels.
            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams((int) DisplayUtils.convertDpToPixel(200, context), (int) DisplayUtils.convertDpToPixel(60, context));
            declinaisonSpinner.setLayoutParams(spinnerParams);
        }
        declinaisonSpinner.setGravity(Gravity.START);
        declinaisonSpinner.setBackgroundResource(android.R.color.transparent);
        declinaisonSpinner.setDropDownVerticalOffset(0);
        declinaisonSpinner.setPadding(0, 10, 0, 10);
        declinaisonSpinner.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        declinaisonSpinner.setPopupBackgroundResource(android.R.color.transparent);
    }

    public interface OnResearchExecuted {
        /**
         * Called after every search with the full list of matching articles.
         */
        void onDeclinaisonSearchExecuted(List<? extends LMBArticle> foundedArticles);
    }

    /**
     * values holds the items this spinner treats as real choices. Selecting any other item clears
     * the characteristic instead of setting it.
     */
    private class OnArticleCaracSelected implements AdapterView.OnItemSelectedListener {

        private ArticleDeclinaison declinaison;
        /**
         * The first callback only records the selection; later callbacks also rebuild the other
         * spinners. Android delivers a callback for the initial selection when the spinner is laid
         * out.
         */
        private boolean isFirstSelect = true;
        private List<String> values;

        OnArticleCaracSelected(ArticleDeclinaison currentDeclinaison, List<String> values) {
            this.declinaison = currentDeclinaison;
            this.values = values;
        }

        OnArticleCaracSelected(ArticleDeclinaison currentDeclinaison){
            this(currentDeclinaison, currentDeclinaison.getValues());
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            String item = (String) adapterView.getSelectedItem();
            // contains compares raw values, so the capitalised display text has no effect on the
            // match.
            if (values.contains(item)) {
                ArticleCarac articleCarac = new ArticleCarac(declinaison.getCarac(), item);
                manageSelectedArticleCarac(articleCarac);
            }else{
                removeArticleCarac(declinaison.getCarac());
            }
            if (isFirstSelect) {
                isFirstSelect = false;
            } else {
                refreshSpinnerContent(declinaison);
            }
            isSelected = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Losing the selection clears this characteristic, the same as picking an item outside
            // values.
            removeArticleCarac(declinaison.getCarac());
        }
    }
}
