/*
 * Forwards a click on a field's view to the editor by calling notifyWrapperChanged with the group
 * of the field captured at construction.
 */
package app.camera.settings2;

import android.view.View;

import app.camera.details.CameraDetailsAdapter;

public class CameraClickListener implements View.OnClickListener {
    public final CameraDetailsAdapter.FieldSpec item;
    public final CameraSettingsEditor owner;

    public CameraClickListener(CameraSettingsEditor editor, CameraDetailsAdapter.FieldSpec field) {
        owner = editor;
        item = field;
    }

    @Override
    public void onClick(View v) {
        owner.notifyWrapperChanged(this.item.group);
    }
}
