/*
 * Opens the motion-detection areas editor. onCreate reuses a fragment already attached to the
 * content root. Otherwise, when the launching intent carries extras, it builds an MDAreasFragment
 * with a TimelinePresenter and the camera hash as its argument. The fragment is added only on a
 * fresh start. A custom toolbar sends its back button to onBackPressed, and its right-hand button
 * writes the fragment's active regions and shows a loading message.
 */
package com.fenvotor.android.controller.activity.camera.MDAreas;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.ui.base.NetworkAwareActivity;
import app.camera.mdareas.MDAreasFragment;
import app.shared.lib.controller.activity.presenter.TimelinePresenter;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.joanzapata.iconify.widget.IconTextView;

import app.util.AppUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MDAreasActivity extends NetworkAwareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.traceCall(this, "MDAreasActivity", "onCreateView");

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Looking in android.R.id.content first picks up a fragment that the fragment manager
        // restored after recreation, so a second copy is not built.
        MDAreasFragment fragment = (MDAreasFragment) this.getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment == null) {
            if (bundle != null) {
                // One resource string is the key both for reading the intent extra and for writing
                // the fragment argument, so the two always match.
                String cameraHashKey = this.getResources().getString(StringRes.key_camera_hash);
                String hashValue = null;

                Intent intent = this.getIntent();
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        hashValue = extras.getString(cameraHashKey);     // null if not present
                    }
                }

                MDAreasFragment newFragment = new MDAreasFragment();

                newFragment.presenter = new TimelinePresenter(newFragment);

                // Set fragment arguments
                Bundle fragmentBundle = new Bundle();
                // A missing extra is passed on as null under the same key rather than leaving the
                // key out.
                fragmentBundle.putString(cameraHashKey, hashValue);
                newFragment.setArguments(fragmentBundle);

                fragment = newFragment;
            }
        }

        // On a restore the fragment found above is already attached, and adding it again would
        // stack a second instance. With no extras and nothing restored, fragment is null and no
        // transaction runs.
        if (savedInstanceState == null) {
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(android.R.id.content, fragment);

                // Commit the transaction
                fragmentTransaction.commit();
            }
        }

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutRes.toolbar);

            TextView titleTextView = (TextView)actionBar.getCustomView().findViewById(ViewIds.mytext);
            if (titleTextView != null) {
                titleTextView.setText(getResources().getString(StringRes.Step_Title_md_areas));
            }

            // Back button
            View view = actionBar.getCustomView().findViewById(ViewIds.back_button);

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Done button
            IconTextView cancelButton = (IconTextView)actionBar.getCustomView().findViewById(ViewIds.right_button);
            if (cancelButton != null) {
                cancelButton.setText(getResources().getString(StringRes.SAVE_MENU_ICON_FA_CODE));

            }
            view = actionBar.getCustomView().findViewById(ViewIds.right_button);

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The fragment is looked up again at click time rather than captured, so the
                    // handler acts on whichever instance is attached then.
                    MDAreasFragment fragment = (MDAreasFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                    if (fragment != null) {
                        if (fragment != null && fragment.cameraModelHolder != null) {
                            // Stores the fragment's active region maps for its camera hash through
                            // the model holder, then shows the loading label. Nothing happens
                            // while the holder is null.
                            fragment.cameraModelHolder.setMotionAreas(fragment.cameraHash, fragment.getActiveRegionMaps(true));
                            fragment.showWarningMessage(fragment.getString(StringRes.label_loading), null, true);
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after the default back handling, so finishing plays a fade-in with a push-right-out
        // transition.
        this.overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without handling any item, so no menu selection is consumed here; the
        // toolbar back button calls onBackPressed directly.
        return false;
    }


}
