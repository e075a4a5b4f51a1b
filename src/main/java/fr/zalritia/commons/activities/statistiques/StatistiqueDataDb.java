/*
 * Computes statistics from the local SQLite sales tables. StatistiquesVentes runs one query for
 * each pair of consecutive boundary dates and produces a series for charts. StatistiquesOther runs
 * one query for each id in idObjects over the whole span and produces pie slices. Each concrete
 * class supplies SQL text through generateRequest and a permission check through manageStat. Most
 * of them reuse generateVenteClause for the date range, the validated or to-pay status and the
 * terminal filter. refreshPage hands the work to StatRequestExecutor, and each value is wrapped in
 * a StatResultDb rounded to two decimals.
 */
package fr.zalritia.commons.activities.statistiques;

import android.database.DatabaseUtils;

import fr.zalritia.commons.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class StatistiqueDataDb extends StatistiqueData {

    /**
     * AMT for money values, COUNT for counts, as the concrete constructors pair them.
     */
    public StatTools.DataType dataType;
    /**
     * The objective variables stay null when the three-argument constructor is used, as in
     * StatPanier and the pie statistics.
     */
    public RoverCashVariable dayObjective;
    public RoverCashVariable monthObjective;

    public StatistiqueDataDb(StatTools.DataType dataType, StatTools.StatDisplayType displayType, int title) {
        super(title, displayType);
        this.dataType = dataType;
    }

    public StatistiqueDataDb(StatTools.DataType dataType, StatTools.StatDisplayType displayType, int title, RoverCashVariable dayObjective, RoverCashVariable monthObjective) {
        super(title, displayType);
        this.dataType = dataType;
        this.dayObjective = dayObjective;
        this.monthObjective = monthObjective;
    }

    @Override
    public StatTools.StatDispo manageStat() {
        // Default availability; every concrete class here overrides it with a seller permission
        // check.
        return StatTools.StatDispo.OK;
    }

    /**
     * Turns the boundary dates into one result per interval or per object, depending on the branch
     * below.
     */
    public abstract List<StatResultDb> executeForDates(List<Date> dates);

    /**
     * Returns a WHERE body without the WHERE keyword; callers append it after "WHERE ". The two
     * accepted statuses are ORed inside parentheses so that they combine with the date filter
     * through AND.
     */
    protected String generateVenteClause(final String prefix, Date dateFrom, Date dateTo) {
        DateFilter dateFilter = new DateFilter(prefix, "date_validation", dateFrom, dateTo, true);

        // The parenthesis opened here is closed by the next statement.
        String where = dateFilter.generateSqlitePart(true) +
                " AND ( " + prefix + ".vente_statut ='" + LMBVente.VenteStatus.validee + "'";

        where += " OR " + prefix + ".vente_statut ='" + LMBVente.VenteStatus.aregler + "')";

        // Restrict to the current terminal unless numbering is by day of year
        if(!MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.INFO_REGLE_NUMEROTATION).matches("quantieme")){
            // String.matches needs the whole value to equal quantieme for the terminal filter to
            // be skipped. Otherwise, when a terminal id exists, characters 3 to 5 of the sale
            // barcode (SQLite substr is 1-based) must equal it, passed as a quoted literal by
            // sqlEscapeString.
            if(LMBCodeBarreIndex.getIdTerminal() != null){
                where += "AND substr(" + prefix + ".code_barre,3,3) = "+ DatabaseUtils.sqlEscapeString(LMBCodeBarreIndex.getIdTerminal());
            }
        }
        return where;
    }

    /**
     * Sums HT line amounts per brand, one pie slice per brand id.
     */
    public static class StatCAMarques extends StatistiquesOther {

        public StatCAMarques() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.PIE, R.string.stat_activity_marques);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo, Long id) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT SUM(vc.montant_ht) AS result ");

            sb.append("FROM ventes_contenu vc ");
            sb.append("JOIN ventes v ");
            sb.append("ON vc.id_vente = v.id_vente ");
            sb.append("JOIN articles a ");
            sb.append("ON vc.id_article = a.id_article ");

            sb.append("WHERE ");
            sb.append(this.generateVenteClause("v", dateFrom, dateTo));
            // id is a Long, so it is appended as a bare number.
            sb.append(" AND a.id_marque = ").append(id);

            return sb.toString();
        }

        @Override
        protected void initListIds() {
            this.idObjects = new ArrayList<>();

            // Only the first ten brands by name become slices; sales of other brands appear in
            // none.
            List<HashMap<String, Object>> query = QueryExecutor.rawSelect("SELECT id_marque AS id FROM catalogue_marques ORDER BY lib_marque ASC LIMIT 10");
            for (HashMap<String, Object> idHash: query) {
                // Each row is wrapped in a JSONObject so GetterUtil.getLong can read the id
                // column.
                this.idObjects.add(GetterUtil.getLong(new JSONObject(idHash), "id"));
            }
        }
    }

    public static class StatCACateg extends StatistiquesOther {

        public StatCACateg() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.PIE, R.string.stat_activity_categ_article);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo, Long id) {
            // The category is loaded only for its nested-set bounds.
            LMBCategArticle categ = UIFront.getById(new LMBSimpleSelectById<>(LMBCategArticle.class, id));
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SUM(vc.montant_ht) AS result ");

            sb.append("FROM ventes_contenu vc ");
            sb.append("JOIN ventes v ");
            sb.append("ON vc.id_vente = v.id_vente ");
            sb.append("JOIN articles a ");
            sb.append("ON vc.id_article = a.id_article ");
            sb.append("JOIN articles_categories ac ");
            sb.append("ON a.id_article = ac.id_article ");
            // Joining only the principal category link counts each article line under one
            // category.
            sb.append("AND ac.principal = 1").append(" ");
            sb.append("JOIN catalogue_categories c ");
            sb.append("ON ac.id_catalogue_categorie = c.id_catalogue_categorie ");

            sb.append("WHERE ");
            sb.append(this.generateVenteClause("v", dateFrom, dateTo));
            // Nested-set test: a category lies in the subtree when its bounds fall within the
            // parent's. With a root spanning 1 to 10, a child spanning 2 to 5 is included, so the
            // slice sums the whole subtree.
            sb.append(" AND c.arbre_gauche >= ").append(categ.getArbreGauche());
            sb.append(" AND c.arbre_droit <= ").append(categ.getArbreDroit());

            return sb.toString();
        }

        @Override
        protected void initListIds() {
            this.idObjects = new ArrayList<>();
            // Only root categories (depth 0) are used, at most ten, in ordre_general order.
            List<HashMap<String, Object>> query = QueryExecutor.rawSelect("SELECT id_catalogue_categorie AS id FROM catalogue_categories WHERE profondeur = 0 ORDER BY ordre_general ASC LIMIT 10");

            for (HashMap<String, Object> idHash: query) {
                this.idObjects.add(GetterUtil.getLong(new JSONObject(idHash), "id"));
            }
        }
    }

    /**
     * Sums HT line amounts per client category, plus one slice for sales without a category.
     */
    public static class StatCAClients extends StatistiquesOther {

        public StatCAClients() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.PIE, R.string.stat_activity_categ_client);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo, Long id) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT SUM(vc.montant_ht) AS result ");

            sb.append("FROM ventes_contenu vc ");
            sb.append("JOIN ventes v ");
            sb.append("ON vc.id_vente = v.id_vente ");

            // For ID_UNDEFINED_CATEGORY the client join is a left join, so that slice sums only
            // sales without a client category (no client, or a category id of zero or less).
            if(!id.equals(ID_UNDEFINED_CATEGORY)){
                sb.append("JOIN clients c ");
                sb.append("ON v.id_client = c.id_client ");
                sb.append("AND c.id_client_categorie = ").append(id).append(" ");
            } else {
                sb.append("LEFT JOIN clients c ");
                sb.append("ON v.id_client = c.id_client ");
            }

            sb.append("WHERE ");
            sb.append(this.generateVenteClause("v", dateFrom, dateTo));
            if(id.equals(ID_UNDEFINED_CATEGORY)){
                sb.append(" AND IFNULL(c.id_client_categorie, 0) <= 0");
            }

            return sb.toString();
        }

        @Override
        protected void initListIds() {
            this.idObjects = new ArrayList<>();
            // At most ten categories by label, then the undefined slice, so up to eleven slices.
            List<HashMap<String, Object>> query = QueryExecutor.rawSelect("SELECT id_client_categorie AS id FROM clients_categories ORDER BY lib ASC LIMIT 10");

            for (HashMap<String, Object> idHash: query) {
                this.idObjects.add(GetterUtil.getLong(new JSONObject(idHash), "id"));
            }
            // Added last so the no-category slice ends the list.
            this.idObjects.add(ID_UNDEFINED_CATEGORY);
        }
    }

    /**
     * Counts client records created in each interval. It reads no sales, so the status and
     * terminal filters do not apply.
     */
    public static class StatClients extends StatistiquesVentes {

        public StatClients() {
            super(StatTools.DataType.COUNT, StatTools.StatDisplayType.CHART, R.string.stat_activity_clients, RoverCashVariableInstance.GOAL_NB_CLIENTS_DAYLY, RoverCashVariableInstance.GOAL_NB_CLIENTS_MENSUAL);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ventes) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo) {
            StringBuilder sb = new StringBuilder();
            sb.append(" ");

            sb.append("SELECT COUNT(*) ");

            sb.append("FROM clients c ");

            // Clients without a creation date are excluded before the date filter is applied.
            sb.append("WHERE ").append("c.date_creation IS NOT NULL AND ");
            DateFilter dateFilter = new DateFilter("c", "date_creation", dateFrom, dateTo, true);
            sb.append(dateFilter.generateSqlitePart(true));

            return sb.toString();
        }
    }

    public static class StatPanier extends StatistiquesVentes {

        public StatPanier() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.CHART, R.string.stat_activity_panier);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ventes) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo) {
            StringBuilder sb = new StringBuilder();

            // Mean HT amount per sale over the interval, giving the average basket.
            sb.append("SELECT AVG(v.montant_ht) AS result ");
            sb.append("FROM ventes v ");
            sb.append("WHERE ");
            sb.append(this.generateVenteClause("v", dateFrom, dateTo));

            return sb.toString();
        }

    }

    public static class StatNbTic extends StatistiquesVentes {

        public StatNbTic() {
            super(StatTools.DataType.COUNT, StatTools.StatDisplayType.CHART, R.string.stat_activity_nb_tic, RoverCashVariableInstance.GOAL_NB_TIC_DAYLY, RoverCashVariableInstance.GOAL_NB_TIC_MENSUAL);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ventes) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT COUNT(*) ");
            sb.append("FROM ventes v ");
            sb.append("WHERE ");
            sb.append(this.generateVenteClause("v", dateFrom, dateTo));

            return sb.toString();
        }
    }

    public static class StatMarges extends StatistiquesVentes {

        public StatMarges() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.CHART, R.string.stat_activity_marges, RoverCashVariableInstance.GOAL_MARGES_DAYLY, RoverCashVariableInstance.GOAL_MARGES_MENSUAL);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_marges) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo) {
            StringBuilder sb = new StringBuilder();

            // Margin per line is the HT amount minus quantity times the article's pa_pmp_ht, read
            // from the current articles row rather than from the sale.
            sb.append("SELECT SUM(vc.montant_ht - vc.qte * a.pa_pmp_ht) AS result ");

            sb.append("FROM ventes v ");
            sb.append("JOIN ventes_contenu vc ");
            sb.append("ON v.id_vente = vc.id_vente ");
            sb.append("JOIN articles a ");
            sb.append("ON vc.id_article = a.id_article ");

            sb.append("WHERE ");
            sb.append(this.generateVenteClause("v", dateFrom, dateTo));

            return sb.toString();
        }
    }

    public static class StatCA_TTC extends StatistiquesVentes {

        public StatCA_TTC() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.CHART, R.string.stat_activity_ca_ttc, RoverCashVariableInstance.GOAL_CA_TTC_DAYLY, RoverCashVariableInstance.GOAL_CA_TTC_MENSUAL);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo) {
            StringBuilder sb = new StringBuilder();

            // Total including tax per interval; StatCA_HT below is the same query on montant_ht.
            sb.append("SELECT SUM(v.montant_ttc) AS result ");
            sb.append("FROM ventes v ");

            sb.append("WHERE ").append(this.generateVenteClause("v", dateFrom, dateTo));

            return sb.toString();
        }


    }

    public static class StatCA_HT extends StatistiquesVentes {

        public StatCA_HT() {
            super(StatTools.DataType.AMT, StatTools.StatDisplayType.CHART, R.string.stat_activity_ca_ht, RoverCashVariableInstance.GOAL_CA_HT_DAYLY, RoverCashVariableInstance.GOAL_CA_HT_MENSUAL);
        }

        @Override
        public StatTools.StatDispo manageStat() {
            return VendeurHolder.getCurrentVendeur().isAllowedTo(LMBPermission.Permission.perm_statistiques_ca) ? StatTools.StatDispo.OK : StatTools.StatDispo.NO_PERMISSION;
        }

        @Override
        public String generateRequest(Date dateFrom, Date dateTo) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT SUM(v.montant_ht) AS result ");
            sb.append("FROM ventes v ");

            sb.append("WHERE ").append(this.generateVenteClause("v", dateFrom, dateTo));

            return sb.toString();
        }
    }

    /**
     * Holds one value and the id it belongs to: an object id for pie statistics, an interval index
     * for series.
     */
    public static class StatResultDb{
        private BigDecimal result;
        long id;

        public StatResultDb(float result, long id) {
            // new BigDecimal(float) takes the exact binary value, then rounds HALF_UP to two
            // decimals. For example, 7.456f becomes 7.46.
            this.result = new BigDecimal(result).setScale(2, RoundingMode.HALF_UP);
            this.id = id;
        }

        public float getResult(){
            return getResult(true);
        }

        /**
         * Rounding to an integer overwrites the stored value, so later calls to getResult() also
         * return the integer. For example, 7.46 becomes 7.
         */
        public float getResult(boolean decimalAllow){
            if(!decimalAllow){
                result = result.setScale(0, RoundingMode.HALF_UP);
            }
            return result.floatValue();
        }
    }

    /**
     * Wraps the list of values so it can travel as a StatResult.
     */
    public static class ListStatResultDb extends StatResult<List<StatResultDb>> {
        private List<StatResultDb> result;

        public ListStatResultDb(List<StatResultDb> result) {
            this.result = result;
        }

        @Override
        public List<StatResultDb> getResult() {
            return result;
        }
    }

    public abstract static class StatistiquesOther extends StatistiqueDataDb {

        /**
         * Sentinel id for the no-category slice; StatCAClients checks for it when building the
         * SQL.
         */
        public final static Long ID_UNDEFINED_CATEGORY = -1L;
        protected List<Long> idObjects;

        public StatistiquesOther(StatTools.DataType dataType, StatTools.StatDisplayType displayType, int title) {
            super(dataType, displayType, title);
            // initListIds runs inside the superclass constructor, before any subclass constructor
            // body or field initializer. The shown overrides rely only on idObjects and
            // QueryExecutor.
            this.initListIds();
        }

        protected abstract void initListIds();

        public abstract String generateRequest(Date dateFrom, Date dateTo, Long id);

        /**
         * Replaces the ids filled by initListIds; executeForDates iterates whatever list is set
         * here.
         */
        public void setObjects(List<Long> idObjects) {
            this.idObjects = idObjects;
        }

        @Override
        public List<StatResultDb> executeForDates(List<Date> dates) {
            // Only the first and last dates are used, giving one span for all objects, so the list
            // must not be empty. For example, dates running from 1 March to 1 April produce one
            // query per id over that month.
            Date dateFrom = dates.get(0);
            Date dateTo = dates.get(dates.size() - 1);
            List<StatResultDb> result = new ArrayList<>();
            // Results come back in idObjects order, one per id.
            for(Long id : idObjects){
                Object res = QueryExecutor.rawSelectValue(this.generateRequest(dateFrom, dateTo, id));
                float value = GetterUtil.getFloat(res);

                result.add(new StatResultDb(value, id));
            }

            return result;
        }
    }

    public abstract static class StatistiquesVentes extends StatistiqueDataDb {

        public StatistiquesVentes(StatTools.DataType dataType, StatTools.StatDisplayType displayType, int title) {
            super(dataType, displayType, title);
        }

        public StatistiquesVentes(StatTools.DataType dataType, StatTools.StatDisplayType displayType, int title, RoverCashVariable dayObjective, RoverCashVariable mensuelObjective) {
            super(dataType, displayType, title, dayObjective, mensuelObjective);
        }

        public abstract String generateRequest(Date dateFrom, Date dateTo);

        @Override
        public List<StatResultDb> executeForDates(List<Date> dates) {
            List<StatResultDb> result = new ArrayList<>();
            // n boundary dates give n - 1 intervals, and fewer than two give an empty list. For
            // example, 1, 2 and 3 March produce two results, with ids 0 and 1.
            for(int i = 0; i < dates.size() - 1; i++){
                Date dateFrom = dates.get(i);
                Date dateTo = dates.get(i + 1);
                Object res = QueryExecutor.rawSelectValue(this.generateRequest(dateFrom, dateTo));
                float value = GetterUtil.getFloat(res);

                // The interval index serves as the id, linking each value back to its start date.
                result.add(new StatResultDb(value, i));
            }

            return result;
        }

    }

    @Override
    public void refreshPage(StatTools.SearchMode searchMode, Date currentDate, final ResultListener listener) {
        // Local statistics are computed through StatRequestExecutor instead of an HTTP call.
        new StatRequestExecutor(this, searchMode, currentDate, listener).execute();
    }
}
