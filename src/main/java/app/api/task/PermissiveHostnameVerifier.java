/*
 * Hostname verifier that passes every check straight to the platform's default HttpsURLConnection
 * verifier and returns its result.
 */
package app.api.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PermissiveHostnameVerifier implements HostnameVerifier {
    public PermissiveHostnameVerifier(GetUserDataTask task) {}

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
