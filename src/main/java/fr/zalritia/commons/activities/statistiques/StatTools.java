package fr.zalritia.commons.activities.statistiques;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.model.withDisplayableLib;

/**
 * Shared definitions of the statistics screen: the periods one can browse, how a statistic is
 * drawn, whether it may be shown, and the kind of value it measures.
 */
public class StatTools {

    /**
     * Month names, indexed like Calendar.MONTH.
     */
    public static final int[] mMonths = new int[]{
            R.string.month_janvier, R.string.month_fevrier, R.string.month_mars, R.string.month_avril,
            R.string.month_mai, R.string.month_juin, R.string.month_juillet, R.string.month_aout,
            R.string.month_septembre, R.string.month_octobre, R.string.month_novembre, R.string.month_decembre
    };

    /**
     * Browsed period; its label is shown in the period bar of the screen.
     */
    public enum SearchMode implements BarMenuSelector.BarMenuItem, withDisplayableLib {
        DAY("Jour"),
        WEEK("Semaine"),
        MONTH("Mois"),
        TRIMESTRE("Trimestre"),
        YEAR("Année");

        private final String lib;

        SearchMode(String lib) {
            this.lib = lib;
        }

        @Override
        public String getDisplayableLib(Context ctx) {
            return lib;
        }

        @Override
        public int getIdentifiant() {
            return ordinal();
        }

        @Override
        public String getActionName() {
            return name();
        }

        @Override
        public String getAppiumId() {
            return "stat_mode_" + name().toLowerCase();
        }

        @Override
        public String toString() {
            return lib;
        }
    }

    public enum StatDisplayType {
        CHART, PIE, WEBVIEW
    }

    public enum StatDispo {
        OK, NO_PERMISSION, NO_LICENCE
    }

    /**
     * An amount (shown with decimals) or a count (whole numbers).
     */
    public enum DataType {
        AMT, COUNT
    }
}
