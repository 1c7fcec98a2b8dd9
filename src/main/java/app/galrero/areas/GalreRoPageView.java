/*
 * Defines one page of the areas pager for a single filter. It holds the filter data, its page
 * index and a weak reference to the areas fragment. It inflates edge_analytic_page_view and keeps
 * references to the container, header, header line, name, area square and list views. The
 * constructor stores these values and then calls initialize with a null configuration.
 */
package app.galrero.areas;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class GalreRoPageView
    extends CCView
{
    /**
     * A WeakReference does not keep the fragment from being garbage-collected, so get() may return
     * null.
     */
    public WeakReference<GalreRoAreasFragment> listener;

    public GalreRoManager.FilterData data;

    /**
     * Position of this page in the pager.
     */
    public int index;

    public ConstraintLayout container;

    public ConstraintLayout header;

    public View headerLine;

    public CCTextView nameView;

    public CCView areaSquare;

    public RecyclerView listView;

    public GalreRoPageView(
        GalreRoManager.FilterData data,
        WeakReference<GalreRoAreasFragment> listener,
        int index,
        Context context)
    {
        super(context, null, 0);

        this.data = data;
        this.listener = listener;
        this.index = index;
        // Runs after the fields above are assigned, so they are set by the time the views are
        // looked up.
        initialize(null);
    }

    @Override
    public void initialize(Configuration config)
    {
        super.initialize(config);

        this.container = (ConstraintLayout) this.findViewById(ViewIds.pageContainer);
        this.header = (ConstraintLayout) this.findViewById(ViewIds.topHeader);
        this.headerLine = this.findViewById(ViewIds.headerLine);
        this.nameView = (CCTextView) this.findViewById(ViewIds.name);
        this.areaSquare = (CCView) this.findViewById(ViewIds.mdAreaSquare);
        this.listView = (RecyclerView) this.findViewById(ViewIds.list);

        // The skin is applied to the page container only.
        CCView.skin(this.container);
    }

    @Override
    public int layoutRes()
    {
        return LayoutRes.edge_analytic_page_view;
    }
}
