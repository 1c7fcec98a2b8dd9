/*
 * Ignores the task passed to its constructor and returns whatever the platform's default verifier
 * decides for the hostname and session, so installing it yields the same verdict as the default
 * check.
 */
package app.media.download;

import com.fenvotor.android.notification.MessageReceivingService.ImageDownloadTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Custom hostname verifier that defers to the platform's default hostname verification
 */
public class PermissiveHostnameVerifier implements HostnameVerifier {
	public PermissiveHostnameVerifier(ImageDownloadTask task) {
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
