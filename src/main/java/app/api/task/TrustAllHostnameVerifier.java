/*
 * Hostname verifier that captures the platform default verifier when constructed and passes every
 * check to it, so its verdicts match the default's.
 */
package app.api.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier defaultVerifier;

    public TrustAllHostnameVerifier(ConnectionTask owner) {
        this.defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}
