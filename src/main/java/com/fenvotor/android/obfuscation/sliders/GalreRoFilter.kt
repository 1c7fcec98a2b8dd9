/*
 * Shows a sliding filter panel with two tabs, one for hardware filter items and one for cloud
 * filter items, each shown in its own RecyclerView. The initialize method binds and styles the
 * views, reads a listener and both item lists from the data map, and wires the close, check-all
 * and tab click handlers. The cloudListStatus flag is the shared state: each tab click sets it
 * first, then refreshes visibility, the disabled notice and the adapter from it. Each setup call
 * builds a new adapter for the chosen list and notifies the listener, so the listener is only
 * reachable from the buttons after the first setup.
 */
package com.fenvotor.android.obfuscation.sliders

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.pager.RecyclerPageAdapter
import app.ui.base.BaseActivity
import app.view.ids.LayoutRes
import app.view.ids.StringRes
import app.view.ids.ViewIds
import app.camera.config.CameraSessionController
import app.slider.SlidingFrameView

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager
import com.fenvotor.android.obfuscation.viewholders.CCAdapterGalreRoFilter
import com.fenvotor.android.obfuscation.viewholders.GalreRoFilterItem
import com.fenvotor.android.view.CCView
import com.joanzapata.iconify.widget.IconButton

import org.json.JSONException

/**
 * The data map must hold "listener", "items" and "cloud_items", which initialize reads directly.
 */
