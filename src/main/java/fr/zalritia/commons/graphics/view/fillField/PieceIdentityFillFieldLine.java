/*
 * A form line whose value is the file path of a picture, taken with the camera or picked from the
 * gallery. generateView inflates a layout chosen by the subclass's resource ids and wires three
 * taps: the value text opens the image, one button starts the camera flow, the other opens the
 * gallery. Both flows go through startActivityForResult, so the host activity must pass its
 * results to onActivityResult. That method turns a result into a value, shows it, saves it and
 * logs it. For the camera, the path is chosen before launch and kept in pendingPhotoPath until the
 * result comes back.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public abstract class PieceIdentityFillFieldLine extends FillFieldLine<String> {

    /**
     * Base file name for camera shots; getPhotoFileUri adds "_bis" suffixes until the name is
     * free.
     */
    public static final String PIECE_IDENTITY = "piece_identity";

    protected TextView valueTv;
    protected ImageView takePicture, loadFromGallery;
    protected Activity activity;
    /**
     * Written by takePicture just before the camera launches and read back for request code 765;
     * nothing clears it afterwards.
     */
    private String pendingPhotoPath;

    /**
     * The activity launches the camera and gallery, queries the content resolver and hosts the
     * dialogs, so it should be the one that forwards its results here.
     */
    public PieceIdentityFillFieldLine(Activity activity, String lib, LINE_STYLE line_style,
                                      Log_User.Element element, Object... params) {
        super(lib, line_style, element, params);
        this.activity = activity;
    }

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup parent) {
        fieldView = inflater.inflate(getResLayoutId(), parent, false);
        ((TextView)fieldView.findViewById(getTitleResId())).setText(getLib());

        valueTv = fieldView.findViewById(getValueResId());

        takePicture = fieldView.findViewById(getTakePictureResId());
        loadFromGallery = fieldView.findViewById(getLoadFromGalleryResId());

        // The value text holds a file path, so a tap shows that file in a dialog; blank text does
        // nothing.
        valueTv.setOnClickListener(v-> {
                String value = valueTv.getText().toString();
                if(StringUtils.isNotBlank(value))
                    showImage(Uri.fromFile(new File(value)));
            });
        takePicture.setOnClickListener(v -> takePicture(activity));
        // Request code 245 marks gallery results in onActivityResult.
        loadFromGallery.setOnClickListener(v->{
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(galleryIntent, 245);
        });

        initOtherContent();

        applyDefaultVisibility();
        return fieldView;
    }

    /**
     * Shows the picture in a dialog with no title and a transparent background, the image filling
     * the dialog.
     */
    private void showImage(final Uri uri) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(dialog1 -> {});
        ImageView imageView = new ImageView(activity);
        imageView.setImageURI(uri);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        dialog.addContentView(imageView, params);
        dialog.show();
    }

    /**
     * Returns true when a result is handled as this line's own: any OK camera result, or an OK
     * gallery result whose cursor was obtained. It returns false for cancelled results, other
     * request codes, a missing data Uri or a null cursor. The caller can use this to stop passing
     * the result to other lines.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 765 && resultCode == Activity.RESULT_OK) {
            // The path was kept by takePicture before the camera was launched; it becomes the
            // value only now, then is displayed, saved and logged.
            setValue(pendingPhotoPath);
            valueTv.setText(getValue());
            save(getValue());
            if (element != null) {
                if (params != null && params.length > 0) {
                    Log_User.logSaisie(element, getValue(), params);
                } else {
                    Log_User.logSaisie(element, getValue());
                }
            }
            return true;
        } else if (requestCode == 245 && resultCode == Activity.RESULT_OK && data != null) {
            // The gallery gives back a content Uri; the DATA column of that row is read to turn it
            // into a file path string for the value.
            Uri pictureUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (pictureUri != null) {
                Cursor cursor = activity.getContentResolver().query(
                        pictureUri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // An empty cursor or a missing DATA column still counts as handled, but the
                    // value stays as it was.
                    if (!cursor.moveToFirst() || columnIndex < 0) {
                        cursor.close();
                        return true;
                    }

                    setValue(cursor.getString(columnIndex));
                    cursor.close();

                    valueTv.setText(getValue());
                    save(getValue());
                    if (element != null) {
                        if (params != null && params.length > 0) {
                            Log_User.logSaisie(element, getValue(), params);
                        } else {
                            Log_User.logSaisie(element, getValue());
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void takePicture(Activity activity) {
        // On an emulator only a toast appears and no permission is asked.
        if (AndroidUtils.isEmulator()) {
            Toast.makeText(activity, R.string.impossible_camera_emulator, Toast.LENGTH_SHORT).show();
        } else {
            // Storage and camera permissions are asked together first; if they are refused, the
            // no_camera message appears, not permission_required.
            AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                @Override
                public void onPermissionsGranted() {
                    final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri fileUri = getPhotoFileUri();
                    // The target path is kept before the camera starts, because the result for
                    // 765 carries no path and onActivityResult reads it back from this field.
                    pendingPhotoPath = fileUri.getPath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // A null resolveActivity means no app can take the picture. Otherwise the
                    // camera permission is checked once more just before launch, and the inner
                    // refusal shows permission_required.
                    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                            @Override
                            public void onPermissionsGranted() {
                                activity.startActivityForResult(takePictureIntent, 765);
                            }

                            @Override
                            public void onPermissionsRefused() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                            }
                        }, Manifest.permission.CAMERA);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPermissionsRefused() {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    /**
     * Builds the output file in an app-specific folder under the external pictures directory and
     * creates the folder if needed. It never overwrites an existing file: if "piece_identity" and
     * "piece_identity_bis" both exist, the loop stops at "piece_identity_bis_bis".
     */
    private Uri getPhotoFileUri() {
        Uri fileUri = null;
        File mediaDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RoverCash_tmp");
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
        // File.separator places the name inside the folder.
        String path = mediaDir.getAbsolutePath() + File.separator + PIECE_IDENTITY;
        while (new File(path).exists()) {
            path += "_bis";
        }

        // setVmPolicy installs a policy built with no detections; it replaces the current VM
        // policy for the whole process, not just for this call.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        fileUri = Uri.fromFile(new File(path));

        return fileUri;
    }

    public abstract int getTitleResId();

    public abstract int getValueResId();

    public abstract int getTakePictureResId();

    public abstract int getLoadFromGalleryResId();

    public abstract int getResLayoutId();


    /**
     * generateView is overridden and builds the whole view without calling initField, so this
     * return value is not used there.
     */
    @Override
    protected View initField(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    private void initOtherContent() {}

    /**
     * A ready-made variant that takes its ids from image_info_line and passes a null line style to
     * the parent.
     */
    public static abstract class Separated extends PieceIdentityFillFieldLine {

        public Separated(Activity activity, String lib, Log_User.Element element, Object... params) {
            super(activity, lib, null, element, params);
        }

        @Override
        public int getResLayoutId() {
            return R.layout.image_info_line;
        }

        @Override
        public int getTitleResId() {
            return R.id.title_info_line_field_container;
        }

        @Override
        public int getValueResId() {
            return R.id.image_info_line_field_container;
        }

        @Override
        public int getTakePictureResId() {
            return R.id.btn_take_picture_line_field_container;
        }

        @Override
        public int getLoadFromGalleryResId() {
            return R.id.btn_load_from_gallery_line_field_container;
        }
    }
}
