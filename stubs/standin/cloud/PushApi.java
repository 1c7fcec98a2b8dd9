// Stand-in for the cloud service's push messages (not to be had here): the data payload the
// service would hand to Firebase for an event of a camera, as the app's messaging services read
// it (message, hash, type and, for a picture, the url of the camera's snapshot on this server).
// Nothing is sent: a run or a test hands the payload to the app's service through the Firebase
// stand-in.
package standin.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PushApi {
    private PushApi() {
    }

    /**
     * The push for an event of the camera with this hash, or null when no account has it. With
     * image, the type is "image" and url is the camera's snapshot, which the app fetches.
     */
    public static Map<String, String> eventPush(CloudServer cloud, String hash, String event, boolean image) {
        CloudState.Camera camera = cloud.camera(hash);
        if (camera == null) {
            return null;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", event + ": " + camera.name());
        data.put("hash", camera.hash);
        if (image) {
            data.put("type", "image");
            data.put("url", "https://127.0.0.1:" + cloud.port() + "/snapshot/" + camera.hash);
        }
        return data;
    }
}
