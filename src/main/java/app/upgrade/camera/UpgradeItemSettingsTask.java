package app.upgrade.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.camera.config.CameraSessionController;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;

import app.util.WeakValue;

import h.a.a.a.g0.p_2;
import h.a.a.a.h0.n.i_2;
import h.a.a.a.h0.n.j_2;
import h.a.a.a.h0.n.k_2;
import h.a.a.a.m_2;
import h.a.a.a.o0.h.g_2;
import h.a.a.a.o0.h.r;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

public class UpgradeItemSettingsTask extends HttpRequestTask {

    public WeakValue<Listener> listenerRef;
    public WeakValue<UpgradeCenterItem> itemRef;
    public Object extra;
    public UpgradeCenterItem.TaskItem operation;

    public class Result extends ApiResponse {
        public String payload;
    }

    public interface Listener {
        void onError(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, ResultCode resultCode);
        void onSuccess(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, Object extra, String payload);
        void onCapabilities(UpgradeItemSettingsTask task, UpgradeCenterItem item, String payload);
    }

    @Override
    public String getTag() { 
        return "UpgradeCenterItemSettingsTask"; 
    }

    @Override
    public String getUrl() {
        UpgradeCenterItem item = this.itemRef.get();
        if (item != null) {
            return item.getTaskMessage(this.operation, this.extra);
        }
        return "";
    }

    @Override
    public String getMethod() {
        UpgradeCenterItem item = this.itemRef.get();
        if (item != null) {
            return item.getTaskHttpMethod(this.operation);
        }
        return "";
    }

    @Override
    public ApiResponse createResponse() {
        return new Result();
    }

    @Override
    public void onPostExecute(Object object) {
        Result result = (Result) object;
        if (!isCancelled()) {
            if (result == null || !result.isSuccess()) {
                ResultCode errorCode = result != null ? result.getResponseCode() : null;
                Listener listener = this.listenerRef.get();
                if (listener != null) {
                    listener.onError(this, this.itemRef.get(), this.operation, errorCode);
                    return;
                }
                return;
            }
            if (this.operation == UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_Capabilities) {
                this.listenerRef.get().onCapabilities(this, this.itemRef.get(), result.payload);
            } else {
                this.listenerRef.get().onSuccess(this, this.itemRef.get(), this.operation, this.extra, result.payload);
            }
        }
    }

    public UpgradeItemSettingsTask(UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, Object extra, Listener listener) {
        super(0);

        this.itemRef = new WeakValue<>(item);
        this.operation = operation;
        this.listenerRef = new WeakValue<>(listener);
        this.extra = extra;

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    @Override
    public ApiResponse doInBackground(Void[] parms) {
        return performRequest();
    }

    public Result performRequest() {

        String url = getUrl();
        String method = getMethod();
        String responseString = null;
        if (url == null)
            return null;

        Result getResult = new Result();
        ConnectivityManager connMgr = (ConnectivityManager) CameraSessionController.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            getResult.setResponseCode(ResultCode.NETWORK_FAILURE);
            return getResult;
        }
        h.a.a.a.h0.l.a.a_2 config = h.a.a.a.h0.l.a.a();
        config.n = 5000;
        config.m = 5000;
        r optionsBuilder = new r();
        optionsBuilder.b = config.a();
        g_2 options = optionsBuilder.a();
        h.a.a.a.t0.a context = new h.a.a.a.t0.a();

        k_2 request;
        h.a.a.a.r response;
        m_2 host = null;
        WeakReference weakReference = this.itemRef;
        if (!(weakReference == null || weakReference.get() == null || ((UpgradeCenterItem) this.itemRef.get()).getAddress() == null)) {
            host = new m_2(((UpgradeCenterItem) this.itemRef.get()).getAddress(), 80, "http");
        }
        int i = -1;
        int hashCode = method.hashCode();
        if (hashCode != 79599) {
            if (hashCode == 2461856 && method.equals("POST")) {
                i = 0;
            }
        } else if (method.equals("PUT")) {
            i = 1;
        }
        if (i != 0) {
            request = i != 1 ? new h.a.a.a.h0.n.g_2(url) : new j_2(url);
        } else {
            request = new i_2(url);
        }
        String tmpUsername = "";
        String tmpPassword = tmpUsername;
        Object obj = this.itemRef.get();
        if (obj != null) {
            tmpUsername = ((UpgradeCenterItem) this.itemRef.get()).getUserName();
            tmpPassword = ((UpgradeCenterItem) this.itemRef.get()).getPassword();
        }
        h.a.a.a.o0.h.e cache = new h.a.a.a.o0.h.e();
        h.a.a.a.g0.s cred = new h.a.a.a.g0.s(tmpUsername, tmpPassword);
        cache.a(h.a.a.a.g0.h_2.i, cred);
        r authBuilder = new r();
        authBuilder.b = config.a();
        authBuilder.a_4 = cache;
        g_2 authClient = authBuilder.a();

        int statusCode;
        try {
            if (host == null) {
                response = authClient.j(request);
            } else {
                response = authClient.b(host, request, null);
            }

            // Answer a 401 challenge with a digest-authenticated retry
            if (response.y0().a() == 401) {
                String str = "WWW-Authenticate";
                h.a.a.a.e header = response.i0(str);
                if (header != null) {
                    h.a.a.a.o0.g.d authState = new h.a.a.a.o0.g.d();
                    try {
                        authState.c(header);
                    } catch (p_2 e) {
                        e.printStackTrace();
                    }

                    cred = new h.a.a.a.g0.s(tmpUsername, tmpPassword);

                    try {
                        request.Y(authState.d(cred, request, context));
                    } catch (h.a.a.a.g0.j_2 e2) {
                        e2.printStackTrace();
                    }
                    try {
                        response = options.f(host, request);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            statusCode = response.y0().a();
            h.a.a.a.j_2 body = response.j();
            if (body != null) {
                try {
                    responseString = h.a.a.a.v0.c.e(body, Charset.forName("UTF-8"));
                }  catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (IOException e) {
            statusCode = 400;
        }

        if (statusCode != 200) {
            switch (statusCode) {
                case 400:
                    getResult.setResponseCode(ResultCode.BAD_REQUEST);
                    break;
                case 401:
                    getResult.setResponseCode(ResultCode.AUTH_FAILURE);
                    break;
                default:
                    getResult.setResponseCode(ResultCode.REFRESH_FAILURE);
                    break;
            }
        } else {
            getResult.setResponseCode(ResultCode.SUCCESS);
            if (responseString != null) {
                getResult.payload = responseString;
            }
        }
        return getResult;
    }
}
