/*
 * Builds, once at class load, the cell type pairing GalreRoFilterCell with the
 * edge_analytic_filter_cell layout.
 */
package com.fenvotor.android.obfuscation.viewholders;

import app.view.ids.LayoutRes;
import app.cell.CellType;

public final class ViewHolder_GalreRoFilterKt {

    public static final CellType FilterCell;

    static {
        FilterCell = new CellType(GalreRoFilterCell.class, LayoutRes.edge_analytic_filter_cell);
    }
}
