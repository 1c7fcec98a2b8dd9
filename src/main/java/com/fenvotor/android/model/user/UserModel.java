package com.fenvotor.android.model.user;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.camera.config.CameraSessionController;
import app.camera.config.FeatureToggle;
import app.camera.config.RecordingMode;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraLabel;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import app.camera.settings2.NasConfigList;
import app.net.request.ResultCode;
import app.api.task.AddCameraLabelTask;
import app.api.task.CameraLabelListResponse;
import app.api.task.CameraLabelResponse;
import app.api.task.DeleteCameraLabelResponse;
import app.api.task.DeleteCameraLabelTask;
import app.api.task.EditUserProfileTask;
import app.api.task.GetCameraLabelsDataTask;
import app.api.task.GetNasListDataTask;
import app.api.task.GetUserDataTask;
import app.api.task.GetUserEmailsDataTask;
import app.api.task.MapResult;
import app.api.task.ModifyUserDataResponse;
import app.api.task.ModifyUserDataTask;
import app.api.task.NasListResponse;
import app.api.task.SetCameraLabelDataTask;
import app.api.task.SetCameraLabelResult;
import app.api.task.UserEmailsResponse;
import app.api.task.UserResponse;
import com.fenvotor.android.data.user.timezone.GetTimezoneXmlDataTask;
import com.fenvotor.android.data.user.timezone.TimezoneResponse;
import app.view.ids.StringRes;
import app.util.AppUtils;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the signed-in user's data and runs its server requests as AsyncTasks. Each request kind
 * keeps at most one running task, which a new request cancels and replaces. Responses come back
 * through the process and handle methods, which update state and notify the listener sets.
 */
public class UserModel {
 
    public static final String TAG = "UserModel";

    public UserModel() { }
    public UserModel(CameraSessionController controller, Context context) {
        this();
        this.model = controller;
        this.context = context;
    }

    /**
     * The model.
     */
    public CameraSessionController model = null;

    /**
     * The context.
     */
    public Context context = null;

    /**
     * The UserModel.
     */
    public User user = new User();

    /**
     * Update listeners.
     */
    public HashSet<UserModelUpdateListener> listeners = new HashSet<UserModel.UserModelUpdateListener>();

    /**
     * Error listeners.
     */
    public HashSet<UserModelErrorListener> errorListeners = new HashSet<UserModel.UserModelErrorListener>();

    /**
     * User Profile Listeners.
     */
    public HashSet<UserProfileUpdateListener> profileListeners = new HashSet<UserProfileUpdateListener>();

    /**
     * Camera Labels Listeners.
     */
    public HashSet<CameraLabelsUpdateListener> labelsListener = new HashSet<CameraLabelsUpdateListener>();
    
    /**
     * NAS list listeners.
     */
    public HashSet<NasListUpdateListener> nasListListener = new HashSet<NasListUpdateListener>();

    /**
     * get user data task.
     */
    public GetUserDataTask getUserDataTask = null;

    /**
     * get user emails task.
     */
    public GetUserEmailsDataTask getUserEmailsDataTask = null;

    /**
     * get timezone task.
     */
    public GetTimezoneXmlDataTask getTimezoneXMLDataTask = null;

    /**
     * modify user data task.
     */
    public ModifyUserDataTask modifyUserDataTask = null;

    /**
     * get camera labels data task.
     */
    public GetCameraLabelsDataTask getCameraLabelsDataTask = null;

    /**
     * get nas config list task.
     */
    public GetNasListDataTask getNasListDataTask = null;
    
    /**
     * add camera label task.
     */
    public AddCameraLabelTask addCameraLabelDataTask = null;

    /**
     * set camera label task.
     */
    public SetCameraLabelDataTask setCameraLabelDataTask = null;

    /**
     * delete camera label task.
     */
    public DeleteCameraLabelTask deleteCameraLabelDataTask = null;

    /**
     * edit user profile task.
     */
    public EditUserProfileTask editUserProfileDataTask = null;

    /**
     * UserModel timezones.
     */
    public List<CCTimezone> timezones = new ArrayList<CCTimezone>();
    
    /**
     * UserModel nas list.
     */
    public NasConfigList nasList = new NasConfigList();
    
    
    /**
     * If user model is being edited.
     */
    public boolean isEditing = false;

