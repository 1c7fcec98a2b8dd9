/*
 * Background task base whose doInBackground must be overridden; calling it throws.
 */
package app.camera.task;

import android.os.AsyncTask;

public class BaseTask extends AsyncTask<Void, Void, Object> {

	protected Object doInBackground(Void[] params) {
		throw new AbstractMethodError();
	}
}
