package com.fenvotor.android.controller.activity.settings.management;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.RelativeLayout;

import client.android.app.controller.activity.BaseActivity;
import client.android.app.res.RAnim;
import client.android.app.res.RId;
import client.android.app.res.RLayout;
import client.android.app.res.RString;

import unnamed.AccountManagementClickListener;
import unnamed.DialogDismissListener;

/**
 * Account screen where the delete button and the plan information row share
 * AccountManagementClickListener, told apart by the integer passed in.
 */
public final class AccountManagementActivity extends BaseActivity {

	/**
	 * setCancelable(false) means back presses and outside touches do not close the dialog. Only
	 * its two buttons do.
	 */
	public static final void showDeleteAccountDialog(AccountManagementActivity accountManagementActivity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				accountManagementActivity);

		builder.setTitle(RString.delete_account_text);
		builder.setMessage(RString.delete_account_alert_message);

		builder.setPositiveButton(RString.okay_text, DialogDismissListener.NOOP);
		builder.setNegativeButton(RString.cancel_text,
				DialogDismissListener.DISMISS);
		AlertDialog alertDialog = builder.create();

		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(RLayout.activity_account_management);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Button deleteAccountButton = (Button) findViewById(RId.deleteAccountButton);
		// The integer tells the shared listener which view it serves: 0 for the delete button, 1
		// for the plan row.
		deleteAccountButton
				.setOnClickListener(new AccountManagementClickListener(0, this));

		RelativeLayout planInfoLayout = (RelativeLayout) findViewById(RId.planInformationLayout);
		planInfoLayout
				.setOnClickListener(new AccountManagementClickListener(1, this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		// Only home is consumed. Other items return false and are not passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onBackPressed() {
		// The exit transition matches the other settings screens: fade in, push down out.
		super.onBackPressed();
		overridePendingTransition(RAnim.fadein, RAnim.push_down_out);
	}
}
