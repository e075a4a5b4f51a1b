/*
 * Draws a toggle switch from an inflated layout that holds off and on backgrounds and a circle.
 * The circle slides sideways through two reused ObjectAnimators while the backgrounds crossfade. A
 * click on the inner layout flips isToggled, animates, logs through Log_User and notifies the
 * listener. The setToggled variants change the state from code and then call setState or
 * setStateWithoutAnimation. Each state change also updates an on/off suffix on the content
 * description, and onClick ignores clicks while a slide or crossfade is running.
 */
package fr.zalritia.commons.graphics.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;

/**
 * Cette classe est une classe symbolisant un bouton de type "toggle" pour les vues.
 * 
 */
public class ToggleButtonAnimation extends LinearLayout implements View.OnClickListener {
	/**
	 * Si le bouton est allumé ou non.
	 */
	private boolean isToggled;
	
	View backgroundOff, backgroundOn, toggleCircle;
	RelativeLayout layout;
	/**
	 * crossfadeViews sets this flag, and only the end of the outgoing view's fade-out clears it;
	 * onClick refuses clicks while it is true.
	 */
	private Boolean crossfadeRunning = false;
	int toggleWidth;
	private ObjectAnimator objectLeft, objectRight;

	public ToggleButtonAnimation(Context context) {
		this(context, null);
	}

