/*
 * Holds one long or String and renders it as the right-hand side of an SQL equality test. The
 * constructor that is called sets isNumber, which decides whether the value is written bare or as
 * an escaped string literal. Parceling writes the value and then the flag, and the Parcel
 * constructor reads them back in that order.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;

public class UniqueValuable extends Valuable {
    private Object mValue;
    private boolean isNumber;

    public UniqueValuable(long value){
        mValue = value;
        isNumber = true;
    }

    public UniqueValuable(String value){
        mValue = value;
        isNumber = false;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String generateSqlitePart() {
        if(isNumber){
            return "=" + mValue;
        }else{
            // Concatenating with an empty string turns the value into text first, so it's becomes
            // ='it''s' after escaping.
            return "=" + DatabaseUtils.sqlEscapeString("" + mValue);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.mValue);
        dest.writeByte(this.isNumber ? (byte) 1 : (byte) 0);
    }

    protected UniqueValuable(Parcel in) {
        super(in);
        this.mValue = in.readValue(Object.class.getClassLoader());
        this.isNumber = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
