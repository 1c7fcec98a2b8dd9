package app.pager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.config.CameraSessionController;
import app.util.WeakArrayList;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.IntegerResources;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.view.CCTextView;

import app.util.AppUtils;

import androidx.recyclerview.widget.SimpleItemAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sectioned list adapter that holds its data twice: as the EntryGroupList in sections, and as the
 * BaseSection objects registered with the superclass. Only SectionWrapper groups become registered
 * sections. Selections are kept in a WeakArrayList.
 */
public abstract class RecyclerPageAdapter extends io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter implements View.OnClickListener {

    public WeakArrayList selections;
    public EntryGroupList sections;
    public SelectionMode selectionMode;
    public WeakReference<RecyclerView> recyclerView;

    public enum SelectionMode
    {
        NONE, SINGLE, MULTI
    }

    public RecyclerPageAdapter(RecyclerView recyclerView, SelectionMode selectionMode, b.l.a... types)
    {
        super(types);
        sections = null;
        selections = new WeakArrayList();

        this.selectionMode = selectionMode;
        // This runs inside the constructor, so the adapter is attached to the RecyclerView before
        // any subclass constructor body runs. Overrides must not rely on subclass fields being set
        // yet.
        onCreateView(recyclerView);
    }

    public RecyclerPageAdapter(RecyclerView recyclerView, b.l.a... type)
    {
        this(recyclerView, SelectionMode.NONE, type);
    }

