/*
 * A text view that carries a CameraFieldSelector, created from the view's context in the
 * constructor and replaceable through setWrapper, so selection state can be attached to the label.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.dialog.field.CameraFieldSelector;

import com.fenvotor.android.view.CCTextView;

public class CCFieldListSelectionLabel extends CCTextView {
    public CameraFieldSelector wrapper;

    public CCFieldListSelectionLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        wrapper = new CameraFieldSelector(context);
    }

    public CameraFieldSelector getWrapper() {
        return wrapper;
    }

    public void setWrapper(CameraFieldSelector wrapper) {
        this.wrapper = wrapper;
    }
}
