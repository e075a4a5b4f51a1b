/*
 * Shows one toast counting how many units of the same article were just added to the cart.
 * makeToast cancels the previous toast and the pending reset, creates a new toast, and updates the
 * shared name and counter. It then schedules a reset on the main looper after the given duration.
 */
package fr.zalritia.commons.popup.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.GetterUtil;

import java.util.concurrent.atomic.AtomicInteger;

import me.drakeet.support.toast.ToastCompat;

public class ToastArticle extends RCToast{

	private static String nomArticle = null;
	private static AtomicInteger compteur = new AtomicInteger();

	private static Runnable runnable;

	private static Handler handler;

	/**
	 * If the name matches the previous one, i is added to the counter; otherwise the counter
	 * restarts at i. For example, "A" with 2 shows 2, then "A" with 3 shows 5, then "B" with 1
	 * shows 1.
	 */
	private static void push(Context context, String _nomArticle, int i){
		if(nomArticle != null && nomArticle.equals(_nomArticle)){
			for(int y = 0 ; y < i ; y++){
				compteur.incrementAndGet();
			}
		}else{
			nomArticle = _nomArticle;
			compteur.set(i);
		}
		formatText(context);
	}

	public static synchronized void makeToast(Context context, String _nomArticle, int i, int longDuree){
		if (mToast != null) mToast.cancel();
		// Removing the pending reset makes it fire only longDuree ms after the last call, so rapid
		// additions keep accumulating.
		handler.removeCallbacks(runnable);
		mToast = ToastCompat.makeText(context, _nomArticle, Toast.LENGTH_SHORT);
		mToast.setDuration(longDuree);
		push(context, _nomArticle, i);
		try{
			mToast.show();
		}catch (WindowManager.BadTokenException e){
			//Activity fermé
		}
		handler.postDelayed(runnable, (long) longDuree);
	}

	static {
		// Bound to the main looper so the reset runs on the UI thread, whatever thread calls
		// makeToast.
		handler = new Handler(Looper.getMainLooper());
		runnable = () -> {
			reset();
		};
	}

	private static void reset(){
		nomArticle = null;
		// The counter returns to 1, but the null name makes the next push overwrite it with i
		// anyway.
		compteur.set(1);
	}

	private static void formatText(Context context){
		final String text_to_show = CommonsCore.getResourceString(context, R.string.product_added_in_shopping_cart, GetterUtil.getString(compteur));
		mToast.setText(text_to_show);
	}

}
