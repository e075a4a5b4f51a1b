/*
 * Renders an equality test against one value as a quoted SQL string literal, for use after a
 * column name; parceling is left to UniqueValuable.
 */
package fr.zalritia.core.query;

import static fr.zalritia.core.query.AbstractFilter.*;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class EqualsValuable extends UniqueValuable{

    public EqualsValuable(String mValue) {
        super(mValue);
    }

    @Override
    public String generateSqlitePart() {
        // String.valueOf makes any value textual before escaping, so the value it's gives " =
        // 'it''s'" and a number is still compared as quoted text.
        return SPACE+ EQUALS +SPACE+ DatabaseUtils.sqlEscapeString(String.valueOf(getValue()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

    protected EqualsValuable(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<EqualsValuable> CREATOR = new Parcelable.Creator<EqualsValuable>() {
        public EqualsValuable createFromParcel(Parcel in) {
            return new EqualsValuable(in);
        }

        public EqualsValuable[] newArray(int size) {
            return new EqualsValuable[size];
        }
    };
}
