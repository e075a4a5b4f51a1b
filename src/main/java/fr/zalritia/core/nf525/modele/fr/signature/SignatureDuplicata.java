/*
 * Signs a reprint of a document from its number, upper-cased type, reprint count, operator,
 * timestamp and ticket code. The static composition names those values in the same order. It can
 * be built from explicit values or straight from a DuplicataNF.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.duplicata.DuplicataNF;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignatureDuplicata<T extends LMDocument & NormeNFBehavior> extends SignatureNF {

    private int nbReimpression;
    private String typeDoc;
    private String codeTicket;

    /**
     * Here the caller gives the document number, reprint count and ticket code instead of having
     * them read from a DuplicataNF.
     */
    public SignatureDuplicata(T doc, long numDoc, int nbReimpr, String lastSignature, String gdh, String codeTicket) {
        super(doc.getVendeur(), numDoc, gdh, lastSignature);
        this.nbReimpression = nbReimpr;
        this.typeDoc = StringUtils.upperCase(doc.getDocTypeString());
        this.codeTicket = codeTicket;
    }

    public SignatureDuplicata(DuplicataNF<T> doc) {
        super(doc.getDocNF().getVendeur(), doc.getIdFichier(), doc.getGDH(), doc.getLastSignature());
        // The reprint count leaves out the first print: a document printed three times gives 2.
        this.nbReimpression = doc.getNbImpression() - 1;
        this.typeDoc = StringUtils.upperCase(doc.getDocNF().getDocTypeString());
        // The wrapped document must implement WithBarCode, or this cast throws.
        codeTicket = ((WithBarCode)doc.getDocNF()).getCodeBarreNumber();
    }


    @Override
    protected void ajouterContenus() {
        // getId returns the document number that was passed to the base constructor.
        ajouterContenu(getId());
        ajouterContenu(typeDoc);
        ajouterContenu(nbReimpression);
        ajouterContenu(getCodeOperateur());
        ajouterContenu(getFormattedDate());
        ajouterContenu(codeTicket);
    }

    static List<String> getCompositionSignature() {

        List<String> nomsContenus = new ArrayList<>();

        nomsContenus.add(ConstantNF.NUM_DOC.toString());
        nomsContenus.add(ConstantNF.TYPE_DOC.toString());
        nomsContenus.add(ConstantNF.NB_REIMPRESSION.toString());
        nomsContenus.add(ConstantNF.CODE_OPERATEUR.toString());
        nomsContenus.add(ConstantNF.GDH.toString());
        nomsContenus.add(ConstantNF.CODE_TICKET.toString());

        return nomsContenus;
    }
}
