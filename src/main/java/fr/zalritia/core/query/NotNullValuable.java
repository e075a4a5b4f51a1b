/*
 * Renders a bare IS NOT NULL test, meant to follow a column name as in ColumnFilter.
 */
package fr.zalritia.core.query;

import static fr.zalritia.core.query.AbstractFilter.*;

public class NotNullValuable extends Valuable{

    public NotNullValuable() {

    }

    @Override
    public String generateSqlitePart() {
        return IS_NOT_NULL;
    }
}
