/*
 * Runs one HTTP command against a camera on a background thread and hands the result to the camera
 * setup model. The request first goes through a client that holds the manager's user name and
 * password. On a 401 it is resent with a digest header built from the challenge, through a second
 * client with 5000 ms timeouts. The final status, where a body containing "Error" counts as 401,
 * becomes a ResultCode in a CommandResponse. onPostExecute then reports the error, starts
 * connection polling after a reboot, or continues the password step for UNIDEN cameras.
 */
package app.camera.ipcheck.image.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.camera.settings2.CameraSetupModel;
import app.camera.settings2.ConnectionPollTask;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.AppUtils;

import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.IOException;
import java.util.Timer;
import org.apache.commons.io.IOUtils;

public class CommandTask extends HttpRequestTask
{
	public static final String TAG = CommandTask.class.getSimpleName();
	
	public String url;
	public CameraCommandManager manager;
	public Context context;
	public String action;
	public String method;
	public String body;
	public ContentType entity;
	/**
	 * Echoed back as CommandResponse.index on a 200 result; for setPassword a negative index ends
	 * the password steps, and reboot passes -1.
	 */
	public int value;
	/**
	 * When true, the app's Authorization and X-Device-ID headers are added to the request, and
	 * requiresAuth reports this flag.
	 */
	public boolean authenticated;
	
	public CommandTask(String url, Context context, CameraCommandManager manager, String action, String method, 
			String body, ContentType entity, int value, boolean authenticated) {
		super(5);
		this.url = null;
		this.manager = null;
		this.context = null;
		this.action = null;
		this.method = null;
		this.body = null;
		this.entity = null;
		this.url = url;
		this.context = context;
		this.manager = manager;
		this.action = action;
		this.method = method;
		this.body = body;
		this.entity = entity;
		this.value = value;
		this.authenticated = authenticated;
	}

	@Override
	public ApiResponse createResponse()
    {
        return new CommandResponse();
    }

