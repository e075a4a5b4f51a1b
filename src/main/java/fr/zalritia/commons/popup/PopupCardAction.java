/*
 * Builds and shows a dialog for identifying a client by card. It has a title, an HTML message, a
 * row of clickable card tiles, a barcode field, a scanner button and a validate button. The
 * constructor wraps the caller's OnClientFound so that each final outcome also closes the dialog.
 * When ApplicationTemplate.isGL() holds, the constructor also asks the subclass for its tiles
 * through initCards. show() inflates the layout, wires the shared widgets and then calls
 * initOtherContent, so subclasses can use edtBarcode, viewScanner and btnValidate only from that
 * hook onward.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PopupCardAction {


    protected Activity activity;
    protected AlertDialog alertDialog;
    protected View view;

    protected View viewScanner;
    protected View btnValidate;
    protected EditText edtBarcode;
    private String title;
    private String msg;
    /**
     * Stays null when ApplicationTemplate.isGL() is false, because initCards is not called then;
     * show() treats null as no tiles.
     */
    protected List<Card> cards;
    /**
     * Holds the wrapper built in the constructor, not the caller's listener, so lookups started
     * from tiles or subclasses also dismiss the dialog.
     */
    protected PopupIdentifyClient.SearchClientFidelite.OnClientFound listener;

    PopupCardAction(Activity activity, String title, String msg, PopupIdentifyClient.SearchClientFidelite.OnClientFound listener) {
        this.activity = activity;
        this.title = title;
        this.msg = msg;
        // The wrapper forwards each callback first and dismisses afterwards; the null checks cover
        // outcomes that arrive before show() has created the dialog.
        this.listener = new PopupIdentifyClient.SearchClientFidelite.OnClientFound() {
            @Override
            public void onClientInfoLoaded(Client client) {
                listener.onClientInfoLoaded(client);
                if(alertDialog != null) alertDialog.dismiss();
            }

            @Override
            public void onDummyFound(Client dummy, LMBHttpRequestNew.Origine origine) {
                listener.onDummyFound(dummy, origine);
                if(alertDialog != null) alertDialog.dismiss();
            }

            @Override
            public void onNotFound(String msg) {
                listener.onNotFound(msg);
                if(alertDialog != null) alertDialog.dismiss();
            }

            // No dismiss here: in the search flow this callback follows onDummyFound, which has
            // already closed the dialog, and it only adds the client type.
            @Override
            public void onGaxTypeLoaded(String gaxType) {
                listener.onGaxTypeLoaded(gaxType);
            }
        };
        // listener must be assigned before this call, because initCards implementations pass it on
        // to the tiles.
        if(ApplicationTemplate.isGL()){
            initCards();
        }
    }

    public void show() {
        // A fresh view and dialog are built on each call; alertDialog and the widget fields then
        // refer to the newest ones.
        view = activity.getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.popup_card_action : R.layout.p_popup_card_action, null, false);

        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(view, 0, 0, 0, 0);


        ((TextView) view.findViewById(R.id.popup_card_action_title)).setText(title);
        ((TextView) view.findViewById(R.id.popup_card_action_msg)).setText(Html.fromHtml(msg));
        view.findViewById(R.id.popup_card_action_cross).setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CARTE_CROSS) {
            @Override
            public void performClick(View v) {
                alertDialog.dismiss();
            }
        });

        edtBarcode = view.findViewById(R.id.popup_card_input_barcode);
        viewScanner = view.findViewById(R.id.popup_card_layout_scanner);
        btnValidate = view.findViewById(R.id.popup_card_yes_button);

        LinearLayout cardsContainer = view.findViewById(R.id.popup_card_action_cards_container);
        cardsContainer.removeAllViews();
        if (cards != null) {
            for (Card card : cards) {
                cardsContainer.addView(card.generateView(activity));
            }
        }

        // Hook run after the three widget fields are set and before the dialog appears; the base
        // version does nothing.
        initOtherContent();

        // Keeps the soft keyboard hidden when the dialog opens, even though a text field takes
        // focus.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        alertDialog.show();
    }

    public void initOtherContent(){
    }

    /**
     * Runs from the base constructor, before any subclass constructor body; it must assign cards
     * and may use activity and listener.
     */
    protected abstract void initCards();

    /**
     * Must run after show() has inflated view. A hidden field collects the keystrokes of a
     * keyboard-style scanner. On an Enter key-down, the text so far goes to scanned and the field
     * is cleared so the next scan starts empty. Other keys return false and keep default handling.
     */
    void initDummyForScan(Scanned scanned) {
        EditText dummy = view.findViewById(R.id.dummy_for_scan);
        dummy.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                scanned.result(v.getText().toString());
                v.setText("");
                return true;
            }
            return false;
        });
        dummy.requestFocus();
    }

    public static class Card {
        private String lib;
        private Drawable drawable;
        private View.OnClickListener listener;

        Card(String lib, Drawable drawable, View.OnClickListener listener) {
            this.lib = lib;
            this.drawable = drawable;
            this.listener = listener;
        }

        /**
         * Inflates a new tile on each call. The icon gets the white color resource, the label is
         * parsed as HTML, and a ripple is added whether or not a click listener exists.
         */
        public View generateView(Activity activity) {
            View r = activity.getLayoutInflater().inflate(R.layout.popup_card_action_card, null, false);
            ((ImageViewColored) r.findViewById(R.id.card_img)).setImageDrawable(drawable, R.color.blanc);
            ((TextView) r.findViewById(R.id.card_lib)).setText(Html.fromHtml(lib));
            if (listener != null) {
                r.setOnClickListener(listener);
            }
            DisplayUtils.addRippleEffect(r);
            return r;
        }

        /**
         * Tile whose click asks a compatible payment terminal to read the card without aborting
         * afterwards; a successful read goes through SearchClientFidelite.run.
         */
        public static class COF extends Card {
            public COF(Activity activity, PopupIdentifyClient.SearchClientFidelite.OnClientFound onClientFound) {
                super(
                        format(activity.getResources().getString(R.string.identify_client_read),activity.getResources().getString(R.string.identify_client_cofinoga)),
                        ContextCompat.getDrawable(activity, R.drawable.payment_terminal_128),
                        new PerformedClickListener(Log_User.Element.POPUP_CARTE_LIRE_CARTE_COF) {

                            @Override
                            public void performClick(View v) {
                                PopupIdentifyClient.SearchClientFidelite.runCofinoga(activity, onClientFound);
                            }
                        }
                );
            }
        }

        /**
         * Same pattern as COF, but the terminal read uses the other tender type and passes
         * abordAfter as true.
         */
        public static class PisteGL extends Card {
            public PisteGL(Activity activity, PopupIdentifyClient.SearchClientFidelite.OnClientFound onClientFound) {
                super(
                        format(activity.getString(R.string.lecture),activity.getString(R.string.piste)),
                        ContextCompat.getDrawable(activity, R.drawable.fid_card_search),
                        new PerformedClickListener(Log_User.Element.POPUP_CARTE_LIRE_PISTE) {

                            @Override
                            public void performClick(View v) {
                                PopupIdentifyClient.SearchClientFidelite.runGax(activity, onClientFound);
                            }
                        }
                );
            }
        }

        /**
         * Builds the tiles in a fixed order. COF is added when its boolean setting is true.
         * PisteGL is added when the LOGIN_PISTE_GL payload has "actif" equal to 1 or the debug
         * tablet check passes. A missing key counts as 0, so {} adds nothing, and the list may be
         * empty.
         */
        public static List<Card> get(Activity activity, PopupIdentifyClient.SearchClientFidelite.OnClientFound onClientFound) {
            List<Card> r = new ArrayList<>();
            if(RoverCashVariableInstance.READ_CLIENT_CARD_COFINOGA.get()){
                r.add(new Card.COF(activity, onClientFound));
            }
            JSONObject loginPistePayload = RoverCashVariableInstance.LOGIN_PISTE_GL.get();
            if((loginPistePayload != null && Utils.JSONUtils.getInt(loginPistePayload, "actif", 0) == 1) || DebugHolder.AF.isMyTablette()){
                r.add(new Card.PisteGL(activity, onClientFound));
            }

            return r;
        }

        /**
         * Joins two labels as HTML on two lines, the second bold: "Read" and "card" give
         * "Read<br><b>card</b>".
         */
        private static String format(String a, String b) {
            return a + "<br><b>" + b+"</b>";
        }

    }

    /**
     * Receives one complete scanned string, without the terminating Enter.
     */
    public interface Scanned {
        void result(String result);
    }
}
