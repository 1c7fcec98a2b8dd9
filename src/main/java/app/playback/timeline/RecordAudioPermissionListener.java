package app.playback.timeline;

import android.Manifest;
import android.view.View;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import androidx.core.app.ActivityCompat;

/**
 * Requests the permission to record audio
 */

public class RecordAudioPermissionListener extends Object implements View.OnClickListener {
    /**
     * The timeline activity
     */
    public final TimelineActivity activity;

    /**
     * Create a new instance
     *
     * @param activity The timeline activity
     */
    public RecordAudioPermissionListener(TimelineActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Request code 2 goes with the RECORD_AUDIO array, so any code that reads the result must
        // check for the same number.
        ActivityCompat.h(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                2);
    }
}
