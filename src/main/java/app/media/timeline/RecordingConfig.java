/*
 * Models a camera's recording settings as enums and maps them to and from API strings. Settings
 * come either from a JSON object string, read by the first constructor, or from a CameraSettings
 * store, read by the third constructor on top of the plain second one. toJson writes them back
 * under the same keys the JSON constructor reads. The static parse methods turn incoming strings
 * into enum values and fall back to a default rather than failing, and isValid checks the result
 * before use.
 */
package app.media.timeline;

import app.camera.settings2.CameraSettings;
import app.util.AppUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordingConfig {

    /**
     * toApiValue gives each level its API string and parseQuality maps every one of those strings
     * back, so each value survives a round trip, with QUALITY_UNKNOWN written as "None Selected".
     */
    public enum VideoQuality {
        QUALITY_HD,
        QUALITY_HIGH,
        QUALITY_MEDIUM,
        QUALITY_MOBILE,
        QUALITY_HD_1080P,
        QUALITY_HD_720P,
        QUALITY_SD_4CIF,
        QUALITY_SD_480P,
        QUALITY_LOW_BANDWIDTH,
        QUALITY_1280_1280,
        QUALITY_2048_2048,
        QUALITY_640_640,
        QUALITY_3MP,
        QUALITY_4MP,
        QUALITY_UNKNOWN;

        public String toApiValue() {
            switch (this) {
                case QUALITY_HD:
                    return "HD";
                case QUALITY_HIGH:
                    return "HIGH";
                case QUALITY_MEDIUM:
                    return "MEDIUM";
                case QUALITY_MOBILE:
                    return "MOBILE";
                case QUALITY_HD_1080P:
                    return "HD-1080P";
                case QUALITY_HD_720P:
                    return "HD-720P";
                case QUALITY_SD_4CIF:
                    return "4CIF";
                case QUALITY_SD_480P:
                    return "SD-480P";
                case QUALITY_LOW_BANDWIDTH:
                    return "BANDWIDTH";
                case QUALITY_1280_1280:
                    return "RES-1280x1280";
                case QUALITY_2048_2048:
                    return "RES-2048x2048";
                case QUALITY_640_640:
                    return "RES-640x640";
                case QUALITY_3MP:
                    return  "3MP";
                case QUALITY_4MP:
                    return "4MP";
                case QUALITY_UNKNOWN:
                default:
                    return "None Selected";
            }
        }
    }

    /**
     * Only CONTINUOUS survives a round trip through parseRecordMode: "MOTION" and "TRIGGERED" both
     * parse to RECORD_MODE_TRIGGERED.
     */
    public enum RecordMode {
        RECORD_MODE_MOTION, RECORD_MODE_CONTINUOUS, RECORD_MODE_TRIGGERED;

        public java.lang.String toApiValue() {
            switch (this) {
                case RECORD_MODE_MOTION:
                    return "MOTION";
                case RECORD_MODE_CONTINUOUS:
                    return "CONTINUOUS";
                case RECORD_MODE_TRIGGERED:
                    return "TRIGGERED";
                default:
                    return "MOTION";
            }
        }
    }

    /**
     * There is no toApiValue here; toJson spells these out itself and parseCaptureMode reads the
     * same words back, with anything else becoming CAPTURE_MODE_UNKNOWN.
     */
    public enum CaptureMode {
        CAPTURE_MODE_IMAGE, CAPTURE_MODE_VIDEO, CAPTURE_MODE_BOTH, CAPTURE_MODE_CONTINUOUS, CAPTURE_MODE_UNKNOWN;
    }

    public enum StorageLocation {
        STORAGE_NONE, STORAGE_CLOUD, STORAGE_NAS, STORAGE_SD;

        /**
         * These event names differ from the storage_location words toJson writes; STORAGE_NONE and
         * STORAGE_CLOUD both give "cloud_event".
         */
        public String toApiValue() {
            switch (this) {
                case STORAGE_NAS:
                    return "nas_event";
                case STORAGE_SD:
                    return "sd_event";
                case STORAGE_CLOUD:
                case STORAGE_NONE:
                default:
                    return "cloud_event";
            }
        }

    }

    /**
     * Matches case-insensitively and takes aliases beside the API strings, e.g. "Standard" and
     * "SD_480P" both give QUALITY_SD_480P and "640x640" gives QUALITY_640_640; null or an
     * unmatched string returns QUALITY_UNKNOWN.
     */
    public static VideoQuality parseQuality(String quality) {
        VideoQuality mode = VideoQuality.QUALITY_UNKNOWN;

        if (quality != null) {
            if (quality.equalsIgnoreCase("HD")) {
                mode = VideoQuality.QUALITY_HD;
            } else if (quality.equalsIgnoreCase("HIGH")) {
                mode = VideoQuality.QUALITY_HIGH;
            } else if (quality.equalsIgnoreCase("MEDIUM")) {
                mode = VideoQuality.QUALITY_MEDIUM;
            } else if (quality.equalsIgnoreCase("MOBILE")) {
                mode = VideoQuality.QUALITY_MOBILE;
            } else if (quality.equalsIgnoreCase("HD-720P")) {
                mode = VideoQuality.QUALITY_HD_720P;
            } else if (quality.equalsIgnoreCase("HD-1080P")) {
                mode = VideoQuality.QUALITY_HD_1080P;
            }
            else if (quality.equalsIgnoreCase("SD-480P")) {
                mode = VideoQuality.QUALITY_SD_480P;
            } else if (quality.equalsIgnoreCase("4CIF")) {
                mode = VideoQuality.QUALITY_SD_4CIF;
            } else if (quality.equalsIgnoreCase("SD_480P") ||
                    quality.equalsIgnoreCase("Standard")
            ) {
                mode = VideoQuality.QUALITY_SD_480P;

            } else if (quality.equalsIgnoreCase("BANDWIDTH") ||
                    quality.equalsIgnoreCase("Low Bandwidth")
            ) {
                mode = VideoQuality.QUALITY_LOW_BANDWIDTH;
            } else if (quality.equalsIgnoreCase("RES-1280x1280") ||
                    quality.equalsIgnoreCase("1280x1280")) {
                mode = VideoQuality.QUALITY_1280_1280;
            } else if (quality.equalsIgnoreCase("RES-2048x2048") ||
                    quality.equalsIgnoreCase("2048x2048")) {
                mode = VideoQuality.QUALITY_2048_2048;
            } else if (quality.equalsIgnoreCase("RES-640x640") ||
                    quality.equalsIgnoreCase("640x640")) {
                mode = VideoQuality.QUALITY_640_640;
            }
            else if (quality.equalsIgnoreCase("3MP")){
                mode = VideoQuality.QUALITY_3MP;
            }
            else if (quality.equalsIgnoreCase("4MP")){
                mode = VideoQuality.QUALITY_4MP;
            }
        }

        return mode;
    }

    /**
     * Case-insensitive; null or any other word, including "UNKNOWN", returns CAPTURE_MODE_UNKNOWN.
     */
    public static CaptureMode parseCaptureMode(String captureMode) {
        CaptureMode mode = CaptureMode.CAPTURE_MODE_UNKNOWN;

        if (captureMode != null) {
            if (captureMode.equalsIgnoreCase("IMAGE")) {
                mode = CaptureMode.CAPTURE_MODE_IMAGE;
            } else if (captureMode.equalsIgnoreCase("VIDEO")) {
                mode = CaptureMode.CAPTURE_MODE_VIDEO;
            } else if (captureMode.equalsIgnoreCase("BOTH")) {
                mode = CaptureMode.CAPTURE_MODE_BOTH;
            } else if (captureMode.equalsIgnoreCase("CONTINUOUS")) {
                mode = CaptureMode.CAPTURE_MODE_CONTINUOUS;
            }
        }

        return mode;
    }

    public static RecordMode parseRecordMode(String recordMode) {
        // Only a null input keeps RECORD_MODE_MOTION; any non-null string other than "CONTINUOUS"
        // in any case becomes RECORD_MODE_TRIGGERED, e.g. "motion" gives TRIGGERED.
        RecordMode mode = RecordMode.RECORD_MODE_MOTION;

        if (recordMode != null) {
            if (recordMode.equalsIgnoreCase("CONTINUOUS")) {
                mode = RecordMode.RECORD_MODE_CONTINUOUS;
            } else {
                mode = RecordMode.RECORD_MODE_TRIGGERED;
            }
        }

        return mode;
    }
    /**
     * The recording is enabled
     */
    public boolean enabled = false;

    /**
     * The storage location for recordings
     */
    public StorageLocation storageLocation = StorageLocation.STORAGE_CLOUD;

    /**
     * The desired recording video quality
     */
    public VideoQuality quality = VideoQuality.QUALITY_UNKNOWN;

    /**
     * The recording mode
     */
    public RecordMode recordMode = RecordMode.RECORD_MODE_TRIGGERED;

    /**
     * The desired recording capture mode
     */
    public CaptureMode captureMode = CaptureMode.CAPTURE_MODE_VIDEO;

    /**
     * The media triggers
     */
    public List<String> mediaTriggers = new ArrayList<String>();

    /**
     * Reads a JSON object string; sLoc is used only when the string is null or empty, otherwise
     * storage stays cloud unless the JSON names another location. Each key is optional and a
     * missing one leaves its default.
     */
    public RecordingConfig(String configJson, StorageLocation sLoc) {

        // quality and storageLocation are not reset here and keep their field defaults,
        // QUALITY_UNKNOWN and STORAGE_CLOUD.
        enabled = false;
        recordMode = RecordMode.RECORD_MODE_TRIGGERED;
        captureMode = CaptureMode.CAPTURE_MODE_VIDEO;
        mediaTriggers = new ArrayList<String>();

        if (configJson != null && !configJson.isEmpty()) {

            Object obj = AppUtils.parseJsonOrArray(configJson);

            if (obj != null) {
                try {
                // A top-level JSON array parses but is ignored, leaving every default in place.
                if (obj instanceof JSONObject) {

                    if ( ((JSONObject) obj).has("enabled"))
                        enabled = ((JSONObject) obj).getBoolean("enabled");

                    if ( ((JSONObject) obj).has("storage_location")) {
                        String sLocation = ((JSONObject) obj).getString("storage_location");
                        StorageLocation configSLoc;
                        configSLoc = StorageLocation.STORAGE_CLOUD;
                        // Only NETWORK_SHARE and SD_CARD, in any case, change the location; any
                        // other word, such as CLOUD, gives STORAGE_CLOUD.
                        if (sLocation.equalsIgnoreCase("NETWORK_SHARE")) {
                            configSLoc = StorageLocation.STORAGE_NAS;
                        } else if (sLocation.equalsIgnoreCase("SD_CARD")) {
                            configSLoc = StorageLocation.STORAGE_SD;
                        }
                        storageLocation = configSLoc;
                    }

                    if (((JSONObject) obj).has("quality"))
                        quality = parseQuality(((JSONObject) obj).getString("quality"));

                    if (((JSONObject) obj).has("record_mode"))
                        recordMode = parseRecordMode(((JSONObject) obj).getString("record_mode"));

                    if (((JSONObject) obj).has("capture_mode"))
                        captureMode = parseCaptureMode(((JSONObject) obj).getString("capture_mode"));

                    if (((JSONObject) obj).has("media_triggers")) {
                        JSONArray triggers = ((JSONObject) obj).getJSONArray("media_triggers");

                        // Triggers are appended in array order, with duplicates kept.
                        for (int x = 0; x < triggers.length(); x++)
                            mediaTriggers.add(triggers.getString(x));
                    }
                }
                } catch (Exception e) {
                    // A wrongly typed value stops reading at that key: fields set before it keep
                    // their new values and later keys are skipped.
                    e.printStackTrace();
                }
            }
        } else {
            storageLocation = sLoc;
        }

        // Runs after any parsing, so a config built here that ends TRIGGERED never has an empty
        // trigger list; e.g. null input gives storage from sLoc, RECORD_MODE_TRIGGERED and
        // triggers ["MOTION"], while {"record_mode":"CONTINUOUS"} leaves the list empty.
        if (recordMode == RecordMode.RECORD_MODE_TRIGGERED && mediaTriggers.size() < 1)
            mediaTriggers.add(RecordMode.RECORD_MODE_MOTION.toApiValue());
    }

    /**
     * Builds a config with the given storage and enabled flag and every other field at its
     * default: unknown quality, triggered recording, video capture and an empty trigger list, with
     * no MOTION trigger added.
     */
    public RecordingConfig(StorageLocation storage, boolean enable) {
        enabled = false;;
        storageLocation = StorageLocation.STORAGE_CLOUD;
        quality = VideoQuality.QUALITY_UNKNOWN;
        recordMode = RecordMode.RECORD_MODE_TRIGGERED;
        captureMode = CaptureMode.CAPTURE_MODE_VIDEO;
        mediaTriggers = new ArrayList<String>();

        storageLocation = storage;
        enabled = enable;
    }


    /**
     * Starts from the two-argument constructor and overlays values read from metaValues, which
     * must be non-null; each value read is cast to String, so a non-string entry throws
     * ClassCastException.
     */
    public RecordingConfig(StorageLocation storage, boolean enable, CameraSettings metaValues) {
        this(storage, enable);

        recordMode = RecordMode.RECORD_MODE_TRIGGERED;
        captureMode = CaptureMode.CAPTURE_MODE_VIDEO;

        if (metaValues.findLatest("camera_quality") != null)
            quality = parseQuality((String) metaValues.findLatest("camera_quality"));

        // A missing capture_mode gives video; a present but unrecognised one gives
        // CAPTURE_MODE_UNKNOWN, which makes isValid return false.
        if (metaValues.findLatest("capture_mode") != null)
            captureMode = parseCaptureMode((String) metaValues.findLatest("capture_mode"));
        else
            captureMode = CaptureMode.CAPTURE_MODE_VIDEO;

        recordMode = RecordMode.RECORD_MODE_TRIGGERED;
        // Unlike parseRecordMode, a missing record_mode gives TRIGGERED here rather than MOTION;
        // only CONTINUOUS, in any case, switches it.
        if (metaValues.findLatest("record_mode") != null &&
                ((String) metaValues.findLatest("record_mode")).equalsIgnoreCase("CONTINUOUS"))
            recordMode = RecordMode.RECORD_MODE_CONTINUOUS;

        // When present, camera_status overrides the enable argument: "ENABLED" in any case gives
        // true, any other word false.
        if (metaValues.findLatest("camera_status") != null) {
            enabled = ((String) metaValues.findLatest("camera_status")).equalsIgnoreCase("ENABLED");
        }
    }

    /**
     * Returns null instead of a partial object if any put throws JSONException.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("enabled", enabled ? Boolean.TRUE : Boolean.FALSE);

            // These storage words are the ones the JSON constructor reads back; STORAGE_NONE falls
            // to the default and is written as CLOUD.
            String sLocation = "CLOUD";
            switch(storageLocation) {

                case STORAGE_NAS:
                    sLocation = "NETWORK_SHARE";
                    break;
                case STORAGE_SD:
                    sLocation = "SD_CARD";
                    break;
                case STORAGE_CLOUD:
                default:
                    sLocation = "CLOUD";
            }

            json.put("storage_location", sLocation);

            json.put("quality", quality.toApiValue());
            // Reading this back through the JSON constructor turns MOTION into TRIGGERED, as
            // parseRecordMode does.
            json.put("record_mode", recordMode.toApiValue());

            String captureType = "UNKNOWN";
            switch(captureMode) {
                case CAPTURE_MODE_BOTH:
                    captureType = "BOTH";
                    break;
                case CAPTURE_MODE_IMAGE:
                    captureType = "IMAGE";
                    break;
                case CAPTURE_MODE_VIDEO:
                    captureType = "VIDEO";
                    break;
                case CAPTURE_MODE_CONTINUOUS:
                    captureType = "CONTINUOUS";
                    break;
                case CAPTURE_MODE_UNKNOWN:
                default:
                    captureType = "UNKNOWN";
            }
            json.put("capture_mode", captureType);
            // Written as a JSON array of the trigger strings, e.g. ["MOTION"] for a default
            // triggered config from the JSON constructor.
            json.put("media_triggers", new JSONArray(this.mediaTriggers));
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * Whether capture mode and record mode are set and, if requested, the quality too.
     */
    public boolean isValid(boolean requireQuality) {
        boolean captureValid = captureMode != null && captureMode != CaptureMode.CAPTURE_MODE_UNKNOWN;
        boolean recordValid = recordMode != null;
        // With requireQuality false, quality is not checked; e.g. unknown quality, video capture
        // and triggered mode give true, but give false when requireQuality is true.
        boolean qualityValid = (quality != null && quality != VideoQuality.QUALITY_UNKNOWN) || !requireQuality;
        return captureValid && recordValid && qualityValid;
    }
}
