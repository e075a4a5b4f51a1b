package com.sylavex.common.client.model;

/**
 * A request sent by the POS to the Sylavex client (login, transaction, UI, data or notification request).
 */
public interface SylavexRequest {
}
