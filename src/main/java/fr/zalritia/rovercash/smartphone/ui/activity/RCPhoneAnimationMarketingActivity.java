/*
 * Marketing animation screen with a coupon icon in the header; tapping the icon hides it, changes
 * the title and swaps the content for the view's ticket-scanning view. The AnimationMarketingView
 * receives finish as its callback, so the view can close this activity.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.composantView.AnimationMarketingView;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.rovercash.R;

public class RCPhoneAnimationMarketingActivity extends RCPhoneActivity {

    private AnimationMarketingView animationMarketingView;

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.animation_marketing);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {

        hideFooter();
        hideMenu();
        hideTxtBack();
        setHeaderOnBackArrow();
        setHeaderRightTheme(LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME.COUPON, true);

        setHeaderRightImgListener(onClickCoupon);
        updateImgRightHeight(30, 40);

        animationMarketingView = new AnimationMarketingView(this, this::finish);
        return animationMarketingView.getContentLayout(inflater, container);
    }

    /**
     * This listener depends on animationMarketingView having been built in getContentLayout, and
     * the swap is one-way because nothing in this class restores the icon or the first content.
     */
    private PerformedClickListener onClickCoupon = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View v) {
            hideHeaderImgRight();
            setHeaderTitle(getResources().getString(R.string.title_use_coupon));
            setContentLayout(animationMarketingView.getScanTicketView());
        }
    };
}
