/*
 * Copies each edit of a text field into the client under the given data key and queues a database
 * update for the client.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.model.clients.Client;

public class FicheClientDataWatcher implements TextWatcher {

    private EditText inputData;
    private String paramClientModifier;
    private Client client;

    public FicheClientDataWatcher(Client client, EditText inputData, String paramClientModifier) {
        this.inputData = inputData;
        this.paramClientModifier = paramClientModifier;
        this.client = client;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every change, so each keystroke sets the value and queues an update; the text
        // is read from the field rather than from the Editable argument.
        client.setData(paramClientModifier, inputData.getText().toString());
        MetaFront.queueUpdateOperation(client, false);
    }
}
