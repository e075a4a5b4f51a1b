/*
 * Combines a ViewPager with a row of dot indicators in one ConstraintLayout. At construction it
 * reads the dot count and nav position from XML attributes, inflates its layout, picks the top or
 * bottom nav container and draws the dots with the first one highlighted. setListFragments then
 * attaches an adapter over the caller's fragment list and registers the page listener. On each
 * selection the listener recolors the dots, updates pageSelected and notifies an optional
 * OnPageChangedListener. getCurrentFragment reads pageSelected, so it needs setListFragments to
 * have run first.
 */
package fr.zalritia.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class CustomViewPagerCompoundView extends ConstraintLayout {
    /**
     * Optional; null means page changes are not reported.
     */
    protected OnPageChangedListener onPageChangedListener;
    private Context context;
    private List<Fragment> lstFragments;

    private ViewPager mPager;
    private LinearLayout layoutNav;

    /**
     * These values are matched against the PositionNav attribute value.
     */
    private static final int POSITION_BOTTOM    = 0;
    private static final int POSITION_TOP       = 1;

    /**
     * Stays 0 (bottom) when the attribute is absent, because only a present value is read.
     */
    private int idPosition;

    /**
     * Number of dots drawn. It comes from NombrePages (default 1), not from the fragment list.
     */
    private int nbPages;
    /**
     * Index of the highlighted dot and the current fragment. Only the page listener changes it.
     */
    private int pageSelected = 0;

    public CustomViewPagerCompoundView(Context context) {
        super(context);
        // With a null AttributeSet the styled attributes give their defaults, so a view built in
        // code gets one dot at the bottom.
        initComponent(context, null);
    }

    public CustomViewPagerCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public CustomViewPagerCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    /**
     * On récupère les informations du custom view
     *
     * @param context   Le contexte
     * @param attrs     les éventuels paramètres du custom view
     */
    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomViewPagerCompoundView, 0, 0);

        try {
            nbPages = ta.getInteger(R.styleable.CustomViewPagerCompoundView_NombrePages, 1);
            if(ta.hasValue(R.styleable.CustomViewPagerCompoundView_PositionNav))
                idPosition = ta.getInt(R.styleable.CustomViewPagerCompoundView_PositionNav, POSITION_BOTTOM);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            ta.recycle();
        }

        initializeViews();
    }

    /**
     * Initialise les différents composants du view
     */
    private void initializeViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to this view.
        inflater.inflate(R.layout.custom_view_pager_view, this);
        mPager = findViewById(R.id.view_pager);
        // Only the chosen container is made visible; the other one's visibility is left as the
        // layout defines it.
        if(idPosition == POSITION_TOP)
            layoutNav = findViewById(R.id.layout_nav_top);
        else
            layoutNav = findViewById(R.id.layout_nav_bot);

        layoutNav.setVisibility(VISIBLE);
        for(int i = 0; i < nbPages; ++i) {
            ImageViewColored img = new ImageViewColored(context);
            // The first dot starts highlighted to match pageSelected 0. Every other dot starts
            // grey and empty.
            if(i == 0) {
                img.setColor(ContextCompat.getColor(context, RCCommons.getColor()));
                img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nav_full));
            } else {
                img.setColor(ContextCompat.getColor(context, R.color.gris_clair));
                img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nav_empty));
            }
            // Each dot is 14 dp wide and 16 dp high, with a 12 dp right margin, converted to
            // pixels for this context.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.convertDpToPixelInt(14, context),
                    DisplayUtils.convertDpToPixelInt(16, context));
            params.setMargins(0, 0, DisplayUtils.convertDpToPixelInt(12, context), 0);
            img.setLayoutParams(params);
            layoutNav.addView(img);
        }
    }

    public void setListFragments(List<Fragment> lstFragments, FragmentManager fragmentManager) {
        // The adapter reads this list on every call rather than a copy of it.
        this.lstFragments = lstFragments;
        //ajout des fragments dans le pager
        SliderAdapter sliderAdapter = new SliderAdapter(fragmentManager);
        mPager.setAdapter(sliderAdapter);

        //init first item
        mPager.setCurrentItem(0);
        // After this, page selections, including those from goToPage, go through onPageChange.
        mPager.addOnPageChangeListener(onPageChange);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    /**
     * Adapter gérant le slider contenu dans le pager
     */
    private class SliderAdapter extends FragmentStatePagerAdapter {

        private SliderAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return lstFragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, while the dots come from nbPages.
            return lstFragments.size();
        }
    }

    public List<Fragment> getAllFragments() {
        return lstFragments;
    }

    public int getPageSelected() {
        return pageSelected;
    }

    public Fragment getCurrentFragment() {
        // Uses the index tracked by the page listener.
        return lstFragments.get(pageSelected);
    }

    public void goToPage(int page) {
        mPager.setCurrentItem(page);
    }

    private final ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {
            ((ImageViewColored)layoutNav.getChildAt(position))
                    .setColor(ContextCompat.getColor(context, RCCommons.getColor()));
            ((ImageViewColored)layoutNav.getChildAt(position)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nav_full));

            if(pageSelected != position) {
                ((ImageViewColored)layoutNav.getChildAt(pageSelected))
                        .setColor(ContextCompat.getColor(context, R.color.gris_clair));
                ((ImageViewColored)layoutNav.getChildAt(pageSelected)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nav_empty));
                pageSelected = position;
            }
            // The listener is notified on every selection, even when the position did not change.
            if (onPageChangedListener != null)
                onPageChangedListener.onChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    public interface OnPageChangedListener {
        void onChanged();
    }
}
