package com.sylavex;

import com.sylavex.common.client.model.SylavexRequest;

/**
 * Request to abort the transaction in progress. It carries no data and is queued in the pending requests of the client.
 */
public final class AbortRequest implements SylavexRequest {

    @Override
    public String toString() {
        return "AbortRequest";
    }
}
