/*
 * Holds the reply to a wireless network list request. It carries the parsed networks and the
 * request's source, which is either the camera settings object or a CameraTokenPair of camera type
 * and path.
 */
package app.camera.wireless2;

import app.net.request.ApiResponse;
import app.wifi.WifiNetworkList;

public class WirelessListResult extends ApiResponse {

    public WifiNetworkList networks = new WifiNetworkList();
    public Object source = null;

    public class CameraTokenPair {

        public String cameraPath = null;
        public String cameraType = null;

        public CameraTokenPair(String cameraType, String cameraPath) {
            this.cameraPath = cameraPath;
            this.cameraType = cameraType;
        }
    }
}
