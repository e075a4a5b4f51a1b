package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.DefaultCreator;
import io.garvimex.android.sdk.utils.ParcelHelper;
import io.garvimex.android.sdk.utils.SimpleParcelable;

/**
 * Object holding information about the cashless contract settings.
 */
public class ContractSettingsInfo extends SimpleParcelable {
    /**
     * Parcelable requires a public static CREATOR; DefaultCreator builds instances of this class,
     * which is why the no-argument constructor is kept.
     */
    public static final Parcelable.Creator<ContractSettingsInfo> CREATOR = DefaultCreator.getCreator(ContractSettingsInfo.class);

    /**
     * Boxed so that an unset maximum stays null; ParcelHelper.readLong/writeLong are used so the
     * null round-trips through the parcel.
     */
    private Long maxCardBalance;
    /**
     * Primitive, so a settings object built with either constructor reports 0 days until
     * setLeftOfflineDays is called.
     */
    private int  leftOfflineDays;

    public ContractSettingsInfo() {
    }

    /**
     * Instantiate a new ContractSettingsInfo object.
     *
     * @param maxCardBalance Maximum allowed credit amount on a single card.
     */
    public ContractSettingsInfo(final Long maxCardBalance) {
        this.maxCardBalance = maxCardBalance;
    }

    /**
     * Set the maximum card balance.
     *
     * @param maxCardBalance maximum card balance
     */
    public void setMaxCardBalance(final Long maxCardBalance) {
        this.maxCardBalance = maxCardBalance;
    }

    /**
     * Retrieves the maximum credit amount that can be obtained on a single card from the contract.
     *
     * @return the maximum balance of the contract.
     */
    public Long getMaxCardBalance() {
        return maxCardBalance;
    }

    /**
     * Retrieves the number of days left before the offline mode is not allowed anymore.
     *
     * @return the number of days left in offline mode.
     */
    public int getLeftOfflineDays() {
        return leftOfflineDays;
    }

    /**
     * Set the number of days left before the offline mode is not allowed anymore.
     *
     * @param leftOfflineDays number of days left in offline mode
     */
    public void setLeftOfflineDays(final int leftOfflineDays) {
        this.leftOfflineDays = leftOfflineDays;
    }

    @Override
    protected void fromParcel(final Parcel in) {
        // Fields are read in the same order toParcel writes them, so a field added to one method
        // must be added to the other at the same position.
        this.maxCardBalance = ParcelHelper.readLong(in);
        this.leftOfflineDays = ParcelHelper.readInt(in);
    }

    @Override
    protected void toParcel(final Parcel dest, final int flags) {
        ParcelHelper.writeLong(dest, this.maxCardBalance);
        ParcelHelper.writeInt(dest, this.leftOfflineDays);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ContractSettingsInfo that = (ContractSettingsInfo) o;

        if (leftOfflineDays != that.leftOfflineDays) return false;
        // A null maxCardBalance equals only another null, matching hashCode, which maps null to 0.
        return maxCardBalance != null ? maxCardBalance.equals(that.maxCardBalance) : that.maxCardBalance == null;

    }

    @Override
    public int hashCode() {
        int result = maxCardBalance != null ? maxCardBalance.hashCode() : 0;
        // Standard 31-multiplier combination; with maxCardBalance 500 and leftOfflineDays 3 the
        // hash is 31 * 500 + 3 = 15503.
        result = 31 * result + leftOfflineDays;
        return result;
    }

    @Override
    public String toString() {
        return "ContractSettingsInfo{" +
                "maxCardBalance=" + maxCardBalance +
                ", leftOfflineDays=" + leftOfflineDays +
                '}';
    }
}
