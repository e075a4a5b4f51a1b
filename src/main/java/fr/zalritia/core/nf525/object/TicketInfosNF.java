/*
 * Gathers the NF data printed at the foot of a ticket. This covers company details read from the
 * document's norme JSON, the application version label, the print counter and next note number,
 * the seller, optional duplicate data, and the printable signature line or lines. The constructor
 * sets the counters and duplicataNF before building the signature, because the signature's source
 * and its second line both depend on them. The short constructor uses index 0 and enables
 * duplicate handling only for documents that manage duplicates and have already been printed.
 */
package fr.zalritia.core.nf525.object;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.duplicata.DuplicataNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.MapUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class TicketInfosNF {

//    Signature

    private static final String ART = "Art";
    /**
     * Fixed category letter placed in the signature line.
     */
    private static final String CATEGORY_PRODUIT = "B";
    private static final String OP = "Op_";
    private static final String VD = "Vd_";
    // Positions (base 1) des caractères de la signature retenus pour la signature courte
    private static final int[] INDEX_SIGNATURE = {
            3, 7, 13, 19
    };

    /**
     * Printable JSON lines for the signature block: one line, or two when a duplicate is printed.
     */
    private List<JSONObject> ticketNFSignature = new ArrayList<>();
    //    Informations NF Entreprise

    private HashMap<String, String> mapInfosEntreprise;
    private String infoVersion = "";
    private DuplicataNF duplicataNF;
    private LMBVendeur vendeur;
    /**
     * Number of earlier prints of the document plus the index given to the constructor.
     */
    private int nbImpression;
    private BigInteger numImpression;
    private LMDocument doc;
    private int index;

    private void initTicketNFSignature(Context context, JSONObject norme){
        String caisse = "";
        String codeVendeur = "";
        String codeOperateur = "";
        String nbLignes = "";
        String signature8bytes = "";
        // The norme fields are read in order, and any exception abandons the rest. For example, a
        // missing CODE_VENDEUR keeps the caisse and signature values already read, but leaves the
        // seller, operator and line count empty.
        try {
            // For a duplicate, the duplicate's own formatted signature is shortened instead of the
            // document's.
            String signature = (duplicataNF == null) ? norme.getString(ConstantNF.SIGNATURE.toString()) : duplicataNF.getSignatureFormatted();
            if(StringUtils.isNotEmpty(signature)){
                signature8bytes = getShortSignature(signature);
            }
            // Every "C" is removed from the till code, and the rest is converted to an int and
            // back to a string.
            caisse = GetterUtil.getString(GetterUtil.getInt(norme.getString(ConstantNF.CODE_CAISSE.toString()).replace("C", "")));
            codeVendeur = norme.getString(ConstantNF.CODE_VENDEUR.toString());
            codeOperateur = norme.getString(ConstantNF.CODE_OPERATEUR.toString());
            // The line count gets the suffix "lg", so 12 becomes "12lg".
            nbLignes = GetterUtil.getString(norme.getString(ConstantNF.NB_LIGNES.toString()))+"lg";
        }catch (Exception ignore){}

        // Without an NF certificate both the key and its id stay empty. Otherwise the id is the
        // first four characters of the formatted key.
        String publicKey = (SignatureUtils.getCertificateNF() != null) ? SignatureUtils.getFormattedPublicKey(8) : "";
        String idPublicCle = !StringUtils.isEmpty(publicKey) ? publicKey.substring(0,4):"";

        // The fields are joined with '.' in this exact order. Empty fields still keep their
        // separators, so two empty neighbours show up as "..".
        String signature[] = {
                caisse,
                codeVendeur,
                codeOperateur,
                nbLignes,
                CATEGORY_PRODUIT,
                Legislation.getInstance().getNumCertificat().substring(Legislation.getInstance().getNumCertificat().length() - 4), // 4 derniers chiffres du certificat
                signature8bytes, // Signature du document (ou du duplicata) tronquée
                !StringUtils.isEmpty(idPublicCle) ? idPublicCle : "",
        };

        // Rebuilt from scratch, so lines are never appended to an earlier result.
        this.ticketNFSignature = new ArrayList<>();
        JSONObject firstLine = JsonWrapper.createLine(
            new ColLine(StringUtils.join(signature, '.'))
        );

        ticketNFSignature.add(firstLine);
        // The second line appears only for a duplicate. It holds the localized duplicate count for
        // nbImpression, then '.', then the duplicate's GDH.
        if(duplicataNF != null) {
            JSONObject secondLine = JsonWrapper.createLine(
                new ColLine(CommonsCore.getResourceString(context, R.string.nb_duplicata, nbImpression) + "." + duplicataNF.getGDH())
            );
            ticketNFSignature.add(secondLine);
        }
    }

    public <T extends  LMDocument & NormeNFBehavior> TicketInfosNF(Context context, T document) {
        // Index 0, with duplicate data built only when the document manages duplicates and at
        // least one print is already recorded.
        this(context, document, 0, document.hasDuplicataManagement() && LMBImpression.getNbImpressionFor(document)>0);
    }

    public <T extends  LMDocument & NormeNFBehavior> TicketInfosNF(Context context, T document, int index, boolean withDuplicata) {
        this.doc = document;
        this.index = index;
        // For example, 2 recorded prints and index 1 give a count of 3.
        this.nbImpression = LMBImpression.getNbImpressionFor(document) + index;
        this.numImpression = LMBImpression.getNextNumNote();
        if(withDuplicata){
            duplicataNF = new DuplicataNF<>(document, index);
        }
        vendeur = document.getVendeur();
        JSONObject norme = document.getNorme();
        // Gives "<app name> V.<version>". The configured version value is cast to String.
        infoVersion = context.getString(R.string.appname) + " V." + (String) MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION);
        mapInfosEntreprise = initMapEntreprise(norme);
        // Must run last, because it reads duplicataNF and nbImpression set above.
        initTicketNFSignature(context, norme);
    }


    public HashMap<String, String> getMapInfosEntreprise(){
        return mapInfosEntreprise;
    }

    public int getNbImpression() {
        return nbImpression;
    }

    public boolean isDuplicata(){
        // Depends only on the counter, so it can be true even when withDuplicata was false and no
        // DuplicataNF was built.
        return nbImpression > 0;
    }

    public BigInteger getNumImpression() {
        return numImpression;
    }

    public LMBVendeur getVendeur() {
        return vendeur;
    }

    public DuplicataNF getDuplicataNF() {
        // Built lazily with the stored index when the constructor did not create it. The signature
        // lines already built are not updated.
        if(duplicataNF == null) {
            duplicataNF = new DuplicataNF<>((LMDocument & NormeNFBehavior) doc, index);
        }
        return duplicataNF;
    }

    public String getInfoVersion() {
        return infoVersion;
    }


    private String getShortSignature(String signature) {
        StringBuilder shortSignature = new StringBuilder();
        for(int indexSignature : INDEX_SIGNATURE){
            // The positions are 1-based, hence the minus 1. A signature shorter than 19 characters
            // makes charAt throw, and the caller's try block catches it.
            char index = signature.charAt(indexSignature-1);
            shortSignature.append(index);
        }
        return shortSignature.toString();
    }

    private static HashMap<String, String> initMapEntreprise(JSONObject norme){
        // Each value is read from the norme JSON with GetterUtil.getObject and stored through
        // MapUtils.putIfNotNull under a fixed informations_entreprise_* key.
        HashMap<String, String> mapInfosEntreprise = new HashMap<>(8);
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_nom", GetterUtil.getObject(norme, ConstantNF.NOM_SOCIETE.toString()));
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_text_adresse", GetterUtil.getObject(norme,ConstantNF.ADRESSE.toString()));
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_code_postal", GetterUtil.getObject(norme, ConstantNF.CP.toString()));
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_ville", GetterUtil.getObject(norme, ConstantNF.VILLE.toString()));
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_pays", GetterUtil.getObject(norme, ConstantNF.PAYS.toString()));
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_siret", GetterUtil.getObject(norme, ConstantNF.SIRET.toString()));
        // The intra-community VAT number is read from the CODE_TVA field of the norme.
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_tva_intra", GetterUtil.getObject(norme, ConstantNF.CODE_TVA.toString()));
        MapUtils.putIfNotNull(mapInfosEntreprise, "informations_entreprise_code_activite", GetterUtil.getObject(norme, ConstantNF.APE.toString()));
        return mapInfosEntreprise;
    }

    public List<JSONObject> getTicketNFSignature() {
        return ticketNFSignature;
    }

}
