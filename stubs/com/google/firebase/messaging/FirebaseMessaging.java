// Stand-in for Firebase Cloud Messaging (not served here): hands out a push token made on this
// machine (a random UUID, the same for the whole process); nothing is registered anywhere.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static final String TOKEN = UUID.randomUUID().toString();

    /** No instance-id service here: tokens come from GetTokenRunnable on fileIoExecutor. */
    public final FirebaseInstanceIdInternal iid = null;
    public final Executor fileIoExecutor;

    private FirebaseMessaging() {
        ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Firebase-Messaging-File-Io");
                thread.setDaemon(true);
                return thread;
            }
        });
        this.fileIoExecutor = executor;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Completes the source with this process's token. */
    public static class GetTokenRunnable implements Runnable {
        private final FirebaseMessaging messaging;
        private final TaskCompletionSource<String> source;

        public GetTokenRunnable(FirebaseMessaging messaging, TaskCompletionSource<String> source) {
            this.messaging = messaging;
            this.source = source;
        }

        @Override
        public void run() {
            source.setResult(TOKEN);
        }
    }
}
