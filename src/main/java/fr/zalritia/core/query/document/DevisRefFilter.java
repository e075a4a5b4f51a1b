/*
 * Restricts a document table to rows whose devis reference matches a search term. It tests
 * membership in a subquery on the devis table, which applies the shared QueryUtils alike clause to
 * ref_devis.
 */
package fr.zalritia.core.query.document;

import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.QueryUtils;
import fr.zalritia.core.query.UniqueValuable;

public class DevisRefFilter extends ColumnFilter {

    private String docTableName;

    private String searchTerm;

    public DevisRefFilter(String docTableName, String searchTerm){
        super("devis", "ref_devis", new UniqueValuable(searchTerm));
        this.docTableName = docTableName;
        this.searchTerm = searchTerm;
    }

    @Override
    public String generateSqlitePart() {
        // The column given to the superclass is devis.ref_devis, but the generated SQL tests
        // docTableName.ref_devis against the subquery result.
        return docTableName+ ".ref_devis IN(SELECT devis.ref_devis FROM devis"
                                                                                                    + " WHERE "+QueryUtils.buildAlikeWhereClause("devis", searchTerm, "ref_devis")+")";

    }

}
