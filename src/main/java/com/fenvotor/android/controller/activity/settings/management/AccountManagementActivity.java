/*
 * Account management screen with a delete-account button and a plan-information row. Both controls
 * share one AccountManagementClickListener type, told apart by an integer code: 0 for delete and 1
 * for plan info. The static helper builds a delete-account confirmation dialog for a given
 * instance of this activity. The up button and back both leave with the same custom transition.
 */
package com.fenvotor.android.controller.activity.settings.management;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.ui.base.BaseActivity;
import app.view.ids.AnimRes;
import app.view.ids.ViewIds;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;

import unnamed.AccountManagementClickListener;
import unnamed.DialogDismissListener;

public final class AccountManagementActivity extends BaseActivity {

	/**
	 * setCancelable(false) stops back presses and outside touches from dismissing the dialog, so
	 * only its two buttons close it. OK is wired to the NOOP listener and Cancel to DISMISS.
	 */
	public static final void showDeleteAccountDialog(AccountManagementActivity accountManagementActivity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				accountManagementActivity);

		builder.setTitle(StringRes.delete_account_text);
		builder.setMessage(StringRes.delete_account_alert_message);

		builder.setPositiveButton(StringRes.okay_text, DialogDismissListener.NOOP);
		builder.setNegativeButton(StringRes.cancel_text,
				DialogDismissListener.DISMISS);
		AlertDialog alertDialog = builder.create();

		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(LayoutRes.activity_account_management);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Button deleteAccountButton = (Button) findViewById(ViewIds.deleteAccountButton);
		// The code passed to each listener is how it tells the delete button (0) from the
		// plan-information row (1).
		deleteAccountButton
				.setOnClickListener(new AccountManagementClickListener(0, this));

		RelativeLayout planInfoLayout = (RelativeLayout) findViewById(ViewIds.planInformationLayout);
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
		// Only the home (up) item is consumed, by going back. Every other item returns false, so
		// the system goes on handling it.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Fade-in for the screen being revealed, push-down for this one leaving.
		overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
	}
}
