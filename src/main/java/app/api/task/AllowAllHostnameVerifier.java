/*
 * Hostname check for HTTPS connections. Every verify call is delegated to the platform default
 * verifier captured at construction, so the platform's result is returned unchanged.
 */
package app.api.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier platformVerifier;

    public AllowAllHostnameVerifier(UserRegistrationTask task){
        this.platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return platformVerifier.verify(hostname, session);
    }
}
