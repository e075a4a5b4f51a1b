/*
 * Builds the rows of a phone history list that mixes String date headers, payment records, client
 * orders and sales, all drawn from one shared layout. getView inflates that layout once per row
 * view, caches its sub-views in a holder kept as the view's tag, then picks a row builder by the
 * item's runtime type. Each builder switches the layout's sections on or off and fills their
 * texts. Vendor names, client names and a payment's document are loaded through MetaFront.getById
 * callbacks, which write into the holder when the lookup answers rather than before getView
 * returns.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.PHistoriqueClient;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PHistoTicketAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given, not copied, so items added to it appear once
     * notifyDataSetChanged runs; rows are shown in list order.
     */
    private final List<Object> fullList;
    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * One formatter per adapter, used for the hour shown on every payment, sale and order row.
     */
    private final SimpleDateFormat timeFormatter = LMBDateFormatters.getTimeFormatter();

    public PHistoTicketAdapter(List<Object> list, Activity activity, LayoutInflater inflater) {
        this.fullList = list;
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return fullList.size();
    }

    @Override
    public Object getItem(int i) {
        return fullList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // On the first use of a row view the layout is inflated and each sub-view is looked up
        // once; recycled views skip the lookups and reuse the holder stored in their tag.
        View line = view;
        PHistoLineHolder holder;
        if (line == null) {
            line = inflater.inflate(R.layout.p_histo_line, viewGroup, false);
            holder = new PHistoLineHolder();

            holder.dateSection = (TextView) line.findViewById(R.id.p_date_section);
            holder.histoSection = line.findViewById(R.id.p_histo_section);

            holder.clientSection = line.findViewById(R.id.client_section);
            holder.vendeurSection = line.findViewById(R.id.vendeur_section);
            holder.statutSection = line.findViewById(R.id.statut_section);
            holder.magasinSection = line.findViewById(R.id.magasin_section);

            holder.heure = (TextView) line.findViewById(R.id.p_histo_heure);
            holder.magasin = (TextView) line.findViewById(R.id.p_histo_magasin);
            holder.vendeur = (TextView) line.findViewById(R.id.p_histo_vendeur);
            holder.ticket = (TextView) line.findViewById(R.id.p_histo_ticket);
            holder.client = (TextView) line.findViewById(R.id.p_histo_client);
            holder.amt = (TextView) line.findViewById(R.id.p_histo_amt);
            holder.statut = (TextView) line.findViewById(R.id.p_histo_statut);

            line.setTag(holder);
        } else {
            holder = (PHistoLineHolder) line.getTag();
        }

        // The first type check that matches picks the builder. String items are the date headers
        // placed between groups of records.
        if(fullList.get(i) instanceof LMBReglements){
            return generateMouvLine((LMBReglements) fullList.get(i), line, holder);
        } else if(fullList.get(i) instanceof GLClientCommande){
            return generateGLCommandeLine((GLClientCommande) fullList.get(i), line, holder);
        } else if(fullList.get(i) instanceof LMBVente){
            return generateVenteLine((LMBVente) fullList.get(i), line, holder);
        } else if(fullList.get(i) instanceof String){
            return generateDateLine((String) fullList.get(i), line, holder);
        }

        return null;
    }

    /**
     * Payment row: shows hour, vendor, ticket, client and the amount followed by the payment type.
     * The store and status sections are hidden.
     */
    private View generateMouvLine(LMBReglements mouv, View line, PHistoLineHolder holder) {

        holder.dateSection.setVisibility(View.GONE);
        holder.histoSection.setVisibility(View.VISIBLE);

        holder.statutSection.setVisibility(View.GONE);
        holder.magasinSection.setVisibility(View.GONE);
        holder.clientSection.setVisibility(View.VISIBLE);
        holder.vendeurSection.setVisibility(View.VISIBLE);

        // A blank document of the payment's document type only gives the class to load the
        // payment's document by below. The cast to WithBarCode assumes that type implements it.
        LMDocument doc = DocumentUtils.docTypeToBlankDocument(mouv.getDataAsString("type_doc"));

        // The hour comes from the payment date, date_reglement, through the shared time formatter.
        holder.heure.setText(LMBDateDisplay.getDisplayableDate(timeFormatter, mouv.getDataAsString("date_reglement")));

        long id_vendeur = mouv.getDataAsLong("id_vendeur");
        // The vendor pseudo is filled in only when the lookup calls back; before that the field
        // keeps whatever text it last held.
        MetaFront.getById(new LMBRequestOneCallback<LMBVendeur>() {
            @Override
            public void callback(LMBVendeur vendeur) {
                holder.vendeur.setText(activity.getResources().getString(R.string.escape_string, vendeur.getDataAsString("pseudo")));
            }
        }, LMBVendeur.class, id_vendeur);

        // An id_doc of -1 or lower means the payment has no document, so the ticket and client
        // fields are cleared.
        if (mouv.getDataAsLong("id_doc") > -1) {
            // The ticket number is that of the payment's document, read from the database.
            holder.ticket.setText("");
            MetaFront.getById(new LMBRequestOneCallback<LMDocument>() {
                @Override
                public void callback(LMDocument document) {
                    // The ticket number is derived from the register's internal reference and the
                    // loaded document's barcode.
                    String ticket = CodeBarreManager.getCodeBarreNumber(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE), ((WithBarCode) document).getCodeBarre());
                    holder.ticket.setText(ticket);
                }
            }, doc.getClass(), mouv.getDataAsLong("id_doc"));

            long id_client = mouv.getDataAsLong("id_client");

            // A client id of -1 is the counter client: the label is taken from resources and no
            // database lookup is made.
            if (id_client == -1) {
                holder.client.setText(activity.getResources().getString(R.string.escape_string, activity.getResources().getString(R.string.client_comptoir)));
            } else {
                MetaFront.getById(new LMBRequestOneCallback<LMBClient>() {
                    @Override
                    public void callback(LMBClient client) {
                        holder.client.setText(activity.getResources().getString(R.string.escape_string, client.getDataAsString("nom_complet")));
                    }
                }, LMBClient.class, id_client);
            }
        } else {
            holder.ticket.setText("");
            holder.client.setText("");
        }

        String typeFinal;
        // Incoming card payments (cb_entrant) are labelled with the card type from the extra info
        // when it is present, capitalized, for example "visa" becomes "Visa"; every other payment
        // uses the payment type's own label.
        ReglementType reglementType = ReglementType.get(mouv.getIdReglementType());
        if(reglementType.getReglementTypes() != null && reglementType.getReglementTypes() == ReglementsTypes.cb_entrant){
            JSONObject infosSupp = mouv.getInfosSupp();
            if(infosSupp.has("type_carte")){
                String type_carte = StringUtils.capitalize(GetterUtil.getString(infosSupp, "type_carte"));
                typeFinal = type_carte;
            } else {
                typeFinal = reglementType.getLibelle();
            }

        } else {
            typeFinal = reglementType.getLibelle();
        }

        // A blank label adds nothing, so no empty "()" is shown; "Visa" becomes "(Visa)".
        String type = StringUtils.isNotBlank(typeFinal) ? "(" + typeFinal + ")" : "";

        BigDecimal valeur = mouv.getDataAsBigDecimal("montant_devise");
        // The amount in the payment's currency and the bracketed type are joined by the
        // text_space_text resource.
        holder.amt.setText(activity.getResources().getString(R.string.text_space_text, LMBPriceDisplay.getDisplayablePriceWithDevise(valeur, mouv.getDevise()), type));

        // compareTo ignores scale, so 0 and 0.00 both count as zero and stay black; only a
        // strictly negative amount such as -12.50 turns red.
        if (valeur.compareTo(new BigDecimal(0)) < 0) {
            holder.amt.setTextColor(ContextCompat.getColor(activity, R.color.red));
        } else {
            holder.amt.setTextColor(ContextCompat.getColor(activity, R.color.noir));
        }

        return line;
    }

    /**
     * Sale row: shows hour, ticket, client, store and vendor. The status section is hidden, and
     * the amount is always shown in black.
     */
    private View generateVenteLine(LMBVente vente, View line, PHistoLineHolder holder) {
        holder.dateSection.setVisibility(View.GONE);
        holder.histoSection.setVisibility(View.VISIBLE);
        holder.statutSection.setVisibility(View.GONE);
        holder.magasinSection.setVisibility(View.VISIBLE);
        holder.vendeurSection.setVisibility(View.VISIBLE);

        // On the client history screen, every row belongs to the same client, so the client
        // section is hidden. Elsewhere it is set back to VISIBLE.
        if (this.activity instanceof PHistoriqueClient) {
            holder.clientSection.setVisibility(View.GONE);
        } else {
            holder.clientSection.setVisibility(View.VISIBLE);
        }

        // Sales use their validation date, date_validation, for the hour.
        holder.heure.setText(LMBDateDisplay.getDisplayableDate(timeFormatter, vente.getDataAsString("date_validation")));

        // Unlike a payment, a sale carries its own barcode, so the ticket number needs no lookup.
        String ticket = CodeBarreManager.getCodeBarreNumber(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE), vente.getCodeBarre());
        holder.ticket.setText(ticket);

        long id_client = vente.getDataAsLong("id_client");

        if (id_client == -1) {
            holder.client.setText(activity.getResources().getString(R.string.escape_string, activity.getResources().getString(R.string.client_comptoir)));
        } else {
            MetaFront.getById(new LMBRequestOneCallback<LMBClient>() {
                @Override
                public void callback(LMBClient client) {
                    holder.client.setText(activity.getResources().getString(R.string.escape_string, client.getDataAsString("nom_complet")));
                }
            }, LMBClient.class, id_client);
        }

        String lib_magasin = vente.getLib_magasin();
        // The store name is shown only in the GL template and when the name is not blank;
        // otherwise the section is hidden. Because it is set visible at the start of each sale
        // row, hiding it here does not carry over to a recycled view.
        if(ApplicationTemplate.isGL() && StringUtils.isNotBlank(lib_magasin))
            holder.magasin.setText(activity.getResources().getString(R.string.escape_string, lib_magasin));
        else
            holder.magasinSection.setVisibility(View.GONE);

        long id_vendeur = vente.getDataAsLong("id_vendeur");

        // This lookup, unlike the one for payments, hides the vendeur section when the pseudo is
        // blank, not found or in error. The section is shown again at the start of each sale row.
        MetaFront.getById(new LMBRequestOneCallback<LMBVendeur>() {
            @Override
            public void callback(LMBVendeur vendeur) {
                if(StringUtils.isNotBlank(vendeur.getDataAsString("pseudo"))){
                    holder.vendeur.setText(activity.getResources().getString(R.string.escape_string, vendeur.getDataAsString("pseudo")));
                } else {
                    holder.vendeurSection.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingFound() {
                holder.vendeurSection.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.vendeurSection.setVisibility(View.GONE);
            }
        }, LMBVendeur.class, id_vendeur);

        // The sale total, montant_ttc, is formatted without naming a currency, unlike payment
        // amounts.
        holder.amt.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(vente.getDataAsBigDecimal("montant_ttc")));
        holder.amt.setTextColor(ContextCompat.getColor(activity, R.color.noir));

        return line;
    }

    /**
     * Client order row: only hour, reference, status and amount are shown. The client, vendor and
     * store sections are hidden.
     */
    private View generateGLCommandeLine(GLClientCommande obj, View line, PHistoLineHolder holder) {
        holder.dateSection.setVisibility(View.GONE);
        holder.clientSection.setVisibility(View.GONE);
        holder.vendeurSection.setVisibility(View.GONE);

        holder.histoSection.setVisibility(View.VISIBLE);
        holder.statutSection.setVisibility(View.VISIBLE);
        holder.magasinSection.setVisibility(View.GONE);


        holder.heure.setText(timeFormatter.format(obj.getDate()));
        holder.ticket.setText(obj.getRef());
        holder.statut.setText(activity.getResources().getString(R.string.escape_string, obj.getStatutClientCommande().getLibelle(activity)));
        // The total is written as plain digits with no currency formatting, for example a value of
        // 1.2E+3 shows as "1200".
        holder.amt.setText(obj.getMontantTotal().toPlainString());
        holder.amt.setTextColor(ContextCompat.getColor(activity, R.color.noir));

        return line;
    }
    /**
     * Date header row: the text goes into the date section and the whole record section is hidden,
     * so the other sections' states do not matter here.
     */
    private View generateDateLine(String obj, View line, PHistoLineHolder holder) {

        holder.dateSection.setText(obj);
        holder.dateSection.setVisibility(View.VISIBLE);
        holder.histoSection.setVisibility(View.GONE);

        return line;
    }

    /**
     * Section fields are the containers switched on or off per row type; the TextView fields are
     * the values written into them.
     */
    private class PHistoLineHolder {
        TextView dateSection;
        View histoSection;

        View clientSection;
        View vendeurSection;
        View statutSection;
        View magasinSection;


        TextView heure;
        TextView ticket;
        TextView client;
        TextView vendeur;
        TextView statut;
        TextView amt;
        TextView magasin;
    }
}
