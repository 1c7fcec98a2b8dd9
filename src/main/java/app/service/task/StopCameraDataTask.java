package app.service.task;

import android.os.AsyncTask;

/**
 * The task that stops a started camera. CameraTasks keeps the running one in stopTask, so that
 * cancelAll can cancel it.
 */
public abstract class StopCameraDataTask extends AsyncTask<Void, Void, Object> {
}
