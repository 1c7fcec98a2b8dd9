/*
 * Holds the reply to a single-network request; network is null until a complete parse fills it.
 */
package app.camera.wireless2;

import app.net.request.ApiResponse;
import app.wifi.WifiNetwork;

public class WirelessNetworkResult extends ApiResponse {

    public WifiNetwork network = null;

    public WirelessNetworkResult() {
    }
}
