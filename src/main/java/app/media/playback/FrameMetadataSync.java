package app.media.playback;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Copies the source's RPL and camera position into a rendered frame and hands it
 * to the GL view while the player is prepared, playing, paused, stopped or completed.
 */
public class FrameMetadataSync implements Runnable {
	@Override
	public void run() {
		PlaybackController session = this.session;
		// In any other player state the frame is left untouched and nothing is handed to the
		// renderer.
		if (EnumSet.of(PlaybackController.PlayerState.PREPARED, PlaybackController.PlayerState.PLAYING,
				PlaybackController.PlayerState.PAUSED, PlaybackController.PlayerState.STOPPED,
				PlaybackController.PlayerState.PLAYBACK_COMPLETE).contains(session.state)) {
			DemoGLSurfaceView gl = session.glView;
			if (gl != null) {
				VideoRenderedImageData frameData = this.frameData;
				// A missing key sets that field to null. A value of another type throws
				// ClassCastException.
				HashMap props = session.source.extras;
				frameData.RPL = (String) props.get(DemoGLSurfaceView.rplKey);
				frameData.cameraPosition = (Integer) props.get(DemoGLSurfaceView.camPosKey);
				// The same frame object is filled on every run, so the renderer holds one
				// reference that later runs overwrite.
				gl.renderer.imageData = frameData;
			}
		}
	}

	public final PlaybackController session;
	public final VideoRenderedImageData frameData;

	public FrameMetadataSync(PlaybackController session, VideoRenderedImageData frameData) {
		this.session = session;
		this.frameData = frameData;
	}
}
