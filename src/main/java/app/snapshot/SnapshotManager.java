/*
 * Keeps a set of keyed camera snapshot entries, each refreshed on its own Timer, and reports
 * fetched bitmaps or failures to registered SnapshotListeners. Server host, port and refresh
 * period come from a JSON settings request (SnapshotInfoTask), which onStateChanged starts while
 * no settings are held; its result goes to setServerConfig, which rebuilds the existing entries so
 * they pick up the new period. addEntry creates entries only once settings exist, and each timer
 * tick runs SnapshotRefreshTask, which starts a SnapshotImageTask whose bitmap is passed on
 * through deliverBitmap. The ready flag gates fetching: deliverBitmap clears it, and the
 * ImageLoader callbacks onLoaded and onFailed set it again. Unless the failure message holds a
 * code of 500 or more, onFailed also schedules a RetryTask that ends the entry if no later load
 * cancels it.
 */
package app.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;

import app.cache.ImageLoader;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraTasks;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.ValueHolder;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.apache.commons.io.IOUtils;

public class SnapshotManager implements CameraSessionController.SessionListener {

    /**
     * Shared by every image decode. The constructor sets inSampleSize to 4, so each side is cut to
     * a quarter: a 1920x1080 JPEG decodes to 480x270, one sixteenth of the pixels.
     */
    public static BitmapFactory.Options decodeOptions =
            new BitmapFactory.Options();

    /**
     * Created when the class is first loaded. Its constructor registers it with
     * CameraSessionController, so that controller's instance must already exist. Entries, tasks
     * and callbacks all reach the manager through this field.
     */
    public static volatile SnapshotManager instance = new SnapshotManager();

    /**
     * Receivers of entry results, called in the order they appear in the listeners list.
     */
    public interface SnapshotListener {

        void onBitmapReady(SnapshotEntry entry, Bitmap bitmap);

        void onEntryFailed(SnapshotEntry entry);

    }

    /**
     * Deadline started by onFailed. If no successful load cancels it before the delay ends, the
     * entry is reported failed and released.
     */
    public class RetryTask implements Runnable {

        public SnapshotEntry entry;

        /**
         * Handle from executor.schedule, used by cancelRetry to stop a pending run.
         */
        public Future<?> future;

        /**
         * Set by cancelRetry. A run already posted to the main thread then only frees its map slot
         * and does not report failure.
         */
        public boolean cancelled;

        public RetryTask(SnapshotEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            // The work runs on the main thread, where entries, retry tasks and listeners are used.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // On the executor thread, the same object is posted to the main looper and this
                // call returns; the second run passes the check above.
                new Handler(Looper.getMainLooper()).post(this);
                return;
            }
            if (entry != null) {
                // Removed by exact key, so the map slot is freed whether or not the retry was
                // cancelled.
                retryTasks.remove(entry.key);
                if (!cancelled) {
                    entry.notifyFailure();
                    // Cleared so that a repeated run does nothing.
                    entry = null;
                }
            }
        }

