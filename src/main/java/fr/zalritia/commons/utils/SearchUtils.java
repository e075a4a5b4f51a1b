package fr.zalritia.commons.utils;

import android.database.DatabaseUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Class utilitaire pour en finir avec les requetes avec écritures des requêtes compliquées et en simplifier.
 * </p>
 */
public class SearchUtils {

    /**
     * La méthode ajoute les préfix de tables aux colonnes.
     * @param alias Alias de la table.
     * @param colsName nom des colonnes.
     * @return Les colonnes préfixé.
     */
    public static String[] giveAlias(String alias, String[] colsName){
        // Example: ("a", ["nom", "prenom"]) gives ["a.nom", "a.prenom"]. The input array is left
        // as it is.
        String[] result = new String[colsName.length];
        for (int i = 0; i < colsName.length; i++) {
            result[i] = alias + "." + colsName[i];
        }
        return result;
    }

    /**
     * Ajoute une clause de JOIN à une requête simplement et proprement.
     * @param base Requête de base.
     * @param jointure Table de jonction.
     * @param outerJoin Est-ce que le join est Outer ou non.
     * @return Requête SQL Complete
     */
    public static String addJoin(String base, String jointure, boolean outerJoin){
        // The join is put before the first "WHERE", matching case and even inside a subquery; a
        // lowercase "where" is not found. With no WHERE the join is added at the end, so base must
        // not already end with GROUP BY, ORDER BY or LIMIT.
        int indexWhere = base.indexOf("WHERE");
        String jointureType = (outerJoin ? " LEFT" : "");
        jointureType += " JOIN ";

        if(indexWhere == -1){
            base+=jointureType;
            base+=jointure;
        }else{
            base = base.substring(0, indexWhere)+
                    jointureType+
                    jointure+" "+
                    base.substring(indexWhere, base.length());
        }

        return base;
    }

    /**
     * Écris une clause de jointure de mannière standarisé.
     * @param base Requête de base.
     * @param sourceTo Table de jointure.
     * @param jointureFrom Table de jointure
     * @param jointureOnCol Colonne de jointure.
     * @param jointureTo Alias de la table de jonction.
     * @param outerJoin Est-ce que le join est Outer ou non.
     * @return Requête SQL Complete.
     */
    public static String addJoin(String base, String sourceTo, String jointureFrom, String jointureOnCol, String jointureTo, boolean outerJoin){
        String jointure;
        // Builds "sourceTo jointureTo ON jointureFrom.col = jointureTo.col", so jointureTo serves
        // as the alias. Both tables must have a column named jointureOnCol.
        jointure = StringUtils.join(new String[]{sourceTo, jointureTo, "ON", jointureFrom+"."+jointureOnCol, "=", jointureTo+"."+jointureOnCol}, " ");
        return addJoin(base, jointure, outerJoin);
    }


    public static class Clients {

        public static String[] nameColumns = new String[]{
                "nom", "prenom", "nom_complet",
                "organisation_complet", "nom_organisation",
                "id_civilite", "id_forme_juridique",
                "type_contact"
        };

    }


    public static class Articles {

        /**
         * The active-category and availability conditions sit in the ON clause of the LEFT JOIN on
         * avis_articles, so they decide which reviews join, not which articles are returned.
         */
        public static String avisSelect = "SELECT articles.*, arbre_droit, arbre_gauche, articles_categories.id_catalogue_categorie, AVG(IFNULL(avis_articles.note ,0)) as avis_note" +
                " FROM articles" +
                " INNER JOIN articles_categories ON articles.id_article =articles_categories.id_article" +
                " AND articles_categories.principal = 1" +
                " INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie" +
                " LEFT JOIN avis_articles ON avis_articles.id_article = articles.id_article" +
                " AND( catalogue_categories.actif = 'true' OR catalogue_categories.actif = 1)" +
                " AND articles.statut_dispo = 1 ";

        /**
         * Only principal categories that are active are kept, with actif stored either as 'true'
         * or as 1.
         */
        public static String nonBasicSelect = "SELECT articles.*, arbre_droit, arbre_gauche, articles_categories.id_catalogue_categorie" +
                " FROM articles" +
                " INNER JOIN articles_categories ON articles.id_article =articles_categories.id_article" +
                " AND articles_categories.principal = 1" +
                " INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie" +
                " AND( catalogue_categories.actif = 'true' OR catalogue_categories.actif = 1)";

        /**
         * Private. It is only reached through the method below, which adds the barcode to the last
         * ON clause.
         */
        private static String nonBasicSelectWithCodeBarreSupp = "SELECT articles.*, articles_codebarres_supp.*," +
                " arbre_droit, arbre_gauche, articles_categories.id_catalogue_categorie" +
                " FROM articles" +
                " INNER JOIN articles_categories ON articles.id_article =articles_categories.id_article" +
                " AND articles_categories.principal = 1" +
                " INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie" +
                " AND( catalogue_categories.actif = 'true' OR catalogue_categories.actif = 1)" +
                " LEFT JOIN articles_codebarres_supp ON articles_codebarres_supp.id_article = articles.id_article";

        public static final String[] refCols = new String[]{
                "reference1", "reference2", "ref_erp"
        };

        /**
         * The barcode is escaped by sqlEscapeString and added to the ON clause of the LEFT JOIN,
         * so it limits which extra barcode rows join, not which articles are returned.
         */
        public static final String nonBasicSelectWithCodeBarreSupp(String codeBarre) {
            return nonBasicSelectWithCodeBarreSupp + " AND articles_codebarres_supp.code_barre = "+ DatabaseUtils.sqlEscapeString(codeBarre);
        }
    }
}
