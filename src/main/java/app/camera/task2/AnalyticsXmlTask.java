/*
 * Supplies the analytics task's URL prefix by formatting the analytics base string with the host
 * name, reading both through the shared session controller's context, and gives a fixed tag.
 */
package app.camera.task2;

import app.camera.config.CameraSessionController;
import app.camera.task.AnalyticXmlDataTask;
import app.view.ids.StringRes;

public class AnalyticsXmlTask extends AnalyticXmlDataTask {

    @Override
    public String getUrlPrefix() {

        return String.format( CameraSessionController.instance.context.getString(StringRes.api_url_cameras_analytics_base),
                CameraSessionController.instance.context.getString(StringRes.api_url_host_name) );
    }

    public AnalyticsXmlTask(CameraSessionController controller) {}

    @Override
    public String getTag() {
        return "GetAnalyticXMLDataTask";
    }
}
