/*
 * Streams an MJPEG feed over HTTP on a background thread. It cuts each part at the JPEG start and
 * end markers and decodes it to a Bitmap. doInBackground checks connectivity, opens the connection
 * and loops over readFrame, which scans a marked stream with findMarker and sends each frame
 * through publishProgress. onProgressUpdate and onPostExecute pass frames and the final ResultCode
 * to notifyStatus, which drives the PlaybackController held as listener. The read loop ends
 * without an exception only when running turns false or the task is cancelled.
 */
package app.camera.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.media.playback.PlaybackController;
import app.net.request.ResultCode;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.timeline.state.TimelineState;
import app.timeline.state.VideoPlaybackState;
import com.fenvotor.android.FenvotorApplication;
import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

public class MjpegTask extends AsyncTask
{
    /**
     * JPEG start-of-image marker FF D8, written as signed bytes so it compares with the signed
     * values findMarker produces.
     */
    public final byte[] jpegStart;
    public final byte[] jpegEnd = new byte[] { -1, -39 };
    /**
     * Read by the background loop before each frame; setting it false ends streaming with SUCCESS,
     * whereas cancelling makes doInBackground return null.
     */
    public boolean running;
    /**
     * Must be a PlaybackController or null, since notifyStatus casts it to that type.
     */
    public StreamListener listener;
    /**
     * Set on the first progress update so STREAMING_BEGAN is sent once, even if that first frame
     * failed to decode.
     */
    public boolean started;

    public interface StreamListener
    {
    }

    public MjpegTask(final StreamListener listener) {
        this.jpegStart = new byte[] { -1, -40 };
        this.running = true;
        this.listener = null;
        this.started = false;
        this.listener = listener;
    }

