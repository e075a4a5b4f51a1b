/*
 * Turns each payment of the document into one row of the payments ticket file: direction, payment
 * type code and label, amount, the current currency, the operation type, the operator, the
 * timestamp, the till and the sellers. Each row is passed to ajouterLigne. Before each row is
 * built, the loop stores the payment in the reglement field, because getTypeOperation reads that
 * field. Tracing is skipped for LMBCommande documents. The integrity check always passes, the file
 * has no signature, and its rows carry no line number.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.nf525.LegislationFR;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.utils.StringsUtils;

import java.util.LinkedHashMap;

import static fr.zalritia.core.nf525.ConstantNF.*;

public class TicketReglements<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    private static final String FILE_NAME = "_Reglements";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket_Reglements";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_reglements);
        }
    };
    private static final String ENTRANT = "Entrant";
    private static final String SORTANT = "Sortant";



    /**
     * Payment currently being turned into a row. It must be set before getTypeOperation is called,
     * because that method dereferences it.
     */
    private Reglement reglement;
    private Context context;
    private Reglements reglements;


    public TicketReglements(Context context, T doc){
        super(doc);
        this.context = context;
        reglements = doc.getReglements();
    }


    @Override
    public void initContenu() {
        for (Reglement reglement : reglements.getList()){
            // Assigned first because getTypeOperation, which feeds both TYPE_OP and CODE_OP below,
            // reads this field rather than the loop variable.
            this.reglement = reglement;
            final LinkedHashMap<String, Object> mapChamps = new LinkedHashMap<>();

            mapChamps.put(ID.toString(),getIdFichier());
            mapChamps.put(NUM_DOC.toString(), getCodeBarreNumber());

            // Payments for which isEntrant is true are written as "Entrant", and all others as
            // "Sortant".
            mapChamps.put(TYPE_REGLEMENT.toString(), reglement.isEntrant()? ENTRANT : SORTANT);
            mapChamps.put(CODE_REGLEMENT.toString(), reglement.getRefReglementType());
            mapChamps.put(LIB_REGLEMENT.toString(), reglement.getLibelle());
            mapChamps.put(MONTANT_REGLEMENT.toString(), reglement.getAmount());
            // The currency comes from the shared DeviseHolder when each row is built, not from the
            // payment itself.
            LMBDevise devise = DeviseHolder.getInstance().getCurrentDevise();
            mapChamps.put(CODE_DEVISE.toString(), devise.getSymbole());
            mapChamps.put(TAUX_CHANGE_DEVISE.toString(), devise.getTauxChange());
            mapChamps.put(LIB_DEVISE.toString(), devise.getLib(context));
            // Each payment counts as exactly one unit.
            mapChamps.put(QTE.toString(), 1);
            mapChamps.put(TYPE_OP.toString(), getTypeOperation());
            mapChamps.put(CODE_OPERATEUR.toString(), getCodeOperateur());
            // The timestamp is the payment's own add date passed through StringsUtils.removeSigns,
            // not the ticket's GDH.
            mapChamps.put(GDH.toString(), StringsUtils.removeSigns(reglement.getDateAjoutPayment()));
            mapChamps.put(CODE_CENTRE_PROFIT.toString(), codeCentreProfit);
            mapChamps.put(CODE_CAISSE.toString(), getCodeCaisse());
            mapChamps.put(CODE_VENDEUR.toString(), getCodeVendeurs());
            mapChamps.put(CODE_OP.toString(), getTypeOperation());

            ajouterLigne(mapChamps);

        }
    }

    @Override
    public String getTypeOperation() {
       // The payment type's key value, converted to a Long, selects the operation type through
       // LegislationFR.
       return LegislationFR.getTypeOpTicketReglements(Long.valueOf(reglement.getReglementType().getKeyValue()));
    }

    @Override
    public String getNomFichier() {
        return ((NormeNFBehavior)docNF).getNomFichier() + FILE_NAME ;
    }

    @Override
    public void tracer() {
        // Orders produce no trace here; every other document type falls through to the
        // AbstractTicket tracing.
        if(docNF instanceof LMBCommande){
            return;
        }
        super.tracer();
    }

    @Override
    public boolean checkLastLineIntegrite() {
        // Rows are not chained, so there is no previous line to verify.
        return true;
    }

    public int getFirstNumLine() {
        // -1 because payment rows carry no NUM_LIGNE field.
        return -1;
    }

    @Override
    public boolean hasSignature() {
        return false;
    }
}
