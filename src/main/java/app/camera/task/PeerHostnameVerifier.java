package app.camera.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts the host name only if it matches the session's peer certificate.
 */

public class PeerHostnameVerifier implements HostnameVerifier {

    public PeerHostnameVerifier(CameraDataTask cameraDataTask) {
    }

    /**
     * The answer is whatever the platform's default verifier returns for this host and session.
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
