/*
 * Layers camera settings by integer stage: each stage key maps to its own field map, and
 * SparseArray keeps stages in ascending key order, so higher stages win when maps are merged or
 * searched. Writes go through putSetting, and removeAbove discards stages beyond a given one.
 */
package app.camera.settings2;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CameraSettings extends SparseArray<HashMap<String, Object>> {

    public HashMap<String, Object> flatten() {
        HashMap<String, Object> flatMap = new HashMap<>();
        for (int n = 0; n < size(); n++) {
            HashMap<String, Object> map = valueAt(n);
            if (map != null) {
                // Ascending order means later stages overwrite earlier ones: stage 1 {port=80} and
                // stage 3 {port=554} flatten to port=554.
                flatMap.putAll(map);
            }
        }
        return flatMap;
    }

    public Object findLatest(String key) {
        Object obj = null;
        // Searches from the highest stage down and returns the first value found, or null when no
        // stage has the key.
        for (int n = size() - 1; n >= 0; n--) {
            HashMap<String, Object> map = valueAt(n);
            if (map.containsKey(key)) {
                obj = map.get(key);
                break;
            }
        }
        return obj;
    }

    public void removeAbove(Integer stage) {
        // Walking backwards keeps the indices of unvisited entries valid after removeAt.
        for (int n = size() - 1; n >= 0; n--) {
            int iKey = keyAt(n);
            if (stage < iKey) {
                removeAt(n);
            }
        }
    }

    public void putSetting(String key, Object value, int stage) {
        HashMap<String, Object> map = get(stage);
        if (map == null) {
            map = new HashMap<>();
            put(stage, map);
        }

        // A null value deletes the key rather than storing null, so putAllSettings can remove
        // fields too.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        //for hikvision port handling
        try {
            String cameraType = (String) map.get("camera_type");
            String camerCamR = (String) map.get("enable_camc");
            // Only stage 2 maps of HIKVISION cameras with enable_camc "1" lose their address, port
            // and https keys; a missing or non-String field throws inside the try and the block is
            // skipped.
            if (cameraType.equals("HIKVISION") && camerCamR.equals("1") && stage == 2) {
                map.remove("camera_port");
                map.remove("camera_port_aux");
                map.remove("camera_ip");
                map.remove("use_https");
            }
        }catch (Exception e){}
    }

    public void putAllSettings(HashMap<String, Object> newGroup, int stage) {
        // override any field values with ones supplied
        Set set = newGroup.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            Object value = mentry.getValue();
            putSetting((String) mentry.getKey(), value, stage);
        }
    }
}
