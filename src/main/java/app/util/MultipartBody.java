package app.util;

import app.camera.sdk.xml.ProgressCallback;
import m.j0;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Writes each part as boundary line, headers, optional Content-Type and Content-Length, blank
 * line, content and CRLF. The total length is found by a counting pass.
 */
public class MultipartBody extends j0 {

    public static final byte[] COLON_SPACE = new byte[]{
            ':', ' '
    };
        public static final byte[] CRLF = new byte[]{
            '\r', '\n'
    };
        public static final byte[] DASHES = new byte[]{
            '-', '-'
    };
    public final n.i_2 boundary;
    public final m.a0 contentType;
    public long cachedLength;
    public boolean omitContentLength;
    public WeakReference<ProgressCallback> listener;

    public final List<m.b0.b_2> parts;

    public MultipartBody(n.i_2 boundary, m.a0 type, List<m.b0.b_2> parts, boolean omitContentLength, ProgressCallback listener) {
        this.cachedLength = -1;
        this.boundary = boundary;
        // The content type carries the boundary parameter so the receiver can split the parts.
        this.contentType = m.a0.b(type + "; boundary=" + boundary.C());
        this.parts = m.p0.e.o(parts);
        this.omitContentLength = omitContentLength;
        // Held weakly so this body does not keep the callback's owner alive.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public long a() {
        // -1 means not yet computed. An unknown length also caches -1, so it is recomputed on each
        // call.
        long result = this.cachedLength;
        if (result != -1) {
            return result;
        }
        return this.cachedLength = writeParts( null, true);
    }

    @Override
    public m.a0 b() {
        return contentType;
    }

    @Override
    public void d(n.g_2 sink) {

        long result;
        result = this.writeParts( sink, false);
        if(listener.get() != null)
        {
            long total = cachedLength;
            long ratio = result;
            int percent = (int)(ratio / total);

            listener.get().onProgress(percent);
        }

    }

    /**
     * In counting mode, framing goes to a scratch buffer and content is added by declared length
     * without being written. The result is -1 if any part length is unknown. In write mode the
     * return value stays 0.
     */
    public final long writeParts(n.g_2 sink, boolean countBytes) {
        long byteCount = 0;
        n.f_2 byteCountBuffer = null;
        if (countBytes) {
            byteCountBuffer = new n.f_2();
            sink = byteCountBuffer;
        }

        // A null sink outside counting mode writes nothing and returns 0.
        if(sink != null) {
            int i;
            for (i = 0; i < this.parts.size(); i++) {

                m.b0.b_2 part = this.parts.get(i);
                m.x headers = part.a;
                j0 channel = part.b;
                // Each part opens with "--", the boundary and CRLF. The body closes with "--", the
                // boundary, "--" and CRLF.
                sink.T(DASHES);
                sink.W(this.boundary);
                sink.T(CRLF);

                if (headers != null) {
                    int j;
                    for (j = 0; j < headers.g(); j++) {
                        sink.x0(headers.d(j)).T(COLON_SPACE).x0(headers.h(j)).T(CRLF);
                    }
                }

                m.a0 contentType = channel.b();
                if (contentType != null) {
                    sink.x0("Content-Type: ").x0(contentType.a_4).T(CRLF);
                }

                long contentLength = channel.a();
                if (contentLength != -1) {
                    // omitContentLength only drops the header. Counting still needs every part's
                    // length.
                    if (this.omitContentLength == false) {
                        sink.x0("Content-Length: ").z0(contentLength).T(CRLF);
                    }
                } else if (countBytes == true) {
                    // The scratch buffer is cleared before giving up with -1.
                    byteCountBuffer.b();
                    return -1;
                }
                sink.T(CRLF);

                if (countBytes) {
                    // Counting uses the declared length, so part content is never read during this
                    // pass.
                    byteCount += contentLength;
                } else {
                    channel.d(sink);
                }

                sink.T(CRLF);
            }

            sink.T(DASHES);
            sink.W(this.boundary);
            sink.T(DASHES);
            sink.T(CRLF);

            // The total is the summed part lengths plus byteCountBuffer.c. The buffer is cleared
            // afterwards.
            if (countBytes) {
                byteCount += byteCountBuffer.c;
                byteCountBuffer.b();
            }
        }

        return byteCount;
    }
}
