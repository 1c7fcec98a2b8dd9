// Stand-in for the RTMP client's connection callbacks (not served here): what the publisher
// reports to the app, on the main looper.
package net.ossrs.rtmp;

public interface ConnectCheckerRtmp {
    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onDisconnectRtmp();
}
