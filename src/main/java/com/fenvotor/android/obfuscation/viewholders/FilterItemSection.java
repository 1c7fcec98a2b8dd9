/*
 * Supplies a titled list section whose rows all use the filter cell type, binding each row by
 * handing its GalreRoFilterItem entry to a GalreRoFilterCell holder. The section reaches its
 * adapter only through a weak reference, so making a copy needs that adapter to still be alive.
 */
package com.fenvotor.android.obfuscation.viewholders;

import androidx.recyclerview.widget.RecyclerView;

import app.pager.RecyclerPageAdapter;
import app.cell.CellType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Section in which every row is a FilterCell, bound from an GalreRoFilterItem entry.
 */
public final class FilterItemSection extends RecyclerPageAdapter.TitledSection {


    public FilterItemSection(RecyclerPageAdapter recyclerPageAdapter, String title) {
        super(recyclerPageAdapter, title);
        // A null adapter or title throws here, after the superclass constructor has already
        // received it.
        if (recyclerPageAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        } else if (title == null) {
            Intrinsics.throwUninitializedPropertyAccessException("title");
            throw null;
        }
    }

    /**
     * The position is ignored: every row in this section reports the same filter cell type.
     */
    @Override
    public CellType getCustomViewTypeAtPosition(int i) {
        return ViewHolder_GalreRoFilterKt.FilterCell;
    }

    /**
     * Builds a new section from the live adapter and the current title only; if the weak reference
     * has been cleared, no copy can be built and the method throws instead of returning null.
     */
    @Override
    public RecyclerPageAdapter.BaseSection makeCopy() {
        RecyclerPageAdapter recyclerPageAdapter = this.weakReferenceAdapter.get();
        FilterItemSection filterItemSection = null;
        if (recyclerPageAdapter != null) {
            String title = this.title;
            Intrinsics.checkExpressionValueIsNotNull(title, "title");
            filterItemSection = new FilterItemSection(recyclerPageAdapter, title);
        }
        if (filterItemSection != null) {
            return filterItemSection;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        super.onBindItemViewHolder(viewHolder, i);
        // Entries must be GalreRoFilterItem and the holder must be an GalreRoFilterCell;
        // otherwise these casts throw ClassCastException.
        GalreRoFilterItem galreRoFilterItem = (GalreRoFilterItem) this.entries.get(i);
        GalreRoFilterCell galreRoFilterCell = (GalreRoFilterCell) viewHolder;
        // A null holder casts to null and is skipped, so no setup runs for it.
        if (galreRoFilterCell != null) {
            galreRoFilterCell.setup(galreRoFilterItem);
        }
    }

}
