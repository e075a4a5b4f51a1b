/*
 * Models one variant group: a parent article, a default child article id and a list of variant
 * criteria (ArticleDeclinaison) that is stored as one JSON array in the criteres_declinaison
 * column. After a database read, onLoadedFromDatabase looks up the parent article by its stored id
 * and parses the criteria. It can upgrade old-format entries and save the group again.
 * getContentValues and getParams turn the in-memory criteria back into JSON. The add methods merge
 * criteria by label so that each label is kept once. Queries on the articles table find the
 * group's children, and deleteEmptyGroupe turns the parent back into a simple article and deletes
 * the group once no active child is left.
 */
package fr.zalritia.core.model.articlesDeclinaisons;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBDeclinaisonGroupe<ARTICLE extends LMBArticle>  extends LMBMetaModel {

    public static final String PRIMARY = "id_declinaison_groupe";
    public static final String SQL_TABLE = "articles_declinaisons_groupes";

    public static final String ID_PARENT = "id_article_parent";
    public static final String CRITERES_DECLINAISON = "criteres_declinaison";

    public static final String DEFAUT_ID_ARTICLE_ENFANT = "defaut_id_article_enfant";

    /**
     * Instances are rebuilt through the Parcel constructor, so a group read from a parcel has only
     * its superclass data and no parent.
     */
    public static final Parcelable.Creator<LMBDeclinaisonGroupe> CREATOR = new Parcelable.Creator<LMBDeclinaisonGroupe>() {
        @Override
        public LMBDeclinaisonGroupe createFromParcel(Parcel in) {
            return new LMBDeclinaisonGroupe<>(in);
        }

        @Override
        public LMBDeclinaisonGroupe[] newArray(int size) {
            return new LMBDeclinaisonGroupe[size];
        }
    };

    /**
     * Each constructor sets this to a list. When it is non-empty, it replaces the stored
     * criteres_declinaison text on save.
     */
    private List<ArticleDeclinaison> articleDeclinaisons;
    /**
     * This is null after the no-arg and Parcel constructors until setArticleParent or
     * onLoadedFromDatabase sets it.
     */
    private ARTICLE parent;

    public LMBDeclinaisonGroupe() {
        super();
        articleDeclinaisons = new ArrayList<>();
    }

    public LMBDeclinaisonGroupe(ARTICLE parent) {
        super();
        this.parent = parent;
        articleDeclinaisons = new ArrayList<>();
    }

    /**
     * The given list is kept as it is, so the caller and this group share it.
     */
    private LMBDeclinaisonGroupe(ARTICLE parent, List<ArticleDeclinaison> articleDeclinaisons) {
        super();
        this.parent = parent;
        this.articleDeclinaisons = articleDeclinaisons;
    }

    /**
     * Only the superclass state is read from the parcel, so the parent is null and the criteria
     * list is empty until onLoadedFromDatabase or a setter fills them.
     */
    protected LMBDeclinaisonGroupe(Parcel in) {
        super(in);
        articleDeclinaisons = new ArrayList<>();
    }

    @Override
    public ContentValues getContentValues() {
        // The size hint of 3 matches the three columns written below, because the primary key is
        // not put in the values.
        ContentValues values = new ContentValues(3);
        // An empty list writes back the stored JSON text unchanged. A group whose criteria were
        // never parsed, such as one read from a parcel, keeps its stored criteria on save.
        if (!articleDeclinaisons.isEmpty()) {
            JSONArray jarray = new JSONArray();
            for (ArticleDeclinaison articleDeclinaison : articleDeclinaisons) {
                jarray.put(articleDeclinaison.toJsonObject());
            }
            values.put(CRITERES_DECLINAISON, jarray.toString());
        } else {
            values.put(CRITERES_DECLINAISON, getDataAsString(CRITERES_DECLINAISON));
        }

        // With no parent object the stored id_article_parent is written back. Otherwise the
        // parent's current key is used.
        if (parent == null) values.put(ID_PARENT, getDataAsLong(ID_PARENT));
        else values.put(ID_PARENT, parent.getKeyValue());

        values.put(DEFAUT_ID_ARTICLE_ENFANT, getDataAsLong(DEFAUT_ID_ARTICLE_ENFANT));

        return values;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public long getKeyValue() {
        return getDataAsLong(PRIMARY);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, ID_PARENT, CRITERES_DECLINAISON, DEFAUT_ID_ARTICLE_ENFANT};
    }

    @Override
    public int getIdRefType() {
        return 46;
    }

    @Override
    public String getEvtModelName() {
        return "declinaison_groupe";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Every data value whose text is not blank is copied. For example, a value of "  " is
        // dropped. The two keys below then replace whatever was copied for them.
        for (String key : getAllDatas().keySet()) {
            Object o = getData(key);
            if(o != null && StringUtils.isNotBlank(o.toString())) {
                params.put(key, o);
            }
        }

        // Unlike getContentValues, the criteria here always come from the in-memory list, so an
        // empty list sends an empty array rather than the stored text.
        JSONArrayParcelable jsonArray = new JSONArrayParcelable();
        for (ArticleDeclinaison articleDeclinaison : articleDeclinaisons) {
            jsonArray.put(articleDeclinaison.toJsonObject());
        }

        // A parent must be set before this call, because its key is read directly.
        params.put(ID_PARENT, parent.getKeyValue());
        params.put(CRITERES_DECLINAISON, jsonArray);

        return params;
    }

    @Override
    public void onLoadedFromDatabase(){
        // The parent is looked up by the stored id through the article class supplied by
        // ModelBridge, and the result is cast to ARTICLE without a check. Parsing the criteria
        // afterwards may also save the group, as described on loadArticleDeclinaisons.
        parent = (ARTICLE) UIFront.getById( new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), getDataAsLong(ID_PARENT)) );
        articleDeclinaisons = loadArticleDeclinaisons();
    }

    /**
     * On set nos ArticleDeclinaison
     * @Important Le set doit posséder une liste d'ArticleDeclinaison et non une liste d'ArticleCarac
     * CF fonction @loadArticleDeclinaisons
     */
    public void setArticleDeclinaisons(List<ArticleDeclinaison> articleDeclinaisons){
        // Only the reference is replaced. The add methods below then change the list that was
        // passed in.
        this.articleDeclinaisons = articleDeclinaisons;
    }

    /**
     * Each characteristic and value pair of the declinaison becomes a one-value criterion, merged
     * by label through addArticleDeclinaison.
     */
    public void addDeclinaison(Declinaison declinaison){
        for (ArticleCarac carac : declinaison.getCaracs()) {
            ArticleDeclinaison articleDeclinaison = new ArticleDeclinaison(carac.getCarac());
            articleDeclinaison.addValue(carac.getValue());
            addArticleDeclinaison(articleDeclinaison);
        }
    }

    /**
     * Criteria are merged by label: a label already present receives the new values instead of a
     * second entry. Labels are compared as plain text.
     */
    public void addArticleDeclinaison(ArticleDeclinaison articleDeclinaison){
        // Example: with an existing "Taille" entry holding [S], adding "Taille" with [M] puts M
        // into that entry, while adding "Couleur" with [Rouge] appends a second entry.
        for (ArticleDeclinaison existingDeclinaison : articleDeclinaisons) {
            if(existingDeclinaison.getLib().equals(articleDeclinaison.getLib())){
                existingDeclinaison.addValues( articleDeclinaison.getValues() ); //On ajoute les valeurs à notre déclinaison déjà existante
                setArticleDeclinaisons(articleDeclinaisons); //Puis on refait un passage dans le setter
                return;
            }
        }

        articleDeclinaisons.add(articleDeclinaison);
    }

    /**
     * Same merge by label as addArticleDeclinaison, but it adds a single value taken from the
     * ArticleCarac.
     */
    public void addArticleCarac(ArticleCarac articleCarac){
        for (ArticleDeclinaison existingDeclinaison : articleDeclinaisons) {
            if(existingDeclinaison.getLib().equals(articleCarac.getCarac().getLib())){
                existingDeclinaison.addValue( articleCarac.getValue() ); //On ajoute les valeurs à notre déclinaison déjà existante
                setArticleDeclinaisons(articleDeclinaisons); //Puis on refait un passage dans le setter
                return;
            }
        }

        // No entry has this label, so a new criterion is created holding only this one value.
        articleDeclinaisons.add(new ArticleDeclinaison(articleCarac.getCarac(), Collections.singletonList(articleCarac.getValue())));
    }

    /**
     * Only characteristic ids are compared. The criterion's values are not looked at.
     */
    public boolean contains(LMBCaracteristique carac){
        for (ArticleDeclinaison articleDeclinaison : articleDeclinaisons) {
            if(carac.getKeyValue() == articleDeclinaison.getIdCarac()){
                return true;
            }
        }
        return false;
    }

    /**
     * The search stops at the first criterion with the same characteristic id and returns whether
     * that criterion's values contain the given value. Later criteria with the same id are not
     * checked.
     */
    public boolean contains(ArticleCarac articleCarac){
        for (ArticleDeclinaison articleDeclinaison : getArticleDeclinaisons()) {
            if(articleDeclinaison.getCarac().getKeyValue() == articleCarac.getCarac().getKeyValue()){
                return articleDeclinaison.getValues().contains(articleCarac.getValue());
            }
        }
        return false;
    }

    public void setArticleParent(ARTICLE article){
        this.parent = article;
    }

    public ARTICLE getArticleParent() {
        return parent;
    }

    /**
     * @param idParent valeur recherchée dans la colonne id_declinaison_groupe
     * @return Les id_article des articles simples qui contient dans leur
     * colonne id_declinaison_groupe la valeur idParent
     */
    public static List<Long> getChildrenIds(Long idParent) {
        // The id is concatenated into the SQL text, and only active children (statut_declinaison =
        // 1) are returned.
        String sqlQuery = "SELECT id_article FROM articles WHERE id_declinaison_groupe = " + idParent;
        sqlQuery += " AND statut_declinaison = 1";
        return QueryExecutor.rawSelectLongs(sqlQuery);
    }

    /**
     * Uses the same filters as hasChildren but loads the matching articles instead of counting
     * them.
     */
    public List<ARTICLE> getAllChildsOfThisGroupe() {
        SearchEngine engine = new SearchEngine();
        engine.addFilter(new ColumnFilter("articles", "id_declinaison_groupe", new UniqueValuable(getKeyValue())));
        engine.addFilter(new ColumnFilter("articles", "statut_declinaison", new UniqueValuable(1L)));
        return UIFront.getListOf(new LMBSimpleSelect(ModelBridge.getInstance().getArticle(), engine.generateWhereClause()));
    }

    /**
     * There is no statut_declinaison filter, so inactive variants of the group are returned as
     * well.
     */
    public List<ARTICLE> getAllArticleOfThisGroupe() {
        SearchEngine engine = new SearchEngine();
        engine.addFilter(new ColumnFilter("articles", "id_declinaison_groupe", new UniqueValuable(getKeyValue())));
        return UIFront.getListOf(new LMBSimpleSelect(ModelBridge.getInstance().getArticle(), engine.generateWhereClause()));
    }

    /**
     * A parent must be set, because its key is read directly.
     */
    public long getIdParent(){
        return parent.getKeyValue();
    }

    /**
     * @return Si il y a au moins 1 article simple, actif (statut_declinaison = 1), et enfant
     * (id_declinaison_groupe = ?)
     */
    public boolean hasChildren() {
        // Counts active child articles of this group, and any count above zero means the group has
        // children.
        return 0L < QueryExecutor.getCountOf("articles",
                "id_declinaison_groupe = " + getKeyValue() + " AND statut_declinaison = 1");
    }

    /**
     * @return True si le groupe est vide et a été supprimé de la db ; l'événement de
     * suppression est envoyé pour le profil LMB
     */
    public boolean deleteEmptyGroupe() {
        // Order of steps: the parent is updated first, the delete event is sent next, and the row
        // is deleted last. The result is whatever QueryExecutor.delete returns.
        if (!hasChildren()) {
            // On met a jour l'article parent
            ARTICLE artParent = getArticleParent();
            if (artParent != null) {
                // With no child left, the parent is turned back into a simple article and written
                // to the database.
                artParent.setSimple();
                QueryExecutor.update(artParent, false);
            }
            // On envoi ce groupe a EvtDelete avec son id_declinaison_groupe
            if(ProfileHolder.isActiveProfileLMB()) {
                // The delete event is sent only for the LMB profile, and it is sent before the row
                // is removed.
                send(LMBEvent.Type.DELETE);
            }
            return QueryExecutor.delete(LMBDeclinaisonGroupe.this);

        }
        return false;
    }



    /**
     * Returns the live list, so changes made by the caller are what getContentValues and getParams
     * will serialise.
     */
    public List<ArticleDeclinaison> getArticleDeclinaisons() {
        return articleDeclinaisons;
    }

    /**
     * permet de charger les articledeclinaison du groupe.
     * Les déclinaisons de l'ancien format n'ont pas d'id_carac : on retrouve la carac par son libellé,
     * ou on la crée via DeclinaisonUtils.createNewCaracArticle.
     * Puis on modifie cette instance d'article déclinaison et on la sauvegarde.
     */
    private List<ArticleDeclinaison> loadArticleDeclinaisons(){
        List<ArticleDeclinaison> liste = new ArrayList<>();
        try {
            // If the stored text is not a JSON array, the exception is printed and an empty list
            // is returned. If an element fails to parse, the criteria read before it are returned.
            JSONArray jsonArray = new JSONArray(getDataAsString(CRITERES_DECLINAISON));

            boolean returnedANewObjet = false;
            for (int i = 0 ; i < jsonArray.length() ; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ArticleDeclinaison articleDeclinaison = ArticleDeclinaison.fromJsonObject(jsonObject);

                // An id below 1 marks an old-format criterion that has only a label, so its
                // characteristic is looked up by that label.
                if(articleDeclinaison.getIdCarac() < 1) {//necessite chargement nom et valeur
                    //permits compatibilité ancien format.
                    returnedANewObjet = true;

                    String declinaison = articleDeclinaison.getLib();
                    SearchEngine engine = new SearchEngine();
                    engine.addFilter(new ColumnFilter("caracs", "lib", new AlikeValuable(declinaison)));
                    List<LMBCaracteristique> listeCaracs = UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, engine.generateWhereClause()));

                    // The first characteristic matched by the lib filter is used. If none matches,
                    // a new characteristic is created from the label.
                    LMBCaracteristique carac = !listeCaracs.isEmpty() ? listeCaracs.get(0) : DeclinaisonUtils.createNewCaracArticle(declinaison);
                    articleDeclinaison.setCarac(carac);
                }

                liste.add(articleDeclinaison);
            }

            // Only when at least one criterion was upgraded are the list and the group saved. The
            // stored JSON then carries the characteristic ids for later loads.
            if(returnedANewObjet){
                setArticleDeclinaisons(liste);
                save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return liste;
    }

}
