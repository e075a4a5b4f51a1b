/*
 * Static helpers to show and hide the soft keyboard, detect an enter or done action, and watch for
 * the keyboard closing. Views passed to showKeyboard are remembered in a shared list of weak
 * references, so hideKeyboard(Activity) can also hide the keyboard for them and then clear the
 * list. showKeyboardAsync retries showKeyboard on the main thread with growing delays.
 * CheckKeyboardHides infers that the keyboard closed when the visible window height grows.
 */
package fr.zalritia.commons.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KeyboardUtils {

    /**
     * Holds weak references to the views shown through showKeyboard, so remembering a view does
     * not keep it from being garbage collected. hideKeyboard(Activity) replaces the list with a
     * new empty one.
     */
    private static List<WeakReference> focusView = new ArrayList<WeakReference>();

    public static void hideKeyboard(Context context, View view){
        // Any exception, such as one from a null view, is swallowed, so the call then does
        // nothing.
        try{
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch(Exception e){}
    }

    public static void hideKeyboardGlobal(Activity activity){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // A new view is created when nothing has focus, so focus is never null on the next line.
        if(focus==null)focus = new View(activity);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);;
        if(activity.getCurrentFocus()!=null){
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        for (WeakReference weakReference : focusView) {
            try{
                // A cleared weak reference yields null, and the resulting NullPointerException is
                // caught, so collected views are skipped.
                imm.hideSoftInputFromWindow(((View)weakReference.get()).getWindowToken(), 0);
            }
            catch(NullPointerException e){}
        }
        // Every remembered view is forgotten after one hide, whether or not the hides above
        // succeeded.
        focusView = new ArrayList<>();
    }

    public static boolean showKeyboard(Context context, View view){

        boolean alreadyPresent = false;

        for (WeakReference weakReference : focusView) {
            // Compares by identity, so showing the same view again does not add a duplicate entry.
            if(weakReference.get() == view) alreadyPresent = true;
        }
        if(!alreadyPresent){
            focusView.add(new WeakReference(view));
        }

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);;
        if(imm != null){
            // The input method manager's result is returned as is; false is what makes
            // showKeyboardAsync retry.
            return imm.showSoftInput(view, 0);
        }
        return false;
    }

    public static void showKeyboardAsync(final Context context, final View view){
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            private int nbRetry = 0;
            // Delay before the next retry, doubled before each repost.
            private int delay = 25;

            @Override
            public void run() {
                view.requestFocus();
                execute();
            }

            // Réessaie jusqu'à 10 fois en doublant le délai à chaque échec
            private void execute(){
                boolean b = KeyboardUtils.showKeyboard(context, view);
                if(!b && nbRetry<10){
                    System.err.println("RETRY");
                    nbRetry++;
                    // Doubling gives retry waits of 50, 100, 200 ms and so on. The tenth and last
                    // retry waits 25 × 2^10 = 25600 ms.
                    delay += delay;
                    // Reposting this runnable re-enters run(), so focus is requested again before
                    // each retry.
                    handler.postDelayed(this, delay);
                }
            }
        }, 5);

    }


    public static class CheckKeyboardHides{

        /**
         * Starts at the maximum int, so the first measured height can never look like a hide.
         */
        private int lastHeight = Integer.MAX_VALUE;
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        private EditText editText;

        private CheckKeyboardHides(final EditText editText, final OnKeyboardHidesListener onKeyboardHidesListener) {
            this.editText = editText;
            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    // Layout passes while the field lacks focus are ignored and leave lastHeight
                    // unchanged.
                    if(!editText.hasFocus()){
                        return;
                    }
                    Rect r = new Rect();
                    editText.getRootView().getWindowVisibleDisplayFrame(r);
                    int newHeight = r.height();
                    // A taller visible frame means the keyboard gave space back, e.g. going from
                    // 1200 to 1800 pixels fires the listener once.
                    if(newHeight>lastHeight){
                        onKeyboardHidesListener.onKeyboardHides();
                    }
                    lastHeight = newHeight;
                }
            };
            // The listener stays registered on the root view's observer until the caller calls
            // remove on the returned object.
            editText.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        public interface OnKeyboardHidesListener {
            void onKeyboardHides();
        }

        public void remove(){
            if(editText == null) return;
            editText.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public static CheckKeyboardHides setOnKeyboardHidesListener(EditText editText, CheckKeyboardHides.OnKeyboardHidesListener listener){
        return new CheckKeyboardHides(editText, listener);
    }

    public static boolean pressedEnter(int actionId, KeyEvent event) {
        // The done editor action counts as enter whatever the event is, so the event may be null
        // here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        }
        return pressedEnterPhysical(event);
    }


    public static boolean pressedEnterPhysical(KeyEvent event) {
        // Only the down action of either enter key counts, so one key press is not reported twice.
        if (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            return true;
        }
        return false;
    }

    public static boolean isSoftKeyboard(int inputType){
        return (inputType & 2) == 2;
    }

}
