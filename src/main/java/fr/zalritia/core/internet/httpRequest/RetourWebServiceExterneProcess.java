/*
 * Checks with an external web service whether a sale can be returned, and cancels the external
 * records linked to its returned lines once the sale ends. A caller gets an implementation from
 * getCurrent, may ask needCheck, then calls start, which runs controle and answers through
 * WebServiceReturn.isAccepted. The tax-free variant sends an HTTP GET and hands back a
 * DetailsRetour holding the bordereau id. At the end of a sale, processEndVente reads each line's
 * details_retour JSON and drops duplicates through isSameRetour. It then sends each remaining
 * entry to the implementation matching its web-service reference, which posts the cancellation.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsRetour;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RetourWebServiceExterneProcess {

    /**
     * Picks the variant from the running application template: the GL template gets the tax-free
     * check, and every other template gets DefaultProcess, which accepts without calling anything.
     */
    public static RetourWebServiceExterneProcess getCurrent(){
        switch (ApplicationTemplate.getCurrent()){
            case GL_TEMPLATE:
                return new TaxFreeProcess();

            default:
                return new DefaultProcess();
        }
    }

    /**
     * Maps a stored web-service reference back to its implementation: only "gl_detaxe" selects
     * TaxFreeProcess, and any other value falls back to DefaultProcess. A switch on a String needs
     * a non-null ref; both callers pass only refs of entries kept by getDetailsRetourList, which
     * are non-blank.
     */
    private static RetourWebServiceExterneProcess getCurrentByRef(String ref){
        switch (ref){
            case TaxFreeProcess.REF_WEBSERVICE_RETOUR:
                return new TaxFreeProcess();

            default:
                return new DefaultProcess();
        }
    }

    /**
     * Both implementations end by calling webServiceReturn.isAccepted, either directly or from the
     * HTTP callback.
     */
    protected abstract void controle(LMDocument currentDocument, LMBVente vente, WebServiceReturn webServiceReturn);

    public abstract boolean needCheck() ;

    public void start(LMDocument currentDocument, LMBVente vente, WebServiceReturn webServiceReturn) {
        controle(currentDocument, vente, webServiceReturn);
    }

    /**
     * Runs one end-of-sale step for each distinct DetailsRetour found on the sale's lines, each
     * through the process that matches its own reference rather than through this instance.
     */
    public void processEndVente(Context context, DocValidationProcess.OnDocValidation onDocValidation, LMBVente vente) {
        List<DetailsRetour> detailsRetourList = getDetailsRetourList(vente);
        for(DetailsRetour details: detailsRetourList){
            RetourWebServiceExterneProcess process = getCurrentByRef(details.getWebServiceRef());
            process.processDetaxeEndVente(context, onDocValidation, details, vente);
        }
    }

    protected abstract void processDetaxeEndVente(Context context, DocValidationProcess.OnDocValidation onDocValidation, DetailsRetour details, LMBVente vente);

    /**
     * Lines whose details_retour text is not valid JSON are skipped after printing the stack
     * trace, and entries with a blank reference are ignored. An entry is added only when
     * canHadDetailRetour finds no equal one already kept, so two lines pointing at the same
     * bordereau give one entry.
     */
    protected List<DetailsRetour> getDetailsRetourList(LMBVente vente) {

        List contentList = vente.getContentList();
        List<DetailsRetour> toReturn = new ArrayList<>();

        // The raw content list is cast to sale lines; an element of another type would throw
        // ClassCastException here.
        for(LMBDocLineVente ligne : (List<LMBDocLineVente>) contentList){
            if(ligne.hasDetailsRetour()) {
                String detailStr = ligne.getDataAsString("details_retour");
                try {
                    DetailsRetour details = DetailsRetour.fromJson(new JSONObject(detailStr));
                    if(StringUtils.isNotBlank(details.getWebServiceRef())){
                        if(canHadDetailRetour(toReturn, details)){
                            toReturn.add(details);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return toReturn;
    }

    /**
     * Compares the candidate with each kept entry, using the isSameRetour of the kept entry's
     * implementation. DefaultProcess.isSameRetour returns true for any pair, so once an entry with
     * a reference other than gl_detaxe is kept, every later candidate is rejected.
     */
    protected boolean canHadDetailRetour(List<DetailsRetour> detailsRetourList, DetailsRetour details){
        for(DetailsRetour detailsRetour : detailsRetourList){
            RetourWebServiceExterneProcess process = getCurrentByRef(detailsRetour.getWebServiceRef());
            if(process.isSameRetour(detailsRetour, details)){
                return false;
            }
        }
        return true;
    }

    protected abstract  boolean isSameRetour(DetailsRetour details1, DetailsRetour details2);

    /**
     * Tax-free variant: the check asks the service for the bordereau tied to the sale's barcode
     * and accepts the return only when that bordereau can still be cancelled; the end-of-sale step
     * posts that cancellation.
     */
    public static class TaxFreeProcess extends RetourWebServiceExterneProcess {

        public static final String REF_WEBSERVICE_RETOUR = "gl_detaxe";
        private static final String PREFIX_API = "/ws/taxfreeCreation";
        private static final String API_CHECK = "/taxfreecreation/ticket";
        private static final String API_ANNULATION = "/taxfreecreation/bve/suppression";

        private static final String ID_BVE = "idBVE";
        private static final String LIBELLE_STATUT_BVE = "libelleStatutBVE";
        private static final String BVE_ANNULABLE = "bveAnnulable";

        private static final String ID_BVE_ANNULATION = "idBve";
        private static final String ID_DEMANDEUR = "idDemandeur";
        private static final String USERNAME = "username";
        private static final String MOTIF = "motif";

        private static final int ERROR_BVE_INEXISTANT = 404;

        /**
         * Callback saved by controle and read by finishOnSuccess, so an instance serves one check
         * at a time; a second controle on the same instance replaces it before the first answer
         * arrives.
         */
        private WebServiceReturn webServiceReturn;

        @Override
        public void controle(final LMDocument currentDocument, LMBVente vente, WebServiceReturn _webServiceReturn) {
            webServiceReturn = _webServiceReturn;

            String controleDetaxeRoute = API_CHECK + "/" + vente.getCodeBarre();

            Log_Dev.retourArticle.d(TaxFreeProcess.class, "controle", "Appel Controle de detaxe : " + PREFIX_API + controleDetaxeRoute + " pour la vente : " + vente.getCodeBarre());

            webServiceReturn.progress(CommonsCore.getContext().getString(R.string.controle_detaxe_encours));

            // The action is recorded on the document with its prefix and route, so that onFailed
            // can mark it degraded when the network is offline.
            LMDocument.ActionLMB currentAction = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.CONTROLE_DETAXE_EXTERNE);
            currentAction.addParam("prefix_api", PREFIX_API);
            currentAction.addParam("route", controleDetaxeRoute);

            if(currentDocument != null) {
                currentDocument.addActionLMB(currentAction);
            }

            GLHttpRequest glHttpRequest = new GLHttpRequest(controleDetaxeRoute, PREFIX_API, new httpResponseListenerNew() {
                @Override
                public void onFailed(int httpStatus, String message) {

                    // Only an offline failure marks the recorded action degraded. Every failure,
                    // offline or not, still accepts the return with no details and no message, so
                    // an unreachable service never blocks it.
                    if(httpStatus == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()){
                        if(currentDocument != null) {
                            currentDocument.setActionDegrade(currentAction);
                        }
                    }

                    Log_Dev.retourArticle.d(TaxFreeProcess.class, "controle.onFailed", "Echec de d'appel du controle de detaxe : code : " + httpStatus + " message : " + message);
                    _webServiceReturn.isAccepted(true, null, null);
                }

                @Override
                public void onSuccess(HttpResponseNew response) {

                    JSONObject json = response.body;

                    Log_Dev.retourArticle.d(TaxFreeProcess.class, "controle.onSuccess", "Resultat de d'appel du controle de detaxe : body : " + json.toString());

                    finishOnSuccess(json);
                }
            }) {
                @Override
                public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
                    return ConfigAPK.TimeoutConfig.TimeoutKey.detaxe;
                }

                // Parses the raw body with fastjson and writes idBVE back as its string form after
                // converting to org.json. finishOnSuccess then reads the bordereau id as text,
                // whatever JSON type the service sent.
                @Override
                protected JSONObject getJSONObject(final String response) {
                    com.alibaba.fastjson.JSONObject _json = JSON.parseObject(response);
                    String numBordereau = _json.getString(ID_BVE);
                    JSONObject json = GetterUtil.getJson(_json.toString());
                    Utils.JSONUtils.put(json, ID_BVE, numBordereau);
                    return json;
                }
            };

            glHttpRequest.executeGet();
        }

        /**
         * Turns the check response into the answer. Example: bveAnnulable false gives accepted
         * false, no details, and the not-possible text plus " / " followed by the bordereau number
         * and status. bveAnnulable true gives accepted true, the number-and-status text alone, and
         * a DetailsRetour under gl_detaxe holding only idBVE, which processDetaxeEndVente later
         * reads.
         */
        private void finishOnSuccess(JSONObject jsonResponse){
            String idBve = GetterUtil.getString(jsonResponse, ID_BVE);
            String libelleStatut = GetterUtil.getString(jsonResponse, LIBELLE_STATUT_BVE);
            boolean bveAnnulable = GetterUtil.getBoolean(jsonResponse, BVE_ANNULABLE);

            String messages = "";

            if(!bveAnnulable){
                messages = CommonsCore.getResourceString(R.string.retour_non_possible) + " / ";
            }
            messages += CommonsCore.getResourceString(R.string.bordereau_detaxe_num_statut_, idBve, libelleStatut);

            DetailsRetour details;

            if(bveAnnulable){
                JSONObject detailsJSON = new JSONObject();
                try {
                    detailsJSON.put(ID_BVE, idBve);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                details = new DetailsRetour(REF_WEBSERVICE_RETOUR, detailsJSON);
            }else{
                details = null;
            }

            webServiceReturn.isAccepted(bveAnnulable, details, messages);
        }

        /**
         * Posts the cancellation of the bordereau saved in details; the body carries that id under
         * idBve, the current seller's id and pseudo, and the sale's abandon reason. The action is
         * added to the sale before sending. On failure it is marked degraded and the KO text is
         * shown, on success the OK text is shown, both through onDocValidation.onAfficheMessage.
         */
        @Override
        protected void processDetaxeEndVente(final Context context, final DocValidationProcess.OnDocValidation onDocValidation, DetailsRetour details, final LMBVente vente) {

            JSONObject jsonDetails = details.getWebServiceParams();

            final JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put(ID_BVE_ANNULATION, GetterUtil.getString(jsonDetails, ID_BVE));
                jsonBody.put(ID_DEMANDEUR, VendeurHolder.getCurrentId());
                jsonBody.put(USERNAME, VendeurHolder.getCurrentVendeur().getPseudo());
                jsonBody.put(MOTIF, vente.getMotifAbandonRef());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LMDocument.ActionLMB currentAction = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.ANNULATION_DETAXE_EXTERNE);
            currentAction.addParam("prefix_api", PREFIX_API);
            currentAction.addParam("route", API_ANNULATION);
            currentAction.addParam("body", jsonBody.toString());

            vente.addActionLMB(currentAction);

            Log_Dev.retourArticle.w(getClass(), "processDetaxeEndVente", "Appel de l'annulation de la détaxe api : " + PREFIX_API + API_ANNULATION + " body : " + jsonBody.toString());

            GLHttpRequest glHttpRequest = new GLHttpRequest(API_ANNULATION, PREFIX_API, new httpResponseListenerNew() {
                @Override
                public void onFailed(int httpStatus, String message) {

                    vente.setActionDegrade(currentAction);

                    Log_Dev.retourArticle.w(getClass(), "processDetaxeEndVente.onFailed", "Echec de l'annulation de la détaxe : code " + httpStatus + " message " + message);
                    onDocValidation.onAfficheMessage(context.getString(R.string.annulation_bve_ko));
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    Log_Dev.retourArticle.w(getClass(), "processDetaxeEndVente.onFailed", "Annulation de la détaxe réussie : " + response.body.toString());
                    onDocValidation.onAfficheMessage(context.getString(R.string.annulation_bve_ok));
                }
            }){
                @Override
                public ConfigAPK.TimeoutConfig.TimeoutKey getKey() {
                    return ConfigAPK.TimeoutConfig.TimeoutKey.detaxe;
                }
            };

            glHttpRequest.executePost(jsonBody.toString(), false);
        }

        /**
         * Two entries match when they share the web-service reference and the same idBVE value
         * compared as text; StringUtils.equals treats two nulls as equal.
         */
        @Override
        public boolean isSameRetour(DetailsRetour details1, DetailsRetour details2) {
            boolean _return = StringUtils.equals(details1.getWebServiceRef(), details2.getWebServiceRef())
                    && StringUtils.equals(GetterUtil.getString(details1.getWebServiceParams(), ID_BVE), GetterUtil.getString(details2.getWebServiceParams(), ID_BVE));
            if(!_return){
                Log_Dev.retourArticle.d(RetourWebServiceExterneProcess.class, "isSameRetour", "DetailsRetour trouvé dans une ligne avec pour numéro de bordereau : " + details1.getWebServiceRef());
            }
            return _return;
        }


        /**
         * Tells callers this variant needs the remote check before a return goes on.
         */
        @Override
        public boolean needCheck() {
            return true;
        }
    }

    /**
     * Fallback with no external service: it accepts every return at once, needs no check and does
     * nothing at the end of the sale.
     */
    public static class DefaultProcess extends RetourWebServiceExterneProcess {

        @Override
        public void controle(LMDocument currentDocument, LMBVente vente, WebServiceReturn webServiceReturn) {
            webServiceReturn.isAccepted(true, null, null);
        }
        @Override
        public boolean isSameRetour(DetailsRetour details1, DetailsRetour details2) {
            return true;
        }

        @Override
        public boolean needCheck() {
            return false;
        }

        @Override
        protected void processDetaxeEndVente(Context context, DocValidationProcess.OnDocValidation onDocValidation, DetailsRetour details, LMBVente vente) {

        }
    }

    /**
     * Single-answer callback for controle: accepted says whether the return may go on, and
     * detailsRetour carries what is kept for the line, or null when there is none. messages is
     * text for the user, and progress does nothing unless overridden.
     */
    public interface WebServiceReturn{
        void isAccepted(boolean accepted, DetailsRetour detailsRetour, String messages);
        default void progress(String message){

        }
    }

}
