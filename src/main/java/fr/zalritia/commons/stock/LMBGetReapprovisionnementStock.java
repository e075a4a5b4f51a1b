/*
 * Fetches the restock (delivery) entries for one article reference from the web service and
 * reports the outcome through a listener. `execute` first checks connectivity, then sends a GET
 * with the `ref_erp` and `reappro` parameters, and `httpResponseListenerNew` handles the reply. On
 * success the `reappro` object's `status` decides the outcome: an authorized reply is parsed from
 * its `data` array into `LMBReapproObject` items. HTTP 404 maps to `onAPINonDispo`, and other
 * failures and parse errors map to `onFailRequest`. Each callback is skipped when the listener is
 * null.
 */
package fr.zalritia.commons.stock;

import android.content.Context;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.internet.utils.HttpUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMBGetReapprovisionnementStock {
    private static final String STATUS_AUTHORIZED = "authorized";
    private static final String STATUS_NOT_AUTHORIZED = "not_authorized";
    private static final String REAPPRO = "reappro";
    private static final String STATUS = "status";
    private static final String DATA = "data";
    private static final String ID_STOCK = "id_stock";
    private static final String DATE_LIVRAISON = "date_livraison";
    private static final String QTE = "qte";
    private static final String PARAM_ID_ARTICLE = "id_article";
    private static final String REF_ERP = "ref_erp";
    private Context context;
    private OnGetReapprovisionnementStockListener onGetReapprovisionnementStockListener;
    private String ref_erp;

    /**
     * Receives the HTTP outcome, turns it into exactly one listener callback, and translates
     * transport codes and JSON content into the listener's five cases.
     */
    private httpResponseListenerNew httpResponseListenerNew = new httpResponseListenerNew() {
        @Override
        public void onFailed(int reason, String reasonLabel) {
            Log_Dev.request.e(LMBGetReapprovisionnementStock.class, REAPPRO, "Code:" + reason + "," + "Message:" + reasonLabel);
            if(onGetReapprovisionnementStockListener != null) {
                // A 404 is treated as the restock API being unavailable rather than as a failed
                // request, so callers can stay silent instead of showing an error.
                if(reason == 404){
                    onGetReapprovisionnementStockListener.onAPINonDispo();
                }else{
                    onGetReapprovisionnementStockListener.onFailRequest();
                }
            }
        }

        @Override
        public void onSuccess(HttpResponseNew response) {
            List<LMBReapproObject> listLMBReappro = new ArrayList<LMBReapproObject>();
            LMBReapproObject lmbObject;
            try {
                JSONObject json = GetterUtil.getJson(response.body, REAPPRO);
                String status = GetterUtil.getString(json, STATUS);
                // Any status other than `authorized`, including `not_authorized`, leads to
                // `onUnauthorized`, and the `data` array is not read.
                if(status.equals(STATUS_AUTHORIZED)){
                    JSONArray data = json.getJSONArray(DATA);
                    for(int i = 0; i < data.length(); i++) {
                        JSONObject lmbStockObject = (JSONObject) data.get(i);
                        Date date = null;
                        String reapproStr = lmbStockObject.getString(DATE_LIVRAISON);
                        // An empty `date_livraison` leaves the date null, and
                        // `LMBReapproObject.compareTo` sorts such entries after dated ones.
                        if(!reapproStr.isEmpty()) {
                            // A date that fails to parse throws, and the catch below turns it into
                            // `onFailRequest`, so one bad entry discards the whole list.
                            date = LMBDateFormatters.getSimpleDateRequestFormatter().parse(reapproStr);
                        }
                        // `getLong`/`getDouble` throw `JSONException` when a key is missing or not
                        // numeric, which also ends in `onFailRequest`.
                        Long idStock = lmbStockObject.getLong(ID_STOCK);
                        Double quantite = lmbStockObject.getDouble(QTE);
                        lmbObject = new LMBReapproObject(idStock, date, quantite);
                        listLMBReappro.add(lmbObject);
                    }
                    // This call sits inside the try, so an exception thrown by the listener's
                    // `onTaskAccomplished` is caught below and is followed by an `onFailRequest`
                    // call.
                    if(onGetReapprovisionnementStockListener != null) onGetReapprovisionnementStockListener.onTaskAccomplished(listLMBReappro);
                }else{
                    if(onGetReapprovisionnementStockListener != null) onGetReapprovisionnementStockListener.onUnauthorized();
                }
            } catch (Exception e) {
                Log_Dev.request.e(LMBGetReapprovisionnementStock.class, REAPPRO, "Exception," + "Message:"+e.getMessage());
                if(onGetReapprovisionnementStockListener != null) onGetReapprovisionnementStockListener.onFailRequest();
            }
        }
    };

    public LMBGetReapprovisionnementStock(Context con, String ref_erp, OnGetReapprovisionnementStockListener onGetReapprovisionnementStockListener) {
        context = con;
        this.ref_erp = ref_erp;
        this.onGetReapprovisionnementStockListener = onGetReapprovisionnementStockListener;
    }

    public void execute() {
        if (HttpUtils.isConnected()) {
            // Builds the request for the active profile against the WS article endpoint, and the
            // response is routed to the anonymous listener above.
            LMBHttpRequestNew request = new LMBHttpRequestNew(ProfileHolder.getInstance().getActiveProfile(), ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_ARTICLE.toString(), httpResponseListenerNew);
            request.addParams(REF_ERP, ref_erp);
            request.addParams(REAPPRO, "1");
            request.executeGet();
        } else {
            // When offline no request is built, and the listener is told synchronously from inside
            // `execute`.
            String msg = "Pas de connection internet";
            LMBLog.d(getClass().getSimpleName(), msg);
            if(onGetReapprovisionnementStockListener != null) onGetReapprovisionnementStockListener.onFailNoConnection();
        }
    }

    /**
     * Callbacks used by `httpResponseListenerNew` and `execute` to report the result of one
     * request.
     */
    public interface OnGetReapprovisionnementStockListener{
        void onFailNoConnection();
        void onUnauthorized();
        void onFailRequest();
        void onAPINonDispo();
        void onTaskAccomplished(List<LMBReapproObject> listLMBReappro);
    }
}
