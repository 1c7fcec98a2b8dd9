package app.camera.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.camera.details.CameraDetailsAdapter.FieldSpec;
import app.view.ids.AnimRes;

import com.fenvotor.android.controller.activity.StringSelectorActivity;

/**
 * A tap on a list field's row opens the string selector with the field's options, the way the
 * camera settings screens open it; the choice comes back to the activity's result.
 */
public class ListFieldClickListener implements View.OnClickListener {
    public final CameraSettingsEditor editor;
    public final FieldSpec spec;

    public ListFieldClickListener(CameraSettingsEditor editor, FieldSpec spec) {
        this.editor = editor;
        this.spec = spec;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        if (spec.group == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, StringSelectorActivity.class);
        StringSelectorActivity.populateIntentForFields(activity, intent, 5, spec.group, true, null, null, null);
        activity.startActivityForResult(intent, 0x01);
        activity.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
    }
}
