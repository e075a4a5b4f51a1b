/*
 * Builds the signed journal line for a sales document. The constructor gathers company details
 * from the mapping configuration, sets a client count of one and picks a ticket status by whether
 * the demo profile is active. It also builds a SignatureTicket from the document, file id,
 * previous signature and timestamp. initContenu later lays these values out with the document
 * totals and the people involved in a fixed column order. It passes the map to manageSignature and
 * appends it.
 */
package fr.zalritia.core.nf525.modele.fr.note;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureTicket;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.StringsUtils;

import java.util.LinkedHashMap;

public class NoteNF extends ModelNF<LMBCommande> {

    public static final String FILE_NAME = "NoteNF";

    private String statutTicket;
    private String nomSociete;
    private String adresseSociete;
    private String cpSociete;
    private String villeSociete;
    private String paysSociete;
    private String siret;
    private String nafSociete;
    private String tvaSociete;
    /**
     * Always 1 in this class; it is set in the constructor and written as the client count.
     */
    private long nbClients;

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return NoteNF.FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_notes);
        }
    };

    public NoteNF(Context context, LMBCommande doc) {
        super(doc);
        loadCompanyInfo();
        nbClients = 1;
        // Demo profile gives the school-ticket text, any other profile the normal-ticket text.
        statutTicket = ProfileHolder.isActiveProfileDemo() ? CommonsCore.getResourceString(context, R.string.nf_ticket_ecole) : CommonsCore.getResourceString(context, R.string.nf_ticket_normal);
        // The signature takes its id, previous signature and timestamp now, at construction, so
        // they must already be valid when the note is created.
        setSignatureNF(new SignatureTicket<>(doc, getIdFichier(), getLastSignature(), getGDH()));
    }

    /**
     * Each value is read from the configuration variables when the note is built, so later changes
     * to the company settings do not reach an existing note.
     */
    private void loadCompanyInfo() {
        MappingManager mm = MappingManager.getInstance();
        nomSociete = mm.getVariableValue(RoverCashVariableInstance.COMPANY_NAME);
        adresseSociete = mm.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS);
        cpSociete = mm.getVariableValue(RoverCashVariableInstance.COMPANY_CP);
        villeSociete = mm.getVariableValue(RoverCashVariableInstance.COMPANY_CITY);
        paysSociete = mm.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY);
        siret = mm.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET);
        nafSociete = mm.getVariableValue(RoverCashVariableInstance.COMPANY_APE);
        tvaSociete = mm.getVariableValue(RoverCashVariableInstance.COMPANY_TVA);
    }

    @Override
    public void initContenu() {

        // LinkedHashMap keeps insertion order, so the order of these put calls is the column order
        // of the line.
        LinkedHashMap<String, Object> ligneValuesMap = new LinkedHashMap<>();

        ligneValuesMap.put(ConstantNF.ID.toString(), getIdFichier());
        // docNF must be an LMBCommande and must also implement WithBarCode for the identification
        // number below, otherwise these casts throw ClassCastException.
        ligneValuesMap.put(ConstantNF.NUM_DOC.toString(), ((LMBCommande) docNF).getNumDoc());
        ligneValuesMap.put(ConstantNF.VERSION_LOGICIEL.toString(), getRcVersion());
        ligneValuesMap.put(ConstantNF.NB_IMPRESSION.toString(), getNbImpression());
        ligneValuesMap.put(ConstantNF.NOM_SOCIETE.toString(), nomSociete);
        ligneValuesMap.put(ConstantNF.ADRESSE.toString(), adresseSociete);
        ligneValuesMap.put(ConstantNF.CP.toString(), cpSociete);
        ligneValuesMap.put(ConstantNF.VILLE.toString(), villeSociete);
        ligneValuesMap.put(ConstantNF.PAYS.toString(), paysSociete);
        ligneValuesMap.put(ConstantNF.SIRET.toString(), siret);
        ligneValuesMap.put(ConstantNF.APE.toString(), nafSociete);
        ligneValuesMap.put(ConstantNF.NUM_TVA.toString(), tvaSociete);
        ligneValuesMap.put(ConstantNF.CODE_VENDEUR.toString(), getCodeVendeurs());
        ligneValuesMap.put(ConstantNF.NOM_VENDEUR.toString(), getNomVendeur());
        ligneValuesMap.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
        ligneValuesMap.put(ConstantNF.NOM_OPERATEUR.toString(), getNomOperateur());
        ligneValuesMap.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
        ligneValuesMap.put(ConstantNF.NB_CLIENTS.toString(), nbClients);
        ligneValuesMap.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());
        ligneValuesMap.put(ConstantNF.TYPE_DOC.toString(), getTypeDocument());
        ligneValuesMap.put(ConstantNF.NB_LIGNES.toString(), getNbLignes());
        ligneValuesMap.put(ConstantNF.STATUT_TICKET.toString(), statutTicket);
        // The TTC amount goes through the NF number formatter rather than BigDecimal.toString.
        ligneValuesMap.put(ConstantNF.MONTANT_TTC.toString(), StringsUtils.formatBigDecimalToStringNF(docNF.getMontantTTC()));
        ligneValuesMap.put(ConstantNF.GDH.toString(), getGDH());
        // Identification number is built with + from the barcode number and the till code.
        ligneValuesMap.put(ConstantNF.NUM_IDENTIFICATION.toString(), ((WithBarCode) docNF).getCodeBarreNumber() + getCodeCaisse());

        manageSignature(ligneValuesMap);
        ajouterLigne(ligneValuesMap);
    }

    @Override
    public String getTypeOperation() {
        // The operation type is derived from the wrapped document by ModelNF's static helper.
        return ModelNF.getTypeOperation(getDocNF());
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

    /**
     * A note always counts a single print.
     */
    public int getNbImpression() {
        return 1;
    }
}
