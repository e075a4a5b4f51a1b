/*
 * Abstract form line around an AutoCompleteTextView that calls the subclass's onTrigger at the
 * moments listed in its When values: on gaining focus, on a done, next or previous keyboard
 * action, or 400 ms after typing stops. The subclass runs its search and hands results to
 * displaySuggestions, which opens the dropdown. selectItem then records the accepted text so that
 * retyping it does not search again, moves focus and calls the onSelectedItem hook. Losing focus
 * restores the default value if resetOnClear is set and the text is blank, logs, and notifies the
 * LoseFocusListener. The hint and input type are only read in initField, so they must be set
 * before it runs.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.logger.Log_User;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AutocompleteFillFieldLine extends FillFieldLine<String> {

    /**
     * Only used on a keyboard action when validate is not among the When values; otherwise
     * onTrigger handles the action.
     */
    public void setOnValidateListener(OnValidate onValidate) {
        this.listener = onValidate;
    }

    public interface OnValidate {
        void onValidate();
    }

    public enum When {
        focused, validate, edition
    }

    /**
     * Trigger moments; the single-When constructor wraps its value in a one-element list.
     */
    private List<When> whens;

    protected AutoCompleteTextView edt;
    protected View view;
    protected TextView txtError;
    /**
     * Added to the layout's own input type flags with a bitwise OR, not substituted for them.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private boolean resetOnClear = false;
    private String hint = "";
    private OnValidate listener;
    private LoseFocusListener loseFocusListener;

    public AutocompleteFillFieldLine(List<When> whens, String title, LINE_STYLE line_style, String description, Log_User.Element element, Object... objects) {
        super(title, line_style, description, element, objects);
        this.whens = whens;
    }

    public AutocompleteFillFieldLine(When when, String title, LINE_STYLE line_style, String description, Log_User.Element element, Object... objects) {
        this(Arrays.asList(when), title, line_style, description, element, objects);
    }

    @Override
    public String getValue() {
        // Requires initField to have run, since edt is only assigned there.
        return edt.getText().toString();
    }

    @Override
    public void setValue(String value) {
        // Before initField the value is only kept by the superclass; afterwards it is also written
        // into the text view.
        super.setValue(value);
        if (edt != null)
            edt.setText(value);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public interface LoseFocusListener {
        void onLoseFocus();
    }

    public void setLoseFocusListener(LoseFocusListener loseFocusListener) {
        this.loseFocusListener = loseFocusListener;
    }

    /**
     * This method and the two id getters below let subclasses supply another layout whose views
     * carry other ids.
     */
    protected int getResLayoutId() {
        return R.layout.autocomplete_fill_field_line;
    }

    protected int getEditTextResId() {
        return R.id.annuaire_creation_edt_ville;
    }

    protected int getTxtErrorId() {
        return R.id.txt_error_autocomplete_fill_fiel_line;
    }


    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    @Override
    public void requestFocus() {
        if (edt != null) {
            edt.requestFocus();
        }
    }

    public void setResetOnClear() {
        this.resetOnClear = true;
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(getResLayoutId(), container, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        edt = view.findViewById(getEditTextResId());
        txtError = view.findViewById(getTxtErrorId());
        edt.setInputType(edt.getInputType() | inputType);
        edt.setText(getDefaultValue());
        // The same fixed content description is set on every instance.
        edt.setContentDescription("Ville");
        edt.setHint(hint);
        // Gaining focus triggers only when focused is among the When values. Losing focus first
        // restores the default for blank text when resetOnClear is set, then logs and notifies, in
        // that order.
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (whens.contains(When.focused)) {
                        onTrigger();
                    }
                } else if (resetOnClear && StringUtils.isBlank(edt.getText().toString())) {
                    edt.setText(getDefaultValue());
                }

                if (!hasFocus) {

                    logUser();

                    if (loseFocusListener != null) {
                        loseFocusListener.onLoseFocus();
                    }
                }
            }
        });

        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done, next and previous are treated alike. With validate among the When values
                // only onTrigger runs; otherwise the validate listener runs, or focus moves on if
                // there is none. onValidated always follows, and returning false leaves the action
                // unconsumed.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_PREVIOUS) {
                    if (whens.contains(When.validate)) {
                        onTrigger();
                    } else {
                        if (listener != null) {
                            listener.onValidate();
                        } else {
                            callNextFocus();
                        }
                    }
                    onValidated();
                }
                return false;
            }
        });

        // The debounce handler and text watcher exist only in edition mode, so launchTimer is only
        // reached from this watcher.
        if (whens.contains(When.edition)) {
            timer = new Handler();

            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Changes made while the field lacks focus, such as programmatic setText,
                    // never start a search. Nor does the first change after suggestions are shown.
                    if (edt.hasFocus() && !waitingSelection) {
                        // Plus signs are stripped from both sides before comparing with the last
                        // accepted suggestion, so retyping that value does not search again.
                        // validatedStr is compared as plain text.
                        if (!charSequence.toString().replace("+", "").equals(validatedStr.replace("+", ""))) {
                            launchTimer();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the flag here means exactly one text change after
                    // displaySuggestions is ignored, whatever caused it.
                    waitingSelection = false;
                }
            });
        }
        initContent();

        return view;
    }

    private Handler timer;
    private Runnable runnableExecute = new Runnable() {
        @Override
        public void run() {
            onTrigger();
        }
    };
    private boolean waitingSelection = false;

    // Debounces the trigger while the user is typing
    private void launchTimer() {
        // Blank text never schedules a search. Each call cancels the pending run and reschedules
        // it, so keystrokes at 0, 200 and 350 ms give one onTrigger at 750 ms.
        if (StringUtils.isNotBlank(getValue()) && !waitingSelection) {
            timer.removeCallbacks(runnableExecute);
            timer.postDelayed(runnableExecute, 400);
        }
    }

    public void clearField() {
        edt.setText("");
    }

    /**
     * Subclasses perform the lookup here and are expected to pass results to displaySuggestions.
     */
    public abstract void onTrigger();

    protected void initContent() {

    }

    public void displaySuggestions(Context context, List<? extends Object> res) {
        // Results arriving after focus has moved away are dropped.
        if (!edt.hasFocus()) {
            return;
        }

        // Each result is shown through its toString, since the adapter is built from a plain
        // object array.
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(context, R.layout.drop_down_list_white, res.toArray());

        edt.setThreshold(0);
        edt.setAdapter(adapter);
        edt.showDropDown();
        // The next text change is then ignored; see the text watcher.
        waitingSelection = true;
        // The item listener is replaced on each call, so only the latest result set is handled.
        edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(parent.getItemAtPosition(position));
            }
        });
    }

    public void setError(Context context, String message) {
        if (txtError != null) {
            // Hides the keyboard so the message is visible; does nothing when the layout has no
            // error view.
            KeyboardUtils.hideKeyboard(context, fieldView);
            txtError.setText(message);
            txtError.setVisibility(View.VISIBLE);
        }
    }

    public void clearError() {
        txtError.setVisibility(View.GONE);
    }

    /**
     * toString of the last accepted suggestion; stays empty until a suggestion is accepted.
     */
    private String validatedStr = "";

    public <T> void selectItem(T obj) {
        waitingSelection = false;
        // A rejected suggestion neither records its text nor moves focus, but onSelectedItem is
        // still called.
        if (shouldValidateSuggestion(obj)) {
            validatedStr = obj.toString();
            callNextFocus();
        }
        onSelectedItem(obj);
    }

    protected  <T> void onSelectedItem(T obj){
    };

    /**
     * By default every suggestion is accepted.
     */
    protected <T> boolean shouldValidateSuggestion(T obj) {
        return true;
    }

    protected void onValidated() {

    }
}
