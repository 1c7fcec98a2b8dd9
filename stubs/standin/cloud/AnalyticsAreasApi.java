// Stand-in for the cloud service (not to be had here): the edge analytics catalogue, one analytics
// definition per camera, as GalreRoManager reads it. supported.xml lists the catalogue's shared
// files (CameraForms, which serves them) and, for the signed-in user, one entry per camera whose
// type is the camera hash (the key the app files it under), whose name is the camera's own (so its
// version is kept apart) and whose alt is the user data key that offers the analytics; the entry's
// file is JSON: {analytics: {analytic: [{type, label, color, field: [...]}]}}, its multilist field
// offering options [{name, label}], its area field holding one zone per zone the camera reports
// (analytics_iva_zone_count, else 1), each zone in the camera's 0..1920 x 0..1080 frame. The
// settings themselves (GET/PUT cameras/HASH/analytics) are answered by CameraConfigApi.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class AnalyticsAreasApi {
    /** The user data key that offers the edge analytics. */
    static final String SUPPORTED = "motion_analytics_supported";
    /** Zone colours, one per zone in turn. */
    static final String[] ZONE_COLORS = {"#F44336", "#4CAF50", "#2196F3", "#FFC107"};

    private final CloudServer cloud;

    private AnalyticsAreasApi(CloudServer cloud) {
        this.cloud = cloud;
    }

    /** Registered before CameraForms, so the analytics catalogue is answered here. */
    static void register(CloudServer cloud) {
        AnalyticsAreasApi api = new AnalyticsAreasApi(cloud);
        cloud.route("/api/v1/xml/analytics/{}", api::catalogue);
    }

    private CloudServer.Reply catalogue(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return new CloudServer.Reply(405, null);
        }
        String file = request.id(0);
        if ("supported.xml".equals(file)) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<supported>\n");
            Map<String, CloudServer.XmlForm> shared = cloud.xmlForms.get("analytics");
            for (Map.Entry<String, CloudServer.XmlForm> form : shared == null
                    ? new HashMap<String, CloudServer.XmlForm>().entrySet() : shared.entrySet()) {
                entry(xml, form.getValue().supportedName, form.getValue().type.toLowerCase(Locale.ROOT),
                        form.getKey(), form.getValue().version, form.getValue().type);
            }
            CloudServer.Account account = cloud.authorized(request);
            if (account != null) {
                for (CloudState.Camera camera : account.cameras.values()) {
                    // The version is the zone count, so a camera whose zone count changes is
                    // fetched again.
                    entry(xml, "analytics_" + camera.hash, SUPPORTED, fileName(camera), zoneCount(camera), camera.hash);
                }
            }
            return text(xml.append("</supported>\n").toString(), "text/xml");
        }
        if (file == null || !file.startsWith("camera_") || !file.endsWith(".json")) {
            // A shared file: CameraForms serves it.
            return null;
        }
        CloudState.Camera camera = cloud.camera(file.substring(7, file.length() - 5));
        if (camera == null) {
            return new CloudServer.Reply(404, null);
        }
        return text(definition(camera).toString(), "application/json");
    }

    private static void entry(StringBuilder xml, String name, String alt, String file, int version, String type) {
        xml.append("  <isSupported name=\"").append(name).append("\" alt=\"").append(alt).append("\" value=\"")
                .append(file).append("\" version=\"").append(version).append("\" type=\"").append(type)
                .append("\" platform=\"mobile\"/>\n");
    }

    static String fileName(CloudState.Camera camera) {
        return "camera_" + camera.hash + ".json";
    }

    static int zoneCount(CloudState.Camera camera) {
        String count = camera.get("analytics_iva_zone_count");
        return count == null ? 1 : Integer.parseInt(count);
    }

    /** Objects the motion analytic can be set to trigger on: {name, label}. */
    static final String[][] OBJECTS = {{"person", "Person"}, {"vehicle", "Vehicle"}, {"animal", "Animal"}};

    /**
     * The camera's motion analytic: on/off, sensitivity, the objects that trigger it and its zones,
     * each with its own on/off.
     */
    static JsonObject definition(CloudState.Camera camera) {
        JsonArray fields = new JsonArray();
        fields.add(field("enabled", "Enabled", "checkbox"));
        JsonObject sensitivity = field("sensitivity", "Sensitivity", "range");
        sensitivity.addProperty("min-value", 1);
        sensitivity.addProperty("max-value", 100);
        fields.add(sensitivity);
        JsonObject objects = field("objects", "Objects", "multilist");
        JsonArray options = new JsonArray();
        for (String[] object : OBJECTS) {
            JsonObject option = new JsonObject();
            option.addProperty("name", object[0]);
            option.addProperty("label", object[1]);
            options.add(option);
        }
        objects.add("option", options);
        fields.add(objects);
        JsonObject area = field("zone", "Zones", "area");
        JsonArray zones = new JsonArray();
        for (int i = 0; i < zoneCount(camera); i++) {
            JsonObject zone = new JsonObject();
            zone.addProperty("label", String.format(Locale.ROOT, "Zone %d", i + 1));
            zone.addProperty("color", ZONE_COLORS[i % ZONE_COLORS.length]);
            zone.addProperty("x0", 0);
            zone.addProperty("y0", 0);
            zone.addProperty("x1", 1920);
            zone.addProperty("y1", 1080);
            JsonArray zoneFields = new JsonArray();
            zoneFields.add(field("enabled", "Enabled", "checkbox"));
            zone.add("field", zoneFields);
            zones.add(zone);
        }
        area.add("zone", zones);
        fields.add(area);

        JsonObject motion = new JsonObject();
        motion.addProperty("type", "motion");
        motion.addProperty("label", "Motion");
        motion.addProperty("color", "#FF9800");
        motion.add("field", fields);
        JsonArray analytic = new JsonArray();
        analytic.add(motion);
        JsonObject analytics = new JsonObject();
        analytics.add("analytic", analytic);
        JsonObject root = new JsonObject();
        root.add("analytics", analytics);
        return root;
    }

    private static JsonObject field(String name, String label, String type) {
        JsonObject field = new JsonObject();
        field.addProperty("name", name);
        field.addProperty("label", label);
        field.addProperty("type", type);
        return field;
    }

    private static CloudServer.Reply text(String text, String type) {
        return new CloudServer.Reply(200, text.getBytes(StandardCharsets.UTF_8), type);
    }
}
