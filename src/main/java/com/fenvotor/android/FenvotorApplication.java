/*
 * Application subclass that wires up process-wide services when the app starts, in a fixed order.
 * It stores itself in a static field, initializes Firebase and installs a default HTTPS socket
 * factory. It then creates the camera session controller, builds a Picasso instance for the shared
 * image loader if none exists, and constructs objects whose creation loads native libraries.
 * Finally it refreshes the session when a token is stored, sets up icon fonts and registers
 * activity lifecycle tracking. It also caches display metrics and offers preference accessors that
 * all use the preference file named after LaunchActivity's simple name.
 */
package com.fenvotor.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.cache.ImageCacheHolder;
import app.cache.ImageLoader;
import app.camera.config.CameraSessionController;
import app.lifecycle.ActivityTracker;
import app.snapshot.SnapshotManager;
import app.util.AppUtils;
import app.ui.base.BaseActivity;
import app.util.Preferences;

import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Dispatcher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoExecutorService;
import com.squareup.picasso.Stats;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public class FenvotorApplication extends Application {
	
	/**
	 * Non-static inner class, because its constructor and methods call this Application's
	 * getSystemService and getResources. If no window manager is returned, the fields keep their
	 * defaults: size 0x0, density 0 and orientation -1.
	 */
	public class DisplayInfo {
		
		public Point size = new Point(0, 0);
		public float density = 0.f;
		public int orientation = -1;
		
		public DisplayInfo() {
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			
			if (windowManager != null) {
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				int height = displayMetrics.heightPixels;
				int width = displayMetrics.widthPixels;
				
				size = new Point(width, height);
				density = displayMetrics.density;
				orientation = getResources().getConfiguration().orientation;
				int screenLayout = getResources().getConfiguration().screenLayout;
			}
		}
		
		/**
		 * Masks the size bits out of screenLayout and checks that they are at least the requested
		 * size. For example, a large screen (SIZE_LARGE, 3) passes for SIZE_NORMAL (2) but fails
		 * for SIZE_XLARGE (4).
		 */
		public final boolean supportsScreenLayout(int screenSize) {
			return (getResources().getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) >= screenSize;
		}
	}
	
	
	public CameraSessionController sessionManager = null;
	public BaseActivity requestManager = null;
	/**
	 * Static cache that getDisplayInfo replaces whenever the orientation changes.
	 */
	public static DisplayInfo displayInfo = null;
	
	public static FenvotorApplication instance = null;
	public enum ScreenSize {
		SCREENLAYOUT_SIZE_SMALL,
		SCREENLAYOUT_SIZE_NORMAL,
		SCREENLAYOUT_SIZE_LARGE,
		SCREENLAYOUT_SIZE_XLARGE
	}
	
	public enum TrackerType { GLOBAL_TRACKER, APP_TRACKER }
	
	public Listener listener = null;
	public interface Listener {
		void onReady(BaseActivity requestManager);
	}
	
	/**
	 * Uses getLongVersionCode on API 28 and later, and the older int field below that. The cast to
	 * int keeps only the low 32 bits of the long value. A missing package is turned into an
	 * unchecked RuntimeException.
	 */
	public static int getVersionCode(Context context){
		long versionCode;
		try {
			final PackageInfo packageInfo = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				versionCode = packageInfo.getLongVersionCode();
			} else {
				versionCode = packageInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}

		return (int)versionCode;
	}
	
	public HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/**
	 * Wraps the default TLS socket factory so that every SSL socket it creates has TLSv1.1 and
	 * TLSv1.2 set as its enabled protocols.
	 */
	public class TlsSocketFactory extends SSLSocketFactory {

		public SSLSocketFactory delegate;

		public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
			SSLContext context = SSLContext.getInstance("TLS");
			// Passing nulls makes the context use the default key managers, trust managers and
			// random source.
			context.init(null, null, null);
			delegate = context.getSocketFactory();
		}

		/**
		 * Null sockets and non-SSL sockets are returned unchanged.
		 */
		public final Socket enableTls(Socket socket) {
			if (socket != null && (socket instanceof SSLSocket)) {
				((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
			}
			
			return socket;
		}
		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return enableTls(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
				throws IOException {
			return enableTls(delegate.createSocket(host, port, localAddress, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return enableTls(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
				throws IOException {
			return enableTls(delegate.createSocket(address, port, localAddress, localPort));
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException {
			// Layers TLS over an already connected socket. The autoClose flag is passed through to
			// the delegate unchanged.
			return enableTls(delegate.createSocket(socket, host, port, autoClose));
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}


	}
	
	@Override
	public void onCreate () {
		
		// Log resources
		AppUtils.logResources(getResources(), "FenvotorApplication", "onCreate");
		
		// Resources are logged before the superclass call, so that log runs before any other
		// startup step.
		super.onCreate();
		
		// Setup static members
		instance = this;
		com.google.firebase.FirebaseApp.initializeApp(this);
		
		// Initialize networking
		{
			SSLSocketFactory factory = null;
			// Any failure while building the factory is swallowed, and the platform's default
			// factory then stays in place.
			try {
				factory = new TlsSocketFactory();
			} catch (Exception e) {}
			
			if (factory != null) {
				// Affects HttpsURLConnection instances created after this call anywhere in the
				// process.
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			}
		}
		
		// Create session manager
		sessionManager = CameraSessionController.instance = new CameraSessionController(this);
		// The token is read here but only used after the native libraries load, to decide whether
		// to refresh.
		String deviceToken = AppUtils.loadSessionToken(this);
		
		// Create image loader
		ImageLoader imageLoader = ImageLoader.instance;
		Context baseContext = getBaseContext();
		// Picasso is built only when the shared loader has none, so a loader that is already
		// configured is left untouched.
		if (imageLoader.picasso == null) {
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			// The call timeout covers the whole request, from connecting through reading the body,
			// and is capped at one second.
			clientBuilder.callTimeout(1L, TimeUnit.SECONDS);
			OkHttpClient client = new OkHttpClient(clientBuilder);
			// This null check runs after the HTTP client is built, but before the context is used.
			if (baseContext == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
			Context applicationContext = baseContext.getApplicationContext();
			com.jakewharton.picasso.OkHttp3Downloader downloader = new com.jakewharton.picasso.OkHttp3Downloader(client);
			ImageCacheHolder loadListener = new ImageCacheHolder(imageLoader);
			// One disk bitmap cache instance serves as the cache for the dispatcher, the stats and
			// Picasso itself.
			ImageLoader.DiskBitmapCache cache = imageLoader.new DiskBitmapCache(baseContext, null);
			PicassoExecutorService executor = new PicassoExecutorService();
			Picasso.RequestTransformer transformer = Picasso.RequestTransformer.IDENTITY;
			Stats stats = new Stats(cache);
			// Picasso.HANDLER is the main-thread handler that the dispatcher uses to deliver
			// completed work.
			Dispatcher dispatcher = new Dispatcher(applicationContext, executor, Picasso.HANDLER, downloader, cache, stats);
			// The listener is an ImageCacheHolder, and requests pass through the identity
			// transformer. The remaining arguments give no extra request handlers, no default
			// bitmap config, and turn indicators and logging off.
			imageLoader.picasso = new Picasso(applicationContext, dispatcher, cache, loadListener, transformer, null, stats, null, false, false);
		}
		
		// Touch the snapshot manager's shared instance
		SnapshotManager snapshotManager = SnapshotManager.instance;
		

		{
			AppUtils.logDebug(this, "FenvotorApplication", "-------------------Loading .so Files Start-------------------");
			
			// Creating these objects loads their native libraries. A link failure (also the failed class
			// of a second start in one process) is logged and
			// startup continues; other errors still propagate.
			try {
				AppUtils.logDebug(this, "FenvotorApplication", "-------------------Loading IjkMediaPlayer .so Files-------------------");
				new tv.danmaku.ijk.media.player.IjkMediaPlayer();
				AppUtils.logDebug(this, "FenvotorApplication", "-------------------Loading DemoGLSurfaceView .so Files-------------------");
				new com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView(this);
			}
			catch (LinkageError err) {
				AppUtils.logFailure(false, err.getMessage());
			}
			finally {
				AppUtils.logDebug(this, "FenvotorApplication", "-------------------Loading .so Files End-------------------");
			}
		}
		
		// Refresh the session when a token is stored
		if (deviceToken != null) {
			// Any non-null token triggers a refresh, including an empty string.
			sessionManager.refreshStale();
		}
		
		// Initialize FontAwesome Library
		Iconify.with(new FontAwesomeModule());
		
		// Setup app tracking
		registerActivityLifecycleCallbacks(new ActivityTracker(this));
	}
	
	
	/**
	 * Rebuilds the cache when it is empty or the orientation differs. For example, a value cached
	 * in portrait (1) is replaced on the first call made in landscape (2).
	 */
	public DisplayInfo getDisplayInfo() {
		if (FenvotorApplication.displayInfo == null || FenvotorApplication.displayInfo.orientation != getResources().getConfiguration().orientation) {
			displayInfo = new DisplayInfo();
		}
		
		return FenvotorApplication.displayInfo;
	}
	
	public boolean shouldShowHelpTutorial() {
		// Returns true when the key has never been written.
		return (Boolean) Preferences.getFromFile(LaunchActivity.class.getSimpleName(), "show_help_tutorial", Boolean.TRUE);
	}
	
	public void setShowHelpTutorial(boolean show_help_tutorial) {
		Preferences.putToFile(LaunchActivity.class.getSimpleName(), "show_help_tutorial", show_help_tutorial);
	}
	
	/**
	 * Returns the stored ID only when it is non-empty and was saved under the current version
	 * code. Otherwise it logs the reason and returns an empty string. For example, a stored
	 * appVersion of 41 with a current version of 42 logs "App version changed." and returns "".
	 */
	public String getRegistrationId(Context context) {
		final String registrationId = (String) Preferences.getFromFile(LaunchActivity.class.getSimpleName(), "registration_id", "");
		String message;
		if (registrationId.isEmpty()) {
			message = "Registration not found.";
		} else {
			// Integer.MIN_VALUE is the default when no version was stored with the ID.
			int registeredVersion = (Integer) Preferences.getFromFile(LaunchActivity.class.getSimpleName(), "appVersion", Integer.valueOf(Integer.MIN_VALUE));
			if (registeredVersion == getVersionCode(context)) {
				AppUtils.logDebug(context, "FenvotorApplication", "RegId found.");
				return registrationId;
			}
			message = "App version changed.";
		}
		Log.i("FenvotorApplication", message);
		
		return "";
	}
	
	/**
	 * May rebuild the cached display info if the orientation has changed.
	 */
	public float getDensity() {
		return getDisplayInfo().density;
	}
	
	public String getAppTheme() {
		// Returns null when no theme has been stored.
		return (String) Preferences.getFromFile(LaunchActivity.class.getSimpleName(), "app_theme", null);
	}
	
	public void clearAppTheme() {
		// Writes null under the same key that getAppTheme reads.
		Preferences.putToFile(LaunchActivity.class.getSimpleName(), "app_theme", null);
	}
	
	public void setLogoImage(String logo_image) { Preferences.putToFile(LaunchActivity.class.getSimpleName(), "logo_image", logo_image); }
	
}
