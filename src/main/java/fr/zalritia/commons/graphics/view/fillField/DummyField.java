/*
 * Placeholder line with a null style and an empty label, whose field is a zero-size view. The base
 * generateView uses that view as it is, with no styled wrapper, and the value always passes
 * validation.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.core.logger.Log_User;

public abstract class DummyField extends FillFieldLine {

    public DummyField(Log_User.Element logEl, Object ... params) {
        super(null, logEl, params);
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup container) {
        // A width and height of 0 keep the placeholder from taking any space in a LinearLayout.
        LinearLayout.LayoutParams dummyParam = new LinearLayout.LayoutParams(0, 0);
        Context ctx = container.getContext();

        View dummy = new View(ctx);
        dummy.setLayoutParams(dummyParam);

        return dummy;
    }

    @Override
    public boolean checkValue(Object value) {
        return true;
    }


}
