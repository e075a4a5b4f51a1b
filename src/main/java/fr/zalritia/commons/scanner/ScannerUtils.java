/*
 * Collects barcodes from several sources and hands each to one BarCodeListener. Hardware key
 * events are redirected into a hidden EditText and submitted on Enter; a Unitech scan broadcast
 * receiver and the favourite printer's barcode listener also feed it. start wires all of these and
 * destroy unwires them, and pause or destroy callbacks both call destroy. Static helpers
 * separately request the camera permission and open a CameraScanner, using Google Vision only in
 * tablet mode with Play services available and ZBar otherwise.
 */
package fr.zalritia.commons.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;
import fr.zalritia.core.utils.receiver.BarCodeReceiver;
import fr.zalritia.tpe.utils.Utils;

public class ScannerUtils implements ActivityListener.OnActivityResultListener, ActivityListener.OnDestroyListener, ActivityListener.OnPauseListener, TextView.OnEditorActionListener, View.OnKeyListener, BarCodeReceiver.UnitechScanListener {

    private BarCodeReceiver receiver;
    private Activity activity;
    private ActivityListenable activityListenable;
    private ActivityListener activityListener;

    /**
     * Never added to a layout; it only collects redirected key events until Enter submits them.
     */
    private EditText txtListener;
    private BarCodeListener scanBarCodeListener;

    public ScannerUtils(BarCodeListener scanBarCodeListener) {
        this.scanBarCodeListener = scanBarCodeListener;
    }

    /**
     * activity is assigned first because addKeyListeners reads its configuration, and the hidden
     * field is created afterwards; it must exist before any key reaches onKey.
     */
    public void start(Activity activity) {
        this.activity = activity;
        addKeyListeners(activity.getWindow().getDecorView());
        txtListener = new EditText(activity);
        txtListener.setOnEditorActionListener(this);
        txtListener.setFocusable(true);
        txtListener.requestFocus();
        startScanListening();
    }

    public void setListener(BarCodeListener barCodeListener) {
        this.scanBarCodeListener = barCodeListener;
    }

    /**
     * Calling destroy more than once is harmless: the printer lookup and the receiver and listener
     * checks tolerate repeats.
     */
    public void destroy() {
        stopScanListening();
        activity = null;
        stopListenUnitech();
        if (activityListenable != null) {
            activityListenable.removeActivityListener(activityListener);
            activityListenable = null;
            activityListener = null;
        }
    }

    private void startScanListening() {
        startListenActivePrinter();
        startListenUnitech();
    }

    private void stopScanListening() {
        stopListenActivePrinter();
        DeviceModel.get().stopScanner();
    }

    /**
     * Every source ends here; codes are dropped while no listener is set.
     */
    @Override
    public void onScanBarCode(String barcode) {
        if (scanBarCodeListener != null) {
            scanBarCodeListener.onBarCodeScanned(barcode);
        }
    }

