/*
 * Shows a client's note in an editable text field and writes each edit back to the client.
 * initView fills the field from the client's "note" data. It then attaches a watcher that sets the
 * note and calls saveAndSend on every text change. Sellers without client-admin rights get a
 * non-focusable field, while admins also get a FicheClientDataWatcher on the same "note" key.
 * refresh is empty, so the field is never reloaded after creation.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.Client;

public class FicheClientNotesFragment extends LMBRefreshFragments {

    private Client client;

    public FicheClientNotesFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client) {
        super(activity, container, onDataRefresh);
        this.client = client;
    }

    @Override
    public void refresh(LMBRefreshData data) {

    }

    @Override
    public View initView() {
        View mainLayout = getLayoutInflater().inflate(R.layout.fragment_fiche_client_notes, container, false);
        EditText edtNotes = (EditText) mainLayout.findViewById(R.id.fiche_client_notes_edt);
        // The note may be absent; the field then stays empty instead of showing null.
        if (client.getData("note") != null) {
            edtNotes.setText(client.getData("note").toString());
        }
        edtNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so each typed character sets the note and triggers a
                // full saveAndSend of the client.
                client.setNote(edtNotes.getText().toString());
                client.saveAndSend();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        VendeurHolder vendeurHolder = VendeurHolder.getInstance();
        if(!vendeurHolder.getCurrent().canAdminClients()){
            // Without admin rights the field cannot take focus, so it cannot be edited, but the
            // note set above stays visible.
            edtNotes.setFocusable(false);
        }else{
            edtNotes.addTextChangedListener(new FicheClientDataWatcher(client, edtNotes, "note"));
        }

        Appium.setId(edtNotes, Appium.AppiumId.CLIENT_FICHE_NOTE_TEXTE);

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_NOTES_FRAGMENT_ID;
    }


}
