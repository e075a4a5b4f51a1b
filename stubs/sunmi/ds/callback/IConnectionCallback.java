// Stand-in for sunmi.ds.callback.IConnectionCallback of Sunmi's dual-screen (DS) SDK (closed, not served by any registry).
package sunmi.ds.callback;

public interface IConnectionCallback {
    enum ConnState {
        AIDL_CONN,
        VICE_SERVICE_CONN,
        VICE_APP_CONN,
        DIS_CONN
    }

    void onDisConnect();

    void onConnected(ConnState state);
}
