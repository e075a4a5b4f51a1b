/*
 * Android screen that lists a subclass's statistics, lets the user pick a period mode and a date,
 * and shows the chosen statistic's result as a bar chart, a pie chart or a web view. initView sets
 * the date to now and the mode to WEEK, then initContent binds the views and builds the statistic
 * list, whose first entry becomes the selection. It then builds the mode bar and calls
 * refreshPage. refreshPage asks the selected StatistiqueData to compute for the current mode and
 * date and to report through resultListener, which picks the display and rewrites the period
 * label. Swipes, mode changes, list clicks and the pie-only selection popups all update the shared
 * selectedDate, selectedMode or selectedStatLine and then call refreshPage again.
 */
package fr.zalritia.commons.activities.statistiques;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.LMBWebView;
import fr.zalritia.commons.charting.charts.BarChart;
import fr.zalritia.commons.charting.charts.PieChart;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.popup.PopupSelectMultiCategs;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiCheckChoicePopup;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Concrete subclasses only supply the statistics through getListOfStatistiques; layout, navigation
 * and rendering all live here.
 */
public abstract class StatistiquesFragment extends LMBRefreshFragments {
    /**
     * Must return a non-empty list, because initStatList selects its first element
     * unconditionally; each entry's lib is a string resource id used as its title.
     */
    protected abstract List<StatistiqueData> getListOfStatistiques();

    private ListView statList;
    private BarChart barChart;
    private PieChart pieChart;
    private LinearLayout apiChartContainer;
    private TextView infoDate;
    private TextView infoTitle;
    private LinearLayout infosContainer;
    private LinearLayout barMenuContainer;
    private LinearLayout textInfoContainer;
    private View noResult;
    private View chooseButton;

    private OnSwipeTouchListener onSwipe;

    /**
     * Any instant inside the period being shown; the StatistiqueData turns it and selectedMode
     * into the dateMin/dateMax bounds passed back to resultListener.
     */
    private Date selectedDate;
    private StatTools.SearchMode selectedMode;
    private StatistiqueData selectedStatLine;

    private LinearLayout mainLayout;
    public StatistiquesFragment(Activity activity, ViewGroup parent, OnDataRefresh onDataRefresh) {
        super(activity, parent, onDataRefresh);
    }

    @Override
    public View initView() {
        mainLayout =  (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_statistiques, container, false);
        // The first screen shows the current week, matching the WEEK item preselected in the mode
        // bar.
        this.selectedDate = Calendar.getInstance().getTime();
        this.selectedMode = StatTools.SearchMode.WEEK;
        initContent();

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return STATISTIQUE_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // Code 777 rebuilds the list and resets the selection to its first entry, but does not
        // call refreshPage, so the chart keeps its previous content until the next navigation.
        switch (data.code){
            case 777:
                initStatList();
                break;
        }
    }

    private void initContent() {
        this.statList = (ListView) mainLayout.findViewById(R.id.stat_activity_list);
        this.barChart = (BarChart) mainLayout.findViewById(R.id.stat_activity_bar_chart);
        this.pieChart = (PieChart) mainLayout.findViewById(R.id.stat_activity_pie_chart);
        this.apiChartContainer = (LinearLayout) mainLayout.findViewById(R.id.stat_activity_api_chart);
        this.infosContainer = (LinearLayout) mainLayout.findViewById(R.id.stat_activity_info_container);
        this.barMenuContainer = (LinearLayout) mainLayout.findViewById(R.id.bar_menu_container);
        this.textInfoContainer = (LinearLayout) mainLayout.findViewById(R.id.stat_activity_info_container_bis);
        this.infoDate = (TextView) mainLayout.findViewById(R.id.stat_activity_info_date);
        this.infoTitle = (TextView) mainLayout.findViewById(R.id.stat_activity_info_title);
        this.noResult = mainLayout.findViewById(R.id.stat_activity_no_result);
        this.chooseButton = mainLayout.findViewById(R.id.stat_activity_choose_ids);
        
        this.chooseButton.setOnClickListener(chooseIds);

        // initStatList must run before refreshPage, since refreshPage dereferences
        // selectedStatLine; initSwipe runs last but before any touch can occur, so the web-view
        // listener created in resultListener finds onSwipe set when a swipe arrives.
        initStatList();
        initDateSelector();
        refreshPage();

        initSwipe();
    }