    /**
     * If Label change is being processed.
     */
    public boolean isLabelEditing = false;

    /**
     * If UserModel is refreshing.
     */
    public boolean isRefreshing = false;

    /**
     * If data is loaded.
     */
    public boolean isLoaded = false;

    /**
     * If UserModel notification emails are loaded.
     */
    public boolean isUserEmailsLoaded = false;

    /**
     * If UserModel account info is loaded.
     */
    public boolean isUserAccountLoaded = false;

    /**
     * If UserModel CameraLabels are loaded.
     */
    public boolean isCameraLabelsLoaded = false;

    /**
     * If UserModel Timezone XML is loaded.
     */
    public boolean isTimezoneXMLLoaded = false;

    /**
     * If UserModel Nas List is loaded.
     */
    public boolean isNasListLoaded = false;

    /**
     * Returns true if Timezone XML data is available.
     */
    public boolean isTimezoneXMLLoaded() {
    	return this.isTimezoneXMLLoaded;
    }

    /**
     * Returns true if UserModel's Camera Labels are available.
     */
    public boolean isCameraLabelsLoaded() {
        return this.isCameraLabelsLoaded;
    }

    /**
     * Returns true if UserModel Emails are available.
     */
    public boolean isUserEmailsLoaded() {
        return this.isUserEmailsLoaded;
    }

    /**
     * Returns true if UserModel Account info is available.
     */
    public boolean isUserAccountLoaded() {
        return this.isUserAccountLoaded;
    }

    /**
     * Returns true if the user profile is being edited.
     */
    public boolean isProcessingProfileChange() {
        // Unlike the other state checks, this follows the task reference. editUserProfile sets it,
        // and it is dropped when the response is handled or clear() runs.
        return this.editUserProfileDataTask != null;
    }

    /**
     * Returns true if UserModel is being edited.
     */
    public boolean isProcessingChange() {
        return this.isEditing;
    }

    /**
     * Returns true if CameraLabel is being edited.
     */
    public boolean isProcessingLabelChange() {
        return this.isLabelEditing;
    }

    /**
     * Returns true if UserModel is being fetched/refreshed.
     */
    public boolean isRefreshing() {
        return this.isRefreshing;
    }

    /**
     * Returns the UserModel timezones.
     */
    public List<CCTimezone> getTimezones() {
        return this.timezones;
    }


    /**
     * Returns the timezone for the value. Returns null if not found.
     */
    public CCTimezone getTimezoneForValue(String value) {
        // value must be non-null. The first timezone whose value matches is returned.
        for (CCTimezone tz : this.timezones) {
            if (value.equals(tz.value)) {
                return tz;
            }
        }
        return null;
    }

    /**
     * Returns the user data.
     */
    public User getUser() {
        return this.user;
    }

    /**
     * Returns true if UserModel data is available.
     */
    public boolean isUserDataLoaded() {
        return this.isLoaded;
    }

    /**
     * Clears UserModel data.
     */
    public void clear() {
        // Every pending task is cancelled and its reference dropped, so the isProcessing and task
        // checks read as idle afterwards.
        if (this.getUserDataTask != null) {
            this.getUserDataTask.cancel(true);
            this.getUserDataTask = null;
        }
        if (this.getTimezoneXMLDataTask != null) {
            this.getTimezoneXMLDataTask.cancel(true);
            this.getTimezoneXMLDataTask = null;
        }
        if (this.getUserEmailsDataTask != null) {
        	 this.getUserEmailsDataTask.cancel(true);
             this.getUserEmailsDataTask = null;
        }
        if (this.modifyUserDataTask != null) {
            this.modifyUserDataTask.cancel(true);
            this.modifyUserDataTask = null;
        }
        if (this.getCameraLabelsDataTask != null) {
            this.getCameraLabelsDataTask.cancel(true);
            this.getCameraLabelsDataTask = null;
        }
        if (this.addCameraLabelDataTask != null) {
            this.addCameraLabelDataTask.cancel(true);
            this.addCameraLabelDataTask = null;
        }
        if (this.setCameraLabelDataTask != null) {
            this.setCameraLabelDataTask.cancel(true);
            this.setCameraLabelDataTask = null;
        }
        if (this.deleteCameraLabelDataTask != null) {
            this.deleteCameraLabelDataTask.cancel(true);
            this.deleteCameraLabelDataTask = null;
        }
        if (this.editUserProfileDataTask != null) {
            this.editUserProfileDataTask.cancel(true);
            this.editUserProfileDataTask = null;
        }
        if (this.getNasListDataTask != null) {
            this.getNasListDataTask.cancel(true);
            this.getNasListDataTask = null;
        }

        // A new User replaces the old one, so a reference taken earlier from getUser() keeps the
        // old data. Timezones, the NAS list and their loaded flags are not reset, and no listener
        // is notified.
        this.user = new User();
        this.isEditing = false;
        this.isLabelEditing = false;
        this.isRefreshing = false;
        this.isLoaded = false;
        this.isUserEmailsLoaded = false;
        this.isUserAccountLoaded = false;
        this.isCameraLabelsLoaded = false;

    }

