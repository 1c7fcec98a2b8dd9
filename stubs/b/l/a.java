/*
 * Stand-in for the custom view type of the sectioned-list library (a SectionedRecyclerViewAdapter
 * variant, io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves. The
 * code names it only by this short name, so it stays under it. It holds a ViewHolder class and
 * the layout inflated for it; the project's CellType is one of these.
 */
package b.l;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;

public class a {
    public final Class<? extends RecyclerView.ViewHolder> viewHolderClass;
    public final int layoutResId;

    public a(Class<? extends RecyclerView.ViewHolder> viewHolderClass, int layoutResId) {
        this.viewHolderClass = viewHolderClass;
        this.layoutResId = layoutResId;
    }

    /** A new holder of viewHolderClass around the inflated view, through its (View) constructor. */
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        try {
            Constructor<? extends RecyclerView.ViewHolder> constructor = viewHolderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + viewHolderClass.getName(), e);
        }
    }
}
