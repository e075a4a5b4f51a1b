/*
 * Represents a sale whose invoice is kept on a remote web service rather than locally. getFacture
 * fetches it by GET on /rovercash/vente/{uuid}/facture and stores it in a field. saveFacture sets
 * that field and can POST the invoice to the same path. hasFacture only reflects that field, so it
 * stays false until a fetch succeeds or saveFacture sets an invoice.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.JsonUtils;

import java.util.Date;
import java.util.HashMap;

public class VenteExterne extends LMBVente {

    public VenteExterne() {
        super();
    }

    public VenteExterne(Client client, LMBVendeur vendeur, Date datePrevisionnelle, MODE_CALCUL modeCalcul, Long vendeurId) {
        super(client, vendeur, datePrevisionnelle, modeCalcul, vendeurId);
    }

    public VenteExterne(Client client, LMBVendeur vendeur, RemisesInstanceObject doc, Date datePrevisionnelle, MODE_CALCUL modeCalcul, Long vendeurId) {
        super(client, vendeur, doc, datePrevisionnelle, modeCalcul, vendeurId);
    }

    public VenteExterne(HashMap<String, Object> data) {
        super(data);
    }

    @Override
    public boolean hasFacture() {
        return facture != null;
    }

    private LMBFacture facture;
    @Override
    public void getFacture(final IGetFacture IGetFacture) {
        // The callback fires on success and on failure alike, so callers always get an answer.
        LMBHttpRequestNew lmbHttpRequester = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, "/rovercash/vente/" + getLmUuidFromData() + "/facture", new httpResponseListenerNew() {
            @Override
            public void onFailed(int code, String messageErreur) {
                Log_Dev.vente.w(LMBVente.class, "facture request", "Code:"+code + ", message:" + messageErreur);
                // On failure the caller receives whatever invoice was cached before, or null if
                // none was.
                IGetFacture.onGetFacture(facture);
            }

            @Override
            public void onSuccess(HttpResponseNew httpResponseNew) {
                Log_Dev.vente.i(LMBVente.class, "facture request", "Code:"+httpResponseNew.code);
                // The response body is parsed into an LMBFacture that replaces the cached one
                // before the callback is told.
                facture = LMBVenteFactory.createAndFillFromJSON(LMBFacture.class, httpResponseNew.body);
                IGetFacture.onGetFacture(facture);
            }
        });
        // The signing reference is the fixed path without the sale uuid, the same for GET and
        // POST.
        lmbHttpRequester.setRefSign("/rovercash/vente/facture");
        lmbHttpRequester.executeGet();
    }

    @Override
    protected void saveFacture(LMBFacture facture, boolean save) {
        // The field is set before any request, so hasFacture turns true even if the POST later
        // fails; failures are only logged.
        this.facture = facture;
        if(save){
            LMBHttpRequestNew lmbHttpRequester = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, "/rovercash/vente/" + getLmUuidFromData() + "/facture", new httpResponseListenerNew() {
                @Override
                public void onFailed(int code, String messageErreur) {
                    Log_Dev.vente.w(LMBVente.class, "facture request", "Code:"+code + ", message:" + messageErreur);
                }

                @Override
                public void onSuccess(HttpResponseNew httpResponseNew) {
                    Log_Dev.vente.i(LMBVente.class, "facture request", "Code:"+httpResponseNew.code);
                }
            });
            lmbHttpRequester.setRefSign("/rovercash/vente/facture");
            // The request body is the invoice's EDI map serialised as JSON.
            lmbHttpRequester.executePost(JsonUtils.mapToJSON(facture.getMapForEDI()).toString(), false);
        }
    }
}
