/*
 * Binds a settings row that shows a label, a slider and the slider's current value, taking the
 * range or the option list from the setting's JSON target. onInitialize styles the two text views,
 * sets up the slider by the setting's kind, writes the current value into the value label and
 * attaches a seek listener. While the user drags, that listener copies the slider's display value
 * into the label; on release it writes the value back into the same ValueRecord, tells the
 * ItemListener and asks the adapter to reload. setup is a lighter path that only sets the title
 * text and colour.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.view.ids.ViewIds;
import app.pager.RecyclerPageAdapter;
import app.cache.model.ItemListener;
import app.cache.model.SettingsListAdapter;
import app.cache.model.ValueRecord;

import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.fenvotor.android.view.camera.CCFieldSlider;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsCellSliderCell extends SettingsCellCell {

    public CCFieldSlider aSlider;
    public FontFitTextView aSliderValue;
    public FontFitTextView title;

    public SettingsCellSliderCell(final View view) {
        super(view);
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemView");
            throw null;
        }
        // All three views are looked up once here and reused on each rebind; a missing id leaves
        // the field null, which every use below checks.
        this.title = (FontFitTextView) view.findViewById(ViewIds.title);
        this.aSlider = (CCFieldSlider) view.findViewById(ViewIds.aSlider);
        this.aSliderValue = (FontFitTextView) view.findViewById(ViewIds.aSliderValue);
    }

    @Override
    public void onInitialize(final SettingsListAdapter recyclerPageAdapter, final ValueRecord valueRecord, final ItemListener itemListener, boolean z) {
        ValueRecord valueRecord2 = valueRecord;
        FontFitTextView fontFitTextView = this.title;
        if (fontFitTextView != null) {
            fontFitTextView.setText(valueRecord2 != null ? valueRecord2.label : null);
        }
        FontFitTextView fontFitTextView2 = this.title;
        if (fontFitTextView2 != null) {
            fontFitTextView2.setTextColor(CCView.BodyTextColor());
        }
        FontFitTextView fontFitTextView3 = this.title;
        if (fontFitTextView3 != null) {
            // Unit 0 is pixels, so the shared size is applied without scaling.
            fontFitTextView3.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
        }
        FontFitTextView fontFitTextView4 = this.aSliderValue;
        if (fontFitTextView4 != null) {
            fontFitTextView4.setTextColor(CCView.BodyTextColor());
        }
        FontFitTextView fontFitTextView5 = this.aSliderValue;
        if (fontFitTextView5 != null) {
            fontFitTextView5.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
        }
        // With no record nothing below runs, so the slider keeps any range and listener from an
        // earlier bind.
        if (valueRecord2 != null) {
            JSONObject jsonObject = valueRecord2.target;
            // A record without a target skips the slider setup and the value label, but still gets
            // the seek listener attached below.
            if (jsonObject != null) {
                // Kind 2 uses a min/max range, kind 3 a list of discrete options
                int ordinal = valueRecord2.kind.ordinal();
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        // A missing "option" array comes back as null and makes the following
                        // check throw.
                        JSONArray options = jsonObject.optJSONArray("option");
                        Intrinsics.checkExpressionValueIsNotNull(options, "data.getJSONArray(\"option\")");
                        CCFieldSlider cCFieldSlider = this.aSlider;
                        if (cCFieldSlider != null) {
                            // The current value is matched as a string, so an Integer extra of 5
                            // becomes "5" and a null extra becomes "null".
                            String stringValue = String.valueOf(valueRecord2.extra);
                            cCFieldSlider.setRange(0, 100);
                            ArrayList arrayList = new ArrayList();
                            // Any failure while reading options ends the loop quietly and keeps
                            // what was already parsed: if the third entry has no "value" key, the
                            // slider gets only the first two options.
                            try {
                                int length = options.length();
                                for (int i = 0; i < length; i++) {
                                    String optionValue = options.getJSONObject(i).get("value").toString();
                                    arrayList.add(new CameraFieldOption(optionValue, "jsonField"));
                                }
                            } catch (Exception unused) {
                            }
                            cCFieldSlider.discreteOptions = arrayList;
                            // The slider is placed at whatever index getOptionIndex gives for the
                            // current value within the parsed list.
                            cCFieldSlider.setValue(cCFieldSlider.getOptionIndex(stringValue, arrayList));
                        }
                    }
                } else {
                    // Missing keys read as 0, so a target with only "max-value": 50 gives a range
                    // of 0 to 50.
                    int minValue = jsonObject.optInt("min-value");
                    int maxValue = jsonObject.optInt("max-value");
                    CCFieldSlider cCFieldSlider2 = this.aSlider;
                    if (cCFieldSlider2 != null) {
                        cCFieldSlider2.setRange(minValue, maxValue);
                    }
                    CCFieldSlider cCFieldSlider3 = this.aSlider;
                    if (cCFieldSlider3 != null) {
                        cCFieldSlider3.setValue(String.valueOf(valueRecord2.extra));
                    }
                }
                // Runs for every kind: a Number or String extra is shown as its text (42 becomes
                // "42"), and anything else, null included, shows "0".
                Object obj = valueRecord2.extra;
                if (obj instanceof Number) {
                    FontFitTextView fontFitTextView6 = this.aSliderValue;
                    if (fontFitTextView6 != null) {
                        fontFitTextView6.setText(String.valueOf(obj));
                    }
                } else if (obj instanceof String) {
                    FontFitTextView fontFitTextView7 = this.aSliderValue;
                    if (fontFitTextView7 != null) {
                        fontFitTextView7.setText(String.valueOf(obj));
                    }
                } else {
                    FontFitTextView fontFitTextView8 = this.aSliderValue;
                    if (fontFitTextView8 != null) {
                        fontFitTextView8.setText("0");
                    }
                }
            }
            // Setting the listener replaces any one from an earlier bind, so the callbacks below
            // act on the record, listener and adapter from the latest bind with a record.
            CCFieldSlider cCFieldSlider4 = this.aSlider;
            if (cCFieldSlider4 != null) {
                cCFieldSlider4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (seekBar == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                            throw null;
                        } else if (seekBar instanceof CCFieldSlider) {
                            CCFieldSlider cCFieldSlider = (CCFieldSlider) seekBar;
                            // Only changes while the slider is pressed update the label, so
                            // progress set by code leaves the label text alone.
                            if (cCFieldSlider.isPressed()) {
                                String displayValue = cCFieldSlider.getDisplayValue();
                                FontFitTextView aSliderValue = SettingsCellSliderCell.this.getASliderValue();
                                if (aSliderValue != null) {
                                    aSliderValue.setText(displayValue);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (seekBar == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                            throw null;
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (seekBar != null) {
                            CCFieldSlider aSlider = SettingsCellSliderCell.this.getASlider();
                            if (aSlider != null) {
                                String displayValue = aSlider.getDisplayValue();
                                Object obj = displayValue;
                                ValueRecord record = valueRecord;
                                // The record is not null here, since the listener is attached only
                                // when it is not.
                                Object obj2 = record.extra;
                                // The new value keeps the old type: a String extra takes the
                                // display text as it is, an Integer extra is parsed (display "12"
                                // stores 12, while a non-numeric display throws), and any other
                                // type, null included, is left unchanged.
                                if (obj2 instanceof String) {
                                    record.extra = obj;
                                } else if (obj2 instanceof Integer) {
                                    Intrinsics.checkExpressionValueIsNotNull(obj, "stringValue");
                                    record.extra = Integer.valueOf(Integer.parseInt(displayValue));
                                }
                                ItemListener listener = itemListener;
                                if (listener != null) {
                                    listener.onItemStarted(recyclerPageAdapter, valueRecord);
                                }
                                RecyclerPageAdapter recyclerPageAdapter2 = recyclerPageAdapter;
                                if (recyclerPageAdapter2 != null) {
                                    recyclerPageAdapter2.reloadData();
                                    return;
                                }
                                return;
                            }
                            // A null slider at release throws rather than dropping the change.
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("seekBar");
                        throw null;
                    }
                });
            }
        }
    }

    /**
     * Sets only the title text and colour; it neither stores the record nor touches the slider,
     * the value label or the listener.
     */
    public final void setup(ValueRecord valueRecord) {
        TextView textView = this.title;
        if (textView != null) {
            textView.setText(valueRecord != null ? valueRecord.label : null);
        }
        TextView textView2 = this.title;
        if (textView2 != null) {
            textView2.setTextColor(CCView.BodyTextColor());
        }
    }

    public final CCFieldSlider getASlider() {
        return this.aSlider;
    }

    public final FontFitTextView getASliderValue() {
        return this.aSliderValue;
    }

    public final FontFitTextView getTitle() {
        return this.title;
    }

    public final void setASlider(CCFieldSlider cCFieldSlider) {
        this.aSlider = cCFieldSlider;
    }

    public final void setASliderValue(FontFitTextView fontFitTextView) {
        this.aSliderValue = fontFitTextView;
    }

    public final void setTitle(FontFitTextView fontFitTextView) {
        this.title = fontFitTextView;
    }
}
