/*
 * Builds a multi-line text form line whose edit box is a LimitedEditText that rejects edits going
 * past a line count or a character count. Most setters only store settings such as the filter,
 * input type, IME option, limits and editor-action listener. initField applies them when it
 * inflates the subclass layout, so they must be called before the view is built. When the
 * keyboard's Done or Next action fires, the current text is pushed to the TextListener. Simple
 * ties the line to the fill_field_textarea layout and exposes its edit box, warning view and root
 * layout.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

/**
 * Champ de saisie multiligne.
 * Le type de champ est généré depuis {@link android.text.InputType}
 * Permet de limiter le nombre de ligne de saisie
 * Permet de limiter le nombre de caractère de saisie
 */
public abstract class TextAreaFillFieldLine extends FillFieldLine<String> {


    /**
     * Receives the full text only when the Done or Next editor action fires, not on every
     * keystroke.
     */
    private TextFillFieldLine.TextListener listener;
    private LimitedEditText editText;
    private boolean purgeOnFocus = false;
    private int inputType;
    private int imeOption = EditorInfo.TYPE_NULL;

    protected View lineLayout;
    private boolean resetOnClear = true;
    private boolean give = false;

    /**
     * Returning false leaves the action unconsumed, so the platform's default handling, such as
     * moving focus on Next, still happens after the listener has been told.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (listener != null) {
                    listener.textChange(editText.getText().toString());
                }
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Records that the user left the field with Next rather than Done.
                    give = true;
                }
            }
            return false;
        }
    };

    private InputFilter _filter = null;

    /**
     * The 3-line and 300-character defaults are handed to LimitedEditText in initField and replace
     * its own 1-line, 50-character defaults.
     */
    private int maxLines = 3;
    private int maxCharacters = 300;

    public TextAreaFillFieldLine(String lib, LINE_STYLE style, String defaultValue, int inputType, boolean needValue, Log_User.Element element, Object... params) {
        super(lib, style, defaultValue, needValue, element, params);
        this.inputType = inputType;
    }

    public TextAreaFillFieldLine(LINE_STYLE style, String lib, Log_User.Element element, Object... params) {
        this("", style, lib, element, params);
    }

    public TextAreaFillFieldLine(String lib, LINE_STYLE style, Log_User.Element element, Object... params) {
        this(lib, style, null, element, params);
    }

    public TextAreaFillFieldLine(String lib, LINE_STYLE style, String defaultValue, Log_User.Element element, Object... params) {
        this(lib, style, defaultValue, true, element, params);
    }

    public TextAreaFillFieldLine(String lib, LINE_STYLE style, String defaultValue, int inputType, Log_User.Element element, Object... params) {
        this(lib, style, defaultValue, inputType, true, element, params);
    }

    public TextAreaFillFieldLine(String lib, LINE_STYLE style, String defaultValue, boolean needValue, Log_User.Element element, Object... params) {
        this(lib, style, defaultValue, InputType.TYPE_CLASS_TEXT, needValue, element, params);
    }