    /**
     * At least one non-null view must be passed before getContext or recyclerView() are used,
     * because both dereference this.recyclerView.
     */
    public void onCreateView(RecyclerView recyclerView) {
        if (recyclerView != null)
        {
            SimpleItemAnimator itemAnim = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (itemAnim != null) {
                itemAnim.setSupportsChangeAnimations(false);
            }
            // Rebinding to the same view is skipped, so the layout manager and adapter are not
            // reset. A different view gets a fresh vertical LinearLayoutManager.
            if (this.recyclerView == null || this.recyclerView.get() != recyclerView)
            {
                this.recyclerView = new WeakReference<>(recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(this);
            }
        }
    }

    public Context getContext()
    {
        // Returns null once the RecyclerView has been collected. getStringResource then returns an
        // empty string.
        return (this.recyclerView.get() != null) ? this.recyclerView.get().getContext() : null;
    }

    public String getStringResource(int resId)
    {
        Context context = this.getContext();
        return (context != null) ? context.getString(resId) : "";
    }

    public RecyclerView recyclerView()
    {
        return this.recyclerView.get();
    }

    public EntryGroupList getSections()
    {
        return this.sections;
    }

    public void setSections(EntryGroupList entryGroupList)
    {
        this.sections = entryGroupList;
    }

    public int getSectionCount()
    {
        return (this.sections != null) ? this.sections.size() : 0;
    }

    public int getRowCountForSection(int sectionIndex)
    {
        // The index must be non-negative; only the upper bound is checked here.
        if (this.sections != null && sectionIndex < this.getSectionCount())
        {
            EntryGroup section = this.sections.get(sectionIndex);
            List<Object> items = section.getItems();
            return items != null ? items.size() : 0;
        }
        return 0;
    }

    /*
     * Reloads the entire collection
     */
    public void reloadData()
    {
        // Selections are cleared before notifying, so every reload starts with nothing selected.
        this.selections.clear();
        this.notifyDataSetChanged();
    }

    public void reloadSections(EntryGroupList sections)
    {
        // Old sections are removed from the superclass before the new list is stored and
        // registered. Each BaseSection is added under its getTag(). Groups that are not
        // SectionWrapper stay in sections but get no registered section.
        removeAllSections();
        this.sections = sections;
        List<BaseSection> internalSections = createInternalSections(sections);
        for (BaseSection section : internalSections)
        {
            addSection(section.getTag(), section);
        }
        this.notifyDataSetChanged();
    }

    public Map<String, Object> updateSections(EntryGroupList entryGroups)
    {
        AppUtils.assertCondition(false, "NEEDS IMPLEMENTATION");
        return null;
    }

    public EntryGroup sectionAtIndex(int sectionIndex)
    {
        return sectionAtIndex(sectionIndex, false);
    }

    /**
     * Every group in sections must be a SectionWrapper, or the cast throws ClassCastException.
     * With createSectionCopy, the copy's section comes from makeCopy(), and then all of the
     * original's entries are appended to it.
     */
    public EntryGroup sectionAtIndex(int sectionIndex, boolean createSectionCopy)
    {
        EntryGroup section = (this.sections != null && sectionIndex < this.getSectionCount()) ? (SectionWrapper) this.sections.get(sectionIndex) : null;
        if (section != null && createSectionCopy)
        {
            section = new SectionWrapper((SectionWrapper) section);
        }
        return section;
    }

    /**
     * Returns a new list, so callers can change it without touching the section. It is empty when
     * the index is out of range.
     */
    public List<Object> entriesForSection(int sectionIndex)
    {
        List<Object> entries = new ArrayList<>();
        if (this.sections != null && sectionIndex < this.sections.size())
        {
            SectionWrapper sectionWapper = (SectionWrapper) this.sections.get(sectionIndex);
            if (sectionWapper != null)
            {
                entries.addAll(sectionWapper.section.entries);
            }
        }
        return entries;
    }

    /*
     * A utility method to clear the entire collection
     */
    public void clear()
    {
        this.reloadSections(new EntryGroupList());
        this.notifyDataSetChanged();
    }

    /**
     * Sections are searched in order using equals, through indexOf, and the first match wins.
     * Returns null if no section holds the item. CCIndexPath takes the row first, then the
     * section: the third item of section 1 gives (2, 1).
     */
    public CCIndexPath positionForItem(Object item)
    {
        CCIndexPath indexPath = null;
        int sectionCount = this.getSectionCount();
        for (int i=0; i<sectionCount; i++)
        {
            SectionWrapper sectionWrapper = (SectionWrapper) this.sectionAtIndex(i);
            List<Object> sectionItems = sectionWrapper != null ? sectionWrapper.section.entries : null;
            int n = sectionItems != null ? sectionItems.indexOf(item) : -1;
            if (n >= 0) {
                indexPath = new CCIndexPath(n, i);
                break;
            }
        }
        return indexPath;
    }



    /*
     * Adds an item to a selection-set
     */
    public void selectItem(Object item, boolean animated)
    {
        CCIndexPath path = this.positionForItem(item);
        if (path != null) {
            this.selectItem(this.recyclerView(), item, path, animated);
        }
    }

    public void didSelectItem(Object item, CCIndexPath indexPath)
    {

    }

    /*
     * Removes an item from a selection-set
     */
    public void deselectItem(Object item, boolean animated)
    {
        CCIndexPath path = this.positionForItem(item);
        if (path != null) {
            this.deselectItem(this.recyclerView(), item, path, animated);
        }
    }

    public void didDeselectItem(Object item, CCIndexPath indexPath)
    {

    }

    /**
     * In NONE mode nothing is recorded, but the callback still fires when animated is true. SINGLE
     * mode does not drop other selections here; only the click path replaces the previous one.
     */
    private void selectItem(RecyclerView recyclerView, Object item, CCIndexPath path, boolean animated)
    {
        switch (this.selectionMode)
        {
            case SINGLE:
            case MULTI:
                selections.add(item);
                break;
            case NONE:
            default:
                break;
        }
        if (animated)
        {
            this.didSelectItem(item, path);
        }
    }

    private void deselectItem(RecyclerView recyclerView, Object item, CCIndexPath path, boolean animated)
    {
        switch (this.selectionMode)
        {
            case SINGLE:
            case MULTI:
                selections.remove(item);
                break;
            case NONE:
            default:
                break;
        }
        if (animated)
        {
            this.didDeselectItem(item, path);
        }
    }

    /**
     * Only path.row is passed, with a null section tag; path.section is not used.
     */
    public void updateItemAtIndexPath(CCIndexPath path)
    {
        if (path != null) {
            notifyItemChangedInSection((String) null, path.row);
        }
    }

    /*
     * Returns the item at a specified position
     */

    public Object objectAtIndexPath(CCIndexPath indexPath)
    {
        return objectAtIndexPath(this.sections, indexPath);
    }

    private Object objectAtIndexPath(EntryGroupList entryGroups, CCIndexPath indexPath)
    {
        Object obj = null;
        // Only upper bounds are checked, so both indices must be non-negative.
        if (entryGroups != null && indexPath != null && indexPath.section < entryGroups.size())
        {
            EntryGroup sectionWrapper = entryGroups.get(indexPath.section);
            if (sectionWrapper != null && indexPath.row < sectionWrapper.size())
            {
                obj = sectionWrapper.get(indexPath.row);
            }
        }
        return obj;
    }

    /**
     * Maps a flat adapter position to (row within section, section index). It uses the sections
     * registered with the superclass, not this.sections.
     */
    private CCIndexPath indexPathForPosition(int adapterPosition)
    {
        io.github.luizgrp.sectionedrecyclerviewadapter.Section section = getSectionForPosition(adapterPosition);
        CCIndexPath indexPath = null;
        if (section != null)
        {
            int rowPosition = getPositionInSection(adapterPosition);
            int sectionPosition = getSectionPosition(section);
            indexPath = new CCIndexPath(rowPosition, sectionPosition);
        }
        return indexPath;
    }

    private void onClickAtAdapterPosition(int adapterPosition)
    {
        CCIndexPath indexPath = indexPathForPosition(adapterPosition);
        doClickItemAtIndexPath(indexPath, true);
    }

    /**
     * A null path, a position outside any registered section, or a path past the stored sections
     * all leave the click ignored.
     */
    private void doClickItemAtIndexPath(CCIndexPath indexPath, boolean animated)
    {
        RecyclerView recyclerView = recyclerView();
        if (recyclerView != null && indexPath != null)
        {
            Object entry = this.objectAtIndexPath(indexPath);
            if (entry != null)
            {
                switch (this.selectionMode)
                {
                    case SINGLE:
                        Log.e("cameraGroup=>","single=>");
                        // In SINGLE mode, clicking an already selected entry is ignored; it does
                        // not toggle off.
                        boolean selected = this.selections.indexOf(entry) >= 0;
                        if (selected)
                        {
                            return;
                        }
                        Object previous = this.selections.get(0);
                        if (previous != null)
                        {
                            this.deselectItem(recyclerView, previous, indexPath, animated);
                        }
                        this.selections.add(entry);
                        break;
                    case MULTI:
                        Log.e("cameraGroup=>","multi=>");
                        // In MULTI mode a click toggles. A selected entry is deselected and the
                        // method returns; otherwise control falls through to selectItem below.
                        boolean selectedmul = this.selections.indexOf(entry) >= 0;
                        if (selectedmul)
                        {
                            this.deselectItem(recyclerView, entry, indexPath, animated);
                            return;
                        }
                        break;
                    case NONE:
                    default:
                        Log.e("cameraGroup=>","defualt=>");
                        break;
                }
                this.selectItem(recyclerView, entry, indexPath, animated);
            }
        }
    }

    public boolean containsObject(Object object)
    {
        return this.positionForItem(object) != null;
    }

    public void didSelectFooter()
    {

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onClick(View v)
    {
        // Only views tagged with a holder are handled. Item views get the tag from
        // TaggedViewHolder, and footers get it from onBindFooterViewHolder. The type tag must be
        // present whenever the holder tag is, because unboxing a missing value throws.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag(IntegerResources.TAG_VIEW_HOLDER);
        if (holder != null)
        {
            int type = (int) v.getTag(IntegerResources.TAG_VIEW_HOLDER_TYPE);
            switch (type)
            {
                case TaggedViewHolder.VIEW_HOLDER_TYPE_FOOTER:
                    didSelectFooter();
                    break;
                case TaggedViewHolder.VIEW_HOLDER_TYPE_ITEM:
                    // getAdapterPosition can be RecyclerView.NO_POSITION while a layout update is
                    // pending.
                    onClickAtAdapterPosition(holder.getAdapterPosition());
                    break;
                default:break;
            }
        }
    }

    /**
     * Groups that are not SectionWrapper are skipped without notice.
     */
    private List<BaseSection> createInternalSections(EntryGroupList sections)
    {
        List<BaseSection> internalSections = new ArrayList<>();
        if (sections != null)
        {
            for (EntryGroup entryGroup : sections)
            {
                if (entryGroup instanceof SectionWrapper)
                {
                    BaseSection section = ((SectionWrapper) entryGroup).section;
                    internalSections.add(section);
                }
            }
        }
        return internalSections;
    }

    /**
     * Holds the adapter weakly, so a section does not keep it alive. getItemViewType and
     * selectedObjects call get() without a null check and need the adapter to still exist.
     */
    public static abstract class BaseSection extends io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection {

        public WeakReference<RecyclerPageAdapter> weakReferenceAdapter;
        public List<Object> entries;

        public BaseSection(RecyclerPageAdapter adapter, int headerLayoutRes, int footerLayoutRes)
        {
            // A static helper fills the builder because instance methods cannot run before
            // super().
            super(configureLayout(new io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.Builder(0), headerLayoutRes, footerLayoutRes).build());
            this.entries = new ArrayList<>();
            this.weakReferenceAdapter = new WeakReference<>(adapter);
        }

        private static io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.Builder configureLayout(io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters.Builder layout, int headerLayoutRes, int footerLayoutRes)
        {
            layout.headerResourceId(headerLayoutRes);
            layout.footerResourceId(footerLayoutRes);
            return layout;
        }

        public Context getContext()
        {
            return (weakReferenceAdapter.get() != null) ? weakReferenceAdapter.get().getContext() : null;
        }

        public String getStringResource(int resId)
        {
            Context context = this.getContext();
            return (context != null) ? context.getResources().getString(resId) : "";
        }

        public String getTag()
        {
            return null;
        }

        public boolean shouldShowHeader()
        {
            return true;
        }

        public boolean shouldShowFooter()
        {
            return true;
        }

        /**
         * Compares by identity, unlike positionForItem and removeEntry, which use equals.
         */
        public boolean contains(Object object)
        {
            boolean contains = false;
            for (int i=0; i<this.entries.size(); i++)
            {
                if (this.entries.get(i) == object)
                {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        public b.l.a getCustomViewTypeAtPosition(int position)
        {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            int type = this.weakReferenceAdapter.get().getCustomViewTypeKey(getCustomViewTypeAtPosition(position));
            return type;
        }

        @Override
        public int getContentItemsTotal()
        {
            return this.entries.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return null;
        }

        public List<Object> selectedObjects()
        {
            return this.weakReferenceAdapter.get().selections.getLiveItems();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder)
        {
            super.onBindHeaderViewHolder(holder);
            if (!shouldShowHeader())
            {
                // A hidden header is collapsed to zero height instead of removed, so adapter
                // positions stay the same. The item view must already have layout params.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = 0;
                holder.itemView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder)
        {
            super.onBindFooterViewHolder(holder);
            if (!shouldShowFooter())
            {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = 0;
                holder.itemView.setLayoutParams(layoutParams);
            }
            else
            {
                RecyclerPageAdapter adapter = this.weakReferenceAdapter.get();
                if (adapter != null)
                {
                    // Footer clicks reach the adapter's onClick through these two tags.
                    holder.itemView.setTag(IntegerResources.TAG_VIEW_HOLDER, holder);
                    holder.itemView.setTag(IntegerResources.TAG_VIEW_HOLDER_TYPE, TaggedViewHolder.VIEW_HOLDER_TYPE_FOOTER);
                    holder.itemView.setOnClickListener(adapter);
                }
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            RecyclerPageAdapter adapter = this.weakReferenceAdapter.get();
            if (adapter != null)
            {
                // Item clicks are dispatched through the tags set by TaggedViewHolder.
                holder.itemView.setOnClickListener(adapter);
            }
        }

        public Object get(int i) {
            return this.entries.get(i);
        }

        public <T> void addEntries(List<T> list)
        {
            this.entries.addAll(list);
        }

        public void addEntry(Object entry)
        {
            this.entries.add(entry);
        }

        /**
         * A selected entry is added to selections in every mode, including NONE.
         */
        public void addEntry(Object entry, boolean selected)
        {
            this.addEntry(entry);
            if (selected && this.weakReferenceAdapter.get() != null)
            {
                this.weakReferenceAdapter.get().selections.add(entry);
            }
        }

        public <T> void removeEntries(List<T> list)
        {
            this.entries.removeAll(list);
        }

        public void removeEntry(Object entry)
        {
            this.entries.remove(entry);
        }

        public abstract BaseSection makeCopy();
    }

    public static abstract class TitledSection extends BaseSection
    {
        public String title;

        public TitledSection(RecyclerPageAdapter adapter, String title)
        {
            super(adapter, LayoutRes.section_header, LayoutRes.section_footer);
            this.title = title;
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View view) {
            return new FooterViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public String getTag()
        {
            return this.title;
        }

        @Override
        public boolean shouldShowHeader()
        {
            // The header is shown only when the resolved string differs from the raw title.
            // resolveString is called before the null check on title, so it must accept null, and
            // its result must be non-null for equals.
            String customTitle = AppUtils.resolveString(CameraSessionController.instance.context, this.title, null);
            return this.title != null && !customTitle.equals(this.title);
        }

        @Override
        public boolean shouldShowFooter()
        {
            return false;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder)
        {
            super.onBindHeaderViewHolder(holder);
            if (holder instanceof HeaderViewHolder)
            {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // Resolves with the view's context, while shouldShowHeader uses
                // CameraSessionController's context.
                String customTitle = AppUtils.resolveString(holder.itemView.getContext(), this.title, null);
                headerHolder.titleView.setText(customTitle);
            }
            else
            {
                AppUtils.logMessage("DEBUG_LOG", "Something Went Wrong with binding CCRecycler View Adapter");
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public CCTextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            TextView txtView;
            int colorResId;

            this.titleView = itemView.findViewById(ViewIds.section_header_text);

            // Reseller builds take the text color from ResellerInfoModel; other builds take it
            // from AppUtils.resolveColor.
            boolean isResellerApp = this.titleView.getResources().getBoolean(BoolRes.RESELLER_APP);
            if (!isResellerApp) {
                txtView = this.titleView;
                colorResId = AppUtils.resolveColor(this.titleView.getContext(), ColorRes.app_menu_text_tint_color_selected);
            } else {
                txtView = this.titleView;
                colorResId = ResellerInfoModel.getAppTheme(this.titleView.getContext());
            }

            txtView.setTextColor(colorResId);
        }

    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TaggedViewHolder extends RecyclerView.ViewHolder {

        /**
         * These values are stored under TAG_VIEW_HOLDER_TYPE and matched in onClick, so they must
         * stay distinct.
         */
        public static final int VIEW_HOLDER_TYPE_FOOTER = 1;
        public static final int VIEW_HOLDER_TYPE_ITEM = 2;

        public TaggedViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(IntegerResources.TAG_VIEW_HOLDER, this);
            itemView.setTag(IntegerResources.TAG_VIEW_HOLDER_TYPE, VIEW_HOLDER_TYPE_ITEM);
        }

        public String getString(int resId)
        {
            return itemView.getContext().getString(resId);
        }
    }

    public static class SectionWrapper extends EntryGroup {

        public BaseSection section;

        public SectionWrapper(BaseSection section)
        {
            super();
            this.section = section;
        }

        /**
         * Copies a wrapper by building a new section rather than sharing the original one.
         */
        public SectionWrapper(SectionWrapper sectionWrapper)
        {
            super();
            this.section = sectionWrapper.section.makeCopy();
            this.section.addEntries(sectionWrapper.section.entries);
        }

        @Override
        public <T> void addAll(List<? extends T> entries)
        {
            if (entries != null)
            {
                this.section.addEntries(entries);
            }
        }

        @Override
        public void add(Object entry)
        {
            this.section.addEntry(entry);
        }

        @Override
        public void clear()
        {
            this.section.entries.clear();
        }

        @Override
        public List<Object> getItems()
        {
            return this.section.entries;
        }

        @Override
        public Object get(int index)
        {
            return this.section.entries.get(index);
        }

        @Override
        public int size()
        {
            return this.section.entries.size();
        }

        @Override
        public <T> void removeAll(List<? extends T> entries)
        {
            if (entries != null)
            {
                this.section.removeEntries(entries);
            }
        }

        @Override
        public void remove(Object entry)
        {
            this.section.removeEntry(entry);
        }
    }
}
