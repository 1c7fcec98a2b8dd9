/*
 * Hostname verifier that passes every check straight to the platform's default HttpsURLConnection
 * verifier and returns its verdict unchanged.
 */
package app.api.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier2 implements HostnameVerifier {
    public AllowAllHostnameVerifier2(GetNasListDataTask task) {}

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
