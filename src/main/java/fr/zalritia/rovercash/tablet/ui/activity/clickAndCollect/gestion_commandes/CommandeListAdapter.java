/*
 * Shows click and collect orders in a RecyclerView, filters them by a search text and keeps one
 * order selected, marked with an arrow and reported to the OnCommandeSelected callback. The full
 * list lmbCommandes and the displayed list commandesFiltre start as the same list object.
 * setFiltre swaps commandesFiltre for either that list or a new subset, and updateCommande writes
 * into both. Binding finds the client's display name in a cache keyed by client uuid, then on the
 * order itself, and otherwise loads the client on a worker thread and posts the name back to the
 * main thread.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.gestion_commandes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CommandeListAdapter extends RecyclerView.Adapter<CommandeListAdapter.CommandeHolder> {
    private Context context;

    /**
     * The list that getItemCount and onBindViewHolder read; it is either the same object as
     * lmbCommandes or a filtered copy built by setFiltre.
     */
    private List<LMBCommande> commandesFiltre = new ArrayList<>();
    private List<LMBCommande> lmbCommandes;
    private LMBCommande selectedCommande = null;
    /**
     * Display names keyed by client uuid, filled while binding so later binds of the same client
     * skip the lookup and the background load.
     */
    private Map<String, String> clients = new HashMap<>();

    private CommandeListAdapter.OnCommandeSelected onCommandeSelected;

    public CommandeListAdapter(Context context, List<LMBCommande> lmbCommandes, CommandeListAdapter.OnCommandeSelected onCommandeSelected) {
        this.context = context;
        this.commandesFiltre = lmbCommandes;
        this.lmbCommandes = lmbCommandes;
        this.onCommandeSelected = onCommandeSelected;
    }

    @Override
    public CommandeListAdapter.CommandeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        CommandeHolder commandeHolder = new CommandeHolder(layoutInflater.inflate(R.layout.view_commande_click_n_collect, parent, false));
        DisplayUtils.addRippleEffect(R.color.gris_clair_fonce_fonce, commandeHolder.itemView);
        return commandeHolder;
    }

    /**
     * Both fields point at the given list; setFiltre(null) then keeps every order visible, moves
     * the selection to the first order if the old one is not in the list, and redraws.
     */
    public void setCommandes(List<LMBCommande> commandes) {
        this.commandesFiltre = commandes;
        this.lmbCommandes = commandes;
        setFiltre(null);
    }


    /**
     * Matches on getKeyValue with ==, replaces the order at the same index in lmbCommandes and, if
     * present, in commandesFiltre. When both fields share one list, indexOf finds the same slot
     * and the second set is harmless. No notify call is made here, so the row shows the new data
     * only when the list is next redrawn.
     */
    public void updateCommande(LMBCommande commande){
        for(int i = 0; i < this.lmbCommandes.size(); i++){
            if(this.lmbCommandes.get(i).getKeyValue() == commande.getKeyValue()){
                int j = this.commandesFiltre.indexOf(this.lmbCommandes.get(i));
                if(j >= 0) this.commandesFiltre.set(j, commande);
                this.lmbCommandes.set(i, commande);
                break;
            }
        }
    }

    /**
     * The lowercased, trimmed query matches by substring on reference, external reference and
     * client name, but only by exact equality on the barcode. Example: " AB12 " becomes "ab12" and
     * matches reference "cmd-ab123", while barcode "ab123" does not match. A blank or null query
     * shows every order.
     */
    public void setFiltre(String nomClient){
        commandesFiltre = new ArrayList<>();
        if(StringUtils.isBlank(nomClient)){
            commandesFiltre = lmbCommandes;
        }else{
            nomClient = nomClient.toLowerCase().trim();
            // Collects a trace of every comparison and match, written to the log once after the
            // loop.
            String test = "["+nomClient+"]";
            for(LMBCommande c : lmbCommandes){
                String ref = c.getReference().toLowerCase().trim();
                String refExt = c.getReferenceExterne().toLowerCase().trim();
                String nomCli = c.getNomClient().toLowerCase().toLowerCase().trim();
                String ean = c.getCodeBarre().toLowerCase().trim();
                test += "\nCompare with : [Ref : "+ref+"] [Ref. ext : "+refExt+"] [Client : "+nomCli+"] [CodeBarre : " + ean + "]";
                if(ref.contains(nomClient) || refExt.contains(nomClient) || nomCli.contains(nomClient) || ean.equals(nomClient)){
                    test += "\nFound "+c.getReference()+" - "+c.getReferenceExterne();
                    commandesFiltre.add(c);
                }
            }
            Log_Dev.commande.i(CommandeListAdapter.class, "setFiltre", test);
        }
        // When the selection drops out of the results, the first visible order becomes selected;
        // an empty result keeps the old selection. onSelected is not called here but when the
        // selected row is bound.
        if(!commandesFiltre.contains(selectedCommande) && !commandesFiltre.isEmpty()){
            selectedCommande = commandesFiltre.get(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CommandeHolder holder, int position){
        LMBCommande lmbCommande = commandesFiltre.get(position);
        // With nothing selected, the first row that gets bound becomes the selection.
        if(selectedCommande == null)
            selectedCommande = lmbCommande;

        // Orders are compared by LmUuid, not by reference. The callback fires each time the
        // selected row is bound, so it can run again for the same order after every
        // notifyDataSetChanged.
        if(selectedCommande.getLmUuid().equals(lmbCommande.getLmUuid())) {
            onCommandeSelected.onSelected(lmbCommande);
            holder.arrow.setVisibility(View.VISIBLE);
        }else
            holder.arrow.setVisibility(View.INVISIBLE);

        Date dateCommande = lmbCommande.getCreationDate();
        String date = CommonsCore.getResourceString(context, R.string.command_date, "<b>"+ LMBDateFormatters.getFrenchDateFormatter().format(dateCommande) +"</b> "+LMBDateFormatters.getTimeFormatter().format(dateCommande));
        holder.date.setText(Html.fromHtml(date)) ;

        holder.ref.setText(CommonsCore.getResourceString(context, R.string.ref_number, lmbCommande.getReferenceWithoutPrefix()));
        holder.refExterne.setText("Réf. externe : " + lmbCommande.getReferenceExterne());
        holder.refExterne.setVisibility(View.VISIBLE);

        if(lmbCommande.getModeLivraison().isLivraison()){
            String statutString =  lmbCommande.getStatut().getName(context);
            holder.statut.setText(Html.fromHtml("Statut : <b>"+statutString+"</b>"));
            holder.statut.setVisibility(View.VISIBLE);
        } else {
            holder.statut.setVisibility(View.GONE);
        }
        // The name comes from the uuid cache first, then from the order's own client name.
        String nomClient = getNomClient(lmbCommande.getClientUuidLm());
        if (StringUtils.isBlank(nomClient)) {
            //On tente de prendre le nom du client sur le document.
            nomClient = lmbCommande.getNomClient();
        }
        // Still blank, so the client is loaded off the main thread; the row shows the blank name
        // for now and is updated when the load ends.
        if (StringUtils.isBlank(nomClient)) {
            Log_Dev.commande.i(CommandeListAdapter.class, "onBindViewHolder", "Start load client on commande " + lmbCommande.getReference());
            Utils.ThreadUtils.createAndStart(CommandeListAdapter.class, "getNomClient", new Runnable() {
                @Override
                public void run() {
                    ClientUtils.loadClientFromDoc(lmbCommande, new ClientUtils.loadClientListener() {
                        @Override
                        public void onClientLoaded(Client client) {
                            if(client != null) {
                                Log_Dev.commande.i(CommandeListAdapter.class, "onBindViewHolder", "Loaded client " + client + " on commande " + lmbCommande.getReference());
                                lmbCommande.setClient(client);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Caching the name lets the next bind of any order with
                                        // this client uuid show it without loading again.
                                        clients.put(lmbCommande.getClientUuidLm(), client.getDisplayableName());
                                        // The holder may have been recycled for another order by
                                        // the time the load ends, so the row is only written when
                                        // it still shows this order.
                                        int pos = holder.getAdapterPosition();
                                        if(pos != RecyclerView.NO_POSITION && pos < commandesFiltre.size()
                                                && commandesFiltre.get(pos).getLmUuid().equals(lmbCommande.getLmUuid())) {
                                            setNomClient(holder, client.getDisplayableName());
                                        }
                                    }
                                });
                            }else{
                                Log_Dev.commande.w(CommandeListAdapter.class, "onBindViewHolder", "Loaded client NULL on commande " + lmbCommande.getReference());
                            }
                        }
                    });
                }
            });
        } else {
            // A name found on the order is cached as well, under its client uuid.
            clients.put(lmbCommande.getClientUuidLm(), nomClient);
        }
        // Runs in every case, so a recycled row never keeps the previous order's client name.
        setNomClient(holder, nomClient);
        holder.nbArticle.setText(CommonsCore.getResourceString(context, R.string.number_article, RoverCashVariable.BigDecimalUtils.getSimpleStr(lmbCommande.getNbArticles())));
        holder.montant.setText(LMBPriceDisplay.getDisplayablePrice(lmbCommande.getMontantTTC(), true));

        boolean isPaye = lmbCommande.isPaid();
        int colorId = CommonsCore.getResourceColor(context, isPaye?R.color.green_check:R.color.red_error_dark);
        holder.statutReglement.setText(isPaye?R.string.paid:R.string.to_pay);
        holder.statutReglement.setTextColor(colorId);

        // Without a callback, rows get no click handling; clicking the order that is already
        // selected does nothing.
        if(onCommandeSelected != null) {
            holder.itemView.setOnClickListener(view -> {
                if (!selectedCommande.getLmUuid().equals(lmbCommande.getLmUuid())) {
                    selectCommand(lmbCommande);
                }
            });
        }
    }

    /**
     * Uppercases the first word and keeps the rest as is: "jean dupont" gives prenom "jean", nom "
     * dupont", shown as "JEAN dupont".
     */
    private void setNomClient(CommandeHolder holder, String nomClient){
        String prenom = nomClient.split(" ")[0];
        String nom = nomClient.replace(prenom, "");

        String nomTotal = prenom.toUpperCase() + nom;
        holder.client.setText(CommonsCore.getResourceString(context, R.string.client_name, nomTotal));
    }

    /**
     * Returns "" when the uuid is blank or not cached yet, which makes the caller fall back to the
     * order's name.
     */
    private String getNomClient(String clientUuidLm) {
        if(StringUtils.isNotBlank(clientUuidLm) && clients.containsKey(clientUuidLm)){
            return clients.get(clientUuidLm);
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return commandesFiltre.size();
    }

    /**
     * After clearing, the first row bound on the redraw becomes the selection again.
     */
    public void unSelectCommande(){
        selectedCommande = null;
        notifyDataSetChanged();
    }

    /**
     * Stores the order, tells the callback, then redraws so the arrow moves to the new row.
     */
    private void selectCommand(LMBCommande commande){
        selectedCommande = commande;
        onCommandeSelected.onSelected(commande);
        notifyDataSetChanged();
    }

    class CommandeHolder extends RecyclerView.ViewHolder{
        TextView date;
        TextView heure;
        TextView ref;
        TextView refExterne;
        TextView statut;
        TextView client;
        TextView nbArticle;
        TextView montant;
        TextView statutReglement;
        ImageView arrow;

        CommandeHolder(View pItemView){
            super(pItemView);

            date = pItemView.findViewById(R.id.txtDate);
            heure = pItemView.findViewById(R.id.txtHeure);
            ref = pItemView.findViewById(R.id.txtRef);
            refExterne = pItemView.findViewById(R.id.txtRefExterne);
            statut = pItemView.findViewById(R.id.txtStatut);
            client = pItemView.findViewById(R.id.txtClient);
            nbArticle = pItemView.findViewById(R.id.txtNbArticles);
            montant = pItemView.findViewById(R.id.txtMontant);
            statutReglement = pItemView.findViewById(R.id.txtStatutReglement);
            arrow = pItemView.findViewById(R.id.arrow);
        }

    }

    /**
     * Told about the selected order when the user clicks a row and each time the selected row is
     * bound.
     */
    public interface OnCommandeSelected{
        void onSelected(LMBCommande pCommande);
    }

}
