/*
 * Builds the customer-account export row for a document. The constructor captures the client and
 * the loyalty points to win; initContenu then writes one row with the amount including tax, the
 * account key, the points cumulated and the current points balance. A row is written only for an
 * LMBClient, so any other client type, or no client at all, yields no row.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FideliteUtils;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class TicketCompteClient<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    private static final String FILE_NAME = "_Compte_Client";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket_Compte_Client";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_compte_client);
        }
    };
    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note_Compte_Client";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_compte_client);
        }
    };
    private Client client;
    private BigDecimal cumulPoints;

    public TicketCompteClient(T document) {
        super(document);
        this.client = document.getClient();
        cumulPoints = FideliteUtils.getNbPointsToWin(document);
    }


    /**
     * Line number of the client row, read from the CLIENT entry of mapNumLine, so setMapNumLine
     * has to run before initContenu.
     */
    public int getFirstNumLine(){
        return GetterUtil.getInt(mapNumLine.get(InfoNfParam.TypeLine.CLIENT));
    }

    @Override
    public void initContenu() {
        // instanceof is false for null, so a document without a client adds nothing; the cast to
        // LMBClient further down depends on this check.
        if (client instanceof LMBClient) {
            LinkedHashMap<String, Object> contenu = new LinkedHashMap<>();
            contenu.put(ConstantNF.ID.toString(), getIdFichier());
            contenu.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
            contenu.put(ConstantNF.NUM_LIGNE.toString(), getFirstNumLine());
            contenu.put(ConstantNF.MONTANT_TTC.toString(), getDocNF().getMontantTTC());
            contenu.put(ConstantNF.NUM_COMPTE_CLIENT.toString(), client.getKeyValue());
            // Computed once in the constructor, so changes made to the document after construction
            // do not show up in this value.
            contenu.put(ConstantNF.CUMUL_FIDELITE.toString(), cumulPoints);
            contenu.put(ConstantNF.SOLDE_FIDELITE.toString(), ((LMBClient) client).getNbFidelityPoints());
            contenu.put(ConstantNF.GDH.toString(), getGDH());
            ajouterLigne(contenu);
        }
    }

    @Override
    public String getNomFichier() {
        // The name is the document's own file name followed by _Compte_Client; for a document file
        // name X this gives X_Compte_Client.
        return docNF.getNomFichier() + FILE_NAME;
    }

    @Override
    public boolean checkLastLineIntegrite() {
        return true;
    }

    @Override
    public boolean hasSignature() {
        return false;
    }
}
