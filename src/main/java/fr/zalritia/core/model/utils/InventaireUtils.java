/*
 * Lists the inventories whose creation date or validation date falls in a given range. Each method
 * puts a single DateFilter on the inventaires table into a SearchEngine, turns it into the where
 * clause of an LMBSimpleSelect over LMBInventaire, and fetches the result through
 * UIFront.getListOf. The two methods differ only in the date column they filter on.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.query.SearchEngine;

import java.util.Date;
import java.util.List;

public class InventaireUtils {
    public static List<LMBInventaire> getInventaireCreateBetween(Date minDate, Date maxDate){
        SearchEngine searchEng = new SearchEngine();
        searchEng.addFilter(new DateFilter("inventaires", "date_creation", minDate, maxDate));
        LMBSimpleSelect invPeriodOfDay = new LMBSimpleSelect(LMBInventaire.class, searchEng.generateWhereClause());

        return UIFront.getListOf(invPeriodOfDay);
    }

    public static List<LMBInventaire> getInventaireValidatedBetween(Date minDate, Date maxDate){
        SearchEngine searchEng = new SearchEngine();
        searchEng.addFilter(new DateFilter("inventaires", "date_validation", minDate, maxDate));
        LMBSimpleSelect invPeriodOfDay = new LMBSimpleSelect(LMBInventaire.class, searchEng.generateWhereClause());

        return UIFront.getListOf(invPeriodOfDay);
    }
}
