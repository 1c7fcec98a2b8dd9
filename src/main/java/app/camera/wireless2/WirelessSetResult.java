/*
 * Holds the reply to a wireless set request; it adds no fields to ApiResponse.
 */
package app.camera.wireless2;

import app.net.request.ApiResponse;

public class WirelessSetResult extends ApiResponse {

    public WirelessSetResult() {
    }
}
