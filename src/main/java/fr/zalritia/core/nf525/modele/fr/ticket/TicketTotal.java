/*
 * The VAT summaries are computed from the document once, in the constructor. initContenu then
 * turns each summary into a row with the base HT, VAT code, rate, VAT amount and TTC, plus
 * document-wide values. Row ids and line numbers both come from a base value plus the loop index.
 * The integrity check always passes and the file carries no signature.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.GetterUtil;

import java.util.LinkedHashMap;
import java.util.List;

import static fr.zalritia.core.nf525.ConstantNF.*;

/**
 * Fichier des totaux du ticket : une ligne par taux de TVA.
 */
public class TicketTotal<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    private static final String FILE_NAME = "_Total";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket_Total";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_total);
        }
    };

    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note_Total";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_total);
        }
    };

    private List<TVAResume> tvaResumes;


    public TicketTotal(T doc){
        super(doc);
        // Computed once at construction. initContenu only reads this list, and no row is written
        // if it is empty.
        tvaResumes = Maths.getTvaResume(doc);
    }

    public int getFirstNumLine() {
        // The starting line number is the value stored in mapNumLine under TOTAL_TVA, converted
        // with GetterUtil.getInt. Rows then count up from it: a start of 5 with three rates gives
        // line numbers 5, 6 and 7.
        return GetterUtil.getInt(mapNumLine.get(InfoNfParam.TypeLine.TOTAL_TVA));
    }

    @Override
    public void initContenu() {

        for(int i = 0; i<tvaResumes.size(); i++){

            final LinkedHashMap<String, Object> mapChamps = new LinkedHashMap<>();

            // The file id is combined with the loop index so that each VAT row gets a distinct id.
            mapChamps.put(ID.toString(),getIdFichier() + i);
            mapChamps.put(NUM_DOC.toString(), docNF.getNumDoc());
            mapChamps.put(NUM_LIGNE.toString(), getFirstNumLine() + i);
            // Base HT
            mapChamps.put(TOTAL_HT.toString(), tvaResumes.get(i).getBaseHT());

            // Code TVA
            mapChamps.put(CODE_TVA.toString(), tvaResumes.get(i).getCode());
            // Taux TVA
            mapChamps.put(TAUX_TVA.toString(), tvaResumes.get(i).getTva().getTvaValue());

            // Montant total TVA pour le groupe
            mapChamps.put(MONTANT_TVA.toString(), tvaResumes.get(i).getTvaAmt());

            // Total remise
            mapChamps.put(TOTAL_REMISE.toString(), docNF.getTotalRemiseApplied());

            // Total prix de vente TTC
            mapChamps.put(TOTAL_TTC.toString(), tvaResumes.get(i).getTtc());

            mapChamps.put(GDH.toString(), getGDH());

            ajouterLigne(mapChamps);

        }
    }

    @Override
    public String getNomFichier() {
        return ((NormeNFBehavior)docNF).getNomFichier() + FILE_NAME;
    }

    @Override
    public boolean checkLastLineIntegrite() {
        // VAT rows are not chained, so there is nothing to verify.
        return true;
    }

    @Override
    public boolean hasSignature() {
        return false;
    }
}
