package com.sylavex;

import com.sylavex.common.client.model.SylavexRequest;

/**
 * Request for the list of the transactions kept locally by the terminal. It carries no data and is queued in the pending requests of the client.
 */
public final class LocalTransactionListRequest implements SylavexRequest {

    @Override
    public String toString() {
        return "LocalTransactionListRequest";
    }
}
