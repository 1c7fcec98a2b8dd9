/*
 * Downloads a manifest of analytics definitions. For each entry that applies to the mobile
 * platform and to the current user, it fetches that entry's JSON definition and caches it in the
 * app files by version. readResponse parses the manifest and calls fetchAnalyticData for each
 * qualifying entry, which fills the shared AnalyticResult's data map keyed by the entry's type. A
 * stored version for each name decides whether to download again or reuse the cached file.
 * onPostExecute then hands a clone of the map to GalreRoManager and clears the controller's
 * pending task, but only for AnalyticsXmlTask instances.
 */
package app.camera.task;

import app.camera.config.CameraSessionController;
import app.camera.task2.AnalyticsXmlTask;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.util.ConnectionHolder;
import app.util.ParamMap;
import app.util.Preferences;
import app.view.ids.StringRes;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import static app.util.AppUtils.getInt;
import static app.util.AppUtils.getJsonArray;
import static app.util.AppUtils.getString;
import static app.util.AppUtils.logError;

public abstract class AnalyticXmlDataTask extends HttpRequestTask {
    /**
     * Carries the parsed definitions; data maps each entry's type to its JSON object, so entries
     * sharing a type leave only the last one read.
     */
    public class AnalyticResult extends ApiResponse {
        public ParamMap data;

        public AnalyticResult() {
           data= new ParamMap();
        }
    }

    public AnalyticXmlDataTask() {
        super(Integer.valueOf(0));
    }

    @Override
    public ApiResponse createResponse() {
        return new AnalyticResult();
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        // The manifest comes straight from prefix plus "supported.xml", whereas definition
        // downloads pass the prefix through String.format with the host name.
        return getUrlPrefix() + "supported.xml";
    }

    public abstract String getUrlPrefix();

    /**
     * Failures set the response code to REFRESH_FAILURE, which readResponse watches to stop
     * processing further entries.
     */
    public final void fetchAnalyticData(AnalyticResult response, JSONObject element) {
        ResultCode resultCode = ResultCode.REFRESH_FAILURE;
        String value;
        int new_version;
        String type;
        String key_version;
        Integer old_version;
        try {
            String name= getString(element, "name");
            value=getString(element,"value");
            new_version= getInt(element,"version");
            type= getString(element,"type");
            // One key per analytic name, e.g. name "motion" gives "motion_analytics_version"; an
            // unstored value reads as 0, so the first run downloads any version above 0.
            key_version=name+ "_analytics_version";
            old_version= (Integer)Preferences.getFromFile(CameraSessionController.instance.context.getString(StringRes.shared_preference_key), key_version ,0);
        } catch (Exception ex) {
            // a malformed entry is skipped without touching the response
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        FileInputStream fis= null;
        ConnectionHolder holder = new ConnectionHolder();
        try {
            File filesDir = CameraSessionController.instance.context.getFilesDir();
            File f= new File(filesDir,"analytics_"+value);
            // Both paths are resolved canonically, so a value such as "a/../../b", which would
            // leave the files directory, is rejected before any read or write.
            if (!isInsideDir(filesDir, f)) {
                throw new IOException("Invalid analytics file name: " + value);
            }
            // Example: manifest version 3 against stored 2 downloads and overwrites the file;
            // stored 3 skips the download and rereads the cached file below.
            if(new_version > old_version.intValue()) {
                String full_url=String.format(getUrlPrefix(), CameraSessionController.instance.context.getString(StringRes.api_url_host_name)) + value;
                in= AppUtils.INSTANCE.fetchUrlStream(CameraSessionController.instance.context,full_url,response,holder);
                int numRead  = 0;
                byte[] buf   = new byte[4096];
                out = new FileOutputStream(f);
                while ((numRead = in.read(buf)) != -1) {
                    if (numRead > 0) {
                        out.write(buf, 0, numRead);
                    }
                }
                // Closed and nulled here so the file is complete before it is reread, and so the
                // finally block does not close it again.
                out.close();
                out=null;

                // The version is saved only when the download was not cancelled, so a cancelled
                // run downloads again next time.
                if (!isCancelled())
                    Preferences.putToFile(CameraSessionController.instance.context.getString(StringRes.shared_preference_key), key_version,new_version);
            }
            if (!isCancelled()) {
                fis= new FileInputStream(f);
                JSONObject objJason=AppUtils.INSTANCE.readJsonObject(fis);
                response.data.put(type,objJason);
                // Nulling after disconnecting keeps the finally block from disconnecting a second
                // time.
                if (holder.connection != null) {
                    holder.connection.disconnect();
                    holder.connection = null;
                }
            }
        } catch (Exception ex) {
            logError(CameraSessionController.instance.context, "GetAnalyticXMLDataTask", ex.toString());
            response.setResponseCode(resultCode);
        } finally {
            if (out!= null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logError(CameraSessionController.instance.context, "GetAnalyticXMLDataTask", e.toString());
                    response.setResponseCode(resultCode);
                }
            }

            if (in!= null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logError(CameraSessionController.instance.context, "GetAnalyticXMLDataTask", e.toString());
                    response.setResponseCode(resultCode);
                }
            }

            if (fis!= null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logError(CameraSessionController.instance.context, "GetAnalyticXMLDataTask", e.toString());
                    response.setResponseCode(resultCode);
                }
            }

