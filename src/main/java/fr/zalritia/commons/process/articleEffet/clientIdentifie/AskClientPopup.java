/*
 * Dialog telling the user that a client record is needed for an article, listing fields by name.
 * Fields named in iniRrequiredFields are listed, in red when they are also in requiredFields and
 * in black otherwise. The main button opens the client screen when the current vendeur may
 * administer the client directory, and otherwise shows a toast. Every way of closing goes through
 * dismiss(), so onDataInput always receives then(false) from this class.
 */
package fr.zalritia.commons.process.articleEffet.clientIdentifie;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.Clients;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articlesEffets.OnDataInput;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.process.effetArticle.ClientIdentifie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AskClientPopup extends Dialog implements View.OnClickListener {

    private List<String> iniRrequiredFields;
    private List<ClientIdentifie.RequiredFields> requiredFields;
    private String articleLib;
    private final Client client;

    private OnDataInput onDataInput;

    public AskClientPopup(Activity context, String libArticle, Client client, List<ClientIdentifie.RequiredFields> requiredFields, String[] iniRrequiredFields, OnDataInput dataInput) {
        super(context);
        this.setOwnerActivity(context);
        this.articleLib = libArticle;
        this.client = client;
        // Arrays.asList wraps the array in a fixed-size list; a null array throws here.
        this.iniRrequiredFields = Arrays.asList(iniRrequiredFields);
        this.requiredFields = requiredFields;
        this.onDataInput = dataInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ask_client_popup_layout);
        this.setCanceledOnTouchOutside(false);
        // Back and outside touches do not close it, so only the cross, cancel and the main button
        // end the popup, each through dismiss().
        this.setCancelable(false);

        ((TypefaceTextView) findViewById(R.id.popup_title)).setText(R.string.fiche_client_obligatoire);
        findViewById(R.id.cross).setOnClickListener(v -> this.dismiss());
        findViewById(R.id.cancel).setOnClickListener(v -> this.dismiss());
        Button btn = (Button) findViewById(R.id.lien_btn);
        btn.setOnClickListener(this);
        // The label depends on whether a client is already known: select one if none, complete the
        // record otherwise.
        btn.setText(client == null ? R.string.select_client : R.string.completer_fiche_client);
        TextView asksClient = (TextView) findViewById(R.id.asks_client_tv);
        asksClient.setText(this.getContext().getString(R.string.saisie_client_message_base, articleLib));
        TextView asksInfos = (TextView) findViewById(R.id.asks_client_infos);
        asksInfos.setText(getContext().getResources().getString(R.string.saisie_client_infos_requises));

        LinearLayout listInfos = (LinearLayout) findViewById(R.id.additional_content);
        List<ClientIdentifie.RequiredFields> fields = new ArrayList<>();
        // valueOf throws IllegalArgumentException for any string that is not the exact name of a
        // RequiredFields constant.
        for (String string : iniRrequiredFields) {
            fields.add(ClientIdentifie.RequiredFields.valueOf(string));
        }
        for (ClientIdentifie.RequiredFields field : fields) {
            String infos = String.format("- %s", field.getFieldName(getContext()));
            Spannable spannable = new SpannableString(infos);
            int color;
            // With two listed fields of which only the second is in requiredFields, the first line
            // is drawn black and the second red.
            if (requiredFields.contains(field)) {
                color = Color.RED;
            } else {
                color = Color.BLACK;
            }
            // The span covers the whole line, from 0 to its length, including the "- " prefix.
            spannable.setSpan(new ForegroundColorSpan(color), 0, infos.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            tv.setLayoutParams(params);
            tv.setGravity(4);
            tv.setText(spannable);
            listInfos.addView(tv);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after every close, including the one following the main button, so the caller is
        // told false even when the client screen was opened.
        onDataInput.then(false);
    }

    @Override
    public void onClick(View v) {
        choixCreationClient();
    }


    private void choixCreationClient() {
        Log_User.logClick(Log_User.Element.PANIER_CLICK_CLIENT);
        if (VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()) {
            // The flag tells the client screen whether a client already exists.
            Clients.openWithCurrentClient(this.getOwnerActivity(), client != null);
        } else {
            // The toast is posted to the main thread's looper, so it shows on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> RCToast.makeText(this.getContext(), this.getContext().getResources().getString(R.string.autorisation_requise)));
        }

        // Closing in both branches ends the popup whether or not the client screen was opened.
        dismiss();
    }
}
