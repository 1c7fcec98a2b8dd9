/*
 * Turns a string-keyed map of storage capabilities into boolean flags, two mode enums and
 * per-medium init actions. A flag is on only for the string "1"; a missing key leaves its flag
 * false and its enum null. The supported_init_actions entry holds a JSON object whose sd and nas
 * arrays each become an InitActions, so both of those fields are non-null after construction.
 */
package app.storage.config;

import app.util.AppUtils;
import java.util.HashMap;
import org.json.JSONObject;

public class StorageConfig {

    /**
     * toString writes SHARED as "EDGE_SHARED", while the constructor only accepts "SHARED", so
     * that name does not parse back.
     */
    public enum StorageRecordMode {INDEPENDENT, SHARED, EXCLUSIVE;
        @Override
        public String toString() {
            switch (this) {
                case SHARED:
                    return "EDGE_SHARED";
                case EXCLUSIVE:
                    return "EXCLUSIVE";
                case INDEPENDENT:
                default:
                    return "INDEPENDENT";
            }
        }
    };
    public enum QualityMode {EDGE_INDEPENDENT, EDGE_SHARED, CLOUD_ONLY;
        @Override
        public String toString() {
            switch (this) {
                case EDGE_INDEPENDENT:
                    return "EDGE_INDEPENDENT";
                case EDGE_SHARED:
                    return "EDGE_SHARED";
                case CLOUD_ONLY:
                default:
                    return "CLOUD_ONLY";
            }
        }
    };

    public StorageRecordMode storageRecordMode;
    public QualityMode qualityMode;
    public boolean sdEnabled;
    public boolean nasEnabled;
    public boolean multiRecord;
    public boolean sdList;
    public boolean nasList;
    public boolean sdDownload;
    public boolean nasDownload;
    public boolean sdCardSupported;

    public InitActions sdInitActions;
    public InitActions nasInitActions;

    public StorageConfig(HashMap<String, Object> storageConfig) {

        // Values are compared with equals("1"), so only a String "1" sets a flag; an Integer 1 or
        // "true" leaves it false.
        if (storageConfig.get("sd") != null)
            sdEnabled = storageConfig.get("sd").equals("1");
        if (storageConfig.get("nas") != null)
            nasEnabled = storageConfig.get("nas").equals("1");
        if (storageConfig.get("multi_cr") != null)
            multiRecord = storageConfig.get("multi_cr").equals("1");
        if (storageConfig.get("sd_list") != null)
            sdList = storageConfig.get("sd_list").equals("1");
        if (storageConfig.get("nas_list") != null)
            nasList = storageConfig.get("nas_list").equals("1");
        if (storageConfig.get("sd_download") != null)
            sdDownload = storageConfig.get("sd_download").equals("1");
        if (storageConfig.get("nas_download") != null)
            nasDownload = storageConfig.get("nas_download").equals("1");
        // Present but unmatched values fall back to INDEPENDENT, e.g. "EDGE_SHARED" gives
        // INDEPENDENT; the value must be a String or the cast throws.
        if (storageConfig.get("edge_storage_record_mode") != null) {
            String value = (String) storageConfig.get("edge_storage_record_mode");
            storageRecordMode = StorageRecordMode.INDEPENDENT;
            if(value.equals("INDEPENDENT")) {
                storageRecordMode = StorageRecordMode.INDEPENDENT;
            } else if (value.equals("SHARED")) {
                storageRecordMode = StorageRecordMode.SHARED;
            }else if (value.equals("EXCLUSIVE")) {
                storageRecordMode = StorageRecordMode.EXCLUSIVE;
            }
        }
        // Matching is exact and case-sensitive; anything other than EDGE_INDEPENDENT or
        // EDGE_SHARED, including "cloud_only", gives CLOUD_ONLY.
        if (storageConfig.get("quality_mode") != null) {
            String value = (String) storageConfig.get("quality_mode");
            qualityMode = QualityMode.CLOUD_ONLY;
            if(value.equals("EDGE_INDEPENDENT")) {
                qualityMode = QualityMode.EDGE_INDEPENDENT;
            } else if (value.equals("EDGE_SHARED")) {
                qualityMode = QualityMode.EDGE_SHARED;
            }
        }
        if (storageConfig.get("sd_card_supported") != null)
            sdCardSupported = storageConfig.get("sd_card_supported").equals("1");

        String objInitActions = (String) storageConfig.get("supported_init_actions");

        // These defaults are set first so that both fields stay non-null when the entry is absent,
        // is not an object, or fails partway.
        sdInitActions = new InitActions();
        nasInitActions = new InitActions();

        if( objInitActions != null && !objInitActions.isEmpty()) {

            Object obj = AppUtils.parseJsonOrArray(objInitActions);

            if (obj != null) {
                try {
                    // Example: {"sd":["mount","format"]} gives sd mount and format actions and an
                    // all-false nas.
                    if (obj instanceof JSONObject) {

                        if (((JSONObject) obj).has("sd"))
                            sdInitActions = new InitActions(((JSONObject) obj).getJSONArray("sd"));
                        else
                            sdInitActions = new InitActions();

                        if (((JSONObject) obj).has("nas"))
                            nasInitActions = new InitActions(((JSONObject) obj).getJSONArray("nas"));
                        else
                            nasInitActions = new InitActions();
                    }
                } catch (Exception e) {
                    // A failure reading nas after sd succeeds keeps the parsed sd actions and the
                    // default nas.
                    e.printStackTrace();
                }
            }
        } else {
            sdInitActions = new InitActions();
            nasInitActions = new InitActions();
        }
    }

}