    private void initDateSelector() {
        List<BarMenuSelector.BarMenuItem> modeList = new ArrayList<>();
        // Each SearchMode constant is itself a BarMenuItem, so the bar shows the modes in enum
        // declaration order.
        Collections.addAll(modeList, StatTools.SearchMode.values());

        BarMenuSelector<LinearLayout> barMenu = new BarMenuSelector<LinearLayout>(getActivity(), this.barMenuContainer, modeList, BarMenuSelector.BarMenuTheme.STAT);
        barMenu.setSelectedItem(selectedMode);
        barMenu.setOnSelectedItemListener((mode) -> {
            // Switching mode resets the date to now rather than keeping the browsed period, so
            // e.g. moving from a past month to YEAR shows the current year.
            selectedDate = Calendar.getInstance().getTime();
            selectedMode = (StatTools.SearchMode) mode;
            refreshPage();
        });
        barMenu.init();
    }

    private void initStatList(){
        List<StatistiqueData> listOfStatistiques = getListOfStatistiques();
        // An empty list makes get(0) throw here.
        selectedStatLine = listOfStatistiques.get(0);
        this.statList.setAdapter(new StatListAdapter(listOfStatistiques));
        this.statList.setOnItemClickListener((parent, view, position, id) -> {
            StatistiqueData selected = (StatistiqueData)statList.getAdapter().getItem(position);
            // The log records the statistic's localized title, not its position.
            Log_User.logClick(Log_User.Element.STATISTIQUES_SWITCH_MENU, activity.getString(selected.lib));
            displayStat(selected);
        });
    }

    private void displayStat(StatistiqueData stat) {
        selectedStatLine = stat;
        ((BaseAdapter)statList.getAdapter()).notifyDataSetChanged();
        refreshPage();
    }

