/*
 * A read-only line that shows its label as styled text and is not bound to any variable.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.ui.utils.UiUtils;

public class ConfigDisplayLine extends ConfigLine {

    public ConfigDisplayLine(String lib) {
        super(lib);
    }

    /**
     * Builds a new text view on each call, wrapping its content with a 10 pixel margin on every
     * side and using the default style and font. It reads the lib field directly, so only the
     * string constructor gives it text.
     */
    @Override
    public View createView(Activity activity) {
        TypefaceTextView typefaceTextView = new TypefaceTextView(activity, null);
        LinearLayout.LayoutParams lparam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(10, 10, 10, 10);
        typefaceTextView.setLayoutParams(lparam);
        typefaceTextView.setTextAppearance(activity, R.style.TextViewDefault);
        UiUtils.setDefaultFont(typefaceTextView);
        typefaceTextView.setText(lib);
        return typefaceTextView;
    }
}
