/*
 * Registers, once at class load, the cell type that pairs CameraGroupListItemCell with its
 * list-item layout, exposed as a field and through a getter.
 */
package com.fenvotor.android.obfuscation.viewholders;

import app.view.ids.LayoutRes;
import app.cell.CellType;

public final class ViewHolder_CameraGroupKt {

    public static final CellType CVTCameraGroupListItemCell;

    static {
        CVTCameraGroupListItemCell = new CellType(CameraGroupListItemCell.class, LayoutRes.camera_group_list_item_cell);
    }

    public static final CellType getCVTCameraGroupListItemCell() {
        return CVTCameraGroupListItemCell;
    }
}
