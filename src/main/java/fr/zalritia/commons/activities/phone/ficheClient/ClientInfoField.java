/*
 * Builds one labelled line of a client sheet: a title, a value, optional round action icons and an
 * optional coloured label on the left. Callers configure it through the constructors, addAction
 * and addTextInLeft, then call getView, which inflates the layout, stores its child views in the
 * fields and fills them through initContent. Actions and the left label only become views inside
 * initContent, so changes made after getView appear only when initContent runs again.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientInfoField {

    private Context context;
    private String titleStr;
    private String valueStr;
    /**
     * Kept as given, not copied: with the four-argument constructor, addAction also adds to the
     * caller's list.
     */
    private List<FieldAction> actions;
    private View leftView;
    protected TextView titleTv;
    protected TextView valueEdt;
    private LinearLayout leftContainer;
    private LinearLayout actionContainer;

    public ClientInfoField(Context context, String title, String value) {
        this(context, title, value, new ArrayList<>());
    }

    public ClientInfoField(Context context, String title, String value, List<FieldAction> actions) {
        this.context = context;
        this.titleStr = title;
        this.valueStr = value;
        this.actions = actions;
    }


    public void addAction(FieldAction action) {
        actions.add(action);
    }

    public void addTextInLeft(String text) {
        TextViewColored txv = new TextViewColored(context, null);
        txv.setText(text);
        // Spaces are removed here, while the value field's description replaces them with
        // underscores; a title "Code Client" gives "codeclient" here versus "code_client" there.
        txv.setContentDescription(titleStr.replace(" ", "").toLowerCase());
        txv.setTextAppearance(context, R.style.Bold);
        txv.setTextColor(ContextCompat.getColor(context, R.color.blanc));
        txv.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_contour_max_rounded_green));
        txv.setSolidColor(R.color.violet);
        // Padding is in raw pixels, unlike the dp-converted sizes of the action icons.
        txv.setPadding(30, 5, 30, 5);
        // Calling this again replaces the previous label; only the last one is shown.
        leftView = txv;
    }

    public View getView() {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View containerView = infalInflater.inflate(R.layout.client_info_field, null, false);

        titleTv = containerView.findViewById(R.id.client_info_field_title);
        valueEdt = containerView.findViewById(R.id.client_info_field_value);
        leftContainer = containerView.findViewById(R.id.client_info_field_left_container);
        actionContainer = containerView.findViewById(R.id.client_info_field_actions_container);
        initContent();
        return containerView;
    }

    protected void initContent() {
        titleTv.setText(titleStr);
        valueEdt.setText(valueStr);
        valueEdt.setContentDescription(titleStr.replace(" ", "_").toLowerCase());
        // Clearing first keeps repeated initContent calls from stacking duplicate action icons.
        actionContainer.removeAllViews();
        if (!actions.isEmpty()) {
            for (FieldAction action : actions) {
                actionContainer.addView(action.generate(context));
            }
        }
        if (leftView != null) {
            // The same leftView instance is reused, so on a second getView it may still belong to
            // the earlier container; addView then throws IllegalStateException, which is caught
            // and only logged, leaving the left area empty.
            leftContainer.removeAllViews();
            try {
                leftContainer.addView(leftView);
                LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) leftContainer.getLayoutParams();
                // Vertical margins of 15 px are applied only when a left label is present.
                lParam.setMargins(0, 15, 0, 15);
                leftContainer.setLayoutParams(lParam);
            } catch (IllegalStateException e) {
                LMBLog.e(ClientInfoField.class, e.getMessage());
            }
        }
    }

    public static class FieldAction {
        Drawable drawable;
        int colorResId;

        View.OnClickListener listener;
        /*
        Shows an action into client Info. Parameters must be filled to draw the action
         */
        public FieldAction(Drawable drawable, int colorResId, View.OnClickListener listener) {
            this.drawable = drawable;
            this.colorResId = colorResId;
            this.listener = listener;
        }

        /**
         * Private, yet callable from the enclosing class; builds a 30 dp square icon with a 10 dp
         * start margin and 5 dp inner padding, its background filled with colorResId, the drawable
         * tinted with the blanc colour and clicks sent to listener.
         */
        private View generate(Context context) {
            ImageViewColored imgIV = new ImageViewColored(context);
            imgIV.setBackground(ContextCompat.getDrawable(context, R.drawable.oval_border_light_grey));
            imgIV.setSolidColorId(colorResId);
            imgIV.setImageDrawable(drawable, R.color.blanc);
            int drawableSize = (int) DisplayUtils.convertDpToPixel(30, context);
            int startMargin = (int) DisplayUtils.convertDpToPixel(10, context);
            int padding = (int) DisplayUtils.convertDpToPixel(5, context);
            LinearLayout.LayoutParams lParamAIV = new LinearLayout.LayoutParams(drawableSize, drawableSize);
            lParamAIV.setMarginStart(startMargin);
            imgIV.setPadding(padding, padding, padding, padding);
            imgIV.setLayoutParams(lParamAIV);
            imgIV.setOnClickListener(listener);
            return imgIV;
        }
    }
}
