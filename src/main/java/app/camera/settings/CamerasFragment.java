package app.camera.settings;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraList;
import app.camera.settings2.CameraTasks;
import app.data.config.Record;
import app.pager.BasePageFragment;
import app.pager.EntryPagerAdapter;
import app.ui.adapter.NotificationAdapter;
import app.util.CameraSorter;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the cameras screen: the grid of the cameras of one camera group (all cameras on the
 * first page), with pull-to-refresh and a notification panel that slides up from the bottom. A tap
 * on a camera opens its timeline.
 */
public class CamerasFragment extends BasePageFragment {
    public CameraSessionController dataModel;
    public CameraTasks cameraModel;

    public RecyclerView cameraGridView;
    public CCSingleFingerSwipeRefreshLayout swipeRefreshLayout;
    public CameraGridViewAdapter gridAdapter;
    public CamerasActivity.CameraPage page;
    /** The timeline period's frequency value (CamerasActivity.TimelineFrequency); -1 is off. */
    public int periodHours = -1;

    public RelativeLayout rootLayout;
    public LinearLayout viewSlideUp;
    public RelativeLayout notificationCenterTitleTabBar;
    public ArrayList<Record> notificationList = new ArrayList<>();
    /** True while the notification panel is down; SlideToggleListener flips it on each slide. */
    public boolean needsReload = true;

