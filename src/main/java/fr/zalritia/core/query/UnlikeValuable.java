/*
 * Holds one long or String and renders it as the right-hand side of an SQL inequality test. The
 * isNumber flag, set by the constructor that is called, chooses a bare number or an escaped
 * literal. The value is parceled before the flag, and the Parcel constructor reads them back in
 * the same order.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;
import android.os.Parcel;

public class UnlikeValuable extends Valuable {
    private Object mValue;
    private boolean isNumber;

    public UnlikeValuable(long value){
        mValue = value;
        isNumber = true;
    }

    public UnlikeValuable(String value){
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
            // A long 5 renders as !=5, with no space or quotes.
            return "!=" + mValue;
        }else{
            return "!=" + DatabaseUtils.sqlEscapeString("" + mValue);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.mValue);
        dest.writeByte(this.isNumber ? (byte) 1 : (byte) 0);
    }

    protected UnlikeValuable(Parcel in) {
        super(in);
        this.mValue = in.readValue(Object.class.getClassLoader());
        this.isNumber = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
