/*
 * Edits the motion-detection regions of a single camera and shows its live video behind them.
 * onCreate reads the camera hash from the arguments, looks up the camera and its type through the
 * shared CameraSessionController, and builds one Region list from the camera's stored entries,
 * padded with default regions up to the camera's zone count. onCreateView hands the same Region
 * objects to the drawing overlay and to a page adapter, so an edit made through either shows in
 * both, and it starts the live playback state once. While resumed, the fragment listens for camera
 * load results and, on success, writes the active regions back into the camera data and the
 * loader's step values.
 */
package app.camera.mdareas;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

import app.media.playback.PlaybackController;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraSettingsEditor;
import app.camera.settings2.CameraTasks;
import app.camera.settings2.JsonParamMap;
import app.media.timeline.TimelineMediaManager;
import app.net.request.ResultCode;
import app.pager.EntryGroup;
import app.pager.EntryGroupList;
import app.pager.HolderPagerAdapter;
import app.pager.SettingViewHolder;
import app.pager.regions.RegionFieldAdapter;
import app.R;
import app.ui.base.MessageFragment;
import app.playback.timeline.MediaManager;
import app.timeline.state.TimelineState;
import app.util.WeakArrayList;
import app.util.WeakValue;
import app.util.AppUtils;


import org.json.JSONObject;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasOverlay;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////////////////////////
public class MDAreasFragment extends MessageFragment
        implements CameraTasks.CameraLoadListener, MediaManager.PlaybackHost
{
    /**
     * One detection area: its parameter map, its position in the region list, a display color, and
     * the field sections used to fill its defaults.
     */
    public static class Region
    {
        public int index;
        public JsonParamMap values;
        /**
         * Set only for indices 0 to 7; any higher index keeps the int default of zero.
         */
        public int color;
        public WeakArrayList fieldList = new WeakArrayList();

        public Region(JsonParamMap values, ArrayList<Section> fields, int index)
        {
            this.values = values;
            // The fields must be in place before resetDefaults runs below, because resetDefaults
            // fills values from them.
            fieldList.addAll(fields);
            this.index = index;
            switch (index)
            {
                case 0: color = Color.parseColor("#f38d24"); break;
                case 1: color = Color.parseColor("#f4de36"); break;
                case 2: color = Color.parseColor("#24c9f7"); break;
                case 3: color = Color.parseColor("#4afd2f"); break;
                case 4: color = Color.parseColor("#6a5bcb"); break;
                case 5: color = Color.parseColor("#10e7ff"); break;
                case 6: color = Color.parseColor("#ff8aff"); break;
                case 7: color = Color.parseColor("#da3d13"); break;
            }
            // A region made without stored values starts from defaults, and only the region at
            // index 0 starts active.
            if (values == null)
            {
                resetDefaults(index == 0);
            }
        }

        /**
         * Region color with the given alpha; the page square uses it at 0.5 for its fill.
         */
        public int withAlpha(float alpha)
        {
            return AppUtils.withAlpha(color, alpha);
        }

        /**
         * Replaces the map outright rather than editing the old one. The seven base keys go in
         * first, then each section's fields add or overwrite values through RegionFieldFiller, and
         * REGION_ACTIVE is set last so no field value can change the first-region rule. For
         * example, resetDefaults(false) leaves x0 and y0 at "0", x1 and y1 at "9999", and
         * REGION_ACTIVE at "false", unless a field value replaced a coordinate.
         */
        public void resetDefaults(boolean first)
        {
            values = new JsonParamMap();
            values.put("x0", defaultValue("x0", null));
            values.put("y0", defaultValue("y0", null));
            values.put("x1", defaultValue("x1", null));
            values.put("y1", defaultValue("y1", null));
            values.put("sensitivity", defaultValue("sensitivity", null));
            values.put("threshold", defaultValue("threshold", null));
            values.put("REGION_ACTIVE", defaultValue("REGION_ACTIVE", null));

            fieldList.forEachLive(new RegionFieldFiller(this));

            String value =  first ? "true" : "false";
            values.put("REGION_ACTIVE", value);
        }

        /**
         * Returns null for any name it does not know. The type matters only for sensitivity: a
         * "slider_discrete" field gets "AVERAGE", while any other type, including null, gets "60".
         * Coordinates default to x0 and y0 of 0 and x1 and y1 of 9999.
         */
        public String defaultValue(String name, String type)
        {
            if (name.equals("x0") || name.equals("y0"))
            {
                return "0";
            }
            else if (name.equals("x1") || name.equals("y1"))
            {
                return Integer.toString(9999);
            }
            else if (name.equals("sensitivity") || name.equals("camera_sensitivity"))
            {
                boolean maxDefault = type != null && type.equals("slider_discrete");
                return maxDefault ? "AVERAGE" : "60";
            }
            else if (name.equals("threshold"))
            {
                return "5";
            }
            else if (name.equals("REGION_ACTIVE"))
            {
                return "false";
            }
            return null;
        }

        /**
         * A region with no REGION_ACTIVE key counts as active. When the key is present, only the
         * exact String "true" counts, so a Boolean true or the string "TRUE" reads as inactive.
         */
        public boolean isActive()
        {
            if (values.containsKey("REGION_ACTIVE"))
            {
                Object value = values.get("REGION_ACTIVE");
                return value.equals("true");
            }
            return true;
        }
    }

    static final String logTag = "MDAreasFragment";
    /**
     * Taken from the session controller's recordingLoader in onCreate; setup stops if it is null
     * or has no camera types.
     */
    public CameraSettingsEditor controlModel = null;
    public CameraTasks cameraModelHolder = null;
    public UserModel userModel = null;
    /**
     * Camera token from the arguments; it is also the media id for playback and the filter that
     * onCameraLoaded applies.
     */
    public String cameraHash = null;
    public CameraType cameraType = null;
    /**
     * Sections of the camera type for "md_area"; every region receives this same list as its field
     * list.
     */
    public ArrayList<Section> sections;
    /**
     * Shared with the overlay and the page adapter. It stays null if onCreate returned early, and
     * it is empty if onCreate threw.
     */
    public List<Region> regions;
    public MDAreasOverlay areasOverlay;
    public CCViewPager viewPager;
    public MediaPlaybackFrameLayout playbackLayout;
    public CCDialogSpinner progressSpinner;
    public ImageView snapshotView;
    /**
     * Keeps the live state from starting again when the retained fragment recreates its view.
     */
    public boolean liveStarted = false;
    /**
     * Playback presenter; onPause sets it to null once the activity is finishing or gone.
     */
    public MediaManager presenter;

    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppUtils.logDebug(getActivity(), logTag, "onCreate");
        // Marks the fragment as retained before super.onCreate runs, so regions, pagerAdapter,
        // liveStarted and presenter outlive a configuration change.
        mRetainInstance = true;

        // Every early return and any exception still reach the finally block, so super.onCreate
        // always runs. An early return leaves sections and regions null, and an exception leaves
        // regions empty.
        try
        {
            Bundle args = getArguments();
            if (args != null)
            {
                cameraHash = args.getString(getResources().getString(R.string.key_camera_hash));

                if (cameraHash == null || cameraHash.length() < 1)
                {
                    AppUtils.logDebug(getActivity(), logTag, "Empty cameraHash key");
                    return;
                }

                CameraSessionController controller = CameraSessionController.instance;
                if (controller == null)
                {
                    AppUtils.logDebug(getActivity(), logTag, "Null model");
                    return;
                }

                cameraModelHolder = controller.cameraRepository;
                userModel = controller.user;
                if (cameraModelHolder == null || userModel == null)
                {
                    AppUtils.logDebug(getActivity(), logTag, "Null submodel(s)");
                    return;
                }

                controlModel = controller.recordingLoader;
                if (controlModel == null)
                {
                    AppUtils.logDebug(getActivity(), logTag, "Null control model");
                    return;
                }

                if (!controlModel.hasCameraTypes())
                {
                    AppUtils.logDebug(getActivity(), logTag, "No camera types");
                    return;
                }

                CameraItem camera = cameraModelHolder.findCameraByToken(cameraHash);

                // Stored region entries for this camera; buildRegions fills missing field values
                // into these maps.
                ArrayList<JsonParamMap> settings = camera.data.cloneEntries();
                String cameraTypeStr = camera.data.getCameraType();
                cameraType = controlModel.findCameraType(cameraTypeStr);
                if (cameraType == null)
                {
                    AppUtils.logError(getActivity(), logTag, "Unknown camera type");
                    return;
                }
                sections = cameraType.getSectionsForType("md_area");
                // buildRegions reads sections and cameraType, so both must be set first, as they
                // are just above.
                regions = buildRegions(camera, settings);
            }
        }
        catch (Exception e)
        {
            AppUtils.logError(getActivity(), logTag, e.getMessage());
            // Any failure, including a zone count that is not a number, leaves an empty region
            // list rather than null.
            regions = new ArrayList<Region>();
        }
        finally
        {
            super.onCreate(savedInstanceState);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppUtils.logDebug(getActivity(), logTag, "onCreateView");
        View fragView = inflater.inflate (R.layout.activity_md_areas, container, false);

        //Controls
        CardView cardView = (CardView)fragView.findViewById(R.id.cardView);
        if (cardView != null)
        {
            cardView.setCardBackgroundColor(CCView.BGColor());
            cardView.setRadius(CCView.CornerRadius() * 1.5f);
        }

        View borderView = fragView.findViewById(R.id.borderView);
        if (borderView != null)
        {
            CCView.skin(borderView, false, true, true);
        }

        playbackLayout = (MediaPlaybackFrameLayout) fragView.findViewById(R.id.media_playback_view);
        progressSpinner = (CCDialogSpinner) fragView.findViewById(R.id.media_playback_progress_indicator_layout);
        snapshotView = (ImageView) fragView.findViewById(R.id.media_playback_snapshot_view);

        areasOverlay = (MDAreasOverlay) fragView.findViewById(R.id.areasOverlay);
        if (areasOverlay != null)
        {
            // Reads the regions field at view creation. The overlay's list is cleared before it is
            // refilled, so it holds each region once.
            List<Region> regions = this.regions;
            new WeakValue<>(this);
            areasOverlay.regions.clear();
            if (regions != null)
            {
                areasOverlay.regions.addAll(regions);
            }
            areasOverlay.invalidate();
        }

        CCButton deleteButton = (CCButton)fragView.findViewById(R.id.deleteAllButton);
        if (deleteButton!= null)
        {
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the regions field at click time. Every region is reset, with the first
                    // one active again and the rest inactive, and each reset region's shared
                    // values are copied to the others; the pager then returns to page 0.
                    for (Region region : regions)
                    {
                        region.resetDefaults(region == regions.get(0));
                        copyRegionSettings(region);
                    }

                    viewPager.setCurrentItem(0, true);
                }
            });
            CCView.skin(deleteButton, CCView.BorderColor(), 10, 10, CCView.BorderColor());
        }

        viewPager = (CCViewPager)fragView.findViewById(R.id.viewPager);
        if (viewPager != null)
        {
            WormDotsIndicator dotsIndicator = (WormDotsIndicator)fragView.findViewById(R.id.dotsIndicator);
            ViewPager pager = viewPager;
            // The adapter is created once and kept with the retained fragment; each new view only
            // reattaches it to the new pager.
            if (pagerAdapter == null) pagerAdapter = new RegionPagerAdapter(this);
            pagerAdapter.attachToPager(viewPager);
            dotsIndicator.setViewPager(pager);

            dotsIndicator.setStrokeDotsIndicatorColor(CCView.BorderColor());
            dotsIndicator.setDotIndicatorColor(CCView.BorderColor());
        }

        // Starts the live camera state with isLive set, once per fragment instance rather than on
        // every view recreation.
        if (!liveStarted)
        {
            HashMap properties = new HashMap();
            properties.put("isLive", Boolean.TRUE);
            presenter.startState(TimelineState.TimelineStateKind.TIMELINESTATE_CAMERA_START, properties);
            liveStarted = true;
        }

        // Binds the existing player to this view's playback layout, which matters after the view
        // is recreated.
        if (presenter.player != null) presenter.player.bindLayout(playbackLayout);

        String mediaId = cameraHash;
        // Restores spinner visibility, the snapshot image and snapshot visibility from the
        // presenter's state, all keyed by the camera hash.
        presenter.setVisibility(presenter.isSelected(mediaId), progressSpinner, mediaId);
        presenter.setBitmap(presenter.getBitmap(mediaId), snapshotView, mediaId);
        presenter.setVisible(presenter.isVisible(mediaId), snapshotView, mediaId);
        return fragView;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause()
    {
        AppUtils.logDebug(getActivity(), logTag, "onPause");
        // Set directly because onPause does not call super.onPause.
        mCalled = true;

        // Stops receiving camera load results while paused; onResume registers the fragment again.
        if (cameraModelHolder !=  null)
        {
            if (cameraModelHolder.loadListeners.contains(this))
            {
                cameraModelHolder.loadListeners.remove(this);
            }
        }

        // trigger pause for state-aware presenter components...
        Activity activity = getActivity();
        // On a configuration change the presenter is kept for the retained fragment, and only its
        // update timer stops.
        if (activity != null && activity.isChangingConfigurations())
        {
            if (presenter != null && presenter.player != null)
            {
                presenter.player.stopUpdateTimer();
            }
            return;
        }

        // A finishing or detached activity ends playback for good: the buffers are cleared, the
        // state is stopped and the presenter is dropped. Otherwise the state is only paused, so
        // onResume can resume it.
        if (activity == null || activity.isFinishing())
        {
            if (presenter == null) return;
            if (presenter.playerConfig != null) presenter.playerConfig.clearBuffers();
            presenter.stopState();
            presenter = null;
        }
        else
        {
            if (presenter == null) return;
            presenter.pauseState();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume()
    {
        AppUtils.logDebug(getActivity(), logTag, "onResume");
        mCalled = true;

        if (cameraModelHolder !=  null)
        {
            // The contains check keeps the fragment from being registered twice.
            if (!cameraModelHolder.loadListeners.contains(this))
            {
                cameraModelHolder.loadListeners.add(this);
            }
        }

        if (areasOverlay != null)
        {
            if (pagerAdapter != null)
            {
                // Restores the overlay's highlighted region to the page the adapter was showing.
                areasOverlay.setCurrentRegionIndex(pagerAdapter.currentPosition);
            }
        }

        if (presenter != null)
        {
            presenter.resumeState();

            if (presenter.player != null)
            {
                // Refreshes the player surface after resuming the state.
                presenter.player.refreshSurface();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCameraLoaded(ResultCode result, CameraItem camera)
    {
        // Results for other cameras are ignored.
        if (cameraHash == null || !cameraHash.equals(camera.data.getCameraHash())) return;
        if (result == ResultCode.SUCCESS)
        {
            showInfoMessage(getString (R.string.spinner_text_success), null, true);
            // The camera's entries become the active regions only, each reduced to the six
            // settings keys; inactive regions are not stored.
            ArrayList<JsonParamMap> settings = getActiveRegionMaps(true);

            camera.data.entries = settings;

            // This step uses the full maps of the active regions. For each key that the loader
            // already holds a non-null value for, the region's value is written as a step value;
            // keys that the loader returns null for are skipped.
            ArrayList<JsonParamMap> mapList = getActiveRegionMaps(false);
            for (JsonParamMap map : mapList)
            {
                for (Map.Entry<String, Object> entry : map.entrySet())
                {
                    String name = entry.getKey();
                    String fieldValue = (String) entry.getValue();
                    String value = (String) CameraSessionController.instance.recordingLoader.getValue(name);
                    if (value != null)
                    {
                        CameraSessionController.instance.recordingLoader.putStepValue(name, fieldValue);
                    }
                }
            }
        }
        else
        {
            showInfoMessage(getString(R.string.spinner_text_failure), null, true);

            String alertMessage;
            // A plain FAILURE gets the motion-area message; any other code shows its own localized
            // name.
            if (result == ResultCode.FAILURE)
            {
                Resources resources = getResources();
                alertMessage = resources.getString(R.string.label_alert_edit_camera_mdarea_failed);
            }
            else
            {
                alertMessage = (result.getLocalizedName(getContext()));
            }
            showAlert(getString(R.string.label_alert_edit_camera_failed), alertMessage);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    public boolean isSettingsKey(String name)
    {
        // The per-region keys are the four corner coordinates, sensitivity and threshold.
        // REGION_ACTIVE is not one of them, so getActiveRegionMaps drops it when it strips maps by
        // this test.
        boolean isSettings =
                (name.equals("x0") || name.equals("y0") ||
                 name.equals("x1") || name.equals("y1") ||
                 name.equals("sensitivity") || name.equals("threshold"));
        return isSettings;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    public void copyRegionSettings(Region source)
    {
        if (source != null)
        {
            // copy the current region's settings to other regions...
            for (String key : source.values.keySet())
            {
                if (source.values.containsKey(key) && !isSettingsKey(key) && !key.equals("REGION_ACTIVE"))
                {
                    for (Region dest : regions)
                    {
                        if (dest != source)
                        {
                            Object value = source.values.get(key);
                            dest.values.put(key, value);
                        }
                    }
                }
            }
        }
        pagerAdapter.notifyDataSetChanged();
        areasOverlay.invalidate();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    public final List<Region> buildRegions(CameraItem camera, ArrayList<JsonParamMap> settings)
    {
        ArrayList<Region> allRegions = new ArrayList<Region>();

        for (JsonParamMap params : settings)
        {
            for (Section section : sections)
            {
                 ArrayList<CameraField> fields = section.getFields();
                 for (CameraField field : fields)
                 {
                     String key = field.getName();
                     if (!params.containsKey(key))
                     {
                         String value = (String) CameraSessionController.instance.recordingLoader.getValue(key);
                         if (value != null)
                         {
                             params.put(key, value);
                         }
                     }
                 }
                 allRegions.add(new Region(params, sections, allRegions.size()));
            }
        }

        CameraSettings2 data = camera.data;
        int zoneCount = 0;
        JSONObject capabilities = data.getCapabilities();
        if (capabilities != null)
        {
            String value = data.getStringField(capabilities, CameraSessionController.instance.context.getResources().getString(R.string.json_field_md_area_zones));
            if (value == null) value = data.getString3(CameraSessionController.instance.context.getResources().getString(R.string.json_field_md_area_zones));
            // A value that is not a number throws here; onCreate catches it and leaves the region
            // list empty.
            if (value != null) zoneCount = Integer.parseInt(value);
        }

        if (zoneCount == 0)
        {
            zoneCount = Integer.parseInt(cameraType.getValueForFieldName("md_area_zones"));
        }
        // Example: 4 zones and 1 stored entry add 3 regions, with indices 1 to 3, all inactive. If
        // the entries already reach or exceed the zone count, the count is zero or negative, the
        // loop does not run, and no region is dropped.
        zoneCount -= allRegions.size();
        for (int zone = 0; zone < zoneCount; zone++)
        {
            // A null map makes the Region fill its own defaults.
            Region region = new Region(null, sections, allRegions.size());
            allRegions.add(region);
        }
        return allRegions;
    }

    /**
     * Both modes skip any region whose REGION_ACTIVE is present and not "true", but they keep a
     * region that lacks the key. Each kept map is wrapped in a new JsonParamMap. With onlyActive
     * true, every key other than the six settings keys is removed from the returned map. For
     * example, an active region with the four coordinates, sensitivity, threshold, REGION_ACTIVE
     * and one other field comes back with six keys.
     */
    public ArrayList<JsonParamMap> getActiveRegionMaps(boolean onlyActive)
    {
        ArrayList<JsonParamMap> maps = new ArrayList<JsonParamMap>();
        for (Region r : regions)
        {
            JsonParamMap map = r.values;
            maps.add(map);
        }

        ArrayList<JsonParamMap> filtered = new ArrayList<JsonParamMap>();
        for (JsonParamMap map : maps)
        {
            if (map.containsKey("REGION_ACTIVE"))
            {
                Object value = map.get("REGION_ACTIVE");
                if (!value.equals("true")) continue;
            }

            filtered.add(new JsonParamMap(map));
        }

        if (onlyActive)
        {
            for (JsonParamMap map : filtered)
            {
                ArrayList<String> removeKeys = new ArrayList<String>();
                for (Map.Entry entry : map.entrySet())
                {
                    String key = (String)entry.getKey();
                    if (!isSettingsKey(key))
                    {
                        removeKeys.add(key);
                    }
                }
                // Keys are collected first and removed after the loop, so the entry set is not
                // changed while it is being iterated.
                map.keySet().removeAll(removeKeys);
            }
        }
        return filtered;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    public int countActiveRegions()
    {
        int count = 0;
        for (Region region : regions)
        {
            if (region.isActive()) ++count;
        }
        return count;
    }

    //////////////////////////////////////////////////////////////////////////////
    public class RegionPageBinder extends SettingViewHolder
    {
        public WeakReference<MDAreasFragment> activityRef;

        public RegionPageBinder(WeakReference<MDAreasFragment> parentRef)
        {
            super();
            activityRef = parentRef;
        }

        @Override
        public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
        {
            return inflater.inflate(R.layout.md_areas_page, container, false);
        }

        @Override
        public void onItemRecycled(@NonNull ViewPager container, @NonNull CCIndexPath indexPath, @NonNull Object item)
        {
            // Moves the overlay's highlighted region to this page's row. The row equals the region
            // index because the adapter has one section that holds all regions in order.
            areasOverlay.setCurrentRegionIndex(indexPath.row);
        }

        @Override
        public void onItemChanged(@NonNull ViewPager container, @NonNull CCIndexPath indexPath, @NonNull Object item, boolean present)
        {
            Region region = (MDAreasFragment.Region)item;
            View view = findView(R.id.pageContainer);
            CCView.skin(view);

            view = findView(R.id.mdAreaSquare);
            // The square is filled with the region color at half alpha and bordered in the full
            // color.
            CCView.skin(view, region.withAlpha(0.5f), 0.0f, 5, region.color);

            TextView nameView = (CCTextView)findView(R.id.name);
            // Shown numbers start at 1, so index 0 reads "Region 1".
            nameView.setText("Region " + (region.index + 1));
            nameView.setTextColor(CCView.BorderColor());

            view = findView(R.id.headerLine);
            view.setBackgroundColor(CCView.BorderColor());

            RecyclerView listView = (RecyclerView)findView(R.id.list);
            RegionFieldAdapter adapter = new RegionFieldAdapter(listView, region, activityRef.get());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public class RegionPagerAdapter extends HolderPagerAdapter
    {
        public WeakReference<MDAreasFragment> activityRef;

        public RegionPagerAdapter(MDAreasFragment context)
        {
            super();

            activityRef = new WeakReference<MDAreasFragment>(context);
            EntryGroupList sections = new EntryGroupList();
            EntryGroup section = new EntryGroup();
            section.addAll(regions);
            sections.add(section);
            setSections(sections);
        }

        @NonNull
        @Override
        public SettingViewHolder createHolder(@NonNull ViewPager container, @NonNull CCIndexPath indexPath)
        {
            // Every page holder shares the adapter's weak reference to the fragment.
            return new RegionPageBinder(activityRef);
        }
    }

    /**
     * Kept across view recreation of the retained fragment; onResume reads currentPosition from
     * it.
     */
    public MDAreasFragment.RegionPagerAdapter pagerAdapter;

    /**
     * The PlaybackHost methods from here on give the presenter this fragment's spinner, snapshot
     * view and playback layout. The rest return false or null, or do nothing.
     */
    @Override
    public void stop()
    {

    }

    @Override
    public boolean checkMediaAccess(@NotNull String mediaId, @NotNull String mediaSource, boolean ignoredLive)
    {
        return false;
    }

    @Nullable
    @Override
    public TextView getTitleView()
    {
        return (progressSpinner == null) ? null : progressSpinner.labelView;
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    @Nullable
    @Override
    public View getRootView()
    {
        return progressSpinner;
    }

    @Nullable
    @Override
    public View getLoadingView()
    {
        return null;
    }

    @Nullable
    @Override
    public ImageView getImageView()
    {
        return snapshotView;
    }

    @NotNull
    @Override
    public PlaybackController.ScalingMode getPlayerConfig()
    {
        // Video is scaled to fill the playback layout.
        return PlaybackController.ScalingMode.IJKMPMovieScalingModeFill;
    }

    @Nullable
    @Override
    public MediaPlaybackFrameLayout getPlaybackLayout()
    {
        return playbackLayout;
    }

    @Override
    public void setControlsVisible(boolean visible, boolean isPlayback)
    {

    }

    @Nullable
    @Override
    public CameraItem getMediaSource()
    {
        // Looks the camera up again on each call, and returns null if onCreate never set the
        // holder.
        return (cameraModelHolder != null) ? cameraModelHolder.findCameraByToken(cameraHash) : null;
    }

    @Nullable
    @Override
    public TimelineMediaManager getTimelineModel() {
        return null;
    }

    @Nullable
    @Override
    public CameraTasks getTaskHolder() {
        return cameraModelHolder;
    }

    /**
     * State callbacks from the presenter are not acted on here.
     */
    @Override
    public void onStateStart(@NotNull TimelineState state, @Nullable HashMap properties)
    {

    }

    @Override
    public void onStateStop(@NotNull TimelineState state, @Nullable HashMap properties)
    {

    }

    @Override
    public void onStatePause(@NotNull TimelineState state, @Nullable HashMap properties)
    {

    }

    @Override
    public void onStateResume(@NotNull TimelineState state, @Nullable HashMap properties)
    {

    }

    @Override
    public void onStateFinish(@NotNull TimelineState state, @Nullable HashMap properties)
    {

    }
}
