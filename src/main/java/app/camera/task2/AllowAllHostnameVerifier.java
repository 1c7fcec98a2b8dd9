/*
 * Decides hostname matches by passing each check to the platform's default HttpsURLConnection
 * hostname verifier, so it accepts exactly what that default accepts.
 */
package app.camera.task2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {

    public AllowAllHostnameVerifier(CameraXmlDataTask task) {}

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
