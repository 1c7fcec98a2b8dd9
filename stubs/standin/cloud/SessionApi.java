// Stand-in for the cloud service (not to be had here): the endpoints the app's session
// bootstrap and cameras home call (user data, cameras list, labels, e-mails, network shares,
// schedules list, time zones, snapshots, media list, stream start, feedback), each answer computed
// from the account's state in CloudServer and the request.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Answers the app's session and cameras-home requests from the per-account state that CloudServer
 * holds, binding each path to one handler in register. Most handlers first get the account from
 * cloud.authorized and answer 401 without one; timezones and snapshot skip that check, and
 * snapshot finds the camera by hash across all accounts. A handler returns null for a method it
 * does not serve, so another area's handler on the same path, such as SchedulesApi's on
 * /api/v1/cameras and /api/v1/schedules, can take it. Changes go straight into the Account's maps
 * and lists, and SchedulesApi reads JSON fields through the string helper.
 */
final class SessionApi {
    /** Recording segments a continuously recording camera is said to have, in seconds. */
    static final long SEGMENT_SECONDS = 600;

    private final CloudServer cloud;

    private SessionApi(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void register(CloudServer cloud) {
        SessionApi api = new SessionApi(cloud);
        cloud.route("/api/v1/users", api::user);
        cloud.route("/api/v1/users/emails", api::emails);
        cloud.route("/api/v1/cameras", api::cameras);
        cloud.route("/api/v1/cameras/start", api::start);
        cloud.route("/api/v1/labels", api::labels);
        cloud.route("/api/v1/labels/{}", api::label);
        cloud.route("/api/v1/nas", api::nas);
        cloud.route("/api/v1/schedules", api::schedules);
        cloud.route("/api/v1/xml/timezones.xml", api::timezones);
        cloud.route("/api/v1/snapshots/init", api::snapshotInit);
        cloud.route("/snapshot/{}", api::snapshot);
        cloud.route("/api/v1/media", api::media);
        cloud.route("/api/v2/support/feedback", api::feedback);
    }

    /** GET: the user data; PUT {field: value}: changes system_status, storage_buffer, email_opt_in or timezone. */
    private CloudServer.Reply user(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (!"GET".equals(request.method) && !"PUT".equals(request.method)) {
            return null;
        }
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        if ("PUT".equals(request.method)) {
            JsonElement body = request.jsonBody();
            if (body == null || !body.isJsonObject()) {
                return new CloudServer.Reply(400, null);
            }
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject().entrySet()) {
                String name = field.getKey();
                if (!name.equals("system_status") && !name.equals("storage_buffer") && !name.equals("email_opt_in")
                        && !name.equals("timezone") && !name.equals("media_recycle")) {
                    return new CloudServer.Reply(400, null);
                }
                account.user.put(name, field.getValue().isJsonNull() ? null : field.getValue().getAsString());
                if (name.equals("timezone")) {
                    account.timezone = account.user.get(name);
                }
            }
            return new CloudServer.Reply(200, null);
        }
        JsonObject user = new JsonObject();
        for (Map.Entry<String, String> field : account.user.entrySet()) {
            user.addProperty(field.getKey(), field.getValue());
        }
        user.addProperty("timezone", account.timezone == null ? "UTC" : account.timezone);
        user.addProperty("user_name", account.name);
        user.addProperty("user_username", account.username);
        user.addProperty("user_email", account.email);
        return new CloudServer.Reply(200, CloudServer.json(user));
    }

    /** GET: the addresses as a JSON array; POST {email_address}: adds one; DELETE ?email_address=: removes it. */
    private CloudServer.Reply emails(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        switch (request.method) {
            case "GET": {
                JsonArray list = new JsonArray();
                for (String email : account.emails) {
                    list.add(email);
                }
                return new CloudServer.Reply(200, CloudServer.json(list));
            }
            case "POST": {
                JsonElement body = request.jsonBody();
                String email = body != null && body.isJsonObject() && body.getAsJsonObject().has("email_address")
                        ? body.getAsJsonObject().get("email_address").getAsString() : null;
                if (CloudServer.isBlank(email) || !email.contains("@")) {
                    return new CloudServer.Reply(400, null);
                }
                if (!account.emails.contains(email.trim())) {
                    account.emails.add(email.trim());
                }
                return new CloudServer.Reply(200, null);
            }
            case "DELETE":
                return new CloudServer.Reply(account.emails.remove(request.param("email_address")) ? 200 : 404, null);
            default:
                return new CloudServer.Reply(405, null);
        }
    }

    /** GET ?protocol=RTSP: the account's cameras as a JSON array (other methods are the add-camera area's). */
    private CloudServer.Reply cameras(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonArray list = new JsonArray();
        for (CloudState.Camera camera : account.cameras.values()) {
            list.add(camera.toJson());
        }
        return new CloudServer.Reply(200, CloudServer.json(list));
    }

