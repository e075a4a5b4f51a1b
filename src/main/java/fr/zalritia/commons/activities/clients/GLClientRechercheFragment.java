/*
 * Runs client searches against the remote GL service and shows the results in a list with
 * selection and loyalty status. Plain-text searches and parameter searches both report to one
 * shared listener, which ends the loading state, switches between the list and the offline view,
 * and installs a new adapter over the returned clients. Each row marks the currently selected
 * client and fetches that client's loyalty account at most once while a request is pending.
 * Tapping a row reloads the full client by its internal reference, stores it as the selection and
 * hands it to onClientSelectForShow. External search does nothing for this client type.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.GLClient;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class GLClientRechercheFragment extends ClientRechercheFragmentTemplate<GLClient> {

    /**
     * Shared by refreshWith and executeClientSearch, which both start the loading state. Both
     * callbacks call uiRecherche.onEnd to close it. A failed call hides the list and shows the
     * no-internet view instead of an empty list.
     */
    private GLHttpRequest.ClientRequest.SearchClientListener searchListener = new GLHttpRequest.ClientRequest.SearchClientListener() {

        @Override
        public void onError() {
        Log_Dev.client.w(GLClientRechercheFragment.class, "searchListener.onError", "Erreur lors de l'appel de recherche de client");
        uiRecherche.onEnd();
        lstViewClients.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFound(List<GLClient> clients) {
            Log_Dev.client.d(GLClientRechercheFragment.class, "searchListener.onFound", clients.size()+" clients trouvés");
            uiRecherche.onEnd();
            lstViewClients.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);
            // A new adapter is built for every result set, so rows from the previous search are
            // dropped entirely.
            lstViewClients.setAdapter(new GLClientAdapter(clients));
        }
    };

    public GLClientRechercheFragment(Activity activity, ViewGroup actionView, OnDataRefresh refreshHook) {
        super(activity, actionView, refreshHook);
    }

    @Override
    public void refreshWith(HashMap<String, String> paramHash) {
        uiRecherche.setLoading(activity.getString(R.string.recherche_en_cours));
        GLHttpRequest.ClientRequest.searchAdvanced(searchListener, paramHash, true);
    }

    @Override
    protected void executeClientSearch() {
        uiRecherche.setLoading(activity.getString(R.string.recherche_en_cours));
        // The typed text is trimmed first, so "  Dupont " is sent as "Dupont".
        GLHttpRequest.ClientRequest.search(searchListener, edtRecherche.getText().toString().trim());
    }

    @Override
    protected void executeClientExterneSearch() {
    }

    private class GLClientAdapter extends BaseAdapter {

        List<GLClient> clients;

        GLClientAdapter(List<GLClient> clients) {
            this.clients = clients;
        }

        @Override
        public int getCount() {
            return clients.size();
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
            GLClient client = clients.get(position);
            final GLClientHolder holder;
            // A recycled row is reused only if it carries a holder in its tag. Otherwise the
            // layout is inflated and its child views are looked up once and cached in a new
            // holder.
            if(convertView == null || convertView.getTag() == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.gl_element_liste_client, parent, false);
                holder= new GLClientHolder();
                holder.name = (TextView) convertView.findViewById(R.id.p_client_line_name);
                holder.address = (TextView) convertView.findViewById(R.id.p_client_line_adress);
                holder.ovalSelected = (ImageView) convertView.findViewById(R.id.oval_selected);
                holder.imgFidelite = (FideliteImagesCompoundView) convertView.findViewById(R.id.client_loyalty);
                holder.viewZoneClick = convertView.findViewById(R.id.annuaire_client_show_zone);
                convertView.setTag(holder);
            } else{
                holder = (GLClientHolder) convertView.getTag();
            }

            holder.name.setText(client.getDisplayableName());

            try {
                // String.matches treats the selected client's reference as a regular expression
                // that must match the whole row reference. If either client or reference is null,
                // the exception is swallowed and the oval keeps whatever visibility the recycled
                // row already had.
                if (clientSelected != null && client.getRef_interne().matches(clientSelected.getRef_interne())) {
                    holder.ovalSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.ovalSelected.setVisibility(View.GONE);
                }
            } catch(NullPointerException ignored){
            }


            // A confidential client's address is made INVISIBLE rather than GONE, so the row keeps
            // its height. Otherwise only the postal code is shown, and a null or blank code falls
            // back to the "not specified" resource string.
            if (!client.isConfidentiel()) {
                holder.address.setVisibility(View.VISIBLE);
                String cpEtNomVille = client.getCp() == null ? "" : client.getCp();

                if (StringUtils.isNotBlank(cpEtNomVille)) {
                    holder.address.setText(cpEtNomVille);
                } else {
                    holder.address.setText(CommonsCore.getResourceString(getActivity(), R.string.non_renseigne_masc));
                }
            } else {
                holder.address.setVisibility(View.INVISIBLE);
            }

            // display is called before the account is known. The fetch starts only when no account
            // is stored and none is loading. The loading flag is set before the request, so rows
            // rebound while it is pending do not send duplicate requests.
            if (client.isHasLoyalty()) {
                holder.imgFidelite.display(client);
                if (client.getFideliteCompte() == null && !client.isFideliteCompteLoading()) {
                    client.setFideliteCompteLoading(true);
                    GLHttpRequest.CompteFidelityRequest.getById(client.getRef_interne(), new GLHttpRequest.CompteFidelityRequest.GLGetCompteListener() {
                        @Override
                        public void onError(int error) {
                            client.setFideliteCompteLoading(false);
                            client.setCompteHasBeenLoaded(GLClient.CompteLoadedResult.FAILED);
                            holder.imgFidelite.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCompteFound(GLClient.GLFideliteCompteClient compteFidelite) {
                            client.setFideliteCompteLoading(false);
                            client.setFideliteCompte(compteFidelite);
                            // Rebinding all rows makes display(client) run again now that the
                            // account is stored. Because the account is no longer null, no second
                            // fetch is made.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void noCompteFound() {
                            client.setFideliteCompteLoading(false);
                            client.setCompteHasBeenLoaded(GLClient.CompteLoadedResult.DONE);
                            holder.imgFidelite.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                holder.imgFidelite.setVisibility(View.GONE);
            }

            // Hides the keyboard and shows a progress overlay while the full client is fetched by
            // its internal reference. Every outcome dismisses the overlay, but only a found client
            // changes the selection.
            holder.viewZoneClick.setOnClickListener(v -> {
                final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(getActivity()).showInView();
                KeyboardUtils.hideKeyboard(activity);
                GLHttpRequest.ClientRequest.get(client.getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                    @Override
                    public void onFound(GLClient client) {
                        progressHUD.dismiss();
                        // This is the freshly fetched client, which shadows the row's client.
                        // Storing it moves the selection oval once the rows are rebound.
                        clientSelected = client;
                        onClientSelectForShow(clientSelected);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        progressHUD.dismiss();
                    }

                    @Override
                    public void onNotFound() {
                        progressHUD.dismiss();
                    }
                });
            });

            return convertView;
        }

        private class GLClientHolder {
            TextView name;
            TextView address;
            View viewZoneClick;
            FideliteImagesCompoundView imgFidelite;
            ImageView ovalSelected;
        }
    }


}