    @Override
    public void onPostExecute(Object result) {
        // A cancelled task returns null, but AsyncTask then calls onCancelled instead of this
        // method, so status here is a ResultCode.
        ResultCode status = (ResultCode) result;
        AppUtils.logInfo(FenvotorApplication.instance, "MjpegTask", "MjpegTask finished: Result: " + status.toString());
        if (!this.isCancelled()) {
            this.notifyStatus(status, null);
        }
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        // Each publishProgress call carries one frame, which is null when BitmapFactory could not
        // decode the bytes.
        Bitmap[] frames = (Bitmap[])progress;
        if (!this.started && !this.isCancelled()) {
            this.notifyStatus(ResultCode.STREAMING_BEGAN, null);
            this.started = true;
        }
        if (frames[0] != null && !this.isCancelled()) {
            this.notifyStatus(ResultCode.STREAMING_PROGRESS, frames[0]);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        ResultCode result = ResultCode.FAILURE;
        String spec = ((String[])params)[0];
        AppUtils.logError(FenvotorApplication.instance, "MjpegTask", spec);
        ConnectivityManager connMgr = (ConnectivityManager) FenvotorApplication.instance.getSystemService("connectivity");
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Without an active connected network no request is made and the result is
        // NETWORK_FAILURE.
        if (networkInfo != null && networkInfo.isConnected()) {
            URL url = null;
            try {
                url = new URL(spec);
            } catch (MalformedURLException e11) {
                if (e11.getMessage() != null) {
                    AppUtils.logError(FenvotorApplication.instance, "MjpegTask", e11.getMessage());
                }
                return result;
            }
            DataInputStream in = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection)url.openConnection();
                // A camera that stops answering ends the stream as a timeout instead of blocking
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(FenvotorApplication.instance.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                final int response = conn.getResponseCode();
                // Only 200 starts the read loop; 401 maps to LOGIN_FAILURE and any other code to
                // STREAM_ERROR.
                if (response == 200) {
                    final InputStream stream = conn.getInputStream();
                    in = new DataInputStream(new BufferedInputStream(stream));
                    // The flags are checked once per frame, so a stop request waits until the
                    // current readFrame returns or times out.
                    while (this.running) {
                        if (this.isCancelled()) {
                            return null;
                        }
                        final Bitmap frame = this.readFrame(in);
                        this.publishProgress((Object[])new Bitmap[] { frame });
                    }
                    result = ResultCode.SUCCESS;
                }
                else if (response == 401) {
                    result = ResultCode.LOGIN_FAILURE;
                }
                else {
                    result = ResultCode.STREAM_ERROR;
                }
            }
            catch (ProtocolException e) {
                if (e.getMessage() != null) {
                    AppUtils.logError(FenvotorApplication.instance, "MjpegTask", e.getMessage());
                }
                result = ResultCode.CAMERA_NOT_FOUND;
            }
            catch (IOException e2) {
                if (e2.getMessage() != null) {
                    AppUtils.logError(FenvotorApplication.instance, "MjpegTask", e2.getMessage());
                }
                result = ResultCode.STREAM_TIMEOUT;
            }
            catch (Exception ex) {
                if (ex.getMessage() != null) {
                    AppUtils.logError(FenvotorApplication.instance, "MjpegTask", ex.getMessage());
                }
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException d) {
                        if (d.getMessage() != null) AppUtils.logError(FenvotorApplication.instance, "MjpegTask", d.getMessage());

                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        else {
            result = ResultCode.NETWORK_FAILURE;
        }
        return result;
    }

    /**
     * Runs on the UI thread, called from onProgressUpdate and onPostExecute. STREAMING_BEGAN marks
     * playback, SUCCESS moves the timeline to the video-stop state, STREAMING_PROGRESS shows the
     * frame, and every other code, including FAILURE and the login and timeout codes, reports a
     * stream error.
     */
    public final void notifyStatus(final ResultCode status, final Bitmap frame) {
        PlaybackController playbackController = null;
        if (this.listener != null) {
            playbackController = (PlaybackController)this.listener;
        }
        if (playbackController == null) return;
        if (status == ResultCode.STREAMING_BEGAN) {
            playbackController.markPlaying();
        }
        else if (status == ResultCode.SUCCESS) {
            PlaybackController.PlaybackListener playbackListener = playbackController.timelineListener;
            if (playbackListener != null) {
                ((VideoPlaybackState)playbackListener).controller.startState(TimelineState.TimelineStateKind.TIMELINESTATE_VIDEO_STOP, null);
            }
        }
        else if (status == ResultCode.STREAMING_PROGRESS) {
            playbackController.showFrame(frame);
        }
        else {
            // Title and Description both use the same STREAM_ERROR string, so the error shown is
            // the same for every failing ResultCode.
            final HashMap<String, Object> params = new HashMap<String, Object>();
            if (FenvotorApplication.instance != null) {
                params.put("Title", FenvotorApplication.instance.getResources().getString(StringRes.STREAM_ERROR));
            }
            if (FenvotorApplication.instance != null) {
                params.put("Description", FenvotorApplication.instance.getResources().getString(StringRes.STREAM_ERROR));
            }
            PlaybackController.PlaybackListener playbackListener = playbackController.timelineListener;
            if (playbackListener != null) {
                ((VideoPlaybackState)playbackListener).onPlaybackError(params);
            }
        }
    }

    // Returns the number of bytes read up to and including the marker, or -1 if it is not found.
    public final int findMarker(final DataInputStream in, final byte[] marker) throws IOException {
        int pos = 0;
        // Gives up after 40100 bytes, the same limit readFrame passes to mark.
        for (int i = 0; i < 40100; ++i) {
            // readUnsignedByte gives 0 to 255; the byte cast turns 255 into -1 and 216 into -40 so
            // they match the signed marker arrays.
            final int c = (byte)in.readUnsignedByte();
            if (c == marker[pos]) {
                if (++pos == marker.length) {
                    // Example: a 60-byte header followed by FF D8 returns 62 once the second
                    // marker byte is read at i = 61.
                    return i + 1;
                }
            }
            else {
                pos = 0;
            }
        }
        return -1;
    }

    // Reads the part header up to the JPEG start marker, takes the frame size from its
    // Content-Length or, failing that, from the position of the JPEG end marker.
    public final Bitmap readFrame(final DataInputStream in) throws IOException {
        // Marking the part start lets the header scan, the header read and a fallback end-marker
        // scan all rewind to this point.
        in.mark(40100);
        final int offset = this.findMarker(in, this.jpegStart);
        // Subtracting the marker length leaves just the header bytes, 60 in the example above, so
        // the frame later starts at FF D8.
        final int headerLength = (offset < 0) ? -1 : (offset - this.jpegStart.length);
        in.reset();
        final byte[] header = new byte[headerLength];
        in.readFully(header);
        int length;
        try {
            final InputStream headerIn = new ByteArrayInputStream(header);
            final Properties props = new Properties();
            // Properties treats ':' as a separator, so a line such as Content-Length: 5000 yields
            // the key Content-Length with value 5000.
            props.load(headerIn);
            final String cl = props.getProperty("Content-Length");
            // A missing header gives null, and parseInt of null also throws NumberFormatException,
            // so both cases fall through to the end-marker scan.
            length = Integer.parseInt(cl);
        }
        catch (NumberFormatException nfe) {
            if (nfe.getMessage() != null) {
                AppUtils.logError(FenvotorApplication.instance, "MjpegTask", nfe.getMessage());
            }
            // The stream sits just past the header here, so this counts from FF D8 through FF D9
            // inclusive, which is the full frame length.
            length = this.findMarker(in, this.jpegEnd);
        }
        // Back at the part start; skipping headerLength bytes places the read at FF D8 whichever
        // way length was found.
        in.reset();
        final byte[] frameBytes = new byte[length];
        in.skipBytes(headerLength);
        in.readFully(frameBytes);
        final InputStream frameIn = new ByteArrayInputStream(frameBytes);
        // Returns null when the bytes are not a decodable image; onProgressUpdate then skips the
        // frame.
        return BitmapFactory.decodeStream(frameIn);
    }
}
