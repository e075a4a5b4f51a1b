/*
 * Shows client cards in a RecyclerView, each with photo, full name, postcode with city, and phone,
 * and may append one ellipsis card after them. Tapping a client's photo links that client to the
 * current sale. On success it runs the marketing check, shows a toast, posts a message and calls
 * OnClientUpdate so the owner can refresh. Tapping the ellipsis card opens the client screen.
 * Whether the ellipsis appears is decided once in the constructor, and both getItemCount and
 * getItemViewType read that flag, so positions map to the right holder type.
 */
package fr.zalritia.rovercash.tablet.ui.adapter.accueil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.images.ImageClientUtils;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.ClientsActivity;

import java.util.List;

/**
 * Adapter fiches clients minis.
 */

public class ClientVignettesAdapter extends RecyclerView.Adapter<ClientVignettesAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_HOLDER_CLIENT = 1;
    private static final int VIEW_HOLDER_ELLIPSIZE = 2;
    /**
     * True only when the given list holds exactly 3 clients; it is set in the constructor and not
     * recomputed if the list changes later.
     */
    private boolean showEllipsize;

    private Activity activity;
    private List<LMBClient> clients;

    private OnClientUpdate onClientUpdate;

    public ClientVignettesAdapter(Activity activity, List<LMBClient> clients, OnClientUpdate onClientUpdate) {
        this.showEllipsize = clients.size() == 3;
        this.activity = activity;
        this.clients = clients;
        this.onClientUpdate = onClientUpdate;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the ellipsis. With 3 clients getItemCount is 4, so
        // position 3 is the ellipsis and positions 0 to 2 are clients. With 2 clients there is no
        // extra position and every position is a client.
        if (position >= getItemCount() - 1 && showEllipsize) {
            return VIEW_HOLDER_ELLIPSIZE;
        }
        return VIEW_HOLDER_CLIENT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than the client code gets the ellipsis layout.
        if (viewType == VIEW_HOLDER_CLIENT) {
            LinearLayout clientItem = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.accueil_clients_recycler_list_item, parent, false);
            ImageView photo = clientItem.findViewById(R.id.client_item_photo);
            TextView name = clientItem.findViewById(R.id.client_item_name);
            TextView address = clientItem.findViewById(R.id.client_item_address);
            TextView phone = clientItem.findViewById(R.id.client_item_phone);
            return new ViewHolder(clientItem, photo, name, address, phone);
        }

        LinearLayout ellipsizeItem = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.accueil_ellipsize_recycler_list_item, parent, false);
        return new ViewHolderEllipsize(ellipsizeItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding branches on the view type rather than on the holder class, so the ellipsis
        // holder's null fields are never touched.
        if (getItemViewType(position) == VIEW_HOLDER_CLIENT) {
            final LMBClient client = this.clients.get(position);
            Bitmap image = ImageClientUtils.getImageFromDevice(client);
            // When no image is stored, the view is cleared, so a recycled holder does not keep
            // another client's photo.
            if (image != null) {
                holder.mClientPhoto.setImageBitmap(image);
            } else {
                holder.mClientPhoto.setImageDrawable(null);
            }
            holder.mClientName.setText(client.getDataAsString("nom_complet"));
            // Postcode and city are joined with a space into one address line.
            holder.mClientAddress.setText(client.getDataAsString("cp") + " " + client.getDataAsString("ville"));
            holder.mClientPhone.setText(client.getDataAsString("tel1"));
            // Clic : associe le client à la vente en cours
            holder.mClientPhoto.setOnClickListener(new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_CLIENT) {
                @Override
                public void performClick(View v) {
                    ListenerUtils.setClientForCurrentVente(activity, client,
                            new ListenerUtils.SelectClientListener() {
                                @Override
                                public void onSuccess() {

                                    // The same message is used for the toast and for the app
                                    // message service, after the contact-triggered marketing
                                    // check.
                                    String message = client.getNom_complet() + " " + activity.getResources().getString(R.string.selected);
                                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.contact, "ClientVignetteAdapter addClientToCurrentDocument");
                                    RCToast.makeText(activity, message, Toast.LENGTH_SHORT);
                                    RoverCashMessageService.getInstance().postInfo(message);
                                    // Lets the owner refresh whatever shows the current client
                                    // once the link has succeeded.
                                    onClientUpdate.updateVignetteClient();
                                }

                                @Override
                                public void onError(LMDocument.ResultSetClient resultSetClient) {

                                }
                            });
                }
            });
        } else {
            // The ellipsis card opens the client screen, passing null for both extra arguments.
            holder.itemView.setOnClickListener(new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_FICHE_CLIENT) {
                @Override
                public void performClick(View v) {
                    ClientsActivity.open(activity, null, null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The ellipsis adds one position after the clients.
        if (showEllipsize) {
            return this.clients.size() + 1;
        } else {
            return this.clients.size();
        }
    }

    /**
     * Holds the four client views; for an ellipsis card all four are null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mClientPhoto;
        private TextView mClientName;
        private TextView mClientAddress;
        private TextView mClientPhone;

        private ViewHolder(LinearLayout layout, ImageView photo, TextView name, TextView address, TextView phone) {
            super(layout);
            this.mClientPhoto = photo;
            this.mClientName = name;
            this.mClientAddress = address;
            this.mClientPhone = phone;
        }
    }

    /**
     * Holder for the ellipsis card; it reuses ViewHolder with no child views so both card types
     * fit the adapter's single holder type.
     */
    private static class ViewHolderEllipsize extends ViewHolder {

        private ViewHolderEllipsize(LinearLayout layout) {
            super(layout, null, null, null, null);
        }
    }

    /**
     * Implemented by the adapter's owner to react after a client has been attached to the current
     * sale.
     */
    public interface OnClientUpdate {
        void updateVignetteClient();
    }
}
