/*
 * Runs the pairing of a pad with this device. `start` asks `PadMasterService` to refresh the
 * available pads: it fails if there are none, goes straight on if there is one, and lets the user
 * pick in a spinner popup if there are several. For the chosen pad, a dialog that cannot be
 * dismissed by back or outside touch shows a QR code with this device's IP, port, pad label and
 * uuid, and tapping the code prints it. `enableConnexion` is then called with this object as the
 * `ConnectionListener`. The connection callbacks close the dialog, show a progress HUD while the
 * connection is pending, and report the outcome to the `ConnectProcessListener`.
 */
package fr.zalritia.commons.clientServeurProcess;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.clientServeur.devices.PadInfos;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.wrappers.LMBBitmapWrapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PadConnectProcess implements PadMasterService.ConnectionListener{

    private LinearLayout mainLayout;
    /**
     * Stays null until a pad is chosen. Every connection callback dismisses it without a check, so
     * it must exist before `enableConnexion` is called.
     */
    private AlertDialog alertDialog = null;
    private ConnectProcessListener listener;
    private Activity activity;
    /**
     * Created only in `onPending`; `onSuccess` null-checks it because success can arrive without a
     * pending step.
     */
    private LMBSVProgressHUD progressHUD;
    private TabletDevice.DeviceType deviceType;

    private TextView title;
    private ImageView qrCodeView;

    /**
     * Receives the final outcome, with the message for a failure already resolved from string
     * resources.
     */
    public interface ConnectProcessListener{
        void onSuccess();
        void onFailed(String message);
    }

    public PadConnectProcess(Activity activity, TabletDevice.DeviceType deviceType, ConnectProcessListener listener) {
        this.activity = activity;
        this.deviceType = deviceType;
        this.listener = listener;
    }

    public void start() {
        PadMasterService.getInstance().refreshPadAvailable(new GetResponse<List<PadInfos>>() {
            @Override
            public void onResponse(List<PadInfos> response) {
                // The count comes from the service's `getPadsDispo` list rather than the
                // `response` argument, so both must reflect the same refresh.
                if(PadMasterService.getInstance().getPadsDispo().size() == 0){
                    listener.onFailed(activity.getString(R.string.aucun_pad_dispo));
                }
                else if(PadMasterService.getInstance().getPadsDispo().size() == 1){
                    //Directement demande confirmation
                    openPadConnectionPopup(PadMasterService.getInstance().getPadsDispo().get(0));
                }
                else{
                    // With two or more pads the user picks one; the selected item is cast to
                    // `PadInfos`, so the spinner's items must be `PadInfos` instances.
                    final SpinnerPopupNice popup = new SpinnerPopupNice(activity, activity.getString(R.string.select_pad_synchro), PadMasterService.getInstance().getPadsDispo());
                    popup.setOnValidateListener(new SpinnerPopupNice.OnSpinnerPopupValidatedListener() {
                        @Override
                        public void onValidated() {
                            openPadConnectionPopup( (PadInfos) popup.getSelectedItem() );
                        }
                    });
                    popup.show();
                }
            }

            @Override
            public void onFailed(String message) {
                // The service's own message is dropped and replaced by a hint to check the
                // internet connection.
                listener.onFailed(activity.getString(R.string.verif_etat_internet));
            }
        });
    }

    /**
     * Order matters: the dialog is built first so `title` and `qrCodeView` exist when
     * `initDisplayedInfos` fills them. Connection is enabled last, so any callback finds
     * `alertDialog` already set.
     */
    private void openPadConnectionPopup(final PadInfos pad) {
        showConnectInfosPopup();
        initDisplayedInfos(pad);
        PadMasterService.getInstance().enableConnexion(activity, PadConnectProcess.this, deviceType);
    }

    private void showConnectInfosPopup() {
        mainLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pad_connect_process_popup, null, false);
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(mainLayout, 0, 0, 0, 0);

        title = (TextView) mainLayout.findViewById(R.id.popup_title);
        title.setText(CommonsCore.getResourceString(activity, R.string.add));
        qrCodeView = mainLayout.findViewById(R.id.config_pad_qr_code);

        mainLayout.findViewById(R.id.cancel_process).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Cancelling closes the dialog and also turns off the service's connection
                // listening, so no callback fires afterwards.
                stop();
            }
        });

        // Back and outside touches are blocked, so the user can only leave through the cancel
        // button, which also calls `stop`.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void initDisplayedInfos(final PadInfos pad) {
        title.setText(CommonsCore.getResourceString(activity, R.string.add) + "  " + pad.lib);

        new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    // This JSON is the QR payload the pad reads: this device's IP and server port
                    // plus the pad's label and uuid. It is rendered as a 300x300 QR bitmap off the
                    // UI thread.
                    JSONObject object = new JSONObject();
                    object.put("ip", NetworkUtils.getIpAdress());
                    object.put("port", TabletDeviceHolder.getInstance().getPort());
                    object.put("lib", pad.lib);
                    object.put("uuid_lm", pad.uuid);
                    return BarcodeUtils.createBarCode(object.toString(), BarcodeFormat.QR_CODE, 300, 300);
                } catch (JSONException e) {
                    // On a JSON error the task yields null, and `onPostExecute` then leaves the
                    // image empty and not clickable.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                if(bitmap != null){
                    qrCodeView.setImageBitmap(bitmap);
                    qrCodeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imprimerCodeBarre(bitmap);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Queues the QR bitmap on the single printer manager, then triggers printing of the queue.
     */
    private void imprimerCodeBarre(Bitmap qrCodeBitmap){
        RCSinglePrinterManager.Queue(new LMBBitmapWrapper(qrCodeBitmap));
        RCSinglePrinterManager.Print();
    }

    private void stop(){
        PadMasterService.getInstance().disableConnection();
    }

    @Override
    public void onPending() {
        // Swaps the QR dialog for a progress HUD while the pad completes the connection.
        alertDialog.dismiss();
        progressHUD = new LMBSVProgressHUD(activity, activity.getString(R.string.connection_pad));
        progressHUD.showInView();
    }

    @Override
    public void onSuccess(TabletDevice padConnected) {
        alertDialog.dismiss();
        if(progressHUD != null) progressHUD.dismiss();
        listener.onSuccess();
    }

    @Override
    public void onWrongId() {
        alertDialog.dismiss();
        listener.onFailed(CommonsCore.getResourceString(activity, R.string.pad_wrong_id));
    }

    @Override
    public void onFailed() {
        alertDialog.dismiss();
        progressHUD.dismiss();
        listener.onFailed(CommonsCore.getResourceString(activity, R.string.error_occur));
    }
}
