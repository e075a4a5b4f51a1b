/*
 * Specializes the list popup for clients. Each row shows the full name, plus a second line made of
 * postal code, city and phone. Tapping a row passes that client to the OnClickClient callback and
 * then closes the popup. getAdapter wraps the inherited list in an inner adapter. The adapter
 * inflates a tablet or phone row layout depending on CommonsCore.isTabMode().
 */
package fr.zalritia.commons.popup.communication.type_liste;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.GLClients.GLPhone;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unchecked, FieldCanBeLocal")
public class PopupDisplayListClient<TypeClient extends Client> extends PopupDisplayList<TypeClient> {

    /**
     * The callback receives the tapped client typed as the base Client, whatever TypeClient the
     * popup was built with.
     */
    public interface OnClickClient{
        void onClick(Client client);
    }
    private OnClickClient onClickClient;

    /**
     * onClickClient must be non-null, because a row tap calls it without a check.
     */
    public PopupDisplayListClient(List<TypeClient> list, OnClickClient onClickClient) {
        super(list);
        this.onClickClient = onClickClient;
    }

    public PopupDisplayListClient(List<TypeClient> list, String textButton, String textTitle, DialogInterface.OnDismissListener onDismissListener, boolean cancellable, OnClickClient onClickClient) {
        super(list, textButton, textTitle, onDismissListener, cancellable);
        this.onClickClient = onClickClient;
    }

    @Override
    protected RecyclerView.Adapter getAdapter(Activity activity) {
        // The adapter shares the list instance held by the popup, so rows reflect that list's
        // contents.
        return new ClientListSoftAdapter(list);
    }

    private class ClientListSoftAdapter extends RecyclerView.Adapter<ClientListSoftAdapter.ClientListViewHolder> {

        private List<TypeClient> clients;

        public ClientListSoftAdapter(List<TypeClient> clients) {
            this.clients = clients;
        }

        /**
         * The holder looks up the row views once per inflated row, so binding does not search the
         * hierarchy again.
         */
        class ClientListViewHolder extends RecyclerView.ViewHolder {
            final TextView clientName;
            final TextView clientDatas;
            final View select;

            ClientListViewHolder(View view) {
                super(view);
                clientName = view.findViewById(R.id.client_name);
                clientDatas = view.findViewById(R.id.client_donnees);
                select = view.findViewById(R.id.selectionner);
            }
        }

        @Override
        public ClientListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Tab mode uses client_popup_recycler_view_item, otherwise the p_ variant; both must
            // define client_name, client_donnees and selectionner.
            if(CommonsCore.isTabMode()){
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.client_popup_recycler_view_item, parent, false);
            }else{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.p_client_popup_recycler_view_item, parent, false);
            }
            return new ClientListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ClientListViewHolder holder, int position) {

           Client client = clients.get(position);

            holder.clientName.setText(client.getNom_complet());
            // Each non-blank part is appended with a trailing space. For example, cp "75001", city
            // "Paris" and a blank phone give "75001 Paris ". If every part is blank, the line
            // stays empty.
            String donnees = "";

            if(StringUtils.isNotBlank(client.getCp())){
                donnees += client.getCp() + " ";
            }

            if(StringUtils.isNotBlank(client.getVille())){
                donnees += client.getVille()+ " ";
            }

            // GLClient rows show the number of the MOBILE category; any other client shows
            // getTel1().
            if(client instanceof GLClient){
                String tel = ((GLClient) client).getTel(GLPhone.Categorie.MOBILE).number;
                if(StringUtils.isNotBlank(tel)){
                    donnees += tel+ " ";
                }
            }else {
                if(StringUtils.isNotBlank(client.getTel1())){
                    donnees += client.getTel1()+ " ";
                }
            }

            holder.clientDatas.setText(donnees);

            // The listener is set again on every bind, so a recycled row always refers to its
            // current client. The callback runs before the popup closes.
            holder.itemView.setOnClickListener(v -> {
                onClickClient.onClick(client);
                dismiss();
            });

        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list's size at the time RecyclerView asks.
            return this.clients.size();
        }
    }


}
