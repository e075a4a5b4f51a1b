// Stand-in for com.starmicronics.starioextension.IConnectionCallback of Star Micronics' StarIO Extension SDK (closed, not served by any registry).
package com.starmicronics.starioextension;

public interface IConnectionCallback {
    enum ConnectResult {
        Success,
        AlreadyConnected,
        Failure
    }

    void onConnected(ConnectResult connectResult);

    void onDisconnected();
}
