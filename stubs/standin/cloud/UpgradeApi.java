// Stand-in for the cloud service (not to be had here): the upgrade centre's part of it.
// - The firmware and SDK catalogue (CameraSdkXmlTask): supported.xml names one family file per
//   upgrade task (manufacturer), each lists the families of its camera type with their SDK
//   version and file, and per camera model the latest firmware version and file.
// - The firmware and SDK files (DownloadTask), made from the catalogue: text naming the model and
//   version, which the camera stand-in (standin.camera.CameraUpgrade) reads when they are uploaded.
// - A camera's address on its LAN (api_url_camera_local_ip, found by type and token).
// - The camera password record the upgrade centre updates after changing it on the camera (PUT
//   api_url_cameras with camera_hash, camera_token, camera_username and camera_password).
// The latest firmware of a model is the factory one (V1.0.0, build 200101) until
// publishFirmware names a newer one; the SDK is 1.0 for scanned (Hanwha) cameras and none ("0")
// for UNIDEN ones until publishSdk names another.
package standin.cloud;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public final class UpgradeApi {
    public static final String UNIDEN_FILE = "uniden.xml";
    public static final String HANWHA_FILE = "hanwhatechwin.xml";
    private static final Map<CloudServer, UpgradeApi> APIS = new WeakHashMap<>();

    private final CloudServer cloud;
    /** Latest firmware per model: {version, released date}. */
    private final Map<String, String[]> firmware = new LinkedHashMap<>();
    /** SDK version per camera type (UNIDEN, HANWHATECHWIN). */
    private final Map<String, String> sdk = new LinkedHashMap<>();

    private UpgradeApi(CloudServer cloud) {
        this.cloud = cloud;
        sdk.put("UNIDEN", "0");
        sdk.put("HANWHATECHWIN", "1.0");
    }

    static void register(CloudServer cloud) {
        UpgradeApi api = new UpgradeApi(cloud);
        synchronized (APIS) {
            APIS.put(cloud, api);
        }
        cloud.route("/api/v1/xml/sdk/supported.xml", api::supported);
        cloud.route("/api/v1/xml/sdk/" + UNIDEN_FILE, request -> api.families(request, "UNIDEN"));
        cloud.route("/api/v1/xml/sdk/" + HANWHA_FILE, request -> api.families(request, "HANWHATECHWIN"));
        cloud.route("/firmware/{}/{}", api::file);
        cloud.route("/api/v1/cameras/local_ip", api::localIp);
        cloud.route("/api/v1/cameras", api::password);
    }

    private static UpgradeApi of(CloudServer cloud) {
        synchronized (APIS) {
            return APIS.get(cloud);
        }
    }

    /** Makes the given firmware the latest for a camera model. */
    public static void publishFirmware(CloudServer cloud, String model, String version, String releasedDate) {
        UpgradeApi api = of(cloud);
        synchronized (api) {
            api.firmware.put(model, new String[] {version, releasedDate});
        }
    }

    /** Makes the given SDK version the latest for a camera type. */
    public static void publishSdk(CloudServer cloud, String type, String version) {
        UpgradeApi api = of(cloud);
        synchronized (api) {
            api.sdk.put(type, version);
        }
    }

    private synchronized String[] latest(String model) {
        String[] latest = firmware.get(model);
        return latest != null ? latest : new String[] {"V1.0.0", "build 200101"};
    }

    private static CloudServer.Reply xml(String text) {
        return new CloudServer.Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/xml");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** GET: the file of each upgrade task, by the name CameraSdkXmlTask asks for. */
    private CloudServer.Reply supported(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        return xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<supported>\n"
                + "  <manufacturer><name>UNIDEN_UPGRADE_CENTER</name><file>" + UNIDEN_FILE + "</file></manufacturer>\n"
                + "  <manufacturer><name>HANWHATECHWIN_UPGRADE_CENTER</name><file>" + HANWHA_FILE + "</file></manufacturer>\n"
                + "</supported>\n");
    }

    /**
     * GET: one family of the camera type, its SDK and per model the latest firmware. UNIDEN
     * models are matched by the camera tokens of the cameras of that model in the accounts; the
     * others by the model name (the published models, those of the accounts' cameras of the type
     * and those of the cameras on the LAN).
     */
    private CloudServer.Reply families(CloudServer.Request request, String type) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        Map<String, TreeSet<String>> names = new LinkedHashMap<>();
        boolean uniden = "UNIDEN".equals(type);
        if (!uniden) {
            synchronized (this) {
                for (String model : firmware.keySet()) {
                    names.computeIfAbsent(model, k -> new TreeSet<>()).add(model);
                }
            }
            for (standin.camera.CameraStandIn lan : cloud.lanCameras) {
                synchronized (lan.device) {
                    if (type.equals(lan.device.type)) {
                        names.computeIfAbsent(lan.device.model, k -> new TreeSet<>()).add(lan.device.model);
                    }
                }
            }
        }
        for (String username : cloud.usernames()) {
            for (CloudState.Camera camera : cloud.account(username).cameras.values()) {
                String model = camera.get("camera_model");
                if (type.equals(camera.type()) && model != null) {
                    names.computeIfAbsent(model, k -> new TreeSet<>())
                            .add(uniden ? "^" + Pattern.quote(camera.get("camera_token")) + "$" : model);
                }
            }
        }
        String base = "https://" + request.host;
        String sdkVersion;
        synchronized (this) {
            sdkVersion = sdk.get(type);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<families>\n  <family>\n")
                .append("    <key>").append(type.toLowerCase(java.util.Locale.ROOT)).append("</key>\n")
                .append("    <version>").append(sdkVersion).append("</version>\n")
                .append("    <url>").append(base).append("/firmware/sdk/").append(type).append(".bin</url>\n")
                .append("    <md_enabled>true</md_enabled>\n    <subfamilies>\n");
        for (Map.Entry<String, TreeSet<String>> model : names.entrySet()) {
            String[] latest = latest(model.getKey());
            String version = uniden ? latest[0] + "_" + latest[1] : latest[0];
            xml.append("      <model>\n        <key>").append(escape(model.getKey())).append("</key>\n")
                    .append("        <version>").append(escape(version)).append("</version>\n")
                    .append("        <url>").append(base).append("/firmware/model/").append(escape(model.getKey())).append(".bin</url>\n")
                    .append("        <md_enabled>true</md_enabled>\n        <names>\n");
            for (String name : model.getValue()) {
                xml.append("          <name>").append(escape(name)).append("</name>\n");
            }
            xml.append("        </names>\n      </model>\n");
        }
        return xml(xml.append("    </subfamilies>\n  </family>\n</families>\n").toString());
    }

    /** GET /firmware/model/MODEL.bin or /firmware/sdk/TYPE.bin: the latest file, from the catalogue. */
    private CloudServer.Reply file(CloudServer.Request request) {
        if (!"GET".equals(request.method) || !request.id(1).endsWith(".bin")) {
            return null;
        }
        String name = request.id(1).substring(0, request.id(1).length() - 4);
        String text;
        if ("model".equals(request.id(0))) {
            String[] latest = latest(name);
            text = "FIRMWARE\nmodel=" + name + "\nversion=" + latest[0] + "\ndate=" + latest[1] + "\n";
        } else if ("sdk".equals(request.id(0))) {
            String version;
            synchronized (this) {
                version = sdk.get(name);
            }
            if (version == null) {
                return new CloudServer.Reply(404, null);
            }
            text = "SDK\ntype=" + name + "\nversion=" + version + "\n";
        } else {
            return null;
        }
        return new CloudServer.Reply(200, text.getBytes(StandardCharsets.UTF_8), "application/octet-stream");
    }

    /**
     * GET ?camera=TYPE&amp;token=TOKEN: {localIpAddress} of the caller's camera with that token: its
     * camera_local_ip, or the address of the camera on the LAN with its MAC.
     */
    private CloudServer.Reply localIp(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        String token = request.param("token");
        for (CloudState.Camera camera : account.cameras.values()) {
            if (token == null || !token.equals(camera.get("camera_token"))) {
                continue;
            }
            String address = camera.get("camera_local_ip");
            for (standin.camera.CameraStandIn lan : cloud.lanCameras) {
                if (address == null && lan.device.plainMac().equalsIgnoreCase(String.valueOf(camera.get("camera_mac")))) {
                    address = lan.address();
                }
            }
            if (address != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("localIpAddress", address);
                return new CloudServer.Reply(200, CloudServer.json(answer));
            }
        }
        return new CloudServer.Reply(404, null);
    }

    /**
     * PUT {camera_hash, camera_token, camera_username, camera_password}: the camera's new
     * password, after the upgrade centre changed it on the camera; 450 for no such camera.
     */
    private CloudServer.Reply password(CloudServer.Request request) {
        com.google.gson.JsonElement body = request.jsonBody();
        if (!"PUT".equals(request.method) || body == null || !body.isJsonObject()
                || body.getAsJsonObject().size() != 4 || !body.getAsJsonObject().has("camera_password")
                || !body.getAsJsonObject().has("camera_token")) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Camera camera = account.cameras.get(SessionApi.string(body, "camera_hash"));
        if (camera == null || !camera.get("camera_token").equals(SessionApi.string(body, "camera_token"))) {
            return new CloudServer.Reply(450, null);
        }
        camera.set("camera_username", SessionApi.string(body, "camera_username"));
        camera.set("camera_password", SessionApi.string(body, "camera_password"));
        return new CloudServer.Reply(200, CloudServer.json(camera.toJson()));
    }
}
