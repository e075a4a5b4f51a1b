/*
 * Builds the header export row of a document. It holds company identity, software version, print
 * count, seller, operator and register codes, number of covers, operation and document types, line
 * count and ticket status. The constructor gathers the values that stay fixed afterwards and
 * attaches a SignatureTicket built from the file id, the previous signature and the timestamp.
 * initContenu then writes one row.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureTicket;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.LinkedHashMap;

public class TicketEntete<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket_Entete";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_entete);
        }
    };

    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note_Entete";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_entete);
        }
    };

    public static final String FILE_NAME = "_Entete";

    private String nomSociete;
    private String adresseSociete;
    private String cpSociete;
    private String villeSociete;
    private String paysSociete;
    private String siret;
    private String nafSociete;
    private String tvaSociete;
    private String statutTicket;
    /**
     * 1 when the document had already been printed when this object was built, otherwise 0; it is
     * never counted past 1 here.
     */
    private int nbImpression;
    private long nbClients;



    /**
     * Runs in this order: company info, covers count, then the status text. The status is the
     * school ticket text when the demo profile is active, otherwise the normal one. Next comes the
     * signature object, which reads getIdFichier, getLastSignature and getGDH as they are at this
     * moment.
     */
    public TicketEntete(Context context, T documentNF, boolean hasBeenPrinted) {
        super(documentNF);
        loadCompanyInfo();
        nbClients = getNbClient(documentNF);
        statutTicket = ProfileHolder.isActiveProfileDemo() ? CommonsCore.getResourceString(context, R.string.nf_ticket_ecole) : CommonsCore.getResourceString(context, R.string.nf_ticket_normal);
        setSignatureNF(new SignatureTicket<>(documentNF, getIdFichier(), getLastSignature(), getGDH()));
        nbImpression = hasBeenPrinted ? 1 : 0;
    }

    /**
     * Reads the eight company fields from MappingManager each time an instance is built and stores
     * them as returned.
     */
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
    public String getNomFichier() {
        return docNF.getNomFichier() + FILE_NAME;
    }

    @Override
    public void initContenu() {
        // LinkedHashMap keeps insertion order, so the order of the put calls below is the column
        // order of the row; moving a put changes the output layout.
        LinkedHashMap<String, Object> contenu = new LinkedHashMap<>();
        contenu.put(ConstantNF.ID.toString(), getIdFichier());
        contenu.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
        contenu.put(ConstantNF.VERSION_LOGICIEL.toString(), getRcVersion());
        contenu.put(ConstantNF.NB_IMPRESSION.toString(), nbImpression);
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

        contenu.put(ConstantNF.GDH.toString(), getGDH());
        // Uses the overriding getTypeOperation below, not the empty value from AbstractTicket.
        contenu.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());
        contenu.put(ConstantNF.TYPE_DOC.toString(), getTypeDocument());
        contenu.put(ConstantNF.NB_LIGNES.toString(), getNbLignes());

        contenu.put(ConstantNF.STATUT_TICKET.toString(), statutTicket);
        ajouterLigne(contenu);
    }

    /**
     * @return Le nombre de couverts si la caractéristique existe. Sinon 1
     */
    private long getNbClient(T doc) {
        long res = 1;
        // Looks up the id of the covers characteristic by its reference. A result of -1 is taken
        // as not found and keeps the default of 1.
        long idCaracNbCouverts = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_carac FROM caracs WHERE ref_carac LIKE 'ak_nombre_couverts'"));
        if (idCaracNbCouverts != -1) {
            // Any exception while walking the order's characteristics, such as when getCommande
            // returns null, is swallowed and leaves res at 1. Only the first characteristic with
            // the matching id is used.
            try {
                for (CommandeCarac carac : doc.getCommande().getListOfCaracs()) {
                    if (carac.getIdCarac() == idCaracNbCouverts) {
                        res = GetterUtil.getLong(carac.getValue());
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return res;
    }

    @Override
    public String getTypeOperation() {
        return ModelNF.getTypeOperation(getDocNF());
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
