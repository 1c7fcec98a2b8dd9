/*
 * SeekBar bound to a camera field, working either as a numeric range slider or as a discrete
 * slider over a list of options. For numeric fields the progress is an offset from min, so
 * getValue adds min back. For discrete fields the 0 to 100 range is split into equal bands, one
 * per option, and getDisplayValue maps the progress back to the option of its band. bindField sets
 * this up and must run before the getters return meaningful values.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;

import java.util.List;

public class CCFieldSlider extends SeekBar {
    public CameraField field;
    public String name;
    public List<CameraFieldOption> discreteOptions = null;
    /**
     * max and min hold the field's own values; the underlying SeekBar max holds max minus min.
     */
    public int max;
    public int min;

    public CCFieldSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Maps the position of the matching option to a progress value on the slider.
    public final String getOptionIndex(String optionName, List<CameraFieldOption> options) {
        int position;
        for (CameraFieldOption option : options) {
            if (option.getValue().equals(optionName)) {
                this.discreteOptions = options;
                position = options.indexOf(option);
                // Places the value in the middle of the option's band. Example: 4 options, max
                // 100, match at index 2 gives (2.5 × 100) / 4 = 62.5, truncated to 62. The method
                // returns null when no option matches.
                return String.valueOf((int) ((position + 0.5F) * getMax() / options.size()));
            }
        }
        return null;
    }

    public void bindField(CameraField f, String defaultValue) {
        this.field = f;
        this.name = f.getName();
        if (f.getType().equals("slider")) {
            setRange(f.getMinValue(), f.getMaxValue());
            if (defaultValue != null) {
                setValue(defaultValue);
            }
        } else if (f.getType().equals("slider_discrete")) {
            setRange(0, 100);
            this.discreteOptions = f.getOptions();
            // If defaultValue is null or not among the options, getOptionIndex returns null and
            // setValue puts the progress at 0.
            setValue(getOptionIndex(defaultValue, f.getOptions()));
        }
    }

    public String getDisplayValue() {
        int index;
        String optionValue = null;
        int value = getValue();
        String displayValue = String.valueOf(value);
        if (this.discreteOptions != null) {
            int maxp = getMax();
            if (this.discreteOptions != null) {
                // Band lookup: with 4 options and max 100, each band is 25 wide, so value 62 gives
                // ceil(2.48) − 1 = 2. The clamp turns value 0 (which gives −1) into index 0 and
                // keeps the result inside the list.
                index = Math.min(Math.max(0, (int) (Math.ceil(((double) value) / (((float) maxp) / this.discreteOptions.size())) - 1.0)), this.discreteOptions.size() - 1);
            } else {
                index = value;
            }
            if (this.discreteOptions != null) {
                optionValue = ((CameraFieldOption) this.discreteOptions.get(index)).getValue();
            }
            displayValue = optionValue;
        }
        return displayValue;
    }

    public CameraField getField() {
        return this.field;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        // Clamped to max in case progress ends up above max − min.
        int v = this.min + getProgress();
        if (v > this.max) {
            v = this.max;
        }
        return v;
    }

    public void setAttributes(CameraField field) {
        bindField(field, null);
    }

    @Override
    public synchronized void setMax(int max) {
        // A plain setMax resets min to 0, so a range with a nonzero minimum must be set through
        // setRange instead.
        this.min = 0;
        this.max = max;
        super.setMax(this.max);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        super.setMax(this.max - this.min);
    }

    public void setValue(String newValue) {
        if (newValue == null) {
            setProgress(0);
            return;
        }
        try {
            // Example: for range 10 to 50, value "30" gives progress 20. Values below 10 clamp to
            // 0, values above 50 clamp to 40, and non-numbers give 0.
            Integer p = Integer.valueOf(Integer.parseInt(newValue) - this.min);
            if (p.intValue() < 0) {
                p = Integer.valueOf(0);
            }
            if (p.intValue() > getMax()) {
                p = Integer.valueOf(getMax());
            }
            setProgress(p.intValue());
        } catch (NumberFormatException e) {
            setProgress(0);
        }
    }
}
