/*
 * Builds a gift-receipt print job as a JsonWrapper. initJsonWrapper loads article data, creates
 * the wrapper, then writes the company header, the document header, a dashed line, the item lines
 * without prices, the footer with barcode, and a cut before end. Subclasses fill the hooks for the
 * first header line, client lines and company information, and may replace other steps;
 * RCTicketCadeauWrapper is one such variant. Items come from the given LineAndQtes list rather
 * than the document's lines, and only those with a positive selected quantity are printed.
 */
package fr.zalritia.core.printer.wrappers.document;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public abstract class TicketCadeauWrapper extends LMBWrapper {

    protected LMDocument doc;
    /**
     * Lines paired with the quantity chosen for the receipt; only this list decides which items
     * and counts are printed.
     */
    private List<LineAndQtes> lineAndQtes;

    public TicketCadeauWrapper(LMDocument doc, List<LineAndQtes> lineAndQtes) {
        this.doc = doc;
        this.lineAndQtes = lineAndQtes;
    }

    @Override
    public void initJsonWrapper(Context c) {

        // Full articles are loaded for every LMBDocLineWithCarac line of the document before any
        // line is written.
        loadArticles();

        // Every hook below writes into this field, so it has to be created before them; each call
        // to initJsonWrapper starts a new job.
        jsonWrapper = new JsonWrapper(1, doc.getKeyValue(), doc.getDocTypeString());

        addCompanyHeader(c);

        addDocumentHeader(c, doc);

        jsonWrapper.addDashLines();

        addDocLinesNoPrice();

        addDocumentFooter(c, doc);

        jsonWrapper.jumpLine();

        jsonWrapper.addCut();

        jsonWrapper.end();
    }

    protected void addDocumentHeader(Context c, LMDocument doc){
        // The title is printed in TAILLE2 style; orders also get the provisional-document label
        // under it.
        jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.ticket_cadeau).toUpperCase(), JsonWrapperReader.TextAlign.CENTER, 100.0F), JsonWrapper.TextStyle.TAILLE2);

        if(doc instanceof LMBCommande){
            jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.label_doc_provisoire)));
        }

        jsonWrapper.jumpLine();

        getFirstLineHeader(c);

        StringBuilder entOrCaisseStringBuilder = new StringBuilder();

        // The caisse reference is printed only together with the ticket number. For a WithBarCode
        // document the line reads caisse text, " - ", ticket text; for other documents the line is
        // skipped even when a caisse reference exists.
        String nameCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        if(nameCaisse != null && !nameCaisse.isEmpty()) {
            entOrCaisseStringBuilder.append(c.getResources().getString(R.string.document_wrapper_caisse, nameCaisse));
        }

        String barCodeStringBuilder = "";
        if(doc instanceof WithBarCode){
            barCodeStringBuilder = c.getResources().getString(
                    R.string.document_wrapper_galeries_ticket,
                    CodeBarreManager.getCodeBarreNumber(nameCaisse, ((WithBarCode)doc).getCodeBarre()));
            if(entOrCaisseStringBuilder.length()>0){
                entOrCaisseStringBuilder.append(" - ");
            }
            entOrCaisseStringBuilder.append(barCodeStringBuilder);
        }

        if (!barCodeStringBuilder.isEmpty()) {
            jsonWrapper.addLine(new ColLine(entOrCaisseStringBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
        }

        // doc.getVendeur() is dereferenced without a check, so every document printed here needs a
        // seller; the pseudo is printed with accents stripped.
        String vendeur = c.getResources().getString(R.string.document_wrapper_galeries_vendeur, StringUtils.stripAccents(doc.getVendeur().getDataAsString("pseudo")));

        jsonWrapper.addLine(new ColLine(vendeur, JsonWrapperReader.TextAlign.LEFT));

        addClientInfos(c);

        if(doc instanceof LMBCommande) {
            LMBCommande commande = (LMBCommande) doc;
            if (commande.getModeLivraison() != null) {
                jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.document_wrapper_mode_livraison, commande.getModeLivraison().toString()), JsonWrapperReader.TextAlign.LEFT));
            }
        }

        // The delivery note line is printed for orders only, and only when livraison_note is not
        // empty.
        if((doc instanceof LMBCommande) && !doc.getDataAsString("livraison_note").equals("")) {
            jsonWrapper.addLine(
                    new ColLine(
                            c.getResources().getString(R.string.document_wrapper_info_compl, doc.getDataAsString("livraison_note")),
                            JsonWrapperReader.TextAlign.LEFT,
                            true));
        }

        // Sales never print a status; other documents print it only when it is not blank.
        if (!(doc instanceof LMBVente) && StringUtils.isNotBlank(doc.getDisplayableStatut(c))) {
            String statutDoc = CommonsCore.getResourceString(c,
                    R.string.document_wrapper_statut,
                    StringUtils.stripAccents(doc.getDisplayableStatut(c))
            );
            jsonWrapper.addLine(new ColLine(statutDoc, JsonWrapperReader.TextAlign.LEFT));
        }

        jsonWrapper.jumpLine();


    }

    protected abstract void addClientInfos(Context c);
    protected abstract void getFirstLineHeader(Context c);
    @Override
    protected abstract void addInfosEntreprise(Context c);

    protected void addDocumentFooter(Context c, LMDocument doc){

        jsonWrapper.jumpLine();

        // WithBarCode documents read the barcode from their own column named by getBarCodeColName,
        // and other documents use their reference. The same value is printed as a barcode and
        // again as text under it.
        String codeBarreStr;
        if(doc instanceof WithBarCode){
            WithBarCode barCodable = (WithBarCode) doc;
            codeBarreStr = doc.getDataAsString(barCodable.getBarCodeColName());
        }
        else{
            codeBarreStr = doc.getReference();
        }
        jsonWrapper.addBarCode(codeBarreStr);
        jsonWrapper.addLine(new ColLine(codeBarreStr));

        // When a signature is attached, it is drawn from the base64 data after two blank lines.
        if(doc.hasAttachedSignature()) {
            jsonWrapper.jumpLine(2);
            String base64 =  doc.getDataAsString("signature_base64");
            jsonWrapper.addSignature(base64);
        }

        jsonWrapper.jumpLine();
        // addInfoTicket and then addInfosEntreprise close the receipt, so a subclass's company
        // block always comes last.
        addInfoTicket(c);
        jsonWrapper.jumpLine();

        jsonWrapper.jumpLine();

        addInfosEntreprise(c);

    }

    /**
     * Default info block: the title again for sales, then the inherited
     * addNonValablePourEncaissement line, then a blank line; GLTicketCadeauWrapper replaces it.
     */
    protected void addInfoTicket(Context c){
        if(doc instanceof LMBVente) {
            jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.ticket_cadeau).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
        }
        addNonValablePourEncaissement(c);
        jsonWrapper.jumpLine();
    }

    private void addDocLinesNoPrice(){


        jsonWrapper.jumpLine();
        for(int i=0;i<lineAndQtes.size();i++){
            LineAndQtes lq = lineAndQtes.get(i);
            // Lines with a selected quantity of 0 or less are skipped. A line with 2 selected
            // prints its label in capitals, then "  x 2".
            if(lq.selectedQte > 0) {
                getWrapperDocLineStandardNoPrice(lq);
            }

        }

        jsonWrapper.jumpLine();

        jsonWrapper.addDashLines();

    }

    private void getWrapperDocLineStandardNoPrice(LineAndQtes lineAndQtes){

        lineAndQtes.docLine.getArticle();
        String libelle = lineAndQtes.docLine.getLibelle().toUpperCase();

        jsonWrapper.addLine(new ColLine(libelle, JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine("  x " + lineAndQtes.selectedQte, JsonWrapperReader.TextAlign.LEFT));

    }


    private void loadArticles(){
        // Unchecked cast: doc.getContentList() is taken to hold LMBDocLine items, and lines that
        // are not LMBDocLineWithCarac are left as they are.
        for(LMBDocLine l : (List<LMBDocLine>)doc.getContentList()){
            if(l instanceof LMBDocLineWithCarac){
                ((LMBDocLineWithCarac) l).loadFullArticle();
            }
        }
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.TICKET_CADEAU;
    }

    @Override
    public long getIdObjet() {
        // Returns 0 for every gift receipt instead of the document key.
        return 0;
    }


    /**
     * Gift receipt variant that adds a cover count to the date line, prints the client with a
     * label and leaves the company block empty.
     */
    public static class RCTicketCadeauWrapper extends TicketCadeauWrapper {

        public RCTicketCadeauWrapper(LMDocument doc, List<LineAndQtes> lineAndQtes) {
            super(doc, lineAndQtes);
        }

        @Override
        protected void getFirstLineHeader(Context c) {
            String date = LMBDateDisplay.getDisplayableDate(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), true);
            String time = LMBDateDisplay.getDisplayableTime(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), false);

            StringBuilder dateTime = new StringBuilder(date).append(" ").append(time);

            // The order is either the document itself or, for a sale, the related order when there
            // is one; other documents get no cover count.
            LMBCommande cdeOrigin = null;
            if(doc instanceof LMBCommande){
                cdeOrigin = (LMBCommande) doc;
            } else if (doc instanceof  LMBVente){
                LMBVente vente = (LMBVente) doc;
                if(vente.hasRelatedCommande()){
                    cdeOrigin = vente.getRelatedCommande();
                }
            }
            if(cdeOrigin != null){
                List<CommandeCarac> listOfCaracs =  cdeOrigin.getListOfCaracs();
                // The carac id is looked up by its ref on every call. The first order carac whose
                // key matches it adds its value after the time, and the loop stops there.
                long idCaracCouvert = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_carac FROM caracs WHERE ref_carac LIKE 'ak_nombre_couverts'"));
                for (CommandeCarac commandeCarac : listOfCaracs){
                    if(commandeCarac.getCarac().getKeyValue() == idCaracCouvert){
                        dateTime.append(" ").append(c.getResources().getString(R.string.nb_couverts, commandeCarac.getValue()));
                        break;
                    }
                }

            }

            jsonWrapper.addLine(new ColLine(dateTime.toString(), JsonWrapperReader.TextAlign.LEFT));
        }

        @Override
        protected void addClientInfos(Context context) {
            Client clt = doc.getClient();

            // Without a client nothing is printed, not even the blank line; the internal reference
            // is added only when it is not blank.
            if (clt != null) {
                this.jsonWrapper.jumpLine();
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_client, StringUtils.stripAccents(clt.getDisplayableName().trim())), JsonWrapperReader.TextAlign.LEFT));
                if(StringUtils.isNotBlank(clt.getRef_interne())){
                    jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_num_client, clt.getRef_interne()), JsonWrapperReader.TextAlign.LEFT));
                }

            }
        }

        /**
         * Left empty, so this variant prints no company block after the footer.
         */
        @Override
        protected void addInfosEntreprise(Context c) {

        }
    }
}
