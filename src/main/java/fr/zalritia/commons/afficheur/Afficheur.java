package fr.zalritia.commons.afficheur;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.panier.SimplePanierRecyclerAdapter;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.AutoScrollLinearLayoutManager;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Drives the customer-facing secondary screen. Every call goes through sendMessage, which lazily
 * runs start and then routes the activity to the shared presentation holder.
 */
public class Afficheur {

	/**
	 * Three states: null means start never ran, false means it ran but no screen is usable, true
	 * means a holder exists. Once false, start runs its checks again on every call.
	 */
	private static Boolean hasInstance = null;


	/**
	 * Static, so a single holder and its cache of presentations serve every Afficheur instance.
	 */
	static AfficheurPresentation afficheurPresentation;

	enum AfficheurScreen {
		PANIER,
		FIN_VENTE;
	}

	public void AfficherPanier(Activity activity){
		Log_Dev.afficheur_screen.d(AfficheurSunmi.class, "AfficherPanier", activity.getLocalClassName());
		sendMessage(activity,AfficheurScreen.PANIER);
	}

	public void AfficherFinVente(Activity activity){
		Log_Dev.afficheur_screen.d(AfficheurSunmi.class, "AfficherFinVente", activity.getLocalClassName());
		sendMessage(activity, AfficheurScreen.FIN_VENTE);
	}

	public void start(Activity activity) {
		if(hasInstance != null && hasInstance){
			return;
		}
		hasInstance = false;
		RoverCashProfile activeProfil = ProfileHolder.getActive();
		// Stops without a screen when the licence lacks the client-display feature and the active
		// profile is not a demo, or when the configuration disables the display altogether. A demo
		// profile never bypasses the configuration check.
		if((!Fonctionnalites.materiel.afficheurClient.get() && (activeProfil == null || !activeProfil.isDemo())) || !ConfigAPK.useAfficheur()){
			Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Afficheur client impossible dans cette licence");
			return;
		}

		// Only the presence of a secondary display is checked here; the presentation itself is
		// built later, in setActivity.
		Display display = getDisplay(activity);
		if (display != null) {
			afficheurPresentation = new AfficheurPresentation();
			hasInstance = true;
		} else {
			Log_Dev.afficheur_screen.d(Afficheur.class, "init", "No display was found");
		}
	}

	/**
	 * Envoie le message à la presentation, et lui change son activité contextuelle en même temps.
	 *
	 * */
	public void sendMessage(Activity activity, AfficheurScreen screen) {
		start(activity);
		// Safe to unbox because start has just set hasInstance to true or false.
		if (!hasInstance) {
			return;
		}
		afficheurPresentation.setActivity(activity);
		switch (screen) {
			case PANIER:
				// The presentation can be null here if setActivity found no secondary display.
				afficheurPresentation.presentation.showPanier();
				break;
			case FIN_VENTE:
				afficheurPresentation.presentation.showFinVente();
				break;
		}
	}

	/**
	 * La presentationMap garde, par nom de classe d'activité, une référence faible (@WeakReference)
	 * vers la MyPresentation créée pour cette activité.
	 * */
	public static class AfficheurPresentation {

		protected AfficheurPresentation() {
		}

		public MyPresentation getPresentation() {
			return presentation;
		}

