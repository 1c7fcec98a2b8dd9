/*
 * Builds the account settings screen from the shared user model and keeps its two switches in step
 * with that model. onCreateView shows or removes rows according to the user's role and
 * capabilities. It wires the remaining rows to open editor screens and connects the switches to
 * SwitchListener, which sends each change to the user model. onResume registers the fragment as
 * the model's update and error listener and onPause unregisters it. Each update or error callback
 * runs refreshSettings, which rebinds the switches from the loaded user data.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;
import com.fenvotor.android.controller.activity.settings.EditUserProfileActivity;
import com.fenvotor.android.controller.activity.settings.management.PlanActivity;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout;

import app.camera.config.RecordingMode;
import app.camera.config.UserRole;
import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.ui.base.BaseModelFragment;
import app.view.ids.AnimRes;
import app.view.ids.BoolRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import app.util.AppUtils;
import app.text.LogBuilder;

public class SettingsFragment extends BaseModelFragment implements UserModel.UserModelUpdateListener, UserModel.UserModelErrorListener {

    /**
     * Set from model.user in initModel; onResume, onPause, SwitchListener and refreshSettings all
     * read it without a null check, so they rely on initModel having found it.
     */
    public UserModel userModel = null;
    /**
     * Stays null when the layout has no such switch or its row is being removed; refreshSettings
     * skips a null switch, so only visible rows are bound.
     */
    public Switch newsletterSwitch = null;
    public Switch storageBufferSwitch = null;

    @Override
    public String getLogTag() {
        return "SettingsFragment";
    }

    @Override
    public void initModel(Bundle savedInstanceState) {
        // If the shared model has no user model, modelReady is cleared, and onCreateView then
        // returns null instead of inflating the layout.
        userModel = model.user;
        if (userModel == null) {
            AppUtils.log(requireActivity(), "SettingsFragment", "Null user model");
            modelReady = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        AppUtils.log(requireActivity(), "SettingsFragment", "onCreateView");

        if (!modelReady) {
            return null;
        }
        // The shown rows are chosen once here, from the user held at creation; later model updates
        // change switch states but do not add or remove rows.
        User user = this.model.user.getUser();

        /* Inflate the layout */
        View view = inflater.inflate(LayoutRes.activity_settings, container, false);

        final View cameraLabelsRow = view.findViewById(ViewIds.camera_labels_row);

        // The labels row stays only for owners whose camera_labels_supported capability equals
        // "1"; every other user loses both the row and its descriptor.
        if (user.hasUserAccess(UserRole.OWNER) &&
            user.isCapabilityMet("camera_labels_supported", "1")) {

            cameraLabelsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the fragment's refreshing flag is set, as in the
                    // other entry rows below.
                    if (refreshing) {
                        return;
                    }

                    /* Make sure we have data */
                    CameraTasks cameras = model.cameraRepository;
                    UserModel userModel = SettingsFragment.this.userModel;

                    // The editor opens only once labels are loaded and the camera tasks exist and
                    // have loaded the cameras. Otherwise the tap does nothing.
                    if ((userModel != null) &&
                        userModel.isCameraLabelsLoaded() &&
                        (cameras != null) &&
                        cameras.loaded) {

                        /* Entry for the editing screen */
                        Intent intent = new Intent(requireActivity(), CameraGroupListActivity.class);
                        startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                    }
                }
            });
        } else {
            // The final locals are captured by the posted runnable, which detaches each row from
            // its own parent when it runs after this method has queued it.
            final View cameraLabelsDescriptorRow = view.findViewById(ViewIds.camera_labels_descriptor_row);

            /* Remove the rows in a posted runnable */
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) cameraLabelsDescriptorRow.getParent()).removeView(cameraLabelsDescriptorRow);
                    ((ViewGroup) cameraLabelsRow.getParent()).removeView(cameraLabelsRow);
                }
            });
        }

        /* Setup Switch Listeners */
        newsletterSwitch = (Switch) view.findViewById(ViewIds.newsletter_opt_in_switch);
        if (newsletterSwitch != null) {
            // The newsletter row needs all three conditions: the resource flag is true, the user
            // is an owner, and the reseller_id capability is null.
            if (getResources().getBoolean(BoolRes.FENVOTOR_NEWSLETTER_SUPPORTED) &&
                user.hasUserAccess(UserRole.OWNER) &&
                user.isCapabilityNull("reseller_id")) {

                newsletterSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.newsletter_opt_in_switch));
            } else {
                final View newsletterRow = view.findViewById(ViewIds.newsletter_opt_in_row);
                final View newsletterDescriptorRow = view.findViewById(ViewIds.newsletter_opt_in_descriptor_row);

                /* Remove the rows in a posted runnable */
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) newsletterRow.getParent()).removeView(newsletterRow);
                        ((ViewGroup) newsletterDescriptorRow.getParent()).removeView(newsletterDescriptorRow);
                    }
                });

                // Clearing the field after queuing the row removal keeps refreshSettings from
                // binding a switch that is leaving the screen.
                newsletterSwitch = null;
            }
        }

        storageBufferSwitch = (Switch) view.findViewById(ViewIds.storage_buffer_switch);
        if (storageBufferSwitch != null) {
            // The storage buffer row is kept only for owners whose getMediaRecycle returns true;
            // otherwise it is removed like the newsletter row.
            if (user.hasUserAccess(UserRole.OWNER) &&
                user.getMediaRecycle()) {

                storageBufferSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.storage_buffer_switch));
            } else {
                final View storageRow = view.findViewById(ViewIds.storage_buffer_row);
                final View storageDescriptorRow = view.findViewById(ViewIds.storage_buffer_descriptor_row);

                /* Remove the rows in a posted runnable */
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) storageRow.getParent()).removeView(storageRow);
                        ((ViewGroup) storageDescriptorRow.getParent()).removeView(storageDescriptorRow);
                    }
                });

                storageBufferSwitch = null;
            }
        }

        /* Entry for editing the user profile */
        view.findViewById(ViewIds.edit_user_profile_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!refreshing) {
                    Intent intent = new Intent(requireActivity(), EditUserProfileActivity.class);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                }
            }
        });

        /* Entry for the account plan */
        view.findViewById(ViewIds.edit_account_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!refreshing) {
                    Intent intent = new Intent(requireActivity(), PlanActivity.class);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                }
            }
        });

        /* Entry for editing notification emails */
        view.findViewById(ViewIds.notification_emails_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!refreshing) {
                    Intent intent = new Intent(requireActivity(), EditNotificationEmailsActivity.class);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                }
            }
        });

        /* Setup the title of the activity */
        requireActivity().setTitle(LogBuilder.newBuilder(" ").append(getResources().getString(StringRes.settings_title)).toString());

        // refreshLayout is also used by onResume to show the spinner. A pull gesture logs and
        // calls model.refreshStale on the shared model.
        refreshLayout = (CCSingleFingerSwipeRefreshLayout) view.findViewById(ViewIds.swipe_refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new
                    androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void a() {
                            AppUtils.log(requireContext(), "SettingsFragment", "Refresh Called");
                            model.refreshStale();
                        }
                    });
        }

        /* Return the view for display. */
        return view;
    }

    @Override
    public void onPause() {
        AppUtils.log(requireActivity(), "SettingsFragment", "onPause");
        super.onPause();

        // Removing both listeners on pause pairs with adding them in onResume, so a paused
        // fragment gets no model callbacks and repeated resumes do not stack registrations.
        userModel.removeErrorListener(this);
        userModel.removeUpdateListener(this);
    }

    @Override
    public void onResume() {
        AppUtils.log(requireActivity(), "SettingsFragment", "onResume");
        super.onResume();

        userModel.addErrorListener(this);
        userModel.addUpdateListener(this);

        // If the model is already refreshing, only the spinner is shown. Otherwise refreshSettings
        // binds the current values at once.
        if (userModel.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        } else {
            refreshSettings();
        }
    }

    /**
     * Sends a switch change to the user model. The switch is chosen by the view id given at
     * creation. refreshSettings detaches this listener while it binds the model's values.
     */
    public class SwitchListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * The -1 default is always replaced by the constructor argument; an id that matches
         * neither switch makes onCheckedChanged do nothing.
         */
        public int switchId = -1;

        public SwitchListener(int switchId) {
            this.switchId = switchId;
        }

        @Override
        public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
            // Before each update, showWarningMessage is called with null texts and true.
            if (switchId == ViewIds.newsletter_opt_in_switch) {
                showWarningMessage(null, null, true);
                userModel.updateNewsletterOptIn(isChecked);
            } else if (switchId == ViewIds.storage_buffer_switch) {
                showWarningMessage(null, null, true);
                // Checked maps to CIRCULAR and unchecked to CAPPED; refreshSettings reads the mode
                // back with the same mapping.
                userModel.updateStorageBuffer(isChecked ? RecordingMode.CIRCULAR : RecordingMode.CAPPED);
            }
        }
    }

    @Override
    public void onUserModelUpdate() {
        // Any user model update rebinds the switches and, when the model is idle, calls
        // showInfoMessage.
        refreshSettings();
    }

    @Override
    public void onUserModelError(ResultCode result) {
        // The switches are rebound first, so they show the model's stored values again. A toast
        // with the result's localized name follows only when the result is not SUCCESS.
        refreshSettings();
        if (result != ResultCode.SUCCESS) {
            CharSequence text = result.getLocalizedName(requireActivity());

            Toast toast = Toast.makeText(requireActivity(), text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The switches are bound only when both the user data and the timezone XML are loaded and the
     * model returns a user. The idle check at the end runs either way.
     */
    public final void refreshSettings() {
        AppUtils.log(requireActivity(), "SettingsFragment", "modelDidUpdate");

        if (userModel.isUserDataLoaded() && userModel.isTimezoneXMLLoaded()) {
            User user = userModel.getUser();

            if (user != null) {
                if (newsletterSwitch != null) {
                    // The listener is detached before setChecked, so the programmatic change does
                    // not fire SwitchListener and send the same value back as a new update. A
                    // fresh listener is attached afterwards.
                    newsletterSwitch.setOnCheckedChangeListener(null);
                    newsletterSwitch.setChecked(user.getEmailOptIn());
                    newsletterSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.newsletter_opt_in_switch));
                }

                if (storageBufferSwitch != null) {
                    storageBufferSwitch.setOnCheckedChangeListener(null);
                    // CAPPED unchecks the switch and any other mode checks it. For example, a user
                    // whose buffer is CIRCULAR sees the switch on.
                    if (user.getStorageBuffer() == RecordingMode.CAPPED) {
                        storageBufferSwitch.setChecked(false);
                    } else {
                        storageBufferSwitch.setChecked(true);
                    }
                    storageBufferSwitch.setOnCheckedChangeListener(new SwitchListener(ViewIds.storage_buffer_switch));
                }
            }
        }

        // showInfoMessage is called only when the model is neither processing a change nor
        // refreshing.
        if (!userModel.isProcessingChange() && !userModel.isRefreshing()) {
            showInfoMessage(null, null, true);
        }
    }
}
