/*
 * Builds the total-amount export row of a document. The row holds its id, the document number, a
 * line number from the MONTANT_TOTAL entry of mapNumLine, the amounts excluding and including tax
 * as the document returns them, and the timestamp. Each call to initContenu adds exactly one row.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.GetterUtil;

import java.util.LinkedHashMap;

public class TicketMontantTotal<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket_Montant_Total";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_montant_total);
        }
    };
    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note_Montant_Total";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_montant_total);
        }
    };
    public static final String FILE_NAME = "_Montant_Total";

    public TicketMontantTotal(T docNF) {
        super(docNF);
    }

    @Override
    public void initContenu() {
        LinkedHashMap<String, Object> contenu = new LinkedHashMap<>();
        contenu.put(ConstantNF.ID.toString(), getIdFichier());
        contenu.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
        // Comes from getFirstNumLine below, so mapNumLine must already be set or this throws
        // NullPointerException.
        contenu.put(ConstantNF.NUM_LIGNE.toString(), getFirstNumLine());
        contenu.put(ConstantNF.MONTANT_HT.toString(), getDocNF().getMontantHT());
        contenu.put(ConstantNF.MONTANT_TTC.toString(), getDocNF().getMontantTTC());
        contenu.put(ConstantNF.GDH.toString(), getGDH());
        ajouterLigne(contenu);

    }

    /**
     * Reads the MONTANT_TOTAL entry of the map given to setMapNumLine; this is the only line
     * number this part uses.
     */
    public int getFirstNumLine(){
        return GetterUtil.getInt(mapNumLine.get(InfoNfParam.TypeLine.MONTANT_TOTAL));
    }

    @Override
    public String getNomFichier() {
        // The name is the document's file name followed by _Montant_Total.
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
