// Stand-in for sunmi.ds.callback.ISendCallback of Sunmi's dual-screen (DS) SDK (closed, not served by any registry).
package sunmi.ds.callback;

public interface ISendCallback {
    void onSendSuccess(long taskId);

    void onSendFail(int errorId, String errorInfo);

    void onSendProcess(long totle, long sended);
}
