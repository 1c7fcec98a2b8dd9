package app.camera.ipcheck.image.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.camera.settings2.CameraSetupModel;
import app.camera.settings2.ConnectionPollTask;
import app.util.JsonParser;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.AppUtils;

import h.a.a.a.g0.p_2;
import h.a.a.a.g0.s;
import h.a.a.a.h0.n.i_2;
import h.a.a.a.h0.n.j_2;
import h.a.a.a.h0.n.k_2;
import h.a.a.a.m0.e;
import h.a.a.a.m0.h_2;
import h.a.a.a.o0.g.d;
import h.a.a.a.o0.h.g_2;
import h.a.a.a.o0.h.r;

import java.io.IOException;
import java.util.Timer;

public class CommandTask extends HttpRequestTask
{
	public static final String TAG = CommandTask.class.getSimpleName();
	
	public String url;
	public CameraCommandManager manager;
	public Context context;
	public String action;
	public String method;
	public String body;
	public e entity;
	public int value;
	public boolean authenticated;
	
	public CommandTask(String url, Context context, CameraCommandManager manager, String action, String method, 
			String body, e entity, int value, boolean authenticated) {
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

	public CommandResponse performRequest() {
		CommandResponse response = null;
		if (url != null) {
			response = new CommandResponse();
			try {
				ResultCode code = ResultCode.AUTH_FAILURE;
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isConnected()) {
					code = ResultCode.NETWORK_FAILURE;
					response.setResponseCode(code);
					return response;
				}
				else {
					i_2 postRequest = null;
					j_2 putRequest = null;
					int responseCode = 0;
					String responseBody = null;
					g_2 httpclient = null;
					g_2 autoClient = null;

					// Request configuration builder, both values set to 5000 ms
					h.a.a.a.h0.l.a.a_2 requestConfigBuilder = h.a.a.a.h0.l.a.a();
					requestConfigBuilder.n = 5000;
					requestConfigBuilder.m = 5000;
					// Client built with the request configuration, used for the digest retry
					r httpclientBuilder = new r();
					httpclientBuilder.b = requestConfigBuilder.a();
					httpclientBuilder.a();
					httpclient = httpclientBuilder.a();
					// Context for the digest authentication response
					h.a.a.a.t0.a httpContext = new h.a.a.a.t0.a();
					
					// Create a new HTTP request for the
					// right HTTP method and set the
					// request URL.
					k_2 httpRequest = null;
					if (method != null) {
						if (method.equals("GET"))
							httpRequest = new h.a.a.a.h0.n.g_2(url);
						else if (method.equals("POST")) {
							postRequest = new i_2(url);
							httpRequest = postRequest;
							try {
								if (body != null) {
									h_2 stringEntity = new h_2(body, entity);
									postRequest.i = stringEntity;
								}
							}
							catch (Exception exception) {
								httpRequest = null;
							}
						}
						else if (method.equals("PUT")) {
							putRequest = new j_2(url);
							httpRequest = putRequest;
							try {
								if (body != null) {
									h_2 stringEntity = new h_2(body, entity);
									putRequest.i = stringEntity;
								}
							}
							catch (Exception exception) {
								httpRequest = null;
							}
						}
					}
					else {
						// No HTTP method specified, send a GET request as default
						httpRequest = new h.a.a.a.h0.n.g_2(url);
					}

					if (httpRequest != null) {

						if (authenticated) {
							
							String authHeader = AppUtils.getAuthorization(context);
							String deviceIdHeader = AppUtils.getDeviceId(context);
							httpRequest.F("Authorization", authHeader);
							httpRequest.F("X-Device-ID", deviceIdHeader);
						}

						// Credentials provider with the manager's user name and password
						h.a.a.a.o0.h.e basicCredentialsProvider = new h.a.a.a.o0.h.e();
						s usernamePasswordCredentials = new s(manager.commandParam, manager.password);
						basicCredentialsProvider.a(h.a.a.a.g0.h_2.i, usernamePasswordCredentials);
						r authHttpClientBuilder = new r();
						authHttpClientBuilder.a_4 = basicCredentialsProvider;
						autoClient = authHttpClientBuilder.a();

						try {
							h.a.a.a.r httpResponse = autoClient.j(httpRequest);
							if (httpResponse.y0().a() == 401) {

								// The first attempt was rejected, so retry with digest authentication
								// using the challenge from the 'WWW-Authenticate' response header.

								h.a.a.a.e authHeader = httpResponse.i0("WWW-Authenticate");
								d digestScheme = new d();

								try {
									digestScheme.c(authHeader);
									
								} catch (p_2 e2)
								{
									e2.printStackTrace();
								}
								s digestCredentials = new s(manager.commandParam, manager.password);
								try {
									 httpRequest.Y(digestScheme.d(digestCredentials, httpRequest, httpContext));
								} catch (h.a.a.a.g0.j_2 e2) {

									e2.printStackTrace();
								}

								try {

									httpResponse = httpclient.j(httpRequest);

								} catch (IOException e1) {
									e1.printStackTrace();
								}

							}

							responseCode = httpResponse.y0().a();
							h.a.a.a.j_2 entity = httpResponse.j();
							if (entity != null) {
								try {
									responseBody = JsonParser.readStreamToString(entity.k());
								} catch (IOException e) {
									e.printStackTrace();
								}
								if(responseBody!=null){
									AppUtils.logMessage(context, TAG, responseBody);

									if(responseBody.contains("Error")){
										responseCode = 401;
									}
								}
							}

						}
						catch (IOException exception) {
							responseCode = 400;
						}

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
								code = ResultCode.REFRESH_FAILURE;
							}
							response.setResponseCode(code);
						}

					}
					else {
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
    	if (!isCancelled()) {
    		AppUtils.logMessage(manager.context, "CameraCommandManager", "CameraCommandManager handleResponseForAction");
    		CameraSetupModel cameraManager = manager.cameraManager;
    		if (response.getResponseCode() != ResultCode.SUCCESS) {
    			cameraManager.onCommandFailed(response.getResponseCode(), action, null);
    		}
    		else if (action.equals("reboot")) {
    			cameraManager.rebooting = true;
    			cameraManager.rebootPollCount = 0;
    			new Timer().scheduleAtFixedRate(new ConnectionPollTask(cameraManager), 30000L, 30000L);
    		}
    		else if (cameraManager.setupTarget != null && action.equals("setPassword")) {
    			int index = response.index;
    			if (index >= 0) {
    				String cameraType = (String) cameraManager.cameraData.get("camera_type");
    				String ipAddress = (String) cameraManager.cameraData.get("ip_address");
    				if (cameraType.equals("UNIDEN")) {
    					try {
    						String encryptedPassword = cameraManager.readEncryptedPassword(response);
    						cameraManager.cameraData.put("encryptedPassword", encryptedPassword, cameraManager.context);
    						cameraManager.registerCamera(ipAddress, true, cameraType, index);
    					}
    					catch (Exception exception) {
    						cameraManager.onCommandFailed(ResultCode.FAILURE, "setPassword", null);
    					}
    				}
    			}
    			else {
    				cameraManager.saveSetting("__should_set_password", "0");
    				cameraManager.saveSetting("camera_user", "admin");
    				cameraManager.resumeSetup(cameraManager.setupTarget, cameraManager.setupOptions);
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
