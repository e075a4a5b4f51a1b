package fr.zalritia.core.printer.printerServices.mirivo.connectivity;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link to a Mirivo printer: opened by connect, read and written through its streams, ended by
 * close.
 */
public abstract class AbstractConnector {

    private final Context context;

    protected AbstractConnector(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void connect() throws IOException;

    public abstract void close() throws IOException;

    public abstract boolean isConnected();

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;
}
