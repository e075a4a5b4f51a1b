/*
 * Shows a list of values as a form line, either as a drop-down built by the subclass's
 * generateSpinnerInput or, when the list has exactly one item and showEditIfOne is set, as a
 * read-only bold key and value text. Every user selection first goes through baseListener. If a
 * permission rule rejects the change, it asks for supervisor permissions before the change is
 * applied. An accepted change then flows through onSpinnerValueSelected, which stores the value,
 * remembers its position, calls the onSelectedItem hook, notifies the external listener and logs
 * the entry. The nested variants only choose which SpinnerInputField to build, and all of them
 * except ArticleEdition forward warnings to it.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.SpinnerInputField;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Collections;
import java.util.List;

public abstract class SpinnerFillFieldLine<T> extends FillFieldLine<T> {

    protected List<T> values;

    protected SpinnerInputField<T> spinnerInputField;
    protected View spinnerView;
    /**
     * Position of the last accepted selection. When there is no value to restore, a refused change
     * rolls back to this index, which is 0 until some selection is accepted.
     */
    int currentIndex = 0;
    /**
     * Gate between the spinner and onSpinnerValueSelected: a change goes through directly unless
     * permToSetValue forbids moving from the current value to the newly selected one.
     */
    AdapterView.OnItemSelectedListener baseListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Both sides are compared as strings: the stored value through GetterUtil.getString,
            // and the new selection through toString(), or "" when nothing is selected.
            if(permToSetValue != null && !permToSetValue.canSet(GetterUtil.getString(value), spinnerInputField.getSelectedValue() != null ? spinnerInputField.getSelectedValue().toString() : "")){
                // The spinner's context is cast to Activity, so the spinner must be hosted
                // directly in an Activity context. The result comes back through the accepted
                // callback below.
                PermissionsManager.getInstance().askSuperviseurPermissions(
                        (Activity) view.getContext(),
                        Collections.singletonList(permToSetValue.permission),
                        view.getContext().getString(R.string.permissions_necessaires),
                        new PermissionsManager.OnPermissionAccepted() {
                            @Override
                            public void accepted(boolean result, LMBVendeur user) {
                                if(result){
                                    // Permission granted: the selection is applied exactly as if
                                    // no rule had applied.
                                    onSpinnerValueSelected(parent, view, position, id);
                                } else {
                                    // Refused: restore the previous value. This fires
                                    // onItemSelected again for the old item, which
                                    // onSpinnerValueSelected ignores because it equals the current
                                    // value.
                                    if (value != null) {
                                        spinnerInputField.setSelectedValue(value);
                                    } else {
                                        // No stored value exists, so the rollback uses the last
                                        // accepted position instead.
                                        setSelection(currentIndex);
                                    }
                                }
                            }
                        }
                );
            } else {
                // No permission rule is set, or the rule allows this change.
                onSpinnerValueSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Passed to every generated SpinnerInputField and, in single-value mode, shown through
     * text_two_points as the bold key label.
     */
    protected String prompter;
    private AdapterView.OnItemSelectedListener listener;
    private Appium.AppiumId appiumId;
    /**
     * Suppresses the log entry for the first accepted selection, such as the one made when the
     * spinner first settles on its initial item. setFirstTime can turn this on again.
     */
    private boolean firstTime = true;
    /**
     * When true and values holds exactly one item, initField builds a plain text row instead of a
     * spinner, and getValue returns that item.
     */
    private boolean showEditIfOne = false;

    public SpinnerFillFieldLine(LINE_STYLE style, String prompter, List<T> values, Log_User.Element element, Object... params) {
        // An empty lib is passed to the parent, and no default value is set.
        super("", style, element, params);
        this.prompter = prompter;
        this.values = values;
    }

    public SpinnerFillFieldLine(LINE_STYLE style, String prompter, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
        super("", style, defaultValue, element, params);
        this.prompter = prompter;
        this.values = values;
    }

    public SpinnerFillFieldLine(String lib, LINE_STYLE style, String prompter, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
        super(lib, style, defaultValue, element, params);
        this.prompter = prompter;
        this.values = values;
    }

    /**
     * prompter stays null here, so the generated spinner gets no prompt.
     */
    public SpinnerFillFieldLine(String lib, LINE_STYLE style, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
        super(lib, style, defaultValue, element, params);
        this.values = values;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * Applies an accepted selection. The early return compares by reference, so re-selecting the
     * object already stored does nothing: nothing is stored, notified or logged. The reverted
     * selection after a refusal relies on this. setValue runs before the hook and the listener, so
     * both see the new value already stored.
     */
    private void onSpinnerValueSelected(AdapterView<?> parent, View view, int position, long id) {
        if(spinnerInputField.getSelectedValue() == value){
            return;
        }
        setValue(spinnerInputField.getSelectedValue());
        currentIndex = position;
        onSelectedItem(spinnerInputField.getSelectedValue());
        if (listener != null) {
            listener.onItemSelected(parent, view, position, id);
        }
        // Logging needs an element and must not be the first pass. The extra params are forwarded
        // only when at least one was given.
        if (element != null && !firstTime) {
            if (params != null && params.length > 0) {
                Log_User.logSaisie(element, spinnerInputField.getSelectedValue(), params);
            } else {
                Log_User.logSaisie(element, spinnerInputField.getSelectedValue());
            }
        }
        // Cleared even when nothing was logged, so only the very first accepted selection is
        // skipped.
        firstTime = false;
    }

    @Override
    public T getValue() {
        // In single-value mode no spinner is built, so the only item is returned directly.
        // Otherwise initField must already have created spinnerInputField. If the spinner's
        // selected item does not match T, the ClassCastException is turned into null.
        if (values.size() == 1 && showEditIfOne) {
            return values.get(0);
        }
        try {
            return spinnerInputField.getSelectedValue();
        }catch (ClassCastException ce){
            return null;
        }
    }

    /**
     * Before initField this only replaces the list, which generateSpinnerInput then reads.
     * Afterwards the live spinner is updated too.
     */
    public void setValues(List<T> sections) {
        this.values = sections;
        if (spinnerInputField != null) {
            spinnerInputField.setValues(sections);
        }
    }

    @Override
    public void setValue(T t) {
        // Before the spinner exists, the value is kept as defaultValue, so initField will select
        // it when it builds the view.
        super.setValue(t);
        if(spinnerInputField != null) {
            spinnerInputField.setSelectedValue(t);
        }else{
            defaultValue = t;
        }
    }

    @Override
    protected void lockView(boolean lock) {
        super.lockView(lock);
        // Requires the spinner to exist. The lock state and onClickCadenas are handed to the input
        // field.
        spinnerInputField.setEnable(lock, onClickCadenas);
    }

    @Override
    protected final View initField(LayoutInflater inflater, ViewGroup parent) {
        // Builds either the single-value text row or the spinner. The view is kept in spinnerView.
        if (values.size() == 1 && showEditIfOne) {
            spinnerView = inflater.inflate(R.layout.textview_boldkey_value, parent, false);
            if (prompter != null && !prompter.isEmpty()) {
                TextView txtPrompter = spinnerView.findViewById(R.id.textview_boldkey);
                // The prompter is formatted through the text_two_points string resource. When
                // prompter is null or empty, the layout's own key text is left as it is.
                txtPrompter.setText(CommonsCore.getResourceString(parent.getContext(), R.string.text_two_points,prompter));
            }
            TextView txtValue = spinnerView.findViewById(R.id.textview_value);
            txtValue.setText(GetterUtil.getString(values.get(0)));
        } else {
            spinnerInputField = generateSpinnerInput();
            spinnerView = spinnerInputField.generateView(inflater, parent);

            // This local value hides the field of the same name. The default is applied straight
            // through setValue and onSelectedItem, bypassing the permission gate. baseListener is
            // attached only afterwards, so this initial choice is not a user selection.
            T value = getDefaultValue();
            if (value != null) {
                spinnerInputField.setSelectedValue(value);
                setValue(value);
                onSelectedItem(value);
            }
            spinnerInputField.setOnItemSelectedListener(baseListener);
            initOtherContent();
        }
        return spinnerView;
    }

    /**
     * Selects by position on the live spinner, so initField must have run first.
     */
    public void setSelection(int position) {
        spinnerInputField.setSelection(position);
    }

    /**
     * Called once per initField call to pick the concrete spinner variant. prompter, values and
     * element are already set at that point.
     */
    protected abstract SpinnerInputField<T> generateSpinnerInput();

    /**
     * Runs only in spinner mode, after the listener is attached. It applies the optional appiumId
     * to spinnerView through Appium.setId.
     */
    protected void initOtherContent() {
        if (appiumId != null) {
            Appium.setId(spinnerView, appiumId);
        }
    }

    /**
     * The external listener is called only for accepted selections that change the value, after
     * setValue and onSelectedItem.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setAppiumId(Appium.AppiumId appiumId) {
        this.appiumId = appiumId;
    }

    /**
     * Hook that does nothing by default. initField calls it for a non-null default, and
     * onSpinnerValueSelected calls it after each accepted change.
     */
    public void onSelectedItem(T item) {
    }

    /**
     * Builds SpinnerInputField.Basic. It reports no view id, warning id or layout of its own, and
     * passes warning toggles on to the input field.
     */
    public static abstract class Basic<T> extends SpinnerFillFieldLine<T> implements HasWarning {

        public Basic(LINE_STYLE style, String prompter, List<T> values, Log_User.Element element, Object... params) {
            super(style, prompter, values, element, params);
        }

        public Basic(String lib, LINE_STYLE style, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, values, defaultValue, element, params);
        }

        /**
         * This constructor passes lib to the parent constructor that takes a prompter, so the text
         * becomes the spinner prompt while the line's label stays "".
         */
        public Basic(LINE_STYLE style, String lib, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(style, lib, values, defaultValue, element, params);
        }

        public Basic(String lib, LINE_STYLE style, String prompter, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, prompter, values, defaultValue, element, params);
        }

        @Override
        public Integer getViewId() {
            return null;
        }

        @Override
        public Integer getWarningViewId() {
            return null;
        }

        @Override
        public View getLayout() {
            return null;
        }

        @Override
        protected SpinnerInputField<T> generateSpinnerInput() {
            return new SpinnerInputField.Basic<>(prompter, values, element, params);
        }

        @Override
        public void activeWarning(boolean active) {
            // The instanceof check is false while spinnerInputField is still null before
            // initField, and for inputs without warning support. In both cases the call does
            // nothing.
            if(spinnerInputField instanceof HasWarning){
                ((HasWarning) spinnerInputField).activeWarning(active);
            }
        }
    }

    /**
     * Same as Basic, except that it builds a CaracSpinner and hands it the characteristic passed
     * at construction.
     */
    public static abstract class Carac<T> extends SpinnerFillFieldLine<T> implements HasWarning {

        private LMBCaracteristique caracteristique;

        public Carac(LMBCaracteristique caracteristique, String lib, LINE_STYLE style, String prompter, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, prompter, values, defaultValue, element, params);
            this.caracteristique = caracteristique;
        }

        @Override
        public Integer getViewId() {
            return null;
        }

        @Override
        public Integer getWarningViewId() {
            return null;
        }

        @Override
        public View getLayout() {
            return null;
        }

        @Override
        protected SpinnerInputField<T> generateSpinnerInput() {
            return new SpinnerInputField.CaracSpinner<>(prompter, values, element, caracteristique, params);
        }

        @Override
        public void activeWarning(boolean active) {
            if(spinnerInputField instanceof HasWarning){
                ((HasWarning) spinnerInputField).activeWarning(active);
            }
        }
    }

    /**
     * Only selects the ArticleEdition input variant. It does not implement HasWarning and leaves
     * the view-id and layout accessors unimplemented.
     */
    public static abstract class ArticleEdition<T> extends SpinnerFillFieldLine<T> {

        public ArticleEdition(LINE_STYLE style, String prompter, List<T> values, Log_User.Element element, Object... params) {
            super(style, prompter, values, element, params);
        }

        public ArticleEdition(String lib, LINE_STYLE style, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, values, defaultValue, element, params);
        }

        public ArticleEdition(LINE_STYLE style, String lib, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(style, lib, values, defaultValue, element, params);
        }

        public ArticleEdition(String lib, LINE_STYLE style, String prompter, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, prompter, values, defaultValue, element, params);
        }

        @Override
        protected SpinnerInputField<T> generateSpinnerInput() {
            return new SpinnerInputField.ArticleEdition<>(prompter, values, element, params);
        }
    }

    /**
     * Same as Basic, but it builds SpinnerInputField.Big.
     */
    public static abstract class Big<T> extends SpinnerFillFieldLine<T> implements HasWarning {

        public Big(LINE_STYLE style, String prompter, List<T> values, Log_User.Element element, Object... params) {
            super(style, prompter, values, element, params);
        }

        public Big(String lib, LINE_STYLE style, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, values, defaultValue, element, params);
        }

        public Big(LINE_STYLE style, String lib, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(style, lib, values, defaultValue, element, params);
        }

        public Big(String lib, LINE_STYLE style, String prompter, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, prompter, values, defaultValue, element, params);
        }

        @Override
        public Integer getViewId() {
            return null;
        }

        @Override
        public Integer getWarningViewId() {
            return null;
        }

        @Override
        public View getLayout() {
            return null;
        }

        @Override
        protected SpinnerInputField<T> generateSpinnerInput() {
            return new SpinnerInputField.Big<>(prompter, values, element, params);
        }

        @Override
        public void activeWarning(boolean active) {
            if(spinnerInputField instanceof HasWarning){
                ((HasWarning) spinnerInputField).activeWarning(active);
            }
        }
    }

    /**
     * Same as Basic, but it builds SpinnerInputField.ClientData.
     */
    public static abstract class ClientData<T> extends SpinnerFillFieldLine<T> implements HasWarning {

        public ClientData(LINE_STYLE style, String prompter, List<T> values, Log_User.Element element, Object... params) {
            super(style, prompter, values, element, params);
        }

        public ClientData(String lib, LINE_STYLE style, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, values, defaultValue, element, params);
        }

        public ClientData(LINE_STYLE style, String lib, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(style, lib, values, defaultValue, element, params);
        }

        public ClientData(String lib, LINE_STYLE style, String prompter, List<T> values, T defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, prompter, values, defaultValue, element, params);
        }

        @Override
        public Integer getViewId() {
            return null;
        }

        @Override
        public Integer getWarningViewId() {
            return null;
        }

        @Override
        public View getLayout() {
            return null;
        }

        @Override
        protected SpinnerInputField<T> generateSpinnerInput() {
            return new SpinnerInputField.ClientData<>(prompter, values, element, params);
        }

        @Override
        public void activeWarning(boolean active) {
            if(spinnerInputField instanceof HasWarning){
                ((HasWarning) spinnerInputField).activeWarning(active);
            }
        }

    }
}
