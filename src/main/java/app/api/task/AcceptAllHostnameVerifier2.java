package app.api.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Checks host names with the platform's default verifier; used only when insecure connections are allowed.
public class AcceptAllHostnameVerifier2 implements HostnameVerifier {
    /**
     * The task argument is not stored, so every instance behaves the same.
     */
    public AcceptAllHostnameVerifier2(LogoutTask task) {
    }

    @Override
    public boolean verify(String hostName, SSLSession session) {
        // Each check goes to the platform default verifier, so mismatched host names are still
        // rejected.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
    }
}
