/*
 * Pager adapter whose pages are TimelineBookAdapter fragments, each built with the same
 * TimelineItemListener, and which reports a fixed position given at construction. Pages are found
 * by camera hash: indexOfCamera walks the entries of section 0 for the matching TimelineBookItem,
 * and findPlaybackLayout turns that index into the page holder and returns its root view when that
 * view is a MediaPlaybackFrameLayout.
 */
package app.cache.timeline;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pager.BasePageFragment;
import app.pager.EntryPagerAdapter;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

import androidx.fragment.app.FragmentManager;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CameraPagerAdapter extends EntryPagerAdapter {

    /**
     * Returned as is by getCurrentPosition; nothing here compares it with the number of entries.
     */
    public final int pageCount;
    /**
     * Listener given to every page that createHolder builds.
     */
    public final TimelineItemListener kind;

    public CameraPagerAdapter(FragmentManager fragmentManager, int pageCount, TimelineItemListener kind) {
        super(fragmentManager);
        if (fragmentManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fragmentManager");
            throw null;
        }
        this.pageCount = pageCount;
        this.kind = kind;
    }


    /**
     * Counts every entry, including ones that are not TimelineBookItem, so the result is a
     * position in the full list. Example: entries [other, item(h1), item(h2)] with cameraHash h2
     * give 2; no match or a null list gives -1.
     */
    public final int indexOfCamera(String cameraHash) {
        int i = 0;
        List list = this.getEntries(0);
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Object entry = iterator.next();

                TimelineBookItem item;

                if ((entry instanceof TimelineBookItem)) {
                    item = (TimelineBookItem) entry;
                } else {
                    item = null;
                }

                TimelineBookItem bookItem = item;
                // areEqual is null-safe, so a null cameraHash matches a camera whose hash is null.
                if ((bookItem != null) && Intrinsics.areEqual(bookItem.camera.getHash(), cameraHash)) {
                    return i;
                }

                i += 1;
            }
        }

        return -1;
    }

    /**
     * Returns null for an unknown hash, for a holder that is not a TimelineBookAdapter (a null
     * holder included), or for a page whose view is absent or of another type.
     */
    public final MediaPlaybackFrameLayout findPlaybackLayout(String cameraHash) {
        if (cameraHash == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHash");
            throw null;
        }
        int entryIndex = this.indexOfCamera(cameraHash);
        if (entryIndex >= 0) {
            BasePageFragment holder = this.getHolderAt(entryIndex);
            TimelineBookAdapter adapter;

            if ((holder instanceof TimelineBookAdapter)) {
                adapter = (TimelineBookAdapter) holder;
            } else {
                adapter = null;
            }

            Fragment fragment;
            MediaPlaybackFrameLayout playbackLayout;

            if (adapter != null) {

                fragment = adapter;

                // The fragment's root view field, which is null while the fragment has no view.
                View view = fragment.mView;

                if ((view instanceof MediaPlaybackFrameLayout)) {
                    playbackLayout = (MediaPlaybackFrameLayout) view;
                } else {
                    playbackLayout = null;
                }
            } else {
                playbackLayout = null;
            }

            return playbackLayout;


        }
        return null;
    }

    /**
     * The path is not read; every page is a new TimelineBookAdapter sharing this adapter's
     * listener.
     */
    @Override
    public BasePageFragment createHolder(ViewPager pager, CCIndexPath path) {
        return new TimelineBookAdapter(this.kind);
    }

    @Override
    public int getCurrentPosition() {
        return pageCount;
    }


}
