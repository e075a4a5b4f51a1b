/*
 * Works out how the product catalogue is laid out from two configuration values: the navigation
 * mode and the article image size. Both values are read through MappingManager on every call and
 * mapped to enums, with a fallback for unknown strings. The image size picks a density-scaled tile
 * width in getItemSize. getNbColumn divides the screen width by that tile width, and
 * getItemViewSize divides the screen width by that column count. These two results are kept in
 * static fields until notifySizes clears them. getNumColumns and getSizeRef give fixed per-size
 * values instead, and getNumColumns also depends on the navigation mode.
 */
package fr.zalritia.commons.activities.catalogue;

import android.content.Context;
import android.util.DisplayMetrics;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.utils.ViewUtils;

import java.math.BigDecimal;

public class CatalogueAffichageParams {
    /**
     * Cached column count; -1 means not computed yet. Both getNbColumn overloads and
     * getItemViewSize share it, and only notifySizes resets it.
     */
    private static int nbColumns = -1;
    private static int itemViewWidth = -1;

    /**
     * Each constant stores the exact configuration string that getModeNavigation matches to select
     * it.
     */
    public enum NavigationMode{
        BARRE_CATEGORIE ("rovercash_catalogue_mode_navigation_categs"),
        FAVORIS ("rovercash_catalogue_mode_navigation_favoris"),
        ICONES ("rovercash_catalogue_mode_navigation_icones"),
        HORIZONTAL ("rovercash_catalogue_mode_navigation_horizontal"),
        DOSSIER ("rovercash_catalogue_mode_navigation_dossier");

        private String name = "";

        NavigationMode(String name){
            this.name = name;
        }

        public String getName(){
            return name;
        }

        /**
         * Reads the configuration again on every call, so a changed setting takes effect at once.
         */
        public static boolean currentModeIs(NavigationMode mode){
            return getModeNavigation() == mode;
        }

    }

    public enum CatalogueItemSize{
        NO_IMAGE("rovercash_no_article_image"),
        VERY_SMALL ("rovercash_article_image_size_very_small"),
        SMALL ("rovercash_article_image_size_small"),
        MEDIUM ("rovercash_article_image_size_medium"),
        BIG ("rovercash_article_image_size_big");

        private String name = "";

        CatalogueItemSize(String name){
            this.name = name;
        }

        public String getName(){
            return name;
        }
    }

    /**
     * Any unrecognised value falls back to BARRE_CATEGORIE. The value must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    public static NavigationMode getModeNavigation(){
        String variable = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_CATALOGUE_MODE_NAVIGATION);
        switch (variable) {
            case "rovercash_catalogue_mode_navigation_categs":
                return NavigationMode.BARRE_CATEGORIE;

            case "rovercash_catalogue_mode_navigation_favoris":
                return NavigationMode.FAVORIS;

            case "rovercash_catalogue_mode_navigation_icones":
                return NavigationMode.ICONES;

            case "rovercash_catalogue_mode_navigation_horizontal":
                return NavigationMode.HORIZONTAL;

            case "rovercash_catalogue_mode_navigation_dossier":
                return NavigationMode.DOSSIER;
        }
        return NavigationMode.BARRE_CATEGORIE;
    }

    /**
     * COLUMNS values feed getNumColumns, REF values feed getSizeRef, and SIZE_IMAGE values are in
     * dp and are multiplied by the screen density in getItemSize.
     */
    private static final int BIG_COLUMNS = 2;
    private static final int BIG_REF= 9;
    private static final int BIG_SIZE_IMAGE = 300;
    private static final int MEDIUM_COLUMNS = 3;
    private static final int MEDIUM_REF= 7;
    private static final int MEDIUM_SIZE_IMAGE = 200;
    private static final int SMALL_COLUMNS = 4;
    private static final int SMALL_REF= 5;
    private static final int SMALL_SIZE_IMAGE = 150;
    private static final int VERY_SMALL_COLUMNS = 5;
    private static final int VERY_SMALL_REF= 3;
    private static final int VERY_SMALL_SIZE_IMAGE = 120;

