/*
 * Forwards the TextureView surface lifecycle into a PlaybackController. Every callback stores the
 * current SurfaceTexture in session.renderBuffers. The available, size-changed and updated
 * callbacks also pass it to PlaybackController.attachSurface. Size changes always re-fit the
 * video, while frame updates re-fit it only until session.sizeApplied is true.
 */
package app.media.playback;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import app.camera.config.CameraSessionController;
import app.util.AppUtils;

/**
 * A TextureView.SurfaceTextureListener that forwards the texture lifecycle
 * into the player.
 */
public class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Logging reads the context from the static CameraSessionController.instance, so that
		// instance must be set before any surface callback fires.
		AppUtils.log(CameraSessionController.instance.context, "FFmpegMediaPlayer", "onSurfaceTextureAvailable");
		session.renderBuffers.surfaceTexture = surface;
		PlaybackController.attachSurface(session, surface);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		AppUtils.log(CameraSessionController.instance.context, "FFmpegMediaPlayer", "onSurfaceTextureDestroyed");
		session.renderBuffers.surfaceTexture = surface;
		// The result tells TextureView whether to release the texture itself; the framework passes
		// a non-null surface, so this returns false.
		return surface == null;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// A resize of the surface re-fits the video to the layout.
		AppUtils.log(CameraSessionController.instance.context, "FFmpegMediaPlayer", "onSurfaceTextureSizeChanged");
		session.renderBuffers.surfaceTexture = surface;
		PlaybackController.attachSurface(session, surface);
		PlaybackController.fitVideoToLayout(session, session.layout, PlaybackController.videoWidth(session),
				PlaybackController.videoHeight(session), new View[] {session.textureView});
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		session.renderBuffers.surfaceTexture = surface;
		// The surface is re-attached on every frame update, not only when it first becomes
		// available.
		PlaybackController.attachSurface(session, surface);
		if (!session.sizeApplied) {
			// Fit the video to the layout until a size has been applied.
			PlaybackController.fitVideoToLayout(session, session.layout, PlaybackController.videoWidth(session),
					PlaybackController.videoHeight(session), new View[] {session.textureView});
		}
	}

	public final PlaybackController session;

	public SurfaceTextureHandler(PlaybackController session) {
		this.session = session;
	}
}
