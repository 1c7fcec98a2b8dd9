/*
 * Runs as a task that hands a finished edge-analytic request to the manager and its listener. For
 * a GET, a code from 200 to 299 in the response JSON stores its "data" object as the manager's
 * rootJson and reports success; any other code reports failure. A PUT always reports success, and
 * other request types do nothing.
 */
package app.edge.callback;

import app.util.AppUtils;
import app.util.AppUtils.Task;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;

import java.lang.ref.WeakReference;

public class GalreRoResultDispatcher implements Task {
    public final GalreRoManager.GalreRoRequestTask.Response callback;
    public final GalreRoManager manager;
    public final WeakReference listenerRef;
    public final String requestType;

    public GalreRoResultDispatcher(GalreRoManager manager, String requestType, GalreRoManager.GalreRoRequestTask.Response callback, WeakReference listenerRef) {
        this.manager = manager;
        this.requestType = requestType;
        this.callback = callback;
        this.listenerRef = listenerRef;
    }

    @Override
    public void run() {
        // A null reference and a cleared one both give a null listener. That silences the
        // callbacks but still lets a successful GET update rootJson.
        GalreRoManager.ResultListener listener = this.listenerRef == null ? null : (GalreRoManager.ResultListener) this.listenerRef.get();
        if (this.requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_GET")) {
            int code = AppUtils.getInt(this.callback.json, "code");
            if (code >= 200 && code < 300) {
                this.manager.rootJson = AppUtils.getJsonObject(this.callback.json, "data");
                if (listener != null) {
                    listener.onGetResult(true);
                }
            } else if (listener != null) {
                listener.onGetResult(false);
            }
        } else if (this.requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_PUT")) {
            if (listener != null) {
                listener.onPutResult(true);
            }
        }
    }
}
