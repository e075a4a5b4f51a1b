/*
 * Builds a labelled row whose button is underlined text. The label view is kept after
 * generateView, so setLib and refresh can change the label later; both need generateView to have
 * run first. The click listener is read when a click happens, not when the view is built, so
 * addListener still takes effect on a view that has already been generated.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.PerformedClickListener;

public class NewLineDisplayButton extends LineDisplay {
    private String buttonText;
    private OnClickListener onClickListener;
    private int resColorId;
    private TextView libView;

    /**
     * Creates the row with no listener and the grey colour.
     */
    public NewLineDisplayButton(String lib, String buttonText) {
        this(lib, buttonText, R.color.grey, null);
    }
    public NewLineDisplayButton(String lib, String buttonText, OnClickListener onClickListener) {
        this(lib, buttonText, R.color.grey, onClickListener);
    }

    public NewLineDisplayButton(String lib, String buttonText, int resColorId, OnClickListener onClickListener) {
        super(lib);
        this.buttonText = buttonText;
        this.resColorId = resColorId;
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces any listener set earlier.
     */
    public void addListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public View generateView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.new_line_display_button, null, false);
        libView = view.findViewById(R.id.config_button_lib);
        libView.setText(this.lib);

        TextView valueEditText = view.findViewById(R.id.config_button_edt);
        valueEditText.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View view) {
                onClickListener.onClick(view);
            }
        });
        valueEditText.setText(buttonText);
        // Adds the underline flag and keeps the paint flags already set.
        valueEditText.setPaintFlags(valueEditText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return view;
    }

    /**
     * Changes only the displayed label. The lib field keeps its old value, so a later generateView
     * shows the original label.
     */
    public void setLib(String lib) {
        libView.setText(lib);
    }

    @Override
    public void refresh(Object... objects) {
        // The toString of the first argument becomes the new label.
        libView.setText(objects[0].toString());
    }
}
