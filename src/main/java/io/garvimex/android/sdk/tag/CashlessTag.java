/*
 * Acts as a thin handle on one card and adds no checks of its own. Each operation except
 * getCommitInfo is delegated to the shared ISDKService together with the stored ParcelUuid, which
 * tells the service which card is meant. The object keeps no state beyond these two final
 * references.
 */
package io.garvimex.android.sdk.tag;

import android.os.ParcelUuid;

import io.garvimex.android.sdk.CashlessInfo;
import io.garvimex.android.sdk.CommitInfo;
import io.garvimex.android.sdk.ISDKService;
import io.garvimex.android.sdk.exceptions.SDKException;

/**
 * A cashless card: each operation is passed to the SDK service with the card's identifier.
 */
public class CashlessTag implements ICashlessTag {

    private final ISDKService sdkService;
    private final ParcelUuid uuid;

    /**
     * Neither argument is checked, so a null service only fails when the first operation is
     * called.
     */
    public CashlessTag(ISDKService sdkService, ParcelUuid uuid) {
        this.sdkService = sdkService;
        this.uuid = uuid;
    }

    @Override
    public ParcelUuid getUuid() {
        return uuid;
    }

    @Override
    public CashlessInfo getInfo() throws SDKException {
        return sdkService.getInfo(uuid);
    }

    @Override
    public boolean credit(long amount) throws SDKException {
        return sdkService.credit(uuid, amount);
    }

    @Override
    public boolean debit(long amount) throws SDKException {
        return sdkService.debit(uuid, amount);
    }

    @Override
    public boolean commit(String pin) throws SDKException {
        // The pin is forwarded unchanged, and the service's third argument is always false here.
        return sdkService.commit(uuid, pin, false);
    }

    @Override
    public CommitInfo getCommitInfo() {
        // Unlike the other calls, this one passes no uuid, so the result is whatever commit info
        // the service returns and is not tied to this card by this class.
        return sdkService.getCommitInfo();
    }

    @Override
    public boolean retry() throws SDKException {
        return sdkService.retry(uuid);
    }

    @Override
    public boolean hasRetry() throws SDKException {
        return sdkService.hasRetry(uuid);
    }

    @Override
    public String toString() {
        // Only the uuid is shown; the service reference is left out.
        return "CashlessTag{uuid=" + uuid + "}";
    }
}
