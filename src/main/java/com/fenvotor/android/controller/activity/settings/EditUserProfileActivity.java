/*
 * Hosts the profile editing fragment, checks its form when Save is chosen and receives a timezone
 * choice back from another screen. Save first copies the form into the fragment's profileMap and
 * clears every field error. It then runs checks that each mark a field and pick it as the focus
 * target. Later checks overwrite that target, so the last failing check decides which field gets
 * focus. With no errors the fragment enters processing state and the map goes to the user model.
 * An OK result with request code 1 updates the map's timezone entry and its label.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.NetworkAwareActivity;
import app.settings.EditUserProfileFragment;

import com.fenvotor.android.model.user.CCTimezone;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;
import java.util.TimeZone;

import support.logging.core.calls.CallLogger;

public class EditUserProfileActivity extends NetworkAwareActivity {
    /**
     * Simple class name, used as the tag for call logging.
     */
    public static final String TAG = EditUserProfileActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CallLogger.logCall(this, TAG, "onCreateView");

        super.onCreate(savedInstanceState);
        // Reuses the fragment restored after recreation; a new one is built only when none is
        // attached.
        EditUserProfileFragment profileManager = (EditUserProfileFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        if(profileManager == null) {
            profileManager = new EditUserProfileFragment();
            Bundle args = new Bundle();
            profileManager.setArguments(args);
        }
        // Added only on a fresh start, so a restored activity keeps exactly one profile fragment.
        if(savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, profileManager);
            ft.commit();
        }

        ActionBar actionBar = this.getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu theMenu) {
        this.getMenuInflater().inflate(MenuRes.save_close_actionbar, theMenu);

        AppUtils.setMenuItemIcon(this, this.getResources(), theMenu, ViewIds.action_save, StringRes.SAVE_MENU_ICON_FA, StringRes.MENU_SAVE_IMAGE_NAME);

        AppUtils.setMenuItemIcon(this, this.getResources(), theMenu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(theMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem theItem) {
        int itemId = theItem.getItemId();
        // The up arrow in the action bar behaves exactly like back.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (itemId == ViewIds.action_save) {
            EditUserProfileFragment profileManager = (EditUserProfileFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Must run before the checks, because they read profileMap rather than the input
            // views.
            profileManager.saveFormToProfile();
            boolean hasError = false;
            View mFocusView = null;

            // Clears errors left from a previous attempt, so only the current problems are shown.
            profileManager.nameInput.setError((CharSequence)null);
            profileManager.passwordInput.setError((CharSequence)null);
            profileManager.confirmPasswordInput.setError((CharSequence)null);
            profileManager.emailInput.setError((CharSequence)null);
            profileManager.confirmEmailInput.setError((CharSequence)null);
            // The email, confirm_email and name entries are cast and used without null checks, so
            // these checks need them in the map; the password entries are guarded separately
            // below.
            if(!Patterns.EMAIL_ADDRESS.matcher((CharSequence)profileManager.profileMap.get("confirm_email")).matches()) {
                profileManager.confirmEmailInput.setError(profileManager.getString(StringRes.error_email_not_valid));
                mFocusView = profileManager.confirmEmailInput;
                hasError = true;
            }

            if(!Patterns.EMAIL_ADDRESS.matcher((CharSequence)profileManager.profileMap.get("email")).matches()) {
                profileManager.emailInput.setError(profileManager.getString(StringRes.error_email_not_valid));
                mFocusView = profileManager.emailInput;
                hasError = true;
            }

            // A mismatch marks both fields; because setError replaces the earlier message, this
            // one wins over an invalid-address error on either field.
            if(!((String)profileManager.profileMap.get("email")).equals(profileManager.profileMap.get("confirm_email"))) {
                profileManager.emailInput.setError(profileManager.getString(StringRes.error_fields_must_match));
                profileManager.confirmEmailInput.setError(profileManager.getString(StringRes.error_fields_must_match));
                mFocusView = profileManager.emailInput;
                hasError = true;
            }

            // A confirm email exactly one character long gets the bad-input error and becomes the
            // focus target.
            if(((String)profileManager.profileMap.get("confirm_email")).length() == 1) {
                profileManager.confirmEmailInput.setError(profileManager.getString(StringRes.error_camera_settings_error_bad_input));
                mFocusView = profileManager.confirmEmailInput;
                hasError = true;
            }

            // A one-character email gets the required-field message and moves focus back to
            // emailInput.
            if(((String)profileManager.profileMap.get("email")).length() == 1) {
                profileManager.emailInput.setError(profileManager.getString(StringRes.error_field_required));
                mFocusView = profileManager.emailInput;
                hasError = true;
            }

            // The password checks run only when both password entries are non-null; if either is
            // absent, no password field is checked here.
            if(profileManager.profileMap.get("password") != null && profileManager.profileMap.get("confirm_password") != null) {
                if(!((String)profileManager.profileMap.get("password")).equals(profileManager.profileMap.get("confirm_password"))) {
                    profileManager.passwordInput.setError(profileManager.getString(StringRes.error_fields_must_match));
                    profileManager.confirmPasswordInput.setError(profileManager.getString(StringRes.error_fields_must_match));
                    mFocusView = profileManager.passwordInput;
                    hasError = true;
                }

                // A value exactly one character long is flagged, even when both entries match.
                if(((String)profileManager.profileMap.get("confirm_password")).length() == 1) {
                    profileManager.confirmPasswordInput.setError(profileManager.getString(StringRes.error_camera_settings_error_bad_input));
                    mFocusView = profileManager.confirmPasswordInput;
                    hasError = true;
                }

                if(((String)profileManager.profileMap.get("password")).length() == 1) {
                    profileManager.passwordInput.setError(profileManager.getString(StringRes.error_camera_settings_error_bad_input));
                    mFocusView = profileManager.passwordInput;
                    hasError = true;
                }
            }

            // Runs after the email and password checks, so e.g. an invalid email together with a
            // one-letter name leaves focus on nameInput.
            if(((String)profileManager.profileMap.get("name")).length() == 1) {
                profileManager.nameInput.setError(profileManager.getString(StringRes.error_camera_settings_error_bad_input));
                mFocusView = profileManager.nameInput;
                hasError = true;
            }

            // containsKey is true even for a null value; when credentials exist and report
            // failure, their message is shown on the password field.
            if(profileManager.profileMap.containsKey("password") && profileManager.credentials != null && !profileManager.credentials.success) {
                profileManager.passwordInput.setError(profileManager.credentials.message);
                mFocusView = profileManager.passwordInput;
                hasError = true;
            }

            // Every check that sets hasError also sets mFocusView, so it is non-null here.
            if(hasError) {
                mFocusView.requestFocus();
            } else {
                // Processing state is set before the edit request, which receives the same map the
                // checks read.
                profileManager.setProcessing(true);
                profileManager.userModel.editUserProfile(profileManager.profileMap);
            }
            return true;
        }
        if (itemId == ViewIds.action_close) {
            Intent intent = new Intent(this, SettingsActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.setFlags(603979776);
            this.startActivity(intent);
            this.onBackPressed();
            return true;
        }

        // Unhandled items return false without calling the base class.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 equals Activity.RESULT_OK, so a cancelled pick leaves the profile unchanged.
        if(resultCode == -1 && requestCode == 1) {
            EditUserProfileFragment profileManager = (EditUserProfileFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            Bundle args = data.getExtras();
            if(args != null) {
                // The extra's key is read from a string resource, so the sending screen must use
                // the same resource key.
                String timezoneValue = args.getString(profileManager.getResources().getString(StringRes.key_timezone_value));
                if(timezoneValue != null) {
                    profileManager.profileMap.put("timezone", timezoneValue);
                    // A timezone known to the user model shows the model's name; other values fall
                    // back to java.util.TimeZone formatting.
                    CCTimezone timezone = profileManager.userModel.getTimezoneForValue((String)profileManager.profileMap.get("timezone"));
                    if(timezone == null) {
                        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so the
                        // label is still filled.
                        TimeZone javaTimezone = TimeZone.getTimeZone((String)profileManager.profileMap.get("timezone"));
                        StringBuilder sb = new StringBuilder();
                        // Builds "ID (short name[ DST])" with underscores turned into spaces; e.g.
                        // America/New_York gives "America/New York (<short daylight name> DST)",
                        // since the daylight flag picks both the name variant and the suffix.
                        sb.append(javaTimezone.getID().replace('_', ' '));
                        sb.append(" (");
                        sb.append(javaTimezone.getDisplayName(javaTimezone.useDaylightTime(), 0, Locale.getDefault()));
                        sb.append("");
                        sb.append(javaTimezone.useDaylightTime()?" DST":"");
                        sb.append("");
                        sb.append(")");
                        profileManager.timezoneLabel.setText(sb);
                    } else {
                        profileManager.timezoneLabel.setText(timezone.name);
                    }
                }
            }
        }

    }
}
