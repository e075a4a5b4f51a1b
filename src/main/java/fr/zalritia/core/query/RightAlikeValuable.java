/*
 * Renders a prefix LIKE test for one value, to be placed after a column name; parceling is handled
 * by UniqueValuable.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class RightAlikeValuable extends UniqueValuable{

    public RightAlikeValuable(String mValue) {
        super(mValue);
    }

    @Override
    public String generateSqlitePart() {
        // Only a trailing % is added, so "ab" gives "like 'ab%'" and matches text starting with
        // ab; ColumnFilter supplies the leading space this fragment lacks.
        return "like "+ DatabaseUtils.sqlEscapeString(getValue()+"%");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

    protected RightAlikeValuable(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RightAlikeValuable> CREATOR = new Parcelable.Creator<RightAlikeValuable>() {
        public RightAlikeValuable createFromParcel(Parcel in) {
            return new RightAlikeValuable(in);
        }

        public RightAlikeValuable[] newArray(int size) {
            return new RightAlikeValuable[size];
        }
    };
}
