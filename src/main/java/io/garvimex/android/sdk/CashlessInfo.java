/*
 * Parcelable snapshot of a cashless account: an identifier, a balance, an online action amount, an
 * order identifier, and two UUID-keyed maps holding permission flags and counters. Objects cross
 * process boundaries through toParcel and fromParcel, which must handle the fields in the same
 * order. Instances are compared field by field with null-safe equals and a matching hashCode.
 */
package io.garvimex.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.DefaultCreator;
import io.garvimex.android.sdk.utils.ParcelHelper;
import io.garvimex.android.sdk.utils.SimpleParcelable;

import java.util.Map;
import java.util.UUID;

public class CashlessInfo extends SimpleParcelable {
    /** Required to create object from parcelable */
    public static final Parcelable.Creator<CashlessInfo> CREATOR = DefaultCreator.getCreator(CashlessInfo.class);

    private UUID uid;
    private Long balance;
    private Long onlineActionAmount;
    private UUID garvimexOrderId;
    /**
     * Both maps are parcelled entry by entry with UUID keys; this one holds Boolean values,
     * counters holds Integer values.
     */
    private Map<UUID, Boolean> permissions;
    private Map<UUID, Integer> counters;

    public CashlessInfo() {}

    public CashlessInfo(UUID uid, Long balance, Long onlineActionAmount, UUID garvimexOrderId, Map<UUID, Boolean> permissions, Map<UUID, Integer> counters) {
        this.uid = uid;
        this.balance = balance;
        this.onlineActionAmount = onlineActionAmount;
        this.garvimexOrderId = garvimexOrderId;
        this.permissions = permissions;
        this.counters = counters;
    }

    public UUID getUid() {
        return uid;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Boxed, so null when the amount is null, which the no-argument constructor leaves it as.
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
        // Read order is uid, balance, onlineActionAmount, garvimexOrderId, permissions, counters,
        // the exact order toParcel writes; swapping two reads would give each field another
        // field's bytes.
        uid = ParcelHelper.readUUID(parcel);
        balance = ParcelHelper.readLong(parcel);
        onlineActionAmount = ParcelHelper.readLong(parcel);
        garvimexOrderId = ParcelHelper.readUUID(parcel);
        permissions = ParcelHelper.readMap(parcel, ParcelHelper::readUUID, ParcelHelper::readBoolean);
        counters = ParcelHelper.readMap(parcel, ParcelHelper::readUUID, ParcelHelper::readInt);
    }

    @Override
    protected void toParcel(Parcel parcel, int flags) {
        ParcelHelper.writeUUID(parcel, uid);
        ParcelHelper.writeLong(parcel, balance);
        ParcelHelper.writeLong(parcel, onlineActionAmount);
        ParcelHelper.writeUUID(parcel, garvimexOrderId);
        // The key and value writers receive the destination parcel and one item; the per-item
        // flags they get are not used, while the outer flags go to writeMap.
        ParcelHelper.writeMap(parcel, permissions, flags, (dest, key, keyFlags) -> ParcelHelper.writeUUID(dest, key),
                (dest, value, valueFlags) -> ParcelHelper.writeBoolean(dest, value));
        ParcelHelper.writeMap(parcel, counters, flags, (dest, key, keyFlags) -> ParcelHelper.writeUUID(dest, key),
                (dest, value, valueFlags) -> ParcelHelper.writeInt(dest, value));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CashlessInfo)) return false;

        CashlessInfo that = (CashlessInfo) o;

        // Each field is compared null-safely: two nulls match, a null and a value do not, and maps
        // match when Map.equals finds the same entries.
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
        if (balance != null ? !balance.equals(that.balance) : that.balance != null) return false;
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
        // Combines field hashes in declaration order, multiplying by 31 at each step and using 0
        // for nulls. With every field null the result is 0; with only uid set to a UUID hashing to
        // h, it is h multiplied by 31 five times, wrapping on int overflow.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (balance != null ? balance.hashCode() : 0);
        result = 31 * result + (onlineActionAmount != null ? onlineActionAmount.hashCode() : 0);
        result = 31 * result + (garvimexOrderId != null ? garvimexOrderId.hashCode() : 0);
        result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
        result = 31 * result + (counters != null ? counters.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Appends the superclass's toString after the field list.
        return "CashlessInfo{"
                + "uid=" + uid
                + ", balance=" + balance
                + ", onlineActionAmount=" + onlineActionAmount
                + ", garvimexOrderId=" + garvimexOrderId
                + ", permissions=" + permissions
                + ", counters=" + counters
                + "} "
                + super.toString();
    }
}
