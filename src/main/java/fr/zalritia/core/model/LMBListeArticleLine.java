/*
 * Holds one row of a saved article list: the list id, the article id and a quantity, stored in
 * table listes_articles_contenu and keyed by id. A line can be built from a parent list and an
 * article, from raw ids, from a JSON row or from a Parcel. getMapForPersistency feeds the
 * inherited database methods, and setQte and addQte write each change straight to the row matched
 * by the line's current key. The article itself is looked up again on every getArticle call rather
 * than kept.
 */
package fr.zalritia.core.model;

import android.os.Parcel;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class LMBListeArticleLine extends LMBMetaContent {
    public static final String SQL_TABLE = "listes_articles_contenu";
    public static final String PRIMARY = "id";
    public static final String ID_LISTE_ARTICLE = "id_liste_article";
    public static final String ID_ARTICLE = "id_article";
    public static final String QTE = "qte";

    private long idListe;
    private long idArticle;
    private BigDecimal qte;

    /**
     * Both ids come from the given objects' keys; the line's own key keeps its default until
     * insertRowInDatabase sets it.
     */
    public LMBListeArticleLine(LMBListeArticles parent, LMBArticle article, BigDecimal qte) {
        this.idListe = parent.getKeyValue();
        this.idArticle = article.getKeyValue();
        this.qte = qte;
    }

    public LMBListeArticleLine(LMBListeArticles parent, LMBArticle article) {
        this.idListe = parent.getKeyValue();
        this.idArticle = article.getKeyValue();
        // Without a quantity the line starts at zero, unlike
        // LMBListeArticles.addArticle(LMBArticle), which adds one unit.
        this.qte = BigDecimal.ZERO;
    }

    public LMBListeArticleLine(JSONObject jsonObject){
        // setKeyValue also records the id in the inherited data map, so the JSON id reappears in
        // getMapForPersistency.
        setKeyValue(GetterUtil.getLong(jsonObject, PRIMARY));
        this.idListe = GetterUtil.getLong(jsonObject, ID_LISTE_ARTICLE);
        this.idArticle = GetterUtil.getLong(jsonObject, ID_ARTICLE);
        this.qte = GetterUtil.getBigDecimal(jsonObject, QTE);
    }

    public LMBListeArticleLine(long idListe, long idArticle, BigDecimal qte) {
        this.idListe = idListe;
        this.idArticle = idArticle;
        this.qte = qte;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        // Fills the inherited data map itself, so the key placed there by setKeyValue goes out
        // with the three columns; getContentValues later turns qte into text.
        Map<String, Object> map = getMap();

        map.put(ID_LISTE_ARTICLE, idListe);
        map.put(ID_ARTICLE, idArticle);
        map.put(QTE, qte);

        return map;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public LMBArticle getArticle() {
        // Each call runs a fresh lookup by idArticle through UIFront; nothing is cached on the
        // line.
        return (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, idArticle));
    }

    public long getIdArticle(){
        return idArticle;
    }

    public long getIdListe(){
        return idListe;
    }

    public void setQte(BigDecimal qte) {
        this.qte = qte;
        // Persists at once, matching the row by the line's current key.
        updateRowInDatabase();
    }

    public void addQte(BigDecimal qte){
        // Adds to the stored amount, e.g. 2 plus 1.5 gives 3.5, then writes the row; this.qte must
        // be non-null here.
        this.qte = this.qte.add(qte);
        updateRowInDatabase();
    }

    public BigDecimal getQte() {
        return qte;
    }

    //Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes the key first, and the fields follow in the exact order the Parcel
        // constructor reads them back.
        super.writeToParcel(dest, flags);
        dest.writeLong(idListe);
        dest.writeLong(idArticle);
        dest.writeSerializable(qte);
    }

    protected LMBListeArticleLine(Parcel in) {
        // Reads must mirror writeToParcel: key, list id, article id, then qte.
        super(in);
        idListe = in.readLong();
        idArticle = in.readLong();
        qte = (BigDecimal) in.readSerializable();
    }

    public static final Creator<LMBListeArticleLine> CREATOR = new Creator<LMBListeArticleLine>() {
        @Override
        public LMBListeArticleLine createFromParcel(Parcel in) {
            return new LMBListeArticleLine(in);
        }

        @Override
        public LMBListeArticleLine[] newArray(int size) {
            return new LMBListeArticleLine[size];
        }
    };
}
