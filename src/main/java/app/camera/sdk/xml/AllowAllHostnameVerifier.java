/*
 * Hostname checks for HTTPS connections: verify passes every check to the platform's default
 * hostname verifier, and the constructor keeps nothing from its task argument.
 */
package app.camera.sdk.xml;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
    public AllowAllHostnameVerifier(DownloadTask task) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
