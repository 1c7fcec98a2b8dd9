// Stand-in for the cloud service (not to be had here): the camera configuration endpoints (edit a
// camera's settings, test its connection, reconfigure it, delete it or all its media, motion
// areas, edge analytics, edge storage on SD card or network share, the camera's Wi-Fi, and, over
// the Retrofit client, per-camera notification categories and add-ons). Each answer is computed
// from the account's cameras in CloudServer, what this area keeps per camera, and the request.
// What a camera would do on the LAN (see networks, mount a card) is done here on its stored state.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CameraConfigApi {
    /** Event classes the service's analysis knows, offered as notification categories. */
    static final String[] CLASSIFICATIONS = {"Person", "Vehicle", "Animal"};
    /** Detector events the service knows, offered as notification categories. */
    static final String[] DETECTORS = {"Motion", "Line"};
    /** Fields of the edit body that are not the camera's settings. */
    static final String[] NOT_SETTINGS = {"camera_hash", "camera_labels", "test_result", "httpResult",
            "rtspResult", "credentialsResult", "connectionResult"};

    /** What this area keeps of one camera beside its fields. */
    static final class Config {
        JsonObject analytics;
        JsonObject notifications;
        final Map<String, JsonObject> storage = new HashMap<>();
        final List<JsonObject> scanned = new ArrayList<>();
        String wifiPassword;
        String lastTest;
    }

    private static final Map<CloudServer, CameraConfigApi> AREAS = new HashMap<>();

    private final CloudServer cloud;
    private final Map<String, Config> configs = new HashMap<>();
    /** The networks the cameras can see: each {ssid, encryptType, quality}. A run or test may change it. */
    public final List<JsonObject> networksInRange = new ArrayList<>();
    /** Hashes of deleted cameras whose owner asked for a factory reset. */
    public final List<String> resetRequests = new ArrayList<>();

    private CameraConfigApi(CloudServer cloud) {
        this.cloud = cloud;
        networksInRange.add(network("Home-Net", "WPA2-PSK-AES", 80));
        networksInRange.add(network("Guest", "NONE", 40));
    }

    static void register(CloudServer cloud) {
        CameraConfigApi api = new CameraConfigApi(cloud);
        synchronized (AREAS) {
            AREAS.put(cloud, api);
        }
        cloud.route("/api/v1/cameras", api::edit);
        cloud.route("/api/v1/cameras/test", api::test);
        cloud.route("/api/v1/cameras/reconfig/{}", api::reconfig);
        cloud.route("/api/v1/cameras/reset/{}", api::deleteMedia);
        cloud.route("/api/v1/cameras/mdarea/{}", api::mdAreas);
        cloud.route("/api/v1/cameras/wireless/list/{}", api::wirelessList);
        cloud.route("/api/v1/cameras/wireless/scan/{}", api::wirelessScan);
        cloud.route("/api/v1/cameras/wireless/retrieve/{}", api::wirelessRetrieve);
        cloud.route("/api/v1/cameras/wireless/set/{}", api::wirelessSet);
        cloud.route("/api/v1/cameras/{}/analytics", api::analytics);
        cloud.route("/api/v1/cameras/{}/storage/{}", api::storage);
        cloud.route("/api/v1/cameras/{}", api::delete);
        cloud.route("/v1/cameras/notifications", api::notificationCatalogue);
        cloud.route("/v1/cameras/{}/notifications", api::notifications);
        cloud.route("/v1/cameras/{}/addons", api::addOns);
    }

    /** This area of a running stand-in (a run or test reads and sets its state). */
    public static CameraConfigApi of(CloudServer cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud);
        }
    }

    /**
     * What a camera can do, told by the parts of its model name: W joins a Wi-Fi network set
     * through the cloud, QR reads a Wi-Fi QR code, E records on an SD card or a network share too
     * (at its own quality, in LOW, MEDIUM or HIGH). For example "DS-2CD2-E-W".
     */
    static void modelTraits(CloudState.Camera camera, String model) {
        List<String> traits = java.util.Arrays.asList(model == null ? new String[0] : model.split("-"));
        camera.set("wifi_supported", traits.contains("W") ? "1" : "0");
        camera.set("wifi_qr_supported", traits.contains("QR") ? "1" : "0");
        if (traits.contains("E")) {
            camera.set("sd", "1");
            camera.set("nas", "1");
            camera.set("quality_mode", "EDGE_INDEPENDENT");
            camera.set("edge_storage_record_mode", "INDEPENDENT");
            camera.set("supported_init_actions", "{\"sd\":[\"mount\",\"unmount\",\"format\"],\"nas\":[\"mount\",\"unmount\",\"test\"]}");
            camera.set("quality_support", "{\"supported_quality_array_key\":[\"LOW\",\"MEDIUM\",\"HIGH\"]}");
        }
    }

    private static JsonObject network(String ssid, String encryption, int quality) {
        JsonObject network = new JsonObject();
        network.addProperty("ssid", ssid);
        network.addProperty("encryptType", encryption);
        network.addProperty("quality", quality);
        return network;
    }

    private Config config(CloudState.Camera camera) {
        return configs.computeIfAbsent(camera.hash, hash -> new Config());
    }

    private static CloudServer.Reply status(int code) {
        return new CloudServer.Reply(code, null);
    }

    private static CloudServer.Reply ok(JsonElement answer) {
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    // ---------------------------------------------------------------------------------------
    // Camera settings, test, reconfigure, delete
    // ---------------------------------------------------------------------------------------

    /**
     * PUT cameras?include_test_results=y {camera_hash, field: value...}: stores the camera's
     * settings (a null removes one) and labels and answers the connection test. 400 for a blank camera_name.
     */
    private CloudServer.Reply edit(CloudServer.Request request) {
        JsonElement body = request.jsonBody();
        if (!"PUT".equals(request.method) || request.param("include_test_results") == null) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        if (body == null || !body.isJsonObject()) {
            return status(400);
        }
        CloudState.Camera camera = account.cameras.get(SessionApi.string(body, "camera_hash"));
        if (camera == null) {
            return status(450);
        }
        JsonObject values = body.getAsJsonObject();
        if (values.has("camera_name") && CloudServer.isBlank(SessionApi.string(values, "camera_name"))) {
            return status(400);
        }
        for (Map.Entry<String, JsonElement> field : values.entrySet()) {
            if (java.util.Arrays.asList(NOT_SETTINGS).contains(field.getKey())) {
                continue;
            }
            JsonElement value = field.getValue();
            if (value.isJsonNull()) {
                camera.fields.remove(field.getKey());
            } else {
                camera.set(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value);
            }
        }
        // camera_labels: the ids of the account's labels the camera is in, joined with commas
        String labels = SessionApi.string(values, "camera_labels");
        if (labels != null) {
            camera.labels.clear();
            for (String id : labels.split(",")) {
                if (account.labels.containsKey(id) && !camera.labels.contains(id)) {
                    camera.labels.add(id);
                }
            }
        }
        JsonObject answer = testResults(camera, values);
        answer.addProperty("camera_hash", camera.hash);
        return ok(answer);
    }

    /** PUT cameras/test {camera_hash, camera_username?, camera_password?}: the connection test. */
    private CloudServer.Reply test(CloudServer.Request request) {
        if (!"PUT".equals(request.method)) {
            return status(405);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        JsonElement body = request.jsonBody();
        CloudState.Camera camera = account.cameras.get(SessionApi.string(body, "camera_hash"));
        if (camera == null) {
            return status(450);
        }
        return ok(testResults(camera, body.getAsJsonObject()));
    }

    /**
     * The results as the app reads them ("0" passed, "1" failed): the camera answers when it is
     * connected, and the credentials pass when those sent (if any) are the camera's.
     */
    private JsonObject testResults(CloudState.Camera camera, JsonObject sent) {
        boolean connected = camera.reachable;
        String user = SessionApi.string(sent, "camera_username");
        String password = SessionApi.string(sent, "camera_password");
        boolean credentials = (user == null || user.equals(camera.get("camera_username")))
                && (password == null || password.equals(camera.get("camera_password")));
        JsonObject results = new JsonObject();
        results.addProperty("connectionResult", connected ? "0" : "1");
        results.addProperty("httpResult", connected ? "0" : "1");
        results.addProperty("rtspResult", connected ? "0" : "1");
        results.addProperty("credentialsResult", connected && credentials ? "0" : "1");
        String text = "Connection: " + (connected ? "passed" : "failed") + ". Credentials: "
                + (connected && credentials ? "passed" : "failed") + ".";
        results.addProperty("test_result", text);
        config(camera).lastTest = text;
        return results;
    }

    /** PUT cameras/reconfig/HASH: pushes the settings to the camera again, which reconnects it. */
    private CloudServer.Reply reconfig(CloudServer.Request request) {
        if (!"PUT".equals(request.method)) {
            return status(405);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null) {
            return status(450);
        }
        camera.reachable = true;
        return ok(new JsonObject());
    }

    /** DELETE cameras/HASH?opt_in_reset=Y|N: removes the camera; Y also asks it for a factory reset. */
    private CloudServer.Reply delete(CloudServer.Request request) {
        if (!"DELETE".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.remove(request.id(0));
        if (camera == null) {
            return status(404);
        }
        configs.remove(camera.hash);
        if ("Y".equalsIgnoreCase(request.param("opt_in_reset"))) {
            resetRequests.add(camera.hash);
        }
        return status(200);
    }

    /** DELETE cameras/reset/HASH: deletes all the camera's recordings and events. */
    private CloudServer.Reply deleteMedia(CloudServer.Request request) {
        if (!"DELETE".equals(request.method)) {
            return status(405);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null) {
            return status(404);
        }
        camera.media.clear();
        camera.events.clear();
        return status(200);
    }

    // ---------------------------------------------------------------------------------------
    // Motion areas and edge analytics
    // ---------------------------------------------------------------------------------------

    /** PUT cameras/mdarea/HASH {areas: [...]}: the camera's motion areas, sent back as md_areas. */
    private CloudServer.Reply mdAreas(CloudServer.Request request) {
        if (!"PUT".equals(request.method)) {
            return status(405);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null) {
            return status(450);
        }
        JsonElement body = request.jsonBody();
        JsonElement areas = body == null || !body.isJsonObject() ? null : body.getAsJsonObject().get("areas");
        if (areas == null || !areas.isJsonArray()) {
            return status(400);
        }
        camera.set("md_areas", areas.deepCopy());
        return status(200);
    }

    /**
     * GET cameras/HASH/analytics: {code, data: {type: settings}}; PUT {type: settings}: replaces
     * those types' settings. A camera starts with its motion analytic on, at sensitivity 50,
     * triggered by the first of AnalyticsAreasApi's objects ({name: chosen}), with its zones over
     * the whole frame, the first one on.
     */
    private CloudServer.Reply analytics(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null) {
            return status(404);
        }
        Config config = config(camera);
        if (config.analytics == null) {
            JsonObject motion = new JsonObject();
            motion.addProperty("enabled", true);
            motion.addProperty("sensitivity", 50);
            JsonObject objects = new JsonObject();
            for (String[] object : AnalyticsAreasApi.OBJECTS) {
                objects.addProperty(object[0], object == AnalyticsAreasApi.OBJECTS[0]);
            }
            motion.add("objects", objects);
            JsonArray zones = new JsonArray();
            for (int i = 0; i < AnalyticsAreasApi.zoneCount(camera); i++) {
                JsonObject zone = new JsonObject();
                zone.addProperty("enabled", i == 0);
                zone.addProperty("x0", 0);
                zone.addProperty("y0", 0);
                zone.addProperty("x1", 1920);
                zone.addProperty("y1", 1080);
                zones.add(zone);
            }
            motion.add("zone", zones);
            config.analytics = new JsonObject();
            config.analytics.add("motion", motion);
        }
        if ("PUT".equals(request.method)) {
            JsonElement body = request.jsonBody();
            if (body == null || !body.isJsonObject()) {
                return status(400);
            }
            for (Map.Entry<String, JsonElement> type : body.getAsJsonObject().entrySet()) {
                if (!type.getValue().isJsonObject()) {
                    return status(400);
                }
                config.analytics.add(type.getKey(), type.getValue().deepCopy());
            }
            return ok(new JsonObject());
        }
        if (!"GET".equals(request.method)) {
            return status(405);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("data", config.analytics.deepCopy());
        return ok(answer);
    }

    // ---------------------------------------------------------------------------------------
    // Edge storage
    // ---------------------------------------------------------------------------------------

    /**
     * GET cameras/HASH/storage/sd|nas with ?action=status|test|config|delete (status answers the
     * device's state) or ?operation=mount|unmount|format (mount of a share needs storage_hash, one
     * of the account's shares; format takes file_system). A card is in the camera, unformatted; a
     * share is the one of the account's that the camera's nas_id names (mounted as found), or none.
     * The card is mounted as found and may be
     * formatted mounted; an unformatted card can't be mounted again once unmounted.
     */
    private CloudServer.Reply storage(CloudServer.Request request) {
        String type = request.id(1);
        if (!"GET".equals(request.method) || !("sd".equals(type) || "nas".equals(type))) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null) {
            return status(450);
        }
        JsonObject device = device(account, camera, type);
        String operation = request.param("operation");
        String action = request.param("action");
        if (operation != null) {
            switch (operation.toLowerCase(Locale.ROOT)) {
                case "mount":
                    if ("nas".equals(type)) {
                        JsonObject share = share(account, request.param("storage_hash"));
                        if (share == null) {
                            return status(404);
                        }
                        device.addProperty("nas_id", SessionApi.string(share, "nas_id"));
                        camera.set("nas_id", SessionApi.string(share, "nas_id"));
                        device.addProperty("connected", true);
                        device.addProperty("configured", true);
                    } else if (device.get("needsFormatting").getAsBoolean()) {
                        return status(409);
                    }
                    device.addProperty("mounted", true);
                    return status(200);
                case "unmount":
                    device.addProperty("mounted", false);
                    return status(200);
                case "format":
                    String fs = request.param("file_system");
                    if (fs != null && !device.getAsJsonArray("supportedFs").contains(new com.google.gson.JsonPrimitive(fs))) {
                        return status(400);
                    }
                    device.addProperty("needsFormatting", false);
                    device.addProperty("usedBytes", 0L);
                    device.addProperty("freeBytes", device.get("capacityBytes").getAsLong());
                    if (fs != null) {
                        device.addProperty("fileSystem", fs);
                    }
                    return status(200);
                default:
                    return status(400);
            }
        }
        if ("status".equals(action)) {
            JsonObject answer = device.deepCopy();
            answer.add("edge_storage_supported_file_systems", answer.get("supportedFs"));
            return ok(answer);
        }
        if ("playback".equals(action)) {
            return ViewingApi.edgePlayback(request, camera, device, type);
        }
        if ("test".equals(action)) {
            return status(device.get("connected").getAsBoolean() ? 200 : 500);
        }
        if ("config".equals(action) || "delete".equals(action)) {
            if ("delete".equals(action)) {
                config(camera).storage.remove(type);
            }
            return status(200);
        }
        return status(400);
    }

    /**
     * A camera's card, or its share: the share its nas_id names among the account's, connected,
     * configured and mounted (as found) while that share is one of the account's.
     */
    JsonObject device(CloudServer.Account account, CloudState.Camera camera, String type) {
        JsonObject device = config(camera).storage.computeIfAbsent(type, t -> newStorage(t));
        JsonObject share = "nas".equals(type) ? shareById(account, camera.get("nas_id")) : null;
        if ("nas".equals(type) && share == null) {
            device.remove("nas_id");
            device.addProperty("connected", false);
            device.addProperty("configured", false);
            device.addProperty("mounted", false);
        } else if (share != null && !SessionApi.string(share, "nas_id").equals(SessionApi.string(device, "nas_id"))) {
            device.addProperty("nas_id", SessionApi.string(share, "nas_id"));
            device.addProperty("connected", true);
            device.addProperty("configured", true);
            device.addProperty("mounted", true);
        }
        return device;
    }

    /** Whether the camera records to a share of its account, mounted (the share's recordings are then listed). */
    boolean shareMounted(CloudServer.Account account, CloudState.Camera camera) {
        return device(account, camera, "nas").get("mounted").getAsBoolean();
    }

    /** A card in the camera, unformatted and mounted as found, or a share not yet found. */
    private static JsonObject newStorage(String type) {
        JsonObject device = new JsonObject();
        boolean sd = "sd".equals(type);
        device.addProperty("diskType", sd ? "SD_CARD" : "NAS");
        device.addProperty("connected", sd);
        device.addProperty("configured", sd);
        device.addProperty("mounted", sd);
        device.addProperty("formatting", false);
        device.addProperty("needsFormatting", sd);
        long capacity = sd ? 32L << 30 : 1L << 40;
        device.addProperty("capacityBytes", capacity);
        device.addProperty("usedBytes", 0L);
        device.addProperty("freeBytes", capacity);
        JsonArray fs = new JsonArray();
        fs.add("FAT32");
        fs.add("EXFAT");
        device.add("supportedFs", fs);
        return device;
    }

    private static JsonObject shareById(CloudServer.Account account, String id) {
        for (JsonObject share : account.nas) {
            if (id != null && id.equals(SessionApi.string(share, "nas_id"))) {
                return share;
            }
        }
        return null;
    }

    private static JsonObject share(CloudServer.Account account, String hash) {
        for (JsonObject share : account.nas) {
            if (hash != null && (hash.equals(SessionApi.string(share, "nas_hash"))
                    || hash.equals(SessionApi.string(share, "storage_hash")))) {
                return share;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // The camera's Wi-Fi
    // ---------------------------------------------------------------------------------------

    /** The camera of a wireless path: by hash, or by camera_token when uses_camera_token=y. */
    private CloudState.Camera wirelessCamera(CloudServer.Account account, CloudServer.Request request) {
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null && "y".equals(request.param("uses_camera_token"))) {
            for (CloudState.Camera candidate : account.cameras.values()) {
                if (request.id(0).equalsIgnoreCase(candidate.get("camera_token"))) {
                    return candidate;
                }
            }
        }
        return camera;
    }

    /** PUT wireless/scan/HASH: the camera looks for networks; wireless/list then answers them. */
    private CloudServer.Reply wirelessScan(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = wirelessCamera(account, request);
        if (camera == null || !camera.reachable) {
            return status(450);
        }
        Config config = config(camera);
        config.scanned.clear();
        for (JsonObject network : networksInRange) {
            config.scanned.add(network.deepCopy());
        }
        return status(200);
    }

    /** GET wireless/list/HASH: [{ssid, encryptType, quality}] of the camera's last scan. */
    private CloudServer.Reply wirelessList(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = wirelessCamera(account, request);
        if (camera == null) {
            return status(450);
        }
        JsonArray list = new JsonArray();
        for (JsonObject network : config(camera).scanned) {
            list.add(network.deepCopy());
        }
        return ok(list);
    }

    /** GET wireless/retrieve/HASH: {ssid, encrypt_type} the camera is set to; "" and NONE before any is set. */
    private CloudServer.Reply wirelessRetrieve(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = wirelessCamera(account, request);
        if (camera == null) {
            return status(450);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ssid", camera.get("wifi_ssid") == null ? "" : camera.get("wifi_ssid"));
        answer.addProperty("encrypt_type", camera.get("wifi_ssid") == null ? "NONE" : camera.get("wifi_encrypt_type"));
        return ok(answer);
    }

    /**
     * POST wireless/set/HASH {ssid, ssid_password, encrypt_type}: the camera's network. 400 for a
     * blank SSID, or a password shorter than 8 characters on an encrypted network.
     */
    private CloudServer.Reply wirelessSet(CloudServer.Request request) {
        if (!"POST".equals(request.method)) {
            return status(405);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = wirelessCamera(account, request);
        if (camera == null) {
            return status(450);
        }
        JsonElement body = request.jsonBody();
        String ssid = SessionApi.string(body, "ssid");
        String password = SessionApi.string(body, "ssid_password");
        String encryption = SessionApi.string(body, "encrypt_type");
        boolean open = encryption == null || "NONE".equalsIgnoreCase(encryption);
        if (CloudServer.isBlank(ssid) || (!open && (password == null || password.length() < 8))) {
            return status(400);
        }
        camera.set("wifi_ssid", ssid);
        camera.set("wifi_encrypt_type", open ? "NONE" : encryption.toUpperCase(Locale.ROOT));
        config(camera).wifiPassword = password;
        return status(200);
    }

    // ---------------------------------------------------------------------------------------
    // Retrofit: notification categories and add-ons of a camera
    // ---------------------------------------------------------------------------------------

    /** GET v1/cameras/notifications: {chc, classifications: [...], detectors: [...]} on offer. */
    private CloudServer.Reply notificationCatalogue(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return status(405);
        }
        if (cloud.authorized(request) == null) {
            return status(401);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("chc", true);
        answer.add("classifications", array(CLASSIFICATIONS));
        answer.add("detectors", array(DETECTORS));
        return ok(answer);
    }

    /**
     * GET v1/cameras/ID/notifications: {chc, category: [chosen...]}; PUT the same: keeps chc and
     * each category's names that the catalogue holds (400 for others).
     */
    private CloudServer.Reply notifications(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null) {
            return status(404);
        }
        Config config = config(camera);
        if (config.notifications == null) {
            config.notifications = new JsonObject();
            config.notifications.addProperty("chc", true);
            config.notifications.add("classifications", new JsonArray());
            config.notifications.add("detectors", new JsonArray());
        }
        if ("GET".equals(request.method)) {
            return ok(config.notifications.deepCopy());
        }
        if (!"PUT".equals(request.method)) {
            return status(405);
        }
        JsonElement body = request.jsonBody();
        if (body == null || !body.isJsonObject()) {
            return status(400);
        }
        JsonObject chosen = new JsonObject();
        chosen.addProperty("chc", !body.getAsJsonObject().has("chc") || body.getAsJsonObject().get("chc").getAsBoolean());
        for (Map.Entry<String, JsonElement> category : body.getAsJsonObject().entrySet()) {
            if (category.getKey().equals("chc")) {
                continue;
            }
            String[] offered = category.getKey().equalsIgnoreCase("classifications") ? CLASSIFICATIONS
                    : category.getKey().equalsIgnoreCase("detectors") ? DETECTORS : null;
            if (offered == null || !category.getValue().isJsonArray()) {
                return status(400);
            }
            for (JsonElement name : category.getValue().getAsJsonArray()) {
                if (!java.util.Arrays.asList(offered).contains(name.getAsString())) {
                    return status(400);
                }
            }
            chosen.add(category.getKey().toLowerCase(Locale.ROOT), category.getValue().deepCopy());
        }
        config.notifications = chosen;
        return status(200);
    }

    /**
     * GET v1/cameras/ID/addons: the camera's add-on types; PUT [types]: sets them (its "addons"
     * field, types joined by commas). 400 for a type the account hasn't bought, 403 when one would
     * be on more cameras than the account has of it.
     */
    private CloudServer.Reply addOns(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return status(401);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null) {
            return status(404);
        }
        if ("GET".equals(request.method)) {
            String addOns = camera.get("addons");
            JsonArray list = new JsonArray();
            for (String type : addOns == null || addOns.isEmpty() ? new String[0] : addOns.split(",")) {
                list.add(type.trim());
            }
            return ok(list);
        }
        if (!"PUT".equals(request.method)) {
            return status(405);
        }
        JsonElement body = request.jsonBody();
        if (body == null || !body.isJsonArray()) {
            return status(400);
        }
        Map<String, String> types = new LinkedHashMap<>();
        for (JsonElement element : body.getAsJsonArray()) {
            String type = element.getAsString();
            String bought = null;
            for (String name : account.addOns.keySet()) {
                if (name.equalsIgnoreCase(type)) {
                    bought = name;
                }
            }
            if (bought == null) {
                return status(400);
            }
            int used = 0;
            for (CloudState.Camera other : account.cameras.values()) {
                String addOns = other.get("addons");
                if (other != camera && addOns != null
                        && java.util.Arrays.asList(addOns.toLowerCase(Locale.ROOT).split(",")).contains(bought.toLowerCase(Locale.ROOT))) {
                    used++;
                }
            }
            if (used >= account.addOns.get(bought)) {
                return status(403);
            }
            types.put(bought, bought);
        }
        camera.set("addons", String.join(",", types.keySet()));
        return status(200);
    }

    private static JsonArray array(String[] names) {
        JsonArray array = new JsonArray();
        for (String name : names) {
            array.add(name);
        }
        return array;
    }
}
