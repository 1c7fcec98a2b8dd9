/*
 * Pairs one filter's data with an optional listener and an enabled flag, forming the entry a
 * filter section hands to its cell for binding.
 */
package com.fenvotor.android.obfuscation.viewholders;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.obfuscation.sliders.GalreRoFilter;

import kotlin.jvm.internal.Intrinsics;

public final class GalreRoFilterItem {

    /**
     * New items start enabled.
     */
    public boolean enabled = true;
    public GalreRoManager.FilterData analytic;
    public GalreRoFilter.GalreRoFilterListener listener;

    public GalreRoFilterItem(GalreRoManager.FilterData analytic, GalreRoFilter.GalreRoFilterListener listener) {
        // Only the constructor rejects a null analytic; setAnalytic stores whatever it is given.
        if (analytic == null) {
            Intrinsics.throwUninitializedPropertyAccessException("analytic");
            throw null;
        }
        this.analytic = analytic;
        // The listener may be null.
        this.listener = listener;
    }

    public final GalreRoManager.FilterData getAnalytic() {
        return this.analytic;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final GalreRoFilter.GalreRoFilterListener getListener() {
        return this.listener;
    }

    public final void setAnalytic(GalreRoManager.FilterData filterData) {
        this.analytic = filterData;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setListener(GalreRoFilter.GalreRoFilterListener galreRoFilterListener) {
        this.listener = galreRoFilterListener;
    }

}
