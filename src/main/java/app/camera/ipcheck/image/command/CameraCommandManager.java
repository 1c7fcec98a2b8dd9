/*
 * Holds a camera's connection details and sends HTTP commands to it as background tasks. One
 * shared instance is created lazily. reboot builds the command URL from cameraIp and stores the
 * credentials on the manager, where CommandTask reads them when it authenticates. Results go back
 * through the task to the setup model given here.
 */
package app.camera.ipcheck.image.command;

import android.content.Context;
import android.os.AsyncTask;

import app.camera.settings2.CameraSetupModel;
import app.util.AppUtils;

public class CameraCommandManager {

	public Context context;
	public CameraSetupModel cameraManager;
	public String cameraIp;
	public String user;
	public String commandParam;
	public String password;
	public String pendingCommand;
	public CommandTask commandTask;

	public static CameraCommandManager instance;

	public CameraCommandManager(Context context, CameraSetupModel cameraManager) {
		this.context = null;
		this.cameraManager = null;
		this.cameraIp = null;
		this.user = null;
		this.commandParam = null;
		this.password = null;
		this.pendingCommand = null;
		this.commandTask = null;
		this.context = context;
		this.cameraManager = cameraManager;
	}

	/**
	 * Only the first call's context and model are kept; later calls return the same instance and
	 * ignore their arguments.
	 */
	public static CameraCommandManager getInstance(Context context, CameraSetupModel cameraManager) {
		if (instance == null) {
			instance = new CameraCommandManager(context, cameraManager);
		}
		return instance;
	}

	/**
	 * cameraType must be non-null; any type other than the three listed gives null.
	 */
	public String getDefaultUser(String cameraType) {
		String result = null;
		if (cameraType.equals("AMCREST") || cameraType.equals("SPECO")  || cameraType.equals("UNIDEN"))
			result = "admin";
		return result;
	}

	public String getDefaultPassword(String cameraType) {

		String result = null;
		if (cameraType.equals("AMCREST"))
			result = "admin";
		else if (cameraType.equals("SPECO"))
			result = "1234";
		else if (cameraType.equals("UNIDEN"))
			result = "";
		return result;
	}

	public void reboot(String user, String password) {

		// Does nothing until cameraIp has been set on the manager.
		if (cameraIp != null) {
			AppUtils.logMessage(context, "CameraCommandManager", "Rebooting camera " + cameraIp);
			String action = "reboot";
			String urlString = String.format(context.getResources().getString(app.view.ids.StringRes.api_url_magic_box_command), cameraIp, action);
			// The user name goes into commandParam because CommandTask reads its credentials from
			// commandParam and password.
			commandParam = user;
			this.password = password;
			commandTask = new CommandTask(urlString, context, this, action, "GET", null, null, -1, false);
			commandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
	}
}
