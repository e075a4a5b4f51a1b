/*
 * Models a brand row of catalogue_marques on the generic meta model, with its values held in the
 * inherited data map. The same object acts as an article filter that keeps articles whose
 * id_marque equals its key. A selection flag kept outside the data map travels through Parcel
 * writes and reads, after the parent's data. Setting the label also stores an accent-stripped
 * copy. The brand's article ids are queried once, then cached in the data map under a key that is
 * not a column.
 */
package fr.zalritia.core.model.MetaFilter;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaFilter;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBConstructeur extends LMBMetaModel implements LMBMetaFilter<LMBArticle> {
    /* Database */
    public static final String PRIMARY      = "id_marque";
    public static final String SQL_TABLE    = "catalogue_marques";
    //les colones de la table
    public static final String LIB_MARQUE   = "lib_marque";
    public static final String LIB_MARQUE_ASCII = "lib_marque_ascii";
    public static final String ACTIF        = "actif";
    public static final String REF_ERP      = "ref_erp";


    /**
     * Selection state for filtering. It is not a column, so getDBModel leaves it out, and it
     * survives only through the Parcel.
     */
    private boolean selected;

    public LMBConstructeur() {
        super();
    }

    public LMBConstructeur(HashMap<String, Object> datas) {
        super(datas);
    }

    /*----------------------------
    //  IMPLEMENTATION LMBMetaModel
     ---------------------------*/
    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // Columns persisted besides the primary key; neither the selection flag nor the cached
        // article ids are among them.
        return new String[]{LIB_MARQUE, LIB_MARQUE_ASCII, ACTIF, REF_ERP};
    }

    @Override
    public Map<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(LIB_MARQUE, getLibelle() + "");
        params.put(ACTIF, getDataAsBoolean(ACTIF));
        return getAllDatas();
    }

    @Override
    public int getIdRefType() {
        return 13;
    }

    @Override
    public String getEvtModelName() {
        return "marque";
    }

    /*----------------------------
    //  GETTERS
     ---------------------------*/
    @Override
    public String toString() {
        return getDataAsString(LIB_MARQUE);
    }

    @Override
    public void setSelected(boolean isSelect) {
        this.selected = isSelect;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /*----------------------------
    //  Implementation LMBMetaFilter
     ---------------------------*/
    @Override
    public String getFilterName() {
        return getDataAsString(LIB_MARQUE);
    }

    @Override
    public boolean matches(LMBArticle data) {
        // An article belongs to this brand when its id_marque equals this brand's key.
        return data.getDataAsLong("id_marque") == getKeyValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's fields, which is the order the Parcel constructor reads them
        // back: parent first, then this byte.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    private LMBConstructeur(Parcel in) {
        super(in);
        // Any non-zero byte reads as selected; writeToParcel only emits 1 or 0.
        this.selected = in.readByte() != 0;
    }

    /**
     * Parcelable requires this creator; it rebuilds instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LMBConstructeur> CREATOR = new Parcelable.Creator<LMBConstructeur>() {
        @Override
        public LMBConstructeur createFromParcel(Parcel source) {
            return new LMBConstructeur(source);
        }

        @Override
        public LMBConstructeur[] newArray(int size) {
            return new LMBConstructeur[size];
        }
    };

    public void setLibelle(String libelle) {
        setData(LMBConstructeur.LIB_MARQUE, libelle);
        // Keeps lib_marque_ascii in step with the label by stripping accents, so an accented é is
        // stored as e.
        setData(LMBConstructeur.LIB_MARQUE_ASCII, StringUtils.stripAccents(libelle));
    }

    public String getLibelle() {
        return getDataAsString(LMBConstructeur.LIB_MARQUE);
    }

    public String getLibMarqueAscii() {
        return getDataAsString(LMBConstructeur.LIB_MARQUE_ASCII);
    }


    /*----------------------------
    //  Methodes helpers
     ---------------------------*/
    private static final String articles_id   = "articles_id";
    public List<String> getArticlesID(){
        // The first call runs the query and stores the result in the data map. Later calls return
        // that stored list, so articles added afterwards are not seen by this instance.
        if(getData(articles_id) != null){
            return (List<String>) getData(articles_id);
        }
        // Selects the id_article values of articles whose id_marque is this brand's key.
        List<String> articlesID = QueryExecutor.rawSelectValues("SELECT id_article FROM articles WHERE id_marque = " + getKeyValue());
        setData(articles_id, articlesID);
        return articlesID;
    }
}
