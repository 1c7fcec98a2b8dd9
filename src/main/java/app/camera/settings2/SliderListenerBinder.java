/*
 * A Runnable that, when run, attaches a new change listener from the panel to the slider;
 * renderField posts it to the slider.
 */
package app.camera.settings2;

import com.fenvotor.android.view.camera.CCFieldSlider;

public class SliderListenerBinder implements Runnable
{
    public final CameraSetupModel panel;
    public final CCFieldSlider slider;

    public SliderListenerBinder(CameraSetupModel panel, CCFieldSlider slider)
    {
        this.panel = panel;
        this.slider = slider;
    }

    @Override
    public void run()
    {
        // SliderChangeListener is an inner class of the panel, so each listener belongs to this
        // panel instance.
        this.slider.setOnSeekBarChangeListener(this.panel.new SliderChangeListener());
    }
}
