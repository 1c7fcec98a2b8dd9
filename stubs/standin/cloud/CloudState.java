// Stand-in for the cloud service (not to be had here): the per-account state the cloud stand-in
// keeps in memory beside accounts and sessions: cameras, labels, schedules with entries, and the
// JSON forms the app's parsers read them in. Areas of the stand-in read and change these under
// the server's lock (routes run under it; a run or a test seeds them through CloudServer's
// addCamera, addLabel, addSchedule, addEmail and addNas).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudState {
    private CloudState() {
    }

    /**
     * A camera of an account. Its JSON fields (camera_name, camera_type, camera_model, ...) are
     * kept in fields, in the order the camera list sends them; values are String, Number,
     * Boolean or a Gson JsonElement. Its labels are kept as label ids and sent as camera_labels,
     * the ids joined with commas, as CameraSettings2.getCameraLabels splits them.
     */
    public static final class Camera {
        public final String hash;
        public final Map<String, Object> fields = new LinkedHashMap<>();
        public final List<String> labels = new ArrayList<>();
        /** Media kept for the camera: each {start, end, type} in seconds, oldest first. */
        public final List<JsonObject> media = new ArrayList<>();
        /** Events kept for the camera: each {start, end, types{}, cloudAi{}}, oldest first. */
        public final List<JsonObject> events = new ArrayList<>();
        /** Seconds between two events a camera detects. */
        public static final long EVENT_SECONDS = 600;
        /** Cameras made so far: each detects its events at a second of its own within EVENT_SECONDS. */
        private static int made;
        private final long eventOffset;
        /**
         * Whether the camera answers the service (its stream, connection test, talk, Wi-Fi scan);
         * apart from camera_status, which holds the recording state the app writes and reads.
         */
        public boolean reachable = true;

        public Camera(String hash) {
            this.hash = hash;
            synchronized (Camera.class) {
                eventOffset = made++ * 37 % (EVENT_SECONDS - 20);
            }
        }

        /**
         * Records the events the camera detected from one second to another: one every
         * EVENT_SECONDS, lasting 20 s, at the camera's own second, in turn motion in which the
         * service's analysis saw a person, then audio.
         */
        public void detectEvents(long from, long to) {
            for (long start = from + eventOffset, n = 0; start + 20 <= to; start += EVENT_SECONDS, n++) {
                JsonObject event = new JsonObject();
                event.addProperty("start", start);
                event.addProperty("end", start + 20);
                JsonObject types = new JsonObject();
                types.addProperty(n % 2 == 0 ? "motion" : "audio", 1);
                event.add("types", types);
                JsonObject cloudAi = new JsonObject();
                if (n % 2 == 0) {
                    JsonObject person = new JsonObject();
                    person.addProperty("name", "person");
                    JsonArray classifications = new JsonArray();
                    classifications.add(person);
                    JsonObject object = new JsonObject();
                    object.add("classifications", classifications);
                    cloudAi.add(String.valueOf(n), object);
                }
                event.add("cloudAi", cloudAi);
                events.add(event);
            }
        }

        /** An event as the service sends it: its Cloud AI objects only for a camera with the Cloud AI add-on ("Ai"). */
        public JsonObject sent(JsonObject event) {
            String addOns = get("addons");
            if (addOns != null && java.util.Arrays.asList(addOns.toLowerCase(java.util.Locale.ROOT).split(",")).contains("ai")) {
                return event;
            }
            JsonObject copy = event.deepCopy();
            copy.add("cloudAi", new JsonObject());
            return copy;
        }

        /**
         * Sets a field as the start steps give it: camera_status=DISCONNECTED makes the camera
         * unreachable (its camera_status stays the app's); any other sets that field.
         */
        public Camera option(String field, String value) {
            if ("camera_status".equals(field) && "DISCONNECTED".equals(value)) {
                reachable = false;
                return this;
            }
            return set(field, value);
        }

        public String get(String field) {
            Object value = fields.get(field);
            return value == null ? null : value.toString();
        }

        public Camera set(String field, Object value) {
            fields.put(field, value);
            return this;
        }

        public String name() {
            return get("camera_name");
        }

        public String type() {
            return get("camera_type");
        }

        public JsonObject toJson() {
            JsonObject camera = new JsonObject();
            camera.addProperty("camera_hash", hash);
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                camera.add(field.getKey(), element(field.getValue()));
            }
            camera.addProperty("camera_labels", String.join(",", labels));
            return camera;
        }
    }

    /** A label (a camera group) of an account; its cameras are those whose labels hold its id. */
    public static final class Label {
        public final String id;
        public String name;

        public Label(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public JsonObject toJson() {
            JsonObject label = new JsonObject();
            label.addProperty("camera_label_id", id);
            label.addProperty("camera_label_name", name);
            return label;
        }
    }

    /** A motion schedule with its entries. */
    public static final class Schedule {
        public final String hash;
        public String name;
        public final List<Entry> entries = new ArrayList<>();

        public Schedule(String hash, String name) {
            this.hash = hash;
            this.name = name;
        }

        public JsonObject toJson() {
            JsonObject schedule = new JsonObject();
            schedule.addProperty("schedule_hash", hash);
            schedule.addProperty("schedule_name", name);
            JsonArray list = new JsonArray();
            for (Entry entry : entries) {
                list.add(entry.toJson());
            }
            schedule.add("entries", list);
            return schedule;
        }
    }

    /** A schedule entry: days from Sunday to Saturday, all day or from a start to an end time. */
    public static final class Entry {
        public static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        public final String hash;
        public final boolean[] days = new boolean[7];
        public boolean allDay;
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;

        public Entry(String hash) {
            this.hash = hash;
        }

        public JsonObject toJson() {
            JsonObject entry = new JsonObject();
            entry.addProperty("entry_hash", hash);
            for (int day = 0; day < 7; day++) {
                entry.addProperty(DAYS[day], days[day] ? "1" : "0");
            }
            entry.addProperty("all_day", allDay ? "1" : "0");
            entry.addProperty("start_hour", startHour);
            entry.addProperty("start_minute", startMinute);
            entry.addProperty("end_hour", endHour);
            entry.addProperty("end_minute", endMinute);
            return entry;
        }
    }

    static JsonElement element(Object value) {
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return value == null ? com.google.gson.JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }
}
