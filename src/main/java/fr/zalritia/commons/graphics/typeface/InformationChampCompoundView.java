/*
 * Labelled text field: a label TextView and an EditText are inflated into this ConstraintLayout
 * and set up from XML attributes. The constructors read the label text, an input-type code and an
 * IME-action code into fields, then inflate the layout. onFinishInflate binds the two children,
 * attaches an LMLogSaisie to the field, and turns the two codes into an Android input type and IME
 * action. getText and setText act on the EditText, and setErrorState restyles the label and the
 * field border; all of them need the children bound by onFinishInflate.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;

public class InformationChampCompoundView extends ConstraintLayout {

    /**
     * Codes for the InputType attribute, turned into Android input types in onFinishInflate; a
     * code outside 0..4 leaves the EditText's input type as it was inflated.
     */
    private static final int INPUT_TYPE_TEXT = 0;
    private static final int INPUT_TYPE_NUMBER = 1;
    private static final int INPUT_TYPE_PHONE = 2;
    private static final int INPUT_TYPE_TEXT_MAIL = 3;
    private static final int INPUT_TYPE_TEXT_PASSWORD = 4;

    /**
     * Codes for the ImeOptions attribute; any other value leaves the field's IME options
     * untouched.
     */
    private static final int IME_OPTIONS_NEXT = 0;
    private static final int IME_OPTIONS_DONE = 1;

    private TextView txtInformation;
    private EditText edtInformation;

    private String text;

    private int idInputType;

    private int idImeOptions;

    private Context context;

    /**
     * Log element and arguments handed to LMLogSaisie when onFinishInflate runs. That call
     * receives the values held at that moment, so a later setElementLog only changes these fields.
     */
    private Log_User.Element elementLog;
    private Object[] params;

    public void setElementLog(Log_User.Element element, Object... params) {
        this.elementLog = element;
        this.params = params;
    }

    public InformationChampCompoundView(Context context) {
        super(context);
        initComponent(context, null);
        // A view built in code is not inflated from XML, so the inflater never triggers
        // onFinishInflate for it; calling it here binds the children. With no attributes the
        // fields keep 0, which selects INPUT_TYPE_TEXT and IME_OPTIONS_NEXT, and the label text
        // stays null.
        onFinishInflate();
    }

    public InformationChampCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public InformationChampCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    /**
     * Reads the three attributes only when an AttributeSet is given. The TypedArray is recycled in
     * finally, so it is released even if a read throws. Inflation follows in every case.
     */
    private void initComponent(Context context, AttributeSet attrs){
        this.context = context;
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InformationChampCompoundView, 0, 0);

            try {
                text = ta.getString(R.styleable.InformationChampCompoundView_Text);

                idInputType = ta.getInt(R.styleable.InformationChampCompoundView_InputType, INPUT_TYPE_TEXT);

                idImeOptions = ta.getInt(R.styleable.InformationChampCompoundView_ImeOptions, IME_OPTIONS_NEXT);
            } finally {
                ta.recycle();
            }
        }

        initializeViews(context);
    }


    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflating with this view as root attaches the layout's views as children, which is
            // why findViewById on this view finds them later.
            inflater.inflate(R.layout.layout_information_champ_compound_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        txtInformation = findViewById(R.id.txt_information_champ);
        edtInformation = findViewById(R.id.edt_information_champ);
        new LMLogSaisie(edtInformation, elementLog, params);
        txtInformation.setText(text);

        switch (idInputType) {
            case INPUT_TYPE_TEXT:
                edtInformation.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case INPUT_TYPE_NUMBER:
                edtInformation.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case INPUT_TYPE_PHONE:
                edtInformation.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case INPUT_TYPE_TEXT_MAIL:
                // The email variation is combined with TYPE_CLASS_TEXT, so code 3 gives
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
                edtInformation.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                break;
            case INPUT_TYPE_TEXT_PASSWORD:
                // A password variation only takes effect when it is combined with TYPE_CLASS_TEXT.
                edtInformation.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                // Masks the entered characters on screen, in addition to setting the password
                // input type.
                edtInformation.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
        }

        switch (idImeOptions) {
            case IME_OPTIONS_NEXT:
                edtInformation.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case IME_OPTIONS_DONE:
                edtInformation.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
        }
    }

    public String getText() {
        return edtInformation.getText().toString();
    }

    public void setText(String text) {
        edtInformation.setText(text);
    }

    /**
     * On error the label turns red and gets the red rounded border. Its text is rebuilt through
     * the space_and_star string resource, with the current label as argument, unless it already
     * contains '*', so repeated calls do not stack marks. Clearing restores black text and the
     * grey border. It also drops only the final character of a label containing '*': for example,
     * 'Nom*' becomes 'Nom'.
     */
    public void setErrorState(boolean hasError) {
        if (hasError) {
            txtInformation.setTextColor(ContextCompat.getColor(context, R.color.ak_red));
            if (!txtInformation.getText().toString().contains("*")) {
                txtInformation.setText(CommonsCore.getResourceString(context, R.string.space_and_star, txtInformation.getText().toString()));
            }
            edtInformation.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_border_rounded_red_nf));
        } else {
            txtInformation.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            String labelChamps = txtInformation.getText().toString();
            if (labelChamps.contains("*")) {
                txtInformation.setText(labelChamps.substring(0, labelChamps.length()-1));
            }
            edtInformation.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_border_rounded_grey_nf));
        }
    }
}
