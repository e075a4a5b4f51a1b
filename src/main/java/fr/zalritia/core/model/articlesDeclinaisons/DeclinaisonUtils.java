package fr.zalritia.core.model.articlesDeclinaisons;

import android.database.DatabaseUtils;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;

import java.util.ArrayList;
import java.util.List;

public class DeclinaisonUtils {

    public static LMBCaracteristique createNewCaracArticle(String lib){
        LMBCaracteristique nouvelleCarac = LMBCaracteristique.createCaracForDeclin(lib);
        nouvelleCarac.saveAndSend();
        return nouvelleCarac;
    }

    public static List<LMBCaracteristique> getCaracForDeclinaisons(){
        SearchEngine search = new SearchEngine();
        search.addFilter(new ColumnFilter("caracs", "defaut_declinaison", new UniqueValuable(1L)));
        LMBSimpleSelect<LMBCaracteristique> select = new LMBSimpleSelect(LMBCaracteristique.class, search.generateWhereClause());
        select.setOrderByClause("lib ASC");
        return UIFront.getListOf(select);
    }

    /**
     * Builds one join per characteristic, so an article must match every id and value pair; with
     * an empty list every variant article of the group matches.
     */
    public static List<LMBArticle> selectArticlesWithCaracs(LMBDeclinaisonGroupe groupe, List<ArticleCarac> caracs){
        //On rédige la requete qui devra selectionner les articles possédant toutes les caractéristiques.
        String query = "articles.id_article in ( select a.id_article from articles a";
        // Aliases start at ac1 so that each join gets its own name.
        for(int i=1; i<=caracs.size(); i++){
            String subQueryPart = "ac"+i;
            query += " join articles_caracs "+subQueryPart+" on a.id_article = "+subQueryPart+".id_article";
            query += " and " + subQueryPart+".id_carac = "+caracs.get(i-1).getIdCarac();
            // Values are escaped with sqlEscapeString; ids and the group key are numbers joined
            // into the query.
            query += " and " + subQueryPart+".valeur = "+DatabaseUtils.sqlEscapeString(caracs.get(i-1).getValue());
        }
        query += " where a.statut_declinaison = 1";
        query += " and a.id_declinaison_groupe = "+groupe.getKeyValue()+")";

        return UIFront.getListOf(new LMBSimpleSelect<>(ModelBridge.getInstance().getArticle(), query));
    }

    /**
     * Retourne les différentes valeurs possibles pour une déclinaison, compte tenu d'une ou plusieurs autres déclinaisons
     */
    public static List<String> getValuesDeclinaisonArticles(LMBDeclinaisonGroupe groupe, ArticleDeclinaison declinaisonToEval, ArticleCarac... otherDeclinaisons){
        List<String> retour = new ArrayList<>();
        //On parcours les valeurs possibles pour notre déclinaison
        for(String valeur : declinaisonToEval.getValues()){
            //Pour chaque valeur, on va vérifier qu'il existe des articles possédant cette déclinaison + les autres.
            //Ex : T-shirt Blanc XL
            //Valeur possible T-shirt XS, S, M, XL, XXL
            //Autre déclinaison choisie = blanc
            //On va donc vérifier qu'il existe bien des T-shirt blanc XXL, XL, XS, etc..

            String localQuery = "id_article IN" +
                    " (SELECT articles_caracs.id_article" +
                    " FROM articles_caracs" +
                    " WHERE articles_caracs.id_carac = " + declinaisonToEval.getIdCarac() +
                    " AND articles_caracs.valeur = " + DatabaseUtils.sqlEscapeString(valeur) + ")" +
                    " AND id_declinaison_groupe = " + groupe.getKeyValue();

            // Each other characteristic adds one more IN filter, so every added filter narrows the
            // result.
            for(ArticleCarac otherCarac : otherDeclinaisons){
                localQuery += " AND id_article IN" +
                        " (SELECT articles_caracs.id_article" +
                        " FROM articles_caracs" +
                        " WHERE articles_caracs.id_carac = " + otherCarac.getIdCarac() +
                        " AND articles_caracs.valeur = " + DatabaseUtils.sqlEscapeString(otherCarac.getValue()) + ")";
            }

            // A value is kept only if at least one article matches it together with all the other
            // characteristics; the result keeps the order of declinaisonToEval.
            if(QueryExecutor.getCountOf(new LMBArticle(), localQuery)>0){
                retour.add(valeur);
            }
        }

        return retour;
    }
}
