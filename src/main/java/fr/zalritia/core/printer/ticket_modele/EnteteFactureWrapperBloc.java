/*
 * Writes the header of an invoice ticket as left-aligned lines: the sale barcode, the invoice date
 * and time, the sale date, and then the customer block. The first three lines appear only for
 * LMBFacture documents. The customer lines are built for any document from its named data fields.
 * Each of those lines is assembled from its non-blank parts only and is skipped when all of them
 * are blank. Most labels come from Android string resources, so a null context fails outside
 * addNumTicket, which has a literal fallback.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class EnteteFactureWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.EnteteFacture;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper wrapper, LMDocument lmDocument, LMBModelParam modelParam) {
        // Kept on the inherited field; none of the helpers below takes a parameters object.
        this.modelParam = modelParam;

        // The calls run in print order: barcode, invoice date, sale date, then customer details.
        addNumTicket(context, wrapper, lmDocument);
        addDateFacture(context, wrapper, lmDocument);
        addDateVente(context, wrapper, lmDocument);
        addInfosClient(context, wrapper, lmDocument);
        return wrapper;
    }

    private void addNumTicket(Context context, JsonWrapper wrapper, LMDocument lmDocument) {
        // Only invoices tied to a sale barcode show it; getVenteCodeBarre must not return null.
        // The check uses the sale barcode and prints that same barcode.
        if(lmDocument instanceof LMBFacture && !((LMBFacture) lmDocument).getVenteCodeBarre().isEmpty()){
            if(context != null) {
                wrapper.addLine(new ColLine(context.getString(R.string.ticket) + "      : " + ((LMBFacture) lmDocument).getVenteCodeBarre(), JsonWrapperReader.TextAlign.LEFT));
            } else {
                // A literal label is used when no context is given, unlike the other helpers,
                // which always call context.getString.
                wrapper.addLine(new ColLine("Ticket      : "+ ((LMBFacture) lmDocument).getVenteCodeBarre(), JsonWrapperReader.TextAlign.LEFT));
            }
        }
    }

    private void addDateFacture(Context context, JsonWrapper wrapper, LMDocument lmDocument) {
        if(lmDocument instanceof LMBFacture){
            // The invoice date is the document's creation date, printed with date and time; the
            // sale date below prints the date only.
            Date date = lmDocument.getCreationDate();
            if(date != null){
                wrapper.addLine(new ColLine(context.getString(R.string.date_facture) + "  : "+LMBDateFormatters.getFrenchDateAndTimeFormatter().format(date), JsonWrapperReader.TextAlign.LEFT));
            }
        }
    }

    private void addDateVente(Context context, JsonWrapper wrapper, LMDocument lmDocument) {
        if(lmDocument instanceof LMBFacture){
            Date date = ((LMBFacture) lmDocument).getDateVente();
            if(date != null){
                wrapper.addLine(new ColLine(context.getString(R.string.date_vente) + "  : "+ LMBDateFormatters.getFrenchDateFormatter().format(date), JsonWrapperReader.TextAlign.LEFT));
            }
        }
    }

    private void addInfosClient(Context context, JsonWrapper wrapper, LMDocument lmDocument) {
        // The client code comes first, followed by organisation, identity and address, in that
        // order.
        if(StringUtils.isNotBlank(lmDocument.getContactRefInterne())) {
            wrapper.addLine(new ColLine(context.getString(R.string.code_client) + " : " + lmDocument.getContactRefInterne(), JsonWrapperReader.TextAlign.LEFT));
        }

        addOrganisationInfos(wrapper, lmDocument);
        addIdentiteInfos(wrapper, lmDocument);
        addAdresseInfos(wrapper, lmDocument);
    }

    private void addAdresseInfos(JsonWrapper wrapper, LMDocument lmDocument) {
        String adresse = lmDocument.getDataAsString("adresse");
        if(StringUtils.isNotBlank(adresse)) {
            wrapper.addLine(new ColLine(adresse, JsonWrapperReader.TextAlign.LEFT));
        }
        // Postal code and city share one line: cp "12345" and ville "Town" give "12345 Town". With
        // only cp set, the line keeps a trailing space, "12345 ".
        StringBuilder villeInfo = new StringBuilder();
        String cp = lmDocument.getDataAsString("cp");
        String ville = lmDocument.getDataAsString("ville");
        if(StringUtils.isNotBlank(cp)){
            villeInfo.append(cp);
            villeInfo.append(" ");
        }
        if(StringUtils.isNotBlank(ville)){
            villeInfo.append(ville);
        }
        if(villeInfo.length()>0) {
            wrapper.addLine(new ColLine(villeInfo.toString(), JsonWrapperReader.TextAlign.LEFT));
        }

        String pays = lmDocument.getDataAsString("pays");
        if(StringUtils.isNotBlank(pays)) {
            wrapper.addLine(new ColLine(pays, JsonWrapperReader.TextAlign.LEFT));
        }

    }

    private void addIdentiteInfos(JsonWrapper wrapper, LMDocument lmDocument) {
        // Builds "civilite nom prenom" from the non-blank parts, each followed by a space except
        // prenom. When prenom is blank, the line ends with a trailing space.
        StringBuilder identiteInfo = new StringBuilder();
        String civilite = lmDocument.getDataAsString("civilite");
        String nom = lmDocument.getDataAsString("nom");
        String prenom = lmDocument.getDataAsString("prenom");
        if(StringUtils.isNotBlank(civilite)){
            identiteInfo.append(civilite);
            identiteInfo.append(" ");
        }
        if(StringUtils.isNotBlank(nom)){
            identiteInfo.append(nom);
            identiteInfo.append(" ");
        }
        if(StringUtils.isNotBlank(prenom)){
            identiteInfo.append(prenom);
        }
        if(identiteInfo.length()>0) {
            wrapper.addLine(new ColLine(identiteInfo.toString(), JsonWrapperReader.TextAlign.LEFT));
        }
    }

    private void addOrganisationInfos(JsonWrapper wrapper, LMDocument lmDocument) {
        // Two lines are produced: type and name, then fiscal id and legal id. Each line is joined
        // by a space and printed only when it is non-empty.
        StringBuilder organisationInfo = new StringBuilder();
        StringBuilder organisationFiscalInfo = new StringBuilder();
        String type = lmDocument.getDataAsString("organisation_type");
        String org = lmDocument.getDataAsString("organisation");
        String fiscalid = lmDocument.getDataAsString("organisation_fiscal_id");
        String siret = lmDocument.getDataAsString("organisation_legal_id");
        if(StringUtils.isNotBlank(type)){
            organisationInfo.append(type);
            organisationInfo.append(" ");
        }
        if(StringUtils.isNotBlank(org)){
            organisationInfo.append(org);
        }
        if(organisationInfo.length()>0) {
            wrapper.addLine(new ColLine(organisationInfo.toString(), JsonWrapperReader.TextAlign.LEFT));
        }
        // The fiscal line is separate from the name line, so an organisation with only ids set
        // still prints them on their own line.
        if(StringUtils.isNotBlank(fiscalid)){
            organisationFiscalInfo.append(fiscalid);
            organisationFiscalInfo.append(" ");
        }
        if(StringUtils.isNotBlank(siret)){
            organisationFiscalInfo.append(siret);
        }
        if(organisationFiscalInfo.length()>0) {
            wrapper.addLine(new ColLine(organisationFiscalInfo.toString(), JsonWrapperReader.TextAlign.LEFT));
        }
    }

}
