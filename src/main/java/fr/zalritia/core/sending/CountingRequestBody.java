/*
 * Each writeTo call wraps the outgoing sink in a new buffered CountingSink, so the delegate body
 * writes through it and every chunk reaching the real sink adds to a counter that starts at zero
 * again on each send. The listener then gets the running byte count and the delegate's total
 * length after each chunk.
 */
package fr.zalritia.core.sending;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports to its listener how many bytes have been written while the
 * body is sent, to show an upload progress.
 */
public class CountingRequestBody extends RequestBody {

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    protected final RequestBody delegate;
    protected final Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            // The listener then receives -1 as the total, which OkHttp treats as an unknown
            // length.
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        delegate.writeTo(countingSink);
        // Without this flush the last buffered bytes would never reach the real sink or be
        // counted.
        countingSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after the write succeeds, so a failing write adds nothing.
            bytesWritten += byteCount;
            if (listener != null) {
                listener.onRequestProgress(bytesWritten, contentLength());
            }
        }
    }
}
