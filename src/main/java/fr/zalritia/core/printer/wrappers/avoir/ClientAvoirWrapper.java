/*
 * Builds the printable layout of a client credit note into a JsonWrapper. The static factory picks
 * the GL or RC variant from the application template, and initJsonWrapper runs a fixed sequence:
 * logo block, subclass header, shared amount row, subclass extra info, subclass footer, then cut
 * and end. Subclasses fill the three abstract hooks and read the shared fields avoir,
 * documentOrigine, context and mappingManager.
 */
package fr.zalritia.core.printer.wrappers.avoir;

import android.content.Context;
import android.graphics.Bitmap;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.LogoTicketWrapperBloc;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor only stores the note and its optional origin document, so context and
 * mappingManager stay null until initJsonWrapper runs.
 */
public abstract class ClientAvoirWrapper extends LMBWrapper {

    protected static final int idVersion = 1;
    protected LMBClientAvoir avoir;
    protected LMDocument documentOrigine;
    protected Context context;
    protected MappingManager mappingManager;

    protected ClientAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        this.avoir = avoir;
        this.documentOrigine = documentOrigine;
    }

    public static  ClientAvoirWrapper createAvoirWrapper(LMBClientAvoir avoir, LMDocument documentOrigine) {
        // The GL template gets the GL layout, and every other template gets RC.
        if(ApplicationTemplate.isGL()){
            return new GLClientAvoirWrapper(avoir, documentOrigine);
        } else {
            return new RCClientAvoirWrapper(avoir, documentOrigine);
        }
    }

    @Override
    public void initJsonWrapper(Context context) {
        // context and mappingManager are assigned before any hook is called because the subclass
        // hooks read them.
        this.context = context;
        // The wrapper takes the layout version, the note's key value (also returned by getIdObjet)
        // and the note's barcode.
        jsonWrapper = new JsonWrapper(idVersion, avoir.getKeyValue(), avoir.getCodeBarre());
        mappingManager = MappingManager.getInstance();

        // The logo block reads the document currently held by DocHolder, not documentOrigine.
        new LogoTicketWrapperBloc().manageJSONWrapper(context, jsonWrapper, DocHolder.getInstance().getCurrentDoc(), null);
        jsonWrapper.jumpLine();

        addAvoirHeader();
        addAmount();
        addInfosSupp();

        addFooter();
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    protected abstract void addAvoirHeader();

    protected abstract void addFooter();

    protected abstract void addInfosSupp();

    @Override
    protected void addCompanyHeader(Context context) {
        // A logo set in the company profile replaces the parent header entirely; only when none is
        // set does the parent draw its own.
        Bitmap customLogo = RoverCashProfiles.getCompanyLogo();
        if(customLogo == null){
            super.addCompanyHeader(context);
        } else {
            jsonWrapper.addBitmap(customLogo);
        }
    }

    private void addAmount(){
        List<ColLine> amount = new ArrayList<>();
        // One bold row in two half-width columns (50 and 50): the upper-cased amount label on the
        // left and the formatted amount on the right, then a blank line and a dashed separator.
        amount.add(new ColLine(CommonsCore.getResourceString(context, R.string.amount).toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 50));
        amount.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(avoir.getMontant(), true), JsonWrapperReader.TextAlign.RIGHT, 50));

        jsonWrapper.addLines(amount, JsonWrapper.TextStyle.BOLD);
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
    }

    @Override
    public LMBWrapper.WrapperType getTypeObjet() {
        return WrapperType.CLIENT_AVOIR;
    }

    @Override
    public long getIdObjet() {
        return avoir.getKeyValue();
    }

    protected String getMessageAvoirDureeValidite(Context context){
        // The validity variable is a JSON object with a "value" and a "unit". The default label is
        // replaced only when both reads succeed; on a JSONException it is kept.
        JSONObject dureeValidite = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AVOIR_CLIENT_DUREE_VALIDITE);
        String dureeValiditeLabel = CommonsCore.getResourceString(context, R.string.default_avoir_validite);
        try {
            // the unit is stored as the name of a string resource
            String suffixe = CommonsCore.getResourceString(context, context.getResources().getIdentifier(dureeValidite.getString("unit"), "string", context.getPackageName()));
            // Example: value "6" with a unit resource whose text is "mois" gives "6 mois", which
            // is then inserted into the validity message.
            dureeValiditeLabel = dureeValidite.getString("value") + " " + suffixe;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CommonsCore.getResourceString(context, R.string.message_avoir_validite, dureeValiditeLabel);
    }
}
