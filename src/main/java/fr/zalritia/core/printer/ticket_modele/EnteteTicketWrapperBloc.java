/*
 * Builds the header block of a printed ticket: it reads display flags from a JSON params object,
 * writes them back with toJson, and appends header lines to a JsonWrapper. manageJSONWrapper fixes
 * the printed order: date, then ticket reference, then a second line built by the subclass, then
 * register and cashier, then client details, then an abandonment reason for cancelled sales.
 * Subclasses supply extra param parsing and the second line's content through the abstract hooks.
 * They may also override the register reference, the date template and the client section. The
 * flags set by manageParams are shared state read by every line builder, so it must run before
 * manageJSONWrapper for stored params to take effect.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnteteTicketWrapperBloc extends TicketWrapperBloc{
    /**
     * These keys are used both for reading in manageParams and for writing in toJson, so a saved
     * object can be read back unchanged.
     */
    private static final String SHOW_CAISSE         = "show_caisse";
    private static final String SHOW_CAISSE_INFO    = "show_caisse_info";
    private static final String SHOW_TIME           = "show_time";
    private static final String SHOW_CAISSIER       = "show_caissier";
    private static final String SHOW_CLIENT         = "show_client";

    /**
     * These defaults hold only until manageParams runs, which falls back to true for all four
     * flags when a key is absent.
     */
    private boolean showCaisse = true;
    /**
     * Selects whether the register line shows the internal reference or the register label.
     */
    private CaisseInfo caisseInfo = CaisseInfo.ref_interne;
    private boolean showTime = true;
    protected boolean showClient = true;
    private boolean showCaissier = false;

    @Override
    public void manageParams() {
        try {
            // valueOf needs the exact constant name, "ref_interne" or "lib". Any other text throws
            // IllegalArgumentException, is logged, and falls back to ref_interne.
            caisseInfo = CaisseInfo.valueOf( GetterUtil.getString(params, SHOW_CAISSE_INFO) );
        }catch (IllegalArgumentException e ) {
            Log_Dev.ticket.w(getClass(), "manageParams", "Erreur lors de la lecture du param caisse_info " + e.getMessage());
            caisseInfo = CaisseInfo.ref_interne;
        }
        showCaisse = GetterUtil.getBoolean(params, SHOW_CAISSE, true);
        showTime = GetterUtil.getBoolean(params, SHOW_TIME, true);
        showCaissier = GetterUtil.getBoolean(params, SHOW_CAISSIER, true);
        showClient = GetterUtil.getBoolean(params, SHOW_CLIENT, true);

        // The subclass hook runs after the base flags are set and receives the same params object
        // plus the inherited modelType.
        manageOthersParams(params, modelType);
    }

    @Override
    public JSONObject toJson() {
        // Serialises the current flag state under the same keys manageParams reads, with
        // caisseInfo stored as its constant name.
        JSONObject obj = new JSONObject();
        try {
            obj.put(SHOW_CAISSE_INFO, caisseInfo.toString());
            obj.put(SHOW_CAISSE, showCaisse);
            obj.put(SHOW_TIME, showTime);
            obj.put(SHOW_CAISSIER, showCaissier);
            obj.put(SHOW_CLIENT, showClient);
        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever was put before the
            // failure.
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument document, LMBModelParam modelParam)  {
        // Kept on the instance because addClientInfos reads it later to record the client line.
        this.modelParam = modelParam;
        // The call order below is the order in which lines appear on the ticket.
        addFirstLine(context, jsonWrapper, document);
        addSecondLine(context, jsonWrapper, document);
        addThirdLine(context, jsonWrapper, document);
        addClientInfos(context, jsonWrapper, document);
        addMotifAbandon(context, jsonWrapper, document);
        return jsonWrapper;
    }

    void addFirstLine(Context context, JsonWrapper jsonWrapper, LMDocument document){
        StringBuilder dateBuilder = addDateInfo(context, document);
        // The first line takes the register reference from MappingManager, while the second and
        // third lines use getRefCaisse, which subclasses may override per document.
        String refCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        // The date line goes in before the reference lines that addTicketInfo adds.
        jsonWrapper.addLine(new ColLine(dateBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
        addTicketInfo(context, jsonWrapper, document, refCaisse);
    }

    void addSecondLine(Context context, JsonWrapper jsonWrapper, LMDocument document){
        StringBuilder builder = new StringBuilder();
        String refCaisse = getRefCaisse(document);
        // The third element is appended before the second one. Both write to the same builder, so
        // this order decides the text order.
        manageThirdElement(context, document, builder, refCaisse);
        manageSecondElement(context, document, builder);
        // The line is skipped when neither hook appended anything.
        if(builder.length() > 0) {
            jsonWrapper.addLine(new ColLine(builder.toString(), JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * The default ignores the document. Overrides can derive the reference from it.
     */
    protected String getRefCaisse(LMDocument documentModel) {
        return RoverCashVariableInstance.CAISSE_REF_INTERNE.get();
    }

    void addThirdLine(Context context, JsonWrapper jsonWrapper, LMDocument document){
        StringBuilder builder = new StringBuilder();
        String refCaisse = getRefCaisse(document);
        manageCaisseInfo(context, builder, refCaisse);
        addCaissierInfo(context, builder, document);
        // Unlike the second line, this one is added even when empty, so hiding both register and
        // cashier still prints an empty line.
        jsonWrapper.addLine(new ColLine(builder.toString(), JsonWrapperReader.TextAlign.LEFT));
    }

    protected void manageCaisseInfo(Context context,StringBuilder builder, String refCaisse) {
        if(showCaisse){
            switch (caisseInfo){
                case lib :
                    String libCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_LIBELLE);
                    // A stored literal "null" string is treated like a missing label.
                    if(libCaisse != null && !libCaisse.isEmpty() && !libCaisse.equals("null")) {
                        builder.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, libCaisse));
                    }
                    break;
                case ref_interne :
                // The default branch sends any value other than lib to the internal-reference
                // output.
                default:
                    if(refCaisse != null && !refCaisse.isEmpty() && !refCaisse.equals("null")) {
                        builder.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse_space, refCaisse));
                    }
                    break;

            }
        }
    }


    void addMotifAbandon(Context context, JsonWrapper jsonWrapper, LMDocument document){
        // Only sales that are cancelled or being cancelled get this line. Other document types get
        // nothing.
        if ((document.isCancelled() || document.isCancelling()) && document instanceof LMBVente) {
            LMBVente vente = (LMBVente) document;
            String libelle = vente.getMotifAbandonLibelle();
            if(!libelle.isEmpty()) {
                // Transfer reasons print as the raw label. Any other reason is wrapped in the
                // abandonment template, and accents are stripped before printing.
                String line = vente.isMotifAbandonTransfert() ? libelle : CommonsCore.getResourceString(context, R.string.document_wrapper_motif_abandon, libelle);
                jsonWrapper.addLine(new ColLine(StringUtils.stripAccents(line), JsonWrapperReader.TextAlign.LEFT,true));
            }
        }
    }

    private StringBuilder addDateInfo(Context context, LMDocument document) {
        // date_validation is parsed and formatted, then placed into the template returned by
        // getStringDateID, which subclasses can swap.
        String strDate = LMBDateDisplay.getDisplayableDate(LMBDateDisplay.StringToDate(document.getDataAsString("date_validation")), true);
        StringBuilder builder = new StringBuilder(CommonsCore.getResourceString(context, getStringDateID(), strDate));
        if (showTime) {
            String strHour = LMBDateDisplay.getDisplayableTime(LMBDateDisplay.StringToDate(document.getDataAsString("date_validation")), false);
            // The time is joined to the date with a single space, giving "<date text> <hour>".
            builder.append(" ").append(strHour);
        }
        return builder;
    }

    protected int getStringDateID() {
        return R.string.document_wrapper_date;
    }

    private void addCaissierInfo(Context context, StringBuilder builderInfo, LMDocument document) {
        if (showCaissier) {
            // The separator is added only when register text is already present, giving "<register
            // text> - <cashier text>". With no register text, the cashier text starts the line.
            if (builderInfo.length() > 0) {
                builderInfo.append(" - ");
            }
            builderInfo.append(context.getString(R.string.document_wrapper_caissier,
                    StringUtils.stripAccents(document.getVendeur().getDataAsString("pseudo"))));
        }
    }

    private void addTicketInfo(Context context, JsonWrapper jsonWrapper, LMDocument document, String refCaisse){
        String reference;
        String refExterne;

        // Orders print two lines, the reference without its prefix and the external reference.
        // Other documents carrying a barcode print one reference line. Any other document prints
        // nothing here.
        if (document instanceof LMBCommande) {
            LMBCommande commande = (LMBCommande) document;
            reference ="Référence : " + commande.getReferenceWithoutPrefix();
            jsonWrapper.addLine(new ColLine(reference, JsonWrapperReader.TextAlign.LEFT));
            refExterne = commande.getReferenceExterne();
            jsonWrapper.addLine(new ColLine("Ref. externe : " + refExterne, JsonWrapperReader.TextAlign.LEFT));
        } else if (document instanceof WithBarCode) {
            String libTypeDoc = (document instanceof LMBVente ?
                    CommonsCore.getResourceString(context, R.string.label_doc_display_vente) : document.getHeaderTicketLib(context));
            // refCaisse here is the MappingManager value passed in from addFirstLine, combined
            // with the document's barcode.
            reference = libTypeDoc + " : " + CodeBarreManager.getCodeBarreNumber(refCaisse, ((WithBarCode) document).getCodeBarre());
            jsonWrapper.addLine(new ColLine(reference, JsonWrapperReader.TextAlign.LEFT));
        }
    }

    protected void addClientInfos(Context context, JsonWrapper jsonWrapper, LMDocument document){
        if(showClient) {
            // With a client object, this prints the name, internal reference, loyalty card and, on
            // a matching tablet, points. Without one, it falls back to the document's plain client
            // name.
            Client client = document.getClient();
            if (client != null) {
                String nomClient = GetterUtil.getString(client.getDisplayableName()).trim();
                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_client, StringUtils.stripAccents(nomClient)), JsonWrapperReader.TextAlign.LEFT));
                // Called right after the client name line is added and before any other line, so
                // getLine is read at that point.
                if (modelParam instanceof InfoNfParam) {
                    ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.CLIENT, jsonWrapper.getLine());
                }
                // The internal reference line is skipped when the reference is blank.
                if (StringUtils.isNotBlank(client.getRef_interne())){
                    jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_num_client, client.getRef_interne()), JsonWrapperReader.TextAlign.LEFT));
                }
                if(client instanceof LMBClient) {
                    LMBFideliteCompteClient compteFidelite = ((LMBClient) client).getCompteFidelite();
                    if(compteFidelite != null){
                        // The loyalty card number comes from the client's loyalty account, and its
                        // line is printed only when not blank.
                        String carteFidNum = compteFidelite.getNumeroFideliteProgramme(); //Explicitement carteFid.
                        if(StringUtils.isNotBlank(carteFidNum)){
                            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_carte_fidelite, carteFidNum), JsonWrapperReader.TextAlign.LEFT));
                        }

                        // The points line is added only when DebugHolder.AF.isMyTablette() returns
                        // true.
                        if (DebugHolder.AF.isMyTablette()) {
                            jsonWrapper.addLine(new ColLine("Points : " + compteFidelite.getNbFidelityPoints(), JsonWrapperReader.TextAlign.LEFT));
                        }
                    }
                }
            } else {
                // This fallback name is printed without accent stripping, unlike the client-object
                // name.
                String nomClient = document.getNomClient();
                if(StringUtils.isNotBlank(nomClient)) {
                    jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_client, nomClient), JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }
    }

    private void addCommandeInfo(Context context, JsonWrapper jsonWrapper, LMDocument document){
        // Orders get their delivery mode and delivery note. Any document that is not a sale also
        // gets its displayable status when not blank.
        boolean isCommande = (document instanceof LMBCommande);
        if (isCommande) {
            LMBCommande commande = (LMBCommande) document;
            if (commande.getModeLivraison() != null) {
                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_mode_livraison, commande.getModeLivraison().toString()), JsonWrapperReader.TextAlign.LEFT));
            }
        }

        // The note is compared to the empty string only, so a whitespace-only note is still
        // printed.
        if (isCommande && !document.getDataAsString("livraison_note").equals("")) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_info_compl, document.getDataAsString("livraison_note")), JsonWrapperReader.TextAlign.LEFT, true));
        }

        if (!(document instanceof LMBVente) && StringUtils.isNotBlank(document.getDisplayableStatut(context))) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_statut, StringUtils.stripAccents(document.getDisplayableStatut(context))), JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * Hooks subclasses implement: extra param parsing, and the two parts of the second header
     * line.
     */
    protected abstract void manageOthersParams (JSONObject params, LMBImpressionTicketModele.ImpressionTicketModelType type);
    protected abstract StringBuilder manageThirdElement(Context context, LMDocument document, StringBuilder builder, String refCaisse);
    protected abstract void manageSecondElement(Context context, LMDocument document, StringBuilder builder);

    /**
     * Constant names match the stored show_caisse_info values, since valueOf and toString map them
     * directly.
     */
    private enum CaisseInfo {
        ref_interne,
        lib
    }
}
