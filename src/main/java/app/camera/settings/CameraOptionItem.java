package app.camera.settings;

import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.model.camera.field.CameraFieldOption;

/**
 * Selector row for one option of a camera field. CCSelectorActivity enables the row only while
 * the option carries no disabled marker.
 */
public class CameraOptionItem extends CCSelectorActivity.Item {
    public CameraFieldOption option;

    public CameraOptionItem(boolean selected, CameraFieldOption option) {
        super(selected);
        this.option = option;
    }

    /**
     * The option's display text.
     */
    @Override
    public String getTitle() {
        return option.getIdentifier();
    }
}
