package com.sylavex;

import com.sylavex.common.client.model.SylavexRequest;

/**
 * Request to log the POS out of the terminal. It carries no data and is queued in the pending requests of the client.
 */
public final class LogoutRequest implements SylavexRequest {

    @Override
    public String toString() {
        return "LogoutRequest";
    }
}
