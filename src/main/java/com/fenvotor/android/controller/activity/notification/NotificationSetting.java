/*
 * Notification settings screen for one camera. It loads the notification options from the backend,
 * lets the user toggle them per category, and sends the selection back on back or Up. onCreate
 * reads the camera hash, wires the list views and starts getNotifications with an OptionsCallback
 * that holds this activity. setupHeadingList needs categories filled and opens on the last
 * category. loadNotifications and showProgressFor take the activity as a parameter. Selections
 * live in selectedNames, which is shared by every category and each OptionAdapter; onBackPressed
 * turns them into a JSON body for updateCameraNotifications.
 */
package com.fenvotor.android.controller.activity.notification;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.NetworkAwareActivity;
import app.notification.setting.HeadingAdapter;
import app.notification.setting.HeadingItem;
import app.notification.setting.LoadCallback;
import app.notification.setting.OptionAdapter;
import app.notification.setting.OptionFilter;
import app.notification.setting.OptionsCallback;
import app.notification.setting.SettingTarget;
import app.notification.setting.UpdateCallback;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.fenvotor.android.model.camera.field.StringSelectorOptions;

import app.util.AppUtils;

import java.util.ArrayList;

public class NotificationSetting extends NetworkAwareActivity implements AdapterView.OnItemLongClickListener {

    public ListView optionList = null;
    public TextView disableText;

    public RecyclerView headingList = null;
    public ArrayList<String> optionNames = null;
    /**
     * Selected option names across all categories, matched by string. The same name in two
     * categories counts as selected in both. The list is never cleared when the user switches
     * category.
     */
    public ArrayList<String> selectedNames;
    public ArrayList<StringSelectorOptions> options = null;
    /**
     * Index 0 is the category that onBackPressed turns into the single chc flag. Every later
     * category becomes an array under its title.
     */
    public ArrayList<HeadingItem> categories;

    public Boolean expanded = null;
    public OptionAdapter selectorAdapter = null;
    public HeadingAdapter headingAdapter = null;

