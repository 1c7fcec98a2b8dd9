/*
 * Lists the user's NAS storage entries by name using an adapter owned by NasListSettingsActivity.
 * A tap shows details, a long press asks to delete, and the empty-state button opens the
 * activity's add form. onCreateView registers this fragment as a camera-state listener on the
 * session's camera repository and as a NAS listener on the user model, then requests a refresh;
 * onNasListUpdate refills the adapter. Deletes go through runEdgeStorageCommand, after which
 * onStateUpdated requests the list again and onStateChanged shows an alert. onPause removes the
 * listeners and onResume adds them back.
 */
package app.settings;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraTasks;
import app.camera.settings2.NasConfig;
import app.camera.settings2.NasConfigList;
import app.net.request.ResultCode;
import app.dialog.EditTextObjectList;
import app.dialog.OkDialog.ResultCallback;
import app.ui.base.BaseModelFragment;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import app.util.AppUtils;

import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.HashMap;

public class NasListFragment extends BaseModelFragment implements CameraTasks.CameraStateListener, UserModel.NasListUpdateListener {
	public String TAG = "Nas List";

    public RelativeLayout emptyLayout = null;
    public Button addButton = null;
	
	public ListView						nasListView = null;
	public CameraTasks						nasManager = null;
	public UserModel						userModel = null;
	public AlertDialog 					detailDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.log(this.requireActivity(), TAG, "onCreateView");

		View view = inflater.inflate(LayoutRes.activity_nas_list_settings, container,false);

		final NasListSettingsActivity activity = (NasListSettingsActivity)this.requireActivity();
		// And hook up the list view
		this.nasListView = (ListView)view.findViewById(ViewIds.nas_list);
		this.nasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Get the information for our NAS
				NasConfig nasItem = CameraSessionController.instance.user.getNasItemList().get(position);
				
				// Format arguments are name, IP, share name and user, in that order.
				String message = String.format(NasListFragment.this.getString(StringRes.Edge_Storage_device_information_message), nasItem.name, nasItem.ip, nasItem.shareName, nasItem.user);
				NasListFragment.this.detailDialog = new AlertDialog.Builder(NasListFragment.this.requireActivity())
			         .setTitle(NasListFragment.this.requireContext().getString(StringRes.Edge_Storage_device_information_title))
			         .setMessage(message)
			         .setPositiveButton("Ok", null)
			         .show();
				
				   // The message view is looked up after show(), because the dialog builds its
				   // views only then; the message is shown in monospace.
				   TextView textView = (TextView) NasListFragment.this.detailDialog.findViewById(android.R.id.message);
				   textView.setTypeface(Typeface.MONOSPACE); 
				   NasListFragment.this.detailDialog.setCanceledOnTouchOutside(false);
			}
		});
		
		this.nasListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				
				NasConfig nasItem = NasListFragment.this.userModel.getNasItemList().get(position);
								    		
				NasListFragment.this.showConfirmAlert(NasListFragment.this.getString(StringRes.Edge_Storage_delete_nas_title),
							   NasListFragment.this.getResources().getString(StringRes.Edge_Storage_delete_nas_description, nasItem.name),
						       new ResultCallback() {

								@Override
								public void onResult(boolean result) {
									// Check if the deletion was confirmed
									if (result) {										
										// Try to delete
										NasConfig nasItem = NasListFragment.this.userModel.getNasItemList().get(position);
										NasListFragment.this.removeItem(nasItem);
									}
								}
		    	});
		    	
		    	// Returning true stops a normal click from also opening the detail dialog.
		    	return true; // consume
			}
		});

		// The adapter belongs to the activity, so rows survive when this view is rebuilt.
		this.nasListView.setAdapter(activity.adapter);
		this.emptyLayout = (RelativeLayout) view.findViewById(ViewIds.no_nas_list_added_layout);
		this.addButton = (Button)view.findViewById(ViewIds.no_nas_list_button);
		if(this.addButton != null) {
			this.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NasListSettingsActivity nasListSetting = (NasListSettingsActivity) NasListFragment.this.requireActivity();
					EditTextObjectList nasItem = new EditTextObjectList();
					nasListSetting.showNasForm(nasListSetting, nasItem);
				}
			});
		}

		this.updateEmptyView();
		
		// Ensure that we have a model
        CameraSessionController cInstance = CameraSessionController.instance;
        this.nasManager = cInstance.cameraRepository;
        this.userModel = cInstance.user;

        // Guarded so that the same registration in onResume does not add this fragment twice.
        if (!this.nasManager.stateListeners.contains(this)) {
			  this.nasManager.stateListeners.add(this);
		}
        
        this.userModel.addNasListener(this);
        // The screen clears the names it was opened with; the list comes from this refresh.
        this.userModel.refreshNasList();
        return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listen again after a pause; onPause removes the listeners.
		if (!this.nasManager.stateListeners.contains(this)) {
			  this.nasManager.stateListeners.add(this);
		}
		this.userModel.addNasListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleanup
       
        if (this.nasManager.stateListeners.contains(this)) {
			  this.nasManager.stateListeners.remove(this);
		}
        
        this.userModel.removeNasListener(this);
        
	}

	
	@Override
	public void onStateChanged(ResultCode resultCode, HashMap<String, Object> stateMap, String name) {
		
			// Generic failure text is used unless the state map has "alert_Title"; in that case
			// the description is read from "alert_Description" as well.
			String title = this.getResources().getString(StringRes.Edge_Storage_operation_failed_title);
			String message = this.getResources().getString(StringRes.Edge_Storage_operation_failed_message);
			if(stateMap.containsKey("alert_Title")){
				title = (String)stateMap.get("alert_Title");
				message = (String)stateMap.get("alert_Description");
			}
	        		
		this.showAlert(title, message );
	
	}

	@Override
	public void onStateUpdated(ResultCode resultCode, HashMap<String, Object> stateMap, String name) {

		CameraSessionController cInstance = CameraSessionController.instance;
		
		if (cInstance.user != null) {
			// Registers again and asks for a fresh list, whose result arrives in onNasListUpdate.
			cInstance.user.addNasListener(this);
			cInstance.user.refreshNasList();
			
		}
	}
	
	@Override
	public void onNasListUpdate(NasConfigList nasList) {
			
		final NasListSettingsActivity activity = (NasListSettingsActivity)this.requireActivity();

		ArrayList<String> nasListItems = nasList.getNames();
        // Replaces all rows with the names just received, then updates the empty-state view to
        // match.
        activity.adapter.clear();
        activity.adapter.addAll(nasListItems);
		activity.adapter.notifyDataSetChanged();
		this.updateEmptyView();
	}
	
	
	private void removeItem(NasConfig nasItem){
			 // Ask the manager to remove this NAS
			 if (nasItem != null) {									
				  NasConfig editNas = nasItem;
					
				  // Sends the item's JSON and name with a "remove_nas" command; the list only
				  // changes after a later refresh.
				  this.nasManager.runEdgeStorageCommand(null, "nas", "remove_nas", null, editNas.toJson().toString(), false, editNas.name, 0);
			 }
	}

	@Override
	public void initModel(Bundle savedInstanceState) {
		
	}

	@Override
	public String getLogTag() {
		return null;
	}
	
	public final void updateEmptyView()
	{
		// The empty layout shows only when the adapter has no rows.
		if(this.nasListView.getAdapter().getCount() < 1) {
			this.emptyLayout.setVisibility(View.VISIBLE);
		} else {
			this.emptyLayout.setVisibility(View.GONE);
		}
	}
		
}
