/*
 * Does all its work in the constructor. It takes the StatResultDb list from the result; when that
 * list is null, empty or all zeros it shows noResult and clears the chart. Otherwise it builds one
 * BarEntry per result at x index i, colours the set with the app colour, shows integers unless the
 * data is an amount, and sets the X labels from getLabels and the limit line from getObjective
 * before redrawing. getLabels pairs each bar with a date from StatRequestExecutor.getDates for the
 * same mode and selected date.
 */
package fr.zalritia.commons.activities.statistiques;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.charting.charts.BarChart;
import fr.zalritia.commons.charting.data.BarData;
import fr.zalritia.commons.charting.data.BarDataSet;
import fr.zalritia.commons.charting.data.BarEntry;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fills the bar chart of a database statistic: one bar per slice of the period (hour, day or
 * month), labelled after the search mode, with the day or month goal as a limit line when the
 * statistic has one. An empty result shows the "no result" view instead.
 */
public class BarChartHelper {

    private static final int[] DAYS_ABREV = new int[]{R.string.day_lundi_abrev, R.string.day_mardi_abrev, R.string.day_mercredi_abrev,
            R.string.day_jeudi_abrev, R.string.day_vendredi_abrev, R.string.day_samedi_abrev, R.string.day_dimanche};

    @SuppressWarnings("unchecked")
    public BarChartHelper(Activity activity, StatistiqueDataDb statistique, BarChart barChart, View noResult, StatTools.SearchMode searchMode, StatistiqueData.StatResult result, Date selectedDate) {
        // The result's payload is cast to a list of StatResultDb; a null result counts as no data.
        List<StatistiqueDataDb.StatResultDb> results = result == null ? null : (List<StatistiqueDataDb.StatResultDb>) result.getResult();
        boolean hasValue = false;
        if (results != null) {
            for (StatistiqueDataDb.StatResultDb res : results) {
                // A series whose values are all zero counts as no result, so the empty view is
                // shown instead of flat bars.
                if (res.getResult() != 0f) {
                    hasValue = true;
                    break;
                }
            }
        }
        if (!hasValue) {
            noResult.setVisibility(View.VISIBLE);
            barChart.setData(null);
            return;
        }
        noResult.setVisibility(View.GONE);

        // Only amounts keep decimals; other data types are read with getResult(false) and drawn as
        // integers.
        boolean decimals = statistique.dataType == StatTools.DataType.AMT;
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            // The x position is the list index, so label i from getLabels sits under bar i.
            entries.add(new BarEntry(i, results.get(i).getResult(decimals)));
        }
        BarDataSet dataSet = new BarDataSet(entries, activity.getString(statistique.lib));
        dataSet.setColor(ContextCompat.getColor(activity, RCCommons.getColor()));
        BarData data = new BarData(dataSet);
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.DKGRAY);

        barChart.setIntegerValues(!decimals);
        barChart.setXLabels(getLabels(activity, searchMode, selectedDate, results.size()));
        // getObjective may return null, which is passed on as it is.
        barChart.setLimitLine(getObjective(statistique, searchMode), null, ContextCompat.getColor(activity, R.color.red));
        barChart.setData(data);
        barChart.invalidate();
    }

    /**
     * Hours and days are compared with the day goal, months with the month goal; none per hour.
     */
    private static Float getObjective(StatistiqueDataDb statistique, StatTools.SearchMode searchMode) {
        RoverCashVariable variable;
        // WEEK and MONTH bars are days and take the day goal; TRIMESTRE and YEAR bars are months
        // and take the month goal; DAY and any other mode get no line.
        switch (searchMode) {
            case WEEK:
            case MONTH:
                variable = statistique.dayObjective;
                break;
            case TRIMESTRE:
            case YEAR:
                variable = statistique.monthObjective;
                break;
            default:
                variable = null;
        }
        if (variable == null) return null;
        float value = GetterUtil.getFloat(MappingManager.getInstance().getVariableValue(variable));
        // A goal that reads as zero or negative draws no limit line.
        return value > 0f ? value : null;
    }

    private static String[] getLabels(Activity activity, StatTools.SearchMode searchMode, Date selectedDate, int count) {
        String[] labels = new String[count];
        Calendar cal = Calendar.getInstance();
        List<Date> dates = StatRequestExecutor.getDates(searchMode, selectedDate);
        for (int i = 0; i < count; i++) {
            // The index is clamped, so when there are more results than dates the extra bars reuse
            // the last date instead of throwing.
            cal.setTime(dates.get(Math.min(i, dates.size() - 1)));
            switch (searchMode) {
                case DAY:
                    // DAY bars show the hour, e.g. "14h".
                    labels[i] = cal.get(Calendar.HOUR_OF_DAY) + "h";
                    break;
                case WEEK:
                    // WEEK labels follow the bar index, not the date: bar 0 takes the first entry
                    // of DAYS_ABREV, and a bar 7 would wrap back to it.
                    labels[i] = activity.getString(DAYS_ABREV[i % 7]);
                    break;
                case MONTH:
                    // MONTH bars show the day of the month, e.g. "17".
                    labels[i] = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    break;
                default:
                    String month = activity.getString(StatTools.mMonths[cal.get(Calendar.MONTH)]);
                    // Other modes show the month name, shortened to four characters plus a dot
                    // when longer, e.g. "janvier" becomes "janv.".
                    labels[i] = month.length() > 4 ? month.substring(0, 4) + "." : month;
                    break;
            }
        }
        return labels;
    }
}
