/*
 * Renders a greater-than comparison against an integer, to follow a column name. It is strict by
 * default, or inclusive when the two-argument constructor gets false.
 */
package fr.zalritia.core.query;

import static fr.zalritia.core.query.AbstractFilter.*;

import android.os.Parcel;

public class MoreThanValuable extends Valuable{

    private Object mValue;
    private boolean strictly;

    /**
     * Strictement plus grand que si $strictly == true
     * @param mValue Valeur à filtrer
     * @param strictly
     */
    public MoreThanValuable(int mValue, boolean strictly) {
        this.mValue = mValue;
        this.strictly = strictly;
    }

    /**
     * Strictement plus grand que
     * @param mValue Valeur à filtrer
     */
    public MoreThanValuable(int mValue) {
        this.mValue = mValue;
        strictly = true;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String generateSqlitePart() {

        // Unlike LessThanValuable, a space follows the operator, so 5 gives "> 5" when strict and
        // ">= 5" otherwise.
        StringBuilder builder = strictly ? new StringBuilder(HIGHER_THAN).append(SPACE) : new StringBuilder(HIGHER_OR_EQUALS_THAN).append(SPACE);
        builder.append(mValue);
        return builder.toString();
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

    protected MoreThanValuable(Parcel in) {
        super(in);
        // Reads after the superclass state, mirroring the order in writeToParcel; readValue
        // returns the boxed Integer that was written.
        this.mValue = in.readValue(Object.class.getClassLoader());
    }
}
