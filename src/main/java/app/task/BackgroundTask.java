/*
 * Runnable base task that lowers the running thread's priority to background and then posts a
 * callback to the main thread. The main-thread handler is one static instance shared by every
 * subclass.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.camera.ipcheck.image.ImageLoader;
import app.camera.ipcheck.image.ImageResponse;

public abstract class BackgroundTask<Result extends Object> extends AbstractTask implements Runnable {
	
	/**
	 * Bound to the main looper when the class is first initialized, so anything posted through it
	 * runs on the UI thread, whichever thread calls run.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	@Override
	public void run() {
		// This changes the priority of whichever thread executes run, so it only has an effect
		// when run is called off the main thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// The post returns immediately, so run finishes before the callback executes.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only type casts remain here; the callback itself does nothing
				final ImageLoader task = BackgroundTask.this instanceof ImageLoader ? (ImageLoader) BackgroundTask.this : null;
				final Object result = mainHandler;
				final ImageResponse response = result instanceof ImageResponse ? (ImageResponse) result : null;
			}
		});
	}
}
