/*
 * Builds a labelled row that shows a text value and is clickable when a listener is given.
 * generateView keeps the value TextView so that refresh can replace its text later. refresh
 * therefore needs generateView to have run first.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.GetterUtil;

public class LineDisplayText extends LineDisplay {

    private View.OnClickListener listener;
    private TextView textView;
    private String value;

    public LineDisplayText(String lib, String value) {
        super(lib);
        this.value = value;
    }

    public LineDisplayText(String lib, String value, View.OnClickListener listener) {
        super(lib);
        this.value = value;
        this.listener = listener;
    }

    @Override
    public View generateView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.line_display_text, null, false);
        TextView libTextView = view.findViewById(R.id.line_display_text_lib);
        libTextView.setText(this.lib);

        textView = view.findViewById(R.id.line_display_text_value);
        textView.setText(value);

        // Without a listener, no click handler is set on the value.
        if (listener != null) {
            textView.setOnClickListener(listener);
        }

        return view;
    }

    @Override
    public void refresh(Object... objects) {
        // Only objects[0] is read, and it is converted with GetterUtil.getString.
        textView.setText(GetterUtil.getString(objects[0]));
    }
}
