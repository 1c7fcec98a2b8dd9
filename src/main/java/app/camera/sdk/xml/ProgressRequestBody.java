/*
 * Wraps an HTTP entity so that the bytes it writes are counted and reported as a percent of the
 * entity's content length. writeTo sends the wrapped entity's output through a
 * ProgressOutputStream, which calls the callback after every write.
 */
package app.camera.sdk.xml;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressRequestBody extends cz.msebera.android.httpclient.entity.HttpEntityWrapper {
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A stream that already counts is reused as it is, so nested wrappers do not count the
        // same bytes twice.
        wrappedEntity.writeTo((outstream instanceof ProgressOutputStream) ? outstream : new ProgressOutputStream(outstream, listener, getContentLength()));
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        public final ProgressCallback listener;
        public long bytesWritten;
        public long totalBytes;

        public ProgressOutputStream(OutputStream out, ProgressCallback listener, long totalBytes) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
            this.totalBytes = totalBytes;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            bytesWritten++;
            listener.onProgress((int) (100f * ((float) bytesWritten / totalBytes)));
        }

        /**
         * Overriding the array write forwards each block in one call, where FilterOutputStream
         * would otherwise split it into single-byte writes that each report progress.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            bytesWritten += len;
            // 512 of 2048 bytes gives 25; a zero total gives Infinity, which the cast turns into
            // Integer.MAX_VALUE, and a negative unknown length gives negative percents.
            listener.onProgress((int) (100f * ((float) bytesWritten / totalBytes)));
        }
    }

    public final ProgressCallback listener;

    public ProgressRequestBody(cz.msebera.android.httpclient.HttpEntity entity, ProgressCallback listener) {
        super(entity);

        this.listener = listener;
    }

}
