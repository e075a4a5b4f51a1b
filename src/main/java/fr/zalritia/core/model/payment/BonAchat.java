/*
 * Gift voucher made of a number and an amount that can be sent through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: the
 * number as a String, then the amount as a Serializable.
 */
package fr.zalritia.core.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class BonAchat implements Parcelable {

    private String num;
    private BigDecimal value;

    public BonAchat(String num, BigDecimal value) {
        this.num = num;
        this.value = value;
    }

    public String getNum() {
        return num;
    }

    public BigDecimal getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.num);
        dest.writeSerializable(this.value);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof BonAchat){
            // This voucher's number is used as a regular expression that must match the whole of
            // the other voucher's number. For plain digit numbers this is an exact comparison, and
            // the amount is ignored.
            return ((BonAchat) obj).getNum().matches(getNum());
        }
        return super.equals(obj);
    }

    protected BonAchat(Parcel in) {
        this.num = in.readString();
        this.value = (BigDecimal) in.readSerializable();
    }

    public static final Creator<BonAchat> CREATOR = new Creator<BonAchat>() {
        @Override
        public BonAchat createFromParcel(Parcel source) {
            return new BonAchat(source);
        }

        @Override
        public BonAchat[] newArray(int size) {
            return new BonAchat[size];
        }
    };
}