    /** PUT {camera_hash}: starts the camera's live stream; 450 for a camera not connected. */
    private CloudServer.Reply start(CloudServer.Request request) {
        if (!"PUT".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Camera camera = account.cameras.get(string(request.jsonBody(), "camera_hash"));
        if (camera == null || !camera.reachable) {
            return new CloudServer.Reply(450, null);
        }
        camera.set("streaming", "1");
        return new CloudServer.Reply(200, null);
    }

    /**
     * GET: the labels as [{camera_label_id, camera_label_name}]; POST {key_camera_label_name}: adds
     * one and answers it; PUT {label_id, label, cameras: [hash...]}: renames it and sets its cameras.
     */
    private CloudServer.Reply labels(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        switch (request.method) {
            case "GET": {
                JsonArray list = new JsonArray();
                for (CloudState.Label label : account.labels.values()) {
                    list.add(label.toJson());
                }
                return new CloudServer.Reply(200, CloudServer.json(list));
            }
            case "POST": {
                String name = string(body, "key_camera_label_name");
                if (name == null) {
                    name = string(body, "camera_label_name");
                }
                if (CloudServer.isBlank(name)) {
                    return new CloudServer.Reply(400, null);
                }
                for (CloudState.Label label : account.labels.values()) {
                    if (label.name.equalsIgnoreCase(name.trim())) {
                        return new CloudServer.Reply(409, null);
                    }
                }
                CloudState.Label label = new CloudState.Label(String.valueOf(cloud.nextId()), name.trim());
                account.labels.put(label.id, label);
                return new CloudServer.Reply(200, CloudServer.json(label.toJson()));
            }
            case "PUT": {
                String id = string(body, "label_id");
                if (id == null) {
                    id = string(body, "camera_label_id");
                }
                CloudState.Label label = id == null ? null : account.labels.get(id);
                if (label == null) {
                    return new CloudServer.Reply(404, null);
                }
                String name = string(body, "label");
                if (name == null) {
                    name = string(body, "camera_label_name");
                }
                if (!CloudServer.isBlank(name)) {
                    label.name = name.trim();
                }
                if (body.getAsJsonObject().has("cameras") && body.getAsJsonObject().get("cameras").isJsonArray()) {
                    List<String> hashes = new ArrayList<>();
                    for (JsonElement hash : body.getAsJsonObject().getAsJsonArray("cameras")) {
                        hashes.add(hash.getAsString());
                    }
                    for (CloudState.Camera camera : account.cameras.values()) {
                        camera.labels.remove(label.id);
                        if (hashes.contains(camera.hash)) {
                            camera.labels.add(label.id);
                        }
                    }
                }
                return new CloudServer.Reply(200, CloudServer.json(label.toJson()));
            }
            default:
                return new CloudServer.Reply(405, null);
        }
    }

    /** DELETE labels/ID: removes the label, and it from every camera. */
    private CloudServer.Reply label(CloudServer.Request request) {
        if (!"DELETE".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Label label = account.labels.remove(request.id(0));
        if (label == null) {
            return new CloudServer.Reply(404, null);
        }
        for (CloudState.Camera camera : account.cameras.values()) {
            camera.labels.remove(label.id);
        }
        return new CloudServer.Reply(200, null);
    }

    /** GET: {"nas": [share...]}. */
    private CloudServer.Reply nas(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonArray list = new JsonArray();
        for (JsonObject share : account.nas) {
            list.add(share);
        }
        JsonObject answer = new JsonObject();
        answer.add("nas", list);
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** GET: the schedules with their entries (changes are the schedules area's). */
    private CloudServer.Reply schedules(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonArray list = new JsonArray();
        for (CloudState.Schedule schedule : account.schedules.values()) {
            list.add(schedule.toJson());
        }
        return new CloudServer.Reply(200, CloudServer.json(list));
    }

    /** GET: every time zone the JDK knows with its offset, as &lt;timezones&gt;&lt;timezone name value/&gt;... */
    private CloudServer.Reply timezones(CloudServer.Request request) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timezones>\n");
        for (String id : TimeZone.getAvailableIDs()) {
            if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
                continue;
            }
            int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
            String offset = String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
            xml.append(String.format("  <timezone name=\"(GMT%s) %s\" value=\"%s\">\n", offset, id.replace('_', ' '), id));
            // What each camera type is told: a POSIX zone, whose offset has the other sign.
            String posix = "GMT" + (minutes <= 0 ? "+" : "-") + offset.substring(1);
            for (String[] type : CameraForms.TYPES) {
                xml.append("    <manufacturer name=\"").append(type[0]).append("\" value=\"").append(posix).append("\"/>\n");
            }
            xml.append("  </timezone>\n");
        }
        xml.append("</timezones>\n");
        return new CloudServer.Reply(200, xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/xml");
    }

    /** GET: where the snapshot server is (this server) and how often thumbnails are refreshed. */
    private CloudServer.Reply snapshotInit(CloudServer.Request request) {
        if (cloud.authorized(request) == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonObject answer = new JsonObject();
        String host = request.host == null ? "127.0.0.1" : request.host.replaceFirst(":\\d+$", "");
        answer.addProperty("SNAPSHOT_SERVER_HOST", host);
        answer.addProperty("SNAPSHOT_SERVER_PORT", String.valueOf(cloud.port()));
        answer.addProperty("SNAPSHOT_SERVER_PERIOD_MS", "10000");
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** GET snapshot/HASH?stream=: a JPEG of the camera, in a colour of its own, with its name. */
    private CloudServer.Reply snapshot(CloudServer.Request request) {
        CloudState.Camera camera = cloud.camera(request.id(0));
        if (camera == null) {
            camera = cloud.camera(request.id(0).toLowerCase(java.util.Locale.ROOT));
        }
        if (camera == null) {
            return new CloudServer.Reply(404, null);
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((camera.hash.hashCode() & 0xff) / 255f, 0.6f, 0.7f)));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.drawString(String.valueOf(camera.name()), 12, 24);
        g.drawString(new java.util.Date().toString(), 12, 168);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            return new CloudServer.Reply(500, null);
        }
        return new CloudServer.Reply(200, out.toByteArray(), "image/jpeg");
    }

    /**
     * GET ?camera_hashes[]=H...&start=&end= (seconds): {media: {hash: [{start, end, type}]},
     * events: {hash: [...]}}, the camera's kept media and events in the window; a camera that
     * records continuously also has a segment every SEGMENT_SECONDS since it was added.
     */
    private CloudServer.Reply media(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        long start;
        long end;
        try {
            start = Long.parseLong(request.param("start"));
            end = Long.parseLong(request.param("end"));
        } catch (RuntimeException e) {
            return new CloudServer.Reply(400, null);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject media = new JsonObject();
        JsonObject events = new JsonObject();
        List<String> hashes = request.queryAll.get("camera_hashes[]");
        for (String hash : hashes == null ? new ArrayList<String>() : hashes) {
            CloudState.Camera camera = account.cameras.get(hash);
            if (camera == null) {
                continue;
            }
            JsonArray items = new JsonArray();
            if ("CONTINUOUS".equals(camera.get("record_mode"))) {
                long added = Long.parseLong(camera.get("added"));
                for (long t = Math.max(added, start - start % SEGMENT_SECONDS); t < Math.min(now, end); t += SEGMENT_SECONDS) {
                    if (t >= added && !ViewingApi.deleted(camera, t)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("start", t);
                        item.addProperty("end", Math.min(t + SEGMENT_SECONDS, now));
                        item.addProperty("type", "VIDEO");
                        item.addProperty("media_id", String.valueOf(t));
                        item.addProperty("record_mode", "CONTINUOUS");
                        items.add(item);
                    }
                }
            }
            for (JsonObject item : camera.media) {
                if (overlaps(item, start, end)) {
                    items.add(item);
                }
            }
            media.add(hash, items);
            JsonArray kept = new JsonArray();
            for (JsonObject event : camera.events) {
                if (overlaps(event, start, end)) {
                    kept.add(camera.sent(event));
                }
            }
            events.add(hash, kept);
        }
        JsonObject answer = new JsonObject();
        answer.add("media", media);
        answer.add("events", events);
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    private static boolean overlaps(JsonObject item, long start, long end) {
        return item.get("start").getAsLong() < end && item.get("end").getAsLong() > start;
    }

    /** POST {"data": {username, name, email, appDescription, feedback}, "version"}: kept on the account. */
    private CloudServer.Reply feedback(CloudServer.Request request) {
        if (!"POST".equals(request.method)) {
            return new CloudServer.Reply(405, null);
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("data")
                || !body.getAsJsonObject().get("data").isJsonObject()
                || CloudServer.isBlank(string(body.getAsJsonObject().get("data"), "feedback"))) {
            return new CloudServer.Reply(400, null);
        }
        account.feedback.add(body.getAsJsonObject().getAsJsonObject("data"));
        return new CloudServer.Reply(200, "{\"success\":true}");
    }

    /** A string field of a JSON object, or null. */
    static String string(JsonElement object, String field) {
        if (object == null || !object.isJsonObject()) {
            return null;
        }
        JsonElement value = object.getAsJsonObject().get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
