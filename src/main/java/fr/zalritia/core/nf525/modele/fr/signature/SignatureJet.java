/*
 * Signs a JET event line from the line id, event code, description, timestamp, operator code and
 * till code, in that order. getCompositionSignature repeats that order as column names.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.nf525.ConstantNF;

import java.util.ArrayList;
import java.util.List;

public class SignatureJet extends SignatureNF{

    private long id;
    private int codeOperation;
    private String descriptif;
    /**
     * Operator code passed in by the caller; ajouterContenus uses it rather than the base class
     * code taken from the vendor.
     */
    private long codeOperateur;

    public SignatureJet(LMBVendeur currentVendeur, long id, int codeOperation, String descriptif, String gdh, long codeOperateur, String lastSignature) {
        super(currentVendeur, gdh, lastSignature);
        // The id is kept here, so the base document number stays 0 and getId is not used.
        this.id = id;
        this.codeOperation = codeOperation;
        this.descriptif = descriptif;
        this.codeOperateur = codeOperateur;
    }

    @Override
    protected void ajouterContenus() {
        ajouterContenu(id);
        ajouterContenu(codeOperation);
        ajouterContenu(descriptif);
        ajouterContenu(getFormattedDate());
        ajouterContenu(codeOperateur);
        ajouterContenu(getCodeCaisse());
    }

    static List<String> getCompositionSignature() {

        List<String> nomsContenus = new ArrayList<>();

        nomsContenus.add(ConstantNF.ID.toString());
        nomsContenus.add(ConstantNF.CODE_EVENEMENT.toString());
        nomsContenus.add(ConstantNF.DESCRIPTIF.toString());
        nomsContenus.add(ConstantNF.GDH.toString());
        nomsContenus.add(ConstantNF.CODE_OPERATEUR.toString());
        nomsContenus.add(ConstantNF.CODE_CAISSE.toString());

        return nomsContenus;
    }
}
