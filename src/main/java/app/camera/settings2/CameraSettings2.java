/*
 * Holds one camera's settings as a string-keyed map and reads typed values from it; most keys are
 * resolved through string resources of the shared CameraSessionController instance, so that
 * instance and its context must be set before those getters run. The map-taking constructors copy
 * the supplied map, build a StorageConfig from it and then add a default cloud event; save repeats
 * that last step after in-place edits. Equality and hashing look only at values, never at entries
 * or provider. Stream URL, PTZ support, labels and hash JSON are recomputed from the current
 * values on every call.
 */
package app.camera.settings2;

import android.content.res.Resources;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.media.timeline.RecordingConfig;
import app.storage.config.StorageConfig;
import app.util.AppUtils;
import app.view.ids.StringRes;
import com.fenvotor.android.model.user.User;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CameraSettings2 {

    /**
     * Filled only by the two-argument constructor, which adds the caller's JsonParamMap objects
     * themselves to this new list.
     */
    public ArrayList<JsonParamMap> entries = new ArrayList<>();
    /**
     * Stays null when the no-argument constructor is used.
     */
    public StorageConfig provider = null;
    /**
     * The new map holds the same value objects, so adding or removing keys on the copy leaves this
     * object untouched, but a mutable value is shared by both.
     */
    public HashMap<String, Object> copyValues() {
        HashMap<String, Object> newValues = new HashMap<>();
        for (String key : values.keySet()) {
            newValues.put(key, values.get(key));
        }

        return newValues;
    }
    /**
     * Each entry goes through its own clone(), so how deep the copy goes depends on JsonParamMap.
     */
    public ArrayList<JsonParamMap> cloneEntries() {
        ArrayList<JsonParamMap> newEntries = new ArrayList<>();
        for (JsonParamMap entry : entries) {
            newEntries.add((JsonParamMap) entry.clone());
        }
        return newEntries;
    }

    /**
     * A null value removes the key instead of storing null; every getter here reads a missing key
     * as null anyway.
     */
    public void putValue(String key, String value) {
        if (value == null) {
            values.remove(key);
            return;
        }
        values.put(key, value);
    }

    @Override
    public int hashCode() {
        // The field is public and could be set to null, which hashes to 31; null-valued keys still
        // count through their key's hash.
        HashMap<String, Object> values = this.values;
        return 31 + (values == null ? 0 : values.hashCode());
    }

    public HashMap<String, Object> values = new HashMap<>();

    /**
     * Only runs when cloud_event is missing. The new event is enabled only for a camera_status of
     * exactly ENABLED, so "enabled" or a missing status gives false. It is stored back as a JSON
     * string so it reads like a value delivered by the API.
     */
    public final void initCloudEvent() {
        // Ensure we always get a valid cloud event, even when not set by the API.
        if (CameraSettings2.this.values.get("cloud_event") == null) {
            // The JSON argument is always null here, because this branch runs only when
            // cloud_event is absent.
            RecordingConfig event = new RecordingConfig((String) values.get("cloud_event"), RecordingConfig.StorageLocation.STORAGE_CLOUD );
            String status = (String) values.get("camera_status");
            event.enabled = (status != null) ? status.equals("ENABLED") : false;
            event.quality = RecordingConfig.parseQuality(getCameraQuality());
            event.captureMode = RecordingConfig.parseCaptureMode((String) values.get("capture_mode"));
            event.recordMode = RecordingConfig.parseRecordMode((String) values.get("record_mode"));

            values.put("cloud_event", event.toJson().toString());
        }

    }

    /**
     * A pan-tilt key inside the capabilities JSON decides the answer even when the top-level PTZ
     * field says otherwise; the top-level field is read only when capabilities or that key is
     * missing.
     */
    public boolean isPtzSupported() {
        JSONObject cap = getCapabilities();
        if (cap !=null) {
            String isPtzSupportedStr = getStringField(cap, CameraSessionController.instance.context.getResources().getString(StringRes.json_field_cap_pantilt_supported));
            if (isPtzSupportedStr != null) return AppUtils.INSTANCE.isTrueValue(isPtzSupportedStr);
        }

        return AppUtils.INSTANCE.isTrueValue(getString3(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_ptz_supported)));
    }

    /**
     * Cloud event setup comes after putAll so that it reads the supplied status, quality and mode
     * values.
     */
    public CameraSettings2(HashMap<String, Object> hashMap) {
        this.values.putAll(hashMap);
        // StorageConfig receives the caller's map, not the copy in values.
        this.provider = new StorageConfig(hashMap);
        initCloudEvent();
    }

    @Override
    public String toString() {
        return this.values.toString();
    }

    /**
     * Returns null when the field is absent; otherwise the stored string is parsed on each call.
     */
    public final JSONObject getJsonObject(String field) {
        String jsonStr = (String)values.get(field);
        return (jsonStr != null) ? (JSONObject) AppUtils.INSTANCE.parseJsonOrArray(jsonStr) : null;
    }

    public final String getCameraQuality() {
        return getString3(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_quality));
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class comparison, so an instance of a subclass never equals a CameraSettings2.
        if (obj != null && CameraSettings2.class == obj.getClass()) {
            if (this == obj) {
                return true;
            }
            CameraSettings2 other = (CameraSettings2) obj;
            HashMap<String, Object> values = this.values;
            HashMap<String, Object> otherValues = other.values;
            if (values == null && otherValues == null) {
                return true;
            }
            // With equal sizes, walking only this map's keys covers both maps.
            if (values == null || otherValues == null || values.size() != otherValues.size()) {
                return false;
            }
            for (String key : values.keySet()) {
                Object value = values.get(key);
                Object otherValue = otherValues.get(key);
                // Keys missing or null on both sides count as equal.
                if (value == null && otherValue == null) {
                    continue;
                }
                if (value == null || otherValue == null || !Intrinsics.areEqual(value, otherValue)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The key is the location's API value; when it is absent the RecordingConfig is built from a
     * null JSON string.
     */
    public RecordingConfig getEventForMode(RecordingConfig.StorageLocation location) {
        String keyName = location.toApiValue();
        String eventJson = null;
        if (values.containsKey(keyName)) {
            eventJson = (String) values.get(keyName);
            return new RecordingConfig(eventJson, location);
        } else {
            return new RecordingConfig(eventJson, location);
        }
    }

    public ArrayList<String> getCameraLabels() {
        String camLabelsStr = (String)values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_labels));
        // A missing field gives an empty list.
        if (camLabelsStr == null) return new ArrayList<>();
        // Splits on bare commas without trimming: "front,back" gives [front, back], "front, back"
        // gives [front, " back"], and a trailing comma adds nothing.
        String[] labelArray = camLabelsStr.split(",");
        return new ArrayList<>(Arrays.asList(labelArray));
    }

    public JSONObject getCapabilities() {
        return getJsonObject(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities));
    }

    public String getCameraHash() {
        return (String)values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_hash));
    }

    public String getLiveHostname() {
        return (String)values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_live_hostname));
    }

    /**
     * The stream this camera is watched on: the user's stream descriptor for its camera type, the
     * continuous-record set when record_mode contains CONTINUOUS, as the live URL picks it. Null
     * without a signed-in user or a descriptor for the type.
     */
    public String getStreamUrl() {
        User user = CameraSessionController.instance.user == null ? null : CameraSessionController.instance.user.getUser();
        if (user == null) {
            return null;
        }
        String recordMode = (String) values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_record_mode));
        // Matches any record mode string that contains CONTINUOUS, case-sensitively.
        boolean continuous = recordMode != null && recordMode.contains("CONTINUOUS");
        return continuous ? user.crLiveStreamDescriptorForCameraType(getCameraType()) : user.liveStreamDescriptorForCameraType(getCameraType());
    }

    /**
     * Re-derives, after values were edited in place, what the constructor derives from them: a
     * cloud event for a camera whose edit dropped it.
     */
    public void save() {
        initCloudEvent();
    }

    public String getCameraName() {
        return (String)values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_name));
    }

    public String getCameraType() {
        return (String)values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_type));
    }

    /**
     * Like the other getters, it casts to String, so a value of another type under the key throws
     * ClassCastException.
     */
    public String getString3(String field) {
        return (String)values.get(field);
    }

    /**
     * Any JSON value is returned through toString, e.g. a boolean true becomes "true"; a missing
     * key gives null.
     */
    public String getStringField(JSONObject obj, String param) {
        Object value = null;
        if (obj.has(param)) {
            try {
                value = obj.get(param);
            } catch (Exception ex) {
                value = null;
            }
        }
        return (value != null) ? value.toString() : null;
    }

    public boolean usesMjpeg() {
        String liveMapping = (String)values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_live_mapping));
        if (liveMapping == null) return false;
        // Substring match, so any live mapping that contains MJPEG counts, case-sensitively.
        return liveMapping.contains("MJPEG");
    }

    /**
     * Builds an object holding the camera hash and the schedule hash under their resource field
     * names, e.g. hash "abc" with no schedule hash gives the schedule field as an empty string.
     */
    public String buildHashJson() {
        Resources resources = CameraSessionController.instance.context.getResources();
        JSONObject hashObj = new JSONObject();
        try {
            String hashFieldName = resources.getString(StringRes.json_field_camera_hash);
            final String hash = (String)values.get(hashFieldName);
            // Without a non-empty camera hash no JSON is built and null is returned.
            if (hash == null || hash.length() < 1) return null;

            String scheduleHashFieldName = resources.getString(StringRes.json_field_schedule_hash);
            final String scheduleHash = (String)values.get(scheduleHashFieldName);
            AppUtils.INSTANCE.putValue(hashObj, false, hashFieldName, hash);
            AppUtils.INSTANCE.putValue(hashObj, false, scheduleHashFieldName, scheduleHash != null ? scheduleHash : "");
        } catch (Exception ex) {
            Log.i("CameraSettings", ex.toString());
            return null;
        }
        return hashObj.toString();
    }

    /**
     * The JsonParamMap objects are added by reference, not cloned.
     */
    public CameraSettings2(HashMap<String, Object> hashMap, ArrayList<JsonParamMap> arrayList) {
        this.values.putAll(hashMap);
        this.entries.addAll(arrayList);
        this.provider = new StorageConfig(hashMap);
        initCloudEvent();
    }

    /**
     * Leaves values and entries empty, provider null and no cloud event.
     */
    public CameraSettings2() {
    }
}
