/*
 * Runs on a timer thread while the panel reports a connection and its status is below 5. Each run
 * raises status by one, posts the "connected" step action to the main looper, and clears
 * hasConnected when status reaches 5. Otherwise the task cancels itself.
 */
package app.camera.settings2;

import android.os.Handler;

import java.util.TimerTask;

public class ConnectionPollTask extends TimerTask
{
    public final CameraSetupModel panel;

    public ConnectionPollTask(CameraSetupModel panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        if ((panel.hasConnected) && (panel.status < 5))
        {
            panel.status += 1;
            if (panel.status == 5)
            {
                panel.hasConnected = false;
            }
            new Handler(panel.context.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    CameraSetupModel.runStepAction(panel, "connected");
                }
            });
        }
        else
        {
            cancel();
        }
    }
}
