// Stand-in for the cloud service (not to be had here): the endpoints the app's timeline calls
// (delete a recording, event thumbnails and still frames, clip download jobs and their files, the
// MJPEG live stream, two-way audio sessions, pan/tilt, the event filter catalogues, the group
// policies of the signed-in user and edge storage playback addresses), each answer computed from
// the account's cameras in CloudServer and the request.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class ViewingApi {
    /** The Cloud AI classes the service tells apart, with the colour the timeline draws each in. */
    static final String[][] CLASSIFICATIONS = {{"person", "#E53935"}, {"vehicle", "#1E88E5"}, {"animal", "#43A047"}};
    /** The camera events the service knows, with their colours. */
    static final String[][] HARDWARE_EVENTS = {{"motion", "#FB8C00"}, {"audio", "#8E24AA"}, {"tamper", "#6D4C41"}};
    /** Degrees one pan/tilt step turns, and the zoom steps a camera has. */
    static final int PTZ_STEP = 10;
    static final int PTZ_MAX_ZOOM = 10;
    /** Time between two frames of a live MJPEG stream. */
    static final long FRAME_MILLIS = 500;

    private final CloudServer cloud;
    /** Clip download jobs by id. */
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    /** Two-way audio sessions by stream uuid. */
    private final Map<String, Talk> talks = new HashMap<>();
    /** A clip download: the camera and window asked for, and the file once it is cut. */
    static final class Job {
        String id;
        CloudServer.Account account;
        String cameraHash;
        long start;
        long end;
        boolean complete;
    }

    /** A two-way audio stream: made for a camera, then joined by it on "start" until "stop". */
    static final class Talk {
        String uuid;
        String cameraHash;
        String audioUrl;
        boolean cameraConnected;
    }

    private ViewingApi(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void register(CloudServer cloud) {
        ViewingApi api = new ViewingApi(cloud);
        cloud.route("/api/v1/media", api::deleteMedia);
        cloud.route("/api/v1/media/event_image", api::eventImage);
        cloud.route("/api/v1/media/image", api::stillImage);
        cloud.route("/api/v1/media/download", api::download);
        cloud.route("/api/v1/media/storage", api::edgeMedia);
        cloud.route("/api/v1/media/clips/{}", api::clip);
        cloud.route("/live/{}/mjpeg/{}/{}", api::mjpeg);
        cloud.route("/live/{}/{}/{}", api::mjpeg);
        cloud.route("/live/{}/{}/_definst_/{}/{}", api::liveStream);
        cloud.route("/vod/{}/vod.m3u8", api::vodPlaylist);
        cloud.route("/edge/{}/{}/{}", api::edgePlaylist);
        cloud.route("/api/v1/cameras/audio", api::notifyAudio);
        cloud.route("/api/v1/cameras/{}/audio", api::createAudio);
        cloud.route("/api/v1/cameras/{}/audio/{}", api::checkAudio);
        cloud.route("/api/v1/cameras/ptz", api::ptz);
        cloud.route("/v1/cameras/events", api::eventFilters);
        cloud.route("/api/v1/filters/cloud", api::cloudFilter);
        cloud.route("/api/v1/filters/hardware", api::hardwareFilter);
    }

    // ---------------------------------------------------------------------------------------
    // Policies (answered with the user id by v1/authorize)
    // ---------------------------------------------------------------------------------------

    /** The account's group policies: [{principals: [{type: "Group"}], permissions: [...]}]. */
    static JsonArray policies(CloudServer.Account account) {
        JsonArray granted = new JsonArray();
        for (String permission : account.permissions) {
            granted.add(permission);
        }
        JsonObject principal = new JsonObject();
        principal.addProperty("type", "Group");
        principal.addProperty("name", role(account));
        JsonArray principals = new JsonArray();
        principals.add(principal);
        JsonObject policy = new JsonObject();
        policy.add("principals", principals);
        policy.add("permissions", granted);
        JsonArray policies = new JsonArray();
        policies.add(policy);
        return policies;
    }

    private static String role(CloudServer.Account account) {
        String role = account.user.get("subuser_type");
        return role == null ? "OWNER" : role.toUpperCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------------------------------
    // Recordings
    // ---------------------------------------------------------------------------------------

    /**
     * PUT {camera_hash, media_id, response_type}: deletes a recording the camera keeps. Only an
     * owner or an administrator may (403 otherwise); 450 for an unknown camera, 404 for no such
     * recording.
     */
    private CloudServer.Reply deleteMedia(CloudServer.Request request) {
        if (!"PUT".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        String role = role(account);
        if (!role.equals("OWNER") && !role.equals("ADMIN")) {
            return new CloudServer.Reply(403, null);
        }
        JsonElement body = request.jsonBody();
        CloudState.Camera camera = account.cameras.get(SessionApi.string(body, "camera_hash"));
        if (camera == null) {
            return new CloudServer.Reply(450, null);
        }
        String mediaId = SessionApi.string(body, "media_id");
        for (JsonObject item : camera.media) {
            if (mediaId != null && (mediaId.equals(SessionApi.string(item, "media_id"))
                    || mediaId.equals(SessionApi.string(item, "start")))) {
                camera.media.remove(item);
                return new CloudServer.Reply(200, null);
            }
        }
        // A segment of continuous recording is named by its start; deleting it leaves a gap.
        if (mediaId != null && mediaId.matches("\\d+") && "CONTINUOUS".equals(camera.get("record_mode"))) {
            String deleted = camera.get("deleted_segments");
            Set<String> gaps = new LinkedHashSet<>(deleted == null || deleted.isEmpty()
                    ? new ArrayList<String>() : Arrays.asList(deleted.split(",")));
            if (gaps.add(mediaId)) {
                camera.set("deleted_segments", String.join(",", gaps));
                return new CloudServer.Reply(200, null);
            }
        }
        return new CloudServer.Reply(404, null);
    }

    /** Whether the segment of continuous recording starting at that second was deleted. */
    static boolean deleted(CloudState.Camera camera, long start) {
        String deleted = camera.get("deleted_segments");
        return deleted != null && Arrays.asList(deleted.split(",")).contains(String.valueOf(start));
    }

    /** GET ?camera_hash&start&end&frames&width: a frame of the event, with its time. */
    private CloudServer.Reply eventImage(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Camera camera = account.cameras.get(request.param("camera_hash"));
        if (camera == null) {
            return new CloudServer.Reply(450, null);
        }
        long start = number(request.param("start"), -1);
        long end = number(request.param("end"), -1);
        if (start < 0 || end < start) {
            return new CloudServer.Reply(400, null);
        }
        int width = (int) Math.max(16, Math.min(1280, number(request.param("width"), 300)));
        return jpeg(camera, width, (start + end) / 2);
    }

    /** GET ?camera_hash&time: the camera's picture at that second. */
    private CloudServer.Reply stillImage(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Camera camera = account.cameras.get(request.param("camera_hash"));
        if (camera == null) {
            return new CloudServer.Reply(450, null);
        }
        return jpeg(camera, 320, number(request.param("time"), System.currentTimeMillis() / 1000));
    }

    /**
     * POST {cameraHash, start, end} (seconds): starts cutting a clip and answers the job id; GET:
     * {jobs: [{jobId, jobStatus, url}]}, a job complete once its window has been recorded.
     */
    private CloudServer.Reply download(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        if ("POST".equals(request.method)) {
            JsonElement body = request.jsonBody();
            CloudState.Camera camera = account.cameras.get(SessionApi.string(body, "cameraHash"));
            long start = number(SessionApi.string(body, "start"), -1);
            long end = number(SessionApi.string(body, "end"), -1);
            if (camera == null) {
                return new CloudServer.Reply(450, null);
            }
            if (start < 0 || end <= start || end - start > 600) {
                return new CloudServer.Reply(400, null);
            }
            Job job = new Job();
            job.id = "job-" + cloud.nextId();
            job.account = account;
            job.cameraHash = camera.hash;
            job.start = start;
            job.end = end;
            jobs.put(job.id, job);
            return new CloudServer.Reply(200, job.id.getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        if (!"GET".equals(request.method)) {
            return new CloudServer.Reply(405, null);
        }
        String origin = "https://" + (request.host == null ? "127.0.0.1:" + cloud.port() : request.host);
        JsonArray list = new JsonArray();
        for (Job job : jobs.values()) {
            if (job.account != account) {
                continue;
            }
            CloudState.Camera camera = account.cameras.get(job.cameraHash);
            job.complete = camera != null && recorded(camera, job.start, job.end);
            JsonObject entry = new JsonObject();
            entry.addProperty("jobId", job.id);
            entry.addProperty("jobStatus", job.complete ? "complete" : (camera == null ? "failed" : "pending"));
            if (job.complete) {
                entry.addProperty("url", origin + "/api/v1/media/clips/" + job.id + ".mp4");
            }
            list.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("jobs", list);
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** GET clips/JOB.mp4: the clip of a complete job (an MP4 header naming the camera and window). */
    private CloudServer.Reply clip(CloudServer.Request request) {
        String id = request.id(0).replaceFirst("\\.mp4$", "");
        Job job = jobs.get(id);
        if (job == null || !job.complete) {
            return new CloudServer.Reply(404, null);
        }
        byte[] label = (job.cameraHash + " " + job.start + "-" + job.end).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8 + 16;
        out.write(new byte[]{0, 0, 0, (byte) size, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, size);
        int free = 8 + label.length;
        out.write(new byte[]{(byte) (free >>> 24), (byte) (free >>> 16), (byte) (free >>> 8), (byte) free,
                'f', 'r', 'e', 'e'}, 0, 8);
        out.write(label, 0, label.length);
        return new CloudServer.Reply(200, out.toByteArray(), "video/mp4");
    }

    /** Whether the camera recorded the whole window: a continuous camera since it was added, or a kept recording. */
    private static boolean recorded(CloudState.Camera camera, long start, long end) {
        long now = System.currentTimeMillis() / 1000;
        if (end > now) {
            return false;
        }
        if ("CONTINUOUS".equals(camera.get("record_mode"))) {
            String added = camera.get("added");
            if (added != null && Long.parseLong(added) <= start) {
                return true;
            }
        }
        for (JsonObject item : camera.media) {
            if (item.get("start").getAsLong() <= start && item.get("end").getAsLong() >= end) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Live video
    // ---------------------------------------------------------------------------------------

    /**
     * GET live/HASH/mjpeg[/]TOKEN/HASH (the live_hostname of an MJPEG camera + "/mjpeg", then the
     * session token and the camera hash): a multipart stream of the camera's frames, each with its
     * Content-Length, for as long as the client reads. 401 for an
     * unknown token, 450 for a camera that is not connected.
     */
    private CloudServer.Reply mjpeg(CloudServer.Request request) {
        String marker = "/live/" + request.id(0) + "/mjpeg";
        if (!request.path.startsWith(marker)) {
            return null;
        }
        request.authorization = request.path.startsWith(marker + "/") ? request.id(1) : request.id(1).substring("mjpeg".length());
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null || !camera.reachable) {
            return new CloudServer.Reply(450, null);
        }
        CloudServer.Reply reply = new CloudServer.Reply(200, null, "multipart/x-mixed-replace; boundary=frame");
        reply.stream = out -> {
            // A frame every FRAME_MILLIS, each the camera's picture at that second, until the
            // client stops reading (a write then fails) or the service stops (the sleep is interrupted).
            while (true) {
                byte[] jpeg = jpegBytes(camera, 320, System.currentTimeMillis() / 1000);
                byte[] head = ("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                out.write(head);
                out.write(jpeg);
                out.write(new byte[]{'\r', '\n'});
                out.flush();
                Thread.sleep(FRAME_MILLIS);
            }
        };
        return reply;
    }

    /**
     * GET live/HASH/DESCRIPTOR/_definst_/APP/HASH?action=PLAY (the live URL of a camera on the
     * streaming server): the start of the camera's live stream once it was started, 404 before.
     */
    private CloudServer.Reply liveStream(CloudServer.Request request) {
        CloudState.Camera camera = cloud.camera(request.id(3));
        if (camera == null || !"1".equals(camera.get("streaming"))) {
            return new CloudServer.Reply(404, null);
        }
        byte[] packet = new byte[188];
        packet[0] = 0x47;
        return new CloudServer.Reply(200, packet, "video/MP2T");
    }

    /**
     * GET vod/HASH/vod.m3u8?camera_hash&timestamp (seconds): an HLS playlist of the recording that
     * holds that second, from it to the recording's end, in segments of up to 10 s; 404 when
     * nothing was recorded then.
     */
    private CloudServer.Reply vodPlaylist(CloudServer.Request request) {
        CloudState.Camera camera = cloud.camera(request.id(0));
        long time = number(request.param("timestamp"), -1);
        if (camera == null || time < 0) {
            return new CloudServer.Reply(404, null);
        }
        long end = -1;
        long now = System.currentTimeMillis() / 1000;
        if ("CONTINUOUS".equals(camera.get("record_mode")) && camera.get("added") != null) {
            long added = Long.parseLong(camera.get("added"));
            long segment = added + (time - added) / SessionApi.SEGMENT_SECONDS * SessionApi.SEGMENT_SECONDS;
            if (time >= added && time < now && !deleted(camera, segment)) {
                end = Math.min(segment + SessionApi.SEGMENT_SECONDS, now);
            }
        }
        for (JsonObject item : camera.media) {
            if (SessionApi.string(item, "storage") == null && item.get("start").getAsLong() <= time
                    && item.get("end").getAsLong() > time) {
                end = Math.max(end, item.get("end").getAsLong());
            }
        }
        if (end <= time) {
            return new CloudServer.Reply(404, null);
        }
        return playlist(camera.hash, time, end);
    }

    /** GET edge/HASH/TYPE/ID.m3u8: the playlist of a recording kept on the camera's SD card or share. */
    private CloudServer.Reply edgePlaylist(CloudServer.Request request) {
        CloudState.Camera camera = cloud.camera(request.id(0));
        String id = request.id(2).replaceFirst("\\.m3u8$", "");
        if (camera == null) {
            return new CloudServer.Reply(404, null);
        }
        for (JsonObject item : edgeRecordings(owner(camera), camera, request.id(1))) {
            String itemId = SessionApi.string(item, "media_id") == null ? SessionApi.string(item, "start") : SessionApi.string(item, "media_id");
            if (id.equals(itemId)) {
                return playlist(camera.hash, item.get("start").getAsLong(), item.get("end").getAsLong());
            }
        }
        return new CloudServer.Reply(404, null);
    }

    private static CloudServer.Reply playlist(String hash, long from, long to) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (long t = from; t < to; t += 10) {
            m3u8.append("#EXTINF:").append(Math.min(10, to - t)).append(".0,\n").append(hash).append('_').append(t).append(".ts\n");
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return new CloudServer.Reply(200, m3u8.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
    }

    // ---------------------------------------------------------------------------------------
    // Two-way audio
    // ---------------------------------------------------------------------------------------

    /** GET cameras/HASH/audio: makes a stream the phone publishes to: {data: {audio_url, id_hash, uuid, sample_rate, bit_rate}}. */
    private CloudServer.Reply createAudio(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Camera camera = account.cameras.get(request.id(0));
        if (camera == null || !camera.reachable) {
            return new CloudServer.Reply(450, null);
        }
        Talk talk = new Talk();
        talk.uuid = cloud.hex(8);
        talk.cameraHash = camera.hash;
        talk.audioUrl = "rtmp://127.0.0.1:1935/talk/_definst_";
        talks.put(talk.uuid, talk);
        JsonObject data = new JsonObject();
        data.addProperty("audio_url", talk.audioUrl);
        data.addProperty("id_hash", camera.hash);
        data.addProperty("uuid", talk.uuid);
        data.addProperty("sample_rate", 16);
        data.addProperty("bit_rate", 32);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("http_status", 200);
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /**
     * PUT {action: "start", audio_url, camera_hash}: the camera joins the stream at that address;
     * {action: "stop", camera_hash}: it leaves. Answers {http_status}: 200, or 404 for no stream.
     */
    private CloudServer.Reply notifyAudio(CloudServer.Request request) {
        if (!"PUT".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        String action = SessionApi.string(body, "action");
        String cameraHash = SessionApi.string(body, "camera_hash");
        if (account.cameras.get(cameraHash) == null || action == null) {
            return new CloudServer.Reply(400, null);
        }
        int status = 404;
        for (Talk talk : talks.values()) {
            if (!talk.cameraHash.equals(cameraHash)) {
                continue;
            }
            if (action.equals("start")) {
                String audioUrl = SessionApi.string(body, "audio_url");
                if (audioUrl != null && audioUrl.contains(talk.uuid)) {
                    talk.cameraConnected = true;
                    status = 200;
                }
            } else if (action.equals("stop")) {
                talk.cameraConnected = false;
                status = 200;
            }
        }
        if (action.equals("stop")) {
            talks.values().removeIf(talk -> talk.cameraHash.equals(cameraHash));
        }
        account.cameras.get(cameraHash).set("talking", status == 200 && action.equals("start") ? "1" : "0");
        JsonObject answer = new JsonObject();
        answer.addProperty("http_status", status);
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** GET cameras/HASH/audio/UUID: {http_status}: 200 while the camera is on the stream, 250 before, 404 without one. */
    private CloudServer.Reply checkAudio(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        Talk talk = talks.get(request.id(1));
        int status = talk == null || !talk.cameraHash.equals(request.id(0)) ? 404 : talk.cameraConnected ? 200 : 250;
        JsonObject answer = new JsonObject();
        answer.addProperty("http_status", status);
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    // ---------------------------------------------------------------------------------------
    // Pan/tilt
    // ---------------------------------------------------------------------------------------

    /**
     * PUT or POST {camera_hash, ptz_direction}: turns the camera one step (UP, DOWN, LEFT, RIGHT
     * and the diagonals), zooms (ZOOM_IN, ZOOM_OUT) or goes HOME; the position is kept on the
     * camera (ptz_pan, ptz_tilt, ptz_zoom). 450 for a camera without pan/tilt.
     */
    private CloudServer.Reply ptz(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        CloudState.Camera camera = account.cameras.get(SessionApi.string(body, "camera_hash"));
        if (camera == null || !("1".equals(camera.get("ptz_supported")) || "1".equals(camera.get("cap_pantilt_supported")))) {
            return new CloudServer.Reply(450, null);
        }
        String direction = SessionApi.string(body, "ptz_direction");
        int pan = (int) number(camera.get("ptz_pan"), 0);
        int tilt = (int) number(camera.get("ptz_tilt"), 0);
        int zoom = (int) number(camera.get("ptz_zoom"), 1);
        if (direction == null) {
            return new CloudServer.Reply(400, null);
        }
        String d = direction.toUpperCase(Locale.ROOT);
        if (d.equals("HOME")) {
            pan = 0;
            tilt = 0;
            zoom = 1;
        } else if (d.equals("ZOOM_IN")) {
            zoom = Math.min(PTZ_MAX_ZOOM, zoom + 1);
        } else if (d.equals("ZOOM_OUT")) {
            zoom = Math.max(1, zoom - 1);
        } else {
            boolean known = false;
            if (d.contains("UP")) {
                tilt = Math.min(90, tilt + PTZ_STEP);
                known = true;
            }
            if (d.contains("DOWN")) {
                tilt = Math.max(-90, tilt - PTZ_STEP);
                known = true;
            }
            if (d.contains("LEFT")) {
                pan = (pan - PTZ_STEP + 360) % 360;
                known = true;
            }
            if (d.contains("RIGHT")) {
                pan = (pan + PTZ_STEP) % 360;
                known = true;
            }
            if (!known) {
                return new CloudServer.Reply(400, null);
            }
        }
        camera.set("ptz_pan", pan);
        camera.set("ptz_tilt", tilt);
        camera.set("ptz_zoom", zoom);
        camera.set("ptz_last_direction", d);
        JsonObject answer = new JsonObject();
        answer.addProperty("camera_hash", camera.hash);
        answer.addProperty("ptz_direction", d);
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    // ---------------------------------------------------------------------------------------
    // Event filters
    // ---------------------------------------------------------------------------------------

    /** GET v1/cameras/events: the event names by group ("events", "classifications") found in the account's events' types and Cloud AI objects. */
    private CloudServer.Reply eventFilters(CloudServer.Request request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        Set<String> events = new LinkedHashSet<>();
        Set<String> classes = new LinkedHashSet<>();
        for (CloudState.Camera camera : account.cameras.values()) {
            for (JsonObject event : camera.events) {
                names(event.get("types"), events);
                classes(event.get("cloudAi"), classes);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("events", array(events));
        answer.add("classifications", array(classes));
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** GET filters/cloud: <classifications><classification><type/><color/></classification>...</classifications>. */
    private CloudServer.Reply cloudFilter(CloudServer.Request request) {
        return xml("classifications", "classification", CLASSIFICATIONS);
    }

    /** GET filters/hardware: <events><event><type/><color/></event>...</events>. */
    private CloudServer.Reply hardwareFilter(CloudServer.Request request) {
        return xml("events", "event", HARDWARE_EVENTS);
    }

    private static CloudServer.Reply xml(String root, String element, String[][] catalogue) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
        for (String[] entry : catalogue) {
            xml.append('<').append(element).append("><type>").append(entry[0]).append("</type><color>")
                    .append(entry[1]).append("</color></").append(element).append('>');
        }
        xml.append("</").append(root).append('>');
        return new CloudServer.Reply(200, xml.toString().getBytes(StandardCharsets.UTF_8), "text/xml");
    }

    private static void names(JsonElement element, Set<String> into) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonObject()) {
            into.addAll(element.getAsJsonObject().keySet());
        } else if (element.isJsonArray()) {
            for (JsonElement name : element.getAsJsonArray()) {
                into.add(name.getAsString());
            }
        }
    }

    /** The class names of an event's Cloud AI objects: {id: {classifications: [{name}]}}. */
    private static void classes(JsonElement cloudAi, Set<String> into) {
        if (cloudAi == null || !cloudAi.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> object : cloudAi.getAsJsonObject().entrySet()) {
            JsonElement list = object.getValue().isJsonObject() ? object.getValue().getAsJsonObject().get("classifications") : null;
            if (list != null && list.isJsonArray()) {
                for (JsonElement classification : list.getAsJsonArray()) {
                    String name = SessionApi.string(classification, "name");
                    if (name != null) {
                        into.add(name);
                    }
                }
            }
        }
    }

    private static JsonArray array(Set<String> names) {
        JsonArray list = new JsonArray();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Edge storage playback (the storage query's "playback" action)
    // ---------------------------------------------------------------------------------------

    /**
     * GET media/storage?timeline=y&get_vod=y&start&end&storage=sd|nas&camera_hash: the recordings
     * the camera keeps on that storage in the window (edgeRecordings), as
     * {completed, end_time, vod_hostname, media: [{camera_hash, media_id, name, storage, type,
     * start_date, end_date, video_length, record_mode}], cr_events: []}.
     */
    private CloudServer.Reply edgeMedia(CloudServer.Request request) {
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        String storage = request.param("storage");
        long start = number(request.param("start"), -1);
        long end = number(request.param("end"), -1);
        if (!("sd".equals(storage) || "nas".equals(storage)) || start < 0 || end < start) {
            return new CloudServer.Reply(400, null);
        }
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        JsonArray media = new JsonArray();
        for (CloudState.Camera camera : account.cameras.values()) {
            if (request.param("camera_hash") != null && !camera.hash.equals(request.param("camera_hash"))) {
                continue;
            }
            for (JsonObject item : edgeRecordings(account, camera, storage)) {
                long from = item.get("start").getAsLong();
                long to = item.get("end").getAsLong();
                if (from >= end || to <= start) {
                    continue;
                }
                String id = SessionApi.string(item, "media_id") == null ? String.valueOf(from) : SessionApi.string(item, "media_id");
                JsonObject entry = new JsonObject();
                entry.addProperty("camera_hash", camera.hash);
                entry.addProperty("media_id", id);
                entry.addProperty("name", id);
                entry.addProperty("storage", storage);
                entry.addProperty("type", "VIDEO");
                entry.addProperty("start_date", iso.format(new Date(from * 1000)));
                entry.addProperty("end_date", iso.format(new Date(to * 1000)));
                entry.addProperty("video_length", to - from);
                entry.addProperty("record_mode", SessionApi.string(item, "media_id") == null ? "CONTINUOUS" : "TRIGGERED");
                media.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("completed", 1);
        answer.addProperty("end_time", end);
        answer.addProperty("vod_hostname", "https://" + (request.host == null ? "127.0.0.1" : request.host) + "/vod/");
        answer.add("media", media);
        answer.add("cr_events", new JsonArray());
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    /** The account that has the camera, or null. */
    private CloudServer.Account owner(CloudState.Camera camera) {
        for (String username : cloud.usernames()) {
            CloudServer.Account account = cloud.account(username);
            if (account.cameras.containsValue(camera)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The recordings the camera keeps on its SD card or network share: its kept media whose
     * "storage" names it, and, while that storage is on ("sd" or "nas" is "1"; a share only while
     * the one the camera's nas_id names is mounted), a segment every SEGMENT_SECONDS since the
     * camera was added (the camera records there as it records to the cloud).
     */
    private List<JsonObject> edgeRecordings(CloudServer.Account account, CloudState.Camera camera, String storage) {
        List<JsonObject> items = new ArrayList<>();
        if ("nas".equals(storage) && (account == null || !CameraConfigApi.of(cloud).shareMounted(account, camera))) {
            return items;
        }
        long now = System.currentTimeMillis() / 1000;
        if ("1".equals(camera.get(storage)) && camera.get("added") != null) {
            for (long t = Long.parseLong(camera.get("added")); t < now; t += SessionApi.SEGMENT_SECONDS) {
                JsonObject item = new JsonObject();
                item.addProperty("start", t);
                item.addProperty("end", Math.min(t + SessionApi.SEGMENT_SECONDS, now));
                item.addProperty("storage", storage);
                items.add(item);
            }
        }
        for (JsonObject item : camera.media) {
            if (storage.equals(SessionApi.string(item, "storage"))) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The address a recording on the camera's SD card or network share plays from:
     * {url, token, path, ready}, ready once that storage is mounted; 404 for another camera's or
     * an unknown storage.
     */
    static CloudServer.Reply edgePlayback(CloudServer.Request request, CloudState.Camera camera, JsonObject device, String type) {
        String mediaId = request.param("media_id");
        JsonObject answer = new JsonObject();
        String host = request.host == null ? "127.0.0.1" : request.host;
        answer.addProperty("url", "https://" + host + "/edge/" + camera.hash + "/" + type + "/"
                + (mediaId == null ? "latest" : mediaId) + ".m3u8");
        answer.addProperty("token", camera.hash.substring(0, Math.min(8, camera.hash.length())));
        answer.addProperty("path", "/" + type + "/" + (mediaId == null ? "" : mediaId));
        answer.addProperty("ready", device.has("mounted") && device.get("mounted").getAsBoolean());
        return new CloudServer.Reply(200, CloudServer.json(answer));
    }

    // ---------------------------------------------------------------------------------------
    // Pictures
    // ---------------------------------------------------------------------------------------

    private static CloudServer.Reply jpeg(CloudState.Camera camera, int width, long second) {
        byte[] bytes = jpegBytes(camera, width, second);
        return bytes == null ? new CloudServer.Reply(500, null) : new CloudServer.Reply(200, bytes, "image/jpeg");
    }

    /** A picture of the camera at a second: its colour, its name and the time. */
    static byte[] jpegBytes(CloudState.Camera camera, int width, long second) {
        int height = Math.max(9, width * 9 / 16);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((camera.hash.hashCode() & 0xff) / 255f, 0.6f, 0.7f)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawString(String.valueOf(camera.name()), 8, 16);
        g.drawString(new Date(second * 1000).toString(), 8, height - 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
