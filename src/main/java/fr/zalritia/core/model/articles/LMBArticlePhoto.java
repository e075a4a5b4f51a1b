/*
 * Maps one row of the articles_photos table to an article image and locates that image's files on
 * disk. A photo's stored file name (fichier) is looked up under a per-profile image directory,
 * either in its full-size folder or in a miniatures subfolder. getPhotoDirectoryPathDisk builds
 * those folders, and the path, URI and bitmap helpers all go through it. When no file name is
 * stored, the URI helpers fall back to the remote URL. localDelete removes the row first and then
 * removes both image files, but only if no other row shares the file name.
 */
package fr.zalritia.core.model.articles;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModelPhoto;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBArticlePhoto extends LMBMetaModelPhoto implements WithLmUuid {

    public static final String EVT_MODEL_NAME = "art_img";
    public static final String PRIMARY = "id_article_photo";
    public static final String SQL_TABLE = "articles_photos";
    public static final String ID_IMAGE = "id_image";
    public static final String ID_ARTICLE = "id_article";
    public static final String ORDRE = "ordre";
    public static final String TYPE_MIME = "type_mime";
    public static final String URL = "url";
    public static final String FICHIER = "fichier";
    public static final String REF_ERP = "ref_erp";
    public static final String STATUT = "statut";

    @Override
    public void setNameFichier(String nameFichier) {
        setData(FICHIER, nameFichier);
    }

    @Override
    public void setStatut(String statut) {
        setData(STATUT, statut);
    }

    @Override
    public void setImage(String base64Str) {
        setData("image", base64Str);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public long getIdPhoto() {
        return getKeyValue();
    }

    /**
     * The name comes from the row key: key 42 gives PHOTO_NAME_PREFIX followed by 42.png. The
     * static generateSimplePhotoName below builds the same name from another instance.
     */
    @Override
    public String generateSimplePhotoName() {
        return PHOTO_NAME_PREFIX + this.getKeyValue() + ".png";
    }

    /**
     * Builds the outgoing parameter map, with the row key sent as id_image. type_mime, ordre and
     * image are not in getDBModel's column list and are read from the data held in memory.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> out = new HashMap<>(7);
        out.put(LMBArticlePhoto.ID_IMAGE, this.getKeyValue());
        out.put(LMBArticlePhoto.ID_ARTICLE, this.getDataAsLong(LMBArticlePhoto.ID_ARTICLE));
        out.put(LMBArticlePhoto.TYPE_MIME, this.getDataAsString(LMBArticlePhoto.TYPE_MIME));
        out.put(LMBArticlePhoto.ORDRE, this.getDataAsInt(LMBArticlePhoto.ORDRE));
        out.put("image", this.getDataAsString("image"));
        out.put(LMBArticlePhoto.URL, this.getDataAsString(LMBArticlePhoto.URL));
        out.put(LMBArticlePhoto.REF_ERP, this.getDataAsString(LMBArticlePhoto.REF_ERP));
        return out;
    }

    public String getImageMiniSizeDirectoryUri(RoverCashProfile profile) {
        if (StringUtils.isNotBlank(this.getDataAsString(FICHIER))) {
            return "file://" + getPhotoDirectoryPathDisk(profile, true);
        } else {
            return this.getDataAsString(URL);
        }
    }

    public String getFichier() {
        return this.getDataAsString(FICHIER);
    }

    /**
     * Retourne l'URL distante de la photo
     *
     * @return L'URL distante de la photo
     */
    @Deprecated
    public String getURL() {
        return this.getDataAsString(URL);
    }

    public void setURL(String url) {
        setData(URL, url);
    }

    public String getImageFullSizeDirectoryUri(RoverCashProfile profile) {
        if (StringUtils.isNotBlank(this.getDataAsString(FICHIER))) {
            return "file://" + getPhotoDirectoryPathDisk(profile, false);
        } else {
            return this.getDataAsString(URL);
        }
    }

    public long getIdArticle() {
        return this.getDataAsLong(ID_ARTICLE);
    }

    public LMBArticlePhoto(HashMap<String, Object> map) {
        super(map);
    }

    public static String generateSimplePhotoName(LMBArticlePhoto img) {
        return PHOTO_NAME_PREFIX + img.getKeyValue() + ".png";
    }

    /**
     * Assemblage du chemin complet de la photo
     *
     * @return chemin de la photo
     */
    public static String generateFullSizePhotoPath(LMBArticlePhoto img) {
        // Uses the active profile through the one-argument getPhotoDirectoryPathDisk and names the
        // file from the key. getFullSizeImgPath differs here, since it uses the stored fichier
        // name instead.
        return getPhotoDirectoryPathDisk(false) + File.separator + generateSimplePhotoName(img);
    }

    public static String generateMiniaturePhotoPath(LMBArticlePhoto img) {
        return getPhotoDirectoryPathDisk(true) + File.separator + generateSimplePhotoName(img);
    }

    @Override
    public String getFullSizeImgPath() {
        // Resolves the active profile on each call and appends the stored fichier name. The
        // miniature variant below differs only in using the miniatures folder.
        return getPhotoDirectoryPathDisk(ProfileHolder.getInstance().getActiveProfile(), false) + File.separator + getDataAsString(FICHIER);
    }

    public String getMiniSizeImgPath() {
        return getPhotoDirectoryPathDisk(ProfileHolder.getInstance().getActiveProfile(), true) + File.separator + getDataAsString(FICHIER);
    }

    /**
     * @return le bitmap de la photo.
     */
    @Override
    public Bitmap getFullBitmap() {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers get null rather than an exception.
        return BitmapFactory.decodeFile(getFullSizeImgPath());
    }

    /**
     * @return le bitmap de la photo.
     */
    public Bitmap getMiniBitmap() {
        return BitmapFactory.decodeFile(getMiniSizeImgPath());
    }

    /**
     * Retourne le chemin du répertoire photo sur le disque interne
     */
    public static String getPhotoDirectoryPathDisk(RoverCashProfile profile, Boolean isMiniSize) {
        String path;
        if (isMiniSize) {
            path = RC_IMG_DIR_PATH + File.separator + profile.toUniqueId() + File.separator + "miniatures";
        } else {
            path = RC_IMG_DIR_PATH + File.separator + profile.toUniqueId();
        }


        // FileUtils.createDir runs on every call before the path is returned, so no path is handed
        // out without that call having been made first.
        FileUtils.createDir(path);

        return path + File.separator;
    }

    public static String getPhotoDirectoryPathDisk(Boolean isMiniSize) {
        return getPhotoDirectoryPathDisk(ProfileHolder.getInstance().getActiveProfile(), isMiniSize);
    }

    public static void localDelete(RoverCashProfile profile, LMBArticlePhoto item) {
        // The row is deleted before counting, so the count covers only other rows with the same
        // file name. The name goes through sqlEscapeString so that it is quoted inside the WHERE
        // clause.
        QueryExecutor.delete(item);
        long nbPhotoSameFichier = QueryExecutor.getCountOf(item, FICHIER + " = " + DatabaseUtils.sqlEscapeString(item.getFichier()));
        // Files are removed only when no other row shares the file name; while any row still
        // uses it they stay on disk.
        if (nbPhotoSameFichier > 0) return;
        // Each size is checked on its own and a missing file is skipped. The result of each delete
        // is only logged, never returned.
        File imgFullSize = new File(getPhotoDirectoryPathDisk(profile, false) + File.separator + item.getDataAsString(FICHIER));
        File imgMinSize = new File(getPhotoDirectoryPathDisk(profile, true) + File.separator + item.getDataAsString(FICHIER));
        if (imgFullSize.exists()) {
            boolean res = imgFullSize.delete();
            Log_Dev.article.i(LMBArticlePhoto.class, "localDelete", "ArticlePhoto " + item.getKeyValue() + " full size deleted : " + res);
        }

        if (imgMinSize.exists()) {
            boolean res = imgMinSize.delete();
            Log_Dev.article.i(LMBArticlePhoto.class, "localDelete", "ArticlePhoto " + item.getKeyValue() + " mini size deleted : " + res);
        }
    }

    /**
     * Builds a position-based name in the media storage directory, so position 3 gives photo_3.png
     * there. No row key is involved.
     */
    public static String generatePath(Context context, int position) {
        String _path = "photo_" + position + ".png";
        return getMediaStorageDir(context).getPath() + File.separator + _path;
    }

    @Override
    public int getIdRefType() {
        return 12;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_ARTICLE, URL, FICHIER, STATUT, REF_ERP,
                getUuidCol()
        };
    }

    /**
     * Recreates a photo through the protected Parcel constructor, which defers to the base class,
     * just as writeToParcel does when writing.
     */
    public static final android.os.Parcelable.Creator<LMBArticlePhoto> CREATOR
            = new android.os.Parcelable.Creator<LMBArticlePhoto>() {
        public LMBArticlePhoto createFromParcel(android.os.Parcel in) {
            return new LMBArticlePhoto(in);
        }

        public LMBArticlePhoto[] newArray(int size) {
            return new LMBArticlePhoto[size];
        }

    };

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LMBArticlePhoto(android.os.Parcel in) {
        super(in);
    }

    /**
     * New photos default to image/png, which matches the .png names built by the name generators.
     */
    public LMBArticlePhoto() {
        setData(TYPE_MIME, "image/png");
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_ARTICLE_PHOTO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
