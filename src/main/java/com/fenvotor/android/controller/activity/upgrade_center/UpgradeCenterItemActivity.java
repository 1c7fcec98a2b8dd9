package com.fenvotor.android.controller.activity.upgrade_center;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import android.widget.TextView;

import client.android.app.controller.activity.BaseActivity;
import app.upgrade.center2.UpgradeCenterItemFragment;
import client.android.app.res.RAnim;
import client.android.app.res.RId;
import client.android.app.res.RLayout;
import client.android.app.res.RString;

import com.joanzapata.iconify.widget.IconTextView;

import utility.android.app.log.AppUtils;

/**
 * Detail screen for one camera, hosting UpgradeCenterItemFragment in android.R.id.content.
 */
public class UpgradeCenterItemActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.log(this, "UpgradeCenterItemActivity", "onCreateView");

        super.onCreate(savedInstanceState);

        Bundle cameraBundle = getIntent().getExtras();

        UpgradeCenterItemFragment fragment = (UpgradeCenterItemFragment) e().b(android.R.id.content);
        // A fragment is built only when none is found and the intent has extras. Without extras,
        // nothing is placed and only the action bar shows. userHasCamera is set as a field, so it
        // is not part of the arguments Bundle. Only the camera hash is.
        if (fragment == null && cameraBundle != null) {
            String cameraHashKey = getResources().getString(RString.key_camera_hash);
            String cameraHash = getIntent().getExtras().getString(cameraHashKey);
            // A missing key_user_has_camera extra gives false.
            boolean hasDelayMonitors = getIntent().getExtras().getBoolean(getResources().getString(RString.key_user_has_camera));
            fragment = new UpgradeCenterItemFragment();
            fragment.userHasCamera = hasDelayMonitors;
            Bundle arguments = new Bundle();
            arguments.putString(cameraHashKey, cameraHash);
            fragment.g2(arguments);
        }

        // The fragment null check covers the case where no extras were given.
        if (savedInstanceState == null && fragment != null) {
            g.l.a.i_2 fragmentManager = (g.l.a.i_2) e();
            g.l.a.o_2 transaction = new g.l.a.a(fragmentManager);
            transaction.b(android.R.id.content, fragment);
            transaction.c();
        }

        // ///////////////////////
        // Action Bar
        // ///////////////////////

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(RLayout.toolbar);

            TextView myText = (TextView) actionBar.getCustomView().findViewById(RId.mytext);
            if (myText != null) {
                myText.setText(getResources().getString(RString.title_settings));
            }

            // The toolbar's own back button goes through onBackPressed, so it plays the same exit
            // transition.
            actionBar.getCustomView().findViewById(RId.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeCenterItemActivity.this.onBackPressed();
                }
            });

            IconTextView inviteIcon = (IconTextView) actionBar.getCustomView().findViewById(RId.right_button);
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
        // No menu item is handled here, home included.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit transition: fade in, push right out.
        overridePendingTransition(RAnim.fadein, RAnim.push_right_out);
    }

    

}
