/*
 * Fetches the agenda events between two dates from the web service. execute checks connectivity,
 * formats both dates with the request date formatter as date_debut and date_fin, and sends a GET
 * whose body is read as a stream; without a connection it reports onFailNoConnection instead. The
 * response listener parses the body as a JSON array into LMBEvenement objects and hands the whole
 * list to onTaskAccomplished, or reports onFailRequest on an HTTP failure or any parse error.
 * Every callback is skipped when the listener is null.
 */
package fr.zalritia.commons.agenda;

import android.content.Context;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.auth.AccountMethods;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.internet.utils.HttpUtils;
import fr.zalritia.core.model.agenda.LMBEvenement;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tache d'obtention de la liste des événements sur une période
 */
public class LMBGetEventListTask {

    private static final String TAG = LMBGetEventListTask.class.getSimpleName();
    private Context context;
    private Date searchedDateDebut;
    private Date searchedDateFin;
    private OnGetEventResultListener onGetEventResultListener;

    private static final String API_EVENEMENTS = "/Rovercash/Agenda/Events";

    private static final String PARAM_DATE_DEBUT = "date_debut";
    private static final String PARAM_DATE_FIN = "date_fin";

    private static final String REF_CALENDAR_EVENT = "ref_calendar_event";
    /**
     * Same key as PARAM_DATE_DEBUT: date_debut is both a request parameter and each event's start
     * date in the response.
     */
    private static final String DATE_DEBUT = "date_debut";
    /**
     * Read with getInt, so a non-integer duration fails the whole response.
     */
    private static final String DUREE = "duree";
    private static final String STATUT = "statut";
    private static final String TITRE = "titre";
    private static final String NOTE = "note";


    public LMBGetEventListTask(Context context, Date searchedDateDebut, Date searchedDateFin, OnGetEventResultListener onGetEventResultListener) {
        this.context = context;
        this.searchedDateDebut = searchedDateDebut;
        this.searchedDateFin = searchedDateFin;
        this.onGetEventResultListener = onGetEventResultListener;
    }

    public void execute() {
        if (HttpUtils.isConnected(context)) {

            JSONObject jParams = new JSONObject();
            // If a put fails, the trace is printed and the request is still sent with whatever
            // parameters were already added.
            try {
                jParams.put(PARAM_DATE_DEBUT, LMBDateFormatters.getFormatterForRequest().format(searchedDateDebut));
                jParams.put(PARAM_DATE_FIN, LMBDateFormatters.getFormatterForRequest().format(searchedDateFin));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 201 and 204 are accepted as success alongside the request's own success codes, and
            // the body is delivered as an input stream for onSuccess to read.
            new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, API_EVENEMENTS, responseListener)
                    .setParams(jParams)
                    .addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NO_CONTENT)
                    .setResponseType(HttpRequestNew.ResponseType.INPUT_STREAM)
                    .executeGet();
        } else {
            LMBLog.d(getClass().getSimpleName(), "Pas de connection internet");
            if (onGetEventResultListener != null) {
                onGetEventResultListener.onFailNoConnection();
            }
        }
    }

    /**
     * Created with the task, so it exists before execute sends the request and reports to this
     * task's listener.
     */
    private httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int code, String message) {
            LMBLog.e(TAG, "Code : " + code + ", message : " + message);

            if (onGetEventResultListener != null) {
                onGetEventResultListener.onFailRequest();
            }
        }

        @Override
        public void onSuccess(HttpResponseNew httpResponse) {
            // A null stream yields an empty string, which the JSONArray constructor rejects, so
            // onFailRequest is reported.
            String response = httpResponse.stream != null ? AccountMethods.getTextFromInputStream(httpResponse.stream) : "";

            LMBLog.d(TAG, "Response is : " + response);

            // The list is only handed over once every entry has parsed; one bad event (missing
            // key, unparsable date, non-integer duree) sends the whole response to onFailRequest
            // with no partial result.
            List<LMBEvenement> evenements = new ArrayList<>();
            try {
                // An empty array yields an empty list passed to onTaskAccomplished, not a failure.
                JSONArray events = new JSONArray(response);

                for(int i = 0; i <events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);

                    // Arguments are ref, start date, duration, status, title, note; the start date
                    // is parsed with the same formatter used for the request, and title and note
                    // are HTML-unescaped, e.g. "R&amp;D" becomes "R&D".
                    evenements.add(new LMBEvenement(event.getString(REF_CALENDAR_EVENT),
                            LMBDateFormatters.getFormatterForRequest().parse(event.getString(DATE_DEBUT)),
                            event.getInt(DUREE),
                            event.getString(STATUT),
                            StringEscapeUtils.unescapeHtml4(event.getString(TITRE)),
                            StringEscapeUtils.unescapeHtml4(event.getString(NOTE))));
                }


                if (onGetEventResultListener != null) {
                    onGetEventResultListener.onTaskAccomplished(evenements);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (onGetEventResultListener != null) {
                    onGetEventResultListener.onFailRequest();
                }
            }
        }
    };


    // Interface
    public interface OnGetEventResultListener {
        /**
         * May receive an empty list when the period has no events.
         */
        void onTaskAccomplished(List<LMBEvenement> evenements);

        void onFailRequest();

        void onFailNoConnection();
    }

}
