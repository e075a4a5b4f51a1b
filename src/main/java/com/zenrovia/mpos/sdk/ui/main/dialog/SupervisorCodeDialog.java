/*
 * A supervisor code dialog. When its view is built, it reads the current transaction's amount,
 * currency and type from the injected CreatePayment and shows a title for credits and cancels. It
 * also lays out ten keys whose digit labels are shuffled. Key presses build codeSupervisor up to
 * six digits, mirrored as asterisks in six mask fields. Validating sends a CheckOperatorCode on a
 * background scheduler and handles each response on the observe scheduler. A valid answer closes
 * through the callback, a denial with tries left clears the entry, and anything else dismisses the
 * dialog and shows a warning or a sign-in alert. setOnCloseCallback must be called before any
 * close path runs, because onCloseCallback is used without a null check.
 */
package com.zenrovia.mpos.sdk.ui.main.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.connection.MposCurrency;
import com.ixleria.mpos.domain.payment.CreatePayment;
import com.ixleria.mpos.domain.payment.MposTransaction;
import com.ixleria.mpos.domain.payment.MposTransactionType;
import com.ixleria.mpos.domain.payment.operatorCode.CheckOperatorCode;
import com.ixleria.mpos.domain.payment.operatorCode.CheckOperatorCodeResponse;
import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.server.MposServer;
import com.zenrovia.mpos.sdk.server.error.MposServerException;
import com.zenrovia.mpos.sdk.util.Dump;
import com.zenrovia.mpos.sdk.util.Font;
import com.zenrovia.mpos.sdk.util.Network;
import com.zenrovia.mpos.sdk.util.Popup;
import com.zenrovia.mpos.sdk.util.RxJava;
import com.zenrovia.mpos.sdk.util.Strings;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

/**
 * After the close callback fires, callers read isValid, isCancel and getCodeSupervisor to learn
 * the outcome.
 */
public class SupervisorCodeDialog extends DialogFragment {

    private static final String TAG = SupervisorCodeDialog.class.getSimpleName();

    public static final String MPOS_SUPERVISOR = "MPOS_SUPERVISOR";
    /**
     * Length of a complete code: addDigitCodeSupervisor stops accepting digits at this length,
     * doValidateCodeSupervisor requires exactly this length, and it matches the six mask fields.
     */
    private static final int NUMBER_OF_DIGIT = 6;

    private CloseSupervisorCodeCallback onCloseCallback;

    /**
     * Kept so that onDestroyView can unsubscribe a pending check, stopping its observer from
     * touching views or dismissing after the view is gone.
     */
    private Subscription codeCheckSubscription;

    /**
     * Boxed flags, but every assignment in this class gives a non-null value, so the getters never
     * return null.
     */
    Boolean isCancel = false;
    Boolean isValid = false;

    TextView code_textview_title;
    TextView code_textview_explication;
    ImageView code_imageview_error;
    LinearLayout code_linearlayout_error;
    TextView code_textview_error;
    List<TextView> textviewNumberList;
    List<TextView> textviewHideList;
    TextView code_textview_delete;
    TextView code_textview_close;
    TextView code_textview_validate;
    ProgressBar code_progressbar_wait;

    /**
     * Digits entered so far, one character each; reset to empty after a denied attempt that still
     * has tries left.
     */
    String codeSupervisor = "";

