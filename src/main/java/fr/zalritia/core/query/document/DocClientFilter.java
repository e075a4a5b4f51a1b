/*
 * Restricts a document table to documents whose client matches a search term, through an IN
 * subquery on the clients table. The match runs over seven client name, organisation and
 * identifier columns through QueryUtils. With splitSpaces, the term is first cut into words and
 * passed to the array form of the alike clause.
 */
package fr.zalritia.core.query.document;

import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.QueryUtils;
import fr.zalritia.core.query.UniqueValuable;

public class DocClientFilter extends ColumnFilter {

    private String searchTerm;

    private String docTableName;

    private boolean splitSpaces;

    public DocClientFilter(String docTableName, String searchTerm, boolean splitSpaces) {
        super(docTableName, "id_client", new UniqueValuable(searchTerm));
        this.docTableName = docTableName;
        this.searchTerm = searchTerm;
        this.splitSpaces = splitSpaces;
    }

    @Override
    public String generateSqlitePart() {
        StringBuilder StringBuilder = new StringBuilder();
        StringBuilder.append(docTableName + ".").append("id_client" + " IN"); //TOUS LES DOCUMENTS LIES AUX CLIENTS.
        StringBuilder.append(" (");
        StringBuilder.append("SELECT " + "clients.id_client" + " FROM " + "clients" + " WHERE ");
        // split on \s+ breaks at any run of whitespace, so "a  b" becomes two words, while a term
        // with leading whitespace yields an empty first word. How the words are combined is
        // decided by buildAlikeWhereClause.
        String wholeQueryPart = splitSpaces ?
                QueryUtils.buildAlikeWhereClause("clients", searchTerm.split("\\s+")
                        , "nom",
                        "prenom",
                        "nom_complet",
                        "organisation_complet",
                        "nom_organisation",
                        "siret",
                        "ref_interne") :
                QueryUtils.buildAlikeWhereClause("clients", searchTerm,
                        "nom",
                        "prenom",
                        "nom_complet",
                        "organisation_complet",
                        "nom_organisation",
                        "siret",
                        "ref_interne");
        StringBuilder.append(wholeQueryPart);
        // Closes the parenthesis opened after IN, giving the form table.id_client IN (SELECT
        // clients.id_client FROM clients WHERE ...).
        StringBuilder.append(")");
        return StringBuilder.toString();
    }
}
