/*
 * Wraps one CameraSettings2 record for lists and lookups. Ordering, equality and hashing all come
 * from the record's camera hash. The string getters read fields from the record's values map,
 * using keys loaded from string resources through the CameraSessionController singleton, so that
 * controller and its context must be set up before they are called. Snapshot URLs are built from
 * the hash plus a stream URL that only the first two snapshot sizes have. The same URL is used
 * both to load a cached thumbnail and to evict it.
 */
package app.camera.settings2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.storage.config.StorageConfig;
import app.cache.ImageLoader;
import app.snapshot.SnapshotManager;
import app.snapshot.SnapshotManager.SnapshotSize;
import app.R;
import app.util.AppUtils;
import com.squareup.picasso.Target;

import java.text.Collator;

public class CameraItem implements Comparable<Object> {

    public enum MountPosition {
        WALL,
        CEILING,
        GROUND
    }

    public static class CameraInfoHolder {
        public String label = null;
        public MountPosition position;
    }

    /**
     * Mutable holder so the anonymous Target in loadThumbnail can store the bitmap, since a
     * captured local variable cannot be reassigned.
     */
    public class Thumbnail {
        public Bitmap bitmap;
    }

    public CameraItem(CameraSettings2 data) {
        this.data = data;
    }

    public CameraSettings2 data = null;

    /**
     * Compare the camera hash of this instance with another
     *
     * @param another the other object to compare
     * @return the collator comparison of both camera hashes
     */
    @Override
    public int compareTo(Object another) {
        // Collator applies the default locale's collation rules rather than plain char order; an
        // argument that is not a CameraItem fails at the cast below.
        final Collator collator = Collator.getInstance();
        CameraItem a = (CameraItem) another;
        return collator.compare(this.data.getCameraHash(), a.data.getCameraHash());
    }

    /**
     * Two instances are the same if they share the same camera hash.
     *
     * @param o the other object
     * @return true if they are the same
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CameraItem) {
            CameraItem other = (CameraItem) o;
            return this.data.getCameraHash().equals(other.data.getCameraHash());
        }
        return false;
    }

    @Override
    public int hashCode() {
        String hash = this.data.getCameraHash();
        // A null hash gives 0, so items whose hashes match still share a hash code.
        return hash == null ? 0 : hash.hashCode();
    }

    public String toString() {
        return "Camera Name: " + data.getCameraName();
    }

    public final Object getValue(String name) {
        // Returns null both when there is no record and when the key is absent from its values.
        if (data != null) {
            return (String) data.values.get(name);
        }
        else {
            return null;
        }
    }

    public boolean isAnalyticEnabled(String type){
        String ivaStr = String.format("%s_analytic", type);
        Log.e("s_analytic1=>", type + "=>" + ivaStr +"=>"+data.getString3(ivaStr.toLowerCase()));
        // The key is "<type>_analytic" lower-cased, so type "Motion" reads "motion_analytic";
        // AppUtils.isTrueValue judges the stored string.
        return AppUtils.INSTANCE.isTrueValue(data.getString3(ivaStr.toLowerCase()));
    }

    public boolean hasCapability(){
        if( this.data != null && this.data.getCapabilities() != null) {
            org.json.JSONObject capabilities = this.data.getCapabilities();
            try {
                // The capability key name comes from a string resource; a missing key or
                // non-boolean value throws JSONException, which ends in the false return below.
                String analyticName = CameraSessionController.instance.context.getString(R.string.CAMERA_CAPABILITIES_ANALYTICS_NEW);
                return capabilities.getBoolean(analyticName);
            } catch (org.json.JSONException err) {
                err.printStackTrace();
            }
        }
        return false;
    }

    public String getStreamUrl(SnapshotSize snapshotSize) {
        if (data == null) {
            // A null record fails here at once, even for sizes that would otherwise give null.
            throw new NullPointerException();
        }
        // only the first two snapshot sizes have a stream url
        int ordinal = snapshotSize.ordinal();
        // Example: ordinal 1 returns the record's stream URL, ordinal 2 returns null.
        return ordinal == 0 || ordinal == 1 ? data.getStreamUrl() : null;
    }

    public String getName() {
        // Each field key comes from a string resource, so the JSON field name each getter reads is
        // set by that resource.
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_name);
        return (String) getValue(key);
    }

    public String getModel() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_model);
        return (String) getValue(key);
    }

    public String getUsername() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_username);
        return (String) getValue(key);
    }

    public String getLabels() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_labels);
        return (String) getValue(key);
    }

    public String getHash() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_hash);
        return (String) getValue(key);
    }

    public String getPassword() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_password);
        return (String) getValue(key);
    }

    public String getToken() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_token);
        return (String) getValue(key);
    }

    public String getQuality() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_quality);
        return (String) getValue(key);
    }

    public String getType() {
        String key = CameraSessionController.instance.context.getResources().getString(R.string.json_field_camera_type);
        return (String) getValue(key);
    }

    public int getZoneCount() {
        // String.valueOf turns a missing entry into the text "null", which the next check turns
        // into the default of 1; a stored 4 gives 4.
        String zoneCountStr = String.valueOf(data.copyValues().get("analytics_iva_zone_count"));

        if (zoneCountStr == "null") {
            return 1;
        }
        // A value that is not a decimal integer throws NumberFormatException.
        return Integer.parseInt(zoneCountStr);
    }

    public StorageConfig getConfig() {
        return data != null ? data.provider : null;
    }

    public void removeThumbnail(SnapshotSize size) {
        // remove image from cache
        String url = SnapshotManager.instance.buildSnapshotUrl(getHash(), getStreamUrl(size), null);
        ImageLoader.instance.evict(url);
    }

    public Bitmap loadThumbnail(SnapshotSize size, int width, int height) {
        final Thumbnail thumbnail = new Thumbnail();
        // The failure and prepare callbacks do nothing, so thumbnail.bitmap stays null when the
        // load fails.
        Target target = new Target() {
            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                thumbnail.bitmap = bitmap;
            }

            public void onBitmapFailed(Drawable errorDrawable) {
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // trigger load snapshot image (synchronous)
        String url = SnapshotManager.instance.buildSnapshotUrl(getHash(), getStreamUrl(size), null);
        ImageLoader.instance.loadOffline(url, width, height, target);

        // Returns whatever onBitmapLoaded stored before loadOffline returned, or null if the load
        // failed or finished later.
        return thumbnail.bitmap;
    }
}
