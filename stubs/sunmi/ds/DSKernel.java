// Stand-in for sunmi.ds.DSKernel of Sunmi's dual-screen (DS) SDK (closed, not served by any registry).
// No secondary screen is reached: the kernel counts as connected once initialised, keeps what it is sent
// (getSent: "DATA:<json>", "FILE:<path>", "CMD:<json>@<fileId>") and answers each send with success.
package sunmi.ds;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DataPacket;

public class DSKernel {
    private static final String DSD_PACKAGE_NAME = "com.sunmi.hcservice";
    private static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private final List<IConnectionCallback> connCallbacks = new CopyOnWriteArrayList<>();
    private Context context;
    private long nextTaskId = 1;

    private DSKernel() {
    }

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public static String getDSDPackageName() {
        return DSD_PACKAGE_NAME;
    }

    /** Everything sent to the secondary screen so far, oldest first. */
    public static List<String> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public void init(Context context, IConnectionCallback callback) {
        this.context = context;
        addConnCallback(callback);
        checkConnection();
    }

    public void addConnCallback(IConnectionCallback callback) {
        if (callback != null && !connCallbacks.contains(callback)) {
            connCallbacks.add(callback);
        }
    }

    public void removeConnCallback(IConnectionCallback callback) {
        connCallbacks.remove(callback);
    }

    public void checkConnection() {
        for (IConnectionCallback callback : connCallbacks) {
            if (context != null) {
                callback.onConnected(IConnectionCallback.ConnState.VICE_APP_CONN);
            } else {
                callback.onDisConnect();
            }
        }
    }

    public void onDestroy() {
        connCallbacks.clear();
        context = null;
    }

    /**
     * This stub calls onSendSuccess synchronously, before sendData returns, with a task id from
     * this kernel's counter, whereas the Sunmi SDK reports only after the packet has gone to the
     * secondary screen.
     */
    public void sendData(DataPacket packet) {
        sent.add("DATA:" + packet.getData());
        succeed(packet.getCallback());
    }

    public void sendFile(String recPackName, String filePath, ISendCallback callback) {
        if (filePath == null || !new java.io.File(filePath).isFile()) {
            if (callback != null) {
                callback.onSendFail(-1, "file not found: " + filePath);
            }
            return;
        }
        sent.add("FILE:" + filePath);
        succeed(callback);
    }

    public void sendCMD(String recPackName, String json, long fileId, ISendCallback callback) {
        sent.add("CMD:" + json + "@" + fileId);
        succeed(callback);
    }

    private void succeed(ISendCallback callback) {
        long taskId;
        synchronized (this) {
            taskId = nextTaskId++;
        }
        if (callback != null) {
            callback.onSendSuccess(taskId);
        }
    }
}
