/*
 * Shows a full-screen loading overlay inflated from one layout, with an optional message, comment,
 * spinner and button. It attaches the overlay either as a panel window through the WindowManager
 * or inside a Dialog built by DialogUtils. create fills the shared waitLoadingView, show attaches
 * it, and dismiss removes whichever of the dialog or window view is present, then sets the
 * canceled flag so showInView and show stop showing anything. View updates are routed to the main
 * looper. Other methods place separate overlays inside given RelativeLayouts, tracked per parent,
 * and the showTest family builds fresh dialog content on each call.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class LMBSVProgressHUD {
	/**
	 * Used for inflation, the window service and resources; showTest replaces it with the Activity
	 * it receives.
	 */
	private Context context;
	private String message;
	/**
	 * When false, create collapses the spinner to zero height and hides it.
	 */
	private boolean networkIndicator;
	/**
	 * When false, create installs a touch listener that consumes every touch; in dialog mode it is
	 * passed to DialogUtils for both flags.
	 */
	private boolean cancellable;
	private String comment;

	/**
	 * Single overlay shared by create, show, the setters and dismiss; a window-mode dismiss sets
	 * it back to null, so the next create inflates a new one.
	 */
	private View waitLoadingView = null;

	private Dialog dialog = null;

	/**
	 * Set only by dismiss through cancelDelayed and never reset, so a dismissed instance cannot be
	 * shown again by showInView or show.
	 */
	private boolean canceled = false;
	private boolean asDialog = false;
	private Runnable onDismiss = null;

	/**
	 * One overlay view per parent layout, filled by showInView(title, parent) and read by
	 * dismiss(parent).
	 */
	private HashMap<RelativeLayout, View> progressWithParents = new HashMap<>();

	public LMBSVProgressHUD(Context context) {
		this(context,"");
	}

	public LMBSVProgressHUD(Context context, String message) {
		this(context, message, true);
	}

	public LMBSVProgressHUD(Context context, String message, boolean networkIndicator) {
		this(context, message, networkIndicator, false);
	}

	public LMBSVProgressHUD(Context context, String message, boolean networkIndicator, boolean cancellable) {
		this.context = context;
		this.message = message;
		this.networkIndicator = networkIndicator;
		this.cancellable = cancellable;
	}

	/**
	 * Runs create and show on the calling thread, and only if dismiss has not been called yet.
	 */
	public LMBSVProgressHUD showInView(){
		if(!canceled){
			create();
			show(context);
		}
		return this;
	}

	/**
	 * Defers by waitBefore milliseconds on the main looper; for example, with showInView(300)
	 * followed by dismiss 100 ms later, the delayed call sees canceled and shows nothing.
	 */
	public LMBSVProgressHUD showInView(int waitBefore) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showInView();
			}
		}, waitBefore);
		return this;
	}

	private void cancelDelayed(){
		canceled = true;
	}

	/**
	 * Has effect only once the view exists, after create. A touch listener returning false
	 * replaces the swallowing one so that taps reach the click listener.
	 */
	public void setOnClickListener(View.OnClickListener onClick) {
		if (waitLoadingView != null) {
			cancellable = true;
			waitLoadingView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			waitLoadingView.setOnClickListener(onClick);
		}
	}

	/**
	 * Inflates only the first time; later calls re-apply message, comment and spinner settings to
	 * the same view.
	 */
	private void create() {
		if (waitLoadingView == null) {
			waitLoadingView = (((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.lmb_svprogresshud, null));
			// The listener is installed only at inflation, so changing cancellable afterwards does
			// not remove it.
			if(!cancellable) {
				// Swallow all touches so the overlay blocks the screen underneath
				waitLoadingView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}

		if (StringUtils.isNotBlank(message)) {
			TextView textView = getTxtMessage();
			textView.setVisibility(View.VISIBLE);
			textView.setText(message);
		} else {
			getTxtMessage().setVisibility(View.GONE);
		}

		if(StringUtils.isNotBlank(comment)){
			TextView textView = getTxtComment();
			textView.setVisibility(View.VISIBLE);
			textView.setText(comment);
		}else{
			// A blank comment keeps its space (INVISIBLE), while a blank message above frees it
			// (GONE).
			getTxtComment().setVisibility(View.INVISIBLE);
		}

		ProgressBar progress = ((ProgressBar) waitLoadingView
				.findViewById(R.id.progressBar1));
		progress.getIndeterminateDrawable().setColorFilter(
				context.getResources().getColor(RCCommons.getColor()), PorterDuff.Mode.SRC_IN);

		LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) progress
				.getLayoutParams());

		if (networkIndicator) {
			progress.setVisibility(View.VISIBLE);
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			// Zero height together with INVISIBLE removes the spinner's vertical space from the
			// layout.
			params.height = 0;
			progress.setVisibility(View.INVISIBLE);
		}

		progress.setLayoutParams(params);
	}

	/**
	 * Returns null before create; otherwise returns the button at once, while its text, visibility
	 * and listener are applied later on the main thread.
	 */
	public View setButton(String textButton, final View.OnClickListener onClick) {
		if(waitLoadingView == null){
			return null;
		}
		final Button progressButton = waitLoadingView.findViewById(R.id.progresssButton);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				progressButton.setVisibility(View.VISIBLE);
				progressButton.setText(textButton);
				progressButton.setOnClickListener(onClick);	}
		});

		return progressButton;
	}

	/**
	 * Returns true only when the view is newly added to the window manager. It returns false when
	 * canceled, already attached or addView throws, and also in dialog mode, where the dialog
	 * appears later from a posted task.
	 */
	private boolean show(Context context) {
		if(canceled){
			return false;
		}

		if (!asDialog) {
			android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.flags = (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			params.gravity = Gravity.CENTER;
			params.format = PixelFormat.TRANSLUCENT;
			params.windowAnimations = android.R.style.Animation_Toast;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			params.setTitle("Toast");
			if (cancellable) {
				params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}

			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The parent check keeps an already attached view from being added a second time.
			if (waitLoadingView != null && waitLoadingView.getParent() == null) {
				try {
					windowManager.addView(waitLoadingView, params);
					return true;
				} catch (Exception e) {
					Log_Dev.general.d(getClass(), "show", e.getMessage());
					return false;
				}
			}
		} else {
			// Rechecks canceled when the task runs, because dismiss may happen between posting and
			// execution.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (canceled) {
						return;
					}
					// The first call builds and shows the dialog; later calls re-show the kept
					// dialog.
					if (dialog == null) {
						dialog = DialogUtils.createAndShow(context,
								waitLoadingView,
								cancellable, cancellable);
					} else {
						DialogUtils.show(dialog);
					}
					// The dismiss callback is wired only for cancellable dialogs.
					if (cancellable && onDismiss != null) {
						dialog.setOnDismissListener((new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								onDismiss.run();
							}
						}));
					}
				}
			});
		}
		return false;
	}

	/**
	 * Read by show, so set it before showing.
	 */
	public void setAsDialog(boolean asDialog) {
		this.asDialog = asDialog;
	}

	public void setOnDismissListener(Runnable runnable) {
		onDismiss = runnable;
	}

	/**
	 * Creates the view if needed, then posts show on the calling thread's Handler. Each false
	 * result posts another attempt with one fewer retry, so nbRetry 2 allows up to three show
	 * calls. In dialog mode show always returns false, so every retry is used.
	 */
	public LMBSVProgressHUD postShowWithRetry(final int nbRetry) {
		if (waitLoadingView == null) {
			create();
		}

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!show(context)) {
					if (nbRetry > 0) {
						postShowWithRetry(nbRetry - 1);
					}
				}
			}
		});
		return this;
	}

	/**
	 * Stores the text for the next create and updates the live view on the main thread, ignoring
	 * any exception. Unlike create, it makes the text visible even when the text is blank.
	 */
	public void setMessage(final String message) {
		this.message = message;
		post(new Runnable() {
			@Override
			public void run() {
				if (waitLoadingView != null) {
					try {
						TextView textView = getTxtMessage();
						textView.setVisibility(View.VISIBLE);
						textView.setText(message);
					} catch (Exception e) {

					}
				}
			}
		});
	}

	private TextView getTxtMessage() {
		return (TextView) waitLoadingView
				.findViewById(R.id.waitloadingtextview);
	}

	/**
	 * Same pattern as setMessage: stored for create, pushed to the live view, and made visible
	 * even when blank.
	 */
	public void setComment(final String comment) {
		this.comment = comment;

		post(new Runnable() {
			@Override
			public void run() {
				if (waitLoadingView != null) {
					try {
						TextView textView = getTxtComment();
						textView.setVisibility(View.VISIBLE);
						textView.setText(comment);
					} catch (Exception e) {

					}
				}
			}
		});
	}

	private TextView getTxtComment() {
		return (TextView) waitLoadingView
				.findViewById(R.id.svprogresshud_comment);
	}

	/**
	 * Runs inline on the main thread, so setters called from it take effect before they return;
	 * other threads post to the main looper.
	 */
	private void post(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Requires waitLoadingView to be non-null, meaning after create and before a window-mode
	 * dismiss.
	 */
	public void dismissComment() {
		waitLoadingView.findViewById(R.id.svprogresshud_comment).setVisibility(View.GONE);
	}

	/**
	 * Dialog mode dismisses and forgets the dialog but keeps waitLoadingView; window mode removes
	 * the view and nulls it. Both paths end in cancelDelayed, so pending delayed shows do nothing.
	 */
	public void dismiss() {
		Dialog currentDialog = dialog;
		try {
			if (currentDialog != null) {
				currentDialog.dismiss();
				dialog = null;
			} else if (waitLoadingView != null) {
				if (waitLoadingView.getParent() != null) {
					try {
						WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						windowManager.removeView(waitLoadingView);
					} catch (Exception e) {
						e.getMessage();
					}
				}
				waitLoadingView.setOnClickListener(null);
				waitLoadingView = null;
			}

		} catch (Exception e) {
		}
		cancelDelayed();
	}

	/**
	 * Builds an overlay independent of waitLoadingView and canceled, with the spinner forced
	 * visible, and fades it in over 500 ms inside the given parent.
	 */
	public void showInView(String title, final RelativeLayout parentView) {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View progress = factory.inflate(R.layout.lmb_svprogresshud, null);

		if (title != null) {
			TextView textView = (TextView) progress.findViewById(R.id.waitloadingtextview);
			textView.setText(title);
		}

		ProgressBar progress_bar = ((ProgressBar) progress
				.findViewById(R.id.progressBar1));
		progress_bar.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) progress_bar
				.getLayoutParams());
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		progress_bar.setLayoutParams(params);

		android.view.WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.flags = (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		windowParams.gravity = Gravity.CENTER;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = android.R.style.Animation_Toast;
		windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		windowParams.setTitle("Toast");

		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		progress.startAnimation(anim);
		parentView.addView(progress, windowParams);

		// A second call with the same parent replaces the map entry.
		this.progressWithParents.put(parentView, progress);
	}

	/**
	 * Returns silently for parents never used with showInView. Otherwise it fades out over 500 ms
	 * and hands removal to DisplayUtils.Callback with the same 500 value; the map entry is kept.
	 */
	public void dismiss(final ViewGroup parentView) {
		if (!this.progressWithParents.containsKey(parentView)) {
			return;
		}
		final View view = this.progressWithParents.get(parentView);

		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		view.startAnimation(anim);


		new DisplayUtils.Callback(500) {
			@Override
			public void call() {
				parentView.removeView(view);
			}
		};
	}

	public void showTest(final Activity context, final String message) {
		showTest(context, false, message);
	}

	public void showTest(final Activity context, final boolean cancellable) {
		showTest(context, cancellable, null);
	}

	/**
	 * Switches context to the Activity and works on its UI thread. Each call inflates new content,
	 * swapping it into the existing dialog or creating one with cancellable and false. A tap on
	 * cancellable content dismisses the dialog without clearing the field or setting canceled.
	 */
	public void showTest(final Activity context, final boolean cancellable, final String message) {
		this.context = context;
		context.runOnUiThread(() -> {

			LayoutInflater factory = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View progress_relative = factory.inflate(R.layout.lmb_svprogresshud, null);

			ProgressBar progress_bar = (progress_relative.findViewById(R.id.progressBar1));
			progress_bar.getIndeterminateDrawable().setColorFilter(this.context.getResources().getColor(RCCommons.getColor()), PorterDuff.Mode.SRC_IN);
			if (message != null && message.length() > 0){
				((TextView) progress_relative.findViewById(R.id.waitloadingtextview)).setText(message);
			}

			if(cancellable){
				progress_relative.setOnClickListener(v -> {
					this.dialog.dismiss();
				});
			}

			if (this.dialog != null) {
				this.dialog.setContentView(progress_relative);
			} else {
				this.dialog = DialogUtils.createAndShow(this.context, progress_relative, cancellable, false);
			}
		});
	}

	/**
	 * Returns immediately with a new instance whose dialog stays null until the posted showTest
	 * has run.
	 */
	public static LMBSVProgressHUD show(Activity context, final boolean cancellable, final String message){
		final LMBSVProgressHUD progress = new LMBSVProgressHUD(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				progress.showTest(context, cancellable, message);
			}
		});
		return progress;
	}

	/**
	 * Posting to the main looper lets any thread call this; the dismiss itself runs later.
	 */
	public static void dismiss(final LMBSVProgressHUD progress){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
			}
		});
	}
}
