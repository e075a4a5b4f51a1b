/*
 * Turns a single value into a substring LIKE test, meant to follow a column name as in
 * ColumnFilter; parceling is left entirely to UniqueValuable.
 */
package fr.zalritia.core.query;

import static fr.zalritia.core.query.AbstractFilter.*;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class AlikeValuable extends UniqueValuable{

    public AlikeValuable(String mValue) {
        super(mValue);
    }

    @Override
    public String generateSqlitePart() {
        // Wraps the value in % on both sides before escaping, so "ab" yields " LIKE '%ab%'" and
        // matches any text containing ab; the escape quotes the pattern and doubles embedded
        // single quotes.
        return SPACE+"LIKE"+SPACE+ DatabaseUtils.sqlEscapeString("%"+getValue()+"%");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

    protected AlikeValuable(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AlikeValuable> CREATOR = new Parcelable.Creator<AlikeValuable>() {
        public AlikeValuable createFromParcel(Parcel in) {
            return new AlikeValuable(in);
        }

        public AlikeValuable[] newArray(int size) {
            return new AlikeValuable[size];
        }
    };
}