    /**
     * Adds UserModelUpdateListener.
     */
    public void addUpdateListener(UserModelUpdateListener stateListener) {
        // A HashSet ignores a listener already added and calls listeners in no fixed order.
        this.listeners.add(stateListener);
    }

    /**
     * Adds UserProfileUpdateListener.
     */
    public void addProfileUpdateListener(UserProfileUpdateListener stateListener) {
        this.profileListeners.add(stateListener);
    }

    /**
     * Adds CameraLabelsUpdateListener.
     */
    public void addCameraLabelsUpdateListener(CameraLabelsUpdateListener stateListener) {
        this.labelsListener.add(stateListener);
    }

	/**
	 * Adds NasListUpdateListener.
	 */
	public void addNasListener(NasListUpdateListener listener) {
		if (this.nasListListener.contains(listener)) return;
		this.nasListListener.add(listener);
	}
	
    /**
     * Adds UserModelErrorListener.
     */
    public void addErrorListener(UserModelErrorListener stateListener) {
        this.errorListeners.add(stateListener);
    }

    /**
     * Removes UserModelUpdateListener.
     */
    public void removeUpdateListener(UserModelUpdateListener stateListener) {
        this.listeners.remove(stateListener);
    }

    /**
     * Removes UserProfileUpdateListener.
     */
    public void removeProfileUpdateListener(UserProfileUpdateListener stateListener) {
        this.profileListeners.remove(stateListener);
    }

    /**
     * Removes CameraLabelsUpdateListener.
     */
    public void removeCameraLabelsUpdateListener(CameraLabelsUpdateListener stateListener) {
        this.labelsListener.remove(stateListener);
    }

	/**
	 * Removes NasListUpdateListener.
	 */
	public void removeNasListener(NasListUpdateListener listener) {
		if (!this.nasListListener.contains(listener)) return;
		this.nasListListener.remove(listener);
	}
	
    /**
     * Removes UserModelErrorListener.
     */
    public void removeErrorListener(UserModelErrorListener stateListener) {
        this.errorListeners.remove(stateListener);
    }

