/*
 * Mirrors generated styleable data: each int[] lists a view's attributes, and each int beside it
 * is an index into that array.
 */
package app.view.ids;

import app.R;

/** Styleable attribute arrays and their indexes. */
public final class Styleable {

    public final static int[] CCEditText = R.styleable.CCEditText;
    /**
     * These indexes are valid only on a TypedArray obtained with the matching array, for example
     * obtainStyledAttributes with CCEditText.
     */
    public final static int CCEditText_toggleSecureTextEntryButtonOff = R.styleable.CCEditText_toggleSecureTextEntryButtonOff;
    public final static int CCEditText_toggleSecureTextEntryButtonOn = R.styleable.CCEditText_toggleSecureTextEntryButtonOn;
    public final static int[] Pulsator4Droid = R.styleable.Pulsator4Droid;
    public final static int Pulsator4Droid_pulse_color = R.styleable.Pulsator4Droid_pulse_color;
    public final static int Pulsator4Droid_pulse_count = R.styleable.Pulsator4Droid_pulse_count;
    public final static int Pulsator4Droid_pulse_duration = R.styleable.Pulsator4Droid_pulse_duration;
    public final static int Pulsator4Droid_pulse_interpolator = R.styleable.Pulsator4Droid_pulse_interpolator;
    public final static int Pulsator4Droid_pulse_repeat = R.styleable.Pulsator4Droid_pulse_repeat;
}
