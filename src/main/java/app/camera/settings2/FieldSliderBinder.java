/*
 * Defers listener wiring: construction only stores the form and slider, and run() attaches a new
 * SliderChangeListener, an inner class bound to that form instance.
 */
package app.camera.settings2;

import com.fenvotor.android.view.camera.CCFieldSlider;

public class FieldSliderBinder implements Runnable {

    public final CameraFieldForm parent;
    public final CCFieldSlider sliderView;

    public FieldSliderBinder(CameraFieldForm parent, CCFieldSlider v) {
        this.parent = parent;
        this.sliderView = v;
    }

    public void run() {
        // setup input change listener
        sliderView.setOnSeekBarChangeListener(parent.new SliderChangeListener());
    }

};
