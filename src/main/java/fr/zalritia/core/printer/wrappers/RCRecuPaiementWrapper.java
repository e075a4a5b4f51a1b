/*
 * Builds a receipt for one settlement of a document in the inherited jsonWrapper. initJsonWrapper
 * first reloads the document by class and key. It then writes a title, the settlement bar code
 * when the document implements WithBarCode, the validation date, an optional till line, and the
 * seller and client. After a dashed separator come the settlement amount and its upper-cased
 * label, then the addNonValablePourEncaissement text and a cut. The document field is shared
 * state: after a successful reload it holds the fresh copy, which getIdObjet also reads.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class RCRecuPaiementWrapper extends LMBWrapper{

    private static final int idVersion = 1;
    /**
     * Replaced in initJsonWrapper by the reloaded copy when one is found; its key is also the
     * wrapper's object id.
     */
    private LMDocument document;
    /**
     * Supplies the bar code, amount and label printed on the receipt; unlike the document it is
     * never reloaded.
     */
    private Reglement reglement;

    public RCRecuPaiementWrapper(LMDocument document, Reglement reglement) {
        this.document = document;
        this.reglement = reglement;
    }

    @Override
    public void initJsonWrapper(Context ctxt) {

        // Looks the document up again by its class and key; if the lookup returns null, the
        // instance given to the constructor is kept and used for the rest of the receipt.
        LMDocument doc = (LMDocument) UIFront.getById(new LMBSimpleSelectById(document.getClass(), document.getKeyValue()));
        if(doc != null){
            document = doc;
        }

        long idObjet = document.getKeyValue();
        String libelle = document.getDocTypeString();

        // The document key passed here is the same value getIdObjet returns, and the document type
        // string serves as the wrapper label.
        jsonWrapper = new JsonWrapper(idVersion, idObjet, libelle);
        jsonWrapper.jumpLine();

        addCompanyHeader(ctxt);

        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctxt, R.string.recu_wrapper_title), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.TextStyle.TAILLE2);

        jsonWrapper.jumpLine();

        // The check is made on the document, but the number printed is the settlement's bar code.
        if(document instanceof WithBarCode) {
            jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.recu_wrapper_number_rgm, reglement.getCodeBarre()), JsonWrapperReader.TextAlign.LEFT));
        }

        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.document_wrapper_date, LMBDateDisplay.getDisplayableDateAndTime(document.getDataAsString("date_validation"))), JsonWrapperReader.TextAlign.LEFT));

        // The till line is added only when the terminal reports hasTiroir and isActiveProfileLMB
        // is true; in every other case it is left out.
        if (TerminalCaisseHolder.getInstance().hasTiroir() && ProfileHolder.isActiveProfileLMB()) {
            String caisse = (String) MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_LIBELLE);
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctxt, R.string.write_caisse) + " " + caisse, JsonWrapperReader.TextAlign.LEFT));
        }

        // Accents are stripped from the seller's pseudo, as they are from the client name below,
        // before formatting.
        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.document_wrapper_vendeur, StringUtils.stripAccents(document.getVendeur().getDataAsString("pseudo"))), JsonWrapperReader.TextAlign.LEFT));

        Client client = document.getClient();
        String libelleClient = CommonsCore.getResourceString(ctxt, R.string.document_wrapper_client, StringUtils.stripAccents(LMBClient.getDisplayableName(client)));
        String clientId = "";
        // The id suffix is added only for a non-null client; for a client with key 42 the line is
        // the client label followed by " - " and the id string built from "42".
        if( client != null){
            clientId = " - " + CommonsCore.getResourceString(ctxt, R.string.document_wrapper_id, GetterUtil.getString(client.getKeyValue()));
        }
        jsonWrapper.addLine(new ColLine(libelleClient + clientId, JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();

        jsonWrapper.addDashLines();

        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.recu_wrapper_montant, LMBPriceDisplay.getDisplayablePriceWithTextDevise(reglement.getAmount())), JsonWrapperReader.TextAlign.LEFT));

        // The settlement label is upper-cased before it is formatted into the payment-mode string.
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(ctxt, R.string.recu_wrapper_mode_reglement, reglement.getLibelle().toUpperCase()), JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.jumpLine();

        jsonWrapper.addDashLines();

        jsonWrapper.jumpLine();

        addNonValablePourEncaissement(ctxt);

        jsonWrapper.jumpLine();

        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    /**
     * Returns zero while the demo profile is active and the given value unchanged otherwise; for
     * example 12.50 becomes 0 under the demo profile and stays 12.50 under any other profile.
     */
    protected BigDecimal format(BigDecimal bd) {
        if(ProfileHolder.isActiveProfileDemo()){
            return BigDecimal.ZERO;
        }
        return bd;
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.recu_paiement;
    }

    @Override
    public long getIdObjet() {
        return document.getKeyValue();
    }
}
