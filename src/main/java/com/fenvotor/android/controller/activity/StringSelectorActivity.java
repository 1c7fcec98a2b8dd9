/*
 * Shows a list of strings from which the user picks one or several entries, and returns the chosen
 * indices as the result when the screen is left. Callers fill the starting intent through
 * populateIntentForFields or populateIntent, which both end in putSelectorExtras.
 * putSelectorExtras also stores optionLabels in a static field, and populateIntentForFields stores
 * listener the same way, so both are shared with the running activity instead of travelling in the
 * intent. onCreate reads the extras, builds the StringSelectorAdapter and moves the selected
 * indices past separator rows. ItemClickHandler handles taps, and onBackPressed turns the checked
 * rows back into indices that skip those rows. Menus, long presses and value changes are reported
 * to listener while it is set.
 */
package com.fenvotor.android.controller.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.NetworkAwareActivity;
import app.ui.adapter.StringSelectorAdapter;
import app.dialog.OkDialog;
import app.ui.dialog.field.CameraFieldSelector;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class StringSelectorActivity extends NetworkAwareActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * getAddMenuLabel returns a menu resource id, or null to get the close menu; populateMenu is
	 * only called when the inflated menu is not the close menu.
	 */
	public interface SelectorListener {
		public Integer getAddMenuLabel(StringSelectorActivity activity);
		public void populateMenu(Context context, Resources resources, Menu menu);
		public void onMenuActionSelected(StringSelectorActivity activity, int actionId);
		public void onValueChanged(String tag, int position, String item, boolean selected);
		public void onItemSelected(StringSelectorActivity activity, String tag, int position, String item);
	}

	/**
	 * Static, so it is overwritten by every putSelectorExtras call; populateIntent resets it to
	 * null.
	 */
	public static HashMap<String, String> optionLabels;
	/**
	 * Static and set only by populateIntentForFields before the activity starts; onBackPressed
	 * clears it, so one selector's listener is not called from the next one.
	 */
	public static SelectorListener listener;

	public int parentActivityId = 0;
	public ListView listView = null;
	public ArrayList<String> items = null;
	public ArrayList<StringSelectorOptions> selectorOptions = null;
	public ArrayList<Integer> separatorList = null;

	/**
	 * Read with getBoolean in onCreate, so it is false when the extra is absent; it stays null if
	 * onCreate returns early.
	 */
	public Boolean multiSelect = null;
	public StringSelectorAdapter adapter = null;
	public String selectorName = null;

	public String tag = null;
	/**
	 * Set to the opposite of multiSelect at the end of onCreate, so a single-select list closes
	 * after one tap.
	 */
	public Boolean finishOnSelect = false;

	/*
	 * Fills the intent from a camera field selector. For a schedule list a
	 * schedules entry is inserted at position 1 and marked as a separator.
	 */
	public static void populateIntentForFields(
			Context context,
			Intent intent,
			int activityId,
			CameraFieldSelector selector,
			Boolean autoSelectIfNotSet,
			SelectorListener listener,
			String tag,
			HashMap<String,String> hashMap) {

		intent.putExtra(context.getResources().getString(StringRes.key_string_selector_name), selector.name);

		// items and selectorOptions stay parallel, index for index, because ItemClickHandler looks
		// up selectorOptions by the same list position it uses for items.
		ArrayList<String> items = new ArrayList<>();
		ArrayList<StringSelectorOptions> selectorOptions = new ArrayList<>();
		for (CameraFieldOption option : selector.visibleOptions) {
			String label = AppUtils.getOptionLabel(context, selector.name, option.getValue(), option.getIdentifier());
			items.add(label);
			StringSelectorOptions stringSelectorOptions = new StringSelectorOptions(label, option.isEnabled());
			selectorOptions.add(stringSelectorOptions);
		}

		ArrayList<Integer> separatorList = new ArrayList<>();
		if (selector.isScheduleList()) {
			// The schedules row goes in at index 1 of both lists to keep them aligned; this needs
			// at least one visible option, as add(1, …) on an empty list throws
			// IndexOutOfBoundsException.
			items.add(1, context.getResources().getString(StringRes.title_schedules));
			// The selector's own indices do not count this row, so onCreate shifts them: with a
			// separator at 1, selected indices [1, 2] become list positions [2, 3].
			separatorList.add(1);

			StringSelectorOptions stringSelectorOptions = new StringSelectorOptions(context.getResources().getString(StringRes.title_schedules), true);
			selectorOptions.add(1, stringSelectorOptions);
		}

		putSelectorExtras(context,
				intent,
				activityId,
				items,
				(ArrayList<Integer>)selector.selectedIndices,
				selector.isMultiSelect(),
				AppUtils.getFieldTitle(context, selector.name, selector.identifier),
				separatorList,
				autoSelectIfNotSet,
				tag,
				hashMap,
				selectorOptions);

		StringSelectorActivity.listener = listener;
	}

	public static void populateIntent(Context context, Intent intent, int activityId, ArrayList<String> items, ArrayList<Integer> selectedIndices, Boolean isMultiSelect, String title) {
		// Passes no separators, tag, labels or options, so onCreate builds the adapter without
		// options; the static listener is left as it was.
		putSelectorExtras(context, intent, activityId, items, selectedIndices, isMultiSelect, title, null, true, null, null, null);
	}

	public static void putSelectorExtras(
			Context context,
			Intent intent,
			int activityId,
			ArrayList<String> items,
			ArrayList<Integer> selectedIndices,
			Boolean isMultiSelect,
			String title,
			ArrayList<Integer> separatorList,
			Boolean autoSelectIfNotSet,
			String tag,
			HashMap<String, String> hashMap,
			ArrayList<StringSelectorOptions> selectorOptions) {
		StringSelectorActivity.optionLabels = hashMap;

		Resources resources = context.getResources();
		// Each extra is written only when non-null, so onCreate gets null for a missing list or
		// string and false for a missing boolean.
		if (items != null) {
			intent.putExtra(resources.getString(StringRes.key_string_selector_list), items);
		}

		if (selectorOptions != null) {
			intent.putParcelableArrayListExtra(resources.getString(StringRes.key_string_selector_list_), selectorOptions);
		}

		if (selectedIndices != null) {
			intent.putExtra(resources.getString(StringRes.key_string_selector_selected_list), selectedIndices);
		}

		if (isMultiSelect != null){
			intent.putExtra(resources.getString(StringRes.key_string_selector_is_multiselect), isMultiSelect);
		}

		if (autoSelectIfNotSet != null) {
			intent.putExtra(resources.getString(StringRes.key_string_selector_auto_select_if_no_selected), autoSelectIfNotSet);
		}

		if (title != null) {
			intent.putExtra(resources.getString(StringRes.key_string_selector_title), title);
		}

		if (separatorList != null) {
			intent.putExtra(resources.getString(StringRes.key_string_selector_separator_list), separatorList);
		}

		if (tag != null) {
			intent.putExtra(resources.getString(StringRes.key_string_selector_tag), tag);
		}

		// The parent id is always written; onCreate reads 0 when it is missing, which takes the
		// default branch of the close action.
		intent.putExtra(resources.getString(StringRes.key_parent_activity_id), activityId);

	}

	/**
	 * While loading, a progress HUD is shown; once done, the HUD is replaced, and a dialog appears
	 * only if a title or message was given.
	 */
	public void setBusy(boolean isLoading, String title, String message) {
		if (isLoading) {
			showHud(getString(StringRes.label_updating), null, true);
		} else {
			showHudOnContent(null, null, true, 0.0F);
			if (title != null || message != null) {
				OkDialog.show(this, title, message, null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		listener = null;

		ArrayList<Integer> selectedValues = new ArrayList<Integer>();

		// adapter is null when onCreate returned early for missing extras or items, and the result
		// is then an empty list.
		if (adapter != null) {
			SparseBooleanArray selectedItems = adapter.checkedStates;
			int indentedItems = 0;
			// Turns list positions back into source indices by subtracting the indented rows met
			// so far. With a separator at 1 and positions 2 and 3 checked, the loop yields 1 and
			// 2, the reverse of the shift in onCreate.
			for (int i = 0; i < items.size(); i++) {
				 if (adapter.isIndented(i)) {
					 indentedItems++;
				 } else {
					 if (selectedItems.get(i)) {
						 selectedValues.add(i - indentedItems);
					 }
				 }
			}
		}

		Intent intent = new Intent();
		intent.putExtra(getResources().getString(StringRes.key_string_selector_selected_list_response), selectedValues );
		if (selectorName != null) {
			intent.putExtra(getResources().getString(StringRes.key_string_selector_name), selectorName );
		}

		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(RESULT_OK, intent);

		super.onBackPressed();
		overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.log(this, "StringSelectorActivity", "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.layout_basic_list_view);

		Bundle extras = getIntent().getExtras();

		// Returning here leaves adapter null, so a later back press returns an empty selection.
		if (extras == null) {
			return;
		}

		selectorName = extras.getString(getResources().getString(StringRes.key_string_selector_name));

		items = extras.getStringArrayList(getResources().getString(StringRes.key_string_selector_list));
		selectorOptions = extras.getParcelableArrayList(getResources().getString(StringRes.key_string_selector_list_));
		if (items == null) {
			return;
		}
		// With a missing extra getBoolean gives false, so the list falls back to single select.
		multiSelect = extras.getBoolean(getResources().getString(StringRes.key_string_selector_is_multiselect));

		boolean autoSelectIfNotSet = extras.getBoolean(getResources().getString(StringRes.key_string_selector_auto_select_if_no_selected));

		tag = extras.getString(getResources().getString(StringRes.key_string_selector_tag));
		if (selectorOptions != null) {
			adapter = new StringSelectorAdapter(this, items, multiSelect, autoSelectIfNotSet, selectorOptions);
		} else {
			adapter = new StringSelectorAdapter(this, items, multiSelect, autoSelectIfNotSet);
		}
		listView = findViewById(ViewIds.basic_list_view);
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(this);

		if (adapter != null) {
			listView.setAdapter(adapter);

			// The click listener is installed from a posted runnable, so taps handled before that
			// runnable runs are not processed.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setOnItemClickListener(new ItemClickHandler());
				}
			});
		}

		ArrayList<Integer> selectedIndices = extras.getIntegerArrayList(getResources().getString(StringRes.key_string_selector_selected_list));

		separatorList = extras.getIntegerArrayList(getResources().getString(StringRes.key_string_selector_separator_list));
		// The shift runs only when there are both separators and selected indices; otherwise the
		// indices are used as given.
		if (separatorList != null && separatorList.size() > 0 && selectedIndices != null) {
			adapter.indentedPositions = separatorList == null ? new ArrayList<>() : separatorList;
			// shift the selected indices past the separator rows
			ArrayList<Integer> relativeSelectedIndices = new ArrayList<>();
			for (Integer selectedIndex : selectedIndices) {
				for (Integer separatedIndex : separatorList) {
					// Each separator at or before the current index pushes it one row down. With
					// separators [1], selected [0, 1, 2] become [0, 2, 3]; for this to work the
					// separator list must be in ascending order.
					if (separatedIndex <= selectedIndex)
						selectedIndex++;
				}
				relativeSelectedIndices.add(selectedIndex);
			}
			selectedIndices = relativeSelectedIndices;
		}

		// An empty or missing selection clears the adapter rather than leaving any default checks.
		if (selectedIndices != null && selectedIndices.size() > 0) {
			adapter.selectPositions(selectedIndices);
		} else {
			adapter.clearSelection();
		}

		parentActivityId = extras.getInt(getResources().getString(StringRes.key_parent_activity_id), 0);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		String title = extras.getString(getResources().getString(StringRes.key_string_selector_title));
		if (title != null && title.length() > 0) {
			// A space is put before the title, and an empty title keeps the default one.
			this.setTitle(" " + title);
		}

		// Unboxes multiSelect; it is always set by this point because the early returns above come
		// before it.
		finishOnSelect = !multiSelect;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AppUtils.log(this, "StringSelectorActivity", "onCreateOptionsMenu");

		MenuInflater menuInflater = getMenuInflater();

        // A listener may supply its own menu resource; null, or no listener, gives the close menu.
        Integer menuId = (listener != null) ? listener.getAddMenuLabel(this) : null;
        if (menuId == null) {
            menuId = MenuRes.close_activity_menu;
        }

        menuInflater.inflate(menuId, menu);

        boolean isCrossMenu = (menuId == MenuRes.close_activity_menu);
        if (isCrossMenu) {
            AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON,  StringRes.MENU_CLOSE_IMAGE_NAME);
        } else if (listener != null) {
            listener.populateMenu(this, this.getResources(), menu);
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		AppUtils.log(this, "StringSelectorActivity", "onOptionsItemSelected");
		super.onOptionsItemSelected(menuItem);

		int actionId = menuItem.getItemId();

		// onBackPressed clears listener, so for the home item the else branch below does nothing.
		if(actionId == android.R.id.home) {
			onBackPressed();
		}

		if(actionId == ViewIds.action_close) {
			// go back to the screen of the parent activity
			switch (parentActivityId) {
			case 1:
				final Intent intentcam = new Intent(StringSelectorActivity.this, CamerasActivity.class);
				intentcam.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentcam);
				break;

			case 3:
				final Intent intentset = new Intent(StringSelectorActivity.this, SettingsActivity.class);
				intentset.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentset);
				break;

			case 2:
				final Intent intent = new Intent(StringSelectorActivity.this, SchedulesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case 5:
				final Intent intenttl = new Intent(StringSelectorActivity.this, TimelineActivity.class);
				intenttl.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intenttl);
				break;

			default:
				// Unknown ids, including the default 0, start no screen and only set the
				// transition animation.
				overridePendingTransition( AnimRes.fadein, AnimRes.push_right_out );
				break;
			}
			onBackPressed();
		} else {
			if (listener != null) {
				listener.onMenuActionSelected(this, actionId);
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		AppUtils.log(this, "StringSelectorActivity", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		AppUtils.log(this, "StringSelectorActivity", "onResume");
		super.onResume();
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// The raw list position is passed on, without the separator adjustment that
			// onBackPressed applies.
			listener.onItemSelected(this, tag, position, adapter.getItem(position));
		}
		return true;
    }

	public class ItemClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {

			// Taps on disabled options are ignored; the position indexes selectorOptions directly,
			// including the inserted schedules row.
			if (selectorOptions != null) {
				StringSelectorOptions selectorOption = selectorOptions.get(position);
				if (!selectorOption.isEnable()) {
					return;
				}
			}

			// Separator rows cannot be selected.
			if (adapter.isIndented(position)) {
				return;
			}

			// In multi-select, position 0 is an exclusive entry: tapping it clears every other
			// check, and tapping any other row removes the check on 0.
			if (multiSelect) {
				if (position == 0) {
					adapter.clearSelection();
				} else {
					adapter.checkedStates.delete(0);
					adapter.notifyDataSetChanged();
				}
			}

			boolean value = adapter.toggleSelection(position);
			if (multiSelect) {
				// If checkedStates holds no entries after the toggle, row 0 is checked again. With
				// only 3 checked, tapping 3 unchecks it and row 0 returns.
				if (adapter.checkedStates.size() == 0) {
					adapter.selectPosition(0);
				}
			}

			if (listener != null) {
				// value is what toggleSelection returned, and position is the raw list position.
				listener.onValueChanged(tag, position, adapter.getItem(position), value);
			}

			if (finishOnSelect) {
				onBackPressed();
			}
		}
	}

}
