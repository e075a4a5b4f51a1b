/*
 * Runs the photo section of an article editing screen. It keeps the article's stored photos and
 * any newly captured or picked images as (path, isNew) pairs. It draws them either as one large
 * image with a row of thumbnails or as a swipeable pager, depending on a configuration variable. A
 * deletion only marks a path and hides it; savePhotos later removes the marked files and records
 * and attaches the new images to the article. Camera and gallery images arrive through
 * startActivityForResult, so the host activity must forward its results to onActivityResult.
 * initView must be called first, because it finds the views and creates the lists that every other
 * method reads.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.PhotoSlidePageFragment;
import fr.zalritia.commons.graphics.view.ZoomInZoomOut;
import fr.zalritia.commons.popup.TrackingPopup;
import fr.zalritia.commons.popup.TrackingPopupLine;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * ARTICLE lets the host keep its own article subtype. The bloc holds one article instance, and
 * savePhotos replaces it with the one it is given.
 */
public class ArticlePhotosEditionBloc<ARTICLE extends LMBArticle> {

    /**
     * Request code sent with the camera intent and matched again in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CROP = 2;
    /**
     * Request code sent with the gallery pick intent; onActivityResult accepts a result under this
     * code only when it is RESULT_OK.
     */
    public static final int RESULT_LOAD_IMAGE = 546;

    /**
     * The article's stored photos as loaded by initView. deletePhotoSupprimees searches this list
     * to find the record behind a deleted path.
     */
    private List<LMBArticlePhoto> photosListe;
    /**
     * second is true for images captured or picked during this session and false for photos loaded
     * from the article. Order matters: in square mode, the first visible pair is the one shown
     * large.
     */
    private List<Pair<String, Boolean>> photosPath;    //Permet de reconnaitre les images qui viennent des articles
    //Chemins des images marquees pour suppression
    public List<String> photosPathToDelete;

    private ARTICLE article;

    private LinearLayout layoutPhotoCarre;
    private LinearLayout photosLayout;
    /**
     * Passed to LMBArticlePhoto.generatePath and incremented after each new path, so successive
     * captures in one session use different arguments.
     */
    protected int cpt = 0;

    /**
     * Target path of the latest camera capture or gallery copy. The capture result is handled by
     * reading this path back, because the result intent is not used for it.
     */
    private String lastPath = "";

    private RelativeLayout layoutPhotoPortrait;
    private ViewPager pagerPhotoPortrait;
    private LinearLayout layoutBtnSupprimerPhoto;
    private LinearLayout layoutBtnAjouterPhoto;


    private View addImage;
    private ImageView deleteImage;

    private FragmentActivity activity;
    private LinearLayout imagesContainer;
    private LinearLayout imgMain;

    private File mediaStorageDir;


    public ArticlePhotosEditionBloc(ARTICLE article) {
        this.article = article;
    }

