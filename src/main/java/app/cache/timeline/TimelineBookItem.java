/*
 * Wraps one CameraItem as a timeline entry. Equality and hash code depend only on the camera, with
 * null handled on both sides, so two items holding equal cameras count as the same entry; toString
 * prints the camera.
 */
package app.cache.timeline;

import app.camera.settings2.CameraItem;

import app.text.LogBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineBookItem {

    public CameraItem camera;

    public TimelineBookItem(CameraItem camera) {
        super();
        this.camera = camera;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if ((other instanceof TimelineBookItem)) {
                TimelineBookItem otherItem = (TimelineBookItem) other;
                return Intrinsics.areEqual(this.camera, otherItem.camera);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        CameraItem camera = this.camera;
        // A null camera hashes to 0, in line with equals treating two null cameras as equal.
        return camera != null ? camera.hashCode() : 0;
    }

    @Override
    public final String toString() {
        StringBuilder builder = (LogBuilder.newBuilder("TimelineBookItem(camera=").append(this.camera)).append(")");
        return builder.toString();
    }

}
