/*
 * Camera scanner built on the ZBar scanner view. addScanView puts a ZBarScannerView into
 * viewGroup, and startScan registers this object as its result handler and opens the camera with
 * autofocus. handleResult forwards the decoded text and then closes the scanner. closeScanner
 * stops the camera before the base class tears down the dialog or view.
 */
package fr.zalritia.commons.scanner;

import android.app.Activity;

import fr.zalritia.core.barcode.BarCodeListener;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class CameraScannerZbar extends CameraScanner implements ZBarScannerView.ResultHandler {
    private ZBarScannerView scannerView;

    public CameraScannerZbar(Activity activity, SCAN_MODE scanMode, BarCodeListener barCodeListener) {
        super(activity, scanMode, barCodeListener);
    }

    @Override
    protected void addScanView() {
        scannerView = new ZBarScannerView(activity);
        viewGroup.removeAllViews();
        viewGroup.addView(scannerView);
    }

    @Override
    protected void startScan() {
        scannerView.setResultHandler(this);
        scannerView.setAutoFocus(true);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String contents = rawResult.getContents();
        // The listener gets the code before closeScanner, so with callListenerOnNull a null
        // follows right after it.
        scanListener.onBarCodeScanned(contents);
        closeScanner();
    }

    @Override
    public void closeScanner() {
        // Guards against closing before any scan view was created.
        if (scannerView != null) {
            scannerView.stopCamera();
        }
        super.closeScanner();
    }

    /**
     * Maps a ZBar format to the integer used for the same format by the Google barcode constants;
     * NONE gives 0 and any format not listed gives -1.
     */
    private static int convertToGoogleFormat(BarcodeFormat format) {
        if (format == BarcodeFormat.NONE) {
            return 0;
        }
        if (format == BarcodeFormat.EAN8) {
            return 64;
        }
        if (format == BarcodeFormat.CODABAR) {
            return 8;
        }
        if (format == BarcodeFormat.CODE39) {
            return 2;
        }
        if (format == BarcodeFormat.PDF417) {
            return 2048;
        }
        if (format == BarcodeFormat.QRCODE) {
            return 256;
        }
        if (format == BarcodeFormat.CODE93) {
            return 4;
        }
        if (format == BarcodeFormat.CODE128) {
            return 1;
        }
        return -1;
    }
}
