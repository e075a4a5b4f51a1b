/*
 * Shows one page of an article photo slider. create packs the page count, page index and photo URI
 * into the fragment's arguments, and onCreate reads them back. onCreateView inflates the article
 * photo layout, hides its thumbnail strip, loads the photo and draws one dot per page. Tapping the
 * photo opens a zoom view once the image has loaded.
 */
package fr.zalritia.commons.activities.article;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.view.ZoomInZoomOut;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;

import org.apache.commons.lang3.StringUtils;

public class PhotoSlidePageFragment extends Fragment {

    /**
     * Keys into the fragment's arguments bundle.
     */
    public static final String NUM_PAGE = "num_page";
    public static final String PAGE_TOTAL = "page_total";
    public static final String URI = "uri";
    public static final String PHOTO = "photo";
    public static final String EDITION = "edition";

    private int pageTotal;
    private int pageNumber;
    private String uriPhoto;

    private LinearLayout pageIndicatorContainer;

    /**
     * Values go through the arguments bundle, which Android restores when it recreates the
     * fragment. pageNumber is zero-based, since the dot loop compares it with indices starting at
     * 0.
     */
    public static PhotoSlidePageFragment create(int pageTotal, int pageNumber, String uriPhoto) {
        PhotoSlidePageFragment fragment = new PhotoSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_TOTAL, pageTotal);
        args.putInt(NUM_PAGE, pageNumber);
        args.putString(URI, uriPhoto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTotal = getArguments().getInt(PAGE_TOTAL);
        pageNumber = getArguments().getInt(NUM_PAGE);
        uriPhoto = getArguments().getString(URI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fiche_article_activity_photos, container, false);
        final ImageView imageView = rootView.findViewById(R.id.noImage1);
        pageIndicatorContainer = rootView.findViewById(R.id.page_indicator);
        rootView.findViewById(R.id.scrollview_petites_photos).setVisibility(View.GONE);
        getImg(imageView);
        initPageIndicator();
        return rootView;
    }

    private void getImg(final ImageView imageView) {
        // A null or blank URI leaves the layout's default image, with no click listener.
        if (!StringUtils.isBlank(uriPhoto)) {
            if (imageView != null) {
                RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();


                LMBImageLoader.getInstance().loadImageFromUri(activeProfile, uriPhoto, imageView, new LMBImageLoader.ImageLoaderListener() {
                    @Override
                    public void onImageLoaded() {
                        // The zoom listener is set only after loading succeeds, so a tap always
                        // opens a photo that was actually shown.
                        imageView.setOnClickListener(new ZoomInZoomOut.OnImageClickedListener(getActivity(), uriPhoto));
                    }
                }, false);
            }
        }
    }

    /**
     * Dots are rebuilt from scratch. For example, pageTotal 3 and pageNumber 1 give dots of 13, 16
     * and 13 dp.
     */
    private void initPageIndicator() {
        pageIndicatorContainer.removeAllViews();
        for (int i = 0; i < pageTotal; i++) {
            ImageViewColored imageViewColored = new ImageViewColored(getContext());
            // The current page's dot is drawn larger
            float size = (i == pageNumber) ? 16 : 13;
            int sizeDp = (int) DisplayUtils.convertDpToPixel(size, getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeDp, sizeDp);
            // setMargins takes pixels, so this 2-pixel gap is not scaled by screen density, unlike
            // the dot size.
            layoutParams.setMargins(2, 0, 2, 0);
            imageViewColored.setLayoutParams(layoutParams);
            Drawable circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_green);
            imageViewColored.setImageDrawable(circleDrawable);
            pageIndicatorContainer.addView(imageViewColored);
        }
    }

}