    /**
     * Walks the view tree as it is when start runs and puts the listener only on leaf views, and
     * only when the configuration reports no hardware keyboard; views added later are not covered.
     */
    private void addKeyListeners(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                addKeyListeners(group.getChildAt(i));
            }
        } else if (!isHardwareKeyboardAvailable()) {
            v.setOnKeyListener(this);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back and soft-keyboard events pass through, so navigation and normal typing in real
        // fields still work.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (KeyboardUtils.isSoftKeyboard(event.getFlags())) {
            return false;
        }
        // Keys from other views are copied into the hidden field, and returning true keeps them
        // from reaching the view that had focus.
        if (v != txtListener) {
            txtListener.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean toReturn = false;
        // Only a hardware Enter key-down submits the text; editor actions that come without an
        // event, such as IME Done, are not consumed.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            onScanBarCode(txtListener.getText().toString());
            txtListener.setText("");
            toReturn = true;
        }
        return toReturn;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Never consumes a result, letting other listeners handle it.
        return false;
    }

    @Override
    public void onFragmentPause() {
        destroy();
    }

    @Override
    public void onFragmentDestroy() {
        destroy();
    }

    private void startListenUnitech() {
        receiver = new BarCodeReceiver();
        receiver.setListener(this);

        //init Unitech scanner
        Bundle bundle = new Bundle();
        // Broadcasts the Unitech scan2key_settings action with scan2key set to true, to configure
        // the Unitech scan service.
        bundle.putBoolean("scan2key", true);
        Intent intent = new Intent().setAction("unitech.scanservice.scan2key_settings").putExtras(bundle);
        activity.sendBroadcast(intent);
    }

    private void stopListenUnitech() {
        if (receiver != null) {
            receiver.unregister();
        }
    }



    private void startListenActivePrinter() {
        // The favourite printer is looked up on a worker thread here, while
        // stopListenActivePrinter looks it up on the calling thread.
        Utils.ThreadUtils.createAndStart(ScannerUtils.class, "startListenActivePrinter", new Runnable() {
            @Override
            public void run() {
                LMBAbstractPrinter abstractPrinter = LMBPrinterUtils.getFavoriPrinter();
                if (abstractPrinter != null) {
                    abstractPrinter.setBarcodeListener(activePrinterListener);
                }
            }
        });
    }

    private void stopListenActivePrinter() {
        LMBAbstractPrinter abstractPrinter = LMBPrinterUtils.getFavoriPrinter();
        if (abstractPrinter == null) return;
        abstractPrinter.removeListener();
    }

    private boolean isHardwareKeyboardAvailable() {
        return activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

//Listeners
    private BarCodeListener activePrinterListener = new BarCodeListener() {
        @Override
        public void onBarCodeScanned(String barcode) {
            onScanBarCode(barcode);
        }
    };

//Caméra
    public static void startCamera(final Activity activity, BarCodeListener listener) {
        // Defaults to Popup mode without the null callback on close.
        startCamera(activity, CameraScanner.SCAN_MODE.Popup, listener);
    }

    public static boolean startCamera(final Activity activity, final CameraScanner.SCAN_MODE scanerMode, BarCodeListener listener) {
        return startCamera(activity, scanerMode, listener, false);
    }

    /**
     * Cette méthode affiche la caméra si toutes les autorisations sont accordées et appelle scanListener ScanBarCode
     * avec les informations récupérées. Si callListenerOnNull = true, scanListener ScanBarcode sera également appelée
     * avec null à la fermeture du scanner.
     */
    public static boolean startCamera(final Activity activity, final CameraScanner.SCAN_MODE scanerMode, BarCodeListener listener, boolean callListenerOnNull) {
        // Returns false at once when a scan is already active; otherwise true, even if the
        // permission is later refused, so true only means a request was made.
        if (CameraScanner.isScanning()) return false;
        getCameraScanner(activity, scanerMode, listener, new GetCameraListener() {
            @Override
            public void onResult(CameraScanner cameraScanner) {
                cameraScanner.setCallListenerOnNull(callListenerOnNull);
                cameraScanner.start();
            }
        }, null);
        return true;
    }

    public static void getCameraScanner(final Activity activity, final CameraScanner.SCAN_MODE scanerMode, final BarCodeListener scanBarCodeListener, final GetCameraListener listener, final Runnable onPermissionRefused) {
        // Returns silently while another scanner is active, so neither listener is ever called.
        if (CameraScanner.isScanning()) return;
        AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                CameraScanner cameraScanner;
                boolean hasGoogle = isGoogleApiAvailable(activity);
                // Example: phone mode with Play services gives ZBar, tablet mode without them
                // gives ZBar, and only tablet mode with them gives Google Vision.
                if (!hasGoogle || !CommonsCore.isTabMode()) { // Google Vision uniquement en mode Tab
                    cameraScanner = new CameraScannerZbar(activity, scanerMode, scanBarCodeListener);
                } else {
                    cameraScanner = new CameraScannerGoogleVision(activity, scanerMode, scanBarCodeListener);
                }
                listener.onResult(cameraScanner);

            }

            @Override
            public void onPermissionsRefused() {
                Toast.makeText(activity, activity.getResources().getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                // The refusal callback is optional; startCamera passes null, so there only the
                // toast is shown.
                if (onPermissionRefused != null) {
                    onPermissionRefused.run();
                }
            }
        }, Manifest.permission.CAMERA);
    }

    public static boolean isGoogleApiAvailable(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts; any other status, such as a required update, means unavailable and
        // falls back to ZBar.
        return result == ConnectionResult.SUCCESS;
    }

    public interface GetCameraListener {
        void onResult(CameraScanner scannerView);
    }
}
