/*
 * Holds one heading category: its raw title, the options listed under it, and whether it is the
 * currently selected heading.
 */
package app.notification.setting;

import com.fenvotor.android.model.camera.field.StringSelectorOptions;

import java.util.ArrayList;

public class HeadingItem {
    public boolean selected = false;
    public String title;

    public ArrayList<StringSelectorOptions> options;

    public HeadingItem(String title, ArrayList<StringSelectorOptions> options, boolean selected, String value) {
        this.title = title;
        this.options = options;
        this.selected = selected;
    }
}