    /**
     * Refreshes UserModel user data.
     */
    public void refresh() {
        // The flag is set before the task starts. A pending user-data fetch is cancelled and
        // replaced, so only one is referenced.
        this.isRefreshing = true;

        if (this.getUserDataTask != null) {
            this.getUserDataTask.cancel(true);
            this.getUserDataTask = null;
        }

        this.getUserDataTask = new GetUserDataTask(this);
        // THREAD_POOL_EXECUTOR lets this fetch run alongside the others instead of queuing on
        // AsyncTask's serial default. The cast resolves the varargs call to a null params array.
        this.getUserDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Refreshes UserModel timezone XML data.
     */
    public void refreshTimezoneXML() {
        this.isRefreshing = true;

        if (this.getTimezoneXMLDataTask != null) {
            this.getTimezoneXMLDataTask.cancel(true);
            this.getTimezoneXMLDataTask = null;
        }

        this.getTimezoneXMLDataTask = new GetTimezoneXmlDataTask(this);
        this.getTimezoneXMLDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    /**
     * Refreshes UserModel Notification Emails data.
     */
    public void refreshUserEmails() {
        this.isRefreshing = true;

        if (this.getUserEmailsDataTask != null) {
            this.getUserEmailsDataTask.cancel(true);
            this.getUserEmailsDataTask = null;
        }

        this.getUserEmailsDataTask = new GetUserEmailsDataTask(this);
        this.getUserEmailsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    /**
     * Refreshes UserModel Camera Labels.
     */
    public void refreshCameraLabels() {
        this.isRefreshing = true;

        if (this.getCameraLabelsDataTask != null) {
            this.getCameraLabelsDataTask.cancel(true);
            this.getCameraLabelsDataTask = null;
        }

        this.getCameraLabelsDataTask = new GetCameraLabelsDataTask(this);
        this.getCameraLabelsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }
    
	/**
	 * Refreshes NasList data.
	 */
	public void refreshNasList() {
   	 	this.isRefreshing = true;

        if (this.getNasListDataTask != null) {
            this.getNasListDataTask.cancel(true);
            this.getNasListDataTask = null;
        }

        this.getNasListDataTask = new GetNasListDataTask(this);
        this.getNasListDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
	}

    /**
     * Updates UserModel Timezone.
     */
    public void updateTimezone(String value) {
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_TimezoneEdit, value);
    }

    /**
     * Updates UserModel Storage Buffer Settings.
     */
    public void updateStorageBuffer(RecordingMode mode) {
        // The string from toString is what is sent, and RecordingMode.parse reads it back on
        // success.
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_AutoRecycleEdit,  mode.toString());
    }

    /**
     * Updates UserModel Global Motion Detection Settings.
     */
    public void updateGlobalMotionDetection(FeatureToggle systemMotionEditEnabled) {
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_GlobalMotionDetectionEdit,  systemMotionEditEnabled.toString());
    }

