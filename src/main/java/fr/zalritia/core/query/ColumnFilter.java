/*
 * Pairs a table-qualified column with a Valuable and renders them as one comparison, with the
 * Valuable supplying the operator and operand. The table, column and Valuable are parceled in that
 * order, and the Parcel constructor reads them back in the same order.
 */
package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

public class ColumnFilter extends AbstractFilter implements Parcelable {

    private String mColName;
    private String mTable;
    private Valuable mValueable;

    /**
     * @param mColName Nom de la colonne dans laquelle on effectue le filtre
     * @param mValueable Valeur à filtrer
     */
    public ColumnFilter(String mTable,String mColName, Valuable mValueable) {
        this.mColName = mColName;
        this.mTable = mTable;
        this.mValueable = mValueable;
    }

    @Override
    public String generateSqlitePart() {
        // Concatenates table.column, a space and the Valuable's fragment; with EqualsValuable("x")
        // on table t and column c this gives "t.c  = 'x'", with a doubled space because the
        // fragment starts with its own space.
        return mTable + DOT +mColName+ SPACE +mValueable.generateSqlitePart();
    }

    protected String getColName() {
        return mColName;
    }

    protected String getTableName() {
        return mTable;
    }

    protected Valuable getValuable() {
        return mValueable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTable);
        dest.writeString(mColName);
        dest.writeParcelable(mValueable, flags);
    }

    protected ColumnFilter(Parcel in) {
        super(in);
        this.mTable = in.readString();
        this.mColName = in.readString();
        // Uses Valuable's class loader so that the concrete subclass written by writeToParcel can
        // be loaded when unparceling.
        this.mValueable = in.readParcelable(Valuable.class.getClassLoader());
    }

    public static final Parcelable.Creator<ColumnFilter> CREATOR = new Parcelable.Creator<ColumnFilter>() {
        public ColumnFilter createFromParcel(Parcel in) {
            return new ColumnFilter(in);
        }

        public ColumnFilter[] newArray(int size) {
            return new ColumnFilter[size];
        }
    };
}
