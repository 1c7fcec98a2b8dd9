// Stand-in for the Mobile Vision Detector (Play services, not served here): finds items in a
// camera frame and hands them to the processor registered on it.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    public final Object processorLock = new Object();
    public Processor<T> processor;

    /** Finds the items in one greyscale (or NV21, luminance first) frame. */
    public abstract SparseArray<T> detect(byte[] luminance, int width, int height);

    public void receiveFrame(byte[] luminance, int width, int height) {
        SparseArray<T> items = detect(luminance, width, height);
        synchronized (processorLock) {
            if (processor != null) {
                processor.receiveDetections(new Detections<>(items));
            }
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
