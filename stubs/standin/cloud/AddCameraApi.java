// Stand-in for the cloud service (not to be had here): the endpoints of adding cameras. POST
// cameras?request_type=add|register|connected|skip (the form's values, or {cameras:[...]} for the
// bulk add of a LAN scan), PUT cameras/test, GET cameras/local_ip; and the add-camera forms of the
// camera types that are activated (UNIDEN), get a new admin password (AMCREST) or are found by the
// vendor scan (HANWHATECHWIN). Each answer is computed from the account's state (its cameras and
// user data: camera_limit), the request, and the cameras on the LAN that the run put in
// CloudServer.lanCameras (a camera there is "online": the cloud checks credentials against it and
// knows the local address of those the account registered).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import standin.camera.CameraDevice;
import standin.camera.CameraStandIn;

final class AddCameraApi {
    private final CloudServer cloud;

    private AddCameraApi(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void register(CloudServer cloud) {
        AddCameraApi api = new AddCameraApi(cloud);
        cloud.route("/api/v1/cameras", api::cameras);
        cloud.route("/api/v1/cameras/test", api::test);
        cloud.route("/api/v1/cameras/local_ip", api::localIp);
        cloud.xmlForm("add", "uniden.xml", "uniden_supported", "UNIDEN", UNIDEN);
        cloud.xmlForm("add", "hanwha.xml", "camc_supported", "HANWHATECHWIN", HANWHA);
        cloud.xmlForm("add", "amcrest.xml", "amcrest_supported", "AMCREST", AMCREST);
    }

    /** POST ?request_type=add|register|connected|skip; other methods are left to other routes. */
    private CloudServer.Reply cameras(CloudServer.Request request) {
        String type = request.param("request_type");
        if (!"POST".equals(request.method) || type == null) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        if (body == null || !body.isJsonObject()) {
            return new CloudServer.Reply(400, null);
        }
        JsonObject values = body.getAsJsonObject();
        switch (type) {
            case "add":
                if (values.has("cameras")) {
                    return bulkAdd(account, values.getAsJsonArray("cameras"));
                }
                return add(account, values);
            case "skip":
                return add(account, values);
            case "register":
                return registerToken(account, values);
            case "connected":
                return connected(values);
            default:
                return new CloudServer.Reply(400, null);
        }
    }

    private boolean atLimit(CloudServer.Account account) {
        try {
            int limit = Integer.parseInt(account.user.getOrDefault("camera_limit", "0"));
            return limit > 0 && account.cameras.size() >= limit;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The camera with this token in any account, or null. */
    private CloudState.Camera holding(String token) {
        for (String username : cloud.usernames()) {
            for (CloudState.Camera camera : cloud.account(username).cameras.values()) {
                if (token.equalsIgnoreCase(camera.get("camera_token"))) {
                    return camera;
                }
            }
        }
        return null;
    }

    /**
     * The form's values: 403 at the camera limit, 451 for a token another camera has; a camera the
     * account registered is completed with the values. Answers {camera_hash}.
     */
    private CloudServer.Reply add(CloudServer.Account account, JsonObject values) {
        String token = string(values, "camera_token");
        if (token == null || token.isEmpty()) {
            return new CloudServer.Reply(400, null);
        }
        CloudState.Camera camera = holding(token);
        boolean registeredHere = camera != null && account.cameras.containsValue(camera) && "1".equals(camera.get(REGISTERED));
        if (camera != null && !registeredHere) {
            return new CloudServer.Reply(451, null);
        }
        if (camera == null && atLimit(account)) {
            return new CloudServer.Reply(403, null);
        }
        camera = camera == null ? newCamera(account, values) : apply(camera, values);
        camera.fields.remove(REGISTERED);
        JsonObject answer = new JsonObject();
        answer.addProperty("camera_hash", camera.hash);
        answer.addProperty("camera_status", camera.get("camera_status"));
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** A camera the account registered but has not added yet carries this field. */
    private static final String REGISTERED = "camera_registered";

    private CloudState.Camera newCamera(CloudServer.Account account, JsonObject values) {
        String token = string(values, "camera_token");
        String type = first(string(values, "camera_type"), "ONVIF");
        CloudState.Camera camera = new CloudState.Camera(cloud.hex(8));
        CloudServer.defaultCamera(camera, first(string(values, "camera_name"), type + " " + token), type,
                first(string(values, "camera_model"), type));
        camera.set("camera_token", token);
        account.cameras.put(camera.hash, camera);
        return apply(camera, values);
    }

    /** The form's values that the cloud keeps for a camera. */
    private static CloudState.Camera apply(CloudState.Camera camera, JsonObject values) {
        for (String field : new String[] {"camera_name", "camera_type", "camera_model", "camera_manufacturer",
                "record_mode", "camera_quality", "camera_status", "cloud_storage_only", "auto_config"}) {
            if (string(values, field) != null) {
                camera.set(field, string(values, field));
            }
        }
        String user = first(string(values, "camera_username"), string(values, "camera_user"));
        if (user != null) {
            camera.set("camera_username", user);
        }
        String pass = first(string(values, "camera_password"), string(values, "camera_pass"));
        if (pass != null) {
            camera.set("camera_password", pass);
        }
        String mac = string(values, "camera_mac");
        if (mac != null) {
            camera.set("camera_mac", mac.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT));
        }
        return camera;
    }

    /**
     * {cameras:[...]} from a LAN scan: an array with one answer per camera, {camera: {camera_mac as
     * sent, camera_hash}, http_status} (201 added, 403 at the limit, 451 token in use).
     */
    private CloudServer.Reply bulkAdd(CloudServer.Account account, JsonArray cameras) {
        JsonArray answers = new JsonArray();
        for (JsonElement element : cameras) {
            JsonObject values = element.getAsJsonObject();
            JsonObject answer = new JsonObject();
            JsonObject camera = new JsonObject();
            camera.addProperty("camera_mac", string(values, "camera_mac"));
            String token = string(values, "camera_token");
            int status;
            if (token == null || token.isEmpty()) {
                status = 400;
            } else if (atLimit(account)) {
                status = 403;
            } else if (holding(token) != null) {
                status = 451;
            } else {
                camera.addProperty("camera_hash", newCamera(account, values).hash);
                status = 201;
            }
            answer.add("camera", camera);
            answer.addProperty("http_status", status);
            answers.add(answer);
        }
        return new CloudServer.Reply(200, CloudServer.json(answers));
    }

    /**
     * Puts a camera on the account under its token before it is added (so that its Wi-Fi can be set
     * through the cloud by token); 451 when another camera has the token, 403 at the limit.
     */
    private CloudServer.Reply registerToken(CloudServer.Account account, JsonObject values) {
        String token = string(values, "camera_token");
        if (token == null || token.isEmpty()) {
            return new CloudServer.Reply(400, null);
        }
        CloudState.Camera camera = holding(token);
        if (camera != null && !(account.cameras.containsValue(camera) && "1".equals(camera.get(REGISTERED)))) {
            return new CloudServer.Reply(451, null);
        }
        if (camera == null) {
            if (atLimit(account)) {
                return new CloudServer.Reply(403, null);
            }
            newCamera(account, values).set(REGISTERED, "1");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("camera_token", token);
        answer.addProperty("registered", "1");
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** Whether the camera with the token has reached the cloud: 200 with its address, else 450. */
    private CloudServer.Reply connected(JsonObject values) {
        String token = string(values, "camera_token");
        CameraStandIn camera = token == null ? null : lanCamera(token);
        if (camera == null) {
            return new CloudServer.Reply(450, null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("connected", "1");
        answer.addProperty("localIpAddress", camera.address());
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /**
     * PUT {camera_token, camera_username|camera_user, camera_password|camera_pass}: whether the
     * cloud reaches the camera ("connectionResult") and the credentials open it
     * ("credentialsResult"), "0" for yes and "1" for no, with a text for the user.
     */
    private CloudServer.Reply test(CloudServer.Request request) {
        JsonElement body = request.jsonBody();
        if (!"PUT".equals(request.method) || body == null || !body.isJsonObject()) {
            return null;
        }
        if (cloud.authorized(request) == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonObject values = body.getAsJsonObject();
        if (values.has("camera_hash")) {
            // a camera of the account: its settings' test
            return null;
        }
        String token = string(values, "camera_token");
        CameraStandIn camera = token == null ? null : lanCamera(token);
        boolean reached = camera != null;
        boolean opened = false;
        if (reached) {
            String user = first(string(values, "camera_username"), string(values, "camera_user"));
            String pass = first(string(values, "camera_password"), string(values, "camera_pass"));
            synchronized (camera.device) {
                opened = camera.device.activated && camera.device.checkCredentials(user, pass == null ? "" : pass);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("connectionResult", reached ? "0" : "1");
        answer.addProperty("credentialsResult", opened ? "0" : "1");
        answer.addProperty("test_result", (reached ? "Camera reached." : "The camera could not be reached.")
                + (reached ? opened ? " User name and password accepted." : " User name or password rejected." : ""));
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /**
     * GET ?camera=TYPE&token=TOKEN: {localIpAddress} of a camera on the LAN that the account
     * registered or added under that token (the cloud knows no other camera's address); for any
     * other token the next route (an account camera's stored address) answers.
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
        CameraStandIn camera = token == null ? null : lanCamera(token);
        if (camera == null || !account.cameras.containsValue(holding(token))) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("localIpAddress", camera.address());
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** The camera on the LAN whose serial is the token, or null. */
    private CameraStandIn lanCamera(String token) {
        for (CameraStandIn camera : cloud.lanCameras) {
            CameraDevice device = camera.device;
            synchronized (device) {
                if (token.equalsIgnoreCase(device.serialNumber)) {
                    return camera;
                }
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String first(String value, String otherwise) {
        return value != null && !value.isEmpty() ? value : otherwise;
    }

    /**
     * UNIDEN: the name, then the serial (typed or read from the camera's QR code; a Wi-Fi camera's
     * serial starts with WF) and registration, then the Wi-Fi setup offer, then the admin password
     * that activates the camera before it is added; with auto_config switched on there, an optional
     * last step sets the added camera's Wi-Fi network through the cloud by its token.
     */
    static final String UNIDEN = """
            <?xml version="1.0" encoding="UTF-8"?>
            <camera_type value="UNIDEN" name="UNIDEN" identifier="Uniden">
              <step value="1" type="camera_details" platform="mobile" optional="false" allow_previous="false">
                <field name="camera_name" type="text" identifier="Camera name" required="true" max_length="32"/>
                <button name="next" identifier="Next"><action type="next"/></button>
              </step>
              <step value="2" type="qr_code_reader" platform="mobile" optional="false" allow_previous="true">
                <field name="camera_token" type="qr_text" identifier="Serial number" required="true" wifi_regex="^WF"/>
                <button name="next" identifier="Next"><action type="register"/></button>
              </step>
              <step value="3" type="wireless_setup_info" platform="mobile" optional="false" allow_previous="true">
                <field name="wireless_setup" type="hidden" default_value="1"/>
              </step>
              <step value="4" type="camera_password" platform="mobile" optional="false" allow_previous="true">
                <field name="__should_set_password" type="hidden" default_value="1"/>
                <field name="camera_pass" type="password" identifier="Admin password" required="true" min_length="8" max_length="16"/>
                <field name="camera_confirm_pass" type="password" identifier="Confirm password" required="true" min_length="8" max_length="16"/>
                <field name="auto_config" type="switch" identifier="Set up Wi-Fi after adding" on_value="1" off_value="0"/>
                <button name="add" identifier="Activate and add"><action type="add"/></button>
              </step>
              <step value="5" type="wireless_settings" platform="mobile" optional="true" allow_previous="false">
                <field name="wireless_setup" type="hidden" default_value="1"/>
              </step>
            </camera_type>
            """;

    /**
     * AMCREST: the details, then the admin password that replaces the factory one on the camera
     * (found on the LAN by ONVIF discovery) before it is added.
     */
    static final String AMCREST = """
            <?xml version="1.0" encoding="UTF-8"?>
            <camera_type value="AMCREST" name="AMCREST" identifier="Amcrest">
              <step value="1" type="camera_details" platform="mobile" optional="false" allow_previous="false">
                <field name="camera_name" type="text" identifier="Camera name" required="true" max_length="32"/>
                <field name="camera_token" type="qr_text" identifier="Serial number" required="true"/>
                <button name="next" identifier="Next"><action type="next"/></button>
              </step>
              <step value="2" type="camera_password" platform="mobile" optional="false" allow_previous="true">
                <field name="__should_set_password" type="hidden" default_value="1"/>
                <field name="camera_user" type="hidden" default_value="admin"/>
                <field name="camera_pass" type="password" identifier="Admin password" required="true" min_length="8" max_length="16"/>
                <field name="camera_confirm_pass" type="password" identifier="Confirm password" required="true" min_length="8" max_length="16"/>
                <button name="add" identifier="Set password and add"><action type="add"/></button>
              </step>
            </camera_type>
            """;

    /** HANWHATECHWIN: the details with a connection test, or a scan of the LAN instead. */
    static final String HANWHA = """
            <?xml version="1.0" encoding="UTF-8"?>
            <camera_type value="HANWHATECHWIN" name="HANWHATECHWIN" identifier="Hanwha Techwin">
              <step value="1" type="camera_details" platform="mobile" optional="false" allow_previous="false">
                <field name="camera_name" type="text" identifier="Camera name" required="true" max_length="32"/>
                <field name="camera_token" type="qr_text" identifier="Serial number" required="true"/>
                <field name="camera_username" type="text" identifier="User name" default_value="admin"/>
                <field name="camera_password" type="password" identifier="Password"/>
                <button name="test" identifier="Test"><action type="test"/></button>
                <button name="add" identifier="Add camera"><action type="add"/></button>
              </step>
            </camera_type>
            """;
}
