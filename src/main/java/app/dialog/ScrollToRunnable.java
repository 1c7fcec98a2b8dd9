/*
 * Scrolls a list so the item at the given position sits in its vertical middle.
 */
package app.dialog;

import android.content.Context;
import android.widget.ListView;

import app.R;

/**
 * Scrolls the list so that the item at the given position is vertically centered.
 */
public final class ScrollToRunnable implements Runnable {
    public final ListView listView;
    public final int position;

    public ScrollToRunnable(ListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    @Override
    public final void run() {
        int height = listView.getHeight();
        Context context = listView.getContext();
        float dimension = context.getResources().getDimension(R.dimen.cc_simple_list_item_height);
        // The offset is half the list height minus half an item height; a 600 px list with 48 px
        // items puts the item's top at 300 - 24 = 276 px.
        listView.setSelectionFromTop(
                position,
                (height / 2) -
                        ((int) dimension / 2));
    }
}