	/**
	 * Returns null when url is null, and otherwise a CommandResponse; an exception that escapes
	 * the inner steps is logged, and the response keeps whatever code it already had.
	 */
	public CommandResponse performRequest() {
		CommandResponse response = null;
		if (url != null) {
			response = new CommandResponse();
			try {
				ResultCode code = ResultCode.AUTH_FAILURE;
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// With no connected active network, it returns NETWORK_FAILURE before any client
				// is built.
				if (networkInfo == null || !networkInfo.isConnected()) {
					code = ResultCode.NETWORK_FAILURE;
					response.setResponseCode(code);
					return response;
				}
				else {
					HttpPost postRequest = null;
					HttpPut putRequest = null;
					int responseCode = 0;
					String responseBody = null;
					CloseableHttpClient httpclient = null;
					CloseableHttpClient autoClient = null;

					// Request configuration builder, both values set to 5000 ms
					cz.msebera.android.httpclient.client.config.RequestConfig.Builder requestConfigBuilder = cz.msebera.android.httpclient.client.config.RequestConfig.custom();
					requestConfigBuilder.setConnectTimeout(5000);
					requestConfigBuilder.setConnectionRequestTimeout(5000);
					// Client built with the request configuration, used for the digest retry
					HttpClientBuilder httpclientBuilder = HttpClientBuilder.create();
					httpclientBuilder.setDefaultRequestConfig(requestConfigBuilder.build());
					// Only this client, used for the digest retry, gets the timeouts; autoClient
					// below is built without them.
					httpclient = httpclientBuilder.build();
					// Context for the digest authentication response
					cz.msebera.android.httpclient.protocol.BasicHttpContext httpContext = new cz.msebera.android.httpclient.protocol.BasicHttpContext();
					
					// Create a new HTTP request for the
					// right HTTP method and set the
					// request URL.
					HttpRequestBase httpRequest = null;
					// A method other than GET, POST or PUT leaves httpRequest null, which ends in
					// FAILURE below.
					if (method != null) {
						if (method.equals("GET"))
							httpRequest = new cz.msebera.android.httpclient.client.methods.HttpGet(url);
						else if (method.equals("POST")) {
							postRequest = new HttpPost(url);
							httpRequest = postRequest;
							// If the body cannot be turned into an entity, the request is dropped
							// and the result is FAILURE.
							try {
								if (body != null) {
									StringEntity stringEntity = new StringEntity(body, entity);
									postRequest.setEntity(stringEntity);
								}
							}
							catch (Exception exception) {
								httpRequest = null;
							}
						}
						else if (method.equals("PUT")) {
							putRequest = new HttpPut(url);
							httpRequest = putRequest;
							try {
								if (body != null) {
									StringEntity stringEntity = new StringEntity(body, entity);
									putRequest.setEntity(stringEntity);
								}
							}
							catch (Exception exception) {
								httpRequest = null;
							}
						}
					}
					else {
						// No HTTP method specified, send a GET request as default
						httpRequest = new cz.msebera.android.httpclient.client.methods.HttpGet(url);
					}

					if (httpRequest != null) {

						if (authenticated) {
							
							String authHeader = AppUtils.getAuthorization(context);
							String deviceIdHeader = AppUtils.getDeviceId(context);
							httpRequest.setHeader("Authorization", authHeader);
							httpRequest.setHeader("X-Device-ID", deviceIdHeader);
						}

						// Credentials provider with the manager's user name and password
						cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider basicCredentialsProvider = new cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider();
						// Credentials are read from the manager when the request runs, so
						// commandParam and password must be set before the task starts;
						// AuthScope.ANY offers them for any host and realm.
						UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(manager.commandParam, manager.password);
						basicCredentialsProvider.setCredentials(cz.msebera.android.httpclient.auth.AuthScope.ANY, usernamePasswordCredentials);
						HttpClientBuilder authHttpClientBuilder = HttpClientBuilder.create();
						authHttpClientBuilder.setDefaultCredentialsProvider(basicCredentialsProvider);
						autoClient = authHttpClientBuilder.build();

						try {
							cz.msebera.android.httpclient.HttpResponse httpResponse = autoClient.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 401) {

								// The first attempt was rejected, so retry with digest authentication
								// using the challenge from the 'WWW-Authenticate' response header.

								cz.msebera.android.httpclient.Header authHeader = httpResponse.getFirstHeader("WWW-Authenticate");
								DigestScheme digestScheme = new DigestScheme();

								// A malformed challenge is only printed, and the code still goes
								// on to authenticate and resend.
								try {
									digestScheme.processChallenge(authHeader);
									
								} catch (MalformedChallengeException e2)
								{
									e2.printStackTrace();
								}
								UsernamePasswordCredentials digestCredentials = new UsernamePasswordCredentials(manager.commandParam, manager.password);
								try {
									 // addHeader appends, so the digest Authorization header sits
									 // alongside any Authorization header set earlier for
									 // authenticated requests.
									 httpRequest.addHeader(digestScheme.authenticate(digestCredentials, httpRequest, httpContext));
								} catch (cz.msebera.android.httpclient.auth.AuthenticationException e2) {

									e2.printStackTrace();
								}

								try {

									// If this retry throws, httpResponse still holds the first
									// 401, so the result maps to AUTH_FAILURE.
									httpResponse = httpclient.execute(httpRequest);

								} catch (IOException e1) {
									e1.printStackTrace();
								}

							}

							// The status comes from the last response received, first or retried.
							responseCode = httpResponse.getStatusLine().getStatusCode();
							cz.msebera.android.httpclient.HttpEntity entity = httpResponse.getEntity();
							if (entity != null) {
								try {
									responseBody = AppUtils.readStreamToString(entity.getContent());
								} catch (IOException e) {
									e.printStackTrace();
								}
								if(responseBody!=null){
									AppUtils.logMessage(context, TAG, responseBody);

									// A 200 whose body contains "Error" is changed to 401 and so
									// reported as AUTH_FAILURE.
									if(responseBody.contains("Error")){
										responseCode = 401;
									}
								}
							}

						}
						catch (IOException exception) {
							// An I/O failure on the first execute maps to 400, which is reported
							// as BAD_REQUEST.
							responseCode = 400;
						}
						finally {
							// Both clients are closed whatever the outcome, before the status is
							// mapped.
							IOUtils.closeQuietly(autoClient);
							IOUtils.closeQuietly(httpclient);
						}

						// Only 200 counts as success, and text and index are filled only here.
						if (responseCode == 200) {
							code = ResultCode.SUCCESS;
							response.setResponseCode(code);
							response.text = responseBody;
							response.index = value;
						}
						else {
							if (responseCode == 400) {
								code = ResultCode.BAD_REQUEST;
							}
							else if (responseCode == 401) {

								// Unauthorized request

								code = ResultCode.AUTH_FAILURE;
							}
							else {
								// Every other status, for example 404 or 500, becomes
								// REFRESH_FAILURE.
								code = ResultCode.REFRESH_FAILURE;
							}
							response.setResponseCode(code);
						}

					}
					else {
						// Only httpclient exists here, because autoClient is built only when a
						// request object was made.
						IOUtils.closeQuietly(httpclient);
						code = ResultCode.FAILURE;
						response.setResponseCode(code);
					}
				}
			}
			catch (Exception exception) {
				Log.e("exception=>", exception.toString());
			}
		}

