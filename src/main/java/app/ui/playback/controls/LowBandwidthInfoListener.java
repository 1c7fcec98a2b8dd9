/*
 * Click handler that opens a cancelable alert explaining low bandwidth, with one button that opens
 * the quality picker of the layout's playback control and one that closes the alert. A new dialog
 * is built from the layout's context and string resources on each click.
 */
package app.ui.playback.controls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.playback.timeline.TimelineFragment;
import app.view.ids.StringRes;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

public class LowBandwidthInfoListener implements View.OnClickListener {

    public final MediaPlaybackFrameLayout layout;
    public LowBandwidthInfoListener(MediaPlaybackFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(layout.getContext());
        // getText returns a CharSequence, so any styling in the title and message resources is
        // kept.
        alertDialogBuilder.setTitle(layout.getContext().getText(StringRes.low_bandwidth_more_info_title));
        alertDialogBuilder.setMessage(layout.getContext().getText(StringRes.low_bandwidth_more_info_message));
        // Cancelable lets the back button dismiss the alert as well as the close button.
        alertDialogBuilder.setCancelable(true);
        // The playback control is cast to TimelineFragment to open its change quality screen.
        alertDialogBuilder.setPositiveButton(layout.getContext().getText(StringRes.label_camera_change_quality), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ((TimelineFragment) layout.playbackControl).showChangeQuality();
            }
        });

        alertDialogBuilder.setNegativeButton(layout.getContext().getText(StringRes.label_action_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancel takes the same path as a back press.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
