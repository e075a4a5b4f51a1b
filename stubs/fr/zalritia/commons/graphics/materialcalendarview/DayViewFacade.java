/*
 * Stand-in for the month calendar widget the app keeps under fr.zalritia.commons.graphics.materialcalendarview
 * (a variant of com.prolificinteractive:material-calendarview, whose only Maven Central build needs the
 * old com.android.support libraries): a small working month grid with single and range selection and
 * day decorators, only the members the app calls.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** What a decorator may set on a day: a background and text spans. */
public class DayViewFacade {
    private Drawable backgroundDrawable;
    private final List<Object> spans = new ArrayList<>();

    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    public void addSpan(Object span) {
        if (span != null) spans.add(span);
    }

    Drawable getBackgroundDrawable() { return backgroundDrawable; }

    List<Object> getSpans() { return spans; }

    boolean isDecorated() { return backgroundDrawable != null || !spans.isEmpty(); }
}
