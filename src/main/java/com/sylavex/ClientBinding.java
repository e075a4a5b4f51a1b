/*
 * Pairs an AllPosClient with a text label, both set once by the constructor and held privately.
 */
package com.sylavex;

import com.sylavex.allpos.controller.AllPosClient;

public final class ClientBinding {
    private AllPosClient client;
    private String label;

    public ClientBinding(AllPosClient client, String label) {
        this.client = client;
        this.label = label;
    }
}
