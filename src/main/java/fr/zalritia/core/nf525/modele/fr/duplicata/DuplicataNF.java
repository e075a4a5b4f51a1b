/*
 * Records a reprint of a sales document as a signed row. The constructor takes the reprint count
 * from the document's print history plus any extra copies, then creates a duplicate signature
 * bound to this instance. initContenu writes the identifiers, count, line count and operator into
 * one row. The signature is also stored in a static field shared by all instances, so the previous
 * signature used for chaining comes from the most recently constructed duplicate.
 */
package fr.zalritia.core.nf525.modele.fr.duplicata;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureDuplicata;

import java.util.LinkedHashMap;

public class DuplicataNF<T extends LMDocument & NormeNFBehavior> extends ModelNF {

    public final static String FILE_NAME = "Duplicata";
    private static final String TYPE_OP = "DUPLICATA";

    public static final String DUP_ABREV = "DUP";

    private static SignatureDuplicata lastSignatureHolder; //Permet d'avoir la signature dans constantes est encours de rédaction et non la signature du précédent ticket archivé.
    private int nbReimpression = 0;
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context){
            return context.getString(R.string.duplicata);
        }
    };
    public DuplicataNF(T document, int nbExtraCopies) {
        super(document);
        // Example: a document already printed 2 times with 1 extra copy gives nbReimpression 3.
        nbReimpression = getNbImpression() + nbExtraCopies;
        // Overwrites the shared static holder, so any later initLastSignatureFromFile call on any
        // instance reads this duplicate's signature.
        lastSignatureHolder = new SignatureDuplicata<>(this);
        setSignatureNF(lastSignatureHolder);
    }

    @Override
    protected void initLastSignatureFromFile() {
        // Falls back to the file only while the static holder is still null, which holds until a
        // first instance has passed the assignment in its constructor.
        if(lastSignatureHolder != null) {
            lastSignature = lastSignatureHolder.getSignatureFormatted();
        } else{
            super.initLastSignatureFromFile();
        }
    }

    @Override
    public long getIdFichier() {
        return super.getIdFichier();
    }

    @Override
    public void initContenu() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(ConstantNF.ID.toString(), getIdFichier());
        // NUM_DOC and CODE_TICKET both carry the barcode number.
        map.put(ConstantNF.NUM_DOC.toString(), getCodeBarreNumber());
        map.put(ConstantNF.NB_REIMPRESSION.toString(), nbReimpression);
        map.put(ConstantNF.NB_LIGNES.toString(), getNbLignes());
        map.put(ConstantNF.TYPE_DOC.toString(), getTypeDocument());
        map.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
        map.put(ConstantNF.GDH.toString(), getGDH());
        map.put(ConstantNF.CODE_TICKET.toString(), getCodeBarreNumber());
        manageSignature(map);
        ajouterLigne(map);
    }

    public int getNbImpression() {
        // Looked up from the document's print records on each call, so the value can change
        // between calls.
        return LMBImpression.getNbImpressionFor(docNF);
    }

    @Override
    public String getTypeOperation() {
        return ModelNF.getTypeOperation(docNF);
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }
}