    @Override
    public View createPageView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(LayoutRes.fragment_cameras, viewGroup, false);
        cameraGridView = (RecyclerView) view.findViewById(ViewIds.cameras_grid_view);
        swipeRefreshLayout = (CCSingleFingerSwipeRefreshLayout) view.findViewById(ViewIds.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cameras screen reloads its pages once the session is idle again.
                if (dataModel != null) {
                    dataModel.refreshStale();
                }
            }
        });

        rootLayout = (RelativeLayout) view.findViewById(ViewIds.rootLayout);
        viewSlideUp = (LinearLayout) view.findViewById(ViewIds.view_slide_up);
        notificationCenterTitleTabBar = (RelativeLayout) view.findViewById(ViewIds.notification_center_title_tab_bar);
        NotificationAdapter notificationAdapter = new NotificationAdapter(layoutInflater.getContext(), notificationList,
                (TextView) view.findViewById(ViewIds.notification_center_title));
        ((ListView) view.findViewById(ViewIds.view_slide_up_table)).setAdapter(notificationAdapter);
        notificationAdapter.notifyDataSetChanged();
        notificationCenterTitleTabBar.setOnClickListener(new SlideToggleListener(this));
        view.findViewById(ViewIds.clearButton).setOnClickListener(new NotificationClearListener(this, notificationAdapter));
        // The panel starts down, with only its title bar showing above the bottom edge.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (needsReload && bottom - top != oldBottom - oldTop) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewSlideUp.getLayoutParams();
                    params.topMargin = (bottom - top) - notificationCenterTitleTabBar.getHeight();
                    viewSlideUp.post(new Runnable() {
                        @Override
                        public void run() {
                            viewSlideUp.setLayoutParams(params);
                        }
                    });
                }
            }
        });
        // The cell rectangles depend on the grid's width.
        cameraGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                RecyclerView.LayoutManager layoutManager = cameraGridView.getLayoutManager();
                if (right - left != oldRight - oldLeft && layoutManager instanceof CameraGridLayoutManager) {
                    CameraGridLayoutManager.resetLayout((CameraGridLayoutManager) layoutManager);
                    layoutManager.requestLayout();
                }
            }
        });
        return view;
    }

    /**
     * The page's entry is its CameraPage. The grid gets its adapter and layout the first time the
     * page view is bound.
     */
    @Override
    public void bindPage(ViewPager pager, View pageView, CCIndexPath indexPath, Object entry, boolean resumed) {
        page = entry instanceof CamerasActivity.CameraPage ? (CamerasActivity.CameraPage) entry : null;
        if (requireActivity() instanceof CamerasActivity) {
            periodHours = ((CamerasActivity) requireActivity()).getTimelineFrequency();
        }
        if (cameraGridView.getAdapter() == null) {
            int cellPadding = Math.round(2 * pageView.getResources().getDisplayMetrics().density);
            CameraGridLayoutManager layoutManager = new CameraGridLayoutManager(cameraGridView,
                    page != null ? new CamerasActivity.GridZoom(page) : null, cellPadding);
            gridAdapter = new CameraGridViewAdapter(this, layoutManager);
            cameraGridView.setLayoutManager(layoutManager);
            cameraGridView.setAdapter(gridAdapter);
        }
        refreshCameraList();
    }

    /** The pager came to rest on this page: the cameras screen stores it and shows its title. */
    @Override
    public void onPageScrolled(ViewPager pager, CCIndexPath indexPath, Object entry, boolean visible) {
        if (pager != null && pager.getContext() instanceof CamerasActivity) {
            ((CamerasActivity) pager.getContext()).updatePageSelection(indexPath.row);
        }
    }

    /** The session finished refreshing: stop the pull-to-refresh spinner and show the cameras. */
    public void onIdle() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        refreshCameraList();
    }

    /** Shows the page's cameras, in the order saved for the page. */
    public void refreshCameraList() {
        if (gridAdapter == null) {
            return;
        }
        CameraTasks repository = cameraModel != null ? cameraModel : CameraSessionController.instance.cameraRepository;
        List<String> labelIds = page != null ? page.getLabelNames() : new ArrayList<String>();
        CameraList pageCameras = new CameraList();
        for (CameraItem camera : repository.cameras) {
            // A page of no labels (all cameras) shows every camera, a label page those with one
            // of its labels.
            boolean onPage = labelIds.isEmpty();
            if (!onPage && camera.data != null) {
                for (String label : camera.data.getCameraLabels()) {
                    onPage = onPage || labelIds.contains(label);
                }
            }
            if (onPage) {
                pageCameras.add(camera);
            }
        }
        gridAdapter.cameras = CameraSorter.filterCamerasByLabel(pageCameras, getSelectedCameraHashes());
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the timeline period (a CamerasActivity.TimelineFrequency value) and shows it on the
     * cells.
     */
    public void setPeriodHours(int periodHours) {
        this.periodHours = periodHours;
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /** The cells' caption for the timeline period, or null while it is off. */
    public String getPeriodLabel() {
        int label;
        switch (periodHours) {
            case 0:
                label = StringRes.label_cameras_period_last_hour;
                break;
            case 1:
                label = StringRes.label_cameras_period_last_6_hours;
                break;
            case 2:
                label = StringRes.label_cameras_period_last_24_hours;
                break;
            case 3:
                label = StringRes.label_cameras_period_last_2_days;
                break;
            default:
                return null;
        }
        return isAdded() ? getString(label) : null;
    }

    /**
     * The key the page's camera order is saved under: the page's label ids, or null for the page
     * of all cameras.
     */
    public String getSelectedCameraHashes() {
        List<String> labelIds = page != null ? page.getLabelNames() : null;
        if (labelIds == null || labelIds.isEmpty()) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (String labelId : labelIds) {
            key.append(key.length() > 0 ? "," : "").append(labelId);
        }
        return key.toString();
    }

    /** The pager showing this page, or null once it is detached. */
    public ViewPager getPager() {
        EntryPagerAdapter adapter = adapterRef != null ? adapterRef.get() : null;
        return adapter != null && adapter.pagerRef != null ? adapter.pagerRef.get() : null;
    }

    /**
     * Opens the timeline of the camera at the grid position, able to page through all the cameras
     * of this page.
     */
    public void openCamera(int position) {
        if (gridAdapter == null || position >= gridAdapter.cameras.size() || requireActivity() == null) {
            return;
        }
        ArrayList<String> hashes = new ArrayList<>();
        for (CameraItem camera : gridAdapter.cameras) {
            hashes.add(camera.getHash());
        }
        Intent intent = new Intent(requireActivity(), TimelineActivity.class);
        intent.putStringArrayListExtra(getString(StringRes.key_camera_hash_array), hashes);
        intent.putExtra(getString(StringRes.key_currentCamerasPageItemIndex), position);
        intent.putExtra(getString(StringRes.key_camera_hash), gridAdapter.cameras.get(position).getHash());
        startActivity(intent);
        requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
    }
}
