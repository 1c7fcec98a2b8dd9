package app.data.manager.queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The queue that runs requests one after another on its executor's worker thread. */
public class RequestQueue {

    /** A single worker thread taking queued requests in order. */
    public static class QueueExecutor extends ThreadPoolExecutor {
        public QueueExecutor() {
            super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    /** Null until a request is queued, and again once shut down on logout. */
    public QueueExecutor executor;
}
