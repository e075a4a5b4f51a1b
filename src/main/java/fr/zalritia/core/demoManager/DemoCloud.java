/*
 * Describes a demo listed by the remote service. fromJson maps one JSON entry to the label fields
 * and four download URLs. Static helpers download the presentation image or icon to its configured
 * path and show it in an ImageView. isReady builds a DemoSystem from the same fields and checks
 * whether a matching profile already exists, keeping that DemoSystem for getDemoSystem. loadDemo
 * hands the data download to DemoDatasDownloader.
 */
package fr.zalritia.core.demoManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.internet.utils.DataDownloader;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class DemoCloud extends DemoAbstract {


    private static final String REF = "reference";
    private static final String LIB = "libelle";
    private static final String DESC = "description";

    private static final String URL_BDD = "url_bdd";
    private static final String URL_FRONT_IMG = "url_front_img";
    private static final String URL_FRONT_ICON = "url_front_icon";
    private static final String URL_ARTICLES_IMGS = "url_articles_imgs";

    private String urlBdd;
    private String urlImg;
    private String urlIcon;
    private String urlPack;

    private DemoSystem demoSystem;

    public DemoCloud(String reference, String libelle, String description, String urlBdd, String urlImg, String urlIcon, String urlPack) {
        // A cloud entry carries no locale, so getLocale returns null for these demos.
        super(reference, libelle, description, null);
        this.urlBdd = urlBdd;
        this.urlImg = urlImg;
        this.urlIcon = urlIcon;
        this.urlPack = urlPack;
    }

    public void loadDemo(DemoDatasDownloader.DemoDataDownloaderListener listener){
        DemoDatasDownloader demoDatasDownloader = new DemoDatasDownloader(this, listener);
        demoDatasDownloader.download();
    }

    @Override
    public boolean isReady() {
        // Each call replaces demoSystem, so getDemoSystem returns null until isReady or
        // setDemoSystem has run.
        demoSystem = new DemoSystem(getRef(), getLib(), getDescription(), getLocale());
        RoverCashProfile profile = new RoverCashProfile(demoSystem, true);
        // The same true flag is passed when building the profile and when listing all profiles.
        // The result tells whether that list already holds a matching profile.
        return RoverCashProfile.containProfile(RoverCashProfiles.getAllProfiles(true), profile);
    }

    public String getUrlBdd() {
        return urlBdd;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrlPack() {
        return urlPack;
    }

    public DemoSystem getDemoSystem() {
        return demoSystem;
    }

    public void setDemoSystem(DemoSystem demoSystem) {
        this.demoSystem = demoSystem;
    }

    public static DemoCloud fromJson(JSONObject jo){
        String vRef = GetterUtil.getString(jo, REF);
        String vLib = GetterUtil.getString(jo, LIB);
        String vDesc = GetterUtil.getString(jo, DESC);
        String vUrlBdd = GetterUtil.getString(jo, URL_BDD);
        String vUrlFrontImg = GetterUtil.getString(jo, URL_FRONT_IMG);
        String vUrlFrontIcon = GetterUtil.getString(jo, URL_FRONT_ICON);
        // The url_articles_imgs value is stored as urlPack and read back through getUrlPack.
        String vUrlArticlesImgs = GetterUtil.getString(jo, URL_ARTICLES_IMGS);
        return new DemoCloud(vRef, vLib, vDesc, vUrlBdd, vUrlFrontImg, vUrlFrontIcon, vUrlArticlesImgs);
    }

    public static void setImageBitmap(DemoCloud demoCloud, ImageView imv){
        String path = DemoConfigManager.getImgPresPath(demoCloud);
        // Downloads the image into the path DemoConfigManager gives for this demo's presentation
        // image, then shows it.
        loadBitmap(demoCloud.getUrlImg(), path, imv);
    }

    public static void setIconBitmap(DemoCloud demoCloud, ImageView imv){
        String path = DemoConfigManager.getIconPresPath(demoCloud);
        loadBitmap(demoCloud.getUrlIcon(), path, imv);
    }

    public static void loadBitmap(String url, String fileDest, ImageView imv){
        // On success the saved file is decoded and set on the view; a failed download leaves the
        // view as it was.
        new DataDownloader(url, fileDest, new DataDownloader.DownloaderListener() {
            @Override
            public void onSuccess(File file) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file.getAbsolutePath());
                    Bitmap image = BitmapFactory.decodeStream(fis);
                    imv.setImageBitmap(image);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        }).execute();
    }

    @Override
    public Bitmap getImgPresentationBitmap() {
        // Always null; cloud demos show their images through setImageBitmap and setIconBitmap
        // instead.
        return null;
    }

    @Override
    public Bitmap getIconPresentationBitmap() {
        return null;
    }
}
