/*
 * Lists the session user's timezones by name and hands the chosen timezone's value back to the
 * calling activity as a RESULT_OK extra. onCreate gets the user model from the
 * CameraSessionController singleton. If the singleton or its user is null, ready ends false and
 * onCreate returns early, leaving the list empty and the title unset. The name list is built in
 * the same order as timezones, so a clicked row position indexes straight back into timezones. The
 * close menu item returns to SettingsActivity, while the home button and a selection just go back.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.base.BaseActivity;
import app.ui.adapter.TextListAdapter;
import app.camera.config.CameraSessionController;
import app.view.ids.AnimRes;
import app.view.ids.ViewIds;
import app.view.ids.LayoutRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TimezoneSelectActivity extends BaseActivity {

    public UserModel userModel = null;
    public ListView listView = null;
    public List<CCTimezone> timezones = null;
    public ArrayList<String> timezoneNames = null;
    public TextListAdapter adapter = null;
    /**
     * True once a user model is found; false when the controller instance or its user is null,
     * which stops onCreate before the list is built.
     */
    public boolean ready = false;

    /**
     * Lets the inner click listener call this activity's onBackPressed.
     */
    public TimezoneSelectActivity self = this;

    // ////////
    // onCreate
    // ////////

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.log(this, "TimezoneSelectActivity", "onCreate");

        super.onCreate(savedInstanceState);

        // Starts true; each failed lookup below clears it.
        ready = true;

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(LayoutRes.layout_basic_list_view);

        CameraSessionController cloudManager = CameraSessionController.instance;
        if (cloudManager != null) {
            this.userModel = cloudManager.user;
            if (this.userModel == null) {
                ready = false;
                AppUtils.log(this, "TimezoneSelectActivity", "Null user model");
            }
        } else {
            ready = false;
            AppUtils.log(this, "TimezoneSelectActivity", "Null model");
        }

        if (!ready) {
            return;
        }

        // Row n shows timezones.get(n).name, so a click on the third row resolves to
        // timezones.get(2).value. If getTimezones returns null, no adapter is made and the list
        // view stays empty with no click listener.
        timezones = this.userModel.getTimezones();
        if (timezones != null) {
            timezoneNames = new ArrayList<String>();
            for (CCTimezone timezone : timezones) {
                timezoneNames.add(timezone.name);
            }
            adapter = new TextListAdapter(this, timezoneNames, false);
        }

        // Set the list view to use the list items adapter
        listView = (ListView) findViewById(ViewIds.basic_list_view);
        if (adapter != null) {
            listView.setAdapter(adapter);
            // Posting defers attaching the click listener until the main thread's queue reaches
            // this runnable, which is after onCreate has returned.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // add onItemClick listener
                    listView.setOnItemClickListener(new TimezoneItemClickListener());

                }
            });
        }

        // The title gets one leading space.
        String title = " " + getResources().getString(StringRes.label_user_settings_select_timezone);
        this.setTitle(title);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses a fade-in for the screen being revealed and a push-down for this one leaving. It
        // applies on every exit that goes through here, including after a selection or a menu
        // choice, since both call onBackPressed.
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }

    // /////////////////////////
    // onCreateOptionsMenu
    // /////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.log(this, "TimezoneSelectActivity", "onCreateOptionsMenu");
        this.getMenuInflater().inflate(MenuRes.close_activity_menu, menu);

        AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close,
                StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

    // //////////////////////////
    // onOptionsItemSelected
    // //////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.log(this, "TimezoneSelectActivity", "onOptionsItemSelected");

        super.onOptionsItemSelected(item);

        // Handle item selection
        int itemId = item.getItemId();
        // Home goes straight to onBackPressed. action_close first starts SettingsActivity with
        // CLEAR_TOP and SINGLE_TOP, which clears anything above an existing SettingsActivity and
        // reuses that instance, and then also calls onBackPressed. Any other item is reported as
        // handled without doing anything.
        if (itemId != android.R.id.home) {
            if (itemId != ViewIds.action_close) {
                return true;
            }
            Intent intent = new Intent(this, SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        onBackPressed();
        return true;
    }

    // /////
    // Lifecycle
    // /////

    @Override
    public void onPause() {
        AppUtils.log(this, "TimezoneSelectActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppUtils.log(this, "TimezoneSelectActivity", "onResume");
        super.onResume();
    }

    /**
     * Returns the selected timezone value to the calling activity.
     */
    public class TimezoneItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The extra key comes from a string resource, and the caller must read it with the
            // same key. setResult is called before going back so the result is in place when this
            // activity finishes.
            intent.putExtra(getResources().getString(StringRes.key_timezone_value), timezones.get(position).value);
            setResult(RESULT_OK, intent);
            self.onBackPressed();

        }
    }
}
