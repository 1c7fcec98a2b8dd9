/*
 * Hosts the notification email fragment and turns its action-bar items into dialogs. Adding an
 * email opens an alert with one text field limited to 100 characters, and its positive button
 * hands that field to AddEmailClickListener. Deleting asks the fragment to show a confirmation
 * whose listener does the removal. Close brings SettingsActivity forward, and every back press
 * plays a fade-in and push-down transition. The delete item starts disabled on each menu build and
 * is enabled only through setDeleteEnabled.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.NetworkAwareActivity;
import app.settings.AddEmailClickListener;
import app.settings.CancelClickListener;
import app.settings.EditNotificationEmailsFragment;
import app.settings.EmailDeleteConfirmListener;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import support.logging.core.calls.CallLogger;

public class EditNotificationEmailsActivity extends NetworkAwareActivity {
    /**
     * Set in onCreateOptionsMenu; before that it is null and setDeleteEnabled has no effect.
     */
    public MenuItem deleteItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CallLogger.logCall(this, "EditNotificationEmailsActivity", "onCreateView");
        super.onCreate(savedInstanceState);

        // The fragment restored after recreation is reused, and a new one is added only when
        // savedInstanceState is null, so one fragment occupies the content area.
        EditNotificationEmailsFragment emailsManager = (EditNotificationEmailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (emailsManager == null) {
            emailsManager = new EditNotificationEmailsFragment();
            Bundle args = new Bundle();
            emailsManager.setArguments(args);
        }

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, emailsManager);
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuRes.edit_notification_emails_actionbar, menu);

        AppUtils.setMenuItemIcon(this, this.getResources(), menu, ViewIds.action_add_notification_email, StringRes.ADD_EMAIL_ICON_FA, StringRes.MENU_ADD_NOTIFICATION_EMAIL_IMAGE_NAME);

        // Kept so the delete action can be toggled later; a boolean resource decides whether its
        // icon is tinted.
        this.deleteItem = AppUtils.applyMenuItemIcon(this, this.getResources(), menu, ViewIds.action_delete_notification_email, StringRes.DELETE_MENU_ICON_FA, StringRes.MENU_DELETE_IMAGE_NAME, this.getResources().getBoolean(BoolRes.DELETE_MENU_ITEM_TINT_IMAGE));

        AppUtils.setMenuItemIcon(this, this.getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);

        // Each menu build resets delete to disabled, because no state is stored; only a later
        // setDeleteEnabled call turns it on.
        this.setDeleteEnabled(Boolean.FALSE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem theItem) {
        int itemId = theItem.getItemId();
        if (itemId == ViewIds.action_add_notification_email) {
            EditNotificationEmailsFragment emailsManager = (EditNotificationEmailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            CallLogger.logCall(emailsManager.requireActivity(), "EditNotificationEmailsFragment", "addNewNotificationEmailClicked");
            // The dialog and its text field use the fragment's host activity as context, and their
            // strings come from the fragment's resources.
            AlertDialog.Builder builder = new AlertDialog.Builder(emailsManager.requireActivity());
            builder.setTitle(emailsManager.getResources().getString(StringRes.label_user_settings_add_notification_email));
            builder.setMessage(emailsManager.getResources().getString(StringRes.label_user_settings_add_notification_email_message));
            EditText emailInput = new EditText(emailsManager.requireActivity());
            emailInput.setTextColor(androidx.core.content.ContextCompat.c(emailsManager.requireContext(), ColorRes.main_app_text_field_text_color));
            // The filter stops typing at 100 characters, so the add listener never reads a longer
            // value.
            emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            builder.setView(emailInput);
            builder.setPositiveButton(emailsManager.getResources().getString(StringRes.label_user_settings_add_notification_email),
                    new AddEmailClickListener(emailsManager, emailInput));
            builder.setNegativeButton(emailsManager.getResources().getString(StringRes.label_alert_cancel), new CancelClickListener(emailsManager));
            builder.show();
        } else if (itemId == ViewIds.action_delete_notification_email) {
            EditNotificationEmailsFragment emailsManager = (EditNotificationEmailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Deletion runs only through the confirmation listener, not directly from the menu
            // tap.
            emailsManager.showConfirmAlert(emailsManager.getString(StringRes.label_alert_confirm_notification_email_delete_title),
                    emailsManager.getString(StringRes.label_alert_confirm_notification_email_delete_message), new EmailDeleteConfirmListener(emailsManager));
        } else if (itemId == ViewIds.action_close) {
            // Brings SettingsActivity forward, then leaves this screen through onBackPressed so
            // the same exit animation plays.
            Intent intent = new Intent(this, SettingsActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.setFlags(603979776);
            this.startActivity(intent);
            this.onBackPressed();
        } else {
            // Unknown items return false without calling the base class.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed right after the finish triggered by super.onBackPressed so that this exit uses
        // the custom animations.
        this.overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }

    /**
     * Applies the flag straight to the item without storing it, so the next menu build disables
     * delete again.
     */
    public void setDeleteEnabled(Boolean enabled) {
        if(this.deleteItem != null) {
            this.deleteItem.setEnabled(enabled);
        }
    }
}
