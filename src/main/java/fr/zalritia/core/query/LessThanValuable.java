/*
 * Renders a less-than comparison against an integer, to follow a column name. It is strict by
 * default, or inclusive when the two-argument constructor gets false.
 */
package fr.zalritia.core.query;

import static fr.zalritia.core.query.AbstractFilter.*;

import android.os.Parcel;

public class LessThanValuable extends Valuable{

    /**
     * Held as Object although only int values reach the constructors, so autoboxing stores an
     * Integer and writeValue parcels it as one.
     */
    private Object mValue;
    private boolean strictly;

    /**
     * Strictement plus petit que
     * @param mValue Valeur à filtrer
     */
    public LessThanValuable(int mValue) {
        this.mValue = mValue;
        strictly = true;
    }

    /**
     * Plus petit et égal que si $strictly == false
     * @param mValue Valeur à filtrer
     * @param strictly
     */
    public LessThanValuable(int mValue, boolean strictly) {
        this.mValue = mValue;
        this.strictly = strictly;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String generateSqlitePart() {
        // No space follows the operator: 5 gives "<5" when strict or "<=5" otherwise, and
        // ColumnFilter's own space keeps it apart from the column.
        StringBuilder stringBuilder = strictly ? new StringBuilder(LOWER_THAN) : new StringBuilder(LOWER_OR_EQUALS_THAN);
        stringBuilder.append(mValue);
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mValue);
    }

    protected LessThanValuable(Parcel in) {
        super(in);
        this.mValue = in.readValue(Object.class.getClassLoader());
    }
}
