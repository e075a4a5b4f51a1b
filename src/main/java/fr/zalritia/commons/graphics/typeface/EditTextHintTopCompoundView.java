/*
 * Builds a rounded input field with a small label above it. Both show the same hint, and the label
 * appears only while the field holds text. The constructors read a hint and an input-type code
 * from XML and inflate the child layout into this view. onFinishInflate() then finds the children,
 * copies the hint, maps the code to an Android input type and attaches the text watcher. getText
 * and setText use the edit text that is found there, so they need onFinishInflate() to have run
 * first. setErrorState swaps the background between a red-bordered drawable and the default one.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;

public class EditTextHintTopCompoundView extends ConstraintLayout {

    /**
     * These are codes read from the InputTypeEditText attribute. Any other value matches no case,
     * so the edit text keeps the input type its layout gives it.
     */
    private static final int INPUT_TYPE_TEXT = 0;
    private static final int INPUT_TYPE_NUMBER = 1;
    private static final int INPUT_TYPE_PHONE = 2;
    private static final int INPUT_TYPE_TEXT_MAIL = 3;
    private static final int INPUT_TYPE_TEXT_PASSWORD = 4;

    private String hint;
    private int idInputType;
    private View view;

    /**
     * Kept so that onFinishInflate() and setErrorState can load drawables.
     */
    private Context context;

    private TextView txtHint;
    private EditText editText;


    public EditTextHintTopCompoundView(Context context) {
        super(context);
        initComponent(context, null);
        // No XML inflation runs for a view built in code, so the children are set up here.
        onFinishInflate();
    }

    public EditTextHintTopCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public EditTextHintTopCompoundView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attributeSet) {
        this.context = context;
        // With null attributes, as in the code-only constructor, the hint stays null and the input
        // type stays 0 (INPUT_TYPE_TEXT).
        if (attributeSet != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attributeSet, R.styleable.EditTextHintTopCompoundView, 0, 0);
            try {
                hint = a.getString(R.styleable.EditTextHintTopCompoundView_Hint);
                idInputType = a.getInt(R.styleable.EditTextHintTopCompoundView_InputTypeEditText, INPUT_TYPE_TEXT);
            } finally {
                a.recycle();
            }
        }
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            view = inflater.inflate(R.layout.layout_edit_text_hint_top, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts in the non-error state, using the same drawable that setErrorState(false)
        // restores.
        setBackground(ContextCompat.getDrawable(context, R.drawable.dr_arrondi_gris_clair_fonce_fin));

        txtHint = findViewById(R.id.txt_hint);
        editText = findViewById(R.id.txt_edit_text);

        // The hint serves as the placeholder inside the empty field and as the label text above
        // it.
        editText.setHint(hint);
        txtHint.setText(hint);

        switch (idInputType) {
            case INPUT_TYPE_TEXT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case INPUT_TYPE_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case INPUT_TYPE_PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case INPUT_TYPE_TEXT_MAIL:
                // The OR keeps the text class and adds the e-mail variation, which the keyboard
                // can use to offer an e-mail layout.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case INPUT_TYPE_TEXT_PASSWORD:
                // A password variation only takes effect when it is combined with TYPE_CLASS_TEXT.
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                // The transformation method masks the characters on screen on top of the input
                // type flags.
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" shows the label, and deleting it hides the label again. The
                // placeholder already shows the hint while the field is empty. The watcher only
                // reacts to changes, so the label's first visibility comes from the layout.
                if (s.toString().isEmpty()) {
                    txtHint.setVisibility(GONE);
                } else {
                    txtHint.setVisibility(VISIBLE);
                }
            }
        });
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setText(String text){
        // Setting text this way also fires the watcher, so the label's visibility follows the new
        // value.
        editText.setText(text);
    }

    /**
     * Each call loads a fresh drawable from the context.
     */
    public void setErrorState(boolean errorState) {
        if(errorState) {
            setBackground(ContextCompat.getDrawable(context, R.drawable.dr_border_rounded_red_nf));
        }else{
            setBackground(ContextCompat.getDrawable(context, R.drawable.dr_arrondi_gris_clair_fonce_fin));
        }
    }

}
