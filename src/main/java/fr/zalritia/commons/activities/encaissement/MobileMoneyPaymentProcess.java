/*
 * Opens the popup that collects a mobile-money payment for a given amount and mode, choosing the
 * popup by operator. Alipay and WeChat need a payment device that supports them. The lookup tries
 * the favourite device, then the first usable one, then all usable devices, and shows an error
 * message when none qualifies. LyfPay shows a toast when its popup cannot be opened, and any other
 * operator uses the generic mobile-money popup.
 */
package fr.zalritia.commons.activities.encaissement;

import android.app.Activity;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAlipayWechatActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupLyfPayActivity;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupMobileMoneyActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MobileMoneyPaymentProcess {

    private Activity activity;
    private BigDecimal toPayAmt;
    private ReglementMode reglementMode;
    private ReglementMobileMoney.Operateur operateur;


    public MobileMoneyPaymentProcess(Activity activity, BigDecimal toPayAmt, ReglementMode reglementMode, ReglementMobileMoney.Operateur operateur) {
        this.activity = activity;
        this.toPayAmt = toPayAmt;
        this.reglementMode = reglementMode;
        this.operateur = operateur;
    }

    public void start() {
        // Alipay and WeChat share one path, and the operator is passed on so that the device check
        // matches it.
        switch (operateur){
            case alipay:
            case wechat:
                launchAlipayWeChat(operateur);
                return;
            case lyfpay:
                launchLyfPay();
                break;
            default:
                PopupMobileMoneyActivity.open(activity, reglementMode, toPayAmt);
        }
    }

    private void launchLyfPay(){
        if(!PopupLyfPayActivity.open(activity, reglementMode, toPayAmt)){
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.no_lyfpay), Toast.LENGTH_SHORT);
        }
    }

    /**
     * A device qualifies only for Alipay or WeChat, and only when it reports that feature. A null
     * device or any other operator gives false.
     */
    private boolean checkDevice(RCPaymentDevice paymentDevice, ReglementMobileMoney.Operateur operateur) {
        if (paymentDevice == null) {
            return false;
        }
        if (operateur == ReglementMobileMoney.Operateur.alipay && paymentDevice.hasAlipay()) {
            return true;
        }
        else if (operateur == ReglementMobileMoney.Operateur.wechat && paymentDevice.hasWeChat()) {
            return true;
        }
        return false;
    }

    /**
     * Opens the Alipay/WeChat popup on the given device when it qualifies and reports whether it
     * did, so the caller can move on to the next candidate.
     */
    private boolean checkAndLaunch(RCPaymentDevice favori, ReglementMobileMoney.Operateur operateur) {
        if (checkDevice(favori, operateur)) {
            PopupAlipayWechatActivity.open(activity, reglementMode, toPayAmt, favori);
            return true;
        }
        return false;
    }

    private void launchAlipayWeChat(ReglementMobileMoney.Operateur operateur) {

        RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
        if (checkAndLaunch(favori, operateur)) return;

        RCPaymentDevice paymentDevice = RCPaymentDevice.Utils.getFirstUtilisable();
        if (checkAndLaunch(paymentDevice, operateur)) return;

        // As a last resort every usable device is tested, and the first compatible one in list
        // order is used.
        List<RCPaymentDevice> alipayAndWechatTerminals = new ArrayList<>();
        List<RCPaymentDevice> paymentDeviceList = RCPaymentDevice.Utils.getPaymentDevicesUtilisables();
        for (RCPaymentDevice rcPaymentDevice : paymentDeviceList) {
            if (checkDevice(rcPaymentDevice, operateur)) {
                alipayAndWechatTerminals.add(rcPaymentDevice);
            }
        }

        if (alipayAndWechatTerminals.isEmpty()) {
            // Reached when neither the favourite device, the first usable device nor any listed
            // device supports the operator.
            MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.aucun_terminal_compatible), CommonsCore.getResourceString(activity, R.string.error));
        }
        else {
            PopupAlipayWechatActivity.open(activity, reglementMode, toPayAmt, alipayAndWechatTerminals.get(0));
        }
    }

}
