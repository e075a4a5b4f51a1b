/*
 * Provides a single-line text entry row built on FillFieldLine<String>, whose value lives in an
 * EditText. initField inflates a layout chosen by a subclass, finds the EditText in it, applies
 * the settings recorded earlier by the setters, and attaches an editor-action handler and a focus
 * handler. The two handlers share the one-shot "give" flag: pressing Next sets it, and the
 * following focus loss clears it and calls callNextFocus. Focus loss also logs non-blank input
 * through Log_User, reports the text to the TextListener and can restore the default value. The
 * nested abstract subclasses only pick a layout, and Basic and Big also expose a warning view
 * through HasWarning.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilisation du layout frame qui une emplacement pour le texte.
 */
public abstract class TextFillFieldLine extends FillFieldLine<String> {

    /**
     * When true, the text is erased each time the field gains focus, and again on the focus loss
     * that follows a Next action. It is read inside the focus handler, so it can be changed after
     * the view is built.
     */
    private boolean purgeOnFocus = false;
    private int imeOption = EditorInfo.IME_NULL;
    /**
     * Once set by setResetOnClear it stays on. A field left blank is then refilled with
     * getDefaultValue when focus leaves.
     */
    private boolean resetOnClear = false;
    private TextListener listener;
    /**
     * The hint, filter, input type, IME option and editor-action handler are copied into the
     * EditText only in initField, so their setters take effect only when called before the view is
     * built.
     */
    private String hint = "";
    /**
     * Set by the editor-action handler on Next and consumed by the next focus loss, which clears
     * it before calling callNextFocus, so each Next press moves focus at most once.
     */
    private boolean give = false;
    /**
     * On Done or Next, reports the current text to the TextListener. Returning false leaves the
     * EditText to run its standard handling of the action, which on Next moves focus and so
     * triggers the focus-loss path.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (listener != null) {
                    listener.textChange(editText.getText().toString());
                }
                // Only Next arms the handoff. Done reports the text but does not move to the next
                // field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    give = true;
                }
            }
            return false;
        }
    };
    private InputFilter _filter = null;

    /**
     * Bits OR-ed into the input type that the layout's EditText already declares. The constructors
     * default it to TYPE_CLASS_TEXT.
     */
    int inputType;

    /**
     * Constructor defaults: a missing title becomes "", a missing lib stays null, required is true
     * and inputType is TYPE_CLASS_TEXT. Every chain ends in the six-argument constructor.
     */
    public TextFillFieldLine(LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
        this("", style, lib, actionName, params);
    }

    public TextFillFieldLine(String title, LINE_STYLE style, Log_User.Element actionName, Object... params) {
        this(title, style, null, actionName, params);
    }

    public TextFillFieldLine(String title, LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
        this(title, style, lib, true, actionName, params);
    }

    public TextFillFieldLine(String title, LINE_STYLE style, String lib, int inputType, Log_User.Element actionName, Object... params) {
        this(title, style, lib, inputType, true, actionName, params);
    }

    public TextFillFieldLine(String title, LINE_STYLE style, String lib, boolean required, Log_User.Element actionName, Object... params) {
        this(title, style, lib, InputType.TYPE_CLASS_TEXT, required, actionName, params);
    }

    public TextFillFieldLine(String title, LINE_STYLE style, String lib, int inputType, boolean required, Log_User.Element actionName, Object... params) {
        super(title, style, lib, required, actionName, params);
        this.inputType = inputType;
    }

