/*
 * Declares the operations on one found card: its identifier, its info, credit and debit by a long
 * amount, commit with a pin, and retry. All methods except getUuid and getCommitInfo declare the
 * unchecked SDKException.
 */
package io.garvimex.android.sdk.tag;

import android.os.ParcelUuid;

import io.garvimex.android.sdk.CashlessInfo;
import io.garvimex.android.sdk.CommitInfo;
import io.garvimex.android.sdk.exceptions.SDKException;

/**
 * A cashless card found by the reader, bound to the SDK service.
 */
public interface ICashlessTag {

    ParcelUuid getUuid();

    CashlessInfo getInfo() throws SDKException;

    boolean credit(long amount) throws SDKException;

    boolean debit(long amount) throws SDKException;

    boolean commit(String pin) throws SDKException;

    CommitInfo getCommitInfo();

    boolean retry() throws SDKException;

    boolean hasRetry() throws SDKException;
}
