/*
 * Opens the analytics area editor, building its fragment and custom toolbar as the motion-areas
 * activity does but titled with the analytics section label. Its save button reads the fragment's
 * current analytic item and hands it to the GalreRoManager singleton, replacing any task that
 * singleton already holds. While backEnabled is false, onBackPressed does nothing, and that covers
 * the toolbar back button too.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.ui.base.NetworkAwareActivity;
import app.galrero.areas.GalreRoAreasFragment;
import app.shared.lib.controller.activity.presenter.TimelinePresenter;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.joanzapata.iconify.widget.IconTextView;

import app.util.AppUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

/**
 * Hosts an GalreRoAreasFragment with the same toolbar layout as the motion-areas screen. It
 * saves through GalreRoManager.
 */
public class GalreRoActivity extends NetworkAwareActivity {

    /**
     * Public and true by default. When false, both the system back key and the toolbar back button
     * are ignored, since the button calls onBackPressed.
     */
    public boolean backEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.traceCall(this, "GalreRoActivity", "onCreateView");

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // A fragment restored by the fragment manager on recreation is reused instead of building
        // a new one.
        GalreRoAreasFragment fragment = (GalreRoAreasFragment) this.getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment == null) {
            if (bundle != null) {
                String cameraHashKey = this.getResources().getString(StringRes.key_camera_hash);
                String hashValue = null;

                Intent intent = this.getIntent();
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // A missing extra leaves hashValue null, and that null is still stored
                        // under the key below.
                        hashValue = extras.getString(cameraHashKey);     // null if not present
                    }
                }

                GalreRoAreasFragment newFragment = new GalreRoAreasFragment();

                newFragment.presenter = new TimelinePresenter(newFragment);

                // Set fragment arguments
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putString(cameraHashKey, hashValue);
                newFragment.setArguments(fragmentBundle);

                fragment = newFragment;
            }
        }

        // The fragment is added only on a fresh start. On a restore it is already attached, and
        // adding it again would create a duplicate.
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
                titleTextView.setText(getResources().getString(StringRes.Section_Label_analytics));
            }

            // Back button
            View view = actionBar.getCustomView().findViewById(ViewIds.back_button);

            // Routing through onBackPressed makes this button obey backEnabled and play the same
            // exit transition.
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
                    // The fragment is looked up at click time, so the handler uses whichever
                    // instance is attached then.
                    GalreRoAreasFragment fragment = (GalreRoAreasFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                    if (fragment != null) {
                        // Without an analytic item nothing is sent and no task is touched.
                        GalreRoManager.FilterData filterData = fragment.pageAdapter.getAnalyticItem();
                        if (filterData != null) {
                            GalreRoManager manager = GalreRoManager.getInstance();
                            // The previous task is cancelled and cleared first, so currentTask
                            // only ever holds the newest request.
                            if (manager.currentTask != null) {
                                manager.currentTask.cancel(true);
                                manager.currentTask = null;
                            }
                            // A weak reference lets the manager report back to the fragment
                            // without keeping it reachable after it is destroyed.
                            manager.listenerRef = new WeakReference<>(fragment);
                            fragment.startSaving();
                            // startSaving has already run on the fragment. The new task carries
                            // the item's type and the PUT request-type string.
                            manager.currentTask = manager.new GalreRoRequestTask(manager, filterData.getType(), "EDGE_ANALYTIC_REQUEST_TYPE_PUT");
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onBackPressed() {

        // While backEnabled is false the whole call is skipped, including the exit transition.
        if (backEnabled) {
            super.onBackPressed();
            this.overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without handling any item, so no menu selection is consumed here.
        return false;
    }


}
