/*
 * Handles a tap on a heading row: it marks only the tapped category as selected, refreshes the
 * heading list, toggles the disable text and asks the setting screen to show that category's
 * options. All state is reached by casting adapter.target to SettingTarget, so the cast fails for
 * any other NotificationTarget.
 */
package app.notification.setting;

import android.util.Log;
import android.view.View;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;

public class HeadingClickListener implements View.OnClickListener {
    public final HeadingAdapter adapter;
    public final int position;

    public HeadingClickListener(HeadingAdapter adapter1, int i) {
        adapter = adapter1;
        position = i;
    }

    public void onClick(View view) {
        // position indexes setting.categories directly, so it relies on that list matching the
        // rows the adapter bound.
        HeadingItem option = (HeadingItem)((SettingTarget)adapter.target).setting.categories.get(position);
        Log.e("heading=>", option.title);
        // The disable text shows only for the "classifications" heading, and only while
        // GalreRoManager.loading is false.
        if (option.title.equalsIgnoreCase("classifications")) {
            ((SettingTarget)adapter.target).setting.disableText.setVisibility(GalreRoManager.loading ? View.GONE : View.VISIBLE);
        } else {
            ((SettingTarget)adapter.target).setting.disableText.setVisibility(View.GONE);
        }
        // Clears every other flag so exactly one heading is selected; e.g. tapping position 2 of 4
        // leaves only index 2 true.
        for (int i = 0; i < ((SettingTarget)adapter.target).setting.categories.size(); ++i) {
            option = (HeadingItem)((SettingTarget)adapter.target).setting.categories.get(i);
            if (i == position) {
                option.selected = true;
            } else {
                option.selected = false;
            }
        }
        ((SettingTarget)adapter.target).setting.headingAdapter.items = ((SettingTarget)adapter.target).setting.categories;
        ((SettingTarget)adapter.target).setting.headingAdapter.notifyDataSetChanged();
        // The second argument to showOptions is true only for the first heading.
        if (position == 0) {
            ((SettingTarget)adapter.target).setting.showOptions(position, true);
        } else {
            ((SettingTarget)adapter.target).setting.showOptions(position, false);
        }
    }
}
