package app.galrero.areas;

import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoChooser;

public class EdgeChooserPageListener
    extends ViewPager.SimpleOnPageChangeListener
{
    public final GalreRoChooser chooser;

    public EdgeChooserPageListener(GalreRoChooser chooser)
    {
        super();

        this.chooser = chooser;
    }

    @Override
    public void onPageSelected(int position)
    {
        GalreRoChooser.ChooserPagerAdapter adapter = this.chooser.adapter;
        // Only a real page change applies an analytic, so settling on the current page does
        // nothing. The listener is cast to GalreRoAreasFragment.
        if(position != adapter.position) {
            adapter.position = position;
            GalreRoChooser.ChooserListener listener = this.chooser.listener;
            if(listener != null) {
                GalreRoChooser.ChooserItem item = adapter.items.get(position);
                ((GalreRoAreasFragment) listener).applyAnalytic(item.analytic, 0);
            }
        }
    }
}