    /**
     * An unrecognised value gives MEDIUM, the same result as the explicit medium string.
     */
    public static CatalogueItemSize getCatalogueItemSize(){
        String variable = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_IMAGE_SIZE);
        switch (variable) {
            case "rovercash_no_article_image":
                return CatalogueItemSize.NO_IMAGE;

            case "rovercash_article_image_size_small":
                return CatalogueItemSize.SMALL;

            case "rovercash_article_image_size_very_small":
                return CatalogueItemSize.VERY_SMALL;

            case "rovercash_article_image_size_big":
                return CatalogueItemSize.BIG;

            case "rovercash_article_image_size_medium":
                return CatalogueItemSize.MEDIUM;
            default:
                return CatalogueItemSize.MEDIUM;

        }
    }

    /**
     * Call this after the image size setting or the screen width changes; otherwise the cached
     * values from the first computation keep being returned.
     */
    public static void notifySizes(){
        itemViewWidth = -1;
        nbColumns = -1;
    }

    public static int getItemViewSize(Context context) {
        return getItemViewSize(context,1.f);
    }

    /**
     * Example: width 1080 px, pourcent 1, 2 columns gives 1080 / 2 = 540. Once cached, later calls
     * return 540 whatever context or pourcent they pass.
     */
    public static int getItemViewSize(Context context,float pourcent) {
        if (itemViewWidth < 0) {
            BigDecimal correctedScreenWidth = new BigDecimal(ViewUtils.getScreenWidth(context)*pourcent);
            // This shares the nbColumns cache, so the pourcent used here only matters if the
            // columns were not computed yet. A zero result is treated as one column.
            int nbColumns = getNbColumn(context,pourcent);
            itemViewWidth = correctedScreenWidth.intValue() / Math.max(1, nbColumns);
        }
        return itemViewWidth;
    }

    public static int getNbColumn(Context context){
        return getNbColumn(context, 1.f);
    }

    /**
     * Example: width 1080 px, density 2.0, MEDIUM gives a 400 px tile, and 1080 / 400 = 2 after
     * integer division. With pourcent 0.5 it becomes 540 / 400 = 1.
     */
    public static int getNbColumn(Context context, float pourcent) {
        if (nbColumns < 0) {
            BigDecimal screenWidth = new BigDecimal(ViewUtils.getScreenWidth(context));
            // intValue truncates the scaled width toward zero before the division.
            BigDecimal correctedScreenWidth = screenWidth.multiply(new BigDecimal(pourcent));
            int itemViewSize;
            itemViewSize = getItemSize(context);
            nbColumns = correctedScreenWidth.intValue() / itemViewSize;
        }
        return nbColumns;
    }

    /**
     * Converts the dp tile width to pixels, with the cast truncating the result. Example: SMALL at
     * density 1.5 gives 150 * 1.5 = 225 px. NO_IMAGE uses the VERY_SMALL width.
     */
    public static int getItemSize(Context context){
        int size;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (getCatalogueItemSize()){
            case NO_IMAGE:
                size = (int) (VERY_SMALL_SIZE_IMAGE * metrics.density);
                break;
            case VERY_SMALL:
                size = (int) (VERY_SMALL_SIZE_IMAGE * metrics.density);
                break;
            case SMALL:
                size = (int) (SMALL_SIZE_IMAGE * metrics.density);
                break;
            case MEDIUM:
                size = (int) (MEDIUM_SIZE_IMAGE * metrics.density);
                break;
            case BIG:
                size = (int) (BIG_SIZE_IMAGE * metrics.density);
                break;
            default:
                size = (int) (MEDIUM_SIZE_IMAGE * metrics.density);
                break;
        }
        return size;
    }

    /**
     * Does not depend on screen width. When the category bar is the navigation mode, one column is
     * taken off, so BIG gives 2 - 1 = 1 and VERY_SMALL gives 5 - 1 = 4.
     */
    public static int getNumColumns(){
        boolean isSidebar = NavigationMode.currentModeIs(NavigationMode.BARRE_CATEGORIE);
        int columns;
        switch (getCatalogueItemSize()){
            case NO_IMAGE:
                columns = VERY_SMALL_COLUMNS - (isSidebar?1:0);
                break;
            case VERY_SMALL:
                columns = VERY_SMALL_COLUMNS - (isSidebar?1:0);
                break;
            case SMALL:
                columns = SMALL_COLUMNS - (isSidebar?1:0);
                break;
            case MEDIUM:
                columns = MEDIUM_COLUMNS - (isSidebar?1:0);
                break;
            case BIG:
                columns = BIG_COLUMNS - (isSidebar?1:0);
                break;
            default:
                columns = MEDIUM_COLUMNS - (isSidebar?1:0);
                break;
        }
        return columns;
    }

    /**
     * NO_IMAGE shares the VERY_SMALL value, and MEDIUM falls through to the final return.
     */
    public static int getSizeRef(){
        switch (getCatalogueItemSize()){
            case SMALL:
                return SMALL_REF;
            case BIG:
                return BIG_REF;
            case VERY_SMALL:
            case NO_IMAGE:
                return VERY_SMALL_REF;
        }
        return MEDIUM_REF;
    }
}
