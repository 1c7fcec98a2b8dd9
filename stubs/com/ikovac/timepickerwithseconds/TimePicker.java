/*
 * Stand-in for TimePicker of TimePickerWithSeconds (com.ikovac.timepickerwithseconds), which no
 * registry here serves: a time picker with seconds, built from three of Android's NumberPickers,
 * with hour/minute/second getters and setters and a change listener.
 */
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

public class TimePicker extends LinearLayout {
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private final NumberPicker amPmPicker;
    private boolean is24HourView = true;
    private OnTimeChangedListener onTimeChangedListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hourPicker = addPicker(context, 0, 23);
        minutePicker = addPicker(context, 0, 59);
        secondPicker = addPicker(context, 0, 59);
        amPmPicker = addPicker(context, 0, 1);
        amPmPicker.setDisplayedValues(new String[]{"AM", "PM"});
        updateHourMode();
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onTimeChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void onTimeChanged() {
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(), getCurrentSeconds());
        }
    }

    private void updateHourMode() {
        int hour = getCurrentHour();
        if (is24HourView) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
        } else {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
        }
        amPmPicker.setVisibility(is24HourView ? GONE : VISIBLE);
        setCurrentHour(hour);
    }

    public void setIs24HourView(boolean is24HourView) {
        if (this.is24HourView != is24HourView) {
            this.is24HourView = is24HourView;
            updateHourMode();
        }
    }

    /** The hour of the day, 0 to 23. */
    public Integer getCurrentHour() {
        int hour = hourPicker.getValue();
        if (is24HourView) {
            return hour;
        }
        return hour % 12 + (amPmPicker.getValue() == 1 ? 12 : 0);
    }

    public void setCurrentHour(Integer hourOfDay) {
        if (is24HourView) {
            hourPicker.setValue(hourOfDay);
        } else {
            int hour = hourOfDay % 12;
            hourPicker.setValue(hour == 0 ? 12 : hour);
            amPmPicker.setValue(hourOfDay >= 12 ? 1 : 0);
        }
        onTimeChanged();
    }

    public Integer getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentMinute(Integer minute) {
        minutePicker.setValue(minute);
        onTimeChanged();
    }

    public Integer getCurrentSeconds() {
        return secondPicker.getValue();
    }

    public void setCurrentSecond(Integer second) {
        secondPicker.setValue(second);
        onTimeChanged();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }
}
