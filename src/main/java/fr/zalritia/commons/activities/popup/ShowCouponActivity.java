/*
 * Popup activity that shows the current document's coupons and lets the user delete them. Each
 * deletion is removed from DocHolder at once and recorded in couponDeleted. On back, if anything
 * was deleted, the marketing animations are checked again for the coupon-entry trigger before
 * closing. When that check has popups to show, they run first and finish comes after them. It is
 * opened with startActivity and sets no result.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.ActivityPopup;
import fr.zalritia.commons.graphics.view.ShowCouponView;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;

public class ShowCouponActivity extends ActivityPopup {

    /**
     * Set on the first deletion and never reset; it decides whether a back press re-checks
     * animations.
     */
    private boolean couponDeleted = false;

    @Override
    protected String getLibActivity() {
        return getResources().getString(R.string.coupon_vente);
    }

    @Override
    protected void initView(LinearLayout baseView) {
        ShowCouponView couponView = new ShowCouponView(
                this,
                DocHolder.getInstance().getCurrentDoc(),
                new ShowCouponView.OnCouponDeleteListener() {
                    @Override
                    public void onCouponDeleted(String numero_coupon) {
                        couponDeleted = true;
                        // The coupon leaves the current document immediately, before any animation
                        // check.
                        DocHolder.getInstance().removeCoupon(numero_coupon);
                    }
                },
                this::finish
        );
        couponView.getView(baseView);
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ShowCouponActivity.class));
    }

    @Override
    protected boolean executeOnBackPressed() {
        if(couponDeleted) {
            CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.saisie_coupon, "ScanTicketView onBarcodeScanned", new AMApplicationListener() {
                @Override
                public void onDone(AMApplicationResult amApplicationResult) {
                    // Popup display and finish are posted to the UI thread, whatever thread
                    // delivers onDone.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (amApplicationResult.somethingToPop) {
                                // finish is handed to the popups manager as its closing step
                                // rather than called here, so the activity stays open while the
                                // popups show.
                                AMPopupsManager amInterraction = new AMPopupsManager(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                                amInterraction.start(getActivity());
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
        } else {
            finish();
        }
        // Returns true on every path, after either calling finish or scheduling it.
        return true;
    }
}
