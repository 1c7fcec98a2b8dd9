/*
 * Defers listener wiring: construction only stores the form and switch, and run() attaches a new
 * SwitchCheckListener, an inner class bound to that form instance.
 */
package app.camera.settings2;

import com.fenvotor.android.view.camera.CCFieldSwitch;

public class FieldSwitchBinder implements Runnable {

    public final CameraFieldForm parent;
    public final CCFieldSwitch switchView;

    public FieldSwitchBinder(CameraFieldForm parent, CCFieldSwitch v) {
        this.parent = parent;
        this.switchView = v;
    }

    public void run() {
        // setup input change listener
        switchView.setOnCheckedChangeListener(parent.new SwitchCheckListener());
    }

};
