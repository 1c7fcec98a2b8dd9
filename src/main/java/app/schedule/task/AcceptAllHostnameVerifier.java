/*
 * Hostname verifier whose every check is passed to the platform's default HTTPS verifier; the
 * constructor argument is never stored or used.
 */
package app.schedule.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {

    public AcceptAllHostnameVerifier(ScheduleDataTask scheduleDataTask) {

    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
