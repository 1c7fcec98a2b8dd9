/*
 * Sends a POST that creates a camera label and parses the returned label. getUrl and getBody build
 * the request from string resources and labelName. readResponse(HttpURLConnection) takes the
 * status-based result code from the superclass, then parses the body with
 * readResponse(InputStream). That parser stores the label on the response object. onPostExecute
 * then passes that response to the user model, unless the task was cancelled.
 */
package app.api.task;

import android.util.JsonReader;
import android.util.JsonToken;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraLabel;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;
import app.util.json.JsonUtils;

import com.fenvotor.android.model.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;

public class AddCameraLabelTask extends HttpRequestTask {
    
    /**
     * The model that receives the parsed response. The constructor dereferences it, so it must be
     * non-null.
     */
    public UserModel userModel = null;
    public String labelName = null;

    @Override
    public String getTag() {
        return "AddCameraLabelsDataTask";
    }

    @Override
    public ApiResponse createResponse() {
        return new CameraLabelResponse();
    }
    
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public byte[] getBody() {
        JSONObject body = new JSONObject();
        // The body is a JSON object with one field, whose key comes from a string resource. For
        // example, labelName "Garage" gives {"<key>":"Garage"}.
        JsonUtils.putValue(body, CameraSessionController.instance.context.getString(StringRes.key_camera_label_name), labelName);
        AppUtils.log(CameraSessionController.instance.context, "AddCameraLabelsDataTask", "Output: "+body.toString());
        return body.toString().getBytes();
    }
    
    @Override
    public String getUrl() {
        // The resource holds a format template, and the host name resource fills its first
        // placeholder.
        String url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_camera_labels), CameraSessionController.instance.context.getString(StringRes.api_url_host_name)); 
        return url;
    }

    @Override
    public void onPostExecute(Object response) {
        // A cancelled task never reaches the model, so the model sees only completed responses.
        if (this.isCancelled() == false) {
            CameraLabelResponse result = (CameraLabelResponse) response;
            AppUtils.log(CameraSessionController.instance.context, "AddCameraLabelsDataTask", "Response Code: "+result.getResponseCode().toString());
            userModel.processAddCameraLabelDataResponse(result);
        }
    }

    /**
     * Reads exactly one JSON object. Keys are matched against resource-defined field names, and
     * JSON nulls and unknown keys are skipped. Both id and name must be present, or a
     * ParseException is thrown. The label is attached to the response only when both are found.
     */
    public final void readResponse(InputStream response) throws IOException, ParseException {
        InputStreamReader isr = new InputStreamReader(response, "UTF-8");
        JsonReader jr = new JsonReader(isr);
        CameraLabel label = new CameraLabel();
        try {
            // Peeking first turns a non-object body, such as an array, into a ParseException
            // rather than a JsonReader state error.
            JsonToken token = jr.peek();
            if (token != JsonToken.BEGIN_OBJECT) {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }
            jr.beginObject();
            while (jr.hasNext()) {
                String name = jr.nextName();
                JsonToken jsonNextToken = jr.peek();
                // This check is needed because nextString throws on a NULL token. A null id or
                // name is skipped, so it ends in the invalid-format exception below.
                if (jsonNextToken != JsonToken.NULL) {
                    if (name.equals(CameraSessionController.instance.context.getString(StringRes.json_field_camera_label_id))) {
                        label.put("label_id", jr.nextString());
                    }
                    else if (name.equals(CameraSessionController.instance.context.getString(StringRes.json_field_camera_label_name))) {
                        label.put("label", jr.nextString());
                    }
                    else {
                        // missed, skip over
                        jr.skipValue();
                    }
                }
                else {
                    // null, skip over
                    jr.skipValue();
                }
            }
            jr.endObject();
            // For example, a body with only an id and no name fails here, and the overriding
            // readResponse maps that to FAILURE.
            if (label.getLabelId() == null || label.getLabel() == null) {
                throw new ParseException("Camera Label is invalid format", 0);
            }
            ((CameraLabelResponse) this.response).label = label;
        } finally {
            try {
                // Closing the JsonReader also closes the wrapped reader and stream. A close error
                // is only logged, so it cannot replace the parse outcome.
                jr.close();
            } catch (Exception e2) {
                if (e2.getMessage() != null) {
                    AppUtils.log(CameraSessionController.instance.context, "AddCameraLabelsDataTask", e2.getMessage());
                }
            }
        }
    }

    public AddCameraLabelTask(UserModel userModel, String labelName) {
        // The retry limit for this request comes from an integer resource.
        super(userModel.getContext().getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));
        this.userModel = userModel;
        this.labelName = labelName;
    }

    @Override
    public ResultCode readResponse(HttpURLConnection connection) throws IOException, JSONException {
        // The superclass result is computed first. A ParseException downgrades it to FAILURE, but
        // an IOException from the stream still propagates to the caller.
        ResultCode resultCode = super.readResponse(connection);
        InputStream inputStream = connection.getInputStream();
        try {
            readResponse(inputStream);
        } catch (ParseException e) {
            resultCode = ResultCode.FAILURE;
        }
        return resultCode;
    }
}
