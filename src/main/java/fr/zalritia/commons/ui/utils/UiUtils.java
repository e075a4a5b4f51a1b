/*
 * Static UI helpers: height animations that open and close a view, sizing a list view to fit all
 * its rows, and summing view offsets up to the root. It also shows a toast with a sound when an
 * article is added, assigns fonts, and wraps setting a favourite payment device or printer behind
 * a progress overlay. Expand and collapse share a duration derived from the view's measured height
 * in dp. The favourite wrappers dismiss the overlay, show an error popup on failure, then post the
 * caller's listener to the main thread.
 */
package fr.zalritia.commons.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.ToastArticle;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.tpe.PaymentDevice;

import org.apache.commons.lang3.StringUtils;

public class UiUtils {

    public static void expand(final View v, final int requestedHeight) {

        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, requestedHeight);
        // The measured height drives the intermediate frames. The last frame writes
        // requestedHeight itself.
        final int targetHeight = v.getMeasuredHeight();

        // The height starts at 0, so the view grows from nothing as the animation steps raise it.
        v.getLayoutParams().height = 0;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end requestedHeight is written as is, so it may be a pixel value or a
                // layout-params constant. Before that the height is a fraction of the measured
                // target, e.g. target 400 at time 0.25 gives 100.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? requestedHeight
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(getDropdownAnimationDuration(v));
        v.startAnimation(animation);
        v.requestLayout();
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {

            // UNSPECIFIED mode ignores the size, so rows are measured without a width limit.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            View view = null;
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // The previous row view is passed back as the convert view, so a recycling adapter
                // measures every row with one view. That is why layout params are set only on the
                // first row.
                view = adapter.getView(i, view, listView);
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count minus one: 3 rows of 50 px with 2 px
            // dividers give 154.
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    // Durée proportionnelle à la hauteur mesurée en dp (2 ms par dp)
    private static long getDropdownAnimationDuration(View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pixels divided by density give dp, truncated: 300 px at density 2.0 is 150 dp, so the
        // animation lasts 300 ms.
        int px = (int) (view.getMeasuredHeight() / view
                .getContext().getResources().getDisplayMetrics().density);
        return px * 2;
    }

    public static void collapse(final View v) {
        // This is read before getDropdownAnimationDuration remeasures the view, so it reflects the
        // earlier measurement.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // The height shrinks linearly to 0, e.g. a 200 px view is 100 px at time 0.5. The
                // view is left at height 0 and its visibility is not changed.
                v.getLayoutParams().height = initialHeight
                        - (int) (initialHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(getDropdownAnimationDuration(v));
        v.startAnimation(a);
    }

    public static int getAbsoluteLeft(View view) {
        if (view==null)return 0;
        // Adds each ancestor's left offset until the parent is the root view; the root's own
        // offset is not added. A null view gives 0.
        if (view.getParent() == view.getRootView())
            return view.getLeft();
        else
            return view.getLeft() + getAbsoluteLeft((View) (view.getParent()));
    }

    public static int getAbsoluteTop(View view) {
        if (view==null)return 0;
        // Same walk as getAbsoluteLeft, using top offsets.
        if (view.getParent() == view.getRootView())
            return view.getTop();
        else
            return view.getTop() + getAbsoluteTop((View) (view.getParent()));
    }

    public static int getAbsoluteRight(View view) {
        if (view==null)return 0;
        // The right edge is measured from the parent's left edge, so the parent's absolute left is
        // what gets added.
        if (view.getParent() == view.getRootView())
            return view.getRight();
        else
            return view.getRight() + getAbsoluteLeft((View) (view.getParent()));
    }

    public static int getAbsoluteBottom(View view) {
        if (view==null)return 0;
        // The bottom edge is measured from the parent's top edge, so the parent's absolute top is
        // added.
        if (view.getParent() == view.getRootView())
            return view.getBottom();
        else
            return view.getBottom() + getAbsoluteTop((View) (view.getParent()));
    }

    public static void displayToastAddArticle(Activity activity, LMBArticle article){
        displayToastAddArticle(activity, article, Toast.LENGTH_LONG);
    }

    public static void displayToastAddArticle(Activity activity, LMBArticle article, int duration){
        // The touch sound plays before the toast with the article's label is shown.
        TouchSoundsUtils.doSound(activity);
        ToastArticle.makeToast(activity, article.getLibelle(), duration, 0);
    }

    public static void setFont(TextView textView, Typeface typeface) {
        FontsManager.setFont(textView, typeface);
    }

    public static void setDefaultFont(TextView textView) {
        FontsManager.setFont(textView, null);
    }

    public static class FontsManager {
        /**
         * Loaded once when this nested class initialises. If the context or the file is
         * unavailable, the exception is caught and Typeface.DEFAULT is used instead.
         */
        public static final Typeface OPENSANS_REGULAR = getFont("OpenSans-Regular.ttf");
        public static final Typeface OPENSANS_SEMIBOLD = getFont("OpenSans-Semibold.ttf");

        public static void setFont(TextView textView, Typeface typeface) {
            // Null selects the regular face, which is how setDefaultFont works.
            if (typeface != null) {
                textView.setTypeface(typeface);
            } else {
                textView.setTypeface(OPENSANS_REGULAR);
            }
        }

        protected static Typeface getFont(String path) {
            // Adds the folder only when it is missing, so "X.ttf" and "fonts/X.ttf" open the same
            // asset.
            if (!StringUtils.startsWith(path, "fonts/")) {
                path = "fonts/" + path;
            }
            try {
                return Typeface.createFromAsset(CommonsCore.getContext().getAssets(), path);
            } catch (Exception e) {
                LMBLog.exception("FontsManager", "Unable to find font [" + path + "]", e);
                return Typeface.DEFAULT;
            }
        }
    }

    public static class PaymentDevices {

        public static void setFavori(final Context context, RCPaymentDevice rcPaymentDevice, final PaymentDevice.SetFavoriListener listener){
            // The overlay is created only when there is a context, and each callback checks it for
            // null before dismissing.
            final LMBSVProgressHUD loading = context!=null?new LMBSVProgressHUD(context).showInView(150):null;
            rcPaymentDevice.setFavori(context, new PaymentDevice.SetFavoriListener() {
                @Override
                public void onSuccess() {
                    if(loading!=null) loading.dismiss();
                    if(listener!=null){
                        // Posting to the main looper runs the caller's callback on the UI thread,
                        // after the overlay has been dismissed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    // The error popup is shown before the caller's failure callback is posted.
                    if(context!=null){
                        MessagePopupNice.show(context, context.getString(R.string.config_tpe_cant_connect), context.getString(R.string.error));
                    }
                    if(loading!=null) loading.dismiss();
                    if(listener!=null){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    }
                }

                @Override
                public Context getContext() {
                    // Delegates to the caller's listener, so that listener must be non-null
                    // whenever the device asks for a context.
                    return listener.getContext();
                }
            });

        }

    }


    public static class Printers {

        /**
         * Same flow as the payment device version, but with the printer error message, and no
         * context is passed to the printer.
         */
        public static void setFavori(final Context context, LMBAbstractPrinter lmbAbstractPrinter, final LMBAbstractPrinter.SetFavoriListener listener){
            final LMBSVProgressHUD loading = context!=null?new LMBSVProgressHUD(context).showInView(150):null;
            lmbAbstractPrinter.setFavori(new LMBAbstractPrinter.SetFavoriListener() {
                @Override
                public void onSuccess() {
                    if(loading!=null) loading.dismiss();
                    if(listener!=null){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    }
                }
                @Override
                public void onFailure() {
                    if(context!=null){
                        MessagePopupNice.show(context, context.getString(R.string.printer_cant_connect), context.getString(R.string.error));
                    }
                    if(loading!=null) loading.dismiss();
                    if(listener!=null){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    }
                }
            });

        }

    }
}
