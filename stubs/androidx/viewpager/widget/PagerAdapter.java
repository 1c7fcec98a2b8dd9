// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager, not served here),
// written from the app's callers. The code overrides and calls its short names, which the real
// names hand on to: a destroyItem, c getCount, d getItemPosition, e getPageWidth,
// f instantiateItem, g isViewFromObject, h notifyDataSetChanged.
package androidx.viewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final DataSetObservable mObservable = new DataSetObservable();

    /** getCount. */
    public abstract int c();

    public int getCount() {
        return c();
    }

    /** isViewFromObject. */
    public abstract boolean g(View view, Object object);

    public boolean isViewFromObject(View view, Object object) {
        return g(view, object);
    }

    public void startUpdate(ViewGroup container) {
    }

    /** instantiateItem. */
    public Object f(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return f(container, position);
    }

    /** destroyItem. */
    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    /** getItemPosition. */
    public int d(Object object) {
        return POSITION_UNCHANGED;
    }

    public int getItemPosition(Object object) {
        return d(object);
    }

    /** getPageWidth. */
    public float e(int position) {
        return 1.0f;
    }

    public float getPageWidth(int position) {
        return e(position);
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** notifyDataSetChanged. */
    public void h() {
        mObservable.notifyChanged();
    }

    public void notifyDataSetChanged() {
        h();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
