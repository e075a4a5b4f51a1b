/*
 * Wraps a menu article and its ArticleComposition for editing. Each composition bloc becomes an
 * AKMenuSection that holds a composant rule with its articles and categories, and plus-value rules
 * are indexed by article id. Most edits go through MenuObject, which forwards section changes to
 * AKMenuSection and adds or removes section and plus-value rules on the composition. Both levels
 * keep a dirty flag, and save() writes only when some flag is set: first the composition, then the
 * menu article, then each section. The static helpers expand a category tree into article ids with
 * raw SQL.
 */
package fr.zalritia.commons.objects;

import android.content.Context;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MenuObject {
    /**
     * Loaded in the constructor from the menu's id_article_composition; section and plus-value
     * rules are added to and removed from it as the menu is edited.
     */
    private ArticleComposition composition;
    /**
     * List order follows setOrdreSection; numero is set from the list index only when a section is
     * created.
     */
    public List<AKMenuSection> sections = new ArrayList<>();
    private LMBArticle menu;
    /**
     * Plus-value rules keyed by article id; an article absent from the map has a plus-value of
     * zero (see getPlusValue).
     */
    private HashMap<Long, ArticleComposition.ArticleCompositionReglePlusValue> plusValues = new HashMap<>();
    /**
     * Covers section add/remove, reordering and plus-values; article and category edits set the
     * per-section flag instead, and hasUnsavedChanges() checks both.
     */
    private boolean hasUnsavedChanges = false;
    public String libelle;
    public BigDecimal puTTC;
    private Context context;

    public MenuObject(Context context, LMBArticle menu) throws Exception {
        this.context = context;
        libelle = menu.getLibelle();
        puTTC = menu.getPuTTC();

        this.menu = menu;
        // Zero or less means the link is missing; fixCompositionNull looks it up in
        // articles_compositions and persists it on the article.
        long idComposition = this.menu.getDataAsLong("id_article_composition");
        if (idComposition <= 0) {
            idComposition = fixCompositionNull(this.menu);
        }
        composition = (ArticleComposition) UIFront.getById(new LMBSimpleSelectById(ArticleComposition.class, idComposition));


        // Stops construction when no composition is found for idComposition, so a constructed
        // MenuObject always has a composition.
        if (composition == null) {
            throw new Exception("AKMenu : composition = null, idComposition = " + idComposition);
        }
        List<ArticleComposition.ArticleCompositionBloc> blocs = composition.getCompositionBlocs();
        // Sections take their numero from the bloc index, so the first bloc is section 0.
        for (int i = 0; i < blocs.size(); i++) {
            ArticleComposition.ArticleCompositionBloc bloc = blocs.get(i);
            AKMenuSection section = new AKMenuSection(bloc);
            // A bloc loaded without a composant rule gets a menu composant rule here, so each
            // section has a non-null regle before its articles or categories are edited.
            if (section.regle == null) {
                ArticleComposition.ArticleCompositionRegleComposantsMenu _regle = bloc.addCompositionRegle();
                _regle.insertRowInDatabase();
                _regle.deleteRowInDatabase();
                composition.addCompositionRegle(_regle);
                section.regle = _regle;
            }
            section.setNumero(i);
            sections.add(section);
        }

        // Only plus-value rules are indexed; other rule types stay in the composition untouched.
        for (ArticleComposition.ArticleCompositionRegle regle : composition.getCompositionRegles()) {
            if (regle instanceof ArticleComposition.ArticleCompositionReglePlusValue) {
                ArticleComposition.ArticleCompositionReglePlusValue reglePlusValue = (ArticleComposition.ArticleCompositionReglePlusValue) regle;
                plusValues.put(reglePlusValue.getIdArticle(), reglePlusValue);
            }
        }

    }

    /**
     * Reads the composition whose id_article_compose is the article's key, stores it in
     * id_article_composition and saves the article. On any exception it prints the stack trace and
     * returns 0.
     */
    public static long fixCompositionNull(LMBArticle _a) {
        try {
             long cpt = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_article_composition FROM articles_compositions WHERE id_article_compose = " + _a.getKeyValue()));
             _a.setData("id_article_composition", cpt);
             _a.save();
             return cpt;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public long getKeyValue() {
        return this.menu.getKeyValue();
    }

    /**
     * Creates a bloc and its composant rule, registers the rule with the composition and appends
     * the section at the end. The section is numbered with the previous section count, so with 3
     * sections the new one gets numero 3.
     */
    public void addSection(String libelle) {
        ArticleComposition.ArticleCompositionBloc bloc = composition.addCompositionBloc(libelle);
        bloc.insertRowInDatabase();
        bloc.deleteRowInDatabase();

        ArticleComposition.ArticleCompositionRegleComposants regle = bloc.addCompositionRegle();
        regle.insertRowInDatabase();
        regle.deleteRowInDatabase();

        composition.addCompositionRegle(regle);

        AKMenuSection section = new AKMenuSection(bloc);
        section.setNumero(sections.size());

        sections.add(section);

        hasUnsavedChanges = true;
    }

    /**
     * Drops the section's bloc and rule from the composition and from the list; the remaining
     * sections keep their numero and bloc ordre values.
     */
    public void removeSection(AKMenuSection akMenuSection) {
        composition.removeCompositionBloc(akMenuSection.bloc);
        composition.removeCompositionRegle(akMenuSection.regle);

        sections.remove(akMenuSection);

        hasUnsavedChanges = true;
    }

    public void setArticlesInSection(AKMenuSection akMenuSection, List<LMBArticle> articles) {
        akMenuSection.setArticles(articles);
    }

    /**
     * Returns false when the rule did not contain the article. When the article is no longer in
     * any section, either directly or through its category, its plus-value is set to zero, which
     * removes its plus-value rule if one exists.
     */
    public boolean removeArticleInSection(AKMenuSection akMenuSection, LMBArticle article) {
        boolean res = akMenuSection.removeArticle(article);
        if(res){
            if(!hasArticle(article)){
                setPlusValue(article.getKeyValue(), BigDecimal.ZERO);
            }
           return true;
        }
        return false;
    }

    public void setCategsInSection(Context context, AKMenuSection akMenuSection, List<LMBCategArticle> categories) {
        akMenuSection.setCategs(context, categories);
    }

    public boolean removeCategInSection(Context context, AKMenuSection akMenuSection, LMBCategArticle categ) {
        return akMenuSection.removeCateg(context, categ);
    }

    /**
     * ordre is 1-based: with sections [A, B, C], moving C to ordre 1 gives [C, A, B] and bloc
     * ordre values 1, 2, 3. Every bloc is renumbered, not only the moved one. ordre must be
     * between 1 and the section count, otherwise add throws IndexOutOfBoundsException.
     */
    public void setOrdreSection(AKMenuSection akMenuSection, int ordre) {
        sections.remove(akMenuSection);
        sections.add(ordre - 1, akMenuSection);
        for (int i = 0; i < sections.size(); i++) {
            ArticleComposition.ArticleCompositionBloc b = sections.get(i).bloc;
            b.setOrdre(i + 1);
            hasUnsavedChanges = true;
        }
    }

    public void setOrdreComposantInSection(AKMenuSection akMenuSection, LMBMetaModel composant, int ordre) {
        akMenuSection.setOrdre(composant, ordre);
    }

    /**
     * An article without an entry counts as zero, so setting zero on it returns at once and
     * creates no rule. Otherwise a missing entry creates a plus-value rule, zero on an existing
     * entry removes its rule, and any other value updates the rule in place. Example:
     * setPlusValue(12, 1.50) adds a rule for article 12, and a later setPlusValue(12, 0) removes
     * it.
     */
    public void setPlusValue(long idArticle, BigDecimal plusValue) {
        if (RoverCashVariable.BigDecimalUtils.equals(getPlusValue(idArticle), plusValue)) return;
        if (!plusValues.containsKey(idArticle)) {
            ArticleComposition.ArticleCompositionReglePlusValue regle = new ArticleComposition.ArticleCompositionReglePlusValue(composition.getKeyValue(), idArticle, plusValue);
            composition.addCompositionRegle(regle);
            plusValues.put(idArticle, regle);
        } else if (RoverCashVariable.BigDecimalUtils.equals(BigDecimal.ZERO, plusValue)) {
            composition.removeCompositionRegle(plusValues.get(idArticle));
            plusValues.remove(idArticle);
        } else {
            plusValues.get(idArticle).setPlusValue(plusValue);
        }
        hasUnsavedChanges = true;

    }


    public int getOrdreSection(AKMenuSection akMenuSection) {
        return akMenuSection.getOrdre();
    }

    public BigDecimal getPlusValue(long idComposant) {
        if (plusValues.containsKey(idComposant)) {
            return plusValues.get(idComposant).getPlusValue();
        }
        return BigDecimal.ZERO;
    }

    private boolean hasArticle(LMBArticle article) {
        for (AKMenuSection section : sections) {
            if(section.hasArticle(article)){
               return true;
            }
        }
        return false;
    }

    /**
     * The flag is cleared before writing. Sections are saved after the composition and the menu
     * article, and each section clears its own flag.
     */
    public void save() {
        if (!hasUnsavedChanges()) return;
        hasUnsavedChanges = false;
        composition.save(true);
        menu.saveAndSend();
        for (AKMenuSection akMenuSection : sections) {
            akMenuSection.save();
        }
    }

    /**
     * True when any section is dirty, even if the menu-level flag is false.
     */
    public boolean hasUnsavedChanges() {
        for (AKMenuSection section : sections) {
            if (section.hasUnsavedChanges()) return true;
        }
        return hasUnsavedChanges;
    }

    /**
     * Collects the category and all its descendants as id strings, then selects each distinct
     * article linked to any of them.
     */
    public static List<Long> getArticlesForCateg(LMBCategArticle categ) {
        List<String> idsCategs = getCategChildren(categ.getKeyValue());
        idsCategs.add(String.valueOf(categ.getKeyValue()));
        return QueryExecutor.rawSelectLongs("SELECT DISTINCT id_article FROM articles_categories WHERE id_catalogue_categorie IN ("+ StringUtils.join(idsCategs, ",") +")");
    }

    /**
     * Walks parent_id_catalogue_categorie recursively: direct children come first, then their
     * descendants. Example: if 5 has children 7 and 8, and 7 has child 9, getCategChildren(5)
     * returns [7, 8, 9]. A leaf category gives an empty list.
     */
    public static List<String> getCategChildren(long idCateg) {
        List<String> children = QueryExecutor.rawSelectValues("SELECT id_catalogue_categorie FROM catalogue_categories WHERE parent_id_catalogue_categorie = " + idCateg);
        List<String> tmp = new ArrayList<>();
        for (String c : children) {
            tmp.addAll(getCategChildren(Long.parseLong(c)));
        }
        children.addAll(tmp);
        return children;
    }

    /**
     * One bloc of the menu with its composant rule; the articles and categories lists are updated
     * together with the rule on each edit.
     */
    public static class AKMenuSection {
        private ArticleComposition.ArticleCompositionBloc bloc;
        /**
         * May be null right after construction; MenuObject's constructor supplies a rule in that
         * case.
         */
        private ArticleComposition.ArticleCompositionRegleComposants regle;
        public String libelle;
        public List<LMBArticle> articles;
        public List<LMBCategArticle> categories;
        public int numero;
        private boolean hasUnsavedChanges = false;

        /**
         * Private, so sections are only built by MenuObject from composition blocs.
         */
        private AKMenuSection(ArticleComposition.ArticleCompositionBloc bloc) {
            libelle = bloc.getLibelle();

            ArticleComposition.ArticleCompositionRegleComposants _regle = bloc.getRegle();
            regle = _regle;
            // Without a rule the section starts with empty lists.
            articles = regle != null ? regle.getArticles() : new ArrayList<LMBArticle>();
            categories = regle != null ? regle.getCategories() : new ArrayList<LMBCategArticle>();
            this.bloc = bloc;
        }

        /**
         * Requires regle to be set; writes to the rule first, then to the local list.
         */
        public void addArticle(LMBArticle article) {
            hasUnsavedChanges = true;
            regle.addArticle(article);
            articles.add(article);
        }

        /**
         * Reconciles the section with the received selection. An empty selection clears every
         * article but keeps the categories. Otherwise it removes articles that were not received,
         * drops received ones already present, and adds the rest, so existing [A, B] with received
         * [B, C] ends as [B, C]. Both loops run backwards so removals do not shift unvisited
         * items. The caller's list is modified: already-present articles are removed from it.
         */
        private void setArticles(List<LMBArticle> articles) {
            if (articles.isEmpty()) {
                if (!this.articles.isEmpty() || !this.categories.isEmpty()) {
                    //L'utilisateur a supprimé tous les articles de la selection, on supprimer tous les articles de la section.
                    while (this.articles.size() > 0) {
                        regle.removeArticle(this.articles.get(0));
                        this.articles.remove(0);
                        hasUnsavedChanges = true;
                    }
                }
            } else {
                //On supprime les articles qu'on n'a pas reçus
                for (int i = this.articles.size() - 1; i >= 0; i--) {
                    LMBArticle existingArticle = this.articles.get(i);
                    LMBArticle receivedArticle = LMBMetaModel.getByID(articles, existingArticle.getKeyValue());
                    if (receivedArticle == null) {
                        LMBLog.e("AKMenu", "Suppression de l'article " + existingArticle.getLibelle());
                        this.articles.remove(existingArticle);
                        this.regle.removeArticle(existingArticle);
                        hasUnsavedChanges = true;
                    }
                }
                //On supprime les articles qui sont déjà présents
                for (int i = articles.size() - 1; i >= 0; i--) {
                    LMBArticle _a = articles.get(i);
                    if (LMBMetaModel.contains(this.articles, _a)) {
                        LMBLog.e("AKMenu", "L'article " + _a.getLibelle() + " était deja présent");
                        articles.remove(_a);
                    }
                }
                //On ajoute les articles restants
                if (!articles.isEmpty()) {
                    this.articles.addAll(articles);
                    regle.addArticles(articles);
                    hasUnsavedChanges = true;
                }
            }
        }

        /**
         * Updates the local list and the dirty flag only when the rule actually held the article;
         * otherwise logs an error and returns false.
         */
        public boolean removeArticle(LMBArticle article) {
            boolean res = regle.removeArticle(article);
            if(res) {
                articles.remove(article);
                hasUnsavedChanges = true;
            }
            else LMBLog.e(MenuObject.class, "========= ERREUR REMOVE ARTICLE " + article.getLibelle() + " =========");
            return res;
        }

        /**
         * Skips categories already present. Otherwise, articles whose own category id equals the
         * new category are removed from the list and the rule, because the category now includes
         * them. Articles in subcategories are kept.
         */
        private void addCateg(LMBCategArticle categ) {
            if(LMBMetaModel.contains(categories, categ)){
                return;
            }else{
                List<LMBArticle> tmp = new ArrayList<>(articles);
                for(LMBArticle a : tmp){
                   if(a.getIdCateg() == categ.getKeyValue()){
                       articles.remove(a);
                       this.regle.removeArticle(a);
                   }
                }
            }
            categories.add(categ);
            // categories is reassigned to the de-duplicated list that removeDoubles returns.
            categories = LMBMetaModel.removeDoubles(categories);
            regle.addCategorie(categ);
            hasUnsavedChanges = true;
        }

        /**
         * Adds each category missing from the section, then walks backwards to remove categories
         * absent from categs, logging any that the rule did not hold. Marks the section dirty even
         * when nothing changed.
         */
        private void setCategs(Context context, List<LMBCategArticle> categs) {
            for (LMBCategArticle _c : categs) {
                if (!LMBMetaModel.contains(categories, _c)) {
                    addCateg(_c);
                }
            }
            for (int i = categories.size() - 1; i >= 0; i--) {
                LMBCategArticle _c = categories.get(i);
                if (!LMBMetaModel.contains(categs, _c)) {
                    categories.remove(_c);
                    boolean res = regle.removeCategorie(_c);
                    if(!res) LMBLog.e(MenuObject.class, "========= ERREUR REMOVE CATEG " + _c.getLibelle(context) + " =========");
                }
            }
            hasUnsavedChanges = true;
        }

        private boolean removeCateg(Context context, LMBCategArticle categ) {
            boolean res = regle.removeCategorie(categ);
            if(res) {
                categories.remove(categ);
                hasUnsavedChanges = true;
            }
            else LMBLog.e(MenuObject.class, "========= ERREUR REMOVE CATEG " + categ.getLibelle(context) + " =========");
            return res;
        }


        /**
         * ordre is a 0-based index into the list after the composant has been removed, and a value
         * at or past the end appends. Example: [A, B, C] with setOrdre(A, 1) gives [B, A, C],
         * while setOrdre(A, 2) gives [B, C, A]. The rule receives the same ordre.
         */
        private void setOrdre(LMBMetaModel composant, int ordre) {
            if(composant instanceof LMBArticle){
                articles.remove(composant);
                if(articles.size() > ordre){
                    articles.add(ordre, (LMBArticle) composant);
                }else{
                    articles.add((LMBArticle) composant);
                }
            }
            if(composant instanceof LMBCategArticle){
                categories.remove(composant);
                if(categories.size() > ordre){
                    categories.add(ordre, (LMBCategArticle) composant);
                }else{
                    categories.add((LMBCategArticle) composant);
                }
            }

            regle.setOrdre(composant, ordre);
            hasUnsavedChanges = true;
        }

        /**
         * An article counts as present when its id is listed or when its direct category is one of
         * the section's categories.
         */
        private boolean hasArticle(LMBArticle article) {
            return LMBMetaModel.contains(articles, article.getKeyValue()) || LMBMetaModel.contains(categories, article.getIdCateg());
        }

        /**
         * Writes the bloc and rule rows whether or not the section is dirty; MenuObject.save
         * decides when to call it.
         */
        private void save() {
            hasUnsavedChanges = false;
            bloc.updateRowInDatabase();
            regle.updateRowInDatabase();
        }

        private boolean hasUnsavedChanges() {
            return hasUnsavedChanges;
        }

        public int getNumero() {
            return numero;
        }

        private void setNumero(int numero) {
            this.numero = numero;
        }

        /**
         * Reads the bloc's stored ordre, which setOrdreSection keeps 1-based.
         */
        private int getOrdre() {
            return bloc.getOrdre();
        }

        @Override
        public String toString() {
            return libelle;
        }
    }

}
