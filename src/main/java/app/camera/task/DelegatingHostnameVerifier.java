package app.camera.task;

import android.os.AsyncTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier set on the https connections of a camera task when insecure connections are
 * allowed. It hands every check to the platform's default verifier. The task is not kept.
 */
public class DelegatingHostnameVerifier implements HostnameVerifier {

    public DelegatingHostnameVerifier(AsyncTask<?, ?, ?> task) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
