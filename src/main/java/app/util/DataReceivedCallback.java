package app.util;

import java.util.List;

/** Receives the lines of a streamed reply as they arrive. */
public interface DataReceivedCallback {
    void onDataReceived(List<String> data);
}