		public void setActivity(Activity activity) {
			// Legacy path for devices that are not one of the named brands, lack secondary-display
			// activity support and run below API 26. An existing presentation is shown again as
			// is, without checking which activity owns it.
			if (presentation != null && !PeripheriquesDeviceInitialisor.isSunmi() && !PeripheriquesDeviceInitialisor.isPAX() && !PeripheriquesDeviceInitialisor.isHP() && !PeripheriquesDeviceInitialisor.isAlbert() && !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Utils.logRamUsed(activity, Log_Dev.afficheur_screen);
				Utils.logMemoryUsed(activity, Log_Dev.afficheur_screen);
				try {
					presentation.show();
				} catch (Exception e) {
					e.printStackTrace();
					Log_Dev.afficheur_screen.e(Afficheur.class, "error on show", e.getMessage());
				}
				return;
			}

			Utils.logRamUsed(activity, Log_Dev.afficheur_screen);
			Utils.logMemoryUsed(activity, Log_Dev.afficheur_screen);

			// The key is the simple class name, so two instances of the same activity class share
			// one slot. The owner check below tells them apart.
			String key = activity.getClass().getSimpleName();
			// Reset first so a missing or collected cache entry falls through to creation.
			presentation = null;
			if (presentationMap.containsKey(key)) {
				Log_Dev.afficheur_screen.d(getClass(), "setContext", "Context connu : " + key);
				presentation = presentationMap.get(key).get();
				if (presentation != null) {
					Activity ownerActivity = presentation.getOwnerActivity();
					// A cached presentation tied to another instance of the same activity class is
					// dismissed and rebuilt, because its window belongs to that other activity.
					if (ownerActivity != activity) {
						Log_Dev.afficheur_screen.d(getClass(), "setContext", "Pas la même instance : " + ownerActivity.hashCode() + " - " + activity.hashCode());
						//Si le context est different on delete l'instance actuelle
						try {
							presentation.dismiss();
						} catch (Exception ignored) {
						}
						presentation = null;
					}
				}
			} else {
				Log_Dev.afficheur_screen.d(getClass(), "setContext", "Context inconnu : " + key);
			}

			// getDisplay runs again here because the secondary display may have disappeared since
			// start. If it has, presentation stays null and a null reference is cached.
			if (presentation == null && Afficheur.getDisplay(activity) != null) {
				Log_Dev.afficheur_screen.d(getClass(), "setContext", "Create presentation with a new context : " + activity.hashCode());
				presentation = new MyPresentation(activity, Afficheur.getDisplay(activity), key);
				// Not cancelable, so back presses and outside touches cannot close the customer
				// screen.
				presentation.setCancelable(false);
				presentation.setCanceledOnTouchOutside(false);
				presentation.setOwnerActivity(activity);
				// Only RCFragmentActivity exposes listeners. Presentations created for other
				// activities are never dismissed by this code when their activity is destroyed.
				if(activity instanceof RCFragmentActivity){
					MyPresentation finalPresentation = presentation;
					ActivityListener activityListener = new ActivityListener();
					// La presentation est fermée dès que l'activité mère est détruite.
					activityListener.setOnDestroyListener(new ActivityListener.OnDestroyListener() {
						@Override
						public void onFragmentDestroy() {
							// The listener removes itself before dismissing so it fires at most
							// once.
							activityListener.removeOnDestroyListener(this);
							finalPresentation.dismiss();
						}
					});
					((RCFragmentActivity) activity).addActivityListener(activityListener);
				}

				// Without secondary-display support, and outside Sunmi devices, the window needs a
				// window type that can sit over other apps. API 26 and above require
				// TYPE_APPLICATION_OVERLAY; PAX devices below 26 use TYPE_TOAST, and every other
				// device uses TYPE_SYSTEM_ALERT.
				if (!PeripheriquesDeviceInitialisor.isSunmi() && !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
					} else if (PeripheriquesDeviceInitialisor.isPAX()) {
						presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
					} else {
						presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}
				}
				// A failed show is logged and swallowed, but the presentation is still cached and
				// kept as current.
				try {
					presentation.show();
				} catch (Exception e) {
					e.printStackTrace();
					Log_Dev.afficheur_screen.e(Afficheur.class, "error on show", e.getMessage());
				}
			}

			// A weak reference, so the cache does not hold the activity's presentation alive on
			// its own.
			presentationMap.put(key, new WeakReference<>(presentation));
			Utils.logRamUsed(activity, Log_Dev.afficheur_screen);
			Utils.logMemoryUsed(activity, Log_Dev.afficheur_screen);
		}

		private Map<String, WeakReference<MyPresentation>> presentationMap = new HashMap<>();

		public MyPresentation presentation;

		/**
		 * Inner class, so each presentation keeps a reference to its holder. Both panels are
		 * created lazily and stacked in the same container.
		 */
		public class MyPresentation extends Presentation {

			private ImageView imageViewBackground;
			private String pathImage;
			private String name;
			private AffichageFinVente affichageFinVente;
			private AffichagePanier affichagePanier;
			private ViewGroup container;

