/*
 * Builds an editable profile form from the session user's profile map and keeps that map in step
 * with the fields. It also re-runs a password strength check whenever the password, or the name,
 * username and email it is scored against, changes. onCreate fetches the user model and map from
 * the session controller and sets modelReady; if either is missing, onCreateView returns no view
 * and onResume and onPause return early. Strength results come back through onStrengthResult and
 * are kept only if they still match the live password and fields. Save outcomes arrive through
 * onUserProfileUpdate, but only while the fragment is registered between onResume and onPause.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.PasswordStrengthListener;
import app.dialog.PasswordStrengthResult;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.net.request.ResultCode;
import app.ui.base.MessageFragment;
import app.view.ids.ColorRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import app.util.AppUtils;

import com.fenvotor.android.controller.activity.settings.TimezoneSelectActivity;
import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCPasswordStrength;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as both the profile-update listener on the user model and the listener of the strength
 * view, so both kinds of callback change the same form state.
 */
public class EditUserProfileFragment extends MessageFragment implements UserModel.UserProfileUpdateListener, PasswordStrengthListener {

	public static final String TAG = EditUserProfileFragment.class.getSimpleName();

	public UserModel userModel = null;
	/**
	 * Starts empty and is replaced in onCreate by the map getProfileMap returns; the password
	 * watcher and saveFormToProfile write into it, so typed values are kept across pause and view
	 * rebuilds.
	 */
	public HashMap<String,Object> profileMap = new HashMap<String,Object>();
	
	public CCEditText nameInput = null;
	public CCEditText usernameInput = null;
	public CCEditText passwordInput = null;
	public CCPasswordStrength passwordStrength = null;
	public EditText confirmPasswordInput = null;
	public TextView emailLabel = null;
	public TextView confirmEmailLabel = null;
	public CCEditText emailInput = null;
	public EditText confirmEmailInput = null;
	public TextView timezoneLabel = null;

	// Our last strength-check data
	public PasswordStrengthResult					credentials = null;
	/**
	 * True while a profile change is in flight; it blocks opening the timezone picker and is only
	 * changed through setProcessing, which also swaps the banner.
	 */
	public boolean 								processing = false;

	/**
	 * Cleared in onCreate when there is no session controller or no user model; onCreateView,
	 * onResume and onPause then skip their work because userModel and the views would be null.
	 */
	public boolean modelReady = false;

