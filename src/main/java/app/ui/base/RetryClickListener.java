/*
 * Positive-button handler of the offline dialog that reruns the activity's checkNetwork.
 */
package app.ui.base;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {

    public final NetworkAwareActivity activity;

    public RetryClickListener(NetworkAwareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.checkNetwork();
    }
}
