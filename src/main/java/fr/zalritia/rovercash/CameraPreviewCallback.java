/*
 * Receives raw camera preview data together with its resolution, format and timing.
 */
package fr.zalritia.rovercash;

import android.graphics.Point;

public interface CameraPreviewCallback {
    boolean cameraPreviewCallback(byte[] data, Point resolution, int format, int orientation, int millisPer, int fps);
}
