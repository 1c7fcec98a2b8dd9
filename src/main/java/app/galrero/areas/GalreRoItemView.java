/*
 * Defines a chooser item view inflated from edge_analytic_chooser_item, with a text title and a
 * rounded, bordered box. initialize looks up the two child views and applies fixed styling. setup
 * colors both views from the filter data's color and sets the label.
 */
package app.galrero.areas;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import app.util.ColorUtils;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.view.CCView;

public class GalreRoItemView
    extends CCView
{
    public TextView titleView;

    public CCView borderView;

    public GalreRoItemView(Context context)
    {
        super(context, null, 0);
    }

    @Override
    public void initialize(Configuration config)
    {
        super.initialize(config);

        this.titleView = (TextView) this.findViewById(ViewIds.text);
        this.borderView = (CCView) this.findViewById(ViewIds.borderView);

        // 0 is a fully transparent background, so only the border view's own fill shows.
        this.setBackgroundColor(0);
        this.borderView.setCornerRadius(32);
        this.borderView.setBorderWidth(6);
    }

    @Override
    public int layoutRes()
    {
        return LayoutRes.edge_analytic_chooser_item;
    }

    public void setup(GalreRoManager.FilterData data)
    {
        // Each view is checked for null, so a view missing from the layout is skipped. The fill
        // uses factor 0.25 and the border 0.35 from the same base color, and the title shares the
        // border color.
        if(borderView != null) {
            this.borderView.setBackgroundColor(ColorUtils.fillColor(data.getColor(), 0.25f));
            this.borderView.setBorderColor(ColorUtils.strokeColor(data.getColor(), 0.35f));
        }
        if(titleView != null) {
            this.titleView.setTextColor(ColorUtils.strokeColor(data.getColor(), 0.35f));
            this.titleView.setText(data.getLabel());
        }
    }
}
