/*
 * Processes a demo's unzipped images on a background thread. Files named as the presentation image
 * or icon are moved into the demo folder. Every other file is re-encoded as PNG into a profile's
 * photo directory, at normal size, small size or both, depending on SIZE. onPreExecute copies the
 * array into a list and creates the image root before doInBackground runs. Progress is reported
 * per converted file from the background thread, and onImagesSaved fires once at the end.
 */
package fr.zalritia.core.demoManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageFileSavingTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "ImageFileSavingTask";

    private List<File> imgFiles;
    private String splitter;
    private DemoAbstract demo;
    private File[] files;
    private OnImageFilesSaved listener;
    private SIZE size;

    /**
     * splitter is a regular expression used to split each file name; the piece after it becomes
     * the output file name.
     */
    ImageFileSavingTask(DemoAbstract demo, String splitter, File[] files, OnImageFilesSaved listener, SIZE size) {
        this.splitter = splitter;
        this.demo = demo;
        this.files = files;
        this.listener = listener;
        this.size = size;
    }

    @Override
    protected void onPreExecute() {
        Log_Dev.general.d(getClass(), "onPreExecute", LMBArticlePhoto.RC_IMG_DIR_PATH);
        FileUtils.createDir(LMBArticlePhoto.RC_IMG_DIR_PATH);
        imgFiles = new ArrayList<>();

        if (files != null) {
            for (File file : files) {
                imgFiles.add(file);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Photos are written under the directories of a new-demo profile keyed by the demo ref.
        RoverCashProfile profile = new RoverCashProfile(demo.getRef(), true, RoverCashProfile.ProfileTypes.NEW_DEMO_PROFILE);
        String fileImageExt;
        int cpt = 1;
        for (File file : imgFiles) {
            try {
                // For example, with splitter "imgs", "aimgsb.png" gives "b.png". A name that does
                // not contain the splitter splits into one piece, so index 1 throws and the whole
                // name is used.
                fileImageExt = file.getName().split(splitter)[1];
            } catch (IndexOutOfBoundsException e) {
                fileImageExt = file.getName().split(splitter)[0];
            }
            // The match uses contains, so any name holding img_pres or icon_pres counts as a
            // presentation file and is not counted in progress. For example, 10 files with 2
            // presentation files end with onProgress(8, 10).
            if (fileImageExt.contains(DemoConfigManager.IMG_PRES)) {
                createImagePres(file);
            } else if (fileImageExt.contains(DemoConfigManager.ICON_PRES)) {
                createIconPres(file);
            } else {
                if (size == SIZE.NORMAL || size == SIZE.BOTH) {
                    FileUtils.createDir(LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, false));
                    // The normal copy is written with quality 100 and the small copy with quality
                    // 75, each into the directory chosen by the small flag.
                    createImage(file, ImageFileSavingTask.initPhotoFile(getPhotoPath(profile, fileImageExt, false)), 100);
                }
                if (size == SIZE.SMALL || size == SIZE.BOTH) {
                    FileUtils.createDir(LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, true));
                    createImage(file, ImageFileSavingTask.initPhotoFile(getPhotoPath(profile, fileImageExt, true)), 75);
                }
                listener.onProgress(cpt, imgFiles.size());
                cpt++;
            }
        }

        return null;
    }

    /**
     * Copies the source through FileUtils.moveFileTo to the demo's img_pres path, whose .jpg name
     * is fixed in DemoConfigManager.
     */
    private void createImagePres(File targetFile){
        String directory = DemoConfigManager.getDemoDirectoryPath(demo);
        Log_Dev.general.d(getClass(), "createImagesPres", "createImagePres dir :: " + directory);
        FileUtils.createDir(directory);

        String fileName = DemoConfigManager.getImgPresPath(demo);
        Log_Dev.general.d(getClass(), "createImagesPres", fileName);
        try {
            InputStream input = new FileInputStream(targetFile);
            FileUtils.moveFileTo(input, fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void createIconPres(File targetFile){
        String directory = DemoConfigManager.getDemoDirectoryPath(demo);
        Log_Dev.general.d(getClass(), "createIconPres", directory);
        FileUtils.createDir(directory);

        String fileName = DemoConfigManager.getIconPresPath(demo);
        Log_Dev.general.d(getClass(), "createIconPres", fileName);
        try {
            InputStream input = new FileInputStream(targetFile);
            FileUtils.moveFileTo(input, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the source and writes it as PNG into photo. If decoding fails, decodeFile returns
     * null; the resulting exception is caught and printed, and photo is left empty.
     */
    private void createImage(File file, File photo, int compress) {
        try {
            OutputStream out = new FileOutputStream (photo);
            Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
            img.compress(Bitmap.CompressFormat.PNG, compress, out);
            out.flush();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void param) {
        listener.onImagesSaved();
    }

    /**
     * Deletes any old file at path and creates an empty one, so a failed conversion leaves an
     * empty file instead of an older image.
     */
    private static File initPhotoFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Joins the profile's photo directory with the name derived in doInBackground, so that name
     * becomes the output file name.
     */
    private static String getPhotoPath(RoverCashProfile profile, String fileImageExt, boolean small) {
        return LMBArticlePhoto.getPhotoDirectoryPathDisk(profile, small) + fileImageExt;
    }

    interface OnImageFilesSaved{
        void onImagesSaved();
        void onProgress(int cpt, int size);
    }

    /**
     * NORMAL writes only the full-size copy, SMALL only the small one, and BOTH writes both.
     */
    public enum SIZE{
        NORMAL, SMALL, BOTH;
    }
}
