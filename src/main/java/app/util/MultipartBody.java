/*
 * A multipart request body that writes the given parts, each with its headers and framing, between
 * boundary lines. writeParts serves two purposes. With countBytes it writes the framing into a
 * scratch buffer to measure the total size. Otherwise it streams the parts to the real sink.
 * contentLength caches the measured size, and writeTo reports progress to a weakly held
 * ProgressCallback after all parts are written.
 */
package app.util;

import app.camera.sdk.xml.ProgressCallback;
import okhttp3.RequestBody;

import java.lang.ref.WeakReference;
import java.util.List;

public class MultipartBody extends RequestBody {

    /**
     * Raw framing bytes written between headers, parts and boundaries.
     */
    public static final byte[] COLON_SPACE = new byte[]{
            ':', ' '
    };
        public static final byte[] CRLF = new byte[]{
            '\r', '\n'
    };
        public static final byte[] DASHES = new byte[]{
            '-', '-'
    };
    public final okio.ByteString boundary;
    public final okhttp3.MediaType contentType;
    /**
     * -1 means not measured yet; a measurement that returns -1 is stored as -1, so it is retried
     * on the next call.
     */
    public long cachedLength;
    public boolean omitContentLength;
    /**
     * Held weakly, so a callback that has been collected gets no progress call.
     */
    public WeakReference<ProgressCallback> listener;

    public final List<okhttp3.MultipartBody.Part> parts;

    public MultipartBody(okio.ByteString boundary, okhttp3.MediaType type, List<okhttp3.MultipartBody.Part> parts, boolean omitContentLength, ProgressCallback listener) {
        this.cachedLength = -1;
        this.boundary = boundary;
        // Appends the boundary parameter to the given type, giving a header value such as the type
        // followed by "; boundary=" and the boundary text.
        this.contentType = okhttp3.MediaType.get(type + "; boundary=" + boundary.utf8());
        // A copy wrapped as unmodifiable, so later changes to the caller's list do not change the
        // body.
        this.parts = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(parts));
        this.omitContentLength = omitContentLength;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public long contentLength() throws java.io.IOException {
        long result = this.cachedLength;
        if (result != -1) {
            return result;
        }
        // Measures without writing anything to the network.
        return this.cachedLength = writeParts( null, true);
    }

    @Override
    public okhttp3.MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws java.io.IOException {

        long result;
        result = this.writeParts( sink, false);
        if(listener.get() != null)
        {
            long total = cachedLength;
            long ratio = total;
            // Uses cachedLength over itself, so for any nonzero cachedLength the callback receives
            // 100.
            int percent = (int)(ratio * 100 / total);

            listener.get().onProgress(percent);
        }

    }

    /**
     * With a null sink and countBytes false, nothing is written and 0 is returned.
     */
    public final long writeParts(okio.BufferedSink sink, boolean countBytes) throws java.io.IOException {
        long byteCount = 0;
        okio.Buffer byteCountBuffer = null;
        // Counting writes the framing into a private Buffer instead of the caller's sink; body
        // sizes are added from contentLength rather than written.
        if (countBytes) {
            byteCountBuffer = new okio.Buffer();
            sink = byteCountBuffer;
        }

        if(sink != null) {
            int i;
            for (i = 0; i < this.parts.size(); i++) {

                okhttp3.MultipartBody.Part part = this.parts.get(i);
                okhttp3.Headers headers = part.headers();
                RequestBody channel = part.body();
                sink.write(DASHES);
                sink.write(this.boundary);
                sink.write(CRLF);

                if (headers != null) {
                    int j;
                    for (j = 0; j < headers.size(); j++) {
                        sink.writeUtf8(headers.name(j)).write(COLON_SPACE).writeUtf8(headers.value(j)).write(CRLF);
                    }
                }

                okhttp3.MediaType contentType = channel.contentType();
                if (contentType != null) {
                    sink.writeUtf8("Content-Type: ").writeUtf8(contentType.toString()).write(CRLF);
                }

                long contentLength = channel.contentLength();
                if (contentLength != -1) {
                    if (this.omitContentLength == false) {
                        // omitContentLength suppresses only the header; the part is still written
                        // or counted as usual.
                        sink.writeUtf8("Content-Length: ").writeDecimalLong(contentLength).write(CRLF);
                    }
                } else if (countBytes == true) {
                    byteCountBuffer.clear();
                    return -1;
                }
                sink.write(CRLF);

                if (countBytes) {
                    byteCount += contentLength;
                } else {
                    channel.writeTo(sink);
                }

                sink.write(CRLF);
            }

            sink.write(DASHES);
            sink.write(this.boundary);
            sink.write(DASHES);
            sink.write(CRLF);

            if (countBytes) {
                byteCount += byteCountBuffer.size();
                byteCountBuffer.clear();
            }
        }

        return byteCount;
    }
}
