/*
 * Builds one option row for the cart screen. getView inflates a shared row layout and either
 * colours its strip or hides it. It then asks the subclass for the inner content through
 * generateView and shows a lock icon when the option is not allowed. Finally it lets subclasses
 * finish the row in initOtherContent and tags it for Appium. Spinn fills the row with a labelled
 * spinner that reports user picks, Click turns the row into a logged click target, and Expand
 * extends Click so a click builds and toggles a panel below the row. Subclasses can swap layouts
 * by overriding the resource-id getters.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public abstract class OptionLine {

    /**
     * Colour resource painted on the strip when the row is shown without withColor; resLib is the
     * string resource used for the row label.
     */
    private int resColor;
    protected int resLib;

    public OptionLine(int resColor, int resLib) {
        this.resColor = resColor;
        this.resLib = resLib;
    }

    protected abstract View generateView(Activity activity, final ViewGroup parent);

    protected void initOtherContent(View view) {
    }

    public final View getView(Activity activity, @Nullable ViewGroup parent, String appiumId) {
        return getView(activity, parent, false, appiumId);
    }

    /**
     * With withColor true the strip is hidden and the lock check is skipped. Otherwise the strip
     * takes resColor, and an option that is not allowed gets the lock icon.
     */
    public final View getView(Activity activity, @Nullable ViewGroup parent, boolean withColor, String appiumId) {
        final View mainView = activity.getLayoutInflater().inflate(getLineResLayoutId(), parent, false);
        View colorView = mainView.findViewById(getResColorViewId());
        if (withColor) {
            colorView.setVisibility(View.GONE);
        } else {
            colorView.setBackgroundColor(ContextCompat.getColor(activity, resColor));
        }

        LinearLayout line = (LinearLayout) mainView.findViewById(getResLineContainerId());
        // The container is emptied first so that only the view returned by generateView sits in
        // it.
        line.removeAllViews();
        line.addView(generateView(activity, line));

        if (!withColor && !isAllowed()) {
            mainView.findViewById(R.id.img_lock).setVisibility(View.VISIBLE);
        }

        // Runs after generateView and the lock step, so overrides see the fully built row.
        initOtherContent(mainView);

        setContentDescription(mainView, appiumId);

        return mainView;
    }

    protected void setContentDescription(final View mainView, String appiumId) {
        Appium.setId(mainView, Appium.AppiumId.PANIER_OPTION, appiumId);
    }

    protected int getLineResLayoutId() {
        return R.layout.res_layout_option_line;
    }

    protected int getResColorViewId() {
        return R.id.option_line_color_view;
    }

    protected int getResLineContainerId() {
        return R.id.option_line_container;
    }


    /**
     * Defaults to true, so the lock appears only for subclasses that override this.
     */
    public boolean isAllowed() {
        return true;
    }

    public String getDescriptionName() {
        return "";
    }


    public boolean mustBeDisplayed() {
        return true;
    }


    /**
     * Row holding a labelled spinner over values; the adapter is built from values, so a selected
     * position indexes straight back into it.
     */
    public static abstract class Spinn<T> extends OptionLine implements AdapterView.OnItemSelectedListener {

        protected T defaultValue;
        protected List<T> values;
        protected SpinnerAdapter spinnerAdapter;

        public Spinn(int resColor, int resLib, List<T> values, T defaultValue) {
            super(resColor, resLib);
            this.values = values;
            this.defaultValue = defaultValue;
        }

        @Override
        protected View generateView(Activity activity, ViewGroup parent) {
            final View mainView = activity.getLayoutInflater().inflate(getResLayoutSpinner(), parent, false);
            ((TextView) mainView.findViewById(R.id.txt_label)).setText(activity.getString(resLib));

            Spinner spinner = (Spinner) mainView.findViewById(R.id.spinner);
            spinner.setAdapter(spinnerAdapter = new LMBAdvancedSpinnerAdapter(values));
            spinner.setOnItemSelectedListener(this);

            // The loop does not stop at the first match, so if several entries equal defaultValue
            // the last one is selected. With no match the spinner stays on its first entry.
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(defaultValue)) {
                    spinner.setSelection(i, false);
                }
            }

            return mainView;
        }

        protected int getResLayoutSpinner() {
            return R.layout.res_layout_spinner_line;
        }

        // Skips the first selection event fired when the spinner is initialised
        private int count = 0;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The first callback, fired for the initial selection, is swallowed: count goes from 0
            // to 1 without dispatch, and every later pick calls onItemSelected(T) with
            // values.get(i).
            if (count++ > 0) {
                onItemSelected(values.get(i));
            }
        }


        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        protected abstract void onItemSelected(T t);
    }


    /**
     * Row that acts as a button; clicks pass through PerformedClickListener with element and
     * params before reaching onClick.
     */
    public static abstract class Click extends OptionLine {

        private Log_User.Element element;
        private Object[] params;
        private boolean needRefreshTitle = false;

        public Click(int resColor, int resLib, Log_User.Element element, Object... params) {
            super(resColor, resLib);
            this.element = element;
            this.params = params;
        }

        protected int getTitle() {
            return resLib;
        }

        /**
         * Must be called before getView, because generateView reads the flag only while building
         * the row.
         */
        public void setRefreshTitle() {
            this.needRefreshTitle = true;
        }

        @Override
        protected View generateView(final Activity activity, ViewGroup parent) {
            final View v = activity.getLayoutInflater().inflate(getClickResLayoutId(), parent, false);
            final TextView lib = (TextView) v.findViewById(R.id.txt_label);
            lib.setText(activity.getString(resLib));

            v.setOnClickListener(new PerformedClickListener(element, params) {
                @Override
                public void performClick(View view) {
                    Click.this.onClick(activity);
                }
            });

            if (needRefreshTitle) {
                // The listener removes itself on the first layout pass, so the title is swapped to
                // getTitle() only once, and only if the row is visible at that moment.
                v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (v.getVisibility() == View.VISIBLE) {
                            lib.setText(getTitle());
                        }
                    }
                });
            }
            return v;
        }

        protected int getClickResLayoutId() {
            return R.layout.res_layout_click_line;
        }

        protected abstract void onClick(Activity activity);
    }


    /**
     * Click row whose click opens or closes a panel under the row.
     */
    public static abstract class Expand extends Click {

        private View expandableView;
        private LinearLayout expandContainer;

        public Expand(int resColor, int resLib, Log_User.Element element, Object... params) {
            super(resColor, resLib, element, params);
        }

        @Override
        protected int getLineResLayoutId() {
            return R.layout.res_layout_option_line_expand;
        }

        @Override
        protected void initOtherContent(View view){
            super.initOtherContent(view);

            // getView calls this after generateView, so expandContainer is already set before any
            // click can reach onClick.
            expandContainer = (LinearLayout) view.findViewById(R.id.expand_container);
            expandContainer.removeAllViews();
        }

        @Override
        protected void onClick(Activity activity) {
            // The panel content is built on the first click only and is kept in expandableView for
            // later clicks.
            if (expandableView == null) {
                expandableView = getExpandableView(activity, expandContainer);
                expandContainer.addView(expandableView);
            }

            // Expands when the container is not visible and collapses when it is.
            AnimationUtils.expandOrCollapse(expandContainer, expandContainer.getVisibility() != View.VISIBLE);
        }

        protected boolean isVisible() {
            return expandContainer != null && expandContainer.getVisibility() == View.VISIBLE;
        }

        protected abstract View getExpandableView(Activity activity, ViewGroup parent);
    }


}
