/*
 * Reads and writes single typed values in SharedPreferences files. get and put use the file
 * "SHARED_PREFERENCES_FILE", while getFromFile and putToFile take a file name. A read that finds
 * no value logs the miss and saves the default before returning it. All writes go through
 * writeValue, which picks the editor method from the value's runtime type and commits
 * synchronously.
 */
package app.util;

import android.content.SharedPreferences;

import app.camera.config.CameraSessionController;
import common.log.LogHelper;

import java.util.Set;

/**
 * Static wrappers over SharedPreferences. Every call reads CameraSessionController.instance.context, so
 * CameraSessionController.instance must be set first or these throw NullPointerException.
 */
public final class Preferences {

    public static final  <T> T get(String key, Object defaultValue){
        return getFromFile("SHARED_PREFERENCES_FILE", key, defaultValue);
    }

    /**
     * The stored value wins over the default. The result is cast unchecked to whatever T the
     * caller assigns, so a type mismatch surfaces as ClassCastException at the caller.
     */
    public static final <T> T getFromFile(String fileName, String key, Object defaultValue){
        Object value;
        CameraSessionController model = CameraSessionController.instance;
        // Mode 0 is Context.MODE_PRIVATE.
        final SharedPreferences prefs = model.context.getSharedPreferences(fileName, 0);
        // getAll returns the value whatever its stored type, so no typed getter has to be chosen.
        value = prefs.getAll().get(key);
        if (value == null) {
            // A null default saves nothing and returns null.
            if (defaultValue != null) {

                String str = "COULD NOT FIND SAVE FOR KEY [%s], creating save with default value [%s]";
                Object[] objArr = new Object[2];
                objArr[0] = key;
                objArr[1] = defaultValue;
                // Here value holds only the log text; the return uses defaultValue. Example: key
                // "k" and default 5 log "[k]" and "[5]".
                value = String.format(str, objArr);
                LogHelper.log("DEBUG_LOG", (String)value);

                // The default is saved into the same file it was read from.
                writeValue(key, defaultValue, prefs);
            }
        } else {
            defaultValue = value;
        }

        return (T)defaultValue;
    }

    public static final void put(String key, Object value){
        putToFile("SHARED_PREFERENCES_FILE", key, value);
    }

    public static final void putToFile(String fileName, String key, Object value){
        CameraSessionController model = CameraSessionController.instance;
        SharedPreferences prefs = model.context.getSharedPreferences(fileName, 0);
        writeValue(key, value, prefs);
    }


    /**
     * Checks Boolean, Float, Integer, Long, String and Set in that order, so an Integer and a Long
     * are stored as different types. Any other non-null type leaves the file unchanged, though
     * commit still runs. A Set must hold Strings.
     */
    public static final void writeValue(String key, Object value, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean)value).booleanValue());
        } else {
            if (value instanceof Float) {
                editor.putFloat(key, ((Number)value).floatValue());
            } else {
                if (value instanceof Integer) {
                    editor.putInt(key, ((Number)value).intValue());
                } else {
                    if (value instanceof Long) {
                        editor.putLong(key, ((Number)value).longValue());
                    } else {
                        if (value instanceof String) {
                            editor.putString(key, (String)value);
                        } else {
                            if (value instanceof Set) {
                                editor.putStringSet(key, (Set)value);
                            } else {
                                if (value == null) {
                                    // null deletes the key, as a "no value" write.
                                    editor.remove(key);
                                }
                            }
                        }
                    }
                }
            }
        }

        // commit writes to disk synchronously on the calling thread and returns whether it
        // succeeded, which is ignored here.
        editor.commit();
    }

}