	/*--- Lifecycle ---*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.log(this.requireActivity(), TAG, "onCreate");

		mRetainInstance = true;
		// Assume ready here and clear the flag on either failure below.
		modelReady = true;

		if (CameraSessionController.instance == null) {
			AppUtils.log(this.requireActivity(), TAG, "Null model");
			modelReady = false;
		} else {
			this.userModel = CameraSessionController.instance.user;

			if (this.userModel != null)
				this.profileMap = this.userModel.getUser().getProfileMap();
			else {
				AppUtils.log(this.requireActivity(), TAG, "User model does not exist");
				modelReady = false;
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppUtils.log(this.requireActivity(), TAG, "onCreateView");

		if (!this.modelReady) {
			// With no view returned, none of the field setup below runs, so every view field stays
			// null.
			return null;
		}

		View view = inflater.inflate(LayoutRes.activity_edit_user_profile, container,false);

		// Setup the name input field
		this.nameInput = (CCEditText)view.findViewById(ViewIds.edit_user_profile_name_input);
		this.nameInput.clearComposingText();
		
		// Hint and text both take the stored name, so emptying the field still shows the old name
		// as a hint.
		this.nameInput.setHint((String)this.profileMap.get(("name")));
		this.nameInput.setText((String)this.profileMap.get("name"));
		this.nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
		this.nameInput.updateToggleDrawable();
		
		// Editing the name leaves the password as it is, so this only re-checks, keeping the
		// confirm field, when an earlier result exists and was scored against different field
		// values.
		this.nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String[] newUserInputs = EditUserProfileFragment.this.getFieldValues();

				// See if the user inputs have changed
				if (EditUserProfileFragment.this.credentials != null && !EditUserProfileFragment.this.sameValues(EditUserProfileFragment.this.credentials.userInputs, newUserInputs)) {

					EditUserProfileFragment.this.refreshPasswordState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Setup the username input field
		this.usernameInput = (CCEditText)view.findViewById(ViewIds.edit_user_profile_username_input);
		this.usernameInput.clearComposingText();
		// No key listener plus setEnabled(false) make the username read-only; its watcher below
		// then fires only when text is set in code.
		this.usernameInput.setKeyListener(null);
		this.usernameInput.setText((String)this.profileMap.get("username"));
		this.usernameInput.setEnabled(false);
		this.usernameInput.setBackgroundColor(AppUtils.getColor(this.requireContext(),ColorRes.main_app_background_color));
		
		this.usernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String[] newUserInputs = EditUserProfileFragment.this.getFieldValues();

				// See if the user inputs have changed
				if (EditUserProfileFragment.this.credentials != null && !EditUserProfileFragment.this.sameValues(EditUserProfileFragment.this.credentials.userInputs, newUserInputs)) {

					EditUserProfileFragment.this.refreshPasswordState(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Setup the password input field
		this.passwordInput = (CCEditText)view.findViewById(ViewIds.edit_user_profile_password_input);
		this.passwordInput.clearComposingText();
		// May restore a password that onPause saved into the map earlier.
		this.passwordInput.setText((String)this.profileMap.get("password"));
		this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		this.passwordInput.updateToggleDrawable();
		
		this.passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The new text is written into the map before comparing, so the map always holds
				// the latest password. For example, with "abc" stored and "d" typed, "abc" differs
				// from "abcd", so the confirm field is cleared and the check re-runs. A null old
				// value also counts as a change.
				String oldPassword = (String)EditUserProfileFragment.this.profileMap.get("password");
				EditUserProfileFragment.this.profileMap.put("password", EditUserProfileFragment.this.passwordInput.getText().toString());
				
				String[] newUserInputs = EditUserProfileFragment.this.getFieldValues();
				
				// check if password has changed
				if (oldPassword == null || !oldPassword.equals(EditUserProfileFragment.this.profileMap.get("password"))) {
					
					// This is an entry of a new password
					EditUserProfileFragment.this.refreshPasswordState(true);
				} else {
					// See if the user inputs have changed
					if (EditUserProfileFragment.this.credentials != null && !EditUserProfileFragment.this.sameValues(EditUserProfileFragment.this.credentials.userInputs, newUserInputs)) {
						
						EditUserProfileFragment.this.refreshPasswordState(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Setup the password strength view
		this.passwordStrength = (CCPasswordStrength)view.findViewById(ViewIds.edit_user_profile_password_input_strength);
		// The strength view may be absent from the layout; refreshPasswordState checks for that as
		// well.
		if (this.passwordStrength != null)
			this.passwordStrength.setListener(this);
		
		// Setup the confirm password input field
		this.confirmPasswordInput = (EditText)view.findViewById(ViewIds.edit_user_profile_confirm_password_input);
		this.confirmPasswordInput.clearComposingText();
		this.confirmPasswordInput.setText((String)this.profileMap.get("confirm_password"));
		this.confirmPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		
		
		// Setup the email field
        this.emailInput = (CCEditText)view.findViewById(ViewIds.edit_user_profile_email_input);
        this.emailInput.clearComposingText();
        this.emailInput.setHint((String)this.profileMap.get("email"));
        this.emailInput.setText((String)this.profileMap.get("email"));
        this.emailInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        
        
        this.emailInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String[] newUserInputs = EditUserProfileFragment.this.getFieldValues();

				// See if the user inputs have changed
				if (EditUserProfileFragment.this.credentials != null && !EditUserProfileFragment.this.sameValues(EditUserProfileFragment.this.credentials.userInputs, newUserInputs)) {

					EditUserProfileFragment.this.refreshPasswordState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

        
		
		// And now with the confirmEmailInput
        this.confirmEmailInput = (EditText)view.findViewById(ViewIds.edit_user_profile_confirm_email_input);
        this.confirmEmailInput.clearComposingText();
        this.confirmEmailInput.setHint((String)this.profileMap.get("confirm_email"));
        this.confirmEmailInput.setText((String)this.profileMap.get("confirm_email"));
        this.confirmEmailInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        // check here whether user is owner or not to hide email and confirm email id edit text
        if(CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OWNER) == false ){
        		this.emailLabel = (TextView) view.findViewById(ViewIds.edit_user_profile_email_label);
        		this.confirmEmailLabel=(TextView) view.findViewById(ViewIds.edit_user_profile_confirm_email_label);
        	
        		this.emailLabel.setVisibility(View.GONE);
        		this.confirmEmailLabel.setVisibility(View.GONE);
        		this.emailInput.setVisibility(View.GONE);
        		this.confirmEmailInput.setVisibility(View.GONE);
        }
        
        
		// Setup the timezone field
		this.timezoneLabel = (TextView)view.findViewById(ViewIds.edit_user_profile_timezone_value_label);

		// A name known to the user model is shown as is. Otherwise a label is built from
		// java.util.TimeZone, which gives GMT for an unrecognised ID. For example,
		// "America/New_York" with daylight time yields roughly "America/New York (EDT DST)".
		CCTimezone tz = this.userModel.getTimezoneForValue((String)this.profileMap.get("timezone"));

		if (tz == null) {

			TimeZone tzm = TimeZone.getTimeZone((String)this.profileMap.get("timezone"));

			String zone = tzm.getID().replace('_', ' ');
			String offset = tzm.getDisplayName(tzm.useDaylightTime(), TimeZone.SHORT, Locale.getDefault());
			String dst = "";
			if (tzm.useDaylightTime())
				dst = " DST";

			this.timezoneLabel.setText(zone + " (" + offset + dst + ")");
		} else
			this.timezoneLabel.setText(tz.name);

		// And set its action to open the timezone selection activity
		View timezoneLayout = view.findViewById(ViewIds.edit_user_profile_timezone_layout);
		timezoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicks are ignored while a save is running. The picker is started from the
				// activity, so its result goes to the activity's onActivityResult, not to this
				// fragment.
				if (!EditUserProfileFragment.this.processing) {
					Intent startIntent = new Intent(EditUserProfileFragment.this.requireActivity(), TimezoneSelectActivity.class);
					EditUserProfileFragment.this.requireActivity().startActivityForResult(startIntent, 1);
				}
			}
		});
		
		// Update our title
		this.requireActivity().setTitle(new StringBuilder(" ").append(getResources().getString(StringRes.settings_edit_user_profile_title)).toString());

		return view;
	}

	@Override
	public void onResume() {
		AppUtils.log(this.requireActivity(), TAG, "onResume"); 
		// Sets the flag the framework checks after onResume, in place of calling super.
		mCalled = true;
		if (!this.modelReady)
			return;

		this.userModel.addProfileUpdateListener(this);

		// Syncs the banner with the model in case a change began while the fragment was paused.
		this.setProcessing(this.userModel.isProcessingProfileChange());
	}

	@Override
	public void onPause() {
		AppUtils.log(this.requireActivity(), TAG, "onPause");
		mCalled = true;  
		if (!this.modelReady)
			return;
		// Stops save callbacks before the form is copied, so an alert cannot appear on a paused
		// screen.
		this.userModel.removeProfileUpdateListener(this);

		// Copy over data in form
		this.saveFormToProfile();

		// Make sure to clear out any warning/error
		this.setProcessing(false);
	}

	@Override
	public void onStrengthReady() {

		// Drops the old result so the field watchers skip comparisons until a fresh result
		// arrives.
		this.credentials = null;
	}

	@Override
	public void onStrengthResult(PasswordStrengthResult result, boolean isErrorFree) {

		// An error-free result scored against an older password or older fields is discarded and
		// the check re-run. The confirm field is cleared only when the password itself moved on.
		// Results with errors are stored without this check.
		if (isErrorFree) {
			// Make sure that the 'result' is applicable to the current password content and user inputs
			String curPasswordContent = this.passwordInput.getText().toString();
			String[] userInputs = this.getFieldValues();

			if (!result.password.equals(curPasswordContent) || !this.sameValues(result.userInputs, userInputs)) {

				this.refreshPasswordState(!result.password.equals(curPasswordContent));

				return;
			}
		}

		this.credentials = result;
	}

	public final void setProcessing(boolean isProcessing) {
		this.processing = isProcessing;

		// Update the warning label
		if (isProcessing)
			this.showWarningMessage(this.getString(StringRes.label_add_camera_processing), null, true);
		else
			this.showInfoMessage(null, null, true);
	}

	@Override
	public void onUserProfileUpdate(ResultCode errorCode) {

		String title = null;
		String message = null;
		
		// Ordinal 16 picks the AUTH_FAILURE text, 31 the WEAK_PASSWORD text and 1 the success
		// text; any other value gives the generic error. The title is the same in every branch,
		// and each path ends with an alert and clears processing.
		switch (errorCode.ordinal())
		{
		case 16:
			title = this.getString(StringRes.settings_edit_user_profile_title);
			message = this.getString(StringRes.AUTH_FAILURE);
			break;
		case 31:
			title = this.getString(StringRes.settings_edit_user_profile_title);
			message = this.getString(StringRes.WEAK_PASSWORD);
			break;
		case 1:
			title = this.getString(StringRes.settings_edit_user_profile_title);
			message = this.getString(StringRes.settings_edit_user_profile_success_message);
			break;
		default:
			title = this.getString(StringRes.settings_edit_user_profile_title);
			message = this.getString(StringRes.settings_edit_user_profile_error_message);
			break;
		}
		this.showAlert(title, message);

		this.setProcessing(false);
	}
	
	/*--- Helpers ---*/