		return response;
	}
	
	@Override
	public ApiResponse doInBackground(Void[] params)
    {
        return performRequest();
    }
	
	@Override
    public void onPostExecute(Object object)
    {
    	CommandResponse response = (CommandResponse)object;
    	// Nothing is reported if the task was cancelled.
    	if (!isCancelled()) {
    		AppUtils.logMessage(manager.context, "CameraCommandManager", "CameraCommandManager handleResponseForAction");
    		CameraSetupModel cameraManager = manager.cameraManager;
    		// Any non-success code goes to the model's error handler with this task's action name,
    		// whatever the action.
    		if (response.getResponseCode() != ResultCode.SUCCESS) {
    			cameraManager.notifyCommandError(response.getResponseCode(), action, null);
    		}
    		else if (action.equals("reboot")) {
    			// After a successful reboot the model is marked connected with status 0, and a
    			// ConnectionPollTask runs on a new Timer every 30 s, first after 30 s.
    			cameraManager.hasConnected = true;
    			cameraManager.status = 0;
    			new Timer().scheduleAtFixedRate(new ConnectionPollTask(cameraManager), 30000L, 30000L);
    		}
    		else if (cameraManager.pendingActions != null && action.equals("setPassword")) {
    			int index = response.index;
    			// A non-negative index means another password step: for UNIDEN the model derives a
    			// value from the response, stores it under encryptedPassword and sends the next
    			// password command with the same index; other camera types do nothing.
    			if (index >= 0) {
    				String cameraType = (String) cameraManager.getStepValue("camera_type");
    				String ipAddress = manager.cameraIp;
    				if (cameraType.equals("UNIDEN")) {
    					try {
    						String encryptedPassword = cameraManager.decryptPassword(response);
    						cameraManager.putStepValue("encryptedPassword", encryptedPassword);
    						cameraManager.sendPasswordCommand(ipAddress, true, cameraType, index);
    					}
    					catch (Exception exception) {
    						// Any failure in that chain is reported as FAILURE for setPassword.
    						cameraManager.notifyCommandError(ResultCode.FAILURE, "setPassword", null);
    					}
    				}
    			}
    			else {
    				// A negative index finishes the step: password setting is switched off, the
    				// user is set to admin, and the pending actions are handed on.
    				cameraManager.putStepValue("__should_set_password", "0");
    				cameraManager.putStepValue("camera_user", "admin");
    				cameraManager.notifyActionsReady(cameraManager.pendingActions, cameraManager.actionOutput);
    			}
    		}
    	}
    }


	@Override
    public String getTag()
    {
        return TAG;
    }

	@Override
	public String getUrl() {
		// getUrl and getMethod return null; performRequest uses the url and method fields
		// directly.
		return null;
	}

	@Override
	public String getMethod() {
		return null;
	}

	@Override
	public boolean requiresAuth() {
		return authenticated;
	}
}
