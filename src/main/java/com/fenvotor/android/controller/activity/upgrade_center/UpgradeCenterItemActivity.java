/*
 * Detail screen that puts an UpgradeCenterItemFragment directly into the window's content view and
 * sets up a custom toolbar with its own back button. The camera hash and a boolean flag are read
 * from the launching intent's extras under keys taken from string resources. The hash goes into
 * the fragment's arguments, and the flag is set on the fragment's isFlagEnabled field. Without
 * extras no fragment is built and nothing is added.
 */
package com.fenvotor.android.controller.activity.upgrade_center;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.upgrade.center2.UpgradeCenterItemFragment;
import app.view.ids.AnimRes;
import app.view.ids.ViewIds;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;

import com.joanzapata.iconify.widget.IconTextView;

import app.util.AppUtils;

public class UpgradeCenterItemActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.log(this, "UpgradeCenterItemActivity", "onCreateView");

        super.onCreate(savedInstanceState);

        Bundle cameraBundle = getIntent().getExtras();

        // A fragment is built only when none is already in the content container and the intent
        // has extras. Under Bundle defaults, a missing hash key yields null and a missing flag
        // yields false.
        UpgradeCenterItemFragment fragment = (UpgradeCenterItemFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null && cameraBundle != null) {
            String cameraHashKey = getResources().getString(StringRes.key_camera_hash);
            String cameraHash = getIntent().getExtras().getString(cameraHashKey);
            boolean hasDelayMonitors = getIntent().getExtras().getBoolean(getResources().getString(StringRes.key_user_has_camera));
            fragment = new UpgradeCenterItemFragment();
            fragment.isFlagEnabled = hasDelayMonitors;
            Bundle arguments = new Bundle();
            arguments.putString(cameraHashKey, cameraHash);
            fragment.setArguments(arguments);
        }

        // Added only on first creation, since after recreation the fragment manager restores it.
        // The null check covers the case where there were no extras.
        if (savedInstanceState == null && fragment != null) {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }

        // ///////////////////////
        // Action Bar
        // ///////////////////////

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // setDisplayOptions with a single flag replaces all display options, so the action bar
            // shows only the custom toolbar view, and the toolbar's back button below handles
            // going back.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutRes.toolbar);

            TextView myText = (TextView) actionBar.getCustomView().findViewById(ViewIds.mytext);
            if (myText != null) {
                myText.setText(getResources().getString(StringRes.title_settings));
            }

            actionBar.getCustomView().findViewById(ViewIds.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeCenterItemActivity.this.onBackPressed();
                }
            });

            // The toolbar's right button is hidden on this screen.
            IconTextView inviteIcon = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button);
            if (inviteIcon != null) {
                inviteIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, leaving each selection to the system's default handling.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fade-in for the screen being revealed, push-right for this one leaving.
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }

    

}
