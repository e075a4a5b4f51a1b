/*
 * Lets the user create a new client or edit an existing one, then sends the validated client
 * either back to the host or on to the current sale. The host drives it through refresh: code
 * CLIENT loads the given client in edit mode, NO_CLIENT starts a blank form, and both rebuild the
 * title, the button and the ClientEditionBlocs through initBlocs. The validate button checks the
 * license before asking ClientEditionBlocs to save, and ClientEditionBlocs reports back through
 * its ValidateListener. initView must run before refresh, because refresh uses the views that
 * initView binds.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;

public abstract class ClientsCreationFragment extends LMBRefreshFragments {

    /**
     * Refresh code whose refreshData.obj holds the Client to edit; the same code is sent back
     * through onDataRefresh when a client is opened or an edit is validated.
     */
    public static final int CLIENT = 874;
    public static final int NO_CLIENT = 145;
    public static final int SELECT = 877;

    private Client client;
    private ClientEditionBlocs clientEditionBlocs;
    private ScrollView scrollViewContent;
    private TextView txtNomTitre;
    private View mainLayout;
    private Button btnValidate;
    /**
     * Sets the button label, the title text and what onValidated does; false means a new client is
     * being created.
     */
    private boolean editMode = false;

    public ClientsCreationFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
        // Starts with a fresh client so that the initBlocs call in initView has one to show before
        // any refresh.
        client = ClientUtils.instanciateClient();
    }

    @Override
    public void refresh(LMBRefreshData refreshData) {
        // The client and labels are reset first, so NO_CLIENT edits a brand new client rather than
        // the previous one; any other code leaves the form cleared without rebuilding the blocs.
        clearChamps();
        switch (refreshData.code) {
            case CLIENT:
                this.client = (Client) refreshData.obj;
                editMode = true;
                initBlocs();
                break;
            case NO_CLIENT:
                editMode = false;
                initBlocs();
                break;
            default:
                break;
        }
        // Every refresh scrolls back to the top, so a reloaded form starts at its first field.
        scrollViewContent.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public View initView() {
        mainLayout = getLayoutInflater().inflate(R.layout.fragment_clients_creation, container, false);
        txtNomTitre = mainLayout.findViewById(R.id.client_txt_nom);
        scrollViewContent = mainLayout.findViewById(R.id.annuaire_content_fragment);
        btnValidate = mainLayout.findViewById(R.id.annuaire_client_btn_valider);

        LinearLayout linearLayout = mainLayout.findViewById(R.id.client_data_bloc_lines_container);
        clientEditionBlocs = new ClientEditionBlocs(getActivity(), linearLayout, new ClientEditionBlocs.ValidateListener() {
            @Override
            public void onOpenFicheClient(Client client) {
                onDataRefresh.onDataRefresh(CLIENT, client);
            }

            @Override
            public void onValidated(Client client) {
                Log_User.logClick(Log_User.Element.FICHE_CLIENT_VALIDER);

                // In edit mode the saved client goes back to the host; when creating, it is handed
                // to the subclass to use for the current sale.
                if (editMode) {
                    onDataRefresh.onDataRefresh(CLIENT, client);
                } else {
                    onSelectForCurrentVente(client);
                }
            }
        });

        setAppiumIds();
        initBlocs();

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_CREATION_FRAGMENT_ID;
    }

    public abstract void onSelectForCurrentVente(Client client);

    private void initBlocs() {
        btnValidate.setText(editMode ? getActivity().getResources().getString(R.string.valider_la_modification) : getActivity().getResources().getString(R.string.valider_la_creation));
        btnValidate.setOnClickListener(onClickValidate);
        txtNomTitre.setText(editMode ? client.getNameToDisplayRC(activity, true) : getActivity().getResources().getString(R.string.nouvelle_fiche_client_caps));

        clientEditionBlocs.initBlocs(client, editMode);
    }

    private View.OnClickListener onClickValidate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving goes ahead only when the license allows another client or demo mode is on;
            // otherwise a popup is shown and nothing is saved.
            if (RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBClient()) || RoverCashConfig.isDemoModeActivated()) {
                KeyboardUtils.hideKeyboard(getActivity());
                clientEditionBlocs.save();
            } else {
                new PopupMaxModelDone(getActivity(), new LMBClient()).show();
            }
        }
    };

    private void clearChamps() {
        // Only the model and the two labels are reset here; the edition blocs are refreshed later
        // by initBlocs.
        client = ClientUtils.instanciateClient();
        txtNomTitre.setText(getActivity().getResources().getString(R.string.nouvelle_fiche_client_caps));
        btnValidate.setText(getActivity().getResources().getString(R.string.valider_la_creation));
    }

    private void setAppiumIds() {
        Appium.setId(btnValidate, Appium.AppiumId.CLIENT_NOUVEAU_BUTTON_VALIDER);
    }
}
