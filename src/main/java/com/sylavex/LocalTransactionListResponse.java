package com.sylavex;

/**
 * Answer to a LocalTransactionListRequest: the number of transactions kept locally by the terminal.
 */
public final class LocalTransactionListResponse {

    public final int count;

    public LocalTransactionListResponse(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "LocalTransactionListResponse{count=" + count + "}";
    }
}
