/*
 * Shows the about screen inside the side-menu activity by placing an AboutFragment in the frame
 * container on first creation. Idle and state-change callbacks are forwarded to whatever fragment
 * sits in that container. The activity also hides the action bar's right buttons and group
 * selector, and reports the About cell as the current side-menu entry.
 */
package com.fenvotor.android.controller.activity.about;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.ui.base.BaseSideMenuActivity;
import app.ui.about.AboutFragment;
import app.view.ids.ViewIds;

import lib.support.diag.trace.TraceLog;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AboutActivity extends BaseSideMenuActivity {

    @Override
    public SideMenuCellType currentMenuCell() {
        return SideMenuCellType.SideMenuCellType_About;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.getCustomView().findViewById(ViewIds.right_button).setVisibility(View.GONE);
            actionBar.getCustomView().findViewById(ViewIds.right_button_2).setVisibility(View.GONE);
            actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon).setVisibility(View.GONE);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceLog.log(this, "AboutAcitivty", "onCreateView");
        super.onCreate(savedInstanceState);

        // On a fresh start the container is still empty, so a new fragment is made; after
        // recreation the fragment manager has already restored one.
        AboutFragment fragment = (AboutFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);

        if (fragment == null) {

            fragment = new AboutFragment();
            Bundle arguments = new Bundle();

            fragment.setArguments(arguments);
        }

        // Adding only when there is no saved state keeps a restored fragment from getting a second
        // copy on top of it.
        if (savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(ViewIds.frame_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onIdle() {

        AboutFragment cf = (AboutFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        // Requires an AboutFragment in the container, as added in onCreate.
        cf.onIdle();
    }

    @Override
    public void onStateChanged() {

        AboutFragment aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        aboutFragment.onStateChanged();
    }
}
