package app.playback.timeline;

import android.content.Context;
import android.view.MenuItem;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings2;
import app.storage.config.StorageConfig;
import app.util.AppUtils;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

/**
     * Sets up the timeline menu items and their enabled and visible states.
     */
    public class MenuItemsRunnable implements AppUtils.Task {

        /**
         * The camera item, whose storage settings decide the storage location menu item
         */
        public final CameraItem camera;
        public final Context context;

        public final TimelineActivity activity;

        /**
         * Create a new instance
         *
         * @param camera The camera item, whose storage settings decide the storage location
         *               menu item
         */
        public MenuItemsRunnable(TimelineActivity activity,Context requireContext,CameraItem camera) {
            this.activity = activity;
            this.context = requireContext;
            this.camera = camera;
        }

        /**
         * Items under more-options are only looked up when that item exists. Otherwise the delete,
         * download, fisheye and storage fields keep their old values.
         */
        @Override
        public void run() {
                boolean showStorageOptions = false;
                MenuItem editMediaItem = null;

                // set "edit camera" item
                editMediaItem = AppUtils.INSTANCE.setMenuItemIcon(context, activity.getResources(), activity.getOptionsMenu(), ViewIds.action_edit_camera,
                        StringRes.EDIT_CAMERA_FA_ICON, StringRes.APP_MENU_SETTINGS_IMAGE_NAME);
                activity.setDropdownItem(AppUtils.INSTANCE.setMenuItemIcon(context, activity.getResources(), activity.getOptionsMenu(), ViewIds.action_more_options,
                        StringRes.MORE_OPTIONS_FA_ICON, StringRes.MORE_OPTIONS_IMAGE_NAME));
                if (editMediaItem != null) {
                    // disable "edit camera" item if the current user is not Operator
                    if (!CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OPERATOR)) {
                        editMediaItem.setEnabled(false);
                    }
                }

                if (activity.getDropdownItem() != null) {
                    // disable "delete media" item if the current user is not an admin
                    activity.setSecondDropdownItem(activity.getOptionsMenu().findItem(ViewIds.action_delete_media));
                    if (activity.getSecondDropdownItem() != null) {
                        if (!CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.ADMIN)) {
                            activity.getSecondDropdownItem().setEnabled(false);
                            // The delete item is both disabled and hidden, while the edit item
                            // stays visible but disabled.
                            activity.getSecondDropdownItem().setVisible(false);
                        }
                    }

                    // look up the download media item
                    activity.setFirstDropdownItem(activity.getOptionsMenu().findItem(ViewIds.action_download_media));

                                // look up the fisheye layout items
                    activity.fisheyePtzItem = activity.getOptionsMenu().findItem(ViewIds.action_show_fisheye_ptz);
                    activity.fisheyeQuadItem = activity.getOptionsMenu().findItem(ViewIds.action_show_fisheye_quad);
                    activity.fisheyePerimeterItem = activity.getOptionsMenu().findItem(ViewIds.action_show_fisheye_perimeter);

                                // update the fisheye items for the playback mode
                    activity.updateFisheyeMenu(activity.playbackMode);


                // hide the storage location item unless the camera meets the requirements
                    MenuItem storageLocationItem = activity.getOptionsMenu().findItem(ViewIds.action_show_storage_location);
                    // The storage item starts hidden and disabled, and is shown only when every
                    // check below passes.
                    storageLocationItem.setEnabled(false);
                    storageLocationItem.setVisible(false);

                    // check out minimum requirements to see options
                    StorageConfig storageConfig = null;
                    if (camera != null) {
                        CameraSettings2 settings = camera.data;
                        if (settings != null) {
                            storageConfig = settings.provider;
                        }
                    }
                    // Needs a storage config, a met "edge_storage_supported" capability with value
                    // "1", edge storage enabled, and SD or NAS support. Example: edge on, SD off
                    // and NAS on shows the item. Edge off hides it whatever the rest.
                    showStorageOptions = storageConfig != null
                            && CameraSessionController.instance.user.getUser().isCapabilityMet("edge_storage_supported", "1")
                            && (storageConfig.sdEnabled || storageConfig.nasEnabled)
                            && (storageConfig.sdCardSupported || storageConfig.nasEnabled);

                    if(showStorageOptions) {
                        storageLocationItem.setEnabled(true);
                        storageLocationItem.setVisible(true);
                    }
                }

                // update the menu visibility state
                activity.updateDropdownItems(false, false);
                // reset the menu initialization indicator
                activity.menuInitialized = false;
        }
    }