    /**
     * Updates UserModel Newsletter Opt In.
     */
    public void updateNewsletterOptIn(boolean optinEnabled) {
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_NewsletterEdit,  optinEnabled ? "1" : "0");
    }

    /**
     * Adds UserModel notification email.
     */
    public void addNotificationEmail(String email) {
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_NotificationEmailAdd,  email);
    }

    /**
     * Removes UserModel Notification Email.
     */
    public void removeNotificationEmail(String email) {
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_NotificationEmailRemove,  email);
    }

    /**
     * Adds given CameraLabel string.
     */
    public void addCameraLabel(String label) {
        this.isLabelEditing = true;
        DebugLog.logDebug(this.context, TAG, "Adding CameraLabel: " + label);

        if (this.addCameraLabelDataTask != null) {
            this.addCameraLabelDataTask.cancel(true);
            this.addCameraLabelDataTask = null;
        }

        this.addCameraLabelDataTask = new AddCameraLabelTask(this, label);
        this.addCameraLabelDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    /**
     * Updates the given CameraLabel.
     */
    public void updateCameraLabel(CameraLabel label) {
        this.updateCameraLabel(label, null);
    }
    /**
     * cameraHashes may be null. A non-null list is the full set of cameras that should carry the
     * label after success, and cameras left out lose it.
     */
    public void updateCameraLabel(CameraLabel label, List<String> cameraHashes) {
        this.isLabelEditing = true;
        DebugLog.logDebug(this.context, TAG, "Updating CameraLabel: " + label);

        if (this.setCameraLabelDataTask != null) {
            this.setCameraLabelDataTask.cancel(true);
            this.setCameraLabelDataTask = null;
        }

        this.setCameraLabelDataTask = new SetCameraLabelDataTask(this, label, cameraHashes);
        this.setCameraLabelDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    /**
     * Removes CameraLabel.
     */
    public void removeCameraLabel(CameraLabel label) {
        this.isLabelEditing = true;
        DebugLog.logDebug(this.context, TAG, "Deleting CameraLabel: " + label);

        if (this.deleteCameraLabelDataTask != null) {
        	this.deleteCameraLabelDataTask.cancel(true);
        	this.deleteCameraLabelDataTask = null;
        }

        this.deleteCameraLabelDataTask = new DeleteCameraLabelTask(this, label);
        this.deleteCameraLabelDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    /**
     * Edits UserModel profile.
     */
    public void editUserProfile(HashMap<String, Object> userProfileData) {

        if (this.editUserProfileDataTask != null) {
            this.editUserProfileDataTask.cancel(true);
            this.editUserProfileDataTask = null;
        }

        this.editUserProfileDataTask = new EditUserProfileTask(this, userProfileData);
        this.editUserProfileDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }
    
    /**
     * Updates UserProfileUpdateListeners.
     */
    public void invokeUserProfileUpdateListeners(ResultCode result) {
        for (UserProfileUpdateListener l : this.profileListeners) {
            l.onUserProfileUpdate(result);
        }
    }

    /**
     * Updates CameraLabelsUpdateListener.
     */
    public void invokeCameraLabelsUpdateListener(ResultCode result, CameraLabelsUpdateListener.CameraLabelsUpdateType action, CameraLabel label) {
        for (CameraLabelsUpdateListener l : this.labelsListener) {
            l.onCameraLabelsUpdate(result, action, label);
        }
    }
    
	/**
	 * Updates NasListUpdateListeners.
	 */
	public void invokeNasUpdateListeners(NasConfigList list) {
		for (NasListUpdateListener l : this.nasListListener) {
			l.onNasListUpdate(list);
		}
	}
	
    /**
     * Updates UserModelUpdateListeners.
     */
    public void invokeUpdateListeners() {
        // A listener must not add or remove listeners of this set inside its callback, since the
        // HashSet iterator would throw ConcurrentModificationException.
        for (UserModelUpdateListener l : this.listeners) {
            l.onUserModelUpdate();
        }
    }

    /**
     * Updates UserModelErrorListener.
     */
    public void invokeErrorListeners(ResultCode result) {
        for (UserModelErrorListener l : this.errorListeners) {
            l.onUserModelError(result);
        }
    }

    /**
     * Process Get user data responses.
     */
    public void processGetUserDataResponse(UserResponse response) {

        this.getUserDataTask = null;
        switch (response.getResponseCode()) {
            case SUCCESS: {
                this.updateModel(response.user);

                // Update UserModel timezones
                this.refreshTimezoneXML();

                // Update UserModel Notification Emails
                this.refreshUserEmails();

                // Update UserModel Camera Labels
                this.refreshCameraLabels();
                
                // Update Nas List
                this.refreshNasList();
                // SUCCESS returns early, so isRefreshing stays set and refreshSession is not
                // called here. The four fetches above each set isRefreshing again and run in
                // parallel on the thread pool.
                return;
            }

            // BAD_SESSION and EXPIRED wipe user state through clear(), which cancels every task,
            // and then ask the controller to restart. Error listeners are not told in that case.
            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeErrorListeners(response.getResponseCode());
                break;
            }
        }
        // isRefreshing is one flag shared by every fetch, so whichever reaches this point first
        // clears it even if others are still running.
        this.isRefreshing = false;
        this.model.refreshSession();
    }

	/**
	 * Process Nas list data responses.
	 */
	public void processGetNasListDataResponse(NasListResponse response) {
        this.getNasListDataTask = null;

        switch (response.getResponseCode()) {
            case SUCCESS: {
        		// A missing NAS list becomes empty, so listeners never receive null on success.
        		if (response.nasList == null) response.nasList = new NasConfigList();
            	this.updateNasList(response.nasList);
                this.isNasListLoaded = true;
                // Like timezones, a NAS success returns without clearing isRefreshing or calling
                // refreshSession. Of the chained fetches, only emails and labels clear the flag on
                // success.
                return;
            }

            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeErrorListeners(response.getResponseCode());
                break;
            }
        }

        this.isRefreshing = false;
        this.model.refreshSession();
	}

    /**
     * Process Get user timezones responses.
     */
    public void processGetTimezonesResponse(TimezoneResponse response) {
    	
        this.getTimezoneXMLDataTask = null;

        switch (response.getResponseCode()) {
            case SUCCESS: {
                this.updateModelTimezones(response.timezones);
                this.isTimezoneXMLLoaded = true;
                // Success returns here, leaving isRefreshing and the session untouched.
                return;
            }

            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeErrorListeners(response.getResponseCode());
                break;
            }
        }

        this.isRefreshing = false;
        this.model.refreshSession();
    }

    /**
     * Process Get user emails responses.
     */
    public void processGetUserEmailsDataResponse(UserEmailsResponse response) {

        this.getUserEmailsDataTask = null;
        switch (response.getResponseCode()) {
            case SUCCESS: {
                // A missing email list becomes empty, so any success marks emails as loaded.
                if (response.emails == null) response.emails = new ArrayList<String>();
                this.updateModelEmails(response.emails);
                break;
            }

            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeErrorListeners(response.getResponseCode());
                break;
            }
        }

        this.isRefreshing = false;
        this.model.refreshSession();
    }

    /**
     * Process Get CameraLabels responses.
     */
    public void processGetCameraLabelsDataResponse(CameraLabelListResponse response) {

        this.getCameraLabelsDataTask = null;
        switch (response.getResponseCode()) {
            case SUCCESS: {
                if (response.labels == null) response.labels = new ArrayList<CameraLabel>();
                this.updateCameraLabels(response.labels);
                break;
            }

            // Label list failures go to the camera label listeners as UPDATE with a null label,
            // not to the error listeners.
            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeCameraLabelsUpdateListener(response.getResponseCode(), CameraLabelsUpdateListener.CameraLabelsUpdateType.UPDATE, null);
                break;
            }
        }

        this.isRefreshing = false;
        this.model.refreshSession();
    }

    /**
     * Process Add CameraLabel responses.
     */
    public void processAddCameraLabelDataResponse(CameraLabelResponse response) {

        this.addCameraLabelDataTask = null;
        // isLabelEditing is cleared before listeners run, so isProcessingLabelChange() is already
        // false inside them. The add, set and delete handlers leave isRefreshing and the session
        // untouched.
        this.isLabelEditing = false;
        switch (response.getResponseCode()) {
            case SUCCESS: {
                this.priv_addCameraLabel(response.label);
                break;
            }

            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeCameraLabelsUpdateListener(response.getResponseCode(), CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD, null);
                break;
            }
        }
    }

    /**
     * Process Set CameraLabel responses.
     */
    public void processSetCameraLabelDataResponse(SetCameraLabelResult result) {

        this.setCameraLabelDataTask = null;
        this.isLabelEditing = false;
        switch (result.getResponseCode()) {
            case SUCCESS: {
            	
                // The label is updated and EDIT listeners are told before camera memberships
                // change, so those listeners still see the old memberships on cameras.
                this.priv_updateCameraLabel(result.labelData);
                
                // If cameras hashes were modified, update each camera's labels
                if (result.cameraIds != null) {
                    CameraTasks cameraRepo = this.model.cameraRepository;
                    String labelId = result.labelData.getLabelId();
                    // Makes every camera's label list match the returned membership. A camera
                    // listed in cameraIds gains labelId if it lacks it, an unlisted camera loses
                    // it if it has it, and a camera already right is left as is. remove(labelId)
                    // takes a String, so it removes one equal entry, not an index.
                    for (CameraItem cameraItem : cameraRepo.cameras) {
                        CameraSettings2 cameraSettings = cameraItem.data;
                        ArrayList<String> labelIds = cameraSettings.getCameraLabels();
                                            	
                        if (result.cameraIds.contains(cameraSettings.getCameraHash()) && !labelIds.contains(labelId)) {
                        	// Add label to camera labels
                        	labelIds.add(labelId);
                        } else if (!result.cameraIds.contains(cameraSettings.getCameraHash()) && labelIds.contains(labelId)) {
                        	// Remove label from camera labels
                        	labelIds.remove(labelId);
                        }

                        HashMap<String, Object> jsonValues = cameraSettings.values;
                        String camLabelsField = CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_labels);
                        AppUtils appUtils = AppUtils.INSTANCE;

                        // Join the label ids with commas
                        String joinedLabelIds = "";
                        // The labels field is rewritten from the list in order. For example, ids
                        // "4" and "9" give "4,9", and an empty list gives an empty string rather
                        // than dropping the field.
                        if (labelIds.size() > 0) {
                            boolean first = true;
                            for (String id : labelIds) {
                                if (!first) {
                                    joinedLabelIds = joinedLabelIds + ",";
                                }
                                joinedLabelIds = joinedLabelIds + id;
                                first = false;
                            }
                        }
                        jsonValues.put(camLabelsField, joinedLabelIds);
                    }
                    // Groups are rebuilt once, after every camera's labels are written, so
                    // grouping sees the final memberships.
                    cameraRepo.rebuildCameraGroups();
                }
                break;
            }

            default: {
                // If the session is invalid, restart login.
                if (result.getResponseCode() == ResultCode.AUTH_FAILURE || result.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeCameraLabelsUpdateListener(result.getResponseCode(), CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT, null);
                break;
            }
        }
    }

    /**
     * Process Delete CameraLabel responses.
     */
    public void processDeleteCameraLabelDataResponse(DeleteCameraLabelResponse response) {

        this.deleteCameraLabelDataTask = null;
        this.isLabelEditing = false;
        switch (response.getResponseCode()) {
            case SUCCESS: {
                priv_removeCameraLabel(response.label);
                break;
            }

            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.clear();
                    this.model.notifyRefresh();
                    break;
                }

                // Notify listeners of the error
                this.invokeCameraLabelsUpdateListener(response.getResponseCode(), CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE, null);
                break;
            }
        }
    }

    /**
     * Process Edit user profile responses.
     */
    public void handleEditUserProfileResponse(MapResult response) {

        this.editUserProfileDataTask = null;

        // Profile listeners receive SUCCESS and failure codes alike and must check the code.
        switch (response.getResponseCode()) {
            case SUCCESS: {
                this.user.updateUserValues(response.values);
                break;
            }

            // Unlike the other handlers, a bad session here skips clear() and returns before
            // profile listeners run. Any other failure still reaches them with its code.
            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.model.notifyRefresh();
                    return;
                }
                break;
            }
        }

        // Notify listeners of the new state
        this.invokeUserProfileUpdateListeners(response.getResponseCode());
    }

    /**
     * Process Modify user data responses.
     */
    public void processModifyUserDataResponse(ModifyUserDataResponse response) {

        // isEditing is cleared first, so listeners see the edit as finished. A bad session here
        // does not clear the model.
        this.isEditing = false;
        switch (response.getResponseCode()) {
            case SUCCESS: {
                this.updateModel(response.modificationType, response.data);
                break;
            }

            default: {
                // If the session is invalid, restart login.
                if (response.getResponseCode() == ResultCode.AUTH_FAILURE || response.getResponseCode() == ResultCode.UPGRADE_REQUIRED) {
                    this.model.notifyRefresh();
                    break;
                }

	            // Display Error
	            String toastMessage = response.getResponseCode().getLocalizedName(this.context);
	            Toast.makeText(this.context, toastMessage, Toast.LENGTH_LONG).show();

	            // Notify listeners of the error
	            this.invokeErrorListeners(response.getResponseCode());
	            // Update listeners also run after a failure so views redraw from the unchanged
	            // user values.
	            this.invokeUpdateListeners();
	            break;
            }
        }

    }

    /**
     * Updates user data model and notifies active UserModel listeners.
     */
    private void updateModel(User _user) {
        this.user = _user;
        this.isLoaded = true;
        // the new user holds no labels until refreshCameraLabels brings them
        this.isCameraLabelsLoaded = false;
        this.invokeUpdateListeners();
    }

    /**
     * Updates user data model and notifies active UserModel listeners.
     */
    private void updateModel(ModifyUserDataTask.UserModificationType _type, String data) {

        // Runs only after a SUCCESS response, so the local user changes only once the server
        // accepts the edit. The echoed data is parsed back into typed values. A type not listed
        // here changes nothing but still notifies listeners.
        switch (_type) {
            case UserModificationType_AutoRecycleEdit: {
                this.user.setStorageBuffer(RecordingMode.parse(data));
                break;
            }

            case UserModificationType_GlobalMotionDetectionEdit: {
                this.user.setSystemStatus(FeatureToggle.parse(data));
                break;
            }

            case UserModificationType_NewsletterEdit: {
                // Pairs with updateNewsletterOptIn, which sends "1" or "0". Any other value reads
                // as opted out.
                this.user.setEmailOptIn(data.equals("1"));
                break;
            }

            case UserModificationType_TimezoneEdit: {
                this.user.setTimezone(data);
                break;
            }

            case UserModificationType_NotificationEmailAdd: {
                this.user.addNotificationEmail(data);
                break;
            }

            case UserModificationType_NotificationEmailRemove: {
                this.user.removeNotificationEmail(data);
                break;
            }
        }
        this.invokeUpdateListeners();
    }


    /**
     * Updates user timezones and notifies active UserModel listeners.
     */
    private void updateModelTimezones(List<CCTimezone> _tz) {

        // The list is refilled in place so one obtained earlier from getTimezones() sees the new
        // entries. It needs a non-null list, and the timezone handler does not substitute an empty
        // one.
        this.timezones.clear();
        this.timezones.addAll(_tz);
        // Also set by the caller; setting it here keeps any other caller consistent.
        this.isTimezoneXMLLoaded = true;
        this.invokeUpdateListeners();
    }

    /**
     * Updates user notification emails and notifies active UserModel listeners.
     */
    private void updateModelEmails(List<String> _emails) {
    	
        this.user.setNotifcationEmails(_emails);
        this.isUserEmailsLoaded = true;
        this.invokeUpdateListeners();
    }

    /**
     * Updates user nas list and notifies active nas list listeners.
     */
	private void updateNasList(NasConfigList _nasList) {
        // The list is copied into the existing one so references from getNasItemList() stay
        // current. Listeners receive the response list itself.
        this.nasList.clear();
        this.nasList.addAll(_nasList);
        this.isNasListLoaded = true;
        this.invokeNasUpdateListeners(_nasList);
	}
	
    /**
     * Returns NAS Config lists.
     */
    public NasConfigList getNasItemList() {
    	return this.nasList;
    }
    
    /**
     * Updates user labels and notifies active camera label listeners.
     */
    private void updateCameraLabels(List<CameraLabel> _labels) {
        this.user.setCameraLabels(_labels);
        this.isCameraLabelsLoaded = true;
        this.invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.UPDATE, null);
    }

    /**
     * Adds user label and notifies active camera label listeners.
     */
    private void priv_addCameraLabel(CameraLabel theLabel) {
        this.user.addCameraLabel(theLabel);
        this.invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD, theLabel);
    }

    /**
     * Updates user label and notifies active camera label listeners.
     */
    private void priv_updateCameraLabel(CameraLabel theLabel) {
        this.user.updateCameraLabel(theLabel);
        this.invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT, theLabel);
    }

    /**
     * Removes user label and notifies active camera label listeners.
     */
    private void priv_removeCameraLabel(CameraLabel _labelString) {
        this.user.removeCameraLabel(_labelString);
        this.invokeCameraLabelsUpdateListener(ResultCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE, _labelString);
    }

    /**
     * Starts a task that modifies the user data.
     */
    private void modifyUser(ModifyUserDataTask.UserModificationType modificationType, String data) {

        // isEditing is set before the task starts and is cleared only in
        // processModifyUserDataResponse. A newer edit of any type cancels the pending one.
        this.isEditing = true;
        DebugLog.logDebug(this.context, TAG, "Modifying UserModel: " + modificationType + ":" + data);

        if (this.modifyUserDataTask != null) {
            this.modifyUserDataTask.cancel(true);
            this.modifyUserDataTask = null;
        }

        this.modifyUserDataTask = new ModifyUserDataTask(this, modificationType, data);
        this.modifyUserDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Interface for listening to changes in user data model.
     */
    public interface UserModelUpdateListener {
       
        /**
         * Invoked when user data model is updated.
         */
        public void onUserModelUpdate();
    }

    /**
     * Interface for listening to changes in user profile.
     */
    public interface UserProfileUpdateListener {

        /**
         * Invoked when user profile is updated.
         */
        public void onUserProfileUpdate(ResultCode result);
    }

    /**
     * Interface for listening to changes in camera labels.
     */
    public interface CameraLabelsUpdateListener {

        /**
         * Defines the possible types of actions for listeners to respond to.
         */
        public enum CameraLabelsUpdateType {
            /**
             * UPDATE is a full list reload. ADD, EDIT and DELETE concern one label, which is
             * passed on success and is null on failure.
             */
            ADD,
            EDIT,
            UPDATE,
            DELETE,
        }

        /**
         * Invoked when user camera labels are updated.
         */
        public void onCameraLabelsUpdate(ResultCode result, CameraLabelsUpdateType action, CameraLabel theLabel);
    }

    /**
     * Interface for listening to user data model errors.
     */
    public interface UserModelErrorListener {

        /**
         * Invoked when user data model reports an error.
         */
        public void onUserModelError(ResultCode result);
    }

	/**
	 * Interface for listening to changes in nas config list. 
	 */
	public interface NasListUpdateListener {
		
		/**
		 * Invoked when nas list is updated.
		 */
		public void onNasListUpdate(NasConfigList nasList);
	}
}
