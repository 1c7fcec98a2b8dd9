/*
 * Base for activities with a left-hand drawer menu whose cells open the main pages, sign out,
 * refresh data or toggle global motion detection. onCreate builds the drawer, the menu and a
 * custom action bar with an upgrade badge. onResume registers with the session controller, the
 * user model and the upgrade center manager, copies six loaded flags from shared state and
 * rebuilds the menu; onPause undoes each registration. While resumed, onChangeRequested turns
 * flags true as data arrives and rebuilds, and rebuildMenu enables cells from those flags.
 * Subclasses name their page through currentMenuCell, which picks the selected cell, the title and
 * the parent id sent to the add-camera flow.
 */
package app.ui.base;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.api.task.LogoutTask;
import app.camera.config.CameraSessionController;
import app.camera.config.FeatureToggle;
import app.camera.config.UserRole;
import app.net.request.ResultCode;
import app.ui.adapter.SideMenuAdapter;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.BoolRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.about.AboutActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

/**
 * Handles the management and display of the side menu.
 */
public abstract class BaseSideMenuActivity extends NetworkAwareActivity implements CameraSessionController.SessionListener, UserModel.UserModelUpdateListener,
        UserModel.UserModelErrorListener, UpgradeCenterManager.UpgradeListener {    
    public DrawerLayout drawerLayout;
    public ListView navListView;
    public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Shared session state, taken from CameraSessionController.instance in onCreate; the user
     * model, the loaders and the listener sets are all reached through it.
     */
    public CameraSessionController appState;
    /**
     * Replaced by every rebuildMenu and set to null in onPause, so callbacks that can run after a
     * pause check it for null first.
     */
    public SideMenuAdapter menuAdapter;
    public ResellerInfoModel resellerInfo;
    /**
     * Rebuilt on every rebuildMenu. Its positions are the list view's positions, and they shift
     * when optional cells are left out, so cells are always found with indexOfMenuType.
     */
    public SideMenuCellList menuItems;
    
    /**
     * These six flags say which pieces of data have finished loading. onResume copies them all
     * from appState, onChangeRequested only moves them from false to true, and rebuildMenu reads
     * them to decide which cells become clickable.
     */
    public boolean userDataLoaded = Boolean.FALSE;
    public boolean userEmailsLoaded = Boolean.FALSE;
    public boolean userAccountLoaded = Boolean.FALSE;
    public boolean schedulesLoaded = Boolean.FALSE;
    public boolean camerasLoaded = Boolean.FALSE;
    public boolean nasLoaded = Boolean.FALSE;

    @Override
    public void onChangeRequested(CameraSessionController.RefreshKind refreshKind) {
        boolean shouldRebuildMenu = false;
        switch (refreshKind) {
            case USER:
                if (!userDataLoaded) {
                    shouldRebuildMenu = appState.user.isUserDataLoaded();
                    userDataLoaded = shouldRebuildMenu;
                }
                if (!userEmailsLoaded) {
                    userEmailsLoaded = appState.user.isUserEmailsLoaded();
                    shouldRebuildMenu = shouldRebuildMenu || userEmailsLoaded;
                }
                if (!userAccountLoaded) {
                    userAccountLoaded = appState.user.isUserAccountLoaded();
                    shouldRebuildMenu = shouldRebuildMenu || userAccountLoaded;
                }
                // Whether or not a flag changed, user rows are redrawn from the current model, but
                // only while the user model is neither processing a change nor refreshing.
                if (!appState.user.isProcessingChange() && !appState.user.isRefreshing()){
                    menuAdapter.notifyDataSetChanged();
                }
                break;
                
            case SCHEDULE:
                if (!schedulesLoaded) {
                    schedulesLoaded = appState.userUpdateListener.initialized;
                    shouldRebuildMenu = schedulesLoaded;
                }
                break;
                
            case CAMERA:
                if (!camerasLoaded) {
                    camerasLoaded = appState.cameraRepository.loaded;
                    shouldRebuildMenu = camerasLoaded;
                }
                break;
                
            case ADD_CAMERA_XML:
                if (!nasLoaded) {
                    nasLoaded = appState.cameraLoader.loaded;
                    shouldRebuildMenu = nasLoaded;
                }
                break;
        }
                
        // A rebuild replaces both the list and the adapter, so it is kept to events that actually
        // changed a flag.
        if(shouldRebuildMenu == true) {
            rebuildMenu();
        }
    }
    
    /**
     * Starts the session task with this activity's refresh callback.
     */
    public void reloadMenuData() {
        // The callback is installed before the task starts, with forceReload true; the sign-out
        // cell installs one with false instead.
        appState.extraListener = new SideMenuRefreshCallback(this, true);
        new LogoutTask(appState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }
    
    /**
     * Takes the values of the menuItems and rebuilds the menu adapter with the correct settings.
     */
    public void rebuildMenu() {

        // When true, the menu uses icon-font text and the adapter gets no image tinting; when
        // false, the tint setting comes from its own boolean resource.
        boolean useFrameworkFA = this.getResources().getBoolean(BoolRes.APP_MENU_USE_FA);
        
        menuItems = new SideMenuCellList(useFrameworkFA);
        
        // The replaced adapter is taken off the upgrade center manager's listeners, so it stops
        // receiving upgrade callbacks after the list view drops it.
        if (menuAdapter != null) {
          UpgradeCenterManager.getInstance().listeners.remove(menuAdapter);
        }
        
        if (useFrameworkFA) {
          menuAdapter = new SideMenuAdapter(this, menuItems, Boolean.FALSE);
        } else {
          menuAdapter = new SideMenuAdapter(this, menuItems, this.getResources().getBoolean(BoolRes.APP_MENU_TINT_IMAGES));
        }
        
        navListView.setAdapter(menuAdapter);

        // Select the cell of the current page
        Integer selectedIndex = menuItems.indexOfMenuType(this.currentMenuCell());
        // The current page's cell is always selected and clickable, even before any data loads. If
        // the page's type is not in the list, for example EdgeStorage without the capability,
        // indexOfMenuType returns null and nothing is selected.
        if (selectedIndex != null) {
            menuAdapter.selectedPosition = selectedIndex;
            menuAdapter.enabledPositions.add(selectedIndex);
        }

        // Until user data is loaded, only the current page's cell is enabled. After that most
        // cells open up at once. Schedules waits for scheduling to be enabled plus cameras and
        // schedules loaded, Settings waits for emails, and AddCamera has its own rule below.
        // EdgeStorage and UpgradeCenter may be absent from the list, in which case their lookup
        // yields null.
        if (userDataLoaded) {
            
            menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_Cameras));
            if (appState.userUpdateListener.schedulingEnabled && camerasLoaded && schedulesLoaded) {
                menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_Schedules));
            }
            if (userEmailsLoaded) {
                menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_Settings));
            }
            menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_About));
            menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_EdgeStorage));
            menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_Refresh));
            // AddCamera needs NAS data loaded and, once userUpdateListener is initialized, the
            // cameras too. Example: initialized true, camerasLoaded false and nasLoaded true give
            // (false || false) && true, so the cell stays disabled; with initialized false, the
            // same flags enable it.
            if ((!appState.userUpdateListener.initialized || camerasLoaded) && nasLoaded) {
                menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_AddCamera));
            }
            menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_UpgradeCenter));
            menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_Signout));
            menuAdapter.enablePosition(menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_GlobalMotionDetection));
                
        }
        
        // Called last so the adapter redraws with the selection and every enabled position
        // applied.
        menuAdapter.refresh();

    }

    /**
     * Called from onStop and after most menu taps; does nothing when no drawer layout was found in
     * the content view.
     */
    public void closeDrawer() {
        if (drawerLayout != null && drawerLayout.n(Gravity.LEFT)) {
            drawerLayout.b(Gravity.LEFT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.e = drawerToggle.a_4.c();
        drawerToggle.g();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.g();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(this.getLayoutId2());

        appState = CameraSessionController.instance;

        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        navListView = (ListView) findViewById(ViewIds.navList);

        // All six flags are still false here, so only the current page's cell is clickable until
        // onResume copies the real flags and rebuilds.
        this.rebuildMenu();

        drawerToggle = new SideMenuDrawerToggle(this, this, drawerLayout,
                StringRes.action_drawer_open, StringRes.action_drawer_close);

        // Show the drawer indicator in the action bar
        if (!drawerToggle.f) {
            drawerToggle.e(drawerToggle.c, drawerToggle.b_5.n(Gravity.START) ? drawerToggle.h : drawerToggle.g);
            drawerToggle.f = true;
        }

        // Register the toggle as a drawer listener
        if (drawerLayout.u == null) {
            drawerLayout.u = new ArrayList<>();
        }
        drawerLayout.u.add(drawerToggle);

        navListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            // Taps on the current page's own cell, on spacer and rule cells, and on every cell
            // handled in the switch end by closing the drawer. Taps past the end of the list and
            // taps on the global motion cell leave it open.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The user touched the cell for the currently selected
                // pane, we should just close the drawer.
                SideMenuCellType currentType = currentMenuCell();
                // indexOfMenuType gives null when the page has no cell, and
                // Integer.valueOf(position).equals(null) is false, so on such a page every tap is
                // handled as a tap on another cell.
                if (!Integer.valueOf(position).equals(menuItems.indexOfMenuType(currentType))) {
                    
                    // A position past the menu's last cell returns at once, without closing the
                    // drawer.
                    if (position >= menuItems.size()) {
                        return;
                    }
                    
                    SideMenuCell selectedMenuItem = menuItems.get(position);
                    
                    switch (selectedMenuItem.cellType) {
                    
                        // Each of these cells starts the page activity for its type; EdgeStorage
                        // takes its own path and leaves the switch early.
                        case SideMenuCellType_Cameras:
                        case SideMenuCellType_Schedules:
                        case SideMenuCellType_Settings:
                        case SideMenuCellType_About:
                        case SideMenuCellType_EdgeStorage:
                        case SideMenuCellType_AddCamera:
                        case SideMenuCellType_UpgradeCenter: {
    
                            Intent intent;
                            SideMenuCellType cellType = selectedMenuItem.cellType;
                            if (cellType == SideMenuCellType.SideMenuCellType_Cameras) {
                                intent = new Intent(BaseSideMenuActivity.this, CamerasActivity.class);
                            } else if (cellType == SideMenuCellType.SideMenuCellType_Schedules) {
                                intent = new Intent(BaseSideMenuActivity.this, SchedulesActivity.class);
                            } else if (cellType == SideMenuCellType.SideMenuCellType_Settings) {
                                intent = new Intent(BaseSideMenuActivity.this, SettingsActivity.class);
                            } else if (cellType == SideMenuCellType.SideMenuCellType_About) {
                                intent = new Intent(BaseSideMenuActivity.this, AboutActivity.class);
                            } else if (cellType == SideMenuCellType.SideMenuCellType_EdgeStorage) {
                                // The NAS list page is opened with string selector extras holding
                                // the user's NAS names, an empty preselection and -1, and is
                                // started for a result with request code 1. The break here leaves
                                // the switch before the shared flags and startActivity below, so
                                // this page is not started a second time.
                                intent = new Intent(BaseSideMenuActivity.this, NasListSettingsActivity.class);
                                ArrayList<Integer> preselected = new ArrayList<Integer>();
                                StringSelectorActivity.putSelectorExtras(BaseSideMenuActivity.this, intent, -1, BaseSideMenuActivity.this.appState.user.getNasItemList().getNames(), preselected, false, "NAS LIST", null, false, null, null, null);
                                BaseSideMenuActivity.this.startActivityForResult(intent, 1);
                                overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                                break;
                            } else if (cellType == SideMenuCellType.SideMenuCellType_AddCamera) {
                                intent = new Intent(BaseSideMenuActivity.this, AddCameraStepOneActivity.class);
                                // The add-camera flow gets the id of the page it was opened from,
                                // as mapped by getParentActivityId, under the key held in
                                // key_parent_activity_id.
                                intent.putExtra(getResources().getString(StringRes.key_parent_activity_id), BaseSideMenuActivity.this.getParentActivityId());
                            } else if (cellType == SideMenuCellType.SideMenuCellType_UpgradeCenter) {
                                intent = new Intent(BaseSideMenuActivity.this, UpgradeCenterActivity.class);
                            } else {
                                // No type listed in this case reaches this branch. It ends the
                                // switch without starting anything and lets Java treat intent as
                                // assigned on the path below.
                                break;
                            }
                            
                            // With these flags, when the target page already sits in the task, the
                            // activities above it are finished and that instance receives the
                            // intent through onNewIntent, instead of a second copy being created.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            BaseSideMenuActivity.this.startActivity(intent);
                            overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                            break;
                        }
                        
                        case SideMenuCellType_Signout :
                            // forceReload false marks this callback as the sign-out path, unlike
                            // the one installed by reloadMenuData.
                            BaseSideMenuActivity.this.appState.extraListener = new SideMenuRefreshCallback(BaseSideMenuActivity.this, false);
                            new LogoutTask(BaseSideMenuActivity.this.appState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                            break;
                            
                        case SideMenuCellType_Refresh:
                            BaseSideMenuActivity.this.appState.streamController.clearState();
                            appState.refreshStale();
                            break;
                        
                        case SideMenuCellType_GlobalMotionDetection:
                            
                            UserModel user = BaseSideMenuActivity.this.appState.user;
                            // Only owner subusers can toggle. For anyone else the tap changes
                            // nothing, and because of the check after the switch the drawer still
                            // stays open.
                            if (user.getUser().getSubuserType() == UserRole.OWNER){
                                FeatureToggle globalState = CameraSessionController.instance.user.getUser().getSystemStatus();
                                // The new state is the opposite of the current one: ENABLED
                                // becomes DISABLED and any other value becomes ENABLED. The rows
                                // are then redrawn at once.
                                user.updateGlobalMotionDetection(globalState == FeatureToggle.ENABLED ? FeatureToggle.DISABLED : FeatureToggle.ENABLED);
                                menuAdapter.notifyDataSetChanged();
                            }
                                break;
                                
                    }
                    
                    if (selectedMenuItem.cellType == SideMenuCellType.SideMenuCellType_GlobalMotionDetection) {
                        // Leave the drawer open after toggling global motion detection.
                        return;
                    }
                    
                }

                BaseSideMenuActivity.this.closeDrawer();

            }
        });

        // getActionBar returns null when the theme provides no framework action bar; none of the
        // custom bar, the title or the back button is set up then.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutRes.upgrade_center_toolbar);
            IconTextView uiBackButton = ((IconTextView)actionBar.getCustomView().findViewById(ViewIds.back_button));
            // Iconify renders the {fa-bars} token as the Font Awesome bars icon. Taps on it go
            // through UpButtonClickListener to onOptionsItemSelected.
            uiBackButton.setText("{fa-bars}", TextView.BufferType.NORMAL);
            uiBackButton.setOnClickListener(new UpButtonClickListener(this));
            CCView.skin((TextView) actionBar.getCustomView().findViewById(ViewIds.badgeIcon), Color.RED,  26.0F, 2, Color.RED);
            
            // Update the title
            Integer realIndex = menuItems.indexOfMenuType(this.currentMenuCell());
            if (realIndex != null) {
                SideMenuCell item = menuItems.get(realIndex);
                if (item != null) {
                    TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(ViewIds.title);
                    if(titleTextView != null) {
                        titleTextView.setText(item.title);
                    }
                }
            }
            
            this.setTitle("");
        }
        
        // Update the badge
        this.updateBadge(UpgradeCenterManager.getInstance().getPendingCount());

        resellerInfo = new ResellerInfoModel();
    }

    @Override
    public void onStop() {
        // Closing here means the drawer is shut when the user comes back to this page.
        this.closeDrawer();

        super.onStop();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        this.rebuildMenu();
        
        boolean handled = false;

        // The home button toggles the drawer while the drawer indicator is shown
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.f) {
            drawerToggle.h();
            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPause() {
        // Undoes every registration made in onResume, so a paused activity receives no session,
        // user or upgrade callbacks. The adapter is dropped too, and onResume builds a new one
        // through rebuildMenu.
        appState.user.removeUpdateListener(this);
        appState.user.removeErrorListener(this);
        appState.sessionListeners.remove(this);
        if (menuAdapter != null) {
            UpgradeCenterManager.getInstance().listeners.remove(menuAdapter);
            menuAdapter = null;
        }
        UpgradeCenterManager.getInstance().listeners.remove(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        appState.sessionListeners.add(this);
        appState.user.addUpdateListener(this);
        appState.user.addErrorListener(this);
        
        // Unlike onChangeRequested, which only sets flags, this copies every flag from current
        // state, so a flag goes back to false whenever shared state reports that data as not
        // loaded.
        userDataLoaded = appState.user.isUserDataLoaded();
        userEmailsLoaded = appState.user.isUserEmailsLoaded();
        userAccountLoaded = appState.user.isUserAccountLoaded();
        schedulesLoaded = appState.userUpdateListener.initialized;
        camerasLoaded = appState.cameraRepository.loaded;
        nasLoaded = appState.cameraLoader.loaded;

        this.rebuildMenu();

        UpgradeCenterManager.getInstance().addListener(this);
        this.updateBadge(UpgradeCenterManager.getInstance().getPendingCount());
        
        super.onResume();

        // Runs after super.onResume. dataReady is true only when both user data and cameras are
        // loaded at this point; for example, user data loaded but cameras not gives false.
        this.onScreenResumed(userDataLoaded && camerasLoaded);
    }

    /**
     * Called at the end of every resume. dataReady is true when the user's data and the cameras
     * are already loaded, so the page can show them without waiting for a refresh.
     */
    public void onScreenResumed(boolean dataReady) {
    }

    /**
     * Pages that can refresh their content (pull-to-refresh, or a refresh button in the action
     * bar) return true; onRefreshVisibility tells them when the refresh view is shown or hidden.
     */
    public boolean isRefreshEnabled() {
        return false;
    }

    public void onRefreshVisibility(boolean visible) {
    }

    /**
     * Whether the action bar's home button is offered on this page.
     */
    public boolean isHomeEnabled() {
        return true;
    }

    /**
     * The position of this page's cell in the side menu, or -1 when the menu has none.
     */
    public int getNavigationPosition() {
        // menuItems is null only before onCreate's first rebuildMenu; both that case and a page
        // with no cell give -1.
        Integer position = menuItems != null ? menuItems.indexOfMenuType(currentMenuCell()) : null;
        return position != null ? position : -1;
    }

    /**
     * Shows a spinner with the title and message over the page until it is dismissed.
     */
    public void showLoading(String title, String message, boolean fade) {
        showHud(title, message, fade);
    }

    /**
     * Shows the title and message over the page for the given number of seconds.
     */
    public void showNotice(String title, String message, boolean fade, float seconds) {
        showHudOnContent(title, message, fade, seconds);
    }
    
    /**
     * The result is what the add-camera cell puts in its intent. For example, a tap from the
     * Schedules page sends 2, and a page of any type not listed sends 0.
     */
    public int getParentActivityId() {
        switch (currentMenuCell()) {
        case SideMenuCellType_Cameras:
            return 1;
        case SideMenuCellType_Schedules:
            return 2;
        case SideMenuCellType_Settings:
            return 3;
        case SideMenuCellType_About:
            return 4;
        case SideMenuCellType_EdgeStorage:
            return 6;
        default:
            return 0;
        }
    }
    
    @Override
    public void onUserModelError(ResultCode error) {
        // The adapter is null between onPause and the next rebuildMenu, so these redraws are
        // skipped then.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserModelUpdate() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Of the upgrade center callbacks, only onBadgeCountChanged acts here; the others are empty,
     * and subclasses may override them.
     */
    @Override
    public void onItemFinished(UpgradeCenterItem item) {};

    @Override
    public void onItemError(UpgradeCenterItem item) {};

    @Override
    public void onItemStateChanged(UpgradeCenterItem item, boolean removed) {};

    @Override
    public void onReset() {};

    @Override
    public void onItemMessage(UpgradeCenterItem item, String message) {};

    @Override
    public void onBadgeCountChanged(int pendingCount) {
        // Keeps the action bar badge in step with the manager's pending count while the activity
        // is registered, between onResume and onPause.
        updateBadge(pendingCount);
    };

    @Override
    public void onStateChanged() {};

    @Override
    public void onRefreshRequested() {};

    public void onUpdatesFinished() {};

    @Override
    public void onItemsLoaded(UpgradeCenterManager.UpgradeItemList entry) {};

    @Override
    public void onItemsChanged(UpgradeCenterManager.UpgradeItemList entry) {};
    
    public void updateBadge(int pendingCount) {
        
        // A count of zero or less hides the badge without changing its text; a positive count
        // shows it and animates only when the text differs. Example: 3 then 4 animates, and 4 then
        // 4 does not. The sequence 4, 0, 4 shows the badge again without animation, because the
        // hidden badge still holds "4".
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TextView badge = ((TextView) actionBar.getCustomView().findViewById(ViewIds.badgeIcon));
            
            if (badge != null) {
                if (pendingCount <= 0) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.VISIBLE);
                    
                    String newCount = String.valueOf(pendingCount);
                    String currentBadgeCount = badge.getText().toString();
                    boolean shouldAnimate = !currentBadgeCount.equals(newCount);
                    badge.setText(newCount);
                    
                    if (shouldAnimate) {
                        // Scales the badge from nothing to full size about its centre over 300 ms;
                        // the overshoot interpolator makes it briefly grow past full size before
                        // settling.
                        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(300L);
                        anim.setInterpolator(new OvershootInterpolator());
                        badge.startAnimation(anim);
                    }
                }
            }
        }
    }

    @Override
    public boolean matchesValue(String camId, String username) {
        return false;
    }

    @Override
    public boolean isReloadRequired() {
        return true;
    }

    // The menu items that can be shown and selected.
    public static enum SideMenuCellType {
        /**
         * Spacer and HorizontalRule are layout rows with no title, icon or target. The menu's
         * order comes from SideMenuCellList, not from the order of these constants.
         */
        SideMenuCellType_Spacer,
        SideMenuCellType_HorizontalRule,
        SideMenuCellType_Cameras,
        SideMenuCellType_Schedules,
        SideMenuCellType_Settings,
        SideMenuCellType_About,
        SideMenuCellType_EdgeStorage,
        SideMenuCellType_Refresh,
        SideMenuCellType_AddCamera,
        SideMenuCellType_Signout,
        SideMenuCellType_GlobalMotionDetection,
        SideMenuCellType_UpgradeCenter,
    }
    
    // This should return a SideView cell type for the current page. This
    // method will be abstract and MUST be overridden by subclasses.
    public abstract SideMenuCellType currentMenuCell();

    /**
     * A SideMenuCell contains the data associated with a specific menu item.
     *
     */
    public class SideMenuCell {

        /**
         * For Spacer and HorizontalRule cells, title, iconText and imageResId are all null.
         */
        public SideMenuCellType cellType;
        public String           title;
        public String           iconText;
        public Integer          imageResId;
        /**
         * The list constructor passes useFrameworkFA here for every cell; which rows respond to
         * taps is tracked separately through the adapter's enabled positions.
         */
        public boolean          enabled;

        public SideMenuCell(SideMenuCellType aCellType, String aTitle, String iconText, Integer imageResId, boolean enabled) {
            this.cellType = aCellType;
            this.title = aTitle;
            this.enabled = enabled;
            this.iconText = iconText;
            this.imageResId = imageResId;
        }
        
    }

    /**
     * This gets a list of the menu items and lets you do some checks against it.
     *
     */
    public class SideMenuCellList extends ArrayList<SideMenuCell> {

        /**
         * Builds the cells in a fixed order: Cameras, Schedules, Settings and About; EdgeStorage
         * when the user has that capability; a rule, Refresh and AddCamera; UpgradeCenter for
         * admins; then Signout, a spacer and GlobalMotionDetection. That is 10 cells without
         * either optional one and 12 with both, so GlobalMotionDetection sits at index 9 or 11. It
         * reads CameraSessionController.instance and its user's getUser() directly, so both must
         * be set whenever the menu is rebuilt.
         */
        public SideMenuCellList(boolean useFrameworkFA) {
            
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_Cameras, 
                    BaseSideMenuActivity.this.getResources().getString(StringRes.title_cameras),
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_CAMERAS_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_CAMERAS_IMAGE_NAME)),
                    useFrameworkFA));
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_Schedules, 
                    BaseSideMenuActivity.this.getResources().getString(StringRes.title_schedules), 
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_SCHEDULES_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_SCHEDULES_IMAGE_NAME)),
                    useFrameworkFA));
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_Settings, 
                    BaseSideMenuActivity.this.getResources().getString(StringRes.title_settings),
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_SETTINGS_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_SETTINGS_IMAGE_NAME)),
                    useFrameworkFA));
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_About, 
                    BaseSideMenuActivity.this.getResources().getString(StringRes.title_about),
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_ABOUT_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_ABOUT_IMAGE_NAME)),
                    useFrameworkFA));
            
            // The edge storage capability must be met with the value "1" for the cell to be added.
            if (CameraSessionController.instance.user.getUser().isCapabilityMet("edge_storage_supported", "1")) {
                this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_EdgeStorage, 
                        BaseSideMenuActivity.this.getResources().getString(StringRes.title_edge_storage),
                        BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_EDGE_STORAGE_FA_ICON),
                        AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_EDGE_STORAGE_IMAGE_NAME)),
                        useFrameworkFA));
            }
            
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_HorizontalRule, null, null, null, useFrameworkFA));
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_Refresh, 
                    BaseSideMenuActivity.this.getResources().getString(StringRes.action_refresh),
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_REFRESH_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_REFRESH_IMAGE_NAME)),
                    useFrameworkFA));
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_AddCamera, 
                    BaseSideMenuActivity.this.getResources().getString(StringRes.action_add_camera),
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_ADD_CAMERA_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_ADD_CAMERA_IMAGE_NAME)),
                    useFrameworkFA));
            
            UpgradeCenterManager upgradeCenterManager = UpgradeCenterManager.getInstance();
            // Needs ADMIN access and at least one camera type collected by the upgrade center
            // manager.
            if (CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.ADMIN)
                    && upgradeCenterManager.collectCameraTypes().size() > 0) {
                this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_UpgradeCenter,
                        BaseSideMenuActivity.this.getResources().getString(StringRes.title_upgrade_center),
                        BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_UPGRADE_CAMERAS_FA_ICON),
                        AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_UPGRADE_CAMERAS_IMAGE_NAME)),
                        useFrameworkFA));
            }
            
            // Signout and GlobalMotionDetection look up their image by the cameras image name, so
            // they share the Cameras image.
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_Signout,
                    BaseSideMenuActivity.this.getResources().getString(StringRes.action_signout),
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_SIGN_OUT_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_CAMERAS_IMAGE_NAME)),
                    useFrameworkFA));
            
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_Spacer, null, null, null, useFrameworkFA));
            this.add(new SideMenuCell(SideMenuCellType.SideMenuCellType_GlobalMotionDetection,
                    BaseSideMenuActivity.this.getResources().getString(StringRes.action_turn_cameras_off),
                    BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_GLOBAL_MOTION_FA_ICON),
                    AppUtils.getDrawableId(CameraSessionController.instance.context, BaseSideMenuActivity.this.getResources(), BaseSideMenuActivity.this.getResources().getString(StringRes.APP_MENU_CAMERAS_IMAGE_NAME)),
                    useFrameworkFA));
            
            
        }
        
        /*
         * This gets the position in the menu of the cell type
         * @param cellType The type of menu cell to search for.        
         * @return The real index in the array.                    
         */
        public Integer indexOfMenuType(SideMenuCellType cellType) {

            // A linear scan that returns the first matching position, or null when the type is
            // absent; callers compare against null rather than -1. Example: with EdgeStorage
            // present Refresh is at 6, and without it Refresh is at 5.
            for (int i = 0; i < this.size(); i++) {
                if (get(i).cellType == cellType) {
                    return i;
                }
            }

            return null;
        }

    }

    /**
     * onCreate passes this layout to setContentView. An override must supply a layout that still
     * has the drawer_layout and navList ids, since onCreate casts and uses both.
     */
    public int getLayoutId2() {
        return LayoutRes.activity_main_base_drawer;
    }

}
