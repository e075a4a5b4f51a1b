/*
 * Builds the coupon list into a layout supplied by the caller. Codes come from the document only
 * when it is an LMDocumentWithCarac; any other document shows an empty list with just the close
 * button. Deleting a code removes its row on screen at once, then reports the code to the
 * listener. The OK button only runs onClose.
 */
package fr.zalritia.commons.graphics.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the promo codes and coupons entered on the current sale, each with a button to remove it
 * (the removal is handed to the listener, the line disappears), and a button to close.
 */
public class ShowCouponView {

    /**
     * Receives the code whose row was just removed.
     */
    public interface OnCouponDeleteListener {
        void onCouponDeleted(String numero_coupon);
    }

    private final Activity activity;
    private final LMDocument document;
    private final OnCouponDeleteListener listener;
    private final Runnable onClose;

    public ShowCouponView(Activity activity, LMDocument document, OnCouponDeleteListener listener, Runnable onClose) {
        this.activity = activity;
        this.document = document;
        this.listener = listener;
        this.onClose = onClose;
    }

    /**
     * Fills the given layout.
     */
    public View getView(LinearLayout baseView) {
        baseView.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Documents without that capability contribute no codes.
        List<String> codes = document instanceof LMDocumentWithCarac
                ? ((LMDocumentWithCarac) document).getAMCodesPromoAndCoupon() : new ArrayList<String>();
        for (final String code : codes) {
            final LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            TextView txt = new TextView(activity);
            txt.setText(code);
            line.addView(txt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button delete = new Button(activity);
            delete.setText(R.string.delete);
            // Content description that gives UI tests a distinct handle on each delete button.
            delete.setContentDescription("coupon_delete_" + code);
            // The row is removed before the listener runs, whether or not a listener is set.
            delete.setOnClickListener(v -> {
                list.removeView(line);
                if (listener != null) listener.onCouponDeleted(code);
            });
            line.addView(delete);
            list.addView(line);
        }
        // The list goes above the close button, both spanning the full width.
        baseView.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button close = new Button(activity);
        close.setText(R.string.ok);
        close.setOnClickListener(v -> {
            if (onClose != null) onClose.run();
        });
        baseView.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returns the same layout that was passed in, now filled.
        return baseView;
    }
}
