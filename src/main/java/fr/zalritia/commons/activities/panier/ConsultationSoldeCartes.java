/*
 * Builds the card-balance lookup screen and sends balance requests to the favourite payment
 * device. The constructor inflates the tablet or phone layout and wires the back and print
 * buttons. When the device supports the operation, initProsodie sets up four entry points: a
 * button, the hardware scanner, a hidden text field and the camera. Each of them calls
 * startProsodie with one shared result listener. That listener closes the popup, shows the back
 * button again, keeps the client ticket for printing and, on success, shows the balance through
 * afficherSolde. The host must call onPause and onResume so the scanner is stopped and restarted
 * with the screen.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.AddTPEProcess;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConsultationSoldeCartes {

    /**
     * view is the root handed out by getView; btnRetour is hidden by startProsodie and shown again
     * by the result listener.
     */
    private final View view, btnRetour;
    /**
     * The popup opened by startProsodie; while it is showing, further requests are ignored.
     */
    private Dialog dialog;
    /**
     * Only created when the balance button is visible; otherwise it stays null and onPause and
     * onResume do nothing.
     */
    private ScannerUtils scanner;
    /**
     * Overwritten by every result, successful or not, and read by onClickPrint.
     */
    private String ticketClient;
    /**
     * May stay null when the inflated layout has no dummy_for_scan view, so every use checks it
     * first.
     */
    private EditText dummyForScan;
    private final ActivityListenable activity;

    public ConsultationSoldeCartes(ActivityListenable activity, final Runnable onClickRetour) {
        this.activity = activity;

        // One listener serves both the cross and the bottom back button, so both hide the keyboard
        // before running the callback; a null callback only hides the keyboard.
        final PerformedClickListener retourListener = new PerformedClickListener(Log_User.Element.CONSULTATION_SOLDE_CARTE_CLICK_RETOUR) {
            @Override
            public void performClick(View v) {
                KeyboardUtils.hideKeyboard(activity.getActivity());
                if (onClickRetour != null) {
                    onClickRetour.run();
                }
            }
        };

        view = View.inflate(activity.getActivity(), CommonsCore.isTabMode() ?R.layout.consultation_solde_cartes : R.layout.p_consultation_solde_cartes, null);

        btnRetour = view.findViewById(R.id.consultation_solde_cross);
        btnRetour.setOnClickListener(retourListener);
        view.findViewById(R.id.btn_retour).setOnClickListener(retourListener);
        view.findViewById(R.id.btn_print).setOnClickListener(new PerformedClickListener(Log_User.Element.CONSULTATION_SOLDE_CARTE_CLICK_IMPRIMER) {
            @Override
            public void performClick(View v) {
                onClickPrint();
            }
        });

        DisplayUtils.alphaEffect(btnRetour, view);

        initProsodie();
    }

    private void initProsodie() {
        // Read once and captured by every listener below, so a later change of favourite device is
        // not seen by this instance.
        final RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
        View vProso = view.findViewById(R.id.btnProsodie);
        // The visibility set here is read back on the next line, so a null device, or one without
        // the feature, leaves the scanner, field and camera button unwired.
        vProso.setVisibility(favori != null && favori.hasProsodie() ? View.VISIBLE : View.GONE);

        if (vProso.getVisibility() == View.VISIBLE) {

            final OperationListener operationListener = new OperationListener() {
                @Override
                public void onResult(OperationResult result) {
                    // Dismissed before any result popup is shown, so a message popup never stacks
                    // on the waiting dialog.
                    DialogUtils.safeDismiss(dialog);

                    btnRetour.setVisibility(View.VISIBLE);
                    ticketClient = result.getTicketClient();
                    Map<String, String> datas = result.getExtras();

                    if (result.type == OperationResult.Type.SUCCESS) {
                        try {
                            // The extra is read as a count of hundredths, so "1250" becomes 12.50.
                            // A missing key or a non-numeric value makes the BigDecimal
                            // constructor throw, and the catch shows the generic error instead.
                            afficherSolde(new BigDecimal(datas.get("cAmount2")).movePointLeft(2));
                        } catch (Exception e) {
                            MessagePopupNice.show(activity.getActivity(), activity.getActivity().getString(R.string.impossible_recup_solde), activity.getActivity().getString(R.string.error));
                        }
                    } else {
                        // Clearing the field lets the next card number be typed or scanned into an
                        // empty field; afficherSolde does the same on success.
                        if(dummyForScan != null) {
                            dummyForScan.setText("");
                        }
                        // A missing response code defaults to "", so it still shows the error
                        // label; only the code "0035" skips the popup.
                        if(!"0035".equals(GetterUtil.getString(datas, "responseCode", ""))){
                            MessagePopupNice.show(activity.getActivity(), result.errorLabel, activity.getActivity().getString(R.string.error));
                        }
                    }
                }
            };

            vProso.setOnClickListener(new PerformedClickListener(Log_User.Element.CONSULTATION_SOLDE_CARTE_CLICK_PROSODIE) {
                @Override
                public void performClick(View v) {
                    // Started from the button, the request carries a null card number.
                    startProsodie(favori, operationListener, null);
                }
            });

            DisplayUtils.alphaEffect(vProso, view);


            // Blank codes from the hardware scanner are ignored, so only non-blank codes send a
            // request.
            scanner = new ScannerUtils(new BarCodeListener() {
                @Override
                public void onBarCodeScanned(String cartode) {
                    if (StringUtils.isNotBlank(cartode)) {
                        startProsodie(favori, operationListener, cartode);
                    }
                }
            });
            // Destroyed in onPause and started again in onResume on the same instance.
            scanner.start(activity.getActivity());

            dummyForScan = (EditText) view.findViewById(R.id.dummy_for_scan);
            if (dummyForScan != null) {
                dummyForScan.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Returning false leaves every key to the field's default handling, so
                        // typed characters still reach it.
                        return false;
                    }
                });

                dummyForScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only Enter submits the field's text; blank text sends nothing, and
                        // returning false keeps the default editor action.
                        if (KeyboardUtils.pressedEnter(actionId, event)) {
                            //Numéro de carte
                            String barcode = dummyForScan.getText().toString();
                            if (StringUtils.isNotBlank(barcode)) {
                                startProsodie(favori, operationListener, barcode);
                            }
                        }
                        return false;
                    }
                });
                // Focus goes to this field so typed or scanned characters land in it without a
                // tap.
                dummyForScan.requestFocus();
            }

            if (CameraScanner.hasCamera(activity.getActivity())) {
                final View vCamera = view.findViewById(R.id.btnScanner);
                vCamera.setVisibility(View.VISIBLE);
                vCamera.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View clicked) {
                        BarCodeListener listener = new BarCodeListener() {
                            @Override
                            public void onBarCodeScanned(String code) {
                                if (StringUtils.isNotBlank(code)) {
                                    startProsodie(favori, operationListener, code);
                                }
                            }
                        };
                        // The camera scan runs in popup mode and feeds non-blank codes into the
                        // same listener as the other entry points.
                        ScannerUtils.startCamera(activity.getActivity(), CameraScanner.SCAN_MODE.Popup, listener);
                    }
                });

                DisplayUtils.addRippleEffect(vCamera);
            }
        }
    }

    /**
     * Hides the back button until the terminal answers, so the screen can't be left mid-operation.
     * A call made while the previous dialog is still showing is ignored, so one dialog is open at a time.
     */
    private void startProsodie(RCPaymentDevice favori, OperationListener listener, String cartode) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        btnRetour.setVisibility(View.INVISIBLE);
        View viewPopup = View.inflate(activity.getActivity(), R.layout.popup_consultation_solde_cartes, null);
        final TextView txtMessage = (TextView) viewPopup.findViewById(R.id.txt_message);
        txtMessage.setText("");
        txtMessage.setText(R.string.communication_terminal);
        dialog = DialogUtils.createAndShow(activity.getActivity(), viewPopup, false, false);
        // Terminal messages are translated, trimmed and written into the popup text; showLoading
        // is left empty, so the popup itself is the only progress sign.
        AddTPEProcess.AbstractUI ui = new fr.zalritia.commons.utils.AddTPEProcess.AbstractUI(activity.getActivity()) {
            @Override
            public void onDisplayMessage(Object data) {
                txtMessage.setText(PaymentDevice.translateMessage(getContext(), data).trim());
            }

            @Override
            public void showLoading(boolean show) {
            }
        };
        ui.addTitre(activity.getActivity().getString(R.string.consult_solde));
        // The UI listener is attached before executeOperation so that messages sent during the
        // operation reach this popup.
        favori.setUIListener(ui);
        // The request carries the current seller's ID and the card number, which is null when
        // started from the button.
        favori.executeOperation(activity.getActivity(), listener, PaymentDevice.Operation.ConsultationProsodie(VendeurHolder.getCurrentID(), cartode));
    }

    private void afficherSolde(BigDecimal solde) {
        if(dummyForScan != null) {
            dummyForScan.setText("");
        }
        // Replaces the entry area with the result area; this class never shows consultation_layout
        // again.
        view.findViewById(R.id.consultation_layout).setVisibility(View.GONE);
        TextView txtSolde = (TextView) view.findViewById(R.id.txtSolde);
        txtSolde.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(solde));
        (view.findViewById(R.id.result)).setVisibility(View.VISIBLE);
    }

    private void onClickPrint() {
        // Printing does nothing until a result has stored a non-empty ticket.
        if (ticketClient != null && !ticketClient.isEmpty()) {
            RCTpe.printTicket(ticketClient);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * The scanner is destroyed on pause and rebuilt in onResume; both are no-ops when the device
     * lacks the feature.
     */
    public void onPause() {
        if (scanner != null) {
            scanner.destroy();
        }
    }

    public void onResume() {
        if (scanner != null) {
            scanner.start(activity.getActivity());
        }
    }
}
