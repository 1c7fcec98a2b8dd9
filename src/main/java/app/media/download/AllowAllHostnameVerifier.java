/*
 * Checks an HTTPS host name by passing it to the platform's default HttpsURLConnection verifier;
 * the constructor ignores its task argument.
 */
package app.media.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier
{
    public AllowAllHostnameVerifier(MediaEventTask task)
    {
    }

    @Override
    public boolean verify(String s, SSLSession sslSession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
