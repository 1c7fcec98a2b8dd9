/*
 * The download and parse run on a background thread, and the filled response is handed to the
 * model on the main thread unless the task was cancelled. The URL comes from formatting the
 * timezones URL resource with the host-name resource. If the fetch leaves the code NULL and
 * returns a stream, the list is parsed and the code becomes SUCCESS. If it leaves NULL with no
 * stream, the code becomes NETWORK_FAILURE, and any other code the fetch sets is kept. Any
 * exception, including a parse error, gives REFRESH_FAILURE, and the zones read before the error
 * stay in the list.
 */
package com.fenvotor.android.data.user.timezone;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import app.net.request.ResultCode;
import app.util.AppUtils;
import app.util.ConnectionHolder;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Fetches the server's time zone list (api_url_timezones_xml) and hands it to
 * UserModel.processGetTimezonesResponse. The list is XML:
 * {@code <timezones><timezone name="..." value="America/New_York"><manufacturer name="..."
 * value="..."/></timezone>...</timezones>}.
 */
public class GetTimezoneXmlDataTask extends AsyncTask<String, Void, TimezoneResponse> {
    public static final String TAG = "GetTimezoneXmlDataTask";

    public final UserModel userModel;
    public final Context context;

    public GetTimezoneXmlDataTask(UserModel userModel) {
        this.userModel = userModel;
        // The context is taken from the model, so the model must already have one when the task is
        // built.
        this.context = userModel.context;
    }

    @Override
    public TimezoneResponse doInBackground(String... params) {
        TimezoneResponse response = new TimezoneResponse();
        // The holder receives the connection opened by the fetch, so the finally block can
        // disconnect it.
        ConnectionHolder holder = new ConnectionHolder();
        String url = String.format(context.getString(StringRes.api_url_timezones_xml), context.getString(StringRes.api_url_host_name));
        InputStream inputStream = null;
        try {
            inputStream = AppUtils.fetchUrlStream(context, url, response, holder);
            // The response is only changed here while the fetch has left it with no result code.
            if (response.getResponseCode() == ResultCode.NULL) {
                if (inputStream == null) {
                    response.setResponseCode(ResultCode.NETWORK_FAILURE);
                } else {
                    readTimezones(inputStream, response);
                    response.setResponseCode(ResultCode.SUCCESS);
                }
            }
        } catch (Exception e) {
            AppUtils.logError(context, TAG, e.toString());
            response.setResponseCode(ResultCode.REFRESH_FAILURE);
        } finally {
            // Close failures are logged, not thrown, so they never replace the result already set.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                AppUtils.logError(context, TAG, e.toString());
            }
            if (holder.connection != null) {
                holder.connection.disconnect();
            }
        }
        return response;
    }

    public final void readTimezones(InputStream inputStream, TimezoneResponse response) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document itself.
        parser.setInput(inputStream, null);
        CCTimezone current = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("timezone".equals(parser.getName())) {
                    // Missing name or value attributes come through as null.
                    current = new CCTimezone(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                    response.timezones.add(current);
                } else if ("manufacturer".equals(parser.getName()) && current != null) {
                    current.manufacturerValues.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            } else if (event == XmlPullParser.END_TAG && "timezone".equals(parser.getName())) {
                // Resetting on the end tag keeps later manufacturer tags from attaching to a
                // closed timezone.
                current = null;
            }
        }
    }

    @Override
    public void onPostExecute(TimezoneResponse response) {
        // A cancelled task never reaches the model.
        if (!isCancelled()) {
            userModel.processGetTimezonesResponse(response);
        }
    }
}
