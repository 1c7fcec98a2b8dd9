/*
 * Switch bound to a two-state camera field. setAttributes stores the field's on and off values and
 * checks the switch when the default value is "on". getStateValue returns the value for a given
 * state, and findOptionData picks extra data from the field's options for that state, so both
 * depend on setAttributes running first.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import app.camera.settings2.CameraSettings;
import app.camera.settings2.CameraSetupModel;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.user.User;

import java.util.HashMap;
import java.util.List;

public class CCFieldSwitch extends Switch {
    public CameraField field;
    public String name;
    public String offValue;
    public String onValue;

    public CCFieldSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HashMap<String, Object> findOptionData(boolean stateOn, CameraSettings camera, User session) {
        List<CameraFieldOption> options = this.field.getOptions();
        if (options != null && options.size() > 0) {
            for (CameraFieldOption option : options) {
                // Returns the data map of the first option whose value, "on" or "off", matches the
                // state, whose capabilities the user session has, and whose requirements the
                // camera meets. It returns null when no option matches or the field has no
                // options.
                if (((stateOn && "on".equals(option.getValue())) || (!stateOn && "off".equals(option.getValue())))
                        && CameraSetupModel.hasAllCapabilities(option.getCapabilities(), session)
                        && CameraSetupModel.requirementsMet(option.getRequirements(), camera)) {
                    return option.getDataMap();
                }
            }
        }
        return null;
    }

    public CameraField getField() {
        return this.field;
    }

    public String getName() {
        return this.name;
    }

    public String getStateValue(boolean stateOn) {
        return stateOn ? this.onValue : this.offValue;
    }

    public void setAttributes(CameraField field) {
        this.field = field;
        this.name = field.getName();
        this.onValue = field.getValue(true);
        this.offValue = field.getValue(false);
        setChecked("on".equals(field.getDefaultValue()));
    }
}