			public MyPresentation(Context context, Display display, String name) {
				super(context, display, RCCommons.getThemeDefault());
				this.name = name;

				setContentView(R.layout.afficheur_client);
				container = (ViewGroup) findViewById(R.id.containerView);
				imageViewBackground = (ImageView) findViewById(R.id.presentationBackground);
			}

			private void updateBackground(String path) {
				// The image is reloaded only when the path changes. A blank path leaves the
				// previous image in place.
				if (!StringUtils.isBlank(path) && !path.equals(pathImage)) {
					pathImage = path;
					RCPicasso.get().load("file://" + path).fit().into(imageViewBackground);
				}
			}

			private void updateEmptyBackground() {
				Drawable d = getContext().getDrawable(R.drawable.default_color);
				imageViewBackground.setImageDrawable(d);
			}

			public void showPanier() {
				Log_Dev.afficheur_screen.d(getClass(), name, "showPanier");
				updateBackground(RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_SMALL.get());

				// The view is added only once; later calls just show and refresh it.
				if (affichagePanier == null) {
					affichagePanier = new AffichagePanier();
					affichagePanier.start();
					container.addView(affichagePanier.getView());
				}
				affichagePanier.show();
				affichagePanier.update();
			}

			public void showNothing() {
				Log_Dev.afficheur_screen.d(getClass(), name, "showNothing");
				updateEmptyBackground();
			}

			public void showFinVente() {
				Log_Dev.afficheur_screen.d(getClass(), name, "showFinVente");
				updateBackground(RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_LARGE.get());

				// Only the first call adds the end-of-sale view and starts its three-second timer.
				// Later calls do not make it visible again.
				if (affichageFinVente == null) {
					affichageFinVente = new AffichageFinVente();
					affichageFinVente.start();
					container.addView(affichageFinVente.getView());
				}
			}

			@Override
			protected void onStart() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onStart");
				super.onStart();
			}

