/*
 * Base class for camera barcode scanners. It hosts a scan view supplied by a subclass, either in a
 * dialog (Fullscreen, Popup) or in a ViewGroup supplied by the caller (View). Subclasses fill
 * viewGroup in addScanView and begin decoding in startScan, reporting through scanListener. start
 * builds the view, raises a static isScanning flag shared by all instances, then calls startScan;
 * closeScanner lowers the flag and tears the view down. In View mode setView must be called before
 * start.
 */
package fr.zalritia.commons.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;

public abstract class CameraScanner {
    /**
     * Static, so ScannerUtils can refuse to open a second scanner while any instance is active.
     */
    private static boolean isScanning = false;
    private int screenWidth;
    private int screenHeight;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private LayoutInflater inflater;
    protected ViewGroup viewGroup;
    private SCAN_MODE scanMode;
    protected BarCodeListener scanListener;
    /**
     * False by default, so the listener only receives decoded codes unless setCallListenerOnNull
     * asks for a null on close.
     */
    private boolean callListenerOnNull = false;

    protected Activity activity;

    public enum SCAN_MODE {
        Fullscreen, Popup, View
    }

    public static boolean hasCamera(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public CameraScanner(Activity activity, SCAN_MODE scanMode, BarCodeListener barCodeListener) {
        this.activity = activity;
        this.scanMode = scanMode;
        this.scanListener = barCodeListener;
    }

    protected abstract void addScanView();

    protected abstract void startScan();

    /**
     * Définit si scanListener doit être appelé avec null à la fermeture du scanner
     */
    public final void setCallListenerOnNull(boolean callListenerOnNull) {
        this.callListenerOnNull = callListenerOnNull;
    }

    public final void start() {
        // With no camera the flag stays down and only a toast is shown.
        if (Camera.getNumberOfCameras() > 0) {
            initCameraView();
            isScanning = true;
            startScan();
        } else {
            RCToast.makeText(activity, activity.getString(R.string.no_cam_detected), Toast.LENGTH_LONG);
        }
    }

    public void setView(ViewGroup view) {
        viewGroup = view;
    }

    private void initCameraView() {

        // Dialog modes inflate camera_scanner_zone into viewGroup, which replaces any group given
        // through setView.
        if (scanMode == SCAN_MODE.Fullscreen || scanMode == SCAN_MODE.Popup) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
            alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            inflater = LayoutInflater.from(activity);
            // Cancelling by back or by an outside touch goes through closeScanner, so the static
            // flag is reset and the optional null callback fires.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeScanner();
                }
            });

            viewGroup = (ViewGroup) inflater.inflate(R.layout.camera_scanner_zone, null);
            addScanView();
            alertDialog.setView(viewGroup, 0, 0, 0, 0);
            alertDialog.show();

            // Example: Popup in tablet mode on a 1920x1200 screen gives a 1152x720 dialog;
            // Fullscreen, or either dialog mode outside tablet mode, takes the full screen size.
            if (scanMode != SCAN_MODE.Fullscreen && CommonsCore.isTabMode()) {
                if (scanMode == SCAN_MODE.Popup) {
                    setDialogSize((int) (screenWidth * 0.6), (int) (screenHeight * 0.6));
                }
            } else {
                setDialogSize(screenWidth, screenHeight);
            }
        } else if (scanMode == SCAN_MODE.View) {
            // A NullPointerException, for example when setView was never called, is printed and
            // swallowed; start still goes on to startScan.
            try {
                addScanView();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The flag is lowered before teardown; the null notification, when enabled, comes last, after
     * the view or dialog is gone.
     */
    public void closeScanner() {
        isScanning = false;
        if (scanMode == SCAN_MODE.Fullscreen || scanMode == SCAN_MODE.Popup) {
            closeDialog();
        } else {
            closeView();
        }
        if(callListenerOnNull){
            scanListener.onBarCodeScanned(null);
        }
    }

    private void closeDialog() {
        if (alertDialog.isShowing())
            alertDialog.dismiss();
    }

    private void closeView() {
        viewGroup.removeAllViews();
    }

    /**
     * Both arguments are applied as absolute pixel sizes on a copy of the dialog window's current
     * attributes.
     */
    private void setDialogSize(int widthPercent, int heightPercent) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = widthPercent;
        layoutParams.height = heightPercent;
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    public static boolean isScanning() {
        return isScanning;
    }

}
