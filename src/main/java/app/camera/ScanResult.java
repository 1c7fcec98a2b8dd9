package app.camera;

/**
 * A camera found by a scan that the camera tasks run, handed to CameraTasks.ScanListener.onScanFound.
 * Nothing in the app reports one yet, so it carries no data.
 */
public class ScanResult {
}
