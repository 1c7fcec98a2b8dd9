/*
 * Activity base that watches connectivity and tracks visibility across all its subclasses.
 * onResume installs MenuItemThemeFactory if the inflater has no factory, tints the action bar for
 * reseller builds that have a theme, and registers a receiver that runs checkNetwork on each
 * connectivity broadcast. Static fields shared by all instances track the last started activity,
 * whether it was stopped and whether it had window focus. onStop and onWindowFocusChanged set
 * needsReload from these fields, and the next onStart consumes it by refreshing or marking cameras
 * and restarting auto-start cameras.
 */
package app.ui.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.camera.config.CameraSessionController;
import app.camera.task.AutoStartHelper;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.StringRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkAwareActivity extends BaseActivity {

    /**
     * Shows a retry dialog while there is no network connection. The static fields track the
     * lifecycle of the last started activity, so that stale camera data is refreshed when the
     * application comes back after being stopped without window focus.
     */
    public BroadcastReceiver connectivityReceiver = null;
    public android.app.AlertDialog networkDialog = null;

    /**
     * MenuItemThemeFactory uses this color for menu text and icons. The base returns
     * main_app_dropdown_text_enabled for every view group; subclasses can override it to vary the
     * color by view.
     */
    public int getDropdownTextColor(ViewGroup drawer) {
        return AppUtils.getColor(this, ColorRes.main_app_dropdown_text_enabled);
    }

    /**
     * Parameter types of the two-argument View constructor that MenuItemThemeFactory looks up by
     * reflection.
     */
    public static final Class<?>[] VIEW_CONSTRUCTOR_ARGS = new Class[]{Context.class, AttributeSet.class};

    @Override
    public void onResume() {

        boolean isReseller = getApplicationContext().getResources().getBoolean(BoolRes.RESELLER_APP);
        // A LayoutInflater accepts setFactory only once, so the factory is installed only while
        // none is present.
        if(getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(new MenuItemThemeFactory(this, this));
        }


        if(isReseller) {
            if (ResellerInfoModel.hasAppTheme(this)) {
                // change the background
                ActionBar actionBar = getActionBar();
                if (actionBar != null) actionBar.setBackgroundDrawable(new ColorDrawable(ResellerInfoModel.getAppTheme(getApplicationContext())));
            }
        }

        // The receiver is registered once per instance and kept across pause and resume; onDestroy
        // unregisters it and clears the field.
        if(connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    checkNetwork();
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            registerReceiver(connectivityReceiver, intentFilter);
        }

        super.onResume();
    }

    /**
     * This runs on every connectivity broadcast and from Retry. A showing dialog is always
     * dismissed first, and stale cameras are refreshed if the network is back. If still offline,
     * the block below then builds a fresh dialog.
     */
    public void checkNetwork() {

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline below.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if(networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
            networkDialog = null;

            // Refresh stale cameras when network connection reestablished.
            if(activeNetwork != null && activeNetwork.isConnected()) {
                // Cameras are refreshed only on this transition, where a dialog was showing and
                // the network is up again. A broadcast while online with no dialog refreshes
                // nothing.
                CameraSessionController.instance.refreshStale();
            }
        }

        boolean isConnected = (activeNetwork != null) ? activeNetwork.isConnected() : false;
        if(!isConnected) {
            // After the dismiss above the field is null, so an offline state that persists gets a
            // new dialog. The else branch reshows a dialog that is set but hidden.
            if(networkDialog == null) {
                networkDialog = new android.app.AlertDialog.Builder(this)
                        .setTitle(getBaseContext().getString(StringRes.connection_failed))
                        .setMessage(getBaseContext().getString(StringRes.connection_failed_message))
                        .setPositiveButton(StringRes.RETRY, new RetryClickListener(this)).show();
                // A tap outside does not dismiss the dialog; its Retry button reruns checkNetwork.
                networkDialog.setCanceledOnTouchOutside(false);
            } else {
                if(!networkDialog.isShowing()) networkDialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(connectivityReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the error is logged and teardown continues.
            try {
                unregisterReceiver(connectivityReceiver);
            } catch(IllegalArgumentException e) {
                AppUtils.log(this, getLocalClassName(), "No receiver registered to unregister");
            }
        }
        connectivityReceiver = null;
        super.onDestroy();
    }

    /**
     * These static flags are shared by every NetworkAwareActivity in the process. In onStart,
     * shouldRetry is read and cleared only while a pending needsReload is being handled.
     */
    public static boolean shouldRetry = false;
    public static boolean needsReload = false;
    public static String lastActivityName = null;
    public static boolean wasStopped = false;
    public static boolean hasWindowFocus = false;
    @Override
    public void onStart() {
        AppUtils.log(this, getLocalClassName(), "onStart");
        // Starting resets wasStopped and makes this the tracked activity, so later stop and focus
        // events from other activities are ignored.
        wasStopped = false;
        lastActivityName = getLocalClassName();
        // needsReload is consumed once. If isReloadRequired is true, refreshStale runs; otherwise
        // a set shouldRetry leads to markCameraStale. Auto-start cameras restart either way.
        // Example: with the default isReloadRequired and shouldRetry false, only
        // startAutoStartCameras(true) runs.
        if(needsReload) {
            needsReload = false;
            if(isReloadRequired()) {
                CameraSessionController.instance.refreshStale();
            } else if(shouldRetry){
                CameraSessionController.instance.markCameraStale();
            }
            AutoStartHelper.startAutoStartCameras(true);
            shouldRetry = false;
        }
        super.onStart();
    }

    /**
     * Subclasses return true when coming back should refresh stale cameras instead of only marking
     * them.
     */
    public boolean isReloadRequired() {
        return false;
    }



    @Override
    public void onStop() {
        // Only a stop of the tracked activity counts. If it had already lost focus, needsReload is
        // set here; otherwise onWindowFocusChanged sets it when focus goes.
        if(lastActivityName != null && lastActivityName.equals(getLocalClassName())) {
            wasStopped = true;
            if(!hasWindowFocus) needsReload = true;
        }


        AppUtils.log(this, getLocalClassName(), "onStop");

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppUtils.log(this, getLocalClassName(), "onWindowFocusChanged");
        // Focus changes of other activities are ignored. Losing focus after a stop also sets
        // needsReload, so either order of the two events leads to a reload.
        if(lastActivityName != null && lastActivityName.equals(getLocalClassName())) {
            hasWindowFocus = hasFocus;
            if(!hasFocus&&wasStopped) needsReload = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Depth-first walk that returns only leaf views, leaving out the groups themselves. For
     * example, a group holding an icon and a layout with a label yields [icon, label].
     */
    public List<View> collectChildViews(ViewGroup toSearch) {
        ArrayList<View> views = new ArrayList<>();

        for(int i = 0; i < toSearch.getChildCount(); i++) {
            View next = toSearch.getChildAt(i);
            if(next instanceof ViewGroup) {
                views.addAll(collectChildViews((ViewGroup)next));
            } else {
                views.add(next);
            }

        }
        return views;
    }

    @Override
    public void onPause() {
        AppUtils.log(this, getLocalClassName(), "onPause");
        super.onPause();
    }
}
