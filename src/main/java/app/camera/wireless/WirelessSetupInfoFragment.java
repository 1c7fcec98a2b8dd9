/*
 * Shows the add-camera info step that offers to set up the camera's Wi-Fi or skip it. The view is
 * built only when the fragment is initialized and the current user has admin access; otherwise
 * onCreateView returns null and viewCreated is left unchanged. The setup button packs the step's
 * state into a WirelessSettingsActivitySetup and stores it in WirelessSettingsActivity's static
 * defaultSettings before starting that activity. The skip button goes straight to the next step.
 */
package app.camera.wireless;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.camera.settings.AddCameraFragment;
import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;

public class WirelessSetupInfoFragment
    extends AddCameraFragment
{
    public static final String TAG = WirelessSetupInfoFragment.class.getSimpleName();

    public WirelessSetupInfoFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        app.util.AppUtils.log(requireActivity(), TAG, "onCreateView");

        View rootView = null;
        // Dereferences the session singleton and its user directly, so both must exist by the time
        // the view is created.
        if(this.initialized && CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.ADMIN)) {
            rootView = inflater.inflate(LayoutRes.activity_add_wireless_setup_info, parent, false);

            Button button = (Button)rootView.findViewById(ViewIds.do_wifi_setup_button);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built from the step title, step number, auto-config flag, camera type
                        // and the camera token read from the form values, followed by null, the
                        // carried last actions and output, true, three RetrieveType values, the
                        // ADD action and the NEXT_BUTTON save type.
                        WirelessSettingsActivitySetup settings = new WirelessSettingsActivitySetup(
                            WirelessSetupInfoFragment.this.getString(
                                StringRes.Step_Title_ethernet_wifi_setup),
                            WirelessSetupInfoFragment.this.stepNumber,
                            WirelessSetupInfoFragment.this.controller.isAutoConfigEnabled(),
                            WirelessSetupInfoFragment.this.cameraType,
                            (String)WirelessSetupInfoFragment.this.controller
                                .getAllValues()
                                .get(WirelessSetupInfoFragment.this
                                    .getResources()
                                    .getString(StringRes.json_field_camera_token)),
                            null,
                            WirelessSetupInfoFragment.this.lastActions,
                            WirelessSetupInfoFragment.this.lastOutput,
                            true,
                            RetrieveType.NONE,
                            RetrieveType.TOKEN,
                            RetrieveType.TOKEN,
                            SettingsAction.ADD,
                            SaveButtonType.NEXT_BUTTON);

                        // The settings travel through this static field rather than intent extras,
                        // so it must be set before startActivity, and each tap replaces the
                        // earlier value.
                        WirelessSettingsActivity.defaultSettings = settings;
                        WirelessSetupInfoFragment.this.startActivity(new Intent(WirelessSetupInfoFragment.this.requireActivity(),
                            WirelessSettingsActivity.class));
                        WirelessSetupInfoFragment.this.requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                    }
                });
            }

            Button skipButton = (Button)rootView.findViewById(ViewIds.skip_wifi_setup_button);
            if (skipButton != null) {
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WirelessSetupInfoFragment.this.goToNextStep();
                    }
                });
            }
            // Set only on the admin path, after the listeners are attached.
            this.viewCreated = true;

            // The screen title uses the same string as the title passed to the settings.
            this.requireActivity().setTitle(this.getResources().getString(StringRes.Step_Title_ethernet_wifi_setup));
        }
        return rootView;
    }
}
