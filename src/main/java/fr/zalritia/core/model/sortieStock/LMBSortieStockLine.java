/*
 * Models one article line of a stock exit, persisted in stocks_sorties_contenu. Its fields live in
 * plain members rather than the base data map and are written back through getMapForPersistency.
 * Lines can be built from a database JSON row, from ids or from model objects. The quantity
 * setters write the row immediately.
 */
package fr.zalritia.core.model.sortieStock;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.json.JSONObject;

public class LMBSortieStockLine extends LMBMetaContent {

    public static final Parcelable.Creator<LMBSortieStockLine> CREATOR = new Parcelable.Creator<LMBSortieStockLine>() {
        @Override
        public LMBSortieStockLine createFromParcel(Parcel in) {
            return new LMBSortieStockLine(in);
        }

        @Override
        public LMBSortieStockLine[] newArray(int size) {
            return new LMBSortieStockLine[size];
        }
    };

    public static final String SQL_TABLE = "stocks_sorties_contenu";

    public final static String PRIMARY = "id";
    public final static String ID_STOCK_SORTIE = "id_stock_sortie";
    public final static String ID_ARTICLE = "id_article";
    public final static String QTE = "qte";

    private long keyValue;
    private long idArticle;
    private long idStockSortie;
    private float qte;

    /**
     * The key is read with getInt and widened to long.
     */
    public LMBSortieStockLine(JSONObject json){
        keyValue = GetterUtil.getInt(json, PRIMARY);
        idArticle = GetterUtil.getLong(json, ID_ARTICLE);
        idStockSortie = GetterUtil.getLong(json, ID_STOCK_SORTIE);
        qte = GetterUtil.getFloat(json, QTE);
    }

    public LMBSortieStockLine(LMBArticle article, LMBSortieStock sortieStock) {
        this(article, sortieStock, 0f);
    }

    public LMBSortieStockLine(LMBArticle article, LMBSortieStock sortieStock, float qte) {
        this(article.getKeyValue(), sortieStock.getKeyValue(), qte);
    }

    public LMBSortieStockLine(long idArticle, long idSortieStock) {
        this(idArticle, idSortieStock, 0f);
    }

    /**
     * keyValue is left at 0 here; only the JSON, Parcel and setKeyValue paths give it a value.
     */
    public LMBSortieStockLine(long idArticle, long idSortieStock, float qte) {
        this.idArticle = idArticle;
        this.idStockSortie = idSortieStock;
        this.qte = qte;
    }


    public long getIdArticle() {
        return idArticle;
    }



    /**
     * Queries the database on every call rather than caching the article.
     */
    public LMBArticle getArticle(){
        return UIFront.getById(new LMBSimpleSelectById<>(LMBArticle.class, idArticle));
    }


    public LMBSortieStock getSortieStock(){
        return UIFront.getById(new LMBSimpleSelectById<>(LMBSortieStock.class, idStockSortie));
    }


    public float getQte() {
        return qte;
    }

    /**
     * Both quantity setters persist at once, so callers need no separate save; addQte takes 2 plus
     * 1.5 to 3.5.
     */
    public void setQte(float qte) {
        this.qte = qte;
        updateRowInDatabase();
    }

    public void addQte(float qte) {
        this.qte += qte;
        updateRowInDatabase();
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public long getKeyValue() {
        return keyValue;
    }

    @Override
    public void setKeyValue(long keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * Starts from the base class map and overwrites the four columns with this line's current
     * values.
     */
    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = getMap();
        map.put(PRIMARY, keyValue);
        map.put(ID_STOCK_SORTIE, idStockSortie);
        map.put(ID_ARTICLE, idArticle);
        map.put(QTE, qte);
        return map;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeLong(idArticle);
        parcel.writeLong(idStockSortie);
        parcel.writeFloat(qte);
        parcel.writeLong(keyValue);
    }

    protected LMBSortieStockLine(Parcel in) {
        idArticle = in.readLong();
        idStockSortie = in.readLong();
        qte = in.readFloat();
        keyValue = in.readLong();
    }

}
