/*
 * Wireless-settings screen that shows a QR fragment for one camera inside a custom action bar
 * toolbar. T delegates to createQrFragment, which reuses the fragment in the content container or
 * makes one with the camera hash from the intent. Window focus changes are copied into that
 * fragment's errorShown flag, and the options menu is suppressed.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.camera.wireless.CameraBaseFragment;
import app.base.core.ui.screen.camera.wireless.WirelessBaseActivity;
import app.camera.wireless.WirelessQrFragment;

public class EditCameraWirelessSettingsQRActivity extends WirelessBaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu. The custom toolbar's back button handles
        // navigation instead.
        return false;
    }

    public WirelessQrFragment createQrFragment() {
        String cameraHashKey = getResources().getString(StringRes.key_camera_hash);
        String hash = this.getIntent().getExtras().getString(cameraHashKey);        // Saves hash for later use

        WirelessQrFragment result = null;
        result = (WirelessQrFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        // A new fragment is made only when the key is non-empty and none is in the container.
        // Otherwise the existing fragment, or null, is returned.
        if (cameraHashKey.length() > 0 && result == null) {
            result = new WirelessQrFragment();

            Bundle args = new Bundle();
            args.putString(cameraHashKey, hash);
            result.setArguments(args);
        }

        return result;
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        // The fragment may not be in the container yet, so the flag is set only when it is found.
        WirelessQrFragment qrFragment = (WirelessQrFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (qrFragment != null) {
            // errorShown follows window focus. It is true while the window has focus and false
            // while, for example, a dialog holds it.
            qrFragment.errorShown = hasFocus;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public CameraBaseFragment T(Bundle savedInstanceState) {
        return this.createQrFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Show the Up button in the action bar.
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = this.getActionBar();
        if( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Replaces every display flag with DISPLAY_SHOW_CUSTOM, so the action bar shows the
            // toolbar layout set on the next line.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutRes.toolbar);
            View mCustomView = actionBar.getCustomView();

            TextView toolbarTitle = ((TextView) mCustomView.findViewById(ViewIds.mytext));
            if (toolbarTitle != null) {
                // The title is set only if the toolbar layout has that text view.
                toolbarTitle.setText(getResources().getString(StringRes.wireless_settings));
            }
            mCustomView.findViewById(ViewIds.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // The toolbar's right button is hidden on this screen.
            mCustomView.findViewById(ViewIds.right_button).setVisibility(View.GONE);
        }
    }
}
