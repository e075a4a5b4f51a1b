/*
 * Builds the ordered content that gets signed for one document that is both an LMDocument and
 * NormeNFBehavior. The constructor reads the per-rate tax summary, the total and the operation
 * type from the document once. ajouterContenus later appends them in a fixed order through the
 * inherited ajouterContenu. getCompositionSignature returns the labels of those fields in the same
 * order.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.utils.StringsUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignatureTicket<T extends LMDocument & NormeNFBehavior> extends SignatureNF {

    private T docNF;
    private HashMap<String, TVAResume> mapTvaResumes;
    private BigDecimal montantTotal;
    private String typeOperation;

    /**
     * super receives idCautionRC before codeCaisse, which is the reverse of this constructor's
     * parameter order.
     */
    public SignatureTicket(T docNF, long numero, String codeCaisse, String idCautionRC) {
        super(docNF.getVendeur(), numero, idCautionRC, codeCaisse );
        this.docNF = docNF;
        mapTvaResumes = Maths.getTvAResumeMap(docNF);
        montantTotal = docNF.getMontantTTC();
        typeOperation = ModelNF.getTypeOperation(docNF);
    }

    @Override
    protected void ajouterContenus() {
        // The order of the ajouterContenu calls is the order of the signed fields, and it matches
        // the labels in getCompositionSignature.
        ajouterContenu(formatTaxes(mapTvaResumes));
        ajouterContenu(StringsUtils.formatBigDecimalToStringNF(montantTotal));
        ajouterContenu(getFormattedDate());
        // The bar code is read when this method runs, not in the constructor; it is joined
        // directly to the register code. A document without WithBarCode adds four parts instead of
        // five.
        if(docNF instanceof WithBarCode){
            ajouterContenu(((WithBarCode) docNF).getCodeBarreNumber() + getCodeCaisse());
        }
        ajouterContenu(typeOperation);
    }

    /**
     * Returns a new list on each call, so callers may modify it without affecting others.
     */
    static List<String> getCompositionSignature(){
        List<String> compositionSignature = new ArrayList<>();
        compositionSignature.add(ConstantNF.MONTANT_TTC_PAR_TVA.toString());
        compositionSignature.add(ConstantNF.MONTANT_TTC.toString());
        compositionSignature.add(ConstantNF.GDH.toString());
        compositionSignature.add(ConstantNF.NUM_IDENTIFICATION.toString());
        compositionSignature.add(ConstantNF.TYPE_OP.toString());
        return compositionSignature;
    }

}
