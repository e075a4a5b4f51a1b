/*
 * Camera scanner built on Google Play services Vision. startScan creates a detector for all
 * barcode formats and a back-facing camera source. It ties the camera to the SurfaceView's
 * lifecycle and installs a processor that reports the first code found. addScanView must run
 * before startScan, because startCamera registers callbacks on cameraView; CameraScanner.start
 * guarantees this order. isScanFinished limits each instance to one reported code.
 */
package fr.zalritia.commons.scanner;

import android.app.Activity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import fr.zalritia.core.barcode.BarCodeListener;

import java.io.IOException;

public class CameraScannerGoogleVision extends CameraScanner {
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private SurfaceView cameraView;
    /**
     * Set when the first code is handed over and never reset, so later frames are ignored for the
     * life of this instance.
     */
    private boolean isScanFinished = false;

    public CameraScannerGoogleVision(Activity activity, SCAN_MODE scanMode, BarCodeListener barCodeListener) {
        super(activity, scanMode, barCodeListener);
    }

    @Override
    protected void startScan() {
        barcodeDetector = new BarcodeDetector.Builder(activity)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // Back camera at a requested 30 fps with autofocus, feeding frames to barcodeDetector.
        cameraSource = new CameraSource
                .Builder(activity, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(30.0f)
                .setAutoFocusEnabled(true)
                .build();
        startCamera();
        startCodeDetector();
    }

    @Override
    protected void addScanView() {
        cameraView = new SurfaceView(activity);
        viewGroup.removeAllViews();
        viewGroup.addView(cameraView);
    }

    private void startCamera() {
        // Captured in locals so the detach listener releases exactly the objects created for this
        // scan.
        final CameraSource source = cameraSource;
        final BarcodeDetector detector = barcodeDetector;
        // Releases the camera source and the detector once the scan view leaves its window.
        cameraView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // The listener removes itself, so the source and the detector are released only
                // once.
                view.removeOnAttachStateChangeListener(this);
                source.release();
                detector.release();
            }
        });
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The camera can only start once the surface exists; a failure is printed and
                    // the scanner stays open with no preview.
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only stops the camera here; releasing its resources is left to the detach
                // listener.
                cameraSource.stop();
            }
        });
    }

    private void startCodeDetector() {
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Detections arrive off the UI thread, so the flag is set here before posting,
                // which keeps frames that arrive later from posting a second result; with several
                // codes in view, the item at index 0 of the sparse array is taken.
                if (!isScanFinished && barcodes.size() > 0) {
                    isScanFinished = true;
                    final String codeBarre = barcodes.valueAt(0).displayValue;
                    activity.runOnUiThread(() -> {
                        // The code is delivered before closing, so the optional null callback from
                        // closeScanner always follows the real code.
                        scanListener.onBarCodeScanned(codeBarre);
                        CameraScannerGoogleVision.this.closeScanner();
                    });
                }

            }
        });
    }
}