            if (holder.connection != null)
                holder.connection.disconnect();
        }
    }

    private static boolean isInsideDir(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = f.getCanonicalPath();
        // Appending the separator stops a sibling directory such as "files2" from matching the
        // prefix "files".
        return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    private static final String element_platform="platform";
    private static final String element_name="name";
    private static final String element_alt="alt";
    private static final String analytics_mobile="mobile";
    @Override
    public ResultCode readResponse(HttpURLConnection connection ) throws IOException, JSONException {
            // This base result is returned unless the body is missing or fails to parse, in which
            // case it becomes FAILURE.
            ResultCode resultCode = super.readResponse(connection);
            InputStream inputStream = null;
            try {
                // Any failure getting the stream leaves it null, which is reported as FAILURE
                // below.
                inputStream = connection.getInputStream();
            } catch (Exception e) {
            }
            if (inputStream != null) {
                try {
                    JSONObject objJason=AppUtils.INSTANCE.readJsonObject(inputStream);
                    if (!isCancelled() && objJason!=null) {
                        JSONArray array= getJsonArray(objJason.getJSONObject("supported"),"isSupported");
                        for(int i=0;i<array.length();i++){
                            JSONObject element=array.getJSONObject(i);
                            String platform= getString(element,element_platform);
                            String name= getString(element,element_name);
                            String alt= getString(element,element_alt);
                            // An entry without a platform applies everywhere; otherwise only
                            // "mobile" entries qualify, and the user must support either the name
                            // or the alt value.
                            boolean supported= (platform==null || analytics_mobile.equals(platform));
                            if (supported && (CameraSessionController.instance.user.getUser().isSupported(name) || CameraSessionController.instance.user.getUser().isSupported(alt) )) {
                                if (isCancelled())
                                   return resultCode;
                                fetchAnalyticData((AnalyticResult) response,element);
                                // Stops at the first entry whose download or parse moved the
                                // response code off NULL; the base result is returned while the
                                // failure stays on the response.
                                if(((AnalyticResult) response).getResponseCode()!= ResultCode.NULL)
                                   return resultCode;
                            }
                        }
                    }
                } catch (Exception ex ) {
                    if( ex.getMessage() != null )
                        logError( CameraSessionController.instance.context, "GetAnalyticXMLDataTask", ex.getMessage() );
                    resultCode = ResultCode.FAILURE;
                }
            } else {
                resultCode = ResultCode.FAILURE;
            }
            return resultCode;
        }

    @Override
    public void onPostExecute(Object result) {
        AnalyticResult res = (AnalyticResult)result;
        CameraSessionController controller = CameraSessionController.instance;
            // The clone gives the manager its own map; the controller is then told it is idle only
            // if no other work remains.
            if(this instanceof AnalyticsXmlTask) {
                GalreRoManager.getInstance().dataMap= (ParamMap) res.data.clone();
                controller.pendingTask = null;
                if (!controller.hasPendingWork()) {
                    controller.notifyIdle();
                }
            }
    }
}
