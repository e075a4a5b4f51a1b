/*
 * Displays an article picture full screen, fitted at first. Pinching switches the ImageView to a
 * matrix that is scaled around the fingers, clamped between 1× and 5×. A one-finger drag pans that
 * matrix while zoomed. Any scale or pan marks the gesture as moved, so only a plain tap (down then
 * up without movement) closes the screen. Scale, last touch point and moved flag are shared
 * between the scale listener and the touch handler.
 */
package fr.zalritia.commons.graphics.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.profile.ProfileHolder;

/**
 * Full-screen view of an article picture that can be zoomed with two fingers and moved with one;
 * a tap without move closes it. The picture is a file ("path_to_image"), an image address
 * ("uri_image") or an article photo ("id_article_photo").
 */
public class ZoomInZoomOut extends RCActivity {

    /**
     * Extra keys; when several are present, loadImage uses the file path first, then the URI, then
     * the photo id.
     */
    public static final String EXTRA_PATH = "path_to_image";
    public static final String EXTRA_URI = "uri_image";
    public static final String EXTRA_ID_PHOTO = "id_article_photo";

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private ImageView imageView;
    private final Matrix matrix = new Matrix();
    /**
     * Cumulative zoom, kept within the two limits above.
     */
    private float scale = 1f;
    private float lastX, lastY;
    /**
     * Reset on each first touch; set by any scale or pan so that lifting the finger does not close
     * the screen.
     */
    private boolean moved;
    private ScaleGestureDetector scaleDetector;

    /**
     * Opens the picture in this screen when clicked.
     */
    public static class OnImageClickedListener implements View.OnClickListener {
        private final Activity activity;
        /**
         * Built once per listener and copied into each intent that opens this screen.
         */
        private final Bundle extras = new Bundle();

        public OnImageClickedListener(Activity activity, String uri) {
            this.activity = activity;
            extras.putString(EXTRA_URI, uri);
        }

        public OnImageClickedListener(Activity activity, LMBArticlePhoto photo) {
            this.activity = activity;
            extras.putLong(EXTRA_ID_PHOTO, photo.getKeyValue());
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ZoomInZoomOut.class);
            intent.putExtras(extras);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(imageView);
        setContentView(frame);
        // Nothing is shown when the intent has no extras or none of the three keys.
        loadImage(getIntent().getExtras());

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped through the total scale. For example, at 4× a pinch factor
                // of 1.5 would give 6, so it is limited to 5 and the applied factor is 1.25.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                // Returning to 1× goes back to the fitted display; the matrix is rebuilt from the
                // fitted image at the next zoom.
                if (scale == MIN_SCALE) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    moved = true;
                    return true;
                }
                // Switches to matrix mode first, so the scale applies on top of the fitted
                // position.
                toMatrix();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                moved = true;
                return true;
            }
        });
        imageView.setOnTouchListener(this::onTouchImage);
    }

    private void loadImage(Bundle extras) {
        if (extras == null) return;
        if (extras.containsKey(EXTRA_PATH)) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(extras.getString(EXTRA_PATH)));
        } else if (extras.containsKey(EXTRA_URI)) {
            LMBImageLoader.getInstance().loadImageFromUri(ProfileHolder.getInstance().getActiveProfile(), extras.getString(EXTRA_URI), imageView, null, false);
        } else if (extras.containsKey(EXTRA_ID_PHOTO)) {
            LMBArticlePhoto photo = UIFront.getById(LMBArticlePhoto.class, extras.getLong(EXTRA_ID_PHOTO));
            // A photo id that no longer resolves leaves the view empty.
            if (photo != null) LMBImageLoader.getInstance().loadFullSizeImg(photo, imageView);
        }
    }

    /**
     * Switches the view to matrix scaling, starting from the fitted picture.
     */
    private void toMatrix() {
        // Copies the fitted matrix only on the first switch, so an ongoing zoom or pan is not
        // overwritten.
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
    }

    private boolean onTouchImage(View v, MotionEvent event) {
        // Every event goes to the scale detector first, so pinches are seen even when the switch
        // below ignores them.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with a single finger, outside a pinch, and only when zoomed in.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > MIN_SCALE) {
                    toMatrix();
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                    moved = true;
                }
                // The last point is updated even when not panning, so the next pan does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the last point moves to the remaining one of the first two
                // pointers: index 1 if pointer 0 left, otherwise 0.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) finish();
                break;
        }
        // Consumes every event so the whole gesture reaches this handler.
        return true;
    }
}
