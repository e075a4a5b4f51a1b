package com.sylavex;

import com.sylavex.common.client.model.SylavexResponse;

import java.util.List;

/**
 * Result of a logout: the global status, the extended result codes and the number of transactions
 * still kept offline by the terminal (-1 when unknown).
 */
public final class LogoutResult extends SylavexResponse {

    private final int offlineTransactionCount;

    public LogoutResult(String globalStatus, List<Integer> extendedResultList, int offlineTransactionCount) {
        super(globalStatus, extendedResultList);
        this.offlineTransactionCount = offlineTransactionCount;
    }

    public int getOfflineTransactionCount() {
        return offlineTransactionCount;
    }

    @Override
    public String toString() {
        return "LogoutResult{" + super.toString() + ", offlineTransactionCount=" + offlineTransactionCount + "}";
    }
}
