package app.data.manager;

import app.data.manager.cache.SessionRegistry;
import app.data.manager.queue.RequestQueue;
import app.net.request.HttpRequestTask;

import java.util.ArrayList;

/**
 * The app's shared request state: the requests running, their queue, the listener told of their
 * results and the session registry. Logging out cancels and clears all of it.
 */
public class DataManager {

    /** Holds the one listener told of request results. */
    public static class ListenerHolder {
        public Object listener;

        public void setListener(Object listener) {
            this.listener = listener;
        }
    }

    private static DataManager instance;

    public final ArrayList<HttpRequestTask> runningTasks = new ArrayList<>();
    public final RequestQueue requestQueue = new RequestQueue();
    public final ListenerHolder listenerHolder = new ListenerHolder();
    public final SessionRegistry sessionRegistry = new SessionRegistry();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }
}