    /**
     * Single callback shared by every refreshPage call; it reads selectedStatLine and selectedMode
     * at delivery time, so it renders according to the selection current when the result arrives.
     */
    private StatistiqueData.ResultListener resultListener = new StatistiqueData.ResultListener() {
        @Override
        public void result(Date dateMin, Date dateMax, StatistiqueData.StatResult result) {
            if(selectedStatLine.displayType == StatTools.StatDisplayType.CHART){
                barChart.setVisibility(View.VISIBLE);
                pieChart.setVisibility(View.GONE);
                apiChartContainer.setVisibility(View.GONE);
                // CHART lines must be StatistiqueDataDb instances or this cast throws
                // ClassCastException; the helper receives the mode and date to lay out its bars.
                new BarChartHelper(getActivity(), (StatistiqueDataDb) selectedStatLine, barChart, noResult, selectedMode, result, selectedDate);

            } else if (selectedStatLine.displayType == StatTools.StatDisplayType.PIE){
                barChart.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);
                apiChartContainer.setVisibility(View.GONE);
                new PieChartHepler(getActivity(), pieChart, selectedStatLine, result, noResult);
            } else {
                // Any other display type treats the result as markup for a web view; an empty
                // string (including a null result converted by GetterUtil) only reveals the
                // no-result view.
                String jsFiddle = GetterUtil.getString(result.getResult());
                if(jsFiddle.isEmpty()){
                    noResult.setVisibility(View.VISIBLE);
                } else {
                    barChart.setVisibility(View.GONE);
                    pieChart.setVisibility(View.GONE);
                    apiChartContainer.setVisibility(View.VISIBLE);
                    noResult.setVisibility(View.GONE);
                    // Clearing first keeps a single web view in the container after repeated
                    // refreshes.
                    apiChartContainer.removeAllViews();
                    LMBWebView webView = new LMBWebView(activity, jsFiddle);
                    View      webViewV = webView.getContentLayout(getLayoutInflater(), apiChartContainer);

                    // The web view has its own touch listener, so swipes over it are forwarded to
                    // the shared onSwipe to keep date navigation working on this display as well.
                    webViewV.setOnTouchListener(new OnSwipeTouchListener(activity) {
                        @Override
                        public boolean onDown() {
                            return false;
                        }

                        @Override
                        public void onSwipeLeft() {
                            onSwipe.onSwipeLeft();
                        }

                        @Override
                        public void onSwipeRight() {
                            onSwipe.onSwipeRight();
                        }
                    });

                    apiChartContainer.addView(webViewV);
                    webView.onResume();
                }
            }
            // The label is built from the bounds the statistic actually used, not from
            // selectedDate.
            refreshDateShown(dateMin, dateMax);
        }
    };

    /**
     * Shows the not-allowed message with the authorisation-required title in a MessagePopupNice.
     */
    private void showMessage(){
        MessagePopupNice.show(getActivity(),
                getActivity().getResources().getString(R.string.stat_activity_not_allowed2),
                getActivity().getResources().getString(R.string.autorisation_requise));
    }

    private void initSwipe() {
        // Swiping left moves to the next period and swiping right to the previous one, as on a
        // calendar.
        this.onSwipe = new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                updateDate(false);
            }
            @Override
            public void onSwipeLeft() {
                updateDate(true);
            }
        };
        // The web chart is not listed here because its listener is attached when it is created in
        // resultListener.
        barChart.setOnTouchListener(onSwipe);
        pieChart.setOnTouchListener(onSwipe);
        noResult.setOnTouchListener(onSwipe);
    }

    private void refreshPage(){
        // Only pie statistics get the centered vertical info block and the choose button, so the
        // selection popups are reachable only for PIE lines.
        if(selectedStatLine.displayType == StatTools.StatDisplayType.PIE){
            this.infosContainer.setGravity(Gravity.CENTER);
            this.textInfoContainer.setGravity(Gravity.CENTER);
            this.infosContainer.setOrientation(LinearLayout.VERTICAL);
            this.chooseButton.setVisibility(View.VISIBLE);
        } else {
            this.infosContainer.setGravity(Gravity.START);
            this.textInfoContainer.setGravity(Gravity.START);
            this.textInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
            this.infosContainer.setOrientation(LinearLayout.HORIZONTAL);
            this.chooseButton.setVisibility(View.GONE);
        }
        infoTitle.setText(activity.getString(this.selectedStatLine.lib));
        // The title is set immediately, while the chart is drawn only when resultListener is
        // called.
        selectedStatLine.refreshPage(selectedMode, selectedDate, resultListener);
    }

    private void refreshDateShown(Date dateMin, Date dateMax){
        String date;
        Calendar cal = Calendar.getInstance();
        // Formats the period label per mode, e.g. WEEK gives "from dateMin to dateMax" through
        // date_from_to and MONTH gives the month name followed by the year.
        if(selectedMode == StatTools.SearchMode.DAY) {
            date = LMBDateFormatters.getDateFormatter().format(dateMin);
        } else if(selectedMode == StatTools.SearchMode.WEEK) {
            date = getActivity().getResources().getString(R.string.date_from_to, LMBDateFormatters.getDateFormatter().format(dateMin), LMBDateFormatters.getDateFormatter().format(dateMax));
        } else if(selectedMode == StatTools.SearchMode.MONTH) {
            cal.setTime(dateMin);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            date = activity.getResources().getString(StatTools.mMonths[month])+ " " + year;
        } else if(selectedMode == StatTools.SearchMode.TRIMESTRE) {
            cal.setTime(dateMin);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // Keeps month+2 inside the twelve-entry range: a November dateMin (month 10) gives 12
            // > 11, so the label becomes October to December; a February dateMin (1) gives
            // February to April.
            if(month+2>11){
                month = 9;
            }
            date = getActivity().getResources().getString(R.string.stat_activity_month_from_to, activity.getResources().getString(StatTools.mMonths[month]), activity.getResources().getString(StatTools.mMonths[month+2]), ""+year);
        } else if(selectedMode == StatTools.SearchMode.YEAR)   {
            cal.setTime(dateMin);
            // YEAR shows only the year number taken from dateMin.
            date = GetterUtil.getString(cal.get(Calendar.YEAR));
        } else {
            date = "";
        }

        infoDate.setText(date);
    }

    private void setSelectedList(List<Long> ids){
        // Selections are stored only on StatistiquesOther lines; other types silently ignore them.
        if(selectedStatLine instanceof StatistiqueDataDb.StatistiquesOther){
            ((StatistiqueDataDb.StatistiquesOther) selectedStatLine).setObjects(ids);
        }
    }

    private void updateDate(boolean isNext){
        if(selectedMode == StatTools.SearchMode.DAY) {
            if(isNext)
                selectedDate = DateUtils.addDayToDate(selectedDate, 1);
            else
                selectedDate = DateUtils.addDayToDate(selectedDate, -1);
        } else if(selectedMode == StatTools.SearchMode.WEEK) {
            if(isNext)
                selectedDate = DateUtils.addWeekToDate(selectedDate, 1);
            else
                selectedDate = DateUtils.addWeekToDate(selectedDate, -1);
        } else if(selectedMode == StatTools.SearchMode.MONTH) {
            if(isNext)
                selectedDate = DateUtils.addMonthToDate(selectedDate, 1);
            else
                selectedDate = DateUtils.addMonthToDate(selectedDate, -1);
        } else if(selectedMode == StatTools.SearchMode.TRIMESTRE) {
            // A quarter is three single-month steps in the chosen direction, e.g. 15 January
            // forward gives 15 April.
            for(int i=0;i<3;i++) {
                if (isNext)
                    selectedDate = DateUtils.addMonthToDate(selectedDate, 1);
                else
                    selectedDate = DateUtils.addMonthToDate(selectedDate, -1);
            }
        } else if(selectedMode == StatTools.SearchMode.YEAR)   {
            if(isNext)
                selectedDate = DateUtils.addYearToDate(selectedDate, 1);
            else
                selectedDate = DateUtils.addYearToDate(selectedDate, -1);
        }

        // Every step reloads the page with the new date and the unchanged mode and statistic.
        refreshPage();
    }

    /**
     * Rows show each statistic's title; the row whose object is selectedStatLine is drawn in the
     * app color, the others in black_metal.
     */
    private class StatListAdapter extends BaseAdapter {

        private List<StatistiqueData> lines;

        private StatListAdapter(List<StatistiqueData> lines) {
            this.lines = lines;
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are never used; clicks resolve the statistic by position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; the title and color are always rewritten
            // below, so no stale state leaks between positions.
            if(convertView == null ){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.stat_activity_line, parent, false);
            }

            StatistiqueData selectedLine = lines.get(position);

            TextView title = (TextView) convertView.findViewById(R.id.line_title);
            title.setText(activity.getString(selectedLine.lib));

            // Identity comparison, so the highlight follows the exact object held in
            // selectedStatLine, e.g. the list's first element after initStatList.
            if(selectedLine == selectedStatLine) {
                title.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), RCCommons.getColor()));
            } else {
                title.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.black_metal));
            }
            Appium.setId(convertView,Appium.AppiumId.STATISTIQUES_ONGLET, activity.getString(selectedLine.lib));

            return convertView;
        }
    }

    /**
     * Categories are stored as nested intervals (arbre_gauche/arbre_droit): a category's
     * descendants have a larger left bound and a smaller right bound. An id is dropped when any of
     * its descendants is also in the list, so only the deepest chosen categories remain, e.g. a
     * parent plus its child returns just the child.
     */
    private List<Long> formatIdsCateg(List<Long> list){
        List<Long> result = new ArrayList<>();
        for (Long id : list) {
            String whereClause = "arbre_gauche> " +
                    "(SELECT arbre_gauche FROM catalogue_categories WHERE id_catalogue_categorie = " + id + ")" +
                    " AND arbre_droit< " +
                    "(SELECT arbre_droit FROM catalogue_categories WHERE id_catalogue_categorie = " + id + ")";
            List<String> childs = QueryExecutor.rawSelectValues("SELECT id_catalogue_categorie FROM catalogue_categories WHERE " + whereClause);
            boolean hasParent = false;
            for (String child : childs) {
                if(list.contains(GetterUtil.getLong(child))){
                    hasParent = true;
                    break;
                }
            }
            if(!hasParent){
                result.add(id);
            }
        }
        return result;
    }

    private final View.OnClickListener chooseIds = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each supported line type opens its own chooser; any other type ignores the click.
            if(selectedStatLine instanceof StatistiqueDataDb.StatCACateg){
                initCategPopup();
            } else if(selectedStatLine instanceof StatistiqueDataDb.StatCAMarques){
                initMarquesPopup();
            } else if(selectedStatLine instanceof StatistiqueDataDb.StatCAClients){
                initCategClientPopup();
            }
        }
    };

    private void initCategPopup() {
        String message = getActivity().getResources().getString(R.string.stat_activity_choose,
                getActivity().getResources().getString(R.string.stat_activity_article_categs));

        PopupSelectMultiCategs popup = new PopupSelectMultiCategs(getActivity(), message);
        // Preselects the ids already stored on the line; the cast throws ClassCastException if the
        // current line is not a StatistiquesOther.
        popup.setSelectedIds(((StatistiqueDataDb.StatistiquesOther) selectedStatLine).idObjects);
        popup.setOnPopupValidated((list) -> {
            // The validated ids are stored on the line and the page is reloaded so the pie
            // reflects the new choice.
            setSelectedList(list);
            refreshPage();
        });
        popup.show();
    }

    private void initMarquesPopup(){
        showPopup(UIFront.getListOf(new LMBSimpleSelect<>(LMBConstructeur.class)),
                getActivity().getResources().getString(R.string.stat_activity_article_marques));
    }

    private void initCategClientPopup(){
        showPopupCategClient(UIFront.getListOf(new LMBSimpleSelect<>(LMBClientCategorie.class)),
                getActivity().getResources().getString(R.string.stat_activity_categ_clients));
    }

    private void showPopupCategClient(List<? extends LMBMetaModel> list, String name) {
        List<Selectable> selectables = generateSelectableList(list);
        // Adds a pseudo-entry with ID_UNDEFINED_CATEGORY so clients without a category can be
        // chosen alongside the real categories.
        selectables.add(new Selectable() {
            @Override
            public long getId() {
                return StatistiqueDataDb.StatistiquesOther.ID_UNDEFINED_CATEGORY;
            }

            @Override
            public String getLabel(Context context) {
                return activity.getResources().getString(R.string.undefined);
            }
        });
        showPopup(name, selectables);
    }

    private void showPopup(List<? extends LMBMetaModel> list, String name){
        showPopup(name, generateSelectableList(list));
    }

    private void showPopup(String name, List<Selectable> selectables) {
        String message = getActivity().getResources().getString(R.string.stat_activity_choose, name);

        MultiCheckChoicePopup repairPartChoice = new MultiCheckChoicePopup(getActivity(), message, selectables);
        // Same cast rule as for categories: the current line must be a StatistiquesOther, whose
        // idObjects preselect the boxes.
        repairPartChoice.setSelectedIds(((StatistiqueDataDb.StatistiquesOther) selectedStatLine).idObjects);
        repairPartChoice.setOnPopupValidated((selected) -> {
            setSelectedList(selected);
            refreshPage();
        });
        repairPartChoice.setMinAndMax(1,10);
        repairPartChoice.show();
    }

    /**
     * Wraps each model as a Selectable whose id is its key value and whose label is its toString,
     * keeping the list order.
     */
    private List<Selectable> generateSelectableList(List<? extends LMBMetaModel> list) {
        List<Selectable> selectables = new ArrayList<>();
        for (LMBMetaModel model : list) {
            selectables.add(new Selectable() {
                @Override
                public long getId() {
                    return model.getKeyValue();
                }

                @Override
                public String getLabel(Context context) {
                    return model.toString();
                }
            });
        }
        return selectables;
    }
}
