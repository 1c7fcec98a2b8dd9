/*
 * Horizontal pager view that shows one page per ChooserItem and reports which filter analytic is
 * on the current page. initialize looks up the ViewPager in the layout that layoutRes names, and
 * setup uses that pager, so initialize must run before setup. setup builds the adapter, moves the
 * pager to the page whose analytic type matches the given selection and installs a page listener.
 * getSelectedAnalytic reads the adapter's position field to find the item on that page. Touches
 * that reach the chooser itself are handed to the pager.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;
import app.galrero.areas.GalreRoItemView;
import app.galrero.areas.EdgeChooserPageListener;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalreRoChooser extends CCView {
	
	public ChooserListener listener;
	public ViewPager pager;
	public ChooserPagerAdapter adapter;
	
	public GalreRoChooser(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public interface ChooserListener {
		
	}
	
	/**
	 * The adapter is built only on the first call. Later calls reuse it, so items or a selection
	 * passed then are ignored and the pager is simply rebound to the same adapter.
	 */
	public void setup(List<ChooserItem> items, GalreRoManager.FilterData selectedAnalytic) {
		if(this.adapter == null) {
			this.adapter = new ChooserPagerAdapter(this, items, selectedAnalytic);
		}
		this.pager.setAdapter(this.adapter);
		// Clearing first keeps repeated setup calls from stacking several page listeners on the
		// pager.
		this.pager.clearOnPageChangeListeners();
		this.pager.addOnPageChangeListener(new EdgeChooserPageListener(this));
		// Passing false jumps straight to the starting page with no scroll animation.
		this.pager.setCurrentItem(this.adapter.position, false);
	}
	
	public GalreRoManager.FilterData getSelectedAnalytic() {
		GalreRoManager.FilterData analytic = null;
		// The bounds check returns null instead of throwing when position is past the end. For
		// example, an empty item list with position 0 gives null.
		if(this.adapter != null &&
			this.adapter.position < this.adapter.items.size()) {
			ChooserItem item = this.adapter.items.get(this.adapter.position);
	    	if(item != null) {
	    		analytic = item.analytic;
	    	}
		}
		return analytic;
	}

	@Override
	public void initialize(Configuration config) {
		super.initialize(config);
		setBackgroundColor(Color.TRANSPARENT);
		this.pager = (ViewPager)findViewById(ViewIds.scrollView);
		// Keeps up to five pages on each side of the current one attached, so nearby item views
		// are not destroyed and rebuilt while swiping.
		this.pager.setOffscreenPageLimit(5);
		this.pager.setPageMargin(0);
		this.pager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
			}
		});
	}
			
	@Override
	public int layoutRes() {
		return LayoutRes.edge_analytic_chooser;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events the chooser receives go to the pager, and the pager's return value decides
		// whether they count as consumed.
		return this.pager.onTouchEvent(event);
	}
	
	public static class ChooserItem {
		
		public GalreRoManager.FilterData analytic;
		
		public ChooserItem(GalreRoManager.FilterData analytic) {
			this.analytic = analytic;
		}
		
	}

	public class ChooserPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		 
        public List<ChooserItem>items;

        /**
         * Index of the starting and current page. It stays 0 unless the constructor finds an item
         * whose analytic type matches the selection.
         */
        public int position = 0;
        
        public ChooserPagerAdapter(GalreRoChooser parent, List<ChooserItem>items, GalreRoManager.FilterData selectedAnalytic) {
        	new WeakReference<>(parent);
        	this.items = items;
        	if(selectedAnalytic != null) {
        		for(int i = 0; i < items.size(); i ++) {
        			// The first matching item wins. With no match, or with a null selection, the
        			// pager starts at page 0.
        			if(items.get(i).analytic.getType() == selectedAnalytic.getType()) {
        				this.position = i;
        				break;
        			}
        		}
        	}
        }
        
        @Override
        public float getPageWidth(int index) {
        	// Each page takes the full pager width, so exactly one item shows at a time.
        	return 1.0f;
        }
        
        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }
       
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Nothing is cached, so a page removed here is built again by instantiateItem if the
            // user returns to it.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	final ChooserItem item = this.items.get(position);
        	GalreRoItemView view = new GalreRoItemView(GalreRoChooser.this.getContext());
        	// The new item view is initialized with no configuration before setup hands it the
        	// item's analytic.
        	view.initialize(null);
        	view.setup(item.analytic);
	        container.addView(view);
            return view;
        }

    }
	
}