			@Override
			protected void onStop() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onStop");
				super.onStop();
			}

			@Override
			public void onDisplayChanged() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onDisplayChanged");
				super.onDisplayChanged();
			}

			@Override
			public void onDisplayRemoved() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onDisplayRemoved");
				super.onDisplayRemoved();
			}

			@Override
			public void dismiss() {
				Log_Dev.afficheur_screen.d(getClass(), name, "dismiss");
				super.dismiss();
			}

			@Override
			public Bundle onSaveInstanceState() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onSaveInstanceState");
				return super.onSaveInstanceState();
			}

			@Override
			public void onRestoreInstanceState(Bundle savedInstanceState) {
				Log_Dev.afficheur_screen.d(getClass(), name, "onRestoreInstanceState");
				super.onRestoreInstanceState(savedInstanceState);
			}

			@Override
			public void onContentChanged() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onContentChanged");
				super.onContentChanged();
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				Log_Dev.afficheur_screen.d(getClass(), name, "onWindowFocusChanged > hasFocus : " + hasFocus);
				super.onWindowFocusChanged(hasFocus);
			}

			@Override
			public void onAttachedToWindow() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onAttachedToWindow");
				super.onAttachedToWindow();
			}

			@Override
			public void onDetachedFromWindow() {
				Log_Dev.afficheur_screen.d(getClass(), name, "onDetachedFromWindow");
				super.onDetachedFromWindow();
			}

			@Nullable
			@Override
			public View onCreatePanelView(int featureId) {
				Log_Dev.afficheur_screen.d(getClass(), name, "onCreatePanelView");
				return super.onCreatePanelView(featureId);
			}

			@Nullable
			@Override
			public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
				Log_Dev.afficheur_screen.d(getClass(), name, "onWindowStartingActionMode");
				return super.onWindowStartingActionMode(callback);
			}

			@Nullable
			@Override
			public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
				Log_Dev.afficheur_screen.d(getClass(), name, "onWindowStartingActionMode > type : " + type);
				return super.onWindowStartingActionMode(callback, type);
			}

			@Override
			public void onActionModeStarted(ActionMode mode) {
				Log_Dev.afficheur_screen.d(getClass(), name, "onActionModeStarted > mode : " + mode);
				super.onActionModeStarted(mode);
			}

			@Override
			public void onActionModeFinished(ActionMode mode) {
				Log_Dev.afficheur_screen.d(getClass(), name, "onActionModeFinished > mode : " + mode);
				super.onActionModeFinished(mode);
			}

			@Override
			public void cancel() {
				Log_Dev.afficheur_screen.d(getClass(), name, "cancel");
				super.cancel();
			}
		}

		public abstract class Affichage {

			protected abstract int getLayoutID();

			protected View view;

			/**
			 * Inflated from the holder's current presentation on first use. Calling this while
			 * presentation is null throws.
			 */
			protected final View getView() {
				if (view == null) {
					view = presentation.getLayoutInflater().inflate(getLayoutID(), null, false);
				}
				return view;
			}

			protected void start() {

			}

			protected void show() {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}

		public class AffichagePanier extends Affichage {

			private ViewPanier viewPanier;
			private ViewEmpty viewEmpty;

			@Override
			protected int getLayoutID() {
				return R.layout.afficheur_client_default;
			}

			private <T extends View> T findViewById(final int id) {
				return getView().findViewById(id);
			}

			private Context getContext() {
				return getView().getContext();
			}

			public void update() {
				if(DocHolder.getInstance() != null) {
					LMDocument doc = DocHolder.getInstance().getCurrentDoc();
					// Quotes, empty documents and a missing document all show the idle screen
					// instead of the cart.
					if (doc == null || doc instanceof LMBDevis || doc.isEmpty()) {
						hidePanier();
					} else {
						if (viewPanier == null) {
							viewPanier = new ViewPanier();
						}
						viewPanier.mainLayout.setVisibility(View.VISIBLE);
						viewPanier.update();
					}
				}else{
					hidePanier();
				}
			}

			private void hidePanier() {
				if (viewPanier != null) {
					viewPanier.mainLayout.setVisibility(View.GONE);
				}
				if (viewEmpty == null) {
					viewEmpty = new ViewEmpty();
				}
				viewEmpty.update();
			}


			/**
			 * Field initialisers run in declaration order, so mainLayout must resolve before the
			 * child views looked up inside it.
			 */
			private class ViewPanier {

				private final View mainLayout = findViewById(R.id.viewPanier);
				private final View afficheurLogo = mainLayout.findViewById(R.id.afficheur_logo);
				private final ImageView imgPanierEncours = (ImageView) mainLayout.findViewById(R.id.presentation_video_panier_frame);
				private final TextView txtDate = (TextView) mainLayout.findViewById(R.id.presentation_video_txt_date);
				private final TextView txtTotal = (TextView) mainLayout.findViewById(R.id.vente_txt_montant_total);
				private final TextView txtLabelEtat = (TextView) mainLayout.findViewById(R.id.txt_etat_paiement);
				private final TextView txtAPayer = (TextView) mainLayout.findViewById(R.id.vente_txt_montant_a_regler);
				private final RecyclerView recyclerViewPanier = (RecyclerView) mainLayout.findViewById(R.id.presentation_video_panier_recyclerview);
				private final SimplePanierRecyclerAdapter simplePanierRecyclerAdapter;
				private Handler handler;
				private Runnable runnable;
				private boolean flag;
				private int count;
				private String pathImage;
				private int speedScroll;

				private ViewPanier() {
					recyclerViewPanier.setLayoutManager(new AutoScrollLinearLayoutManager(getContext()));
					recyclerViewPanier.setHasFixedSize(true);
					DividerItemDecoration dio = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
					Drawable drawable = getContext().getResources().getDrawable(R.drawable.divider);
					dio.setDrawable(drawable);
					recyclerViewPanier.addItemDecoration(dio);

					simplePanierRecyclerAdapter = new SimplePanierRecyclerAdapter(getContext());
					recyclerViewPanier.setAdapter(simplePanierRecyclerAdapter);

					// Set but never read in this class.
					speedScroll = 600;
				}

				private void update() {
					txtDate.setText(LMBDateDisplay.getDateAsStr(new Date(), false));
					simplePanierRecyclerAdapter.updateDatas();
					// Scrolls to the newest line. On an empty cart this passes -1.
					recyclerViewPanier.scrollToPosition(simplePanierRecyclerAdapter.getItemCount() - 1);
					refreshLabelEtat();

					String path = RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_SMALL.get();
					// The built-in logo is shown only when no custom small logo is configured.
					if (StringUtils.isBlank(path)) {
						afficheurLogo.setVisibility(View.VISIBLE);
					} else {
						afficheurLogo.setVisibility(View.GONE);
						if (!path.equals(pathImage)) {
							pathImage = path;
							RCPicasso.get().load("file://" + path).fit().into(imgPanierEncours);
						}
					}
				}

				private void refreshLabelEtat() {
					// Called only from update, which is reached after AffichagePanier.update has
					// checked that DocHolder.getInstance() is not null.
					LMDocument doc = DocHolder.getInstance().getCurrentDoc();
					if (null != doc) {
						BigDecimal toPay = getToPayValue();
						// Flags passed: no payments recorded yet, remaining amount exactly zero,
						// remaining amount non-negative, and whether the document is a return.
						txtLabelEtat.setText(DocumentUtils.getEncaissementLabel(getContext(), doc.getReglements().getList().isEmpty(), toPay.compareTo(BigDecimal.ZERO) == 0, toPay.compareTo(BigDecimal.ZERO) >= 0, doc.isRetour(), true));
						txtTotal.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontant()));
						// Absolute value, so a return with a negative balance still shows a
						// positive amount due.
						txtAPayer.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getToPayValue().abs()));
					}
				}

				private BigDecimal getToPayValue() {
					LMDocument doc = DocHolder.getInstance().getCurrentDoc();
					if (doc != null) {
						return doc.getToPayValue();
					} else {
						return BigDecimal.ZERO;
					}
				}
			}

			private class ViewEmpty {

				private final ImageView imageBackground = (ImageView) findViewById(R.id.presentation_image_background);
				private final View afficheurLogo = findViewById(R.id.afficheur_logo);
				private final TextView txtDate = (TextView) findViewById(R.id.presentation_video_txt_date);
				private String pathImage;


				private void update() {
					txtDate.setText(LMBDateDisplay.getDateAsStr(new Date(), false));

					String path = RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_LARGE.get();
					if (StringUtils.isBlank(path)) {
						afficheurLogo.setVisibility(View.VISIBLE);
					} else {
						afficheurLogo.setVisibility(View.GONE);
						if (!path.equals(pathImage)) {
							pathImage = path;
							RCPicasso.get().load("file://" + path).fit().into(imageBackground);
						}
					}
				}

			}

		}

		public class AffichageFinVente extends Affichage {

			@Override
			protected int getLayoutID() {
				return R.layout.afficheur_client_fin_vente;
			}

			@Override
			public void start() {
				getView().setVisibility(View.VISIBLE);
				// Hides the end-of-sale view after 3000 ms on the main thread, even if the
				// presentation has been dismissed in the meantime.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						getView().setVisibility(View.GONE);
					}
				}, 3000);
			}
		}

	}

	public static Display getDisplay(Activity context) {
		DisplayManager dm = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
		Display[] displays = dm.getDisplays();
		Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Number of displays : " + displays.length);

		//l'ecran 0 est l'ecran principal, on cherche un ecran secondaire
		for (int i = 1; i < displays.length; i++) {
			Display d = displays[i];
			if(!IncompatibleDisplay.contains(d.getName())) {
				Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Found display at " + i);
				return d;
			}else{
				Log_Dev.afficheur_screen.d(Afficheur.class, "init", "Écran incompatible avec l'afficheur client trouvé");
			}
		}

		return null;
	}

	private enum IncompatibleDisplay {
		GOOGLE_MEET("HangoutsScreenCapture"),
		TEAM_VIEWER("TeamViewer"),
		TEAMVIEWER_QUICKSUPPORT("com.teamviewer.quicksupport.virtual_display"),
		ANY_DESK("screencap");

		private final String name;
		IncompatibleDisplay(String name){
			this.name = name;
		}

		public static boolean contains(String value){
			for(IncompatibleDisplay e : values()){
				// Prefix match. For example, a display named "TeamViewer Host" is rejected because
				// it starts with "TeamViewer".
				if(value.startsWith(e.name)) return true;
			}
			return false;
		}
	}


}
