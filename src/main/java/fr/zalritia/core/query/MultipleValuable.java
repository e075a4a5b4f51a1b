/*
 * Renders an IN list for a set of values. The list is unquoted when built from Long values, and
 * each value is quoted and escaped when built from strings. The areNumbers flag set by the
 * constructor drives both rendering and parceling, and it is written as a byte after the values.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MultipleValuable extends Valuable{

    private Object[] mValues;
    private boolean areNumbers;


    public MultipleValuable(Long[] values) {
        // The caller's array is stored directly, so changing it later changes the rendered list;
        // the List constructor instead copies through toArray.
        this.mValues = values;
        areNumbers = true;
    }

    public MultipleValuable(List<String> values) {
        this.mValues = values.toArray();
        areNumbers = false;
    }

    public MultipleValuable(String[] values) {
        this.mValues = values;
        areNumbers = false;
    }

    public boolean areNumbers() {
        return areNumbers;
    }

    public Object[] getValues() {
        return mValues;
    }

    @Override
    public String generateSqlitePart() {
        if(areNumbers){
            // Numbers are joined as written: values 1, 2 and 3 give "in (1,2,3)".
            return "in ("+ StringUtils.join(mValues, ",")+")";
        }else{
            // Each value is quoted and escaped on its own
            String[] escapedValues = null;
            if (mValues != null) {
                escapedValues = new String[mValues.length];
                for (int i = 0; i < mValues.length; i++) {
                    // A null entry becomes an empty quoted string, so values a, null and it's give
                    // "in ('a','','it''s')".
                    escapedValues[i] = DatabaseUtils.sqlEscapeString(mValues[i] == null ? "" : String.valueOf(mValues[i]));
                }
            }
            return  "in ("+ StringUtils.join(escapedValues, ",")+")";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mValues);
        dest.writeByte(this.areNumbers ? (byte) 1 : (byte) 0);
    }

    protected MultipleValuable(Parcel in) {
        super(in);
        // Reads back the values and then the flag, in the order writeToParcel wrote them.
        this.mValues = (Object[]) in.readValue(Object[].class.getClassLoader());
        this.areNumbers = in.readByte() != 0;
    }

    public static final Creator<MultipleValuable> CREATOR = new Creator<MultipleValuable>() {
        public MultipleValuable createFromParcel(Parcel in) {
            return new MultipleValuable(in);
        }

        public MultipleValuable[] newArray(int size) {
            return new MultipleValuable[size];
        }
    };
}
