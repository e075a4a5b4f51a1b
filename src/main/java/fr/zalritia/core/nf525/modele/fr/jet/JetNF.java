/*
 * Records one application event as a signed journal line under the JET file name. The constructor
 * stores the event and its free text. initContenu then builds a SignatureJet and an ordered value
 * map from the same identifier, event code, description, timestamp and operator. It hands that map
 * to manageSignature and finally appends it as a line.
 */
package fr.zalritia.core.nf525.modele.fr.jet;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureJet;

import java.util.LinkedHashMap;

public class JetNF extends ModelNF {


    public static final String FILE_NAME = "JET";

    private NFEvenement evenement;
    private String info;

    /**
     * Pairs the stored file label with the localised name shown to the user.
     */
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return JetNF.FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_jet);
        }
    };

    public JetNF(NFEvenement evenement, String info) {
        super();
        this.evenement = evenement;
        this.info = info;
        // Commas in info are logged and then replaced by semicolons, so "a,b" is stored as "a;b".
        if(info.contains(",")) {
            Log_Dev.nf.w(getClass(), "init", "!! Une virgule dans info : "+info + " !!");
        }
        this.info = this.info.replaceAll(",", ";");
        // The document type is the constant's name, such as DEMARRAGE_APPLICATION, not its numeric
        // code.
        this.setTypeDocument(evenement.name());
    }

    @Override
    public void initContenu() {

        setSignatureNF(new SignatureJet(getVendeur(), getIdFichier(), evenement.getCode(), evenement.getResDescriptif(), getGDH(), getCodeOperateur(), getLastSignature()));

        LinkedHashMap<String, Object> ligneValuesMap = new LinkedHashMap<>();

        ligneValuesMap.put(ConstantNF.ID.toString(), getIdFichier());
        ligneValuesMap.put(ConstantNF.CODE_EVENEMENT.toString(), evenement.getCode());
        ligneValuesMap.put(ConstantNF.DESCRIPTIF.toString(), evenement.getResDescriptif());
        ligneValuesMap.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
        ligneValuesMap.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
        ligneValuesMap.put(ConstantNF.GDH.toString(), getGDH());
        ligneValuesMap.put(ConstantNF.INFORMATIONS.toString(), info);

        manageSignature(ligneValuesMap);
        ajouterLigne(ligneValuesMap);
    }

    @Override
    public String getTypeOperation() {
        return FILE_NAME;
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }
}
