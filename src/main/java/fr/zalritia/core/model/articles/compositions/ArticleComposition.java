/*
 * Models a composite article, a menu or a component set, stored as one row in
 * articles_compositions with ordered blocs (sections) and typed rules kept in related tables.
 * onLoadedFromDatabase resolves the composed article, reads the blocs sorted by ordre, then
 * rebuilds the rules through addCompositionRegle(JSONObject). That method picks a rule subclass
 * from ref_regle, and menu rules hook onto their bloc, so blocs must be present before rules are
 * added. Query methods such as isMenu, isComposant and getPlusValue scan the shared rule list.
 * getExtraInserts, getExtraUpdates and getExtraDeletes turn blocs and rules into rows keyed by
 * this composition's id, and onUpdated rewrites each Composants rule's article and category link
 * tables.
 */
package fr.zalritia.core.model.articles.compositions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One composition row plus its blocs and rules; the two lists are handed out directly by their
 * getters, so callers that change them change this model's state.
 */
public class ArticleComposition extends LMBMetaModel {

    /**
     * <b>vas contenir</b>
     * <ul>
     * <li>1 ou plusieurs {@link ArticleCompositionBloc}</li>
     * <li>1 ou plusieurs {@link ArticleCompositionRegle}</li>
     * </ul>
     */

    public static final String PRIMARY = "id_article_composition",
        ID_ARTICLE_COMPOSE = "id_article_compose",
        SQL_TABLE = "articles_compositions";

    /**
     * Keys used inside a rule's param JSON and in incoming rule data; PLUS_VALUE is the
     * "supplement" key read by the PlusValue rule.
     */
    public static final String ARTICLES = "articles",
        CATEGS = "categs",
        ID_ARTICLE = "id_article",
        PLUS_VALUE = "supplement",
        REF_ARTICLE = "ref_article",
        REF_REGLE = "ref_regle";

    public static final String ID_ARTICLES = "id_articles";
    /**
     * Set by the article constructor or by onLoadedFromDatabase; it stays null after the no-arg
     * constructor until a load, and getLibelle and getPuTTC need it set.
     */
    private LMBArticle article;
    /**
     * Appended to by addCompositionBloc and by onLoadedFromDatabase, which does not clear the list
     * before adding the loaded rows.
     */
    private List<ArticleCompositionBloc> compositionBlocs = new ArrayList<>();
    /**
     * Holds every rule subclass mixed together; most lookups below take the first matching entry,
     * so the list order decides which rule wins.
     */
    private List<ArticleCompositionRegle> compositionRegles = new ArrayList<>();

    /**
     * Works from the database rather than a loaded model: it counts rule rows joined to the given
     * article through id_article_composition whose ref_regle is the ComposantVariable name, and
     * one or more rows means a menu. Unlike the instance isMenu, it does not rule out compositions
     * that also carry ComposantsAvec or ComposantsSans. Example: article 12 with one
     * ComposantVariable rule gives a count of 1, so true.
     */
    public static boolean isMenu(long idArticle){
        // The article filter sits in the join condition, and the id is a long, so it is
        // concatenated without quoting.
        String sqlTables = ArticleCompositionRegle.SQL_TABLE + " acr JOIN articles a ON acr." +PRIMARY + " = a." + PRIMARY + " AND a." + ID_ARTICLE + " = " + idArticle;
        // The enum name is stored as text in ref_regle, so it is quoted here to match it.
        String where = ArticleCompositionRegle.REF_REGLE + " = " + DatabaseUtils.sqlEscapeString(Regle.ComposantVariable.toString());

        return QueryExecutor.getCountOf(sqlTables, where) > 0;
    }

