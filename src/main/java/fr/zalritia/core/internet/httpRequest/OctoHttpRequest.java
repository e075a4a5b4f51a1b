/*
 * Reports the serial numbers sold in a sale to the endpoint configured in the Octo module.
 * postArticleSerials reads one row per sold serial from the local database and wraps the rows in a
 * ticket JSON carrying the sale's validation date in UTC. It posts the ticket through a new
 * instance whose base URL is the module's URL. The caller learns the outcome only through
 * OctoServiceListener: onError when there is nothing to send or no module, onDone on HTTP success
 * and onFail on HTTP failure.
 */
package fr.zalritia.core.internet.httpRequest;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.marketPlace.ModulesHolder;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.marketPlace.modules.ModuleOcto;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OctoHttpRequest extends HttpRequestNew{

    /**
     * The pattern ends in a literal 'Z' and the formatter is set to the UTC time zone.
     * The formatter is a shared SimpleDateFormat, so calls from several threads at once can
     * interfere.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    static {
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private static final String DATE = "date";
    private static final String ID_TICKET = "idTicket";
    private static final String ID_SESSION = "idSession";
    private static final String ID_PC = "idPc";
    private static final String LIST_EAN_SALE = "listEanSale";
    private static final String TICKET_TYPE = "ticketType";
    private static final String EAN = "ean";
    private static final String EPC = "epc";
    private static final String SALE_TYPE = "saleType";

    /**
     * The ticket JSON holds the enum itself, which org.json writes as its lower-case name,
     * "standard".
     */
    private enum ticketType { standard, annulation }

    public interface OctoServiceListener {
        void onDone();
        void onError();
        void onFail();
    }

    public OctoHttpRequest(ModuleOcto module, httpResponseListenerNew listener) {
        // Prefix and api are empty, so the module URL is the whole target.
        super(module.getUrl(),"","", listener);
    }

    public static void postArticleSerials(LMBVente vente, OctoServiceListener listener) {
        JSONObject ticketObj = new JSONObject();
        ModuleOcto oModule = (ModuleOcto) ModulesHolder.getModule(LMBModule.RefModules.octo);

        JSONArray articlesArray = getArticlesArray(vente.getKeyValue());

        // Needs at least one serial row and an installed Octo module; otherwise onError fires and
        // nothing is sent.
        if (articlesArray.length() >= 1 && oModule != null) {
            try {
                // The stored date_validation text is parsed with the request date formatter, then
                // rewritten in UTC with milliseconds.
                Date saleDate = LMBDateFormatters.getFormatterForRequest().parse(vente.getDataAsString("date_validation"));
                ticketObj.put(OctoHttpRequest.DATE, formatter.format(saleDate));
                ticketObj.put(OctoHttpRequest.ID_TICKET, vente.getCodeBarre());
                ticketObj.put(OctoHttpRequest.ID_SESSION, 0);
                ticketObj.put(OctoHttpRequest.ID_PC, 1000);
                ticketObj.put(OctoHttpRequest.TICKET_TYPE, ticketType.standard);
                ticketObj.put(OctoHttpRequest.LIST_EAN_SALE, articlesArray);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only success or failure reaches the caller; the failure code and message are
            // dropped.
            OctoHttpRequest request = new OctoHttpRequest(oModule, new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew httpResponse) { listener.onDone(); }
                @Override
                public void onFailed(int errorCode, String message) { listener.onFail(); }
            });
            request.executePost(ticketObj.toString());
        } else{
            listener.onError();
        }
    }

    private static JSONArray getArticlesArray(long idSale) {
        // Each result row becomes a JSON object keyed by the column aliases ean, epc and saleType.
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(OctoHttpRequest.generate(idSale));
        return GetterUtil.getJsonArray(new JSONArray(result));
    }

    private static String generate(long idSale) {
        // Inner joins keep only sale lines that have both an article and serial numbers; a line
        // with three serials yields three rows sharing one EAN, and saleType is the literal
        // 'vente' on every row.
        return "SELECT " +
                "a.code_barre1 AS "+ EAN +", " +
                "sn.numero_serie AS "+ EPC +", " +
                "'vente' AS "+ SALE_TYPE +" " +
                "FROM ventes_contenu vc " +
                "INNER JOIN articles a ON vc.id_article = a.id_article " +
                "INNER JOIN ventes_contenu_sn sn ON vc.id_vente_contenu = sn.id_vente_contenu " +
                "WHERE vc.id_vente = "+idSale;
    }

    /**
     * Adds no headers or URL parameters of its own.
     */
    @Override
    protected void buildRequest() {

    }

}
