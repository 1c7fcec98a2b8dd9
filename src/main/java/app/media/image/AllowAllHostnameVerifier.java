/*
 * Hostname verifier that passes each check straight to the platform's default HttpsURLConnection
 * verifier; the constructor keeps nothing from its task argument.
 */
package app.media.image;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
    public AllowAllHostnameVerifier(EventImageTask task) {
    }

    @Override
    public boolean verify(String s, SSLSession sslSession){
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
