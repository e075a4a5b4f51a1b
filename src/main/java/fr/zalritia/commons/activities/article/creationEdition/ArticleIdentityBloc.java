/*
 * Builds the identity part of the article form: a required label line, a category spinner and an
 * optional brand spinner, each of which writes its value back into the article when saved.
 * Categories are read with a raw SQL query and wrapped in FakeCateg, which compares by category id
 * so the article's current category is matched against the list. Brands come from a constructeur
 * query, and adding one through a popup saves it, appends it to that same list and pushes the list
 * back into the spinner. Subclasses decide how a category is added and can restrict which lines
 * appear.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.PhoneInputPopup;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerAddFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public abstract class ArticleIdentityBloc<ARTICLE extends LMBArticle, CATEG extends LMBCategArticle> extends ArticleEditionBloc<ARTICLE> {

    /**
     * Kept so necessaryFieldsHaveBeenKeyed can check the label.
     */
    private FillFieldLine libelleField;
    protected SpinnerAddFillFieldLine categSpinnerAddFillFieldLine;
    /**
     * Kept so a newly added brand can be put into the spinner.
     */
    protected SpinnerAddFillFieldLine marquesSpinner;

    /**
     * The same list instance is given to the spinner and appended to when a brand is added.
     */
    private List<LMBConstructeur> marques;

    public ArticleIdentityBloc(ARTICLE article, ArticleEditionWindow.ArticleEvent articleEvent, boolean openedInEditMode) {
        super(article, articleEvent, openedInEditMode);
    }

    @Override
    protected void initArticleEditionLines() {

        addFieldFillLine(this.libelleField = new TextFillFieldLine.ArticleLibLine(activity.getResources().getString(R.string.libelle_article), LINE_STYLE.ARTICLE_EDITION, article.getLibelle(), Log_User.Element.FICHE_ARTICLE_LIBELLE)
        {
            @Override
            public void save(String savedValue)
            {
                article.setLibelle(savedValue);
            }

            @Override
            public boolean checkValue(String valueToCheck)
            {
                // A blank or whitespace-only label fails the check and shows the empty-name error.
                return StringUtils.isNotBlank(valueToCheck);
            }

            @Override
            public String getErrorLib()
            {
                return activity.getString(R.string.nom_article_empty);
            }
        });

        if (canEditArticleCateg())
        {
            addSpinnerCateg();
        }

        if(canEditBrand())
        {
            addSpinnerBrand();
        }
    }

    protected boolean canEditArticleCateg(){
        // Creation always allows the category; in edit mode a child article keeps the category it
        // already has, and the line is not shown.
        return (!editionMode || !article.isChild());
    }

    protected boolean canEditBrand(){
        return (!editionMode || !article.isChild());
    }

    protected void addSpinnerCateg()
    {
        FakeCateg fakeCateg = null;

        LMBCategArticle categ = article.getCateg();

        if (categ != null)
        {
            // The current category is wrapped in a map with the same two keys as the SQL rows, so
            // FakeCateg.equals can match it to the row with the same id.
            HashMap<String, Object> map = new HashMap<>();
            map.put("lib", categ.getLibelle());
            map.put("id_catalogue_categorie", categ.getKeyValue());
            fakeCateg = new FakeCateg(map);
        }

        addFieldFillLine(this.categSpinnerAddFillFieldLine = new SpinnerAddFillFieldLine.ArticleEdition<FakeCateg>(activity.getString(R.string.category), LINE_STYLE.ARTICLE_EDITION, activity.getString(R.string.aucune_categ), selectCategs(), fakeCateg, !ProfileHolder.isActiveProfileLMB(), Log_User.Element.FICHE_ARTICLE_CATEGORIE, Log_User.Element.FICHE_ARTICLE_CATEGORIE_ADD)
        {
            @Override
            public void onClickAdd()
            {
                onClickAddCateg();
            }

            @Override
            public void save(FakeCateg savedValue)
            {
                // Only the id is written into the article's data, under the same column name that
                // the query reads.
                article.setData("id_catalogue_categorie", GetterUtil.getLong(savedValue.map,"id_catalogue_categorie" ));
            }

            @Override
            public String getErrorLib()
            {
                return activity.getString(R.string.no_categ);
            }

            @Override
            public boolean checkValue(FakeCateg toCheck){
                // A null selection fails, so a category is required whenever this line is shown.
                return toCheck != null;
            }
        });
    }

    protected List<FakeCateg> selectCategs()
    {
        // Each row becomes a map with the category id and its label, in the catalogue's general
        // order.
        List<HashMap<String, Object>> rawCategs = QueryExecutor.rawSelect("SELECT id_catalogue_categorie, lib FROM catalogue_categories WHERE actif != 'false' OR actif != 0  ORDER BY ordre_general ASC");
        List<FakeCateg> categs = new ArrayList<>();
        for (HashMap<String, Object> map : rawCategs)
        {
            categs.add(new FakeCateg(map));
        }
        return categs;
    }

    /**
     * Wraps a raw row so the spinner can hold categories without loading full category objects.
     */
    protected static class FakeCateg{
        HashMap<String,Object> map;
        FakeCateg(HashMap<String, Object> map){
            this.map = map;
        }
        long getKeyValue(){
            return GetterUtil.getLong(map, "id_catalogue_categorie");
        }

        @Override
        public String toString() {
            return GetterUtil.getString(map, "lib");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FakeCateg fakeCateg = (FakeCateg) o;
            // Two wrappers are equal when their ids are equal, whatever their labels; for example
            // id 12 labelled differently in two maps still matches.
            return Objects.equals(this.getKeyValue(), fakeCateg.getKeyValue());
        }
    }

    protected abstract void onClickAddCateg();

    private void addSpinnerBrand(){

        marques = UIFront.getListOf(new LMBSimpleSelect(LMBConstructeur.class, "", "lib_marque ASC", ""));

        addFieldFillLine(marquesSpinner = new SpinnerAddFillFieldLine.ArticleEdition<LMBConstructeur>(activity.getString(R.string.marque_minuscules), LINE_STYLE.ARTICLE_EDITION, activity.getString(R.string.aucune_marque), marques, article.getMarque(), !ProfileHolder.isActiveProfileLMB(), Log_User.Element.FICHE_ARTICLE_MARQUE, Log_User.Element.FICHE_ARTICLE_MARQUE_ADD) {
            @Override
            public void onClickAdd() {
                onClickAddMarque();
            }

            @Override
            public void save(LMBConstructeur constructeur) {
                // A null brand leaves the article's current brand id as it is.
                if(constructeur != null){
                    article.setIdMarque(constructeur.getKeyValue());
                }
            }

            @Override
            public boolean checkValue(LMBConstructeur constructeur) {
                // Always true, so the brand never blocks saving.
                return true;
            }
        });
    }

    @Override
    public boolean necessaryFieldsHaveBeenKeyed() {
        // The category is checked only under the same condition that created its spinner, so the
        // field is never read while still null.
        if (canEditArticleCateg() && !categSpinnerAddFillFieldLine.check()){
            return false;
        }

        return libelleField.check();
    }

    private void onClickAddMarque(){
        // Tablets use the configuration popup and phones a simple input popup; both save the new
        // brand before adding it to the list.
        if (CommonsCore.isTabMode()) {
            PopUpGestionConfig cg = new PopUpGestionConfig(activity, activity.getString(R.string.marque_minuscules));
            cg.setOnValidateListener(valide -> {
                LMBConstructeur constructeur = new LMBConstructeur();
                constructeur.setLibelle(valide);
                constructeur.setData("actif", true);
                constructeur.saveAndSend();
                // Only the tablet path broadcasts the new brand to the rest of the app.
                refreshCatalogueMarque(constructeur);
                marques.add(constructeur);
                marquesSpinner.setValues(marques);
                marquesSpinner.setValue(constructeur);
            });
            cg.show();
        } else {
            PhoneInputPopup cg = new PhoneInputPopup(activity, activity.getString(R.string.p_saisir_marque));
            cg.setOnValidateListener(valide -> {
                LMBConstructeur constructeur = new LMBConstructeur();
                constructeur.setLibelle(valide);
                constructeur.setData("actif", true);
                constructeur.saveAndSend();
                marques.add(constructeur);
                marquesSpinner.setValues(marques);
                // Selects the position equal to the new list size; for example after a fourth
                // brand is added at index 3, position 4 is selected.
                marquesSpinner.setSelection(marques.size());
            });
            cg.show();
        }
    }

    private void refreshCatalogueMarque(LMBConstructeur constructeur) {
        // The message is bound to a main-looper Handler, so its target runs on the UI thread. The
        // what value BRAND_ADDED and the -1 arguments are what RoverCashMessageService expects for a
        // brand refresh.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.BRAND_ADDED, -1, -1, constructeur);
        RoverCashMessageService.getInstance().post(msg);
    }
}