    /**
     * The cast requires the host to be a FragmentActivity. Views are looked up before listeners
     * are attached to them, and the lists are created before loadArticlePhotos fills them.
     */
    public void initView(Activity activity, LinearLayout photosContainer) {
        this.activity = (FragmentActivity) activity;
        photosLayout = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.article_photos_edition_layout, null, false);
        // Clearing the container first means a second call to initView replaces the section
        // instead of stacking a copy.
        photosContainer.removeAllViews();
        photosContainer.addView(photosLayout);
        initContent();
        initListeners();
        initComponents();
        loadArticlePhotos();
    }

    private void initContent() {
        layoutPhotoCarre = photosLayout.findViewById(R.id.container_mode_carre);
        layoutPhotoPortrait = photosLayout.findViewById(R.id.container_mode_portrait);
        pagerPhotoPortrait = photosLayout.findViewById(R.id.edition_article_photos_pager);
        layoutBtnAjouterPhoto = photosLayout.findViewById(R.id.layout_ajouter_photo_portrait);
        layoutBtnSupprimerPhoto = photosLayout.findViewById(R.id.layout_supprimer_photo_portrait);

        imgMain = photosLayout.findViewById(R.id.bigPicture);
        addImage = photosLayout.findViewById(R.id.add_image);
        deleteImage = photosLayout.findViewById(R.id.delete_image);
        imagesContainer = photosLayout.findViewById(R.id.article_image_container);

    }

    /**
     * Counts every pair, including those marked for deletion. photosPath is null until initView
     * has run.
     */
    public boolean hasPhotos() {
        return !photosPath.isEmpty();
    }

    public void savePhotos(ARTICLE article) {
        deletePhotoSupprimees();
        this.article = article;
        for (Pair<String, Boolean> pair : photosPath) {
            // Loaded pairs (second false) are skipped because those photos already belong to the
            // article.
            if (pair.second && !photosPathToDelete.contains(pair.first)) {
                article.addPhoto("file://" + pair.first);
            }
        }

        for (LMBArticlePhoto photo : article.getArticlePhotos()) {
            // Clears the "image" data entry on each of the article's photos, including the ones
            // just added.
            photo.setData("image", null);
        }

        if (ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
            // The update is sent for a copy reloaded from the database by key, not for the
            // in-memory article. If no row is found, nothing is sent.
            LMBArticle lmbArticle = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), article.getKeyValue()));
            if (null != lmbArticle) {
                lmbArticle.send(LMBEvent.Type.UPDATE);
            }
        }
    }

    /**
     * The add buttons use touch listeners so the event position can place the popup. In square
     * mode, delete always removes visible index 0, the large image. In portrait mode, it removes
     * the pager's current page.
     */
    private void initListeners() {
        addImage.setOnTouchListener(new OnArticleToModify());
        deleteImage.setOnClickListener(e -> deletePhoto(0));

        layoutBtnAjouterPhoto.setOnTouchListener(new OnArticleToModify());
        layoutBtnSupprimerPhoto.setOnClickListener(e -> deletePhoto(pagerPhotoPortrait.getCurrentItem()));
    }

    private void initComponents() {
        mediaStorageDir = new File(activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RoverCash_tmp");
        if (!mediaStorageDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mediaStorageDir.mkdirs();
        }

        // These lists start empty here. loadImageResult then replaces photosListe with the
        // article's list.
        photosListe = new ArrayList<>();
        photosPath = new ArrayList<>(0);
        photosPathToDelete = new ArrayList<>(0);
    }

    private void loadArticlePhotos() {
        loadImageResult(article.getArticlePhotos());
    }

    /**
     * Stores the list it receives, without copying it. Each photo becomes a pair flagged false, in
     * list order, and the section is then redrawn.
     */
    private void loadImageResult(List<LMBArticlePhoto> photos) {
        photosListe = photos;
        for (int i = 0; i < photosListe.size(); i++) {
            addPair(photosListe.get(i).getFullSizeImgPath(), false);
        }
        displayImages();
    }

    private void addPair(String path, boolean newImg) {
        photosPath.add(new Pair<>(path, newImg));
    }

    private void displayImages() {
        // Only the exact value "fiche_article_display_square" selects square mode. Any other
        // value, including null, selects portrait mode, because StringUtils.equals is null-safe.
        boolean displaySquares = StringUtils.equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY), "fiche_article_display_square");
        List<Pair<String, Boolean>> filtered = getVisiblePairs();

        if (displaySquares) {
            initModeCarre(filtered);
        } else {
            initModePortrait(filtered);
        }
    }

    /**
     * The parameter is the visible list and hides the field of the same name. Slots are padded to
     * at least two. With one photo: currentSize 1, missing 1, max 2, so slot 0 holds the photo and
     * slot 1 gets an add placeholder among the thumbnails. With three photos, missing is -1, which
     * becomes 0, so no placeholder is added.
     */
    private void initModeCarre(List<Pair<String, Boolean>> photosPath) {
        layoutPhotoCarre.setVisibility(View.VISIBLE);
        layoutPhotoPortrait.setVisibility(View.GONE);

        // Both containers are emptied so that a redraw does not duplicate views.
        imgMain.removeAllViews();
        imagesContainer.removeAllViews();
        int nbImageMin = 2;
        int currentSize = photosPath.size();
        int missing = nbImageMin - currentSize;
        int missingPlaceHolder = (missing > 0) ? missing : 0;
        int max = currentSize + missingPlaceHolder;

        for (int i = 0; i < max; i++) {
            if (i >= currentSize) {
                // This holds only when no photo is visible. The second slot then puts a
                // placeholder into the thumbnail row, which has just been hidden.
                if (i == 0 && photosPath.size() == 0) {
                    LinearLayout noImageLayout = requestNoImageLayout(photosLayout.findViewById(R.id.bigPicture));
                    addLayoutInMain(noImageLayout);

                    imagesContainer.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                } else {
                    LinearLayout noImageLayout = requestNoImageLayout(photosLayout.findViewById(R.id.article_image_container));
                    addLayoutInContainer(noImageLayout);
                }
            } else {
                // The delete button reappears as soon as any photo is visible, after an empty
                // state has hidden it.
                deleteImage.setVisibility(View.VISIBLE);
                if (i == 0) {
                    ViewGroup mainContainer = photosLayout.findViewById(R.id.bigPicture);
                    // Inflating against the parent gives the view proper LinearLayout params. It
                    // is attached afterwards by addLayoutInMain.
                    LinearLayout imgLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.component_empty_image, mainContainer, false);
                    setImgOnListener(imgLayout, i);
                    addLayoutInMain(imgLayout);
                } else {
                    // Shows the thumbnail row again in case an earlier empty state hid it.
                    imagesContainer.setVisibility(View.VISIBLE);
                    ViewGroup container = photosLayout.findViewById(R.id.article_image_container);
                    LinearLayout imgLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.component_empty_image, container, false);
                    setImgOnListener(imgLayout, i);
                    addLayoutInContainer(imgLayout);
                }
            }
        }
    }

    /**
     * With no visible photo, this shows the no-photo panel and hides the pager and both buttons.
     * Otherwise, it rebuilds the pager over the visible list.
     */
    private void initModePortrait(List<Pair<String, Boolean>> photosPath) {
        layoutPhotoCarre.setVisibility(View.GONE);
        layoutPhotoPortrait.setVisibility(View.VISIBLE);

        View noImageContainer = layoutPhotoPortrait.findViewById(R.id.fiche_article_no_photo);

        if (photosPath.size() == 0) {
            noImageContainer.setVisibility(View.VISIBLE);

            ViewUtils.setViewsVisibility(View.GONE, pagerPhotoPortrait, layoutBtnAjouterPhoto, layoutBtnSupprimerPhoto);

            View addPhotoOnBigContainerButton = layoutPhotoPortrait.findViewById(R.id.add_photo_no_photo);

            // LMB profiles get no add button, in both the empty and the filled state.
            if (ProfileHolder.isActiveProfileLMB()) {
                addPhotoOnBigContainerButton.setVisibility(View.GONE);
            } else {
                addPhotoOnBigContainerButton.setVisibility(View.VISIBLE);
                addPhotoOnBigContainerButton.setOnTouchListener(new OnArticleToModify());
                // Tags the button with a fixed id for UI automation.
                Appium.setId(addPhotoOnBigContainerButton, Appium.AppiumId.ARTICLE_BOUTON_AJOUTER_PHOTO);
            }

        } else {
            noImageContainer.setVisibility(View.GONE);
            ViewUtils.setViewsVisibility(View.VISIBLE, pagerPhotoPortrait, layoutBtnSupprimerPhoto);
            layoutBtnAjouterPhoto.setVisibility(ProfileHolder.isActiveProfileLMB() ? View.GONE : View.VISIBLE);

            // A new adapter is built over the filtered snapshot on each redraw. Pager positions
            // therefore equal the visible indices that deletePhoto expects.
            PhotoSlidePagerAdapter photoSlideAdapter = new PhotoSlidePagerAdapter(activity.getSupportFragmentManager(), photosPath);
            pagerPhotoPortrait.setAdapter(photoSlideAdapter);
            // Each page change invalidates the host's options menu so that it is rebuilt.
            pagerPhotoPortrait.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int currentPage) {
                    // Redessine le menu
                    activity.invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Indices refer to the full photosPath list, not the visible one. Example: [a,b,c] with i=2
     * becomes [c,b,a].
     */
    private void switchImgWithBigContainer(int i) {
        Pair<String, Boolean> tmp = photosPath.get(i);
        photosPath.set(i, photosPath.get(0));
        photosPath.set(0, tmp);
    }

    /**
     * The main container holds a single view at a time, so it is cleared before adding.
     */
    private void addLayoutInMain(LinearLayout layout) {
        imgMain.removeAllViews();
        imgMain.addView(layout);
        imgMain.invalidate();
        imgMain.requestLayout();
    }

    private void addLayoutInContainer(LinearLayout layout) {
        // After the first layout pass, the width is set to the measured height, which makes the
        // thumbnail square. The listener then removes itself so that this happens only once per
        // view.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.invalidate();

                ViewGroup.LayoutParams imgLayoutParams = layout.getLayoutParams();

                imgLayoutParams.width = layout.getHeight();

                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                layout.invalidate();
                layout.requestLayout();
            }
        });

        imagesContainer.addView(layout);
        imagesContainer.invalidate();
        imagesContainer.requestLayout();
    }

    /**
     * The cast assumes the inflated root is a LinearLayout placed in a LinearLayout parent. Both
     * callers pass imgMain or imagesContainer. The margin is 10dp on every side.
     */
    private LinearLayout requestNoImageLayout(ViewGroup parent) {
        LinearLayout noImageLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.component_add_picture, parent, false);
        int margin = (int) DisplayUtils.convertDpToPixel(10, activity);
        LinearLayout.LayoutParams noImageLayoutParams = (LinearLayout.LayoutParams) noImageLayout.getLayoutParams();
        noImageLayoutParams.setMargins(margin, margin, margin, margin);
        return noImageLayout;
    }

    /**
     * Indexes the full list, including marked entries, unlike getVisiblePath.
     */
    public String getPath(int i) {
        return photosPath.get(i).first;
    }

    //affiche l'image et branche ses listeners (zoom, echange avec la grande image, suppression)
    private void setImgOnListener(LinearLayout imageLayoutParent, final int i) {
        // i is the visible index at draw time. Every change triggers displayImages, which rebinds
        // all listeners, so captured indices stay current.
        ImageView img = imageLayoutParent.findViewById(R.id.image);

        int margin = (int) DisplayUtils.convertDpToPixel(10, activity);
        // Only thumbnails get margins; the large image keeps its inflated params.
        if (i != 0) {
            LinearLayout.LayoutParams noImageLayoutParams = (LinearLayout.LayoutParams) imageLayoutParent.getLayoutParams();
            noImageLayoutParams.setMargins(margin, margin, margin, margin);
        }

        LMBImageLoader.getInstance().displayImage("file://" + this.getVisiblePath(i), img);

        // The large image opens the zoom viewer, and a thumbnail swaps into the large slot.
        if (i == 0) {
            img.setOnTouchListener(new OnPictureToModify());
        } else {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts the visible index to a full-list index. Pair.equals compares both
                    // fields, so identical pairs resolve to the first match.
                    switchImgWithBigContainer(photosPath.indexOf(getVisiblePair(i)));
                    displayImages();
                }
            });
        }

        // A long press asks for confirmation, then only marks the photo through deletePhoto.
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                YesNoPopupNice popup = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.delete_picture), CommonsCore.getResourceString(activity, R.string.panier_options_delete));
                popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {

                    @Override
                    public void onPopupValidated(boolean response) {
                        if (response) {
                            deletePhoto(i);
                        }
                    }
                });

                popup.show(activity);
                return true;
            }
        });
    }

    /**
     * Nothing is removed from disk here, for new or existing photos alike. savePhotos acts on the
     * marks later. i must be a valid visible index; the delete buttons are hidden whenever the
     * visible list is empty.
     */
    private void deletePhoto(int i) {
        photosPathToDelete.add(getVisiblePath(i));
        displayImages();
    }

    private String getVisiblePath(int i) {
        return getVisiblePair(i).first;
    }

    private Pair<String, Boolean> getVisiblePair(int i) {
        return getVisiblePairs().get(i);
    }

    /**
     * Rebuilt on every call, keeping photosPath order. A marked path hides every pair that carries
     * it.
     */
    private List<Pair<String, Boolean>> getVisiblePairs() {
        List<Pair<String, Boolean>> visible = new ArrayList<>();
        for (Pair<String, Boolean> pair : photosPath) {
            if (!photosPathToDelete.contains(pair.first)) {
                visible.add(pair);
            }
        }
        return visible;
    }

    //supprimer de la bdd, de l'appli et du telephone toutes les images marquees pour delete
    private void deletePhotoSupprimees() {
        for (String path : photosPathToDelete) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
            for (LMBArticlePhoto photo : photosListe) {
                if (photo.getFullSizeImgPath().matches(path)) {
                    LMBArticlePhoto.localDelete(profile, photo);
                    // The delete is also sent for LMB profiles; for other profiles, the removal
                    // stays local.
                    if (profile.isLMBProfile()) {
                        photo.send(LMBEvent.Type.DELETE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * On an emulator, this only shows a toast. Otherwise it asks for storage and camera
     * permissions. If they are granted, it builds a capture intent that writes to a new path,
     * checks that some app can handle it, and asks for the camera permission again before
     * starting. A first refusal does nothing.
     */
    private void takePicture() {
        Log_User.logClick(Log_User.Element.FICHE_ARTICLE_ADD_PHOTO);

        if (AndroidUtils.isEmulator()) {
            Toast.makeText(activity, R.string.impossible_camera_emulator, Toast.LENGTH_SHORT).show();
        } else {
            AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                @Override
                public void onPermissionsGranted() {
                    final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // lastPath is set before the camera starts, because onActivityResult reads it
                    // once the picture is taken.
                    lastPath = LMBArticlePhoto.generatePath(activity, cpt);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(lastPath));
                    cpt++;
                    // If no camera app resolves, nothing starts, though cpt has already been
                    // incremented.
                    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                            @Override
                            public void onPermissionsGranted() {
                                activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }

                            @Override
                            public void onPermissionsRefused() {
                                Toast.makeText(activity, CommonsCore.getResourceString(activity, R.string.permission_required), Toast.LENGTH_SHORT).show();
                            }
                        }, Manifest.permission.CAMERA);

                    }
                }

                @Override
                public void onPermissionsRefused() {

                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);


        }

    }

    public Uri getPhotoFileUri(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        File mediaFile = new File(path);
        return Uri.fromFile(mediaFile);
    }


    /**
     * Offers two choices: camera, which runs takePicture, or a gallery pick through ACTION_PICK
     * with code RESULT_LOAD_IMAGE. The popup is placed at 80% of the raw touch x and at the raw y;
     * a touch at x=500 gives 400.
     */
    private void onClickAddImage(MotionEvent event) {
        Log_User.logClick(Log_User.Element.FICHE_ARTICLE_ADD_PHOTO);
        List<TrackingPopupLine> optLines = new ArrayList<>();

        TrackingPopupLine optionLinePicture = new TrackingPopupLine(activity.getResources().getString(R.string.take_picture), ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icone_take_photo_white, null), () -> takePicture());

        TrackingPopupLine optionLineLib = new TrackingPopupLine(activity.getResources().getString(R.string.add_from_gallery), ResourcesCompat.getDrawable(activity.getResources(), R.drawable.add_from_gallery, null),
                () -> {
                    Log_User.logClick(Log_User.Element.FICHE_ARTICLE_ADD_PHOTO_GALERIE);
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(i, RESULT_LOAD_IMAGE);
                });

        optLines.add(optionLinePicture);
        optLines.add(optionLineLib);

        new TrackingPopup(optLines).alertDialogAt(activity, (int) (event.getRawX() * 0.8F), (int) ((event.getRawY())));
    }

    // ----- activity result

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The host must forward its results here. A gallery result needs a data Uri. A camera
        // result adds lastPath as a new pair and always moves it to the front, while a gallery
        // image is moved only in square mode. Cancelled results and other codes are ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (null != intent) {
                loadImageFromGallery(intent.getData());
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            addPair(getPhotoFileUri(lastPath).getPath(), true);
            switchImgWithBigContainer(photosPath.size() - 1);
            displayImages();
        }
    }

    //supprime les images qui ont etes prises ou ajoutees depuis le dernier enregistrement
    void deletePhotosNotSaved() {
        // Deletes the file of each pair flagged new, including marked ones. The pairs stay in the
        // list, and loaded photos keep their files.
        for (int i = 0; i < photosPath.size(); i++) {
            if (photosPath.get(i).second) {
                File file = new File(getPath(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    //supprime les prises ou ajoutees depuis la gallerie
    void deleteAllPictures() {
        // Same effect as deletePhotosNotSaved: only files of pairs flagged new are deleted, and
        // the list is left unchanged.
        for (int i = 0; i < photosPath.size(); i++) {

            if (photosPath.get(i).second) {
                File file = new File(getPath(i));
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Looks up the picked image's file path through the DATA column, decodes it, and writes a PNG
     * copy to a freshly generated path. Only the copy is added as a new pair. A null cursor
     * returns without redrawing.
     */
    private void loadImageFromGallery(Uri selectedImage) {

        // The display mode is read here because it decides whether the copy moves to the front.
        boolean displaySquares = StringUtils.equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY), "fiche_article_display_square");
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = activity.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // An empty cursor or a missing column both yield null, and the method then returns.
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null) {
                return;
            }

            // If decoding fails, bitmap is null and compress throws. The catch below turns that
            // into the error popup.
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

            lastPath = LMBArticlePhoto.generatePath(activity, cpt);
            cpt++;

            File file = new File(lastPath);
            // Any file already at the generated path is removed before writing.
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }

            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                // The quality argument is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // The pair is added only once the write has succeeded. Either way, displayImages
                // runs afterwards.
                addPair(lastPath, true);
                if (displaySquares) {
                    switchImgWithBigContainer(photosPath.size() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessagePopupNice popup = new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.error_occur), CommonsCore.getResourceString(activity, R.string.header_popup_erreur));
                popup.show(activity);
            }
            displayImages();
        }
    }

    // ----- Touch listeners

    private class OnPictureToModify implements View.OnTouchListener {

        /**
         * On finger lift, opens ZoomInZoomOut with the first visible path under "path_to_image".
         * Returning true consumes every event, so the view's own touch handling does not run.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                Intent i = new Intent(activity, ZoomInZoomOut.class);
                Bundle pathBundle = new Bundle();
                pathBundle.putString("path_to_image", getVisiblePath(0));
                i.putExtras(pathBundle);

                activity.startActivity(i);
            }
            return true;
        }
    }


    /**
     * On finger lift, asks for storage permissions, then opens the add popup at the touch
     * position. A refusal does nothing.
     */
    private class OnArticleToModify implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (MotionEvent.ACTION_UP == event.getAction()) {
                AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                    @Override
                    public void onPermissionsGranted() {
                        onClickAddImage(event);
                    }

                    @Override
                    public void onPermissionsRefused() {

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            return true;
        }

    }

    // ---- Adapters


    private class PhotoSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Snapshot of the visible pairs taken when the adapter was built. Later marks only take
         * effect when displayImages builds a new adapter.
         */
        private List<Pair<String, Boolean>> photoPaths;

        PhotoSlidePagerAdapter(FragmentManager fm, List<Pair<String, Boolean>> photoPaths) {
            super(fm);
            this.photoPaths = photoPaths;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment receives the total page count, its own position and the image
            // path.
            return PhotoSlidePageFragment.create(photoPaths.size(), position, photoPaths.get(position).first);
        }

        @Override
        public int getCount() {
            return photoPaths.size();
        }

    }
}
