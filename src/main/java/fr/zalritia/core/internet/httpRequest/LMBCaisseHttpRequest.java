/*
 * Builds signed requests to the cash-register web-service endpoints of one store, and turns their
 * error codes or response bodies into user messages. The constructor fixes the URL path, the
 * signing reference and the extra accepted status code 201. The two executePost overloads send a
 * drawer operation or control as JSON built from its EDI map. getMessage is static and needs only
 * a Context.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBCaisseHttpRequest extends LMBHttpRequestNew {

    public LMBCaisseHttpRequest(String action_name, Long idCommerce, httpResponseListenerNew listener) {
        // The store id and action_name are joined with no separator between them, so action_name
        // must carry its own leading separator if one is wanted.
        super(ApiUtil.PrefixApi.WS, ApiUtil.APIs.CAISSE.toString() + "/" + idCommerce + action_name, listener);
        // Only the bare CAISSE API name is signed, not the store id or the action, so the server
        // must check the signature against that shorter reference.
        setRefSign(ApiUtil.APIs.CAISSE.toString());
        // Without this, a 201 Created answer to a POST would be reported as a failure.
        addAcceptedSuccessCode(201);
    }

    public void executePost(TiroirCaisseOperation operation) {
        executePost(Utils.JSONUtils.mapToJSON(operation.getMapForEDI()).toString(), false);
    }

    public void executePost(TiroirCaisseControle controle) {
        executePost(Utils.JSONUtils.mapToJSON(controle.getMapForEDI()).toString(), false);
    }

    /**
     * Codes 0 to 9 and 500 map to fixed localized texts; any other code falls back to the body's
     * "description" field.
     */
    public static String getMessage(Context ctx, int code, String responseBody){
        String result;
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
                result = ctx.getString(R.string.erreur_produite);
                break;
            case 7:
                result = ctx.getString(R.string.op_necessite_connexion_bo)
                        + " "
                        + ctx.getString(R.string.verif_connexion);
                break;
            case 8:
            case 500:
                result = ctx.getString(R.string.op_necessite_connexion_bo)
                        + " "
                        + ctx.getString(R.string.impossible_contacter_bo);
                break;
            // For example, code 404 with body {"description":"Stock closed"} returns "Stock
            // closed". A null body, a body that is not JSON, or JSON without "description" all
            // give the unknown-error text.
            default:
                if (responseBody == null) {
                    result = ctx.getString(R.string.erreur_inconnue);
                    break;
                }
                try {
                    JSONObject json = new JSONObject(responseBody);
                    if(json.has("description")){
                        result = GetterUtil.getString(json, "description");
                    } else {
                        result = ctx.getString(R.string.erreur_inconnue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = ctx.getString(R.string.erreur_inconnue);
                }
        }
        return result;
    }
}
