/*
 * Builds one export row per document line. Each row gets a consecutive id, the document number, a
 * line number offset from the ARTICLE entry of mapNumLine, and the columns the line adds itself
 * through initContenuNF. The operator, register and seller codes follow. The line list is taken
 * once in the constructor, and an empty list writes no rows.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.GetterUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class TicketLignes<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    private static final String FILE_NAME = "_Lignes";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket_Lignes";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_ligne_encaissement);
        }
    };
    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note_Lignes";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_ligne_encaissement);
        }
    };
    private List<LMBDocLine> docLines;

    public TicketLignes(T docNF) {
        super(docNF);
        docLines = docNF.getDocLines();
    }

    /**
     * Start of the article line numbers; needs setMapNumLine to have run before initContenu.
     */
    public int getFirstNumLine(){
        return GetterUtil.getInt(mapNumLine.get(InfoNfParam.TypeLine.ARTICLE));
    }

    @Override
    public void initContenu() {
        // Ids run on from getIdFichier. With id 40 and three lines the rows get 40, 41 and 42, and
        // with ARTICLE mapped to 5 their line numbers are 5, 6 and 7.
        long idNfAbsolu = getIdFichier();
        for (int i = 0; i < docLines.size(); i++, idNfAbsolu++) {
            LMBDocLine eachLine = docLines.get(i);
            LinkedHashMap<String, Object> contenu = new LinkedHashMap<>();
            contenu.put(ConstantNF.ID.toString(), idNfAbsolu);
            contenu.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
            // indexOf returns the position of the first equal element, so this offset matches i as
            // long as no two lines compare equal.
            contenu.put(ConstantNF.NUM_LIGNE.toString(), getFirstNumLine() + docLines.indexOf(eachLine));
            // Called after the id, document number and line number, so those columns come first.
            // The line's own columns follow, and the three codes come after them.
            eachLine.initContenuNF(contenu);
            contenu.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
            contenu.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
            contenu.put(ConstantNF.CODE_VENDEUR.toString(), getCodeVendeurs());
            ajouterLigne(contenu);
        }
    }

    @Override
    public String getNomFichier() {
        // The name is the document's file name followed by _Lignes.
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
