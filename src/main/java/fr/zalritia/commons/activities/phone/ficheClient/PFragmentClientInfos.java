/*
 * Shows one client's details as a list of labelled rows. onCreateView takes the client from the
 * "selected_client" argument, or else from the stored client, and then builds the rows with
 * getInfosList. Each ClientInfoField row supplies its own view, and ClientInfosAdapter passes that
 * view to the ListView. Phone rows carry PhoneActionListener actions that send a message or place
 * a call. The mail row carries onClickSendMail, which reads the client field again when it is
 * clicked. refresh swaps the client and rebuilds the adapter, so it needs listView to have been
 * assigned by onCreateView.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.PhoneActions;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.PhoneMessagePopup;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PFragmentClientInfos extends Fragment {

    /**
     * The client whose rows are displayed. It is replaced by refresh and read again by the mail
     * click handler.
     */
    private Client client;
    private ListView listView;

    public PFragmentClientInfos(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.p_fragment_client_infos, null, false);
        if (getArguments() != null) {
            client = getArguments().getParcelable("selected_client");
        }
        // A client not handed in the arguments is the stored one.
        if (client == null) {
            client = ClientUtils.getStoredClient();
        }
        // The list is filled only when arguments were given. Without them the view is returned
        // empty and listView stays null.
        if (getArguments() != null) {
            listView = view.findViewById(R.id.infos_client_list);
            listView.setAdapter(new ClientInfosAdapter(getInfosList()));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Swaps the displayed client and rebuilds every row from scratch. It must run after
     * onCreateView has assigned listView.
     */
    public void refresh(Client c){
        client = c;
        listView.setAdapter(new ClientInfosAdapter(getInfosList()));
    }

    /**
     * Builds the rows in a fixed order. The order is: category (behind a feature flag), tel1,
     * tel2, mail, address, loyalty number, balance, special tariff, then one row per client
     * characteristic.
     */
    private List<ClientInfoField> getInfosList(){
        Context c;
        // Uses the application context while attached to an activity, and otherwise the fragment's
        // own context.
        if(getActivity() == null){
            c = getContext();
        } else {
            c = getActivity().getApplicationContext();
        }
        List<ClientInfoField> list = new ArrayList<>();
        // Only a GLClient can be confidential. A confidential client has its phone, mail and
        // address rows left out.
        boolean isClientConfidentiel = client instanceof GLClient && ((GLClient) client).isConfidentiel();

        // "N.A" stays the category only if getLibCateg throws a NullPointerException. A null it
        // returns is shown as is.
        String category = "N.A";
        try {
            category = client.getLibCateg();
        } catch (NullPointerException e) {}
        if(Fonctionnalites.clients.clientCategories.get()){
            list.add(new ClientInfoField(c, c.getResources().getString(R.string.client_categorie), category));
        }
        if(!isClientConfidentiel && StringUtils.isNotBlank(client.getTel1())) {
            //--- tel1
            ClientInfoField clientInfoField_tel1 = new ClientInfoField(c, CommonsCore.getResourceString(c, R.string.display_tel), client.getTel1());
            // tel1 gets two actions in this order: a message action (isCall false), then a call
            // action.
            clientInfoField_tel1.addAction(new ClientInfoField.FieldAction(ContextCompat.getDrawable(c, R.drawable.chat_bubble_64), ContextCompat.getColor(c, R.color.blue_dark), new PhoneActionListener(false, client.getTel1())));
            clientInfoField_tel1.addAction(new ClientInfoField.FieldAction(ContextCompat.getDrawable(c, R.drawable.phone_white), ContextCompat.getColor(c, R.color.blue_grey), new PhoneActionListener(true, client.getTel1())));

            list.add(clientInfoField_tel1);
        }
        if(!isClientConfidentiel && StringUtils.isNotBlank(client.getTel2())) {
            //--- tel2
            ClientInfoField clientInfoField_tel2 = new ClientInfoField(c, c.getResources().getString(R.string.display_tel_fix), client.getTel2());

            // tel2 gets only the call action.
            clientInfoField_tel2.addAction(new ClientInfoField.FieldAction(ContextCompat.getDrawable(c, R.drawable.phone_white), ContextCompat.getColor(c, R.color.blue_grey), new PhoneActionListener(true, client.getTel2())));

            list.add(clientInfoField_tel2);
        }
        if(!isClientConfidentiel && StringUtils.isNotBlank(client.getMail())) {
            //--- mail
            ClientInfoField clientInfoField_mail = new ClientInfoField(c, CommonsCore.getResourceString(c, R.string.fiche_client_address_mail), client.getMail());
            clientInfoField_mail.addAction(new ClientInfoField.FieldAction(ContextCompat.getDrawable(c, R.drawable.envelope_empty), R.color.black_metal, onClickSendMail));

            list.add(clientInfoField_mail);
        }
        String adresse = "";

        // The address row is added even when every part is blank, in which case its value is
        // empty. For example, street "1 rue X", postcode "75000" and city "Paris" give "1 rue
        // X\n75000 Paris " with a trailing space.
        if(!isClientConfidentiel) {
            String adresse_intro = "";
            if (StringUtils.isNotBlank(client.getAdresse())) {
                adresse_intro += client.getAdresse() + "\n";
            }
            if (StringUtils.isNotBlank(client.getCp())) {
                adresse_intro += client.getCp() + " ";
            }
            if (StringUtils.isNotBlank(client.getVille())) {
                adresse_intro += client.getVille() + " ";
            }
            adresse += adresse_intro;
            ClientInfoField clientInfoField_adresse = new ClientInfoField(c, CommonsCore.getResourceString(c, R.string.address), adresse);
            list.add(clientInfoField_adresse);
        }

        if(client instanceof GLClient){
            String numFid = client.getNum_fidelite();
            // Masks all but the last four characters. For example, "12345678" has 8 characters, so
            // 4 stars are added, followed by "5678". With 4 characters or fewer the loop never
            // runs and Math.max keeps the whole string, so "123" stays "123".
            if(StringUtils.isNotBlank(numFid)){
                // masque tout sauf les 4 derniers caractères
                int strSize = numFid.length();
                StringBuilder numFidBuilder = new StringBuilder();
                for(int i = 0; i < strSize - 4; i++){
                    numFidBuilder.append("*");
                }
                numFid = numFidBuilder.append(numFid.substring(Math.max(0, strSize - 4), strSize)).toString();
            }
            ClientInfoField clientInfoField_numero_fidelite = new ClientInfoField(c, c.getResources().getString(R.string.fiche_client_numero_fidelite), numFid);
            list.add(clientInfoField_numero_fidelite);
        } else {
            ClientInfoField clientInfoField_numero_fidelite =
                    new ClientInfoField(c, c.getResources().getString(R.string.fiche_client_numero_fidelite),
                    client.getNum_fidelite());
            list.add(clientInfoField_numero_fidelite);
        }

        String solde = "";
        // Only a GLClient gets balance text. It is the coupon count and total coupon value
        // formatted into nb_bons, then wrapped in dispo_; other clients get an empty value.
        if(client instanceof GLClient){
            String nb_bons = getString(R.string.nb_bons, ((GLClient) client).getNbCoupons(), LMBPriceDisplay.getDisplayablePrice(((GLClient) client).getCouponsValue(), true));
            solde = getString(R.string.dispo_, nb_bons);
        }
        ClientInfoField clientInfoField_solde = new ClientInfoField(c, c.getResources().getString(R.string.fiche_client_solde), solde);
        // toPlainString prints the points without exponent notation, and the result goes into the
        // row's left-hand text.
        clientInfoField_solde.addTextInLeft(getString(R.string.x_points, client.getNbFidelityPoints().toPlainString()));
        list.add(clientInfoField_solde);

        // The tariff row appears only when special tariff management is on and the client has a
        // tariff. It shows the tariff's toString.
        if (LMBTarifs.isGestionTarifSpecial()) {
            LMBTarifs clientTarif = client.getClientTarif();
            if (clientTarif != null) {
                ClientInfoField clientInfoField_tarif = new ClientInfoField(c, c.getResources().getString(R.string.tarifs_info), clientTarif.toString());
                list.add(clientInfoField_tarif);
            }
        }

        // Each characteristic adds a row of label and value, in the list's order.
        List<ClientCarac> listOfCaracs = client.getListOfCaracs();
        for(ClientCarac carac : listOfCaracs){
            list.add(new ClientInfoField(c, carac.getLib(), carac.getValue()));
        }

        return list;
    }

    /**
     * Checks the mail again at click time. A non-empty address opens a chooser for an ACTION_SEND
     * text/plain intent with that recipient; an empty one shows the no-mail popup.
     */
    private View.OnClickListener onClickSendMail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!client.getMail().isEmpty()) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{client.getMail()}); // Destinataire
                // Demande à l'utilisateur de choisir le programme avec lequel ouvrir le mail
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_title)));
            } else {
                new PhoneMessagePopup("", getActivity().getResources().getString(R.string.client_no_mail), false).show(getActivity());
            }
        }
    };

    /**
     * The number and the choice between call and message are fixed when the listener is built, so
     * refresh must rebuild the rows to change them.
     */
    private class PhoneActionListener implements View.OnClickListener{

        /**
         * Handed to PhoneActions. When invoked, it shows an "operation impossible" error popup.
         */
        PhoneActions.callListener listener = () -> MessagePopupNice.show(getContext(), getActivity().getResources().getString(R.string.operation_impossible), CommonsCore.getResourceString(getContext(), R.string.error));

        private boolean isCall;
        private String number;

        PhoneActionListener(boolean isCall, String number){
            this.isCall = isCall;
            this.number = number;

        }
        @Override
        public void onClick(View view) {
            // A blank number shows the no-phone popup instead of calling PhoneActions.
            if(StringUtils.isBlank(number)){
                new PhoneMessagePopup("", getActivity().getResources().getString(R.string.client_no_tel), false).show(getActivity());
            } else if(isCall){
                PhoneActions.launchCall(getActivity(), number, listener);
            } else {
                PhoneActions.sendMessage(getActivity(), number, listener);
            }
        }
    }

    /**
     * Each position returns the field's prebuilt view, and convertView is ignored. getItem and
     * getItemId return null and 0 for every position.
     */
    private static class ClientInfosAdapter extends BaseAdapter
    {
        private List<ClientInfoField> clientInfoFields;

        ClientInfosAdapter(List<ClientInfoField> clientInfoFields){
            this.clientInfoFields = clientInfoFields;
        }
        @Override
        public int getCount() {
            return clientInfoFields.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return clientInfoFields.get(position).getView();
        }
    }

    /**
     * A row for the credit-note balance that starts with "-". Because the constructor calls
     * getActivity(), it must be created while attached.
     */
    private class SoldeAvoirField extends ClientInfoField{

        public SoldeAvoirField() {
            super(getActivity(), getActivity().getResources().getString(R.string.client_solde_avoirs), "-");
        }

        @Override
        protected void initContent() {
            super.initContent();
            // The balance arrives through a callback. runOnUiThread makes the text update run on
            // the main thread whatever thread delivers the result.
            client.getSoldeAvoirs(null, new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(BigDecimal solde) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            valueEdt.setText(LMBPriceDisplay.getDisplayablePrice(solde, true));
                        }
                    });
                }
            });
        }
    }

}
