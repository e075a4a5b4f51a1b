// Stand-in for com.google.android.gms.vision.CameraSource of Google Play services (AARs on Google's own repository, which this build cannot reach).
// It opens the camera with android.hardware.Camera, shows the preview on the given surface and passes each preview
// frame to the detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private final int facing;
    private final float requestedFps;
    private final boolean autoFocus;
    private Camera camera;

    private CameraSource(Builder builder) {
        detector = builder.detector;
        facing = builder.facing;
        requestedFps = builder.requestedFps;
        autoFocus = builder.autoFocus;
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == (facing == CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            throw new IOException("No camera facing " + facing);
        }
        Camera c = Camera.open(id);
        if (c == null) {
            throw new IOException("Could not open camera " + id);
        }
        Camera.Parameters parameters = c.getParameters();
        int fpsTimesThousand = (int) (requestedFps * 1000);
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                if (range[0] <= fpsTimesThousand && fpsTimesThousand <= range[1]) {
                    parameters.setPreviewFpsRange(range[0], range[1]);
                    break;
                }
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        c.setParameters(parameters);
        c.setPreviewDisplay(holder);
        // Each preview frame is decoded here, synchronously on the camera's callback thread,
        // whereas the Play services class hands frames to its own processing thread and skips
        // frames while the detector is still busy.
        c.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                detector.receiveFrame(data, size.width, size.height);
            }
        });
        c.startPreview();
        camera = c;
        return this;
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private float requestedFps = 30.0f;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.requestedFps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
