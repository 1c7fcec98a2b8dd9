package app.media.download;

import android.os.AsyncTask;

/**
 * The task that loads a camera's events. TimelineMediaManager keeps the running one in
 * eventsTask; clearState leaves it running.
 */
public abstract class LoadEventsTask extends AsyncTask<String, Void, Object> {
}