        /**
         * Interrupts a run in progress, marks the task so that an already posted run does not
         * report failure, and frees the key in retryTasks.
         */
        public void cancelRetry() {
            if (future != null) {
                future.cancel(true);
            }
            cancelled = true;
            retryTasks.remove(entry.key);
        }
    }

    /**
     * Fetches one snapshot image on the AsyncTask thread pool. It starts itself in the
     * constructor, so constructing it is enough.
     */
    public static class SnapshotImageTask extends HttpRequestTask {

        public String url;

        public String user;

        public String password;

        /**
         * Weak, so a pending download does not keep a dropped entry reachable. onPostExecute
         * discards the result once the entry is gone.
         */
        public WeakReference<SnapshotManager.SnapshotEntry> entryRef;

        public SnapshotImageTask(SnapshotManager.SnapshotEntry entry,
                          String url, String user, String password) {
            // Passes 0 where SnapshotInfoTask passes the MAX_CONNECTION_RETRIES value.
            super(0);
            this.url = url;
            this.user = user;
            this.password = password;
            entryRef = new WeakReference<>(entry);
            // Started immediately, so every field must be assigned before this call;
            // doInBackground reads them on another thread.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        @Override
        public ApiResponse doInBackground(Void[] params) {
            return fetchImage();
        }

        /* Fetches the image; when the server answers 401 with a challenge,
           the request is sent again with a digest authorization header
         */
        public SnapshotImageResult fetchImage() {

            // Without a URL the method returns null instead of a SnapshotImageResult.
            if (url == null) return null;

            Bitmap bitmap = null;
            final SnapshotImageResult result = new SnapshotImageResult();
            final ConnectivityManager manager = (ConnectivityManager)
                    CameraSessionController.instance.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = manager.getActiveNetworkInfo();
            // With no connected active network, no request is made and the result carries
            // NETWORK_FAILURE with no bitmap.
            if (info == null || !info.isConnected()) {
                result.setResponseCode(ResultCode.NETWORK_FAILURE);
            } else {
                cz.msebera.android.httpclient.client.config.RequestConfig.Builder configBuilder =
                        cz.msebera.android.httpclient.client.config.RequestConfig.custom();

                // Both clients share these 5000 ms limits for connecting and for obtaining a
                // pooled connection.
                configBuilder.setConnectTimeout(5000);
                configBuilder.setConnectionRequestTimeout(5000);
                HttpClientBuilder plainBuilder = HttpClientBuilder.create();
                plainBuilder.setDefaultRequestConfig(configBuilder.build());
                // Client without credentials, used only for the second, digest-signed request.
                cz.msebera.android.httpclient.impl.client.CloseableHttpClient plainClient = plainBuilder.build();

                // Context passed to DigestScheme.authenticate when building the digest header.
                cz.msebera.android.httpclient.protocol.BasicHttpContext httpContext = new cz.msebera.android.httpclient.protocol.BasicHttpContext();
                cz.msebera.android.httpclient.client.methods.HttpGet request = new cz.msebera.android.httpclient.client.methods.HttpGet(url);

                cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider credentials = new cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider();
                // The first request goes through this client. It holds the user and password for
                // any host and realm, so the library may itself answer a challenge it supports.
                credentials.setCredentials(cz.msebera.android.httpclient.auth.AuthScope.ANY, new UsernamePasswordCredentials(user, password));
                HttpClientBuilder authBuilder = HttpClientBuilder.create();
                authBuilder.setDefaultRequestConfig(configBuilder.build());
                authBuilder.setDefaultCredentialsProvider(credentials);
                cz.msebera.android.httpclient.impl.client.CloseableHttpClient authClient = authBuilder.build();
                int code = 0;

                try {
                    cz.msebera.android.httpclient.HttpResponse resp = authClient.execute(request);
                    // A 401 that still reaches this point means the library did not authenticate.
                    // The challenge header is then parsed as digest, and the same request is sent
                    // again with an Authorization header through the plain client.
                    if (resp.getStatusLine().getStatusCode() == 401) {
                        cz.msebera.android.httpclient.Header header =
                                resp.getFirstHeader("WWW-Authenticate");
                        if (header != null) {
                            cz.msebera.android.httpclient.impl.auth.DigestScheme digest = new cz.msebera.android.httpclient.impl.auth.DigestScheme();
                            try {
                                digest.processChallenge(header);
                            } catch (MalformedChallengeException ex) {
                                // A malformed challenge is only printed; authenticate below is
                                // still attempted.
                                ex.printStackTrace();
                            }
                            try {
                                request.addHeader(digest.authenticate(new UsernamePasswordCredentials(user, password), request, httpContext));
                            } catch (cz.msebera.android.httpclient.auth.AuthenticationException ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // If this second send fails, resp stays the first 401 answer and
                                // the result becomes AUTH_FAILURE.
                                resp = plainClient.execute(request);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Status of the final response: the digest retry's answer if one was sent,
                    // otherwise the first answer.
                    code = resp.getStatusLine().getStatusCode();
                    cz.msebera.android.httpclient.HttpEntity entity = resp.getEntity();
                    if (entity != null) {
                        InputStream stream = null;
                        try {
                            stream = entity.getContent();
                            // Reads the whole body into memory in 8 KB chunks before decoding,
                            // because decodeByteArray needs the complete data.
                            byte[] bs = new byte[8192];
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            int n= stream.read(bs);
                            while (n != -1) {
                                buffer.write(bs, 0, n);
                                n= stream.read(bs);
                            }
                            byte[] data = buffer.toByteArray();
                            // decodeByteArray returns null for bytes that are not an image, so a
                            // 200 answer can still carry a null bitmap.
                            bitmap = BitmapFactory.decodeByteArray(data,
                                    0,
                                    data.length,
                                    decodeOptions);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(stream);
                        }
                    }
                } catch (IOException ex) {
                    // Any I/O failure of the first request is reported as BAD_REQUEST, the same as
                    // a real 400.
                    code = 400;
                } finally {
                    IOUtils.closeQuietly(authClient);
                    IOUtils.closeQuietly(plainClient);
                }
                // Only a 200 keeps the bitmap. A 401 becomes AUTH_FAILURE, a 400 or an I/O error
                // becomes BAD_REQUEST, and any other code, such as 404 or 503, becomes
                // REFRESH_FAILURE.
                switch (code) {
                    case 200:
                        result.setResponseCode(ResultCode.SUCCESS);
                        result.bitmap = bitmap;
                        break;
                    case 401:
                        result.setResponseCode(ResultCode.AUTH_FAILURE);
                        break;
                    case 400:
                        result.setResponseCode(ResultCode.BAD_REQUEST);
                        break;
                    default:
                        result.setResponseCode(ResultCode.REFRESH_FAILURE);
                        break;
                }

            }

            return result;
        }


        @Override
        public void onPostExecute(Object response) {
            // Runs after fetchImage finishes. A cancelled task delivers nothing.
            final SnapshotImageResult result = (SnapshotImageResult) response;
            if (!isCancelled()) {
                SnapshotManager.SnapshotEntry entry = entryRef.get();
                if (entry != null) {
                    // Clears the entry's link to this finished task before the listeners run.
                    entry.imageTask = null;
                    // Each outcome is delivered, with a null bitmap on failure; listeners do not
                    // receive the result code itself.
                    deliverBitmap(instance, entry, result.bitmap);
                }
            }

        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getTag() {
            return "CameraSnapShotImageTask";
        }

        @Override
        public ApiResponse createResponse() {
            return new SnapshotImageResult();
        }
    }

    public static class SnapshotImageResult extends ApiResponse {

        public Bitmap bitmap;

    }

    /**
     * Loads the snapshot server settings. Like the image task, it starts itself on construction.
     */
    public static class SnapshotInfoTask extends HttpRequestTask {

        public SnapshotInfoTask(CameraTasks cameraTasks) {
            super(cameraTasks.context.getResources()
                    .getInteger(IntegerResources.MAX_CONNECTION_RETRIES));
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        @Override
        public String getUrl() {
            // The URL pattern resource is filled with the host-name resource as its only argument.
            return String.format(CameraSessionController.instance.context
                    .getString(StringRes.api_url_snapsho_init),
                    CameraSessionController.instance.context
                            .getString(StringRes.api_url_host_name));
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public ApiResponse createResponse() {
            return new SnapshotInfoResult();
        }

        @Override
        public String getTag() {
            return "CameraSnapShotInfoTask";
        }

        /**
         * Reads the snapshot server settings from the response body.
         */
        @Override
        public ResultCode readResponse(HttpURLConnection response)
                throws IOException, org.json.JSONException {
            // Base reading runs first, and its code is returned unless the body fails to parse as
            // a JSON object.
            final ResultCode result = super.readResponse(response);
            final InputStream is = response.getInputStream();
            try {
                parseConfig(is);
            } catch (ParseException e) {
                return ResultCode.FAILURE;
            }
            return result;
        }

        /**
         * Accepts only a top-level JSON object. Key names match in any letter case, and unknown
         * keys are skipped along with their values. Missing keys leave host and port null and
         * periodMs 0, and with periodMs 0 addEntry starts no refresh timer.
         */
        public final void parseConfig(InputStream stream)
                throws IOException, ParseException {

            String key;

            final JsonReader json = new JsonReader(new InputStreamReader(
                    stream, StandardCharsets.UTF_8));

            SnapshotServerConfig config = new SnapshotServerConfig();

            try {
                if (json.peek() != JsonToken.BEGIN_OBJECT) {
                    throw new ParseException("Token is not BEGIN_OBJECT", 0);
                }
                json.beginObject();
                while (json.hasNext()) {
                    key = json.nextName();
                    if (key.equalsIgnoreCase("SNAPSHOT_SERVER_HOST")) {
                        config.host = json.nextString();
                    } else if (key.equalsIgnoreCase("SNAPSHOT_SERVER_PORT")) {
                        // Kept as text because it is only formatted into the snapshot URL.
                        // nextString also returns a JSON number in its text form, so 8080 and
                        // "8080" both give "8080".
                        config.port = String.valueOf(json.nextString());
                    } else if (key.equalsIgnoreCase("SNAPSHOT_SERVER_PERIOD_MS")) {
                        // Long.valueOf takes integer text only: "2000" or 2000 gives 2000 ms,
                        // while "2.5" throws NumberFormatException.
                        config.periodMs =
                                Long.valueOf(json.nextString());
                    } else {
                        json.skipValue();
                    }
                }
                json.endObject();
                ((SnapshotInfoResult)response).config = config;
            } finally {
                try {
                    // Errors from closing are ignored so they cannot replace the parse outcome.
                    json.close();
                } catch (Exception e)  {
                    /* OK */
                }
            }
        }

        @Override
        public void onPostExecute(Object response) {
            final SnapshotInfoResult result = (SnapshotInfoResult) response;
            if (!isCancelled()) {
                // A failed or unparsed request stores null, which lets the next onStateChanged
                // start another settings request.
                if (result != null && result.isSuccess()) {
                    instance.setServerConfig(result.config);
                } else {
                    instance.setServerConfig(null);
                }
            }
        }
    }

    public static class SnapshotInfoResult extends ApiResponse {


        public SnapshotServerConfig config = null;

    }

    public enum SnapshotSize {

        THUMBNAIL,

        MAX_RESOLUTION,

        LARGE;
    }

    /**
     * One refreshed snapshot source. It also receives the ImageLoader callbacks, whose outcome
     * moves the ready flag and the retry deadline.
     */
    public class SnapshotEntry implements ImageLoader.ImageCallback {

        public SnapshotManager manager;

        /**
         * Refresh interval copied from the server settings when the entry is added; 0 or less
         * means no timer.
         */
        public long periodMs;

        public String key;

        /**
         * When set, both the refresh task and buildSnapshotUrl use it as the full image URL. When
         * null, each refresh tick delivers only a null bitmap.
         */
        public String token;

        public String extra;

        public String user;

        public String password;

        /**
         * True when the next timer tick may start a fetch. deliverBitmap clears it, and onLoaded
         * or onFailed set it again.
         */
        public boolean ready = true;

        /**
         * Set by release; once it is set, later ImageLoader callbacks and release calls return
         * early.
         */
        public boolean released;

        public SnapshotImageTask imageTask = null;

        public Timer timer = null;

        @Override
        public void onLoaded(Bitmap bitmap) {
            if (released) return;
            this.ready = true;
            SnapshotManager mgr = instance;
            // A successful load cancels the pending failure deadline, so the entry stays alive.
            RetryTask retry = mgr.findRetryTask(this);
            if (retry != null) {
                retry.cancelRetry();
                mgr.retryTasks.remove(key);
            }
        }

        @Override
        public long getRetryTime() {
            return 5;
        }

        /**
         * Returns null when there are no server settings or the key is null; otherwise returns the
         * token or the formatted snapshot URL.
         */
        public Uri buildUri() {
            final SnapshotManager mgr = instance;

            String urlSource = mgr.buildSnapshotUrl(
                    key, extra, token);

            if (urlSource != null) {
                return Uri.parse(urlSource);
            }
            return null;
        }

        @Override
        public void onFailed(Exception e, long elapsed) {
        /* A status code of 500 or above in the message ends the entry, anything else is retried */
            if (e != null) {
                ValueHolder holder = null;
                Scanner scan;
                final String digits = "([0-9])";
                final Pattern pattern =
                        Pattern.compile(digits);
                try {
                    if (pattern != null) {
                        // The first run of digits in the message is taken as the status code.
                        // "HTTP 503 Service Unavailable" gives 503 and ends the entry, while
                        // "timeout after 30s" gives 30 and is retried. A null message makes
                        // matcher throw, and a digit run too large for an int makes nextInt throw;
                        // both are swallowed, so those cases are retried.
                        if (pattern.matcher(e.getMessage()).find()) {
                            scan = new Scanner(e.getMessage());
                            int rCode = scan.useDelimiter("\\D+").nextInt();
                            holder = new ValueHolder(rCode);
                        }
                    }
                } catch (Exception ignored) {

                }

                if (holder != null && holder.value >= 500) {
                    notifyFailure();
                    return;
                }
            }
            // Only one deadline exists per key, matched ignoring case. A later failure while one
            // is pending does not reset it.
            final SnapshotManager mgr = instance;
            RetryTask retry = mgr.findRetryTask(this);
            if (retry == null) {
                retry = mgr.new RetryTask(this);
                // elapsed is used as a delay in seconds: a value of 10 schedules the failure
                // report 10 s from now unless onLoaded cancels it first.
                retry.future = mgr.executor.schedule(retry, elapsed, TimeUnit.SECONDS);
                mgr.retryTasks.put(key, retry);
            }
            // Set again so the next timer tick fetches anew while the deadline runs.
            this.ready = true;
        }

        /**
         * Tells every listener first and releases afterwards, so listeners still see the entry's
         * fields before teardown.
         */
        public void notifyFailure() {
            final SnapshotManager mgr = instance;
            for (SnapshotListener listener : mgr.listeners) {
                listener.onEntryFailed(this);
            }
            release();
        }

        /**
         * Stops everything the entry owns: the timer, the ImageLoader request, its slot in entries
         * (removed by exact key), the retry deadline and the image download.
         */
        public final void release() {
            if (released) return;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            ImageLoader.instance.cancel(buildUri());
            entries.remove(key);
            final SnapshotManager mgr = instance;
            RetryTask retry = mgr.findRetryTask(this);
            if (retry != null) {
                retry.cancelRetry();
            }
            if (imageTask != null) {
                imageTask.cancel(true);
                imageTask = null;
            }
            // Set last, after all the cleanup steps above.
            released = true;
        }

    }

    /**
     * Scheduled pool whose hooks only call the superclass; it runs the RetryTask deadlines.
     */
    public class SnapshotExecutor extends ScheduledThreadPoolExecutor {

        public SnapshotExecutor(int corePoolSize) {
            super(corePoolSize);
        }

        @Override
        public void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
        }

        @Override
        public void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
        }

        @Override
        public void terminated() {
            super.terminated();
        }

    }

    /**
     * Runs after the field initializers below, so executor, listeners and both maps already exist
     * when the listener is registered.
     */
    public SnapshotManager() {
        CameraSessionController.instance.sessionListeners.add(this);
        decodeOptions.inSampleSize = 4;
    }

    /**
     * 32 core threads for retry deadlines; each RetryTask only reposts itself to the main thread.
     */
    public final SnapshotExecutor executor = new SnapshotExecutor(32);

    public final ArrayList<SnapshotListener> listeners =
            new ArrayList<>();

    /**
     * Null until the settings request succeeds. While it is null, addEntry does nothing and
     * buildSnapshotUrl returns null.
     */
    public SnapshotServerConfig serverConfig;

    /**
     * Live entries stored by the key given to addEntry. Lookups go through findEntry, which
     * ignores letter case.
     */
    public final HashMap<String, SnapshotEntry> entries =
            new HashMap<>();

    /**
     * Pending failure deadlines by entry key; onFailed checks before adding, so there is at most
     * one per key.
     */
    public final HashMap<String, RetryTask> retryTasks =
            new HashMap<>();

    public SnapshotInfoTask infoTask;

    @Override
    public void onIdle() {

    }

    @Override
    public void onChangeRequested(CameraSessionController.RefreshKind refreshKind) {}

    @Override
    public void onStateChanged() {
        // Only while settings are missing: any earlier request is cancelled and a new one started,
        // so at most one runs at a time. Once settings are held, state changes start nothing.
        if (serverConfig == null) {
            if (infoTask != null) {
                infoTask.cancel(true);
                infoTask = null;
            }
            infoTask = new SnapshotInfoTask(
                    CameraSessionController.instance.cameraRepository
            );
        }
    }

    public static void deliverBitmap(SnapshotManager manager, SnapshotEntry entry,
                               Bitmap bitmap) {
        // Cleared before the listeners run, so no timer tick starts another fetch until
        // ImageLoader calls onLoaded or onFailed.
        entry.ready = false;
        for (SnapshotListener listener : manager.listeners) {
            listener.onBitmapReady(entry, bitmap);
        }

    }

    public void addEntry(String key, String extra,
                         String token, String user, String password) {
        // Nothing happens without server settings or when the key is already present in any letter
        // case. Each entry with a positive periodMs gets its own Timer thread. With periodMs 2000,
        // ticks come at 2s, 4s, 6s
        // and so on.
        if (serverConfig != null) {
            if (findEntry(key) == null) {
                SnapshotEntry entry = new SnapshotEntry();
                entry.key = key;
                entry.periodMs = serverConfig.periodMs;
                entry.user = user;
                entry.password = password;
                entry.token = token;
                entry.extra = extra;
                entry.manager = this;
                // Stored under the key exactly as given, although the duplicate check above
                // ignores letter case.
                entries.put(key, entry);
                if (entry.periodMs > 0) {
                    SnapshotRefreshTask refresh = new SnapshotRefreshTask(entry);
                    Timer timer = new Timer();
                    entry.timer = timer;
                    // The first tick comes after one period and then every period; the task runs
                    // on this Timer's own thread, not the main thread.
                    timer.schedule(refresh, entry.periodMs, entry.periodMs);
                }
            }
        }
    }

    public void stopAll(boolean clearCache) {
        // Keys are copied first because release removes entries from the map, which would break
        // iteration over entries.values().
        ArrayList<String> keys = new ArrayList<>();
        for (SnapshotManager.SnapshotEntry e : entries.values()) {
            if (e != null) {
                keys.add(e.key);
            }
        }
        for (String key : keys) {
            SnapshotEntry en = findEntry(key);
            if (en != null) {
                en.release();
            }
        }
        if (clearCache) {
            // Runs only when asked; setServerConfig passes false, so cached bitmaps survive the
            // rebuild.
            ImageLoader.instance.bitmapsByKey.clear();
        }
    }

    public void cancelEntry(String key) {
        SnapshotEntry entry = findEntry(key);
        if (entry != null) {
            entry.release();
        }
    }

    public final void setServerConfig(SnapshotServerConfig config) {
        this.serverConfig = config;

        if (serverConfig != null && entries.size() > 0) {
            // recreate the tasks
            HashMap<String, SnapshotEntry> map = new HashMap<>(entries);
            stopAll(false);
            for (SnapshotEntry entry : map.values()) {
                addEntry(entry.key, entry.extra, entry.token, entry.user, entry.password);
            }
        }
    }

    public String buildSnapshotUrl(String key, String extra, String token) {
        if (serverConfig == null || key == null) return null;
        // A token is used as the URL itself; host, port, key and extra are used only when there is
        // no token.
        String url = token;
        if (url == null) {
            final String urlPath = CameraSessionController.instance.context.getResources()
                    .getString(StringRes.api_url_snapshot);
            // The resource pattern takes host, port, key and extra in that order.
            url = String.format(urlPath,
                    serverConfig.host,
                    serverConfig.port,
                    key, extra);
        }
        return url;
    }

    public static class SnapshotServerConfig  {

        public String host;

        public String port;

        public long periodMs;
    }

    /**
     * Linear scan ignoring case, so an entry keyed "Cam1" finds a retry stored as "cam1". Returns
     * null when nothing matches.
     */
    public final RetryTask findRetryTask(SnapshotEntry entry) {
        for (String key : retryTasks.keySet()) {
            if (key.equalsIgnoreCase(entry.key)) {
                return retryTasks.get(key);
            }
        }
        return null;
    }

    /**
     * Same case-insensitive scan over entries; a null key matches nothing, so the method returns
     * null.
     */
    public final SnapshotEntry findEntry(String key) {
        for (String mapKey : entries.keySet()) {
            if (mapKey.equalsIgnoreCase(key)) {
                return entries.get(mapKey);
            }
        }
        return null;
    }

}