    public void setPurgeOnFocus(boolean purgeOnFocus) {
        this.purgeOnFocus = purgeOnFocus;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setImeOption(int imeOption) {
        this.imeOption = imeOption;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Replacing the default handler means Done and Next no longer notify the TextListener or arm
     * the move to the next field.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener;
    }

    /**
     * Needs initField to have run, since editText is assigned only there. A disabled field is
     * drawn at 45% opacity, the same level lockView uses for a locked field.
     */
    public void setEnable(boolean enable) {
        editText.setEnabled(enable);
        editText.setAlpha(enable ? 1.f : .45f);
    }

    public void setResetOnClear() {
        this.resetOnClear = true;
    }

    /**
     * Only one listener is held, and a later call replaces it. It is told the text on Done, on
     * Next and on every focus loss, so it can receive the same text more than once.
     */
    public void setOnTextListener(TextListener listener) {
        this.listener = listener;
    }

    /**
     * {@link #getResLayoutId()} doit pouvoir se garantir que le layout contient
     * cette id
     */
    protected abstract int getTextViewId();

    public void setInputFilter(InputFilter filter) {
        this._filter = filter;
    }

    /**
     * Stores the value in the superclass and, once the view exists, also writes it into the
     * EditText. Before initField only the superclass receives it.
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (editText != null) {
            editText.setText(value);
        }
    }


    public interface TextListener {
        void textChange(String text);
    }

    /**
     * Assigned only in initField. setEnable, lockView and getValue use it without a null check, so
     * they need the view to be built first.
     */
    EditText editText;
    protected View lineLayout;

    /**
     * Inflates the row without attaching it to the parent, then configures the EditText. The
     * filter replaces any filters declared in the layout, and because the text is set after it,
     * the default value also passes through that filter.
     */
    @Override
    protected View initField(LayoutInflater inflater, ViewGroup viewParent) {
        lineLayout = inflater.inflate(getResLayoutId(), viewParent, false);
        editText = lineLayout.findViewById(getTextViewId());
        if (_filter != null) {
            editText.setFilters(new InputFilter[]{_filter});
        }
        // The bitwise OR keeps the layout's flags and adds these ones. It cannot clear a bit that
        // the layout already sets.
        editText.setInputType(editText.getInputType() | inputType);
        editText.setImeOptions(imeOption);
        editText.setHint(hint);
        editText.setText(getDefaultValue());
        editText.setOnEditorActionListener(onEditorActionListener);
        // Uses the lib text, which is null when one of the title-only constructors was used.
        editText.setContentDescription(getLib());
        // Gaining focus only runs the optional purge. Losing focus runs logging, then the
        // listener, then the reset to default, then the Next handoff, so the listener sees blank
        // text before any reset.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (purgeOnFocus) {
                    editText.getText().clear();
                }
            } else {
                // Logging needs both non-blank text and a non-null element. The extra params are
                // forwarded only when there is at least one.
                if (StringUtils.isNotBlank(getValue()) && element != null) {
                    if (params != null && params.length > 0) {
                        Log_User.logSaisie(element, getValue(), params);
                    } else {
                        Log_User.logSaisie(element, getValue());
                    }
                }
                if (listener != null) {
                    listener.textChange(editText.getText().toString());
                }
                // Example: with resetOnClear set, a field left as "" or "   " is restored to
                // getDefaultValue, after the listener has already received the blank text.
                if (resetOnClear && StringUtils.isBlank(editText.getText().toString())) {
                    editText.setText(getDefaultValue());
                }
                // Runs only after a Next action. When purgeOnFocus is set, the text is cleared
                // here before focus moves on.
                if (give) {
                    if (purgeOnFocus) {
                        editText.getText().clear();
                    }
                    give = false;
                    callNextFocus();
                }
            }
        });

        // Hook for subclasses to find extra views in lineLayout. It runs after the EditText is
        // fully configured.
        initOtherContent();

        return lineLayout;
    }

    protected void initOtherContent() {
    }

    protected abstract int getResLayoutId();

    /**
     * The default of 0 declares no lock icon. lockView changes the icon's visibility only when the
     * lookup returns a view.
     */
    protected int getLockResId() {
        return 0;
    }

    @Override
    protected void lockView(boolean lock) {
        editText.setAlpha(lock ? 0.45f : 1f);
        editText.setFocusable(!lock);
        if (lock) {
            editText.setOnClickListener(onClickCadenas);
        } else {
            editText.setOnClickListener(null);
            editText.setEnabled(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
        View lockImageView = lineLayout.findViewById(getLockResId());
        if (lockImageView != null) {
            lockImageView.setVisibility(lock ? View.VISIBLE : View.GONE);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Reads the live EditText text, so the value is whatever is currently typed.
     */
    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public void requestFocus() {
        // Does nothing before initField.
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Standard layout. Through HasWarning it reports the EditText id as its view id, a warning
     * view id, and the inflated row as its layout. It uses the same constructor defaults as the
     * outer class.
     */
    public static abstract class Basic extends TextFillFieldLine implements HasWarning {

        public Basic(LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this("", style, lib, actionName, params);
        }

        public Basic(String title, LINE_STYLE style, Log_User.Element actionName, Object... params) {
            this(title, style, null, actionName, params);
        }

        public Basic(String title, LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this(title, style, lib, true, actionName, params);
        }

        public Basic(String title, LINE_STYLE style, String lib, int inputType, Log_User.Element actionName, Object... params) {
            this(title, style, lib, inputType, true, actionName, params);
        }

        public Basic(String title, LINE_STYLE style, String lib, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, required, actionName, params);
        }

        public Basic(String title, LINE_STYLE style, String lib, int inputType, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, inputType, required, actionName, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.field_style_basic;
        }

        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }

        @Override
        protected int getLockResId() {
            return R.id.field_line_cadena;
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
            return lineLayout;
        }
    }

    /**
     * Decimal layout, with the same EditText and lock ids as the other rows. It exposes no warning
     * view.
     */
    public static abstract class Decimal extends TextFillFieldLine {

        public Decimal(LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this("", style, lib, actionName, params);
        }

        public Decimal(String title, LINE_STYLE style, Log_User.Element actionName, Object... params) {
            this(title, style, null, actionName, params);
        }

        public Decimal(String title, LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this(title, style, lib, true, actionName, params);
        }

        public Decimal(String title, LINE_STYLE style, String lib, int inputType, Log_User.Element actionName, Object... params) {
            this(title, style, lib, inputType, true, actionName, params);
        }

        public Decimal(String title, LINE_STYLE style, String lib, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, required, actionName, params);
        }

        public Decimal(String title, LINE_STYLE style, String lib, int inputType, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, inputType, required, actionName, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.field_style_decimal;
        }

        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }

        @Override
        protected int getLockResId() {
            return R.id.field_line_cadena;
        }
    }

    /**
     * Big layout. It exposes a warning view and its row the same way Basic does.
     */
    public static abstract class Big extends TextFillFieldLine implements HasWarning {

        public Big(LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this("", style, lib, actionName, params);
        }

        public Big(String title, LINE_STYLE style, Log_User.Element actionName, Object... params) {
            this(title, style, null, actionName, params);
        }

        public Big(String title, LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this(title, style, lib, true, actionName, params);
        }

        public Big(String title, LINE_STYLE style, String lib, int inputType, Log_User.Element actionName, Object... params) {
            this(title, style, lib, inputType, true, actionName, params);
        }

        public Big(String title, LINE_STYLE style, String lib, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, required, actionName, params);
        }

        public Big(String title, LINE_STYLE style, String lib, int inputType, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, inputType, required, actionName, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.field_style_big;
        }

        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }

        @Override
        protected int getLockResId() {
            return R.id.field_line_cadena;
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
            return lineLayout;
        }
    }

    /**
     * Two-line layout, with the same EditText and lock ids.
     */
    public static abstract class DoubleLine extends TextFillFieldLine {

        public DoubleLine(LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this("", style, lib, actionName, params);
        }

        public DoubleLine(String title, LINE_STYLE style, Log_User.Element actionName, Object... params) {
            this(title, style, null, actionName, params);
        }

        public DoubleLine(String title, LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this(title, style, lib, true, actionName, params);
        }

        public DoubleLine(String title, LINE_STYLE style, String lib, int inputType, Log_User.Element actionName, Object... params) {
            this(title, style, lib, inputType, true, actionName, params);
        }

        public DoubleLine(String title, LINE_STYLE style, String lib, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, required, actionName, params);
        }

        public DoubleLine(String title, LINE_STYLE style, String lib, int inputType, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, inputType, required, actionName, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.field_style_double_line;
        }

        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }

        @Override
        protected int getLockResId() {
            return R.id.field_line_cadena;
        }
    }

    /**
     * Client-data layout, with the same EditText and lock ids.
     */
    public static abstract class ClientDataLine extends TextFillFieldLine {

        public ClientDataLine(LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this("", style, lib, actionName, params);
        }

        public ClientDataLine(String title, LINE_STYLE style, Log_User.Element actionName, Object... params) {
            this(title, style, null, actionName, params);
        }

        public ClientDataLine(String title, LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this(title, style, lib, true, actionName, params);
        }

        public ClientDataLine(String title, LINE_STYLE style, String lib, int inputType, Log_User.Element actionName, Object... params) {
            this(title, style, lib, inputType, true, actionName, params);
        }

        public ClientDataLine(String title, LINE_STYLE style, String lib, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, required, actionName, params);
        }

        public ClientDataLine(String title, LINE_STYLE style, String lib, int inputType, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, inputType, required, actionName, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.field_style_client_data_line;
        }

        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }

        @Override
        protected int getLockResId() {
            return R.id.field_line_cadena;
        }
    }

    /**
     * Article label layout, with the same EditText and lock ids.
     */
    public static abstract class ArticleLibLine extends TextFillFieldLine {

        public ArticleLibLine(LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this("", style, lib, actionName, params);
        }

        public ArticleLibLine(String title, LINE_STYLE style, Log_User.Element actionName, Object... params) {
            this(title, style, null, actionName, params);
        }

        public ArticleLibLine(String title, LINE_STYLE style, String lib, Log_User.Element actionName, Object... params) {
            this(title, style, lib, true, actionName, params);
        }

        public ArticleLibLine(String title, LINE_STYLE style, String lib, int inputType, Log_User.Element actionName, Object... params) {
            this(title, style, lib, inputType, true, actionName, params);
        }

        public ArticleLibLine(String title, LINE_STYLE style, String lib, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, required, actionName, params);
        }

        public ArticleLibLine(String title, LINE_STYLE style, String lib, int inputType, boolean required, Log_User.Element actionName, Object... params) {
            super(title, style, lib, inputType, required, actionName, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.article_identity_bloc_lib_style;
        }

        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }

        @Override
        protected int getLockResId() {
            return R.id.field_line_cadena;
        }
    }
}
