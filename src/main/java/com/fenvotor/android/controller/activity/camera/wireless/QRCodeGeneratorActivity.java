/*
 * Hosts the QR code generator fragment with an Up arrow, and clears the QR image kept by
 * QrCodeView once the activity really finishes. An existing fragment is reused, and a new one gets
 * the intent's extras as its arguments.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.app.ActionBar;
import android.os.Bundle;

import app.camera.wireless.QrCodeGeneratorFragment;
import app.ui.dialog.field.QrCodeView;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;

import androidx.fragment.app.FragmentTransaction;

public class QRCodeGeneratorActivity extends AddCameraBaseActivity {

    @Override
    public void T(Bundle savedInstanceState) {
        QrCodeGeneratorFragment result = null;
        result = (QrCodeGeneratorFragment) this.getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (result == null) {
            Bundle extras =  getIntent().getExtras();

            result = new QrCodeGeneratorFragment();
            result.setArguments(extras);
        }

        // The fragment is added only on a fresh start. With saved state, the fragment manager
        // brings back the earlier one, so adding again would duplicate it.
        if( savedInstanceState == null ) {
            androidx.fragment.app.FragmentManager manager = (androidx.fragment.app.FragmentManager) this.getSupportFragmentManager();
            FragmentTransaction t = manager.beginTransaction();
            t.add(android.R.id.content, result);
            t.commit();
        }

        // Set up the action bar.
        final ActionBar actionBar = getActionBar();
        if( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If activity is finishing, remove previous bitmap generated if any
        if( this.isFinishing()) {
            // The image is cleared only when the activity is finishing, so it survives a
            // configuration change where the activity is destroyed and then recreated.
            QrCodeView.setImage(null);
        }
    }
}
