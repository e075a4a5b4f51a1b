/*
 * Models a valuation unit read from the articles_valorisations table, such as quantity, weight,
 * time or length. Each unit has singular and plural labels, an abbreviation and a default number
 * of decimals for quantities. The nested Liste class keeps a static cache keyed by id, filled from
 * the database on first use and emptied by clear. getByID loads the cache if needed and falls back
 * to a built-in unit when the id is unknown.
 */
package fr.zalritia.core.model.articles;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LMBArticlesValorisations extends LMBMetaModel {
    public enum Groupe{
        Quantite,
        Poids,
        Temps,
        Longueur,
        Surface,
        Volume,
        None;

        /**
         * valueOf throws for a null or unrecognised name, and the catch turns that into None.
         * Matching is case-sensitive: "Poids" gives Poids, but "poids" gives None.
         */
        static Groupe get(String value){
            try{
                return Groupe.valueOf(value);
            }catch (Exception e){
                return None;
            }
        }
    }
    public static final String SQL_TABLE = "articles_valorisations";
    public static final String PRIMARY = "id_valorisation";
    public static final String REF = "ref_valorisation";
    public static final String GROUPE = "groupe";
    public static final String LIB = "lib";
    public static final String LIBS = "libs";
    public static final String ABREV = "abrev";
    public static final String DEFAUT_QTE_NB_DECIMALES = "defaut_qte_nb_decimales";
    public static final String ORDRE = "ordre";
    public static final String ACTIF = "actif";
    public static final String SYSTEME = "systeme";
    public static final String AFFICHAGE = "affichage";
    public static final String MUST_BE_EDITED = "valorisation_must_be_edited";

    public String getAbrev(){
        return this.getDataAsString(ABREV);
    }

    public int getQteNbDecimales(){
        return this.getDataAsInt(DEFAUT_QTE_NB_DECIMALES);
    }

    public Groupe getGroupe(){
        String label = this.getDataAsString(LMBArticlesValorisations.GROUPE);
        return Groupe.get(label);
    }

    public String getLibelle(){
        return this.getDataAsString(LMBArticlesValorisations.LIB);
    }

    public String getLibelles(){
        return this.getDataAsString(LMBArticlesValorisations.LIBS);
    }

    /**
     * Picks the singular label for quantities up to and including one and the plural above, so 0
     * and 1 give lib while 1.5 gives libs. qte must not be null, since compareTo is called on it.
     */
    public String getLibelle(BigDecimal qte){
        return this.getDataAsString((qte.compareTo(BigDecimal.ONE)<=0)?LMBArticlesValorisations.LIB:LMBArticlesValorisations.LIBS);
    }

    /**
     * Only the value 1 counts as shown; any other affichage value, 0 included, gives false.
     */
    public boolean isShown(){
        return this.getDataAsInt(LMBArticlesValorisations.AFFICHAGE) == 1;
    }

    @Override
    public String toString(){
        // Prints as a slash followed by the abbreviation, so pce gives /pce.
        return "/"+getAbrev();
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                REF,
                GROUPE,
                LIB,
                LIBS,
                ABREV,
                DEFAUT_QTE_NB_DECIMALES,
                ORDRE,
                ACTIF,
                SYSTEME,
                AFFICHAGE
        };
    }

    @Override
    public String getEvtModelName() {
        return "valorisation";
    }



    public static class Liste{
        private static LinkedHashMap<Long, LMBArticlesValorisations> liste;
        /**
         * Returned by getByID for any id absent from the cache. Its key is never set in this
         * block.
         */
        private static LMBArticlesValorisations DEFAULT_UNITE = new LMBArticlesValorisations();

        static{
            DEFAULT_UNITE.setData(LMBArticlesValorisations.REF, "unite");
            DEFAULT_UNITE.setData(LMBArticlesValorisations.GROUPE, "Quantité");
            DEFAULT_UNITE.setData(LMBArticlesValorisations.LIB, "Unité");
            DEFAULT_UNITE.setData(LMBArticlesValorisations.LIBS, "Unit");
            DEFAULT_UNITE.setData(LMBArticlesValorisations.ABREV, "pce");
            DEFAULT_UNITE.setData(LMBArticlesValorisations.DEFAUT_QTE_NB_DECIMALES, 2);
            DEFAULT_UNITE.setData(LMBArticlesValorisations.ORDRE, 1);
            DEFAULT_UNITE.setData(LMBArticlesValorisations.ACTIF, 1);
            DEFAULT_UNITE.setData(LMBArticlesValorisations.SYSTEME, 1);
        }

        /**
         * On the first call after start or clear, the list from the database is returned as is and
         * also copied into the cache in order. Later calls return a new list built from the cache,
         * or an empty list if that copy throws.
         */
        public static List<LMBArticlesValorisations> get() {
            if (liste == null) {
                List<LMBArticlesValorisations> f = UIFront.getListOf(LMBArticlesValorisations.class);
                liste = new LinkedHashMap<>();
                for (LMBArticlesValorisations dt : f) {
                    liste.put(dt.getKeyValue(), dt);
                }
                return f;
            } else {
                try {
                    return new ArrayList<>(liste.values());
                }catch (Exception e){

                }
                return new ArrayList<>();
            }
        }

        /**
         * Setting the field to null makes the next get or getByID reload from the database.
         */
        public static void clear(){
            if(liste!=null){
                liste.clear();
                liste = null;
            }
        }

        /**
         * get() is called only to fill the cache, which guarantees liste is not null on the next
         * line.
         */
        public static LMBArticlesValorisations getByID(long pref){
            get();
            if(liste.containsKey(pref)){
                return liste.get(pref);
            }
            return DEFAULT_UNITE;
        }
    }

}
