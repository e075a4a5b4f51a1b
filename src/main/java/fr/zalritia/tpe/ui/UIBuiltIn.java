/*
 * Shows one non-cancelable dialog that hosts every terminal prompt: plain messages, text inputs,
 * yes/no questions, a line editor, a numeric keypad, a single-choice list and a signature pad.
 * Each listener callback starts with hideAll, which builds the dialog through init when needed,
 * takes a new action id, cancels the pending timer and hides every container. The callback then
 * shows only the views its prompt needs and wires the shared btnYes and btnNo to hand the answer
 * to the given Result. The Result still waiting for an answer is kept in currentResult so the
 * close button can cancel it. dismiss drops the dialog and its views, so the next prompt builds
 * them again.
 */
package fr.zalritia.tpe.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.graphics.view.SignatureView;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UIBuiltIn implements TpeHandler.UITpeListener{
    /**
     * view is the root inflated by init; while it is null the dialog has not been built, and
     * dismiss sets it back to null. loading is the spinner toggled by onDisplayMessage and
     * showLoading.
     */
    private View view, loading;
    private View btnClose;


    private Context context;
    private TextView txtMessage;
    private ViewGroup containerInputs;
    private ViewGroup containerQuestion;
    private TextView btnNo;
    private TextView btnYes;

    private ViewGroup containerPinPad;
    private ViewGroup containerChoice;
    private ViewGroup containerEditFile;
    private ViewGroup containerSignature;

    private TextView txtEditFile;

    /**
     * Computed once, when the instance is created, from the screen width and orientation; for
     * example 1080 in portrait gives 1080 / 30 = 36.
     */
    private int textSize = calculTextSize();

    protected AlertDialog dialog;

    /**
     * Shared by every prompt for the 300 ms delayed hide after an answer; hideAll and dismiss
     * cancel it so a stale hide cannot touch the next prompt.
     */
    private MyTimer timer = new MyTimer();
    /**
     * Returned by displayErrorWithValidation; true unless changed through the setter.
     */
    private boolean displayErrorWithValidation = true;

    /**
     * Result of the prompt that is waiting for an answer; each answer path clears it, and the
     * close button cancels it first.
     */
    private PaymentDevice.Result currentResult;

    /**
     * Delays a Runnable on the main looper; the posted task runs the Runnable only if toExecute
     * still holds that same instance when the delay ends.
     */
    public static class MyTimer{
        private Handler handler;
        private Runnable toExecute;

        public MyTimer() {
            handler = new Handler(Looper.getMainLooper());
        }

        public void start(int durationMillis, final Runnable execute){
            toExecute = execute;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reading and clearing the slot in one step means a stored Runnable can fire
                    // at most once.
                    Runnable current = toExecute;
                    toExecute = null;
                    if(current != null && current == execute){
                        current.run();
                    }
                }
            }, durationMillis);
        }

        /**
         * Does not remove the posted task; when it fires it finds toExecute null and runs nothing.
         */
        public void cancel(){
            toExecute = null;
        }
    }

    public UIBuiltIn(Context context) {
        this(context, null);
    }

    /**
     * No views are built here; init builds them on the first hideAll, and titre is kept only so
     * init can set it on txtTitre when it is non-null.
     */
    public UIBuiltIn(final Context context, String titre){
        this.context = context;
        this.titre = titre;
    }

    public void setDisplayErrorWithValidation(boolean displayErrorWithValidation) {
        this.displayErrorWithValidation = displayErrorWithValidation;
    }

    /**
     * PaymentDevice.translateMessage turns object into the text, which is rendered as HTML.
     */
    @Override
    public void onDisplayMessage(Object object) {
        hideAll();
        Log_Dev.i(UIBuiltIn.class, "onDisplayMessage");
        String message = PaymentDevice.translateMessage(context, object);
        txtMessage.setVisibility(View.VISIBLE);

        txtMessage.setText(Html.fromHtml(message));
        // Only Integer objects are compared with these resource ids; for any other object the
        // spinner stays hidden, because hideAll has just hidden it.
        if(object instanceof Integer) {
            int rID = (int) object;
            if (rID == R.string.config_tpe_instructions
                    || rID == R.string.searching
                    || rID == R.string.config_tpe_connexion
                    || rID == R.string.garvimex_popup_show_card
                    || rID == R.string.garvimex_popup_save_operation) {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one row per key and returns the typed values in key order. A single key uses the
     * ui_built_in_input_one layout, several keys use ui_built_in_input.
     */
    @Override
    public void onInput(String message, final String[] keys, String[] defaults, Integer[] inputType, final PaymentDevice.Result<String[]> result) {
        currentResult = result;

        hideAll();
        Log_Dev.i(UIBuiltIn.class, "onInput");
        containerInputs.setVisibility(View.VISIBLE);
        containerInputs.removeAllViews();

        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(Html.fromHtml(message));

        // Keeps the field of each row so the validate handler can read them back in the same order
        // as keys.
        final TextView[] inputs = new TextView[keys.length];
        int layoutID = keys.length == 1 ? R.layout.ui_built_in_input_one : R.layout.ui_built_in_input;

        for(int i = 0; i< keys.length; i++){
            View inputView = LayoutInflater.from(context).inflate(layoutID, null);
            TextView txtKey = inputView.findViewById(R.id.txtKey);
            txtKey.setText(keys[i].trim());
            TextView txtInput = inputView.findViewById(R.id.txtInput);
            // defaults and inputType are matched by index and may be null or shorter than keys;
            // rows past their end keep the layout's default text and input type.
            if(defaults != null && i < defaults.length) txtInput.setText(defaults[i]);
            if(inputType != null && i < inputType.length) txtInput.setInputType(inputType[i]);

            if(RCTpe.getTheme().editTextBackgroundID != null){
                txtInput.setBackgroundResource(RCTpe.getTheme().editTextBackgroundID);
            }

            inputs[i] = txtInput;
            containerInputs.addView(inputView);
        }

        showValidate();

        // btnYes is shared by all prompts, so this replaces the handler left by any previous
        // prompt.
        btnYes.setOnClickListener(new ValidateClickListener() {
            @Override
            public void onClick() {
                // Hides the keyboard before reporting, since a text field probably has focus.
                Utils.hideKeyboard(context, view);
                String[] toReturn = new String[keys.length];
                for(int i = 0; i< keys.length; i++){
                    TextView current = inputs[i];
                    toReturn[i] = current.getText().toString();
                }
                result.run(toReturn);
                currentResult = null;
            }
        });

        // Sets textSize on every TextView under the root, not only on the new rows, so the buttons
        // and title get that size too.
        applyTheme(view);
    }

    /**
     * Each button is shown only when its label is not blank, and result may be null, in which case
     * a press only starts the delayed hide.
     */
    @Override
    public void onQuestion(String message, String messageYes, String messageNo, final PaymentDevice.Result<Boolean> result) {
        currentResult = result;
        hideAll();
        Log_Dev.i(UIBuiltIn.class, "onQuestion", message);
        // Captures this prompt's id so the delayed hide below can tell whether another prompt has
        // started meanwhile.
        final int myID = idAction;
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(Html.fromHtml(message));

        containerQuestion.setVisibility(View.VISIBLE);

        btnNo.setVisibility(Utils.isBlank(messageNo) ? View.GONE : View.VISIBLE);
        btnNo.setOnClickListener(new ValidateClickListener() {
            @Override
            public void onClick() {
                if(result != null){
                    result.run(false);
                }
                currentResult = null;
                // The buttons stay visible for 300 ms after the answer. If result.run opened a new
                // prompt, idAction has changed and the hide is skipped, so the new prompt's
                // buttons stay.
                timer.start(300, new Runnable() {
                    @Override
                    public void run() {
                        if(myID == idAction) {
                            containerQuestion.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // The label is replaced only when non-blank; otherwise the button is already hidden and
        // keeps its old text.
        if(!Utils.isBlank(messageNo)){
            btnNo.setText(messageNo);
        }

        btnYes.setVisibility(Utils.isBlank(messageYes) ? View.GONE : View.VISIBLE);
        btnYes.setOnClickListener(new ValidateClickListener() {
            @Override
            public void onClick() {
                if(result != null){
                    result.run(true);
                }
                currentResult = null;

                timer.start(300, new Runnable() {
                    @Override
                    public void run() {
                        if(myID == idAction) {
                            containerQuestion.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        if(!Utils.isBlank(messageYes)){
            btnYes.setText(messageYes);
        }
    }

    /**
     * Shows data as one editable text, each line followed by a newline, and returns the edited
     * text split back into lines.
     */
    @Override
    public void onEditFile(String message, List<String> data, final PaymentDevice.Result<List<String>> result) {
        currentResult = result;
        hideAll();
        Log_Dev.i(UIBuiltIn.class, "onEditFile");
        final int myID = idAction;
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(Html.fromHtml(message));

        containerQuestion.setVisibility(View.VISIBLE);
        containerEditFile.setVisibility(View.VISIBLE);
        StringBuilder text = new StringBuilder();
        for(String line : data){
            text.append(line).append("\n");
        }
        txtEditFile.setText(text.toString());

        btnNo.setVisibility(View.GONE);
        btnYes.setVisibility(View.VISIBLE);
        // This prompt uses a fixed label instead of the validate string resource used by
        // showValidate.
        btnYes.setText("Valider");
        btnYes.setOnClickListener(new ValidateClickListener() {
            @Override
            public void onClick() {
                if(result != null){
                    // String.split drops trailing empty strings, so trailing blank lines are lost;
                    // for example ["a", ""] becomes "a\n\n" and comes back as ["a"].
                    String[] fileLines = txtEditFile.getText().toString().split("\\n");
                    // Copied into an ArrayList because Arrays.asList gives a fixed-size list.
                    List<String> listLines = new ArrayList<>(Arrays.asList(fileLines));
                    result.run(listLines);
                }
                currentResult = null;
                timer.start(300, new Runnable() {
                    @Override
                    public void run() {
                        if(myID == idAction) {
                            containerQuestion.setVisibility(View.GONE);
                            containerEditFile.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Works in two modes. With direct set, each key except COMMA and MINUS is sent at once as its
     * str and the text field and buttons stay hidden. Otherwise keys build up text that btnYes
     * sends.
     */
    @Override
    public void onPinPad(String message, final Integer inputType, final boolean direct, final boolean showMinus, final boolean showComma, final PaymentDevice.Result<String> result) {
        currentResult = result;
        hideAll();
        Log_Dev.i(UIBuiltIn.class, "onPinPad");

        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(Html.fromHtml(message));
        containerPinPad.setVisibility(View.VISIBLE);

        final TextView txtInput = view.findViewById(R.id.txtPinPadInput);
        txtInput.setVisibility(direct ? View.GONE : View.VISIBLE);
        txtInput.setText("");
        if(inputType != null){
            txtInput.setInputType(inputType);
        }

        View containerPinPadLayout = view.findViewById(R.id.pin_pad);
        PinPad layout = new PinPad(containerPinPadLayout, new PinPad.OnClickValue() {
            @Override
            public void onClick(PinPad.Value object) {
                if(direct){
                    if(object != PinPad.Value.COMMA && object != PinPad.Value.MINUS ){
                        result.run(object.str);
                        currentResult = null;
                    }
                }
                else{
                    String content = txtInput.getText().toString();
                    // In the non-direct mode MINUS acts as a backspace; on empty content it does
                    // nothing.
                    if(object == PinPad.Value.MINUS){
                        if(content.length() > 0)
                            txtInput.setText(content.substring(0, content.length() - 1));
                    }
                    else{
                        if(object == PinPad.Value.COMMA){
                            // Only one decimal separator is accepted; pressing COMMA on "3.5" or
                            // "3,5" leaves the text unchanged.
                            if(content.contains(",") || content.contains(".")) return;
                        }
                        txtInput.setText(content+object.str);
                    }
                }
            }
        });
        layout.showMinus(showMinus);
        layout.showComma(showComma);

        if(!direct){
            containerQuestion.setVisibility(View.VISIBLE);
            btnNo.setVisibility(View.VISIBLE);
            btnNo.setText(Utils.getString(context, R.string.corriger).toUpperCase());
            // A plain listener, not ValidateClickListener, so repeated corrections are not slowed
            // down by the one-second lock.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = txtInput.getText().toString();
                    if(content.length() <= 0) return;
                    txtInput.setText(content.substring(0, content.length()-1));
                }
            });

            btnYes.setVisibility(View.VISIBLE);
            btnYes.setOnClickListener(new ValidateClickListener() {
                @Override
                protected void onClick() {
                    String toSend = txtInput.getText().toString();
                    // Blank input is ignored and the prompt stays open.
                    if(Utils.isBlank(toSend)) return;
                    try{
                        // Only these two exact input type values convert commas, so "12,5" is sent
                        // as "12.5"; any other type sends the text as typed.
                        if(inputType != null && (inputType == InputType.TYPE_CLASS_NUMBER
                            || inputType == (InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL))){
                            toSend = toSend.replaceAll(",", ".");
                        }
                        result.run(toSend);
                        currentResult = null;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void onChoice(List l, boolean isCancelable, final PaymentDevice.Result<Integer> result) {
        currentResult = result;
        hideAll();
        Log_Dev.i(UIBuiltIn.class, "onChoice");
        containerChoice.setVisibility(View.VISIBLE);
        setCancelable(isCancelable);

        // RadioGroup clears containerChoice, so rows from an earlier choice prompt are removed;
        // the theme drawables replace the default radio images only when they are set.
        final RadioGroup radioGroup = new RadioGroup(containerChoice);
        if(RCTpe.getTheme().radioOffID != null){
            radioGroup.radioOffID = RCTpe.getTheme().radioOffID;
        }
        if(RCTpe.getTheme().radioOnID != null){
            radioGroup.radioOnID = RCTpe.getTheme().radioOnID;
        }
        // Each item is labelled with toString(), and its row index matches its position in l,
        // which is the index sent to result.
        for(Object o : l){
            RadioGroup.RadioButton current = new RadioGroup.RadioButton(LayoutInflater.from(context).inflate(R.layout.ui_built_in_choice, null));
            current.setText(o.toString());
            // Labels are 1.2 times the base size; with textSize 36 that is (int) 43.2 = 43.
            current.setTextSize((int)(textSize*1.2f));
            radioGroup.add(current);
        }
        showValidate();
        btnYes.setOnClickListener(new ValidateClickListener() {
            @Override
            public void onClick() {
                // Validating with nothing selected does nothing: the prompt stays, and the close
                // button can still cancel it.
                if(radioGroup.getIndexChecked() >= 0) {
                    result.run(radioGroup.getIndexChecked());
                    currentResult = null;
                }
            }
        });
    }

    /**
     * The message is always the signature resource string. Validating turns the drawing into a
     * Base64 PNG through Signature.create, which calls back asynchronously and does nothing when
     * the pad is empty.
     */
    @Override
    public void onSignature(final PaymentDevice.Result<String> result) {
        currentResult = result;
        hideAll();
        Log_Dev.i(UIBuiltIn.class, "onSignature");
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(Utils.getString(context, R.string.signature));

        containerSignature.setVisibility(View.VISIBLE);
        showValidate();

        btnYes.setOnClickListener(new ValidateClickListener() {
            @Override
            public void onClick() {
                SignatureView signatureView = view.findViewById(R.id.signature);
                Signature.create(signatureView, new PaymentDevice.Result<String>() {
                    @Override
                    public void run(String object) {
                        result.run(object);
                        currentResult = null;
                    }
                });
            }
        });
    }

    @Override
    public void showLoading(boolean active) {
        // loading exists only after init has run, so this is a no-op before the first prompt or
        // after dismiss.
        if(loading != null){
            loading.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean displayErrorWithValidation() {
        return displayErrorWithValidation;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setCancelable(boolean isCancelable) {
        btnClose.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the question bar with btnYes alone, labelled with the validate string in upper case;
     * callers set its click handler afterwards.
     */
    private void showValidate(){
        Log_Dev.i(UIBuiltIn.class, "showValidate");
        containerQuestion.setVisibility(View.VISIBLE);
        btnNo.setVisibility(View.GONE);
        btnYes.setVisibility(View.VISIBLE);
        btnYes.setText(Utils.getString(context, R.string.validate).toUpperCase());
    }

    /**
     * Minimal single selection: currentIndex is -1 until the first tap, and each tap switches the
     * previous row's image off and the tapped row's image on.
     */
    private static class RadioGroup{
        private ViewGroup group;
        private int radioOffID = android.R.drawable.radiobutton_off_background;
        private int radioOnID = android.R.drawable.radiobutton_on_background;
        private RadioButton current;
        private int currentIndex = -1;

        private RadioGroup(ViewGroup group){
            this.group = group;
            group.removeAllViews();
        }

        private void add(final RadioButton radioButton){
            // The index is taken from the child count before the row is added, so rows are
            // numbered 0, 1, 2 in the order add is called.
            final int index = group.getChildCount();
            radioButton.imgView.setImageResource(radioOffID);
            radioButton.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipped on the first tap, while current is still null.
                    if(currentIndex >= 0){
                        current.imgView.setImageResource(radioOffID);
                    }
                    currentIndex = index;
                    current = radioButton;
                    current.imgView.setImageResource(radioOnID);
                }
            });
            group.addView(radioButton.view);
        }

        private int getIndexChecked(){
            return currentIndex;
        }

        /**
         * Wraps one inflated row, which must contain radioImg and radioTxt.
         */
        private static class RadioButton{
            private View view;
            private ImageView imgView;
            private TextView txtView;

            private RadioButton(View v){
                view = v;
                imgView = v.findViewById(R.id.radioImg);
                txtView = v.findViewById(R.id.radioTxt);
            }

            private void setText(String text){
                txtView.setText(text);
            }

            private void setTextSize(int sp){
                txtView.setTextSize(sp);
            }

        }
    }

    /**
     * Static, so every instance draws from one counter; each hideAll takes the next value, which
     * gives each prompt its own idAction.
     */
    private static int ID_ACTION = 1;
    private int idAction = 0;

    /**
     * Runs at the start of every prompt. It takes a new action id first, then calls init, because
     * the views below exist only once init has built them.
     */
    private void hideAll(){
        Log_Dev.i(UIBuiltIn.class, "hideAll");
        idAction = ID_ACTION++;
        init();
        timer.cancel();
        txtMessage.setVisibility(View.GONE);
        containerInputs.setVisibility(View.GONE);
        containerQuestion.setVisibility(View.GONE);
        containerEditFile.setVisibility(View.GONE);
        containerPinPad.setVisibility(View.GONE);
        containerChoice.setVisibility(View.GONE);
        containerSignature.setVisibility(View.GONE);

        // Also re-enables both buttons at full opacity, since ValidateClickListener may have left
        // one disabled for up to a second.
        loading.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);

        btnNo.setEnabled(true);
        btnNo.setAlpha(1.0f);
        btnYes.setEnabled(true);
        btnYes.setAlpha(1.0f);
    }

    /**
     * Disables and dims the pressed view around onClick to block double taps, and re-enables it
     * 1000 ms later on the main looper; hideAll may re-enable it sooner.
     */
    private abstract static class ValidateClickListener implements View.OnClickListener{
        @Override
        public final void onClick(final View v) {
            v.setEnabled(false);
            v.setAlpha(0.5f);
            onClick();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                    v.setAlpha(1.0f);
                }
            },1000);
        }

        protected abstract void onClick();
    }

    /**
     * Recurses through the whole tree, setting textSize on every TextView it finds.
     */
    private void applyTheme(View v){
        if(v instanceof TextView){
            TextView txtView = (TextView)v;
            txtView.setTextSize(textSize);
        }
        if(v instanceof ViewGroup){
            ViewGroup group = (ViewGroup)v;
            for(int i = 0; i<group.getChildCount(); i++){
                applyTheme(group.getChildAt(i));
            }
        }
    }

    private String titre;
    /**
     * Builds and shows the dialog only when view is null; later calls do nothing until dismiss
     * clears view.
     */
    protected void init() {
        if (view == null) {
            boolean isPortrait = Utils.isPortrait();
            view = LayoutInflater.from(context).inflate(R.layout.ui_built_in, null);
            // Returning true makes the root consume touches that no child handles.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            if(titre != null){
                TextView txtTitre = view.findViewById(R.id.txtTitre);
                txtTitre.setText(titre);
            }
            btnClose = view.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the pending Result before closing, so the caller learns the prompt
                    // was abandoned; dismiss itself never touches currentResult.
                    if(currentResult != null) {
                        currentResult.cancel();
                        currentResult = null;
                    }
                    dismiss();
                }
            });
            txtMessage = view.findViewById(R.id.txtMessage);
            txtMessage.setTextSize(textSize);
            containerInputs = view.findViewById(R.id.containerInputs);
            containerPinPad = view.findViewById(R.id.containerPinPad);
            containerChoice = view.findViewById(R.id.containerChoice);
            containerQuestion = view.findViewById(R.id.containerQuestion);
            // In portrait the question bar is stretched to the full width.
            if(isPortrait){
                ViewGroup.LayoutParams current = containerQuestion.getLayoutParams();
                current.width = ViewGroup.LayoutParams.MATCH_PARENT;
                containerQuestion.setLayoutParams(current);
            }
            containerEditFile = view.findViewById(R.id.containerEditFile);
            txtEditFile = view.findViewById(R.id.txtEditFile);

            // The signature pad is a square whose side is 0.75 of Utils.getLargeur() in portrait
            // and 0.5 in landscape, passed through convertDpToPixel; for example 400 in portrait
            // gives 300 before conversion.
            int sizeSignatureDP = (int)Utils.convertDpToPixel(Utils.getLargeur() * (isPortrait ? 0.75f : 0.5f));
            containerSignature = view.findViewById(R.id.containerSignature);
            ViewGroup.LayoutParams paramsSignature = new FrameLayout.LayoutParams(sizeSignatureDP, sizeSignatureDP);
            SignatureView sgView = view.findViewById(R.id.signature);
            sgView.setLayoutParams(paramsSignature);

            btnNo = view.findViewById(R.id.btnNo);
            // Button text is 0.75 times the base size in portrait, for example 36 gives 27.
            btnNo.setTextSize(textSize * (isPortrait ? 0.75f : 1f));
            btnYes = view.findViewById(R.id.btnYes);
            btnYes.setTextSize(textSize * (isPortrait ? 0.75f : 1f));
            if(RCTpe.getTheme().buttonResourceID != null){
                btnNo.setBackgroundResource(RCTpe.getTheme().buttonResourceID);
                btnYes.setBackgroundResource(RCTpe.getTheme().buttonResourceID);
            }
            if(RCTpe.getTheme().buttonTextColorID != null){
                btnNo.setTextColor(RCTpe.getTheme().buttonTextColorID);
                btnYes.setTextColor(RCTpe.getTheme().buttonTextColorID);
            }
            loading = view.findViewById(R.id.loading);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Both the builder and the dialog are non-cancelable and outside touches are ignored,
            // so the close button or dismiss are the only ways to close it.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setView(view, 0,0,0,0);
            dialog.show();
        }
    }

    /**
     * Also nulls view, so the next prompt's hideAll builds a new dialog.
     */
    @Override
    public void dismiss() {
        if(timer != null){
            timer.cancel();
        }
        Utils.hideKeyboard(context, view);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        view = null;
    }

    private static class Signature{
        private static void create(final SignatureView view, final PaymentDevice.Result<String> result){
            // An empty pad returns without calling result, so pressing validate does nothing.
            if(view.isEmpty()){
                return;
            }
            // Rendering happens on the calling thread into an ARGB_8888 bitmap of the view's size.
            // Cropping, compression and encoding then run on a thread started by
            // Utils.ThreadUtils, and the string is posted back to the main looper.
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view is laid out at its current bounds before drawing into the canvas.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
            Utils.ThreadUtils.createAndStart(UIBuiltIn.class, "signature.create", new Runnable() {
                @Override
                public void run() {
                    // Transparent borders are removed so only the inked area is encoded.
                    Bitmap bitmapToApply = cropBitmapToBoundingBox(bitmap, Color.TRANSPARENT);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmapToApply.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // NO_WRAP keeps the Base64 text on a single line.
                    final String signature = new String(Base64.encode(byteArray, Base64.NO_WRAP));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            result.run(signature);
                        }
                    });
                }
            });
        }

        /* Crops away the borders made only of the given color
         * argument : color to be removed
         * return cropped bitmap
         */
        private static Bitmap cropBitmapToBoundingBox(Bitmap bitmap, int emptyColor) {
            // Get size of bitmap
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int counter = height * width;

            // Create and fill pixel map of bitmap
            int[] bitmapArray = new int[counter];
            bitmap.getPixels(bitmapArray, 0, width, 0, 0, width, height);

            // Search top initial
            int top = 0;
            // Row-major scan; the first non-empty pixel gives the top row, for example width 100
            // and a hit at index 250 gives top = 2.
            for (int i = 0; i < counter; i++) {
                if (bitmapArray[i] != emptyColor) {
                    top = i / width;
                    break;
                }
            }

            // Search bottom initial
            int bottom = 0;
            // Scans back from the last pixel; with width 100, height 10 and the last hit at index
            // 749, bottom = (1000 - 749) / 100 = 2.
            for (int i = counter - 1; i >= 0; i--) {
                if (bitmapArray[i] != emptyColor) {
                    bottom = (counter - i) / width;
                    break;
                }
            }

            // Search left initial
            int left = 0;
            // Walks the columns from the left, each from top to bottom, and stops at the first
            // non-empty pixel, whose column becomes left.
            searchLeft:
            for (int i = 0; i < width; i++) {
                for (int k = i; k < counter; k += width) {
                    if (bitmapArray[k] != emptyColor) {
                        left = k % width;
                        break searchLeft;
                    }
                }
            }

            // Search right initial
            int right = 0;
            // Walks the columns from the right edge, each from bottom to top; the first hit in
            // column c gives right = width - c, for example c = 89 in width 100 gives 11.
            searchRight:
            for (int i = counter - 1; i >= 0; i--) {
                for (int k = i; k >= 0; k -= width) {
                    if (bitmapArray[k] != emptyColor) {
                        right = width - (k % width);
                        break searchRight;
                    }
                }
            }


            // Create array(map) to crop the bitmap
            int[] map = new int[4];
            // map holds x, y, width and height for Bitmap.createBitmap; if every pixel matches
            // emptyColor, all four margins stay 0 and the full bitmap is returned.
            map[0] = left;
            map[1] = top;
            map[2] = bitmap.getWidth() - left - right;
            map[3] = bitmap.getHeight() - top - bottom;

            // Create a cropped bitmap
            Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, map[0], map[1], map[2], map[3]);

            // Return the bitmap
            return cropedBitmap;
        }
    }


    /**
     * Integer division of the screen width: 30 in portrait and 35 in landscape, so 1080 gives 36
     * or 30.
     */
    private static int calculTextSize() {
        int widthPixels = Utils.getLargeur();
        boolean isPortrait = Utils.isPortrait();
        if (isPortrait) {
            return widthPixels / 30;
        }
        return widthPixels / 35;
    }
}
