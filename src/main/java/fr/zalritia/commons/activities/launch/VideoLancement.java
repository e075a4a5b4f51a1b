/*
 * Runs a first-launch onboarding: the given Slide fragments are shown in a ViewPager, with one
 * indicator ImageView per slide taken from the layout. The pager advances on its own until the
 * user touches it or presses skip, and both paths share the stopAutoSlide flag. Reaching the last
 * slide or pressing skip stores the first-launch preference as false, which isFirstLaunch then
 * reads back. Only the skip button runs onFinished, 150 ms after the click. Each Slide keeps its
 * resource ids in its fragment arguments, so a restored slide can rebuild its view.
 */
package fr.zalritia.commons.activities.launch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.slider.Tricks.FixedSpeedScroller;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.reflect.Field;
import java.util.List;

public class VideoLancement {

    /**
     * Preference key shared by isFirstLaunch and removeFirstLaunch; removeFirstLaunch stores the
     * string "false" under it.
     */
    private static final String FIRST_LAUNCH = "first_launch";

    private List<Slide> slideList;
    /**
     * Set by a touch on the pager or by skip; next checks it only on entry, so a move already
     * posted still runs once before the cycle ends.
     */
    private boolean stopAutoSlide = false;

    public VideoLancement(){
    }

    public void start(final FragmentActivity activity, List<Slide> slideList, Runnable onFinished){
        this.slideList = slideList;

        activity.overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit );

        activity.setContentView(R.layout.onboarding);

        final ViewGroup containerBoutons = activity.findViewById(R.id.containerBoutons);
        // Precondition: containerBoutons has at least as many children as there are slides, and
        // each of them is an ImageView, or the cast or the array fill fails.
        final ImageView[] boutons = new ImageView[slideList.size()];
        final int gris = ContextCompat.getColor(activity, R.color.gris_clair);
        for( int i = 0; i < slideList.size(); i++)
            boutons[i] = (ImageView) containerBoutons.getChildAt(i);

        ViewPager viewPager = activity.findViewById(R.id.onboarding_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The flag is cleared however the last slide is reached, whether by swipe or by
                // the automatic advance.
                if(position == slideList.size() - 1){
                    removeFirstLaunch();
                }
                for (int i = 0; i < boutons.length; i++) {
                    // With 3 slides and position 1, indicator 1 turns black and indicators 0 and 2
                    // turn light grey.
                    int color = position == i ? Color.BLACK : gris ;
                    boutons[i].setColorFilter(color);
                }
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slideList.get(position);
            }

            @Override
            public int getCount() {
                return slideList.size();
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                stopAutoSlide = true;
                // Returning false leaves the event to the pager, so swiping still works after
                // auto-advance stops.
                return false;
            }
        });

        // Runs before next so that the first automatic move already uses the 2000 ms scroll
        // duration.
        initScroll(activity, viewPager);

        next(viewPager);

        View btnSkip = activity.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAutoSlide = true;
                removeFirstLaunch();
                // onFinished runs 150 ms after the click, on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFinished.run();
                    }
                }, 150);
            }
        });
        DisplayUtils.addRippleEffect(R.color.gris_clair, btnSkip);
    }

    /**
     * One cycle waits 4000 ms, moves one page with a 2000 ms animation, then waits 2000 ms and
     * calls itself. The modulo wraps to the first slide: with 3 slides, (2 + 1) % 3 = 0. slideList
     * must not be empty, or the modulo divides by zero.
     */
    private void next(final ViewPager pager){
        if(stopAutoSlide) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(( pager.getCurrentItem() + 1) % slideList.size(), true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        next(pager);
                    }
                }, 2000);
            }
        }, 4000);
    }

    /**
     * Swaps the pager's private mScroller field through reflection so that page changes take 2000
     * ms. On any failure the stack trace is printed and the pager keeps its default scroller.
     */
    private void initScroll(Activity activity, ViewPager pager){
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(activity);
            scroller.mDuration = 2000;
            mScroller.set(pager, scroller);
        } catch (Exception e) { e.printStackTrace();}
    }

    public static boolean isFirstLaunch(){
        return GetterUtil.getBoolean(CommonsCore.getPref(FIRST_LAUNCH), true);
    }

    public static void removeFirstLaunch(){
        CommonsCore.savePref(FIRST_LAUNCH, String.valueOf(false));
    }


    /**
     * A single onboarding page; its layout, image, title and text resource ids all travel through
     * the fragment arguments.
     */
    public static class Slide extends Fragment{

        private static final String IDS = "ids";

        private int layoutSlide;
        private int img;
        private int title;
        private int text;

        /** The system's, to restore a slide from its arguments. */
        public Slide(){
        }

        public Slide(int img, int title, int text){
            this(R.layout.onboarding_slide, img, title, text);
        }

        /**
         * The ids are packed in a fixed order (layout, image, title, text), and onCreateView reads
         * them back in that same order.
         */
        public Slide(int layoutSlide, int img, int title, int text){
            super();
            Bundle arguments = new Bundle();
            arguments.putIntArray(IDS, new int[]{layoutSlide, img, title, text});
            setArguments(arguments);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The ids come from the arguments, which the system keeps when it restores the slide.
            int[] ids = requireArguments().getIntArray(IDS);
            // These indices must match the array order built in the four-argument constructor.
            layoutSlide = ids[0];
            img = ids[1];
            title = ids[2];
            text = ids[3];
            // The fragment is kept across configuration changes.
            setRetainInstance(true);
            View view = inflater.inflate(layoutSlide, container, false);
            ImageView imgSlide = view.findViewById(R.id.img_slide);
            imgSlide.setImageResource(img);
            // A title id of 0 means there is no title, and txt_title is then left as the layout
            // defines it.
            if(title != 0){
                TextView textTitle = view.findViewById(R.id.txt_title);
                textTitle.setText(title);
            }
            TextView textLibelle = view.findViewById(R.id.txt_libelle_slide);
            textLibelle.setText(text);
            return view;
        }
    }

}
