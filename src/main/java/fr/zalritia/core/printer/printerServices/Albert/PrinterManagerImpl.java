/*
 * Wraps the terminal's print service behind Rx types. Every public call goes through request,
 * which returns a cold Observable: each subscription resolves the service, binds it, sends one
 * MSG_REQUEST carrying the type and data strings, and emits the JSON string of each reply, which
 * the callers map to PrintJob, PrinterStatus or settings objects. A RequestConnection holds the
 * state of one request, and its finished flag makes the request end once, whether by MSG_END,
 * MSG_ERROR, a failed send, a disconnect or disposal.
 */
package fr.zalritia.core.printer.printerServices.Albert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;

/**
 * Talks to the print service of the Albert terminal through a Messenger. Each request binds the
 * service, sends one message (the request type and its JSON data) and reads the replies: each
 * MSG_DATA carries one JSON object, MSG_END closes the request and MSG_ERROR fails it. The service
 * is unbound once the request is over.
 */
public class PrinterManagerImpl implements PrinterManager {

    static final String ACTION_PRINT_SERVICE = "albert.intent.action.PRINT_SERVICE";
    static final String KEY_TYPE = "type";
    static final String KEY_DATA = "data";
    static final int MSG_REQUEST = 1;
    static final int MSG_DATA = 2;
    static final int MSG_END = 3;
    static final int MSG_ERROR = 4;

    private static final String TYPE_SETTINGS = "printerSettings";
    private static final String TYPE_DEFAULT_SETTINGS = "defaultPrinterSettings";
    private static final String TYPE_PRINT = "print";
    private static final String TYPE_STATUS = "status";
    private static final String TYPE_ACTION = "action";

    private final Context context;

    public PrinterManagerImpl(Context context) {
        // Binding with the application context, when there is one, keeps the binding independent
        // of any activity that built this manager.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private Intent getServiceIntent() {
        return new Intent(ACTION_PRINT_SERVICE);
    }

    @Override
    public Observable<PrinterSettingsList> getPrintersSettings() {
        return request(TYPE_SETTINGS, null).map(PrinterSettingsList::fromJson);
    }

    @Override
    public Single<PrinterSettings> getDefaultPrinterSettings() {
        // Takes the first settings reply; if the request completes without any, firstOrError fails
        // with NoSuchElementException.
        return request(TYPE_DEFAULT_SETTINGS, null).map(PrinterSettings::fromJson).firstOrError();
    }

    @Override
    public Observable<PrintJob> print(PrintPayload printPayload) {
        return request(TYPE_PRINT, printPayload.toJson()).map(PrintJob::fromJson);
    }

    @Override
    public Observable<PrinterStatus> status(String printerId) {
        return request(TYPE_STATUS, printerId).map(PrinterStatus::fromJson);
    }

    @Override
    public void sendAction(String printerId, String action) {
        // The data is the printer id and the action joined by a colon, e.g. "p1:open"; both the
        // replies and any error are dropped.
        request(TYPE_ACTION, printerId + ":" + action).subscribe(reply -> { }, error -> { });
    }

    @Override
    public boolean isPrinterServiceAvailable() {
        Intent intent = getServiceIntent();
        // Only resolves the intent to check that a service is installed; nothing is bound.
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    private Observable<String> request(final String type, final String data) {
        return Observable.create(emitter -> {
            Intent intent = getServiceIntent();
            android.content.pm.ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) {
                emitter.onError(new IllegalStateException("Print service unavailable"));
                return;
            }
            // Makes the intent explicit with the resolved package and class, which bindService
            // requires for services.
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            RequestConnection connection = new RequestConnection(type, data, emitter);
            // Runs when the subscriber disposes and after onComplete or onError; the finished
            // check keeps a request that has already ended from being unbound twice.
            emitter.setCancellable(() -> {
                if (!connection.finished) {
                    connection.finish();
                }
            });
            // When binding fails, onError also runs the cancellable, so finish still calls
            // unbindService, and any IllegalArgumentException from it is caught there.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                emitter.onError(new IllegalStateException("Print service unavailable"));
            }
        });
    }

    private class RequestConnection implements ServiceConnection {
        private final String type;
        private final String data;
        private final ObservableEmitter<String> emitter;
        /**
         * Set by finish before any terminal event is emitted, so late replies are ignored and the
         * cancellable does not unbind again.
         */
        private boolean finished = false;

        RequestConnection(String type, String data, ObservableEmitter<String> emitter) {
            this.type = type;
            this.data = data;
            this.emitter = emitter;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Replies are handled on the main looper; once the request is finished, every further
            // message is consumed and ignored.
            Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                if (finished) {
                    return true;
                }
                String reply = msg.getData() != null ? msg.getData().getString(KEY_DATA) : null;
                switch (msg.what) {
                    case MSG_DATA:
                        // A data message without a data string emits nothing.
                        if (reply != null) {
                            emitter.onNext(reply);
                        }
                        break;
                    case MSG_END:
                        finish();
                        emitter.onComplete();
                        break;
                    case MSG_ERROR:
                        finish();
                        // The error message is the service's text, or the request type when it
                        // sent none, e.g. "status".
                        emitter.onError(new IllegalStateException(reply != null ? reply : type));
                        break;
                    default:
                        break;
                }
                return true;
            }));
            Message message = Message.obtain(null, MSG_REQUEST);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TYPE, type);
            bundle.putString(KEY_DATA, data);
            message.setData(bundle);
            // replyTo is how the service reaches the handler above.
            message.replyTo = replies;
            try {
                new Messenger(service).send(message);
            } catch (RemoteException e) {
                finish();
                emitter.onError(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the bound service goes away; a request that has not yet ended fails.
            if (!finished) {
                finish();
                emitter.onError(new IllegalStateException("Print service disconnected"));
            }
        }

        private void finish() {
            finished = true;
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
                // already unbound
            }
        }
    }
}
