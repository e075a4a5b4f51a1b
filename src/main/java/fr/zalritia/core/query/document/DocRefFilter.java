/*
 * Stores a search term and a whitespace-splitting flag for filtering documents by reference. It
 * exposes no methods, so these values are only held on the instance.
 */
package fr.zalritia.core.query.document;

import fr.zalritia.core.model.document.LMBDevis;

public class DocRefFilter {

    private String searchTerm;
    private String docTableName;
    private boolean splitSpaces;

    public DocRefFilter(String docTableName, String searchTerm, boolean splitSpaces){
        docTableName.matches(LMBDevis.class.toString());
        this.searchTerm = searchTerm;
        this.splitSpaces = splitSpaces;
    }

}
