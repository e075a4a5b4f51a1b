/*
 * Shows a marketing animation view as a sub-fragment whose three actions only report refresh codes
 * to the listener: add a coupon, show coupons, and close with SHOW_PANIER. The activity turns each
 * code into a change of the basket container.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.composantView.AnimationMarketingView;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;

public class AccueilAnimationMarketingFragment extends LMBRefreshFragments {

    AccueilAnimationMarketingFragment(Activity activity, ViewGroup containerView, OnDataRefresh listener) {
        super(activity, containerView, 1 ,listener);
    }

    @Override
    public View initView() {
        // Closing sends SHOW_PANIER, which brings the basket back like other sub-fragments do.
        return (new AnimationMarketingView(getActivity(), onClickAddCoupon, onClickShowCoupon , () -> onDataRefresh.onDataRefresh(Panier.SHOW_PANIER)))
                .getContentLayout(getActivity().getLayoutInflater(), container);
    }


    /**
     * Each listener is built with a Log_User element naming its button, and its performClick sends
     * one refresh code.
     */
    private final View.OnClickListener onClickAddCoupon = new PerformedClickListener(Log_User.Element.ANIMATION_MARKTING_CLICK_COUPON) {
        @Override
        public void performClick(View v) {
            // ADD_COUPON and SHOW_COUPON are forwarded unchanged to the basket fragment by the activity.
            onDataRefresh.onDataRefresh(Panier.ADD_COUPON);
        }
    };
    private final View.OnClickListener onClickShowCoupon = new PerformedClickListener(Log_User.Element.ANIMATION_MARKTING_CLICK_SHOW_COUPON) {
        @Override
        public void performClick(View v) {
            onDataRefresh.onDataRefresh(Panier.SHOW_COUPON);
        }
    };

    /**
     * The manager uses this id to tell which fragment is shown.
     */
    @Override
    public Integer getIdFragment() {
        return ACCUEIL_ANIMATION_MARKETING_FRAGMENT_ID;
    }
}
