/*
 * All the work happens in the constructor. It reads the result's list of StatResultDb and keeps
 * each positive value as a PieEntry carrying the object's id, named through getLabel. It then
 * styles the data set, value text, legend and hole before setting the data and redrawing. Percent
 * values are switched on, and the value formatter leaves labels blank for slices under 3.
 */
package fr.zalritia.commons.activities.statistiques;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.charting.charts.PieChart;
import fr.zalritia.commons.charting.components.Description;
import fr.zalritia.commons.charting.components.Legend;
import fr.zalritia.commons.charting.data.PieData;
import fr.zalritia.commons.charting.data.PieDataSet;
import fr.zalritia.commons.charting.data.PieEntry;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.clients.LMBClientCategorie;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills the pie chart of a per-object statistic (article categories, brands, client categories):
 * one slice per object with a value, labelled with the object's name, written in percent. An
 * empty result shows the "no result" view instead.
 */
public class PieChartHepler {

    /**
     * Eleven slice colors handed to the data set in this order.
     */
    private static final List<Integer> COLORS = Arrays.asList(
            Color.rgb(76, 175, 80), Color.rgb(33, 150, 243), Color.rgb(255, 152, 0), Color.rgb(156, 39, 176),
            Color.rgb(244, 67, 54), Color.rgb(0, 150, 136), Color.rgb(255, 193, 7), Color.rgb(121, 85, 72),
            Color.rgb(96, 125, 139), Color.rgb(233, 30, 99), Color.rgb(63, 81, 181));

    @SuppressWarnings("unchecked")
    public PieChartHepler(Activity activity, PieChart pieChart, StatistiqueData statistique, StatistiqueData.StatResult result, View noResult) {
        // The unchecked cast assumes the statistic produced a list of StatResultDb; a null result
        // simply yields no entries.
        List<StatistiqueDataDb.StatResultDb> results = result == null ? null : (List<StatistiqueDataDb.StatResultDb>) result.getResult();
        List<PieEntry> entries = new ArrayList<>();
        if (results != null) {
            for (StatistiqueDataDb.StatResultDb res : results) {
                float value = res.getResult();
                // Zero and negative values are left out; if every value is, the no-result view is
                // shown.
                if (value > 0f) {
                    // The id is kept as the entry's data so a slice can be traced back to its
                    // object.
                    entries.add(new PieEntry(value, getLabel(activity, statistique, res.id), res.id));
                }
            }
        }
        // Null chart data drops the slices of any previous result while the no-result view is
        // shown.
        if (entries.isEmpty()) {
            noResult.setVisibility(View.VISIBLE);
            pieChart.setData(null);
            return;
        }
        noResult.setVisibility(View.GONE);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(COLORS);
        PieData data = new PieData(dataSet);
        data.setValueTextSize(20f);
        data.setValueTextColor(Color.WHITE);
        // Values under 3 get no label; others are rounded half up to one decimal, e.g. 12.35 gives
        // "12.4 %" and 2.9 gives "".
        data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) ->
                value.compareTo(new BigDecimal(3)) < 0 ? "" : value.setScale(1, BigDecimal.ROUND_HALF_UP) + " %");

        Description description = new Description();
        // An empty text leaves the chart without a description caption.
        description.setText("");
        pieChart.setDescription(description);
        Legend legend = pieChart.getLegend();
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setTextSize(12f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setUsePercentValues(true);
        pieChart.setData(data);
        pieChart.invalidate();
    }

    /**
     * Names a slice: the undefined-category id gets the "undefined" string; otherwise the model
     * class is picked by the statistic's type and the object is looked up by id. The id itself is
     * the fallback when the statistic is of another type or no object is found, e.g. id 42 with no
     * match is shown as "42".
     */
    private static String getLabel(Activity activity, StatistiqueData statistique, long id) {
        // Checked first so that this id is never looked up as an object.
        if (id == StatistiqueDataDb.StatistiquesOther.ID_UNDEFINED_CATEGORY) {
            return activity.getString(R.string.undefined);
        }
        Class<? extends LMBMetaModel> clazz;
        if (statistique instanceof StatistiqueDataDb.StatCACateg) {
            clazz = LMBCategArticle.class;
        } else if (statistique instanceof StatistiqueDataDb.StatCAMarques) {
            clazz = LMBConstructeur.class;
        } else if (statistique instanceof StatistiqueDataDb.StatCAClients) {
            clazz = LMBClientCategorie.class;
        } else {
            return String.valueOf(id);
        }
        LMBMetaModel model = UIFront.getById(clazz, id);
        return model == null ? String.valueOf(id) : model.toString();
    }
}
