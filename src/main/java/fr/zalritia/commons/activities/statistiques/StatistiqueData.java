package fr.zalritia.commons.activities.statistiques;

import java.util.Date;

/**
 * One statistic of the statistics screen: its title, how it is drawn, whether the current user may
 * see it, and how its values for a period are obtained (handed to a ResultListener).
 */
public abstract class StatistiqueData {

    public int lib;
    public StatTools.StatDisplayType displayType;

    public StatistiqueData(int lib, StatTools.StatDisplayType displayType) {
        this.lib = lib;
        this.displayType = displayType;
    }

    public abstract StatTools.StatDispo manageStat();

    /**
     * Computes the statistic for the period of searchMode containing currentDate and hands it to
     * the listener with the period's bounds.
     */
    public abstract void refreshPage(StatTools.SearchMode searchMode, Date currentDate, ResultListener listener);

    public interface ResultListener {
        void result(Date dateMin, Date dateMax, StatResult result);
    }

    public static abstract class StatResult<T> {
        public abstract T getResult();
    }
}
