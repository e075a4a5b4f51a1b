package com.sylavex;

import com.sylavex.common.client.model.SylavexRequest;

/**
 * Request for the information of the terminal (supplier, model, serial number, versions, offline transactions). It carries no data and is queued in the pending requests of the client.
 */
public final class TerminalInformationRequest implements SylavexRequest {

    @Override
    public String toString() {
        return "TerminalInformationRequest";
    }
}
