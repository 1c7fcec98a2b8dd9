/*
 * Edits one camera's add-ons through three ApiClient requests: onCreate authorizes the device,
 * loadAddOns fetches the account's add-on types, and onBackPressed sends userSelectedAddOnsList
 * for the camera hash. Each request carries the device id and a bearer token, shows the progress
 * HUD first, and gives this activity to its callback, which carries the flow on.
 */
package com.fenvotor.android.controller.activity.addons;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import app.addons.AddOnItemClickListener;
import app.addons.AddOnsAdapter;
import app.addons.AddOnsFetchCallback;
import app.addons.AddOnsUpdateCallback;
import app.addons.UserIdCallback;
import app.api.ApiClient;
import app.ui.base.NetworkAwareActivity;
import app.util.AppUtils;
import app.view.ids.StringRes;

import com.google.gson.JsonArray;

import java.util.ArrayList;

/**
 * The add-ons of one camera (key_camera_hash): the account's add-on types, with the camera's own
 * checked. Taps toggle them; leaving through back sends the selection and closes once answered.
 */
public class ManageAddOns extends NetworkAwareActivity {

    /**
     * Every request in this class goes through ApiClient built with this base address.
     */
    public static final String BASE_URL = "https://server.example/";

    /**
     * Stays null when the intent has no key_camera_hash extra; back then just leaves without
     * sending anything.
     */
    public String hash = null;
    /**
     * loadAddOns sends this as is, so it must be set before that call.
     */
    public String userId = null;
    /**
     * The add-ons onBackPressed sends, in list order; duplicates would be sent as they stand.
     */
    public ArrayList<String> userSelectedAddOnsList = new ArrayList<>();
    public ArrayList<String> addOnList = new ArrayList<>();
    /**
     * Null until the list is shown; while it is null, back leaves without saving.
     */
    public AddOnsAdapter addOnsAdapter = null;
    public ListView listView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AddOnItemClickListener(this));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hash = extras.getString(getString(StringRes.key_camera_hash));
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The HUD goes up before authorize so the screen waits until UserIdCallback answers.
        showProgress(true, getString(StringRes.please_wait));
        ApiClient.getInstance(BASE_URL).api.authorize(AppUtils.getDeviceId(this), bearer(this))
                .enqueue(new UserIdCallback(this));
    }

    public ArrayList<String> getAddOnList() {
        return addOnList;
    }

    /** The account's add-on types; AddOnsFetchCallback lists them. */
    public static void loadAddOns(ManageAddOns activity) {
        ApiClient.getInstance(BASE_URL).api.getUserAddons(activity.userId, AppUtils.getDeviceId(activity), bearer(activity))
                .enqueue(new AddOnsFetchCallback(activity));
    }

    public static void setProgress(ManageAddOns activity, boolean show, String message) {
        activity.showProgress(show, message);
    }

    /**
     * False does not hide the HUD here; it calls showHudOnContent with the title and 0.0f.
     */
    public final void showProgress(boolean show, String title) {
        if (show) {
            showHud(title, null, true);
        } else {
            showHudOnContent(title, null, true, 0.0f);
        }
    }

    private static String bearer(ManageAddOns activity) {
        return "Bearer " + AppUtils.getAccessToken(activity);
    }

    /** Sends the selection once the list is loaded; AddOnsUpdateCallback closes the screen. */
    @Override
    public void onBackPressed() {
        // Example: back pressed before the add-ons arrive finds addOnsAdapter null, so the screen
        // closes at once and sends nothing.
        if (addOnsAdapter == null || hash == null) {
            super.onBackPressed();
            return;
        }
        showProgress(true, getString(StringRes.please_wait));
        // The JSON array is built in the order of userSelectedAddOnsList; an empty list sends an
        // empty array.
        JsonArray body = new JsonArray();
        for (String addOn : userSelectedAddOnsList) {
            body.add(addOn);
        }
        ApiClient.getInstance(BASE_URL).api.updateCameraAddons(hash, body, AppUtils.getDeviceId(this), bearer(this))
                .enqueue(new AddOnsUpdateCallback(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it saves the selection just as back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
