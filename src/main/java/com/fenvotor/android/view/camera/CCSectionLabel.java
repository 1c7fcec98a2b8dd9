/*
 * Text label for a form section: setSection stores the section and shows its type, localized
 * through AppUtils.localizeSectionType together with an identifier; a null type yields an empty
 * label.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import app.util.AppUtils;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.view.CCTextView;

public class CCSectionLabel extends CCTextView {
    public Section section;

    public CCSectionLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final String localizeSection(String sectionName, String identifier) {
        if (sectionName == null) {
            return "";
        }
        return AppUtils.localizeSectionType(getContext(), sectionName, identifier);
    }

    public Section getSection() {
        return this.section;
    }

    public void setSection(Section section) {
        this.section = section;
        Log.e("tittle=>", section.getType() + "=>" + section.getIdentifier());
        // For types containing "addons", the identifier comes from the section's first field when
        // there is one, falling back to the section's own identifier. All other types use the
        // section identifier.
        if (section.getType().contains("addons")) {
            if (section.getFields().size() > 0) {
                setText(localizeSection(section.getType(), ((CameraField) section.getFields().get(0)).getIdentifier()));
            } else {
                setText(localizeSection(section.getType(), section.getIdentifier()));
            }
        } else {
            setText(localizeSection(section.getType(), section.getIdentifier()));
        }
    }
}