	public ToggleButtonAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.p_toggle_button_layout, this, true);
	
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleButton);
	
		String backgroundOffDrawable = a.getString(R.styleable.ToggleButton_backgroundOff);
		String backgroundOnDrawable = a.getString(R.styleable.ToggleButton_backgroundOn);
	
		a.recycle();
	
		backgroundOff = findViewById(R.id.p_background_off);
		backgroundOn = findViewById(R.id.p_background_on);
		toggleCircle = findViewById(R.id.p_toggle_circle);
		layout = (RelativeLayout) findViewById(R.id.layout);
	
		// Each attribute holds a drawable name, which getIdentifier resolves at runtime in the app
		// package. Without the attribute, the background from the inflated layout stays.
		if (null != backgroundOffDrawable) {
			int resID = getResources().getIdentifier(backgroundOffDrawable , "drawable", context.getPackageName());
			backgroundOff.setBackground(ContextCompat.getDrawable(getContext(), resID));
		}
	
		if (null != backgroundOnDrawable) {
			int resID = getResources().getIdentifier(backgroundOnDrawable , "drawable", context.getPackageName());
			backgroundOn.setBackground(ContextCompat.getDrawable(getContext(), resID));
		}
		layout.setOnClickListener(this);
	
		toggleWidth = getResources().getDimensionPixelSize(R.dimen.toggle_width);
	
		// The circle's x moves between 5 px and 55% of toggle_width; with a 100 px width it slides
		// between 5 and 55. Keeping the two animators as fields lets onClick check isRunning.
		objectLeft = ObjectAnimator.ofFloat(toggleCircle, "x", toggleWidth * 0.55f, 5).setDuration(250);
		objectRight = ObjectAnimator.ofFloat(toggleCircle, "x", 5, toggleWidth * 0.55f).setDuration(250);
	}
	

	////// GESTION DU CALLBACK /////
	
	/**
	 * Permet d'obtenir des informations sur le click du bouton.
	 * Il suffit alors de définir un callback afin d'avoir l'information sur l'état du bouton (ON ou OFF).
	 * 
	 */
	public interface OnButtonToggledListener{
		public void OnButtonToggled(ToggleButtonAnimation button, boolean isON);
	}
	/**
	 * A no-op default lets the code notify the listener without a null check until
	 * setOnToggledListener replaces it.
	 */
	private OnButtonToggledListener OnButtonToggled = new OnButtonToggledListener() {
		@Override
		public void OnButtonToggled(ToggleButtonAnimation button, boolean isON) {}
	};
	
	
	
	/**
	 * Fades the incoming view from 0 to 1 and the outgoing view to 0 over duree ms. The outgoing
	 * view stays VISIBLE at alpha 0 rather than being hidden.
	 */
	private void crossfadeViews(View from, View to, int duree){
		crossfadeRunning = true;
		to.setAlpha(0f);
		to.setVisibility(View.VISIBLE);

		// Clearing the listener matters because a view's animate() animator keeps its listener
		// between calls. If this view was the outgoing one last time, its old listener would
		// otherwise reset crossfadeRunning again.
		to.animate()
				.alpha(1f)
				.setDuration(duree)
				.setListener(null);

		from.animate()
				.alpha(0f)
				.setDuration(duree)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						crossfadeRunning = false;
					}
				});
	}

	public void setState() {
		setState(true);
	}

	/**
	 * Shows the current isToggled with the 250 ms slide and an instant crossfade, without changing
	 * the flag itself, so callers set it first. When canCall is false the listener is not
	 * notified.
	 */
	public void setState(boolean canCall) {
		if(isInEditMode()) return;
		
		if (isToggled) {
			// setDuration(250) restores the duration, because setStateWithoutAnimation sets these
			// shared animators to 0.
			objectRight.setDuration(250).start();
			crossfadeViews(backgroundOff, backgroundOn, 0);
			setSufixContentDescriptor(true);
		} else {
			crossfadeViews(backgroundOn, backgroundOff, 0);
			objectLeft.setDuration(250).start();
			setSufixContentDescriptor(false);
		}

		if(canCall) OnButtonToggled.OnButtonToggled(this, isToggled);
	}

	public void setStateWithoutAnimation(boolean canCall) {
		if(isInEditMode()) return;
		
		if (isToggled) {
			// The zero-length slide is posted to the main looper and runs on a later message. The
			// background alphas switch at once.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					objectRight.setDuration(0).start();
				}
			});
			backgroundOn.setAlpha(1);
			backgroundOn.setVisibility(View.VISIBLE);
			backgroundOff.setAlpha(0);
			setSufixContentDescriptor(true);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					objectLeft.setDuration(0).start();
				}
			});
			backgroundOff.setAlpha(1);
			backgroundOff.setVisibility(View.VISIBLE);
			backgroundOn.setAlpha(0);
			setSufixContentDescriptor(false);
		}

		if(canCall) OnButtonToggled.OnButtonToggled(this, isToggled);
	}


	public void setOnToggledListener(OnButtonToggledListener listener) {
		this.OnButtonToggled = listener;
	}

	////// GESTION DES EVENEMENTS ET DES CLICS ///////
	
	private Log_User.Element logToggleElement;
	/**
	 * Extra values stored by setAction; logToogle puts the current state in front of them before
	 * logging.
	 */
	private Object[] logToggleExtraInfos;

	public void setAction(Log_User.Element element, Object... infos) {
		this.logToggleElement = element;
		this.logToggleExtraInfos = infos;
	}

	public void enableToggle() {
		layout.setOnClickListener(this);
	}

	public void disableToggle() {
		layout.setOnClickListener(null);
	}
	
	public void setOnClick(View.OnClickListener onClick) {
		layout.setOnClickListener(onClick);
	}

	/**
	 * Replaces the toggling click listener with one that only shows msgError through RCToast.
	 * enableToggle or setEnabled(true) brings toggling back.
	 */
	public void disableToggle(final Activity activity, final String msgError) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RCToast.makeText(activity, msgError, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Appelé lorsque l'utilisateur relâche le toggle button : il va s'activer/se desactiver.
	 */
	@Override
	public void onClick(View v) {
		// The two slides and the crossfade must all be idle, so a click during an animation is
		// dropped and not queued.
		if ((!objectLeft.isRunning()) && 
			(!objectRight.isRunning()) && 
			(!crossfadeRunning) && 
			isEnabled()) {
				int duree = 400;
			if(isToggled){
				objectLeft.start();
				crossfadeViews(backgroundOn, backgroundOff, duree);
				isToggled = false;
				setSufixContentDescriptor(false);
			}else{
				objectRight.start();
				crossfadeViews(backgroundOff, backgroundOn, duree);
				isToggled = true;
				setSufixContentDescriptor(true);

			}
			logToogle();
			// isToggled flips before this call, so the listener receives the new state.
			OnButtonToggled.OnButtonToggled(this, isToggled);
		}
	}

	private void logToogle() {
		if(this.logToggleElement != null) {
			// With no extra infos, the array logged is just the state.
			if(this.logToggleExtraInfos == null || this.logToggleExtraInfos.length == 0) {
				logToggleExtraInfos = new Object[1];
				logToggleExtraInfos[0] = isToggled;
				Log_User.logToggle(this.logToggleElement, logToggleExtraInfos);
			} else {
				// The state goes first, then the stored infos in order; for example, infos {"a",
				// 3} while switched on logs {true, "a", 3}.
				Object[] temp = new Object[logToggleExtraInfos.length + 1];
				temp[0] = isToggled;
				int i = 1;
				for(Object logToggleExtraInfo : logToggleExtraInfos){
					temp[i] = logToggleExtraInfo;
					i++;
				}
				Log_User.logToggle(this.logToggleElement, temp);
			}
		}
	}

	/**
	 * Removes a trailing on or off label if one is present, then appends an underscore and the new
	 * label. Nothing happens when no content description is set.
	 */
	private void setSufixContentDescriptor(boolean ON) {
		if(getContentDescription() != null){
			String desciptionString = getContentDescription().toString();
			if(desciptionString.endsWith(getON())){
				desciptionString = desciptionString.substring( 0, desciptionString.length()-3);
			}
			else
				if(desciptionString.endsWith(getOFF())){
					desciptionString = desciptionString.substring(0, desciptionString.length()-4);
				}
			if(ON)
				desciptionString+="_"+getON();
			else
				desciptionString+="_"+getOFF();
			setContentDescription(desciptionString);
		}
	}

	private String ON;
	private String OFF;

	/**
	 * The labels are read from string resources on first use and cached in ON and OFF.
	 */
	private String getON(){
		if(ON == null){
			ON = CommonsCore.getResourceString(getContext(), R.string.on);
		}
		return ON;
	}
	private String getOFF(){
		if(OFF == null){
			OFF = CommonsCore.getResourceString(getContext(), R.string.off);
		}
		return OFF;
	}

	////// GETTERS &SETTERS //////
	/**
	 * @return le statut du bouton activé ou non.
	 */
	public boolean isToggled() {
		return isToggled;
	}

	/**
	 * Permet de définir l'activation ou la désactivation du bouton.
	 * 
	 * @param isToggled true : le bouton sera activé    -    false : le bouton sera désactivé   
	 */
	public void setToggled(boolean isToggled) {
		// A call with the current state returns early, so neither the animation nor the listener
		// runs.
		if (isToggled == this.isToggled) {
			return;
		}

		this.isToggled = isToggled;

		setState();
	}
	
	public void setToggledWithoutAnimation(boolean isToggled, boolean canCall) {
		if (isToggled == this.isToggled) {
			return;
		}

		this.isToggled = isToggled;

		setStateWithoutAnimation(canCall);
	}

	public void setToggled(boolean isToggled, boolean canCall) {
		if (isToggled == this.isToggled) {
			return;
		}

		this.isToggled = isToggled;

		setState(canCall);
	}

	/**
	 * Permet d'activer on non le bouton pour le click.
	 * 
	 * @param enabled true : le click sera actif   -   false : le click sera inactif.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A disabled toggle is dimmed to 45% opacity and its click listener is removed; onClick
		// also checks isEnabled.
		this.layout.setAlpha(enabled ? 1.0f : 0.45f);

		// Gestion du disable/enable pour le click
		if(enabled) {
			enableToggle();
		} else {
			disableToggle();
		}
	}

	/**
	 * Permet d'initialiser le bouton avec l'état souhaité.
	 * 
	 * @param state l'état souhaité pour le bouton
	 */
	public void initToggled(boolean state) {
		// Unlike setToggled, this always applies the state, even when it is unchanged, and never
		// notifies the listener.
		this.isToggled = state;

		if(isToggled){
			objectRight.start();
			crossfadeViews(backgroundOff, backgroundOn, 0);
			setSufixContentDescriptor(true);
		}else{
			crossfadeViews(backgroundOn, backgroundOff, 0);
			objectLeft.start();
			setSufixContentDescriptor(false);
		}
	}

	/**
	 * Permet de changer l'état du bouton
	 */
	public void toggle() {
		// toggle goes through setState(), which always notifies the listener.
		if(!isEnabled()) return;

		isToggled = !isToggled;

		setState();
	}
}
