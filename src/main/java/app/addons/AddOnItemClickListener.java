/*
 * Toggles the tapped row's add-on string in the activity's user selection, then refreshes the
 * adapter. The adapter receives new copies of both lists, so after the first tap it no longer
 * shares list objects with the activity.
 */
package app.addons;

import android.view.View;
import android.widget.AdapterView;

import com.fenvotor.android.controller.activity.addons.ManageAddOns;

import java.util.ArrayList;

public final class AddOnItemClickListener implements AdapterView.OnItemClickListener {
    public final ManageAddOns activity;

    public AddOnItemClickListener(ManageAddOns manageAddOns) {
        this.activity = manageAddOns;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The test matches whole entries, as the removal does.
        // Toggle the tapped add-on in the user's selection
        if (this.activity.userSelectedAddOnsList.contains(this.activity.getAddOnList().get(position))) {
            ArrayList<String> selectedList = this.activity.userSelectedAddOnsList;
            // remove(Object) drops only the first equal entry, so a duplicate entry in the
            // selection would keep the row checked.
            selectedList.remove(this.activity.getAddOnList().get(position));
        } else {
            ArrayList<String> selectedList = this.activity.userSelectedAddOnsList;
            selectedList.add(this.activity.getAddOnList().get(position));
        }
        AddOnsAdapter addOnsAdapter = this.activity.addOnsAdapter;
        ArrayList<String> addOnList = this.activity.getAddOnList();
        ArrayList<String> userSelected = this.activity.userSelectedAddOnsList;
        // The click position indexes the activity's add-on list, so the adapter's rows must match
        // it. Copying both lists here resyncs them before notifyDataSetChanged redraws.
        addOnsAdapter.selectedItems = new ArrayList<>();
        addOnsAdapter.items = new ArrayList<>();
        addOnsAdapter.selectedItems.addAll(userSelected);
        addOnsAdapter.items.addAll(addOnList);
        addOnsAdapter.notifyDataSetChanged();
    }
}
