/*
 * Selection screen for a list of Items kept in a process-wide SelectorState singleton. A caller
 * fills SelectorState.items, and optionally listener and extras, before starting it, and passes
 * the title and a single-or-multi flag as intent extras. The RecyclerPageAdapter subclass puts all
 * items into one section, marks their selected flags on taps, and reports each change to the
 * shared listener. Pressing back hands the final items and extras to the listener and then clears
 * the shared state.
 */
package com.fenvotor.android.controller.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cell.CellType;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;
import app.ui.base.BackClickListener;
import app.ui.base.NetworkAwareActivity;
import app.camera.settings.CameraOptionItem;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SelectorActivity;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CCSelectorActivity extends NetworkAwareActivity {
    /**
     * Shared cell type: the adapter constructor registers it, and each SelectorSection position
     * returns it.
     */
    public static CellType CELL_TYPE = new CellType(ViewHolder_SelectorActivity.ViewHolder.class, LayoutRes.cc_selector_cell);
    /**
     * Built on the first onCreate that finds items. If this instance already has one, it is
     * reattached to the new RecyclerView instead.
     */
    public SelectorAdapter adapter = null;
    public boolean multiSelect = false;

    public interface SelectionListener {
        void onItemDeselected(CCIndexPath cCIndexPath, SelectorAdapter selectorAdapter);

        void onItemSelected(CCIndexPath cCIndexPath, SelectorAdapter selectorAdapter);

        void onSelectorDismissed(ArrayList<Item> arrayList, HashMap<String, Object> hashMap);
    }

    public static class SelectedItems extends ArrayList<Item> {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.cc_selector_activity);
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        // All setup, the adapter included, runs only when the intent carries extras; without them
        // the list gets no adapter.
        if (getIntent().getExtras() != null) {
            final String title = getIntent().getExtras().getString(getString(StringRes.key_cc_selector_title));
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which shows the toolbar layout set next as
                // the bar's custom view.
                actionBar.setDisplayOptions(16);
                actionBar.setCustomView(LayoutRes.toolbar);
                TextView title_text = (TextView) actionBar.getCustomView().findViewById(ViewIds.mytext);
                if (title_text != null) {
                    title_text.setText(title);
                }
                actionBar.getCustomView().findViewById(ViewIds.back_button).setOnClickListener(new BackClickListener(this));
                TextView right_button = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button);
                if (right_button != null) {
                    // 8 is View.GONE, which hides the right-hand toolbar button.
                    right_button.setVisibility(8);
                }
            }
            this.multiSelect = getIntent().getExtras().getBoolean(getString(StringRes.key_cc_selector_is_multi));
            // With no items there is nothing to list, so the screen closes before an adapter is
            // built, and the constructor is never reached with a null list.
            if (SelectorState.getInstance().items == null) {
                finish();
                return;
            }
            if (this.adapter == null) {
                // A true multi flag gives MULTI mode, in which taps toggle items; otherwise SINGLE
                // mode keeps one item selected.
                this.adapter = new SelectorAdapter(recyclerView, this.multiSelect ? RecyclerPageAdapter.SelectionMode.MULTI : RecyclerPageAdapter.SelectionMode.SINGLE);
            } else {
                this.adapter.onCreateView(recyclerView);
            }
            for (Item item : SelectorState.getInstance().items) {
                // A camera option can only be picked while it reports no disabled state
                if (item instanceof CameraOptionItem) {
                    item.enabled = ((CameraOptionItem) item).option.getDisabled() == null;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The listener sees the final selection before the state is cleared. Clearing it
        // afterwards means the next selector starts empty and the old listener is not kept.
        SelectorState state = SelectorState.getInstance();
        SelectionListener listener = state.listener;
        if (listener != null) {
            listener.onSelectorDismissed(state.items, state.extras);
        }
        state.listener = null;
        state.items = null;
        state.extras = null;
        finish();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }

    /**
     * enabled starts true. selected is the caller's initial choice, which setItems passes on to
     * the section.
     */
    public static abstract class Item {
        public boolean enabled = true;
        public boolean selected;

        public abstract String getTitle();

        public Item(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * One lazily created instance, shared between the caller, this activity and its adapter. It
     * keeps its values until onBackPressed resets listener, items and extras.
     */
    public static class SelectorState {
        public SelectionListener listener = null;
        public ArrayList<Item> items = null;
        public HashMap<String, Object> extras = null;
        /** Search text the caller filtered the items with; null when unfiltered. */
        public String query = null;
        public static SelectorState instance;

        public static SelectorState getInstance() {
            if (instance == null) {
                instance = new SelectorState();
            }
            return instance;
        }
    }

    public static class SelectorAdapter extends RecyclerPageAdapter {
        @Override
        public void didDeselectItem(Object item, CCIndexPath path) {
            ((Item) item).selected = false;
            notifyDataSetChanged();
            SelectionListener listener = SelectorState.getInstance().listener;
            if (listener != null) {
                listener.onItemDeselected(path, this);
            }
        }

        @Override
        public void didSelectItem(Object item, CCIndexPath path) {
            // In SINGLE mode every entry in section 0 is deselected first, so only the tapped item
            // ends up selected.
            if (this.selectionMode == SelectionMode.SINGLE) {
                setAllSelected(false);
            }
            Item selectorItem = (Item) item;
            if (this.selectionMode == SelectionMode.MULTI) {
                // In MULTI mode a tap flips the flag: an item already selected becomes false, yet
                // the listener is still sent onItemSelected.
                selectorItem.selected = !selectorItem.selected;
            } else {
                selectorItem.selected = true;
            }
            notifyDataSetChanged();
            SelectionListener listener = SelectorState.getInstance().listener;
            if (listener != null) {
                listener.onItemSelected(path, this);
            }
        }

        public class SelectorSection extends TitledSection {
            @Override
            public CellType getCustomViewTypeAtPosition(int position) {
                return CCSelectorActivity.CELL_TYPE;
            }

            public SelectorSection(RecyclerPageAdapter adapter, String title) {
                super(adapter, title);
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
                super.onBindItemViewHolder(rawHolder, position);
                Item item = (Item) get(position);
                ((ViewHolder_SelectorActivity.ViewHolder) rawHolder).setup(item);
            }

            @Override
            public BaseSection makeCopy() {
                // The copy carries over the adapter from the weak reference and the title only.
                return new SelectorSection(weakReferenceAdapter.get(), this.title);
            }
        }

        @Override
        public void reloadData() {
            // After the base reload, the sections are rebuilt from the current shared items, so
            // changes made to that list show up.
            super.reloadData();
            setItems(SelectorState.getInstance().items);
        }

        public SelectorAdapter(RecyclerView listView, SelectionMode sel) {
            super(listView, sel, CCSelectorActivity.CELL_TYPE);
            // The list must be non-null, because iterating a null list in setItems throws
            // NullPointerException; onCreate checks this before construction.
            setItems(SelectorState.getInstance().items);
        }

        public void setItems(ArrayList<Item> list) {
            // All items go into one section titled "Selector" at index 0. setAllSelected depends
            // on this. Items that come in chosen are recorded as selected, so a tap deselects them.
            EntryGroupList sections = new EntryGroupList();
            BaseSection listSection = new SelectorSection(this, "Selector");
            for (Item item : list) {
                listSection.addEntry(item, item.selected);
            }
            sections.add(new SectionWrapper(listSection));
            reloadSections(sections);
        }

        public void setAllSelected(boolean selected) {
            // A null entry list means nothing is changed.
            List<Object> entries = entriesForSection(0);
            if (entries != null) {
                for (Object entry : entries) {
                    if (selected) {
                        selectItem(entry, true);
                    } else {
                        deselectItem(entry, true);
                    }
                }
            }
        }
    }
}
