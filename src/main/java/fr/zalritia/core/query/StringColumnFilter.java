/*
 * Turns free text into a word-by-word substring search on one table-qualified column, requiring
 * every space-separated word to appear. The SQL is rebuilt from the raw text on each call. The
 * table, column and raw text are parceled in that order and read back in the same order.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class StringColumnFilter extends AbstractFilter implements Parcelable {

    private String mColName;
    private String mTable;
    private String mValueable;

    /**
     * @param mColName Nom de la colonne dans laquelle on effectue le filtre
     * @param mValueable Valeur à filtrer
     */
    public StringColumnFilter(String mTable,String mColName, String mValueable) {
        this.mColName = mColName;
        this.mTable = mTable;
        this.mValueable = mValueable;
    }

    @Override
    public String generateSqlitePart() {
        // Splitting on a single space means "red car" gives "t.c like '%red%' AND t.c like
        // '%car%'". An empty string or two adjacent spaces give an empty word rendered as '%%',
        // which matches any non-null value.
        String[] valueableSplit = mValueable.split(" ");
        String ret = "";
        for (int i = 0; i < valueableSplit.length; i++) {
            ret += mTable + DOT +mColName+ " like " + DatabaseUtils.sqlEscapeString("%"+valueableSplit[i]+"%");
            if(i < valueableSplit.length-1){
                ret += " AND ";
            }
        }
        return ret;
    }

    protected String getColName() {
        return mColName;
    }

    protected String getValuable() {
        return mValueable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No superclass call is needed because AbstractFilter writes nothing; the constructor's
        // super(in) likewise reads nothing.
        dest.writeString(mTable);
        dest.writeString(mColName);
        dest.writeString(mValueable);
    }

    protected StringColumnFilter(Parcel in) {
        super(in);
        this.mTable = in.readString();
        this.mColName = in.readString();
        this.mValueable = in.readString();
    }

    public static final Parcelable.Creator<StringColumnFilter> CREATOR = new Parcelable.Creator<StringColumnFilter>() {
        public StringColumnFilter createFromParcel(Parcel in) {
            return new StringColumnFilter(in);
        }

        public StringColumnFilter[] newArray(int size) {
            return new StringColumnFilter[size];
        }
    };
}
