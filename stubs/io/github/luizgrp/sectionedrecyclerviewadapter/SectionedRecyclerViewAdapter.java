/*
 * Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter),
 * which no registry here serves as a jar; written from the project's callers, which use a variant
 * with custom view types (b.l.a). Sections, added under tags in order, are mapped to adapter
 * positions (header, items, footer each); each row gets its view holder from its section, or from
 * the custom view type its section names for it.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps sections in insertion order and reserves three view-type numbers for each (header, footer,
 * item), so the second section added gets types 3, 4 and 5. It maps an adapter position to a
 * section by summing row totals. A row whose section returns a key from getCustomViewTypeKey is
 * created from the constructor argument at that key minus 1 << 20. Unlike the library, which
 * reserves six numbers per section (for loaded, loading, failed and empty rows too) and counts
 * only visible sections, this adapter has no section states or visibility. Every row of every
 * section is therefore a header, footer or item row.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_QTY = 3;
    private static final int CUSTOM_VIEW_TYPE_BASE = 1 << 20;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Integer> sectionViewTypeNumbers = new LinkedHashMap<>();
    private final List<b.l.a> customViewTypes;
    private int viewTypeCount;

    public SectionedRecyclerViewAdapter(b.l.a... customViewTypes) {
        this.customViewTypes = new ArrayList<>(Arrays.asList(customViewTypes));
    }

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        sectionViewTypeNumbers.put(tag, viewTypeCount);
        viewTypeCount += VIEW_TYPE_QTY;
    }

    /** Adds the section under a key of its own and returns that key. */
    public String addSection(Section section) {
        String tag = java.util.UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void removeAllSections() {
        sections.clear();
        sectionViewTypeNumbers.clear();
    }

    /** The key getItemViewType gives rows of this custom view type, or -1 for none. */
    public int getCustomViewTypeKey(b.l.a viewType) {
        int index = viewType != null ? customViewTypes.indexOf(viewType) : -1;
        return index >= 0 ? CUSTOM_VIEW_TYPE_BASE + index : -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** The section holding this adapter position, or null past the end. */
    public Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) {
                return section;
            }
            start = end;
        }
        return null;
    }

    /** The index of the section among the sections added. */
    public int getSectionPosition(Section section) {
        int index = 0;
        for (Section s : sections.values()) {
            if (s == section) {
                return index;
            }
            index++;
        }
        throw new IllegalArgumentException("Invalid section");
    }

    private int sectionStart(Section section) {
        int start = 0;
        for (Section s : sections.values()) {
            if (s == section) {
                return start;
            }
            start += s.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Invalid section");
    }

    /** The item index within its section of this adapter position (-1 on a header). */
    public int getPositionInSection(int position) {
        Section section = getSectionForPosition(position);
        if (section == null) {
            throw new IndexOutOfBoundsException("Invalid position " + position);
        }
        return position - sectionStart(section) - (section.hasHeader() ? 1 : 0);
    }

    public void notifyItemChangedInSection(String tag, int position) {
        Section section = sections.get(tag);
        if (section == null) {
            throw new IllegalArgumentException("Invalid tag: " + tag);
        }
        notifyItemChanged(sectionStart(section) + (section.hasHeader() ? 1 : 0) + position);
    }

    public void notifyItemChangedInSection(Section section, int position) {
        notifyItemChanged(sectionStart(section) + (section.hasHeader() ? 1 : 0) + position);
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = sectionViewTypeNumbers.get(entry.getKey());
                int row = position - start;
                if (section.hasHeader() && row == 0) {
                    return base + VIEW_TYPE_HEADER;
                }
                if (section.hasFooter() && row == total - 1) {
                    return base + VIEW_TYPE_FOOTER;
                }
                int custom = section.getItemViewType(row - (section.hasHeader() ? 1 : 0));
                return custom >= 0 ? custom : base + VIEW_TYPE_ITEM;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType >= CUSTOM_VIEW_TYPE_BASE) {
            b.l.a custom = customViewTypes.get(viewType - CUSTOM_VIEW_TYPE_BASE);
            return custom.createViewHolder(inflater.inflate(custom.layoutResId, parent, false));
        }
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            int base = sectionViewTypeNumbers.get(entry.getKey());
            if (viewType >= base && viewType < base + VIEW_TYPE_QTY) {
                Section section = entry.getValue();
                switch (viewType - base) {
                    case VIEW_TYPE_HEADER:
                        return section.getHeaderViewHolder(inflater.inflate(section.headerResourceId, parent, false));
                    case VIEW_TYPE_FOOTER:
                        return section.getFooterViewHolder(inflater.inflate(section.footerResourceId, parent, false));
                    default:
                        return section.getItemViewHolder(inflater.inflate(section.itemResourceId, parent, false));
                }
            }
        }
        throw new IllegalArgumentException("Invalid viewType " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = getSectionForPosition(position);
        int row = position - sectionStart(section);
        if (section.hasHeader() && row == 0) {
            section.onBindHeaderViewHolder(holder);
        } else if (section.hasFooter() && row == section.getSectionItemsTotal() - 1) {
            section.onBindFooterViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, row - (section.hasHeader() ? 1 : 0));
        }
    }
}