    public void setPurgeOnFocus(boolean purgeOnFocus) {
        this.purgeOnFocus = purgeOnFocus;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setMaxLines(int maxLines) {
        // Zero or negative limits are ignored and the previous limit is kept. The same rule
        // applies to setMaxCharacters.
        if (maxLines > 0) {
            this.maxLines = maxLines;
        }
    }

    public void setMaxCharacters(int maxCharacters) {
        if (maxCharacters > 0) {
            this.maxCharacters = maxCharacters;
        }
    }

    public void setImeOption(int imeOption) {
        this.imeOption = imeOption;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener;
    }

    /**
     * Requires initField to have run. A disabled field is dimmed to 45 % opacity rather than
     * hidden.
     */
    public void setEnable(boolean enable) {
        editText.setEnabled(enable);
        if (enable) {
            editText.setAlpha(1.0f);
        } else {
            editText.setAlpha(0.45f);
        }
    }

    public void setResetOnClear() {
        this.resetOnClear = true;
    }

    public void setOnTextListener(TextFillFieldLine.TextListener listener) {
        this.listener = listener;
    }


    /**
     * Permet de modifier le filtre d'input préparé lors de l'initialisation.
     */
    public void setInputFilter(InputFilter filter) {
        this._filter = filter;
    }

    @Override
    public void setValue(String value) {
        // When the layout inflated a LimitedEditText, setText passes through its watcher. Text
        // over the line or character limit is then rejected and the previous text stays shown.
        super.setValue(value);
        editText.setText(value);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public String getValue() {
        // Reads the live box text, so the result includes typing done since the last setValue. It
        // returns "" when the box has no text.
        if (editText.getText() != null) {
            return editText.getText().toString();
        }
        return "";
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup parent) {
        // The view found by getTextViewId is assigned to a LimitedEditText field, so the layout
        // must declare that class for this id.
        lineLayout = inflater.inflate(getResLayoutId(), parent, false);
        editText = lineLayout.findViewById(getTextViewId());
        editText.setHeight(lineLayout.getHeight());
        if (_filter != null) {
            // setFilters replaces any filters declared in the layout with the single stored one.
            editText.setFilters(new InputFilter[]{_filter});
        }
        // OR-ing keeps the flags already set in the layout. For example, TYPE_TEXT_FLAG_MULTI_LINE
        // (131072) from the layout combined with TYPE_CLASS_TEXT (1) gives 131073.
        editText.setInputType(editText.getInputType() | inputType);
        editText.setImeOptions(imeOption);
        // LimitedEditText overrides setMaxLines, so this sets the watcher's line limit and does
        // not call TextView's own display limit.
        editText.setMaxLines(maxLines);
        editText.setMaxCharacters(maxCharacters);
        editText.setText(defaultValue);
        editText.setOnEditorActionListener(onEditorActionListener);
        // The label text becomes the accessibility description of the edit box.
        editText.setContentDescription(getLib());
        return lineLayout;
    }

    @Override
    public void requestFocus() {
        // Does nothing when the edit box has not been built yet.
        if(editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * A récupérer grâce au layout xml
     */
    protected abstract int getResLayoutId();

    /**
     * A récupérer grâce à la vue conteneur du text du layout xml
     */
    protected abstract int getTextViewId();


    /**
     * Concrete layout binding: it uses fill_field_textarea with edit_text as the edit box and
     * warning as the warning view.
     */
    public static abstract class Simple extends TextAreaFillFieldLine implements HasWarning {

        public Simple(LINE_STYLE style, String lib, Log_User.Element element, Object... params) {
            super(style, lib, element, params);
        }

        public Simple(String lib, LINE_STYLE style, Log_User.Element element, Object... params) {
            super(lib, style, element, params);
        }

        public Simple(String lib, LINE_STYLE style, String defaultValue, Log_User.Element element, Object... params) {
            super(lib, style, defaultValue, element, params);
        }

        public Simple(String lib, LINE_STYLE style, String defaultValue, int inputType, Log_User.Element element, Object... params) {
            super(lib, style, defaultValue, inputType, element, params);
        }

        public Simple(String lib, LINE_STYLE style, String defaultValue, boolean needValue, Log_User.Element element, Object... params) {
            super(lib, style, defaultValue, needValue, element, params);
        }

        public Simple(String lib, LINE_STYLE style, String defaultValue, int inputType, boolean needValue, Log_User.Element element, Object... params) {
            super(lib, style, defaultValue, inputType, needValue, element, params);
        }

        /**
         * A récupérer grâce au layout xml
         */
        @Override
        protected int getResLayoutId() {
            return R.layout.fill_field_textarea;
        }

        /**
         * A récupérer grâce à la vue conteneur du text du layout xml
         */
        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }


        @Override
        public Integer getViewId() {
            return getTextViewId();
        }

        @Override
        public Integer getWarningViewId() {
            return R.id.warning;
        }

        @Override
        public View getLayout() {
            // This is null until initField has inflated the layout.
            return lineLayout;
        }
    }

    /**
     * Keeps its own line and character limits in place of TextView's line handling. The limits are
     * enforced only by the watcher added in onFinishInflate, so an instance created in code
     * without XML inflation accepts any text.
     */
    public static class LimitedEditText extends AppCompatEditText {

        private int maxLines = 1;
        private int maxCharacters = 50;
        private Context context;

        public LimitedEditText(Context context) {
            super(context);
            this.context = context;
        }

        public LimitedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
        }

        public LimitedEditText(Context context, AttributeSet attrs, int styleId) {
            super(context, attrs, styleId);
            this.context = context;
        }

        public int getMaxCharacters() {
            return this.maxCharacters;
        }

        public void setMaxCharacters(int maxCharacters) {
            this.maxCharacters = maxCharacters;
        }

        @Override
        public int getMaxLines() {
            return maxLines;
        }

        @Override
        public void setMaxLines(int maxLines) {
            this.maxLines = maxLines;
        }

        protected void onFinishInflate() {
            super.onFinishInflate();

            this.addTextChangedListener(new TextWatcher() {
                // Snapshot of the text before the current change, used to undo the change when it
                // breaks a limit.
                private String text;
                private int beforeCursorPosition = 0;

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    this.text = s.toString();
                    // start is where the change begins, and becomes the cursor position after a
                    // rollback.
                    this.beforeCursorPosition = start;
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // The watcher removes itself so that its own setText calls do not call it
                    // again. It re-adds itself at the end.
                    LimitedEditText.this.removeTextChangedListener(this);
                    // Example: with maxLines 3, typing a newline that makes a fourth line restores
                    // the snapshot and puts the cursor back where the newline was typed.
                    if (LimitedEditText.this.getLineCount() > LimitedEditText.this.maxLines) {
                        LimitedEditText.this.setText(this.text);
                        LimitedEditText.this.setSelection(this.beforeCursorPosition);
                    }

                    // The limit rejects the whole edit rather than truncating it. With
                    // maxCharacters 300, pasting 40 characters into 280 gives 320, so the entire
                    // paste is undone.
                    if (s.toString().length() > LimitedEditText.this.maxCharacters) {
                        LimitedEditText.this.setText(this.text);
                        LimitedEditText.this.setSelection(this.beforeCursorPosition);
                    }

                    LimitedEditText.this.addTextChangedListener(this);
                }
            });
        }
    }
}
