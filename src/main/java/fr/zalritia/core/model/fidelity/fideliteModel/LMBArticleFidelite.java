/*
 * A loyalty rule tied to one article and stored in the "articles_fidelite" table. The shared rule
 * fields, ratio parsing and parcelling come from LMBFideliteModelRule; this class only adds the
 * article id column and its own table and Parcelable creator.
 */
package fr.zalritia.core.model.fidelity.fideliteModel;

import android.os.Parcel;
import android.os.Parcelable;

public class LMBArticleFidelite extends LMBFideliteModelRule {

    public static final String SQL_TABLE = "articles_fidelite";
    public static final String ID_ARTICLE = "id_article";

    public LMBArticleFidelite() {
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                ID_ARTICLE,
                ID_FID_PROGRAMME,
                PARAMS_ACQUISITION,
                PARAMS_CONSOMMATION
        };
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    public long getIdArticle() {
        // Read from the stored row data, not from the parsed ratio fields.
        return getDataAsLong(ID_ARTICLE);
    }

    protected LMBArticleFidelite(Parcel in) {
        // All the parcel content is handled by the parent; this subclass adds no fields of its
        // own.
        super(in);
    }

    public static final Parcelable.Creator<LMBArticleFidelite> CREATOR = new Parcelable.Creator<LMBArticleFidelite>() {
        @Override
        public LMBArticleFidelite createFromParcel(Parcel in) {
            return new LMBArticleFidelite(in);
        }

        @Override
        public LMBArticleFidelite[] newArray(int size) {
            return new LMBArticleFidelite[size];
        }
    };
}
