/*
 * Wraps a RequestBody so that each chunk written to the network reports the bytes written so far
 * and the total length to a ProgressListener. Type and length come from the wrapped body. writeTo
 * routes the body's output through a ProgressSink that counts bytes before passing them on.
 */
package app.util;

import okhttp3.RequestBody;

public class ProgressRequestBody extends RequestBody {
    public ProgressListener listener;
    public RequestBody body;
    public ProgressSink sink;


    public ProgressRequestBody (RequestBody body, ProgressListener listener)  {
        this.body = body;
        this.listener = listener;
    }

    /**
     * Any exception from the wrapped body maps to -1, meaning unknown length, so callers and
     * listeners may see -1 as the total.
     */
    @Override
    public long contentLength(){
        try {
            return body.contentLength();
        } catch (Exception ex)
        {
            return -1;
        }
    }

    @Override
    public okhttp3.MediaType contentType() {
        return this.body.contentType();
    }

    public final class ProgressSink extends okio.ForwardingSink
    {
        public long totalBytes = 0;

        public ProgressSink(okio.Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(okio.Buffer source, long byteCount) throws java.io.IOException {
            delegate().write(source, byteCount);

            // Counts from zero for each sink. Every writeTo() call creates a new sink, so a repeated
            // write restarts the count.
            totalBytes += byteCount;
            // Reported on the writing thread after each chunk, with the current contentLength,
            // which may be -1.
            listener.onProgress(totalBytes, ProgressRequestBody.this.contentLength());
        }
    }

    @Override
    public void writeTo (okio.BufferedSink sink) throws java.io.IOException {
        ProgressSink progressSink = new ProgressSink(sink);
        // Keeps only the sink from the most recent write.
        this.sink = progressSink;

        // The wrapped body writes into this buffer, which passes bytes to ProgressSink in chunks.
        // The flush after writeTo pushes the remaining bytes through, so both they and their
        // progress call reach the sink.
        okio.BufferedSink progressSinkWrapper = okio.Okio.buffer(progressSink);

        this.body.writeTo(progressSinkWrapper);

        ((okio.BufferedSink) progressSinkWrapper).flush();

    }

    public static interface ProgressListener {
        void onProgress(long num, long total);

    }


}
