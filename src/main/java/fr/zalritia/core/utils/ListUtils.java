package fr.zalritia.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListUtils {

    /**
     * S'il existe au moins un élément en commun entre les deux listes.
     */
    public static  <T>boolean hastSameElement(List<T> l1, List<T> l2){
        boolean hasSameElement = false;
        for(T l1element : l1){
            for(T l2element : l2){
                if(Objects.equals(l1element, l2element)){
                    hasSameElement = true;
                    break;
                }
            }
        }
        return hasSameElement;
    }

    /**
     *
     * Retourne l'intersection de tous les éléments du tableau.
     *
     * (Insensible à l'ordre)
     * Si une liste est null, elle ne compte pas dans le croisement.
     *
     *
     * [
     *  [1, 2, 3, 4]
     *  [2, 3, 4]
     * ]
     * retourne [2,3,4]
     *
     * [
     *  [1, 2, 3, 4]
     *  [2, 3, 4]
     *  [5,6,7]
     * ]
     * retourne []
     *
     * @param tab: liste d'éléments
     * @return List
     */
    public static List<Long> intersect(List<List<Long>> tab){
        if(tab.size() == 0) return new ArrayList<>();

        /*
         *  On vide chaque itération le resultat pour ne travailler que sur les données communes entre les deux groupes de données
         */
        List<Long> resultat = tab.get(0);
        List<Long> commun = new ArrayList<>();

        for(int i = 1; i < tab.size(); i++){
            List<Long> depart = tab.get(i);
            if(depart != null && resultat == null){
                resultat = depart;
                continue;
            }
            if(depart != null){
                for(int a = 0; a < depart.size(); a++){
                    // Each element goes through GetterUtil.getLong before the contains test
                    // against the running result.
                    Long interet = GetterUtil.getLong(depart.get(a));
                    if(resultat.contains(interet)){
                        // Duplicates in the current list are kept. For example, [1,2] then [2,2]
                        // gives [2,2].
                        commun.add(interet);
                    }
                }
                resultat = commun;
                commun = new ArrayList<>();
            }
        }

        // With a single list, that same list instance is returned, not a copy.
        return resultat;
    }

}
