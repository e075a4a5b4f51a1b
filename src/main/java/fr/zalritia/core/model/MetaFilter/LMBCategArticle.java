/*
 * Models one row of the "catalogue_categories" table, keeping its columns in the key/value data
 * map inherited from LMBMetaModelPhoto, and serves as a category filter on articles. Each
 * category's tree position is stored twice: as a parent id plus depth, and as nested-set bounds
 * (ARBRE_GAUCHE/ARBRE_DROIT). The bound-based queries find descendants and ancestors in SQL, while
 * getAllChildrenInList walks parent ids in memory. save() runs checkParams() first to normalise
 * the parent, depth and ordering before the inherited save. The nested LMBCategIcon keeps a static
 * icon registry that init() must fill before any icon ref is read or written.
 */
package fr.zalritia.core.model.MetaFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.images.LMBGenericImageSaver;
import fr.zalritia.core.images.LMBImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaFilter;
import fr.zalritia.core.model.LMBMetaModelPhoto;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBCategArticle extends LMBMetaModelPhoto implements LMBMetaFilter<LMBArticle>, Comparable<LMBCategArticle>, WithLmUuid {

    /**
     * Table and column names used by getDBModel and by the hand-built SQL clauses further down.
     */
    public static final String SQL_TABLE = "catalogue_categories";
    public static final String LIBELLE = "lib" ;
    public static final String IMAGE = "image" ;
    public static final String URL_IMAGE = "url_image" ;
    public static final String TYPE_MIME_IMAGE = "type_mime_image" ;
    public static final String STATUT_IMAGE = "statut_image" ;
    public static final String REF_IMAGE = "ref_image" ;
    public static final String PRIMARY = "id_catalogue_categorie" ;
    public static final String PARENT_ID_CATALOGUE_CATEGORIE = "parent_id_catalogue_categorie" ;
    public static final String ORDRE_GENERAL = "ordre_general";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String COLOR = "color";
    public static final String PROFONDEUR = "profondeur" ;
    public static final String ARBRE_GAUCHE = "arbre_gauche" ;
    public static final String ARBRE_DROIT = "arbre_droit";
    public static final String REF_ERP = "ref_erp";
    public static final String REF_SYSTEM = "ref_system";
    public static final String REF_ICONE = "ref_icone" ;
    public static final String REF_COULEUR_TEXTE = "ref_couleur_texte";
    public static final String REF_INTERNE = "ref_interne";
    public static final String ACTIF = "actif";
    public static final String DEFAUT_STOCK_NB_DECIMALES = "defaut_qte_nb_decimales";
    public static final String DEFAUT_PRICE_NB_DECIMALES = "defaut_price_nb_decimales";
    public static final String ID_VALORISATION = "id_valorisation";

    /**
     * UI state only: neither flag is listed in getDBModel, so both travel only through the parcel,
     * written after the superclass fields.
     */
    private boolean selected;
    private boolean expanded = false;

    public static final String PHOTO_CATEGORIE_PREFIX = "categ_";

    /**
     * Builds the category photo path from the id alone, so it needs no instance; id 12 gives
     * "<media dir>/photo_categ_12.png".
     */
    public static String generatePath(Context ct, int id) {
        String fileName = "photo_" + PHOTO_CATEGORIE_PREFIX + id + ".png";
        File mediaStorageDir = getMediaStorageDir(ct);
        return mediaStorageDir.getPath() + File.separator + fileName;
    }

    /**
     * Link table between articles and categories, queried by hasArticles, getCountArticles,
     * isEmpty and the article id getters.
     */
    public static String getSqlLiaisonTableName() {
        return "articles_categories";
    }

    public LMBCategArticle(){

    }

    public LMBCategArticle(HashMap<String, Object> params) {
        super(params);
    }

    @Override
    public String generateSimplePhotoName() {
        // The name derives from the key value, e.g. key 7 gives PHOTO_NAME_PREFIX + "categ_7.png".
        return PHOTO_NAME_PREFIX + PHOTO_CATEGORIE_PREFIX + getKeyValue() + ".png";
    }

    @Override
    public long getIdPhoto() {
        return getKeyValue();
    }

    @Override
    public void setNameFichier(String nameFichier) {
        setData(REF_IMAGE, nameFichier);
    }

    @Override
    public void setImage(String image) {
        setData(IMAGE, image);
    }

    @Override
    public void setStatut(String statut) {
        setData(STATUT_IMAGE, statut);
    }

    @Override
    public String getFullSizeImgPath() {
        // Joins the active profile's photo directory with the file name stored in REF_IMAGE by
        // setNameFichier.
        return getPhotoDirectoryPathDisk(ProfileHolder.getInstance().getActiveProfile(), false) + File.separator + getDataAsString(REF_IMAGE);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return "categorie_article";
    }

    @Override
    public String toString(){
        // The label is turned into a resource key by lowercasing it and replacing "é" with "e"
        // ("Entrées" becomes "entrees"); when no string is found for that key, the raw label is
        // shown.
        String lib = CommonsCore.getResourceString(getDataAsString(LIBELLE).toLowerCase().replace("é", "e"));
        if(lib.isEmpty()) lib = getDataAsString(LIBELLE);
        return lib;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public Map<String, Object> getParams() {
        return getAllDatas();
    }

    @Override
    public String[] getDBModel() {
        // Persisted columns only; the UUID column name comes from the base class, and
        // selected/expanded are left out.
        return new String[]{
                LIBELLE,
                PARENT_ID_CATALOGUE_CATEGORIE,
                ARBRE_GAUCHE,
                ARBRE_DROIT,
                PROFONDEUR,
                ORDRE_GENERAL,
                ACTIF,
                COLOR,
                REF_ERP,
                REF_SYSTEM,
                REF_ICONE,
                ORDRE_PREPARATION,
                REF_COULEUR_TEXTE,
                REF_IMAGE,
                IMAGE,
                URL_IMAGE,
                STATUT_IMAGE,
                TYPE_MIME_IMAGE,
                LMBCategArticle.REF_INTERNE,
                getUuidCol(),
                DEFAUT_STOCK_NB_DECIMALES,
                ID_VALORISATION,
                DEFAUT_PRICE_NB_DECIMALES
        };
    }

    @Override
    public boolean matches(LMBArticle data) {
        // An article matches either through its own single category column or through the
        // id_catalogue_categories list checked below.
        if(data.getDataAsLong(PRIMARY) == getKeyValue()){
            return true;
        }
        try {
            // A JSON value such as "[3,7]" is read as an array; a plain "3,7" fails to parse and
            // falls through to the comma split in the catch block.
            JSONArrayParcelable categsArticle = new JSONArrayParcelable(data.getDataAsString("id_catalogue_categories"));
            for (int i = 0; i < categsArticle.length(); i++) {
                if(GetterUtil.getLong(categsArticle.get(i)) == getKeyValue()) return true;
            }
        } catch (Exception e) {
            //L'Array n'a pas un format valide (Chaine de caractères séparés par une ,)
            String[] categsArticle = data.getDataAsString("id_catalogue_categories").split(",");
            // Each comma-separated piece is converted with GetterUtil.getLong and compared with
            // this category's key.
            for (int i = 0; i < categsArticle.length; i++) {
                if(GetterUtil.getLong(categsArticle[i]) == getKeyValue()) return true;
            }
        }
        return false;
    }

    @Override
    public int getIdRefType() {
        return 2;
    }

    @Override
    public String getFilterName() {
        return getDataAsString(LIBELLE);
    }

    public boolean isSameAs (LMBCategArticle item){
        // Compares the label case-insensitively and the depth, never the ids, so two same-named
        // categories at equal depth under different parents count as the same.
        return item != null && StringUtils.equalsIgnoreCase(this.getDataAsString(LIBELLE), item.getDataAsString(LIBELLE)) && this.getProfondeur() == item.getProfondeur();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order must match the reads in the Parcel constructor: superclass state, then
        // selected, then expanded.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
    }

    @Override
    public void setSelected(boolean isSelected){
        selected = isSelected;
    }

    @Override
    public boolean isSelected(){
        return selected;
    }

    public void setExpanded(boolean isExpanded){
        expanded = isExpanded;
    }

    public boolean isExpanded(){
        return expanded;
    }

    public void setArbreDroit(int arbreDroit){
        setData(ARBRE_DROIT, arbreDroit);
    }
    /**
     * Despite the parameter name, the value is stored as the left bound (ARBRE_GAUCHE).
     */
    public void setArbreGauche(int arbreDroit){
        setData(ARBRE_GAUCHE, arbreDroit);
    }
    public int getArbreGauche(){
        return getDataAsInt(ARBRE_GAUCHE);
    }
    public int getArbreDroit(){
        return getDataAsInt(ARBRE_DROIT);
    }

    public void setIconResID(int resID){
        // Stores the icon's registry ref, not the resource id; a resource missing from
        // LMBCategIcon stores "".
        setData(REF_ICONE, LMBCategIcon.getIconRefByResID(resID));
    }

    public int getIconResID(){
        // Returns -1 when no ref is stored, and also when the stored ref is not in the registry.
        if(getData(REF_ICONE) != null){
            return LMBCategIcon.getResIconByRef(getDataAsString(REF_ICONE));
        } else {
            return -1;
        }
    }

    public String getRefImage() {
        return getDataAsString(REF_IMAGE);
    }
    public void setRefImage(String ref_image) {
        setData(REF_IMAGE, ref_image);
    }

    public String getUrlImage() {
        return getDataAsString(URL_IMAGE);
    }

    public int getOrdrePreparation(){
        return getDataAsInt(ORDRE_PREPARATION);
    }
    public void setOrdrePreparation(int ordrePreparation){
        setData(ORDRE_PREPARATION, ordrePreparation);
    }

    public void setCouleurTextResID(int couleurTextResID){
        // Only the black colour resources map to Color.BLACK; any other resource stores -1, which
        // getTextColor treats as "use the default".
        setData(REF_COULEUR_TEXTE, getCouleurByResID(couleurTextResID));
    }

    private int getCouleurByResID(int resID){
        if(resID == R.color.black || resID ==  android.R.color.black){
            return Color.BLACK;
        } else {
            return -1;
        }
    }

    public int getTextColor(){
        int couleur = getDataAsInt(REF_COULEUR_TEXTE);
        // si la couleur du texte est par défaut
        if(couleur == -1){
            // The default text colour follows the catalogue navigation display variable: black
            // when it is "active_images", white otherwise.
            if ( MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION).equals("active_images") ){
                couleur = Color.BLACK;
            } else {
                couleur = Color.WHITE;
            }
        }
        return couleur;
    }

    public boolean isRefSystem(){
        // Any non-empty REF_SYSTEM marks a system category; getRefSystem returns null for all
        // others.
        String typePromo = getDataAsString(REF_SYSTEM);
        return typePromo.length() > 0;
    }
    public String getRefSystem(){
        if(isRefSystem()){
            return getDataAsString(REF_SYSTEM);
        } else {
            return null;
        }
    }

    public String getRefInterne(){
        return getDataAsString(REF_INTERNE);
    }

    /**
     * @return Tous les descendants actifs de cette catégorie
     */
    public List<LMBCategArticle> getAllChildren() {
        // Skips the query entirely when no active direct child exists. Otherwise it loads every
        // other category and resolves descendants in memory by parent id.
        if (!hasChildren(true)) {
            return new ArrayList<>(0);
        }
        String whereAll = PRIMARY + " != " + getKeyValue();
        return getAllChildrenInList(UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, whereAll)));
    }

    /**
     * @param categs Catégories parmi lesquelles chercher les descendants
     * @return Les descendants de cette catégorie trouvés dans la liste
     */
    public List<LMBCategArticle> getAllChildrenInList(List<LMBCategArticle> categs) {
        // Keeps only categories deeper than this one, picks out the direct children by parent id,
        // then recurses into each child with that smaller list. Example: id 5 at depth 1, list
        // holds id 8 (depth 2, parent 5) and id 9 (depth 3, parent 8); direct = [8], recursion on
        // 8 finds [9], and on 9 finds nothing, giving [8, 9].
        List<LMBCategArticle> directChildren = new ArrayList<>();
        List<LMBCategArticle> deeperCategs = new ArrayList<>();
        int profondeur = getDataAsInt(PROFONDEUR);
        int idCateg = getDataAsInt(PRIMARY);
        for (LMBCategArticle categ : categs) {
            if (categ.getDataAsInt(PROFONDEUR) > profondeur) {
                deeperCategs.add(categ);
                if (categ.getDataAsInt(PARENT_ID_CATALOGUE_CATEGORIE) == idCateg) {
                    directChildren.add(categ);
                }
            }
        }
        if (!deeperCategs.isEmpty()) {
            List<LMBCategArticle> allChildren = new ArrayList<>(directChildren);
            for (LMBCategArticle child : directChildren) {
                allChildren.addAll(child.getAllChildrenInList(deeperCategs));
            }
            return allChildren;
        }
        return directChildren;
    }

    /**
     * Reads back what writeToParcel wrote, in the same order.
     */
    private LMBCategArticle(Parcel in) {
        super(in);
        this.selected = in.readByte() != 0;
        this.expanded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LMBCategArticle> CREATOR = new Parcelable.Creator<LMBCategArticle>() {
        @Override
        public LMBCategArticle createFromParcel(Parcel source) {
            return new LMBCategArticle(source);
        }

        @Override
        public LMBCategArticle[] newArray(int size) {
            return new LMBCategArticle[size];
        }
    };

    @Override
    public LMBEvent.Type save(boolean parallele) {
        // Parent, depth and order are normalised before the inherited save persists the row.
        checkParams();
        return super.save(parallele);
    }

    public void checkParams(){
        // The current highest ORDRE_GENERAL in the table, used as the base for a category that has
        // no order yet.
        int idOfCatArticleCourant = (int) QueryExecutor.getMax(LMBCategArticle.ORDRE_GENERAL, "FROM " + LMBCategArticle.SQL_TABLE);
        // A parent id of zero or below makes this a root: depth 0, with the parent forced to 0.
        if(getCategParentId() <= 0){
            // Cette categorie n'a pas de parent direct, donc on repasse à 0 pour la profondeur
            setData(LMBCategArticle.PROFONDEUR, 0);
            setCategParent(0L);
        } else {
            // On trouve les infos de la categ parent
            LMBCategArticle parent = (LMBCategArticle) UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, getCategParentId()));
            // on set la profondeur de la cat courante selon la profondeur du parent
            if( parent != null ){
                // A child sits one level below its parent; if the parent row is not found, the
                // depth is left as it was.
                setData(LMBCategArticle.PROFONDEUR, parent.getDataAsInt(LMBCategArticle.PROFONDEUR) + 1);
            }
        }
        // On gére la valeur de l'ordre pour ne pas avoir null
        int ordreNewCateg = getOrdreGeneral();
        // A negative order puts the category after all others, e.g. a table maximum of 14 gives
        // 15. ordreNewCateg keeps the value read before this replacement.
        if (ordreNewCateg < 0) {
            setData(LMBCategArticle.ORDRE_GENERAL, idOfCatArticleCourant + 1);
        }

        // For a row that already exists, a change of order is passed to
        // CategArticleUtils.updateCategOrder as (stored order, new order) so other categories are
        // reordered.
        if(getKeyValue() > 0){
            LMBCategArticle categ = (LMBCategArticle) UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, getKeyValue()));
            if(ordreNewCateg != categ.getOrdreGeneral()){
                CategArticleUtils.updateCategOrder(categ.getOrdreGeneral(), ordreNewCateg);
            }
        }
    }

    public boolean isCategFavoris(Context context){
        // Both pseudo-categories have key 0, so they are told apart by their translated label.
        return getKeyValue() == 0 && getLibelle(context).equals(CommonsCore.getResourceString(context, R.string.articles_favoris));
    }
    public boolean isCategAll(Context context){
        return getKeyValue() == 0 && getLibelle(context).equals(CommonsCore.getResourceString(context, R.string.tout_afficher));
    }

    public static LMBCategArticle getCategFavoris(Context context){
        // An in-memory pseudo-category for favourites, with key 0 and a black colour; it is never
        // saved.
        LMBCategArticle fav = new LMBCategArticle();
        fav.setKeyValue(0L);
        fav.setData(LMBCategArticle.LIBELLE, context.getResources().getString(R.string.articles_favoris));
        fav.setColor(Color.BLACK);
        return fav;
    }

    public static LMBCategArticle getCategAll(Context context){
        LMBCategArticle allCateg = new LMBCategArticle();
        allCateg.setKeyValue(0L);
        // Depth -1 and bounds from 0 to Integer.MAX_VALUE make the bound-based queries in
        // getAllChildren(boolean) take in every category.
        allCateg.setProfondeur(-1);
        allCateg.setData(LMBCategArticle.LIBELLE, context.getResources().getString(R.string.tout_afficher));
        allCateg.setArbreGauche(0);
        allCateg.setArbreDroit(Integer.MAX_VALUE);
        return allCateg;
    }

    public void setLibelle(String libelle){
        setData(LMBCategArticle.LIBELLE, libelle);
    }

    /**
     * Renvoie le libellé de la categ, traduit avec le contexte global
     * @see #getLibelle(Context)
     */
    @Deprecated
    public String getLibelle(){
        // Same lookup as getLibelle(Context), using the global context.
        return getLibelle(CommonsCore.getContext());
    }
    public String getLibelle(Context context){
        String lib = getDataAsString(LIBELLE);
        // Uses the same resource-key derivation as toString, with an explicit context.
        lib = lib.toLowerCase().replace("é", "e");
        lib = CommonsCore.getResourceString(context, lib);
        if(lib.isEmpty()) lib = getDataAsString(LIBELLE);
        return lib;
    }

    public void setColor(int color){
        // Stores the colour as hex without its alpha byte: Color.BLACK (0xFF000000) gives
        // "ff000000", then "000000".
        setData(COLOR, Integer.toHexString(color).substring(2));
    }
    public void effaceColor(){
        setData(COLOR, "");
    }

    public int getColor() {
        return getColor(Color.WHITE);
    }

    public int getColor(int defaultColor) {
        String colorString = getDataAsString(LMBCategArticle.COLOR);
        int color = defaultColor;
        if(StringUtils.isNotBlank(colorString)){
            // Puts the alpha back as fully opaque: "000000" becomes "#ff000000". A blank value
            // gives the default (white for getColor()).
            color = Color.parseColor("#ff" + colorString);
        }
        return color;
    }
    public void setOrdreGeneral(int ordreGeneral){
        setData(ORDRE_GENERAL, ordreGeneral);
    }

    /**
     * @return Id de la catégorie parente
     */
    public long getCategParentId() {
        return getDataAsLong(PARENT_ID_CATALOGUE_CATEGORIE);
    }

    /**
     * @param parentID Id de la catégorie parente
     */
    public void setCategParent(long parentID) {
        // Negative ids are clamped to 0, which checkParams treats as a root.
        if(parentID < 0) parentID = 0L;
        setData(PARENT_ID_CATALOGUE_CATEGORIE, parentID);
    }

    public void setProfondeur(int p) {
        setData(PROFONDEUR, p);
    }

    public int getProfondeur() {
        return getDataAsInt(PROFONDEUR);
    }

    public int getOrdreGeneral() {
        return getDataAsInt(ORDRE_GENERAL);
    }
    public void setActif(Boolean actif) {
        // Stored as 1/0; hasChildren also accepts the text form 'true' in this column.
        setData(ACTIF, (actif) ? 1 : 0);
    }
    public String getActif() {
        return getDataAsString(ACTIF);
    }

    public static void saveNewCateg(LMBCategArticle newCateg, CategArticleUtils.OnOrderEnded listener) {
        saveNewCateg(newCateg, 0L, listener);
    }

    public static void saveNewCateg(LMBCategArticle newCateg, Long parentId, final CategArticleUtils.OnOrderEnded listener) {
        // Sets the parent and active flag before saveAndSend, then runs
        // CategArticleUtils.recalculerTout and reports to the caller only when that task's onEnded
        // fires; onStart does nothing.
        newCateg.setCategParent(parentId);
        newCateg.setActif(true);
        newCateg.saveAndSend();
        CategArticleUtils.recalculerTout(new CategArticleUtils.taskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnded() {
                listener.onEnded();
            }
        });
    }

    public int getIndexParentInList(List<LMBCategArticle> categs) {
        // Returns the index of the first list entry whose key is the parent id; roots (parent 0)
        // and parents missing from the list give -1.
        int parentID = getDataAsInt(PARENT_ID_CATALOGUE_CATEGORIE);
        if (parentID > 0) {
            for (int i = 0; i < categs.size(); i++) {
                if(categs.get(i).getKeyValue() == parentID){
                    return i;
                }
            }
        }
        return -1;
    }



    /**
     * @return Les enfants directs actifs de cette catégorie, triés par ordre général
     */
    public List<LMBCategArticle> getDirectChildren(){
        // Active direct children only, sorted by ORDRE_GENERAL.
        return UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class,
                PARENT_ID_CATALOGUE_CATEGORIE + " = " + getKeyValue() + " AND " + ACTIF + " != 0",
                ORDRE_GENERAL + " ASC ", ""));
    }
    /**
     * @return La catégorie parent directe de cette catégorie
     */
    public LMBCategArticle getDirectParent(){
        // For a root the parent id is 0, so the lookup is by id 0.
        return (LMBCategArticle) UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, getCategParentId()));
    }

    /**
     * @param inclusive Doit on considérer que cette catégorie est aussi enfant ?
     * @return La liste des enfants de cette catégorie
     */
    public List<LMBCategArticle> getAllChildren(boolean inclusive){
        // Nested-set rule: a descendant's bounds lie inside this one's. With bounds 2..9 and
        // inclusive false, rows 3..4 and 5..8 are returned; with inclusive true, 2..9 itself is
        // returned too.
        String gtOp = (inclusive ? " >= " : " > ");
        String ltOp = (inclusive ? " <= " : " < ");

        int arbre_gauche = getArbreGauche();
        int arbre_droit = getArbreDroit();

        String whereAll = ARBRE_GAUCHE + gtOp + arbre_gauche + " AND " + ARBRE_DROIT + ltOp + arbre_droit;
        LMBSimpleSelect simpleSelect = new LMBSimpleSelect(LMBCategArticle.class, whereAll, ORDRE_GENERAL + " ASC ", "");

        return UIFront.getListOf(simpleSelect);
    }

    /**
     * @param inclusive Doit on considérer que cette catégorie est aussi enfant ?
     * @return Le nombre d'enfants global de cette catégorie
     */
    public long getAllChildrenCount(boolean inclusive) {
        // Same bound condition as getAllChildren(boolean), but counted in SQL instead of loading
        // rows.
        String gtOp = inclusive ? " >= " : " > ";
        String ltOp = inclusive ? " <= " : " < ";

        int arbre_gauche = getArbreGauche();
        int arbre_droit = getArbreDroit();

        String whereAll = ARBRE_GAUCHE + gtOp + arbre_gauche + " AND " + ARBRE_DROIT + ltOp + arbre_droit;

        return QueryExecutor.getCountOf(SQL_TABLE, whereAll);
    }

    /**
     * @param inclusive Doit on considérer que cette catégorie est aussi parent ?
     * @return La liste des catégorie parent de cette catégorie
     */
    public List<LMBCategArticle> getAllParents(boolean inclusive){
        // The bound comparisons are reversed: ancestors enclose this category, so a category at
        // 3..4 finds 2..9. With inclusive true, the category itself is also returned.
        String gtOp = (inclusive ? " >= " : " > ");
        String ltOp = (inclusive ? " <= " : " < ");

        int arbre_gauche = getArbreGauche();
        int arbre_droit = getArbreDroit();

        String whereAll = ARBRE_GAUCHE + ltOp + arbre_gauche + " AND " + ARBRE_DROIT + gtOp + arbre_droit;
        LMBSimpleSelect simpleSelect = new LMBSimpleSelect(LMBCategArticle.class, whereAll, ORDRE_GENERAL + " ASC ", "");

        return UIFront.getListOf(simpleSelect);
    }

    /**
     * @param withMe Renvoie id de cette catégorie comprise
     * @return Tableau contenant les ID de cette categories et tout ses enfants
     */
    public Long[] initChildrenId(boolean withMe){
        // Collects distinct ids from the nested-set query; when the query returns nothing, the
        // category's own id is returned even if withMe is false, so the array is never empty.
        List<LMBCategArticle> allChildCateg = getAllChildren(withMe);
        List<Long> idList = new ArrayList<>();
        if(!allChildCateg.isEmpty()){
            for (LMBCategArticle categArticle : allChildCateg) {
                long idCateg = categArticle.getKeyValue();
                if(!idList.contains(idCateg)){
                    idList.add(idCateg);
                }
            }
        } else {
            idList.add(getKeyValue());
        }
        return idList.toArray(new Long[idList.size()]);
    }

    public LMBCategArticle getParentRacine(){
        // A non-root finds its root as the depth-0 row whose bounds enclose its own; a category
        // whose parent is 0 is its own root.
        if(getDataAsLong(PARENT_ID_CATALOGUE_CATEGORIE) != 0){
            int arbre_droit = getArbreDroit();
            int arbre_gauche = getArbreGauche();

            String whereAll = PROFONDEUR + " = 0 AND " + ARBRE_DROIT + " >= " + arbre_droit + " AND " + ARBRE_GAUCHE + " <= " + arbre_gauche;
            LMBSimpleSelect simpleSelect = new LMBSimpleSelect(LMBCategArticle.class, whereAll);

            return (LMBCategArticle) UIFront.get(simpleSelect, false);
        } else {
            return this;
        }
    }

    /**
     * @return vrai si aucun article n'est dans cette catégorie et ses sous catégories
     */
    public boolean isEmpty(){
        // Builds one OR filter over the ids of the whole subtree, this category included, and
        // looks them up in the link table; any row found means the category is not empty.
        boolean isEmty = true;
        SearchEngine engine = new SearchEngine();
        for(Long idCateg : initChildrenId(true)){
            ColumnFilter filter = new ColumnFilter(SQL_TABLE, PRIMARY, new UniqueValuable(idCateg.longValue()));
            engine.setSqliteSeparator(SearchEngine.SqliteSeparator.OR);
            engine.addFilter(filter);
        }
        String clause = engine.generateWhereClause();
        // A null result and an empty result both leave the category counted as empty.
        List<HashMap<String, Object>> maps = QueryExecutor.rawSelect("SELECT " + PRIMARY + " FROM " + getSqlLiaisonTableName() + " WHERE " + clause);
        if(maps != null && !maps.isEmpty()){
            isEmty = false;
        }
        return isEmty;
    }

    public void addPhoto(String path) {
        String uri = !path.startsWith("file://") ? "file://" + path : path;
        final LMBCategArticle categArticle = this;
        LMBImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Runs only when loading completes: it clears the remote URL, marks the image as
                // PNG, saves the bitmap synchronously for the active profile, then notifies
                // listeners. A failed load changes nothing.
                categArticle.setData(URL_IMAGE, "");
                categArticle.setData(TYPE_MIME_IMAGE, "image/png");
                RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
                new LMBGenericImageSaver(activeProfile, categArticle, loadedImage, true).executeSync();
                refreshConfigPhoto();
            }
        });
    }

    private void refreshConfigPhoto() {
        // The message is bound to a main-looper Handler with the IMAGE_CATEG code and posted
        // through RoverCashMessageService.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.IMAGE_CATEG);
        RoverCashMessageService.getInstance().post(message);
    }

    public boolean hasParent(){
        // Needs both a depth above 0 and an existing parent row.
        return getProfondeur() > 0 && getDirectParent() != null;
    }
    public boolean hasChildren(boolean withActiveOnly){
        // With withActiveOnly, ACTIF counts as active whether it is stored as 'true' or as 1.
        return QueryExecutor.getCountOf(LMBCategArticle.SQL_TABLE,
                LMBCategArticle.PARENT_ID_CATALOGUE_CATEGORIE + " = " + getKeyValue() +
                        (withActiveOnly ? " AND (" + LMBCategArticle.ACTIF + " LIKE 'true' or " + LMBCategArticle.ACTIF + " = 1 )" : "")) > 0;
    }
    public long countDirectChildren(){
        // Counts all direct children, active or not.
        return QueryExecutor.getCountOf(LMBCategArticle.SQL_TABLE,
                LMBCategArticle.PARENT_ID_CATALOGUE_CATEGORIE + " = " + getKeyValue());
    }

    public boolean hasArticles(){
        // Counts link rows for this category; only directly linked articles are counted, not those
        // in subcategories.
        return QueryExecutor.getCountOf(LMBCategArticle.getSqlLiaisonTableName(),
                PRIMARY + " = " + getKeyValue()) > 0;
    }

    public long getCountArticles(){
        return QueryExecutor.getCountOf(LMBCategArticle.getSqlLiaisonTableName(),
                PRIMARY + " = " + getKeyValue());
    }

    private static final String articles_id = "articles_id";

    public List<String> getArticlesID(){
        // The first call's result is cached in the data map under "articles_id", and later calls
        // return that cache without querying again.
        if(getData(articles_id) != null){
            return (List<String>) getData(articles_id);
        } else {
            List<String> idArticles;
            String query = "SELECT DISTINCT c.id_article"
                    + " FROM articles_categories as c "
                    + " JOIN articles as a ON "
                    + "a.gestion_stock = 1 AND "
                    + "a.statut_declinaison != 2"
                    + " WHERE c." + PRIMARY + " = " + getKeyValue() + " AND "
                    + "c.id_article = a.id_article";
            idArticles = QueryExecutor.rawSelectValues(query);
            setData(articles_id, idArticles);
            return idArticles;
        }
    }

    public List<String> getAllArticlesID(){
        // Unlike getArticlesID, this applies no article-state filter and caches nothing.
        String clause = " WHERE " + PRIMARY + " = " + getKeyValue();
        return QueryExecutor.rawSelectValues("SELECT DISTINCT id_article FROM articles_categories" + clause);
    }

    public static String getGLCategKey(int type){
        // The type is 1-based: 1 gives "groupCode", 2 "departmentCode", 3 "familyCode"; any other
        // value throws ArrayIndexOutOfBoundsException.
        return GL_CATEGS_KEYS[type-1];
    }

    private static final String[] GL_CATEGS_KEYS = new String[]{
            "groupCode",
            "departmentCode",
            "familyCode",
    };

    public static final String GL_GROUP_CODE = "groupCode";
    public static final String GL_DEPARTEMENT_CODE = "departmentCode";
    public static final String GL_FAMILY_CODE = "familyCode";

    @Override
    public int compareTo(LMBCategArticle another) {
        // Orders by ORDRE_GENERAL ascending; equal orders compare as 0.
        if (this.getDataAsInt(ORDRE_GENERAL) > another.getDataAsInt(ORDRE_GENERAL))
            return 1;
        else if (this.getDataAsInt(ORDRE_GENERAL) == another.getDataAsInt(ORDRE_GENERAL))
            return 0;

        return -1;
    }

    private static final String ID_CATEGORIE_SUBSTITUTION = "id_categorie_substitution";

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CATEG_ARTICLE;
    }


    /**
     * Returns ref_erp and the parent id of one category as a single column map.
     */
    public static HashMap<String, Object> selectParentAndRef(Long idCatalogueCategorie) {
        String sql = "SELECT ref_erp, parent_id_catalogue_categorie" +
                " FROM catalogue_categories" +
                " WHERE id_catalogue_categorie =  " + idCatalogueCategorie;
        return QueryExecutor.rawSelectById(sql);
    }


    /**
     * Pairs a stored icon ref with a drawable resource id; the static registry maps between the
     * two.
     */
    public static class LMBCategIcon {
        private String ref;
        private int resID;

        public LMBCategIcon(String ref, int resID) {
            this.ref = ref;
            this.resID = resID;
        }

        /**
         * The registry is null until init runs, and both lookups read icons directly, so init must
         * come first.
         */
        private static HashMap<String, LMBCategIcon> icons;
        private static List<String> iconsRef;
        private static List<Integer> iconsResID;

        public static List<Integer> getIconsResID() {
            return iconsResID;
        }

        public static int getResIconByRef(String ref) {
            if(icons.containsKey(ref)){
               return icons.get(ref).resID;
            } else {
                return -1;
            }
        }

        public static String getIconRefByResID(int resID) {
            // Linear scan over the map; if several refs share one resource id, HashMap iteration
            // order decides which ref is returned. Returns "" when none matches.
            for (Map.Entry<String, LMBCategIcon> categIconEntry : icons.entrySet()) {
                if(categIconEntry.getValue().resID == resID){
                    return categIconEntry.getKey();
                }
            }
            return "";
        }

        public static void init(List<LMBCategIcon> listeIcone) {
            // Replaces the whole registry. A duplicate ref keeps only its last entry in the map
            // but appears twice in the lists.
            icons = new HashMap<>();
            iconsRef = new ArrayList<>();
            iconsResID = new ArrayList<>();
            for (LMBCategIcon categIcon : listeIcone) {
                iconsRef.add(categIcon.ref);
                iconsResID.add(categIcon.resID);
                icons.put(categIcon.ref, categIcon);
            }
        }
    }
}