    /**
     * Component status takes precedence: a rule list holding both ComposantsAvec and
     * ComposantVariable returns false here.
     */
    public boolean isMenu(){
        if(isComposant()){
            return false;
        }

        for (ArticleCompositionRegle regle : compositionRegles) {
            if(regle.getRegleForPersistency() == Regle.ComposantVariable){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first ComposantsAvec or ComposantsSans rule found; an empty rule list
     * gives false.
     */
    public boolean isComposant(){
        /** Une composition possédant une règle "composants avec" ou "composants sans" est considérée comme un composant.
         *
         */
        for (ArticleCompositionRegle regle : compositionRegles) {
            if(regle.getRegleForPersistency() == Regle.ComposantsAvec){
                return true;
            }
            if(regle.getRegleForPersistency() == Regle.ComposantsSans){
                return true;
            }
        }
        return false;
    }

    /**
     * Passes true, so every Composants rule loads its first article to check it in detail.
     */
    public boolean isMenuSimple(){
        return isMenuSimple(true);
    }

    /**
     * A simple menu is a menu where every Composants rule, including the menu subclass, offers a
     * single plain choice and no PlusValue rule exists. Example: two sections each listing one
     * article and no category, with no supplement, gives true; adding a supplement rule gives
     * false. loadArticles false skips the article checks and only counts ids.
     */
    public boolean isMenuSimple(boolean loadArticles){
        if(!isMenu()){
            return false;
        }
        for (ArticleCompositionRegle regle : compositionRegles) {
            if(regle instanceof ArticleCompositionRegleComposants){
                if(!((ArticleCompositionRegleComposants) regle).isSimpleChoice(loadArticles)){
                    return false;
                }
            }else if(regle instanceof ArticleCompositionReglePlusValue){
                return false;
            }
        }
        return true;
    }

    /**
     * Used for loading from the database; article stays null until onLoadedFromDatabase runs.
     */
    public ArticleComposition(){
        super();
    }

    /**
     * Stores the article's key under ID_ARTICLE_COMPOSE so the row links back to the composed
     * article; article must not be null.
     */
    public ArticleComposition(LMBArticle article){
        super();
        this.article = article;
        setData(ID_ARTICLE_COMPOSE, article.getKeyValue());
    }


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    public LMBArticle getArticle() {
        return article;
    }

    /**
     * Reads from the composed article, so article must be set by the constructor or by a load.
     */
    public String getLibelle(){
        return article.getLibelle();
    }

    /**
     * Same precondition as getLibelle: the price comes from the composed article.
     */
    public BigDecimal getPuTTC() {
        return article.getPuTTC();
    }

    /**
     * An article excluded by the ComposantsSans rule costs nothing, even if a PlusValue rule names
     * it; otherwise the first PlusValue rule for the id gives the supplement. Example: Sans lists
     * 5 and a PlusValue rule gives 5 a supplement of 1.50, so the result is ZERO; for article 6
     * with a 2.00 rule the result is 2.00; with no matching rule it is ZERO.
     */
    public BigDecimal getPlusValue(long idArticle){
        ArticleCompositionRegleComposantSans composantSans;
        // The cast holds because, among the rule classes here, only
        // ArticleCompositionRegleComposantSans reports ComposantsSans.
        if((composantSans = (ArticleCompositionRegleComposantSans) getRegle(Regle.ComposantsSans)) != null
                && composantSans.articlesIds.contains(idArticle)){
            return BigDecimal.ZERO;
        }
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionReglePlusValue){
                ArticleCompositionReglePlusValue articleCompositionReglePlusValue = (ArticleCompositionReglePlusValue) articleCompositionRegle;
                if(articleCompositionReglePlusValue.getIdArticle() == idArticle){
                    return articleCompositionReglePlusValue.getPlusValue();
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * ComposantVariable returns only the first Composants-type rule's articles, that is, the first
     * section; PlusValue, Composants and TVA_DISTINCTE return a new empty list.
     */
    public List<LMBArticle> getArticlesForRegle(Regle regle) {
        if (regle == Regle.ComposantsSans) {
            return getArticlesSans();
        } else if(regle == Regle.ComposantsAvec){
            return getArticlesAvec();
        }else if(regle == Regle.ComposantVariable){
            return getArticlesComposants();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first ComposantsAvec rule's own id list, not a copy, so edits change the rule; a
     * new empty list comes back when there is no such rule.
     */
    public List<Long> getIdsArticlesAvec(){
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposantAvec){
                return ((ArticleCompositionRegleComposantAvec) articleCompositionRegle).articlesIds;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same as getIdsArticlesAvec but for the first ComposantsSans rule; the returned list belongs
     * to the rule.
     */
    public List<Long> getIdsArticlesSans(){
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposantSans){
                return ((ArticleCompositionRegleComposantSans) articleCompositionRegle).articlesIds;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Loads the articles listed by the first ComposantsAvec rule into a fresh list that the caller
     * may change; a new empty list comes back when there is no such rule.
     */
    public List<LMBArticle> getArticlesSupplement(){
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposantAvec){
                ArticleCompositionRegleComposantAvec reglecomposantAvec = (ArticleCompositionRegleComposantAvec) articleCompositionRegle;
                List<LMBArticle> result = new ArrayList<>();
                result.addAll(UIFront.getByIds(LMBArticle.class, reglecomposantAvec.articlesIds));
                return result;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Copies the loaded articles into a new ArrayList, so callers can change the result without
     * touching the rule.
     */
    public List<LMBArticle> getArticlesAvec(){
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposantAvec){
                ArticleCompositionRegleComposantAvec reglecomposantAvec = (ArticleCompositionRegleComposantAvec) articleCompositionRegle;
                List<LMBArticle> result = new ArrayList<>();
                result.addAll(UIFront.getByIds(LMBArticle.class, reglecomposantAvec.articlesIds));
                return result;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Loads the articles excluded by the first ComposantsSans rule; a new empty list comes back
     * when there is no such rule.
     */
    public List<LMBArticle> getArticlesSans(){
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposantSans){
                ArticleCompositionRegleComposantSans reglecomposantSans = (ArticleCompositionRegleComposantSans) articleCompositionRegle;
                List<LMBArticle> result = new ArrayList<>();
                result.addAll(UIFront.getByIds(LMBArticle.class, reglecomposantSans.articlesIds));
                return result;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Matches the first Composants rule or menu subclass, and returns its id list itself.
     */
    public List<Long> getIdsArticlesComposants(){
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposants){
                return ((ArticleCompositionRegleComposants) articleCompositionRegle).idArticles;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Delegates to the rule's cached getArticles, so archived articles are left out and the stored
     * order is kept.
     */
    public List<LMBArticle> getArticlesComposants(){
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposants){
                ArticleCompositionRegleComposants compositionRegleComposants = (ArticleCompositionRegleComposants) articleCompositionRegle;
                return compositionRegleComposants.getArticles();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Concatenates the articles of every Composants rule in rule order; an article listed in two
     * sections appears twice.
     */
    public List<LMBArticle> getAllArticlesComposants(){
        List<LMBArticle> all = new ArrayList<>();
        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposants){
                ArticleCompositionRegleComposants regle = (ArticleCompositionRegleComposants) articleCompositionRegle;
                all.addAll(regle.getArticles());
            }
        }

        return all;
    }

    /**
     * Compares enum constants by identity and returns the first match or null; Composants and
     * ComposantVariable stay distinct because the menu subclass overrides getRegleForPersistency.
     */
    public ArticleCompositionRegle getRegle(Regle regle) {
        for (ArticleCompositionRegle compositionRegle : compositionRegles) {
            if(regle == compositionRegle.getRegleForPersistency()){
                return compositionRegle;
            }
        }
        return null;
    }

    /**
     * Searches both Composants classes for the one tied to the given bloc id; null when no rule
     * points at that bloc.
     */
    public ArticleCompositionRegleComposants getCompositionRegleComposantsForBloc(long idBloc) {
        ArticleCompositionRegleComposants ret;
        for (ArticleCompositionRegle compositionRegle : compositionRegles) {
            if(compositionRegle instanceof ArticleCompositionRegleComposants){
                ret = (ArticleCompositionRegleComposants) compositionRegle;
                if(ret.getIdBloc() == idBloc){
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * Ajout d'un nouveau bloc de composition rattaché à ce modèle
     *
     * @param libelle le libellé du bloc de composition
     * @return le bloc de composition nouvellement créé
     */

    public ArticleCompositionBloc addCompositionBloc(String libelle){
        // The new bloc gets ordre size + 1 and no key of its own. Example: with two blocs already
        // present the new one gets ordre 3. It carries this composition's current key value.
        ArticleCompositionBloc articleCompositionBloc = new ArticleCompositionBloc(getKeyValue(), libelle, compositionBlocs.size() + 1);
        this.compositionBlocs.add(articleCompositionBloc);
        return articleCompositionBloc;
    }

    /**
     * Ajout d'un bloc de composition rattaché à ce modèle
     *
     * @param articleCompositionBloc le bloc de composition à ajouter
     */

    public void addCompositionBloc(ArticleCompositionBloc articleCompositionBloc){
        // Only blocs that already have a positive key are accepted; an unsaved bloc throws.
        if (articleCompositionBloc.getKeyValue() <= 0) {
            throw new RuntimeException("Ajout bloc -1");
        }
        this.compositionBlocs.add(articleCompositionBloc);
    }

    /**
     * Suppression d'un bloc de composition rattaché à ce modèle
     *
     * @param articleCompositionBloc le bloc de composition à supprimer
     */

    public boolean removeCompositionBloc(ArticleCompositionBloc articleCompositionBloc){
        // Removes the first equal element and returns false when it is absent; the ordre of the
        // remaining blocs is not renumbered.
        return this.compositionBlocs.remove(articleCompositionBloc);
    }

    /**
     * Ajout d'une nouvelle régle de composition rattachée à ce modèle
     *
     * @param param les paramètres de la regle de composition à ajouter
     */

    public void addCompositionRegle(JSONObject param){
        // A name that is not a Regle constant is logged and the rule is dropped without throwing.
        String str_regle = GetterUtil.getString(param, ArticleCompositionRegle.REF_REGLE);
        Regle regle;
        try{
            regle = Regle.valueOf(str_regle);
        }catch (IllegalArgumentException e){
            Log_Dev.general.e(getClass(), "addCompositionRegle", "Regle inconnue : " + str_regle, false);
            return;
        }
        ArticleCompositionRegle articleCompositionRegle = null;
        // A menu rule is kept only if its bloc is already in compositionBlocs; it is then attached
        // to that bloc. Otherwise it is silently discarded, which is why blocs are loaded before
        // rules.
        if (regle == Regle.ComposantVariable) {
            ArticleCompositionRegleComposantsMenu articleCompositionRegleComposants = new ArticleCompositionRegleComposantsMenu(param);
            ArticleCompositionBloc articleCompositionBloc = getBlocByID(articleCompositionRegleComposants.getIdBloc());
            if(articleCompositionBloc != null) {
                articleCompositionBloc.setCompositionRegle(articleCompositionRegleComposants);
                articleCompositionRegle = articleCompositionRegleComposants;
            }
        } else if(regle == Regle.Composants) {
            // The remaining kinds are built straight from the row and need no bloc.
            articleCompositionRegle = new ArticleCompositionRegleComposants(param);
        } else if(regle == Regle.PlusValue) {
            articleCompositionRegle = new ArticleCompositionReglePlusValue(param);
        } else if(regle == Regle.ComposantsAvec) {
            articleCompositionRegle = new ArticleCompositionRegleComposantAvec(param);
        } else if(regle == Regle.ComposantsSans) {
            articleCompositionRegle = new ArticleCompositionRegleComposantSans(param);

        }
        // TVA_DISTINCTE has no branch, so it leaves the value null and nothing is added. The
        // composition id from the row is replaced by this model's key.
        if(articleCompositionRegle != null){
            articleCompositionRegle.setIdArticleComposition(getKeyValue());
            this.compositionRegles.add(articleCompositionRegle);
        }
    }

    /**
     * Only the exact key -1 is refused; other values, 0 included, are accepted, unlike the bloc
     * check, which refuses anything not above 0.
     */
    public void addCompositionRegle(ArticleCompositionRegle articleCompositionRegle) {
        if (articleCompositionRegle.getKeyValue() == -1) {
            throw new RuntimeException("Ajout regle -1");
        }
        this.compositionRegles.add(articleCompositionRegle);
    }

    /**
     * Suppression d'une régle de composition rattachée à ce modèle
     *
     * @param articleCompositionRegle la regle de composition à supprimer
     */

    public boolean removeCompositionRegle(ArticleCompositionRegle articleCompositionRegle){
        // Removes the rule from the list only; a bloc that references it through
        // setCompositionRegle keeps that reference.
        return this.compositionRegles.remove(articleCompositionRegle);
    }

    /**
     * Récuperer des {@link ArticleCompositionBloc} lies à cette composition
     *
     * @return {@link List<ArticleCompositionBloc>}
     */
    public List<ArticleCompositionBloc> getCompositionBlocs() {
        // The live internal list; adding or removing here changes what persistence and the query
        // methods see.
        return this.compositionBlocs;
    }

    /**
     * Récuperer des {@link ArticleCompositionRegle} liees à cette composition
     * On peut passer par la méthode {@link ArticleComposition#getCompositionRegleComposantsForBloc(long)}
     *
     * @return {@link List<ArticleCompositionRegle>}
     */
    public List<ArticleCompositionRegle> getCompositionRegles() {
        // The live internal list, mixing every rule subclass.
        return this.compositionRegles;
    }

    /**
     * Récuperer un bloc via son id
     *
     * @return {@link ArticleCompositionBloc}
     */
    private ArticleCompositionBloc getBlocByID(long id) {
        // Linear scan by key; null when no bloc has that id.
        for (ArticleCompositionBloc articleCompositionBloc : this.compositionBlocs) {
            if (articleCompositionBloc.getKeyValue() == id) {
                return articleCompositionBloc;
            }
        }
        return null;
    }

    @Override
    public void onLoadedFromDatabase() {
        // An empty LMBArticle replaces a missing one, so getLibelle and getPuTTC can run after any
        // load.
        article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, getDataAsLong(ArticleComposition.ID_ARTICLE_COMPOSE)));
        if(article == null){
            article = new LMBArticle();
        }
        // Bloc rows share this composition's key column name, and the query already orders them by
        // ordre.
        List<HashMap<String, Object>> results = QueryExecutor.rawSelect("SELECT * FROM " + ArticleCompositionBloc.SQL_TABLE + " WHERE " + getKeyName() + " = " + getKeyValue() + " ORDER BY " + ArticleCompositionBloc.ORDRE + " ASC");
        for (HashMap<String, Object> result : results) {
            compositionBlocs.add(new ArticleCompositionBloc(new JSONObject(result)));
        }
        // Sorting again in memory also places any blocs that were in the list before the load. The
        // int subtraction orders ascending: ordre 3 versus 1 gives 2, so the second bloc comes
        // first.
        Collections.sort(compositionBlocs, new Comparator<ArticleCompositionBloc>() {
            public int compare(ArticleCompositionBloc a, ArticleCompositionBloc b) {
                return a.getOrdre() - b.getOrdre();
            }
        });
        // Rules are read after the blocs so that menu rules can find and attach to their bloc;
        // each row goes through the same path as incoming rule data.
        results = QueryExecutor.rawSelect("SELECT * FROM " + ArticleCompositionRegle.SQL_TABLE + " WHERE " + getKeyName() + " = " + getKeyValue());
        for (HashMap<String, Object> result : results) {
            addCompositionRegle(new JSONObject(result));
        }
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public int getIdRefType() {
        return 0; //Pas d'ID REF TYPE pour les compositions
    }

    /**
     * Deletes each bloc row, then each rule row, then clears the live lists, so this model is left
     * with no blocs or rules.
     */
    public void deleteAllBlocs(){
        List<ArticleCompositionBloc> articleCompositionBlocs = getCompositionBlocs();
        List<ArticleCompositionRegle> regles = getCompositionRegles();
        for (ArticleCompositionBloc articleCompositionBloc : articleCompositionBlocs) {
            articleCompositionBloc.deleteRowInDatabase();
        }
        for (ArticleCompositionRegle ArticleCompositionBloc : regles) {
            ArticleCompositionBloc.deleteRowInDatabase();
        }
        articleCompositionBlocs.clear();
        regles.clear();
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    /**
     * Only blocs are produced as inserts; rules reach the database through getExtraUpdates.
     */
    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        List<LMBExtraInsert> result = new ArrayList<>();
        List<LMBMetaContent> extras = new ArrayList<>();

        // Guards against a null bloc list before copying it.
        if(compositionBlocs != null){
            extras.addAll(compositionBlocs);
        }

        for (LMBMetaContent extra : extras) {
            Map<String, Object> rawData = extra.getMapForPersistency();
            Map<String, Object> hMapData = new HashMap<>(rawData);
            ContentValues contentValues = new ContentValues(hMapData.size());
            for (Map.Entry<String, Object> entry : hMapData.entrySet()) {
                // Every non-null value is stored as its String.valueOf text, and null is stored as
                // a database null.
                if (entry.getValue() == null) {
                    contentValues.putNull(entry.getKey());
                } else {
                    contentValues.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            // Overwrites the composition id column with this model's key as a long, after the
            // string conversion above.
            contentValues.put(getKeyName(), getKeyValue());

            result.add(new LMBExtraInsert(extra.getSqlTableName(), contentValues));
        }
        return result;
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        List<LMBExtraUpdate> result = new ArrayList<>();
        List<LMBMetaContent> extras = new ArrayList<>();

        extras.addAll(compositionBlocs);
        extras.addAll(compositionRegles);


        for (LMBMetaContent extra : extras) {
            Map<String, Object> rawData = extra.getMapForPersistency();
            Map<String, Object> hMapData = new HashMap<>(rawData);
            // Adding the key to the map first keeps the column present even if the entity's map
            // lacks it.
            hMapData.put(getKeyName(), getKeyValue());
            ContentValues contentValues = new ContentValues(hMapData.size());
            for (Map.Entry<String, Object> entry : hMapData.entrySet()) {
                if (entry.getValue() == null) {
                    contentValues.putNull(entry.getKey());
                } else {
                    // An enum such as REF_REGLE or a param JSONObject is written as its
                    // String.valueOf text, so rules store the constant name and the param JSON.
                    contentValues.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // Puts the key back as a long over the text value from the loop.
            contentValues.put(getKeyName(), getKeyValue());

            result.add(new LMBExtraUpdate(extra.getSqlTableName(), contentValues, getKeyName(), getKeyValue(), extra));
        }
        return result;
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> result = new ArrayList<>();
        LMBExtraDelete delete = new LMBExtraDelete(ArticleCompositionBloc.SQL_TABLE, getKeyName(), getKeyValue());
        result.add(delete);
        delete = new LMBExtraDelete(ArticleCompositionRegle.SQL_TABLE, getKeyName(), getKeyValue());
        result.add(delete);
        return result;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                ID_ARTICLE_COMPOSE
        };
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> sections = new ArrayList<>();
        for (ArticleCompositionBloc articleCompositionBloc : getCompositionBlocs()) {
            sections.add(articleCompositionBloc.getMapForEDI());
        }
        map.put(EDI_SECTIONS, sections);
        List<Map<String,Object>> regles = new ArrayList<>();
        for (ArticleCompositionRegle articleCompositionRegle : getCompositionRegles()) {
            regles.add(articleCompositionRegle.getMapForEDI());
        }
        map.put(EDI_REGLES, regles);
        return map;
    }

    /**
     * Key names for the exchange format; EDI_REF_REGLE, EDI_ID_ARTICLE and EDI_PLUS_VALUE share
     * their text with the persistency keys, so the rule constructors can read either format with
     * the same lookups.
     */
    public static final String
            EDI_SECTIONS = "sections",
            EDI_ID_SECTION = "id_section",
            EDI_LIB_SECTION = "lib",
            EDI_REGLES = "regles",
            EDI_REF_REGLE = "ref_regle",
            EDI_ID_ARTICLE = "ref_article",
            EDI_ID_CATEG = "ref_categ",
            EDI_QTE = "qte",
            EDI_PLUS_VALUE = "supplement",
            EDI_ID_ARTICLES = "ref_articles",
            EDI_NOMENCLATURES = "nomenclatures",
            EDI_COMPOSANTS = "composants",
            EDI_ARTICLES = "liste_articles",
            EDI_CATEGS = "liste_categs";

    @Override
    public void onUpdated(boolean forceMaj) {
        super.onUpdated(forceMaj);
        List<LMBExtraUpdate> updates = new ArrayList<>();

        for (ArticleCompositionRegle articleCompositionRegle : compositionRegles) {
            if (articleCompositionRegle instanceof ArticleCompositionRegleComposants){
                updates.addAll(((ArticleCompositionRegleComposants) articleCompositionRegle).getExtrasUpdates());
            }
        }
        // Each target table is emptied once, when the first extra for it arrives, using that
        // extra's model where clause; the later rows for the same table are then only inserted.
        final List<String> clearedTables = new ArrayList<>();
        DatabaseMaster.getInstance().insert(updates, new DatabaseMaster.InsertAllInterface<LMBExtraUpdate>() {
            @Override
            public ContentValues getContentValues(LMBExtraUpdate extra) {

                if(!clearedTables.contains(extra.table)){
                    DatabaseMaster.getInstance().delete(extra.table, extra.getModelWhereClause());
                    clearedTables.add(extra.table);
                }

                // getExtrasUpdates builds each row with key -1, so the key column is removed and
                // the database assigns it; setKeyValue then stores the new id on the extra.
                long value = extra.getKeyValue();
                if(value > 0) {
                    extra.values.put(extra.getKeyName(), value);
                }else{
                    extra.values.remove(extra.getKeyName());
                }
                return extra.values;
            }

            @Override
            public String getTable(LMBExtraUpdate lastInsert) {
                return lastInsert.table;
            }

            @Override
            public void setKeyValue(LMBExtraUpdate lastInsert, Long id) {
                lastInsert.setKeyValue(id);
            }

            @Override
            public String getColumn(LMBExtraUpdate extra) {
                return null;
            }
        }, 0);
    }


    /**
     * Entries whose text starts with "A-" are looked up as ERP references in articles.ref_erp; any
     * other entry is parsed as a long. Ids that come out at 0 or below are logged and skipped.
     * Example: [7, 0] gives [7] and one warning for 0.
     */
    private static List<Long> getIdsFromArray(JSONArray array) {
        List<Long> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                Object id = array.get(i);
                long id_article = 0;
                if(GetterUtil.getString(id).startsWith("A-")){
                    id_article = QueryExecutor.rawSelectLong("SELECT id_article FROM articles WHERE ref_erp=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
                }else {
                    id_article = GetterUtil.getLong(id);
                }
                if (id_article > 0) {
                    result.add(id_article);
                }else{
                    Log_Dev.article.w(ArticleComposition.class, "getIdsFromArray", "Article " + String.valueOf(id) + " absent du catalogue local");
                }
            } catch (JSONException e) {
                // A bad element is logged and skipped, and the loop goes on with the rest.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Constant names are written to ref_regle and read back with valueOf, so renaming a constant
     * stops stored rows from matching it.
     */
    public enum Regle {
        ComposantVariable /*Menu geré via sections et listes d'articles pour chaque section. */,
        PlusValue,
        Composants,
        ComposantsAvec(R.string.regle_composition_avec),
        ComposantsSans(R.string.regle_composition_sans),
        TVA_DISTINCTE;

        /**
         * Only ComposantsAvec and ComposantsSans set a label resource; the other constants keep 0
         * here.
         */
        private int idLib;

        Regle(){}

        Regle(int i){
            idLib = i;
        }

        public String getLib(Context context) {
            return CommonsCore.getResourceString(context, idLib);
        }
    }

    /**
     * A section of a menu. Its regle reference is set when rules are loaded and is neither
     * persisted by getMapForPersistency nor read from a Parcel.
     */
    public static class ArticleCompositionBloc extends LMBMetaContent {
        public static final String PRIMARY = "id",
                ID_ARTICLE_COMPOSITION = "id_article_composition",
                ORDRE = "ordre",
                LIB = "lib",
                SQL_TABLE = "articles_compositions_blocs";

        private long idArticleComposition;
        private String libelle;
        private int ordre;
        /**
         * The menu rule attached by addCompositionRegle or setCompositionRegle; null until one is
         * attached.
         */
        private ArticleCompositionRegleComposantsMenu regle;



        /**
         * Delegates to the three-argument constructor, then sets the key, for blocs whose id is
         * already known.
         */
        public ArticleCompositionBloc(long id, long idArtCompo, String libelle, int ordre){
            this(idArtCompo, libelle, ordre);
            setKeyValue(id);
        }

        /**
         * Leaves the key unset, which addCompositionBloc(bloc) refuses until a positive key is
         * assigned.
         */
        public ArticleCompositionBloc(long idArtCompo, String libelle, int ordre){
            super();
            this.idArticleComposition = idArtCompo;
            this.libelle = libelle;
            this.ordre = ordre;
        }

        /**
         * Builds a bloc from a database row, using the same column names as getMapForPersistency.
         */
        public ArticleCompositionBloc(JSONObject param){
            super();
            setKeyValue(GetterUtil.getLong(param, PRIMARY));
            this.idArticleComposition = GetterUtil.getLong(param, ID_ARTICLE_COMPOSITION);
            this.libelle = GetterUtil.getString(param, LIB);
            this.ordre = GetterUtil.getInt(param, ORDRE);
        }

        public void setOrdre(int ordre){
            this.ordre = ordre;
        }

        public int getOrdre() {
            return ordre;
        }

        public String getLibelle() {
            return libelle;
        }

        public ArticleCompositionRegleComposantsMenu getRegle(){
            return regle;
        }

        /**
         * Creates a menu rule bound to this bloc's key and composition, replacing any earlier
         * reference; the composition's rule list is not updated here.
         */
        public ArticleCompositionRegleComposantsMenu addCompositionRegle() {
            regle = new ArticleCompositionRegleComposantsMenu( this.idArticleComposition, this.getKeyValue());
            return regle;
        }

        public void setCompositionRegle(ArticleCompositionRegleComposantsMenu regle) {
            this.regle = regle;
        }

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getSqlTableName() {
            return SQL_TABLE;
        }

        @Override
        public Map<String, Object> getMapForPersistency() {
            // Adds the three bloc columns to the base map from getMap.
            Map<String, Object> data = getMap();
            data.put(ID_ARTICLE_COMPOSITION, this.idArticleComposition);
            data.put(LIB, this.libelle);
            data.put(ORDRE, this.ordre);
            return data;
        }

        @Override
        public Map<String, Object> getMapForEDI() {
            // The exchange format carries only the section id and label.
            Map<String, Object> map = new HashMap<>();
            map.put(EDI_ID_SECTION, getKeyValue());
            map.put(EDI_LIB_SECTION, getLibelle());
            return map;
        }

        /**
         * Reads the composition id, label and order in that sequence; the write side must use the
         * same order.
         */
        protected ArticleCompositionBloc(Parcel source) {
            super(source);
            this.idArticleComposition = source.readLong();
            this.libelle = source.readString();
            this.ordre = source.readInt();
        }

        public static final Parcelable.Creator<ArticleCompositionBloc> CREATOR = new Parcelable.Creator<ArticleCompositionBloc>() {
            public ArticleCompositionBloc createFromParcel(Parcel in) {
                return new ArticleCompositionBloc(in);
            }

            public ArticleCompositionBloc[] newArray(int size) {
                return new ArticleCompositionBloc[size];
            }
        };
    }

    /**
     * Base of every rule kind; each subclass gives its Regle, which is written to ref_regle along
     * with the owning composition id.
     */
    public static abstract class ArticleCompositionRegle extends LMBMetaContent {

        public static final String PRIMARY = "id",
                ID_ARTICLE_COMPOSITION = "id_article_composition",
                ID_ARTICLE_NOMENCLATURE = "id_article_nomenclature",
                REF_REGLE = "ref_regle",
                PARAM = "param",
                SQL_TABLE = "articles_compositions_regles";

        protected long idArticleComposition;

        public ArticleCompositionRegle(long idArticleComposition) {
            super();
            this.idArticleComposition = idArticleComposition;
        }

        /**
         * The key is set only when present. The owner id falls back to id_article_nomenclature,
         * and stays 0 when neither key is there.
         */
        public ArticleCompositionRegle(JSONObject param) {
            super();
            if (param.has(PRIMARY)) {
                setKeyValue(GetterUtil.getLong(param, PRIMARY));
            }
            if (param.has(ID_ARTICLE_COMPOSITION)) {
                this.idArticleComposition = GetterUtil.getLong(param, ID_ARTICLE_COMPOSITION);
            } else if(param.has(ID_ARTICLE_NOMENCLATURE)){
                this.idArticleComposition = GetterUtil.getLong(param, ID_ARTICLE_NOMENCLATURE);
            }
        }

        public void setIdArticleComposition(long idArticleComposition) {
            this.idArticleComposition = idArticleComposition;
        }

        public abstract Regle getRegleForPersistency();

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getSqlTableName() {
            return SQL_TABLE;
        }

        @Override
        public Map<String, Object> getMapForPersistency() {
            Map<String, Object> data = getMap();
            data.put(ID_ARTICLE_COMPOSITION, this.idArticleComposition);
            // Stores the enum itself; getExtraUpdates turns it into its name text.
            data.put(REF_REGLE, getRegleForPersistency());
            return data;
        }
    }

    /**
     * A section's candidate list: ordered article ids and category ids for one bloc, with the
     * loaded articles cached.
     */
    public static class ArticleCompositionRegleComposants extends ArticleCompositionRegle {

        private static final String ID_ARTICLE_COMPOSITION_BLOC = "id_article_composition_bloc";

        private long idBloc;
        /**
         * Order matters: getArticles and getCategories sort the loaded items by their index in
         * these lists.
         */
        private List<Long> idArticles = new ArrayList<>();
        private List<Long> idCategs = new ArrayList<>();
        /**
         * Cache filled by the first getArticles call with a non-empty id list.
         */
        private List<LMBArticle> articles;

        public ArticleCompositionRegleComposants(long idArticleComposition, long idBloc) {
            super(idArticleComposition);
            this.idBloc = idBloc;
        }

        /**
         * Builds a rule without key or composition id from a list of entries holding either
         * id_article or a ref_article looked up through ref_erp; looked-up ids are added without a
         * positive check.
         */
        public ArticleCompositionRegleComposants(JSONArray liste) throws JSONException {
            super(new JSONObject());

            for (int index = 0; index < liste.length(); index++) {
                JSONObject current = liste.getJSONObject(index);
                if (current.has(ID_ARTICLE)) {
                    idArticles.add(current.getLong(ID_ARTICLE));
                } else if (current.has(REF_ARTICLE)) {
                    long id = QueryExecutor.rawSelectLong("SELECT id_article FROM articles WHERE ref_erp=" + DatabaseUtils.sqlEscapeString(current.getString(REF_ARTICLE)));
                    idArticles.add(id);
                }
            }
        }

        /**
         * Accepts two layouts: a database row whose PARAM text holds the bloc id and the articles
         * and categs lists, or an exchange object with id_section, liste_articles and
         * liste_categs. Any exception is printed and leaves the lists as filled so far.
         */
        public ArticleCompositionRegleComposants(JSONObject param) {
            super(param);

            try {
                String LIST_ARTICLES, LIST_CATEGS;
                if (param.has(PARAM)) {
                    JSONObject paramParam = new JSONObject(param.getString(PARAM));
                    Iterator<String> keys = paramParam.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Copying the PARAM keys onto param, which changes the caller's object,
                        // lets the list lookups below read from param in both layouts.
                        param.put(key, paramParam.get(key));
                    }
                    this.idBloc = GetterUtil.getLong(paramParam, ID_ARTICLE_COMPOSITION_BLOC);
                    LIST_ARTICLES = ARTICLES;
                    LIST_CATEGS = CATEGS;
                } else {
                    this.idBloc = GetterUtil.getLong(param, EDI_ID_SECTION);
                    LIST_ARTICLES = EDI_ARTICLES;
                    LIST_CATEGS = EDI_CATEGS;
                }

                if (param.has(LIST_ARTICLES)) {
                    JSONArray liste = param.getJSONArray(LIST_ARTICLES);
                    for (int index = 0; index < liste.length(); index++) {
                        // Appends in array order, keeping the stored order of the section.
                        idArticles.add(GetterUtil.getLong(liste.getLong(index)));
                    }
                }
                if (param.has(LIST_CATEGS)) {
                    JSONArray liste = param.getJSONArray(LIST_CATEGS);
                    for (int index = 0; index < liste.length(); index++) {
                        idCategs.add(GetterUtil.getLong(liste.getLong(index)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public long getIdBloc() {
            return idBloc;
        }

        public int size() {
            return idArticles.size();
        }

        public boolean isSimpleChoice() {
            return isSimpleChoice(true);
        }

        /**
         * A single choice means exactly one article id and no category. With detailled false only
         * the counts are checked, without loading anything.
         */
        public boolean isSimpleChoice(boolean detailled) {
            if (idArticles.size() == 1 && idCategs.isEmpty()) {
                if (detailled) {
                    // Only the first article is checked. If it does not come back from the load
                    // or is archived, the choice is not simple.
                    List<LMBArticle> loaded = getArticles();
                    if (loaded.isEmpty()) {
                        return false;
                    }
                    LMBArticle article = loaded.get(0);
                    // The one article must have no characteristics, no composition of its own and
                    // not be a parent.
                    return article.getArticleCaracs().isEmpty() && article.getArticleComposition() == null && !article.isParent();
                } else {
                    return true;
                }
            }
            return false;
        }

        /**
         * Once loaded, the cached list is returned as is, so later changes to idArticles through
         * addArticle, removeArticle or setOrdre are not reflected in it.
         */
        public List<LMBArticle> getArticles() {
            if (idArticles.isEmpty()) {
                return new ArrayList<>();
            }
            if (articles != null) {
                return articles;
            }
            articles = UIFront.getByIds(LMBArticle.class, idArticles);
            //On jete les articles archives
            for (int i = articles.size() - 1; i >= 0; i--) {
                LMBArticle current = articles.get(i);
                if (current.isArchived()) {
                    articles.remove(current);
                }
            }
            //On trie les listes afin que l'ordre d'enregistrement soit respecté.
            Collections.sort(articles, new Comparator<LMBArticle>() {
                public int compare(LMBArticle a1, LMBArticle a2) {
                    return idArticles.indexOf(a1.getKeyValue()) - idArticles.indexOf(a2.getKeyValue());
                }
            });
            return articles;
        }

        public boolean addArticle(LMBArticle article) {
            // Returns false and adds nothing when the article is already listed.
            if (idArticles.contains(article.getKeyValue())) {
                return false;
            }
            return idArticles.add(article.getKeyValue());
        }

        public void addArticles(List<LMBArticle> articles) {
            for (LMBArticle article : articles) {
                addArticle(article);
            }
        }

        public boolean removeArticle(LMBArticle article) {
            return idArticles.remove(article.getKeyValue());
        }

        //*** Categories

        public List<LMBCategArticle> getCategories() {
            // Categories are loaded on every call, not cached, and ordered by their position in
            // idCategs.
            if (idCategs.isEmpty()) {
                return new ArrayList<>();
            }
            List<LMBCategArticle> ret = UIFront.getByIds(LMBCategArticle.class, idCategs);

            Collections.sort(ret, new Comparator<LMBCategArticle>() {
                public int compare(LMBCategArticle a1, LMBCategArticle a2) {
                    return idCategs.indexOf(a1.getKeyValue()) - idCategs.indexOf(a2.getKeyValue());
                }
            });
            return ret;
        }

        public boolean addCategorie(LMBCategArticle categArticle) {
            if (idCategs.contains(categArticle.getKeyValue())) {
                return false;
            }
            return idCategs.add(categArticle.getKeyValue());
        }

        public boolean removeCategorie(LMBCategArticle categArticle) {
            return idCategs.remove(categArticle.getKeyValue());
        }

        /**
         * Permet de modifier l'ordre des elements
         */
        public void setOrdre(LMBMetaModel model, int newIndex) {
            if (model instanceof LMBArticle) {
                idArticles.remove(model.getKeyValue());
                idArticles.add(newIndex, model.getKeyValue());
            }
            if (model instanceof LMBCategArticle) {
                idCategs.remove(model.getKeyValue());
                idCategs.add(newIndex, model.getKeyValue());
            }
        }

        @Override
        public Regle getRegleForPersistency() {
            return Regle.Composants;
        }

        @Override
        public Map<String, Object> getMapForPersistency() {
            Map<String, Object> data = super.getMapForPersistency();
            JSONObject dataParam = new JSONObjectParcelable();
            try {
                if(!idArticles.isEmpty()){
                    dataParam.put(ARTICLES, new JSONArray(idArticles));
                }
                if (!idCategs.isEmpty()) {
                    dataParam.put(CATEGS, new JSONArray(idCategs));
                }
                if(idBloc > 0){
                    dataParam.put(ID_ARTICLE_COMPOSITION_BLOC, idBloc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // PARAM holds a JSONObject; the update path writes it as its JSON text, which the
            // JSONObject constructor parses back.
            data.put(PARAM, dataParam);
            return data;
        }

        @Override
        public Map<String, Object> getMapForEDI() {
            Map<String, Object> map = new HashMap<>();

            // The exchange keys match what the JSONObject constructor reads when PARAM is absent.
            map.put(EDI_REF_REGLE, getRegleForPersistency());
            map.put(EDI_ID_SECTION, idBloc);
            map.put(EDI_ARTICLES, idArticles);
            map.put(EDI_CATEGS, idCategs);

            return map;
        }

        /**
         * One link row per category, then one per article, each tagged with this rule's key and
         * its bloc. Key -1 lets onUpdated insert them as new rows, so the rule's own key must
         * already be set for the links to point at it.
         */
        public List<LMBExtraUpdate> getExtrasUpdates() {
            List<LMBExtraUpdate> result = new ArrayList<>();

            if (!idCategs.isEmpty()) {
                for (Long idCateg : idCategs) {
                    ContentValues data = new ContentValues();
                    data.put(RegleComposantCateg.ID_REGLE, getKeyValue());
                    data.put(RegleComposantCateg.ID_BLOC, idBloc);
                    data.put(RegleComposantCateg.ID_CATEG, idCateg);
                    result.add(new LMBExtraUpdate(RegleComposantCateg.SQL_TABLE, data, RegleComposantCateg.PRIMARY, -1));
                }
            }
            if (!idArticles.isEmpty()) {
                for (Long idArticle : idArticles) {
                    ContentValues data = new ContentValues();
                    data.put(RegleComposantArticle.ID_REGLE, getKeyValue());
                    data.put(RegleComposantArticle.ID_BLOC, idBloc);
                    data.put(RegleComposantArticle.ID_ARTICLE, idArticle);
                    result.add(new LMBExtraUpdate(RegleComposantArticle.SQL_TABLE, data, RegleComposantArticle.PRIMARY, -1));
                }
            }

            return result;
        }
    }

    /**
     * Differs from its parent only by reporting ComposantVariable, which makes addCompositionRegle
     * attach it to its bloc.
     */
    public static class ArticleCompositionRegleComposantsMenu extends ArticleCompositionRegleComposants{

        public ArticleCompositionRegleComposantsMenu(long idArticleComposition, long idBloc) {
            super(idArticleComposition, idBloc);
        }

        public ArticleCompositionRegleComposantsMenu(JSONObject param) {
            super(param);
        }

        @Override
        public Regle getRegleForPersistency() {
            return Regle.ComposantVariable;
        }
    }

    /**
     * A supplement price for one article chosen in the composition, read by getPlusValue.
     */
    public static class ArticleCompositionReglePlusValue extends ArticleCompositionRegle {

        private long idArticle;
        private BigDecimal plusValue;

        public ArticleCompositionReglePlusValue(long idArticleComposition, long idArticle, BigDecimal plusValue) {
            super(idArticleComposition);

            this.idArticle = idArticle;
            this.plusValue = plusValue;
        }

        /**
         * With PARAM, ref_article is read as a plain id; without it, a value starting with "A-" is
         * looked up through ref_erp. An exception leaves idArticle at 0 and plusValue null.
         */
        public ArticleCompositionReglePlusValue(JSONObject param) {
            super(param);

            try {
                if (param.has(PARAM)) {
                    JSONObject paramParam = new JSONObject(param.getString(PARAM));
                    this.idArticle = GetterUtil.getLong(paramParam, REF_ARTICLE);
                    this.plusValue = GetterUtil.getBigDecimal(paramParam, ArticleComposition.PLUS_VALUE);
                } else {
                    Object id = param.get(REF_ARTICLE);
                    if(GetterUtil.getString(id).startsWith("A-")){
                        this.idArticle = QueryExecutor.rawSelectLong("SELECT id_article FROM articles WHERE ref_erp=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
                    }else {
                        this.idArticle = GetterUtil.getLong(id);
                    }
                    this.plusValue = GetterUtil.getBigDecimal(param, ArticleComposition.PLUS_VALUE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public long getIdArticle() {
            return idArticle;
        }

        public BigDecimal getPlusValue() {
            return plusValue;
        }

        public void setPlusValue(BigDecimal plusValue) {
            this.plusValue = plusValue;
        }

        @Override
        public Regle getRegleForPersistency() {
            return Regle.PlusValue;
        }

        @Override
        public Map<String, Object> getMapForPersistency() {
            // ref_article and supplement go inside the PARAM JSON, which is the layout the PARAM
            // branch of the constructor reads.
            Map<String, Object> data = super.getMapForPersistency();
            JSONObject dataParam = new JSONObjectParcelable();
            try {
                dataParam.put(REF_ARTICLE, this.idArticle);
                dataParam.put(ArticleComposition.PLUS_VALUE, plusValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.put(PARAM, dataParam);
            return data;
        }

        @Override
        public Map<String, Object> getMapForEDI() {

            Map<String, Object> map = new HashMap<>();

            // Exchange output uses ref_article and supplement at the top level, which is the
            // layout the non-PARAM branch reads.
            map.put(EDI_REF_REGLE, Regle.PlusValue);
            map.put(EDI_ID_ARTICLE, idArticle);
            map.put(EDI_PLUS_VALUE, plusValue);

            return map;
        }
    }

    /**
     * Lists articles excluded from a component composition; getPlusValue gives them no supplement.
     */
    public static class ArticleCompositionRegleComposantSans extends ArticleCompositionRegle {

        private List<Long> articlesIds;

        public ArticleCompositionRegleComposantSans(long idArticleComposition, List<Long> articlesIds) {
            super(idArticleComposition);
            this.articlesIds = articlesIds;
        }

        /**
         * Ids come from PARAM under articles or ref_articles, or from top-level ref_articles, all
         * resolved through getIdsFromArray.
         */
        public ArticleCompositionRegleComposantSans(JSONObject param) {
            super(param);

            if (param.has(PARAM)) {
                JSONObject paramParam = GetterUtil.getJson(param, PARAM);
                if(paramParam.has(ARTICLES)){
                    JSONArray articles = GetterUtil.getJsonArray(paramParam, ARTICLES);
                    this.articlesIds = getIdsFromArray(articles);
                }else if(paramParam.has(EDI_ID_ARTICLES)){

                    JSONArray articles = GetterUtil.getJsonArray(paramParam, EDI_ID_ARTICLES);
                    this.articlesIds = getIdsFromArray(articles);
                }
            } else {
                JSONArray articles = GetterUtil.getJsonArray(param, EDI_ID_ARTICLES);
                this.articlesIds = getIdsFromArray(articles);
            }

        }

        public List<Long> getArticlesIds() {
            return articlesIds;
        }

        @Override
        public Regle getRegleForPersistency() {
            return Regle.ComposantsSans;
        }

        @Override
        public Map<String, Object> getMapForPersistency() {
            Map<String, Object> data = super.getMapForPersistency();
            JSONObject dataParam = new JSONObjectParcelable();
            try {
                // The ids go under articles inside PARAM, the first key the constructor checks.
                dataParam.put(ARTICLES, new JSONArray(this.articlesIds));
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.put(PARAM, dataParam);
            return data;
        }
    }

    /**
     * Lists the articles a component composition comes with; getArticlesAvec and
     * getArticlesSupplement load them.
     */
    public static class ArticleCompositionRegleComposantAvec extends ArticleCompositionRegle {

        private List<Long> articlesIds;

        public ArticleCompositionRegleComposantAvec(long idArticleComposition, List<Long> articlesIds) {
            super(idArticleComposition);
            this.articlesIds = articlesIds;
        }

        /**
         * Same layouts and lookup as the ComposantsSans constructor.
         */
        public ArticleCompositionRegleComposantAvec(JSONObject param) {
            super(param);

            if (param.has(PARAM)) {
                JSONObject paramParam = GetterUtil.getJson(param, PARAM);
                if(paramParam.has(ARTICLES)){
                    JSONArray articles = GetterUtil.getJsonArray(paramParam, ARTICLES);
                    this.articlesIds = getIdsFromArray(articles);
                }else if(paramParam.has(EDI_ID_ARTICLES)){

                    JSONArray articles = GetterUtil.getJsonArray(paramParam, EDI_ID_ARTICLES);
                    this.articlesIds = getIdsFromArray(articles);
                }
            } else {
                JSONArray articles = GetterUtil.getJsonArray(param, EDI_ID_ARTICLES);
                this.articlesIds = getIdsFromArray(articles);
            }
        }

        public List<Long> getArticlesIds() {
            return articlesIds;
        }

        @Override
        public Regle getRegleForPersistency() {
            return Regle.ComposantsAvec;
        }

        @Override
        public Map<String, Object> getMapForPersistency() {
            Map<String, Object> data = super.getMapForPersistency();
            JSONObject dataParam = new JSONObjectParcelable();
            try {
                // The ids go under articles inside PARAM, the first key the constructor checks.
                dataParam.put(ARTICLES, new JSONArray(this.articlesIds));
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.put(PARAM, dataParam);
            return data;
        }
    }

    /**
     * Column names of the category link table written by getExtrasUpdates.
     */
    public static class RegleComposantCateg {
        public static final String ID_BLOC = "id_article_composition_bloc",
                ID_CATEG = "id_art_categ",
                ID_REGLE = "id_article_composition_regle",
                PRIMARY = "id",
                SQL_TABLE = "articles_compositions_listes_art_categs";
    }

    /**
     * Column names of the article link table written by getExtrasUpdates.
     */
    public static class RegleComposantArticle {
        public static final String ID_ARTICLE = "id_article",
                ID_BLOC = "id_article_composition_bloc",
                ID_REGLE = "id_article_composition_regle",
                PRIMARY = "id",
                SQL_TABLE = "articles_compositions_listes_articles";
    }

    /**
     * Finds compositions with no rule row through the left join, deletes them, then sets
     * id_article_composition to 0 on the articles that pointed at them. The IN list is built from
     * List.toString: [3, 8] becomes " IN (3, 8)". The count is logged even when it is 0.
     */
    public static void rewordCompoOnError() {

        List<Long> errors = QueryExecutor.rawSelectLongs("select ac.id_article_composition from articles_compositions ac " +
                "left join articles_compositions_regles r on ac.id_article_composition = r.id_article_composition " +
                "where r.id_article_composition is null");

        if(!errors.isEmpty()) {
            String strErrores = " IN " + errors.toString().replace("[", "(").replace("]", ")");
            QueryExecutor.rawQuery(""+
                    "DELETE FROM articles_compositions " +
                    "WHERE id_article_composition"+strErrores);
            QueryExecutor.rawQuery("UPDATE articles " +
                    "SET id_article_composition = 0 " +
                    "WHERE id_article_composition"+strErrores);
        }

        Log_Dev.article.i(ArticleComposition.class, "rewordCompoOnError", errors.size() + " articles concernés");

    }

}
