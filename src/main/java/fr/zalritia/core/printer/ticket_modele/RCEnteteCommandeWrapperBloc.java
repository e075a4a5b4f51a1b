/*
 * Order version of the RC ticket header. It uses its own date label resource and reads the till
 * reference from the order itself. The article count is shown by default. After the inherited
 * client lines it adds delivery details, then the departure stock. For delivery it prints the
 * address and phone, for other modes it prints store pickup, and when no mode is set it prints a
 * fixed message.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class RCEnteteCommandeWrapperBloc extends RCEnteteTicketWrapperBloc {

    public RCEnteteCommandeWrapperBloc() {
        super();
    }

    @Override
    public BlocType getType() {
        return BlocType.EnteteCommandeRC;
    }

    @Override
    public void manageOthersParams(JSONObject params, LMBImpressionTicketModele.ImpressionTicketModelType modelType) {
        // This passes true as the extra argument to getBoolean, whereas the parent reads the same
        // key without one.
        showNbArticle = GetterUtil.getBoolean(params, SHOW_NB_ARTICLE, true);
    }

    @Override
    protected int getStringDateID(){
        return R.string.commande_wrapper_date;
    }

    @Override
    protected String getRefCaisse(LMDocument d){
        String refCaisse = null;
        if(d instanceof LMBCommande){
            refCaisse = ((LMBCommande) d).getRefCaisse();
        } else {
            // Documents that are not LMBCommande fall back to the parent's lookup.
            refCaisse = super.getRefCaisse(d);
        }
        return refCaisse;
    }

    @Override
    protected void addClientInfos(Context c, JsonWrapper jsonWrapper, LMDocument d) {
        super.addClientInfos(c, jsonWrapper, d);
        // The cast relies on isCommande being true only for LMBCommande instances; any other class
        // would throw ClassCastException here.
        if (d.isCommande()) {
            LMBCommande commande = ((LMBCommande) d);
            LMBModeLivraison modeLivraison = commande.getModeLivraison();
            if (modeLivraison != null) {
                if (modeLivraison.isLivraison()) {
                    // Newlines are removed from each part so the address prints on one line, and
                    // the city is upper-cased. For example, "1 rue X\n", "75001" and "Paris" give
                    // "Adresse : 1 rue X 75001 PARIS".
                    String linald = "Adresse : " + commande.getLivraisonAdresse().replaceAll("\n", "")
                            + " " + commande.getLivraisonCp().replaceAll("\n", "")
                            + " " + commande.getLivraisonVille().replaceAll("\n", "").toUpperCase();

                    // The address and phone lines pass true as the third ColLine argument, while
                    // the pickup and unknown-mode lines do not.
                    jsonWrapper.addLine(new ColLine(linald, JsonWrapperReader.TextAlign.LEFT, true));
                    String linaTel = "Téléphone : " + commande.getTelephoneClient().replaceAll("\n", "");
                    jsonWrapper.addLine(new ColLine(linaTel, JsonWrapperReader.TextAlign.LEFT, true));
                } else {
                    // If no store is set, the line reads "Enlèvement magasin" with nothing after
                    // it.
                    LMBMagasin magasinLivraison = commande.getMagasinLivraison();
                    String linaTel = "Enlèvement magasin";
                    if(magasinLivraison != null) {
                        linaTel += " : " +  magasinLivraison.getLibelle();
                    }
                    jsonWrapper.addLine(new ColLine(linaTel, JsonWrapperReader.TextAlign.LEFT));
                }
            } else {
                jsonWrapper.addLine(new ColLine("Mode de livraison inconnu", JsonWrapperReader.TextAlign.LEFT));
            }

            // The departure stock line is added whatever the delivery mode, but only when a stock
            // is set.
            LMBStock stockDepart = commande.getStockDepart();
            if (stockDepart != null ) {
                jsonWrapper.addLine(new ColLine("Stock de départ : " + stockDepart.getLib(), JsonWrapperReader.TextAlign.LEFT));
            }


        }
    }
}
