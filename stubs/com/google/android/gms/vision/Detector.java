// Stand-in for com.google.android.gms.vision.Detector of Google Play services (AARs on Google's own repository, which this build cannot reach).
// A detector takes camera frames (NV21), finds items in them and hands each frame's items to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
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

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        synchronized (this) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }

    /** Finds the items in one NV21 frame. */
    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    void receiveFrame(byte[] nv21, int width, int height) {
        Processor<T> p;
        synchronized (this) {
            p = processor;
        }
        if (p != null) {
            p.receiveDetections(new Detections<>(detect(nv21, width, height)));
        }
    }

    public void release() {
        synchronized (this) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }
}
