/*
 * Shows the shop's history of either payments or validated sales in the from–to range, depending
 * on which of the parent's selectors is selected. Each search runs on a background thread from
 * Utils.ThreadUtils. It builds a WHERE clause with SearchEngine, loads rows through UIFront,
 * reverses them and passes them to displayResults. onResume closes the screen when the current
 * seller lacks history admin rights, so the check runs again every time the activity comes back to
 * the foreground.
 */
package fr.zalritia.commons.activities.phone;

import android.database.DatabaseUtils;
import android.view.View;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.query.NotNullValuable;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.tpe.utils.Utils;

import java.util.Collections;
import java.util.List;

public class PHistoriqueVente extends PHistorique {

    @Override
    protected void onResume() {
        super.onResume();

        if (!VendeurHolder.getCurrentVendeur().canAdminHistorique()) {
            finish();
        }
    }

    @Override
    protected void initHistoView() {
        loading.setVisibility(View.VISIBLE);
        // If neither selector is selected, no search starts and the loading indicator stays
        // visible.
        if (selectorMouv.isSelected()) {
            executeMouvSearch();
        } else if (selectorTicket.isSelected()) {
            executeTicketSearch();
        }
    }

    private void executeMouvSearch() {
        Utils.ThreadUtils.createAndStart(getClass(), "executeMouvSearch", new Runnable() {
            @Override
            public void run() {
                SearchEngine searchEngine = new SearchEngine();
                searchEngine.addFilter(new DateFilter("reglements", "date_reglement", from, to));
                LMBSimpleSelect searchInfos = new LMBSimpleSelect(LMBReglements.class, searchEngine.generateWhereClause(), -1, "date_reglement");
                // The select is ordered on date_reglement, and Collections.reverse flips that
                // order before display.
                List results = UIFront.getListOf(searchInfos);
                Collections.reverse(results);
                displayResults(results);
            }
        });
    }

    private void executeTicketSearch() {
        Utils.ThreadUtils.createAndStart(getClass(), "executeTicketSearch", new Runnable() {
            @Override
            public void run() {
                SearchEngine searchEngine = new SearchEngine();
                searchEngine.addFilter(new DateFilter("ventes", "date_validation", from, to));
                searchEngine.addFilter(new ColumnFilter("ventes", "date_validation", new NotNullValuable()));
                // Besides the date range, a sale needs a non-null validation date and a status
                // other than cancelled. The status value is escaped with sqlEscapeString before it
                // is appended to the clause.
                LMBSimpleSelect searchInfos = new LMBSimpleSelect(LMBVente.class, searchEngine.generateWhereClause() + " AND " + "ventes.vente_statut" + " != " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.annule.toString()), -1, "date_validation");
                List results = UIFront.getListOf(searchInfos);
                Collections.reverse(results);
                displayResults(results);
            }
        });
    }

    /**
     * The scan field and the selector are both shown, unlike in the client history screens.
     */
    @Override
    protected boolean showScan() {
        return true;
    }

    @Override
    protected boolean showSelector() {
        return true;
    }
}
