/*
 * Renders a suffix LIKE test for one value, to be placed after a column name; parceling is handled
 * by UniqueValuable.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class LeftAlikeValuable extends UniqueValuable{

    public LeftAlikeValuable(String mValue) {
        super(mValue);
    }

    @Override
    public String generateSqlitePart() {
        // Only a leading % is added, so "ab" gives "like '%ab'" and matches text ending in ab;
        // there is no leading space here, because ColumnFilter supplies it when joining the column
        // and this fragment.
        return "like "+ DatabaseUtils.sqlEscapeString("%"+getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

    protected LeftAlikeValuable(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LeftAlikeValuable> CREATOR = new Parcelable.Creator<LeftAlikeValuable>() {
        public LeftAlikeValuable createFromParcel(Parcel in) {
            return new LeftAlikeValuable(in);
        }

        public LeftAlikeValuable[] newArray(int size) {
            return new LeftAlikeValuable[size];
        }
    };
}
