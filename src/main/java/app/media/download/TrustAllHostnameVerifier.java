/*
 * Verifier that DeleteMediaDataTask installs for https; it ignores the task argument and returns
 * the platform default verifier's result.
 */
package app.media.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {

	public TrustAllHostnameVerifier(DeleteMediaDataTask task) {
	}

	@Override
	public boolean verify(String s, SSLSession sslSession) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
	}
}
