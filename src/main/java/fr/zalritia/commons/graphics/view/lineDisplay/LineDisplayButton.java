/*
 * Builds a row with a label and a coloured button. generateView inflates the layout, shows lib as
 * the label, and sends button clicks through a PerformedClickListener wrapper to the stored
 * listener. refresh is not overridden, so refreshing this row does nothing.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.utils.PerformedClickListener;

public class LineDisplayButton extends LineDisplay {
    private String buttonText;
    private OnClickListener onClickListener;
    private int resColorId;

    /**
     * Uses R.color.grey as the button colour.
     */
    public LineDisplayButton(String lib, String buttonText, OnClickListener onClickListener) {
        this(lib, buttonText, R.color.grey, onClickListener);
    }

    public LineDisplayButton(String lib, String buttonText, int resColorId, OnClickListener onClickListener) {
        super(lib);
        this.buttonText = buttonText;
        this.resColorId = resColorId;
        this.onClickListener = onClickListener;
    }

    @Override
    public View generateView(Activity activity) {
        // The layout is inflated without a parent, so the caller attaches the returned view, and
        // each call creates a new view.
        View view = activity.getLayoutInflater().inflate(R.layout.lin_display_button, null, false);
        TextView libTextView = view.findViewById(R.id.config_button_lib);
        libTextView.setText(this.lib);

        TextViewColored valueEditText = view.findViewById(R.id.config_button_edt);
        // The click is passed on to the listener given at construction.
        valueEditText.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View view) {
                onClickListener.onClick(view);
            }
        });
        valueEditText.setText(buttonText);
        // resColorId is a colour resource id, handed to the button's setSolidColor.
        valueEditText.setSolidColor(resColorId);
        return view;
    }
}