	public final String[] getFieldValues() {

		// Order is name, username, email; it must match the arrays stored in results, because
		// sameValues compares by index. Name and username are trimmed and email is not, so "  Ann
		// " becomes "Ann".
		ArrayList<String> userInputs = new ArrayList<String>();

		userInputs.add(this.nameInput.getText().toString().trim());
		userInputs.add(this.usernameInput.getText().toString().trim());
		userInputs.add(this.emailInput.getText().toString());

		Object[] obj = userInputs.toArray();
		// Converts the Object[] from toArray into a String[] of the same length.
		String[] userInputStrings = Arrays.copyOf(obj, obj.length, String[].class);

		return userInputStrings;
	}

	public final void refreshPasswordState(boolean clearConfirm) {

		if (this.passwordStrength != null) {
			String password = this.passwordInput.getText().toString();
			// The current fields are sent along with the password; the outcome comes back through
			// the listener set in onCreateView.
			this.passwordStrength.checkPassword(password, this.getFieldValues());
		}

		if (clearConfirm) {
			this.confirmPasswordInput.setText("");
		}
	}

	/**
	 * Compares by index with equals. For example, ["Ann","ann1","a@b"] and ["Ann","ann1","a@c"]
	 * differ at index 2 and give false; arrays of different lengths give false at once.
	 */
	public final boolean sameValues(String[] v1, String[] v2) {

		if (v1.length != v2.length)
			return false;

		for (int i = 0; i < v1.length; i++)
			if (!v1[i].equals(v2[i]))
				return false;

		return true;
	}
	
	public final void saveFormToProfile() {
		// Copies every field into the map. An empty password or confirm-password leaves no key
		// instead of an empty string, while email and confirm-email are stored even when empty.
		if (this.profileMap != null) {
			if (this.nameInput != null)
				this.profileMap.put("name", this.nameInput.getText().toString());

			if (this.usernameInput != null)
				this.profileMap.put("username", this.usernameInput.getText().toString());

			if (this.passwordInput != null)
				this.profileMap.put("password", this.passwordInput.getText().toString());

			if (this.passwordInput.length() == 0)
				this.profileMap.remove("password");

			if (this.confirmPasswordInput != null)
				this.profileMap.put("confirm_password", this.confirmPasswordInput.getText().toString());

			if (this.confirmPasswordInput.length() == 0)
				this.profileMap.remove("confirm_password");

			if (this.emailInput != null)
				this.profileMap.put("email", this.emailInput.getText().toString());

			if (this.confirmEmailInput != null)
				this.profileMap.put("confirm_email", this.confirmEmailInput.getText().toString());
		}
	}
}
