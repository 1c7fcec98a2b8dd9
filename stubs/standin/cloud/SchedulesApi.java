// Stand-in for the cloud service (not to be had here): the motion-schedule changes the app makes
// (add, rename and delete schedules; add, edit and delete their entries; give a camera a
// schedule), each answer computed from the account's state in CloudServer and the request. The
// schedules list itself is SessionApi's.
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

final class SchedulesApi {
    private final CloudServer cloud;

    private SchedulesApi(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void register(CloudServer cloud) {
        SchedulesApi api = new SchedulesApi(cloud);
        cloud.route("/api/v1/schedules", api::addSchedule);
        cloud.route("/api/v1/schedules/{}", api::schedule);
        cloud.route("/api/v1/schedules/entries", api::addEntry);
        cloud.route("/api/v1/schedules/entries/{}", api::entry);
        cloud.route("/api/v1/cameras", api::cameraSchedule);
    }

    /** POST {schedule_name}: adds a schedule and answers {schedule_hash, schedule_name}; 403 without scheduling. */
    private CloudServer.Reply addSchedule(CloudServer.Request request) {
        if (!"POST".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        if (!"1".equals(account.user.get("scheduling")) || !"OWNER".equals(account.user.get("subuser_type"))) {
            return new CloudServer.Reply(403, null);
        }
        String name = SessionApi.string(request.jsonBody(), "schedule_name");
        if (CloudServer.isBlank(name)) {
            return new CloudServer.Reply(400, null);
        }
        CloudState.Schedule schedule = new CloudState.Schedule(cloud.hex(8), name.trim());
        account.schedules.put(schedule.hash, schedule);
        return new CloudServer.Reply(200, CloudServer.json(schedule.toJson()));
    }

    /** PUT schedules/HASH {schedule_name}: renames it; DELETE: removes it and takes it off its cameras. */
    private CloudServer.Reply schedule(CloudServer.Request request) {
        if (!"PUT".equals(request.method) && !"DELETE".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Schedule schedule = account.schedules.get(request.id(0));
        if (schedule == null) {
            return new CloudServer.Reply(404, null);
        }
        if ("PUT".equals(request.method)) {
            String name = SessionApi.string(request.jsonBody(), "schedule_name");
            if (CloudServer.isBlank(name)) {
                return new CloudServer.Reply(400, null);
            }
            schedule.name = name.trim();
            return new CloudServer.Reply(200, CloudServer.json(schedule.toJson()));
        }
        account.schedules.remove(schedule.hash);
        for (CloudState.Camera camera : account.cameras.values()) {
            if (schedule.hash.equals(camera.get("schedule_hash"))) {
                camera.set("schedule_hash", "");
            }
        }
        return new CloudServer.Reply(200, null);
    }

    /** POST {schedule_hash, all_day, sun..sat, start/end hour and minute}: adds an entry, answers {entry_hash}. */
    private CloudServer.Reply addEntry(CloudServer.Request request) {
        if (!"POST".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        JsonElement body = request.jsonBody();
        CloudState.Schedule schedule = account.schedules.get(SessionApi.string(body, "schedule_hash"));
        if (schedule == null) {
            return new CloudServer.Reply(404, null);
        }
        CloudState.Entry entry = new CloudState.Entry(cloud.hex(8));
        if (!read(body, entry)) {
            return new CloudServer.Reply(400, null);
        }
        schedule.entries.add(entry);
        return new CloudServer.Reply(200, CloudServer.json(entry.toJson()));
    }

    /** PUT entries/HASH with the entry's fields: changes it; DELETE: removes it. */
    private CloudServer.Reply entry(CloudServer.Request request) {
        if (!"PUT".equals(request.method) && !"DELETE".equals(request.method)) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        for (CloudState.Schedule schedule : account.schedules.values()) {
            for (Iterator<CloudState.Entry> it = schedule.entries.iterator(); it.hasNext(); ) {
                CloudState.Entry entry = it.next();
                if (!entry.hash.equals(request.id(0))) {
                    continue;
                }
                if ("DELETE".equals(request.method)) {
                    it.remove();
                    return new CloudServer.Reply(200, null);
                }
                CloudState.Entry changed = new CloudState.Entry(entry.hash);
                if (!read(request.jsonBody(), changed)) {
                    return new CloudServer.Reply(400, null);
                }
                schedule.entries.set(schedule.entries.indexOf(entry), changed);
                return new CloudServer.Reply(200, CloudServer.json(changed.toJson()));
            }
        }
        return new CloudServer.Reply(404, null);
    }

    /** PUT {camera_hash, schedule_hash}: gives the camera that schedule ("" for none); other PUTs are not this area's. */
    private CloudServer.Reply cameraSchedule(CloudServer.Request request) {
        JsonElement body = request.jsonBody();
        if (!"PUT".equals(request.method) || body == null || !body.isJsonObject()
                || body.getAsJsonObject().size() != 2 || !body.getAsJsonObject().has("schedule_hash")) {
            return null;
        }
        CloudServer.Account account = cloud.authorized(request);
        if (account == null) {
            return new CloudServer.Reply(401, null);
        }
        CloudState.Camera camera = account.cameras.get(SessionApi.string(body, "camera_hash"));
        String hash = SessionApi.string(body, "schedule_hash");
        if (camera == null) {
            return new CloudServer.Reply(450, null);
        }
        if (!CloudServer.isBlank(hash) && !account.schedules.containsKey(hash)) {
            return new CloudServer.Reply(404, null);
        }
        camera.set("schedule_hash", hash == null ? "" : hash);
        return new CloudServer.Reply(200, null);
    }

    /**
     * Reads an entry as the app sends it (days and all_day as true/false or "1"/"0"); false when
     * a time is out of range (hours 0 to 23, minutes 0 or 30) or no day is set. An end before the
     * start is a window into the next day.
     */
    private static boolean read(JsonElement body, CloudState.Entry entry) {
        if (body == null || !body.isJsonObject()) {
            return false;
        }
        JsonObject object = body.getAsJsonObject();
        boolean anyDay = false;
        for (int day = 0; day < 7; day++) {
            entry.days[day] = flag(object, CloudState.Entry.DAYS[day]);
            anyDay |= entry.days[day];
        }
        entry.allDay = flag(object, "all_day");
        try {
            entry.startHour = number(object, "start_hour");
            entry.startMinute = number(object, "start_minute");
            entry.endHour = number(object, "end_hour");
            entry.endMinute = number(object, "end_minute");
        } catch (RuntimeException e) {
            return false;
        }
        return anyDay && hour(entry.startHour) && hour(entry.endHour)
                && minute(entry.startMinute) && minute(entry.endMinute);
    }

    private static boolean flag(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull()) {
            return false;
        }
        String text = value.getAsString();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    private static int number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static boolean hour(int hour) {
        return hour >= 0 && hour <= 23;
    }

    private static boolean minute(int minute) {
        return minute == 0 || minute == 30;
    }
}