    public String cameraHash = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.trace(this,"StringSelectorActivity","onCreate");
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_notification_setting);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras nothing is wired and no request starts, so the lists, selectedNames and
        // cameraHash stay null.
        if(extras != null) {
            // A missing hash gives an empty string rather than null.
            cameraHash = extras.getString("camera_hash", "");

            disableText = (TextView) findViewById(ViewIds.cloudAiDisableText);

            optionList = (ListView) findViewById(ViewIds.optionList);
            headingList = (RecyclerView) findViewById(ViewIds.topHeadingList);
            optionList.setLongClickable(true);
            optionList.setOnItemLongClickListener(this);

            showProgress(true,getString(StringRes.please_wait));
            // The stored token is sent as a Bearer authorization value.
            String token = "Bearer " + AppUtils.getToken(this);
            String cycId = AppUtils.getAccountId(this);
            selectedNames = new ArrayList<>();

            Log.e("tokeeen=>",cycId+"=>"+cameraHash);
            ApiClient.getInstance("https://backend.example/").api.getNotifications(cameraHash,cycId,token).enqueue(new OptionsCallback(this));


            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            setTitle(" Notifications");

        }
    }

    /**
     * true shows the loading HUD with title as its detail. false does not simply hide it; it shows
     * title on the content through showHudOnContent instead.
     */
    public final void showProgress(boolean show, String title) {
        if(show) {
            showHud("Loading...", title, true);
        } else {
            this.showHudOnContent(title, null, true, 0.0f);
        }
    }

    /**
     * super is never called, so back does not close the screen here. It only sends the update, and
     * with categories still null it does nothing beyond showing progress.
     */
    @Override
    public void onBackPressed() {

        showProgress(true,getString(StringRes.please_wait));
        String token = "Bearer " + AppUtils.getToken(this);
        String cycId = AppUtils.getAccountId(this);
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        ArrayList<String> names = new ArrayList<>();

        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                HeadingItem headingItem = categories.get(i);
                for (int j = 0; j < headingItem.options.size(); j++) {

                    StringSelectorOptions option = headingItem.options.get(j);
                    // The first category yields only the "chc" flag. It is TRUE when any of its
                    // options is selected.
                    if (i == 0) {
                        try {
                            if (selectedNames.contains(option.getName())) {
                                jsonObject.put("chc", Boolean.TRUE);
                            } else if (!jsonObject.optBoolean("chc")) {
                                // optBoolean is false while chc is absent, so FALSE is written
                                // only until a selected option sets TRUE, and it never overwrites
                                // TRUE. For example, with options A and B and only B selected, A
                                // writes FALSE and then B writes TRUE.
                                jsonObject.put("chc", Boolean.FALSE);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        if (selectedNames.contains(option.getName())) {
                            String p = option.getName();
                            jsonArray.put(p);
                        }
                    }
                }

                // Each later category is written under its title as an array of its selected
                // names, empty when none are selected. For example, selecting a in category X
                // gives {"chc":...,"X":["a"]}. A repeated title overwrites the earlier entry.
                if (i > 0) {
                    try {
                        jsonObject.put(headingItem.title, jsonArray);
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.e("update=>", jsonObject.toString() + "=>" + cameraHash);

            new LinkedTreeMap<>();
            // The org.json text is parsed again into a Gson JsonObject, which the API call takes
            // as its body.
            JsonObject body =
                    (JsonObject) new JsonParser().parse(jsonObject.toString());
              ApiClient.getInstance("https://backend.example/").api.updateCameraNotifications(cameraHash,body,cycId,token).enqueue(new UpdateCallback(this));
        }
    }

    /**
     * Shows one category's options in optionList through a new OptionAdapter that shares
     * selectedNames. position must be a valid index into categories.
     */
    public final void showOptions(int position,boolean isFirst) {

        options = new ArrayList<>();
        // options refers to the category's own list, not a copy, and item clicks later index into
        // it.
        options = categories.get(position).options;

        optionNames = new ArrayList<>();

        for (int i = 0; i < options.size(); i++) {
            Log.e("otpionList=>", options.get(i).getName()+"==>"+ options.get(i).isEnable());
            optionNames.add(options.get(i).getName());
        }

        expanded = true;

        Log.e("selectorList=>", "" + options.size());

        selectorAdapter = new OptionAdapter(this, options, selectedNames,isFirst, new OptionFilter() {
        });
        optionList.setAdapter(selectorAdapter);

        // The click listener is set in a runnable posted to the list, so it takes effect only
        // after the current UI message is done.
        optionList.post(new Runnable() {
            @Override
            public void run() {
                optionList.setOnItemClickListener(new SelectorItemClickListener());
            }
        });

        expanded.booleanValue();
    }

    /**
     * Toggles the clicked option's name in selectedNames. Clicks on disabled options are ignored.
     */
    public class SelectorItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            StringSelectorOptions item = options.get(position);
            if (item.isEnable()){
                if (selectedNames.contains(item.getName())) {
                    selectedNames.remove(item.getName());
                } else {
                    selectedNames.add(item.getName());
                }
                // Hand fresh copies of the selection and the options to the adapter
                selectorAdapter.selected = new ArrayList<>();
                selectorAdapter.options = new ArrayList<>();
                selectorAdapter.selected.addAll(selectedNames);
                selectorAdapter.options.addAll(options);
                selectorAdapter.notifyDataSetChanged();
                Log.e("selected=>",selectedNames.toString());
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses unconsumed, so the registered long-click listener
        // has no effect.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.trace(this,"StringSelectorActivity","onOptionsItemSelected");
        super.onOptionsItemSelected(item);
        // Up goes through the same save path as the back key. The method returns true for every
        // item after super has run.
        if ( item.getItemId() == android.R.id.home ) {
            onBackPressed();
        }
        return true;
    }


    public static void showProgressFor(NotificationSetting notificationSetting, boolean b, String localizedMessage) {
        notificationSetting.showProgress(b,localizedMessage);
    }


    public static void setupHeadingList(NotificationSetting nt){
        // horizontal, reversed
        LinearLayoutManager layoutManager = new LinearLayoutManager(nt, 0, true);
        nt.headingList.setLayoutManager(layoutManager);
        nt.headingAdapter = new HeadingAdapter(nt.categories, new SettingTarget(nt));
        nt.headingList.setAdapter(nt.headingAdapter);
        // Reversed layout puts the last category on the start side, so scrolling there and showing
        // its options opens the screen on that category. categories must be non-empty, since size
        // 0 makes this -1.
        int position = nt.categories.size()-1;
        nt.headingList.scrollToPosition(position);
        nt.showOptions(position,false);

    }

    /**
     * Requests the account's notification summary with no camera hash and hands the reply to
     * LoadCallback.
     */
    public static void loadNotifications(NotificationSetting nt) {
        String token = "Bearer " + AppUtils.getToken(nt);
        String cycId = AppUtils.getAccountId(nt);
        ApiClient.getInstance("https://backend.example/").api.getNotificationsSummary(cycId, token).enqueue(new LoadCallback(nt));
    }

}
