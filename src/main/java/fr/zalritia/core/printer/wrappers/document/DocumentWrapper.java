/*
 * Builds the printable JSON line array for a sales document and, once printing is reported, writes
 * the fiscal trace and the print record. The static factories pick the concrete wrapper: a
 * pending-payment wrapper after payment collection, otherwise the one the document itself
 * supplies. initJsonWrapper must run before getParams, tracerNF or saveInfosImpression, because it
 * sets context, ticketInfoNF, isDuplicata, modelParam and jsonWrapper. For a reprint, the ticket
 * JSON stored on the document is reused and rewritten by handleDuplicata to carry a duplicate
 * title and the current signature block. onSuccess and onFail lead into tracerNF, which logs
 * either a duplicate or a ticket trace and then saves the print record.
 */
package fr.zalritia.core.printer.wrappers.document;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.LegislationFR;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.nf525.object.TicketInfosNF;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentWrapper<T extends LMDocument & NormeNFBehavior> extends LMBWrapper implements LMBEventMaker {

    protected boolean isDemoProfile;
    protected LMBImpression.TypeImpressions type;
    /**
     * Set only by initNF; when true, the stored ticket JSON is reused and tracerNF logs a
     * duplicate instead of a ticket.
     */
    protected boolean isDuplicata = false;
    protected boolean toPrint;
    protected boolean isDocAnnule;
    /**
     * Stays null for previews and for documents without NormeNFBehavior, which makes
     * handleDuplicata return its input unchanged and saveInfosImpression do nothing.
     */
    protected TicketInfosNF ticketInfoNF;

    /**
     * Passed on to the saved print record; nothing in this class assigns it.
     */
    protected String signatureNF;

    protected LMDocument doc;

    protected LMBModelParam modelParam;
    /**
     * Copy number from the factory's nbImpression; any value above 0 makes initNF treat the print
     * as a duplicate.
     */
    private int index;


    protected final static int idVersion = 1;

    protected Context context;

    /**
     * Cancellation state and the demo-profile flag are read once here, so later changes to either
     * are not seen by this wrapper.
     */
    protected DocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, boolean toPrint, int index) {
        this.isDocAnnule = doc.isCancelled();
        this.doc = doc;
        this.isDemoProfile = ProfileHolder.isActiveProfileDemo();
        this.type = type;
        this.toPrint = toPrint;
        this.index = index;
    }

    /**
     * Goes through the four-argument overload with toPrint true and no ticket model, which ends in
     * the main factory with postEncaissement false and copy number 0.
     */
    public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type) {
        return createDocumentWrapper(doc, type, true, null);
    }

    public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, LMBImpressionTicketModele ticketModele) {
        return createDocumentWrapper(doc, type, true, ticketModele);
    }

    public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, boolean toPrint) {
        return createDocumentWrapper(doc, type, false, toPrint, 0, null);
    }

    public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, boolean toPrint, LMBImpressionTicketModele ticketModele) {
        return createDocumentWrapper(doc, type, false, toPrint, 0, ticketModele);
    }

    /**
     * nbImpression becomes the wrapper's index; in the postEncaissement branch the ticket model is
     * not passed on.
     */
    public static DocumentWrapper createDocumentWrapper(LMDocument doc, LMBImpression.TypeImpressions type, boolean postEncaissement, boolean toPrint, int nbImpression, LMBImpressionTicketModele ticketModele) {
        if (postEncaissement) {
            return new LMBDocumentEnAttenteWrapperNew(doc, type, toPrint, nbImpression);
        } else {
            return doc.getDocWrapper(type, toPrint, nbImpression, ticketModele);
        }
    }


    /**
     * Must run before anything reads isDuplicata or ticketInfoNF; a preview leaves isDuplicata
     * false and ticketInfoNF null.
     */
    public void initNF(Context context) {
        if (type.isPreview()) {
            return;
        }
        if (doc instanceof NormeNFBehavior) {
            // A postview skips the duplicate decision and note generation but still builds
            // ticketInfoNF with isDuplicata false.
            if (!type.isPostview()) {
                // Example: a saved document with key 12, index 0 and no earlier prints gives false
                // and gets its note generated; reprinting it with duplicate management after one
                // recorded print gives true. A key of 0 or below always counts as a duplicate.
                isDuplicata = index > 0 || doc.getKeyValue() <= 0 || (((NormeNFBehavior) doc).hasDuplicataManagement() &&
                        LMBImpression.getNbImpressionFor(doc) > 0);
                if (!isDuplicata) {
                    ((NormeNFBehavior) doc).generateNoteNF(context);
                }
            }
            ticketInfoNF = new TicketInfosNF(context, (LMDocument & NormeNFBehavior) doc, index, isDuplicata);
        }
    }

    /**
     * Lines with characteristics are fully loaded here so the ticket model renders complete
     * article data.
     */
    protected void loadArticles() {
        List<? extends LMBDocLine> lignesArticles = doc.getContentList();
        for (LMBDocLine article : lignesArticles) {
            if (article instanceof LMBDocLineWithCarac) {
                ((LMBDocLineWithCarac) article).loadFullArticle();
            }
        }
    }

    @Override
    public void initJsonWrapper(Context context) {
        // A null context falls back to the application context before initNF, which needs it.
        if (context == null) {
            context = CommonsCore.getContext();
        }
        this.context = context;
        initNF(context);
        loadArticles();

        LMBImpressionTicketModele ticketModele = getTicketModele();
        int idModelWrapper = 1;
        jsonWrapper = new JsonWrapper(idModelWrapper, doc.getKeyValue(), doc.getDocTypeString());
        modelParam = getModelParam();
        // Only printed, non-preview fiscal documents go through duplicate rewriting; the stored
        // ticket is reused only when it is non-empty and this print is a duplicate, otherwise a
        // fresh ticket is generated.
        if (toPrint && !type.isPreview() && doc instanceof NormeNFBehavior) {
            JSONArray wrapperToPrint = Utils.JSONUtils.copy(doc.getTicketJSON());
            if(wrapperToPrint.length() <= 0 || !isDuplicata) {
                ticketModele.generateWrapper(context, jsonWrapper, doc, modelParam);
                jsonWrapper.addCut();
                jsonWrapper.end();
                wrapperToPrint = jsonWrapper.getArray();
            }
            // Runs on freshly generated tickets too; handleDuplicata itself decides from the print
            // count whether anything changes.
            jsonWrapper.setArray(handleDuplicata(context, wrapperToPrint));
        } else {
            ticketModele.generateWrapper(context, jsonWrapper, doc, modelParam);
            jsonWrapper.addCut();
            jsonWrapper.end();
        }
    }

    protected abstract LMBModelParam getModelParam();

    protected abstract LMBImpressionTicketModele getTicketModele();

    /**
     * Gère l'affichage d'un duplicata ainsi que l'affichage de la signature dans un duplicata.
     */
    private JSONArray handleDuplicata(Context ctx, JSONArray json) {
        if (ticketInfoNF != null && !type.isPostview() && ticketInfoNF.getNbImpression() > 0) {
            boolean barCodeToReplace = false;
            JSONArray outJson = new JSONArray();
            int version = getVersion(json);

            if (version == 1) {
                LINE:
                for (int i = 0; i < json.length(); i++) {
                    org.json.JSONObject lineData = Utils.JSONUtils.getJSONObject(json, i);

                    // True when the special branch has already consumed the line, so the original
                    // is not copied.
                    boolean specialTraited = false;
                    String specialMode = GetterUtil.getString(lineData, "special");
                    if (StringUtils.isNotBlank(specialMode)) {
                        JsonWrapperReader.Special special = JsonWrapperReader.Special.get(specialMode);
                        switch (special) {
                            case DUPLICATA_TITLE: {
                                specialTraited = true;
                                org.json.JSONObject duplicataJO;
                                // A line that has params keeps its styling and only the first
                                // param's text becomes the duplicate label; otherwise a blank line
                                // and a new centered, double-size bold line are emitted.
                                if (lineData.has("params")) {
                                    duplicataJO = changeText(lineData, doc.getDuplicataLabel(ctx));
                                } else {
                                    outJson.put("");
                                    List<JsonWrapper.TextStyle> modifiers = new ArrayList<>();
                                    modifiers.add(JsonWrapper.TextStyle.TAILLE2);
                                    modifiers.add(JsonWrapper.TextStyle.BOLD);
                                    ColLine colLine = new ColLine(doc.getDuplicataLabel(ctx), JsonWrapperReader.TextAlign.CENTER);

                                    List<ColLine> modifiedCols = Arrays.asList(colLine);

                                    // If the styled line cannot be built, a plain centered line is
                                    // used instead.
                                    try {
                                        duplicataJO = JsonWrapper.createLine(modifiedCols, JsonWrapper.PrintModes.MODE_TEXT, modifiers);
                                    } catch (org.json.JSONException e) {
                                        duplicataJO = JsonWrapper.createLine(colLine);
                                    }
                                }
                                outJson.put(duplicataJO);
                                break;
                            }
                            // When isGL is true the marker line is dropped; otherwise the break
                            // leaves it to be copied like any other line.
                            case DUPLICATA_CODEBARRE: {
                                if (ApplicationTemplate.isGL()) {
                                    specialTraited = true;
                                } else {
                                    break;
                                }
                            }
                        }
                    }

                    if (specialTraited) {
                        continue;
                    } else if (GetterUtil.getString(lineData, "fonction").equals("TextLine")) {
                        JSONArray arr = Utils.JSONUtils.getJSONArray(lineData, "params");
                        for (int j = 0; j < arr.length(); j++) {
                            org.json.JSONObject data = Utils.JSONUtils.getJSONObject(arr, j);
                            String texte = GetterUtil.getString(data, "text");
                            // A text line carrying the short public key is replaced by the whole
                            // signature block from ticketInfoNF, and continue LINE keeps the
                            // original from being appended.
                            if (texte.contains(SignatureUtils.getShortFormattedPublicKey(8))) {
                                for (org.json.JSONObject jsonObject : ticketInfoNF.getTicketNFSignature()) {
                                    outJson.put(jsonObject);
                                }
                                continue LINE;
                            }
                        }
                    }
                    outJson.put(lineData);
                }
            } else {
                // The index is advanced by hand so that the line after a barcode image can be
                // skipped.
                int i = 0;
                LINE:
                while (i < json.length()) {
                    // Set when the previous Img line held a barCode param. Example: an Img at
                    // index 5 with a barcode is appended and i becomes 6; this iteration drops
                    // index 6 and moves to 7.
                    if (barCodeToReplace) {
                        i++;
                        barCodeToReplace = false;
                        continue;
                    }
                    org.json.JSONObject lineData = Utils.JSONUtils.getJSONObject(json, i);
                    String fonction = GetterUtil.getString(lineData, "fonction");

                    if (fonction.equals("TextLine")) {
                        JSONArray arr = Utils.JSONUtils.getJSONArray(lineData, "params");
                        for (int j = 0; j < arr.length(); j++) {
                            org.json.JSONObject data = Utils.JSONUtils.getJSONObject(arr, j);
                            String texte = GetterUtil.getString(data, "text");
                            // The ticket title is swapped for the duplicate title; scanning of the
                            // remaining params continues with the changed line.
                            if (texte.equals(CommonsCore.getResourceString(ctx, R.string.ticket))) {
                                lineData = changeText(lineData, CommonsCore.getResourceString(ctx, R.string.duplicata));
                            } else if (ApplicationTemplate.isGL()) {
                                // The fixed footer line is appended, then a blank line, and
                                // lineData becomes a new duplicate title that the append at the
                                // end of the loop writes after the footer.
                                if (texte.equals("BRIROLIN.COM")) {
                                    outJson.put(lineData);
                                    outJson.put("");

                                    List<JsonWrapper.TextStyle> modifiers = new ArrayList<>();
                                    modifiers.add(JsonWrapper.TextStyle.TAILLE2);
                                    modifiers.add(JsonWrapper.TextStyle.BOLD);
                                    ColLine colLine = new ColLine(CommonsCore.getResourceString(ctx, R.string.duplicata), JsonWrapperReader.TextAlign.CENTER);

                                    List<ColLine> modifiedCols = Arrays.asList(colLine);

                                    try {
                                        lineData = JsonWrapper.createLine(modifiedCols, JsonWrapper.PrintModes.MODE_TEXT, modifiers);
                                    } catch (org.json.JSONException e) {
                                        lineData = JsonWrapper.createLine(colLine);
                                    }
                                } else if (texte.equals(CommonsCore.getResourceString(ctx, R.string.duplicata))) {
                                    i++;
                                    continue LINE;
                                }
                            } else if (texte.contains(SignatureUtils.getShortFormattedPublicKey(8))) {
                                for (org.json.JSONObject jsonObject : ticketInfoNF.getTicketNFSignature()) {
                                    outJson.put(jsonObject);
                                }
                                i++;
                                continue LINE;
                            }
                        }
                    }

                    if (fonction.equals("Img")) {
                        JSONArray arr = Utils.JSONUtils.getJSONArray(lineData, "params");
                        for (int j = 0; j < arr.length(); j++) {
                            org.json.JSONObject jsonObject = Utils.JSONUtils.getJSONObject(arr, j);
                            String type = GetterUtil.getString(jsonObject, "type");
                            if (type.equals("barCode")) {
                                barCodeToReplace = true;
                            }
                        }
                    }

                    outJson.put(lineData);
                    i++;
                }
            }
            return outJson;
        }
        return json;
    }

    /**
     * Returns 0 for a null or empty array, a missing key, or any exception while reading the first
     * element.
     */
    private int getVersion(JSONArray json) {
        int version = 0;
        try {
            if (json != null && json.length() >= 1) {
                org.json.JSONObject header = Utils.JSONUtils.getJSONObject(json, 0);
                version = GetterUtil.getInt(header, "version", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Preview and non-fiscal documents skip everything. Invoices, or documents with legislation
     * inactive, get no trace but still have their print record saved.
     */
    public void tracerNF(boolean success) {
        if (!type.isPreview() && doc instanceof NormeNFBehavior) {
            if (!(doc instanceof LMBFacture) && Legislation.isActive()) {
                if (isDuplicata) {
                    ticketInfoNF.getDuplicataNF().tracer();
                } else if (doc instanceof LMBCommande || !((NormeNFBehavior) doc).isTraced() && !LMBImpression.hasEntry(doc)) {
                    if (modelParam instanceof InfoNfParam) {
                        LegislationFR.getInstance().tracerTickets(doc, ((InfoNfParam) modelParam).getNumLinesArticles(), success);
                    }
                }
            }
            saveInfosImpression(success);
        }
    }

    public void saveInfosImpression(boolean success) {
        // A key of 0 passes this check; only negative keys, non-printed wrappers, previews or a
        // missing ticketInfoNF are refused.
        if (doc instanceof NormeNFBehavior && doc.getKeyValue() > -1 && toPrint && ticketInfoNF != null && !type.isPreview()) {
            LMBImpression.saveInfosImpression(context, this, ticketInfoNF, type, success, signatureNF);
        }
    }

    @Override
    public String getEvtModelName() {
        // Invoices and every other document use separate event model names.
        if (doc instanceof LMBFacture) {
            return "facture_json";
        } else {
            return "ticket_json";
        }
    }

    /**
     * Needs jsonWrapper from initJsonWrapper. A line whose parsing fails is skipped with a stack
     * trace rather than stopping the whole payload.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> outParams = new HashMap<>();

        JSONArray wrapper = new JSONArray();

        for (int i = 0; i < jsonWrapper.getArray().length(); i++) {
            try {
                JSONObject jo = jsonWrapper.getArray().getJSONObject(i);
                String fonction = GetterUtil.getString(jo, "fonction");
                // image lines keep only their type, and their text for barcodes
                if (fonction.matches("Img")) {
                    JSONArray params = GetterUtil.getJsonArray(jo, "params");
                    JSONArray newParams = new JSONArray();
                    for (int j = 0; j < params.length(); j++) {
                        JSONObject param = params.getJSONObject(j);
                        String type = param.getString("type");
                        JSONObject newParam = new JSONObject();
                        newParam.put("type", type);
                        // A barcode param without text throws here, so that whole image line is
                        // left out of the payload.
                        if (type.matches("barCode")) {
                            newParam.put("text", param.get("text"));
                        } else {
                            newParam.put("text", "");
                        }
                        newParams.put(newParam);
                    }
                    JSONObject newLine = new JSONObject();
                    newLine.put("fonction", "Img");
                    newLine.put("params", newParams);
                    wrapper.put(newLine);
                } else {
                    wrapper.put(jo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The document key is stored under the document's own key name, next to its UUID and the
        // filtered wrapper.
        outParams.put(doc.getKeyName(), doc.getKeyValue());
        outParams.put("vente_uuid_lm", doc.getLmUuid());
        outParams.put("wrapper", wrapper);
        return outParams;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Reports a successful print to the fiscal trace.
        if (doc instanceof NormeNFBehavior) {
            tracerNF(true);
        }
    }

    @Override
    public void onFail() {
        super.onFail();
        // Only sales report a failed print; tracerNF still skips previews and non-fiscal
        // documents.
        if (doc.isVente()) {
            tracerNF(false);
        }
    }

    /*LMBEventMaker*/

    @Override
    public WrapperType getTypeObjet() {
        return doc.getWrapperType();
    }

    @Override
    public long getIdObjet() {
        return doc.getKeyValue();
    }

    @Override
    public Long getVersion() {
        return doc.getVersion();
    }

    public LMDocument getDoc() {
        return doc;
    }

    @Override
    public String getRefLmb() {
        return null;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        // The EDI map is the same payload as the event params.
        return getParams();
    }


    /*LMBEventMaker*/

    private static org.json.JSONObject changeText(JSONObject duplicata, String texte) {
        try {
            JSONArray params = GetterUtil.getJsonArray(duplicata, "params");
            org.json.JSONObject duplicataJO = Utils.JSONUtils.getJSONObject(params, 0);
            Utils.JSONUtils.put(duplicataJO, "text", texte);
            params.put(0, duplicataJO);
            Utils.JSONUtils.put(duplicata, "params", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duplicata;
    }

}
