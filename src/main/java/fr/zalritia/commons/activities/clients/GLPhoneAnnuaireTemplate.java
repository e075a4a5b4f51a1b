/*
 * Shows remote GL client search results as a phone directory and lets the user open a client's
 * sheet or attach the client to the current sale. Keyword searches and parameter searches share
 * one listener, which shows either the no-result view or a list backed by a new adapter. The
 * adapter builds a fresh row for every position, starts a loyalty-account request for each loyalty
 * client it binds, and wires two tap zones. Both zones first reload the full client by internal
 * reference: one opens PFicheClientActivity, the other sets the client on the current sale and
 * then calls goToPanier.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMDocument;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GLPhoneAnnuaireTemplate  extends AnnuaireTemplateNew {

    /**
     * On error the list is hidden but the no-result view is left as it was, so the annuaire
     * listener is responsible for any error display.
     */
    private GLHttpRequest.ClientRequest.SearchClientListener searchListener = new GLHttpRequest.ClientRequest.SearchClientListener() {
        @Override
        public void onError() {
            annuaireListener.onError();
            listView.setVisibility(View.GONE);
        }

        @Override
        public void onFound(List<GLClient> clients) {
            annuaireListener.onResults();
            // An empty result shows the no-result view and calls onNothingFound. Any other result
            // replaces the list adapter.
            if (clients.isEmpty()) {
                noResult.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                annuaireListener.onNothingFound();
            } else {
                noResult.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                annuaireListener.onResults();
                listView.setAdapter(new GLClientAdapter(clients));
            }
        }
    };

    public GLPhoneAnnuaireTemplate(Activity activity, ListView listView, View noResultView, AnnuaireListener annuaireListener) {
        super(activity, listView, noResultView, annuaireListener);
    }

    @Override
    public void search(String keyWords) {
        GLHttpRequest.ClientRequest.search(searchListener, keyWords);
    }

    @Override
    public void search(HashMap<String, String> paramHash) {
        GLHttpRequest.ClientRequest.searchAdvanced(searchListener, paramHash, true);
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The recycled view is ignored and a new row is inflated on every call. As a result,
            // click listeners and loyalty requests are created again each time a row is bound.
            View v = activity.getLayoutInflater().inflate(R.layout.p_annuaire_particular_client_line, viewGroup, false);
            final GLClient client = clients.get(i);

            TextView name = (TextView) v.findViewById(R.id.p_client_line_name);
            TextView address = (TextView) v.findViewById(R.id.p_client_line_adress);

            name.setText(client.getDisplayableName());
            // The postal code and address are joined with a space, with null parts replaced by "".
            // For example, a code of "75001" and a null address give "75001 ". With both null the
            // result is " ", which isNotBlank rejects, so the "not specified" resource string is
            // used.
            String cpEtNomVille = (client.getCp() == null ? "" : client.getCp())+ " " +(client.getAdresse() == null ? "" : client.getAdresse());

            // A confidential client gets empty address text, but the view stays visible.
            if (client.isConfidentiel()) {
                address.setText("");
            } else if (StringUtils.isNotBlank(cpEtNomVille)) {
                address.setText(cpEtNomVille);
            } else {
                address.setText(CommonsCore.getResourceString(activity, R.string.non_renseigne_masc));
            }

            FideliteImagesCompoundView img = (FideliteImagesCompoundView) v.findViewById(R.id.p_client_loyalty);
            // The loyalty icon is made visible before the account arrives, and display runs only
            // once an account is found. There is no loading guard, so each bind of a loyalty
            // client sends its own request.
            if (client.isHasLoyalty()) {
                img.setVisibility(View.VISIBLE);
                GLHttpRequest.CompteFidelityRequest.getById(client.getRef_interne(), new GLHttpRequest.CompteFidelityRequest.GLGetCompteListener() {
                    @Override
                    public void onError(int error) {
                        client.setCompteHasBeenLoaded(GLClient.CompteLoadedResult.FAILED);
                    }

                    @Override
                    public void onCompteFound(GLClient.GLFideliteCompteClient compteFidelite) {
                        client.setFideliteCompte(compteFidelite);
                        img.display(client);
                    }

                    @Override
                    public void noCompteFound() {
                        client.setCompteHasBeenLoaded(GLClient.CompteLoadedResult.DONE);
                    }
                });
            } else {
                img.setVisibility(View.GONE);
            }


            // The full client is fetched by reference before the client sheet opens. Errors and
            // not-found results only dismiss the progress overlay.
            v.findViewById(R.id.annuaire_client_show_zone).setOnClickListener(v1 -> {
                final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity).showInView();
                GLHttpRequest.ClientRequest.get(client.getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                    @Override
                    public void onFound(GLClient client) {
                        progressHUD.dismiss();
                        PFicheClientActivity.open(activity, client);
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

            View selectZone =  v.findViewById(R.id.annuaire_client_select_zone);
            // The isNull check comes first, so getCurrentDoc is read only when a document is held.
            // Selection is hidden while the current document has a return line; otherwise the zone
            // attaches this row's client.
            if (!DocHolder.getInstance().isNull() && DocHolder.getInstance().getCurrentDoc().hasDocLineRetour()) {
                selectZone.setVisibility(View.GONE);
            } else {
                selectZone.setVisibility(View.VISIBLE);
                selectZone.setOnClickListener(v1 -> findAndSelectedClient(client));
            }

            return v;
        }

        /**
         * Reloads the client by internal reference, then asks ListenerUtils to set it on the
         * current sale. Only success leads to goToPanier; the error callback is empty, so the user
         * stays on the directory.
         */
        private void findAndSelectedClient(GLClient theClient) {
            final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity).showInView();
            GLHttpRequest.ClientRequest.get(theClient.getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                @Override
                public void onFound(GLClient client) {
                    progressHUD.dismiss();
                    ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {
                        @Override
                        public void onSuccess() {
                            annuaireListener.goToPanier();
                        }

                        @Override
                        public void onError(LMDocument.ResultSetClient resultSetClient) {  }
                    });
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
        }
    }

}
