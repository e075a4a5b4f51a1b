/*
 * Parcelable snapshot of a cashless account with its balance broken down into total, refundable,
 * non-refundable and non-accounting parts, each a boxed Long that may be null. Next to them sit an
 * online action amount, an order identifier and UUID-keyed permission and counter maps. The nine
 * fields cross process boundaries through toParcel and fromParcel, which must list them in one
 * order, and are compared with null-safe equals and a matching hashCode. There are no setters, so
 * fields change only through the full constructor or fromParcel.
 */
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.DefaultCreator;
import io.garvimex.android.sdk.utils.ParcelHelper;
import io.garvimex.android.sdk.utils.SimpleParcelable;

import java.util.Map;
import java.util.UUID;

public class CashlessInfoDetailed extends SimpleParcelable {
    /** Required to create object from parcelable */
    public static final Parcelable.Creator<CashlessInfoDetailed> CREATOR = DefaultCreator.getCreator(CashlessInfoDetailed.class);

    private UUID uid;

    /**
     * No relation between balance and the three partial balances is enforced here; each is stored
     * and parcelled on its own.
     */
    private Long balance;
    private Long refundableBalance;
    private Long nonRefundableBalance;
    private Long nonAccountingBalance;
    private Long onlineActionAmount;
    private UUID garvimexOrderId;
    private Map<UUID, Boolean> permissions;
    private Map<UUID, Integer> counters;

    public CashlessInfoDetailed() {}

    /**
     * Arguments are stored as given, map references included, so later changes to a caller's map
     * show through the getters.
     */
    public CashlessInfoDetailed(UUID uid, Long balance, Long refundableBalance, Long nonRefundableBalance, Long nonAccountingBalance, Long onlineActionAmount, UUID garvimexOrderId, Map<UUID, Boolean> permissions, Map<UUID, Integer> counters) {
        this.uid = uid;
        this.balance = balance;
        this.refundableBalance = refundableBalance;
        this.nonRefundableBalance = nonRefundableBalance;
        this.nonAccountingBalance = nonAccountingBalance;
        this.onlineActionAmount = onlineActionAmount;
        this.garvimexOrderId = garvimexOrderId;
        this.permissions = permissions;
        this.counters = counters;
    }

    public UUID getUid() {
        return uid;
    }

    public Long getBalance() {
        return balance;
    }

    public Long getRefundableBalance() {
        return refundableBalance;
    }

    public Long getNonRefundableBalance() {
        return nonRefundableBalance;
    }

    public Long getNonAccountingBalance() {
        return nonAccountingBalance;
    }

    /**
     * Boxed like the balances, so null when the online amount is null.
     */
    public Long getOnlineActionAmount() {
        return onlineActionAmount;
    }

    public UUID getGarvimexOrderId() {
        return garvimexOrderId;
    }

    public Map<UUID, Boolean> getPermissions() {
        return permissions;
    }

    public Map<UUID, Integer> getCounters() {
        return counters;
    }

    @Override
    protected void fromParcel(Parcel parcel) {
        // Reads the nine fields in the order toParcel writes them; a read added, dropped or moved
        // here without the same change there shifts every later field.
        uid = ParcelHelper.readUUID(parcel);
        balance = ParcelHelper.readLong(parcel);
        refundableBalance = ParcelHelper.readLong(parcel);
        nonRefundableBalance = ParcelHelper.readLong(parcel);
        nonAccountingBalance = ParcelHelper.readLong(parcel);
        onlineActionAmount = ParcelHelper.readLong(parcel);
        garvimexOrderId = ParcelHelper.readUUID(parcel);
        permissions = ParcelHelper.readMap(parcel, ParcelHelper::readUUID, ParcelHelper::readBoolean);
        counters = ParcelHelper.readMap(parcel, ParcelHelper::readUUID, ParcelHelper::readInt);
    }

    @Override
    protected void toParcel(Parcel parcel, int flags) {
        ParcelHelper.writeUUID(parcel, uid);
        ParcelHelper.writeLong(parcel, balance);
        ParcelHelper.writeLong(parcel, refundableBalance);
        ParcelHelper.writeLong(parcel, nonRefundableBalance);
        ParcelHelper.writeLong(parcel, nonAccountingBalance);
        ParcelHelper.writeLong(parcel, onlineActionAmount);
        ParcelHelper.writeUUID(parcel, garvimexOrderId);
        // Maps use the same key and value writers as CashlessInfo: UUID keys, Boolean permission
        // values and Integer counter values, with the per-item flags ignored.
        ParcelHelper.writeMap(parcel, permissions, flags, (dest, key, keyFlags) -> ParcelHelper.writeUUID(dest, key),
                (dest, value, valueFlags) -> ParcelHelper.writeBoolean(dest, value));
        ParcelHelper.writeMap(parcel, counters, flags, (dest, key, keyFlags) -> ParcelHelper.writeUUID(dest, key),
                (dest, value, valueFlags) -> ParcelHelper.writeInt(dest, value));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CashlessInfoDetailed)) return false;

        CashlessInfoDetailed that = (CashlessInfoDetailed) o;

        // Fields are compared in declaration order with null-safe checks, stopping at the first
        // mismatch; for example, two objects that differ only in refundableBalance, 100 against
        // null, are not equal.
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
        if (balance != null ? !balance.equals(that.balance) : that.balance != null) return false;
        if (refundableBalance != null ? !refundableBalance.equals(that.refundableBalance) : that.refundableBalance != null)
            return false;
        if (nonRefundableBalance != null ? !nonRefundableBalance.equals(that.nonRefundableBalance) : that.nonRefundableBalance != null)
            return false;
        if (nonAccountingBalance != null ? !nonAccountingBalance.equals(that.nonAccountingBalance) : that.nonAccountingBalance != null)
            return false;
        if (onlineActionAmount != null ? !onlineActionAmount.equals(that.onlineActionAmount) : that.onlineActionAmount != null)
            return false;
        if (garvimexOrderId != null ? !garvimexOrderId.equals(that.garvimexOrderId) : that.garvimexOrderId != null)
            return false;
        if (permissions != null ? !permissions.equals(that.permissions) : that.permissions != null)
            return false;
        return counters != null ? counters.equals(that.counters) : that.counters == null;
    }

    @Override
    public int hashCode() {
        // Nine-field form of the 31-multiplier hash: nulls contribute 0, so an object with every
        // field null hashes to 0, and equal objects hash alike because the same fields feed both
        // methods.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (balance != null ? balance.hashCode() : 0);
        result = 31 * result + (refundableBalance != null ? refundableBalance.hashCode() : 0);
        result = 31 * result + (nonRefundableBalance != null ? nonRefundableBalance.hashCode() : 0);
        result = 31 * result + (nonAccountingBalance != null ? nonAccountingBalance.hashCode() : 0);
        result = 31 * result + (onlineActionAmount != null ? onlineActionAmount.hashCode() : 0);
        result = 31 * result + (garvimexOrderId != null ? garvimexOrderId.hashCode() : 0);
        result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
        result = 31 * result + (counters != null ? counters.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Appends the superclass's toString after the nine fields.
        return "CashlessInfo{"
                + "uid=" + uid
                + ", balance=" + balance
                + ", refundableBalance=" + refundableBalance
                + ", nonRefundableBalance=" + nonRefundableBalance
                + ", nonAccountingBalance=" + nonAccountingBalance
                + ", onlineActionAmount=" + onlineActionAmount
                + ", garvimexOrderId=" + garvimexOrderId
                + ", permissions=" + permissions
                + ", counters=" + counters
                + "} "
                + super.toString();
    }
}
