/*
 * Shows a non-cancellable input popup asking for an avoir code, accepted typed, from the hardware
 * scanner or from the camera, and hands each code to PopupAvoirViewModel for lookup. Hardware
 * scans reach onBarCodeScanned because this object is the BarCodeListener given to the view model.
 * The view model answers through onScanResponseReceived, which closes the progress HUD, stops
 * scanning and reports to the ScanAvoirListener. Closing the popup with its cross also stops
 * scanning and reports failure.
 */
package fr.zalritia.commons.process.articleEffet.avoir;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.LMBClientAvoir;

/**
 * Serves as both the barcode listener and the lookup-response listener of its own view model, so
 * every code path ends in onScanResponseReceived.
 */
public class PopupAvoir implements PopupAvoirViewModel.OnResponseScanListener, BarCodeListener {

    private final ScanAvoirListener scanAvoirListener;
    private final PopupAvoirViewModel viewModel;
    private Activity activity;
    private final LMBSVProgressHUD progressHUD;
    private InputPopupNice inputPopup;

    public PopupAvoir(Activity activity, ScanAvoirListener scanAvoirListener){
        this.activity = activity;
        this.scanAvoirListener = scanAvoirListener;
        // The view model starts the hardware scanner in its constructor, so scans are accepted
        // from here on, before show() is called.
        viewModel = new PopupAvoirViewModel(activity, this, this);
        progressHUD = new LMBSVProgressHUD(activity);
    }

    public void show(){
        // Each call builds a new popup; the field keeps it so a successful lookup can close it.
        inputPopup = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.popup_avoir_title));
        inputPopup.setContent(CommonsCore.getResourceString(activity, R.string.popup_avoir_text));
        inputPopup.setInputType(InputType.TYPE_CLASS_TEXT);
        inputPopup.setMultiLineInput(false);
        inputPopup.setCancelable(false);
        inputPopup.setScanButton(new PerformedClickListener(Log_User.Element.POPUP_AVOIR_SCANNER) {
            @Override
            public void performClick(View v) {
                // The popup closes, so the hardware scanner is released; the camera's code is
                // looked up without it.
                viewModel.onStop();
                inputPopup.dismiss();
                // A camera code goes straight to the view model's lookup.
                ScannerUtils.startCamera(activity, code -> viewModel.onBarCodeScanned(code));
            }
        });
        inputPopup.setElementValidate(Log_User.Element.POPUP_AVOIR_VALIDER);
        // Typed text goes through the same lookup as a scanned code.
        inputPopup.setOnValidateListener(newValue -> viewModel.onBarCodeScanned(newValue));
        // The cross reports failure and releases the hardware scanner.
        inputPopup.setOnDismissListener(view -> {
            viewModel.onStop();
            scanAvoirListener.onFinish(false, null);
        });
        inputPopup.show((activity));
    }

    @Override
    public void onScanResponseReceived(Boolean response, LMBClientAvoir avoir) {
        progressHUD.dismiss();
        // The popup has answered: later scans must not be looked up again.
        viewModel.onStop();

        // On a failed lookup the popup stays open behind the warning. On a debug tablette a failed
        // lookup still reports success, possibly with a null avoir, which RemboursementAvoir
        // replaces with fixed values.
        if(!response && !DebugHolder.AF.isMyTablette()){
            new MessagePopupNice(activity.getString(R.string.avoir_pas_reconnu), activity.getString(R.string.warning)).show(activity);
            scanAvoirListener.onFinish(false, null);
        }else{
            scanAvoirListener.onFinish(true, avoir);
            // A hardware scan can be answered before show() has created the popup, so the field
            // may still be null.
            if(inputPopup !=null){
                inputPopup.dismiss();
            }
        }
    }

    @Override
    public void onBarCodeScanned(String line) {
        viewModel.onBarCodeScanned(line);
    }
}
