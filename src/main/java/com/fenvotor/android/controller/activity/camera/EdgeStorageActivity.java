/*
 * Hosts an EdgeStorageFragment for one camera hash and drives its toolbar: back, a refresh button
 * that reloads the current storage, and a save button that sends SD and NAS storage settings
 * through the recording loader's "edit" action. All storage state lives on the fragment; the
 * activity reads its fields directly through findFragmentById. The public backAllowed flag is
 * cleared when a save starts and set again only by resetButtons. While it is false, back
 * navigation is ignored and setButtonsEnabled cannot enable refresh or save. Leaving by back
 * detaches the fragment's listeners and cancels the model's pending storage task.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.ui.base.NetworkAwareActivity;
import app.camera.settings.EdgeStorageFragment;
import app.camera.settings.EdgeStorageRefreshTask;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.storage.config.StorageConfig;
import app.media.timeline.RecordingConfig.StorageLocation;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.util.AppUtils;

import com.joanzapata.iconify.widget.IconTextView;

import lib.support.diag.trace.TraceLog;

import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

public class EdgeStorageActivity extends NetworkAwareActivity {
	
	/**
	 * Save lock: false while an edit request is in flight; read by onBackPressed and
	 * setButtonsEnabled, written by the save handler and resetButtons.
	 */
	public boolean backAllowed = true;

	@Override
	public void onBackPressed() {
		// When the lock is set, back is swallowed entirely: no finish, no animation, no cleanup.
		if (backAllowed) {
			super.onBackPressed();
			overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
			
			// Remove listeners
			EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (fragment != null) {
				if (fragment.cameraModel != null && fragment.cameraModel.stateListeners.contains(fragment)) {
					fragment.cameraModel.stateListeners.remove(fragment);
				}
				if (fragment.userModel != null) {
					fragment.userModel.removeNasListener(fragment);
				}
				if (fragment.cameraModel != null && fragment.cameraModel.edgeStorageTask != null) {
					fragment.cameraModel.edgeStorageTask.cancel(true);
					fragment.cameraModel.edgeStorageTask = null;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceLog.logCall(this, EdgeStorageActivity.class.getSimpleName(), "onCreateView");
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		EdgeStorageFragment storageFragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Same reuse rule as above; only the camera hash is forwarded to a newly built fragment.
		if (storageFragment == null && extras != null) {
			String key = getResources().getString(StringRes.key_camera_hash);
			String camera_hash = getIntent().getExtras().getString(key);
			storageFragment = new EdgeStorageFragment();
			Bundle arg = new Bundle();
			arg.putString(key, camera_hash);
			storageFragment.setArguments(arg);

		}

		// Only the first creation adds the fragment; on recreation the framework restores it.
		if (savedInstanceState == null && storageFragment != null) {
			FragmentManager dfm = getSupportFragmentManager();
			androidx.fragment.app.FragmentTransaction trans = dfm.beginTransaction();
			trans.add(android.R.id.content, storageFragment);
			trans.commit();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The toolbar is configured here rather than in onCreate, so all of this reruns whenever
		// the options menu is created.
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);

			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(LayoutRes.upgrade_center_toolbar);

			//Action to exit activity
			IconTextView back = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.back_button);
			// The braces text is an Iconify token that IconTextView renders as a font glyph.
			back.setText("{fa-chevron-left}",TextView.BufferType.NORMAL);
			//Remove the badge
			TextView actionBarbadge = (TextView) actionBar.getCustomView().findViewById(ViewIds.badgeIcon);
			actionBarbadge.setVisibility(View.GONE);

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			// Puts the refresh glyph on right_button before that same button is wired below as
			// refresh.
			setRefreshIcon();
			
			IconTextView refreshButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button);
			if (refreshButton != null) {
				refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
						// Refresh is ignored while the camera model reports busy; otherwise the
						// status label shows the processing text and the current storage is
						// switched to again.
						if (fragment != null && !fragment.cameraModel.isBusy()) {
							fragment.diskStatusLabel.setText(String.format(fragment.getResources().getString(StringRes.Edge_Storage_disk_status_processing)));
							fragment.switchStorage(fragment.currentStorage, false, 0);
						}
					}
				});
			}
			
			IconTextView saveButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button_2);
			if (saveButton != null) {
				String saveButtonIcon = "{fa-floppy-o}";
				saveButton.setText(saveButtonIcon,TextView.BufferType.NORMAL);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
						if (fragment != null) {
							StorageLocation newStorageLocationNAS = StorageLocation.STORAGE_NAS;
							StorageLocation newStorageLocationSD = StorageLocation.STORAGE_SD;
							HashMap<String, Object> cameras = new HashMap<String, Object>();
							// The camera is found by the fragment's hash; if none matches, the
							// click does nothing.
							CameraItem camera = fragment.cameraModel.findCameraByToken(fragment.cameraHash);
							if (camera != null) {
								// Defaults are the camera's stored events for each mode; edited
								// settings on the fragment replace them when present.
								String dataSD = camera.data.getEventForMode(newStorageLocationSD).toJson().toString();
								String dataNAS = camera.data.getEventForMode(newStorageLocationNAS).toJson().toString();
								if (fragment.sdStorage != null) {
									dataSD = fragment.sdStorage.toJson().toString();
								}
								if (fragment.nasStorage != null) {
									dataNAS = fragment.nasStorage.toJson().toString();
								}
								// encrypted is true for every quality mode except CLOUD_ONLY and
								// decides which rules isValid applies.
								boolean encrypted = camera.data.provider.qualityMode != StorageConfig.QualityMode.CLOUD_ONLY;
								// A location is sent only if storageConnected maps it to true and
								// its settings are either unedited or valid. Example: SD connected
								// with sdStorage null is sent from camera data, while a NAS with
								// no entry in the map is skipped.
								if (fragment.storageConnected.containsKey(newStorageLocationSD) && fragment.storageConnected.get(newStorageLocationSD) && (fragment.sdStorage == null || fragment.sdStorage.isValid(encrypted))) {
									cameras.put(newStorageLocationSD.toApiValue(), dataSD);
								}
								if (fragment.storageConnected.containsKey(newStorageLocationNAS) && fragment.storageConnected.get(newStorageLocationNAS) && (fragment.nasStorage == null || fragment.nasStorage.isValid(encrypted))) {
									cameras.put(newStorageLocationNAS.toApiValue(), dataNAS);
								}
								// With no qualifying location nothing is locked and no request is
								// made.
								if (cameras.size() > 0) {
									EdgeStorageActivity activity = (EdgeStorageActivity) fragment.requireActivity();
									if (activity != null) {
										ActionBar bar = activity.getActionBar();
										if (bar != null) {
                                            View customView = bar.getCustomView();
                                            if (customView != null) {
                                                // Back, refresh and save are all disabled and dimmed
                                                // to half opacity while the edit is pending.
                                                IconTextView b = (IconTextView) customView.findViewById(ViewIds.back_button);
                                                if (b != null) {
                                                    b.setEnabled(false);
                                                    b.setAlpha(0.5f);
                                                }
                                                IconTextView ref = (IconTextView) customView.findViewById(ViewIds.right_button);
                                                if (ref != null) {
                                                    ref.setEnabled(false);
                                                    ref.setAlpha(0.5f);
                                                }
                                                IconTextView save = (IconTextView) customView.findViewById(ViewIds.right_button_2);
                                                if (save != null) {
                                                    save.setEnabled(false);
                                                    save.setAlpha(0.5f);
                                                }
                                            }
              							}

										// Setting the lock also makes later setButtonsEnabled
										// calls unable to enable anything until resetButtons runs.
										activity.backAllowed = false;
									}
									// The refresh task is posted to the UI thread before the
									// request is issued.
									AppUtils.runOnUiThread(new EdgeStorageRefreshTask(fragment));
									// camera_hash goes in after the location entries, so the map
									// holds at most three keys: the SD and NAS API values and the
									// hash.
									cameras.put("camera_hash", fragment.cameraHash);
									CameraSessionController.instance.recordingLoader.executeAction("edit", cameras, fragment);
								}
							}
						}
					}
				});
			}
			
			// Set title
			TextView title = (TextView) actionBar.getCustomView().findViewById(ViewIds.title);
			if (title != null) {

				// Set text
				title.setText(getString(StringRes.title_edge_storage));
			}
			
			// Hide the caret for group selector
			IconTextView intent = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon);
			intent.setVisibility(View.GONE);
			
			// Hide the actual title label (we set custom one in the view)
			setTitle("");
			
			// Refresh and save start disabled; with false passed, backAllowed has no effect here.
			setButtonsEnabled(false, false);
			
			EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			// If the fragment already has pending storages when the menu is built, the current
			// storage is refreshed straight away.
			if (fragment != null && fragment.pendingStorages.size() > 0) {
				fragment.refreshCurrentStorage();
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Up behaves like back, so the save lock applies to it as well.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Releases the save lock: all three toolbar buttons are re-enabled at full opacity, missing
	 * views are skipped, and backAllowed becomes true again.
	 */
	public void resetButtons() {
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			View v = actionBar.getCustomView();
			if (v != null) {
				IconTextView b = (IconTextView) v.findViewById(ViewIds.back_button);
				if (b != null) {
					b.setEnabled(true);
					b.setAlpha(1.0f);
				}
				IconTextView r = (IconTextView) v.findViewById(ViewIds.right_button);
				if (r != null) {
					r.setEnabled(true);
					r.setAlpha(1.0f);
				}
				IconTextView s = (IconTextView) v.findViewById(ViewIds.right_button_2);
				if (s != null) {
					s.setEnabled(true);
					s.setAlpha(1.0f);
				}
			}
		}
		backAllowed = true;
	}
	
	/**
	 * Boxed arguments make null mean leave that button as it is, and true is ANDed with
	 * backAllowed. Example: (true, null) while locked disables refresh at 0.5 alpha and leaves
	 * save untouched.
	 */
	public void setButtonsEnabled(Boolean right, Boolean save) {
		if (right != null) {
			right = right && backAllowed;
		}
		if (save != null) {
			save = save && backAllowed;
		}
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			View v = actionBar.getCustomView();
			if (v != null) {
				IconTextView r = (IconTextView) v.findViewById(ViewIds.right_button);
				if (right != null && r != null) {
					r.setEnabled(right);
					r.setAlpha(right ? 1.0f : 0.5f);
				}
				IconTextView s = (IconTextView) v.findViewById(ViewIds.right_button_2);
				if (save != null && s != null) {
					s.setEnabled(save);
					s.setAlpha(save ? 1.0f : 0.5f);
				}
			}
		}
	}
	
	/**
	 * Only sets the glyph text; enabling and click handling are done elsewhere.
	 */
	public void setRefreshIcon() {
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			View v = actionBar.getCustomView();
			if (v != null) {
				IconTextView r = (IconTextView) v.findViewById(ViewIds.right_button);
				if (r != null) {
					String refreshButtonIcon = "{fa-refresh}";
					r.setText(refreshButtonIcon,TextView.BufferType.NORMAL);
				}
			}
		}
	}
}
