package app.start;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import standin.cloud.CloudServer;

/**
 * Robolectric's runner, plus the one thing the app needs before its Application starts: this JVM
 * trusts the cloud stand-in's self-signed certificate (javax.net.ssl.trustStore), made with keytool
 * into BUILD_DIR/cloud-standin. The app's own transport checks stay as they are. Tests and the
 * start command that talk to the stand-in run with it; they start the stand-in themselves with
 * CloudServer.start(port, CloudRunner.keyDir()).
 */
public class CloudRunner extends RobolectricTestRunner {

    public CloudRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            File trust = CloudServer.trustStore(keyDir());
            System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", CloudServer.STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("api.url.host", "127.0.0.1:" + Integer.getInteger("cloud.port", CloudServer.DEFAULT_PORT));
            // the LAN addresses the app names (ONVIF multicast group, vendor scan broadcast) are
            // this machine's, where the camera stand-in (standin.camera) answers
            System.setProperty("onvif.discovery.address", "127.0.0.1");
            System.setProperty("device.scan.address", "127.0.0.1");
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    /** Where the stand-in's key and trust stores live: the build directory (-Dbuild.dir or target). */
    public static File keyDir() {
        return new File(System.getProperty("build.dir", "target"), "cloud-standin").getAbsoluteFile();
    }
}
