/*
 * Dropdown input over a list of values, with nested subclasses that pick the layout and restyle
 * the spinner. generateView builds the adapter, inflates the layout, finds the spinner, runs
 * initOtherSettings, applies any value stored before the view existed, and wraps the item-selected
 * listener so each selection is logged through Log_User before being forwarded. When a prompt is
 * used, the code treats adapter position 0 as the prompt row and shifts value indexes by one.
 * getSelectedValue, setSelection and setEnable read the spinner directly, so they need
 * generateView to have run first.
 */
package fr.zalritia.commons.graphics.view.input;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.CaracSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAbstractSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.view.fillField.HasWarning;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class SpinnerInputField<T> extends AbstractInputField<T> {


    /**
     * Searched by equals in setSelectedValue, so its order must match the adapter's items for the
     * computed position to be right.
     */
    protected List<T> values;
    protected String prompt;
    protected Spinner spinner;
    protected View spinnerView;
    protected LMBAbstractSpinnerAdapter spinnerAdapter;
    /**
     * Only a listener set before generateView gets the logging wrapper; one set afterwards is
     * installed on the spinner as is.
     */
    protected AdapterView.OnItemSelectedListener listener;
    /**
     * Holds a value passed to setSelectedValue while the spinner did not exist yet; generateView
     * applies it once the adapter is in place.
     */
    protected T defaultValue;

    public SpinnerInputField(String prompt, List<T> values, Log_User.Element element, Object... otherParams) {
        super(element, otherParams);
        this.prompt = prompt;
        this.values = values;
    }

    public SpinnerInputField(List<T> values, Log_User.Element element, Object... otherParams) {
        this(null, values, element, otherParams);
    }

    /**
     * With an adapter, the items are replaced in place; before that, the new list is what
     * getSpinnerAdapter will hand to the adapter at build time.
     */
    public void setValues(List<T> values) {
        this.values = values;
        if (spinnerAdapter != null) {
            spinnerAdapter.setItems(values);
        }
    }

    @Override
    public T getSelectedValue() {
        // With a prompt, position 0 means nothing has been chosen, so null is returned; any
        // exception while reading the item also yields null.
        if(spinner.getSelectedItemPosition() == 0 && prompt != null){
            return null;
        } else {
            try {
                return (T) spinner.getSelectedItem();
            }catch (Exception e){
                return null;
            }
        }
    }

    public void setSelection(int pos) {
        spinner.setSelection(pos);
    }

    /**
     * Before the view exists the value is only remembered. Afterwards each index whose item equals
     * the value becomes an adapter position, plus one when the prompt is not blank: with prompt
     * "Choose" and values [A, B, C], selecting C gives index 2 and position 3. The spinner is
     * moved, without animation, only when that position differs from the current one; a value
     * matching no item leaves the selection unchanged, and with equal duplicates the last match
     * wins.
     */
    @Override
    public void setSelectedValue(T selectedValue) {
        if (spinner == null) {
            this.defaultValue = selectedValue;
            return;
        }
        int selectedPosition = spinner.getSelectedItemPosition();

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).equals(selectedValue)) {
                int position = i;
                if(!StringUtils.isBlank(prompt))
                    position++;

                if (position != selectedPosition) {
                    spinner.setSelection(position, false);
                }
            }
        }
    }

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup container) {
        // The adapter must be created and set before initOtherSettings, since subclasses
        // reconfigure it there, and before the stored default is selected.
        spinnerAdapter = getSpinnerAdapter();
        spinnerView = inflater.inflate(getResLayoutId(), container, false);
        spinner = spinnerView.findViewById(getSpinnerResId());
        spinner.setAdapter(spinnerAdapter);
        initOtherSettings();

        // The default is applied before the wrapper listener is registered, so the wrapper is not
        // yet on the spinner when this selection is made.
        if (defaultValue != null) {
            this.setSelectedValue(defaultValue);
        }

        if (listener != null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Logs the value as getSelectedValue reports it, which is null on the prompt
                    // row, adding params only when there are any.
                    if (element != null) {
                        if (params != null && params.length > 0) {
                            Log_User.logSaisie(element, getSelectedValue(), params);
                        } else {
                            Log_User.logSaisie(element, getSelectedValue());
                        }
                    }
                    if (listener != null) {
                        listener.onItemSelected(adapterView, view, i, l);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    if (listener != null) {
                        listener.onNothingSelected(adapterView);
                    }
                }
            });
        }
        return spinnerView;

    }

    /**
     * true dims the spinner to 40% opacity and, with a listener, consumes every touch to run that
     * listener instead, so the dropdown cannot open; false restores full opacity and normal touch
     * handling, and true with a null listener only dims it.
     */
    public void setEnable(boolean enable, View.OnClickListener listener) {
        spinner.setAlpha(enable ? 0.4f : 1f);
        if (listener != null && enable) {
            spinner.setOnTouchListener((v, event) -> {
                listener.onClick(v);
                return true;
            });
        } else {
            spinner.setOnTouchListener(null);
        }
    }

    /**
     * Default adapter built from prompt and values; subclasses may override it, and CaracSpinner
     * bypasses it entirely.
     */
    protected LMBAbstractSpinnerAdapter<T> getSpinnerAdapter() {
        return new LMBAdvancedSpinnerAdapter<T>(prompt, values);
    }

    protected abstract int getResLayoutId();

    protected abstract int getSpinnerResId();

    /**
     * Hook run after the adapter is set on the spinner and before the default selection, so
     * overrides can restyle the spinner and change the adapter's row layouts.
     */
    protected void initOtherSettings() {
    }

    /**
     * If the spinner exists, the listener replaces any logging wrapper directly; it is also kept
     * so the next generateView wraps it.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        if (spinner != null) {
            spinner.setOnItemSelectedListener(listener);
        }
        this.listener = listener;
    }


    /**
     * Standard-layout spinner that also exposes the spinner id, the warning view id and the
     * inflated layout through HasWarning.
     */
    public static class Basic<T> extends SpinnerInputField<T> implements HasWarning {

        public Basic(String prompt, List<T> values, Log_User.Element element, Object... otherParams) {
            super(prompt, values, element, otherParams);
        }

        public Basic(List<T> values, Log_User.Element element, Object... otherParams) {
            super(values, element, otherParams);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fill_field_spinner;
        }

        @Override
        protected int getSpinnerResId() {
            return R.id.spinner;
        }

        @Override
        public Integer getViewId() {
            return getSpinnerResId();
        }

        @Override
        public Integer getWarningViewId() {
            return R.id.warning;
        }

        @Override
        public View getLayout() {
            return spinnerView;
        }
    }

    public static class Big<T> extends SpinnerInputField<T> implements HasWarning {

        public Big(List<T> values, Log_User.Element element, Object... otherParams) {
            super(values, element, otherParams);
        }

        public Big(String prompt, List<T> values, Log_User.Element element, Object... otherParams) {
            super(prompt, values, element, otherParams);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fill_field_spinner_big;
        }

        @Override
        protected int getSpinnerResId() {
            return R.id.spinner;
        }

        @Override
        protected void initOtherSettings() {
            super.initOtherSettings();
            spinner.setGravity(Gravity.START);
            spinner.setBackgroundResource(android.R.color.transparent);
            spinner.setDropDownVerticalOffset(0);
            spinner.setPadding(0, 10, 0, 10);
            spinner.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            spinner.setPopupBackgroundResource(android.R.color.transparent);
            if (spinnerAdapter instanceof LMBAdvancedSpinnerAdapter) {
                if (CommonsCore.isTabMode()) {
                    ((LMBAdvancedSpinnerAdapter) spinnerAdapter).setBaseLayoutID(R.layout.spinner_base_big);
                    ((LMBAdvancedSpinnerAdapter) spinnerAdapter).setDropDownLayoutID(R.layout.spinner_dropdown_big);
                } else {
                    ((LMBAdvancedSpinnerAdapter) spinnerAdapter).setBaseLayoutID(R.layout.p_spinner_base_big);
                    ((LMBAdvancedSpinnerAdapter) spinnerAdapter).setDropDownLayoutID(R.layout.p_spinner_dropdown_big);
                }
            }
        }

        @Override
        public Integer getViewId() {
            return getSpinnerResId();
        }

        @Override
        public Integer getWarningViewId() {
            return R.id.warning;
        }

        @Override
        public View getLayout() {
            return spinnerView;
        }

    }

    /**
     * Differs from the base class only by its layout and, unlike its siblings, does not implement
     * HasWarning.
     */
    public static class ArticleEdition<T> extends SpinnerInputField<T> {

        public ArticleEdition(String prompt, List<T> values, Log_User.Element element, Object... otherParams) {
            super(prompt, values, element, otherParams);
        }

        public ArticleEdition(List<T> values, Log_User.Element element, Object... otherParams) {
            super(values, element, otherParams);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fill_field_spinner_article_edition;
        }

        @Override
        protected int getSpinnerResId() {
            return R.id.spinner;
        }
    }

    public static class ClientData<T> extends SpinnerInputField<T> implements HasWarning {

        public ClientData(String prompt, List<T> values, Log_User.Element element, Object... otherParams) {
            super(prompt, values, element, otherParams);
        }

        public ClientData(List<T> values, Log_User.Element element, Object... otherParams) {
            super(values, element, otherParams);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fill_field_spinner_client_data;
        }

        @Override
        protected int getSpinnerResId() {
            return R.id.spinner;
        }

        @Override
        protected void initOtherSettings() {
            super.initOtherSettings();
            // Only the closed-spinner row layout is replaced; dropdown rows keep the adapter's own
            // layout.
            if (spinnerAdapter instanceof LMBAdvancedSpinnerAdapter)
                ((LMBAdvancedSpinnerAdapter) spinnerAdapter).setBaseLayoutID(R.layout.spinner_base_client_data);
        }

        @Override
        public Integer getViewId() {
            return getSpinnerResId();
        }

        @Override
        public Integer getWarningViewId() {
            return R.id.warning;
        }

        @Override
        public View getLayout() {
            return spinnerView;
        }

    }

    public static class CaracSpinner<T> extends SpinnerInputField<T> implements HasWarning {

        private LMBCaracteristique caracteristique;

        public CaracSpinner(String prompt, List<T> values, Log_User.Element element, LMBCaracteristique caracteristique, Object... otherParams) {
            super(prompt, values, element, otherParams);
            this.caracteristique = caracteristique;
        }

        /**
         * The adapter is built from the caracteristique rather than from values, yet
         * setSelectedValue still searches values, so both must list items in the same order. Here
         * the logging wrapper is registered before the stored default is applied, the reverse of
         * the base class.
         */
        @Override
        public View generateView(LayoutInflater inflater, ViewGroup container) {
            spinnerAdapter = new CaracSpinnerAdapter(caracteristique);
            spinnerView = inflater.inflate(getResLayoutId(), container, false);
            spinner = spinnerView.findViewById(getSpinnerResId());
            spinner.setAdapter(spinnerAdapter);
            initOtherSettings();
            if (listener != null) {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        if (element != null) {
                            if (params != null && params.length > 0) {
                                Log_User.logSaisie(element, getSelectedValue(), params);
                            } else {
                                Log_User.logSaisie(element, getSelectedValue());
                            }
                        }
                        if (listener != null) {
                            listener.onItemSelected(adapterView, view, i, l);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        if (listener != null) {
                            listener.onNothingSelected(adapterView);
                        }
                    }
                });
            }

            if (defaultValue != null) {
                this.setSelectedValue(defaultValue);
            }

            return spinnerView;

        }

        @Override
        protected int getResLayoutId() {
            return R.layout.fill_field_spinner;
        }

        @Override
        protected int getSpinnerResId() {
            return R.id.spinner;
        }

        @Override
        public Integer getViewId() {
            return getSpinnerResId();
        }

        @Override
        public int getDefaultBorder() {
            return R.color.transparent;
        }

        @Override
        public Integer getWarningViewId() {
            return R.id.warning;
        }

        @Override
        public View getLayout() {
            return spinnerView;
        }
    }

}
