/*
 * Progress task that yields image responses and reports integer progress.
 */
package app.camera.ipcheck.image;

import app.task.ProgressTask;

public class ImageLoader extends ProgressTask<ImageResponse, Integer>{

	public static final String TAG = ImageLoader.class.getSimpleName();

}