    MposCurrency currency;
    MposTransactionType transactionType;
    /**
     * Amount in minor units, formatted with the currency exponent for display.
     */
    long amount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_code, container, false);

        Font.applyTypeFace (view);

        // The transaction must already be set on CreatePayment before the dialog is shown, since
        // its fields are dereferenced right away.
        CreatePayment createPayment = Injector.get(CreatePayment.class);
        MposTransaction transaction = createPayment.getTransaction();

        amount = transaction.getAmountInCents();
        currency  = transaction.getCurrency();
        transactionType  = transaction.getType();

        initComponents(view);
        setOnClickListeners();
        setPriceAndCurrency();

        // Labels are assigned after the listeners are set, which works because the shared key
        // listener reads the label at click time.
        setRandomValues();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The window title is removed and outside touches do not cancel, so the dialog can only
        // end through its own buttons or a server outcome.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        final View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener( new View.OnKeyListener() {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event ) {
                    // Consumes the back-key release reaching this view, so back does not close the
                    // entry; other keys and actions return false and pass through.
                    if( (event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) ) {
                        return true;
                    }
                    return false;
                }
            } );
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before super stops a late onNext or onError from writing to detached views
        // or calling dismiss.
        if (codeCheckSubscription != null) {
            codeCheckSubscription.unsubscribe();
            codeCheckSubscription = null;
        }
        super.onDestroyView();
    }

    private void initComponents(View view) {
        // Although fetched with getOrNull, the Config is dereferenced at once, so it must be
        // registered before the dialog is shown.
        Config config = Injector.getOrNull(Config.class);

        code_textview_title = (TextView) view.findViewById(R.id.code_textview_title);
        code_textview_title.setBackgroundColor(config.getMainColor());

        code_textview_explication = (TextView) view.findViewById(R.id.code_textview_explication);
        code_textview_error = (TextView) view.findViewById(R.id.code_textview_error);
        code_imageview_error = (ImageView) view.findViewById(R.id.code_imageview_error);

        code_linearlayout_error = (LinearLayout) view.findViewById(R.id.code_linearlayout_error);

        // Ten keys, one per digit; their order here does not matter because setRandomValues
        // shuffles the list.
        textviewNumberList = new ArrayList<>();
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_1));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_2));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_3));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_4));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_5));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_6));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_7));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_8));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_9));
        textviewNumberList.add((TextView) view.findViewById(R.id.code_textview_number_10));

        // Six mask fields, one per code position, so index i in refreshHideCodeSupervisor maps to
        // digit i.
        textviewHideList = new ArrayList<>();
        textviewHideList.add((TextView) view.findViewById(R.id.code_textview_hide_1));
        textviewHideList.add((TextView) view.findViewById(R.id.code_textview_hide_2));
        textviewHideList.add((TextView) view.findViewById(R.id.code_textview_hide_3));
        textviewHideList.add((TextView) view.findViewById(R.id.code_textview_hide_4));
        textviewHideList.add((TextView) view.findViewById(R.id.code_textview_hide_5));
        textviewHideList.add((TextView) view.findViewById(R.id.code_textview_hide_6));

        for (int i=0; i<textviewHideList.size(); i++) {
            textviewHideList.get(i).setText("");
        }

        code_textview_delete = (TextView) view.findViewById(R.id.code_textview_delete);

        code_textview_close = (TextView) view.findViewById(R.id.code_textview_close);
        code_textview_close.setTextColor(config.getMainColor());

        code_textview_validate = (TextView) view.findViewById(R.id.code_textview_validate);
        code_progressbar_wait = (ProgressBar) view.findViewById(R.id.code_progressbar_wait);

        code_textview_error.setText("");
        code_progressbar_wait.setVisibility(View.INVISIBLE);
    }

    private void setOnClickListeners() {
        code_textview_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClose();
            }
        });

        code_textview_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doValidateCodeSupervisor();
            }
        });

        code_textview_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDigitCodeSupervisor();
            }
        });

        // The digit entered is the key's current label, so it follows whatever value
        // setRandomValues gave that key.
        View.OnClickListener onClickNumber = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textview = (TextView) v;
                String number = textview.getText().toString();
                addDigitCodeSupervisor(number);
            }
        };

        for (int i=0; i<textviewNumberList.size(); i++) {
            textviewNumberList.get(i).setOnClickListener(onClickNumber);
        }
    }

    private void setPriceAndCurrency() {
        // Only CREDIT and CANCEL set texts; other types keep the layout defaults. In the title the
        // symbol is appended after the string is formatted, while in the explication it is part of
        // the format argument.
        switch (transactionType) {
            case CREDIT:
                code_textview_title.setText(getResources()
                        .getString(R.string.cs_title_credit, Strings.priceToString(amount, ",", currency.getExponent())) + " " + currency.getSymbol());

                code_textview_explication.setText(getResources()
                        .getString(R.string.cs_explication_remboursement, Strings.priceToString(amount, ",", currency.getExponent()) + " " + currency.getSymbol()));
                break;
            case CANCEL:
                code_textview_title.setText(getResources()
                        .getString(R.string.cs_title_cancel, Strings.priceToString(amount, ",", currency.getExponent())) + " " + currency.getSymbol());

                code_textview_explication.setText(getResources()
                        .getString(R.string.cs_explication_annulation, Strings.priceToString(amount, ",", currency.getExponent()) + " " + currency.getSymbol()));
                break;
            default:
                break;
        }
    }

    private void setRandomValues() {
        // shuffle numbers
        Collections.shuffle(textviewNumberList);

        for (int i=0; i<textviewNumberList.size(); i++) {
            textviewNumberList.get(i).setText("" + i);
        }
    }

    private void addDigitCodeSupervisor(String number) {
        // Presses beyond six digits are dropped, but the mask is still refreshed.
        if (codeSupervisor.length() < NUMBER_OF_DIGIT) {
            codeSupervisor += number;
        }

        refreshHideCodeSupervisor();
    }

    private void removeDigitCodeSupervisor() {
        // Delete on an empty code leaves it empty.
        if(codeSupervisor.length() > 0) {
            codeSupervisor = codeSupervisor.substring(0, codeSupervisor.length() - 1);
        }

        refreshHideCodeSupervisor();
    }

    private void refreshHideCodeSupervisor() {
        // For example, the code "123" gives "*" in fields 0 to 2 and blanks in fields 3 to 5.
        for (int i=0; i<textviewHideList.size(); i++) {
            if (i < codeSupervisor.length()) {
                textviewHideList.get(i).setText("*");
            } else {
                textviewHideList.get(i).setText("");
            }
        }
    }

    private void doValidateCodeSupervisor() {
        Log.v(TAG, "validate code");

        // Network is checked before length, so an offline user with a short code sees the error,
        // while an online user with a short code gets no feedback.
        if (! Network.isNetworkValid(getActivity())) {
            displayMessageError(getString(R.string.mpos_no_internet_connexion));
            return;
        }

        if (codeSupervisor.length() != NUMBER_OF_DIGIT) {
            return;
        }

        // Deferred: nothing runs until subscribe, and codeSupervisor is read when the request
        // actually executes on the subscribe scheduler.
        Observable<Message> request = Observable.create(new Observable.OnSubscribe<Message>() {
            @Override
            public void call(Subscriber<? super Message> subscriber) {
                try {
                    // Création de la requête
                    CreatePayment createPayment = Injector.get(CreatePayment.class);

                    CheckOperatorCode bootReq = new CheckOperatorCode();
                    bootReq.setAcceptor(createPayment.getAcceptor());
                    bootReq.setOperatorCode(codeSupervisor);
                    bootReq.setToken(createPayment.getToken());

                    MposServer server = Injector.get(MposServer.class);
                    // Each returned message is dumped for logging and then emitted in order; an
                    // MposServerException is routed to onError instead.
                    List<Message> responses = server.sendMessage(bootReq);
                    Dump.init();
                    Dump.dump(Dump.Order.SERVER_SEND, bootReq);
                    Dump.dumpList(Dump.Order.SERVER_RECEIVE, responses);
                    Dump.display();
                    // Extraction et traitements des réponses
                    for (Message message : responses) {
                        subscriber.onNext(message);
                    }
                } catch (MposServerException e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        });

        // The observer runs on RxJava.OBSERVE_ON, where it updates views and shows dialogs.
        codeCheckSubscription = request.subscribeOn(RxJava.SUBSCRIBE_ON).observeOn(RxJava.OBSERVE_ON).subscribe(new Observer<Message>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The exception message is inserted into the technical-error string, which is
                // parsed as HTML and then flattened to plain text for the error view.
                displayMessageError(Html.fromHtml(getString(R.string.server_error_tech, e.getMessage())).toString());
            }

            @Override
            public void onNext(Message message) {
                Log.v(TAG, "Code validation from server");

                // Any response of another type is ignored, so only CheckOperatorCodeResponse
                // affects the dialog.
                if (!(message instanceof CheckOperatorCodeResponse)) {
                    return;
                }

                CheckOperatorCodeResponse checkOperatorCode = (CheckOperatorCodeResponse) message;
                // A null valid flag counts as not valid.
                if (checkOperatorCode.getValid() != null && checkOperatorCode.getValid()) {
                    // code is good
                    isValid = true;
                    doClose();
                } else if (checkOperatorCode.getRemainingTries() != null){
                    displayMessageError(getResources().getQuantityString(R.plurals.cs_remaining_attempts_message, checkOperatorCode.getRemainingTries(), checkOperatorCode.getRemainingTries()));
                    for (int i=0; i<textviewHideList.size(); i++) {
                        textviewHideList.get(i).setText("");
                    }
                    codeSupervisor = "";
                } else {
                    // With neither a valid flag nor a tries count, the dialog closes first and the
                    // response code decides what follows. "AUTH_NEEDED" gives a warning popup
                    // without the close callback. Any other code gives an alert whose sign-in
                    // button invokes it.
                    dismiss();
                    Log.i(TAG, "Error : " + checkOperatorCode.getResponse().getResponseCode());
                    if(checkOperatorCode.getResponse().getResponseCode().equals("AUTH_NEEDED")){
                        Popup.warnPopup(getString(R.string.server_error_auth_needed), getActivity());
                    } else {
                        Log.e(TAG, "Bad code supervisor. Session expired");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(Html.fromHtml(getActivity().getString(R.string.mpos_token_expired) +
                                        "<br><br>" + getActivity().getString(R.string.mpos_authentification_error)))
                                .setIcon(android.R.drawable.stat_sys_warning)
                                .setPositiveButton(getActivity().getString(R.string.signin), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        onCloseCallback.onCloseSupervisorCode();
                                    }
                                });
                        final AlertDialog alert = builder.create() ;
                        alert.show();
                        // The positive button exists only once the alert is shown, so it is
                        // coloured after show().
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Injector.get(Config.class).getMainColor());
                    }
                }
            }
        });
    }

    private void doClose() {
        // isCancel is set on every close, including after a valid code, so success leaves both
        // flags true; the callback runs before dismiss.
        isCancel = true;
        onCloseCallback.onCloseSupervisorCode();
        dismiss();
    }

    /**
     * Only replaces the error text; nothing here clears it when the code changes.
     */
    public void displayMessageError(String message) {
        code_textview_error.setText(message);
    }

    public void setOnCloseCallback(CloseSupervisorCodeCallback onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }

    /**
     * Returns the raw digits entered, which is the full code after a successful check.
     */
    public String getCodeSupervisor() {
        return codeSupervisor;
    }

    public Boolean isValid() {
        return isValid;
    }

    public Boolean isCancel() {
        return isCancel;
    }
}
