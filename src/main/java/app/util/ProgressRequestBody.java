package app.util;

import m.j0;

/**
 * Wraps another j0 body and reports the running byte count through its sink.
 */
public class ProgressRequestBody extends j0 {
    public ProgressListener listener;
    public j0 body;
    public ProgressSink sink;


    public ProgressRequestBody (j0 body, ProgressListener listener)  {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long a(){
        // Any exception while reading the wrapped length becomes -1, and the listener then
        // receives -1 as the total.
        try {
            return body.a();
        } catch (Exception ex)
        {
            return -1;
        }
    }

    @Override
    public m.a0 b() {
        return this.body.b();
    }

    public final class ProgressSink extends n.j_2
    {
        public long totalBytes = 0;

        public ProgressSink(n.x delegate) {
            super(delegate);
        }

        @Override
        public void n(n.f_2 source, long byteCount) {
            b_5.n(source, byteCount);

            // Counts from zero for each sink. Every d() call creates a new sink, so a repeated
            // write restarts the count.
            totalBytes += byteCount;
            // listener must be non-null, or every write throws.
            listener.onProgress(totalBytes, ProgressRequestBody.this.a());
        }
    }

    @Override
    public void d (n.g_2 sink) {
        ProgressSink progressSink = new ProgressSink(sink);
        this.sink = progressSink;

        n.g_2 progressSinkWrapper = n.p_2.a(progressSink);

        this.body.d(progressSinkWrapper);

        ((n.s) progressSinkWrapper).flush();

    }

    public static interface ProgressListener {
        void onProgress(long num, long total);

    }


}
