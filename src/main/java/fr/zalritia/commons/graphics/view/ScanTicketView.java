/*
 * Builds a panel where a coupon or promo code can be scanned with the camera, confirmed from the
 * editor's done key or a hardware key, or submitted with the validate button, and every one of
 * these paths leads to onBarcodeScanned. That method hides the keyboard and hands the code to
 * CheckCouponProcess.launchCheck. launchCheck first checks the current document, then looks the
 * code up among active marketing animations in two tables and stores any available matches on the
 * document. The resulting callback shows a message popup: closing a failure popup runs onDone,
 * while closing the success popup goes through fin, which applies coupon-entry marketing
 * animations before onDone. getView must run before any entry arrives, since it creates the field
 * that the button and key handlers read.
 */
package fr.zalritia.commons.graphics.view;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.venteEdition.PackEditionActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ScanTicketView {
    public static int CODE_SCAN_TICKET = 373;

    private Activity activity;
    private String libTop;
    private String libBot;
    private String libButton;
    private EditText editText;
    /**
     * Runs once the flow ends: after a failure popup is dismissed, or after the
     * marketing-animation step that follows the success popup.
     */
    private Runnable onDone;

    /**
     * libTop and libBot fill the two text views and buttonLabel the validate button, but nothing
     * is inflated or shown until getView is called.
     */
    public ScanTicketView(Activity a, String libTop, String libBot, String buttonLabel, Runnable onDone){
        this.activity = a;
        this.libBot = libBot;
        this.libTop = libTop;
        this.libButton = buttonLabel;
        this.onDone = onDone;
    }

    /**
     * Inflates the panel without a parent and fills its labels. It then wires the camera, text,
     * key and button input paths, appends the panel to content and returns content.
     */
    public View getView(LinearLayout content){
        View view = activity.getLayoutInflater().inflate(R.layout.scan_ticket_view, null, false);
        final View btnValidate = view.findViewById(R.id.btn_validate);
        ((Button)btnValidate).setText(libButton);
        ((TextView)view.findViewById(R.id.txt_scan_top)).setText(libTop);
        ((TextView)view.findViewById(R.id.txt_saisir)).setText(libBot);
        // Tapping the barcode area opens the camera scanner, and a scanned code goes through the
        // same check as typed input.
        view.findViewById(R.id.barcode_layout).setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_COUPON_SCAN) {
            @Override
            public void performClick(View view) {
                ScannerUtils.startCamera(activity, new fr.zalritia.core.barcode.BarCodeListener() {
                    @Override
                    public void onBarCodeScanned(String barcode) {
                        ScanTicketView.this.onBarcodeScanned(barcode);
                    }
                });
            }
        });
        editText = (EditText)view.findViewById(R.id.edt_barcode);
        new LMLogSaisie(editText, Log_User.Element.POPUP_COUPON_COUPON);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The validate button is visible only while the field holds non-whitespace text:
                // typing three spaces keeps it hidden, and clearing the field hides it again.
                if(StringUtils.isNotBlank(s)) {
                    btnValidate.setVisibility(View.VISIBLE);
                }else {
                    btnValidate.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnValidate.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_COUPON_VALIDATE) {
            @Override
            public void performClick(View v) {
                String keyboardData = GetterUtil.getString(editText.getText());
                onBarcodeScanned(keyboardData);
            }
        });

        // A hardware key press also submits, on key down only, so one Enter keystroke from a
        // keyboard-style scanner submits once. Returning false lets the default editor handling
        // go on.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log_User.logSaisie(Log_User.Element.POPUP_COUPON_SAISIE, GetterUtil.getString(v.getText()));
                onBarcodeScanned(GetterUtil.getString(v.getText()));
                handled = false;
            }
            return handled;
        });

        // The button path logs the typed text before checking it, as the editor-action path does.
        btnValidate.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_COUPON_VALIDATE) {
            @Override
            public void performClick(View v) {
                Log_User.logSaisie(Log_User.Element.POPUP_COUPON_SAISIE, GetterUtil.getString(editText.getText()));
                String keyboardData = GetterUtil.getString(editText.getText());
                onBarcodeScanned(keyboardData);
            }
        });

        // Focus goes to the field so that typed or key-emitted input lands there without a tap.
        editText.requestFocus();

        content.addView(view);
        return content;
    }


    /**
     * Empty input is ignored, with no popup and no call to onDone, so an Enter on an empty field
     * does nothing. A null barcode would throw here. Each outcome below shows exactly one popup,
     * and only dismissing it moves the flow on.
     */
    private void onBarcodeScanned(String barcode) {
        if (barcode.length() > 0) {
            KeyboardUtils.hideKeyboard(activity);
            Log_Dev.am.i(ScanTicketView.class, "onBarcodeScanned", "Code barre scanné " + barcode);
            CheckCouponProcess.launchCheck(barcode, new CheckCouponProcess.CheckCouponListener() {
                @Override
                public void onCouponAlreadyApplied() {
                    MessagePopupNice failurePopup = new MessagePopupNice(activity.getResources().getString(fr.zalritia.commons.R.string.coupon_already_applied), activity.getResources().getString(fr.zalritia.commons.R.string.error));
                    failurePopup.setOnDismissListener(dialog -> onDone.run());
                    failurePopup.show(activity);
                }

                @Override
                public void onCouponAlreadyUsed() {
                    MessagePopupNice failurePopup = new MessagePopupNice(activity.getResources().getString(fr.zalritia.commons.R.string.coupon_deja_utilise), activity.getString(fr.zalritia.commons.R.string.error));
                    failurePopup.setOnDismissListener(dialog -> onDone.run());
                    failurePopup.show(activity);
                }

                @Override
                public void onCouponNotFound() {
                    MessagePopupNice failurePopup = new MessagePopupNice(activity.getString(fr.zalritia.commons.R.string.coupon_invalide), activity.getString(fr.zalritia.commons.R.string.error));
                    failurePopup.setOnDismissListener(dialog -> onDone.run());
                    failurePopup.show(activity);
                }

                @Override
                public void onCouponAdded() {
                    MessagePopupNice successPopup = new MessagePopupNice(activity.getResources().getString(fr.zalritia.commons.R.string.coupon_valide), activity.getResources().getString(fr.zalritia.commons.R.string.success));
                    // Success goes through fin rather than calling onDone directly, so the
                    // animations tied to coupon entry are applied first.
                    successPopup.setOnDismissListener(dialog -> fin());
                    successPopup.show(activity);
                }
            });
        }
    }

    /**
     * The animation check reports through a listener, and its result is handled on the UI thread
     * because it may open popups or an activity. There are three outcomes. If there are popups to
     * show, onDone waits until the popups manager finishes. If there is an extra line, the pack
     * editor starts and onDone runs at once. Otherwise onDone runs directly.
     */
    private void fin(){
        //On applique les animations marketing liées à la saisie de coupon/code promo si possible.
        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.saisie_coupon, "ScanTicketView onBarcodeScanned",
                new AMApplicationListener() {
                    @Override
                    public void onDone(AMApplicationResult result) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.somethingToPop) {
                                    AMPopupsManager popupsManager = new AMPopupsManager(new Runnable() {
                                        @Override
                                        public void run() {
                                            onDone.run();
                                        }
                                    });
                                    popupsManager.start(activity);
                                } else if(result.getExtra() != null){
                                    PackEditionActivity.start(activity, result.getExtra().line);
                                    onDone.run();
                                } else {
                                    onDone.run();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Runs on the caller's thread and queries the database directly. Each call to launchCheck ends
     * in exactly one listener method: applied, not found, used or added.
     */
    public static class CheckCouponProcess {
        public static void launchCheck(String code, CheckCouponListener listener) {
            // A code already on the document stops here, before any query, so entering the same
            // code twice reports it as already applied instead of adding it again.
            if (DocHolder.getInstance().containCoupon(code)) {
                listener.onCouponAlreadyApplied();
            } else {
                // The code is escaped and compared for equality, ignoring ASCII case, so % or _
                // in the input match only themselves.
                String query = "SELECT  amctc.code as code, amctc.code IS NOT NULL as dispo"
                        + " FROM am_conditions_types_coupons amctc "
                        + " JOIN am_conditions amc ON amc.id_am_condition = amctc.id_am_condition"
                        + " JOIN am_conditions_groupes amcg ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe"
                        + " JOIN animations_marketing am ON amcg.id_am = am.id_am AND am.actif = 1"
                        + " WHERE amctc.code = "+ DatabaseUtils.sqlEscapeString(code) + " COLLATE NOCASE";

                // A coupon row counts as available whenever it is found, because dispo is only
                // code IS NOT NULL, which holds for every row the equality matched.
                List<HashMap<String, Object>> dataSetCoupon = QueryExecutor.rawSelect(query);

                // Promo codes carry a usage limit. A code is available while nb_utilisations is
                // below limite, and a limite of 0 or an empty string means no limit. For example,
                // limite 5 with 5 uses gives dispo false, while limite 0 with 40 uses gives true.
                query = "SELECT amctc.code_promo as code, (amctc.nb_utilisations < amctc.limite OR amctc.limite = 0 OR amctc.limite = '' )  as dispo"
                        + " FROM am_conditions_types_codes amctc"
                        + " JOIN am_conditions amc ON amc.id_am_condition = amctc.id_am_condition"
                        + " JOIN am_conditions_groupes amcg ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe"
                        + " JOIN animations_marketing am ON amcg.id_am = am.id_am AND am.actif = 1"
                        + " WHERE amctc.code_promo = "+ DatabaseUtils.sqlEscapeString(code) + " COLLATE NOCASE";

                List<HashMap<String, Object>> dataSetCodePromo = QueryExecutor.rawSelect(query);

                // The code counts as not found only when neither table has an active match. Rows
                // that exist but are all used up go to onCouponAlreadyUsed below.
                if (dataSetCoupon.isEmpty() && dataSetCodePromo.isEmpty()) {
                    listener.onCouponNotFound();
                } else {
                    List<String> coupons = new ArrayList<>();
                    List<String> codes = new ArrayList<>();
                    boolean coupondDispo = false;
                    boolean codePromoDispo = false;

                    // Collects the stored spelling of each available code, which may differ in
                    // case from the input because of NOCASE.
                    for (HashMap<String, Object> map : dataSetCoupon) {
                        if (GetterUtil.getBoolean(map, "dispo")) {
                            coupons.add(GetterUtil.getString(map, "code"));
                            coupondDispo = true;
                        }
                    }

                    for (HashMap<String, Object> map : dataSetCodePromo) {
                        if (GetterUtil.getBoolean(map, "dispo")) {
                            codes.add(GetterUtil.getString(map, "code"));
                            codePromoDispo = true;
                        }
                    }

                    // Reached when at least one row matched but none is available, such as a promo
                    // code whose uses have hit its limit.
                    if (!coupondDispo && !codePromoDispo) {
                        listener.onCouponAlreadyUsed();
                    } else {
                        boolean appliquedSomething = false;

                        // Both kinds can match one input. In that case both lists are stored on
                        // the document and a single success is reported.
                        if (coupondDispo) {
                            Log_Dev.am.i(ScanTicketView.class, "onBarcodeScanned", "Coupon " + coupons.toString() + " ajouté au document");
                            DocHolder.getInstance().setCoupon(coupons);
                            appliquedSomething = true;
                        }

                        if (codePromoDispo) {
                            Log_Dev.am.i(ScanTicketView.class, "onBarcodeScanned", "Code promo " + codes.toString() + " ajouté au document");
                            DocHolder.getInstance().setCodePromo(codes);
                            appliquedSomething = true;
                        }

                        if (appliquedSomething) {
                            listener.onCouponAdded();
                        }
                    }
                }
            }
        }

        /**
         * Exactly one of these is called for each launchCheck call, on the thread that made that
         * call.
         */
        public interface CheckCouponListener{
            void onCouponAlreadyApplied();
            void onCouponAlreadyUsed();
            void onCouponNotFound();
            void onCouponAdded();
        }
    }
}
