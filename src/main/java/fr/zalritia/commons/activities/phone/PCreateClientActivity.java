/*
 * Creates or edits a client on a phone. Creation is started with a private/company flag in the
 * intent; editing hands the client over through ClientUtils' stored client, and the presence of
 * that stored client is what switches the screen into edit mode. ClientEditionBlocs builds the
 * form, and the validate button asks it to save. Its listener then either attaches the client to
 * the current sale, returning result 2 and closing, or opens the client sheet through
 * openFicheClient, which closes this screen once the sheet has been launched.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.ClientEditionBlocs;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Smartphone<br/>
 * Activité pour la création/l'édition d'un client
 */
public class PCreateClientActivity extends LMBPhoneActivity {

    /**
     * Request code for editing, so callers can tell an edit from a creation (started with 254)
     * when the result comes back.
     */
    public final static int CLIENT_EDIT = 100;

    /**
     * Key of the boolean extra read in getContentLayout; when the extra is absent it reads as
     * true.
     */
    private static final String CLIENT_TYPE_PARTICULAR = "client_type";

    public static void startFor(Activity from, boolean particulier) {
        Intent intent = new Intent(from, PCreateClientActivity.class);
        intent.putExtra(CLIENT_TYPE_PARTICULAR, particulier);
        // Creation uses the request code 254, distinct from CLIENT_EDIT.
        from.startActivityForResult(intent, 254);
    }

    public static void startFor(Activity from, Client toEdit) {
        Intent intent = new Intent(from, PCreateClientActivity.class);
        // The client is passed through ClientUtils rather than the intent; getContentLayout picks
        // it up, and its presence alone turns on edit mode.
        ClientUtils.storeClient(toEdit);
        from.startActivityForResult(intent, CLIENT_EDIT);
    }

    @Override
    protected String getActivityTitle() {
        return "";
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup addArticleLayout) {
        hideFooter();
        hideHeaderImgRight();
        setHeaderOnBackArrow();
        hideMenu();
        hideTxtBack();
        View result = inflater.inflate(R.layout.p_create_client_activity, addArticleLayout, false);
        TextView txtValider = result.findViewById(R.id.p_create_client_validate);
        // A stored client means edit mode; the creation entry point stores nothing, so a null here
        // leads to a fresh client below.
        Client clientEdit = ClientUtils.getStoredClient();
        boolean isEdit = clientEdit != null;

        if (isEdit) {
            txtValider.setText(getResources().getString(R.string.edit_fiche_client));
            setActivityTitle(getResources().getString(R.string.edit_client_title));
        } else {
            clientEdit = ClientUtils.instanciateClient();
            // A new client reads as private; a company client is asked for with particulier false.
            if (!getIntent().getBooleanExtra(CLIENT_TYPE_PARTICULAR, true)) {
                clientEdit.setPro();
            }
            txtValider.setText(getResources().getString(R.string.create_fiche_client));
            setActivityTitle(getResources().getString(R.string.new_client));
        }

        LinearLayout containerLayout = result.findViewById(R.id.client_datas_container);
        // The listener gets the outcome of the form; the blocs call back into it, and this screen
        // only reacts.
        ClientEditionBlocs clientEditionBlocs = new ClientEditionBlocs(this, containerLayout, new ClientEditionBlocs.ValidateListener() {
            @Override
            public void onOpenFicheClient(Client client) {
                openFicheClient(client);
            }

            @Override
            public void onValidated(Client toSet) {
                // The validated client is attached to the current sale; only success sets result 2
                // and closes, so on error the screen stays open.
                ListenerUtils.setClientForCurrentVente(getActivity(), toSet, new ListenerUtils.SelectClientListener() {
                    @Override
                    public void onSuccess() {
                        setResult(2);
                        finish();
                    }

                    @Override
                    public void onError(LMDocument.ResultSetClient result) {

                    }
                });
            }
        });
        // isEdit is passed along so the blocs know whether they hold an existing client or the
        // fresh one built above.
        clientEditionBlocs.initBlocs(clientEdit, isEdit);
        txtValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only asks the blocs to save; what follows arrives through the
                // listener given above.
                clientEditionBlocs.save();
            }
        });

        return result;
    }

    /**
     * A GLClient is first fetched again from the server by its internal reference, under a
     * progress HUD, and the sheet is opened with the fetched copy. On error or not found, the HUD
     * is dismissed and this screen stays. Any other client is stored in ClientUtils for the sheet
     * to read, and the sheet is started with request code 254.
     */
    public void openFicheClient(Client toBeSetToDoc){
        if(toBeSetToDoc instanceof GLClient){
            LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(getActivity()).showInView();
            GLHttpRequest.ClientRequest.get(toBeSetToDoc.getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                @Override
                public void onFound(GLClient client) {
                    progressHUD.dismiss();
                    PFicheClientActivity.open(getActivity(), client);
                    // This screen is closed only after the sheet has been launched with the
                    // fetched client.
                    finish();
                }

                @Override
                public void onError(String message) {
                    progressHUD.dismiss();
                }

                @Override
                public void onNotFound() {
                    progressHUD.dismiss();
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), PFicheClientActivity.class);
            ClientUtils.storeClient(toBeSetToDoc);
            getActivity().startActivityForResult(intent, 254);
            finish();
        }
    }
}