class GalreRoFilter(activity: BaseActivity, type: Int, data: HashMap<String, Any>) :
    SlidingFrameView(activity, type, data) {

    /**
     * The panel calls back through this interface; the Boolean from onFilterCheckAllClick is
     * passed on as the adapter's new check state.
     */
    interface GalreRoFilterListener {
        fun onFilterCloseButtonClicked();
        fun onFilterCheckAllClick(): Boolean;
        fun onFilterUpdated();
    }

    @Override
    override fun layoutRes(): Int {
        return LayoutRes.edge_analytic_filter;
    }

    /**
     * Holds the cloud list, while recyclerViewHardware holds the hardware list, as showViewStatus
     * toggles them.
     */
    private var recyclerView: RecyclerView? = null;
    private var recyclerViewHardware: RecyclerView? = null;
    private var closeButton: IconButton? = null;
    private var checkAllButton: IconButton? = null;
    private var aTitle: TextView? = null;
    private var adapter: CCAdapterGalreRoFilter? = null;
    /**
     * Stays null until setup runs, so the close and check-all handlers do nothing before that.
     */
    private var listener: GalreRoFilterListener? = null;
    private var cloudLayout: LinearLayout? = null
    private var hardwareLayout: LinearLayout? = null
    private var cloudLine: View? = null
    private var hardwareline: View? = null
    private var line: View? = null
    private var cloudAiDisableText: TextView? = null
    private var cloudAiText: TextView? = null
    /**
     * True means the cloud tab is active; showViewStatus, updateCloudAiTextView and setup all
     * branch on it.
     */
    var cloudListStatus: Boolean = false;

    override fun initialize(configuration: Configuration?) {
        super.initialize(configuration);

        CCView.skin(this);

        line = findViewById(ViewIds.line);
        cloudAiText = findViewById(ViewIds.cloudAiText);
        aTitle = findViewById(ViewIds.aTitle);
        cloudAiDisableText = findViewById(ViewIds.cloudAiDisableText);
        recyclerView = findViewById(ViewIds.recyclerView);
        closeButton = findViewById(ViewIds.closeButton);
        checkAllButton = findViewById(ViewIds.checkAllButton);
        cloudLayout = findViewById(ViewIds.cloudLayout);
        hardwareLayout = findViewById(ViewIds.hardwareLayout);
        cloudLine = findViewById(ViewIds.cloudLine);
        hardwareline = findViewById(ViewIds.hardwareLine);
        recyclerViewHardware = findViewById(ViewIds.hardwareList)

        if (aTitle != null) {
            aTitle?.setText(CameraSessionController.instance.context.getString(StringRes.edge_filter_title))
        }

        aTitle?.setTextColor(CCView.BodyTextColor());
        closeButton?.setTextColor(CCView.BodyTextColor());
        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onCloseClick();
            }
        })
        checkAllButton?.setTextColor(CCView.BodyTextColor());
        checkAllButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onCheckAllClick();
            }
        })

        // With cloudListStatus still false here, this shows the hardware list and line and hides
        // the cloud ones.
        showViewStatus();

        line?.setBackgroundColor(CCView.BodyTextColor());
        cloudLine?.setBackgroundColor(CCView.BodyTextColor());
        hardwareline?.setBackgroundColor(CCView.BodyTextColor());

        adapter?.onCreateView(recyclerView);

        // Throws if "listener" is missing or is not an GalreRoFilterListener. It is only kept
        // on the field once setup runs.
        val listener = data.get("listener") as GalreRoFilterListener;
        // A missing key or a non-list value makes the cast throw, and filterIsInstance drops any
        // element that is not a GalreRoFilterItem.
        var items = (data.get("items") as List<*>).filterIsInstance<GalreRoFilterItem>();
        var cloudItems = (data.get("cloud_items") as List<*>).filterIsInstance<GalreRoFilterItem>()

        updateCloudAiTextView();

        // The flag is set before the refresh calls because each of them reads it; setting it later
        // would show the previous tab's state.
        hardwareLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                cloudListStatus = false;
                showViewStatus();
                updateCloudAiTextView();
                adapter?.onCreateView(recyclerViewHardware);
                // The list is read again on each click, so the current contents of data are shown,
                // not the ones seen at initialize.
                items = (data.get("items") as List<*>).filterIsInstance<GalreRoFilterItem>()
                setup(listener, items, recyclerViewHardware!!);
            }
        })

        cloudLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                cloudListStatus = true;
                showViewStatus();
                updateCloudAiTextView();
                adapter?.onCreateView(recyclerView);
                cloudItems =
                    (data.get("cloud_items") as List<*>).filterIsInstance<GalreRoFilterItem>()
                // Runs before setup, so when loading is false every cloud analytic is written as
                // disabled before the adapter is built over them.
                setAllDisableOption(cloudItems);
                setup(listener, cloudItems, recyclerView!!);
            }
        })

        // Starts on the hardware tab; the non-null assertion throws if the layout has no
        // hardwareList view.
        setup(listener, items, recyclerViewHardware!!);
    }

    // Marks every cloud analytic as disabled while the manager flag is off
    fun setAllDisableOption(filterItemsCloudAi: List<GalreRoFilterItem>){
        // Does nothing while GalreRoManager.loading is true. Items without an analytic are
        // skipped.
        for (i in filterItemsCloudAi.indices) {
            val item = filterItemsCloudAi[i]
            if(!GalreRoManager.loading){
                val analytic = item.getAnalytic() ?: continue
                try {
                    // Stores the string "0", not a number, under "enabled" in the analytic's JSON.
                    analytic.json.put("enabled", "0")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * For example, if the listener returns true, setCheck(true) is applied to the current adapter
     * and then onFilterUpdated fires; with no adapter only the update callback runs.
     */
    private fun onCheckAllClick() {
        val adapter = adapter;
        if (listener != null) {
            if (adapter != null) {
                adapter.setCheck(listener!!.onFilterCheckAllClick());
            }
            listener?.onFilterUpdated();
        }
    }

    private fun onCloseClick() {
        listener?.onFilterCloseButtonClicked();
    }

    private fun setup(
        listener: GalreRoFilterListener,
        items: List<GalreRoFilterItem>,
        recyclerView: RecyclerView
    ) {
        // Mode choice: cloud tab with loading false gives NONE, cloud tab with loading true gives
        // MULTI, and the hardware tab always gives MULTI.
        val selectionModePrv = RecyclerPageAdapter.SelectionMode.MULTI
        this.listener = listener;
        if(cloudListStatus){
            if(!GalreRoManager.loading){
                adapter = CCAdapterGalreRoFilter(
                    recyclerView,
                    items,
                    RecyclerPageAdapter.SelectionMode.NONE
                );
            } else {
                adapter = CCAdapterGalreRoFilter(
                    recyclerView,
                    items,
                    selectionModePrv
                );
            }
        } else {
            // The previous adapter is replaced, so its check state is not carried over to the new
            // list.
            adapter = CCAdapterGalreRoFilter(recyclerView, items, selectionModePrv);
        }
        // Fires once per setup, which means once at initialize and once on each tab click.
        listener.onFilterUpdated()
    }

    /**
     * Exactly one line and one list are visible at a time; the other pair is GONE, so it takes no
     * layout space.
     */
    fun showViewStatus(){
        if(cloudListStatus){
            cloudLine?.visibility = View.VISIBLE
            hardwareline?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            recyclerViewHardware?.visibility = View.GONE
        } else {
            cloudLine?.visibility = View.GONE
            hardwareline?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            recyclerViewHardware?.visibility = View.VISIBLE
        }
    }

    /**
     * The disabled notice shows only on the cloud tab while GalreRoManager.loading is false,
     * matching the NONE selection mode in setup.
     */
    fun updateCloudAiTextView(){
        if(cloudListStatus){
            if(GalreRoManager.loading){
                cloudAiDisableText?.visibility = View.GONE
            } else {
                cloudAiDisableText?.visibility = View.VISIBLE
            }
        } else {
            cloudAiDisableText?.visibility = View.GONE
        }
    }

}
