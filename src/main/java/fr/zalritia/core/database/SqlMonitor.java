package fr.zalritia.core.database;

import fr.zalritia.core.logger.Log_Kpi;

/**
 * Loguer les requetes Sql
 * On va créer un log dès qu'une requete est terminée
 * et durée > MAX_TIME_REQUEST
 */
public class SqlMonitor {
    /**
     * Only requests taking more than 50 ms are logged. A request of exactly 50 ms is not.
     */
    private static final Long MAX_TIME_REQUEST = 50L;

    private long duration;
    private Log_Kpi log_kpi;

    private SqlMonitor(String sql) {
        duration = System.currentTimeMillis();
        log_kpi = new Log_Kpi.KpiSQL(sql);
    }

    private void end() {
        // duration holds the start time until this line and the elapsed time after it.
        duration = System.currentTimeMillis() - duration;
        if (duration > MAX_TIME_REQUEST) {
            log_kpi.end();
        }
    }

    public static SqlMonitor create(String sql) {
        // Null SQL gives a null monitor, and end(SqlMonitor) ignores a null, so callers need no
        // check.
        if (sql == null) return null;
        return new SqlMonitor(sql);
    }

    public static void end(SqlMonitor monitor) {
        if (monitor != null) {
            monitor.end();
        }
    }
}
