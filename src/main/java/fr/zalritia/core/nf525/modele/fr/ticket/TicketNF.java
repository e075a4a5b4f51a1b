/*
 * Builds the single signed ticket row for a document, under the fixed file name TicketNF rather
 * than one derived from the document. It repeats the header fields of TicketEntete without the
 * print count, and fixes the covers count at 1. It adds the totals per VAT rate, the formatted
 * total including tax, and an identification number made from the barcode number and register
 * code. The constructor attaches a SignatureTicket, and initContenu hands the complete field map
 * to manageSignature before ajouterLigne.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureTicket;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.StringsUtils;

import java.util.LinkedHashMap;

public class TicketNF<T extends LMDocument & NormeNFBehavior> extends ModelNF<T> {
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "TicketNF";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_tickets);
        }
    };
    public static final String FILE_NAME = "TicketNF";
    private String nomSociete;
    private String adresseSociete;
    private String cpSociete;
    private String villeSociete;
    private String paysSociete;
    private String siret;
    private String nafSociete;
    private String tvaSociete;
    private String statutTicket;

    private long nbClients;

    public TicketNF(Context context, T documentNF) {
        super(documentNF);
        loadCompanyInfo();
        // Fixed at 1; unlike TicketEntete, no covers characteristic is looked up.
        nbClients = 1;
        statutTicket = ProfileHolder.isActiveProfileDemo() ? CommonsCore.getResourceString(context, R.string.nf_ticket_ecole) : CommonsCore.getResourceString(context, R.string.nf_ticket_normal);
        // Built in the constructor, so it uses getIdFichier, getLastSignature and getGDH as they
        // are when the object is created.
        setSignatureNF(new SignatureTicket<>(documentNF, getIdFichier(), getLastSignature(), getGDH()));
    }

    private void loadCompanyInfo() {
        MappingManager mapperManager = MappingManager.getInstance();
        nomSociete = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_NAME);
        adresseSociete = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS);
        cpSociete = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_CP);
        villeSociete = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_CITY);
        paysSociete = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY);
        siret = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET);
        nafSociete = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_APE);
        tvaSociete = mapperManager.getVariableValue(RoverCashVariableInstance.COMPANY_TVA);
    }


    @Override
    public void initContenu() {
        LinkedHashMap<String, Object> contenu = new LinkedHashMap<>();
        // Insertion order of this LinkedHashMap is the column order of the row and the order in
        // which manageSignature sees the fields.
        contenu.put(ConstantNF.ID.toString(), getIdFichier());
        contenu.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
        contenu.put(ConstantNF.VERSION_LOGICIEL.toString(), getRcVersion());
        contenu.put(ConstantNF.NOM_SOCIETE.toString(), nomSociete);
        contenu.put(ConstantNF.ADRESSE.toString(), adresseSociete);
        contenu.put(ConstantNF.CP.toString(), cpSociete);
        contenu.put(ConstantNF.VILLE.toString(), villeSociete);
        contenu.put(ConstantNF.PAYS.toString(), paysSociete);
        contenu.put(ConstantNF.SIRET.toString(), siret);
        contenu.put(ConstantNF.APE.toString(), nafSociete);
        contenu.put(ConstantNF.NUM_TVA.toString(), tvaSociete);

        contenu.put(ConstantNF.CODE_VENDEUR.toString(), getCodeVendeurs());
        contenu.put(ConstantNF.NOM_VENDEUR.toString(), getNomVendeur());
        contenu.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
        contenu.put(ConstantNF.NOM_OPERATEUR.toString(), getNomOperateur());

        contenu.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
        contenu.put(ConstantNF.NB_CLIENTS.toString(), nbClients);

        contenu.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());
        contenu.put(ConstantNF.TYPE_DOC.toString(), getTypeDocument());
        contenu.put(ConstantNF.NB_LIGNES.toString(), getNbLignes());

        contenu.put(ConstantNF.STATUT_TICKET.toString(), statutTicket);

        // The per-rate summary from Maths.getTvAResumeMap is turned into one value by
        // SignatureNF.formatTaxes. The total below goes through the NF string format, whereas
        // TicketMontantTotal writes the raw document value.
        contenu.put(ConstantNF.MONTANT_TTC_PAR_TVA.toString(), SignatureNF.formatTaxes(Maths.getTvAResumeMap(docNF)));
        contenu.put(ConstantNF.MONTANT_TTC.toString(), StringsUtils.formatBigDecimalToStringNF(docNF.getMontantTTC()));
        contenu.put(ConstantNF.GDH.toString(), getGDH());
        // The cast requires docNF to implement WithBarCode, otherwise it throws
        // ClassCastException; the barcode number is combined with the register code.
        contenu.put(ConstantNF.NUM_IDENTIFICATION.toString(), ((WithBarCode) docNF).getCodeBarreNumber() + getCodeCaisse());

        // Runs after every field is in the map and before ajouterLigne, so the signature step
        // receives the complete row; a field put after this call would not be part of what it
        // receives.
        manageSignature(contenu);
        ajouterLigne(contenu);
    }

    @Override
    public String getTypeOperation() {
        // Same derivation as TicketEntete, so the signed row and the header agree on the operation
        // type.
        return ModelNF.getTypeOperation(getDocNF());
    }

    @Override
    public String getNomFichier() {
        // The name does not depend on the document, unlike the Ticket parts, whose names start
        // with the document's file name.
        return FILE_NAME;
    }
}
