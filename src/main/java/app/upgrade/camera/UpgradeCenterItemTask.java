/*
 * Performs one HTTP exchange with a camera for a single upgrade step and turns the answer into a
 * callback. The constructor builds a TaskInfo that maps the item's ItemState to a connection type,
 * URL and HTTP method. It stores the item, state, listener and target, then submits itself to the
 * shared static executor. performRequest checks connectivity, sends the request with basic
 * credentials and, after a 401, once more with a computed Digest header, then parses a 200 body
 * into a step-specific TaskResult.ResultBase. onPostExecute casts that result by the same
 * connection type and calls at most one TaskCallback method, and none if the task was cancelled.
 */
package app.upgrade.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.camera.config.CameraSessionController;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.LogConfig;
import app.util.AppUtils;

import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.IOUtils;

/**
 * The implementation of the communication rules between the phone and the camera during the firmware and SDK upgrade.
 * <br> Each task performs only one step of the upgrade.
 */
public class UpgradeCenterItemTask extends HttpRequestTask<ApiResponse> {

    /**
     * Thread pool with the JDK default thread factory and an AbortPolicy handler, so a refused
     * submission throws RejectedExecutionException to the caller instead of being dropped or run
     * on the calling thread.
     */
    public static class TaskExecutor extends ThreadPoolExecutor
    {
        /**
         * One handler instance shared by every TaskExecutor; AbortPolicy keeps no state, so
         * sharing it is harmless.
         */
        public static final RejectedExecutionHandler rejectionHandler = new ThreadPoolExecutor.AbortPolicy();
        public TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue){
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, Executors.defaultThreadFactory(), rejectionHandler);
        }
    }

    /**
     * Request description for one state: connectionType decides how performRequest parses the body
     * and how onPostExecute dispatches, while url and method come straight from the item.
     */
    public class TaskInfo
    {
        public String url;
        public String method;
        public String connectionType;

        /**
         * The mapping depends on ItemState's declaration order: inserting or reordering constants
         * shifts the ordinals and remaps states without any compile error. For example, the
         * constant at ordinal 3 gets the firmware-check type and the one at ordinal 7 gets
         * firmware-install.
         */
        public TaskInfo(UpgradeCenterItem item, UpgradeCenterItem.ItemState itemState)
        {
            // Cases are the ordinals of UpgradeCenterItem.ItemState
            switch (itemState.ordinal())
            {
                case 2:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS;
                    break;
                case 3:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK;
                    break;
                case 7:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL;
                    break;
                case 8:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL;
                    break;
                case 9:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS;
                    break;
                case 10:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY;
                    break;
                case 11:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK;
                    break;
                case 14:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD;
                    break;
                case 15:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD;
                    break;
                case 17:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP;
                    break;
                case 18:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK;
                    break;
                case 19:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW;
                    break;
                case 20:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL;
                    break;
                case 21:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY;
                    break;
                case 29:
                    connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK;
                    break;
                // Any ordinal not listed, such as 0, 1, 4 or 16, gets a null type. A switch on a
                // null String throws NullPointerException, so tasks are only meaningful for the
                // listed states.
                default:
                    connectionType = null;
                    break;
            }
            // A null URL makes performRequest return null without touching the network, and
            // onPostExecute then takes its failure branch with a null error code.
            url = item.getCameraUrl(itemState);
            method = item.getRequestMethod(itemState);
        }
    }

    /**
     * Task callback interface
     */
    public interface TaskCallback {
        /**
         * Receives the localIpAddress string read from the JSON body of a successful IP-address
         * step.
         */
        public void onIpAddressReceived(UpgradeCenterItemTask task, UpgradeCenterItem item, String ipAddress);
        /**
         * Called only when the reboot-to-install answer carries a statusString of OK; every other
         * outcome of that step goes to onError.
         */
        public void onRebootToInstall(UpgradeCenterItemTask task, UpgradeCenterItem.Target deviceType, UpgradeCenterItem item);
        /**
         * success is the checkDownloadStatus verdict on a 200 answer, or false when the install
         * request failed for any reason.
         */
        public void onInstallResult(UpgradeCenterItemTask task, UpgradeCenterItem.Target deviceType, UpgradeCenterItem item, boolean success);
        /**
         * Used only by the new-upload check step; success is the isValidHost verdict, or false for
         * a FIRMWARE target.
         */
        public void onCheckResult(UpgradeCenterItemTask task, UpgradeCenterItem.Target deviceType, UpgradeCenterItem item, boolean success);
        /**
         * url is the parsed value for either verify step on success, and null when the verify
         * request failed.
         */
        public void onUploadVerify(UpgradeCenterItemTask task, UpgradeCenterItem.Target deviceType, UpgradeCenterItem item, String url);
        /**
         * success is false only when the request itself failed; a 200 answer whose
         * checkUploadStatus verdict is negative goes to onError instead.
         */
        public void onRebootWait(UpgradeCenterItemTask task, UpgradeCenterItem.Target deviceType, UpgradeCenterItem item, boolean success);
        /**
         * Shared by the firmware and SDK check steps; url, success and path are the value, flag
         * and text of the UploadInfoResult.
         */
        public void onSdkUpload(UpgradeCenterItemTask task, UpgradeCenterItem.Target deviceType, UpgradeCenterItem item, String url, boolean success, String path);
        /**
         * Called when the stop-old step's isValidPort verdict is true.
         */
        public void onStopOld(UpgradeCenterItemTask task, UpgradeCenterItem item);
        /**
         * Called for both upload-start steps when isValidPath returns true.
         */
        public void onUploadStart(UpgradeCenterItemTask task, UpgradeCenterItem item);
        /**
         * Called when the pre-start setup step's isValidPath verdict is true.
         */
        public void onPreStartSetup(UpgradeCenterItemTask task, UpgradeCenterItem item);
        /**
         * Counterpart of onUploadStart for a false isValidPath verdict on a successful request.
         */
        public void onUploadStartFailed(UpgradeCenterItemTask task, UpgradeCenterItem item);
        /**
         * error is FAILURE for negative parse verdicts or unparsable bodies, the code mapped from
         * the HTTP status or network state otherwise, and null when no result was produced at all.
         */
        public void onError(UpgradeCenterItemTask task, UpgradeCenterItem item, ResultCode error);
    }

    /**
     * Core and maximum size are both 1000 and the queue is unbounded. Each submission therefore
     * starts a new thread until 1000 exist, and later tasks wait in the queue. Threads beyond the
     * core size are never created, so the zero keep-alive has no effect. AbortPolicy fires only
     * once the pool is shut down.
     */
    public static TaskExecutor executor = new TaskExecutor(1000, 1000, (long)0/*Threads' keep alive time*/, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Upgrade target; FIRMWARE selects different body parsing for the check and verify steps and
     * is passed through to most callbacks.
     */
    public UpgradeCenterItem.Target deviceType;
    /**
     * Item that supplies the URL, method, credentials and every body parser used in
     * performRequest.
     */
    public UpgradeCenterItem upgradeItem;
    /**
     * Each value equals its name. The constants are used as String switch labels, so they must
     * stay compile-time constants with distinct values, or the switches stop compiling.
     */
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP";
    private static final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK";

    /**
     * State this task was built for; it is passed back to the item in handleResponse and
     * isRetryable.
     */
    public UpgradeCenterItem.ItemState itemType;
    /**
     * Receives the outcome; onPostExecute calls it without a null check.
     */
    public TaskCallback callback;
    public TaskInfo taskInfo;
    /**
     * Create Upgrade Center Item task
     * @param item The UpgradeCenterItem instance
     * @param type The current ItemState type
     * @param listener The callback listener to receive the calls
     * @param device The upgrade target
     */
    public UpgradeCenterItemTask(UpgradeCenterItem item, UpgradeCenterItem.ItemState type, TaskCallback listener, UpgradeCenterItem.Target device) {
        super(0);
        // TaskInfo is built first so the log block below can print the resolved type, URL and
        // method.
        taskInfo = new TaskInfo(item, type);
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "-------------UpgradeCenterItemTaskInfo----------------\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "Connection Type: " + taskInfo.connectionType + "\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "Connection URL: " + taskInfo.url + "\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "Connection Method: " + taskInfo.method + "\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "-------------UpgradeCenterItemTaskInfo----------------\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");
        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");

        // These four fields are read by performRequest on a pool thread, so they must be assigned
        // before the task is submitted below.
        this.upgradeItem = item;
        this.itemType = type;
        this.callback = listener;
        this.deviceType = device;
        //execute this async task in pool
        this.executeOnExecutor(executor, (Void[]) null);
    }

    /**
     * Returns an empty TaskResult whose result is null.
     */
    @Override
    public ApiResponse createResponse() {
        return new TaskResult();
    }
    /**
     * Dispatches by connection type: success calls the step's own callback, failure calls a
     * step-specific negative callback or onError.
     */
    @Override
    public void onPostExecute(ApiResponse response) {
        // result is null when performRequest skipped the request because the URL was null.
        TaskResult result = (TaskResult) response;
        // A cancelled task reports nothing, not even an error.
        if (!isCancelled()) {
            if (result != null && result.isSuccess()) {
                // Each branch casts result.result to the ResultBase subclass performRequest built
                // for that same connection type; building a different subclass there would throw
                // ClassCastException here.
                switch (taskInfo.connectionType) {
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS:
                        TaskResult.IpAddressResult ipResult = (TaskResult.IpAddressResult) result.result;
                        switch (this.taskInfo.connectionType) {
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                                this.callback.onRebootWait(this, this.deviceType, this.upgradeItem, true);
                                break;
                            default:
                                // Passes on the localIpAddress value read from the JSON body.
                                this.callback.onIpAddressReceived(this, this.upgradeItem, ipResult.ipAddress);
                                break;
                        }
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                        TaskResult.RebootWaitResult rebootResult = (TaskResult.RebootWaitResult) result.result;
                        switch (this.taskInfo.connectionType) {
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                                // A negative checkUploadStatus verdict is reported as onError, not
                                // as onRebootWait(false).
                                if (!rebootResult.success) {
                                    this.callback.onError(this, this.upgradeItem, ResultCode.FAILURE);
                                    break;
                                }
                                this.callback.onRebootWait(this, this.deviceType, this.upgradeItem, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY:
                        // For a FIRMWARE target, value comes from getFileUrl, flag is always false
                        // and text from normalizeName; for other targets, value comes from
                        // normalizeUrl, flag from isValidHost and text is null.
                        TaskResult.UploadInfoResult uploadResult = (TaskResult.UploadInfoResult) result.result;
                        String url = uploadResult.value;
                        boolean complete = uploadResult.flag;
                        String path = uploadResult.text;
                        switch (taskInfo.connectionType) {
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK:
                                // Firmware and SDK checks report the same way; with a FIRMWARE
                                // target, complete is false.
                                this.callback.onSdkUpload(this, this.deviceType, this.upgradeItem, url, complete, path);
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK:
                                this.callback.onSdkUpload(this, this.deviceType, this.upgradeItem, url, complete, path);
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                                // The new-upload check reports only the flag.
                                this.callback.onCheckResult(this, this.deviceType, this.upgradeItem, complete);
                                break;
                            default:
                                // Reached by the two verify types only.
                                this.callback.onUploadVerify(this, this.deviceType, this.upgradeItem, url);
                                break;
                        }
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD:
                        // Both upload-start types share UploadStartResult, holding the isValidPath
                        // verdict.
                        TaskResult.UploadStartResult startResult = (TaskResult.UploadStartResult) result.result;
                        if (startResult.success) {
                            this.callback.onUploadStart(this, this.upgradeItem);
                        }
                        else {
                            this.callback.onUploadStartFailed(this, this.upgradeItem);
                        }
                        break;
                    // performRequest stores a RebootResult only when the camera answered "OK"; without
                    // one the response is a failure and does not reach this branch.
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                        TaskResult.RebootResult installRebootResult = (TaskResult.RebootResult) result.result;
                        if (installRebootResult != null && installRebootResult.success) {
                            this.callback.onRebootToInstall(this, this.deviceType, this.upgradeItem);
                        }
                        else {
                            this.callback.onError(this, this.upgradeItem, ResultCode.FAILURE);
                        }
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL:
                        // Both install types carry the checkDownloadStatus verdict.
                        TaskResult.InstallResult installResult = (TaskResult.InstallResult) result.result;
                        this.callback.onInstallResult(this, this.deviceType, this.upgradeItem, installResult.success);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD:
                        // Holds the isValidPort verdict for the stop-old step.
                        TaskResult.VerifyResult verifyResult = (TaskResult.VerifyResult) result.result;
                        if (verifyResult.success) {
                            this.callback.onStopOld(this, this.upgradeItem);
                        }
                        else {
                            this.callback.onError(this, this.upgradeItem, ResultCode.FAILURE);
                        }
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
                        // Holds the isValidPath verdict for the pre-start setup step.
                        TaskResult.StartSetupResult setupResult = (TaskResult.StartSetupResult) result.result;
                        if (setupResult.success) {
                            this.callback.onPreStartSetup(this, this.upgradeItem);
                        }
                        else {
                            this.callback.onError(this, this.upgradeItem, ResultCode.FAILURE);
                        }
                        break;
                    // A successful upgrade-failure-start-SDK response lands here, so no callback
                    // is made for it.
                    default:
                        break;
                }
            }
            else {
                // Null only when no TaskResult exists because the URL was null.
                ResultCode errorCode = result != null ? result.getResponseCode() : null;
                switch (taskInfo.connectionType) {
                    // These steps report failure through their own callbacks with a null or false
                    // value instead of onError, so the error code is not passed on for them.
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY:
                        this.callback.onUploadVerify(this, this.deviceType, this.upgradeItem, null);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL:
                        this.callback.onInstallResult(this, this.deviceType, this.upgradeItem, false);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                        this.callback.onRebootWait(this, this.deviceType, this.upgradeItem, false);
                        break;
                    default:
                        //Handle the error
                        this.callback.onError(this, this.upgradeItem, errorCode);
                        break;
                }

            }
        }
    }

    /**
     * Runs on an executor thread and only delegates to performRequest.
     */
    @Override
    public ApiResponse doInBackground(Void... params) {
        return performRequest();
    }

    /**
     * Returns null when the URL is null; otherwise returns a TaskResult whose response code is
     * SUCCESS only for a 200 answer that its step parser accepted.
     */
    public TaskResult performRequest()
    {
        TaskResult taskResult = null;
        // Default for parse failures on a 200 answer; the non-200 and no-network paths replace it
        // before use.
        ResultCode errorCode = ResultCode.FAILURE;
        if (taskInfo.url != null)
        {
            taskResult = new TaskResult();
            // Needs CameraSessionController.instance.context to be set, because it is read on the
            // pool thread.
            ConnectivityManager cm = (ConnectivityManager)CameraSessionController.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, ends the step with NETWORK_FAILURE and
            // no request.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected)
            {
                // Starting values; the try block below always replaces them on a normal or
                // IOException exit.
                int statusCode = 400;
                String data = null;
                // Connect, connection-lease and socket-read timeouts are each 5000 ms, so a camera
                // that stalls surfaces as an IOException after 5 s.
                cz.msebera.android.httpclient.client.config.RequestConfig.Builder params = cz.msebera.android.httpclient.client.config.RequestConfig.custom();
                params.setConnectTimeout(5000);
                params.setConnectionRequestTimeout(5000);
                params.setSocketTimeout(5000);

                // Client without credentials, used only to resend the request after a Digest
                // header has been added by hand.
                HttpClientBuilder builder = HttpClientBuilder.create();
                builder.setDefaultRequestConfig(params.build());
                cz.msebera.android.httpclient.impl.client.CloseableHttpClient client = builder.build();

                cz.msebera.android.httpclient.protocol.BasicHttpContext context = new cz.msebera.android.httpclient.protocol.BasicHttpContext();
                HttpRequestBase req;
                //POST and PUT have their own request types, any other method uses the default one
                switch (this.taskInfo.method)
                {
                    case "POST":
                        req = new cz.msebera.android.httpclient.client.methods.HttpPost(taskInfo.url);
                        break;
                    case "PUT":
                        req = new cz.msebera.android.httpclient.client.methods.HttpPut(taskInfo.url);
                        break;
                    default:
                        req = new cz.msebera.android.httpclient.client.methods.HttpGet(taskInfo.url);
                        break;
                }
                // When the item's isRetryable returns true for this state, the app authorization
                // token and device ID are sent as headers.
                if (requiresAuth())
                {
                    String authToken = AppUtils.getAuthorization(CameraSessionController.instance.context);
                    String cik = AppUtils.getDeviceId(CameraSessionController.instance.context);
                    req.setHeader("Authorization", authToken);
                    req.setHeader("X-Device-ID", cik);
                }

                // The item sees the built request and the state before it is sent.
                upgradeItem.handleResponse(req, this.itemType);

                String username = upgradeItem.getUserName();
                String password = upgradeItem.getPassword();

                // AuthScope.ANY lets the first client answer a challenge from any host or realm
                // with the item's username and password.
                cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider credentialsProvider = new cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider();
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
                credentialsProvider.setCredentials(cz.msebera.android.httpclient.auth.AuthScope.ANY, credentials);

                HttpClientBuilder basicClientBuilder = HttpClientBuilder.create();
                basicClientBuilder.setDefaultRequestConfig(params.build());
                basicClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                cz.msebera.android.httpclient.impl.client.CloseableHttpClient basicClient = basicClientBuilder.build();

                try {
                    cz.msebera.android.httpclient.HttpResponse mResponse = basicClient.execute(req);

                    // If a 401 still comes back with a challenge, a Digest response is computed
                    // from that challenge and the request is sent again.
                    if (mResponse.getStatusLine().getStatusCode() == 401)
                    {
                        cz.msebera.android.httpclient.Header authHeader = mResponse.getFirstHeader("WWW-Authenticate");
                        if (authHeader != null) {
                            cz.msebera.android.httpclient.impl.auth.DigestScheme authScheme = new cz.msebera.android.httpclient.impl.auth.DigestScheme();
                            try {
                                // A malformed challenge is only printed; authentication then
                                // proceeds with whatever state the scheme holds.
                                authScheme.processChallenge(authHeader);
                            } catch (MalformedChallengeException e2) {
                                e2.printStackTrace();
                            }
                            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
                            try {
                                req.addHeader(authScheme.authenticate(creds, req, context));
                            } catch (cz.msebera.android.httpclient.auth.AuthenticationException e2) {
                                e2.printStackTrace();
                            }
                            // If the resend throws, mResponse stays the 401 answer and the step
                            // ends as AUTH_FAILURE.
                            try {
                                //Retry request with the answered challenge
                                mResponse = client.execute(req);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Taken from the last response, so a successful Digest retry yields its 200
                    // rather than the first 401.
                    statusCode = mResponse.getStatusLine().getStatusCode();
                    cz.msebera.android.httpclient.HttpEntity entity = mResponse.getEntity();
                    if (entity != null) {
                        try {
                            // A read failure leaves data null, which a 200 status then turns into
                            // FAILURE.
                            data = AppUtils.readStreamToString(entity.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // Timeouts and connection errors are IOExceptions, so they are reported as
                    // BAD_REQUEST through the 400 mapping below.
                    statusCode = 400;
                    data = null;
                } finally {
                    // Both clients are closed on every path, including after an IOException.
                    IOUtils.closeQuietly(basicClient);
                    IOUtils.closeQuietly(client);
                }
                // Only an exact 200 is parsed; for example, 204 is reported as REFRESH_FAILURE.
                if (statusCode == 200) {
                    try {

                        if (data == null) {
                            taskResult.setResponseCode(errorCode);
                            return taskResult;
                        }
                        TaskResult.ResultBase resultObj = null;
                        String resultProperty;
                        String host;
                        boolean isHostValid;
                        boolean reported;
                        // Each case stores a ResultBase subclass that onPostExecute casts by the
                        // same connection type.
                        switch (taskInfo.connectionType)
                        {
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK:
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK:
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY:
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY:
                                // The FIRMWARE target reads a file URL and a name from the body;
                                // other targets read a URL and a host verdict.
                                if (deviceType == UpgradeCenterItem.Target.FIRMWARE)
                                {
                                    resultProperty = upgradeItem.getFileUrl(data);
                                    host = upgradeItem.normalizeName(data);
                                    isHostValid = false;
                                    // These parser calls are outside a per-case try, so a throw is
                                    // caught by the outer catch and the step ends as FAILURE.
                                    resultObj = new TaskResult.UploadInfoResult(resultProperty, isHostValid, host);
                                }
                                else
                                {
                                    resultProperty = upgradeItem.normalizeUrl(data);
                                    isHostValid = upgradeItem.isValidHost(data);
                                    host = null;
                                    resultObj = new TaskResult.UploadInfoResult(resultProperty, isHostValid, host);
                                }
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW:
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD:
                            // The upgrade-failure-start-SDK step also stores an UploadStartResult.
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK:
                                // In each case below, an exception is logged and leaves resultObj
                                // null. A null resultObj marks the response FAILURE after the switch.
                                try {
                                    isHostValid = upgradeItem.isValidPath(data);
                                    resultObj = new TaskResult.UploadStartResult(isHostValid);
                                } catch (Exception e) {
                                    AppUtils.log("DEBUG_LOG", e.getMessage());
                                }
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                                try {
                                    // Only a JSON body whose ResponseStatus.statusString is
                                    // exactly OK yields a result; any other value or shape leaves
                                    // resultObj null.
                                    if (AppUtils.parseResponseBody(data).getJSONObject("ResponseStatus").getString("statusString").equals("OK")) {
                                        resultObj = new TaskResult.RebootResult(true);
                                    }
                                } catch (Exception e) {
                                    AppUtils.log("DEBUG_LOG", e.getMessage());
                                }
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD:
                                try {
                                    // The stop-old verdict comes from isValidPort.
                                    isHostValid = upgradeItem.isValidPort(data);
                                    resultObj = new TaskResult.VerifyResult(isHostValid);
                                } catch (Exception e) {
                                    AppUtils.log("DEBUG_LOG", e.getMessage());
                                }
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL:
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL:
                                try {
                                    // The install verdict comes from checkDownloadStatus for this
                                    // target.
                                    reported = upgradeItem.checkDownloadStatus(data, deviceType);
                                    resultObj = new TaskResult.InstallResult(reported);
                                } catch (Exception e) {
                                    AppUtils.log("DEBUG_LOG", e.getMessage());
                                }
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                                try {
                                    // The reboot-wait verdict comes from checkUploadStatus for
                                    // this target.
                                    reported = upgradeItem.checkUploadStatus(data, deviceType);
                                    resultObj = new TaskResult.RebootWaitResult(reported);
                                } catch (Exception e) {
                                    AppUtils.log("DEBUG_LOG", e.getMessage());
                                }
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS:
                                try {
                                    // A body without a localIpAddress string throws and leaves
                                    // resultObj null.
                                    resultProperty = AppUtils.parseResponseBody(data).getString("localIpAddress");
                                    resultObj = new TaskResult.IpAddressResult(resultProperty);
                                } catch (Exception e) {
                                    AppUtils.log("DEBUG_LOG", e.getMessage());
                                }
                                break;
                            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
                                try {
                                    // The pre-start setup verdict comes from isValidPath, like the
                                    // upload-start steps.
                                    isHostValid = upgradeItem.isValidPath(data);
                                    resultObj = new TaskResult.StartSetupResult(isHostValid);
                                } catch (Exception e) {
                                    AppUtils.log("DEBUG_LOG", e.getMessage());
                                }
                                break;
                            default:
                                break;
                        }
                        taskResult.result = resultObj;
                        // A result object, even one holding a negative verdict, marks the response
                        // SUCCESS; onPostExecute then reads the verdict.
                        taskResult.setResponseCode(resultObj != null ? ResultCode.SUCCESS : errorCode);
                    }
                    catch (Exception e) {
                        // Any exception escaping the parsing above turns the step into FAILURE,
                        // and result stays null.
                        taskResult.setResponseCode(errorCode);
                    }
                }
                else
                {
                    // Example: 400 (also used for IOExceptions) gives BAD_REQUEST, 401 or 490 give
                    // AUTH_FAILURE, and 500 gives REFRESH_FAILURE.
                    if (statusCode == 400) {
                        errorCode = ResultCode.BAD_REQUEST;
                    } else if (statusCode == 401 || statusCode == 490) {
                        errorCode = ResultCode.AUTH_FAILURE;
                    } else {
                        errorCode = ResultCode.REFRESH_FAILURE;
                    }
                    taskResult.setResponseCode(errorCode);
                }
            }
            else
            {
                errorCode = ResultCode.NETWORK_FAILURE;
                taskResult.setResponseCode(errorCode);
            }
        }
        // Null only when the URL was null; onPostExecute handles that case.
        return taskResult;
    }


    @Override
    public String getMethod() {
        return this.taskInfo.method;
    }

    /**
     * The item's isRetryable verdict for this state decides whether performRequest adds the
     * Authorization and X-Device-ID headers.
     */
    @Override
    public boolean requiresAuth() {
        return this.upgradeItem.isRetryable(this.itemType);
    }

    @Override
    public boolean requiresSecure() {
        return false;
    }

    /**
     * performRequest does not read this value; it sets its own 5000 ms socket timeout.
     */
    @Override
    public Integer getReadTimeout() {
        return 10000;
    }

    @Override
    public String getUrl() {
        return this.taskInfo.url;
    }

    /**
     * Constant tag for every task of this class.
     */
    @Override
    public String getTag() {
        return "UpgradeCenterItemTask_Camera";
    }

    /**
     *  Basic class for the task operation results
     */
    public static class TaskResult extends ApiResponse {
        /**
         * Empty base type so TaskResult.result can hold any step's parsed outcome.
         */
        public static class ResultBase {};

        public static class IpAddressResult extends ResultBase {
            public String ipAddress;

            public IpAddressResult(String ip){
                this.ipAddress = ip;
            }
        }

        public static class RebootWaitResult extends ResultBase {
            public boolean success;

            public RebootWaitResult(boolean success){
                this.success = success;
            }
        }

        public static class InstallResult extends ResultBase {
            public boolean success;

            public InstallResult(boolean success){
                this.success = success;
            }
        }

        public static class VerifyResult extends ResultBase {
            public boolean success;

            public VerifyResult(boolean success){
                this.success = success;
            }
        }

        /**
         * Only ever built with true by performRequest; a non-OK answer produces no RebootResult.
         */
        public static class RebootResult extends ResultBase {
            public boolean success;

            public RebootResult(boolean success){
                this.success = success;
            }
        }

        public static class UploadStartResult extends ResultBase {
            public boolean success;

            public UploadStartResult(boolean success){
                this.success = success;
            }
        }

        /**
         * value, flag and text are filled from the url, complete and path constructor arguments
         * respectively.
         */
        public static class UploadInfoResult extends ResultBase {
            public String value;
            public boolean flag;
            public String text;

            public UploadInfoResult(String url, boolean complete, String path){
                this.value = url;
                this.flag = complete;
                this.text = path;
            }
        }

        public static class StartSetupResult extends ResultBase {
            public boolean success;

            public StartSetupResult(boolean success){
                this.success = success;
            }
        }

        /**
         * Null until performRequest stores a parsed outcome; it stays null for every failed step.
         */
        public ResultBase result = null;

        public TaskResult(){
        }
    }
}
