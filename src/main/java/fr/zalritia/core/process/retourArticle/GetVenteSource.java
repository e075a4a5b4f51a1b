/*
 * Looks up a validated sale by barcode in the local database and on the LMB server, then picks the
 * one to base a return on. The static start runs the lookup on a new thread. run calls searchLocal
 * then searchLMB, each waiting on a LockableObject until its sale is loaded or known absent. It
 * then calls the listener once, from that thread, with the chosen sale, the local sale and whether
 * no LMB sale was found.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.VenteExterne;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.LockableObject;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVenteSource extends Thread {

    /**
     * venteSource is the sale to return against and venteLocale the local match or null;
     * withoutLmbVente is true only when the server gave no sale.
     */
    interface IGetVente {
        void onResult(LMBVente venteSource, LMBVente venteLocale, boolean withoutLmbVente);
    }

    public static void start(String codeBarreVente, IGetVente listener){
        new GetVenteSource(codeBarreVente, listener).start();
    }

    private String codeBarreVente;
    private IGetVente listener;

    private GetVenteSource(String codeBarreVente, IGetVente listener){
        this.codeBarreVente = codeBarreVente;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The local search finishes before the server search starts.
        LMBVente venteLocale = searchLocal();
        LMBVente venteLMB = searchLMB();
        if(venteLMB != null){
            if(venteLocale != null) {
                // The server sale takes the local sale's carac list before the two are compared.
                venteLMB.setListCaracs(venteLocale.getListOfCaracs());
                BigDecimal qteCBLocal = venteLocale.getQteCanBeReturned();
                BigDecimal qteCBLMB = venteLMB.getQteCanBeReturned();
                Log_Dev.retourArticle.i(GetVenteSource.class, "run", "Qte pouvant être retournée par la vente locale : " + qteCBLocal.toPlainString());
                Log_Dev.retourArticle.i(GetVenteSource.class, "run", "Qte pouvant être retournée par la vente LMB : " + qteCBLMB.toPlainString());
                // The sale with the smaller quantity that can still be returned wins: local 2
                // against LMB 3 picks the local sale, while a tie picks the LMB sale.
                if(qteCBLocal.compareTo(qteCBLMB) < 0) {
                    Log_Dev.retourArticle.i(GetVenteSource.class, "run", "La vente en local est utilisé pour le retour car plus récente que la vente LMB");
                    listener.onResult(venteLocale, venteLocale, false);
                } else {
                    Log_Dev.retourArticle.i(GetVenteSource.class, "run", "La vente en LMB est utilisé pour le retour car plus récente que la vente local");
                    listener.onResult(venteLMB, venteLocale, false);
                }
            }  else {
                Log_Dev.retourArticle.i(GetVenteSource.class, "run", "La vente en LMB est utilisé pour le retour car plus récente que la vente local");
                listener.onResult(venteLMB, venteLocale, false);
            }
        } else {
            // With no server sale the local one is used even if it is null too, so the listener
            // has to handle a null venteSource.
            Log_Dev.retourArticle.i(GetVenteSource.class, "run", "La vente en local est utilisé pour le retour car pas de vente trouvé sur LMB");
            listener.onResult(venteLocale, venteLocale, true);
        }
    }

    private LMBVente searchLocal(){
        Log_Dev.retourArticle.i(GetVenteSource.class, "searchLocal", "Recherche de la vente en local...");
        // Quotes are doubled so the barcode cannot break out of the SQL literal
        String query = "code_barre = '"+StringUtils.replace(codeBarreVente, "'", "''")+"' AND vente_statut = '"+ LMBVente.VenteStatus.validee.name()+"'";
        List<LMBVente> ventes = UIFront.getListOf(new LMBSimpleSelect<>(LMBVente.class, query));
        if(!ventes.isEmpty()){
            Log_Dev.retourArticle.i(GetVenteSource.class, "searchLocal", "Vente trouvée en local");
            // Waits for the article data to finish loading before returning the sale. With an
            // inactive LMB profile the local sale is returned without the client's server uuid.
            return (LMBVente) LockableObject.start(new LockableObject.ILocked() {
                @Override
                public void run(LockableObject lockTask) {
                    // Only validated sales match the query, and when several do, the first one in
                    // the result list is used.
                    LMBVente vente = ventes.get(0);
                    // The uuid is looked up locally from the client id and written only when it is
                    // not blank.
                    if(ProfileHolder.isActiveProfileLMB() && vente.getIdClient() > 0) {
                        String clientUuidLMB = UIFront.getUuidById(LMBClient.class, vente.getIdClient());
                        if (StringUtils.isNotBlank(clientUuidLMB)) {
                            vente.setData("client_uuid_lm", clientUuidLMB);
                        }
                    }
                    vente.loadFullArticleWithExterne(new Runnable() {
                        @Override
                        public void run() {
                            lockTask.release(vente);
                        }
                    });
                }
            });
        } else {
            return null;
        }
    }

    private LMBVente searchLMB(){
        Log_Dev.retourArticle.i(GetVenteSource.class, "searchLMB", "Recherche de la vente en sur LMB...");
        return (LMBVente) LockableObject.start(new LockableObject.ILocked() {
            @Override
            public void run(LockableObject lockTask) {
                // Without an active LMB profile no request is made, and the lock is released with
                // no sale.
                if(!ProfileHolder.isActiveProfileLMB()) {
                    lockTask.release();
                    return;
                }
                // A GET on the ROVERCASH_VENTES web-service API; the barcode and validated-status
                // filters are added before executeGet.
                LMBHttpRequestNew httpRequest = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_VENTES.toString(), new httpResponseListenerNew() {
                    @Override
                    public void onSuccess(HttpResponseNew response) {
                        try {
                            JSONObject body = response.body;
                            Log_Dev.retourArticle.i(GetVenteSource.class, "searchLMB", "Vente trouvée sur LMB body : "+body.toString());
                            // Only the first element of the "data" array is used; an empty array
                            // makes getJSONObject throw JSONException, which releases with no
                            // sale.
                            LMBVente vente = LMBVenteFactory.createAndFillFromJSON(VenteExterne.class, GetterUtil.getJsonArray(body,"data").getJSONObject(0));
                            vente.loadFullArticleWithExterne(new Runnable() {
                                @Override
                                public void run() {
                                    lockTask.release(vente);
                                }
                            });
                        } catch (JSONException e) {
                            lockTask.release();
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, String error) {
                        // A failed request, whatever its status code, also releases with no sale.
                        lockTask.release();
                    }
                });
                httpRequest.addParams("code_barre", codeBarreVente);
                httpRequest.addParams("vente_statut", LMBVente.VenteStatus.validee.name());
                httpRequest.executeGet();
            }
        });
    }
}
