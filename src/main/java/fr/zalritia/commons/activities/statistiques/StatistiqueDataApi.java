/*
 * Builds statistics whose content comes from a server call instead of local data. refreshPage
 * turns a search mode and a reference date into a period, stores its bounds in from and to, then
 * sends a GET to the endpoint named by getApi with the parameters from getParams. The listener
 * then receives a result holding the response URL on success, or an empty string on failure. The
 * nested subclasses read from and to inside getParams, so those fields must be set before the
 * request is built, which refreshPage does. Both nested classes use the same endpoint and differ
 * only in title and ref_stat_page value.
 */
package fr.zalritia.commons.activities.statistiques;

import fr.zalritia.commons.R;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatistiqueDataApi extends StatistiqueData {

    /**
     * Bounds of the last requested period. They stay null until the first refreshPage, which is
     * why getParams checks them before formatting.
     */
    protected Date from, to;

    public StatistiqueDataApi(int title) {
        super(title, StatTools.StatDisplayType.WEBVIEW);
    }

    public abstract ApiUtil.APIs getApi();
    public abstract JSONObject getParams();


    @Override
    public void refreshPage(StatTools.SearchMode period, Date date, final ResultListener listener) {
        // from is computed first because getDateTo adds the period length to from, not to the raw
        // date. For example, MONTH with 15 March gives from = 1 March and to = 1 April.
        from = getDateFrom(period, date);
        to = getDateTo(period, from);
        // getParams() is evaluated after from and to are assigned above, so the request carries
        // the new period.
        new LMBHttpRequestNew(getApi().getPrefix(), getApi().toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int code, String message) {
                // A failure still calls the listener, with an empty string, so the caller always
                // gets an answer.
                StatResult statResult = new StatistiqueData.StatResult<String>() {
                    @Override
                    public String getResult() {
                        return "";
                    }
                };
                // from and to are read from the fields when the callback runs, so they hold
                // whatever the latest refreshPage assigned.
                listener.result(from, to, statResult);
                Log_Dev.api.w(StatistiqueDataApi.class, "refreshPage", "code: "+code+", message: "+message);
            }

            @Override
            public void onSuccess(final HttpResponseNew httpResponse) {
                StatResult statResult = new StatistiqueData.StatResult<String>() {
                    @Override
                    public String getResult() {
                        // The result is the URL of the response, not its body.
                        return httpResponse.url;
                    }
                };
                listener.result(from, to, statResult);
            }

        }).setParams(getParams()).executeGet();
    }

    /**
     * Snaps the date back to the start of its week, month, quarter or year. DAY and any unlisted
     * mode return the date unchanged.
     */
    private Date getDateFrom(StatTools.SearchMode searchMode, Date currentDate) {
        Date from;
        switch (searchMode) {
            case WEEK:
                from = DateUtils.getFirstDayOfWeek(currentDate);
                break;
            case MONTH:
                from = DateUtils.getFirstDayOfMonth(currentDate);
                break;
            case TRIMESTRE:
                from = DateUtils.getFirstDayOfQuarter(currentDate);
                break;
            case YEAR:
                from = DateUtils.getFirstDayOfYear(currentDate);
                break;
            case DAY:
            default:
                from = currentDate;
        }
        return from;
    }

    /**
     * End of the period starting at currentDate. For example MONTH from 1 March gives 1 April.
     * TRIMESTRE adds 3 months, so 1 January ends on 1 April. Unlisted modes give an empty range,
     * from equal to to.
     */
    private Date getDateTo(StatTools.SearchMode period, Date currentDate) {
        Date to;
        switch (period) {
            case DAY:
                to = DateUtils.addDayToDate(currentDate, 1);
                break;
            case WEEK:
                to = DateUtils.addWeekToDate(currentDate, 1);
                break;
            case MONTH:
                to = DateUtils.addMonthToDate(currentDate, 1);
                break;
            case TRIMESTRE:
                to = DateUtils.addMonthToDate(currentDate, 3);
                break;
            case YEAR:
                to = DateUtils.addYearToDate(currentDate, 1);
                break;
            default:
                to = currentDate;
        }
        return to;
    }

    public static class StatistiqueAffluenceHoraire extends StatistiqueDataApi {

        public StatistiqueAffluenceHoraire() {
            super(R.string.affluence_magasin_horaire);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            // Availability depends only on the visit-statistics configuration flag; otherwise
            // NO_LICENCE is returned.
            return ConfigAPK.isActiveStatVisite() ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_LICENCE;
        }

        @Override
        public ApiUtil.APIs getApi() {
            return ApiUtil.APIs.STATS_AFFLUENCE;
        }

        @Override
        public JSONObject getParams() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id_magasin", RoverCashVariableInstance.MAGASIN_ID.get());
                jsonObject.put("ref_stat_page","page_stats_visite_horaire");
                // Before the first refresh the date bounds are left out, so the parameters carry
                // only the store id and page reference.
                if(from != null){
                    jsonObject.put("date_debut", LMBDateFormatters.getFormatterForRequest(false).format(from));
                }
                if(to != null){
                    jsonObject.put("date_fin", LMBDateFormatters.getFormatterForRequest(false).format(to));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    public static class StatistiqueAffluence extends StatistiqueDataApi {

        public StatistiqueAffluence() {
            super(R.string.affluence_magasin);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return ConfigAPK.isActiveStatVisite() ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_LICENCE;
        }

        @Override
        public ApiUtil.APIs getApi() {
            return ApiUtil.APIs.STATS_AFFLUENCE;
        }

        @Override
        public JSONObject getParams() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id_magasin", RoverCashVariableInstance.MAGASIN_ID.get());
                // This key is the only difference from the hourly variant, which sends
                // page_stats_visite_horaire.
                jsonObject.put("ref_stat_page","page_stats_visite");
                if(from != null){
                    jsonObject.put("date_debut", LMBDateFormatters.getFormatterForRequest(false).format(from));
                }
                if(to != null){
                    jsonObject.put("date_fin", LMBDateFormatters.getFormatterForRequest(false).format(to));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

}
