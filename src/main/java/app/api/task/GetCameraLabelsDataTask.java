/*
 * Fetches the camera label list with an HTTP GET and hands the parsed labels to the user model.
 * createResponse supplies the response object, and getUrl and getMethod describe the call.
 * readResponse streams the body into parseCameraLabels, which stores the list on that response,
 * and onPostExecute passes the response to the user model unless the task was cancelled. A
 * malformed body turns the result code into FAILURE and leaves the labels unset.
 */
package app.api.task;

import android.util.JsonReader;
import android.util.JsonToken;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraLabel;
import org.json.JSONException;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GetCameraLabelsDataTask extends HttpRequestTask
{
    /**
     * May be null, in which case onPostExecute skips delivery. The constructor itself needs a
     * non-null model to read the retry count.
     */
    public UserModel userModel = null;

    @Override
    public ApiResponse createResponse()
    {
        return new CameraLabelListResponse();
    }

    @Override
    public String getUrl()
    {
        // Builds the endpoint by formatting the camera labels URL resource with the host name
        // resource, both read through the session controller's shared context.
        return String.format(CameraSessionController.instance.context.getString(StringRes.api_url_camera_labels),
                CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
    }

    @Override
    public String getTag()
    {
        return "GetCameraLabelsDataTask";
    }

    @Override
    public String getMethod()
    {
        return "GET";
    }

    @Override
    public ResultCode readResponse(HttpURLConnection connection)
            throws IOException, JSONException
    {
        // The base class result is kept unless parsing fails. A ParseException turns it into
        // FAILURE, while IOException and JSONException still propagate to the caller.
        ResultCode resultCode = super.readResponse(connection);

        InputStream inputStream = connection.getInputStream();
        try {
            parseCameraLabels(inputStream);
        }
        catch (ParseException e) {
            resultCode = ResultCode.FAILURE;
        }

        return resultCode;
    }

    @Override
    public void onPostExecute(Object responsePtr)
    {
        CameraLabelListResponse response = (CameraLabelListResponse) responsePtr;
        // A cancelled task delivers nothing and logs nothing.
        if (this.isCancelled() == false)
        {
            AppUtils.log(CameraSessionController.instance.context, "GetCameraLabelsDataTask",
                    "Response Code: " + response.getResponseCode().toString());
            if (this.userModel != null) {
                this.userModel.processGetCameraLabelsDataResponse(response);
            }
        }
    }

    /**
     * This method parses camera label list json text to camera label list.
     *
     * @param inputStream is camera label list json text.
     */
    public final void parseCameraLabels(InputStream inputStream)
            throws IOException, ParseException
    {
        // The body is decoded as UTF-8. The reader is closed in the finally block, which also
        // closes the wrapped stream.
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        List<CameraLabel> cameraLabelList = new ArrayList<CameraLabel>();
        // One label object is reused for every array element: it is filled, cloned into the list,
        // then cleared for the next element.
        CameraLabel cameraLabel = new CameraLabel();

        try {
            // We're expecting an array of camera labels.
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                throw new ParseException("Token is not BEGIN_ARRAY", 0);
            }
            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    // Parse object's properties.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        // A null value is skipped, so the matching field stays unset. For example,
                        // an object whose id field is null and whose name field is x then fails
                        // the required-fields check below.
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        }
                        else if (key.equals(CameraSessionController.instance.context.getString(StringRes.json_field_camera_label_id))) {
                            // Values are read with nextString, which also accepts JSON numbers and
                            // returns them as text.
                            cameraLabel.put("label_id", reader.nextString());
                        }
                        else if (key.equals(CameraSessionController.instance.context.getString(StringRes.json_field_camera_label_name))) {
                            cameraLabel.put("label", reader.nextString());
                        }
                        else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // Both fields are required. An object missing either aborts the whole parse,
                    // so no partial list is stored on the response.
                    if (cameraLabel.getLabelId() != null && cameraLabel.getLabel() != null) {
                        cameraLabelList.add((CameraLabel)cameraLabel.clone());
                        cameraLabel.clear();
                    }
                    else {
                        throw new ParseException("Camera Label is invalid format" , 0);
                    }
                }
                else {
                    // Array elements that are not objects, such as strings or nested arrays, are
                    // skipped without error.
                    reader.skipValue();
                }
            }
            // After the array closes, the list replaces the labels on the response, so an empty
            // array yields an empty list. The cast assumes the response field holds the
            // CameraLabelListResponse that createResponse returns.
            reader.endArray();
            ((CameraLabelListResponse) this.response).labels = cameraLabelList;
        }
        finally {
            reader.close();
        }
    }

    public GetCameraLabelsDataTask(UserModel userModel)
    {
        // Passes the maximum connection retry count, taken from integer resources, to the base
        // request.
        super(userModel.getContext().getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));
        this.userModel = userModel;
    }
}
