/*
 * Static helpers for showing and hiding views. Expand and collapse animate the layout height, with
 * a duration of about one millisecond per dp of height. expandAlpha and collapseAlpha slide and
 * fade a view through its ViewPropertyAnimator. The alpha helpers run an AlphaAnimation, then set
 * visibility at the end and run a follow-up Runnable, which lets fadeInAndOut chain a fade out and
 * a fade back.
 */
package fr.zalritia.commons.graphics.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationUtils {

    public static void exOrCol(final View v){
        // Expands when the view is GONE or INVISIBLE and collapses when it is VISIBLE. The null is
        // cast to select the listener overload.
        expandOrCollapse(v, (Animation.AnimationListener)null, v.getVisibility() != View.VISIBLE);
    }

    public static void exOrCol(final View v, final Animation.AnimationListener animationListener){
        expandOrCollapse(v, animationListener, v.getVisibility() != View.VISIBLE);
    }

    public static void expand(final View v) {
        expand(v, null);
    }

    public static void expand(final View v, Animation.AnimationListener animationListener) {
        // Must come before the duration line, since expandAnimation re-measures the view and sets
        // the measured height used there.
        Animation a = expandAnimation(v);
        // Converts pixels to dp, giving one millisecond per dp; for example, 300 px at density 2
        // gives 150 ms.
        int duration = (int) (v.getMeasuredHeight() / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(duration);
        a.setAnimationListener(animationListener);
        v.startAnimation(a);
    }

    public static Animation expandAnimation(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetDimension = v.getMeasuredHeight();

        // The height is forced to 1 px and the view made visible so it starts almost closed and
        // grows on screen.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Mid-animation the height is a fraction of the target; for example, a 200 px
                // target at 0.25 gives 50. The last frame restores WRAP_CONTENT so the view can
                // still resize with its content later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetDimension * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        return animation;
    }

    public static void collapse(final View v, Animation.AnimationListener animationListener) {
        // Uses the height from the view's last measure pass, so the view should already have been
        // laid out.
        final int initialDimension = v.getMeasuredHeight();
        Animation a = collapseAnimation(v);
        int duration = (int) (initialDimension / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(duration);
        a.setAnimationListener(animationListener);
        v.startAnimation(a);
    }

    public static Animation collapseAnimation(View v) {
        final int initialDimension = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view rather than setting the height to zero. The
                // height parameter keeps its last value until expandAnimation resets it.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // For example, starting at 200 px with interpolatedTime 0.5 gives a height of
                    // 100.
                    v.getLayoutParams().height = initialDimension - (int) (initialDimension * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        return animation;
    }

    public static void collapse(final View v) {
        collapse(v, null);
    }

    public static void expandOrCollapse(final View v, boolean expand) {
        if(expand){
            expand(v);
        } else {
            collapse(v);
        }
    }

    public static void expandOrCollapse(final View v, Animation.AnimationListener animationListener, boolean expand) {
        if(expand){
            expand(v, animationListener);
        } else {
            collapse(v, animationListener);
        }
    }

    public static void expandOrCollapseAlpha(boolean expand, View view, DirectionExpand d) {
        if(expand){
            expandAlpha(view, d);
        } else {
            collapseAlpha(view, d);
        }
    }

    /**
     * Starts fully transparent and animates the translation back to 0, over 200 ms. Both vertical
     * cases, like both horizontal ones, are therefore identical: they undo whatever offset
     * collapseAlpha left.
     */
    public static void expandAlpha(View view, DirectionExpand d) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        ViewPropertyAnimator viewPropertyAnimator = view.animate();
        switch (d) {
            case TOP_TO_BOT:    viewPropertyAnimator.translationY(0).alpha(1).setDuration(200);         break;
            case BOT_TO_TOP:    viewPropertyAnimator.translationY(0).alpha(1).setDuration(200);         break;
            case LEFT_TO_RIGHT: viewPropertyAnimator.translationX(0).alpha(1).setDuration(200);         break;
            case RIGHT_TO_LEFT: viewPropertyAnimator.translationX(0).alpha(1).setDuration(200);         break;
        }
        // view.animate() returns the view's one shared animator, so this listener replaces any
        // GONE listener a previous collapseAlpha left behind.
        viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void collapseAlpha(View view, DirectionExpand d) {
        ViewPropertyAnimator viewPropertyAnimator = view.animate();
        switch (d) {
            // Each case moves the view out by its own size; for example, TOP_TO_BOT with a height
            // of 120 ends at translationY -120.
            case TOP_TO_BOT:    viewPropertyAnimator.translationY(-view.getHeight()).alpha(0).setDuration(200); break;
            case BOT_TO_TOP:    viewPropertyAnimator.translationY(view.getHeight()).alpha(0).setDuration(200);  break;
            case LEFT_TO_RIGHT: viewPropertyAnimator.translationX(-view.getWidth()).alpha(0).setDuration(200);  break;
            case RIGHT_TO_LEFT: viewPropertyAnimator.translationX(view.getWidth()).alpha(0).setDuration(200);   break;
        }
        viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void fadeInAndOut(View view, int duration){
        fadeInAndOut(view, duration, new FadeInOutListener() {});
    }
    public static void fadeInAndOut(View view, int duration, FadeInOutListener listener){
        // Fades from fully opaque to transparent, then back again.
        fadeInAndOut(view, duration, 1f, 0f, listener);
    }

    public static void fadeInAndOut(View view, int duration, Float from, Float to){
        fadeInAndOut(view, duration, from, to, new FadeInOutListener() {});
    }
    /**
     * Runs from then to, calls out(), runs to then from, and calls in() when the return fade ends.
     */
    public static void fadeInAndOut(View v, int duration, final Float from, final Float to, FadeInOutListener listener){
        alphaAnimation(v, from, to, duration, new Runnable() {
            @Override
            public void run() {
                listener.out();
                // The fade back needs a visible view, since ending at 0 set it to GONE.
                v.setVisibility(View.VISIBLE);
                alphaAnimation(v, to, from, duration, new Runnable() {
                    @Override
                    public void run() {
                        listener.in();
                    }
                });
            }
        });
    }

    public static void fadeOut(View view, int duration, Runnable continueWith){
        alphaAnimation(view, 1.0f, 0f,duration, continueWith);
    }

    public static void fadeIn(View view, int duration){
        fadeIn(view, duration, new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    public static void fadeIn(View view, int duration, Runnable continueWith){
        alphaAnimation(view, 0.0f, 1f, duration, continueWith);
    }

    /**
     * The animation does not change the view's alpha property once it ends, so visibility is what
     * keeps the result. Only an exact target of 0 or 1 changes visibility; a target of 0.5 leaves
     * it as it was. The Runnable runs after the visibility update and must not be null.
     */
    public static void alphaAnimation(View v, final Float from, final Float to, int duration, final Runnable listener){
        AlphaAnimation alpha = new AlphaAnimation(from, to);
        alpha.setDuration(duration);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if(to == 0.0f){
                    v.setVisibility(View.GONE);
                } else if(to == 1.0f){
                    v.setVisibility(View.VISIBLE);
                }
                listener.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        v.startAnimation(alpha);
    }

    /**
     * Names the side a view enters from in expandAlpha and leaves toward in collapseAlpha.
     */
    public enum DirectionExpand {
        TOP_TO_BOT,
        BOT_TO_TOP,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT
    }

    /**
     * Both methods default to doing nothing, so callers override only the phase they need.
     */
    public interface FadeInOutListener {
        default public void out(){

        };

        default public void in(){

        };
    }

}
